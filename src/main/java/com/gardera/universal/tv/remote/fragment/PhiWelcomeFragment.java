/*
 * Shows a first-run sequence of three full-screen pages (welcome, disclaimer and about) as a chain
 * of dialogs. Each instance displays the layout at its index. The next button dismisses the
 * current dialog and builds a fresh instance one index further, carrying over the context and
 * fragment manager, until the last page ends the chain. Only the first page runs the ad consent
 * check, and back works only on the last page.
 */
package com.gardera.universal.tv.remote.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.gardera.universal.tv.remote.R;

import java.net.MalformedURLException;
import java.net.URL;

public class PhiWelcomeFragment extends Dialog implements View.OnClickListener {
    /**
     * Index into contents. It is set through setIndex before show, because onCreate reads it to
     * pick the layout.
     */
    private int index = 0;


    private Context mContext;
    FragmentManager fragmentManager;
    ImageButton nextImgBtn;

    String TAG;

    public PhiWelcomeFragment(@NonNull Context context) {
        super(context, R.style.Welcome);

        this.mContext = context;

        TAG = getClass().getName();
    }

    private void setIndex(int index) {
        this.index = index;
    }

    /**
     * Page order of the sequence. next() dismisses without a successor once the index reaches the
     * array length of 3.
     */
    private int[] contents = {R.layout.phiwelcome_layout, R.layout.phidisclaimer_layout, R.layout.phiabout_layout};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because a window feature cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.e(TAG, "onCreate: ");

        setContentView(contents[index]);

        nextImgBtn = findViewById(R.id.nextImgBtn);
        nextImgBtn.setOnClickListener(this);

        // findViewById returns null when the current page's layout lacks the view, so the catch
        // makes the privacy button and the title text optional per page.
        try {
            findViewById(R.id.privacyBtn).setOnClickListener(this);

        } catch (NullPointerException e) {
        }

        try {
            TextView w_rmtFor = findViewById(R.id.w_rmtFor);

            w_rmtFor.setText(mContext.getString(R.string.remote_for) + " " + mContext.getString(R.string.remote_name));
        } catch (NullPointerException e) {
        }

        // Consent is checked only on the first page, so it runs once per sequence.
        if (index == 0) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(getContext());
            checkForConsent();
        }
    }


    public void checkForConsent() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(getContext());
        // The request is keyed by the publisher id string. A failure is only logged, and no form
        // is shown.
        consentInformation.requestConsentInfoUpdate(new String[]{getContext().getString(R.string.pubID)}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    // Only an undecided status with a location in the EEA or unknown opens the
                    // form. Any other status leaves things as they are.
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getContext()).
                                isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        }
                        break;
                    default:


                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(TAG, "onFailedToUpdateConsentInfo : " + errorDescription);
            }
        });

    }

    /**
     * Kept as a field so that the loaded callback can reach the form built below and show it once
     * loading finishes.
     */
    private ConsentForm form;

    private void requestConsent() {
        URL privacyUrl = null;
        try {
            // If the link is malformed, the URL stays null and the builder receives null.
            privacyUrl = new URL(getContext().getString(R.string.privacyLink));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(getContext(), privacyUrl).
                withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (form != null)
                            form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        // Consent form was closed.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();

        // The form is not shown here; onConsentFormLoaded shows it once loading finishes.
        form.load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextImgBtn:
                next();
                break;
            case R.id.privacyBtn:
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.privacyLink))));
                break;
        }
    }

    private void next() {
        index += 1;
        // After the about page the index becomes 3, and the chain ends without a new dialog.
        if (index >= contents.length) {
            dismiss();
        } else {
            try {
                dismiss();
                // run() is called directly rather than start(), so the new dialog is created and
                // shown synchronously on the calling thread right after this one is dismissed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PhiWelcomeFragment welcomeFragment = new PhiWelcomeFragment(mContext);
                        welcomeFragment.setIndex(index);
                        welcomeFragment.setFragmentManager(fragmentManager);
                        welcomeFragment.show();

                    }
                }).run();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setFragmentManager(FragmentManager childFragmentManager) {
        this.fragmentManager = childFragmentManager;

    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the welcome and disclaimer pages, so the user can leave them only
        // with the next button.
        if (index == 2)
            super.onBackPressed();
    }

}
