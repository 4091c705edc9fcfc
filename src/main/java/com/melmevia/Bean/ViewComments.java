/*
 * Response wrapper adding a list of ViewCommentsBean records to BaseVo.
 */
package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

import java.util.List;

public class ViewComments extends BaseVo {


    private List<ViewCommentsBean> Data;

    public List<ViewCommentsBean> getData() {
        return Data;
    }
}
