package com.dralanex.android.androidauth;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Builds the packets that the phone sends, framed as described in {@link Smartic_Packets}.
 */
public class Smartic_MessageEncoder {

    public byte[] encodeKeyEvent(int keyCode, int action) {
        return encodeInts(Smartic_Packets.KEY_EVENT, keyCode, action);
    }

    public byte[] encodeVoiceStart() {
        return encodeInts(Smartic_Packets.VOICE_START);
    }

    public byte[] encodeVoiceConfig(int sampleRate, int channelConfig, int audioFormat) {
        return encodeInts(Smartic_Packets.VOICE_CONFIG, sampleRate, channelConfig, audioFormat);
    }

    public byte[] encodeVoiceData(byte[] data) {
        return encodeBytes(Smartic_Packets.VOICE_DATA, data);
    }

    /**
     * The payload length is written in 2 bytes, so data must stay within 65535 bytes.
     */
    public byte[] encodeBytes(int type, byte[] data) {
        return start(type, data.length).put(data).array();
    }

    public byte[] encodeInts(int type, int... values) {
        // Each int takes 4 bytes, so a key event is a 4-byte header plus 8 bytes: 12 in all.
        ByteBuffer buffer = start(type, 4 * values.length);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /** A text (null allowed) followed by ints. */
    public byte[] encodeText(int type, CharSequence text, int... values) {
        byte[] bytes = text == null ? null : text.toString().getBytes(StandardCharsets.UTF_8);
        // Null takes one marker byte. A text takes the marker, a 4-byte length and its UTF-8
        // bytes. Example: "hi" with one int gives 1 + 4 + 2 + 4 = 11 payload bytes.
        ByteBuffer buffer = start(type, (bytes == null ? 1 : 5 + bytes.length) + 4 * values.length);
        if (bytes == null) {
            buffer.put((byte) 1);
        } else {
            buffer.put((byte) 0).putInt(bytes.length).put(bytes);
        }
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /**
     * Sized exactly, so array() returns the whole packet. ByteBuffer is big-endian by default,
     * which matches the format.
     */
    private static ByteBuffer start(int type, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + length);
        return buffer.put(Smartic_Packets.VERSION).put((byte) type).putShort((short) length);
    }
}
