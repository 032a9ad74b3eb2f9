/*
 * Wraps an event's metadata and reads, from its JSON data, the requesting user, the game id and a
 * game status, all as ints.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class RequestGameInfoPushEvent extends PushEvent {


    private final static String KEY_USERID = "userId";
    private final static String KEY_GAMEID = "gameId";
    private final static String KEY_GAMESTATUS = "gameStatus";

    private int gameId;
    private int userId;
    private int gameStatus;



    public RequestGameInfoPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        // Uses "gameId" with a capital I, unlike the "gameid" key of the PK and game-confirm
        // events; a missing key stops the reads, leaving it and every later field at 0.
        try {
            userId = eventMetaData.getData().getInt(KEY_USERID);
            gameId = eventMetaData.getData().getInt(KEY_GAMEID);
            gameStatus = eventMetaData.getData().getInt(KEY_GAMESTATUS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRequestUserId() {
        return userId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getGameStatus() {
        return gameStatus;
    }

}
