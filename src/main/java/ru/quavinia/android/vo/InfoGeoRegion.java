package ru.quavinia.android.vo;

import java.util.List;

/**
 * The regions of a country.
 */
public class InfoGeoRegion {

    private List<Region> regions;

    public List<Region> getRegions() {
        return regions;
    }
}
