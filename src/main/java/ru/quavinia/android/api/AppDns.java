/*
 * OkHttp DNS resolver that combines the system lookup with extra addresses the network repository
 * holds for a host. With no entry for the host it acts as the system resolver; otherwise system
 * results come first, followed by the stored ones.
 */
package ru.quavinia.android.api;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Dns;

import ru.quavinia.android.Injection;
import ru.quavinia.android.repository.NetworkRepository;

public class AppDns implements Dns {

    private NetworkRepository networkRepository = Injection.createNetworkRepository();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Set<InetAddress> customIps = networkRepository.getAddresses(hostname);
        if (customIps != null) {
            List<InetAddress> allIps = new ArrayList<>();
            try {
                allIps.addAll(Dns.SYSTEM.lookup(hostname));
            } catch (UnknownHostException e) {
                // A failed system lookup is tolerated only when stored addresses exist to return
                // instead.
                if (customIps.isEmpty()) {
                    throw e;
                }
            }
            allIps.addAll(customIps);
            return allIps;
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
