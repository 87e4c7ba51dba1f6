/*
 * Keeps one process-wide, in-memory list of Site records in a singleton that getInstance creates
 * on first use and hands to every later caller. Callers load the list with prepend, append or
 * refresh, each taking either one Site or a List of them. They read it back through getSites, or
 * look entries up by CBsnId with getSite and indexOf. Nothing is written to storage, so the
 * contents last only as long as the static instance.
 */
package com.calnoren.solos.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SiteLab {
    private ArrayList<Site> mSites;
    private Context mAppContext;
    private static SiteLab sSiteLab;

    private SiteLab(Context appContext) {
        // Keeps the application context instead of the caller's, so the long-lived singleton does
        // not hold on to a shorter-lived component such as an Activity.
        mAppContext = appContext.getApplicationContext();
        mSites = new ArrayList<>();
    }

    /**
     * The context matters only on the first call; later calls ignore their argument and return the
     * existing instance.
     */
    public static SiteLab getInstance(Context context) {
        if (sSiteLab == null) {
            sSiteLab = new SiteLab(context);
        }
        return sSiteLab;
    }

    public List<Site> getSites() {
        // Returns the backing list itself, so edits the caller makes change what getSite and
        // indexOf see.
        return mSites;
    }

    /**
     * Scans in list order and returns the first site whose id equals the argument, so with
     * duplicate ids the earliest one wins; returns null when none matches.
     */
    public Site getSite(String CBsnId) {
        for (Site site : mSites) {
            if (site.getCBsnId().equals(CBsnId)) {
                return site;
            }
        }
        return null;
    }

    /**
     * Same scan as getSite but yields the position: for sites with ids [a, b], indexOf("b")
     * returns 1 and an unknown id returns -1.
     */
    public int indexOf(String CBsnId) {
        for (int i = 0; i < mSites.size(); i++) {
            if (mSites.get(i).getCBsnId().equals(CBsnId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A single Site goes to index 0, and a List is inserted at the front in its own order, so [c]
     * plus [a, b] becomes [a, b, c]. Any other argument, null included, changes nothing.
     */
    public void prepend(Object site) {
        if (site instanceof Site) {
            mSites.add(0, (Site) site);
        } else if (site instanceof List) {
            mSites.addAll(0, (List) site);
        }
    }

    public void append(Object site) {
        if (site instanceof Site) {
            mSites.add((Site) site);
        } else if (site instanceof List) {
            mSites.addAll((List) site);
        }
    }

    /**
     * Clears before appending, so a null or unsupported argument leaves the list empty rather than
     * unchanged.
     */
    public void refresh(Object site) {
        mSites.clear();
        append(site);
    }

    /**
     * Flat record whose fields are all strings that start empty, so a getter returns null only
     * after its setter was given null.
     */
    public static class Site {
        private String CBsnId = "";
        private String Area = "";
        private String Distance = "";
        private String CAddrCde = "";
        private String NLowPrice = "";
        private String CAddrTxt = "";
        private String CCnm = "";
        private String CLat = "";
        private String CLon = "";
        private String CNme = "";
        private String CTel = "";
        private String CUrl = "";
        private String CommentCount= "";
        private String NNum = "";
        private String CDisabled = "";

        public String getDistance() {
            return Distance;
        }

        public void setDistance(String Distance) {
            this.Distance = Distance;
        }

        public String getArea() {
            return Area;
        }

        public void setArea(String Area) {
            this.Area = Area;
        }

        public String getNLowPrice() {
            return NLowPrice;
        }

        public void setNLowPrice(String NLowPrice) {
            this.NLowPrice = NLowPrice;
        }

        public String getCAddrCde() {
            return CAddrCde;
        }

        public void setCAddrCde(String CAddrCde) {
            this.CAddrCde = CAddrCde;
        }

        public String getCAddrTxt() {
            return CAddrTxt;
        }

        public void setCAddrTxt(String CAddrTxt) {
            this.CAddrTxt = CAddrTxt;
        }

        public String getCBsnId() {
            return CBsnId;
        }

        public void setCBsnId(String CBsnId) {
            this.CBsnId = CBsnId;
        }

        public String getCCnm() {
            return CCnm;
        }

        public void setCCnm(String CCnm) {
            this.CCnm = CCnm;
        }

        public String getCLat() {
            return CLat;
        }

        public void setCLat(String CLat) {
            this.CLat = CLat;
        }

        public String getCLon() {
            return CLon;
        }

        public void setCLon(String CLon) {
            this.CLon = CLon;
        }

        public String getCNme() {
            return CNme;
        }

        public void setCNme(String CNme) {
            this.CNme = CNme;
        }

        public String getCTel() {
            return CTel;
        }

        public void setCTel(String CTel) {
            this.CTel = CTel;
        }

        public String getCUrl() {
            return CUrl;
        }

        public void setCUrl(String CUrl) {
            this.CUrl = CUrl;
        }

        public String getCommentCount() {
            return CommentCount;
        }

        public void setCommentCount(String commentCount) {
            CommentCount = commentCount;
        }

        public String getNNum() {
            return NNum;
        }

        public void setNNum(String NNum) {
            this.NNum = NNum;
        }

        public String getCDisabled() {
            return CDisabled;
        }

        public void setCDisabled(String CDisabled) {
            this.CDisabled = CDisabled;
        }
    }
}
