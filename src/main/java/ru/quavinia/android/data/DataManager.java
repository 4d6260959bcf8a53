package ru.quavinia.android.data;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.BaseAuth;

/**
 * Управляет состоянием аутентификации, а также данными аутентификации
 */
@Deprecated
public class DataManager {

    /**
     * The field is static, so every new instance replaces the preferences that all instances use.
     */
    private static AppPreferences preferences;

    public DataManager(AppPreferences preferences){
        this.preferences = preferences;
    }


    /**
     * Проверяет, есть ли сохранённые данные для авторизации пользователя
     * @return true, если пользователь авторизован
     */
    public boolean isLoggedIn(){
        // direct auth status check
        if (preferences.getAuthorized()) return true;

        // Without the authorized flag, a user still counts as logged in when full cookie
        // credentials are stored.
        return CookieUtil.hasFullCredentials(preferences);
    }

    /**
     * @return логин пользователя
     */
    public String getLogin(){
        return preferences.getLogin();
    }

    /**
     * @return идентификатор текущего пользователя
     */
    public String getMuid(){
        // Reads the user id, which the save methods fill from "uid" and getUid(). It is not the
        // value passed to setMuid.
        return preferences.getUserId();
    }

    /**
     * Clears the user session
     */
    public void logout(){
        preferences.clearUserSession();
    }


    /**
     * Deprecated method to save auth credentials from Bundle
     * @param bundle contains "uid", "muid", "login" and "cookie" values, and "name", "sex" and
     *               "search_interests" (a JSON array's text)
     */
    @Deprecated
    public void saveAuthFromBundle(Bundle bundle){
        preferences.setAuthorized(true);
        preferences.setUserId(bundle.getString("uid"));
        preferences.setMuid(bundle.getString("muid"));
        preferences.setLogin(bundle.getString("login"));
        preferences.setCookie(bundle.getString("cookie"));
        // The last login always mirrors the login just saved.
        preferences.setLastLogin(bundle.getString("login"));
        saveUser(bundle.getString("name"), bundle.getString("sex"),
                new Gson().fromJson(bundle.getString("search_interests"), new TypeToken<List<String>>() { }.getType()));

    }

    /**
     * Only muid and cookie are replaced. The stored user id and login keep their previous values.
     */
    public void saveCredentials(String muid, String cookie) {
        preferences.setAuthorized(true);
        preferences.setMuid(muid);
        preferences.setCookie(cookie);
    }

    /**
     * Сохранение данных аутентификации
     * @param response данные аутентификации
     */
    public void saveBaseAuth(BaseAuth response){
        preferences.setAuthorized(true);
        preferences.setUserId(response.getUid());
        preferences.setMuid(response.getMuid());
        preferences.setLogin(response.getLogin());
        preferences.setCookie(response.getCookie());
        preferences.setLastLogin(response.getLogin());
        saveUser(response.getName(), response.getSex(), response.getSearchInterests());
    }

    /** Keeps the signed-in user's name, sex and search interests, which screens read from AppPreferences. */
    private void saveUser(String name, String sex, List<String> searchInterests) {
        preferences.setUserName(name);
        preferences.setSex(sex);
        preferences.setSearchInterests(searchInterests);
    }

    /**
     * Update current credentials
     */
    public void updateBaseAuth(BaseAuth newAuth){
        // Writes exactly the same fields as saveBaseAuth.
        preferences.setAuthorized(true);
        preferences.setUserId(newAuth.getUid());
        preferences.setMuid(newAuth.getMuid());
        preferences.setLogin(newAuth.getLogin());
        preferences.setCookie(newAuth.getCookie());
        preferences.setLastLogin(newAuth.getLogin());
    }

}
