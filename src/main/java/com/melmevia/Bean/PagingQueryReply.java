/*
 * Parameter object for fetching one page of replies to a news item. It is written through setters
 * only and read by reflection-based serialization, and unset ints go out as 0.
 */
package com.melmevia.Bean;

public class PagingQueryReply {

    /**
     * NewsId : 6
     * ReplyListPageNo : 1
     * ReplyListPageSize : 10
     */

    private long NewsId;
    private int ReplyListPageNo;
    private int ReplyListPageSize;

    public void setNewsId(long NewsId) {
        this.NewsId = NewsId;
    }

    public void setReplyListPageNo(int ReplyListPageNo) {
        this.ReplyListPageNo = ReplyListPageNo;
    }

    public void setReplyListPageSize(int ReplyListPageSize) {
        this.ReplyListPageSize = ReplyListPageSize;
    }
}
