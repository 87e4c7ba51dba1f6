/*
 * Keeps a process-wide, in-memory list of Team records in a lazily created singleton, with add,
 * replace and lookup operations keyed by CTeamId. It also keeps one parked list: saveLast sets the
 * current list aside and starts an empty one, and reset puts the parked list back, so the two are
 * meant to be called as a pair in that order. Team and TeamMember are serializable data holders. A
 * Team carries its members and image URLs, and both types carry a selected flag for callers to
 * toggle.
 */
package com.calnoren.solos.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamLab {
    private ArrayList<Team> mTeams;
    /**
     * The list parked by saveLast; null before the first saveLast and again after each reset.
     */
    private ArrayList<Team> mLastTeams;
    private Context mAppContext;
    private static TeamLab sTeamLab;
    
    private TeamLab(Context appContext) {
        // Application context, so the singleton does not keep an Activity alive.
        mAppContext = appContext.getApplicationContext();
        mTeams = new ArrayList<>();
    }
    
    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static TeamLab getInstance(Context context) {
        if (sTeamLab == null) {
            sTeamLab = new TeamLab(context);
        }
        return sTeamLab;
    }

    /**
     * Moves the reference rather than copying it, so a list obtained earlier from getTeams is now
     * the parked one, and changes made through it alter what reset brings back.
     */
    public void saveLast() {
        mLastTeams = mTeams;
        mTeams = new ArrayList<>();
    }

    /**
     * Must follow a saveLast. Without one, mTeams becomes null, so getTeams returns null and the
     * lookup and add methods throw NullPointerException until the next saveLast. A second saveLast
     * before reset overwrites the parked list.
     */
    public void reset() {
        mTeams = mLastTeams;
        mLastTeams = null;
    }
    
    /**
     * Returns the live list; after saveLast or reset a different list is current, so a reference
     * held from before no longer tracks the lab.
     */
    public List<Team> getTeams() {
        return mTeams;
    }
    
    /**
     * First team in list order whose id equals the argument, or null if none does.
     */
    public Team getTeam(String CTeamId) {
        for (Team team : mTeams) {
            if (team.getCTeamId().equals(CTeamId)) {
                return team;
            }
        }
        return null;
    }

    /**
     * Position of the first matching team, or -1 when the id is absent.
     */
    public int indexOf(String CTeamId) {
        for (int i = 0; i < mTeams.size(); i++) {
            if (mTeams.get(i).getCTeamId().equals(CTeamId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One Team goes to index 0 and a List is inserted at the front in its own order; anything
     * else, null included, is ignored.
     */
    public void prepend(Object team) {
        if (team instanceof Team) {
            mTeams.add(0, (Team) team);
        } else if (team instanceof List) {
            mTeams.addAll(0, (List) team);
        }
    }

    public void append(Object team) {
        if (team instanceof Team) {
            mTeams.add((Team) team);
        } else if (team instanceof List) {
            mTeams.addAll((List) team);
        }
    }

    /**
     * Clears the current list in place before appending, so an earlier getTeams reference sees the
     * new contents too. A list parked by saveLast is a separate list and is not touched.
     */
    public void refresh(Object team) {
        mTeams.clear();
        append(team);
    }

    /**
     * Most string fields start empty, but CSiteCnm, CSponsorNme and CSponsorImg start null; NOrder
     * and NScore start at 0 and selected starts false.
     */
    public static class Team implements Serializable {
        private String CAddrCde = "";
        private String CAddrTxt = "";
        private String CCnm = "";
        private String CCnt = "";
        private String CCrtCde = "";
        private String CImgUrl = "";
        private String CItem = "";
        private String CLevel = "";
        private String CLat = "";
        private String CLon = "";
        private String CTeamId = "";
        private String CUrl = "";
        private long NOrder = 0;
        private long NScore = 0;
        private String TCrtTm = "";
        private String CSiteCnm;
        private List<String> CImgUrls = new ArrayList<>();
        private String CSponsorNme;
        private String CSponsorImg;
        private ArrayList<TeamMember> memberList = new ArrayList<>();
        private boolean selected = false;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Raw-typed accessors; the setter stores the given list itself, so later changes the
         * caller makes to that list show up in the team.
         */
        public ArrayList getMemberList() {
            return memberList;
        }

        public void setMemberList(ArrayList memberList) {
            this.memberList = memberList;
        }

        public String getCSiteCnm() {
            return CSiteCnm;
        }

        public void setCSiteCnm(String CSiteCnm) {
            this.CSiteCnm = CSiteCnm;
        }

        /**
         * Same raw-typed pattern as the member list: the stored list is the caller's own object,
         * not a copy.
         */
        public List getCImgUrls() {
            return CImgUrls;
        }

        public void setCImgUrls(List CImgUrls) {
            this.CImgUrls = CImgUrls;
        }

        public String getCSponsorNme() {
            return CSponsorNme;
        }

        public void setCSponsorNme(String CSponsorNme) {
            this.CSponsorNme = CSponsorNme;
        }

        public String getCSponsorImg() {
            return CSponsorImg;
        }

        public void setCSponsorImg(String CSponsorImg) {
            this.CSponsorImg = CSponsorImg;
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

        public String getCCnm() {
            return CCnm;
        }

        public void setCCnm(String CCnm) {
            this.CCnm = CCnm;
        }

        public String getCCnt() {
            return CCnt;
        }

        public void setCCnt(String CCnt) {
            this.CCnt = CCnt;
        }

        public String getCCrtCde() {
            return CCrtCde;
        }

        public void setCCrtCde(String CCrtCde) {
            this.CCrtCde = CCrtCde;
        }

        public String getCImgUrl() {
            return CImgUrl;
        }

        public void setCImgUrl(String CImgUrl) {
            this.CImgUrl = CImgUrl;
        }

        public String getCItem() {
            return CItem;
        }

        public void setCItem(String CItem) {
            this.CItem = CItem;
        }

        public String getCLat() {
            return CLat;
        }

        public void setCLat(String CLat) {
            this.CLat = CLat;
        }

        public String getCLevel() {
            return CLevel;
        }

        public void setCLevel(String CLevel) {
            this.CLevel = CLevel;
        }

        public String getCLon() {
            return CLon;
        }

        public void setCLon(String CLon) {
            this.CLon = CLon;
        }

        public String getCTeamId() {
            return CTeamId;
        }

        public void setCTeamId(String CTeamId) {
            this.CTeamId = CTeamId;
        }

        public String getCUrl() {
            return CUrl;
        }

        public void setCUrl(String CUrl) {
            this.CUrl = CUrl;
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

        public String getTCrtTm() {
            return TCrtTm;
        }

        public void setTCrtTm(String TCrtTm) {
            this.TCrtTm = TCrtTm;
        }
    }

    /**
     * Serializable member entry whose strings all start null and whose selected flag starts false.
     */
    public static class TeamMember implements Serializable{
        private String CFlg;//队长标记
        private String CImgUrl;
        private String CUserId;
        private String CNickName;
        private String CSex;//性别
        private boolean selected;

        public String getCSex() {
            return CSex;
        }

        public void setCSex(String CSex) {
            this.CSex = CSex;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getCFlg() {
            return CFlg;
        }

        public void setCFlg(String CFlg) {
            this.CFlg = CFlg;
        }

        public String getCImgUrl() {
            return CImgUrl;
        }

        public void setCImgUrl(String CImgUrl) {
            this.CImgUrl = CImgUrl;
        }

        public String getCUserId() {
            return CUserId;
        }

        public void setCUserId(String CUserId) {
            this.CUserId = CUserId;
        }

        public String getCNickName() {
            return CNickName;
        }

        public void setCNickName(String CNickName) {
            this.CNickName = CNickName;
        }
    }
}
