package com.syrozo.kumaraswamy.bean;

/**
 * A row of the discussion details list: row 0 of page 1 is the discussion itself, the others
 * are replies. It is a DiscussionBean with the reply fields added.
 */
public class DiscussionDetailsBean extends DiscussionBean {
    private String replyId;
    private String reply;
    private String replyDate;
    private String otherUserFirstName;
    private String otherUserProPic;

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }

    public String getOtherUserFirstName() {
        return otherUserFirstName;
    }

    public void setOtherUserFirstName(String otherUserFirstName) {
        this.otherUserFirstName = otherUserFirstName;
    }

    public String getOtherUserProPic() {
        return otherUserProPic;
    }

    public void setOtherUserProPic(String otherUserProPic) {
        this.otherUserProPic = otherUserProPic;
    }
}
