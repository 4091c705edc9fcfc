/*
 * Read-only detail of one lesson or order, delivered under TeacherRequestViewVo.Data. It carries
 * the teacher's profile and verification codes, and the lesson's grade, subject, place, prices and
 * places. It also holds a 7-by-3 grid of booleans for the weekly schedule. When Virsual is true,
 * the request the lesson stands for sits in the nested StudentRequest. Codes such as EducationId,
 * RanksId, PublishType and OrderStatus are ints that screens map to text or to visibility.
 */
package com.melmevia.pojo;

import java.io.Serializable;

/**
 * Detail of a lesson or an order for one: the teacher, the lesson and its week plan.
 */
public class TeacherRequestItemVo implements Serializable {

    /**
     * There is no equals override here, unlike the row classes, so Id is not used for identity.
     */
    private int Id;
    private int LessionId;
    private String BuyOrderNo;
    /**
     * True for a virtual publication (虚拟发布), made from a student's request held in StudentRequest.
     */
    private boolean Virsual;
    /**
     * May be null.
     */
    private StudentRequestItemVo StudentRequest;
    /**
     * 1 = class lesson, otherwise one-to-one.
     */
    private int PublishType;
    /**
     * 50 and 60 hide the submit button.
     */
    private int OrderStatus;
    private String Name;
    /**
     * The key keeps this spelling.
     */
    private String TearcherSex;
    private String ImgUrl;
    /**
     * TeacherTel and OrderTel are independent phone strings; nothing here chooses between them.
     */
    private String TeacherTel;
    private String OrderTel;
    private int EducationId;
    private int RanksId;
    private String GraduateSchool;
    private int WorkYears;
    private String WorkExperience;
    private int HonestyScore;
    private double AwayBy;
    /**
     * These are five verification codes, one more than TeacherInfoItemVo carries:
     * ConfirmEducationStatus has no counterpart there. Code shared by the two profiles cannot
     * assume the same set.
     */
    private int ConfirmIDCardStatus;
    private int ConfirmEducationStatus;
    private int ConfirmDegreeStatus;
    private int ConfirmQualificationStatus;
    private int ConfirmRankStatus;
    private String GradeName;
    private String SubjectName;
    private String CurrAddress;
    private String Location;
    private String LessonDescript;
    private String TeacherRemark;
    private String PublicTimeStr;
    private String StartTimeStr;
    private String EndTimeStr;
    /**
     * Price and RealPrice are independent doubles; nothing here derives one from the other.
     */
    private double Price;
    private double RealPrice;
    /**
     * Places in all, as a whole number in text.
     */
    private String StudentNum;
    /**
     * Places left.
     */
    private int LefNum;
    /**
     * WeekDayD_S: day D (1 = Monday) in band S (1 morning, 2 afternoon, 3 evening).
     */
    private boolean WeekDay1_1;
    private boolean WeekDay1_2;
    private boolean WeekDay1_3;
    private boolean WeekDay2_1;
    private boolean WeekDay2_2;
    private boolean WeekDay2_3;
    private boolean WeekDay3_1;
    private boolean WeekDay3_2;
    private boolean WeekDay3_3;
    private boolean WeekDay4_1;
    private boolean WeekDay4_2;
    private boolean WeekDay4_3;
    private boolean WeekDay5_1;
    private boolean WeekDay5_2;
    private boolean WeekDay5_3;
    private boolean WeekDay6_1;
    private boolean WeekDay6_2;
    private boolean WeekDay6_3;
    private boolean WeekDay7_1;
    private boolean WeekDay7_2;
    private boolean WeekDay7_3;

    public int getId() {
        return Id;
    }

    public int getLessionId() {
        return LessionId;
    }

    public String getBuyOrderNo() {
        return BuyOrderNo;
    }

    /**
     * When this is true, getStudentRequest holds the request the lesson was made from, so the
     * student's fields, times and prices can be read from there.
     */
    public boolean isVirsual() {
        return Virsual;
    }

    public StudentRequestItemVo getStudentRequest() {
        return StudentRequest;
    }

    /**
     * This is an int here, while CourseItemVo keeps PublishType as the string "1". The
     * class-lesson check is therefore PublishType == 1 here and "1".equals(...) there.
     */
    public int getPublishType() {
        return PublishType;
    }

    /**
     * Only 50 and 60 hide the submit button; any other value, including 0 when unset, leaves it
     * shown.
     */
    public int getOrderStatus() {
        return OrderStatus;
    }

    public String getName() {
        return Name;
    }

    /**
     * The getter keeps the key's spelling as well, so there is no getTeacherSex.
     */
    public String getTearcherSex() {
        return TearcherSex;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getTeacherTel() {
        return TeacherTel;
    }

    public String getOrderTel() {
        return OrderTel;
    }

    public int getEducationId() {
        return EducationId;
    }

    public int getRanksId() {
        return RanksId;
    }

    public String getGraduateSchool() {
        return GraduateSchool;
    }

    public int getWorkYears() {
        return WorkYears;
    }

    public String getWorkExperience() {
        return WorkExperience;
    }

    public int getHonestyScore() {
        return HonestyScore;
    }

    public double getAwayBy() {
        return AwayBy;
    }

    public int getConfirmIDCardStatus() {
        return ConfirmIDCardStatus;
    }

    public int getConfirmEducationStatus() {
        return ConfirmEducationStatus;
    }

    public int getConfirmDegreeStatus() {
        return ConfirmDegreeStatus;
    }

    public int getConfirmQualificationStatus() {
        return ConfirmQualificationStatus;
    }

    public int getConfirmRankStatus() {
        return ConfirmRankStatus;
    }

    public String getGradeName() {
        return GradeName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getCurrAddress() {
        return CurrAddress;
    }

    public String getLocation() {
        return Location;
    }

    public String getLessonDescript() {
        return LessonDescript;
    }

    public String getTeacherRemark() {
        return TeacherRemark;
    }

    public String getPublicTimeStr() {
        return PublicTimeStr;
    }

    public String getStartTimeStr() {
        return StartTimeStr;
    }

    public String getEndTimeStr() {
        return EndTimeStr;
    }

    public double getPrice() {
        return Price;
    }

    public double getRealPrice() {
        return RealPrice;
    }

    /**
     * This returns text, so counting the places taken needs a parse. With StudentNum "5" and
     * LefNum 2, Integer.parseInt("5") - 2 gives 3 taken. A null or non-numeric value makes
     * parseInt throw NumberFormatException.
     */
    public String getStudentNum() {
        return StudentNum;
    }

    public int getLefNum() {
        return LefNum;
    }

    /**
     * There is one getter per flag, 21 in all, with no indexed access. For example, Wednesday
     * afternoon is day 3, band 2, so isWeekDay3_2, and Sunday evening is isWeekDay7_3.
     */
    public boolean isWeekDay1_1() {
        return WeekDay1_1;
    }

    public boolean isWeekDay1_2() {
        return WeekDay1_2;
    }

    public boolean isWeekDay1_3() {
        return WeekDay1_3;
    }

    public boolean isWeekDay2_1() {
        return WeekDay2_1;
    }

    public boolean isWeekDay2_2() {
        return WeekDay2_2;
    }

    public boolean isWeekDay2_3() {
        return WeekDay2_3;
    }

    public boolean isWeekDay3_1() {
        return WeekDay3_1;
    }

    public boolean isWeekDay3_2() {
        return WeekDay3_2;
    }

    public boolean isWeekDay3_3() {
        return WeekDay3_3;
    }

    public boolean isWeekDay4_1() {
        return WeekDay4_1;
    }

    public boolean isWeekDay4_2() {
        return WeekDay4_2;
    }

    public boolean isWeekDay4_3() {
        return WeekDay4_3;
    }

    public boolean isWeekDay5_1() {
        return WeekDay5_1;
    }

    public boolean isWeekDay5_2() {
        return WeekDay5_2;
    }

    public boolean isWeekDay5_3() {
        return WeekDay5_3;
    }

    public boolean isWeekDay6_1() {
        return WeekDay6_1;
    }

    public boolean isWeekDay6_2() {
        return WeekDay6_2;
    }

    public boolean isWeekDay6_3() {
        return WeekDay6_3;
    }

    public boolean isWeekDay7_1() {
        return WeekDay7_1;
    }

    public boolean isWeekDay7_2() {
        return WeekDay7_2;
    }

    public boolean isWeekDay7_3() {
        return WeekDay7_3;
    }
}
