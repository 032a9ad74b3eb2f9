/*
 * Shows a push notification asking to join a two-player game and sends the user's answer to the
 * server. The constructor copies the requester, teammate, game, field and position out of the
 * RequestJoinDoubleGamePushEvent. getMatchView picks a view from the event status: 0 gets the
 * two-button view wired to this class's onClick, while 1 and 2 get the handled view with an agreed
 * or rejected label. A button press leads to replyAddGame, which posts the stored values and, on
 * success, passes the mapped status to updMsgStatus.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RequestJoinDoubleGamePushEvent;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:申请加入双人赛
 */
public class RequestJoinDoubleGameMessage extends MessageBase implements IMessage, View.OnClickListener {
    private int requesterId;
    private int teammateId;
    private int gameId;
    private int field;
    private int postion;
    /**
     * The constructor's event cast to its concrete type so the double-game getters can be reached;
     * passing any other PushEvent type throws ClassCastException there.
     */
    private RequestJoinDoubleGamePushEvent mSpecEvent;

    public RequestJoinDoubleGameMessage(Context context, PushEvent event) {
        super(context, event);
        mSpecEvent = (RequestJoinDoubleGamePushEvent) event;
        teammateId = mSpecEvent.getTeammateId();
        requesterId = mSpecEvent.getUserId();
        field = mSpecEvent.getField();
        postion = mSpecEvent.getPostion();
        gameId = mSpecEvent.getGameId();
    }

    @Override
    public View getMatchView() {
        // A status other than 0, 1 or 2 matches no case, so null is returned.
        View returnView = null;
        switch (mEvent.getEventStatus()) {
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

    /**
     * Builds the optionable view on first use through getOptionableView and refills its texts and
     * listeners on every call; the second null check skips the setup if building still left it
     * null.
     */
    private void useUnSureView() {
        if (optionableView == null) getOptionableView();
        if (optionableView != null) {
            TextView msgDateTv = (TextView) optionableView.findViewById(R.id.msgDateTv);
            TextView msgContentTv = (TextView) optionableView.findViewById(R.id.msgContentTv);
            Button rightBtn = (Button) optionableView.findViewById(R.id.msgRightBtn);
            Button leftBtn = (Button) optionableView.findViewById(R.id.msgLeftBtn);
            // The right button is labelled reject and the left agree, matching onClick, which
            // sends 0 for the right and 1 for the left.
            rightBtn.setText("拒绝");
            leftBtn.setText("同意");
            msgDateTv.setText(mEvent.getEventDate());
            msgContentTv.setText(mEvent.getEventContent());
            rightBtn.setOnClickListener(this);
            leftBtn.setOnClickListener(this);
        }
    }


    /**
     * Status 1 labels the view as agreed and 2 as rejected; any other value leaves the status text
     * as it was.
     */
    private void useHasDealView(int status) {
        if (hasDealView == null) getHasDealView();
        if (hasDealView != null) {
            TextView nContentTv = (TextView) hasDealView.findViewById(R.id.msgContentTv);
            TextView dealStatusTv = (TextView) hasDealView.findViewById(R.id.hasDealStatusTv);
            TextView nDateTv = (TextView) hasDealView.findViewById(R.id.msgDateTv);
            nContentTv.setText(mEvent.getEventContent());
            nDateTv.setText(mEvent.getEventDate());
            if (status == 2) {
                dealStatusTv.setText("已拒绝");
            } else if (status == 1) {
                dealStatusTv.setText("已同意");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id decides the answer; other ids do
        // nothing.
        switch (v.getId()) {
            case R.id.msgLeftBtn:
                replyAddGame(1);
                break;
            case R.id.msgRightBtn:
                replyAddGame(0);
                break;
        }
    }

    /**
     * isAgree is 1 for agree and 0 for reject; it is posted as it is and also mapped to the local
     * message status. Example: a reject press gives isAgree 0, so newStatus becomes 2, which
     * getMatchView later shows as rejected.
     */
    private void replyAddGame(final int isAgree) {
        final int newStatus;
        if (isAgree == 1) {
            newStatus = 1;
        } else if (isAgree == 0) {
            newStatus = 2;
        } else {
            newStatus = 0;
        }
        Map<String, String> pars = new HashMap<String, String>();
        pars.put("userId", String.valueOf(requesterId));
        pars.put("gameId", String.valueOf(gameId));
        pars.put("field", String.valueOf(field));
        pars.put("position", String.valueOf(postion));
        // A teammateId of -1 is sent as an empty string instead of the number.
        if (teammateId == -1) {
            pars.put("teammateId", "");
        } else {
            pars.put("teammateId", String.valueOf(teammateId));
        }
        pars.put("isAgree", String.valueOf(isAgree));
        showPro("正在向对方发送回应...");
        WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/replyAddDoubleGame", pars, null, (new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                Toast.makeText(mContext, "回应对方成功", Toast.LENGTH_SHORT).show();
                // newStatus is final so this anonymous listener can capture it after replyAddGame
                // returns.
                updMsgStatus(newStatus, true);
            }

            @Override
            public void onNull(int errType, String errCode) {
                // Both failure callbacks hide the progress indicator and show the same
                // reply-failed string resource.
                hidePro();
                tmsg(mContext.getString(R.string.SelfMsgReplyFail));
            }

            @Override
            public void onFaile(int errType, String errCode) {
                hidePro();
                tmsg(mContext.getString(R.string.SelfMsgReplyFail));
            }
        }));

    }


    private void addPlayerToGame() {
    }
}
