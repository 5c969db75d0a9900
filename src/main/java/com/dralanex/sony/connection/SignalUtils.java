package com.dralanex.sony.connection;

/**
 * Signal utilities.
 */
class SignalUtils {

    /**
     * Computes the standard deviation for the
     * sequence of 16-bit little-endian signed integers.
     * @param buf input sequence
     * @param offset buffer offset
     * @param len sequence length in bytes
     * @return standard deviation of samples
     */
    public static float computeStdDev(byte[] buf, int offset, int len) {
        // assuming little-endian data
        // calculate sum of shorts in buffer
        int n = len/2;
        // sum1 holds the sum of samples and sum2 the sum of squares. They are used below in the
        // one-pass variance formula.
        long sum1 = 0;
        long sum2 = 0;

        // Walks the buffer from its end back to offset, two bytes at a time. i-1 is the high byte
        // and i-2 the low byte of each sample.
        for (int i = offset + len; i >= offset + 2; i -= 2) {
            // combine two bytes into a short value
            short val =(short)((buf[i-1]<<8) + (buf[i-2] & 0xFF));
            sum1 += val;
            sum2 += val * val;
        }

        // The variance is (n*sum2 - sum1^2)/n^2, using integer division. For samples 2 and 4:
        // (2*20 - 36)/4 = 1, so the result is 1.0.
        return (float) Math.sqrt((sum2 * n - sum1 * sum1) / (n * n));
    }

    /**
     * Maps a standard deviation to a level between 0 and 100,
     * rounded down to a multiple of 10; levels below 30 become 0.
     * @param stdDev value of signal
     * @return level value
     */
    public static int toLevel(float stdDev) {
        final float vmin = -2.0f;
        final float delta = 12.0f;
        // stdDev is clamped to [-2, 10] and scaled to 0..100. For example, 5 gives 100*7/12 = 58,
        // and 10 or more gives 100.
        int value = (int) ((100 * (Math.min(Math.max(stdDev, vmin), vmin + delta) - vmin)) / delta);
        // Values are rounded down to tens, and anything under 30 becomes 0. So 58 becomes 50, and
        // 25 (from stdDev 1) becomes 0.
        return (value >= 30 ? (value / 10) * 10 : 0);
    }
}
