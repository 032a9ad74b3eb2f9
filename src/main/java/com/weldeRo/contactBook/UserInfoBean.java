/*
 * Holds a user's profile as strings; only userId, nickname and phone number have setters here, so
 * the avatar URL, sex, contact phone and grade id have no setter in this class.
 */
package com.weldeRo.contactBook;

public class UserInfoBean {
	
	private String avatarUrl;
	private String nickName;
	private String phoneNo;
	private String sex;
	private String contactPhoneNo;
	private String userId;
	private String gradeId;
	
	public void setUserId(String userId){
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The UserNickName accessors read and write the nickName field.
	 */
	public String getUserNickName() {
		return nickName;
	}

	public void setUserNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public void setUserPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getUserPhoneNo() {
		return phoneNo;
	}
	
	/**
	 * Returns contactPhoneNo, a field kept separate from the phoneNo that getUserPhoneNo returns.
	 */
	public String getUserContactPhoneNo() {
		return contactPhoneNo;
	}

	public String getUserAvatarUrl() {
		return avatarUrl;
	}
	
	public String getGradeId() {
		return gradeId;
	}
	
	public String getSex() {
		return sex;
	}

}
