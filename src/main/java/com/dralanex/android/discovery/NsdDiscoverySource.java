/*
 * Browses one DNS-SD service type with Android's NsdManager and turns each resolved service into a
 * ServiceEndpoint for the DiscoverySource listener. start wraps the listener in a
 * DiscoveryForwarder that passes start, stop and start-failure events straight through. Each found
 * service goes to a single-thread executor that asks NsdManager to resolve it. A successful
 * resolution is logged, built into an endpoint and reported as found, while failed resolutions and
 * lost services produce no listener event.
 */
package com.dralanex.android.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Enumerates services using Android NSD.
 */
public final class NsdDiscoverySource extends DiscoverySource {
    private static final String TAG = "e";
    /**
     * Overwritten by every successful resolution, so it holds the most recently resolved endpoint
     * across all instances.
     */
    public static ServiceEndpoint lastEndpoint;
    private DiscoveryForwarder listener;
    private final NsdManager nsdManager;
    private final String serviceType;

    /**
     * A single worker thread, so resolve requests for found services are issued one at a time in
     * arrival order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public NsdDiscoverySource(Context context, String serviceType) {
        this.serviceType = serviceType;

        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    private interface ResolveCallback {
        void onResolveFailed(DeviceInfo result, int error);

        void onResolved(DeviceInfo result);
    }

    @Override
    public void start(DiscoverySource.Listener listener, Handler handler) {
        // Stopping first keeps only one forwarder registered with NsdManager at a time.
        if (this.listener != null) {
            stop();
        }
        // The forwarder hands the NSD events on, and is kept so that stop() can stop it.
        this.listener = new DiscoveryForwarder(this, listener);
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, this.listener);
    }

    @Override
    public void stop() {
        // Clearing the field afterwards lets start and stop be called repeatedly without stopping
        // the same forwarder twice.
        if (listener != null) {
            nsdManager.stopServiceDiscovery(listener);
            listener = null;
        }
    }

    private void resolve(NsdServiceInfo service, final ResolveCallback callback) {
        // The anonymous ResolveLogger subclass turns NsdManager's resolve events into
        // ResolveCallback calls; a failure passes a null device with the error code.
        nsdManager.resolveService(service, new ResolveLogger(this) {
            @Override
            public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int error) {
                callback.onResolveFailed(null, error);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
                // Calling super logs the resolved address, port, service type and service name
                // before the endpoint is built.
                super.onServiceResolved(nsdServiceInfo);
                callback.onResolved(createEndpoint(nsdServiceInfo));
            }
        });
    }

    private ServiceEndpoint createEndpoint(NsdServiceInfo nsdServiceInfo) {
        // The service type becomes the URI path and the service name the fragment, so getName
        // returns the service name.
        lastEndpoint = new ServiceEndpoint(nsdServiceInfo.getHost(),
                nsdServiceInfo.getPort(),
                nsdServiceInfo.getServiceType(),
                nsdServiceInfo.getServiceName()
        );
        return lastEndpoint;
    }

    /*
     * Helper class to bridge callbacks to asynchronous resolution.
     */
    private class DiscoveryForwarder implements NsdManager.DiscoveryListener {
        /**
         * The outer instance, whose executor and resolve method handle found services.
         */
        final NsdDiscoverySource source;
        private final DiscoverySource.Listener listener;

        private DiscoveryForwarder(NsdDiscoverySource source, DiscoverySource.Listener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            this.listener.onStartFailed(errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {

        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            this.listener.onStarted();
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            this.listener.onStopped();
        }

        @Override
        public void onServiceFound(final NsdServiceInfo nsdServiceInfo) {
            // Resolution is submitted to the executor rather than started on the NSD callback, and
            // the found event reaches the listener only after resolve succeeds.
            source.executor.submit(new Runnable() {
                @Override
                public void run() {
                    source.resolve(
                            nsdServiceInfo,
                            new ResolveCallback() {
                                @Override
                                public void onResolveFailed(DeviceInfo result, int error) {

                                }

                                @Override
                                public void onResolved(DeviceInfo result) {
                                    listener.onFound(result);
                                }
                            });
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo nsdServiceInfo) {

        }
    }

    private class ResolveLogger implements NsdManager.ResolveListener {
        private ResolveLogger(NsdDiscoverySource source) {
        }

        @Override
        public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {

        }

        @Override
        public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
            Log.d("IP", String.valueOf(nsdServiceInfo.getHost().getHostAddress()));
            Log.d("Port", String.valueOf(nsdServiceInfo.getPort()));
            Log.d("ServiceType", String.valueOf(nsdServiceInfo.getServiceType()));
            Log.d("ServiceName", String.valueOf(nsdServiceInfo.getServiceName()));
        }
    }
}
