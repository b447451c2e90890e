/*
 * Holds twenty text fields describing one leader together with the current user's vote state, each
 * behind a plain getter and setter with no checks. Every field, including the counts, flags and
 * percentages, is a String, so any arithmetic or true/false test needs parsing by the caller, and
 * unset fields read as null. It shares several fields with LeaderBean, but neither class extends
 * the other.
 */
package com.syrozo.kumaraswamy.bean;

/**
 * A leader's details with the vote state of the current user.
 */
public class LeaderDetails {
    private String leaderId;
    private String leaderFullName;
    private String partyId;
    private String partyName;
    /**
     * The lower-case n in partyFullname and its accessors differs from LeaderBean's partyFullName,
     * so code that copies between the two by name must use each class's own spelling.
     */
    private String partyFullname;
    private String leaderImage;
    /**
     * A String, not a date; no format is parsed or checked here.
     */
    private String dateOfBirth;
    private String currentPosition;
    private String qualification;
    private String description;
    private String website;
    /**
     * wiki and website are separate plain-text fields; neither is checked as an address.
     */
    private String wiki;
    /**
     * facebookLink and facebookId are stored apart, and nothing keeps them consistent with each
     * other.
     */
    private String facebookLink;
    private String facebookId;
    private String youtubeId;
    /**
     * Held as text, so comparing or summing view counts needs parsing first; a non-numeric value
     * is accepted here.
     */
    private String views;
    /**
     * isUpVote and userVoted are separate strings with no fixed set of values enforced here, so
     * callers decide what counts as a vote.
     */
    private String isUpVote;
    private String userVoted;
    /**
     * Both percentages are independent strings; nothing here keeps them summing to 100 or within 0
     * to 100.
     */
    private String leaderUpVotesPer;
    private String leaderDownVotesPer;

    public String getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public String getLeaderFullName() {
        return leaderFullName;
    }

    public void setLeaderFullName(String leaderFullName) {
        this.leaderFullName = leaderFullName;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyFullname() {
        return partyFullname;
    }

    public void setPartyFullname(String partyFullname) {
        this.partyFullname = partyFullname;
    }

    public String getLeaderImage() {
        return leaderImage;
    }

    public void setLeaderImage(String leaderImage) {
        this.leaderImage = leaderImage;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(String currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWiki() {
        return wiki;
    }

    public void setWiki(String wiki) {
        this.wiki = wiki;
    }

    public String getFacebookLink() {
        return facebookLink;
    }

    public void setFacebookLink(String facebookLink) {
        this.facebookLink = facebookLink;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getIsUpVote() {
        return isUpVote;
    }

    public void setIsUpVote(String isUpVote) {
        this.isUpVote = isUpVote;
    }

    public String getUserVoted() {
        return userVoted;
    }

    public void setUserVoted(String userVoted) {
        this.userVoted = userVoted;
    }

    public String getLeaderUpVotesPer() {
        return leaderUpVotesPer;
    }

    public void setLeaderUpVotesPer(String leaderUpVotesPer) {
        this.leaderUpVotesPer = leaderUpVotesPer;
    }

    public String getLeaderDownVotesPer() {
        return leaderDownVotesPer;
    }

    public void setLeaderDownVotesPer(String leaderDownVotesPer) {
        this.leaderDownVotesPer = leaderDownVotesPer;
    }
}
