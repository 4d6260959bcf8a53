/*
 * Gson adapter that parses date strings with the shared ServerTime.FORMAT; an unparsable string is
 * logged to Crashlytics and yields null, so that field is null instead of the whole parse failing.
 */
package ru.quavinia.android.api;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

import ru.quavinia.android.vo.ServerTime;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
        try {
            String asString = jsonElement.getAsString();
            return ServerTime.FORMAT.parse(asString);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            return null;
        }
    }
}
