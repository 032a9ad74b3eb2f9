/*
 * Shows a game's QR code in a centered popup over a dimmed activity. The constructor inflates the
 * layout, sizes the frame and the image, and wires the close and retry controls. shower() dims the
 * window, shows the popup and calls load(), which requests the code text for gameId and renders it
 * into the image with QRCoderGenarator. A failed request or render reveals the retry text, which
 * reloads on click. The context must be an Activity, because sizing and dimming cast it.
 */
package com.weldeRo.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.toolBox.QRCodeScan.QRCoderGenarator;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示二维码组件
 */
public class QRCodeShowerComponent {
	/**
	 * 组件上下文
	 */
	private Context mContext;
	/**
	 * 弹出窗口
	 */
	private PopupWindow mShowImageWindow;
	/**
	 * 缩放情况下的ImageView
	 */
	private ImageView iv;
	/**
	 * 缩放尺寸
	 */
	RelativeLayout.LayoutParams params;

	private TextView scanPrompt;
	private TextView reLoadTv;
	/**
	 * Sent as the gameId query parameter on every load.
	 */
	private int gameId;
	private ProgressBar loadingBar;
	private ImageView mCloseIv;

	@SuppressLint("InflateParams")
	public QRCodeShowerComponent(Context context, int gameId, int gameType) {
		mContext = context;
		this.gameId = gameId;
		View popupWindow = LayoutInflater.from(mContext).inflate(
				R.layout.show_image_layout, null);

		mShowImageWindow = new PopupWindow(popupWindow,
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		loadingBar = (ProgressBar) popupWindow
				.findViewById(R.id.qrCodeLoadingBar);
		FrameLayout.LayoutParams bgParams = (android.widget.FrameLayout.LayoutParams) popupWindow
				.findViewById(R.id.bg_llayout).getLayoutParams();
		reLoadTv = (TextView) popupWindow
				.findViewById(R.id.qrCodeLoadFailReclick);
		scanPrompt = (TextView) popupWindow.findViewById(R.id.scanPrmptTv);
		mCloseIv = (ImageView) popupWindow.findViewById(R.id.closeIv);

		mCloseIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShowImageWindow.dismiss();
			}
		});

		// gameType picks the prompt text: 1 and 0 each have their own string, and any other value
		// keeps the text from the layout.
		if (1 == gameType) {
			scanPrompt.setText(mContext
					.getString(R.string.competition_qrcodeScan_paper));
		} else if (0 == gameType) {
			scanPrompt.setText(mContext
					.getString(R.string.competition_single_qrcodeScan_paper));
		}
		reLoadTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order of these steps: the retry text is hidden and the spinner shown before the
				// request starts. The load callback hides the spinner again and re-shows this text
				// if the request fails.
				reLoadTv.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				load();
			}
		});
		// The frame is a square of 560 units scaled by BaseApplication.widthRate and truncated to
		// int. With a rate of 1.5 it becomes 840 by 840.
		bgParams.width = (int) (560 * BaseApplication.widthRate);
		bgParams.height = bgParams.width;

		popupWindow.findViewById(R.id.bg_llayout).setLayoutParams(bgParams);

		iv = (ImageView) popupWindow.findViewById(R.id.amplification_iamgeview);
		params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		// Integer division runs first, so a 1080-pixel-wide display gives 1080 / 5 * 3 = 648. The
		// same square size is later passed to the bitmap generator, so the code fills the image
		// exactly.
		params.width = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth()
				/ (int) 5 * (int) 3;
		params.height = params.width;

		mShowImageWindow.setFocusable(true);
		// PopupWindow handles outside touches and the back key through its background. An empty
		// drawable is set, along with outside-touchable, so that those actions can dismiss the
		// popup.
		mShowImageWindow.setBackgroundDrawable(new BitmapDrawable());
		mShowImageWindow.setOutsideTouchable(true);
		mShowImageWindow.update();
	}

	/**
	 * Changes the opacity of the whole activity window: 0.5 while the popup shows and 1 after it
	 * is dismissed.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * 显示本组件
	 * 
	 * @param root 承载本组件显示的parent
	 */
	public void shower(View root) {
		backgroundAlpha(0.5f);
		mShowImageWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
		// Set again on each call, replacing the previous listener. Closing by the close icon, an
		// outside touch or dismiss() all go through onDismiss and restore full opacity.
		mShowImageWindow.setOnDismissListener(new poponDismissListener());
		// The code is requested again each time the popup is shown.
		load();
	}

	/**
	 * 关闭本组件
	 */
	public void dismiss() {
		 
		if (mShowImageWindow.isShowing()) {
			mShowImageWindow.dismiss();
		}
	}

	private void load() {
		 
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("gameId", String.valueOf(gameId));
		WebInteractionController.getInstance().executeWebTask(
				"v1.0/pk/game/qrcode", getParams, null, "jsonobject_t",
				new WebInteractionController.Function() {

					@Override
					public void callback(Object... objects) {
						// The spinner is hidden on every outcome, before the result is examined.
						loadingBar.setVisibility(View.GONE);
						int errCode = (Integer) objects[0];
						// The body is read only when errCode in objects[0] is 0 and the result
						// code string is "0".
						if (0 == errCode) {
							WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) objects[1];
							if ("0".equals(result.getResultCode())) {
								JSONObject resultBody = result.getResultBody();
								try {
									String url = resultBody.getString("qrcode");
									iv.setImageBitmap(QRCoderGenarator
											.Create2DCode(url, params.width,
													params.height));
									// Returning here is the only way the retry text stays hidden.
									// JSONException and WriterException are printed and then fall
									// through to reveal it.
									return;
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (WriterException e) {
									e.printStackTrace();
								}
							}
						}
						reLoadTv.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Returns false when the window object is absent, otherwise whether it is currently showing.
	 */
	public boolean getIsWindowShow() {
		return null == mShowImageWindow ? false : mShowImageWindow.isShowing();
	}
}
