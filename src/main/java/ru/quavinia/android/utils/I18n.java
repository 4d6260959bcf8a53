/*
 * Loads display strings for profile attribute codes from pairs of parallel string-array resources.
 * Each attribute's codes are mapped to values in one map per attribute, keyed by the attribute's
 * getValue string. init builds the single instance and must run before the static translate and
 * translateAll, which otherwise call into a null instance and throw NullPointerException.
 * translate gives an empty string for an unknown attribute or code. translateAll drops unknown
 * codes and keeps the order of the codes it is given.
 */
package ru.quavinia.android.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.damochka.android.R;

public class I18n {
    private static I18n instance;

    /**
     * Outer key is the attribute's getValue string; inner map goes from code to display value in
     * resource order.
     */
    private final Map<String, Map<String, String>> translations;
    /**
     * Used only in the constructor, through loadArrays, to read the string arrays.
     */
    private Context context;

    private I18n(Context context) {
        this.translations = new HashMap<String, Map<String, String>>();

        this.context = context;

        loadArrays(Attributes.acquaintanceInterests, R.array.acquaintance_interests_codes, R.array.acquaintance_interests_values);
        loadArrays(Attributes.acquaintanceAges, R.array.acquaintance_ages_codes, R.array.acquaintance_ages_values);
        loadArrays(Attributes.boySexState, R.array.sex_state_b_codes, R.array.sex_state_b_values);
        loadArrays(Attributes.girlSexState, R.array.sex_state_g_codes, R.array.sex_state_g_values);
        loadArrays(Attributes.target, R.array.target_codes, R.array.target_values);
        // Men's and women's wedding status share one codes array but use different value arrays;
        // money below follows the same pattern.
        loadArrays(Attributes.menWeddingStatus, R.array.in_wedding_codes, R.array.in_wedding_b_values);
        loadArrays(Attributes.womenWeddingStatus, R.array.in_wedding_codes, R.array.in_wedding_g_values);
        loadArrays(Attributes.partnerChildrenStatus, R.array.partner_children_codes, R.array.partner_children_values);
        loadArrays(Attributes.willingChildrenStatus, R.array.willing_children_codes, R.array.willing_children_values);
        loadArrays(Attributes.education, R.array.education_codes, R.array.education_values);
        loadArrays(Attributes.haveBaby, R.array.have_baby_codes, R.array.have_baby_values);
        loadArrays(Attributes.babyCount, R.array.baby_count_codes, R.array.baby_count_values);
        loadArrays(Attributes.menMoney, R.array.money_codes, R.array.money_b_values);
        loadArrays(Attributes.womenMoney, R.array.money_codes, R.array.money_g_values);
        loadArrays(Attributes.constitution, R.array.constitution_codes, R.array.constitution_values);
        loadArrays(Attributes.bodyArt, R.array.bodyart_codes, R.array.bodyart_values);
        loadArrays(Attributes.hair, R.array.hair_codes, R.array.hair_values);
        loadArrays(Attributes.hairOnBody, R.array.hair_on_body_codes, R.array.hair_on_body_values);
        loadArrays(Attributes.eyeColor, R.array.eye_codes, R.array.eye_values);
        loadArrays(Attributes.optics, R.array.optics_codes, R.array.optics_values);
        loadArrays(Attributes.dreamTime, R.array.dreamtime_codes, R.array.dreamtime_values);
        loadArrays(Attributes.religion, R.array.religion_codes, R.array.religion_values);
        loadArrays(Attributes.sociotype, R.array.sociotype_codes, R.array.sociotype_values);
        loadArrays(Attributes.appearance, R.array.appearance_codes, R.array.appearance_values);
        loadArrays(Attributes.income, R.array.income_codes, R.array.income_values);
        loadArrays(Attributes.habitation, R.array.habitation_codes, R.array.habitation_values);

        loadArrays(Attributes.menOrientations, R.array.orientation_b_codes, R.array.orientation_b_values);
        loadArrays(Attributes.womenOrientations, R.array.orientation_g_codes, R.array.orientation_g_values);
        loadArrays(Attributes.sexFrequently, R.array.sex_frequently_codes, R.array.sex_frequently_values);

        loadArrays(Attributes.property, R.array.property_codes, R.array.property_values);
        loadArrays(Attributes.animals, R.array.animals_codes, R.array.animals_values);
        loadArrays(Attributes.languages, R.array.languages_codes, R.array.languages_values);
        loadArrays(Attributes.addiction, R.array.addiction_codes, R.array.addiction_values);
        loadArrays(Attributes.source, R.array.source_codes, R.array.source_values);
    }

    private String lookup(Attributes key, String code) {
        // Two-level lookup: first the attribute's map, then the code within it. A miss at either
        // level returns "".
        if (translations.containsKey(key.getValue())) {
            Map<String, String> translations = this.translations.get(key.getValue());

            if (translations.containsKey(code)) {
                return translations.get(code);
            }
        }

        return "";
    }

    private List<String> lookupAll(Attributes key, List<String> codes) {
        List<String> result = new LinkedList<>();

        // An unknown attribute gives an empty list. Known attributes keep the order of codes, so
        // codes ["b", "x", "a"] with "x" unknown give [value(b), value(a)].
        if (translations.containsKey(key.getValue())) {
            Map<String, String> translations = this.translations.get(key.getValue());

            for (String code : codes) {
                if (translations.containsKey(code)) {
                    result.add(translations.get(code));
                }
            }
        }

        return result;
    }

    public static String translate(Attributes key, String code) {
        return instance.lookup(key, code);
    }

    public static List<String> translateAll(Attributes key, List<String> codes) {
        return instance.lookupAll(key, codes);
    }

    public static void init(Context application) {
        // Calling init again replaces the instance and reloads every array.
        instance = new I18n(application);
    }

    private void loadArrays(Attributes codeKey, int codesResId, int valuesResId) {
        String[] codes = context.getResources().getStringArray(codesResId);
        String[] values = context.getResources().getStringArray(valuesResId);

        Map<String, String> translation = new LinkedHashMap<>();

        // Pairs by index up to the shorter array. With 5 codes and 4 values, the fifth code is
        // dropped. A repeated code keeps its first position but takes the later value.
        for (int i = 0, l = Math.min(codes.length, values.length); i < l; i++) {
            translation.put(codes[i], values[i]);
        }

        // A second load under the same getValue string replaces the earlier map.
        translations.put(codeKey.getValue(), translation);
    }
}
