/*
 * Provides the base type for a client session with a remote device, where the subclass is picked
 * by the URI scheme in a DeviceInfo. Callers use the static create factory, which returns a
 * TcpConnection for "tcp" and a BluetoothConnection for "bt". Subclasses supply the connection
 * lifecycle and a set of text-editing operations modelled on Android's input connection calls.
 * Events and results go back through a ConnectionListener, and every callback gets the client that
 * raised it. The constructor is package-private, so code outside this package can only get an
 * instance through create.
 */
package com.dralanex.sony.connection;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.dralanex.sony.androidauth.ActionResult;
import com.dralanex.android.discovery.DeviceInfo;

import java.util.Map;

/**
 * ConnectionClient 是连接远端设备的客户端基类，
 * 由具体的连接方式（tcp 或蓝牙）实现
 *
 */
public abstract class ConnectionClient {

    /**
     * 根据 DeviceInfo 的连接方案创建一个新的客户端
     * @param context      当前的 Context
     * @param info         DeviceInfo 连接信息
     * @param listener     ConnectionListener
     * @param eventHandler 回调使用的事件处理器
     * @return             一个新的客户端会话
     * @throws IllegalArgumentException 当不支持当前连接信息时抛出
     * @throws IllegalStateException    当系统版本不支持蓝牙连接时抛出
     */
    public static ConnectionClient create(Context context,
                                         DeviceInfo info,
                                         ConnectionListener listener,
                                         Handler eventHandler) {
        // The scheme is matched case-sensitively with equals. A scheme such as "TCP", or a URI
        // with no scheme (null), matches neither branch and ends in the IllegalArgumentException
        // below.
        String scheme = info.getUri().getScheme();
        if ("tcp".equals(scheme)) {
            // 通过 tcp 连接
            return new TcpConnection(context, info, listener, eventHandler);
        } else if ("bt".equals(scheme)) {
            // 通过蓝牙连接
            int sdkVersion = Build.VERSION.SDK_INT;
            // JELLY_BEAN is API level 16. A "bt" device on API 15 therefore never reaches the
            // Bluetooth constructor and gets the IllegalStateException instead.
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                return new BluetoothConnection(context, info, listener, eventHandler);
            }
            // The message includes the running SDK level, for example "Unsupported DeviceInfo for
            // SDK version 15", so the log shows which device rejected Bluetooth.
            throw new IllegalStateException("Unsupported DeviceInfo for SDK version " + sdkVersion);
        }
        // Every scheme other than "tcp" or "bt", null included, ends here.
        throw new IllegalArgumentException("Unsupported connection info");
    }

    /**
     * Session listener for receiving connection events
     * and command responses.
     */
    public static abstract class ConnectionListener {
        // 连接中
        public abstract void onConnected(ConnectionClient client);
        // 获取命令行结果
        public abstract void onCommandResponse(ConnectionClient client, int code, Bundle result);
        // 开始编辑
        public abstract void onEditorStarted(ConnectionClient client,
                                             EditorInfo editorInfo,
                                             boolean restarting,
                                             ExtractedText extractedText);
        // 结果
        public abstract void onResult(ConnectionClient client, ActionResult result);
        // 有异常
        public abstract void onError(ConnectionClient client, Exception e);
        // 有响应
        public abstract void onResponse(ConnectionClient client, String name, Map<String, String> headers, byte[] body);
        // flag 变换
        public abstract void onFlagChanged(ConnectionClient client, boolean active);
        // 连接状态变换
        public abstract void onConnectionStateChanged(ConnectionClient client, int state);
        // 返回建议
        public abstract void onCompletions(ConnectionClient client, CompletionInfo[] completions);
        // 断开连接
        public abstract void onDisconnected(ConnectionClient client);
        // 进展中
        public abstract void onProgress(ConnectionClient client, int progress);
        // 准备好了
        public abstract void onReady(ConnectionClient client);
        // 信号水平
        public abstract void onSignalLevel(ConnectionClient client, int signalLevel);
        // 会话开始
        public abstract void onSessionStart(ConnectionClient client);
        // 会话结束
        public abstract void onSessionEnd(ConnectionClient client);
        // 语音格式已发送
        public abstract void onVoiceFormat(ConnectionClient client);
        // 语音输入开始
        public abstract void onVoiceStarted(ConnectionClient client);
        // 开始
        public abstract void onStart(ConnectionClient client);
        // 停止
        public abstract void onStop(ConnectionClient client);
    }

    /**
     * 客户端未配置时抛出异常
     */
    public class NotConfiguredException extends RuntimeException {
        /**
         * These exception classes are inner, non-static classes. Each one holds a hidden reference
         * to an enclosing ConnectionClient as well as this explicit session field, so it has to be
         * created from an instance, as in client.new NotConfiguredException(client).
         */
        final ConnectionClient session;

        public NotConfiguredException(ConnectionClient session) {
            super("Client not configured");
            this.session = session;
        }
    }

    /**
     * 等待响应超时时抛出异常
     */
    public class ResponseTimeoutException extends RuntimeException {
        /**
         * The session field is package-private and final, so only code in this package can read
         * which client timed out.
         */
        final ConnectionClient session;

        public ResponseTimeoutException(ConnectionClient session) {
            super("Wait on response timed out");
            this.session = session;
        }
    }

    /** Application context. */
    final Context context;

    /** Client connection info. */
    final DeviceInfo connectionInfo;


    /** Use {@link ConnectionClient#create} method. */
    ConnectionClient(Context context, DeviceInfo info) {
        // Both fields are final and set only here. Because toString dereferences connectionInfo, a
        // null info passed in causes a NullPointerException when the client is printed, not when
        // it is built.
        this.context = context;
        this.connectionInfo = info;
    }

    /**
     * Printing a client prints its DeviceInfo, so logs and messages identify the remote device
     * rather than the subclass instance.
     */
    @Override
    public String toString() {
        // 返回连接信息的字符串
        return connectionInfo.toString();
    }


    /**
     * These abstract methods mirror Android's InputConnection operations. Each transport
     * implements them against the remote editor, and the results of an edit come back through
     * listener callbacks such as onEditorStarted and onCompletions.
     */
    public abstract int getCursorCapsMode(int reqModes);

    public abstract ExtractedText getExtractedText(ExtractedTextRequest req, int flags);

    public abstract void beginBatchEdit();

    public abstract void setSelection(int start, int end);

    public abstract void commitCompletion(CompletionInfo completion);

    public abstract void commitText(CharSequence text, int newCursorPosition);

    public abstract void setComposingEnabled(boolean enabled);

    public abstract CharSequence getTextBeforeCursor(int n);

    public abstract CharSequence getTextInRange(int start, int end);

    public abstract void endBatchEdit();

    public abstract void setComposingText(CharSequence text, int newCursorPosition);

    public abstract CharSequence getTextAfterCursor(int n,int flags);

    public abstract void clearComposingText();

    public abstract void deleteTextBefore(int length);

    public abstract void sendKeyEvent(int keyEvent);

    public abstract void deleteSurrounding(int beforeLength, int afterLength);

    public abstract void setComposingSpan(int start, int end);

    public abstract void getSelectedRange(int outStart, int outEnd);

    /**
     * isConnected, isActive and isReady are three separate status queries. This class does not
     * define how they relate to one another; that is left to each subclass.
     */
    public abstract boolean isConnected();

    public abstract boolean isActive();

    public abstract void initialize();

    public abstract void reset();

    public abstract void sendCommand(String text);

    public abstract void disconnect();

    public abstract void connect();

    public abstract boolean isReady();
}
