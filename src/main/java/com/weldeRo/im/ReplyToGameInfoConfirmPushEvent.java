/*
 * Wraps an event's metadata and reads the game id from "gameid" and the isAgree result from its
 * JSON data.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class ReplyToGameInfoConfirmPushEvent extends PushEvent {

    private final static String GAMEID_KEY = "gameid";
    private final static String REPLYRESULT_KEY = "isAgree";

    private int gameId;
    private int isAgree;

    public ReplyToGameInfoConfirmPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        try {
            // If "gameid" is missing, isAgree is never read and both fields stay 0, so the event
            // cannot be told apart from a refusal for game 0.
            gameId = eventMetaData.getData().getInt(GAMEID_KEY);
            isAgree = eventMetaData.getData().getInt(REPLYRESULT_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getGameId() {
        return gameId;
    }

    public int getIsAgree() {
        return isAgree;
    }
}
