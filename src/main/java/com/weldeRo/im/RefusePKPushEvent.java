/*
 * Wraps an event's metadata and reads a PK reply from its JSON data: the game id, the user id kept
 * as a string, and the isAgree result.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class RefusePKPushEvent extends PushEvent {

    private final static String USERID_KEY = "userId";
    private final static String GAMEID_KEY= "gameid";
    private final static String RESULT_KEY= "isAgree";

    private String userId;
    private int gameId;
    private int isAgree;


    public RefusePKPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        try {
            // gameid is read first, so if it is missing, userId stays null and isAgree stays 0;
            // the key is lowercase "gameid", unlike the "gameId" used by the join-game events.
            gameId = eventMetaData.getData().getInt(GAMEID_KEY);
            userId = eventMetaData.getData().getString(USERID_KEY);
            isAgree = eventMetaData.getData().getInt(RESULT_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getGameId() {
        return gameId;
    }

    public String getUserId() {
        return userId;
    }

    public int getIsAgree() {
        return isAgree;
    }
}
