package com.melmevia.Bean;

/**
 * Third level of the grade/subject picker: one subject.
 */
public class SortThree {

    private String threeString;

    public SortThree(String threeString) {
        this.threeString = threeString;
    }

    public String getThreeString() {
        return threeString;
    }
}
