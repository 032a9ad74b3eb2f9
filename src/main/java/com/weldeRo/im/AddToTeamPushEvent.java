/*
 * Wraps a pushed event's metadata and, when the event is built, reads a team id and a team name
 * from its JSON data; the getters return those stored values.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class AddToTeamPushEvent extends PushEvent{
    private final static String TEAMID_KEY = "teamid";
    private final static String TEAMNAME_KEY = "name";

    private int teamId;
    private String teamName;


    public AddToTeamPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        // getData yields null when the data string is absent or fails to parse; then teamId stays
        // 0 and teamName stays null.
        if (eventMetaData.getData() == null) {
            return;
        }
        try {
            teamId = eventMetaData.getData().getInt(TEAMID_KEY);
            teamName = eventMetaData.getData().getString(TEAMNAME_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }
}
