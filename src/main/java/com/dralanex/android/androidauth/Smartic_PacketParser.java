package com.dralanex.android.androidauth;

import static com.dralanex.sony.androidauth.SmartPacketReader.readText;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import java.nio.ByteBuffer;

/**
 * Decodes one packet from the TV (see {@link Smartic_Packets}) into a call of the listener.
 */
public class Smartic_PacketParser {
    private final Smartic_EventListener listener;

    public Smartic_PacketParser(Smartic_EventListener listener) {
        this.listener = listener;
    }

    /**
     * @return 0, or -1 for a packet of another version or of an unknown type
     */
    public int parse(byte[] packet) {
        // A packet shorter than the 4-byte header, or of another version, is refused before
        // anything is read.
        if (packet.length < 4 || packet[0] != Smartic_Packets.VERSION) {
            return -1;
        }
        // The payload starts after the header. A payload shorter than its fields makes the reads
        // below throw BufferUnderflowException instead of returning -1.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 4, packet.length - 4);
        switch (packet[1]) {
            case Smartic_Packets.KEEP_ALIVE:
                listener.onKeepAlive();
                return 0;
            case Smartic_Packets.READY:
                listener.onReady();
                return 0;
            case Smartic_Packets.START_INPUT:
                EditorInfo info = new EditorInfo();
                info.inputType = buffer.getInt();
                info.imeOptions = buffer.getInt();
                info.hintText = readText(buffer);
                ExtractedText text = new ExtractedText();
                text.text = readText(buffer);
                // The TV sends one cursor position, so the selection is empty at that point.
                text.selectionStart = text.selectionEnd = buffer.getInt();
                // A start is never reported as a restart or as a cursor change.
                listener.onEditorUpdate(info, false, text, false);
                return 0;
            case Smartic_Packets.HIDE_INPUT:
                listener.onEnabledChanged(false);
                return 0;
            case Smartic_Packets.VOICE_BEGIN:
                listener.onVoiceBegin();
                return 0;
            case Smartic_Packets.VOICE_END:
                listener.onVoiceEnd();
                return 0;
            case Smartic_Packets.REPLY:
                // The same id and kind that the phone sent in its QUERY come back first.
                long id = buffer.getInt();
                switch (buffer.getInt()) {
                    case Smartic_Packets.TEXT_BEFORE_CURSOR:
                        listener.onTextBeforeCursor(id, readText(buffer));
                        return 0;
                    case Smartic_Packets.TEXT_AFTER_CURSOR:
                        listener.onTextAfterCursor(id, readText(buffer));
                        return 0;
                    case Smartic_Packets.SELECTED_TEXT:
                        listener.onSelectedText(id, readText(buffer));
                        return 0;
                    case Smartic_Packets.CURSOR_CAPS_MODE:
                        listener.onCursorCapsMode(id, buffer.getInt());
                        return 0;
                    // An answer of an unknown kind counts as an unknown packet.
                    default:
                        return -1;
                }
            default:
                return -1;
        }
    }
}
