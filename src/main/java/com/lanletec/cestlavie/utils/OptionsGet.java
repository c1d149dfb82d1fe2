/*
 * Supplies list-image options with memory and disk caching.
 */
package com.lanletec.cestlavie.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 列表图片的显示选项：内存和磁盘缓存。
 */
public class OptionsGet {

	public DisplayImageOptions getOps() {
		// RGB_565 halves bitmap memory against ARGB_8888 but drops transparency.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
