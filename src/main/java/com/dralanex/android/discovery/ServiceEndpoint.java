/*
 * A concrete device identified by host address, port, path and fragment, from which it builds a
 * tcp URI; the fragment doubles as the display name. Optional key=value attributes are parsed into
 * a map that DiscoveryManager reads for the bt key. Equality skips the host, path or fragment
 * check when either side has it null, and the hash uses only host and port.
 */
package com.dralanex.android.discovery;

import android.net.Uri;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Represents a service endpoint.
 */
public final class ServiceEndpoint extends DeviceInfo {
    private final InetAddress host;
    private final String fragment;
    private final Map<String, String> attributes;
    private final String path;
    private final int port;

    ServiceEndpoint(
            InetAddress host, int port, String path, String fragment) {
        this(host, port, path, fragment, null);
    }

    ServiceEndpoint(
            InetAddress host, int port, String path, String fragment,
            List<String> attributes) {
        this.host = host;
        // Port 6465 is stored as 6466 and every other port as given, so equality, hashing and the
        // URI all use the mapped value.
        if (6465 != port) {
            this.port = port;
        } else {
            this.port = 6466;
        }
        this.path = path;
        this.fragment = fragment;
        this.attributes = new HashMap<>();
        if (attributes != null) {
            for (String item: attributes) {
                // Splits at the first '=', so "bt=a=b" gives key bt and value a=b; items with no
                // '=' are skipped, and a repeated key keeps its last value.
                int offset = item.indexOf('=');
                if (offset >= 0) {
                    this.attributes.put(
                            item.substring(0, offset), item.substring(offset + 1));
                }
            }
        }
    }

    @Override
    public CharSequence getName() {
        return fragment;
    }

    String getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public Uri getUri() {
        return new Uri.Builder()
                .scheme("tcp")
                .encodedAuthority(host.getHostAddress() + ":" + port)
                .encodedPath(path)
                .fragment(fragment)
                .build();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ServiceEndpoint)) {
            return false;
        }
        ServiceEndpoint endpoint = (ServiceEndpoint)other;

        // Compare host addresses.
        if (null != host && null != endpoint.host
                && !host.equals(endpoint.host)) {
            return false;
        }

        // Compare service paths.
        if (null != path && null != endpoint.path
                && !path.equals(endpoint.path)) {
            return false;
        }

        // Compare service names.
        if (null != fragment && null != endpoint.fragment
                && !fragment.equals(endpoint.fragment)) {
            return false;
        }

        // Compare ports.
        if (port != endpoint.port) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Built from host and port only, which equal endpoints share whenever both hosts are
        // non-null.
        int result = (null != host ? host.hashCode() : 0);
        result = result ^ port;
        return result;
    }
}
