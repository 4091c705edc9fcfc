/*
 * Holds a class lesson's read-only data, from title and place to seats, hours, price and weekly
 * schedule; TeacherDetailInfoBean carries a list of them, and being Serializable lets it be
 * serialized along with that bean.
 */
package com.melmevia.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * A class lesson (小班). DayTimeSecList holds seven days, Monday first.
 */
public class Table implements Serializable {

    private long Id;
    private String LessonTitle;
    private String GradeName;
    private String SubjectName;
    private String Location;
    private String LessonDescript;
    private String StartTimeStr;
    private String EndTimeStr;
    /**
     * StudentNum and LeftPlaces are separate figures from the server; nothing here derives one
     * from the other.
     */
    private int StudentNum;
    /**
     * 0 means the class is full.
     */
    private int LeftPlaces;
    /**
     * Total hours are whole, while weekly hours are a double, so a week can hold, for example, 1.5
     * hours.
     */
    private int TotalLessonHours;
    private double LessonHoursOfAWeek;
    private double TotalPrice;
    /**
     * Each DayTimeSec inside holds ItemBean slots in whole hours, with -1 marking an empty cell.
     */
    private List<DayTimeSec> DayTimeSecList;

    public long getId() {
        return Id;
    }

    public String getLessonTitle() {
        return LessonTitle;
    }

    public String getGradeName() {
        return GradeName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getLocation() {
        return Location;
    }

    public String getLessonDescript() {
        return LessonDescript;
    }

    public String getStartTimeStr() {
        return StartTimeStr;
    }

    public String getEndTimeStr() {
        return EndTimeStr;
    }

    public int getStudentNum() {
        return StudentNum;
    }

    public int getLeftPlaces() {
        return LeftPlaces;
    }

    public int getTotalLessonHours() {
        return TotalLessonHours;
    }

    public double getLessonHoursOfAWeek() {
        return LessonHoursOfAWeek;
    }

    public double getTotalPrice() {
        return TotalPrice;
    }

    public List<DayTimeSec> getDayTimeSecList() {
        return DayTimeSecList;
    }
}
