/*
 * Sends the device's current Firebase instance-ID token to the app's server through the shared
 * request manager. registerCurrentToken asks Firebase for the instance ID asynchronously. On
 * success it executes request type 450 carrying the token, and a listener reacts to that request's
 * outcome. Only the custom-error callback goes on to send request type 451, which pairs the same
 * token with every push setting stored in AppPreferences. Failures of the Firebase task, and
 * exceptions while building or executing request 450, are passed to LogUtils rather than thrown.
 */
package ru.quavinia.android.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;

public class FcmHelper {

    /**
     * Returns at once and does its work later in the Firebase task listeners, so callers get no
     * signal of whether the token reached the server.
     */
    public static void registerCurrentToken(final Context context) {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnSuccessListener(instanceIdResult -> {
            // The token is captured as final so the nested listener can reuse it when it builds
            // request 451.
            final String token = instanceIdResult.getToken();
            Log.d(FcmHelper.class.getSimpleName(), "registerCurrentToken: " + token);
            try {
                Request request = new Request(450);
                request.put("push_token", token);
                MyLoveRequestManager.getInstance(context).execute(request, new RequestManager.RequestListener() {
                    @Override
                    public void onRequestCustomError(Request request, Bundle resultData) {
                        Crashlytics.log(Log.DEBUG, FcmHelper.class.getSimpleName(), "onRequestCustomError: ");

                        // регистрируем на сервере настройки нотификаций
                        AppPreferences preferences = AppPreferences.getInstance();
                            // Request 451 is built only in onRequestCustomError, so it is sent only
                            // after request 450 reaches that callback and never from the other
                            // callbacks below.
                            final Request requestPush = new Request(451);
                            requestPush.put("push_token", token);
                            // Each push_* value is read from the preferences at the moment request
                            // 450 reports its custom error, so any setting changed before that
                            // point is included.
                            requestPush.put("push_action", preferences.getPushAction());
                            requestPush.put("push_message", preferences.getPushMessage());
                            requestPush.put("push_sympathy", preferences.getPushSympathy());
                            requestPush.put("push_comment_photo", preferences.getPushCommentPhoto());
                            requestPush.put("push_surprise", preferences.getPushSurprise());
                            requestPush.put("push_peoples", preferences.getPushPeoples());
                            requestPush.put("push_visitors", preferences.getPushVisitors());
                            requestPush.put("push_birthday", preferences.getPushBirthday());
                            requestPush.put("push_site_bonus", preferences.getPushSiteBonus());
                            requestPush.put("push_site_gift", preferences.getPushSiteGift());
                            try {
                                // Errors from executing request 451 are reported to Crashlytics
                                // instead of escaping into the request manager's callback.
                                MyLoveRequestManager.getInstance(context).execute(requestPush, new DefaultRequestListener(context));
                            } catch (Exception ex){
                                Crashlytics.logException(ex);
                            }
                    }

                    @Override
                    public void onRequestConnectionError(Request request, int errorCode) {
                        // ошибка соединения
                        Log.d(FcmHelper.class.getSimpleName(), "onRequestConnectionError: ");
                    }

                    @Override
                    public void c(Request request, Bundle resultData) {
                        // завершен запрос
                        Log.d(FcmHelper.class.getSimpleName(), "onRequestFinished: ");
                    }

                    @Override
                    public void onRequestDataError(Request request) {
                        // ошибка данных
                        Log.d(FcmHelper.class.getSimpleName(), "onRequestDataError: ");
                    }
                });
            } catch (Exception ex) {
                // Catches exceptions thrown while building or executing request 450, so they do
                // not escape the Firebase success listener.
                LogUtils.logException(ex);
            }
        });
        // Registered separately from the success listener; for a given task, only one of the two
        // runs.
        task.addOnFailureListener(LogUtils::logException);
    }
}
