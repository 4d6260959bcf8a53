/*
 * Drives a sympathy user list: search and clearSearch feed a query into usersQuery, and users
 * switches to the repository's LiveData for that query. refresh, loadNextPage and loadPrevPage
 * each feed their own trigger, and every result from those three is wrapped in an Event and merged
 * into the single events stream.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

class SympathyViewModel extends ViewModel {

    /**
     * Query for the user list; clearSearch sets it to null.
     */
    private final MutableLiveData<String> usersQuery = new MutableLiveData<>();
    private final MutableLiveData<String> photosQuery = new MutableLiveData<>();
    private final MutableLiveData<String> refreshQuery = new MutableLiveData<>();
    private final MutableLiveData<String> nextPageQuery = new MutableLiveData<>();
    private final MutableLiveData<String> prevPageQuery = new MutableLiveData<>();


    private final LiveData<Resource<Paging<SympathyUserAndPhotos>>> users;
    private final MediatorLiveData<Event<Resource<Object>>> events;

    SympathyViewModel(final SympathyRepository sympathyRepository) {

        // Each new query replaces the observed source with the repository's getUsers result for
        // that query.
        users = Transformations.switchMap(usersQuery, sympathyRepository::getUsers);
        Transformations.switchMap(photosQuery, sympathyRepository::loadPhotos);

        events = new MediatorLiveData<>();


        // Passes the query with fixed flag arguments to refresh.
        LiveData<Resource<Object>> refreshResult = Transformations.switchMap(refreshQuery, text -> sympathyRepository.refresh(text, false, Boolean.TRUE));
        LiveData<Resource<Object>> nextPageResult = Transformations.switchMap(nextPageQuery, text -> sympathyRepository.loadPage(text,false));
        // Previous and next page use the same loadPage call and differ only in the boolean, true
        // for previous and false for next.
        LiveData<Resource<Object>> prevPageResult = Transformations.switchMap(prevPageQuery, text -> sympathyRepository.loadPage(text,true));

        // Each result from any of the three sources replaces the current event. The sources are
        // observed only while events itself has an active observer.
        events.addSource(refreshResult, resource -> events.setValue(new Event<>(resource)));
        events.addSource(nextPageResult, resource -> events.setValue(new Event<>(resource)));
        events.addSource(prevPageResult, resource -> events.setValue(new Event<>(resource)));
    }

    void loadPrevPage(final String query) {
        prevPageQuery.setValue(query);
    }

    void loadNextPage(final String query) {
        nextPageQuery.setValue(query);
    }

    void refresh(final String query) {
        refreshQuery.setValue(query);
    }

    MediatorLiveData<Event<Resource<Object>>> getEvents() {
        return events;
    }

    public LiveData<Resource<Paging<SympathyUserAndPhotos>>> getUsers() {
        return users;
    }

    void search(String query) {
        usersQuery.setValue(query);
    }

    void clearSearch() {
        // Passes null through the switchMap to getUsers as the query.
        usersQuery.setValue(null);
    }
}
