/*
 * Plain holder for one review of a news item: the text, id, date, the reviewer's name fields and
 * picture, and the target user id, all as strings. It also holds an int rating and a boolean
 * progress flag. Nothing is checked or parsed, so strings stay null until set.
 */
package com.syrozo.kumaraswamy.fragments.newsDetails;

/**
 * A review (comment) of a news item. showProgress marks a review still being sent.
 */
public class ReviewsBean {
    private String review;
    private String reviewId;
    private String reviewDate;
    private String targetUserId;
    private String userName;
    private String firstName;
    private String profilePic;
    /**
     * Rating defaults to 0 when never set, and any int is accepted.
     */
    private int rating;
    /**
     * The flag starts false, so a freshly built review shows no progress until
     * setShowProgress(true) is called.
     */
    private boolean showProgress;

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * The accessor is named with "get" rather than the usual "is" for a boolean, so callers must
     * use this name.
     */
    public boolean getShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
