/*
 * Wraps an event's metadata and reads, using "to" keys where the from-side event uses "from" keys,
 * a team name from "toTeam", its id from "toTeamId" and the challenge id from "challengeId".
 */
package com.weldeRo.im;

import org.json.JSONException;

/*************************************************************
 详细描述：确认比赛结果（发起战队）
 **************************************************************/
public class RequestConfirmToChallengePushEvent extends PushEvent {
    private final static String KEY_TOTEAMID = "toTeamId";
    private final static String KEY_TOTEAM = "toTeam";
    private final static String KEY_CHALLENGEID = "challengeId";
    private final static String KEY_SCORE = "score";

    private int toTeamId;
    private int challengeId;
    private String toTeamName;
    private int[] socre;


    public RequestConfirmToChallengePushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);
        if (eventMetaData.getData() == null) {
            return;
        }
        try {
            // Here "toTeam" is read as a string, whereas RequestChallengePushEvent reads the same
            // key as an int. The first failing key stops the rest; for example, without
            // "toTeamId", challengeId stays 0.
            toTeamName = eventMetaData.getData().getString(KEY_TOTEAM);
            toTeamId = eventMetaData.getData().getInt(KEY_TOTEAMID);
            challengeId = eventMetaData.getData().getInt(KEY_CHALLENGEID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getToTeamName() {
        return toTeamName;
    }

    public int getToTeamId() {
        return toTeamId;
    }

    public int getChallengeId() {
        return challengeId;
    }

    public int[] getScore() {
        return socre;
    }
}
