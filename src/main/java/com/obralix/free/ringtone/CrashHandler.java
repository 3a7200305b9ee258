/*
 * Crash handler that chains to the earlier handler, so the app's logging runs first and the
 * platform's default crash behaviour still follows.
 */
package com.obralix.free.ringtone;

/**
 * Logs an uncaught exception through RingtoneHelper, then hands it to the handler that was in place
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while logging is swallowed, so it never keeps the previous handler from
        // running.
        try {
            RingtoneHelper.logException(throwable, "UncaughtException", thread == null ? "" : thread.getName());
        } catch (Throwable ignored) {
        }
        // With no previous handler, the exception ends here and nothing else handles it.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
