/*
 * Holds the sympathy game's filter: every field is set once in the constructor and only read
 * through getters. Place narrows from country to region, city and metro ids, each boxed so it may
 * be null, as may the age bounds.
 */
package ru.quavinia.android.vo;

/**
 * Whom the sympathy game shows: sex (target), goal, age range and place.
 */
public class SympathySettings {

    /**
     * Lower age bound; with ageTo it gives a range such as 25 to 35.
     */
    private Integer ageFrom;

    private Integer ageTo;

    private Long countryId;

    private Long regionId;

    private Long cityId;

    private Long metroId;

    private String goal;

    private String target;

    public SympathySettings(Integer ageFrom, Integer ageTo, Long countryId, Long regionId, Long cityId,
                            Long metroId, String goal, String target) {
        this.ageFrom = ageFrom;
        this.ageTo = ageTo;
        this.countryId = countryId;
        this.regionId = regionId;
        this.cityId = cityId;
        this.metroId = metroId;
        this.goal = goal;
        this.target = target;
    }

    public Integer getAgeFrom() {
        return ageFrom;
    }

    public Integer getAgeTo() {
        return ageTo;
    }

    public Long getCountryId() {
        return countryId;
    }

    public Long getRegionId() {
        return regionId;
    }

    public Long getCityId() {
        return cityId;
    }

    public Long getMetroId() {
        return metroId;
    }

    public String getGoal() {
        return goal;
    }

    public String getTarget() {
        return target;
    }
}
