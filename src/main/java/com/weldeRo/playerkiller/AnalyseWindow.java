/*
 * Lets the user write a remark after a fixed prefix and, on confirm, posts it with the game id to
 * "v1.0/pk/game/endScore". The game comes from the Serializable extra P_GAME_INFO and supplies the
 * id, status and match type. On success a toast shows, and one second later the activity sets
 * RESULT_OK, opens DataDetailWindow for the same game, finishes and posts a
 * FinishGameSuccessTransaction on EventBus. The progress dialog's cancel listener cancels whatever
 * request mCurrentRequest holds.
 */
package com.weldeRo.playerkiller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.PrefixEditText;
import com.weldeRo.Libtoolbox.PrefixEditText.IRemainCharListener;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.DataFragment.CompBean;
import com.weldeRo.webcontroller.WebInteractionController;
import com.weldeRo.webcontroller.WebInteractionController.Function;
import com.weldeRo.webcontroller.WebInteractionController.OnResultListener;
import com.weldeRo.webcontroller.WebInteractionController.WebInteractionResult;
import com.drateRen.application.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AnalyseWindow extends UnifiedStyleActivity {
	public static final String P_GAME_INFO = "p_gameInfo";
	/**
	 * Must be present in the Intent, because every request and event below dereferences it.
	 */
	private CompBean gameInfo;
	private PrefixEditText mAnalyseEditText;
	private TextView inputTextLengthCounterTv;
	/**
	 * Applied through a LengthFilter to the whole field text.
	 */
	private static final int MAX_LENGTH = 250;
	/**
	 * Created with the activity, so its postDelayed runnables run on the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyse_layout);

		inputTextLengthCounterTv = (TextView) findViewById(R.id.analyseWordLimitTv);
		mAnalyseEditText = (PrefixEditText) findViewById(R.id.analyse_et);
		mAnalyseEditText.setOnRemainCharListener(new IRemainCharListener() {
			@Override
			public void onRemain(int remain) {
				// Shows the count that PrefixEditText reports as remaining.
				inputTextLengthCounterTv.setText(String.valueOf(remain));
			}
		});
		mAnalyseEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		gameInfo = (CompBean) getIntent().getSerializableExtra(P_GAME_INFO);
		mAnalyseEditText.setPrefix(getString(R.string.CompAnalyseHine));
		setupActionbar();
		layoutWidget();
	}

	private void setupActionbar() {
		setTitle(getString(R.string.PKDataCompe));
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setImageResource(R.drawable.selector_option_sure);
		mRightIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {

				endScore();
			}
		});

	}

	private void requestConfirm() {

		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId", String.valueOf(gameInfo.getGameId()));

		// Sends only the game id. On success it shows a toast, then finishes after two seconds and
		// posts the event; empty and failed responses just close the progress dialog.
		mCurrentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/requestConfirm", postParams, null, new OnResultListener() {

			@Override
			public void onSuccess(WebInteractionResult result, Object aim) {
				stopProgressDialog();
				// The duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(AnalyseWindow.this, getString(R.string.PKLoadInfoFinishGameSuccess), 0).show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
						EventBus.getDefault().post(new FinishGameSuccessTransaction(gameInfo.getMatchType()));
					}
				}, 2000);
			}

			@Override
			public void onNull(int code, String msg) {
				stopProgressDialog();
			}

			@Override
			public void onFaile(int code, String msg) {
				stopProgressDialog();
			}
		});

	}

	private void endScore() {

		// The cancel listener reads mCurrentRequest when the dialog is cancelled, so it reaches
		// the request assigned just below.
		startProGressDialog(getString(R.string.PKLoadinfo), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (mCurrentRequest != null) {
					mCurrentRequest.cancel();
				}
			}
		});

		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
		String remark = mAnalyseEditText.getText().toString();
		// Drops the first three characters, the fixed prefix, before sending; for example, a
		// 12-character field sends its last 9. A field shorter than three characters would make
		// substring throw.
		remark = remark.substring(3, remark.length());
		postParams.put("remark", remark);

		mCurrentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/endScore", postParams, null, new OnResultListener() {

			@Override
			public void onSuccess(WebInteractionResult result, Object aim) {
				stopProgressDialog();
				Toast.makeText(AnalyseWindow.this, getString(R.string.PKLoadInfoFinishGameSuccess), 0).show();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// RESULT_OK is set before the detail window starts; the game is passed
						// both as string ids and as the full object, with REQUERY set to true.
						setResult(RESULT_OK);
						Intent intent = new Intent(AnalyseWindow.this, DataDetailWindow.class);
						intent.putExtra("GAME_STATUS", String.valueOf(gameInfo.getStatus()));
						intent.putExtra("GAME_ID", String.valueOf(gameInfo.getGameId()));
						intent.putExtra("GAME_INFO", gameInfo);
						intent.putExtra("REQUERY", true);
						startActivity(intent);
						finish();
						EventBus.getDefault().post(new FinishGameSuccessTransaction(gameInfo.getMatchType()));
					}
				}, 1000);

			}

			@Override
			public void onNull(int code, String msg) {
				stopProgressDialog();
				// Empty and failed responses get the same failure toast and leave the activity
				// open.
				Toast.makeText(AnalyseWindow.this, getString(R.string.PKLoadInfoFinishGameFail), 0).show();
			}

			@Override
			public void onFaile(int code, String msg) {
				stopProgressDialog();
				Toast.makeText(AnalyseWindow.this, getString(R.string.PKLoadInfoFinishGameFail), 0).show();
			}
		});
	}

	private void endComp() {

		startProGressDialog(getString(R.string.PKLoadinfo), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (mCurrentRequest != null) {
					mCurrentRequest.cancel();
				}

			}
		});

		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
		String remark = mAnalyseEditText.getText().toString();
		remark = remark.substring(3, remark.length());
		postParams.put("remark", remark);

		// Uses the callback form: params[0] is an error code and params[1] the response text.
		// Success needs code 0 and a parsed resultCode of "0"; every other path, including a
		// JSONException, reaches the failure toast.
		mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/end", postParams, new Function() {

			@Override
			public void callback(Object... params) {
				stopProgressDialog();
				int errCode = (Integer) params[0];

				if (errCode == 0) {
					String resultStr = (String) params[1];
					try {
						WebInteractionResult result = (WebInteractionResult) JsonUtil.jsonToObject(resultStr, WebInteractionResult.class);
						if ("0".equals(result.getResultCode())) {
							Toast.makeText(AnalyseWindow.this, getString(R.string.PKLoadInfoFinishGameSuccess), 0).show();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									setResult(RESULT_OK);
									finish();
									EventBus.getDefault().post(new FinishGameSuccessTransaction(gameInfo.getMatchType()));
								}
							}, 2000);
							// Returning here keeps the failure toast below from showing after a
							// success.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(AnalyseWindow.this, getString(R.string.PKLoadInfoFinishGameFail), 0).show();
			}
		});

	}

	private void layoutWidget() {

		// The edit box height is 320 scaled by BaseApplication.heightRate.
		int h_edit_mine = (int) (320 * BaseApplication.heightRate);
		customViewLayoutParams(mAnalyseEditText, 0, h_edit_mine, new Pair<Boolean, Boolean>(false, true));

	}

	@Override
	public void iconClickEvent() {
		super.iconClickEvent();
		finish();
	}

	/**
	 * 限制最大字符长度，并保留固定前缀
	 */
	public class MaxLengthWatcher implements TextWatcher {

		/**
		 * Cap on the whole text, prefix included.
		 */
		private int maxLen = 0;
		private EditText editText = null;
		/**
		 * The fixed prefix the watcher keeps at the start of the field.
		 */
		private String headStr;
		/**
		 * Text seen in beforeTextChanged, checked in onTextChanged for a deleted prefix.
		 */
		private CharSequence temp;

		public MaxLengthWatcher(int maxLen, EditText editText, String headStr) {
			this.maxLen = maxLen;
			this.editText = editText;
			this.headStr = headStr;
			// Seeds the field with the prefix and puts the cursor right after it.
			editText.setText(headStr);
			Selection.setSelection(editText.getEditableText(), headStr.length());
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			temp = arg0;
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			// If the text got shorter than the prefix, the prefix is written back and the cursor
			// is placed after it.
			if (temp.length() < headStr.length()) {
				editText.setText(headStr);
				editText.setSelection(headStr.length());
			}
			Editable editable = editText.getText();
			int len = editable.length();
			// A text equal to the prefix needs no trimming, so this branch is empty.
			if (len == headStr.length())
				;
			else
			// len > maxLen 就要 删除过多的字符
			if (len > maxLen) {
				// 这就是 你当前光标的位置
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLen);
				editText.setText(newStr);
				editable = editText.getText();
				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过 字符串长度
				if (selEndIndex > newLen) {
					// 将光标移动到最后
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);

			}
		}
	}

}
