package ru.quavinia.android.vo;

import java.util.List;

/**
 * The countries of the geo list.
 */
public class InfoGeoCountry {

    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
