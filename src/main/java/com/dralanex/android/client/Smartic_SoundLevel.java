package com.dralanex.android.client;

public class Smartic_SoundLevel {
    /**
     * Standard deviation of 16-bit little-endian samples in buffer[start, start+len). Two samples
     * 100 and -100 give sqrt((20000*2 - 0)/4) = 100.
     */
    public static float computeVariance(byte[] buffer, int start, int len) {
        long sum, sumSquares;
        sum = sumSquares = 0;
        int num = len / 2;
        // Walks pairs from the end back to start. An odd trailing byte is never used as a low
        // byte.
        for (int i = start + len; i >= start + 2; i-=2) {
            // convert little-endian bytes to short
            short x = (short)((buffer[i - 2] & 0xff) + (buffer[i - 1] << 8));
            sum += x;
            sumSquares += x * x;
        }
        // Uses integer division before the square root, so the fraction is dropped.
        return (float) Math.sqrt((sumSquares * num - sum * sum) / (num * num));
    }

    public static int toSignalLevel(float variance) {
        // clamp to [-2, 10] and scale to 0..100
        float t = Math.min(Math.max(variance, -2), 10) -  -2;
        float level = t * 100 / 12;
        // round down to steps of 10; levels below 30 count as 0
        return 30 <= (int)level ? ((int) level / 10)*10 : 0;
    }
}
