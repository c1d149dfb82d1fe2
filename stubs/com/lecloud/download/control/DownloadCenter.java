// Stand-in for the LeCloud player SDK's DownloadCenter (com.lecloud, not served): the video download
// manager. The stand-in downloads nothing.
package com.lecloud.download.control;

import android.content.Context;

/**
 * Manages video downloads.
 */
public class DownloadCenter {

    private static DownloadCenter instance;

    public static DownloadCenter getInstances(Context context) {
        if (instance == null) {
            instance = new DownloadCenter();
        }
        return instance;
    }

    /** The stand-in downloads nothing, so it has no messages to show or hide. */
    public void allowShowMsg(boolean allow) {
    }
}
