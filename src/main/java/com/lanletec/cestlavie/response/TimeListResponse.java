package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Time;

import java.util.List;

import totem.net.BaseResponse;

/**
 * The service times that can be booked (the time_list calls).
 */
public class TimeListResponse extends BaseResponse {

    private List<Time> data;

    public List<Time> getData() {
        return data;
    }
}
