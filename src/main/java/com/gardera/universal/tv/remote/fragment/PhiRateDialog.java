/*
 * Shows a smiley rating dialog and reacts to the chosen face. The dialog registers itself for both
 * SmileRating callbacks: smiley selection and rating selected. The three lower faces show a
 * thank-you toast. The two highest mark the app as rated through PhiSavedRemote and open its store
 * page via PhiConst.go2Market, and any rating selection closes the dialog. The rate-later button
 * is shown only when the owning activity is a PhiRemoteActivity, and it closes the dialog and
 * finishes that activity.
 */
package com.gardera.universal.tv.remote.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hsalf.smilerating.SmileRating;
import com.gardera.universal.tv.remote.PhiConst;
import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.activity.PhiRemoteActivity;
import com.gardera.universal.tv.remote.util.PhiSavedRemote;

public class PhiRateDialog extends Dialog implements
        SmileRating.OnSmileySelectionListener,
        SmileRating.OnRatingSelectedListener {

    private static final String TAG = "PhiRateDialog";
    /**
     * Set only by the Activity constructor; the other three constructors leave it null.
     */
    public Activity activity;
    private SmileRating mSmileRating;

    public PhiRateDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    public PhiRateDialog(@NonNull Context context) {
        super(context);
    }

    public PhiRateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PhiRateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phirate_layout);

        mSmileRating = findViewById(R.id.ratingView);

        mSmileRating.setOnSmileySelectionListener(this);
        mSmileRating.setOnRatingSelectedListener(this);

        // instanceof is false for null, so a dialog built without an activity also hides the
        // button.
        if (!(activity instanceof PhiRemoteActivity)) {
            findViewById(R.id.rateLater).setVisibility(View.GONE);
        }

        findViewById(R.id.rateLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                activity.finish();
            }
        });

    }

    @Override
    public void onRatingSelected(int level, boolean reselected) {
        Log.i(TAG, "Rated as: " + level + " - " + reselected);
        dismiss();
    }

    @Override
    public void onSmileySelected(int smiley, boolean reselected) {
        switch (smiley) {
            // NONE means no smiley is selected, so no thanks is shown.
            case SmileRating.NONE:
                Log.i(TAG, "None");

                break;
            // Faces 0 to 2 show the same toast and differ only in their log label.
            case 0:
                Toast.makeText(getContext(), activity.getString(R.string.thank_u), Toast.LENGTH_LONG).show();
                Log.i(TAG, "Terrible");

                break;
            case 1:
                Toast.makeText(getContext(), activity.getString(R.string.thank_u), Toast.LENGTH_LONG).show();
                Log.i(TAG, "Bad");

                break;
            case 2:
                Toast.makeText(getContext(), activity.getString(R.string.thank_u), Toast.LENGTH_LONG).show();
                Log.i(TAG, "Okay");
                break;
            case 3:
            // Faces 3 and 4 share one path: store the rated flag, then open the market page for
            // this package.
            case 4:
                PhiSavedRemote phiSavedRemote = new PhiSavedRemote(activity);
                phiSavedRemote.setIsRate(true);

                PhiConst.go2Market(activity, activity.getPackageName());
                Log.i(TAG, smiley + "");
                break;
            default:
                break;
        }
    }
}
