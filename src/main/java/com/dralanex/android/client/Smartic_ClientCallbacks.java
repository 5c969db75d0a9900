/*
 * Declares the nested Callback interface, a flat set of notifications covering connection
 * lifecycle, voice start and end, results, failures and errors, raw byte and int traffic in each
 * direction, responses, editor and completion updates, bundles, objects, requests and status.
 */
package com.dralanex.android.client;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.dralanex.android.androidauth.Smartic_Request;
import com.dralanex.android.androidauth.Smartic_Result;

import java.util.Map;

public interface Smartic_ClientCallbacks {
    interface Callback {
        void onConnected();

        void onVoiceBegin();

        void onReady();

        void onClosed();

        void onVoiceEnd();

        void onComplete();

        void onResult(Smartic_Result result);

        void onFailure(Exception e);

        void onException(Exception e);

        void onByteReceived(byte b);

        void onIntReceived(int i);

        void onByteSent(byte b);

        void onIntSent(int i);

        /**
         * Delivers the request string together with a header map and the raw body bytes.
         */
        void onResponse(String aRequest, Map<String, String> mHeaders, byte[] mBody);

        void onOpen();

        void onError(Exception e);

        /**
         * Unlike EventListener.onEditorStarted, this also takes a showNoConnection flag.
         */
        void onEditorUpdate(EditorInfo info, boolean useExtractedText, ExtractedText et, boolean showNoConnection);

        void onEnabledChanged(boolean enabled);

        void onCompletions(CompletionInfo[] completions);

        void onBundle(int which, Bundle data);

        void onObject(long when, Object data);

        void onRequest(int type, String action, Smartic_Request req);

        void onStatus(int status);
    }
}
