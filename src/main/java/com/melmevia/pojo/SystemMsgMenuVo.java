package com.melmevia.pojo;

/**
 * One row of the message menu: message type id (1..4), icon, title, last message, its time and
 * the unread count.
 */
public class SystemMsgMenuVo {

    private int id;
    private int resid;
    private String title;
    private String subtitle;
    private String pubtime;
    private int unreadcount;

    public SystemMsgMenuVo(int id, int resid, String title, String subtitle, String pubtime, int unreadcount) {
        this.id = id;
        this.resid = resid;
        this.title = title;
        this.subtitle = subtitle;
        this.pubtime = pubtime;
        this.unreadcount = unreadcount;
    }

    public int getId() {
        return id;
    }

    public int getResid() {
        return resid;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPubtime() {
        return pubtime;
    }

    public int getUnreadcount() {
        return unreadcount;
    }
}
