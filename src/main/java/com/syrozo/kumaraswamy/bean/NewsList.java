/*
 * Holds one page of news as three lists, regular items, breaking items and ads, which are filled
 * through the setters and read back through the getters with no checks.
 */
package com.syrozo.kumaraswamy.bean;

import java.util.ArrayList;

/**
 * One page of news with its breaking news and ads. The ad list is never null.
 */
public class NewsList {
    private ArrayList<NewsBean> arrNewsList;
    private ArrayList<NewsBean> arrBreakingNews;
    /**
     * Starts as an empty list, so a new instance has an ad list even if setArrAd is never called.
     * The two news lists start as null until they are set.
     */
    private ArrayList<AdBean> arrAd = new ArrayList<AdBean>();

    public ArrayList<NewsBean> getArrNewsList() {
        return arrNewsList;
    }

    public void setArrNewsList(ArrayList<NewsBean> arrNewsList) {
        this.arrNewsList = arrNewsList;
    }

    public ArrayList<NewsBean> getArrBreakingNews() {
        return arrBreakingNews;
    }

    public void setArrBreakingNews(ArrayList<NewsBean> arrBreakingNews) {
        this.arrBreakingNews = arrBreakingNews;
    }

    public ArrayList<AdBean> getArrAd() {
        return arrAd;
    }

    public void setArrAd(ArrayList<AdBean> arrAd) {
        this.arrAd = arrAd;
    }
}
