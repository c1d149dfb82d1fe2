package com.lanletec.cestlavie.model;

import java.io.Serializable;
import java.util.List;

/**
 * The service times handed to the booking screen.
 */
public class TimeList implements Serializable {

    private List<Time> timeList;

    public TimeList() {
    }

    public List<Time> getTimeList() {
        return timeList;
    }

    public void setTimeList(List<Time> timeList) {
        this.timeList = timeList;
    }
}
