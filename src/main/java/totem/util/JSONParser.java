package totem.util;

import com.google.gson.Gson;

/**
 * JSON to objects with Gson: the JSON keys are the field names.
 */
public class JSONParser {

	private static final Gson gson = new Gson();

	/**
	 * Returns the object read from json, or null when json is null or not valid for cls.
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (RuntimeException e) {
			LogUtils.v("JSONParser", "bad json: " + e);
			return null;
		}
	}
}
