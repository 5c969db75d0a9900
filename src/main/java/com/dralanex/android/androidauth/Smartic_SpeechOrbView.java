/*
 * Draws a microphone orb that switches between an idle look and a recording look and, while
 * recording, grows with the incoming sound level. The constructor inflates the orb and icon
 * children, reads zoom fractions, colors and elevations from resources, then enters the idle
 * state. setRecordingState and setIdleState reset the orb scale and set the isRecording flag.
 * setSoundLevel checks that flag, so sound readings only resize the orb after setRecordingState.
 * Focus changes animate the orb between normal size and the focused zoom.
 */
package com.dralanex.android.androidauth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralanex.R;

public class Smartic_SpeechOrbView extends FrameLayout {

    /**
     * Read as resource fractions with base 1, so a fraction of 120% yields 1.2. focusedZoom is
     * also the scale setSoundLevel uses at a smoothed level of 0.
     */
    private final float focusedZoom;
    private final float maxLevelZoom;

    private final int idleColor;
    private final int recordingColor;

    /**
     * Pixel sizes read from dimension resources and held as floats.
     */
    private final float activatedElevation;
    private final float idleElevation;

    private View orbView;
    private ImageView speechIcon;
    /**
     * Integer running level that setSoundLevel moves toward each reading. Neither state method
     * resets it, so a new recording starts from the last value.
     */
    private int smoothedLevel = 0;

    private boolean isRecording = false;

    public Smartic_SpeechOrbView(Context context) {
        this(context, null);
    }

    public Smartic_SpeechOrbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Smartic_SpeechOrbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children are added to this frame and the lookups
        // below search them.
        View root = inflater.inflate(R.layout.smartspeech_orb_android, this, true);
        orbView = root.findViewById(R.id.speech_orb);
        speechIcon = (ImageView) root.findViewById(R.id.speech_icon);

        // Focusable so onFocusChanged runs. Not clipping children lets the zoomed orb draw past
        // this frame's bounds.
        setFocusable(true);
        setClipChildren(false);

        Resources res = context.getResources();
        focusedZoom = res.getFraction(R.fraction.speech_orb_focused_zoom, 1, 1);
        maxLevelZoom = res.getFraction(R.fraction.speech_orb_max_level_zoom, 1, 1);
        idleColor = res.getColor(R.color.speech_orb_not_recording);
        recordingColor = res.getColor(R.color.speech_orb_recording);
        activatedElevation = res.getDimensionPixelSize(R.dimen.button_elevation_activated);
        idleElevation = res.getDimensionPixelSize(R.dimen.button_elevation);
        // Must come last: it uses the inflated views and the final color and elevation fields
        // assigned above.
        setIdleState();
    }

    @TargetApi(21)
    private void applyElevation(float elevation) {
        if (Build.VERSION.SDK_INT >= 21) {

        }
    }

    public void setRecordingState() {
        speechIcon.setImageResource(R.drawable.smartbtn_mic_closed_android);
        setOrbColor(recordingColor);
        // Clears any zoom left over from focus or sound levels.
        orbView.setScaleX(1f);
        orbView.setScaleY(1f);
        applyElevation(activatedElevation);
        isRecording = true;
    }

    public void setIdleState() {
        speechIcon.setImageResource(R.drawable.smartbtn_mic_open_android);
        setOrbColor(idleColor);
        orbView.setScaleX(1f);
        orbView.setScaleY(1f);
        applyElevation(idleElevation);
        isRecording = false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus animates back to 1.
        float newScale = gainFocus ? focusedZoom : 1f;
        orbView.animate().scaleX(newScale).scaleY(newScale).setDuration(200).start();
        // Only gaining focus changes the icon; losing focus leaves whichever icon is showing.
        if (gainFocus) {
            speechIcon.setImageResource(R.drawable.smartbtn_mic_closed_android);
        }
    }

    public void setOrbColor(int color) {
        Drawable drawable = orbView.getBackground();
        if (drawable instanceof GradientDrawable) {
        }
    }

    public void setSoundLevel(int level) {
        // Readings are ignored while idle.
        if (isRecording) {
            // Rises by half the gap, using integer division: from 0, a reading of 50 gives 25, and
            // another 50 gives 37.
            if (level > smoothedLevel) {
                smoothedLevel += (level - smoothedLevel) / 2;
            } else {
                // The compound assignment truncates back to int: 37 becomes 29 and 1 becomes 0, so
                // steady quiet readings reach 0.
                smoothedLevel *= 0.8f;
            }
            // Linear map where level 0 gives focusedZoom and level 100 gives maxLevelZoom. With
            // 1.1 and 1.5, level 25 gives 1.1 + 0.4 * 0.25 = 1.2. Levels above 100 go past
            // maxLevelZoom.
            float scale = focusedZoom + (maxLevelZoom - focusedZoom) * smoothedLevel / 100f;
            orbView.setScaleX(scale);
            orbView.setScaleY(scale);
        }
    }
}
