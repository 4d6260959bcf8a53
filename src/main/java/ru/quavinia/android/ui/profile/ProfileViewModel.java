/*
 * Each operation is a trigger LiveData that a public method sets; switchMap turns each new trigger
 * value into a repository call whose Resource stream observers see. Sending and cancelling a
 * sympathy both call sendSympathy and differ only in the boolean flag. One boost result stream
 * feeds three mediators: a wrapped Event, the error message, and an (active, userName) pair on
 * success. The repository calls run only while the exposed streams are observed.
 */
package ru.quavinia.android.ui.profile;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.vo.Resource;

/**
 * Sympathy for the shown user, and the boost of the own profile (showing it in search again).
 */
public class ProfileViewModel extends ViewModel {

    /**
     * The name is read when the boost succeeds, not when boost() is called.
     */
    private String userName;

    /**
     * Holds the login. Each set, even of the same login, starts a new repository call.
     */
    private final MutableLiveData<String> sendTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> cancelTrigger = new MutableLiveData<>();
    private final MutableLiveData<Boolean> boostTrigger = new MutableLiveData<>();

    private final LiveData<Resource<Object>> sympathySent;
    private final LiveData<Resource<Object>> sympathyCanceled;

    private final MediatorLiveData<Event<Resource<Object>>> boostEvent = new MediatorLiveData<>();
    private final MediatorLiveData<String> boostStatus = new MediatorLiveData<>();
    private final MediatorLiveData<Pair<Boolean, String>> boostState = new MediatorLiveData<>();

    public ProfileViewModel(SympathyRepository sympathyRepository, SettingsRepository settingsRepository) {
        // false sends the sympathy; the cancel stream below passes true.
        sympathySent = Transformations.switchMap(sendTrigger, login -> sympathyRepository.sendSympathy(login, false));
        sympathyCanceled = Transformations.switchMap(cancelTrigger, login -> sympathyRepository.sendSympathy(login, true));

        // A boost result is an event; an error also gives the status text, a success makes the
        // boost active for the named user.
        LiveData<Resource<Object>> boostResult = Transformations.switchMap(boostTrigger, v -> settingsRepository.enableUserInSearch());
        // Every resource, loading ones included, is wrapped in a new Event.
        boostEvent.addSource(boostResult, resource -> boostEvent.setValue(new Event<>(resource)));
        boostStatus.addSource(boostResult, resource -> {
            // Updates that are not errors leave the last status text as it was.
            if (resource != null && resource.status == Resource.Status.ERROR) {
                boostStatus.setValue(resource.message);
            }
        });
        boostState.addSource(boostResult, resource -> {
            if (resource != null && resource.status == Resource.Status.SUCCESS) {
                // The first element is always true; nothing here ever sets it to false.
                boostState.setValue(Pair.create(true, userName));
            }
        });
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void sendSympathy(String login) {
        sendTrigger.setValue(login);
    }

    public void cancelSympathy(String login) {
        cancelTrigger.setValue(login);
    }

    public void boost() {
        // The switchMap ignores the value itself; setting it again triggers another
        // enableUserInSearch call.
        boostTrigger.setValue(true);
    }

    public LiveData<Resource<Object>> getSympathySent() {
        return sympathySent;
    }

    public LiveData<Resource<Object>> getSympathyCanceled() {
        return sympathyCanceled;
    }

    public LiveData<String> getBoostStatus() {
        return boostStatus;
    }

    public LiveData<Event<Resource<Object>>> getBoostEvent() {
        return boostEvent;
    }

    public LiveData<Pair<Boolean, String>> getBoostState() {
        return boostState;
    }
}
