/*
 * Base type for a discovered device whose identity, ordering and hash all come from its URI, while
 * subclasses supply the URI and the display name. fromUri builds a ServiceEndpoint from a tcp URI.
 * The package-private next link lets DiscoveryManager chain a secondary entry onto a primary one.
 */
package com.dralanex.android.discovery;

import android.net.Uri;

import java.net.InetAddress;
import java.net.UnknownHostException;

/*
 * Represents a discovered device.
 */
public abstract class DeviceInfo implements Comparable<DeviceInfo> {
    /**
     * Single forward link set by setNext; a later call overwrites it, so only the latest secondary
     * is held.
     */
    DeviceInfo next;

    public static DeviceInfo fromUri(Uri uri) {
        if (!"tcp".equals(uri.getScheme())) {
            throw new IllegalArgumentException("Unsupported URI");
        }
        try {
            // Resolve host address.
            byte[] address = new byte[4];
            String[] octets = uri.getHost().split("\\.");
            for (int i = 0; i < address.length; i++) {
                address[i] = (byte)Integer.parseInt(octets[i]);
            }
            InetAddress host = InetAddress.getByAddress(address);

            // Reuse the original port, except that 6465 is mapped to 6466.
            int port = uri.getPort();
            if (6465 == port) {
                port = 6466;
            }
            // Path and fragment carry through as the endpoint's path and name, and the constructor
            // applies the same 6465 mapping again.
            return new ServiceEndpoint(host, port, uri.getPath(), uri.getFragment());
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Unsupported URI");
        }
    }

    public abstract Uri getUri();

    public int compareByUri(DeviceInfo other) {
        return getUri().compareTo(other.getUri());
    }

    public abstract CharSequence getName();

    void setNext(DeviceInfo value) {
        next = value;
    }

    @Override
    public int compareTo(DeviceInfo other) {
        return compareByUri(other);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceInfo)) {
            return false;
        }
        return getUri().equals(((DeviceInfo)other).getUri());
    }

    @Override
    public int hashCode() {
        return getUri().hashCode();
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", getName().toString(), getUri());
    }
}
