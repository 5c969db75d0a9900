/*
 * Dialog that collects a pairing PIN and reports the result to the host activity, which must
 * implement PairingListener. Pair sends the typed text and disables the field and button. Cancel,
 * pausing the dialog or the field losing focus report a cancellation, with pairSubmitted keeping
 * pause and focus loss from reporting after a submit or a cancel. Each onResume clears the field
 * and the flag and opens the keyboard, so the dialog can take another attempt.
 */
package com.dralanex.sony.setup;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dralanex.R;

public class SmartPinDialogFragment extends DialogFragment {
    public interface PairingListener {
        public void onPinSubmitted(String pin);
        public void onPairingCancelled();
    }

    private View dialogView;
    private EditText pinEdit;
    private Button cancelButton;
    private Button pairButton;
    /**
     * Guards against reporting a cancel after a submit or a cancel, since losing focus and pausing
     * both trigger the cancel path.
     */
    private boolean pairSubmitted;
    private PairingListener pairingListener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PairingListener) {
            pairingListener = (PairingListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPairingListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.smartfragment_pin, container, false);
        pinEdit = dialogView.findViewById(R.id.pin_edit);
        pinEdit.setOnFocusChangeListener(new PinFocusChangeListener(this));
        cancelButton = dialogView.findViewById(R.id.pin_cancel);
        cancelButton.setOnClickListener(new CancelButtonListener(this));
        pairButton = dialogView.findViewById(R.id.pin_pair);
        pairButton.setOnClickListener(new PairButtonListener(this));
        return dialogView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the dialog counts as a cancel unless Pair or Cancel was pressed first.
        cancelIfNotSubmitted();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the guard so a resumed dialog can report a cancel again; the field is emptied so
        // an earlier PIN is not shown.
        pairSubmitted = false;
        pinEdit.setText("");
        showKeyboard();
    }

    class PinFocusChangeListener implements View.OnFocusChangeListener {
        final SmartPinDialogFragment fragment;

        PinFocusChangeListener(SmartPinDialogFragment fragment) {
            this.fragment = fragment;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            // Only the loss of focus matters; gaining focus does nothing.
            if (!hasFocus) {
                cancelIfNotSubmitted();
            }
        }
    }

    class PairButtonListener implements View.OnClickListener {
        final SmartPinDialogFragment fragment;

        PairButtonListener(SmartPinDialogFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View v) {
            // Remember pair is submitted in case focus change listener fires after button click.
            pairSubmitted = true;
            hideKeyboard();
            // The PIN is sent as typed, with no length or format check here; disabling the field
            // and button keeps a second submit from being sent.
            pairButton.setEnabled(false);
            pinEdit.setEnabled(false);
            pairingListener.onPinSubmitted(pinEdit.getText().toString());
        }
    }

    class CancelButtonListener implements View.OnClickListener {
        final SmartPinDialogFragment fragment;

        CancelButtonListener(SmartPinDialogFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View v) {
            hideKeyboard();
            // Explicit cancel always notifies, even after a submit, because it bypasses the
            // pairSubmitted check. The flag then keeps the dismissal's pause or focus loss from
            // reporting the cancel again.
            pairSubmitted = true;
            pairingListener.onPairingCancelled();
        }
    }

    private void cancelIfNotSubmitted() {
        if (!pairSubmitted) {
            pairingListener.onPairingCancelled();
        }
        // The keyboard is hidden whether or not a cancel was reported.
        hideKeyboard();
    }
    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pinEdit.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        pinEdit.requestFocus();
        // Puts the cursor at the end of the text, which after the reset in onResume is position 0.
        pinEdit.setSelection(pinEdit.getText().length());
        imm.showSoftInput(pinEdit, 0);
    }

}
