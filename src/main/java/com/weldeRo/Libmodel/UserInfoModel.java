/*
 * Holds one user's profile as strings that are read through getters; only the grade has a setter.
 * Two getters put a default in place of an empty value, so callers never get null or an empty
 * string from those two.
 */
package com.weldeRo.Libmodel;

import android.text.TextUtils;

public class UserInfoModel {
	/**
	 * The sex codes are compared with the sex field. T_MALE, T_COACH and T_ISFRIEND share the
	 * value "1", so each code only has meaning against its own field.
	 */
	public static final String T_FEMALE="2";
	public static final String T_MALE="1";
	public static final String T_COACH="1";
	public static final String T_ISFRIEND="1";
	public static final String T_NOTFRIEND="0";
	private String userId;
	private String isFriend;
	private String nickName;
	private String phoneNo;
	private String contactPhoneName;
	private String avatarUrl;
	/**
	 * 用户级别
	 */
	private String gradeId;
	private String sex;
	/**
	 * 是否是教练标志
	 */
	private String coach;
	
	
	public String getUserId() {
		return userId;
	}
	
	public String getIsFriend() {
		return isFriend;
	}
	
	public String getNickName() {
		return TextUtils.isEmpty(nickName)?"佚名":nickName;
	}
	
	public String getPhoneNo() {
		return phoneNo;
	}
	
	public String getContactPhoneName() {
		return contactPhoneName;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}
	public String getGradeId() {
		return gradeId;
	}
	
	public String getSex() {
		return sex;
	}
	/**
	 * 获得用户是否是教练的标志，未设置时为"0"
	 */
	public String getCoachMark() {
		return TextUtils.isEmpty(coach)?"0":coach;
	}

}
