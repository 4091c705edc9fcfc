package com.melmevia.Bean;

import java.io.Serializable;

/**
 * One booked slot of a one-to-one order: the date and its start and end hours.
 */
public class OneToOneSelectedTime implements Serializable {

    private String Date;
    private int StartTime;
    private int EndTime;

    public String getDate() {
        return Date;
    }

    public int getStartTime() {
        return StartTime;
    }

    public int getEndTime() {
        return EndTime;
    }
}
