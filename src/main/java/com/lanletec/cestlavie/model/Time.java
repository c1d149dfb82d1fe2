package com.lanletec.cestlavie.model;

import java.io.Serializable;

/**
 * A service time that can be booked, as shown and sent back as want_time.
 */
public class Time implements Serializable {

    private String time;

    public String getTime() {
        return time;
    }
}
