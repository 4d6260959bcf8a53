package ru.quavinia.android.utils.network;

import java.util.Map;

/**
 * Builds the relative URL of an API call for the Retrofit calls that take a whole URL.
 */
public class RequestUtil {

    /**
     * "1/&lt;path&gt;?&lt;args&gt;#&lt;command&gt;": the command goes after '#', as in the service paths, and
     * the Retrofit client sends it as the request's action.
     */
    public static String buildUrl(String path, String command, Map<String, Object> args) {
        String url = "1/" + path;
        if (args != null && !args.isEmpty()) {
            url += "?" + URLBuilder.buildQuery(args);
        }
        return command == null ? url : url + "#" + command;
    }
}
