/*
 * Plain holder for one news image's id, path and upload date, all kept as strings with no checks,
 * so each stays null until set.
 */
package com.syrozo.kumaraswamy.fragments.newsDetails;

/**
 * A picture of a news item.
 */
public class ImageBean {
    private String newsImageId;
    private String imagePath;
    /**
     * The upload date is stored as text; nothing here parses or formats it.
     */
    private String uploadDate;

    public String getNewsImageId() {
        return newsImageId;
    }

    public void setNewsImageId(String newsImageId) {
        this.newsImageId = newsImageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }
}
