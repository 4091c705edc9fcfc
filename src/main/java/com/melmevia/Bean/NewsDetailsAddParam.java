/*
 * Parameter object naming a news item and a reply page size; it has setters only, so its fields
 * are read solely by reflection-based serialization.
 */
package com.melmevia.Bean;

public class NewsDetailsAddParam {

    /**
     * NewsId : 6
     * ReplyListPageSize : 0
     */

    private long NewsId;
    private int ReplyListPageSize;

    public void setNewsId(long NewsId) {
        this.NewsId = NewsId;
    }

    public void setReplyListPageSize(int ReplyListPageSize) {
        this.ReplyListPageSize = ReplyListPageSize;
    }
}
