package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

import java.util.List;

/**
 * Teacher list reply; the teacher cards arrive under Data.
 */
public class TeacherInfo_ListItem extends BaseVo {

    private List<TeacherInfo_ListItemBean> Data;

    public List<TeacherInfo_ListItemBean> getData() {
        return Data;
    }
}
