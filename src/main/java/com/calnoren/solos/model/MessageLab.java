/*
 * Keeps a single process-wide instance that holds an ordered, mutable list of Message beans.
 * Callers modify the list with prepend, append and refresh, and look entries up by message id.
 * getMessages returns the live list, so callers share and can modify it. Message fields have no
 * initializers and stay null until a setter or a parser fills them in.
 */
package com.calnoren.solos.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MessageLab {
	private static MessageLab sMessageLab;
	private List<Message> mMessages = new ArrayList<Message>();
	private Context mAppContext;

	private MessageLab(Context appContext) {
		mAppContext = appContext.getApplicationContext();
		
		mMessages = new ArrayList<Message>();
	}

	/**
	 * The first call creates the instance and later calls reuse it, so later context arguments
	 * have no effect.
	 */
	public static MessageLab getInstance(Context c) {
		if (sMessageLab == null) {
			sMessageLab = new MessageLab(c);
		}
		return sMessageLab;
	}

	public List<Message> getMessages() {
		return mMessages;
	}

	/**
	 * Each stored Message needs a non-null CMessageId, because equals is called on that id; the
	 * first match is returned, or null if none.
	 */
	public Message getMessage(String CMessageId) {
		for (Message d : mMessages) {
			if (d.getCMessageId().equals(CMessageId))
				return d;
		}
		return null;
	}

	/**
	 * Same precondition as getMessage; returns -1 when no entry matches.
	 */
	public int indexOf(String CMessageId) {
		for (int i = 0; i < mMessages.size(); i++) {
			if (mMessages.get(i).getCMessageId().equals(CMessageId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Inserts at index 0 and keeps the order of a given list; any other argument type is ignored.
	 */
	public void prepend(Object message) {
		if (message instanceof Message) {
			mMessages.add(0, (Message) message);
		} else if (message instanceof List<?>) {
			mMessages.addAll(0, (List<Message>) message);
		}
	}

	public void append(Object message) {
		if (message instanceof Message) {
			mMessages.add((Message) message);
		} else if (message instanceof List<?>) {
			mMessages.addAll((List<Message>) message);
		}
	}

	/**
	 * Clears in place and then appends, so an argument that is not a Message or a List leaves the
	 * list empty.
	 */
	public void refresh(Object message) {
		mMessages.clear();

		append(message);
	}

	/**
	 * Unlike the other beans in this package, no field has a default, so each getter returns null
	 * until its setter is called.
	 */
	public static class Message {
		
		private String CApplyId;
		private String CApplyImgUrl;
		private String CApplyNickName;
		private String CApplyTeamId;
		private String CChkId;
		private String CChkTeamId;
		private String CCnt;
		private String CFlg;
		private String CMatchId;
		private String CMessageId;
		private String CStatus;
		private String CType;
		private String TUpdTm;
		
		public String getCApplyId() {
			return CApplyId;
		}

		public void setCApplyId(String cApplyId) {
			CApplyId = cApplyId;
		}

		public String getCApplyImgUrl() {
			return CApplyImgUrl;
		}

		public void setCApplyImgUrl(String cApplyImgUrl) {
			CApplyImgUrl = cApplyImgUrl;
		}

		public String getCApplyNickName() {
			return CApplyNickName;
		}

		public void setCApplyNickName(String cApplyNickName) {
			CApplyNickName = cApplyNickName;
		}

		public String getCApplyTeamId() {
			return CApplyTeamId;
		}

		public void setCApplyTeamId(String cApplyTeamId) {
			CApplyTeamId = cApplyTeamId;
		}

		public String getCChkId() {
			return CChkId;
		}

		public void setCChkId(String cChkId) {
			CChkId = cChkId;
		}

		public String getCChkTeamId() {
			return CChkTeamId;
		}

		public void setCChkTeamId(String cChkTeamId) {
			CChkTeamId = cChkTeamId;
		}

		public String getCCnt() {
			return CCnt;
		}

		public void setCCnt(String cCnt) {
			CCnt = cCnt;
		}

		public String getCFlg() {
			return CFlg;
		}

		public void setCFlg(String cFlg) {
			CFlg = cFlg;
		}

		public String getCMatchId() {
			return CMatchId;
		}

		public void setCMatchId(String cMatchId) {
			CMatchId = cMatchId;
		}

		public String getCMessageId() {
			return CMessageId;
		}

		public void setCMessageId(String cMessageId) {
			CMessageId = cMessageId;
		}

		public String getCStatus() {
			return CStatus;
		}

		public void setCStatus(String cStatus) {
			CStatus = cStatus;
		}

		public String getCType() {
			return CType;
		}

		public void setCType(String cType) {
			CType = cType;
		}

		public String getTUpdTm() {
			return TUpdTm;
		}

		public void setTUpdTm(String tUpdTm) {
			TUpdTm = tUpdTm;
		}

	}
}
