package com.dralanex.android.remote;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

/**
 * Records mono 16-bit PCM audio at 8000 Hz. Start and stop are serialised on lock, and the
 * listener gets the format, the start and the data in that order on the recording thread.
 */
public final class Smartic_VoiceInput {
    private Thread recordThread;
    private AudioRecord audioRecord;
    /**
     * Uses twice the platform minimum buffer for this format, and the AudioRecord is created with
     * double that again.
     */
    private int bufferSize = (AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)*2) ;
    private VoiceListener listener;
    private final Object lock = new Object();
    public boolean isRecording() {
        return this.recording;
    }

    public interface VoiceListener {
        void onStarted();

        void onAudioData(byte[] data);

        void onFormat(int sampleRate, int channelConfig, int audioFormat);
    }

    /**
     * Does nothing while already recording. If AudioRecord cannot be initialised, it logs the
     * problem, releases the recorder and leaves recording false.
     */
    public void start(VoiceListener listener) {
        synchronized (this.lock) {
            if (!this.recording) {
                this.listener = listener;
                try {
                    this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, (this.bufferSize * 2));
                    // In AudioRecord's uninitialized state it logs, lets the recorder go and returns
                    // without starting.
                    if (this.audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                        this.audioRecord.startRecording();
                        this.recording = true;
                        this.recordThread = new Thread(new RecordingRunnable(this));
                        this.recordThread.start();
                        return;
                    }
                    Log.e("AtvRemote.VoiceInput", "Voice input failed because AudioRecord is uninitialized");
                    this.audioRecord.release();
                    this.audioRecord = null;
                } catch (IllegalArgumentException e) {
                    Log.e("AtvRemote.VoiceInput", "Initializing AudioRecord with illegal arguments.");
                }
            }
        }
    return;
    }

    /**
     * Stops and releases the recorder under the same lock as start, so a second call, or a call
     * when not recording, does nothing.
     */
    public void stop() {
        synchronized (this.lock) {
            if (this.recording) {
                this.recording = false;
                this.audioRecord.stop();
                this.audioRecord.release();
                this.audioRecord = null;
                this.recordThread = null;
            }
        }
    }
    private boolean recording = false;

class RecordingRunnable implements Runnable{
    final Smartic_VoiceInput voiceInput;
    RecordingRunnable(Smartic_VoiceInput voiceInput){ this.voiceInput = voiceInput;}
    public void run() {
        // Tells the listener the format (the one the recorder was built with) and that
        // recording started, then hands on each buffer read until stop(): all from this thread,
        // so they reach the TV in that order.
        voiceInput.listener.onFormat(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        voiceInput.listener.onStarted();
        byte[] buffer = new byte[voiceInput.bufferSize];
        while (true) {
            int read;
            synchronized (voiceInput.lock) {
                if (!voiceInput.recording) {
                    return;
                }
                read = voiceInput.audioRecord.read(buffer, 0, buffer.length);
            }
            if (read > 0) {
                voiceInput.listener.onAudioData(Arrays.copyOf(buffer, read));
            }
        }
    }
}
}
