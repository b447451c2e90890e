/*
 * Carries one notification as plain fields that are set and read through getter and setter pairs,
 * with no validation or conversion anywhere.
 */
package com.syrozo.kumaraswamy.bean;

/**
 * One entry of the notification list; type is the push type (10, 15, 20, 30, 40 or 50).
 */
public class NotificationsBean {
    private String notificationId;
    private String notification;
    private String imagePath;
    /**
     * The only int field; all the others are Strings. The setter stores any int, so nothing here
     * limits the value to the listed push types.
     */
    private int type;
    private String description;
    /**
     * Kept as a String, and nothing here checks it against type.
     */
    private String targetId;
    /**
     * Stored as the raw String it was given, so it is neither parsed nor checked for a date format
     * here.
     */
    private String createDate;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
