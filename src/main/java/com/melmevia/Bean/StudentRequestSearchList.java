package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

import java.util.List;

/**
 * Reply of the student request search; the rows arrive under Data.
 */
public class StudentRequestSearchList extends BaseVo {

    private List<StudentRequestSearchItemBean> Data;

    public List<StudentRequestSearchItemBean> getData() {
        return Data;
    }
}
