/*
 * Room row of the cities table; region_id ties each city to its region, and toString returns the
 * name so the city shows as text wherever a string is taken from it.
 */
package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A city of a region, cached in the order the server gave it (position). An entry with "any"
 * set stands for no choice.
 */
@Entity(tableName = "cities")
public class City {

    @PrimaryKey
    @NonNull
    private Long id;

    private String name;

    /**
     * Region the city belongs to, stored as region_id; it can be set after construction.
     */
    @ColumnInfo(name = "region_id")
    private Long regionId;

    private boolean any;

    /**
     * Sort key that keeps the server's order; it can be set after the city is built.
     */
    private int position;

    public City(Long id, String name, Long regionId, boolean any, int position) {
        this.id = id;
        this.name = name;
        this.regionId = regionId;
        this.any = any;
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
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
