package com.lanletec.cestlavie.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清理：应用缓存目录和外部缓存目录。
 */
public class DataCleanManager {

	/** The cache size, formatted (e.g. "1.25MB"). */
	public static String getTotalCacheSize(Context context) {
		return getFormatSize(getCacheSize(context));
	}

	/** The cache size in bytes. */
	public static long getCacheSize(Context context) {
		long size = 0;
		for (File dir : getCacheDirs(context)) {
			size += getFolderSize(dir);
		}
		return size;
	}

	/** Deletes everything inside the cache folders (the folders stay). */
	public static void clearAllCache(Context context) {
		for (File dir : getCacheDirs(context)) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					delete(file);
				}
			}
		}
	}

	/** Bytes as KB, MB or GB with two decimals; under 1 KB (or negative) gives "0KB". */
	public static String getFormatSize(double size) {
		double kb = size / 1024;
		if (kb < 1) {
			return "0KB";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return String.format(Locale.US, "%.2fKB", kb);
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return String.format(Locale.US, "%.2fMB", mb);
		}
		return String.format(Locale.US, "%.2fGB", gb);
	}

	private static File[] getCacheDirs(Context context) {
		File external = context.getExternalCacheDir();
		return external == null ? new File[] { context.getCacheDir() }
				: new File[] { context.getCacheDir(), external };
	}

	private static long getFolderSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File child : files) {
			size += getFolderSize(child);
		}
		return size;
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		file.delete();
	}
}
