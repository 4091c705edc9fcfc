package com.melmevia.pojo;

import java.util.List;

/**
 * Order list reply; the orders arrive under Data.
 */
public class OrderResultVo extends BaseVo {

    private List<CourseItemVo> Data;

    public List<CourseItemVo> getData() {
        return Data;
    }
}
