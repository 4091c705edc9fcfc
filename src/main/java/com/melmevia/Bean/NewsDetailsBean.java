/*
 * Detailed news record with the same fields as NewsListItemBean plus ReplyList, a list of
 * NewsReplyBean, which is also the element type NewsReply uses. Fields have getters only and are
 * bound by name from the response keys, so renaming one stops its key from binding.
 */
package com.melmevia.Bean;

import java.util.List;

public class NewsDetailsBean {

    /**
     * ID : 6
     * Title : bbbbbbbbbbbbbbb
     * Content : aaaaaaaaaaaa
     * ContentFormat : aaaaaaaaaaaaa
     * Source : aaaaaaaaaaaa
     * Writer : aaaaaaaaaaa
     * NewsTime : 2015-05-12 17:02:25
     * CreateTime : 2015-05-12 17:01:54
     * Recorder : newsadmin
     * ClickCount : 0
     * ReplyCount : 0
     * NewsPhotoList : ["imgUrl1","imgUrl2","imgUrl3"]
     */

    private long ID;
    private String Title;
    private String Content;
    private String ContentFormat;
    private String Source;
    private String Writer;
    private String NewsTime;
    private String CreateTime;
    private String Recorder;
    /**
     * ClickCount and ReplyCount are primitive ints, so a missing key reads as 0.
     */
    private int ClickCount;
    private int ReplyCount;
    /**
     * NewsPhotoList holds plain strings, one per photo, as the sample shows.
     */
    private List<String> NewsPhotoList;
    /**
     * Left null when the response omits ReplyList, so iterating it needs a null check.
     */
    private List<NewsReplyBean> ReplyList;

    public long getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }

    public String getContentFormat() {
        return ContentFormat;
    }

    public String getSource() {
        return Source;
    }

    public String getWriter() {
        return Writer;
    }

    public String getNewsTime() {
        return NewsTime;
    }


    public String getCreateTime() {
        return CreateTime;
    }

    public String getRecorder() {
        return Recorder;
    }

    public int getClickCount() {
        return ClickCount;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public List<String> getNewsPhotoList() {
        return NewsPhotoList;
    }

    public List<NewsReplyBean> getReplyList() {
        return ReplyList;
    }
}
