// Stand-in for the phone's IR emitter: a Robolectric shadow of ConsumerIrManager (Robolectric has no IR
// service, so getSystemService(CONSUMER_IR_SERVICE) would give null). It has an emitter and keeps the
// last frequency and pattern sent, for a run or test to read. Listed under shadows= in robolectric.properties.
package com.gardera.universal.tv.remote.devices;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {
    private int lastFrequency;
    private int[] lastPattern;

    @Implementation
    protected void __constructor__(Context context) {
    }

    /**
     * Always true; Android reports whether the phone has an emitter.
     */
    @Implementation
    protected boolean hasIrEmitter() {
        return true;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        lastFrequency = carrierFrequency;
        lastPattern = pattern.clone();
    }

    public int getLastFrequency() {
        return lastFrequency;
    }

    public int[] getLastPattern() {
        return lastPattern;
    }
}
