package com.dralanex.android.androidauth;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import java.util.Map;

/**
 * The events that {@link Smartic_PacketParser} decodes from the TV's packets.
 */
public interface Smartic_EventListener {
    /**
     * Called when the TV sends READY.
     */
    void onReady();

    void onByteEvent(byte b);

    void onStatus(int status);

    void onBundle(int which, Bundle bundle);

    void onRequest(int type, String action, Smartic_Request request);

    void onCursorCapsMode(long id, int mode);

    void onExtractedText(long id, ExtractedText text);

    /**
     * The id is the int from the TV's REPLY, widened to a long, and names the QUERY being
     * answered; the same holds for the other id-taking calls.
     */
    void onTextBeforeCursor(long id, CharSequence text);

    void onTextAfterCursor(long id, CharSequence text);

    void onSelectedText(long id, CharSequence text);

    void onPackageName(String packageName);

    /**
     * For START_INPUT, restarting and cursorChanged are always false, and the text's selection
     * start and end are the same cursor position.
     */
    void onEditorUpdate(EditorInfo info, boolean restarting, ExtractedText text, boolean cursorChanged);

    void onDataStarted(String name, int size);

    void onDataChunk(String name, int index, int length, byte[] data);

    void onDataInfo(String name, String request, int status, int length, Map<String, String> headers);

    void onResult(Smartic_Result result);

    /**
     * The parser only reports false, when the TV sends HIDE_INPUT.
     */
    void onEnabledChanged(boolean enabled);

    void onCompletions(CompletionInfo[] completions);

    void onKeepAlive();

    void onByteSent(byte b);

    void onIntReceived(int i);

    /** The TV starts voice input. */
    void onVoiceBegin();

    void onByteReceived(byte b);

    /** The TV ends voice input. */
    void onVoiceEnd();
}
