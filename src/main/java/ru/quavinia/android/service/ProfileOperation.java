/*
 * Adds parsed model objects to the Bundle for the five profile loads. It reuses LegacyOperation's
 * request, error check and field copy, and withObjects picks the object by the Request's type.
 */
package ru.quavinia.android.service;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.object.UserCommon;
import ru.quavinia.android.object.UserOwner;

/**
 * The profile's loads (209 user, 210 profile, 211 contacts, 212 interests, 213 albums): the answer
 * also goes into the Bundle as the objects the profile screen reads.
 */
class ProfileOperation extends MyLoveRequestService.LegacyOperation {

    ProfileOperation(String method, String action, String... paramNames) {
        super(method, action, paramNames);
    }

    @Override
    Bundle withObjects(Request request, JSONObject answer, Bundle result) throws JSONException {
        // Types other than 209 to 213 match no case and get only the flattened fields.
        switch (request.getRequestType()) {
            case 209:
                // "my" asks for the own user, whom the server answers with the owner's fields.
                result.putParcelable("user", Boolean.parseBoolean(request.getString("my"))
                        ? new UserOwner(answer) : new UserCommon(answer));
                break;
            case 210:
                result.putParcelable("profile", new Profile(answer));
                break;
            case 211:
                result.putParcelable("profile_contacts", new ProfileContacts(answer));
                break;
            case 212:
                // A missing "interests" or "albums" array raises JSONException, which execute
                // turns into a DataException.
                JSONArray array = answer.getJSONArray("interests");
                // One ProfileInterest is built per JSON entry, in the server's order; an empty
                // JSON array gives an empty array, not null.
                ProfileInterest[] interests = new ProfileInterest[array.length()];
                for (int i = 0; i < interests.length; i++) {
                    interests[i] = new ProfileInterest(array.getJSONObject(i));
                }
                result.putParcelableArray("profile_interset_parcelable", interests);
                break;
            case 213:
                JSONArray albumsJson = answer.getJSONArray("albums");
                // Albums go in as an ArrayList because putParcelableArrayList takes one, whereas
                // the interests are stored as a plain array.
                ArrayList<Album> albums = new ArrayList<>();
                for (int i = 0; i < albumsJson.length(); i++) {
                    albums.add(new Album(albumsJson.getJSONObject(i)));
                }
                result.putParcelableArrayList("albums", albums);
                break;
        }
        return result;
    }
}
