/*
 * Wraps an event's metadata and, at construction, reads the originating user's id and the game id
 * from its JSON data.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class PKRequestPushEvent extends PushEvent {

    private final static String ORIGINATOR_USERID_KEY = "userId";
    private final static String GAMEID_KEY = "gameid";

    private int gameId;
    private int userId;

    public PKRequestPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);


        if (eventMetaData.getData() == null) {
            return;
        }
        // userId is read before gameId, so a missing "userId" leaves both at 0, while a missing
        // "gameid" still keeps the user id.
        try {
            userId = eventMetaData.getData().getInt(ORIGINATOR_USERID_KEY);
            gameId = eventMetaData.getData().getInt(GAMEID_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getGameId() {
        return gameId;
    }

    public int getUserId() {
        return userId;
    }
}
