/*
 * Writes a debug-level message to logcat under the fixed tag MyLog.
 */
package com.calvotec.shzw;

import android.util.Log;

public class MyLog {

    public static void setLog(String msg) {
        Log.d("MyLog", msg);
    }
}
