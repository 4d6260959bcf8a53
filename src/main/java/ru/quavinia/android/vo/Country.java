package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A country of the server's geo list, cached in the order the server gave it (position). An entry
 * with "any" set stands for no choice.
 */
@Entity(tableName = "countries")
public class Country {

    @PrimaryKey
    @NonNull
    private Long id;

    private String name;

    private boolean any;

    private int position;

    public Country(Long id, String name, boolean any, int position) {
        this.id = id;
        this.name = name;
        this.any = any;
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAny() {
        return any;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return name;
    }
}
