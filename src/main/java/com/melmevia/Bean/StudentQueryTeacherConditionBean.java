/*
 * Search criteria for finding teachers: the student's position, city and region names, free-text
 * and filter values, and paging. It is filled through setters and has no getters. Because it
 * implements Serializable, the whole object can be written out by Java serialization.
 */
package com.melmevia.Bean;

import java.io.Serializable;

public class StudentQueryTeacherConditionBean implements Serializable{


    /**
     * CityCode : 0
     * StudentLongitude : 44434.4
     * StudentLatitude : 4433.44
     * QuickFind : aa
     * CityName : aa
     * Grade : aa
     * Subject : aa
     * Distance : aa
     * Sex : aa
     * WorkYears : aa
     * Rank : aa
     * PriceRange_Low : aa
     * PriceRange_High : aa
     * PageNo : 1
     * PageSize : 10
     */

    private double StudentLongitude;
    /**
     * The coordinates are doubles that default to 0.0 when never set.
     */
    private double StudentLatitude;
    private String CityName;
    /**
     * CityCode is a String although the sample shows a number, so the caller converts it to text.
     */
    private String CityCode;
    /**
     * areaname and provincename are lower-case, unlike the other fields, so under name-based
     * serialization their keys differ in case from the rest.
     */
    private String areaname;
    private String provincename;
    private String QuickFind;
    private String Grade;

    private String Subject;
    /**
     * Distance, WorkYears, Rank and both price bounds are Strings, so any numeric range is passed
     * as text and is not validated here.
     */
    private String Distance;
    private String Sex;
    private String WorkYears;
    private String Rank;
    private String PriceRange_Low;
    private String PriceRange_High;
    private int PageNo;
    private int PageSize;

    public void setStudentLongitude(double StudentLongitude) {
        this.StudentLongitude = StudentLongitude;
    }

    public void setStudentLatitude(double StudentLatitude) {
        this.StudentLatitude = StudentLatitude;
    }

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    public void setCityCode(String CityCode) {
        this.CityCode = CityCode;
    }

    public void setQuickFind(String QuickFind) {
        this.QuickFind = QuickFind;
    }

    public void setGrade(String Grade) {
        this.Grade = Grade;
    }


    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public void setDistance(String Distance) {
        this.Distance = Distance;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public void setWorkYears(String WorkYears) {
        this.WorkYears = WorkYears;
    }

    public void setRank(String Rank) {
        this.Rank = Rank;
    }

    public void setPriceRange_Low(String PriceRange_Low) {
        this.PriceRange_Low = PriceRange_Low;
    }

    public void setPriceRange_High(String PriceRange_High) {
        this.PriceRange_High = PriceRange_High;
    }

    public void setPageNo(int PageNo) {
        this.PageNo = PageNo;
    }

    public void setPageSize(int PageSize) {
        this.PageSize = PageSize;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }
}
