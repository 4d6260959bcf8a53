/*
 * Pairs a host name with an address and compares by value, so equal pairs can be found in sets and
 * used as map keys.
 */
package ru.quavinia.android.vo;

import java.util.Objects;

/**
 * A fixed address (IP) for an API host name.
 */
public class HostAddress {

    private String host;

    private String address;

    public HostAddress(String host, String address) {
        this.host = host;
        this.address = address;
    }

    public String getHost() {
        return host;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Equal only to another HostAddress with matching host and address; Objects.equals lets null
     * match null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HostAddress)) return false;
        HostAddress that = (HostAddress) o;
        return Objects.equals(host, that.host) && Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, address);
    }
}
