/*
 * Gson adapter for Android Uri in both directions: reading passes the JSON string to
 * UriHelper.parse, and writing stores uri.toString() as a JSON string.
 */
package ru.quavinia.android.api;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import ru.quavinia.android.utils.UriHelper;

public class UriDeserializer implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

    @Override
    public Uri deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
        // getAsString throws on a JSON object or array, so only primitive values deserialize.
        String asString = jsonElement.getAsString();
        return UriHelper.parse(asString);
    }

    @Override
    public JsonElement serialize(Uri uri, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(uri.toString());
    }
}
