package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.utils.AbsentLiveData;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathySettings;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.quavinia.android.vo.SympathyUsers;

/**
 * Sympathy: the users offered page by page (the shown page is cached in the database), sending
 * and cancelling a sympathy, and the search settings.
 */
public class SympathyRepository {

    private static SympathyRepository instance;

    private final MyLoveService service;

    private final MyLoveDatabase database;

    private final AppExecutors executors;

    /**
     * The ps_next tokens that loaded the pages seen in this run, by page; null loads the first.
     */
    private final List<String> pageTokens = new ArrayList<>();

    /**
     * The shown page, -1 until a page is loaded in this run.
     */
    private volatile int page = -1;

    /**
     * The token of the page after the shown one, null on the last page.
     */
    private volatile String nextToken;

    private SympathyRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    public static SympathyRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new SympathyRepository(service, database, executors);
        }
        return instance;
    }

    /**
     * The shown page of users whose name or login contains the query (all for null). The first
     * page is requested (GET 1/sympathy) when none was loaded in this run; the cached one shows
     * meanwhile.
     */
    public LiveData<Resource<Paging<SympathyUserAndPhotos>>> getUsers(String query) {
        return new NetworkBoundResource<Paging<SympathyUserAndPhotos>, SympathyUsers>(executors) {
            @Override
            protected void saveCallResult(SympathyUsers item) {
                savePage(0, null, item);
            }

            @Override
            protected boolean shouldFetch(Paging<SympathyUserAndPhotos> data) {
                return page < 0;
            }

            @Override
            protected LiveData<Paging<SympathyUserAndPhotos>> loadFromDb() {
                return Transformations.map(database.sympathyDao().getUsers(query),
                        users -> new Paging<>(users, nextToken));
            }

            @Override
            protected LiveData<CommandResponse<SympathyUsers>> createCall() {
                return service.getSympathyUsers(null);
            }
        }.asLiveData();
    }

    public LiveData<List<SympathyPhoto>> loadPhotos(String login) {
        return database.sympathyDao().getPhotos(login);
    }

    /**
     * Loads the first page again when reset is set, else the page before (previous) or after the
     * shown one. The query is the search that the shown users follow; it does not change the
     * request.
     */
    public LiveData<Resource<Object>> refresh(String query, boolean previous, Boolean reset) {
        if (Boolean.TRUE.equals(reset)) {
            return fetchPage(0, null);
        }
        return loadPage(query, previous);
    }

    /**
     * Loads the page before or after the shown one. With no such page the result is a success
     * that changes nothing.
     */
    public LiveData<Resource<Object>> loadPage(String query, boolean previous) {
        int target = previous ? page - 1 : page + 1;
        if (page < 0 || target < 0 || !previous && nextToken == null) {
            return new MutableLiveData<>(Resource.success(null));
        }
        return fetchPage(target, previous ? pageTokens.get(target) : nextToken);
    }

    private LiveData<Resource<Object>> fetchPage(int target, String token) {
        return new NetworkBoundResource<Object, SympathyUsers>(executors) {
            @Override
            protected void saveCallResult(SympathyUsers item) {
                savePage(target, token, item);
            }

            @Override
            protected boolean shouldFetch(Object data) {
                return true;
            }

            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.absent();
            }

            @Override
            protected LiveData<CommandResponse<SympathyUsers>> createCall() {
                return service.getSympathyUsers(token);
            }
        }.asLiveData();
    }

    /**
     * Makes the reply the shown page: the page state first, so that the users' new emission
     * carries the new tokens. Runs on the disk executor.
     */
    private synchronized void savePage(int target, String token, SympathyUsers reply) {
        while (pageTokens.size() > target) {
            pageTokens.remove(pageTokens.size() - 1);
        }
        pageTokens.add(token);
        page = target;
        nextToken = reply == null ? null : reply.getNext();

        List<SympathyUser> users = new ArrayList<>();
        List<SympathyPhoto> photos = new ArrayList<>();
        if (reply != null && reply.getUsers() != null) {
            for (SympathyUser user : reply.getUsers()) {
                user.position = users.size();
                users.add(user);
                if (user.photos != null) {
                    for (SympathyPhoto photo : user.photos) {
                        photo.login = user.login;
                        photos.add(photo);
                    }
                }
            }
        }
        database.sympathyDao().replaceUsers(users, photos);
    }

    /**
     * GET 1/sympathy#send: sends a sympathy to the user, or takes it back when cancel is set.
     */
    public LiveData<Resource<Object>> sendSympathy(String login, boolean cancel) {
        return new NetworkResource<Object>() {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.sendSympathy(login, cancel, false);
            }
        }.asLiveData();
    }

    /**
     * GET 1/sympathy#get-settings. Network only.
     */
    public LiveData<Resource<SympathySettings>> getSettings() {
        return new NetworkResource<SympathySettings>() {
            @Override
            protected LiveData<CommandResponse<SympathySettings>> createCall() {
                return service.getSympathySettings();
            }
        }.asLiveData();
    }

    /**
     * GET 1/sympathy#set-settings with every field of the settings; the goal is sent as starget.
     * The users shown so far followed the old settings, so the next getUsers requests the first
     * page again.
     */
    @SuppressWarnings("unchecked")
    public LiveData<Resource<Object>> saveSettings(SympathySettings settings) {
        page = -1;
        return new NetworkResource<Object>() {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return (LiveData) service.setSympathySettings(settings.getAgeFrom(), settings.getAgeTo(),
                        settings.getCountryId(), settings.getRegionId(), settings.getCityId(), settings.getMetroId(),
                        settings.getGoal(), settings.getTarget());
            }
        }.asLiveData();
    }
}
