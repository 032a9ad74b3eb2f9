package com.weldeRo.Libtoolbox;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/** dp to px with the screen density, rounded. Needs no Context. */
	public static int dp2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(int dip) {
		return dp2px(dip);
	}

	/** JPEG (quality 80) as Base64 without line breaks, for the encodeImage post field; null for no bitmap. */
	public static String Bitmap2StrByBase64(Bitmap bitmap) {
		if (bitmap == null) return null;
		return Base64.encodeToString(compress(bitmap, Bitmap.CompressFormat.JPEG, 80), Base64.NO_WRAP);
	}

	/** Lossless PNG bytes, for the disk image cache. */
	public static byte[] convertBitmapToBytes(Bitmap bitmap) {
		return compress(bitmap, Bitmap.CompressFormat.PNG, 100);
	}

	/** null when data is null or not an image. */
	public static Bitmap decodeBitmap(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, quality, out);
		return out.toByteArray();
	}
}
