/*
 * Wraps one private SharedPreferences file, opened through the application context, with typed
 * getters that return the given default when a key is absent. Each putter commits one value in its
 * own edit.
 */
package totem.content;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class Preferences {

	private static final String NAME = "totem_preferences";

	private final SharedPreferences sp;

	private Preferences(Context context) {
		// The application context keeps the wrapper from holding on to an activity.
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static Preferences getPreferences(Context context) {
		return new Preferences(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		// commit() writes to disk before returning, so a value is stored once the call ends.
		sp.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
