/*
 * Reads an integer team id and a string name from a push event's JSON payload. With a null
 * payload, or if the id read fails, teamName stays null and teamId stays 0.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class RequestJoinTeamPushEvent extends PushEvent {

	private static final String KEY_TEAM_ID = "teamId";
	private static final String KEY_TEAM_NAME = "name";
	
	private int teamId;
	private String teamName;

	public RequestJoinTeamPushEvent(EventDispatcher.EventMetaData eventMetaData) {
		super(eventMetaData);
		if (eventMetaData.getData() == null) {
			return;
		}
		try {
			teamId = eventMetaData.getData().getInt(KEY_TEAM_ID);
			teamName = eventMetaData.getData().getString(KEY_TEAM_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getRequestTeamId() {
		return teamId;
	}
	
	public String getRequestTeamName() {
		return teamName;
	}
}
