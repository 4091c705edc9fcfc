/*
 * Read-only row for one request the student published, as it arrives in MyPublishStuInfoVo.Data.
 * Identity is the integer Id alone, and both equals and hashCode use it. Adding a freshly fetched
 * page to a list with a contains check therefore drops rows already shown, even if their other
 * fields changed.
 */
package com.melmevia.pojo;

import java.io.Serializable;

/**
 * One request the student published. Two requests are equal when their Id is, so list.contains
 * skips a row already shown.
 */
public class MyPublishStuItemVo implements Serializable {

    private int Id;
    private String GradeName;
    private String SubjectName;
    private double MinPrice;
    private double Price;
    /**
     * 0 双方协商, 1 老师上门, 2 老师提供.
     */
    private int PositionMode;
    private String Location;
    private String LessonDescript;
    private String CreatTimeStr;
    private String StartTimeStr;
    private String EndTimeStr;

    public int getId() {
        return Id;
    }

    public String getGradeName() {
        return GradeName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public double getMinPrice() {
        return MinPrice;
    }

    public double getPrice() {
        return Price;
    }

    public int getPositionMode() {
        return PositionMode;
    }

    public String getLocation() {
        return Location;
    }

    public String getLessonDescript() {
        return LessonDescript;
    }

    public String getCreatTimeStr() {
        return CreatTimeStr;
    }

    public String getStartTimeStr() {
        return StartTimeStr;
    }

    public String getEndTimeStr() {
        return EndTimeStr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MyPublishStuItemVo)) {
            return false;
        }
        // A row whose Id was never set holds 0, so any two such rows compare equal; for example,
        // Id 12 equals Id 12, but 12 does not equal 0.
        return Id == ((MyPublishStuItemVo) o).Id;
    }

    @Override
    public int hashCode() {
        return Id;
    }
}
