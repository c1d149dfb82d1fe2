package totem.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * Lists kept as JSON files in the app's files folder.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * Reads a list written by {@link #writeListToJsonFile}; null when the file is missing or unreadable.
	 */
	public static <T> List<T> readListFromJsonFile(Context context, String fileName, Class<T> cls) {
		try (Reader reader = new InputStreamReader(context.openFileInput(fileName), "UTF-8")) {
			return new Gson().fromJson(reader, TypeToken.getParameterized(List.class, cls).getType());
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException | RuntimeException e) {
			LogUtils.d(TAG, "read " + fileName + ": " + e);
			return null;
		}
	}

	/**
	 * Writes list as JSON to fileName in the app's files folder, replacing it.
	 */
	public static void writeListToJsonFile(Context context, String fileName, List<?> list) {
		try (Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8")) {
			new Gson().toJson(list, writer);
		} catch (IOException e) {
			LogUtils.d(TAG, "write " + fileName + ": " + e);
		}
	}
}
