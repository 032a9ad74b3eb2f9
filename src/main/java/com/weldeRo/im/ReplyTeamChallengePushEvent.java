/*
 * Wraps an event's metadata and reads a team-challenge reply from its JSON data: a user id from
 * "userId", a team id from "toTeamId", a team name from "toTeam" and an agree flag from "agree".
 * The getters return these stored values, with 0 or null for anything that was not read.
 */
package com.weldeRo.im;

import org.json.JSONException;

/*************************************************************
 详细描述：回复战队挑战
 **************************************************************/
public class ReplyTeamChallengePushEvent extends PushEvent {

    private final static String KEY_BECHALLENGE_USERID = "userId";
    private final static String KEY_BECHALLENGE_TEAMID = "toTeamId";
    private final static String KEY_CHALLENGE_TEAMNAME = "toTeam";
    private final static String KEY_AGREE_RESULT = "agree";

    private int beChallengeUserId;
    private int beChallengeTeamId;
    private String challengeTeamName;
    private int agree;

    public ReplyTeamChallengePushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);

        if (eventMetaData.getData() == null) {
            return;
        }
        // The name is read last, after the agree flag, so a missing "agree" key leaves
        // challengeTeamName null even when "toTeam" is present.
        try {
            beChallengeUserId = eventMetaData.getData().getInt(KEY_BECHALLENGE_USERID);
            beChallengeTeamId = eventMetaData.getData().getInt(KEY_BECHALLENGE_TEAMID);
            agree = eventMetaData.getData().getInt(KEY_AGREE_RESULT);
            challengeTeamName = eventMetaData.getData().getString(KEY_CHALLENGE_TEAMNAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getBeChallengeUserId() {
        return beChallengeUserId;
    }

    public int getBeChallengeTeamId() {
        return beChallengeTeamId;
    }

    public String getChallengeteamName() {
        return challengeTeamName;
    }

    public int getAgreeResult() {
        return agree;
    }
}
