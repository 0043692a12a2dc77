package com.brimevio.AgingTest;

import java.util.IllegalFormatException;

public class Log {
    /**
     * All four methods log nothing when this is false.
     */
    private static final boolean DEBUG = true;

    public static final String TAG = "Vitamio[Player]";

    /**
     * Formats msg with args; if msg doesn't format with them, for example with more specifiers
     * than args or a stray '%', logs the format error and then the raw msg so the line is not lost.
     */
    public static void i(String msg, Object... args) {
        if (DEBUG)
            try {
                android.util.Log.i(TAG, String.format(msg, args));
            } catch (IllegalFormatException e) {
                android.util.Log.e(TAG, "vitamio.Log", e);
                android.util.Log.i(TAG, msg);
            }
    }

    public static void d(String msg, Object... args) {
        if (DEBUG)
            try {
                android.util.Log.d(TAG, String.format(msg, args));
            } catch (IllegalFormatException e) {
                android.util.Log.e(TAG, "vitamio.Log", e);
                android.util.Log.d(TAG, msg);
            }
    }

    public static void e(String msg, Object... args) {
        if (DEBUG)
            try {
                android.util.Log.e(TAG, String.format(msg, args));
            } catch (IllegalFormatException e) {
                android.util.Log.e(TAG, "vitamio.Log", e);
                android.util.Log.e(TAG, msg);
            }
    }

    /**
     * Throwable overload: msg is not passed through String.format, so '%' in it is printed as is.
     */
    public static void e(String msg, Throwable t) {
        if (DEBUG)
            android.util.Log.e(TAG, msg, t);
    }
}
