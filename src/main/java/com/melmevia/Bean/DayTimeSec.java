package com.melmevia.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * The time slots of one weekday (WeekDay 1 = Monday). Week lists hold seven of these, Monday
 * first.
 */
public class DayTimeSec implements Serializable {

    private int WeekDay;
    private List<ItemBean> TimeSecList;

    public void setWeekDay(int weekDay) {
        WeekDay = weekDay;
    }

    public List<ItemBean> getTimeSecList() {
        return TimeSecList;
    }

    public void setTimeSecList(List<ItemBean> timeSecList) {
        TimeSecList = timeSecList;
    }
}
