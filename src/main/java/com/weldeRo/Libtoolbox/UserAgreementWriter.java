/*
 * Copies the userAgreement.html asset into the app's cache directory the first time it is
 * constructed, so other code can load it from a file path; an existing copy is never overwritten.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// 把assets中的用户使用协议html写到缓存目录，便于程序进行引用
public class UserAgreementWriter {

	String filePath = "";
	private Context context;

	public UserAgreementWriter(Context context) {
		this.context = context;

		File cacheDir = context.getCacheDir();
		filePath = cacheDir.getPath();
		// check if exist
		if (!isExist())
			write();
	}

	private void write() {

		InputStream mInputStream = null;
		FileOutputStream mFOutputStream = null;
		try {
			mInputStream = context.getResources().getAssets()
					.open("userAgreement.html");

			File file = new File(filePath);
			if (!file.exists())
				file.mkdirs();
			mFOutputStream = new FileOutputStream(filePath
					+ "/userAgreement.html");
			byte buf[] = new byte[512];

			do {

				int numread = mInputStream.read(buf);
				// read returns -1 at the end of the asset; only the count actually read is written
				// from the 512-byte buffer.
				if (numread <= 0)
					break;
				mFOutputStream.write(buf, 0, numread);
			} while (true);
			mFOutputStream.flush();
			mFOutputStream.close();
			mInputStream.close();
			System.out.println("success");
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(mFOutputStream);
			closeQuietly(mInputStream);
			// Deletes a partial file so the next construction finds no copy and tries again.
			new File(filePath + "/userAgreement.html").delete();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean isExist() {
		File file = new File(filePath + "/userAgreement.html");
		return file.exists();
	}
}
