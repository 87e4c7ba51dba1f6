/*
 * Keeps a single process-wide instance that holds an ordered, mutable list of Dynamic beans.
 * Callers add to the list with prepend, append and refresh, and look entries up by id. saveLast
 * and reset work as a pair: saveLast sets the current list aside and starts an empty one, and
 * reset puts the saved list back. getDynamics hands out the live list object.
 */
package com.calnoren.solos.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DynamicLab
{
    /**
     * Created on the first getInstance call and reused afterwards, so every later context argument
     * is ignored.
     */
    private static DynamicLab sDynamicLab;
    
    private ArrayList<Dynamic> mDynamics;
    /**
     * Holds the list set aside by saveLast, and is null at any other time.
     */
    private ArrayList<Dynamic> mLastDynamics;

    private Context mAppContext;
    
    private DynamicLab(Context appContext)
    {
        // Keeping the application context stops the static instance from holding a reference to a
        // shorter-lived context.
        mAppContext = appContext.getApplicationContext();
        mDynamics = new ArrayList<Dynamic>();
    }

    public static DynamicLab getInstance(Context c)
    {
        if (sDynamicLab == null)
        {
            sDynamicLab = new DynamicLab(c);
        }
        return sDynamicLab;
    }
    
    public List<Dynamic> getDynamics()
    {
        return mDynamics;
    }

    /**
     * The old list object is moved, not copied, so a caller that took getDynamics earlier still
     * holds the saved list. A second call before reset overwrites the saved list.
     */
    public void saveLast()
    {
        mLastDynamics = mDynamics;
        mDynamics = new ArrayList<DynamicLab.Dynamic>();
    }
    
    /**
     * Must follow a saveLast; otherwise mLastDynamics is null and mDynamics becomes null.
     */
    public void reset()
    {
        mDynamics = mLastDynamics;
        mLastDynamics = null;
    }
    
    /**
     * Returns the first entry whose id equals the argument, or null when none does.
     */
    public Dynamic getDynamic(String CDynamicId)
    {
        for (Dynamic d : mDynamics)
        {
            if (d.getCDynamicId().equals(CDynamicId))
                return d;
        }
        return null;
    }

    public int indexOf(String CDynamicId)
    {
        for (int i = 0; i < mDynamics.size(); i++)
        {
            if (mDynamics.get(i).getCDynamicId().equals(CDynamicId))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts at index 0 and keeps the given list's order. For example, [A] with prepend([B, C])
     * becomes [B, C, A]. Any other argument type is ignored.
     */
    public void prepend(Object dynamic)
    {
        if (dynamic instanceof Dynamic)
        {
            mDynamics.add(0, (Dynamic) dynamic);
        }
        else if (dynamic instanceof List<?>)
        {
            mDynamics.addAll(0, (List<Dynamic>) dynamic);
        }
    }
    
    public void append(Object dynamic)
    {
        if (dynamic instanceof Dynamic)
        {
            mDynamics.add((Dynamic) dynamic);
        }
        else if (dynamic instanceof List<?>)
        {
            mDynamics.addAll((List<Dynamic>) dynamic);
        }
    }
    
    /**
     * The list object is cleared in place rather than replaced, so references from getDynamics
     * stay valid. If the argument is neither a Dynamic nor a List, the list is left empty.
     */
    public void refresh(Object dynamic)
    {
        mDynamics.clear();

        append(dynamic);
    }

	/**
	 * Mutable bean whose strings default to empty and whose counters default to 0; unlike Comment,
	 * it is not Serializable.
	 */
	public static class Dynamic {
	    private String CDynamicId = "";
	    
	    private String CCnt = "";
	    private String CNickName = "";
	    private String CImgUrl = "";
	    private int NBrowseCount = 0;
	    private int NCommentCount = 0;
	    private int NCountPointLike = 0;
	    private String CUserId = "";
	    private String CSex = "";
	    private String TUpdTm = "";
	    private String CFlg = "";
	    /**
	     * This is a raw List, so its element type is not enforced.
	     */
	    private List CImgUrls = new ArrayList();
	    
	    public String getCFlg() {
			return CFlg;
		}
		public void setCFlg(String cFlg) {
			CFlg = cFlg;
		}
		public String getCDynamicId() {
			return CDynamicId;
		}
		public void setCDynamicId(String cDynamicId) {
			CDynamicId = cDynamicId;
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
		public int getNBrowseCount() {
			return NBrowseCount;
		}
		public void setNBrowseCount(int nBrowseCount) {
			NBrowseCount = nBrowseCount;
		}
		public int getNCommentCount() {
			return NCommentCount;
		}
		public void setNCommentCount(int nCommentCount) {
			NCommentCount = nCommentCount;
		}
		public int getNCountPointLike() {
			return NCountPointLike;
		}
		public void setNCountPointLike(int nCountPointLike) {
			NCountPointLike = nCountPointLike;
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
		public String getTUpdTm() {
			return TUpdTm;
		}
		public void setTUpdTm(String tUpdTm) {
			TUpdTm = tUpdTm;
		}
		
		public List getCImgUrls() {
			return CImgUrls;
		}
		public void setCImgUrls(List cImgUrls) {
			CImgUrls = cImgUrls;
		}
		
	}
}
