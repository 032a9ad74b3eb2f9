/*
 * Wraps an event's metadata and reads a single-game reply from its JSON data: the replying user's
 * id, the game id and the isAgree result, which getReplyResult returns.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class ReplyJoinSingleGamePushEvent extends PushEvent {
    private final static String KEY_GAMEID = "gameId";
    private final static String KEY_REPLY_RESULT = "isAgree";
    private final static String KEY_REPLYER_USERID = "userId";

    private int replyIsAgree;
    private int gameId;
    private int replyUserId;

    public ReplyJoinSingleGamePushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);
        if (eventMetaData.getData() == null) {
            return;
        }
        // The reply result is read last, so a missing key earlier in the sequence also leaves
        // getReplyResult at 0.
        try {
            replyUserId = eventMetaData.getData().getInt(KEY_REPLYER_USERID);
            gameId = eventMetaData.getData().getInt(KEY_GAMEID);
            replyIsAgree = eventMetaData.getData().getInt(KEY_REPLY_RESULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getReplyUserId() {
        return replyUserId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getReplyResult() {
        return replyIsAgree;
    }
}
