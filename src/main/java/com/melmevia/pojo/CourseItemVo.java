package com.melmevia.pojo;

import java.io.Serializable;

/**
 * One order row. Two rows are equal when their Id is, so list.contains skips a row already shown.
 */
public class CourseItemVo implements Serializable {

    private int Id;
    private int LessonTimeId;
    /**
     * Must not be null: the list row calls equals on it.
     */
    private String GradeName;
    private String SubjectName;
    private String StatusName;
    private String StudentName;
    private String Teachername;
    /**
     * "1" = 小班, anything else = 1对1; must not be null.
     */
    private String PublishType;
    private String CreatTimeStr;
    private double RealPrice;

    public int getId() {
        return Id;
    }

    public int getLessonTimeId() {
        return LessonTimeId;
    }

    public String getGradeName() {
        return GradeName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getStatusName() {
        return StatusName;
    }

    public String getStudentName() {
        return StudentName;
    }

    public String getTeachername() {
        return Teachername;
    }

    public String getPublishType() {
        return PublishType;
    }

    public String getCreatTimeStr() {
        return CreatTimeStr;
    }

    public double getRealPrice() {
        return RealPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CourseItemVo)) {
            return false;
        }
        return Id == ((CourseItemVo) o).Id;
    }

    @Override
    public int hashCode() {
        return Id;
    }
}
