/*
 * Activity whose creation only runs the base class setup; it sets no layout and no listeners.
 */
package com.lanletec.cestlavie.activity;

import android.os.Bundle;

import totem.app.BaseActivity;

public class SiLeWeiCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
