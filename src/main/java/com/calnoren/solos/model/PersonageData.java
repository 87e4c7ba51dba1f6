/*
 * Plain profile-style bean with nine string fields that default to empty text and are read and
 * written through paired accessors. It also holds a list of CommentLab.Comment beans. No code in
 * this class touches that list.
 */
package com.calnoren.solos.model;

import java.util.ArrayList;

public class PersonageData {

    private String CUserId = "";
    private String CImg = "";
    private String CMob = "";
    private String CNickName = "";
    private String CSex = "";
    private String CBent = "";
    private String CImgUrl = "";
    private String TBirthday = "";
    private String CCnt = "";
    
    /**
     * This field has no initializer, getter or setter here, so it stays null within this class.
     */
    private ArrayList<CommentLab.Comment> mComments;

	public String getCUserId() {
		return CUserId;
	}

	public void setCUserId(String cUserId) {
		CUserId = cUserId;
	}

	public String getCImg() {
		return CImg;
	}

	public void setCImg(String cImg) {
		CImg = cImg;
	}

	public String getCMob() {
		return CMob;
	}

	public void setCMob(String cMob) {
		CMob = cMob;
	}

	public String getCNickName() {
		return CNickName;
	}

	public void setCNickName(String cNickName) {
		CNickName = cNickName;
	}

	public String getCSex() {
		return CSex;
	}

	public void setCSex(String cSex) {
		CSex = cSex;
	}

	public String getCBent() {
		return CBent;
	}

	public void setCBent(String cBent) {
		CBent = cBent;
	}

	public String getCImgUrl() {
		return CImgUrl;
	}

	public void setCImgUrl(String cImgUrl) {
		CImgUrl = cImgUrl;
	}

	public String getTBirthday() {
		return TBirthday;
	}

	public void setTBirthday(String tBirthday) {
		TBirthday = tBirthday;
	}

	public String getCCnt() {
		return CCnt;
	}

	public void setCCnt(String cCnt) {
		CCnt = cCnt;
	}	

}
