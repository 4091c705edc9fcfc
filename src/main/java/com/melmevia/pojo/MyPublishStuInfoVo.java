package com.melmevia.pojo;

import java.util.List;

/**
 * Reply listing the student's own published requests under Data.
 */
public class MyPublishStuInfoVo extends BaseVo {

    private List<MyPublishStuItemVo> Data;

    public List<MyPublishStuItemVo> getData() {
        return Data;
    }
}
