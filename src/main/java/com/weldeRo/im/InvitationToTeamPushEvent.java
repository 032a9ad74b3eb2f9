/*
 * Wraps an event's metadata and, when built, reads the sender's id, the team id and a name from
 * its JSON data; the getters return those stored values.
 */
package com.weldeRo.im;

import org.json.JSONException;

/*************************************************************
 详细描述：邀请用户加入战队
 **************************************************************/
public class InvitationToTeamPushEvent extends PushEvent {

    private final static String FROMID_KEY = "fromId";
    private final static String TEAMID_KEY = "teamId";
    private final static String NAME_KEY = "name";

    private int fromId;
    private int teamId;
    private String name;

    public InvitationToTeamPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        // Fields are read in the order fromId, teamId, name, and the first missing or mistyped key
        // skips the rest; for example, a missing "teamId" leaves teamId 0 and name null, while
        // fromId keeps its value.
        try {
            fromId = eventMetaData.getData().getInt(FROMID_KEY);
            teamId = eventMetaData.getData().getInt(TEAMID_KEY);
            name = eventMetaData.getData().getString(NAME_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getFromId() {
        return fromId;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }
}
