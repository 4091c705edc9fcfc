/*
 * Carries one one-to-one lesson through get and set pairs. OneToOneLessonInfo and
 * TeacherDetailInfoBean list it, and it is the row type of Model1v1PostAdapter, where lessons are
 * added and replaced.
 */
package com.melmevia.Bean;

import java.io.Serializable;

/**
 * A teacher's one-to-one lesson. Id is -1 for a lesson not saved yet. A price of 0.0 means that
 * way of meeting is not offered.
 */
public class Model1v1ClassSettingBean implements Serializable {

    /**
     * This is the only id with a setter, so code can change a lesson from -1 to a stored id in
     * place.
     */
    private int Id;
    private String LessonTitle;
    /**
     * GradeId and SubjectId have no setters, so a lesson made with new and filled through setters
     * keeps both at 0 while its names are set.
     */
    private int GradeId;
    private String GradeName;
    private int SubjectId;
    private String SubjectName;
    private String Description;
    private String ClassAddress;
    /**
     * The three prices are independent; a lesson offered only one way holds, for example, 80.0 in
     * that field and 0.0 in the other two.
     */
    private double PriceOfTeacherDropIn;
    private double PriceOfStudentDropIn;
    private double PriceOfNegotiate;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getLessonTitle() {
        return LessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        LessonTitle = lessonTitle;
    }

    public int getGradeId() {
        return GradeId;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String gradeName) {
        GradeName = gradeName;
    }

    public int getSubjectId() {
        return SubjectId;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getClassAddress() {
        return ClassAddress;
    }

    public void setClassAddress(String classAddress) {
        ClassAddress = classAddress;
    }

    public double getPriceOfTeacherDropIn() {
        return PriceOfTeacherDropIn;
    }

    public void setPriceOfTeacherDropIn(double priceOfTeacherDropIn) {
        PriceOfTeacherDropIn = priceOfTeacherDropIn;
    }

    public double getPriceOfStudentDropIn() {
        return PriceOfStudentDropIn;
    }

    public void setPriceOfStudentDropIn(double priceOfStudentDropIn) {
        PriceOfStudentDropIn = priceOfStudentDropIn;
    }

    public double getPriceOfNegotiate() {
        return PriceOfNegotiate;
    }

    public void setPriceOfNegotiate(double priceOfNegotiate) {
        PriceOfNegotiate = priceOfNegotiate;
    }
}
