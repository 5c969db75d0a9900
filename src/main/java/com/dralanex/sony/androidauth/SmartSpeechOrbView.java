/*
 * A focusable FrameLayout that inflates an orb and a microphone icon and tracks whether recording
 * is active. Zoom factors, colours and elevations are read from resources once, in the
 * constructor. Gaining focus animates the orb to the focused zoom. While recording is active,
 * setSoundLevel rescales the orb between the focused and maximum zoom from a smoothed level.
 * activateOrb and deactivateOrb reset the orb to normal size.
 */
package com.dralanex.sony.androidauth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralanex.R;

public class SmartSpeechOrbView extends FrameLayout {
    private final float focusedZoom;
    private final float maxLevelZoom;
    private final float restingElevation;
    private final float activatedElevation;
    private final int notRecordingColor;
    private final int recordingColor;

    private ImageView icon;
    private View orb;
    /**
     * Running level kept across calls and activations; 100 corresponds to the maximum zoom.
     */
    private int smoothedLevel = 0;
    /**
     * setSoundLevel has effect only while this is true.
     */
    private boolean orbActive = false;

    public SmartSpeechOrbView(Context context) {
        this(context, null);
    }

    public SmartSpeechOrbView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SmartSpeechOrbView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.smartspeech_orb, this, true);

        this.orb = rootView.findViewById(R.id.speech_orb);
        this.icon = rootView.findViewById(R.id.speech_icon);

        this.setFocusable(true);
        this.setClipChildren(false);

        Resources resource = context.getResources();

        // Read with a base and parent base of 1, so either fraction form arrives as a plain
        // multiplier.
        this.focusedZoom = resource.getFraction(R.fraction.speech_orb_focused_zoom, 1, 1);
        this.maxLevelZoom = resource.getFraction(R.fraction.speech_orb_max_level_zoom, 1, 1);

        this.notRecordingColor = resource.getColor(R.color.speech_orb_not_recording);
        this.recordingColor = resource.getColor(R.color.speech_orb_recording);

        this.activatedElevation = resource.getDimensionPixelSize(R.dimen.button_elevation_activated);
        this.restingElevation = resource.getDimensionPixelSize(R.dimen.button_elevation);

        // The view starts in the not-recording state with the open microphone icon.
        this.deactivateOrb();
    }

    @TargetApi(21)
    private void applyElevation(float elevation) {
        int sdkInt = Build.VERSION.SDK_INT;
    }

    public void activateOrb() {
        this.icon.setImageResource(R.drawable.smartbtn_mic_closed);
        this.setOrbColor(this.recordingColor);
        this.orb.setScaleX(1.0F);
        this.orb.setScaleY(1.0F);
        this.applyElevation(this.activatedElevation);
        this.orbActive = true;
    }

    public void deactivateOrb() {
        this.icon.setImageResource(R.drawable.smartbtn_mic_open);
        this.setOrbColor(this.notRecordingColor);
        this.orb.setScaleX(1.0F);
        this.orb.setScaleY(1.0F);
        this.applyElevation(this.restingElevation);
        this.orbActive = false;
    }

    /**
     * Scales over 200 ms to focusedZoom on focus and back to 1 on loss; the closed microphone icon
     * is reapplied when focus returns during recording.
     */
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        float zoom = hasFocus ? this.focusedZoom : 1.0F;
        this.orb.animate().scaleX(zoom).scaleY(zoom).setDuration(200L).start();
        if(hasFocus && this.orbActive) {
            this.icon.setImageResource(R.drawable.smartbtn_mic_closed);
        }
    }

    public void setOrbColor(int color) {
        boolean isGradient = this.orb.getBackground() instanceof GradientDrawable;
    }

    /**
     * A rising level moves the smoothed value half way up with integer division, and a falling one
     * decays it by a fifth: starting from 0, inputs 61, 61 and 0 give 30, 45 and 36.
     */
    public void setSoundLevel(int level) {
        if(this.orbActive) {
            if(level > this.smoothedLevel) {
                this.smoothedLevel = this.smoothedLevel + (level - this.smoothedLevel) / 2;
            } else {
                this.smoothedLevel = (int)(this.smoothedLevel * 0.8F);
            }

            // With focusedZoom 1.1 and maxLevelZoom 1.4, a smoothed level of 50 gives 1.1 + 0.3 ×
            // 0.5 = 1.25; levels above 100 push the scale past maxLevelZoom.
            float zoom = this.focusedZoom + (this.maxLevelZoom - this.focusedZoom) * this.smoothedLevel / 100.0F;
            this.orb.setScaleX(zoom);
            this.orb.setScaleY(zoom);
        }

    }
}
