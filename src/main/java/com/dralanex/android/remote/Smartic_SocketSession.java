/*
 * A session that reaches a device over a stream. The constructor records the creating class's
 * package and starts ConnectTask. When that task finishes without being cancelled, it keeps the
 * data store result and builds and opens the stream. requestStatus tears down the task, the stream
 * and the reporter, in that order. isAuthenticated treats the session as live while it is
 * connecting, while a reporter exists, or while the stream is open, and sendMessage writes only
 * then and only once a stream exists.
 */
package com.dralanex.android.remote;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dralanex.android.client.Smartic_Client;
import com.dralanex.android.client.Smartic_DataStoreTask;
import com.dralanex.android.data.ic_DataStore;
import com.dralanex.android.discovery.DeviceInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class Smartic_SocketSession extends Smartic_Session {
    /**
     * Set once in the static block as manufacturer and model joined by a space.
     */
    private static final String deviceDescription;
    /**
     * Non-null only while connecting; cleared on success, cancelled and cleared by requestStatus.
     */
    private Smartic_DataStoreTask connectTask = new ConnectTask(this);
    private String packageName;
    private Smartic_Reporter reporter;
    private ic_DataStore result;
    private Smartic_DataStream stream;

    class ConnectTask extends Smartic_DataStoreTask {
        final Smartic_SocketSession owner;

        ConnectTask(Smartic_SocketSession owner) {
            this.owner = owner;
        }

        @Override
        protected void onPostExecute(ic_DataStore result) {
            // A cancelled task skips this, so a teardown by requestStatus cannot be followed by a
            // new stream.
            if (!isCancelled()) {
                this.owner.result = result;
                this.owner.setStreamReady(this.owner.listener, true);
                this.owner.connectTask = null;
            }
        }
    }

    private void setStreamReady(Smartic_Client.EventListener callback, boolean connect) {
        // The stream is the TLS connection to the device; it reports through a bridge to the
        // callback.
        if (this.stream == null) {
            // The stream is built only once and later calls just reopen it. If the host does not
            // resolve, resolveHost returns null and that null is passed on.
            this.stream = new Smartic_TcpClient(this.context, resolveHost(), getPort(),
                    new Smartic_ConnectionBridge(this, callback, new Smartic_VoiceInput(), this.encoder) {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onFailure(Exception e) {
                        }
                    }, this.result, this.handler);
        }
        this.stream.open(connect);
    }

    private int getPort() {
        // Taken from the device URI; both java.net.URI and android.net.Uri return -1 when no port
        // is given.
        return this.deviceInfo.getUri().getPort();
    }

    static {
        deviceDescription = Build.MANUFACTURER + " " + Build.MODEL;
    }

    public Smartic_SocketSession(Context context, DeviceInfo deviceInfo, Smartic_Client.EventListener listener, Handler handler) {
        super(context, deviceInfo, listener, handler);
        // Package of the class that created this session.
        String className = new Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
        // Frame 0 is this constructor and frame 1 is its caller. For example, a.b.Main gives a.b.
        // A class name with no dot would make substring throw.
        this.packageName = className.substring(0, className.lastIndexOf('.'));
        // The task is started here, so connecting begins as soon as the session is constructed.
        this.connectTask.execute(context);
    }

    private InetAddress resolveHost() {
        try {
            return InetAddress.getByName(this.deviceInfo.getUri().getHost());
        } catch (UnknownHostException e) {
            return null;
        }
    }

    @Override
    public void sendCommand(String path) {
        // With no reporter, the command is dropped silently.
        if (this.reporter != null) {
            this.reporter.report(path);
        }
    }

    @Override
    protected void sendMessage(byte[] data) {
        // Also true while connecting, before the stream exists: nothing is sent then.
        if (isAuthenticated() && this.stream != null) {
            this.stream.write(data);
        }
    }

    @Override
    public void requestReconnect() {
        if (this.reporter != null) {
            this.reporter.close();
        }
    }

    @Override
    public void requestStatus() {
        if (this.connectTask != null) {
            // Cancelled first, so its onPostExecute cannot build a new stream after the stream
            // below has been closed.
            this.connectTask.cancel(true);
            this.connectTask = null;
        }
        if (this.stream != null) {
            this.stream.close();
            this.stream = null;
        }
        if (this.reporter != null) {
            this.reporter.close();
            this.reporter = null;
        }
    }

    @Override
    public boolean isAuthenticated() {
        if (this.connectTask != null) {
            // A pending connect counts as authenticated, even though no stream exists yet.
            return true;
        }
        if (this.stream == null) {
            return false;
        }
        // When there is no pending task and a stream exists, either a reporter or an open stream
        // keeps the session live.
        if (this.reporter != null || this.stream.isOpen()) {
            return true;
        }
        return false;
    }
}
