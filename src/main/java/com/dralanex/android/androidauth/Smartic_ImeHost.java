package com.dralanex.android.androidauth;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

/**
 * The screen that shows the phone keyboard for the TV's text field.
 */
public interface Smartic_ImeHost {
    ExtractedText getExtractedText();

    EditorInfo getEditorInfo();

    void onHostStarted();

    void onHostStopped();
}
