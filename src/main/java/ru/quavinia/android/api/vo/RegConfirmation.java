/*
 * Values read from the registration confirmation form. The ids are boxed Longs, so a missing city
 * or metro stays null instead of 0, and the birthday is kept as text.
 */
package ru.quavinia.android.api.vo;

/**
 * What the confirmation form of a registration holds.
 */
public class RegConfirmation {

    private String gender;

    private String birthday;

    private Long cityId;

    private Long metroId;


    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public Long getCityId() {
        return cityId;
    }

    public Long getMetroId() {
        return metroId;
    }
}
