package com.dralanex.sony.androidauth;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

/**
 * The source of the editor state that the remote screen's keyboard overlay shows.
 */
public interface RemoteCallback {
    /**
     * Read by the overlay to show the TV's field and its text.
     */
    EditorInfo getEditorInfo();

    ExtractedText getExtractedText();
}
