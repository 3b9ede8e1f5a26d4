package com.qualcomm.toq.smartwatch.api.v1.deckofcards.util;

import android.util.Log;

/**
 * A utility class that manages debug logging for the Deck of Cards library.
 * <p>This class is final and cannot be sub-classed.</p>
 */
public final class Logger {
    private static final boolean COMPILE_WITH_LOGGING_ENABLED = true;
    /**
     * Indicates whether logging is enabled.
     */
    private static boolean isLoggingEnabled = COMPILE_WITH_LOGGING_ENABLED;
    /**
     * The tag to use by default for logging to the Android log system.
     */
    private static String tag = "DeckOfCards";

    /**
     * Restricts instantiation.
     */
    private Logger() {
    }


    /**
     * Indicates whether logging is enabled.
     *
     * @return true if logging is enabled, else false
     */
    public static boolean isLoggingEnabled() {
        return isLoggingEnabled;
    }

    /**
     * Sets logging enabled or disabled.
     *
     * @param isLoggingEnabled enable logging if set to true, disable if false.
     */
    public static void setLoggingEnabled(boolean isLoggingEnabled) {
        Logger.isLoggingEnabled = isLoggingEnabled;
    }

    /**
     * Gets the tag used for logging.
     *
     * @return the tag used for logging by the Deck of Cards API
     */
    public static String getTag() {
        return tag;
    }

    /**
     * Sets the tag used for logging.
     *
     * @param tag the specific tag to use for the Deck of Cards API
     */
    public static void setTag(String tag) {
        Logger.tag = tag;
    }


    /**
     * Writes a message to the log with the level VERBOSE.
     *
     * @param msg the message to log
     */
    public static void v(String msg) {
        if (isLoggingEnabled) {
            Log.v(tag, msg);
        }
    }

    /**
     * Writes a message and a throwable to the log with the level VERBOSE.
     *
     * @param msg the message to log
     * @param th  an exception to log
     */
    public static void v(String msg, Throwable th) {
        if (isLoggingEnabled) {
            Log.v(tag, msg, th);
        }
    }

    /**
     * Writes a message to the log with the level DEBUG.
     *
     * @param msg the message to log
     */
    public static void d(String msg) {
        if (isLoggingEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Writes a message and a throwable to the log with the level DEBUG.
     *
     * @param msg the message to log
     * @param th  an exception to log
     */
    public static void d(String msg, Throwable th) {
        if (isLoggingEnabled) {
            Log.d(tag, msg, th);
        }
    }

    /**
     * Writes a message to the log with the level INFO.
     *
     * @param msg the message to log
     */
    public static void i(String msg) {
        if (isLoggingEnabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Writes a message and a throwable to the log with the level INFO.
     *
     * @param msg the message to log
     * @param th  an exception to log
     */
    public static void i(String msg, Throwable th) {
        if (isLoggingEnabled) {
            Log.i(tag, msg, th);
        }
    }

    /**
     * Writes a message to the log with the level WARN.
     *
     * @param msg the message to log
     */
    public static void w(String msg) {
        if (isLoggingEnabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * Writes a message and a throwable to the log with the level WARN.
     *
     * @param msg the message to log
     * @param th  an exception to log
     */
    public static void w(String msg, Throwable th) {
        if (isLoggingEnabled) {
            Log.w(tag, msg, th);
        }
    }

    /**
     * Writes a message to the log with the level ERROR.
     *
     * @param msg the message to log
     */
    public static void e(String msg) {
        if (isLoggingEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Writes a message and a throwable to the log with the level ERROR.
     *
     * @param msg the message to log
     * @param th  an exception to log
     */
    public static void e(String msg, Throwable th) {
        if (isLoggingEnabled) {
            Log.e(tag, msg, th);
        }
    }
}
