/*
 * Holds one discussion's text fields plus like and reply counts, each behind a plain getter and
 * setter with no checks. Both counts are kept twice, as an int and as a display string, and no
 * setter updates the other form: DiscussionDetailsAdapter.changeLikeStatus changes likesCount and
 * then rebuilds likesCountStr itself. DiscussionDetailsBean extends this class, so each detail row
 * carries all of these fields as well.
 */
package com.syrozo.kumaraswamy.bean;

/**
 * A discussion of the discussion list. A row with no discussionId is the header or an ad slot.
 */
public class DiscussionBean {
    private String discussionId;
    private String title;
    private String discussion;
    /**
     * DiscussionDetailsAdapter shows the picture only when this is non-null, non-empty and not
     * "null" in any case, and loads it from IMAGE_BASE_URL plus this value.
     */
    private String imagePath;
    /**
     * Kept as server text; the details adapter turns it into relative time with the current-time
     * string and shows empty text when either is missing, empty or "null".
     */
    private String createdDate;
    private String hdkuserId;
    private String app;
    private String status;
    private String firstName;
    private String profilePic;
    /**
     * The details adapter reads "Y" in any case as liked and any other value as not liked.
     */
    private String likeStatus;
    private int replyCount;
    private String replyCountStr;
    /**
     * An int that starts at 0; after a like the adapter sets it to, say, 9 + 1 = 10 and writes
     * Utils.parseViews(10) into likesCountStr.
     */
    private int likesCount;
    private String likesCountStr;

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDiscussion() {
        return discussion;
    }

    public void setDiscussion(String discussion) {
        this.discussion = discussion;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getHdkuserId() {
        return hdkuserId;
    }

    public void setHdkuserId(String hdkuserId) {
        this.hdkuserId = hdkuserId;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(String likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getReplyCountStr() {
        return replyCountStr;
    }

    public void setReplyCountStr(String replyCountStr) {
        this.replyCountStr = replyCountStr;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public String getLikesCountStr() {
        return likesCountStr;
    }

    public void setLikesCountStr(String likesCountStr) {
        this.likesCountStr = likesCountStr;
    }
}
