package com.belrolin.util;

/**
 * Same method names as android.util.Log, so switching between the two only needs the import
 * changed.
 */
public final class Log {

    /**
     * Compile-time constant, so while it is false every method below does nothing and the messages
     * never reach android.util.Log. Set it to true to forward them.
     */
    private final static boolean PRINT = false;

    /**
     * Private constructor; this class only has static methods.
     */
    private Log() {
    }

    /**
     * Logs the INFO info.
     *
     * @param tag     The tag.
     * @param message The message.
     */
    public static void i(String tag, String message) {
        if (PRINT) {
            android.util.Log.i(tag, message);
        }
    }

    /**
     * Logs the DEBUG debug.
     *
     * @param tag     The tag .
     * @param message The message.
     */
    public static void d(String tag, String message) {
        if (PRINT) {
            android.util.Log.d(tag, message);
        }
    }

    /**
     * Logs the ERROR.
     *
     * @param tag     The tag .
     * @param message The message.
     */
    public static void e(String tag, String message) {
        if (PRINT) {
            android.util.Log.e(tag, message);
        }
    }

    /**
     * Logs the VERBOSE.
     *
     * @param tag     The tag for the message.
     * @param message The message to display.
     */
    public static void v(String tag, String message) {
        if (PRINT) {
            android.util.Log.v(tag, message);
        }
    }

    /**
     * Logs the WARNING.
     *
     * @param tag     The tag.
     * @param message The message.
     */
    public static void w(String tag, String message) {
        if (PRINT) {
            android.util.Log.w(tag, message);
        }
    }
}
