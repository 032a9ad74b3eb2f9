/*
 * Base fragment for screens tied to one game held in mCurrentGameInfo. updateGameInfo fetches the
 * game by its match id, replaces the model on result code "0", marks status -1 on code "303", and
 * then always calls the onUpdateGameInfo hook. uploadCompAddr posts the chosen stadium, and on
 * success it broadcasts AddrUploadScuccessEvent through EventBus. mHandler turns message 1 into
 * the onUpdateTaskExecute hook, so work scheduled on mTimer's background thread can reach the
 * handler's thread.
 */
package com.weldeRo.application;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.state.event.AddrUploadScuccessEvent;
import com.weldeRo.webcontroller.WebInteractionController;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;

public abstract class ModuleCompFragment extends ModuleFragment {
	protected boolean isAlive = true;
	protected DataFragment.CompBean mCurrentGameInfo;
	public void setCurrentGameInfo(DataFragment.CompBean gameInfo){
		mCurrentGameInfo = gameInfo;
	}

	/**
	 * Does nothing when no game is set. The caller's callback gets the raw response before
	 * parsing, so it still sees the old mCurrentGameInfo. onUpdateGameInfo runs after every
	 * response, even when objects[0] is not 0.
	 */
	protected void updateGameInfo(WebInteractionController.Function callback){
		if(null != mCurrentGameInfo){
			final String gameId = String.valueOf(mCurrentGameInfo.getMatchId());
			Map<String, String> getParams = new HashMap<>();
			getParams.put("gameId", gameId);
			WebInteractionController.getInstance().executeWebTask(DBConfiguration.API_PAGE.gameInfo, getParams, null, "jsonobject_t", new WebInteractionController.Function() {
				@Override
				public void callback(Object... objects) {
					if(callback != null){
						callback.callback(objects);
					}
					// objects[0] is the error code; objects[1] is read as the result only when
					// that code is 0.
					int errCode = (int) objects[0];
					if(errCode == 0){
						WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) objects[1];
						if("0".equals(result.getResultCode())){
							try {
								mCurrentGameInfo = (DataFragment.CompBean) JsonUtil.jsonToObject(result.getResultBody().getJSONObject("gameInfo"), DataFragment.CompBean.class);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if("303".equals(result.getResultCode())){
							// Keeps the current model and only sets its status to -1.
							mCurrentGameInfo.setStatus(-1);
						}
					}
					onUpdateGameInfo();
				}
			});

		}
	}

	/**
	 * Needs mCurrentGameInfo to be set, since it is dereferenced at once. It sends getGameId,
	 * whereas updateGameInfo sends getMatchId. The null and failure callbacks do nothing, so only
	 * success has any effect.
	 */
	protected void uploadCompAddr(String stadiumId){
		Map<String, String> postParams = new HashMap<>();
		postParams.put("gameId", String.valueOf(mCurrentGameInfo.getGameId()));
		postParams.put("stadiumId", stadiumId);
		WebInteractionController.getInstance().executePostWebTask2(DBConfiguration.API_PAGE.setStadium, postParams, null,
				new WebInteractionController.OnResultListener() {
					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
						EventBus.getDefault().post(new AddrUploadScuccessEvent(mCurrentGameInfo.getGameId()));
					}

					@Override
					public void onNull(int errCode, String errMsg) {
					}

					@Override
					public void onFaile(int errCode, String errMsg) {
					}
				});
	}

	@SuppressLint("HandlerLeak")
	protected final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				onUpdateTaskExecute();
			}
		};
	};

	protected Timer mTimer = new Timer();

	/**
	 * 获取到比赛信息后，初始化UI
	 */
	protected void onUpdateGameInfo(){
	}

	/**
	 * 更新比赛信息计划任务后，更新相关UI
	 */
	protected void onUpdateTaskExecute(){
	}
}
