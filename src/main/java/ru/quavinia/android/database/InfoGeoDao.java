/*
 * Room DAO for the geography cache: countries, their regions and each region's cities. Each list
 * is read as LiveData sorted by position and written by REPLACE inserts, so a new list overwrites
 * rows with matching keys but leaves rows missing from it in place.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.Region;

@Dao
public abstract class InfoGeoDao {

    @Query("SELECT * FROM countries ORDER BY position")
    public abstract LiveData<List<Country>> getCountries();

    /**
     * A null countryId compares as unknown in SQL, so the query returns an empty list.
     */
    @Query("SELECT * FROM regions WHERE country_id = :countryId ORDER BY position")
    public abstract LiveData<List<Region>> getRegions(Long countryId);

    @Query("SELECT * FROM cities WHERE region_id = :regionId ORDER BY position")
    public abstract LiveData<List<City>> getCities(Long regionId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertCountries(List<Country> countries);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertRegions(List<Region> regions);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertCities(List<City> cities);
}
