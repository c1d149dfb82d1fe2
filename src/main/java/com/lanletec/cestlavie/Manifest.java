/*
 * Holds two permission name strings, one per application id; BuildConfig.APPLICATION_ID matches
 * the vanguard one.
 */
package com.lanletec.cestlavie;

public final class Manifest {
  public static final class permission {
    public static final String cestlavie = "getui.permission.GetuiService.com.lanletec.cestlavie";
    public static final String vanguard = "getui.permission.GetuiService.com.lanletec.vanguard";
  }
}
