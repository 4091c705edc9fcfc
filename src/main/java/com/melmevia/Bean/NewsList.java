/*
 * Response wrapper adding a list of NewsListItemBean summaries to BaseVo.
 */
package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

import java.util.List;

public class NewsList extends BaseVo {


    private List<NewsListItemBean> Data;

    public List<NewsListItemBean> getData() {
        return Data;
    }
}
