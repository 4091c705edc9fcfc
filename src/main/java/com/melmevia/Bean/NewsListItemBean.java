/*
 * Summary record for one news item in a list response, matching NewsDetailsBean but without its
 * reply list. All fields are private with getters only, so they are filled by name-based binding
 * from keys like those in the sample.
 */
package com.melmevia.Bean;

import java.util.List;

public class NewsListItemBean {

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
    /**
     * NewsTime and CreateTime stay as text in the format the server sends and are not parsed here.
     */
    private String Title;
    private String Content;
    private String ContentFormat;
    private String Source;
    private String Writer;
    private String NewsTime;
    private String CreateTime;
    private String Recorder;
    /**
     * The counts are primitive ints, so absent values read as 0.
     */
    private int ClickCount;
    private int ReplyCount;
    /**
     * Null when the key is absent from the response.
     */
    private List<String> NewsPhotoList;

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
}
