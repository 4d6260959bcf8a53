/*
 * Room result pairing one sympathy user with every SympathyPhoto whose login matches the user's
 * login.
 */
package ru.quavinia.android.vo;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class SympathyUserAndPhotos {

    @Embedded
    public SympathyUser user;

    @Relation(parentColumn = "login", entityColumn = "login")
    public List<SympathyPhoto> photos;
}
