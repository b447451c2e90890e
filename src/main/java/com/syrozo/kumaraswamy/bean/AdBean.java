/*
 * Holds eleven text fields of an advertisement, each behind a plain getter and setter with no
 * checks or conversions. Any field not set reads as null, and values come back exactly as stored.
 */
package com.syrozo.kumaraswamy.bean;

/**
 * An advertisement as the server sends it.
 */
public class AdBean {
    /**
     * The id is kept as a String, so comparisons need equals, not ==.
     */
    private String adId;
    private String adType;
    private String logoUrl;
    private String heading;
    private String description;
    /**
     * imagePath and imageBannerPath are independent; setting one never fills the other.
     */
    private String imagePath;
    private String imageBannerPath;
    /**
     * Stored as plain text; nothing here checks that it forms a usable address.
     */
    private String adTargetUrl;
    private String buttonText;
    /**
     * Any string is accepted; no set of allowed values is enforced here.
     */
    private String status;
    /**
     * promoText and buttonText are separate from heading and description, and nothing here falls
     * back from one to another when a field is null.
     */
    private String promoText;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageBannerPath() {
        return imageBannerPath;
    }

    public void setImageBannerPath(String imageBannerPath) {
        this.imageBannerPath = imageBannerPath;
    }

    public String getAdTargetUrl() {
        return adTargetUrl;
    }

    public void setAdTargetUrl(String adTargetUrl) {
        this.adTargetUrl = adTargetUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }
}
