/*
 * Turns one JSON response text into the app's bean objects for news, notifications, leaders,
 * reviews, discussions, ads and videos. A caller builds the parser with the raw text and calls
 * parserResponseHeader first, which parses the text into jObject and reads the response code and
 * message. The caller then calls the parse method that matches the response type, and each of
 * these reads from that shared jObject. Several feed parsers insert empty placeholder beans for
 * headers and ad slots on the first page. parseNews and parseMyNewsDetails also keep the news
 * image paths in a field that is read back through its getter. A missing key or a wrong type makes
 * the org.json getters throw JSONException, and every parse method passes it on to the caller.
 */
package com.syrozo.kumaraswamy.utils;

import android.util.Log;

import com.syrozo.kumaraswamy.bean.AdBean;
import com.syrozo.kumaraswamy.bean.DiscussionBean;
import com.syrozo.kumaraswamy.bean.DiscussionDetailsBean;
import com.syrozo.kumaraswamy.bean.LeaderBean;
import com.syrozo.kumaraswamy.bean.LeaderDetails;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.bean.NewsList;
import com.syrozo.kumaraswamy.bean.NotificationsBean;
import com.syrozo.kumaraswamy.bean.VideoItem;
import com.syrozo.kumaraswamy.fragments.newsDetails.ImageBean;
import com.syrozo.kumaraswamy.fragments.newsDetails.RelatedNews;
import com.syrozo.kumaraswamy.fragments.newsDetails.ReviewsBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonParser
 *
 * Json parser to parse different type of JSON response
 */
public final class JsonParser {
    String jsonResponse = "";
    /**
     * Parsed root object, set by parserResponseHeader and read by every parse method; it stays
     * null until that call, so calling a parse method first fails with a NullPointerException.
     */
    public JSONObject jObject;
    String errormsg = "";
    /**
     * Holds 0 until parserResponseHeader reads responseCode.
     */
    int errorcode;
    /**
     * Image paths of the last news details parsed by parseNews or parseMyNewsDetails; both clear
     * it first, so it never mixes the images of two calls on one instance.
     */
    ArrayList<String> arrNewsDetailsImg = new ArrayList<String>();
    /**
     * Ads read alongside the first page of a discussion list; it is refilled only when
     * parseDiscussionList runs with pageNo 1.
     */
    ArrayList<AdBean> arrAdsGlobal = new ArrayList<AdBean>();

    /**
     * Only stores the text; nothing is parsed until parserResponseHeader runs.
     */
    public JsonParser(String json) {
        this.jsonResponse = json;
    }

    /**
     * Returns the field itself rather than a copy, so a held reference is emptied and refilled by
     * the next parseNews or parseMyNewsDetails call on this instance.
     */
    public ArrayList<String> getArrNewsDetailsImg() {
        return arrNewsDetailsImg;
    }

    /**
     * Returns the live list, which stays empty unless parseDiscussionList ran with pageNo 1 on
     * this instance.
     */
    public ArrayList<AdBean> getArrAdsGlobal() {
        return arrAdsGlobal;
    }


    public int getErrorCode() {
        return errorcode;
    }

    public String getErrorMessage() {
        return errormsg;
    }

    /**
     * Parser Response Error Header and Error Message
     *
     * @throws JSONException
     */
    public void parserResponseHeader() throws JSONException {
        // Parsing happens here, and malformed text throws JSONException before errorcode or
        // errormsg change; both keys must also exist, or getInt and getString throw.
        jObject = new JSONObject(jsonResponse);
        errorcode = jObject.getInt("responseCode");
        errormsg = jObject.getString("responseMessage");
    }

    /**
     * Parse Dashboard News Feeds
     *
     * @throws JSONException
     */
    public NewsList parseDashboardNews() throws JSONException {
        // The dashboard NewsList carries the main feed and breaking news but no ads.
        NewsList newsListObj = new NewsList();
        ArrayList<NewsBean> appbean = new ArrayList<NewsBean>();
        // The news and breakingNews arrays are both required; an empty array yields an empty list,
        // but a missing key throws.
        JSONArray jarr = jObject.getJSONArray("news");
        for (int i = 0; i < jarr.length(); i++) {
            NewsBean temp = new NewsBean();
            JSONObject jpbj = jarr.getJSONObject(i);
            // Values are copied as text; views goes in as given here, without the null fallback
            // that parseNews applies.
            temp.setNewsId(jpbj.getString("newsId"));
            temp.setHeading(jpbj.getString("heading"));
            temp.setPath(jpbj.getString("imagePath"));
            temp.setShortDecription(jpbj.getString("shortDescription"));
            temp.setUploadedBy(jpbj.getString("uploadedBy"));
            temp.setUploadDate(jpbj.getString("uploadDate"));
            temp.setCategoryName(jpbj.getString("categoryName"));
            temp.setCommunityId(jpbj.getString("communityId"));
            temp.setViews(jpbj.getString("views"));
            appbean.add(temp);
        }

        /*Parse Breaking News */
        ArrayList<NewsBean> arrBreakingNews=new ArrayList<NewsBean>();
        JSONArray jArrBreakingNews =jObject.getJSONArray("breakingNews");
        // Logs only when Constants.SHOW_LOG is set, here and below.
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "jArrBreakingNews: " + jArrBreakingNews.toString());
        for (int j = 0; j < jArrBreakingNews.length(); j++) {
            JSONObject jObjNews = jArrBreakingNews.getJSONObject(j);
            // Breaking items carry only an id and a heading; every other NewsBean field keeps its
            // default.
            NewsBean newsObj=new NewsBean();
            newsObj.setNewsId(jObjNews.getString("newsId"));
            newsObj.setHeading(jObjNews.getString("heading"));
            arrBreakingNews.add(newsObj);
        }

        newsListObj.setArrBreakingNews(arrBreakingNews);
        newsListObj.setArrNewsList(appbean);
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "parseDashboardNews NewsList size(): " + newsListObj.getArrNewsList().size());
        return newsListObj;
    }

    /**
     * Parse Notifications
     *
     * @throws JSONException
     */
    public ArrayList<NotificationsBean> parseNotifications() throws JSONException {
        ArrayList<NotificationsBean> arrItems = new ArrayList<NotificationsBean>();
        JSONArray jArrItems = jObject.getJSONArray("notifications");
        for (int i = 0; i < jArrItems.length(); i++) {
            JSONObject jObj = jArrItems.getJSONObject(i);

            NotificationsBean temp = new NotificationsBean();
            temp.setNotificationId(jObj.getString("notificationId"));
            temp.setNotification(jObj.getString("notification"));
            temp.setImagePath(jObj.getString("imagePath"));
            // type is read with getInt, so a missing or non-numeric value throws and aborts the
            // whole list.
            temp.setType(jObj.getInt("type"));
            temp.setDescription(jObj.getString("description"));
            // Android's getString returns a JSON null as the text null, so that text (in any case)
            // and an empty value both become an empty target id, giving callers one empty marker
            // for no target.
            if (jObj.getString("targetId") != null && !jObj.getString("targetId").equalsIgnoreCase("null") && !jObj.getString("targetId").equals(""))
                temp.setTargetId(jObj.getString("targetId"));
            else
                temp.setTargetId("");
            temp.setCreateDate(jObj.getString("createDate"));

            arrItems.add(temp);
        }

        return arrItems;
    }

    /**
     * Parser News Details
     *
     * @throws JSONException
     */
    public NewsBean parseNews() throws JSONException {
        // Cleared before reading so that the list holds only this response's image paths, in the
        // same order as arrImages below.
        arrNewsDetailsImg.clear();
        // news is a single object here, not the array that the feed parsers read.
        JSONObject jObjNews = jObject.getJSONObject("news");
        NewsBean temp = new NewsBean();
        temp.setNewsId(jObjNews.getString("newsId"));
        temp.setHeading(jObjNews.getString("heading"));
        temp.setHeading2(jObjNews.getString("heading2"));
        temp.setPath(jObjNews.getString("imagePath"));
        temp.setIsFavourite(jObjNews.getString("isFavourite"));
        temp.setFavoritesCount(jObjNews.getString("favouritesCount"));
        temp.setShortDecription(jObjNews.getString("shortDescription"));
        temp.setDescription(jObjNews.getString("description"));
        temp.setUploadedBy(jObjNews.getString("reportedByFullName"));
        temp.setPublishedBy(jObjNews.getString("publishedByFullName"));
        temp.setUploadDate(jObjNews.getString("uploadDate"));
        temp.setCategoryName(jObjNews.getString("categoryName"));
        // A JSON null or empty views value falls back to 0 for both the raw and the formatted
        // text. Otherwise the value must also be readable by getInt, because the formatted text
        // comes from Utils.parseViews applied to that integer.
        if (jObjNews.getString("views") != null && !jObjNews.getString("views").equals("null") && !jObjNews.getString("views").equals("")) {
            temp.setViews(jObjNews.getString("views"));
            temp.setViewsStr(Utils.parseViews(jObjNews.getInt("views")));
        } else {
            temp.setViews("0");
            temp.setViewsStr("0");
        }
        // Same fallback for the comment count: a JSON null gives commentsCount 0 and
        // commentsCountStr 0.
        if (jObjNews.getString("commentsCount") != null && !jObjNews.getString("commentsCount").equals("null") && !jObjNews.getString("commentsCount").equals("")) {
            temp.setCommentsCount(jObjNews.getString("commentsCount"));
            temp.setCommentsCountStr(Utils.parseViews(jObjNews.getInt("commentsCount")));
        } else {
            temp.setCommentsCount("0");
            temp.setCommentsCountStr("0");
        }
        temp.setStatus(jObjNews.getString("status"));
        temp.setReportedById(jObjNews.getString("reportedById"));
        temp.setReportedByPic(jObjNews.getString("reportedByPic"));
        temp.setPublishedById(jObjNews.getString("publishedById"));
        temp.setPublishedByPic(jObjNews.getString("publishedByPic"));
        /* Related News */
        ArrayList<RelatedNews> arrRelatedNews = new ArrayList<RelatedNews>();
        // relatedNews and images are read from inside the news object, while the ads below come
        // from the response root.
        JSONArray jArrRelatedNews = jObjNews.getJSONArray("relatedNews");
        for (int i = 0; i < jArrRelatedNews.length(); i++) {
            JSONObject jObjRelatedObj = jArrRelatedNews.getJSONObject(i);
            RelatedNews relatedNewsObj = new RelatedNews();
            relatedNewsObj.setNewsId(jObjRelatedObj.getString("newsId"));
            relatedNewsObj.setHeading(jObjRelatedObj.getString("heading"));
            relatedNewsObj.setHeading2(jObjRelatedObj.getString("heading2"));
            relatedNewsObj.setShortDescription(jObjRelatedObj.getString("shortDescription"));
            relatedNewsObj.setUploadedBy(jObjRelatedObj.getString("uploadedBy"));
            relatedNewsObj.setUploadDate(jObjRelatedObj.getString("uploadDate"));
            relatedNewsObj.setImagePath(jObjRelatedObj.getString("imagePath"));
            relatedNewsObj.setViews(jObjRelatedObj.getString("views"));
            relatedNewsObj.setCategoryName(jObjRelatedObj.getString("categoryName"));
            arrRelatedNews.add(relatedNewsObj);
        }
        /* NEWS Images */
        ArrayList<ImageBean> arrImages = new ArrayList<ImageBean>();
        JSONArray jArrImages = jObjNews.getJSONArray("images");
        for (int i = 0; i < jArrImages.length(); i++) {
            JSONObject jObjImg = jArrImages.getJSONObject(i);
            ImageBean imgObj = new ImageBean();
            imgObj.setNewsImageId(jObjImg.getString("newsImageId"));
            imgObj.setImagePath(jObjImg.getString("imagePath"));
            imgObj.setUploadDate(jObjImg.getString("uploadDate"));
            arrImages.add(imgObj);
            // Each image path goes both into an ImageBean and into the shared field, so
            // getArrNewsDetailsImg can hand out the plain path list.
            arrNewsDetailsImg.add(jObjImg.getString("imagePath"));
        }
        temp.setArrImages(arrImages);
        temp.setArrRelatedNews(arrRelatedNews);
        // Both ads and sponsoredAds must be present at the root of the response; if either array
        // is missing, this throws after the rest of the bean was built, and the bean is never
        // returned.
        temp.setArrAd(parseAd());
        temp.setArrSponsoredAds(parseSponsoredAds());
        return temp;
    }


    /**
     * Parser Upload News Details
     *
     * @throws JSONException
     */
    public NewsBean parseMyNewsDetails() throws JSONException {
        // Reads the same news fields as parseNews but skips related news and ads, so a response
        // without relatedNews, ads or sponsoredAds still parses.
        arrNewsDetailsImg.clear();
        JSONObject jObjNews = jObject.getJSONObject("news");
        NewsBean temp = new NewsBean();
        temp.setNewsId(jObjNews.getString("newsId"));
        temp.setHeading(jObjNews.getString("heading"));
        temp.setHeading2(jObjNews.getString("heading2"));
        temp.setPath(jObjNews.getString("imagePath"));
        temp.setIsFavourite(jObjNews.getString("isFavourite"));
        temp.setFavoritesCount(jObjNews.getString("favouritesCount"));
        temp.setShortDecription(jObjNews.getString("shortDescription"));
        temp.setDescription(jObjNews.getString("description"));
        temp.setUploadedBy(jObjNews.getString("reportedByFullName"));
        temp.setPublishedBy(jObjNews.getString("publishedByFullName"));
        temp.setUploadDate(jObjNews.getString("uploadDate"));
        temp.setCategoryName(jObjNews.getString("categoryName"));
        if (jObjNews.getString("views") != null && !jObjNews.getString("views").equals("null") && !jObjNews.getString("views").equals("")) {
            temp.setViews(jObjNews.getString("views"));
            temp.setViewsStr(Utils.parseViews(jObjNews.getInt("views")));
        } else {
            temp.setViews("0");
            temp.setViewsStr("0");
        }
        if (jObjNews.getString("commentsCount") != null && !jObjNews.getString("commentsCount").equals("null") && !jObjNews.getString("commentsCount").equals("")) {
            temp.setCommentsCount(jObjNews.getString("commentsCount"));
            temp.setCommentsCountStr(Utils.parseViews(jObjNews.getInt("commentsCount")));
        } else {
            temp.setCommentsCount("0");
            temp.setCommentsCountStr("0");
        }
        temp.setStatus(jObjNews.getString("status"));
        temp.setReportedById(jObjNews.getString("reportedById"));
        temp.setReportedByPic(jObjNews.getString("reportedByPic"));
        temp.setPublishedById(jObjNews.getString("publishedById"));
        temp.setPublishedByPic(jObjNews.getString("publishedByPic"));
        /* Related News */
        ArrayList<RelatedNews> arrRelatedNews = new ArrayList<RelatedNews>();
        /* NEWS Images */
        ArrayList<ImageBean> arrImages = new ArrayList<ImageBean>();
        // Images fill both arrImages and the shared path list, exactly as in parseNews.
        JSONArray jArrImages = jObjNews.getJSONArray("images");
        for (int i = 0; i < jArrImages.length(); i++) {
            JSONObject jObjImg = jArrImages.getJSONObject(i);
            ImageBean imgObj = new ImageBean();
            imgObj.setNewsImageId(jObjImg.getString("newsImageId"));
            imgObj.setImagePath(jObjImg.getString("imagePath"));
            imgObj.setUploadDate(jObjImg.getString("uploadDate"));
            arrImages.add(imgObj);
            arrNewsDetailsImg.add(jObjImg.getString("imagePath"));
        }
        temp.setArrImages(arrImages);
        // Related news is set to an empty list rather than read from the response, so callers
        // always get a list here.
        temp.setArrRelatedNews(arrRelatedNews);
        return temp;
    }


    /**
     * Parse Vertical News Feed
     *
     * @throws JSONException
     */
    public NewsList parseVerticalNewsFeed(int pageNo) throws JSONException {
        NewsList newsListObj = new NewsList();
        ArrayList<NewsBean> appbean = new ArrayList<NewsBean>();
        // news must be an array of objects; each one becomes a NewsBean in response order, with ad
        // slots interleaved on page 1.
        JSONArray jarr = jObject.getJSONArray("news");
        for (int i = 0; i < jarr.length(); i++) {
            /* Add Ads */
            if (pageNo == 1) {
                // On page 1 an empty NewsBean is inserted before items 2, 7, 12 and 17 as ad
                // slots. With 20 items these land at list positions 2, 8, 14 and 20, and the list
                // holds 24 entries; with 2 or fewer items no slot is added.
                if (i == 2 || i == 7 || i == 12 || i == 17) {
                    NewsBean tempAds = new NewsBean();
                    appbean.add(tempAds);
                }
            }
            NewsBean temp = new NewsBean();
            JSONObject jpbj = jarr.getJSONObject(i);
            temp.setNewsId(jpbj.getString("newsId"));
            temp.setHeading(jpbj.getString("heading"));
            temp.setHeading2(jpbj.getString("heading2"));
            temp.setPath(jpbj.getString("imagePath"));
            temp.setShortDecription(jpbj.getString("shortDescription"));
            // The uploader name is built from firstName and lastName joined by a space, while the
            // other feeds read uploadedBy.
            temp.setUploadedBy(jpbj.getString("firstName") + " " + jpbj.getString("lastName"));
            temp.setUploadDate(jpbj.getString("uploadDate"));
            temp.setCategoryName(jpbj.getString("categoryName"));
            temp.setViews(jpbj.getString("views"));

            appbean.add(temp);
        }
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "NEWS SIZE:" + appbean.size());
        // Ads are read only on page 1, so later pages need no ads array; on those pages setArrAd
        // is never called.
        if (pageNo == 1) {
            newsListObj.setArrAd(parseAd());
        }
        newsListObj.setArrNewsList(appbean);
        return newsListObj;
    }


    /**
     * Parser Leaders
     *
     * @throws JSONException
     */
    public ArrayList<LeaderBean> parseLeaders() throws JSONException {

        ArrayList<LeaderBean> arrParty = new ArrayList<LeaderBean>();
        // Each leaderList object maps to one LeaderBean; all eight keys must be present.
        JSONArray jArr = jObject.getJSONArray("leaderList");

        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj = jArr.getJSONObject(i);
            LeaderBean tempbean = new LeaderBean();
            tempbean.setLeaderId(jObj.getString("leaderId"));
            tempbean.setPartyLogo(jObj.getString("logo"));
            tempbean.setPartyName(jObj.getString("partyName"));
            tempbean.setPartyFullName(jObj.getString("partyFullName"));
            tempbean.setLeaderFullName(jObj.getString("leaderFullName"));
            tempbean.setLeaderImage(jObj.getString("leaderImage"));
            tempbean.setFacebookId(jObj.getString("facebookId"));
            tempbean.setWebsite(jObj.getString("website"));
            arrParty.add(tempbean);
        }
        return arrParty;
    }


    /**
     * Parser Leader Details
     *
     * @throws JSONException
     */
    public LeaderDetails parseLeaderDetails() throws JSONException {
        LeaderDetails leaderDetailsObj = new LeaderDetails();
        // Reads a single leaderDetails object and keeps every value, including the vote
        // percentages, as text, so numeric content is not checked here.
        JSONObject jObj = jObject.getJSONObject("leaderDetails");
        leaderDetailsObj.setLeaderId(jObj.getString("leaderId"));
        leaderDetailsObj.setLeaderFullName(jObj.getString("leaderFullName"));
        leaderDetailsObj.setPartyId(jObj.getString("partyId"));
        leaderDetailsObj.setPartyName(jObj.getString("partyName"));
        leaderDetailsObj.setPartyFullname(jObj.getString("partyFullName"));
        leaderDetailsObj.setLeaderImage(jObj.getString("leaderImage"));
        leaderDetailsObj.setDateOfBirth(jObj.getString("dateOfBirth"));
        leaderDetailsObj.setCurrentPosition(jObj.getString("currentPosition"));
        leaderDetailsObj.setQualification(jObj.getString("qualification"));
        leaderDetailsObj.setDescription(jObj.getString("description"));
        leaderDetailsObj.setWebsite(jObj.getString("website"));
        leaderDetailsObj.setWiki(jObj.getString("wiki"));
        leaderDetailsObj.setFacebookLink(jObj.getString("facebookLink"));
        leaderDetailsObj.setFacebookId(jObj.getString("facebookId"));
        leaderDetailsObj.setYoutubeId(jObj.getString("youtubeId"));
        leaderDetailsObj.setViews(jObj.getString("views"));
        leaderDetailsObj.setIsUpVote(jObj.getString("isUpVote"));
        leaderDetailsObj.setUserVoted(jObj.getString("userVoted"));
        leaderDetailsObj.setLeaderUpVotesPer(jObj.getString("leaderUpVotesPercentage"));
        leaderDetailsObj.setLeaderDownVotesPer(jObj.getString("leaderDownVotesPercentage"));
        return leaderDetailsObj;
    }


    /**
     * Parse News Details Reviews
     *
     * @throws JSONException
     */
    public ArrayList<ReviewsBean> parseReviews() throws JSONException {

        ArrayList<ReviewsBean> appbean = new ArrayList<ReviewsBean>();
        JSONArray jarr = jObject.getJSONArray("reviews");
        for (int i = 0; i < jarr.length(); i++) {
            ReviewsBean temp = new ReviewsBean();
            JSONObject jObj = jarr.getJSONObject(i);

            temp.setReview(jObj.getString("review"));
            // The review id comes from the newsRatingId key and the target user from userId.
            temp.setReviewId(jObj.getString("newsRatingId"));
            temp.setReviewDate(jObj.getString("reviewDate"));
            temp.setTargetUserId(jObj.getString("userId"));
            temp.setUserName(jObj.getString("userName"));
            temp.setFirstName(jObj.getString("firstName"));
            temp.setProfilePic(jObj.getString("profilePic"));
            // rating is the only numeric field here and must be readable by getInt.
            temp.setRating(jObj.getInt("rating"));
            appbean.add(temp);
        }
        return appbean;
    }

    /**
     * Parse Community News Feed
     *
     * @throws JSONException
     */
    public NewsList parseNewsFeed(int pageNo) throws JSONException {
        NewsList newsListObj = new NewsList();
        ArrayList<NewsBean> appbean = new ArrayList<NewsBean>();

        /* Community Header */
        NewsBean tempHeader = new NewsBean();
        // coverpics is read on every page, although the header bean is added only on page 1, so
        // the key must exist in each page's response.
        JSONArray jArrCoverPics = jObject.getJSONArray("coverpics");
        ArrayList<String> arrCoverImages = new ArrayList<String>();
        for (int j = 0; j < jArrCoverPics.length(); j++) {
            // Each element is turned into text with toString, so a non-string entry is kept as its
            // JSON text.
            arrCoverImages.add(jArrCoverPics.get(j).toString());
        }
        tempHeader.setArrCoverImages(arrCoverImages);
        // The header placeholder goes first so that it sits at index 0 of the page 1 list.
        if (pageNo == 1)
            appbean.add(tempHeader);


        JSONArray jarr = jObject.getJSONArray("communityNews");
        for (int i = 0; i < jarr.length(); i++) {

            /* Add Ads */
            if (pageNo == 1) {
                // Page 1 layout: header at 0, items 0 to 3 at 1 to 4, an empty ad slot at 5, items
                // 4 and 5 at 6 and 7, another slot at 8, then item 6 onward from 9.
                if (i == 4 || i == 6) {
                    NewsBean tempAds = new NewsBean();
                    appbean.add(tempAds);
                }
            }

            NewsBean temp = new NewsBean();
            JSONObject jpbj = jarr.getJSONObject(i);
            temp.setNewsId(jpbj.getString("newsId"));
            temp.setHeading(jpbj.getString("heading"));
            temp.setHeading2(jpbj.getString("heading2"));
            temp.setPath(jpbj.getString("imagePath"));
            temp.setShortDecription(jpbj.getString("shortDescription"));
            temp.setUploadedBy(jpbj.getString("uploadedBy"));
            temp.setUploadDate(jpbj.getString("uploadDate"));
            temp.setViews(jpbj.getString("views"));
            appbean.add(temp);
        }
        newsListObj.setArrNewsList(appbean);
        // Unlike parseVerticalNewsFeed, this reads ads on every page, so each page's response
        // needs an ads array.
        newsListObj.setArrAd(parseAd());

        return newsListObj;
    }

    /**
     * Parse Discussions List
     *
     * @throws JSONException
     */

    public ArrayList<DiscussionBean> parseDiscussionList(int pageNo) throws JSONException {

        ArrayList<DiscussionBean> appbean = new ArrayList<DiscussionBean>();
        // The response key is Discussions with a capital D.
        JSONArray jarr = jObject.getJSONArray("Discussions");

        // The placeholder at index 0 is added only on page 1; later pages append rows with no
        // header.
        if (pageNo == 1) {
            /* Empty item for the Header */
            DiscussionBean tempHeader = new DiscussionBean();
            appbean.add(tempHeader);
        }

        for (int i = 0; i < jarr.length(); i++) {

            /* for Add Ads */
            if (pageNo == 1) {
                // On page 1 an empty bean goes before items 5, 10, 15 and 20; with the header at 0
                // these slots land at 6, 12, 18 and 24.
                if (i == 5 || i == 10 || i == 15 || i == 20) {
                    DiscussionBean tempAds = new DiscussionBean();
                    appbean.add(tempAds);
                }
            }

            DiscussionBean temp = new DiscussionBean();
            JSONObject jObj = jarr.getJSONObject(i);
            temp.setDiscussionId(jObj.getString("discussionId"));
            temp.setTitle(jObj.getString("title"));
            temp.setDiscussion(jObj.getString("discussion"));
            temp.setImagePath(jObj.getString("image_url"));
            temp.setCreatedDate(jObj.getString("createdDate"));
            temp.setHdkuserId(jObj.getString("hdkuserId"));
            temp.setApp(jObj.getString("app"));
            temp.setStatus(jObj.getString("status"));
            temp.setFirstName(jObj.getString("firstName"));
            temp.setProfilePic(jObj.getString("profilePic"));
            temp.setLikeStatus(jObj.getString("isLike"));
            // A JSON null or empty count becomes 0 with the text 0. Otherwise both the int and the
            // formatted text come from getInt, which throws on a non-numeric string.
            if (jObj.getString("discussionReplyCount") != null && !jObj.getString("discussionReplyCount").equalsIgnoreCase("null") && !jObj.getString("discussionReplyCount").equals("")) {
                temp.setReplyCount(jObj.getInt("discussionReplyCount"));
                temp.setReplyCountStr(Utils.parseViews(jObj.getInt("discussionReplyCount")));
            } else {
                temp.setReplyCount(0);
                temp.setReplyCountStr("0");
            }
            // Likes follow the same null and empty fallback as replies.
            if (jObj.getString("likesCount") != null && !jObj.getString("likesCount").equalsIgnoreCase("null") && !jObj.getString("likesCount").equals("")) {
                temp.setLikesCount(jObj.getInt("likesCount"));
                temp.setLikesCountStr(Utils.parseViews(jObj.getInt("likesCount")));
            } else {
                temp.setLikesCount(0);
                temp.setLikesCountStr("0");
            }
            appbean.add(temp);
        }

        /* get the Ads from Original Response*/

        if (pageNo == 1) {
            // Cleared and refilled only on page 1, so the list keeps the page 1 ads; other pages
            // never read the ads array.
            arrAdsGlobal.clear();
            arrAdsGlobal.addAll(parseAd());
        }
        return appbean;
    }

    /**
     * Parse Discussion Details List
     *
     * @throws JSONException
     */

    public ArrayList<DiscussionDetailsBean> parseDiscussionDetails(int pageNo) throws JSONException {

        ArrayList<DiscussionDetailsBean> appbean = new ArrayList<DiscussionDetailsBean>();

        // The discussion header is read only on page 1 and placed at index 0 ahead of the replies;
        // later pages need no discussion object.
        if (pageNo == 1) {
            /* Save the Original Discussion Details*/
            JSONObject jObjDiscussionHeader = jObject.getJSONObject("discussion");
            DiscussionDetailsBean headerObj = new DiscussionDetailsBean();
            headerObj.setDiscussionId(jObjDiscussionHeader.getString("discussionId"));
            headerObj.setTitle(jObjDiscussionHeader.getString("title"));
            headerObj.setDiscussion(jObjDiscussionHeader.getString("discussion"));
            headerObj.setImagePath(jObjDiscussionHeader.getString("image_url"));
            headerObj.setFirstName(jObjDiscussionHeader.getString("firstName"));
            headerObj.setProfilePic(jObjDiscussionHeader.getString("profilePic"));
            headerObj.setCreatedDate(jObjDiscussionHeader.getString("createdDate"));
            headerObj.setLikeStatus(jObjDiscussionHeader.getString("isLike"));

            /* Reply and Like counts */
            if (jObjDiscussionHeader.getString("discussionReplyCount") != null && !jObjDiscussionHeader.getString("discussionReplyCount").equalsIgnoreCase("null") && !jObjDiscussionHeader.getString("discussionReplyCount").equals("")) {
                headerObj.setReplyCount(jObjDiscussionHeader.getInt("discussionReplyCount"));
                headerObj.setReplyCountStr(Utils.parseViews(jObjDiscussionHeader.getInt("discussionReplyCount")));
            } else {
                headerObj.setReplyCount(0);
                headerObj.setReplyCountStr("0");
            }
            // Same null and empty fallback as the reply count.
            if (jObjDiscussionHeader.getString("likesCount") != null && !jObjDiscussionHeader.getString("likesCount").equalsIgnoreCase("null") && !jObjDiscussionHeader.getString("likesCount").equals("")) {
                headerObj.setLikesCount(jObjDiscussionHeader.getInt("likesCount"));
                headerObj.setLikesCountStr(Utils.parseViews(jObjDiscussionHeader.getInt("likesCount")));
            } else {
                headerObj.setLikesCount(0);
                headerObj.setLikesCountStr("0");
            }
            appbean.add(headerObj);
        }

        /*Add Replies */
        JSONArray jArrReplies = jObject.getJSONArray("discussionReplies");
        // Replies follow in response order; each replier's name and picture go into the otherUser
        // fields, which keeps them apart from the header's firstName and profilePic.
        for (int i = 0; i < jArrReplies.length(); i++) {
            DiscussionDetailsBean temp = new DiscussionDetailsBean();
            JSONObject jpbj = jArrReplies.getJSONObject(i);
            temp.setDiscussionId(jpbj.getString("discussionId"));
            temp.setReplyId(jpbj.getString("replyId"));
            temp.setReply(jpbj.getString("reply"));
            temp.setReplyDate(jpbj.getString("replyDate"));
            temp.setApp(jpbj.getString("app"));
            temp.setOtherUserFirstName(jpbj.getString("firstName"));
            temp.setOtherUserProPic(jpbj.getString("profilePic"));
            appbean.add(temp);
        }
        return appbean;
    }

    /**
     * Parse Upload News
     *
     * @throws JSONException
     */
    public ArrayList<NewsBean> parseMyNewsUpload() throws JSONException {

        ArrayList<NewsBean> appbean = new ArrayList<NewsBean>();
        // Each news object of the upload list becomes a NewsBean that keeps its own status.
        JSONArray jarr = jObject.getJSONArray("news");
        for (int i = 0; i < jarr.length(); i++) {
            NewsBean temp = new NewsBean();
            JSONObject jpbj = jarr.getJSONObject(i);
            temp.setNewsId(jpbj.getString("newsId"));
            temp.setHeading(jpbj.getString("heading"));
            temp.setHeading2(jpbj.getString("heading2"));
            temp.setPath(jpbj.getString("imagePath"));
            temp.setUploadedBy(jpbj.getString("uploadedBy"));
            temp.setUploadDate(jpbj.getString("uploadDate"));
            temp.setStatus(jpbj.getString("status"));
            temp.setCategoryName(jpbj.getString("categoryName"));
            temp.setViews(jpbj.getString("views"));
            appbean.add(temp);
        }
        return appbean;
    }

    /**
     *Parse Ads
     *
     * @throws JSONException
     */
    public ArrayList<AdBean> parseAd() throws JSONException {
        ArrayList<AdBean> appbean = new ArrayList<AdBean>();
        // Called by parseNews, parseVerticalNewsFeed, parseNewsFeed and parseDiscussionList. Each
        // call builds a new list from the root ads array, so repeated calls return separate lists
        // with the same content.
        JSONArray jarr = jObject.getJSONArray("ads");
        for (int i = 0; i < jarr.length(); i++) {
            AdBean temp = new AdBean();
            JSONObject jpbj = jarr.getJSONObject(i);
            temp.setAdId(jpbj.getString("adId"));
            temp.setAdType(jpbj.getString("adType"));
            temp.setLogoUrl(jpbj.getString("logoUrl"));
            temp.setHeading(jpbj.getString("heading"));
            temp.setDescription(jpbj.getString("description"));
            temp.setImagePath(jpbj.getString("imagePath"));
            temp.setImageBannerPath(jpbj.getString("imageBannerPath"));
            temp.setAdTargetUrl(jpbj.getString("adTargetUrl"));
            temp.setButtonText(jpbj.getString("buttonText"));
            temp.setStatus(jpbj.getString("status"));
            temp.setPromoText(jpbj.getString("promoText"));
            appbean.add(temp);
        }
        return appbean;
    }

    /**
     *Parse Sponsored Ads
     *
     * @throws JSONException
     */

    public ArrayList<AdBean> parseSponsoredAds() throws JSONException {
        ArrayList<AdBean> appbean = new ArrayList<AdBean>();
        // Reads the same eleven keys as parseAd but from sponsoredAds; of the methods shown, only
        // parseNews calls it.
        JSONArray jarr = jObject.getJSONArray("sponsoredAds");
        for (int i = 0; i < jarr.length(); i++) {
            AdBean temp = new AdBean();
            JSONObject jpbj = jarr.getJSONObject(i);
            temp.setAdId(jpbj.getString("adId"));
            temp.setAdType(jpbj.getString("adType"));
            temp.setLogoUrl(jpbj.getString("logoUrl"));
            temp.setHeading(jpbj.getString("heading"));
            temp.setDescription(jpbj.getString("description"));
            temp.setImagePath(jpbj.getString("imagePath"));
            temp.setImageBannerPath(jpbj.getString("imageBannerPath"));
            temp.setAdTargetUrl(jpbj.getString("adTargetUrl"));
            temp.setButtonText(jpbj.getString("buttonText"));
            temp.setStatus(jpbj.getString("status"));
            temp.setPromoText(jpbj.getString("promoText"));
            appbean.add(temp);
        }
        return appbean;
    }

    /**
     * Parse  Videos
     *
     * @throws JSONException
     */

    public ArrayList<VideoItem> parseVideos() throws JSONException {
        ArrayList<VideoItem> arrItems = new ArrayList<VideoItem>();
        // Each videos object gives a title, description, thumbnail and an id taken from its url.
        JSONArray jArrItems = jObject.getJSONArray("videos");
        for (int i = 0; i < jArrItems.length(); i++) {
            JSONObject jObj = jArrItems.getJSONObject(i);
            VideoItem temp = new VideoItem();
            temp.setTitle(jObj.getString("title"));
            temp.setDescription(jObj.getString("description"));
            temp.setThumbnailURL(jObj.getString("videoThumbnail"));
            // The id is the text after the first embed/ and up to any second one; for a url ending
            // in embed/abc123 the split gives two parts and the id is abc123.
            String[] videoArr = jObj.getString("url").split("embed/");
            // A url with no embed/, or one ending right after it (split drops trailing empty
            // parts), gives a single part and an empty id.
            if (videoArr.length > 1)
                temp.setId(videoArr[1]);
            else
                temp.setId("");
            arrItems.add(temp);

        }
        return arrItems;
    }


}
