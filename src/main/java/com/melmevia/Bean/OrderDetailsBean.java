/*
 * Serializable record of one order's details: teacher, subject and grade, pricing, location,
 * dates, lesson schedule and reviews. Values are bound by key name from a response and read
 * through getters; there are no setters. Writing it with Java serialization also writes the nested
 * lists, so their elements must be Serializable too.
 */
package com.melmevia.Bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailsBean implements Serializable{

    /**
     * id : 10
     TeacherId
     TeacherName
     TeacherTel

     Subjectname
     Gradename

     Price
     LocationProvince
     Location

     BuyOrderNo

     RealPrice
     LessionNum
     OrderStatus
     OrderId
     OrderName
     OrderTel
     */

    private int id;
    /**
     * TeacherId, OrderId, LessionId and OrderNum are int and default to 0 when their key is
     * absent.
     */
    private int TeacherId;
    private String TeacherName;
    private String TeacherTel;
    private String Subjectname;
    private String Gradename;
    /**
     * Price, RealPrice and Commision are doubles taken as sent; nothing here derives one from
     * another.
     */
    private double Price;
    private String LocationProvince;
    private String Location;
    private String BuyOrderNo;
    private double RealPrice;
    /**
     * LessionNum is double rather than int, so a fractional lesson count survives binding.
     */
    private double LessionNum;
    private String OrderStatus;
    private int OrderId;
    private String OrderName;
    private String OrderTel;
    /**
     * Begin and end dates arrive as preformatted strings and are not parsed here.
     */
    private String BeginDateStr;
    private String EndDateStr;
    private String PublishType;
    private int LessionId;
    private int OrderNum;
    private double Commision;
    private String ClassAddress;
    /**
     * PositionMode is an int whose getter sits at the end of the class; its values are not
     * interpreted here.
     */
    private int PositionMode;


    public int getId() {
        return id;
    }

    public int getTeacherId() {
        return TeacherId;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public String getTeacherTel() {
        return TeacherTel;
    }

    public String getSubjectname() {
        return Subjectname;
    }

    public String getGradename() {
        return Gradename;
    }

    public double getPrice() {
        return Price;
    }

    public String getLocationProvince() {
        return LocationProvince;
    }

    public String getLocation() {
        return Location;
    }

    public String getBuyOrderNo() {
        return BuyOrderNo;
    }

    public double getRealPrice() {
        return RealPrice;
    }

    public double getLessionNum() {
        return LessionNum;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    public int getOrderId() {
        return OrderId;
    }

    public String getOrderName() {
        return OrderName;
    }

    public String getOrderTel() {
        return OrderTel;
    }

    public String getBeginDateStr() {
        return BeginDateStr;
    }

    public String getEndDateStr() {
        return EndDateStr;
    }

    public String getPublishType() {
        return PublishType;
    }

    public int getLessionId() {
        return LessionId;
    }


    public int getOrderNum() {
        return OrderNum;
    }

    public double getCommision() {
        return Commision;
    }

    public String getClassAddress() {
        return ClassAddress;
    }
    /**
     * DayTimeSecList : [{"LessonTime":"2030-10-22 17:00:00","LessonCount":2},{"LessonTime":"2030-10-23 17:00:01","LessonCount":2}]
     * SelectedTimeSec : [{"LessonTime":"9,15,21","WeeksId":"3"},{"LessonTime":"12","WeeksId":"6"}]
     * OrderStatusName :
     * Reviews : [{"LevelValue":"3","ClassSituation":"无","CreateTime":"","BuyOrderNo":"","ImageUrl":"","Benefit_Os":"上课期间会反馈学生们的情况，用心指导。","DoesContinue":2,"IsFinishC":0,"Benefit_OsId":3,"Id":0,"ClassContinueId":0,"PlanId":0},{"LevelValue":"3","ClassSituation":"好","CreateTime":"","BuyOrderNo":"","ImageUrl":"","Benefit_Os":"上课期间会反馈学生们的情况，用心指导。","DoesContinue":2,"IsFinishC":0,"Benefit_OsId":3,"Id":0,"ClassContinueId":0,"PlanId":0}]
     */


    private List<DayTimeSec> DayTimeSecList;

    /**
     * OrderStatusName is a text label kept beside the raw OrderStatus string; the sample shows it
     * may be empty.
     */
    private String OrderStatusName;

    private List<WriteCommentBean> Reviews;

    /**
     * Each element holds a chosen weekly slot; per the sample, its LessonTime can be a
     * comma-separated string of several values.
     */
    private List<OneToOneSelectedTime> SelectedTimeSec;


    /**
     * Null when the response has no DayTimeSecList key, so callers need a null check before
     * iterating.
     */
    public List<DayTimeSec> getDayTimeSecList() {
        return DayTimeSecList;
    }

    public List<OneToOneSelectedTime> getSelectedTimeSec() {
        return SelectedTimeSec;
    }

    public String getOrderStatusName() {
        return OrderStatusName;
    }

    public int getPositionMode() {
        return PositionMode;
    }
}
