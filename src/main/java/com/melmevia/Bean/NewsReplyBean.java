/*
 * One reply to a news item, read from a response; fields are bound by key name and exposed through
 * getters only.
 */
package com.melmevia.Bean;

public class NewsReplyBean {

    /**
     * ID : 6
     * MainId : 5
     * ReplyToId : 0
     * UserId : 14
     * Content : 我是普通用户123
     * CreateTime : 2015-04-08 15:28:47
     * Alias : test
     * UserPhoto :
     * ReplyTo :
     * ReplyToPhoto :
     * TextOfReplyTo :
     */

    private long ID;
    /**
     * The ids are primitive long, so a missing key reads as 0 and cannot be told apart from an
     * explicit 0 such as the sample's ReplyToId.
     */
    private long MainId;
    private long ReplyToId;
    private long UserId;
    private String Content;
    private String CreateTime;
    private String Alias;
    /**
     * The photo and reply-to strings can be empty, as in the sample, so display code cannot assume
     * they hold content.
     */
    private String UserPhoto;
    private String ReplyTo;
    private String ReplyToPhoto;
    private String TextOfReplyTo;

    public long getID() {
        return ID;
    }

    public long getMainId() {
        return MainId;
    }

    public long getReplyToId() {
        return ReplyToId;
    }

    public long getUserId() {
        return UserId;
    }

    public String getContent() {
        return Content;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getAlias() {
        return Alias;
    }

    public String getUserPhoto() {
        return UserPhoto;
    }

    public String getReplyTo() {
        return ReplyTo;
    }

    public String getReplyToPhoto() {
        return ReplyToPhoto;
    }

    public String getTextOfReplyTo() {
        return TextOfReplyTo;
    }
}
