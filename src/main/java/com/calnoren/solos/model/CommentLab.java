/*
 * Keeps an ordered list of comments that always begins with an empty placeholder Comment. Entries
 * from index 1 onward are real comments. The constructor and refresh insert the placeholder, and
 * prepend inserts after it, so it stays at index 0. getComments returns the live list, so any
 * change a caller makes to it is visible to every later lookup. Comment and CommentReply are
 * Serializable beans whose string fields default to empty.
 */
package com.calnoren.solos.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentLab
{
    /**
     * Index 0 holds the placeholder after construction and after every refresh.
     */
    private ArrayList<Comment> mComments;

    private Context mAppContext;
    
    private CommentLab(Context appContext)
    {
        mAppContext = appContext.getApplicationContext();
        mComments = new ArrayList<Comment>();
        // placeholder entry kept at index 0
        mComments.add(new Comment());
    }

    /**
     * Each call builds a separate lab with its own list; no shared instance is cached, unlike the
     * other labs in this package.
     */
    public static CommentLab newInstance(Context c)
    {
    	return new CommentLab(c);
    }
    
    public List<Comment> getComments()
    {
        return mComments;
    }

    /**
     * Linear search that returns the first match. The placeholder's id is empty, so getComment("")
     * returns the placeholder itself.
     */
    public Comment getComment(String CCommentId)
    {
        for (Comment d : mComments)
        {
            if (d.getCCommentId().equals(CCommentId))
                return d;
        }
        return null;
    }

    /**
     * The returned index counts the placeholder, so the first real comment is at 1 and -1 means no
     * match.
     */
    public int indexOf(String CCommentId)
    {
        for (int i = 0; i < mComments.size(); i++)
        {
            if (mComments.get(i).getCCommentId().equals(CCommentId))
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Inserting at index 1 keeps the placeholder first. For example, [P, A] with prepend([B, C])
     * becomes [P, B, C, A]. Arguments that are neither a Comment nor a List are ignored.
     */
    public void prepend(Object comment)
    {
        if (comment instanceof Comment)
        {
            mComments.add(1, (Comment) comment);
        }
        else if (comment instanceof List<?>)
        {
            // The cast is unchecked, so the list elements are not verified to be Comment instances
            // here.
            mComments.addAll(1, (List<Comment>) comment);
        }
    }
    
    /**
     * Adds the argument after the last entry; any other argument type leaves the list unchanged.
     */
    public void append(Object comment)
    {
    	if (comment instanceof Comment)
        {
            mComments.add((Comment) comment);
        }
        else if (comment instanceof List<?>)
        {
            mComments.addAll((List<Comment>) comment);
        }
    }
    
    /**
     * Clearing the list also removes the placeholder, so it is re-added before append to keep
     * index 0 reserved.
     */
    public void refresh(Object comment)
    {
        mComments.clear();

        mComments.add(new Comment());
        
        append(comment);
    }

	/**
	 * Every string defaults to empty, which is why the placeholder's id is "" rather than null.
	 */
	public static class Comment implements Serializable {
	    private String CCommentId = "";
	    
	    private String CCnt = "";
	    private String CNickName = "";
	    private String CImgUrl = "";
	    private int NCountPointLike4comm = 0;
	    private String CUserId = "";
	    private String CSex = "";
	    private String TCrtTm = "";
	    private String CFlg = "";
	    /**
	     * This is a raw List, so its element type is not enforced.
	     */
	    private List CCommentReplyList = new ArrayList();
	    
	    public String getCFlg() {
			return CFlg;
		}
		public void setCFlg(String cFlg) {
			CFlg = cFlg;
		}
		public String getCCommentId() {
			return CCommentId;
		}
		public void setCCommentId(String cCommentId) {
			CCommentId = cCommentId;
		}
		public int getNCountPointLike4comm() {
			return NCountPointLike4comm;
		}
		public void setNCountPointLike4comm(int nCountPointLike4comm) {
			NCountPointLike4comm = nCountPointLike4comm;
		}
		public String getTCrtTm() {
			return TCrtTm;
		}
		public void setTCrtTm(String tCrtTm) {
			TCrtTm = tCrtTm;
		}
		public List getCCommentReplyList() {
			return CCommentReplyList;
		}
		public void setCCommentReplyList(List cCommentReplyList) {
			CCommentReplyList = cCommentReplyList;
		}	    
	    
	    public String getCImgUrl() {
			return CImgUrl;
		}
		public void setCImgUrl(String cImgUrl) {
			CImgUrl = cImgUrl;
		}
		public String getCCnt() {
			return CCnt;
		}
		public void setCCnt(String cCnt) {
			CCnt = cCnt;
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
		public String getCUserId() {
			return CUserId;
		}
		public void setCUserId(String cUserId) {
			CUserId = cUserId;
		}
		
	    
	}
	
	/**
	 * Serializable bean of three string fields, each defaulting to empty.
	 */
	public static class CommentReply implements Serializable {
		private String CUserId = "";
		private String CNickName = "";
		private String CCnt = "";
		
		
		public String getCUserId() {
			return CUserId;
		}
		public void setCUserId(String cUserId) {
			CUserId = cUserId;
		}
		public String getCNickName() {
			return CNickName;
		}
		public void setCNickName(String cNickName) {
			CNickName = cNickName;
		}
		public String getCCnt() {
			return CCnt;
		}
		public void setCCnt(String cCnt) {
			CCnt = cCnt;
		}
		
		
	}
}
