/*
 * Keeps the API host names in order of preference, together with fixed IP addresses for those
 * hosts. The constructor loads stored settings from preferences, then the JSON under the Firebase
 * remote config key "addresses", and makes sure the default host name is in the list. Every update
 * goes through applyHostsApi, which merges into or replaces the names and addresses and then saves
 * them, except while loadHosts is running. getHost returns the first name, and moveHostToBack
 * sends that first name to the end.
 */
package ru.quavinia.android.repository;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.HostAddress;
import ru.quavinia.android.vo.HostsApi;

public class NetworkRepository {

    private static NetworkRepository instance;

    /**
     * Maps each host name to the addresses added for it, kept in insertion order.
     */
    private Map<String, Set<InetAddress>> hostCache = new HashMap<>();

    private List<String> hostNames = new ArrayList<>();

    private List<HostAddress> hostAddressList = new ArrayList<>();

    /**
     * Set while loadHosts runs, so saveHosts does not write back settings that are still being
     * read.
     */
    private boolean initializing = false;

    private FirebaseRemoteConfig remoteConfig;

    private AppPreferences preferences;

    private NetworkRepository(FirebaseRemoteConfig remoteConfig, AppPreferences appPreferences) {
        this.remoteConfig = remoteConfig;
        this.preferences = appPreferences;

        loadHosts();

        // Appended after loading, so the default name goes last unless the loaded list already
        // contains it, and it is the only name when nothing was loaded.
        if (!hostNames.contains("api.service.example")) {
            hostNames.add("api.service.example");
        }
    }

    private void addHost(String host, String hostAddress) {
        Set<InetAddress> addresses = hostCache.get(host);
        if (addresses == null) {
            addresses = new LinkedHashSet<>();
            hostCache.put(host, addresses);
        }
        try {
            // An address that cannot be parsed or resolved is skipped, but the set created for the
            // host stays in the cache.
            addresses.add(InetAddress.getByName(hostAddress));
        } catch (UnknownHostException ignored) {

        }
    }

    /**
     * replace drops the known addresses, both from the lookup cache and from the saved list.
     * Entries with an empty host or address are skipped.
     */
    private void updateHostAddresses(List<HostAddress> addressList, boolean replace) {
        if (replace) {
            hostCache.clear();
            hostAddressList.clear();
        }

        for (HostAddress address : addressList) {
            if (TextUtils.isEmpty(address.getHost()) || TextUtils.isEmpty(address.getAddress())) {
                continue;
            }

            // contains relies on HostAddress.equals to detect an address already in the saved
            // list.
            if (!hostAddressList.contains(address)) {
                hostAddressList.add(address);
            }

            addHost(address.getHost(), address.getAddress());
        }
    }

    private void updateHostNames(List<String> hostNames, boolean replace) {
        if (replace) {
            this.hostNames.clear();
        }

        for (String host : hostNames) {
            // Names already present keep their position, and new names are added at the end.
            if (!this.hostNames.contains(host)) {
                this.hostNames.add(host);
            }
        }
    }

    public static NetworkRepository getInstance(FirebaseRemoteConfig remoteConfig, AppPreferences appPreferences) {
        if (instance == null) {
            instance = new NetworkRepository(remoteConfig, appPreferences);
        }
        return instance;
    }

    /**
     * A null api or null part leaves the current state as it is; the replace flags come from the
     * api object itself.
     */
    public void applyHostsApi(HostsApi api) {
        if (api == null) {
            return;
        }

        if (api.getHostNames() != null) {
            updateHostNames(api.getHostNames(), api.isReplaceNames());
        }

        if (api.getHostAddresses() != null) {
            updateHostAddresses(api.getHostAddresses(), api.isReplaceAddresses());
        }

        saveHosts();
    }

    /**
     * Acts only when host is currently first and at least one other name exists. Example: [a, b,
     * c] with a gives [b, c, a], while b or a single-name list changes nothing.
     */
    public void moveHostToBack(String host) {
        synchronized (this) {
            int index = hostNames.indexOf(host);
            if (index == 0 && hostNames.size() > 1) {
                hostNames.remove(index);
                hostNames.add(host);
            }
        }
    }

    /**
     * Returns null for a host that has never had an address added.
     */
    public Set<InetAddress> getAddresses(String host) {
        return hostCache.get(host);
    }

    /**
     * Falls back to the default name when the list is empty.
     */
    public synchronized String getHost() {
        return hostNames.isEmpty() ? "api.service.example" : hostNames.get(0);
    }

    /**
     * Stored settings are applied first and remote config second, so a replace flag in the remote
     * data overrides what was stored. JSON that fails to parse is ignored.
     */
    public void loadHosts() {
        initializing = true;

        applyHostsApi(preferences.getHostsApi());

        String hosts = remoteConfig.getString("addresses");
        if (!TextUtils.isEmpty(hosts)) {
            try {
                applyHostsApi(new Gson().fromJson(hosts, HostsApi.class));
            } catch (Exception ignored) {
            }
        }

        initializing = false;
    }

    public void saveHosts() {
        if (initializing) {
            return;
        }

        // Saves the current name and address lists to preferences.
        HostsApi api = new HostsApi(hostNames, hostAddressList);
        preferences.setHostsApi(api);
    }
}
