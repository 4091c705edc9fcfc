/*
 * Holds one student's demand order: owner, subject, grade, pricing, location, schedule and status
 * fields. It declares no constructor or accessors, so its private fields can only be set or read
 * by reflection, such as a JSON binder matching their names.
 */
package com.melmevia.Bean;

import com.melmevia.pojo.StudentParentItemVo;

/**
 * 学生订单描述
 */
public class StudentsDemandDetailBean {

    private String result_code;
    /*订单编号*/
    private String StudentNum;
    private String OrderNo;
    private String latitude;
    private String LocationArea;
    private String longitude;
    private int RanksId;
    /**
     * HasOrder is a primitive boolean, so a missing key reads as false.
     */
    private boolean HasOrder;
    /**
     * Several times come in pairs, a raw value and a *Str text form, such as startTime and
     * startTimeStr.
     */
    private String startTime;
    private String userId;
    private String username;
    private String startTimeStr;
    /*需求价格*/
    private int price;
    private int CustomerNum;
    /*科目名称*/
    private String subjectName;
    private String locationCity;
    private String IntroduceSelf;
    private int ProvinceId;
    private int cityId;
    private int AreaId;
    /*0不限 1男 2女*/
    private String teacherSex;

    private String Token;
    private int min_workyears;
    private int start_leve;
    private String Rank;
    private String creatTimeStr;
    private String createTime;
    private String endTimeStr;
    private String endTime;
    private String gradeId;
    /*年级名称*/
    private String gradeName;
    private String id;
    private StudentParentItemVo studentInfo;
    // 1 发布中；2匹配中；3投诉冻结；4报名/应聘中; 5沟通中；6上课进行中；7交易完成；8收藏中；9拉黑中
    private int status;
    private String subjectId;

    private String WeekDays;
    private String title;
    private String ImgUrl;
    private int positionMode;
    private int HonestyScore;
    private int minPrice;
    private int AddressZ;
    private String LocationProvince;
    //订单描述
    private String lessonDescript;
    private String location;
}
