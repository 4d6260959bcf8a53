/*
 * Enumerates the profile attribute kinds, each constant carrying its snake_case code; getValue
 * returns that code, for example eyeColor gives "eye_color".
 */
package ru.quavinia.android.utils;

/**
 * Profile attributes whose codes I18n translates.
 */
public enum Attributes {
    acquaintanceInterests("acquaintance_interests"),
    acquaintanceAges("acquaintance_ages"),
    boySexState("boy_sex_state"),
    girlSexState("girl_sex_state"),
    target("target"),
    menWeddingStatus("men_wedding_status"),
    womenWeddingStatus("women_wedding_status"),
    partnerChildrenStatus("partner_children_status"),
    willingChildrenStatus("willing_children_status"),
    education("education"),
    haveBaby("have_baby"),
    babyCount("baby_count"),
    menMoney("men_money"),
    womenMoney("women_money"),
    constitution("constitution"),
    bodyArt("body_art"),
    hair("hair"),
    hairOnBody("hair_on_body"),
    eyeColor("eye_color"),
    optics("optics"),
    dreamTime("dream_time"),
    religion("religion"),
    sociotype("sociotype"),
    appearance("appearance"),
    income("income"),
    habitation("habitation"),
    menOrientations("men_orientations"),
    womenOrientations("women_orientations"),
    sexFrequently("sex_frequently"),
    property("property"),
    animals("animals"),
    languages("languages"),
    addiction("addiction"),
    source("source");

    /**
     * The code as given to the constructor; it equals the constant's name only for one-word names
     * such as target and hair.
     */
    private final String value;

    Attributes(String value) {
        this.value = value;
    }

    /**
     * Use this rather than name() for the code: name() returns the camelCase form, such as
     * "bodyArt" instead of "body_art".
     */
    public String getValue() {
        return value;
    }
}
