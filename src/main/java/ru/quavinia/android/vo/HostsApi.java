package ru.quavinia.android.vo;

import java.util.List;

/**
 * API host names in order of use and fixed host addresses. The replace flags say whether they
 * replace the known ones or are added to them. JSON keys are the field names.
 */
public class HostsApi {

    private List<String> hostNames;

    private boolean replaceNames;

    private List<HostAddress> hostAddresses;

    private boolean replaceAddresses;

    public HostsApi(List<String> hostNames, List<HostAddress> hostAddresses) {
        this.hostNames = hostNames;
        this.hostAddresses = hostAddresses;
    }

    public List<String> getHostNames() {
        return hostNames;
    }

    public boolean isReplaceNames() {
        return replaceNames;
    }

    public List<HostAddress> getHostAddresses() {
        return hostAddresses;
    }

    public boolean isReplaceAddresses() {
        return replaceAddresses;
    }
}
