/*
 * Read-only detail of one student request together with the student's own profile fields. It
 * appears as the rows of StudentRequestVo.Data, as StudentRequestViewVo.Publish and as
 * TeacherRequestItemVo.StudentRequest. Unlike the other row types it has no equals override, and
 * its Id and UserId are strings.
 */
package com.melmevia.pojo;

import java.io.Serializable;

/**
 * A request a student published, with the student's own details.
 */
public class StudentRequestItemVo implements Serializable {

    private String Id;
    private String UserId;
    private String HeadImgUrl;
    private String Name;
    private String Signature;
    private String Sex;
    private String SchoolName;
    private String GradeName;
    private String SubjectName;
    /**
     * StartTime/EndTime and StartTimeStr/EndTimeStr are kept side by side as separate strings;
     * nothing here derives one pair from the other.
     */
    private String StartTime;
    private String EndTime;
    private String StartTimeStr;
    private String EndTimeStr;
    /**
     * Required teacher sex; "" means any. Must not be null.
     */
    private String TeacherSex;
    /**
     * 0 双方协商, 1 老师上门, 2 老师提供.
     */
    private int PositionMode;
    private String Location;
    /**
     * Price and MinPrice are doubles, so a value of 100 becomes the text 100.0 when turned into a
     * string with String.valueOf.
     */
    private double Price;
    private double MinPrice;
    private String LessonDescript;

    public String getId() {
        return Id;
    }

    public String getUserId() {
        return UserId;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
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

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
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

    public String getLocation() {
        return Location;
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
