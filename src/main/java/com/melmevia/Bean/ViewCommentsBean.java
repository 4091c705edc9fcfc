/*
 * One evaluation record linking a student, a teacher and a lesson, with label tags and display
 * names; fields are bound by key name and read through getters only.
 */
package com.melmevia.Bean;

import java.util.List;

public class ViewCommentsBean {

    /**
     * ID : 1
     * BuyListId : 58535573409792
     * StudentId : 1
     * TeacherId : 1
     * Evaluation : 老师认真负责
     * IsHidName : 1
     * LabelList : [{"ID":"1","Name":"负责"},{"ID":"2","Name":"认真"}]
     * TeacherName : dddd
     * StudentName : aaaa
     * LessionId : 10002
     * CreateTime : 2015-04-27 10:24:10
     * GradeName : aaaaa
     * SubjectName : ccc
     * PublishType : cc
     */

    private Long ID;
    /**
     * BuyListId is a Long because ids like the sample's exceed the int maximum of 2147483647; a
     * missing key leaves null.
     */
    private Long BuyListId;
    private int StudentId;
    private int TeacherId;
    private String Evaluation;
    /**
     * IsHidName is an int flag, as in the sample, not a boolean.
     */
    private int IsHidName;
    /**
     * Each LabelList element is a CommentsTagsBean, one per ID/Name pair in the sample.
     */
    private List<CommentsTagsBean> LabelList;
    private String TeacherName;
    private String StudentName;
    /**
     * ID, BuyListId and LessionId are boxed, so unboxing a null getter result into a long throws
     * NullPointerException.
     */
    private Long LessionId;
    private String CreateTime;
    private String GradeName;
    private String SubjectName;
    private String PublishType;

    public Long getID() {
        return ID;
    }

    public Long getBuyListId() {
        return BuyListId;
    }

    public int getStudentId() {
        return StudentId;
    }

    public int getTeacherId() {
        return TeacherId;
    }

    public String getEvaluation() {
        return Evaluation;
    }

    public int getIsHidName() {
        return IsHidName;
    }

    public List<CommentsTagsBean> getLabelList() {
        return LabelList;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public String getStudentName() {
        return StudentName;
    }

    public Long getLessionId() {
        return LessionId;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getGradeName() {
        return GradeName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getPublishType() {
        return PublishType;
    }
}
