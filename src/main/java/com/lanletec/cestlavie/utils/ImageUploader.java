package com.lanletec.cestlavie.utils;

import android.app.Activity;
import android.widget.Toast;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.Constant;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.response.UserResponse;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;

import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * 头像上传：把 ImageUtils.saveBitmap 存下的图片传给服务器，并保存服务器返回的用户。
 */
public class ImageUploader {

	/**
	 * Uploads the app file fileName (saved by ImageUtils.saveBitmap) as the multipart part "file"
	 * to /user/avatar_update; on success the returned user (new avatar) becomes the stored user.
	 * imgViewId names the view that already shows the picture.
	 */
	public static void uploadImage(final Activity activity, String fileName, int imgViewId) {
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(activity.getFilesDir(), fileName));
		} catch (FileNotFoundException e) {
			Toast.makeText(activity, R.string.network_or_server_error, Toast.LENGTH_SHORT).show();
			return;
		}
		HttpClient.post(Constant.PATH_IMAGE_UPLOAD_UPDATE_HEAD_ICON, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Toast.makeText(activity, R.string.network_or_server_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				UserResponse response = JSONParser.fromJson(responseString, UserResponse.class);
				if (response.isSuccess()) {
					App.getInstance().setUser(response.getData());
					Toast.makeText(activity, R.string.modify_success, Toast.LENGTH_SHORT).show();
				} else if (response.getCode() > 1000) {
					CommonUtils.showResultString(response.getCode());
				}
			}
		});
	}
}
