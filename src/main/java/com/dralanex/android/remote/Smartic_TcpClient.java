/*
 * Keeps one TLS connection from the phone to a TV and relays traffic both ways between it and a
 * Smartic_ClientCallbacks.Callback. Connects, writes, stop requests and heartbeat checks run as
 * numbered messages on a private HandlerThread. A separate read thread pulls packets off the
 * socket and feeds them to a Smartic_PacketParser, whose listener forwards each event, mostly by
 * posting to a handler on the caller's looper. Results from either thread become numbered messages
 * on that main handler, which maps them to callback methods. write() needs a completed open(),
 * since outputStream is set only when connect() succeeds. A Wi-Fi lock held while reading follows
 * the screen turning on and off.
 */
package com.dralanex.android.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.dralanex.android.androidauth.Smartic_Request;
import com.dralanex.android.androidauth.Smartic_Result;
import com.dralanex.android.androidauth.Smartic_EventListener;
import com.dralanex.android.androidauth.Smartic_Packets;
import com.dralanex.android.androidauth.Smartic_PacketParser;
import com.dralanex.android.client.Smartic_ClientCallbacks;
import com.dralanex.android.data.ic_DataStore;
import com.dralanex.sony.androidauth.SmartPacketReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * The Smartic_DataStream methods are thin wrappers: open goes to notifyStateChanged, write to
 * send, isOpen to isConnected, and close stops the network thread before closing the socket.
 */
public class Smartic_TcpClient implements Smartic_DataStream {
    private final Context context;
    private final InetAddress address;
    private final String host;
    private final int port;
    private final Smartic_ClientCallbacks.Callback callback;
    private final ic_DataStore tlsCredentials;

    /**
     * Counts heartbeat misses since the last keep-alive from the TV or the last successful
     * connect. It is incremented on the network thread under this object's monitor and reset from
     * the read thread under the same monitor.
     */
    private int retryCount = 0;
    private final WifiManager.WifiLock wifiLock;
    private final Handler mainHandler;
    /**
     * Bound to networkThread's looper, so connect, writes and stop requests run one at a time in
     * queue order, off the caller's thread.
     */
    private final Handler networkHandler;
    private final Smartic_MessageSink messageSink;
    private final Smartic_PacketParser packetParser;
    private final HandlerThread networkThread;

    /**
     * Set by connect() only after the handshake succeeds. The read thread uses inputStream and the
     * network thread writes to outputStream.
     */
    private InputStream inputStream;   private OutputStream outputStream;
    private Socket socket;
    /**
     * The read loop clears this itself when it ends; nothing here joins or interrupts the thread.
     */
    private Thread readThread;

    /**
     * Runs on the network thread. It quits that thread, so no queued connect, write or heartbeat
     * runs afterwards, closes the socket, then reports the exception to the main handler with
     * code 8.
     */
    private void onConnectFailed(Exception exception){
        // Both failure handlers put the literal "NULL" in place of a null host, so the log text
        // never shows a bare null.
        Object[] server  = {(this.host == null)?"NULL":this.host};
        Log.e("AtvRemote.TcpClient", String.format("Failed to connect to %s",server),exception);
        close();
        mainHandler.sendMessage(mainHandler.obtainMessage(8, exception)); }
    /**
     * Called when anything fails before the socket is stored: missing key managers, SSLContext
     * setup, socket creation or the handshake. this.socket is not set on these paths, so only the
     * network thread is quit, and code 7 goes to mainCallback.
     */
    private void onSslHandshakeFailed(Exception exception){
        Object[] handshake = {(this.host == null) ? "NULL" : this.host, exception.getMessage()};
        Log.e("AtvRemote.TcpClient", String.format("SSL Handshake with %s failed: %s", handshake));
        stopNetworkThread(false);
        mainHandler.sendMessage(mainHandler.obtainMessage(7, exception));
    }
    private final Handler.Callback mainCallback = new ResultForwarder(this);
/**
 * Codes it does not map (1 from notifyStateChanged, 4 from handshake completion, 6 from the read
 * loop) return false. The Handler then falls back to its own handleMessage, which does nothing for
 * a plain Handler.
 */
class ResultForwarder implements Handler.Callback {
    final Smartic_TcpClient tcpClient;
    ResultForwarder(Smartic_TcpClient tcpClient){ this.tcpClient = tcpClient; };
    public boolean handleMessage(Message message){
        // Hands the connection's results on to the callback: 2 connected, 7 TLS failed (the TV
        // does not trust this phone, or is not trusted), 8 and 9 connection or write failed.
        switch (message.what) {
            case 2:
                tcpClient.callback.onOpen();
                return true;
            case 7:
                tcpClient.callback.onError((Exception) message.obj);
                return true;
            case 8:
            case 9:
                tcpClient.callback.onException((Exception) message.obj);
                return true;
            default:
                return false;
        }
    }
}

    private final Handler.Callback networkCallback = new MessageCallback(this);
/**
 * Runs on networkThread. Code 1 connects, 2 stops the thread (arg1 == 1 also closes the socket), 3
 * writes the byte array in obj and 4 checks the heartbeat. It returns true for every code, unknown
 * ones included.
 */
class MessageCallback implements Handler.Callback{
    final Smartic_TcpClient tcpClient;
    MessageCallback(Smartic_TcpClient tcpClient){ this.tcpClient = tcpClient;}
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                tcpClient.connect();
                break;
            case 2:
                tcpClient.stopNetworkThread(1 == message.arg1);
                break;
            case 3:
                try {
                    // Writing and flushing here serialises all sends in the order send() queued
                    // them. An IOException is reported as code 9, and the connection is left as it
                    // is.
                    tcpClient.outputStream.write((byte[]) message.obj);
                    tcpClient.outputStream.flush();
                } catch (IOException exception) {
                    tcpClient.mainHandler.sendMessage(tcpClient.mainHandler.obtainMessage(9, exception));
                }
                break;
            case 4:
                // Suppose no keep-alive arrives and nothing is sent. The check fires at 15 s
                // (count 1) and at 30 s (count 2) and reschedules each time; at 45 s the count
                // reaches 3 and the socket is closed. A keep-alive resets the count to 0, and each
                // send pushes the next check back 15 s.
                if (tcpClient.incrementRetries() <= 2) {
                    tcpClient.scheduleHeartbeat();
                } else {
                    tcpClient.stopNetworkThread(true);
                }
                break;
        }
        return true;
    }
}

    private final Smartic_EventListener eventListener = new EventForwarder(this);
/**
 * packetParser is driven by the read loop, so these methods run on the read thread. Most post to
 * mainHandler so the callback runs on the caller's looper. The onObject replies and the data
 * events call straight through on the read thread, and onPackageName is ignored.
 */
class EventForwarder implements Smartic_EventListener {
    final Smartic_TcpClient tcpClient;
    EventForwarder(Smartic_TcpClient tcpClient){ this.tcpClient = tcpClient;}
    @Override
    public void onReady() {
        tcpClient.mainHandler.post(new ReadyRunnable(this));
}
class ReadyRunnable implements Runnable {
    final EventForwarder forwarder;
    ReadyRunnable(EventForwarder forwarder){ this.forwarder = forwarder;}
    public void run() {
        forwarder.tcpClient.callback.onReady();
    }
}
    @Override
    public void onByteEvent(byte b) {
        tcpClient.mainHandler.post(new ByteEventRunnable(this, b));
    }
class ByteEventRunnable implements Runnable{
    final EventForwarder forwarder;   final byte value;
    ByteEventRunnable(EventForwarder forwarder, byte value){ this.forwarder = forwarder; this.value = value;}
    public void run() {
        // Java bytes are signed. Values 1 to 127 go to onByteReceived, while 0 and 0x80 to 0xFF go
        // to onByteSent (for example 0x90, which is -112).
        if (this.value >= (byte) 1) {
            forwarder.tcpClient.callback.onByteReceived(value);
        } else {
            forwarder.tcpClient.callback.onByteSent(value);
        }
    }
}    
    @Override
    public void onStatus(int status) {
        tcpClient.mainHandler.post(new Runnable() {
            public void run() {
                tcpClient.callback.onStatus(status);
            }
        });
    }
    @Override
    public void onBundle(int which, Bundle bundle) {
        tcpClient.mainHandler.post(new Runnable() {
            public void run() {
                tcpClient.callback.onBundle(which, bundle);
            }
        });
    }
    @Override
    public void onRequest(int type, String action, Smartic_Request request) {
        tcpClient.mainHandler.post(new Runnable() {
            public void run() {
                tcpClient.callback.onRequest(type, action, request);
            }
        });
    }
    @Override
    public void onCursorCapsMode(long id, int layout) {
        tcpClient.callback.onObject(id, layout);
    }
    @Override
    public void onExtractedText(long id, ExtractedText extractedText) {
        tcpClient.callback.onObject(id, extractedText);
    }
    @Override
    public void onTextBeforeCursor(long id, CharSequence charSequence) {
        tcpClient.callback.onObject(id, charSequence);
    }
    @Override
    public void onPackageName(String packageName) {}
    @Override
    public void onEditorUpdate(EditorInfo editorInfo, boolean restarting, ExtractedText extractedText, boolean cursorChanged) {
        tcpClient.mainHandler.post(new Runnable() {
            public void run() {
                tcpClient.callback.onEditorUpdate(editorInfo, restarting, extractedText, cursorChanged);
            }
        });
    }
    @Override
    public void onDataStarted(String name, int size) {
        // Data transfer events go straight to messageSink on the read thread; the sink was built
        // with mainHandler and the callback.
        tcpClient.messageSink.handleDataStarted(name, size);
    }
    @Override
    public void onDataChunk(String name, int index, int length, byte[] data) {
        tcpClient.messageSink.handleDataChunk(name, index, length, data);
    }
    @Override
    public void onDataInfo(String name, String request, int status, int length, Map<String, String> headers) {
        tcpClient.messageSink.handleDataInfo(name, request, status, length, headers);
    }
    @Override
    public void onResult(Smartic_Result result) {
        tcpClient.mainHandler.post(new Runnable(){
            public void run(){ tcpClient.callback.onResult(result); }
        });
    }
    @Override
    public void onEnabledChanged(boolean isEnabled) {
        tcpClient.mainHandler.post(new Runnable() {
            public void run() {
                tcpClient.callback.onEnabledChanged(isEnabled);
            }
        });
    }
    @Override
    public void onCompletions(CompletionInfo[] completionInfos) {
        tcpClient.mainHandler.post(new Runnable() {
            public void run() {
                tcpClient.callback.onCompletions(completionInfos);
            }
        });
    }
    @Override
    public void onKeepAlive() {
        // Locks the client object, the same monitor incrementRetries uses, so this reset cannot
        // interleave with a heartbeat increment.
        synchronized (tcpClient) {
            tcpClient.retryCount = 0;
        }
        // The reply goes through send(), which also moves the next heartbeat check 15 s out.
        tcpClient.send(Smartic_Packets.KEEP_ALIVE_REPLY);
    }
    @Override
    public void onByteSent(byte b) {
        tcpClient.mainHandler.post(new ByteSentRunnable(this, b));
    }
class ByteSentRunnable implements Runnable {
    final EventForwarder forwarder;   final byte value;
    ByteSentRunnable(EventForwarder forwarder, byte value){ this.forwarder = forwarder; this.value = value;}
    public void run() {
        forwarder.tcpClient.callback.onByteSent(this.value);
    }
}
    @Override
    public void onIntReceived(int value) {
        tcpClient.mainHandler.post(new Runnable() {
            public void run() {
                tcpClient.callback.onIntReceived(value);
            }
        });
    }
    @Override
    public void onTextAfterCursor(long id, CharSequence charSequence) {
        tcpClient.callback.onObject(id, charSequence);
    }
    @Override
    public void onVoiceBegin() {
        tcpClient.mainHandler.post(new VoiceBeginRunnable(this));
    }
class VoiceBeginRunnable implements Runnable {
    final EventForwarder forwarder;
    VoiceBeginRunnable(EventForwarder forwarder){ this.forwarder = forwarder;}
    public void run() {
        forwarder.tcpClient.callback.onVoiceBegin();
    }
}
    @Override
    public void onByteReceived(byte b) {
        tcpClient.mainHandler.post(new ByteReceivedRunnable(this, b));
    }
class ByteReceivedRunnable implements Runnable {
    final EventForwarder forwarder;   final byte value;
    ByteReceivedRunnable(EventForwarder forwarder, byte value){ this.forwarder = forwarder; this.value = value;}
    public void run() {
        forwarder.tcpClient.callback.onByteReceived(this.value);
    }
}
    @Override
    public void onSelectedText(long id, CharSequence charSequence) {
        this.tcpClient.callback.onObject(id, charSequence);
    }
    @Override
    public void onVoiceEnd() {
        tcpClient.mainHandler.post(new VoiceEndRunnable(this));
    }
class VoiceEndRunnable implements Runnable{
    final EventForwarder forwarder;
    VoiceEndRunnable(EventForwarder forwarder){ this.forwarder = forwarder;}
    public void run() {
        forwarder.tcpClient.callback.onVoiceEnd();
    }
}
}

    private final Runnable readLoop = new ReadLoop(this);
class ReadLoop implements Runnable{
    final Smartic_TcpClient tcpClient;
    ReadLoop(Smartic_TcpClient tcpClient){ this.tcpClient = tcpClient;}
    public void run() {
        // The lock is held while the loop runs, though the screen receiver may release it and take
        // it again in the meantime.
        this.tcpClient.wifiLock.acquire();
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        // Registered with no handler, so onReceive runs on the context's main thread, not on this
        // one.
        this.tcpClient.context.registerReceiver(this.tcpClient.screenReceiver, filter);
        // Sized to the 65536-byte limit that send() enforces for outgoing packets.
        byte[] buffer = new byte[65536];
        while (this.tcpClient.socket != null && this.tcpClient.socket.isConnected()) {
            try {
                int bytes = SmartPacketReader.readPacket(this.tcpClient.inputStream, buffer);
                // On a -5 result, the loop queues a stop-with-close on the network thread and
                // leaves the loop at once.
                if (-5 == bytes) {
                    tcpClient.scheduleReconnect();
                    // The TV or the phone closed the connection: the callback hears of it.
                    tcpClient.mainHandler.sendMessage(tcpClient.mainHandler.obtainMessage(8,
                            new IOException("Connection closed")));
                    break;
                } Message message = null;
                // Each packet gets its own exactly sized copy because the next read reuses buffer;
                // a 12-byte read, for example, hands a 12-byte array to the parser. A negative
                // parse result, or any other negative read result, is sent as code 6 with the
                // count in arg1, and the loop goes on.
                if (bytes >= 0) {
                    byte[] packet = new byte[bytes];
                    System.arraycopy(buffer, 0, packet, 0, bytes);
                    if (this.tcpClient.packetParser.parse(packet) < 0) {
                        message = this.tcpClient.mainHandler.obtainMessage(6, bytes, 0);
                    }
                } else {
                    message = this.tcpClient.mainHandler.obtainMessage(6, bytes, 0);
                } if (message != null) {
                    this.tcpClient.mainHandler.sendMessage(message);

                }
            } catch (Throwable throwable) {
                Log.e("AtvRemote.TcpClient", "Packet parser threw an exception", throwable);
                // After a parser exception the reconnect closes the socket, so the next read ends
                // the loop.
                tcpClient.scheduleReconnect();
            }
        }
        // Cleanup runs only after the loop ends, by the -5 break or by the socket test failing.
        // The isHeld check skips a lock that the screen-off receiver has already released; a
        // reference-counted WifiLock would throw on that release.
        this.tcpClient.context.unregisterReceiver(this.tcpClient.screenReceiver);
        if (this.tcpClient.wifiLock.isHeld()) {
            this.tcpClient.wifiLock.release();
        }
        // Clearing the field marks the reader as finished.
        this.tcpClient.readThread = null;
    }
}

    private final BroadcastReceiver screenReceiver = new ScreenReceiver(this);
/**
 * The isHeld checks keep the reference-counted lock at a count of zero or one. A repeated
 * screen-on never acquires it twice, and screen-off never releases a lock that is not held. The
 * receiver acts only while isConnected() is true.
 */
class ScreenReceiver extends BroadcastReceiver{
    final Smartic_TcpClient tcpClient;
    ScreenReceiver(Smartic_TcpClient tcpClient){ this.tcpClient = tcpClient;}
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.SCREEN_ON".equals(action)) {
            if (tcpClient.isConnected() && !tcpClient.wifiLock.isHeld()) {
                tcpClient.wifiLock.acquire();
            }
        } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
            if (tcpClient.isConnected() && tcpClient.wifiLock.isHeld()) {
                tcpClient.wifiLock.release();
            }
        }
    }
}

    class HandshakeListener implements HandshakeCompletedListener {
    final Smartic_TcpClient tcpClient;
    HandshakeListener(Smartic_TcpClient tcpClient){ this.tcpClient = tcpClient;}
    /**
     * Posts code 4 to mainHandler, which ResultForwarder does not map; the heartbeat uses code 4
     * only on networkHandler.
     */
    public void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
        tcpClient.onHandshakeCompleted();
    }
}

    /**
     * Synchronized because onKeepAlive resets the same counter from the read thread.
     */
    private synchronized int incrementRetries() { 
        this.retryCount++;
        return this.retryCount;
    }
    /**
     * Runs on networkThread for code 1. Failures before the socket is stored go to
     * onSslHandshakeFailed (code 7), and failures while getting streams or starting the reader go
     * to onConnectFailed (code 8). On success it resets retryCount and sends code 2, which calls
     * onOpen.
     */
    private void connect() {
        try {
            KeyManager[] keyManagers = this.tlsCredentials.getKeyManagers();
            TrustManager[] trustManagers = this.tlsCredentials.getTrustManagers();
            // An empty key manager array means there is no client certificate. The exception
            // thrown here reaches the outer catch and is reported as code 7.
            if (keyManagers.length == 0) {
                throw new IllegalStateException("No key managers");
            }
            SSLContext context = SSLContext.getInstance("TLS");
                Log.d("TrustMangers",String.valueOf(trustManagers[0]));
                Log.d("TrustMangers",String.valueOf(keyManagers[0]));
                context.init(keyManagers, trustManagers, new SecureRandom());
            // createSocket with an address and port also opens the TCP connection, so an
            // unreachable TV fails here too and is reported as code 7.
            SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(this.address,this.port);
            sslSocket.setNeedClientAuth(true);
            sslSocket.setUseClientMode(true);
           sslSocket.setKeepAlive(true);
            sslSocket.setTcpNoDelay(true);
            // TLS 1.2, as the TVs speak: a TV that refuses this phone's certificate then fails the
            // handshake itself (with TLS 1.3 only the first read would), and pairing starts.
            sslSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
            sslSocket.addHandshakeCompletedListener(new HandshakeListener(this));
            try {
                sslSocket.startHandshake();
            } catch (IOException e) {
                // The socket is closed before rethrowing because this.socket never refers to it,
                // so nothing else would close it.
                sslSocket.close();
                throw e;
            }
            // Stored before the read thread starts because ReadLoop's while condition reads
            // socket; a null socket would end the loop at once.
            this.socket = sslSocket;
            try {
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                this.readThread = new Thread(this.readLoop);
                this.readThread.start();
                this.retryCount = 0;
                this.mainHandler.sendEmptyMessage(2);
            } catch (Exception e) {
                onConnectFailed(e);
            }
        } catch (Exception e2) {
            onSslHandshakeFailed(e2);
        }
    }

    private void onHandshakeCompleted() {
        this.mainHandler.sendEmptyMessage(4);
    }

    /**
     * Removing any pending check first keeps at most one heartbeat queued; each call moves it to
     * 15000 ms from now.
     */
    private void scheduleHeartbeat() { 
        this.networkHandler.removeMessages(4);
        this.networkHandler.sendEmptyMessageDelayed(4, 15000);
    }


    private void stopNetworkThread(boolean closeSocket) {
        this.networkHandler.removeCallbacksAndMessages(0);
        // Looper.quit drops every pending message, the delayed heartbeat included. Afterwards the
        // handler refuses new messages, and the thread is started only in the constructor.
        this.networkThread.quit();
        // A heartbeat timeout or a reconnect request also closes the socket, so the read loop
        // ends and the callback hears of it.
        if (closeSocket) {
            close();
        }
    }

    /**
     * Drops a queued connect and queues code 2 with arg1 set to 1, which stops the network thread
     * and closes the socket. The hasMessages check keeps repeated calls from the read loop from
     * queuing more than one stop.
     */
    public void scheduleReconnect() {
        this.networkHandler.removeMessages(1);
        if (!this.networkHandler.hasMessages(2)) {
            this.networkHandler.sendMessage(this.networkHandler.obtainMessage(2, 1, 0));
        }
    }

    /**
     * The code 1 on mainHandler is not mapped by ResultForwarder. The one on networkHandler runs
     * connect() whatever the value of state.
     */
    public void notifyStateChanged(boolean state) {
        if(state) this.mainHandler.sendEmptyMessage(1);
        this.networkHandler.sendEmptyMessage(1);
    }

    /**
     * Every accepted send reschedules the heartbeat before queuing the write. For example, a
     * 70000-byte array exceeds 65536, so it is logged and dropped, and no callback is told.
     */
    public void send(byte[] data) {
        if (data.length <= 65536) {
            scheduleHeartbeat();
            this.networkHandler.sendMessage(this.networkHandler.obtainMessage(3, data));
            return;
        }
        Log.e("AtvRemote.TcpClient", String.format(
                "Packet size %d exceeds host receive buffer size %d, dropping.",
                Integer.valueOf(data.length), Integer.valueOf(65536)));
    }

    /**
     * Socket.isConnected becomes true once the socket connects and stays true after close, so only
     * a client that has never connected reads as not connected.
     */
    public boolean isConnected() {
        return this.socket != null && this.socket.isConnected();
    }

    @Override
    public void open(boolean connect) {
        notifyStateChanged(connect);
    }

    @Override
    public void write(byte[] data) {
        send(data);
    }

    @Override
    public void close() {
        // Quits the network thread first, so no queued write runs against the socket being closed.
        // A failed close is only logged.
        stopNetworkThread(false);
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            Log.w("AtvRemote.TcpClient", "Closing the socket", e);
        }
    }

    @Override
    public boolean isOpen() {
        return isConnected();
    }

    /**
     * Field initialisers such as eventListener, networkCallback and mainCallback run before this
     * body, so they are already set when passed on below. address must be non-null because
     * getHostAddress is called on it at once. Of mainHandler, only its looper is used.
     */
    public Smartic_TcpClient(Context context, InetAddress address, int port, Smartic_ClientCallbacks.Callback callback, ic_DataStore tlsCredentials, Handler mainHandler) {
        this.context = context;
        this.address = address;
        this.host = this.address.getHostAddress();
        this.port = port;
        this.callback = callback;
        // Lock mode WIFI_MODE_FULL is passed to WifiManager as given. The lock is acquired by the read loop and
        // the screen receiver.
        this.wifiLock = ((WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "AndroidTVRemote");
        this.packetParser = new Smartic_PacketParser(this.eventListener);
            // The network thread starts here, once per client. Connect requests wait on it until
            // open() is called.
            this.networkThread = new HandlerThread("ATVRemote.Network");
        this.networkThread.start();
        this.networkHandler = new Handler(this.networkThread.getLooper(), this.networkCallback);
        // Main messages reuse the caller's looper; mainCallback hands them on to the callback.
        this.mainHandler = new Handler(mainHandler.getLooper(), this.mainCallback);
        this.tlsCredentials = tlsCredentials;
        this.messageSink = new Smartic_MessageSink(this.mainHandler, this.callback);
    }
}
