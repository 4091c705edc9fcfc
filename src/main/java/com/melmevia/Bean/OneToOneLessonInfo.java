package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

import java.util.List;

/**
 * Reply listing a teacher's one-to-one lessons under Data.
 */
public class OneToOneLessonInfo extends BaseVo {

    private List<Model1v1ClassSettingBean> Data;

    public List<Model1v1ClassSettingBean> getData() {
        return Data;
    }
}
