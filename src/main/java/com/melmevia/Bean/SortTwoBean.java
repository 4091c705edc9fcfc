package com.melmevia.Bean;

import java.util.List;

/**
 * Second level of the grade/subject picker (a grade) and its subjects.
 */
public class SortTwoBean {

    private String twoString;
    private List<SortThree> listThree;

    public String getTwoString() {
        return twoString;
    }

    public void setTwoString(String twoString) {
        this.twoString = twoString;
    }

    public List<SortThree> getListThree() {
        return listThree;
    }

    public void setListThree(List<SortThree> listThree) {
        this.listThree = listThree;
    }
}
