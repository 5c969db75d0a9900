/*
 * Relays connection events onto the session's thread: nearly every callback posts a Runnable
 * through session.post that calls a method on the event listener, with the session as its first
 * argument. onRequest, onStatus, onEditorUpdate and onObject also act on the session directly on
 * the calling thread, and onObject does nothing else. Voice events flow the other way:
 * onVoiceBegin starts the poller with a listener that encodes each event, sends it through
 * session.sendMessage, and then posts a notification. Each audio chunk also updates smoothedLevel,
 * a background level kept in the bridge and shared by every listener it creates.
 */
package com.dralanex.android.remote;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.dralanex.android.androidauth.Smartic_MessageEncoder;
import com.dralanex.android.androidauth.Smartic_Request;
import com.dralanex.android.androidauth.Smartic_Result;
import com.dralanex.android.client.Smartic_Client;
import com.dralanex.android.client.Smartic_ClientCallbacks;
import com.dralanex.android.client.Smartic_SoundLevel;

import java.util.Map;

public abstract class Smartic_ConnectionBridge implements Smartic_ClientCallbacks.Callback {
    /**
     * Receives every event, but only from Runnables that run through session.post, never directly
     * from a callback method.
     */
    private final Smartic_Client.EventListener callback;
    /**
     * Started by onVoiceBegin and stopped by onVoiceEnd; the bridge does nothing else with it.
     */
    private final Smartic_VoiceInput poller;
    private final Smartic_Session session;
    private final Smartic_MessageEncoder encoder;
    /**
     * Running background estimate of the audio variance, starting at 0.75. Each audio chunk
     * updates it, and it carries over from one voice start to the next.
     */
    private float smoothedLevel = 0.75f;

    /**
     * Posted by onRequest only after session.handleRequest has returned, so the listener's
     * onDestroy comes after the session has handled the request.
     */
    class OnDestroyRunnable implements Runnable {
        final Smartic_ConnectionBridge bridge;

        OnDestroyRunnable(Smartic_ConnectionBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public void run() {
            this.bridge.callback.onDestroy(this.bridge.session);
        }
    }

    /**
     * Posted by onReady, which queues the listener's onFlush and does nothing else.
     */
    class OnFlushRunnable implements Runnable {
        final Smartic_ConnectionBridge bridge;

        OnFlushRunnable(Smartic_ConnectionBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public void run() {
            this.bridge.callback.onFlush(this.bridge.session);
        }
    }

    /**
     * For each voice event, the encoded message is sent to the remote end before the local
     * notification is posted, so the remote end sees the event first.
     */
    class Smartic_SignalLevelListener implements Smartic_VoiceInput.VoiceListener {
        final Smartic_ConnectionBridge owner;

        class OnVoiceFormatRunnable implements Runnable {
            final Smartic_SignalLevelListener listener;

            OnVoiceFormatRunnable(Smartic_SignalLevelListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                this.listener.owner.callback.onVoiceFormat(this.listener.owner.session);
            }
        }

        Smartic_SignalLevelListener(Smartic_ConnectionBridge owner) {
            this.owner = owner;
        }

        @Override
        public void onStarted() {
            this.owner.session.sendMessage(this.owner.encoder.encodeVoiceStart());
            this.owner.session.post(new OnVoiceStartedRunnable(this));
        }

        @Override
        public void onFormat(int sampleRate, int channelConfig, int audioFormat) {
            this.owner.session.sendMessage(this.owner.encoder.encodeVoiceConfig(sampleRate, channelConfig, audioFormat));
            this.owner.session.post(new OnVoiceFormatRunnable(this));
        }

        @Override
        public void onAudioData(byte[] data) {
            this.owner.session.sendMessage(this.owner.encoder.encodeVoiceData(data));
            // The variance over the whole chunk, from offset 0 to data.length.
            float level = Smartic_SoundLevel.computeVariance(data, 0, data.length);
            // Track the background level: follow rises slowly, drops faster.
            if (this.owner.smoothedLevel < level) {
                // Example of a rise: with smoothedLevel 0.75 and level 10, the result is
                // 0.999*0.75 + 0.001*10 = 0.75925.
                this.owner.smoothedLevel = (0.999f * this.owner.smoothedLevel) + (0.001f * level);
            } else {
                // Example of a drop: with smoothedLevel 0.75 and level 0.25, the result is
                // 0.95*0.75 + 0.05*0.25 = 0.725.
                this.owner.smoothedLevel = (0.95f * this.owner.smoothedLevel) + (0.05f * level);
            }
            // Level above the background in dB, -120 when it cannot be computed.
            float ratio = -120.0f;
            // A positive background avoids division by zero. A ratio of at most 1e-6 (that is, -60
            // dB or below, including level 0) stays at -120. Example: level 10 over a background
            // of 0.75925 gives a ratio of about 13.2, so about 11.2 dB.
            if (this.owner.smoothedLevel > 0.0d && level / this.owner.smoothedLevel > 1.0E-6d) {
                ratio = 10.0f * ((float) Math.log10(level / this.owner.smoothedLevel));
            }
            // Stored in a final local so the posted Runnable can capture it for onVoiceLevel.
            final int fLevel = Smartic_SoundLevel.toSignalLevel(ratio);
            this.owner.session.post(new Runnable() {
                final Smartic_SignalLevelListener outer = Smartic_SignalLevelListener.this;

                @Override
                public void run() {
                    this.outer.owner.callback.onVoiceLevel(this.outer.owner.session, fLevel);
                }
            });
        }

        class OnVoiceStartedRunnable implements Runnable {
            final Smartic_SignalLevelListener listener;

            OnVoiceStartedRunnable(Smartic_SignalLevelListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                this.listener.owner.callback.onVoiceStarted(this.listener.owner.session);
            }
        }
    }

    /**
     * These three hooks are final and empty, so these events are dropped and subclasses cannot
     * handle them.
     */
    @Override
    public final void onByteReceived(byte key) {
    }

    @Override
    public final void onByteSent(byte key) {
    }

    @Override
    public final void onIntSent(int symbol) {
    }

    /**
     * Stores all four as given. The session is used both to post listener work and to send encoded
     * voice messages.
     */
    protected Smartic_ConnectionBridge(Smartic_Session session, Smartic_Client.EventListener callback, Smartic_VoiceInput poller, Smartic_MessageEncoder encoder) {
        this.session = session;
        this.callback = callback;
        this.poller = poller;
        this.encoder = encoder;
    }

    @Override
    public final void onOpen() {
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onConnected(this.outer.session);
                // markConnected runs inside the posted Runnable, after the listener's onConnected,
                // so the session is marked only once the listener has run.
                this.outer.session.markConnected();
            }
        });
    }

    /**
     * Not final, unlike most hooks here, so a subclass may replace the posting.
     */
    @Override
    public void onBundle(final int what, final Bundle data) {
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onCommand(this.outer.session, what, data);
            }
        });
    }

    @Override
    public final void onRequest(int type, String action, Smartic_Request request) {
        // handleRequest runs synchronously on the calling thread; only the follow-up notification
        // is posted.
        this.session.handleRequest(type, action, request);
        this.session.post(new OnDestroyRunnable(this));
    }

    @Override
    public void onObject(long id, Object object) {
        // Handed straight to the session on the calling thread; no listener method is called.
        this.session.handleObject(id, object);
    }

    @Override
    public final void onEditorUpdate(final EditorInfo attribute, final boolean restarting, final ExtractedText data, boolean completionAvailable) {
        // Set on the calling thread before the post, so the session holds the new flag before
        // onEditorStarted is even queued.
        this.session.completionAvailable = completionAvailable;
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onEditorStarted(this.outer.session, attribute, restarting, data);
            }
        });
    }

    @Override
    public void onResult(final Smartic_Result result) {
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onResult(this.outer.session, result);
            }
        });
    }

    @Override
    public final void onException(Exception error) {
        // The error argument is not passed on; the listener only receives onClosed.
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onClosed(this.outer.session);
            }
        });
    }

    @Override
    public void onResponse(final String path, final Map<String, String> headers, final byte[] data) {
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onResponse(this.outer.session, path, headers, data);
            }
        });
    }

    @Override
    public void onEnabledChanged(final boolean enabled) {
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onEnabled(this.outer.session, enabled);
            }
        });
    }

    @Override
    public final void onCompletions(final CompletionInfo[] completions) {
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onCompletions(this.outer.session, completions);
            }
        });
    }

    @Override
    public final void onConnected() {
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onStarted(this.outer.session);
            }
        });
    }

    @Override
    public void onIntReceived(final int key) {
        // The received int is forwarded to the listener's onByteReceived.
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onByteReceived(this.outer.session, key);
            }
        });
    }

    @Override
    public final void onError(final Exception error) {
        // Unlike onException, this passes the exception on, to the listener's onFailed.
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onFailed(this.outer.session, error);
            }
        });
    }

    @Override
    public final void onClosed() {
        // Maps to the listener's onReady, not to a close callback.
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onReady(this.outer.session);
            }
        });
    }

    @Override
    public final void onStatus(final int status) {
        // handleStatusChange runs synchronously before the status is posted to the listener.
        this.session.handleStatusChange();
        this.session.post(new Runnable() {
            final Smartic_ConnectionBridge outer = Smartic_ConnectionBridge.this;

            @Override
            public void run() {
                this.outer.callback.onStatus(this.outer.session, status);
            }
        });
    }

    @Override
    public final void onReady() {
        this.session.post(new OnFlushRunnable(this));
    }

    @Override
    public final void onVoiceBegin() {
        // A fresh listener is created at each start, but all of them update the bridge's single
        // smoothedLevel.
        this.poller.start(new Smartic_SignalLevelListener(this));
    }

    @Override
    public final void onVoiceEnd() {
        this.poller.stop();
    }
}
