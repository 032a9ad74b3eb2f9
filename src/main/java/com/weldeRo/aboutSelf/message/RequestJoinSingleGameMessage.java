/*
 * Shows a request to join a singles game and posts the user's agree or reject answer. The
 * constructor takes the requesting user and game ids from the RequestJoinSingleGamePushEvent.
 * getMatchView uses the base class's default views: status 0 gets the button view with an inline
 * listener that calls replyAddSingleGame, 1 and 2 get the handled view, and any other status
 * yields null. After a successful post the mapped status is handed to updMsgStatus.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RequestJoinSingleGamePushEvent;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:申请加入单打
 */
public class RequestJoinSingleGameMessage extends MessageBase implements IMessage {
    private int requestUserId;
    private int requestGameId;
    private RequestJoinSingleGamePushEvent mSpecEvent;

    public RequestJoinSingleGameMessage(Context context, PushEvent event) {
        super(context, event);
        mSpecEvent = (RequestJoinSingleGamePushEvent) event;
        requestUserId = mSpecEvent.getRequestUserId();
        requestGameId = mSpecEvent.getRequestGameId();
    }

    @Override
    public View getMatchView() {
        View returnView = null;
        switch (mEvent.getEventStatus()) {
            case 0:
                // A new anonymous listener is made on each call; the left button sends agree (1)
                // and the right sends reject (0).
                defaultUseUnSureView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.msgLeftBtn:
                                replyAddSingleGame(1);
                                break;
                            case R.id.msgRightBtn:
                                replyAddSingleGame(0);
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
            // Status 2 takes the same path as 1, since defaultUseHasDealView gets no status
            // argument here.
            case 2:
                defaultUseHasDealView();
                returnView = hasDealView;
                break;
        }
        return returnView;
    }

    /**
     * isAgree 1 maps to status 1, 0 to status 2 and anything else to 0. Only userId, gameId and
     * isAgree are posted.
     */
    private void replyAddSingleGame(final int isAgree) {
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
        pars.put("gameId", String.valueOf(requestGameId));
        pars.put("isAgree", String.valueOf(isAgree));
        showPro("正在回应对方...");
        WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/replyAddSingleGame", pars, null, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                updMsgStatus(newStatus, true);
            }

            // Both failure paths hide the progress indicator and show the same reply-failed text.
            @Override
            public void onNull(int errType, String errCode) {
                hidePro();
                tmsg("答复失败");
            }

            @Override
            public void onFaile(int errType, String errCode) {
                hidePro();
                tmsg("答复失败");
            }
        });
    }
}
