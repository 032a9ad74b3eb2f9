/*
 * Shows a team membership request and answers it by message id. getMatchView shows the two-button
 * view with this object as listener while the event status is 0, and the handled view for 1 or 2;
 * other statuses give null. A button press calls establish with the push event's msgId and 1 or 0,
 * which posts them and, on success, passes the resulting status to updMsgStatus.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RequestJoinTeamPushEvent;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class RequestJoinTeamMessage extends MessageBase implements IMessage,View.OnClickListener {

    private RequestJoinTeamPushEvent mSpecEvent;

    public RequestJoinTeamMessage(Context context, PushEvent event) {
        super(context, event);
        // Cast to the concrete event so getMsgId can be reached; another PushEvent type throws
        // ClassCastException here.
        mSpecEvent = (RequestJoinTeamPushEvent)event;
    }

    @Override
    public void onClick(View v) {
        // Left means agree (1) and right means reject (0); both read the msgId at click time.
        switch (v.getId()){
            case R.id.msgLeftBtn:
                establish(mSpecEvent.getMsgId(),1);
                break;
            case R.id.msgRightBtn:
                establish(mSpecEvent.getMsgId(),0);
                break;
        }
    }

    @Override
    public View getMatchView() {
        View returnView = null;
        switch (mEvent.getEventStatus()) {
            case 0:
                defaultUseUnSureView(this);
                returnView = optionableView;
                break;
            case 1:
                /**
                 * 同意
                 */
                defaultUseHasDealView();
                returnView = hasDealView;
                break;
            case 2:
                /**
                 * 拒绝
                 */
                defaultUseHasDealView();
                returnView = hasDealView;
                break;
        }
        return  returnView;
    }

    /**
     * Unlike the other reply methods, any agree value other than 1 maps to status 2, so this path
     * never yields 0. Example: agree 0 posts "0" and, on success, stores status 2.
     */
    public void establish(int msgId, final int agree){
        Map<String,String> pars = new HashMap<String,String>();
        pars.put("msgId",String.valueOf(msgId));
        pars.put("agree", String.valueOf(agree));
        final int newStatus ;
        if(agree ==1){
            newStatus = 1;
        }else{
            newStatus = 2;
        }
        // No progress indicator is shown for this request, and the failure callbacks do nothing,
        // so a failed post leaves the message's status unchanged.
        WebInteractionController.getInstance().executePostWebTask2("v1.0/team/member/establish", pars, null, new WebInteractionController.OnResultListener() {
            @Override
            public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
                updMsgStatus(newStatus, true);
            }

            @Override
            public void onNull(int errType, String errCode) {

            }

            @Override
            public void onFaile(int errType, String errCode) {

            }
        });
    }

}
