/*
 * Room row of the regions table; country_id ties each region to its country, and toString returns
 * the name so the region shows as text.
 */
package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A region of a country, cached in the order the server gave it (position). An entry with "any"
 * set stands for no choice.
 */
@Entity(tableName = "regions")
public class Region {

    @PrimaryKey
    @NonNull
    private Long id;

    private String name;

    /**
     * Country the region belongs to, stored as country_id; it can be set after construction.
     */
    @ColumnInfo(name = "country_id")
    private Long countryId;

    private boolean any;

    /**
     * Sort key that keeps the server's order; it can be set after the region is built.
     */
    private int position;

    public Region(Long id, String name, Long countryId, boolean any, int position) {
        this.id = id;
        this.name = name;
        this.countryId = countryId;
        this.any = any;
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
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

    /**
     * Returns the name, or null if none was given.
     */
    @Override
    public String toString() {
        return name;
    }
}
