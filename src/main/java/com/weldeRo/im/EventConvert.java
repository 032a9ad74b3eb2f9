/*
 * Maps the string type code of an incoming event's metadata to a typed event object, and
 * separately to a message object built from that event and an Android Context. convertToEvent is
 * the one table from code to event class. convertToMsg picks the message class for the same code
 * and calls convertToEvent to supply the event it wraps, so both tables must stay in step when a
 * code is added. Codes with no entry, including a null type, produce null from both methods.
 */
package com.weldeRo.im;

import android.content.Context;

import com.weldeRo.aboutSelf.message.IMessage;
import com.weldeRo.aboutSelf.message.ReplyConfirmChalMessage;
import com.weldeRo.aboutSelf.message.ReplyFriendMessage;
import com.weldeRo.aboutSelf.message.ReplyGameConfirmMessage;
import com.weldeRo.aboutSelf.message.ReplyJoinDoubleGameMessage;
import com.weldeRo.aboutSelf.message.ReplyJoinSingleGameMessage;
import com.weldeRo.aboutSelf.message.ReplyPKMessage;
import com.weldeRo.aboutSelf.message.ReplySettingMessage;
import com.weldeRo.aboutSelf.message.ReplyTeamChallengeMessage;
import com.weldeRo.aboutSelf.message.RequestChallengeMessage;
import com.weldeRo.aboutSelf.message.RequestConfirmFromChallengeMessage;
import com.weldeRo.aboutSelf.message.RequestConfirmToChallengeMessage;
import com.weldeRo.aboutSelf.message.RequestFriendMessage;
import com.weldeRo.aboutSelf.message.RequestGameConfirmMessage;
import com.weldeRo.aboutSelf.message.RequestJoinDoubleGameMessage;
import com.weldeRo.aboutSelf.message.RequestJoinSingleGameMessage;
import com.weldeRo.aboutSelf.message.RequestJoinTeamMessage;
import com.weldeRo.aboutSelf.message.RequestPKMessage;

public class EventConvert {

    /**
     * Codes are compared as exact strings with equals, so "01" or " 1" matches nothing; the
     * numbers are not contiguous, and 7, 8, 11 and 12 have no constant here.
     */
    public static final String REQUEST_FRIEND_NEW = "1";//好友请求
    public static final String REPLY_FRIEND_NEW = "2";//好友回复
    public static final String REQUEST_PK = "3";//PK请求
    public static final String REPLY_PK = "4";//PK回复
    public static final String REQUEST_JOIN_DOUBLEGAME = "5";//双打请求
    public static final String REPLY_JOIN_DOUBLEGAME = "6";//双打回复
    public static final String REQUEST_GAME_CONFIRM = "9";//比赛结果请求
    public static final String REPLY_GAME_CONFIRM = "10";//比赛结果回复
    public static final String REQUEST_JOIN_SINGLEGAME = "13";//单打请求
    public static final String REPLY_JOIN_SINGLEGAME = "14";//单打回复
    public static final String REQUEST_INVITE_TO_TEAN = "15";//邀请加入战队
    public static final String REQUEST_TEAM_CHALLENGE = "16";//战队发起挑战
    public static final String REPLY_TEAM_CHALLENGE = "17";//战队回复挑战
    public static final String REPLY_SEETING = "18";//设置者回复
    public static final String REQUEST_CONFIRM_FROM_CHALLENGE = "19";//确认比赛结果请求战队
    public static final String REQUEST_CONFIRM_FROM_TOCHALLENGE ="20";//确认比赛结果响应战队
    /**
     * Both 21 and 22 map to ReplyConfirmChalPushEvent and ReplyConfirmChalMessage, so only the
     * event's own type, read via getEventType, tells them apart afterwards.
     */
    public static final String REPLY_CONFIRM_FROM_CHALLENGE ="21";//接受比赛结果
    public static final String REPLY_CONFIRM_FROM_TOCHALLENGE ="22";//确认响应比赛结果


    /**
     * Tests the type against each constant in turn and builds the matching event from the same
     * metadata object, so the event holds that metadata rather than a copy. Example: type "14"
     * fails the first nine tests, matches the tenth and returns a ReplyJoinSingleGamePushEvent. A
     * null msg throws NullPointerException at getType.
     */
    public static PushEvent convertToEvent(EventDispatcher.EventMetaData msg) {

        // The type is read once, so every equals test compares the same value.
        String type = msg.getType();
        if (REQUEST_FRIEND_NEW.equals(type)) {
            return new FriendRequestPushEvent(msg);
        } else if (REPLY_FRIEND_NEW.equals(type)) {
            return new ReplyToFriendRequestPushEvent(msg);
        } else if (REQUEST_PK.equals(type)) {
            return new PKRequestPushEvent(msg);
        } else if (REPLY_PK.equals(type)) {
            return new RefusePKPushEvent(msg);
        } else if (REQUEST_JOIN_DOUBLEGAME.equals(type)) {
            return new RequestJoinDoubleGamePushEvent(msg);
        } else if (REPLY_JOIN_DOUBLEGAME.equals(type)) {
            return new RefuseJoinDoubleGamePushEvent(msg);
        } else if (REQUEST_GAME_CONFIRM.equals(type)) {
            return new RequestGameInfoPushEvent(msg);
        } else if (REPLY_GAME_CONFIRM.equals(type)) {
            return new ReplyToGameInfoConfirmPushEvent(msg);
        } else if (REQUEST_JOIN_SINGLEGAME.equals(type)) {
            return new RequestJoinSingleGamePushEvent(msg);
        } else if (REPLY_JOIN_SINGLEGAME.equals(type)) {
            return new ReplyJoinSingleGamePushEvent(msg);
        } else if (REQUEST_INVITE_TO_TEAN.equals(type)) {
            return new RequestJoinTeamPushEvent(msg);
        } else if (REQUEST_TEAM_CHALLENGE.equals(type)) {
            return new RequestChallengePushEvent(msg);
        } else if (REPLY_TEAM_CHALLENGE.equals(type)) {
            return new ReplyTeamChallengePushEvent(msg);
        } else if (REPLY_SEETING.equals(type)) {
            return new ReplySettingPushEvent(msg);
        } else if (REQUEST_CONFIRM_FROM_CHALLENGE.equals(type)) {
            return new RequestConfirmFromChallengePushEvent(msg);
        } else if (REQUEST_CONFIRM_FROM_TOCHALLENGE.equals(type)) {
            return new RequestConfirmToChallengePushEvent(msg);
        } else if (REPLY_CONFIRM_FROM_CHALLENGE.equals(type)||REPLY_CONFIRM_FROM_TOCHALLENGE.equals(type)){
            return new ReplyConfirmChalPushEvent(msg);
        }
        // Unknown or null types reach here and yield null, so callers need to check the result
        // before use.
        return null;
    }

    /**
     * Chooses the message class for the type, then passes convertToEvent(msg) so the message
     * receives the typed event for the same code. The branch order differs from convertToEvent,
     * which does not matter because the codes never overlap. Each call builds a fresh event, so
     * two calls on one metadata object give two distinct events that share that metadata.
     */
    public static IMessage convertToMsg(Context context, EventDispatcher.EventMetaData msg){
        String type = msg.getType();
        if (REQUEST_FRIEND_NEW.equals(type)) {
           return new RequestFriendMessage(context,convertToEvent(msg));
        } else if (REPLY_FRIEND_NEW.equals(type)) {
            return new ReplyFriendMessage(context,convertToEvent(msg));
        } else if (REQUEST_GAME_CONFIRM.equals(type)) {
            return new RequestGameConfirmMessage(context,convertToEvent(msg));
        } else if (REQUEST_PK.equals(type)) {
            return new RequestPKMessage(context,convertToEvent(msg));
        } else if (REPLY_PK.equals(type)) {
            return new ReplyPKMessage(context,convertToEvent(msg));
        } else if (REPLY_GAME_CONFIRM.equals(type)) {
            return new ReplyGameConfirmMessage(context,convertToEvent(msg));
        } else if (REQUEST_JOIN_DOUBLEGAME.equals(type)) {
            return new RequestJoinDoubleGameMessage(context,convertToEvent(msg));
        } else if (REPLY_JOIN_DOUBLEGAME.equals(type)) {
            return new ReplyJoinDoubleGameMessage(context,convertToEvent(msg));
        } else if (REQUEST_JOIN_SINGLEGAME.equals(type)) {
            return new RequestJoinSingleGameMessage(context,convertToEvent(msg));
        } else if (REPLY_JOIN_SINGLEGAME.equals(type)) {
            return new ReplyJoinSingleGameMessage(context,convertToEvent(msg));
        } else if (REQUEST_INVITE_TO_TEAN.equals(type)) {
            return new RequestJoinTeamMessage(context,convertToEvent(msg));
        } else if (REQUEST_TEAM_CHALLENGE.equals(type)) {
            return new RequestChallengeMessage(context,convertToEvent(msg));
        } else if (REPLY_TEAM_CHALLENGE.equals(type)) {
            return new ReplyTeamChallengeMessage(context,convertToEvent(msg));
        } else if (REPLY_SEETING.equals(type)) {
            return new ReplySettingMessage(context,convertToEvent(msg));
        } else if (REQUEST_CONFIRM_FROM_CHALLENGE.equals(type)) {
            return new RequestConfirmFromChallengeMessage(context,convertToEvent(msg));
        } else if (REQUEST_CONFIRM_FROM_TOCHALLENGE.equals(type)) {
            return new RequestConfirmToChallengeMessage(context,convertToEvent(msg));
        } else if (REPLY_CONFIRM_FROM_CHALLENGE.equals(type)||REPLY_CONFIRM_FROM_TOCHALLENGE.equals(type)){
            return new ReplyConfirmChalMessage(context,convertToEvent(msg));
        }
        // Every code accepted above is also mapped by convertToEvent, so no message receives a
        // null event because of an unmapped code; unknown codes return null here.
        return null;
    }

}
