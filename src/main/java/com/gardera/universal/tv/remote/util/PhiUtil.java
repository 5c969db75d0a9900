/*
 * Small helpers for the app: logging at the ASSERT level, long toasts, and a 100 ms vibration,
 * plus a PhiDatabaseUtil built from the same Context.
 */
package com.gardera.universal.tv.remote.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

public class PhiUtil {

    public Context activity;
    public PhiDatabaseUtil databaseUtil;

    public PhiUtil(Context activity) {
        this.activity = activity;
        databaseUtil = new PhiDatabaseUtil(activity);
    }

    public void log(String tag, String message) {
        // Concatenating with an empty string turns a null tag or message into the text "null"
        // before it reaches the log call.
        Log.println(Log.ASSERT, "" + tag, "" + message);
    }

    public static void logSt(String tag, String message) {
        Log.println(Log.ASSERT, "" + tag, "" + message);
    }

    public void toast(String message) {
        Toast.makeText(activity, "" + message, Toast.LENGTH_LONG).show();
    }

    public static void vibrate(Context activity) {


        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26; older devices use the millisecond overload
        // instead, and both paths vibrate for 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }


    }

}
