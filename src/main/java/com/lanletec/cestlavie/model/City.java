package com.lanletec.cestlavie.model;

import java.util.List;

/**
 * A city of a province, with its districts.
 */
public class City {

    private String city_name;
    private String city_code;
    private List<String> districts;

    public City() {
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCity_code() {
        return city_code;
    }

    public List<String> getDistricts() {
        return districts;
    }

    /** The wheel shows the city name. */
    @Override
    public String toString() {
        return city_name;
    }
}
