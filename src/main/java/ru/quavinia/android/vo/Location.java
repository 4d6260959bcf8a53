package ru.quavinia.android.vo;

/**
 * The city the server finds nearest to a location.
 */
public class Location {

    private Long cityId;

    private Long regionId;

    private Long countryId;

    private String city;

    public Long getCityId() {
        return cityId;
    }

    public Long getRegionId() {
        return regionId;
    }

    public Long getCountryId() {
        return countryId;
    }

    public String getCity() {
        return city;
    }
}
