package com.melmevia.Bean;

/**
 * Parameter object for posting a reply; ReplyToId is a String here, although NewsReplyBean reads
 * the same key as a long.
 */
public class PostNewsReplyAddParam {
    private long MainId;
    private String ReplyToId;
    private long UserId;
    private String Content;

    public void setMainId(long mainId) {
        MainId = mainId;
    }

    public void setReplyToId(String replyToId) {
        ReplyToId = replyToId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setContent(String content) {
        Content = content;
    }
}
