package totem.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import totem.content.Preferences;

/**
 * Base of the app's screens: context, image loader, view lookup, toasts, a loading view and
 * the language switch.
 */
public class BaseActivity extends Activity {

	/** This activity; set before subclass code in onCreate runs. */
	protected Context context;

	protected ImageLoader imageLoader;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		imageLoader = ImageLoader.getInstance();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/** Shows the loading view without a message. */
	public void showLoading() {
		showLoading("");
	}

	public void showLoading(int resId) {
		showLoading(getString(resId));
	}

	/** Shows the loading view with msg; a second call only changes the message. */
	public void showLoading(String msg) {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setMessage(msg);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** Hides the loading view; callable from any thread. */
	public void hiddenLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Applies the language ("en_us" for English, any other value for simplified Chinese) to the
	 * app's resources and stores it under "language".
	 */
	protected boolean switchLanguage(String lang) {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		config.locale = "en_us".equals(lang) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		Preferences.getPreferences(this).putString("language", lang);
		return true;
	}
}
