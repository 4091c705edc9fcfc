package com.melmevia.Bean;

import java.util.List;

/**
 * First level of the grade/subject picker (a school stage) and its second-level entries.
 */
public class SortOneBean {

    private String onesort;
    private List<SortTwoBean> listTwo;

    public String getOnesort() {
        return onesort;
    }

    public void setOnesort(String onesort) {
        this.onesort = onesort;
    }

    public List<SortTwoBean> getListTwo() {
        return listTwo;
    }

    public void setListTwo(List<SortTwoBean> listTwo) {
        this.listTwo = listTwo;
    }
}
