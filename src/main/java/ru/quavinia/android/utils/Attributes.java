package ru.quavinia.android.utils;

/**
 * The questionnaire attributes that {@link I18n} has translation tables for.
 */
public enum Attributes {
    acquaintanceInterests,
    acquaintanceAges,
    boySexState,
    girlSexState,
    target,
    menWeddingStatus,
    womenWeddingStatus,
    partnerChildrenStatus,
    willingChildrenStatus,
    education,
    haveBaby,
    babyCount,
    menMoney,
    womenMoney,
    constitution,
    bodyArt,
    hair,
    hairOnBody,
    eyeColor,
    optics,
    dreamTime,
    religion,
    sociotype,
    appearance,
    income,
    habitation,
    menOrientations,
    womenOrientations,
    sexFrequently,
    property,
    animals,
    languages,
    addiction,
    source;

    /** The table's key: the attribute's name, distinct for each one. */
    public String getValue() {
        return name();
    }
}
