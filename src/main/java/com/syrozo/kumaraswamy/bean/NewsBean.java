/*
 * Holds one news item as twenty-two text fields plus five lists of images, related news, ads,
 * sponsored ads and cover-image paths, each behind a plain getter and setter with no checks.
 * Counts appear both raw and as display strings (views and viewsStr, commentsCount and
 * commentsCountStr), and no setter updates the other form. Unset strings and lists read as null
 * rather than empty. List setters keep the caller's list itself and getters return it, so edits
 * through either side show in the bean.
 */
package com.syrozo.kumaraswamy.bean;

import com.syrozo.kumaraswamy.fragments.newsDetails.ImageBean;
import com.syrozo.kumaraswamy.fragments.newsDetails.RelatedNews;

import java.util.ArrayList;

/**
 * News item: a feed row, the full article (with images, related news and ads) or one of my
 * uploads. A row with no newsId is an ad slot; the first dashboard row carries the cover pictures.
 */
public class NewsBean {
    /**
     * A String compared with equals; nothing here checks that it is set.
     */
    private String newsId;
    private String heading;
    /**
     * heading2 is independent of heading; nothing falls back to one when the other is null.
     */
    private String heading2;
    private String path;
    /**
     * Field and accessors share this spelling, so code filling the bean by name must use it
     * exactly.
     */
    private String shortDecription;
    private String description;
    private String uploadedBy;
    private String publishedBy;
    private String uploadDate;
    private String categoryName;
    private String communityId;
    /**
     * views is free text and viewsStr is a separate field; setting views leaves viewsStr unchanged
     * until a caller writes it.
     */
    private String views;
    private String viewsStr;
    /**
     * Any string is accepted; no fixed flag values are enforced here.
     */
    private String isFavourite;
    /**
     * Unlike the comments count, the favourites count has no separate display string.
     */
    private String favoritesCount;
    /**
     * Stored as text; any increment needs parsing first and then a new commentsCountStr written by
     * the caller.
     */
    private String commentsCount;
    private String commentsCountStr;
    private String status;
    /**
     * The reporter and publisher are each kept as an id plus a picture path, independent of the
     * uploadedBy and publishedBy fields.
     */
    private String reportedById;
    private String reportedByPic;
    private String publishedById;
    private String publishedByPic;
    /**
     * Starts null, not empty; a reader must check before iterating. The same holds for the other
     * four lists.
     */
    private ArrayList<ImageBean> arrImages;
    private ArrayList<RelatedNews> arrRelatedNews;
    /**
     * arrAd and arrSponsoredAds hold the same bean type in two separate lists; nothing here moves
     * or de-duplicates entries between them.
     */
    private ArrayList<AdBean> arrAd;
    private ArrayList<AdBean> arrSponsoredAds;
    /**
     * If passed to AboutImagePagerAdapter, that adapter copies the paths, so later edits to this
     * list do not reach an open pager, and a null list throws in its constructor.
     */
    private ArrayList<String> arrCoverImages;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getShortDecription() {
        return shortDecription;
    }

    public void setShortDecription(String shortDecription) {
        this.shortDecription = shortDecription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public String getPublishedBy() {
        return publishedBy;
    }

    public void setPublishedBy(String publishedBy) {
        this.publishedBy = publishedBy;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getViewsStr() {
        return viewsStr;
    }

    public void setViewsStr(String viewsStr) {
        this.viewsStr = viewsStr;
    }

    public String getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(String isFavourite) {
        this.isFavourite = isFavourite;
    }

    public String getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(String favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getCommentsCountStr() {
        return commentsCountStr;
    }

    public void setCommentsCountStr(String commentsCountStr) {
        this.commentsCountStr = commentsCountStr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReportedById() {
        return reportedById;
    }

    public void setReportedById(String reportedById) {
        this.reportedById = reportedById;
    }

    public String getReportedByPic() {
        return reportedByPic;
    }

    public void setReportedByPic(String reportedByPic) {
        this.reportedByPic = reportedByPic;
    }

    public String getPublishedById() {
        return publishedById;
    }

    public void setPublishedById(String publishedById) {
        this.publishedById = publishedById;
    }

    public String getPublishedByPic() {
        return publishedByPic;
    }

    public void setPublishedByPic(String publishedByPic) {
        this.publishedByPic = publishedByPic;
    }

    public ArrayList<ImageBean> getArrImages() {
        return arrImages;
    }

    public void setArrImages(ArrayList<ImageBean> arrImages) {
        this.arrImages = arrImages;
    }

    public ArrayList<RelatedNews> getArrRelatedNews() {
        return arrRelatedNews;
    }

    public void setArrRelatedNews(ArrayList<RelatedNews> arrRelatedNews) {
        this.arrRelatedNews = arrRelatedNews;
    }

    public ArrayList<AdBean> getArrAd() {
        return arrAd;
    }

    public void setArrAd(ArrayList<AdBean> arrAd) {
        this.arrAd = arrAd;
    }

    public ArrayList<AdBean> getArrSponsoredAds() {
        return arrSponsoredAds;
    }

    public void setArrSponsoredAds(ArrayList<AdBean> arrSponsoredAds) {
        this.arrSponsoredAds = arrSponsoredAds;
    }

    public ArrayList<String> getArrCoverImages() {
        return arrCoverImages;
    }

    public void setArrCoverImages(ArrayList<String> arrCoverImages) {
        this.arrCoverImages = arrCoverImages;
    }
}
