package totem.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap files.
 */
public class ImageUtils {

	/**
	 * Saves bitmap as JPEG to fileName in the app's files folder
	 * (read it back as new File(context.getFilesDir(), fileName)).
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
		try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			LogUtils.d("ImageUtils", "save " + fileName + ": " + e);
		}
	}
}
