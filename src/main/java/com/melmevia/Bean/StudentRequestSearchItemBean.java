/*
 * Holds one search row as read-only fields; StudentRequestSearchListAdapter reads it to fill a row
 * and to build the StudentRequestEvent of the row button.
 */
package com.melmevia.Bean;

import java.io.Serializable;

/**
 * One search result row: a student's request and the student's details.
 */
public class StudentRequestSearchItemBean implements Serializable {

    /**
     * Kept as text and posted unchanged as the event's id, so it is never parsed here.
     */
    private String LessionId;
    private String ImgUrl;
    private String Name;
    private String Signature;
    private String Sex;
    private String SchoolName;
    private String GradeName;
    private String SubjectName;
    /**
     * Start and end arrive as ready text; the row shows them unparsed as StartTimeStr, then 至,
     * then EndTimeStr.
     */
    private String StartTimeStr;
    private String EndTimeStr;
    /**
     * Required teacher sex; "" means any.
     */
    private String TeacherSex;
    /**
     * 0 双方协商, 1 老师上门, 2 老师提供.
     */
    private int PositionMode;
    private String CurrAddress;
    /**
     * Price is the top and MinPrice the bottom of the shown hourly range; with MinPrice 50 and
     * Price 80 the row joins the two formatted values with "-" and adds 元/小时.
     */
    private double Price;
    private double MinPrice;
    private String LessonDescript;

    public String getLessionId() {
        return LessionId;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getName() {
        return Name;
    }

    public String getSignature() {
        return Signature;
    }

    public String getSex() {
        return Sex;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public String getGradeName() {
        return GradeName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getStartTimeStr() {
        return StartTimeStr;
    }

    public String getEndTimeStr() {
        return EndTimeStr;
    }

    public String getTeacherSex() {
        return TeacherSex;
    }

    public int getPositionMode() {
        return PositionMode;
    }

    public String getCurrAddress() {
        return CurrAddress;
    }

    public double getPrice() {
        return Price;
    }

    public double getMinPrice() {
        return MinPrice;
    }

    public String getLessonDescript() {
        return LessonDescript;
    }
}
