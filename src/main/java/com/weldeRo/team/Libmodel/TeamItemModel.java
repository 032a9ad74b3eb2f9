/*
 * Plain holder for one team list row: creator, team name, member count and avatar URL. All are
 * kept as strings and set only through the four-argument constructor.
 */
package com.weldeRo.team.Libmodel;

public class TeamItemModel {
	// 队长 队名 球队成员数 图片地址
	private String creator;
	private String teamName;
	private String joinerCount;
	private String teamAvatarUrl;

	public TeamItemModel() {
	}

	public TeamItemModel(String c, String name, String count, String url) {
		creator = c;
		teamName = name;
		joinerCount = count;
		teamAvatarUrl = url;
	}

	public String getCreator() {
		return creator;
	}

	public String getTeamName() {
		return teamName;
	}

	public String getJoinerCount() {
		return joinerCount;
	}

	public String getAvatarUrl() {
		return teamAvatarUrl;
	}
}
