/*
 * Holds one address-book contact (phone, sex, grade, nickname, avatar URL, name in the phone's
 * contacts, user id and login flag). It derives an uppercase spelling of the nickname through
 * Cn2Spell as the contact key, and getContact recomputes that key from the current nickname
 * whenever the nickname is non-empty. The static getPinYin offers a separate token-based
 * conversion through HanziToPinyin.
 */
package com.weldeRo.contactBook;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.weldeRo.Libtoolbox.Cn2Spell;
import com.weldeRo.Libtoolbox.HanziToPinyin;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 
 * @description 
 * 通讯录好友信息
 */
public class ContactBookItem  implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * <b>phoneNo</b> : 手机号码 <br>
     * <b>nickName</b> : 用户昵称（显示在用户界面）<br>
     * <b>grandId</b>: 等级 <br>
     * <b>isFriend<b> 是否为好友关系<br>
     * avatarUrl <b>头像URL</b><br>
     * contactPhoneName <b>通讯录中的名字</b><br>
     * 
     */
	private String phoneNo , sex , gradeId ,nickName ,avatarUrl, contactPhoneName;
	private String recentlyMeetingsDate;
	/**
	 * Spelling of nickName; it stays null while nickName has never been non-empty.
	 */
	private String contact;
	private int userId , loginFlag ;
	private int isFriend ;

	public ContactBookItem(){		
	}
	
	@SuppressLint("DefaultLocale")
	public ContactBookItem(String phoneNo , String sex , String gId , String nName ,String aUrl ,String CPN ,int uId , int lFlag){
	    this.phoneNo = phoneNo ;
	    this.sex = sex ;
	    this.gradeId = gId ;
	    this.nickName = nName ;
	    this.avatarUrl = aUrl ;
	    this.contactPhoneName = CPN;
	    this.userId = uId ;
	    this.loginFlag = lFlag ;
	   
	    // Only a non-empty nickname is converted, so Cn2Spell is never handed null or empty input
	    // here.
	    if(!TextUtils.isEmpty(nickName)){
        	contact = Cn2Spell.converterToSpell(nickName);
        	contact = contact.toUpperCase();
        }
	}
	
	public String getRecentlyMeetingDate() {
		return recentlyMeetingsDate;
	}
	
	public void setRecentlyMeetingDate(String recentlyMeetingsDate){
		this.recentlyMeetingsDate = recentlyMeetingsDate;
	}
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getLoginFlag(){
		return loginFlag ;
	}
	
	public String getNickName(){
		return nickName ;
	}
	
	/**
	 * Falls back to a fixed placeholder name when nickName is null or empty.
	 */
	public String getFullNickName(){
		return TextUtils.isEmpty(nickName) ? "佚名" : nickName ;
	}
	
	public void setNickName(String nickName){
		this.nickName = nickName ;
		//设置名称转换为汉语拼音时
		if(!TextUtils.isEmpty(nickName)){
        	contact = Cn2Spell.converterToSpell(nickName);
        }
	}
	
	public String getPhoneNo(){
		return phoneNo ;
	}
	//通讯录中的名字
	public String getContactPhoneNo(){
		return contactPhoneName ;
	}
	//用户头像
	public String getAvatarUrl(){
		return avatarUrl ;
	}
	
	public void setAvatarUrl(String url){
		avatarUrl = url ;
	}
	
	public String getGradeId(){
		return gradeId ;
	}
	
	public void setGradeId(String gradeId){
		this.gradeId = gradeId ;
	}
	
	public String getSex(){
		return sex ;
	}
	
	public void setSex(String sex){
		this.sex = sex ;
	}

	public String getContact(){
		// Recomputed on each call, so with a non-empty nickName the result matches the current
		// name and is uppercase even after setNickName. With an empty or null nickName, the last
		// stored value, possibly null, is returned.
		if(!TextUtils.isEmpty(nickName)){
			contact = Cn2Spell.converterToSpell(nickName);
			contact = contact.toUpperCase();
		}
		return contact;
	}
	
	@SuppressLint("DefaultLocale")
	public static String getPinYin(String inputString) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(inputString);
        StringBuilder sb = new StringBuilder();
        // A null or empty token list yields an empty string.
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2: token converted to pinyin
                if (2 == token.type) {
                    // Type-2 tokens are the converted ones, so their target is used; every other
                    // token keeps its source text before the whole result is uppercased.
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toUpperCase();
    }

	
	public int getIsFriend(){
		return isFriend ;
	}
	
}
