package ru.quavinia.android.vo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A badge counter kept in the database, e.g. "guests", "messages" or "cash".
 */
@Entity(tableName = "counters")
public class Counter {

    @PrimaryKey
    public int id;

    public String name;

    public int count;

    public Counter(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }
}
