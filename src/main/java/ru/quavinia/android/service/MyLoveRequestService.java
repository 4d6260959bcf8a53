/*
 * Maps numeric request types to operations that call the legacy API and run under DataDroid's
 * RequestService. getOperationForType configures a LegacyOperation, or its ProfileOperation
 * subclass, with a method, an action and the names of the Request strings to send. execute copies
 * those strings into a JSON object, posts the signed query, checks the answer for an API error,
 * flattens the answer's top-level fields into a Bundle and lets withObjects add parsed objects. A
 * malformed answer becomes a DataException. An API error is wrapped in ApiErrorException so that
 * onCustomRequestException can turn it into the error Bundle.
 */
package ru.quavinia.android.service;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import ru.quavinia.android.Application;
import ru.quavinia.android.api.OkHttpNetworkConnection;
import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.exceptions.APIException;

/**
 * The legacy API's operations by request number: each sends one signed request (method, action
 * and the named parameters of the Request) to the server's "api" address and returns the answer's
 * fields in a Bundle (texts, numbers and flags as such; objects and arrays as JSON text). An error
 * answer reaches the listener's custom-error callback with "error_message", "error_code" and "error_data".
 */
public class MyLoveRequestService extends RequestService {

    /**
     * A new operation is built on each call, and it holds only its final configuration fields, so
     * no state carries over from one request to the next.
     */
    @Override
    public Operation getOperationForType(int requestType) {
        switch (requestType) {
            case 19: return new LegacyOperation("login", "login-by-auth-key", "auth_key");
            case 198: return new LegacyOperation("messages/hidden-photos", "allow", "login");
            case 199: return new LegacyOperation("messages/hidden-photos", "disallow", "login");
            // The five profile loads use ProfileOperation and send a null action; 209 also sends
            // "my", which ProfileOperation reads back to choose the user object.
            case 209: return new ProfileOperation("user/info", null, "login", "my");
            case 210: return new ProfileOperation("user/profile", null, "login", "source");
            case 211: return new ProfileOperation("user/profile", "contacts", "login");
            case 212: return new ProfileOperation("user/interests", null, "login");
            case 213: return new ProfileOperation("user/photos", null, "login");
            case 215: return new LegacyOperation("user/profile", "set-about", "login", "about");
            case 216: return new LegacyOperation("user/status", "set", "login", "status");
            case 217: return new LegacyOperation("user/status", "delete", "login", "id");
            case 220: return new LegacyOperation("user/interests", "set", "login", "interests");
            case 256: return new LegacyOperation("user/favorites", "add", "login");
            case 257: return new LegacyOperation("user/favorites", "remove", "login");
            case 258: return new LegacyOperation("user/black-list", "add", "login");
            case 259: return new LegacyOperation("user/black-list", "remove", "login");
            case 292: return new LegacyOperation("user/when-return", "subscribe", "login", "subscribe");
            case 308: return new LegacyOperation("messages/chat", "message-send", "contact", "text");
            case 313: return new LegacyOperation("messages/chat", "clear-history", "contact");
            case 450: return new LegacyOperation("push", "set-token", "push_token");
            // Each listed push flag is sent only if the Request holds it, so a flag left out is
            // absent from the query rather than sent empty.
            case 451: return new LegacyOperation("push", "set-settings", "push_token", "push_action", "push_message",
                    "push_sympathy", "push_comment_photo", "push_surprise", "push_peoples", "push_visitors",
                    "push_birthday", "push_site_bonus", "push_site_gift");
            case 611: return new LegacyOperation("confirm", "email", "code");
            case 612: return new LegacyOperation("confirm", "password", "code");
            case 613: return new LegacyOperation("confirm", "delete", "code");
            case 614: return new LegacyOperation("confirm", "restore", "code");
            case 615: return new LegacyOperation("pay/code", "redeem", "code");
            case 630: return new LegacyOperation("abuse", "send", "login", "cause_id", "message");
            case 650: return new LegacyOperation("util", "resolve-url", "url_path", "domain");
            case 670: return new LegacyOperation("user/gifts", "delete", "login", "id");
            case 671: return new LegacyOperation("user/gifts", "delete-text", "login", "id");
            case 700: return new LegacyOperation("registration", "oauth", "service", "access_token", "user_id",
                    "code", "state", "gender", "name", "birthday", "lang", "city", "country", "photo_url", "login", "email");
            case 908: return new LegacyOperation("messages/hidden-photos", "get-state", "login");
            // An unlisted type throws IllegalArgumentException, so every type a caller sends must
            // have a case in this switch.
            default: throw new IllegalArgumentException("Unknown request type " + requestType);
        }
    }

    @Override
    public Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        // The message is set for any custom exception; code and data are added only when the
        // failure is an ApiErrorException built from the server's error answer.
        Bundle bundle = new Bundle();
        bundle.putString("error_message", exception.getMessage());
        if (exception instanceof ApiErrorException) {
            bundle.putInt("error_code", ((ApiErrorException) exception).code);
            Bundle data = new Bundle();
            // Each entry of the error's data map is copied as a string into the nested Bundle
            // stored under "error_data".
            for (Map.Entry<String, String> entry : ((ApiErrorException) exception).data.entrySet()) {
                data.putString(entry.getKey(), entry.getValue());
            }
            bundle.putBundle("error_data", data);
        }
        return bundle;
    }

    /**
     * Lets an API error travel as a CustomRequestException while keeping the code and data that
     * onCustomRequestException puts into the error Bundle.
     */
    static class ApiErrorException extends CustomRequestException {

        final int code;

        final Map<String, String> data;

        ApiErrorException(APIException cause) {
            super(cause.getMessage());
            code = cause.getCode();
            data = cause.getData();
        }
    }

    static class LegacyOperation implements Operation {

        private final String method;

        private final String action;

        /**
         * Names of the Request's string values to send; each name is also the key it gets in the
         * JSON params.
         */
        private final String[] paramNames;

        /**
         * action may be null, as it is for the profile loads, and paramNames may be empty; the
         * array is kept as given.
         */
        LegacyOperation(String method, String action, String... paramNames) {
            this.method = method;
            this.action = action;
            this.paramNames = paramNames;
        }

        @Override
        public Bundle execute(Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
            JSONObject params = new JSONObject();
            try {
                // Only names whose value is present are copied, each as a string: for 308 with
                // contact "c1" and no text, the params become {"contact":"c1"}.
                for (String name : paramNames) {
                    if (request.getString(name) != null) {
                        params.put(name, request.getString(name));
                    }
                }
                // The address is the app's base URL with "api" appended, so every legacy operation
                // posts to the same endpoint and differs only in method, action and params.
                NetworkConnection connection = new OkHttpNetworkConnection(context, Application.getBaseUrl() + "api")
                        .setParameters(API.buildSingleQuery(method, params, null, action, false));
                // The body must be a JSON object; anything else raises JSONException, which is
                // reported as a DataException.
                JSONObject answer = new JSONObject(connection.execute().body);
                // The error check runs before the copy, so an error answer yields no result
                // Bundle, only the APIException handled below.
                API.checkError(answer);
                Bundle result = new Bundle();
                // Each top-level field keeps its JSON type where a Bundle has one:
                // {"ok":true,"count":3,"user":{...},"note":null} gives boolean ok, int count, user
                // as its JSON text, and no note key.
                for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = answer.get(key);
                    if (value instanceof Boolean) {
                        result.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        result.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        result.putLong(key, (Long) value);
                    } else if (value instanceof Double) {
                        result.putDouble(key, (Double) value);
                    } else if (value != JSONObject.NULL) {
                        result.putString(key, value.toString());
                    }
                }
                // Subclasses add parsed objects to the same result Bundle here, and that Bundle is
                // what execute returns.
                return withObjects(request, answer, result);
            } catch (JSONException e) {
                throw new DataException(e);
            } catch (APIException e) {
                throw new ApiErrorException(e);
            }
        }

        /** Puts what the caller reads as objects besides the answer's fields; nothing by default. */
        Bundle withObjects(Request request, JSONObject answer, Bundle result) throws JSONException {
            return result;
        }
    }
}
