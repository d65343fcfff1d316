package com.ixnedex.folo.utils;

import android.util.Log;

/**
 * The app's log calls, handed on to android.util.Log under the given tag.
 */
public class FoloLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
