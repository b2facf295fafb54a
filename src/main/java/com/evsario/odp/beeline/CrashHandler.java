package com.evsario.odp.beeline;

import android.content.Context;
import android.util.Log;

import com.evsario.odp.beeline.log.LogAppDB;

/**
 * Uncaught-exception handler of test builds: it writes the crash into the app log (LogAppDB, which
 * the test screen mails out) and then hands the exception on to the handler that was installed
 * before, so the app still stops as it would without it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // Each main-screen start installs a new handler; it takes over the first one's successor, so
        // a crash is written once.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        this.previousHandler = previous instanceof CrashHandler ? ((CrashHandler) previous).previousHandler : previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The frame that threw names the class and method of the entry.
            StackTraceElement[] trace = ex.getStackTrace();
            String className = trace.length > 0 ? trace[0].getClassName() : "";
            String method = trace.length > 0 ? trace[0].getMethodName() : "";
            LogAppDB.getInstance(context).addEntry(className, method,
                    "crash in thread " + thread.getName() + ": " + ex, Log.getStackTraceString(ex));
        } catch (Throwable e) {
            Log.e(CrashHandler.class.getName(), Log.getStackTraceString(e));
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
