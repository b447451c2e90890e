/*
 * Plain holder for one related news item: id, two headings, short description, uploader, upload
 * date, image path, views and category name. Every field is a String stored as given, with no
 * parsing or checks, and each stays null until its setter is called.
 */
package com.syrozo.kumaraswamy.fragments.newsDetails;

/**
 * A related news item shown under an article.
 */
public class RelatedNews {
    private String newsId;
    private String heading;
    private String heading2;
    private String shortDescription;
    private String uploadedBy;
    private String uploadDate;
    private String imagePath;
    /**
     * Views is held as a String like every other field, so any numeric use needs the caller to
     * parse it first.
     */
    private String views;
    private String categoryName;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getHeading2() {
        return heading2;
    }

    public void setHeading2(String heading2) {
        this.heading2 = heading2;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    /**
     * The category name is kept as plain text; this bean holds no link to a category object.
     */
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
