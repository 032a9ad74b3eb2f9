/*
 * Encodes text as a QR code with zxing's QRCodeWriter and copies the bit matrix into an ARGB_8888
 * bitmap, one pixel per matrix cell.
 */
package com.weldeRo.toolBox.QRCodeScan;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCoderGenarator {

	/** A black-on-white QR code of text (UTF-8), width x height pixels. */
	public static Bitmap Create2DCode(String text, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A margin of 1 keeps a one-module quiet zone instead of the writer's default of 4.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		// The size is read back from the matrix, because the writer can return more than the
		// requested width and height when those are too small for the code.
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
