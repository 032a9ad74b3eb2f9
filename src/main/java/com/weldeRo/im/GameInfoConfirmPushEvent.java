/*
 * Wraps an event's metadata and stores the game id read from the "gameid" field of its JSON data.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class GameInfoConfirmPushEvent extends PushEvent {

    private final static String GAMEID_KEY = "gameid";

    private int gameId;

    public GameInfoConfirmPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        try {
            if (eventMetaData.getData() != null) {
                // JSON keys are case-sensitive, so a payload that sends "gameId" throws here and
                // leaves gameId at 0.
                gameId = eventMetaData.getData().getInt(GAMEID_KEY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getGameId() {
        return gameId;
    }
}
