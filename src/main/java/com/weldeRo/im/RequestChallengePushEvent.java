/*
 * Wraps an event's metadata and reads a team challenge from its JSON data: the user from
 * "fromUser", the challenging team from "fromTeam" and the challenged team from "toTeam", all as
 * ints.
 */
package com.weldeRo.im;

import org.json.JSONException;

/*************************************************************
 详细描述：请求战队对战
 **************************************************************/
public class RequestChallengePushEvent extends PushEvent {

    private final static String FROMUSER_KEY = "fromUser";
    private final static String FROMTEAM_KEY = "fromTeam";
    private final static String TOTEAM_KEY = "toTeam";

    private int fromUserId;
    private int fromTeamId;
    private int toTeamId;

    public RequestChallengePushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        // Reading stops at the first missing or non-numeric key; for example, without "fromTeam"
        // both team ids stay 0. Here "toTeam" is read as an int, while ReplyTeamChallengePushEvent
        // reads that key as a name.
        try {
            fromUserId = eventMetaData.getData().getInt(FROMUSER_KEY);
            fromTeamId = eventMetaData.getData().getInt(FROMTEAM_KEY);
            toTeamId = eventMetaData.getData().getInt(TOTEAM_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getFromTeamId() {
        return fromTeamId;
    }

    public int getToTeamId() {
        return toTeamId;
    }
}
