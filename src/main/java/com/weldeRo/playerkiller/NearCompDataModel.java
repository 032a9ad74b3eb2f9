/*
 * Read-only holder for one nearby competition entry: the player's distance, friendship, nickname,
 * avatar, sex and grade, plus the game's id, creator, kind and its mode, grade, sex and
 * missing-player requirements, with constants for the coded values. Fields have getters only, with
 * no setters or constructor here.
 */
package com.weldeRo.playerkiller;

public class NearCompDataModel {

    //性别要求

    /**
     * 男：1
     * 女:2
     * 其他:''
     */
    public static final String F_GENDER_MAN = "1";
    public static final String F_GENDER_FEMAM = "2";
    public static final String F_GENDER_OTHER = "";

    //0 单人 1 多人
    public static final int F_MODE_SINGLE = 0;
    public static final int F_MODE_GROUP = 1;

    //比赛种类 0 单人 1 双人
    public static final int F_SINGLE = 0;
    /**
     * DoubleCompetitionFragment sends this as the query type string "1".
     */
    public static final int F_DOUBLE = 1;

    private int distance; //距离（米）
    private boolean friend; //是否为好友

    private String nickName; //昵称
    private String avatarUrl; //头像
    private String sex;
    private String gradeId; //水平

    private int gameId; //比赛id
    private int creatorId;  //创建人id
    private int gameType; //比赛种类 0-单人 1-双人
    private int modeCondition; //要求
    private String gradeCondition; //级别要求
    private String sexCondition; //性别要求
    /**
     * The missing-player count is stored as a string, not a number.
     */
    private String lackPlayers; //缺少的人数

    public String getLackPlayers() {
        return lackPlayers;
    }

    public String getSexCondition() {
        return sexCondition;
    }

    public String getGradeCondition() {
        return gradeCondition;
    }

    public int getModeCondition() {
        return modeCondition;
    }

    public int getGameId() {
        return gameId;
    }

    public int getGameType() {
        return gameType;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSex() {
        return sex;
    }

    public String getGradeId() {
        return gradeId;
    }

    public boolean getIsFriend() {
        return friend;
    }

    public int getDistance() {
        return distance;
    }
}
