package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

/**
 * Teacher detail reply; the detail arrives under Data.
 */
public class TeacherDetailInfo extends BaseVo {

    private TeacherDetailInfoBean Data;

    public TeacherDetailInfoBean getData() {
        return Data;
    }
}
