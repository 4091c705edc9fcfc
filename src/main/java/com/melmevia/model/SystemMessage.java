/*
 * Mutable bean for one cached system message, one row of the SYSTEM_MESSAGE table. Its fields
 * mirror those of SystemMessageItemVo, all kept as strings. It adds the owning userid and the
 * isread flag, which the server reply does not carry, so a cached row can be filtered by user and
 * counted as unread.
 */
package com.melmevia.model;

/**
 * 系统消息缓存(表 SYSTEM_MESSAGE). messagetype: "1" 预约, "2" 评价, "3" 到账, "4" 系统.
 * isread 为 false 的消息计入未读数.
 */
public class SystemMessage {

    private String userid;
    private String messageid;
    private String messagetype;
    private String messagecontent;
    /**
     * createtime and createtimestr are two separate strings kept as received; nothing here parses,
     * compares or derives one from the other.
     */
    private String createtime;
    private String createtimestr;
    private String dataid;
    private String dataid2;
    private String sender;
    /**
     * A new object starts with false, so it counts as unread until setIsread(true) is called.
     */
    private boolean isread;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public String getMessagecontent() {
        return messagecontent;
    }

    public void setMessagecontent(String messagecontent) {
        this.messagecontent = messagecontent;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreatetimestr() {
        return createtimestr;
    }

    public void setCreatetimestr(String createtimestr) {
        this.createtimestr = createtimestr;
    }

    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public String getDataid2() {
        return dataid2;
    }

    public void setDataid2(String dataid2) {
        this.dataid2 = dataid2;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public boolean getIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }
}
