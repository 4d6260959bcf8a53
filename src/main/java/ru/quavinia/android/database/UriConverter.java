/*
 * Room converters that map a Uri to its text and parse it back, with null mapping to null both
 * ways; because the methods are instance methods, Room creates the converter object itself.
 */
package ru.quavinia.android.database;

import android.net.Uri;

import androidx.room.TypeConverter;

/**
 * Stores a Uri as its text.
 */
public class UriConverter {

    @TypeConverter
    public String uriToString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    @TypeConverter
    public Uri stringToUri(String value) {
        return value == null ? null : Uri.parse(value);
    }
}
