package com.melmevia.Bean;

/**
 * Request for a teacher's free slots; CurrDay is "yyyy-MM-dd".
 */
public class QueryUsableTimeBean {

    private long TeacherId;
    private String CurrDay;

    public void setTeacherId(long teacherId) {
        TeacherId = teacherId;
    }

    public void setCurrDay(String currDay) {
        CurrDay = currDay;
    }
}
