package totem.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the screens that hold support fragments: context, view lookup and toasts.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** This activity; set before subclass code in onCreate runs. */
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
