/*
 * Wraps an event's metadata and reads a double-game reply from its JSON data: the replying user,
 * the teammate, the game id and the isAgree flag, all stored as ints.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class RefuseJoinDoubleGamePushEvent extends PushEvent {
    private final static String USERID_KEY = "userId";
    private final static String TEAMMATEID_KEY = "teammateId";
    private final static String GAMEID_KEY = "gameId";
    private final static String AGREERESULT_KEY = "isAgree";

    private int gameId;
    private int userId;
    private int teammateUserId;
    private int isAgree;

    public RefuseJoinDoubleGamePushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        // Keys are read in the order userId, teammateId, gameId, isAgree; a failure at any key
        // leaves that field and all later ones at 0, so a missing "gameId" also makes getIsAgree
        // return 0.
        try {
            userId = eventMetaData.getData().getInt(USERID_KEY);
            teammateUserId = eventMetaData.getData().getInt(TEAMMATEID_KEY);
            gameId = eventMetaData.getData().getInt(GAMEID_KEY);
            isAgree = eventMetaData.getData().getInt(AGREERESULT_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUserId() {
        return userId;
    }

    public int getTeammateId() {
        return teammateUserId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getIsAgree() {
        return isAgree;
    }
}
