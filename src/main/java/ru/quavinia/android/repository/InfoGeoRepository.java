/*
 * Serves the country, region and city lists as LiveData of Resource, each through a
 * NetworkBoundResource built per call on the shared executors. Each resource first reads the
 * stored list and calls the server, with the current language, only when that list is null or
 * empty. Saving stamps every item with its reply index as position. Regions and cities are also
 * stamped with the parent id they were requested for, which is the id their database query selects
 * by. Once a list is stored, this code never requests it again, even after the language changes.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.InfoGeoCity;
import ru.quavinia.android.vo.InfoGeoCountry;
import ru.quavinia.android.vo.InfoGeoRegion;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;

/**
 * The geo lists (countries, the regions of a country, the cities of a region). Each list is
 * requested from the server once, in the app's language, and then read from the database.
 */
public class InfoGeoRepository {

    private static InfoGeoRepository instance;

    private final MyLoveService service;

    private final MyLoveDatabase database;

    private final AppExecutors executors;

    private InfoGeoRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    /**
     * Only the first call's arguments build the single instance; later calls return it and ignore
     * theirs.
     */
    public static InfoGeoRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new InfoGeoRepository(service, database, executors);
        }
        return instance;
    }

    /**
     * GET 1/info/geo/country unless the countries are stored.
     */
    public LiveData<Resource<List<Country>>> getCountries() {
        return new NetworkBoundResource<List<Country>, InfoGeoCountry>(executors) {
            @Override
            protected void saveCallResult(InfoGeoCountry item) {
                List<Country> countries = item.getCountries();
                for (int i = 0; i < countries.size(); i++) {
                    // Position is the item's index in the server's reply; for example, the third
                    // country gets 2. This keeps the server's order available in the stored rows.
                    countries.get(i).setPosition(i);
                }
                database.infoGeoDao().insertCountries(countries);
            }

            @Override
            protected boolean shouldFetch(List<Country> data) {
                // Only a missing or empty stored list triggers the request. A stored list is
                // served as is and never refreshed here.
                return data == null || data.isEmpty();
            }

            @Override
            protected LiveData<List<Country>> loadFromDb() {
                return database.infoGeoDao().getCountries();
            }

            @Override
            protected LiveData<CommandResponse<InfoGeoCountry>> createCall() {
                return service.getCountries(LangHelper.currentLanguage());
            }
        }.asLiveData();
    }

    /**
     * GET 1/info/geo/region?country= unless the regions of that country are stored.
     */
    public LiveData<Resource<List<Region>>> getRegions(Long countryId) {
        return new NetworkBoundResource<List<Region>, InfoGeoRegion>(executors) {
            @Override
            protected void saveCallResult(InfoGeoRegion item) {
                List<Region> regions = item.getRegions();
                for (int i = 0; i < regions.size(); i++) {
                    // Each region is stamped with the countryId it was requested for, the same id
                    // loadFromDb passes to the database query. The stamp comes before
                    // insertRegions so the saved rows carry it.
                    regions.get(i).setCountryId(countryId);
                    regions.get(i).setPosition(i);
                }
                database.infoGeoDao().insertRegions(regions);
            }

            @Override
            protected boolean shouldFetch(List<Region> data) {
                return data == null || data.isEmpty();
            }

            @Override
            protected LiveData<List<Region>> loadFromDb() {
                return database.infoGeoDao().getRegions(countryId);
            }

            @Override
            protected LiveData<CommandResponse<InfoGeoRegion>> createCall() {
                return service.getRegions(countryId, LangHelper.currentLanguage());
            }
        }.asLiveData();
    }

    /**
     * GET 1/info/geo/city?region= unless the cities of that region are stored.
     */
    public LiveData<Resource<List<City>>> getCities(Long regionId) {
        return new NetworkBoundResource<List<City>, InfoGeoCity>(executors) {
            @Override
            protected void saveCallResult(InfoGeoCity item) {
                List<City> cities = item.getCities();
                for (int i = 0; i < cities.size(); i++) {
                    // Stamped like the regions, here with regionId. A region whose reply has no
                    // cities stores nothing, so its empty list triggers a new request every time.
                    cities.get(i).setRegionId(regionId);
                    cities.get(i).setPosition(i);
                }
                database.infoGeoDao().insertCities(cities);
            }

            @Override
            protected boolean shouldFetch(List<City> data) {
                return data == null || data.isEmpty();
            }

            @Override
            protected LiveData<List<City>> loadFromDb() {
                return database.infoGeoDao().getCities(regionId);
            }

            @Override
            protected LiveData<CommandResponse<InfoGeoCity>> createCall() {
                return service.getCities(regionId, LangHelper.currentLanguage());
            }
        }.asLiveData();
    }
}
