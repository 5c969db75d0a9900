/*
 * Lists remote-control buttons and binds each one to a single Android KeyEvent key code, which
 * getKeyCode() returns. Several buttons share a code: for example TvInput and Input both give
 * KEYCODE_TV_INPUT, and Tv and TvAnalog both give KEYCODE_TV.
 */
package com.dralanex.android.keys;

import android.view.KeyEvent;

public enum Smartic_RemoteKey {
    /**
     * The digits use the numeric-keypad codes, not KEYCODE_0 to KEYCODE_9, and Num0 comes after
     * Num9, so ordinal() does not match the digit: Num1 is 0 and Num0 is 9.
     */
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

    /**
     * Enter shares KEYCODE_ENTER with Return further down.
     */
    Enter(KeyEvent.KEYCODE_ENTER),

    /**KeyEvent.KEYCODE_CHANNEL_UP*/
    ChannelUp(KeyEvent.KEYCODE_CHANNEL_UP),
    /**KeyEvent.KEYCODE_CHANNEL_DOWN*/
    ChannelDown(KeyEvent.KEYCODE_CHANNEL_DOWN),

    VolumeUp(KeyEvent.KEYCODE_VOLUME_UP),
    VolumeDown(KeyEvent.KEYCODE_VOLUME_DOWN),

    /**KeyEvent.KEYCODE_VOLUME_MUTE*/
    Mute(KeyEvent.KEYCODE_VOLUME_MUTE),

    /**KeyEvent.KEYCODE_POWER*/
    TvPower(KeyEvent.KEYCODE_POWER),

    /**KeyEvent.KEYCODE_TV*/
    Tv(KeyEvent.KEYCODE_TV),

    /**KeyEvent.KEYCODE_TV_INPUT*/
    TvInput(KeyEvent.KEYCODE_TV_INPUT),

    /**KeyEvent.KEYCODE_MENU*/
    Menu(KeyEvent.KEYCODE_MENU),

    /**KeyEvent.KEYCODE_GUIDE*/
    Guide(KeyEvent.KEYCODE_GUIDE),

    /**KeyEvent.KEYCODE_TV_INPUT*/
    Input(KeyEvent.KEYCODE_TV_INPUT),

    /**KeyEvent.KEYCODE_SLEEP*/
    Sleep(KeyEvent.KEYCODE_SLEEP),

    /**
     * These four directions give the same codes as CursorRight, CursorLeft, CursorUp and
     * CursorDown at the end, and Confirm gives the same code as DpadCenter.
     */
    Right(KeyEvent.KEYCODE_DPAD_RIGHT),
    Left(KeyEvent.KEYCODE_DPAD_LEFT),
    Up(KeyEvent.KEYCODE_DPAD_UP),
    Down(KeyEvent.KEYCODE_DPAD_DOWN),
    Confirm(KeyEvent.KEYCODE_DPAD_CENTER),

    /**KeyEvent.KEYCODE_ALL_APPS*/
    Allapps(KeyEvent.KEYCODE_ALL_APPS),

    /**KeyEvent.KEYCODE_TV*/
    TvAnalog(KeyEvent.KEYCODE_TV),

    /**KeyEvent.KEYCODE_HOME*/
    Home(KeyEvent.KEYCODE_HOME),

    /**KeyEvent.KEYCODE_BACK*/
    Exit(KeyEvent.KEYCODE_BACK),

    /**KeyEvent.KEYCODE_MEDIA_STOP*/
    Stop(KeyEvent.KEYCODE_MEDIA_STOP),

    /**KeyEvent.KEYCODE_MEDIA_PAUSE*/
    Pause(KeyEvent.KEYCODE_MEDIA_PAUSE),

    /**KeyEvent.KEYCODE_MEDIA_PLAY*/
    Play(KeyEvent.KEYCODE_MEDIA_PLAY),

    /**KeyEvent.KEYCODE_MEDIA_REWIND*/
    Rewind(KeyEvent.KEYCODE_MEDIA_REWIND),

    /**KeyEvent.KEYCODE_MEDIA_FAST_FORWARD*/
    Forward(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD),

    /**KeyEvent.KEYCODE_MEDIA_RECORD*/
    Rec(KeyEvent.KEYCODE_MEDIA_RECORD),

    /**KeyEvent.KEYCODE_ENTER*/
    Return(KeyEvent.KEYCODE_ENTER),

    /**KeyEvent.KEYCODE_MEDIA_PREVIOUS*/
    Prev(KeyEvent.KEYCODE_MEDIA_PREVIOUS),

    /**KeyEvent.KEYCODE_MEDIA_NEXT*/
    Next(KeyEvent.KEYCODE_MEDIA_NEXT),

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


    /**
     * Set once per constant; because codes repeat, two different constants can return the same
     * value here.
     */
    private final int keyCode;

    Smartic_RemoteKey(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
