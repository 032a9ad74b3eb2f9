/*
 * Reads integer fields from a push event's JSON payload and exposes them through getters. The
 * reads run in three separate try blocks, so a missing teammate or "gameid" key does not lose the
 * other values. When getData() is null the constructor returns at once, and every field keeps its
 * initial value.
 */
package com.weldeRo.im;

import org.json.JSONException;

public class RequestJoinDoubleGamePushEvent extends PushEvent {

	private static final String USERID_KEY = "userId";
	private static final String GAMEID2_KEY = "gameId";
	private static final String FIELD_KEY = "field";
	private static final String POSITION_KEY = "position";
	private static final String TEAMID_KEY = "teammateId";
	/**
	 * Differs from GAMEID2_KEY only in case, and JSON keys are case-sensitive, so this reads a
	 * second, separate field into gameid.
	 */
	private static final String GAMEID_KEY = "gameid";
	
	private int userId;
	private int gameId;
	private int field;
	private int postion;
	/**
	 * Stays -1 when the payload is null, the key is absent or the value is not an integer.
	 */
	private int teammateId = -1;
	private int gameid;

	public RequestJoinDoubleGamePushEvent(EventDispatcher.EventMetaData eventMetaData) {
		super(eventMetaData);
		if (eventMetaData.getData() == null) {
			return;
		}
		// These four reads share one try, so a failure on one leaves that field and every later
		// field in the block at 0, while earlier ones keep what was read.
		try {
			userId = eventMetaData.getData().getInt(USERID_KEY);
			gameId = eventMetaData.getData().getInt(GAMEID2_KEY);
			field = eventMetaData.getData().getInt(FIELD_KEY);
			postion = eventMetaData.getData().getInt(POSITION_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			teammateId = eventMetaData.getData().getInt(TEAMID_KEY);
		} catch (JSONException e) {
			teammateId = -1;
			e.printStackTrace();
		}
		try {
			gameid = eventMetaData.getData().getInt(GAMEID_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getField() {
		return field;
	}

	public int getPostion() {
		return postion;
	}

	public int getGameId() {
		return gameId;
	}

	public int getGameid() {
		return gameid;
	}

	public int getUserId() {
		return userId;
	}

	public int getTeammateId() {
		return teammateId;
	}
}
