/*
 * Shows a personal PK challenge and sends the user's answer. The constructor keeps the
 * challenger's user id and a game id from the PKRequestPushEvent. getMatchView builds the button
 * view for status 0 and the handled view for 1 or 2, and returns optionableView as it stands for
 * other statuses. replySingled posts the answer; on success it calls updMsgStatus2 and reads that
 * call's callback to decide whether to confirm, set the event's status locally and refresh, or
 * report an error.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.im.PKRequestPushEvent;
import com.weldeRo.im.PushEvent;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Description:个人PK请求
 */
public class RequestPKMessage extends MessageBase implements IMessage {
    private PKRequestPushEvent mSpecEvent;
    private int requestUserId;
    private int gameId;

    public RequestPKMessage(Context context, PushEvent event) {
        super(context, event);
        mSpecEvent = (PKRequestPushEvent) event;
        requestUserId = mSpecEvent.getUserId();
        gameId = mSpecEvent.getGameId();
    }

    @Override
    public View getMatchView() {
        View returnView = null;
        switch (mEvent.getEventStatus()) {
            case 0:
                defaultUseUnSureView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.msgLeftBtn:
                                replySingled(1);
                                break;
                            case R.id.msgRightBtn:
                                replySingled(0);
                                break;
                        }
                    }
                });
                returnView = optionableView;
                break;
            case 1:
                defaultUseHasDealView();
                returnView = hasDealView;
                break;
            case 2:
                defaultUseHasDealView();
                returnView = hasDealView;
                break;
            // An unknown status returns whatever optionableView holds, without building or filling
            // it.
            default:
                returnView = optionableView;
                break;
        }
        return returnView;
    }

    /**
     * isAgree maps as in the other messages: 1 to status 1, 0 to status 2, other values to 0. The
     * post carries only the challenger's userId and isAgree.
     */
    private void replySingled(final int isAgree) {
        final int newStatus;
        if (isAgree == 1) {
            newStatus = 1;
        } else if (isAgree == 0) {
            newStatus = 2;
        } else {
            newStatus = 0;
        }
        Map<String, String> pars = new HashMap<String, String>();
        pars.put("userId", String.valueOf(requestUserId));
        pars.put("isAgree", String.valueOf(isAgree));
        showPro("正在向对方回复PK请求");
        WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/replySingled", pars, null, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                // The server's answer alone does not change the message; the status change waits
                // for updMsgStatus2 and its callback.
                updMsgStatus2(newStatus, new WebInteractionController.Function() {
                    @Override
                    public void callback(Object... paramses) {
                        // paramses[0] is an int status, and 0 means paramses[1] holds the response
                        // text as JSON. Progress is hidden before any branch.
                        hidePro();
                        int status = (int) paramses[0];
                        if (status == 0) {
                            String response = (String) paramses[1];
                            try {
                                // This local result shadows the onSuccess parameter of the same
                                // name.
                                WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(response, WebInteractionController.WebInteractionResult.class);
                                // A resultCode of "0" counts as success: a message through tmsg,
                                // the new status set on mEvent, and eventStatusChange called. Any
                                // other code goes to dealRsultCode.
                                if ("0".equals(result.getResultCode())) {
                                    tmsg("PK请求回复成功");
                                    mEvent.setEventStatus(newStatus);
                                    eventStatusChange();
                                    return;
                                }
                                dealRsultCode(result.getResultCode());
                                return;
                            } catch (JSONException e) {
                                // A parse failure falls through to dealInternalError, as does any
                                // nonzero status in paramses[0].
                                e.printStackTrace();
                            }
                        }
                        dealInternalError();
                    }
                });
            }

            // If the first post fails, progress is hidden and a send-failed message is shown;
            // updMsgStatus2 is never reached.
            @Override
            public void onNull(int errType, String errCode) {
                hidePro();
                tmsg("PK请求发送失败");
            }

            @Override
            public void onFaile(int errType, String errCode) {
                hidePro();
                tmsg("PK请求发送失败");
            }
        });
    }

}
