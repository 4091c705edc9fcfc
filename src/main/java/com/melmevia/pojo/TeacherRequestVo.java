package com.melmevia.pojo;

import com.melmevia.Bean.TeacherInfo_ListItem;

/**
 * Reply of ClassMessage/SearchClass. The list screen reads it as a TeacherInfo_ListItem, so it
 * has that shape: result_code, msg and the rows under Data.
 */
public class TeacherRequestVo extends TeacherInfo_ListItem {
}
