package com.melmevia.Bean;

import java.io.Serializable;

/**
 * One time slot of a day. StartTime and EndTime are whole hours (8 and 10 mean 8:00-10:00);
 * -1 marks an empty cell. HasUsed is 1 when the slot is already booked. IscCheck is the screen's
 * own selection flag and is not sent by the server.
 */
public class ItemBean implements Serializable {

    private long Id;
    private int StartTime;
    private int EndTime;
    private int HasUsed;
    private boolean IscCheck;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public int getStartTime() {
        return StartTime;
    }

    public void setStartTime(int startTime) {
        StartTime = startTime;
    }

    public int getEndTime() {
        return EndTime;
    }

    public void setEndTime(int endTime) {
        EndTime = endTime;
    }

    public int getHasUsed() {
        return HasUsed;
    }

    public boolean iscCheck() {
        return IscCheck;
    }

    public void setIscCheck(boolean iscCheck) {
        IscCheck = iscCheck;
    }
}
