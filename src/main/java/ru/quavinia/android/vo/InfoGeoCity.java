package ru.quavinia.android.vo;

import java.util.List;

/**
 * The cities of a region.
 */
public class InfoGeoCity {

    private List<City> cities;

    public List<City> getCities() {
        return cities;
    }
}
