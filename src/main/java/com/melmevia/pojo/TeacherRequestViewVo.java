package com.melmevia.pojo;

/**
 * Lesson or order detail reply; the detail arrives under Data.
 */
public class TeacherRequestViewVo extends BaseVo {

    private TeacherRequestItemVo Data;

    public TeacherRequestItemVo getData() {
        return Data;
    }
}
