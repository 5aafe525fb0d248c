/*
 * Renders a laid-out View into a Bitmap, and writes a Bitmap as a PNG into the shared Pictures
 * directory before asking the media scanner to index it.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图工具：把 View 画成图片，并保存到系统相册
 */
public class ScreenShot {

	/**
	 * 把 View 画到与其同样大小的 Bitmap 中，View 还没有大小时返回 null
	 */
	public static Bitmap getViewBitmap(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		// Before layout a view measures 0 by 0, and createBitmap would throw on that, so callers
		// must handle the null.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// ARGB_8888 uses four bytes per pixel, so a 1080 by 1920 view needs about 8.3 MB.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 以 PNG 格式保存到公共相册目录（Pictures），并通知媒体库扫描，使其出现在相册中。
	 * 需要存储权限（调用方会先申请 WRITE_EXTERNAL_STORAGE）；写不成时抛出 IOException
	 */
	public static void saveImageToGallery(Context context, Bitmap bitmap) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp gives each save made at a different moment its own file name.
		File file = new File(dir, "dod_" + System.currentTimeMillis() + ".png");

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			if (out != null) {
				try {
					// A failed close is only printed. An exception from opening or compressing
					// still propagates and skips the scan.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 通知媒体库，图片才会出现在相册中
		MediaScannerConnection.scanFile(context,
				new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
	}
}
