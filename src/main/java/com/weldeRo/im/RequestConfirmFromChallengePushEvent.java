/*
 * Wraps an event's metadata and reads a result confirmation from its JSON data: the sending team's
 * name from "fromTeam", its id from "fromTeamId" and the challenge id from "challengeId".
 */
package com.weldeRo.im;

import org.json.JSONException;

/*************************************************************
 详细描述：确认比赛结果（响应战队）
 **************************************************************/
public class RequestConfirmFromChallengePushEvent extends PushEvent {
    private final static String KEY_FROM_TEAMID = "fromTeamId";
    private final static String KEY_FROM_TEAM = "fromTeam";
    private final static String KEY_CHALLENGEID = "challengeId";
    private final static String KEY_SCORE = "score";

    private int fromTeamId;
    private int challengeId;
    private String fromTeamName;
    private String[] score;

    public RequestConfirmFromChallengePushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        // The name is read first, so a missing "fromTeam" leaves both ids at 0, while a missing
        // "fromTeamId" keeps the name but skips challengeId.
        try {
            fromTeamName = eventMetaData.getData().getString(KEY_FROM_TEAM);
            fromTeamId = eventMetaData.getData().getInt(KEY_FROM_TEAMID);
            challengeId = eventMetaData.getData().getInt(KEY_CHALLENGEID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getFromTeamName() {
        return fromTeamName;
    }

    /**
     * Returns the id read from the "fromTeamId" key.
     */
    public int getFromTeaId() {
        return fromTeamId;
    }

    public int getChallengeId() {
        return challengeId;
    }

    public String[] getScore() {
        return score;
    }
}
