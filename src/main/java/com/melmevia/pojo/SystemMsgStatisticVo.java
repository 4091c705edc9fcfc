/*
 * Immutable summary for one message type, filled in a single constructor call: how many messages
 * of that type are unread, plus the content and time text of the latest one.
 */
package com.melmevia.pojo;

/**
 * 某一类系统消息的统计(由 CitiesDBHelper.getSystemStatisticInfo 给出):
 * 未读数, 最后一条的内容和时间.
 */
public class SystemMsgStatisticVo {

    /**
     * This is an int, while SystemMessage keeps the type as a string from "1" to "4", so matching
     * needs a conversion; for example, Integer.parseInt("2") gives 2.
     */
    private int messagetype;
    private int unreadcount;
    private String lastmessagecontent;
    private String lastcreatetimestr;

    public SystemMsgStatisticVo(int messagetype, int unreadcount, String lastmessagecontent, String lastcreatetimestr) {
        this.messagetype = messagetype;
        this.unreadcount = unreadcount;
        this.lastmessagecontent = lastmessagecontent;
        this.lastcreatetimestr = lastcreatetimestr;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public String getLastmessagecontent() {
        return lastmessagecontent;
    }

    public String getLastcreatetimestr() {
        return lastcreatetimestr;
    }
}
