/*
 * Keeps a process-wide, in-memory list of Match records in a singleton that getInstance creates on
 * first use. Callers fill it with prepend, append or refresh, each accepting one Match or a List
 * of them. They read it through getMatchs, or look entries up by CMatchId with getMatch and
 * indexOf. Each Match is a serializable record of one contest between a red and a blue side. It
 * holds per-side id, name, URL, order, score and level next to shared fields such as site,
 * address, fee and begin and end times.
 */
package com.calnoren.solos.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamMatchLab {
    private ArrayList<Match> mMatchs;
    private Context mAppContext;
    private static TeamMatchLab sMatchLab;

    private TeamMatchLab(Context appContext) {
        // Application context, so the singleton does not keep an Activity alive.
        mAppContext = appContext.getApplicationContext();
        mMatchs = new ArrayList<>();
    }

    /**
     * The context is used only when the instance is first built; later calls return that same
     * instance.
     */
    public static TeamMatchLab getInstance(Context context) {
        if (sMatchLab == null) {
            sMatchLab = new TeamMatchLab(context);
        }
        return sMatchLab;
    }

    /**
     * Returns the backing list itself, not a copy, so caller edits change what the lookups see.
     */
    public List<Match> getMatchs() {
        return mMatchs;
    }

    /**
     * Linear scan in list order. With duplicate ids the earliest match is returned, and null when
     * there is none.
     */
    public Match getMatch(String CMatchId) {
        for (Match match : mMatchs) {
            if (match.getCMatchId().equals(CMatchId)) {
                return match;
            }
        }
        return null;
    }

    /**
     * Like getMatch but returns the position: ids [m1, m2] with argument m2 give 1, and a missing
     * id gives -1.
     */
    public int indexOf(String CMatchId) {
        for (int i = 0; i < mMatchs.size(); i++) {
            if (mMatchs.get(i).getCMatchId().equals(CMatchId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A single Match goes to index 0 and a List is inserted ahead of the current entries in its
     * own order; other arguments, null included, change nothing.
     */
    public void prepend(Object match) {
        if (match instanceof Match) {
            mMatchs.add(0, (Match) match);
        } else if (match instanceof List) {
            mMatchs.addAll(0, (List) match);
        }
    }

    /**
     * Same dispatch as prepend but adds at the end, so [a] plus [b, c] gives [a, b, c].
     */
    public void append(Object match) {
        if (match instanceof Match) {
            mMatchs.add((Match) match);
        } else if (match instanceof List) {
            mMatchs.addAll((List) match);
        }
    }

    /**
     * Empties the list in place first, so a null or unsupported argument leaves it empty, and
     * references from getMatchs see the new contents.
     */
    public void refresh(Object match) {
        mMatchs.clear();
        append(match);
    }

    /**
     * String fields start empty and numeric ones at 0, so a new Match has no null fields until a
     * setter is given null.
     */
    public static class Match implements Serializable {
        private String CCnm = "";
        private String CItem = "";
        private String CMatchId = "";
        private String CMode = "";
        private String CRedId = "";
        private String redNm = "";
        private String CSiteCnm = "";
        private String CStatus = "";
        private String CUrl = "";
        private String CWinId = "";
        private String CBlueId = "";
        private String blueNm = "";
        private String redURL = "";
        private String blueURL = "";
        /**
         * These string scores are separate from the long redScore and blueScore below; setting one
         * kind does not change the other.
         */
        private String CRedScore = "";
        private String CBlueScore = "";
        private String CAddrCde = "";
        private String CAddrTxt = "";
        private String CEqually = "";
        private String CLat = "";
        private String CLon = "";
        private String CImgUrl = "";
        private String CCnt = "";
        /**
         * The fee is held as a double, unlike the long counters that follow.
         */
        private double NFee = 0;
        private long NOrder = 0;
        private long redOrder = 0;
        private long blueOrder = 0;
        /**
         * NScore sits beside the per-side redScore and blueScore; no code here derives one from
         * the others.
         */
        private long NScore = 0;
        private long redScore = 0;
        private long blueScore = 0;
        private String CLevel = "";
        private String redLevel ="";
        private String blueLevel ="";
        /**
         * Begin and end times are kept as plain strings and never parsed here, so their format is
         * whatever the caller stores.
         */
        private String TBgnTm = "";
        private String TEndTm = "";

        public long getRedOrder() {
            return redOrder;
        }

        public void setRedOrder(long redOrder) {
            this.redOrder = redOrder;
        }

        public long getBlueOrder() {
            return blueOrder;
        }

        public void setBlueOrder(long blueOrder) {
            this.blueOrder = blueOrder;
        }

        public long getRedScore() {
            return redScore;
        }

        /**
         * Changes only the long field; getCRedScore still returns whatever string was set.
         */
        public void setRedScore(long redScore) {
            this.redScore = redScore;
        }

        public long getBlueScore() {
            return blueScore;
        }

        public void setBlueScore(long blueScore) {
            this.blueScore = blueScore;
        }

        public String getRedLevel() {
            return redLevel;
        }

        public void setRedLevel(String redLevel) {
            this.redLevel = redLevel;
        }

        public String getBlueLevel() {
            return blueLevel;
        }

        public void setBlueLevel(String blueLevel) {
            this.blueLevel = blueLevel;
        }

        public String getCEqually() {
            return CEqually;
        }

        public void setCEqually(String CEqually) {
            this.CEqually = CEqually;
        }

        public String getRedNm() {
            return redNm;
        }

        public void setRedNm(String redNm) {
            this.redNm = redNm;
        }

        /**
         * CWinId and CEqually are stored independently; nothing here checks CWinId against CRedId
         * or CBlueId.
         */
        public String getCWinId() {
            return CWinId;
        }

        public void setCWinId(String CWinId) {
            this.CWinId = CWinId;
        }

        public String getCBlueId() {
            return CBlueId;
        }

        public void setCBlueId(String CBlueId) {
            this.CBlueId = CBlueId;
        }

        public String getBlueNm() {
            return blueNm;
        }

        public void setBlueNm(String blueNm) {
            this.blueNm = blueNm;
        }

        public String getRedURL() {
            return redURL;
        }

        public void setRedURL(String redURL) {
            this.redURL = redURL;
        }

        public String getBlueURL() {
            return blueURL;
        }

        public void setBlueURL(String blueURL) {
            this.blueURL = blueURL;
        }

        public String getCRedScore() {
            return CRedScore;
        }

        public void setCRedScore(String CRedScore) {
            this.CRedScore = CRedScore;
        }

        public String getCBlueScore() {
            return CBlueScore;
        }

        public void setCBlueScore(String CBlueScore) {
            this.CBlueScore = CBlueScore;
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

        public long getNOrder() {
            return NOrder;
        }

        public void setNOrder(long NOrder) {
            this.NOrder = NOrder;
        }

        public long getNScore() {
            return NScore;
        }

        public void setNScore(long NScore) {
            this.NScore = NScore;
        }

        public String getCLevel() {
            return CLevel;
        }

        public void setCLevel(String CLevel) {
            this.CLevel = CLevel;
        }

        public String getCImgUrl() {
            return CImgUrl;
        }

        public void setCImgUrl(String CImgUrl) {
            this.CImgUrl = CImgUrl;
        }

        public String getCCnt() {
            return CCnt;
        }

        public void setCCnt(String CCnt) {
            this.CCnt = CCnt;
        }

        public String getCCnm() {
            return CCnm;
        }

        public void setCCnm(String CCnm) {
            this.CCnm = CCnm;
        }

        public String getCItem() {
            return CItem;
        }

        public void setCItem(String CItem) {
            this.CItem = CItem;
        }

        public String getCMatchId() {
            return CMatchId;
        }

        public void setCMatchId(String CMatchId) {
            this.CMatchId = CMatchId;
        }

        public String getCMode() {
            return CMode;
        }

        public void setCMode(String CMode) {
            this.CMode = CMode;
        }

        public String getCRedId() {
            return CRedId;
        }

        public void setCRedId(String CRedId) {
            this.CRedId = CRedId;
        }

        public String getCSiteCnm() {
            return CSiteCnm;
        }

        public void setCSiteCnm(String CSiteCnm) {
            this.CSiteCnm = CSiteCnm;
        }

        public String getCStatus() {
            return CStatus;
        }

        public void setCStatus(String CStatus) {
            this.CStatus = CStatus;
        }

        public String getCUrl() {
            return CUrl;
        }

        public void setCUrl(String CUrl) {
            this.CUrl = CUrl;
        }

        public double getNFee() {
            return NFee;
        }

        public void setNFee(double NFee) {
            this.NFee = NFee;
        }

        public String getTBgnTm() {
            return TBgnTm;
        }

        public void setTBgnTm(String TBgnTm) {
            this.TBgnTm = TBgnTm;
        }

        public String getTEndTm() {
            return TEndTm;
        }

        public void setTEndTm(String TEndTm) {
            this.TEndTm = TEndTm;
        }
    }
}
