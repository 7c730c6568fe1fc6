/*
 * Thin tagged wrapper around android.util.Log at debug, warning and error levels. Each factory
 * call makes a new Logger holding a tag: the default "Logger", a given string, or a class's simple
 * name. Every method checks the constant LOG first; since LOG is false here, all calls do nothing
 * and their argument formatting is skipped.
 */
package com.zenveria.android.logger;

import android.util.Log;

public final class Logger {
    public static final boolean LOG = false;
    private static final String DEFAULT_TAG = "Logger";

    public static final Logger getLogger() {
        return new Logger(DEFAULT_TAG);
    }

    public static final Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static final Logger getLogger(@SuppressWarnings("rawtypes") Class clazz) {
        return Logger.getLogger(clazz.getSimpleName());
    }

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        if (LOG) {
            Log.d(tag, msg);
        }
    }

    /**
     * String.format runs only inside the LOG check, so no formatting cost is paid while logging is
     * off. With logging on, a mismatch between the format and its arguments would throw here.
     */
    public void d(String format, Object... args) {
        if (LOG) {
            Log.d(tag, String.format(format, args));
        }
    }

    public void w(String msg) {
        if (LOG) {
            Log.w(tag, msg);
        }
    }

    public void w(String msg, Throwable e) {
        if (LOG) {
            Log.w(tag, msg, e);
        }
    }

    public void w(String format, Throwable e, Object... args) {
        if (LOG) {
            Log.w(tag, String.format(format, args), e);
        }
    }

    public void w(String format, Object... args) {
        if (LOG) {
            Log.w(tag, String.format(format, args));
        }
    }

    public void w(Throwable e) {
        if (LOG) {
            Log.w(tag, e);
        }
    }

    public void e(String msg) {
        if (LOG) {
            Log.e(tag, msg);
        }
    }

    public void e(Throwable e) {
        // Delegates with a fixed prefix, so the exception is logged at error level together with
        // its stack trace.
        e("Exception occured : ", e);
    }

    public void e(String msg, Throwable tr) {
        if (LOG) {
            Log.e(tag, msg, tr);
        }
    }
}
