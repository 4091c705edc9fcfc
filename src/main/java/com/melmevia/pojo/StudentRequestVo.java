package com.melmevia.pojo;

import java.util.List;

/**
 * Latest student requests; the rows arrive under Data.
 */
public class StudentRequestVo extends BaseVo {

    private List<StudentRequestItemVo> Data;

    public List<StudentRequestItemVo> getData() {
        return Data;
    }
}
