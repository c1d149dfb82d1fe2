/*
 * Checks the server for a newer build and offers it. checkVersion posts an empty request to the
 * given path and parses the answer as a VersionResponse. Only when the call succeeded and the
 * server's version_code exceeds this build's VERSION_CODE does it show a dialog, whose download
 * button opens download_url. A network failure is ignored.
 */
package com.lanletec.cestlavie.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanletec.cestlavie.BuildConfig;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.response.VersionResponse;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * 版本检查：服务器有更新的版本时提示下载。
 */
public class AppInstaller {

	/**
	 * Both the update dialog and the download view are opened from this activity.
	 */
	private final Activity activity;

	public AppInstaller(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Asks the server (path, e.g. "/app/Version") for the newest version and offers the download
	 * when its version_code is above this build's; says nothing otherwise or on failure.
	 */
	public void checkVersion(String path) {
		HttpClient.post(path, new RequestParams(), new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				VersionResponse response = JSONParser.fromJson(responseString, VersionResponse.class);
				// For example, server code 12 against build code 11 shows the dialog, while 11
				// against 11 does not.
				if (response.isSuccess()
						&& response.getData().getVersion_code() > BuildConfig.VERSION_CODE) {
					showUpdateDialog(response.getData());
				}
			}
		});
	}

	private void showUpdateDialog(final VersionResponse.Version version) {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.utils_update_title, version.getVersion_name()))
				.setMessage(version.getDescription())
				.setPositiveButton(R.string.utils_update_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW passes the url to whichever installed app handles it,
						// typically a browser.
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(version.getDownload_url())));
					}
				})
				.setNegativeButton(R.string.utils_update_later, null)
				.show();
	}
}
