/*
 * Collects a pairing PIN in a dialog and hands either the entered text or a cancellation to the
 * host activity. Each resume resets the input, re-enables it and raises the keyboard. The
 * submitted flag is shared by the submit and cancel buttons, the focus listener and onPause. Once
 * the flag is set, pausing or losing focus no longer reports a cancel, until the next resume
 * clears it.
 */
package com.dralanex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dralanex.R;

public class PairingFragment extends DialogFragment
{
    private EditText pinInput;
    private Button cancelButton;
    private Button submitButton;
    private View rootView;
    private boolean submitted;
    private OnPairingListener listener;
    
    /**
     * Reports a cancel only if nothing was submitted or cancelled yet. So pausing after a submit
     * does not also cancel, but pausing or losing focus before it does, once.
     */
    private void dismissInput() {
        if (!this.submitted) {
            this.submitted = true;
            this.listener.onPairingCancel();
        }
        this.hideKeyboard();
    }
    
    /**
     * Uses pinInput's window token, so this can only run after onCreateView has created the view.
     */
    private void hideKeyboard() {
        ((InputMethodManager)this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.pinInput.getWindowToken(), 0);
    }
    
    private void showKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager)this.getActivity().getSystemService("input_method");
        // Focus is requested before showSoftInput, which acts on the focused view; the cursor is
        // also moved to the end of any existing text.
        this.pinInput.requestFocus();
        this.pinInput.setSelection(this.pinInput.getText().length());
        inputMethodManager.showSoftInput(this.pinInput, 0);
    }
    
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnPairingListener) {
            this.listener = (OnPairingListener)activity;
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(activity.toString());
        sb.append(" must implement OnPairingListener");
        throw new ClassCastException(sb.toString());
    }
    
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.smartfragment_pin_android, viewGroup, false);
        (this.pinInput = rootView.findViewById(R.id.pin_edit_android)).setOnFocusChangeListener(new PairingFocusListener());
        (this.cancelButton = rootView.findViewById(R.id.pin_cancel_android)).setOnClickListener(new PairingCancelListener());
        (this.submitButton = rootView.findViewById(R.id.pin_pair_android)).setOnClickListener(new PairingSubmitListener());
        return this.rootView;
    }
    
    public void onPause() {
        super.onPause();
        this.dismissInput();
    }
    
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh attempt with an empty PIN, the submitted flag cleared and the
        // inputs enabled again.
        this.submitted = false;
        // Re-enabling undoes the disabling done on submit, so a dialog shown again after a submit
        // can be used.
        this.pinInput.setEnabled(true);
        this.submitButton.setEnabled(true);
        this.pinInput.setText("");
        this.showKeyboard();
    }

    class PairingSubmitListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            // Set first, so that any focus loss or pause after this point does not also report a
            // cancel for the same attempt.
            submitted = true;
            hideKeyboard();
            submitButton.setEnabled(false);
            pinInput.setEnabled(false);
            // The PIN is sent as typed, and may be empty; nothing here checks its length or its
            // characters.
            listener.onPairingSubmit(pinInput.getText().toString());
        }
    }

    class PairingCancelListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            hideKeyboard();
            // Set before the listener call so a later focus loss or pause does not report cancel
            // a second time.
            submitted = true;
            listener.onPairingCancel();
        }
    }

    class PairingFocusListener implements View.OnFocusChangeListener
    {
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (!hasFocus) {
                dismissInput();
            }
        }
    }
    
    public interface OnPairingListener
    {
        void onPairingSubmit(final String pin);
        
        void onPairingCancel();
    }
}
