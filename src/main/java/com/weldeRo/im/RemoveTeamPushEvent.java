/*
 * Wraps an event's metadata and reads a team removal from its JSON data: the user id stored under
 * the key "from", the team id and the team name.
 */
package com.weldeRo.im;

import org.json.JSONException;

/*************************************************************
 详细描述：移除战队成员
 **************************************************************/
public class RemoveTeamPushEvent extends PushEvent {

    private final static String FROMUSERID_KEY = "from";
    private final static String TEAMID_KEY = "teamId";
    private final static String TEAMNAME_KEY = "name";

    private int teamId;
    private String teamName;
    private int fromUserId;


    public RemoveTeamPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        // Null data, which includes unparsable data, leaves all three fields at their defaults.
        if (eventMetaData.getData() == null) {
            return;
        }
        // Reading stops at the first missing key; for example, without "from", teamId stays 0 and
        // teamName stays null even if both are present.
        try {
            fromUserId = eventMetaData.getData().getInt(FROMUSERID_KEY);
            teamId = eventMetaData.getData().getInt(TEAMID_KEY);
            teamName = eventMetaData.getData().getString(TEAMNAME_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }
}
