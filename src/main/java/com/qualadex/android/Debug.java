/*
 * Writes log lines under one tag only in debug builds, appending the caller's class, method, file
 * and line read from the current thread's stack trace. Every public method checks
 * BuildConfig.DEBUG first, so release builds neither log nor walk the stack. The fixed frame index
 * assumes a set call depth: a public log method calls getClassNameMethodNameAndLineNumber, which
 * calls one getter, and adding or removing a layer shifts which frame is read.
 */
package com.qualadex.android;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * A logging class specifically for debugging primarily. Will log calling ClassName and MethodName.
 */
public class Debug {

    /**
     * Index of the calling code's frame in the stack trace.
     */
    private static final int STACK_TRACE_LEVELS_UP = 5;

    private static final String LOG_TAG = App.class.getSimpleName();

    @NonNull
    private static String getClassName() {
        return Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getClassName();
    }

    @NonNull
    private static String getClassNameMethodNameAndLineNumber() {
        final String className = getClassName();
        // Splits only at the last dot: "com.qualadex.android.ChallengeHelper" gives
        // ["com.qualadex.android", "ChallengeHelper"], and the second part is used as the file
        // name.
        final String strSplit = "\\.(?=[^\\.]+$)";
        final String[] arr = className.split(strSplit);
        return String.format(Locale.getDefault(), "at %s.%s(%s.java:%d)", className, getMethodName(), arr[1], getLineNumber());
    }

    private static int getLineNumber() {
        return Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getLineNumber();
    }

    @Nullable
    private static String getLogMessage(@Nullable final String message, @Nullable final Object... args) {
        // A null message returns null, which the callers concatenate as the text "null".
        if (message == null) {
            return null;
        }

        // Without arguments the message is returned as is, so a literal % in it is not parsed as a
        // format specifier.
        if (args == null || args.length == 0) {
            return message;
        }

        return String.format(message, args);
    }

    @NonNull
    private static String getMethodName() {
        return Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getMethodName();
    }

    public static void e(final Object msg) {
        if (BuildConfig.DEBUG) {
            Log.e(LOG_TAG, "ERROR: " + msg + " " + getClassNameMethodNameAndLineNumber());
        }
    }

    public static void e(final String message, final Object... args) {
        if (BuildConfig.DEBUG) {
            Log.e(LOG_TAG, "ERROR: " + getLogMessage(message, args) + " " + getClassNameMethodNameAndLineNumber());
        }
    }

    public static void i(final Object msg) {
        if (BuildConfig.DEBUG) {
            Log.i(LOG_TAG, "  INFO: " + msg + " " + getClassNameMethodNameAndLineNumber());
        }
    }

    public static void printStackTrace(final Throwable e) {
        if (BuildConfig.DEBUG) {
            e.printStackTrace();
        }
    }

    public static void v() {
        if (BuildConfig.DEBUG) {
            Log.v(LOG_TAG, "VERBOSE: " + getClassNameMethodNameAndLineNumber());
        }
    }

    public static void v(final Object msg) {
        if (BuildConfig.DEBUG) {
            Log.v(LOG_TAG, "VERBOSE: " + msg + " " + getClassNameMethodNameAndLineNumber());
        }
    }

    public static void v(final String message, final Object... args) {
        if (BuildConfig.DEBUG) {
            Log.v(LOG_TAG, "VERBOSE: " + getLogMessage(message, args) + " " + getClassNameMethodNameAndLineNumber());
        }
    }
    public static void w(final Object msg) {
        if (BuildConfig.DEBUG) {
            Log.w(LOG_TAG, "WARNING: " + msg + " " + getClassNameMethodNameAndLineNumber());
        }
    }
}
