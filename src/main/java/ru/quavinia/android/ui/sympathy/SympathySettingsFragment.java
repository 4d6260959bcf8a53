/*
 * Lets the user edit search settings (target, age range, goal, and a country, region and city
 * place) and saves them through SympathySettingsViewModel. onViewCreated builds the spinners and
 * listeners, onActivityCreated registers the observers, and onResume asks for the stored settings.
 * On SUCCESS, applySettings selects the stored values and starts the place loads. Each place list
 * is rebuilt with a leading "doesn't matter" entry and reselects its kept id; the selection
 * listeners then update the ids and load the next level. The apply item saves, and a successful
 * save finishes the host activity with RESULT_OK.
 */
package ru.quavinia.android.ui.sympathy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ru.damochka.android.R;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.SpinnerHelper;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySettings;

public class SympathySettingsFragment extends NavigationFragment {

    /**
     * Id of the "doesn't matter" entry put first in every place list; the selection listeners turn
     * it into a null id, so -1 is never stored or saved.
     */
    private static final Long ANY_ID = -1L;
    /**
     * Inclusive lower bound of the age list, and the fallback text when the from-spinner has no
     * selection.
     */
    private static final Integer MIN_AGE = 16;
    /**
     * Inclusive upper bound; with 16 it gives 65 entries, "16" to "80". Also the fallback when the
     * to-spinner has no selection.
     */
    private static final Integer MAX_AGE = 80;

    /**
     * Shown instead of contentView while settings are LOADING or have failed with ERROR.
     */
    private View progressView;
    private View contentView;

    @Nullable
    private Spinner targetSpinner;
    /**
     * Codes parallel to the target spinner's labels: spinner position i stands for
     * targetValues.get(i). It is filled by getTargetValues, which must run before applySettings or
     * the apply action reads it.
     */
    private List<String> targetValues;
    private ArrayAdapter<String> targetAdapter;

    @Nullable
    private TextView agePickerText;
    @Nullable
    private View agePickerLayout;
    @Nullable
    private Spinner ageFromSpinner;
    private ArrayAdapter<String> ageFromAdapter;
    @Nullable
    private Spinner ageToSpinner;
    private ArrayAdapter<String> ageToAdapter;
    /**
     * Age bounds kept as the spinner item text, such as "18". They are parsed with Integer.valueOf
     * on apply and stay null until updateAgeText or applySettings sets them.
     */
    private String ageFrom = null;
    private String ageTo = null;

    @Nullable
    private Spinner goalSpinner;
    /**
     * Goal codes in spinner order. The goal spinner position indexes this list both when applying
     * loaded settings and when saving, so its order must match goalLabels.
     */
    private static final List<String> GOAL_CODES = new ArrayList<String>() {{
        add(" ");
        add("l");
        add("f");
        add("s");
    }};
    /**
     * Loaded from R.array.dating_goal in onCreate and shown by goalAdapter.
     */
    private List<String> goalLabels;
    private ArrayAdapter<String> goalAdapter;


    @Nullable
    private TextView placePickerText;
    @Nullable
    private View placePickerLayout;
    @Nullable
    private Spinner countrySpinner;
    /**
     * Chosen country id, null for "doesn't matter". It is set from loaded settings and by the
     * country listener, and it is used to reselect the country when the list arrives and when
     * saving.
     */
    private Long countryId;
    private ArrayAdapter<Country> countryAdapter;
    @Nullable
    private Spinner regionSpinner;
    /**
     * Chosen region id, null for "doesn't matter"; the country listener resets it when the country
     * actually changes.
     */
    private Long regionId;
    private ArrayAdapter<Region> regionAdapter;
    @Nullable
    private Spinner citySpinner;
    /**
     * Chosen city id, null for "doesn't matter"; the region listener resets it when the region
     * actually changes.
     */
    private Long cityId;
    private ArrayAdapter<City> cityAdapter;


    /**
     * Becomes true on the first settings SUCCESS. Until then the apply item does nothing, because
     * ageFrom, ageTo and targetValues may not hold usable values yet.
     */
    private boolean dataLoaded = false;
    private SympathySettingsViewModelFactory viewModelFactory;
    private SympathySettingsViewModel viewModel;

    /**
     * Chooses the target label resource and the matching code list from the achtung flag, the
     * stored sex and the search interests. It assigns the code list to targetValues as a side
     * effect and returns the labels. Example: sex "b" with interests {"interest_girl"} gives the
     * search_boy_target_values labels and the codes [w, " "].
     */
    private List<String> getTargetValues() {
        List<String> labels = new ArrayList<>();
        final List<String> allValues = new ArrayList<String>() {{
            add("b");
            add("w");
            add("m");
            add("l");
            add("g");
            add(" ");
        }};

        String[] targetLabels = null;
        // Null or empty interests pick the narrow default list for either sex, and more than one
        // interest picks the combined list.
        Set<String> interests = AppPreferences.getInstance().getSearchInterests();
        // With the achtung flag set, all six codes are offered whatever the sex and interests.
        if (AppPreferences.getInstance().getAchtung()) {
            targetLabels = getResources().getStringArray(R.array.search_target_values);
            targetValues = allValues;
        } else if (AppPreferences.getInstance().getSex().equalsIgnoreCase("b")) {
            if (interests == null || interests.isEmpty()) {
                targetLabels = getResources().getStringArray(R.array.search_boy_target_values);
                targetValues = new ArrayList<String>() {{
                    add("w");
                    add(" ");
                }};
            } else if (interests.size() > 1) {
                // bi
                targetLabels = getResources().getStringArray(R.array.search_bi_target_values);
                targetValues = new ArrayList<String>() {{
                    add("w");
                    add("b");
                    add(" ");
                }};
            } else if (interests.size() == 1) {
                // A single interest other than "interest_girl" gives the full list for sex "b".
                if (interests.contains("interest_girl")) {
                    targetLabels = getResources().getStringArray(R.array.search_boy_target_values);
                    targetValues = new ArrayList<String>() {{
                        add("w");
                        add(" ");
                    }};

                } else {
                    targetLabels = getResources().getStringArray(R.array.search_target_values);
                    targetValues = allValues;
                }
            }
        } else {
            if (interests == null || interests.isEmpty()) {
                targetLabels = getResources().getStringArray(R.array.search_girl_target_values);
                targetValues = new ArrayList<String>() {{
                    add("b");
                    add(" ");
                }};
            } else if (interests.size() > 1) {
                // bi
                targetLabels = getResources().getStringArray(R.array.search_bi_target_values);
                targetValues = new ArrayList<String>() {{
                    add("w");
                    add("b");
                    add(" ");
                }};
            } else if (interests.size() == 1) {
                // For the other sex this is reversed: a single "interest_girl" gives the full
                // list, and any other single interest gives the narrow list.
                if (interests.contains("interest_girl")) {
                    targetLabels = getResources().getStringArray(R.array.search_target_values);
                    targetValues = allValues;
                } else {
                    targetLabels = getResources().getStringArray(R.array.search_girl_target_values);
                    targetValues = new ArrayList<String>() {{
                        add("b");
                        add(" ");
                    }};
                }
            }
        }
        // Every branch above assigns targetLabels, so it is non-null here; its entries are shown
        // in the order of the codes chosen alongside it.
        labels.addAll(Arrays.asList(targetLabels));
        return labels;
    }

    public static SympathySettingsFragment newInstance() {
        return new SympathySettingsFragment();
    }

    /**
     * Reads both age spinners, substitutes MIN_AGE or MAX_AGE when nothing is selected, and writes
     * "from - to" into the picker text. Example: selections "18" and "30" give "18 - 30". It runs
     * from both age listeners and from applySettings.
     */
    private void updateAgeText() {
        ageFrom = (String)ageFromSpinner.getSelectedItem();
        if (ageFrom == null) {
            ageFrom = String.valueOf(MIN_AGE);
        }
        ageTo = (String)ageToSpinner.getSelectedItem();
        if (ageTo == null) {
            ageTo = String.valueOf(MAX_AGE);
        }
        agePickerText.setText(ageFrom + " - " + ageTo);
    }

    private void applySettings(final SympathySettings settings) {
        // A stored target that is not among the offered codes, which can happen after the sex or
        // interests change, leaves the spinner on its current entry.
        int itemPosition = this.targetValues.indexOf(settings.getTarget());
        if (itemPosition > -1) {
            this.targetSpinner.setSelection(itemPosition);
        }
        // The ages are turned into text so they can be matched against the "16".."80" adapter
        // items.
        ageFrom = String.valueOf(settings.getAgeFrom());
        ageTo = String.valueOf(settings.getAgeTo());
        SpinnerHelper.selectValue(ageFromSpinner, ageFromAdapter, ageFrom);
        SpinnerHelper.selectValue(ageToSpinner, ageToAdapter, ageTo);
        // ageFrom and ageTo are read back from the spinners here, so afterwards they match what
        // the spinners show.
        updateAgeText();

        // apply region
        countryId = settings.getCountryId();
        regionId = settings.getRegionId();
        cityId = settings.getCityId();
        // refresh lists
        viewModel.loadCountries();
        if (countryId != null) {
            viewModel.loadRegions(countryId);
        }
        if (regionId != null) {
            viewModel.loadCities(regionId);
        }
        // The lists may still be empty here; the country, region and city observers refresh the
        // place text again once data arrives.
        updatePlaceText();

        // apply goal
        String goal = settings.getGoal();
        // An unknown goal code leaves the goal spinner unchanged.
        int index = GOAL_CODES.indexOf(goal);
        if (index > -1) {
            this.goalSpinner.setSelection(index);
        }
    }



    /**
     * Runs after onViewCreated, so every adapter exists by the time the list observers call
     * setCountries, setRegions or setCities. All observers are bound to the fragment's lifecycle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModelFactory = Injection.createSympathySettingsFactory();
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SympathySettingsViewModel.class);
        viewModel.getSettings().observe(this, new Observer<Resource<SympathySettings>>() {
            @Override
            public void onChanged(@Nullable Resource<SympathySettings> settingsResource) {
                if (settingsResource != null) {
                    // LOADING hides the form. SUCCESS shows it, enables saving and applies the
                    // settings. ERROR keeps the form hidden, applies any data that came with the
                    // error, and shows a toast.
                    switch (settingsResource.status) {
                        case LOADING:
                            contentView.setVisibility(View.GONE);
                            progressView.setVisibility(View.VISIBLE);
                            break;
                        case SUCCESS:
                            contentView.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.GONE);
                            dataLoaded = true;
                            Activity activity = getActivity();
                            if (activity != null) {
                                // Rebuilds the options menu once the settings have loaded.
                                activity.invalidateOptionsMenu();
                            }

                            // applying settings
                            applySettings(settingsResource.data);
                            break;
                        case ERROR:
                            contentView.setVisibility(View.GONE);
                            progressView.setVisibility(View.VISIBLE);
                            if (settingsResource.data != null) {
                                applySettings(settingsResource.data);
                            }
                            showNetworkError();
                            break;
                    }
                }
            }
        });

        // watch save result
        viewModel.getSaveResult().observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> resource) {
                if (resource != null) {
                    switch (resource.status) {
                        // On SUCCESS the host activity receives RESULT_OK and is closed. LOADING
                        // is ignored here.
                        case SUCCESS:
                            Toast.makeText(requireContext(), R.string.settings_was_changed, Toast.LENGTH_LONG).show();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            break;
                        case ERROR:
                            showNetworkError();
                            break;
                    }
                }
            }
        });


        // watch for countries, regions and cities data
        viewModel.getCountries().observe(this, new Observer<Resource<List<Country>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<Country>> listResource) {
                if (listResource != null) {
                            switch (listResource.status) {
                                // An ERROR result is still passed on, possibly with null data, so
                                // the list keeps at least its "doesn't matter" entry; the place
                                // text is refreshed for every status, LOADING included.
                                case SUCCESS:
                                case ERROR:
                                    setCountries(listResource.data);
                                    break;
                                case LOADING:
                                    break;
                            }
                            updatePlaceText();
                        }
            }
        });
        viewModel.getRegions().observe(this, new Observer<Resource<List<Region>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<Region>> listResource) {
                // Same handling as countries: SUCCESS and ERROR both rebuild the region list.
                if (listResource != null) {
                            switch (listResource.status) {
                                case SUCCESS:
                                case ERROR:
                                    setRegions(listResource.data);
                                    break;
                                case LOADING:
                                    break;
                            }
                            updatePlaceText();
                        }
            }
        });
        viewModel.getCities().observe(this, new Observer<Resource<List<City>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<City>> listResource) {
                // Same handling as countries: SUCCESS and ERROR both rebuild the city list.
                if (listResource != null) {
                    switch (listResource.status) {
                        case SUCCESS:
                        case ERROR:
                            setCities(listResource.data);
                            break;
                        case LOADING:
                            break;
                    }
                    updatePlaceText();
                }
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAllowEnterTransitionOverlap(false);
        setAllowReturnTransitionOverlap(false);
        // Loaded here so goalAdapter can use it when onViewCreated runs.
        goalLabels = Arrays.asList(getResources().getStringArray(R.array.dating_goal));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu holds the R.id.apply item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and looks up views; adapters and listeners are attached later
        // in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_sympathy_settings, container, false);

        contentView = view.findViewById(R.id.content);
        progressView = view.findViewById(R.id.progress);

        targetSpinner = view.findViewById(R.id.settings_target);

        agePickerText = view.findViewById(R.id.age_picker_text);
        ageFromSpinner = view.findViewById(R.id.age_from);
        agePickerLayout = view.findViewById(R.id.age_picker_layout);
        ageToSpinner = view.findViewById(R.id.age_to);

        goalSpinner = view.findViewById(R.id.settings_goal);

        placePickerText = view.findViewById(R.id.place_picker_text);
        placePickerLayout = view.findViewById(R.id.place_picker_layout);
        countrySpinner = view.findViewById(R.id.settings_country);
        regionSpinner = view.findViewById(R.id.settings_region);
        citySpinner = view.findViewById(R.id.settings_city);

        return view;
    }

    /**
     * Shows the most specific chosen place: the city, else the region, else the country, else
     * empty_value. An entry counts only if it is not the ANY_ID one. Example: country id 7 chosen
     * with region and city on "doesn't matter" shows the country name. It returns early while the
     * fragment is detached, since observers and listeners can fire then.
     */
    void updatePlaceText() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        Country country = null;
        Region region = null;
        City city = null;
        // If a read throws partway, the places not yet read stay null, and the text falls back to
        // the broader level already read.
        try {
            country = (Country)countrySpinner.getSelectedItem();
            region = (Region)regionSpinner.getSelectedItem();
            city = (City) citySpinner.getSelectedItem();
        } catch (Exception exc) {
            // leave the remaining places unset
        }
        if (city != null && !city.getId().equals(ANY_ID)) {
            placePickerText.setText(city.getName());
        } else {
            if (region != null && !region.getId().equals(ANY_ID)) {
                placePickerText.setText(region.getName());
            } else {
                if (country != null && !country.getId().equals(ANY_ID)) {
                    placePickerText.setText(country.getName());
                } else {
                    placePickerText.setText(R.string.empty_value);
                }
            }
        }
    }

    /**
     * Rebuilds the city list with a "doesn't matter" entry first, followed by the given cities;
     * null gives only that entry. It then selects cityId, or the ANY_ID entry when cityId is null.
     * The city listener that this may trigger writes cityId back and refreshes the place text.
     */
    public void setCities(final List<City> cities) {
        List<City> data = new ArrayList<>();
        data.add(new City(ANY_ID, getString(R.string.doesnt_matter), ANY_ID, true, -1));
        if (cities != null) {
            data.addAll(cities);
        }
        cityAdapter.clear();
        cityAdapter.addAll(data);
        if (cityId != null) {
            SpinnerHelper.selectMatching(citySpinner, cityAdapter, city -> cityId.equals(city.getId()));
        } else {
            SpinnerHelper.selectMatching(citySpinner, cityAdapter, city -> ANY_ID.equals(city.getId()));
        }
    }

    /**
     * Rebuilds the country list in the same way and selects countryId or the ANY_ID entry. The
     * resulting country listener call loads regions for the selected country or empties the lower
     * lists.
     */
    public void setCountries(List<Country> countries) {
        final List<Country> data = new ArrayList<>();
        data.add(new Country(ANY_ID, getString(R.string.doesnt_matter), true, -1));
        if (countries != null) {
            data.addAll(countries);
        }
        countryAdapter.clear();
        countryAdapter.addAll(data);
        if (countryId != null) {
            SpinnerHelper.selectMatching(countrySpinner, countryAdapter, country -> countryId.equals(country.getId()));
        } else {
            SpinnerHelper.selectMatching(countrySpinner, countryAdapter, country -> ANY_ID.equals(country.getId()));
        }
    }

    public void showNetworkError() {
        Toast.makeText(requireContext(), R.string.error_network_connection, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the region list in the same way and selects regionId or the ANY_ID entry; the
     * region listener then loads cities or empties that list.
     */
    public void setRegions(List<Region> regions) {
        final List<Region> data = new ArrayList<>();
        data.add(new Region(ANY_ID, getString(R.string.doesnt_matter), ANY_ID, true, -1));
        if (regions != null) {
            data.addAll(regions);
        }
        regionAdapter.clear();
        regionAdapter.addAll(data);
        if (regionId != null) {
            SpinnerHelper.selectMatching(regionSpinner, regionAdapter, region -> regionId.equals(region.getId()));
        } else {
            SpinnerHelper.selectMatching(regionSpinner, regionAdapter, region -> ANY_ID.equals(region.getId()));
        }
    }

    /**
     * Handles only the apply item. It returns true even when nothing is saved because the settings
     * have not loaded yet.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.apply) {
            return super.onOptionsItemSelected(item);
        }
        if (dataLoaded) {
            // Example: ageFrom "18", ageTo "30" and goal position 1 save ages 18 and 30 with goal
            // "l". The ids are saved as they are, so null means "doesn't matter", and the sixth
            // argument is always null here.
            SympathySettings settings = new SympathySettings(
                    Integer.valueOf(ageFrom),
                    Integer.valueOf(ageTo),
                    countryId,
                    regionId,
                    cityId,
                    null,
                    GOAL_CODES.get(goalSpinner.getSelectedItemPosition()),
                    targetValues.get(targetSpinner.getSelectedItemPosition())
            );
            // commit setting and get result at SUCCESS status
            viewModel.saveSettings(settings);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. When SUCCESS arrives, applySettings replaces any unsaved
        // selections with the stored values.
        viewModel.loadSettings();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping the age text shows or hides the age spinners; any visibility other than GONE
        // becomes GONE.
        agePickerText.setOnClickListener(view1 -> agePickerLayout.setVisibility(agePickerLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));

        placePickerText.setOnClickListener(view1 -> placePickerLayout.setVisibility(placePickerLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));

        // getTargetValues also fills targetValues here, before any settings can be applied.
        targetAdapter = new ArrayAdapter<>(targetSpinner.getContext(), R.layout.spinner_text_right_item, getTargetValues());
        targetAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        targetSpinner.setAdapter(targetAdapter);

        // One list of "16".."80" backs both age adapters.
        List<String> ageList = new ArrayList<>();
        for (int i = MIN_AGE; i <= MAX_AGE; i++) {
            ageList.add(String.valueOf(i));
        }

        ageFromAdapter = new ArrayAdapter<>(ageFromSpinner.getContext(), R.layout.spinner_text_right_item, ageList);
        ageFromAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        ageFromSpinner.setAdapter(ageFromAdapter);
        // Keeps ageFrom, ageTo and the age text in step with the from-spinner, including
        // selections made in code by applySettings.
        ageFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateAgeText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ageToAdapter = new ArrayAdapter<>(ageFromSpinner.getContext(), R.layout.spinner_text_right_item, ageList);
        ageToAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        ageToSpinner.setAdapter(ageToAdapter);
        // Same listener for the to-spinner.
        ageToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateAgeText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        goalAdapter = new ArrayAdapter<>(goalSpinner.getContext(), R.layout.spinner_text_right_item, goalLabels);
        goalAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        goalSpinner.setAdapter(goalAdapter);

        countryAdapter = new ArrayAdapter<>(countrySpinner.getContext(), R.layout.spinner_text_right_item);
        countryAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        countrySpinner.setAdapter(countryAdapter);
        // A change of country resets regionId and cityId to null, so a region list for another
        // country cannot reselect an old region. The "doesn't matter" entry empties both child
        // lists instead of loading them.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: settings load country 7, and the list arrival selects 7 again, so
                // before equals countryId and the loaded region and city are kept. When the user
                // then picks country 9, regions for 9 are requested and both child ids are
                // cleared, so the arriving list selects "doesn't matter".
                Long before = countryId;
                countryId = ((Country) countrySpinner.getSelectedItem()).getId();
                if (countryId.equals(ANY_ID)) {
                    countryId = null;
                    setRegions(null);
                    setCities(null);
                } else {
                    viewModel.loadRegions(countryId);
                }
                // The loaded country selected again as its list arrives keeps the loaded region and city.
                if (Objects.equals(before, countryId)) return;
                regionId = null;
                cityId = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        regionAdapter = new ArrayAdapter<>(regionSpinner.getContext(), R.layout.spinner_text_right_item);
        regionAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        regionSpinner.setAdapter(regionAdapter);
        // A change of region resets cityId. The "doesn't matter" entry empties the city list
        // instead of loading it.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern one level down: the loaded region selected again keeps cityId, and
                // a different region clears it before its city list arrives.
                Long before = regionId;
                regionId = ((Region) regionSpinner.getSelectedItem()).getId();
                if (regionId.equals(ANY_ID)) {
                    regionId = null;
                    setCities(null);
                } else {
                    viewModel.loadCities(regionId);
                }
                if (Objects.equals(before, regionId)) return;
                cityId = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cityAdapter = new ArrayAdapter<>(regionSpinner.getContext(), R.layout.spinner_text_right_item);
        cityAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen city, with ANY_ID turned into null. Nothing lies below a city,
                // so no further load starts.
                cityId = ((City) citySpinner.getSelectedItem()).getId();
                if (cityId.equals(ANY_ID)) {
                    cityId = null;
                }
                updatePlaceText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
