/*
 * Wraps an event's metadata and reads a team name from the "team" key and a team id from the
 * "teamId" key of its JSON data.
 */
package com.weldeRo.im;

import org.json.JSONException;

/*************************************************************
 详细描述：回复设置
 **************************************************************/
public class ReplySettingPushEvent extends PushEvent {

    private final static String KEY_TEAM = "team";
    private final static String KEY_TEAMID = "teamId";

    private String teamName;
    private int teamId;

    public ReplySettingPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        try {
            // The name is read first: if "team" is absent the id also stays 0, but a missing
            // "teamId" keeps the name already read.
            teamName = eventMetaData.getData().getString(KEY_TEAM);
            teamId = eventMetaData.getData().getInt(KEY_TEAMID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTeamName() {
        return teamName;
    }

    public int getTeamId() {
        return teamId;
    }
}
