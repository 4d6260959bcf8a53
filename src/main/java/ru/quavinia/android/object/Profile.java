/*
 * Reads a user's profile from its JSON on every call instead of caching fields, so the status,
 * status id and about-me setters change what later getters return. Scalar getters use the JSON opt
 * defaults: false for booleans, 0 for numbers. List getters go through the inherited strings
 * helper. Contests and gifts are rebuilt as new wrapper lists on each call, around the array's own
 * element objects.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile as the profile request returns it: the questionnaire's attribute codes, texts,
 * place, gifts, contests and the sympathy state between the viewer and the user.
 */
public class Profile extends JsonParcelable {

    /**
     * Parsed from the sympathy_state string by exact constant name, so the server's text must
     * match these uppercase names as written, including SENDED.
     */
    public enum SympathyState {
        READY,
        SENDED,
        MUTUAL,
        REJECTED,
        EXPIRED,
        UNAVAILABLE
    }

    public Profile(JSONObject json) {
        super(json);
    }

    public String getOrientation() {
        return str("orientation");
    }

    public String getSexFrequency() {
        return str("sex_frequency");
    }

    public boolean hasHivStatus() {
        return json.optBoolean("hiv");
    }

    public String getExcites() {
        return str("excites");
    }

    public ArrayList<String> getProperty() {
        return strings("property");
    }

    public String getPropertyText() {
        return str("property_text");
    }

    public ArrayList<String> getAnimals() {
        return strings("animals");
    }

    public String getAnimalsText() {
        return str("animals_text");
    }

    public String getCarBrand() {
        return str("car_brand");
    }

    public String getCarModel() {
        return str("car_model");
    }

    public String getStatus() {
        return str("status");
    }

    public void setStatus(String status) {
        set("status", status);
    }

    public String getStatusId() {
        return str("status_id");
    }

    public void setStatusId(String statusId) {
        set("status_id", statusId);
    }

    public String getConstitution() {
        return str("constitution");
    }

    /** Centimetres; 1000 means over the top of the scale, 1 under its bottom, 0 unknown. */
    public short getHeight() {
        // optInt gives 0 for a missing or non-numeric value. The cast keeps the low 16 bits, which
        // is enough for the documented values up to 1000.
        return (short) json.optInt("height");
    }

    /** Kilograms, with the same special values as the height. */
    public short getWeight() {
        return (short) json.optInt("weight");
    }

    public List<String> getBodyArt() {
        return strings("body_art");
    }

    public String getHair() {
        return str("hair");
    }

    public List<String> getHairOnBody() {
        return strings("hair_on_body");
    }

    public String getEyeColor() {
        return str("eye_color");
    }

    public String getOptics() {
        return str("optics");
    }

    public String getDreamTime() {
        return str("dream_time");
    }

    public String getReligion() {
        return str("religion");
    }

    public String getSociotype() {
        return str("sociotype");
    }

    public String getEducation() {
        return str("education");
    }

    public List<String> getLanguages() {
        return strings("languages");
    }

    public String getLanguagesText() {
        return str("languages_text");
    }

    public String getAppearance() {
        return str("appearance");
    }

    public String getProfession() {
        return str("profession");
    }

    public String getIncome() {
        return str("income");
    }

    public String getHabitation() {
        return str("habitation");
    }

    public List<String> getAddictions() {
        return strings("addictions");
    }

    public String getHaveBaby() {
        return str("have_baby");
    }

    public String getBabyCount() {
        return str("baby_count");
    }

    public String getPartnerChildrenStatus() {
        return str("partner_children_status");
    }

    public String getWillingChildrenStatus() {
        return str("willing_children_status");
    }

    public String getSexState() {
        return str("sex_state");
    }

    public ArrayList<String> getTargets() {
        return strings("targets");
    }

    public String getTargetText() {
        return str("target_text");
    }

    public boolean isTargetTextEnabled() {
        return json.optBoolean("target_text_enabled");
    }

    public String getTargetDescription() {
        return str("target_description");
    }

    public String getWeddingStatus() {
        return str("wedding_status");
    }

    public String getMoney() {
        return str("money");
    }

    public String getAboutMe() {
        return str("about_me");
    }

    public void setAboutMe(String aboutMe) {
        set("about_me", aboutMe);
    }

    public String getAddress() {
        return str("address");
    }

    public String getLocationName() {
        return str("location_name");
    }

    public double getLatitude() {
        // A missing latitude reads as 0 rather than NaN, so it cannot be told apart from a real
        // latitude of 0. The same holds for the longitude below.
        return json.optDouble("latitude", 0);
    }

    public double getLongitude() {
        return json.optDouble("longitude", 0);
    }

    public boolean isIncognito() {
        return json.optBoolean("incognito");
    }

    public Integer getSympathyCount() {
        // Returns null when the key is absent or JSON null, so callers can tell "no count" from a
        // count of 0. A present but non-numeric value still yields 0 through optInt.
        return json.isNull("sympathy_count") ? null : json.optInt("sympathy_count");
    }

    public SympathyState getSympathyState() {
        // valueOf throws NullPointerException on a null string and IllegalArgumentException on any
        // unknown name. Both are caught and turned into a null state, so callers must handle null.
        try {
            return SympathyState.valueOf(str("sympathy_state"));
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    public ArrayList<Contest> getContests() {
        ArrayList<Contest> contests = new ArrayList<>();
        JSONArray array = json.optJSONArray("contests");
        // The null check sits in the loop condition, so a missing or non-array contests key yields
        // an empty list instead of an exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject returns null for an element that is not an object, and that null is
            // handed to Contest as is.
            contests.add(new Contest(array.optJSONObject(i)));
        }
        return contests;
    }

    /** Gifts share the profile's JSON, so a gift changed by the screen stays changed. */
    public ArrayList<Gift> getGifts() {
        ArrayList<Gift> gifts = new ArrayList<>();
        JSONArray array = json.optJSONArray("gifts");
        for (int i = 0; array != null && i < array.length(); i++) {
            gifts.add(new Gift(array.optJSONObject(i)));
        }
        return gifts;
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(read(in));
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
