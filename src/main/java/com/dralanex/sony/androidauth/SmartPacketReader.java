/*
 * Static helpers that decode length-prefixed packets from a stream and typed values from a
 * ByteBuffer. The ByteBuffer readers consume fields in a fixed order, each advancing the buffer
 * position. Failures come back as negative codes: -2 for a buffer or length problem, -5 for end of
 * stream, and -10 for a malformed bundle. Text fields start with a marker byte and, when present,
 * an int length and raw bytes; readString, readBundle and readExtractedText build on readText for
 * them.
 */
package com.dralanex.sony.androidauth;

import android.os.Bundle;
import android.view.inputmethod.ExtractedText;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public abstract class SmartPacketReader {
    /**
     * Reads a packet whose header carries the payload length in bytes 2 and 3.
     *
     * @param stream source of the packet
     * @param packet buffer receiving the header and payload
     * @return total packet length, -2 if the buffer is too small, -5 on end of stream
     */
    public static int readPacket(InputStream stream, byte[] packet) {
        if (packet.length < 4) {
            return -2;
        } else if (-5 == readFully(stream, packet, 0, 4)) {
            return -5;
        } else {
            // The two bytes form a big-endian length cast to short, so a high byte of 0x80 or more
            // makes it negative: 0x01,0x02 gives 258 and a return of 262, while 0x80,0x00 gives
            // -32768 and -2.
            short payloadLength = (short)((packet[2] & 255) << 8 | packet[3] & 255);
            if (payloadLength < 0) {
                return -2;
            }
            // When the payload does not fit, it is still read, into a fresh array that is then
            // dropped, so the stream moves past this packet and the caller gets -2.
            boolean tooSmall = false;
            if (packet.length < payloadLength + 4) {
                tooSmall = true;
                packet = new byte[payloadLength + 4];
            }

            if (-5 == readFully(stream, packet, 4, payloadLength)) {
                return -5;
            } else {
                return tooSmall ? -2 : 4 + payloadLength;
            }
        }
    }

    /**
     * Loops until length bytes arrive, writing each chunk after the previous one; a zero length
     * returns 0 at once, and end of stream or an IOException gives -5.
     */
    private static int readFully(InputStream stream, byte[] buffer, int offset, int length) {
        int total = 0;

        int nextRemaining;
        for(int remaining = length; total < length; remaining = nextRemaining) {
            int read;
            try {
                read = stream.read(buffer, offset + total, remaining);
            } catch (IOException e) {
                // A closed or broken socket ends the stream (retrying it would spin for ever).
                return -5;
            }

            if (read < 0) {
                return -5;
            }

            nextRemaining = remaining - read;
            total += read;
        }

        return total;
    }

    /**
     * Returns the version on success. The header's upper 16 bits must equal one of two accepted
     * values and its low byte must be 1 to 4. Next come a short entry count, one type byte per
     * entry, and for each entry a key text followed by its value. A buffer that ends early throws
     * BufferUnderflowException from the ByteBuffer getters instead of returning -10.
     */
    static int readBundle(ByteBuffer buffer, Bundle bundle) {
        int header = buffer.getInt();
        int magic = -65536 & header;
        if (magic == 16449536 || magic == 65601536) {
            int version = header & 255;
            if (version > 0 && version <= 4) {
                short count = buffer.getShort();
                if (count < 0) {
                    return -10;
                }
                byte[] types = new byte[count];
                buffer.get(types);

                for (short index = 0; index < count; ++index) {
                    String key = readText(buffer).toString();
                    switch(types[index]) {
                        case 0:
                            bundle.putByte(key, buffer.get());
                            break;
                        case 1:
                            bundle.putShort(key, buffer.getShort());
                            break;
                        case 2:
                            bundle.putInt(key, buffer.getInt());
                            break;
                        case 3:
                            bundle.putLong(key, buffer.getLong());
                            break;
                        case 4:
                            bundle.putFloat(key, buffer.getFloat());
                            break;
                        case 5:
                            // Only a byte equal to 1 counts as true.
                            bundle.putBoolean(key, buffer.get() == 1);
                            break;
                        case 6:
                            bundle.putString(key, readString(buffer));
                            break;
                        default:
                            return -10;
                    }
                }

                return version;
            } else {
                return -10;
            }
        } else {
            return -10;
        }
    }

    public static CharSequence readText(ByteBuffer buffer) {
        // a non-zero marker byte stands for a null text
        byte nullMarker = buffer.get();
        if (nullMarker != 0) {
            return null;
        } else {
            int length = buffer.getInt();
            if (length < 0 || length > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            // The bytes are decoded with the platform default charset.
            byte[] bytes = new byte[length];
            buffer.get(bytes, 0, length);
            return new String(bytes);
        }
    }

    /**
     * The leading byte is skipped; the text and six ints must follow in exactly this order.
     */
    static ExtractedText readExtractedText(ByteBuffer buffer) {
        buffer.get();
        ExtractedText text = new ExtractedText();
        text.text = readText(buffer);
        text.startOffset = buffer.getInt();
        text.partialStartOffset = buffer.getInt();
        text.partialEndOffset = buffer.getInt();
        text.selectionStart = buffer.getInt();
        text.selectionEnd = buffer.getInt();
        text.flags = buffer.getInt();
        return text;
    }

    static String readString(ByteBuffer buffer) {
        CharSequence text = readText(buffer);
        return text == null ? null : text.toString();
    }
}
