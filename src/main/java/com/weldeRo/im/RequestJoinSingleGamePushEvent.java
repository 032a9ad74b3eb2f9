/*
 * Reads a user id and a game id from a push event's JSON payload. Both reads share one try, so if
 * "userId" is missing or not an integer, neither field is set. With a null payload, both stay 0.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class RequestJoinSingleGamePushEvent  extends PushEvent{

	private static final String REQUEST_USERID_KEY = "userId";
	private static final String GAMEID_KEY = "gameId";
	private int requestUserId;
	private int requestGameId;

	public RequestJoinSingleGamePushEvent(EventDispatcher.EventMetaData eventMetaData) {
		super(eventMetaData);
		if (eventMetaData.getData() == null) {
			return;
		}
		try {
			requestUserId = eventMetaData.getData().getInt(REQUEST_USERID_KEY);
			requestGameId = eventMetaData.getData().getInt(GAMEID_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getRequestUserId() {
		return requestUserId;
	}
	
	public int getRequestGameId() {
		return requestGameId;
	}
}
