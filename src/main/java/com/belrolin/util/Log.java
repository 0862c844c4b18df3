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
     * @param mTag     The tag.
     * @param message The message.
     */
    public static void i(String mTag, String message) {
        if (PRINT) {
            android.util.Log.i(mTag, message);
        }
    }

    /**
     * Logs the DEBUG debug.
     *
     * @param mTag     The tag .
     * @param message The message.
     */
    public static void d(String mTag, String message) {
        if (PRINT) {
            android.util.Log.d(mTag, message);
        }
    }

    /**
     * Logs the ERROR.
     *
     * @param mTag     The tag .
     * @param message The message.
     */
    public static void e(String mTag, String message) {
        if (PRINT) {
            android.util.Log.e(mTag, message);
        }
    }

    /**
     * Logs the VERBOSE.
     *
     * @param mTag     The tag for the message.
     * @param message The message to display.
     */
    public static void v(String mTag, String message) {
        if (PRINT) {
            android.util.Log.v(mTag, message);
        }
    }

    /**
     * Logs the WARNING.
     *
     * @param mTag     The tag.
     * @param message The message.
     */
    public static void w(String mTag, String message) {
        if (PRINT) {
            android.util.Log.w(mTag, message);
        }
    }
}
