package com.lanletec.cestlavie.model;

import java.util.List;

/**
 * A province with its cities, as listed by /city/list.
 */
public class Province {

    private String province;
    private List<City> cities;

    public String getProvince() {
        return province;
    }

    public List<City> getCities() {
        return cities;
    }

    /** The wheel shows the province name. */
    @Override
    public String toString() {
        return province;
    }
}
