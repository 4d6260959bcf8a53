/*
 * Builds the signed JSON request bodies sent to the server, both single and batched. It also reads
 * the error object out of a server response and turns org.json trees into plain Java maps and
 * lists. Both query builders call buildRequest once per request. buildRequest fills the request
 * object and a sorted map of the values to sign, then stores a signature over the method name and
 * that map's query string. The finished body comes back as a one-entry map whose key, "query" or
 * "_query", is chosen by isUsePOST.
 */
package ru.quavinia.android.api.settings;

import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.cache.cman.CManUtils;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.network.URLBuilder;

public class API{

    /**
     * Throws an APIException when the response holds an "error" object with a "message" string and
     * an integer "code". If any of these is missing or of the wrong type, the JSONException is
     * swallowed and the method returns normally, which is how a response without an error passes.
     * An empty message becomes null. A "data" object is copied key by key into string pairs, and
     * any other kind of "data" leaves the map empty.
     */
    public static void checkError(JSONObject response) throws APIException{
        try {
            JSONObject error = response.getJSONObject("error");
            String message = error.getString("message");
            int code = error.getInt("code");

            if(message.length() == 0) message = null;

            Map<String, String> errData = new HashMap<>();

            if(error.has("data")){
                Object objData = error.get("data");

                if(objData instanceof JSONObject){
                    JSONObject data = (JSONObject) objData;
                    Iterator<String> iter = data.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        errData.put(key, data.getString(key));
                    }
                }
            }

            throw new APIException(code, message, errData);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * The signature covers action, the app id and the entries of params, but not the method's
     * options. Keys are sorted by String.compareTo, so the signed query comes out in a fixed
     * order. For example, params {"id":5} with no action give the keys action (empty), app_id and
     * id in that order, and the signed string is the method name, a slash and the query built from
     * them. Returns null if any put fails.
     */
    private static JSONObject buildRequest(String method, JSONObject params, JSONArray options, String action, boolean isUsePOST){
        Map<String, Object> signParams = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareTo(b);
            }
        });
        // Добавление в массив значений нужных параметров для создания сигнатуры
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("method", method);
            if(action != null) {
                requestJson.put("action", action);
            }
            else {
                // A null action stays in the request as JSON null but is signed as an empty
                // string, so the sign map never holds null.
                requestJson.put("action", JSONObject.NULL);
                action = "";
            }

            signParams.put("action", action);
            requestJson.put("app_id","1");
            signParams.put("app_id","1");
            // JSONObject.put removes the key when the value is null, so a null params leaves no
            // "params" key in the request.
            requestJson.put("params", params);
            if(options != null){
                requestJson.put("options", options);
            }
            if(params != null) {
                signParams.putAll(JsonHelper.toMap(params));
            }

            String queryForSign = URLBuilder.buildQuery(signParams);
            Log.d("API", "Query: " + queryForSign);
            requestJson.put("sig", CManUtils.sign(method + "/" + queryForSign) );
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }
        return requestJson;
    }

    /**
     * Получение тела запроса для мультизапроса по данным в методе
     * Предупреждение: длина всех полей должна быть равной между собой!
     * @param methods имена методов
     * @param params параметры, подставляющиеся с методам
     * @param options опции методов
     * @param actions действия методов
     * @param isUsePOST true, чтобы положить тело под ключ "_query" вместо "query"
     * @return HashMap с одной парой: ключ "query" или "_query" и JSON тела запроса
     */
    public static HashMap<String, String> buildBatchQuery(String[] methods, JSONObject[] params, JSONArray[] options, String[] actions, boolean isUsePOST){
        HashMap<String, String> toReturn = new HashMap<>();
        JSONObject multiRequestJson;
        try {
            multiRequestJson = new JSONObject();
            // формируем тело запроса в формате многозапроса
            for(int i = 0; i < methods.length; i++) {
                JSONObject requestJson = buildRequest(methods[i], params[i], options[i], actions[i], isUsePOST);
                // Keys are the method, then ":" and the action when there is one, then "_" and the
                // index, which keeps repeated methods apart. For example, methods
                // {"a.get","a.get"} with actions {null,"x"} give "a.get_0" and "a.get:x_1".
                multiRequestJson.put(methods[i] + (actions[i] == null ? "" : ":" + actions[i]) + "_" +
                                Integer.toString(i),
                        requestJson);
            }
            if(isUsePOST) {
                toReturn.put("_query", multiRequestJson.toString());
            } else{
                toReturn.put("query", multiRequestJson.toString());
            }
        } catch (JSONException e) {
            // The body is stored only after every request is added, so after a JSONException the
            // returned map is empty.
            Log.d("JSONException", e.getMessage());
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Wraps the one request from buildRequest under the key "single". A failed put leaves the
     * returned map empty.
     */
    public static HashMap<String, String> buildSingleQuery(String method, JSONObject params, JSONArray options, String actions, boolean isUsePOST){
        JSONObject request = buildRequest(method, params, options, actions, isUsePOST);
        HashMap<String, String> toReturn = new HashMap<>();
        try {
            JSONObject bodyJson = new JSONObject();
            // формируем тело запроса
            bodyJson.put("single", request);
            if(isUsePOST) {
                toReturn.put("_query", bodyJson.toString());
            } else{
                toReturn.put("query", bodyJson.toString());
            }

        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Keeps the array's order, turning nested arrays into lists and nested objects into maps
     * through toMap. Other values, including JSONObject.NULL, are added as get returns them.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Recurses through toList and itself; the HashMap does not keep the object's key order.
     */
    public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();

        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

}
