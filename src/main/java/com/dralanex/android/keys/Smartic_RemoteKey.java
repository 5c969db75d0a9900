package com.dralanex.android.keys;

import android.view.KeyEvent;

/**
 * Maps remote buttons to Android key codes. Some codes are shared: Tv and TvAnalog are both 170,
 * TvInput and Input 178, Enter and Return 66, and the D-pad entries appear twice. A key code
 * therefore does not identify a single constant.
 */
public enum Smartic_RemoteKey {
    Num1(KeyEvent.KEYCODE_NUMPAD_1),
    Num2(KeyEvent.KEYCODE_NUMPAD_2),
    Num3(KeyEvent.KEYCODE_NUMPAD_3),
    Num4(KeyEvent.KEYCODE_NUMPAD_4),
    Num5(KeyEvent.KEYCODE_NUMPAD_5),
    Num6(KeyEvent.KEYCODE_NUMPAD_6),
    Num7(KeyEvent.KEYCODE_NUMPAD_7),
    Num8(KeyEvent.KEYCODE_NUMPAD_8),
    Num9(KeyEvent.KEYCODE_NUMPAD_9),
    Num0(KeyEvent.KEYCODE_NUMPAD_0),

    Enter(KeyEvent.KEYCODE_ENTER),

    /**KeyEvent.KEYCODE_CHANNEL_UP*/
    ChannelUp(166),
    /**KeyEvent.KEYCODE_CHANNEL_DOWN*/
    ChannelDown(167),

    VolumeUp(KeyEvent.KEYCODE_VOLUME_UP),
    VolumeDown(KeyEvent.KEYCODE_VOLUME_DOWN),

    /**KeyEvent.KEYCODE_VOLUME_MUTE*/
    Mute(164),

    /**KeyEvent.KEYCODE_POWER*/
    TvPower(KeyEvent.KEYCODE_POWER),

    /**KeyEvent.KEYCODE_TV*/
    Tv(170),

    /**KeyEvent.KEYCODE_TV_INPUT*/
    TvInput(178),

    /**KeyEvent.KEYCODE_MENU*/
    Menu(82),

    /**KeyEvent.KEYCODE_GUIDE*/
    Guide(172),

    /**KeyEvent.KEYCODE_TV_INPUT*/
    Input(178),

    /**KeyEvent.KEYCODE_SLEEP*/
    Sleep(223),

    Right(KeyEvent.KEYCODE_DPAD_RIGHT),
    Left(KeyEvent.KEYCODE_DPAD_LEFT),
    Up(KeyEvent.KEYCODE_DPAD_UP),
    Down(KeyEvent.KEYCODE_DPAD_DOWN),
    Confirm(KeyEvent.KEYCODE_DPAD_CENTER),

    /**KeyEvent.KEYCODE_ALL_APPS*/
    Allapps(284),

    /**KeyEvent.KEYCODE_TV*/
    TvAnalog(170),

    /**KeyEvent.KEYCODE_HOME*/
    Home(3),

    /**KeyEvent.KEYCODE_BACK*/
    Exit(4),

    /**KeyEvent.KEYCODE_MEDIA_STOP*/
    Stop(86),

    /**KeyEvent.KEYCODE_MEDIA_PAUSE*/
    Pause(127),

    /**KeyEvent.KEYCODE_MEDIA_PLAY*/
    Play(126),

    /**KeyEvent.KEYCODE_MEDIA_REWIND*/
    Rewind(89),

    /**KeyEvent.KEYCODE_MEDIA_FAST_FORWARD*/
    Forward(90),

    /**KeyEvent.KEYCODE_MEDIA_RECORD*/
    Rec(130),

    /**KeyEvent.KEYCODE_ENTER*/
    Return(66),

    /**KeyEvent.KEYCODE_MEDIA_PREVIOUS*/
    Prev(88),

    /**KeyEvent.KEYCODE_MEDIA_NEXT*/
    Next(87),

    /**KeyEvent.KEYCODE_DPAD_CENTER*/
    DpadCenter(KeyEvent.KEYCODE_DPAD_CENTER),

    /**KeyEvent.KEYCODE_DPAD_UP*/
    CursorUp(KeyEvent.KEYCODE_DPAD_UP),

    /**KeyEvent.KEYCODE_DPAD_DOWN*/
    CursorDown(KeyEvent.KEYCODE_DPAD_DOWN),

    /**KeyEvent.KEYCODE_DPAD_LEFT*/
    CursorLeft(KeyEvent.KEYCODE_DPAD_LEFT),

    /**KeyEvent.KEYCODE_DPAD_RIGHT*/
    CursorRight(KeyEvent.KEYCODE_DPAD_RIGHT);


    private final int keyCode;

    Smartic_RemoteKey(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
