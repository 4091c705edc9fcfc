package com.melmevia.pojo;

/**
 * Student profile reply; the profile arrives under Data.
 */
public class StudentInfoVo extends BaseVo {

    private StudentParentItemVo Data;

    public StudentParentItemVo getData() {
        return Data;
    }
}
