/*
 * Serves the settings screen with five LiveData streams: stored settings, the save result,
 * countries, regions and cities. Each load or save call sets its trigger, and switchMap then
 * replaces the stream's source with the LiveData returned by the matching repository call.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySettings;

/**
 * Each result LiveData is built from its own trigger with Transformations.switchMap and a repository call.
 * The load and save methods only hand their argument to that trigger.
 */
class SympathySettingsViewModel extends ViewModel {
    private final LiveData<Resource<SympathySettings>> settingsResult;
    /**
     * Its value is ignored; each setValue, including null, makes switchMap call
     * repository.getSettings() again.
     */
    private final MutableLiveData<Object> settingsTrigger = new MutableLiveData<>();

    private final LiveData<Resource<Object>> saveResult;
    /**
     * Holds the settings to save; each new value starts repository.saveSettings with it.
     */
    private final MutableLiveData<SympathySettings> saveTrigger = new MutableLiveData<>();

    private final LiveData<Resource<List<Country>>> countries;
    private final MutableLiveData<Object> countriesTrigger = new MutableLiveData<>();

    private final LiveData<Resource<List<Region>>> regions;
    /**
     * Holds the country id passed to infoGeoRepository.getRegions.
     */
    private final MutableLiveData<Long> regionsTrigger = new MutableLiveData<>();

    private final LiveData<Resource<List<City>>> cities;
    /**
     * Holds the region id passed to infoGeoRepository.getCities.
     */
    private final MutableLiveData<Long> citiesTrigger = new MutableLiveData<>();

    /**
     * The switchMap functions run only while their result LiveData has an active observer; the
     * settings fragment observes all five.
     */
    public SympathySettingsViewModel(final SympathyRepository repository,
                                     final InfoGeoRepository infoGeoRepository) {
        settingsResult = Transformations.switchMap(settingsTrigger, query -> repository.getSettings());
        saveResult = Transformations.switchMap(saveTrigger, settings -> repository.saveSettings(settings));
        countries = Transformations.switchMap(countriesTrigger, input -> infoGeoRepository.getCountries());
        regions = Transformations.switchMap(regionsTrigger, input -> infoGeoRepository.getRegions(input));
        cities = Transformations.switchMap(citiesTrigger, input -> infoGeoRepository.getCities(input));
    }

    public LiveData<Resource<List<City>>> getCities() {
        return cities;
    }

    public LiveData<Resource<List<Country>>> getCountries() {
        return countries;
    }

    public LiveData<Resource<List<Region>>> getRegions() {
        return regions;
    }

    public LiveData<Resource<Object>> getSaveResult() {
        return saveResult;
    }

    public LiveData<Resource<SympathySettings>> getSettings() {
        return settingsResult;
    }

    public void loadCities(@Nullable Long regionId) { citiesTrigger.setValue(regionId); }

    /**
     * Like loadSettings, the null value only serves to trigger a new getCountries call.
     */
    public void loadCountries() { countriesTrigger.setValue(null); }

    public void loadRegions(@Nullable Long countryId) { regionsTrigger.setValue(countryId); }

    public void loadSettings() {
        settingsTrigger.setValue(null);
    }

    /**
     * setValue must run on the main thread, as LiveData requires; the result arrives through
     * getSaveResult.
     */
    public void saveSettings(@Nullable SympathySettings settings) { saveTrigger.setValue(settings);}
}
