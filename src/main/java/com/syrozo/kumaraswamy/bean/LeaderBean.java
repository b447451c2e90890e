/*
 * Holds eight text fields of a leader, each behind a plain getter and setter with no checks, so
 * unset fields read as null. No field is derived from another, and setting one never changes the
 * rest.
 */
package com.syrozo.kumaraswamy.bean;

/**
 * A leader of the leaders grid.
 */
public class LeaderBean {
    /**
     * Kept as a String, so ids match by equals, not ==.
     */
    private String leaderId;
    /**
     * Stored as given; nothing here tells whether it is a full address or a path to be joined to a
     * base.
     */
    private String partyLogo;
    private String partyName;
    private String partyFullName;
    private String leaderFullName;
    private String leaderImage;
    /**
     * facebookId and website are plain text; no format is checked here.
     */
    private String facebookId;
    private String website;

    public String getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public String getPartyLogo() {
        return partyLogo;
    }

    public void setPartyLogo(String partyLogo) {
        this.partyLogo = partyLogo;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyFullName() {
        return partyFullName;
    }

    public void setPartyFullName(String partyFullName) {
        this.partyFullName = partyFullName;
    }

    public String getLeaderFullName() {
        return leaderFullName;
    }

    public void setLeaderFullName(String leaderFullName) {
        this.leaderFullName = leaderFullName;
    }

    public String getLeaderImage() {
        return leaderImage;
    }

    public void setLeaderImage(String leaderImage) {
        this.leaderImage = leaderImage;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
