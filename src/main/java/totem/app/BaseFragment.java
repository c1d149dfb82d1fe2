package totem.app;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's fragments: context (set on attach), image loader, toasts and a loading view.
 */
public class BaseFragment extends Fragment {

	/** The activity this fragment is attached to; set before onCreate. */
	protected Context context;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private LoadingDialog loadingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDestroyView() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		super.onDestroyView();
	}

	public void showToast(String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** Shows the loading view with msg; a second call only changes the message. */
	public void showLoading(String msg) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		loadingDialog.setMessage(msg);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** Hides the loading view; does nothing when none is showing. */
	public void hiddenLoadingView() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
