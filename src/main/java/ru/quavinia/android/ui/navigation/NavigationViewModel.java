package ru.quavinia.android.ui.navigation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import kotlin.Unit;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Resource;

/**
 * Shared by the tab screen and its tabs: the own user info, and the event that asks the shown tab
 * to reload.
 */
public class NavigationViewModel extends ViewModel {

    private final AppPreferences preferences;

    private final MutableLiveData<String> userInfoTrigger = new MutableLiveData<>();
    private final LiveData<Resource<UserInfoResponse>> userInfo;

    private final MutableLiveData<Event<Unit>> refreshEvent = new MutableLiveData<>();

    public NavigationViewModel(UserRepository userRepository, AppPreferences preferences) {
        this.preferences = preferences;
        userInfo = Transformations.switchMap(userInfoTrigger, userRepository::getUserInfo);
    }

    public LiveData<Resource<UserInfoResponse>> getUserInfo() {
        return userInfo;
    }

    /**
     * Requests the info of the logged-in user (the stored login).
     */
    public void loadUserInfo() {
        userInfoTrigger.setValue(preferences.getLogin());
    }

    public LiveData<Event<Unit>> getRefreshEvent() {
        return refreshEvent;
    }

    /**
     * Asks the shown tab to reload, e.g. when its tab is selected again.
     */
    public void refresh() {
        refreshEvent.setValue(new Event<>(Unit.INSTANCE));
    }
}
