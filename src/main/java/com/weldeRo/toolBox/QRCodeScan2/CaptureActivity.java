/*
 * Scans QR codes by passing camera preview frames to a zxing QRCodeReader. The camera is opened in
 * onResume and released in onPause, while the surface comes and goes through the SurfaceHolder
 * callbacks. Preview starts only once both a camera and a sized surface exist, and whichever
 * arrives last calls startPreview. Frames are decoded one at a time in the background, and the
 * first decoded text is returned as the result.
 */
package com.weldeRo.toolBox.QRCodeScan2;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

import java.util.List;

/**
 * 二维码扫描：相机预览帧逐帧交给zxing解码，解出后以RESULT_OK和"result"(文本)返回
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends UnifiedStyleActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera mCamera;
	private SurfaceView mPreviewSv;
	private TextView mPromptTv;
	private SurfaceHolder readyHolder;// surface就绪(有尺寸)时的holder，销毁后为null
	/**
	 * True from a successful startPreview until the preview stops. startPreview checks it, so the
	 * surface path and the resume path don't both start the preview.
	 */
	private boolean isPreviewing = false;
	private boolean isDecoding = false;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_layout);
		setTitle(getString(R.string.CaptureTitle));
		mPreviewSv = (SurfaceView) findViewById(R.id.capturePreviewSv);
		mPromptTv = (TextView) findViewById(R.id.capturePromptTv);
		mPreviewSv.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With no argument, open returns the first back-facing camera, or null if there is
			// none, and it throws if the camera can't be opened; both cases end in the failure
			// prompt.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			mPromptTv.setText(getString(R.string.CaptureCameraFail));
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		// Only the displayed preview is rotated; the frame bytes passed to onPreviewFrame keep the
		// sensor's orientation.
		mCamera.setDisplayOrientation(90);
		if (readyHolder != null) {// 只是被遮挡后回来，surface仍在，不会再收到surfaceChanged
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Reset even when there is no camera, so the next resume can start the preview.
		isPreviewing = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * 预览在surface就绪(尺寸确定)后开始
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		readyHolder = holder;
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null || isPreviewing) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(readyHolder);
		} catch (Exception e) {
			mPromptTv.setText(getString(R.string.CaptureCameraFail));
			return;
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
		isPreviewing = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		readyHolder = null;
		if (mCamera != null && isPreviewing) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
		isPreviewing = false;
	}

	/**
	 * 每次只解一帧（后台），解码期间到来的帧丢弃
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (isDecoding || data == null) {
			return;
		}
		// The preview size is read here and captured for the background task, which needs it to
		// read the frame bytes.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		isDecoding = true;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
							0, 0, size.width, size.height, false);
					return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
				} catch (ReaderException e) {
					return null;
				} catch (IllegalArgumentException e) {// 帧与预览尺寸不符
					return null;
				} finally {
					// The reader is reset after every attempt, so no state from one frame carries
					// into the next.
					mReader.reset();
				}
			}

			@Override
			protected void onPostExecute(String text) {
				isDecoding = false;
				// A failed decode only clears the flag and waits for the next frame. A result that
				// arrives after the activity has begun finishing is ignored.
				if (text != null && !isFinishing()) {
					Intent intent = new Intent();
					intent.putExtra("result", text);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}.execute();
	}

	@Override
	public void iconClickEvent() {
		finish();
	}
}
