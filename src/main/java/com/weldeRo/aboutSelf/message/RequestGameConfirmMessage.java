package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.ScoreChangeSaver;
import com.weldeRo.aboutSelf.SelfWindow;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RequestGameInfoPushEvent;
import com.weldeRo.playerkiller.DataDetailWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Description:比赛确认信息
 */
public class RequestGameConfirmMessage extends MessageBase implements IMessage, View.OnClickListener {
    /**
     * Narrowed copy of mEvent; the constructor's cast throws ClassCastException for any event that
     * is not a RequestGameInfoPushEvent.
     */
    private RequestGameInfoPushEvent mSpecEvent;
    private int mConfirmUser;
    private int mGameStatus;
    private String mMsgDate;

    public RequestGameConfirmMessage(Context context, PushEvent event) {
        super(context, event);
        mContext = context;
        // mEvent is assigned by the super constructor, so this cast must come after super().
        mSpecEvent = (RequestGameInfoPushEvent) mEvent;
        mConfirmUser = mSpecEvent.getRequestUserId();
        mMsgDate = mSpecEvent.getEventDate();
        // The game state is read once here. Both buttons in onClick act on this copy, not on a
        // fresh value from the event.
        mGameStatus = mSpecEvent.getGameStatus();
    }

    public PushEvent getEvent() {
        return mSpecEvent;
    }

    @Override
    public View getMatchView() {
        View returnView = null;
        // Event status 0 shows the agree/refuse buttons, and 1 and 2 show the handled view. Any
        // other value returns null.
        switch (mSpecEvent.getEventStatus()) {
            case 0:
                useUnSureView();
                returnView = optionableView;
                break;
            case 1:
                useHasDealView(1);
                returnView = hasDealView;
                break;
            case 2:
                useHasDealView(2);
                returnView = hasDealView;
                break;
        }
        return returnView;
    }

    private void useHasDealView(int status) {
        // The handled view is built once and reused. If building it still leaves it null, nothing
        // is filled in.
        if (hasDealView == null) getHasDealView();
        if (hasDealView != null) {
            TextView messageDateTv = (TextView) hasDealView.findViewById(R.id.msgDateTv);
            TextView messageContentTv = (TextView) hasDealView.findViewById(R.id.msgContentTv);
            messageContentTv.setText(mSpecEvent.getEventContent());
            messageDateTv.setText(mMsgDate);
            TextView dealStatusTv = (TextView) hasDealView.findViewById(R.id.hasDealStatusTv);
            // 2 reads as refused and 1 as agreed. Any other value leaves the status label as it
            // was.
            if (status == 2) {
                dealStatusTv.setText("已拒绝");
            } else if (status == 1) {
                dealStatusTv.setText("已同意");
            }
        }
    }

    private void useUnSureView() {
        if (optionableView == null) getOptionableView();
        if (optionableView != null) {
            TextView messageDateTv = (TextView) optionableView.findViewById(R.id.msgDateTv);
            TextView messageContentTv = (TextView) optionableView.findViewById(R.id.msgContentTv);
            messageContentTv.setText(mSpecEvent.getEventContent());
            messageDateTv.setText(mMsgDate);
            Button leftBtn = (Button) optionableView.findViewById(R.id.msgLeftBtn);
            leftBtn.setText(mContext.getString(R.string.SelfMsgOptionAgree));
            Button rightBtn = (Button) optionableView.findViewById(R.id.msgRightBtn);
            rightBtn.setText(mContext.getString(R.string.SelfMsgOptionRefuse));
            // This message listens on both buttons itself; onClick tells them apart by view id.
            leftBtn.setOnClickListener(this);
            rightBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msgLeftBtn:
                // Left button: state 5 confirms the arranged game with isAgree "1", and states 8
                // and 9 end the game. Any other state does nothing.
                switch (mGameStatus) {
                    case 5://已安排比赛
                        confirmGame("1");
                        break;
                    case 8:
                        endComp();
                        break;
                    case 9:
                        endComp();//执行默认结束比赛操作
                        break;
                }
                break;
            case R.id.msgRightBtn:
                // Right button: state 5 refuses with isAgree "0", and states 8 and 9 declare the
                // game void through divergenceGame. Any other state does nothing.
                switch (mGameStatus) {
                    case 5://已安排比赛
                        confirmGame("0");
                        break;
                    case 8:
                        divergenceGame();
                        break;
                    case 9:
                        divergenceGame();//执行默认流局操作
                        break;
                }
                break;
        }
    }

    // 结束比赛
    private void endComp() {
        ((UnifiedStyleActivity) mContext).startProGressDialog(mContext.getString(R.string.PKLoadinfo), null);
        Map<String, String> pars = new HashMap();
        pars.put("gameId", String.valueOf(mSpecEvent.getGameId()));
        // The remark is sent as an empty string rather than left out.
        pars.put("remark", "");
        mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/end", pars, new WebInteractionController.Function() {
            @Override
            public void callback(Object... paramses) {
                ((UnifiedStyleActivity) mContext).stopProgressDialog();
                // paramses[1] is read as the response body only when this status is 0.
                int status = (Integer) paramses[0];
                if (status == 0) {
                    String response = (String) paramses[1];
                    try {
                        WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(response, WebInteractionController.WebInteractionResult.class);
                        if ("0".equals(result.getResultCode())) {
                            // Ending the game marks the message as agreed (1) and records the game
                            // as the pending score change.
                            updMsgStatus(1, true);
                            setScoreChangeEventExsit();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dealResultCode(2, e.toString());
                    }
                }
                // Reached whenever the success branch above did not return.
                dealResultCode(1, "");
            }
        });

    }

    // 尚无分数变更事件时，记录本场比赛
    private void setScoreChangeEventExsit() {
        // Only one score change event is held; an existing one is never replaced here.
        if (ScoreChangeSaver.existScoreChangeEvent == null)
            ScoreChangeSaver.setScoreChangeEvent(new ScoreChangeSaver.ScoreChangeEvent(mSpecEvent.getGameId(), -1));
    }

    private void confirmGame(final String isAgree) {
        final int newStatus;
        // "0" maps to refused status 2, and any other string maps to agreed status 1.
        if ("0".equals(isAgree)) {
            newStatus = 2;
        } else {
            newStatus = 1;
        }
        Map<String, String> pars = new HashMap();
        pars.put("gameId", String.valueOf(mSpecEvent.getGameId()));
        pars.put("isAgree", isAgree);
        showPro("正在提交请求...");
        mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/confirmGame", pars, new WebInteractionController.Function() {
            @Override
            public void callback(Object... paramses) {
                int status = (Integer) paramses[0];
                if (status == 0) {
                    String result = (String) paramses[1];
                    try {
                        WebInteractionController.WebInteractionResult webResult = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(result, WebInteractionController.WebInteractionResult.class);
                        // Result code 511 is handled exactly like "0".
                        if ("0".equals(webResult.getResultCode()) || ("511").equals(webResult.getResultCode())) {
                            // On refusal the detail screen is opened before the message status is
                            // updated.
                            if ("0".equals(isAgree)) {
                                actionOnRefuse();
                            }
                            updMsgStatus(newStatus, true);
                            setScoreChangeEventExsit();
                            return;
                        } else {
                            ((UnifiedStyleActivity) mContext).dealResultCode(webResult.getResultCode());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ((UnifiedStyleActivity) mContext).handInternalError(new VolleyError());
                }
                // Only failure paths reach this line; the success branch returns earlier.
                hidePro();
            }
        });
    }

    private void actionOnRefuse() {
        //安排比赛时取消
        if (mGameStatus == 5) {
            Intent detailWindowIntent = new Intent(mContext, DataDetailWindow.class);
            detailWindowIntent.putExtra("GAME_ID", String.valueOf(mSpecEvent.getGameId()));
            mContext.startActivity(detailWindowIntent);
            // The current screen closes only when it is a SelfWindow not entered from home. Other
            // hosts stay open.
            if (mContext instanceof SelfWindow) {
                boolean isEnterInHome = ((SelfWindow) mContext).isEnterByHome;
                // 不是从首页进入时结束当前页面
                if (!isEnterInHome) {
                    ((UnifiedStyleActivity) mContext).finish();
                }
            }
        }
    }

    /**
     * 比赛流局
     */
    private void divergenceGame() {
        showPro("比赛流局");
        Map<String, String> pars = new HashMap<>();
        pars.put("gameId", String.valueOf(mSpecEvent.getGameId()));
        // On success the message is marked refused (2). Both failure callbacks pass errType and
        // errCode to dealResultCode.
        mCurrentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/divergence", pars, null, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                updMsgStatus(2, true);
                hidePro();
            }

            @Override
            public void onNull(int errType, String errCode) {
                hidePro();
                dealResultCode(errType, errCode);
            }

            // 统一处理错误码问题
            @Override
            public void onFaile(int errType, String errCode) {
                hidePro();
                dealResultCode(errType, errCode);
            }
        });
    }

}
