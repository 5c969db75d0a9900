package com.dralanex.android.androidauth;

/**
 * The remote protocol's packet types, one format for both directions: [version 1][type][payload
 * length, 2 bytes big-endian][payload]. Texts are a marker byte (0 = present), an int length and
 * UTF-8 bytes; numbers are big-endian ints.
 */
public final class Smartic_Packets {
    /**
     * The parser refuses packets of any other version.
     */
    public static final byte VERSION = 1;

    // phone to TV
    public static final int KEY_EVENT = 1;          // key code, action
    public static final int KEEP_ALIVE_ACK = 2;
    /**
     * Ints in a payload are 4 bytes each, in the order listed in these comments.
     */
    public static final int ACTIVE = 3;             // 1 while the remote screen is in front
    public static final int COMMIT_TEXT = 10;       // text, new cursor position
    public static final int COMPOSING_TEXT = 11;    // text, new cursor position
    public static final int DELETE_TEXT = 12;       // before, after
    public static final int FINISH_COMPOSING = 13;
    public static final int EDITOR_ACTION = 14;     // action
    public static final int SET_SELECTION = 15;     // start, end
    public static final int COMPOSING_REGION = 16;  // start, end
    public static final int COMMIT_COMPLETION = 17; // text, position
    public static final int BATCH_EDIT = 18;        // 1 begin, 0 end
    public static final int COMPOSING_MODE = 19;    // 1 rich
    public static final int QUERY = 20;             // id, what, argument
    public static final int VOICE_REQUEST = 29;     // 1 start, 0 stop
    public static final int VOICE_CONFIG = 30;      // sample rate, channel config, audio format
    public static final int VOICE_START = 31;
    public static final int VOICE_DATA = 32;        // raw PCM
    public static final int PAIRING_REQUEST = 40;   // client name
    /**
     * The 32-byte SHA-256 from ic_DataStore.pairingSecret.
     */
    public static final int PAIRING_SECRET = 41;    // secret bytes

    // TV to phone
    public static final int KEEP_ALIVE = 50;
    /**
     * The types from the TV start at 50, apart from the phone's 1 to 41. The parser compares them
     * with a byte, so they must stay within 127.
     */
    public static final int READY = 51;
    public static final int START_INPUT = 52;       // input type, ime options, hint, text, cursor
    public static final int HIDE_INPUT = 53;
    public static final int VOICE_BEGIN = 54;
    public static final int VOICE_END = 55;
    public static final int REPLY = 56;             // id, what, int or text answer
    /**
     * ic_DataStore accepts only a 5-byte packet whose one payload byte is 1.
     */
    public static final int PAIRING_RESULT = 60;    // 1 paired, 0 refused

    // what a QUERY asks for
    public static final int TEXT_BEFORE_CURSOR = 1;
    public static final int TEXT_AFTER_CURSOR = 2;
    public static final int SELECTED_TEXT = 3;
    public static final int CURSOR_CAPS_MODE = 4;

    /**
     * The complete answer to KEEP_ALIVE: a header with a payload length of 0.
     */
    public static final byte[] KEEP_ALIVE_REPLY = {VERSION, KEEP_ALIVE_ACK, 0, 0};

    private Smartic_Packets() {
    }
}
