package totem.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base application: keeps the logged-in user (stored as JSON, so it survives a restart) and
 * sets up the image loader.
 */
public class BaseApplication extends Application {

	private static final String PREFS_NAME = "totem_user";
	private static final String KEY_USER = "user";

	private static BaseApplication instance;

	/** The user in memory; read back from the preferences when empty. */
	private Object user;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Returns the logged-in user, or null when nobody is logged in.
	 */
	public <T> T getUser(Class<T> cls) {
		if (user == null || !cls.isInstance(user)) {
			String json = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(KEY_USER, null);
			user = json == null ? null : new Gson().fromJson(json, cls);
		}
		return cls.cast(user);
	}

	/**
	 * Stores the logged-in user; null logs out.
	 */
	public void setUser(Object user) {
		this.user = user;
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		if (user == null) {
			editor.remove(KEY_USER);
		} else {
			editor.putString(KEY_USER, new Gson().toJson(user));
		}
		editor.commit();
	}
}
