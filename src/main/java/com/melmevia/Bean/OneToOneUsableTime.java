package com.melmevia.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * A teacher's free slots for this week and the next; each list holds seven days, Monday first.
 */
public class OneToOneUsableTime implements Serializable {

    private List<DayTimeSec> CurrWeek;
    private List<DayTimeSec> NextWeek;

    public List<DayTimeSec> getCurrWeek() {
        return CurrWeek;
    }

    public List<DayTimeSec> getNextWeek() {
        return NextWeek;
    }
}
