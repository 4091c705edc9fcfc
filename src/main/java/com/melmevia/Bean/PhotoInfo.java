package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

import java.util.List;

/**
 * Album reply; the photos arrive under Data.
 */
public class PhotoInfo extends BaseVo {

    private List<PhotoInfoBean> Data;

    public List<PhotoInfoBean> getData() {
        return Data;
    }
}
