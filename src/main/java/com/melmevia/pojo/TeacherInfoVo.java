package com.melmevia.pojo;

/**
 * Teacher profile reply; the profile arrives under Data.
 */
public class TeacherInfoVo extends BaseVo {

    private TeacherInfoItemVo Data;

    public TeacherInfoItemVo getData() {
        return Data;
    }
}
