package com.weldeRo.team.Libmodel;

import java.io.Serializable;

/**
 * 球队信息. Filled by Gson from the server's team JSON
 * {"id","name","qq","summary","avatarUrl","stadiums":[int],"creator","creatorName","persons"},
 * and passed between screens as a Serializable extra.
 */
public class TeamInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name, qq, summary, avatarUrl, creatorName;
	/** 常驻球馆id */
	private int[] stadiums = new int[0];
	/** 创建者的用户id */
	private int creator;
	/** 队员人数 */
	private int persons;

	public TeamInfoModel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getQQ() {
		return qq;
	}

	public String getSummary() {
		return summary;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/** Never null: a missing or null "stadiums" gives an empty array. */
	public int[] getStadiums() {
		return stadiums == null ? new int[0] : stadiums;
	}

	public int getCreator() {
		return creator;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public int getPersons() {
		return persons;
	}
}
