/*
 * Response wrapper adding Data, a list of NewsReplyBean, to BaseVo; the sample above shows one
 * reply object per array element.
 */
package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

import java.util.List;

public class NewsReply extends BaseVo {


    /**
     * Data : [{"ID":6,"MainId":5,"ReplyToId":0,"UserId":14,"Content":"我是普通用户123","CreateTime":"2015-04-08 15:28:47","Alias":"test","UserPhoto":"","ReplyTo":"","ReplyToPhoto":"","TextOfReplyTo":""}]
     */

    private List<NewsReplyBean> Data;

    public List<NewsReplyBean> getData() {
        return Data;
    }

}
