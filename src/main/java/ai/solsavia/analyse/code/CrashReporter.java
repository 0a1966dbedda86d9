/*
 * Reports uncaught exceptions to registered listeners, then hands them on to a previously
 * installed handler. uncaughtException unwraps an UndeclaredThrowableException and has
 * saveThrowable build one string of the SDK version plus stack traces, which goes to each
 * listener. It then waits one second and forwards the original throwable to defaultHandler. The
 * shared instance, defaultHandler and listeners are public and filled in elsewhere; nothing here
 * installs the handler.
 */
package ai.solsavia.analyse.code;

import ai.solsavia.common.BaseConstants;
import ai.solsavia.common.util.log.DevLog;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static class InstanceHolder {
        public static final CrashReporter instance = new CrashReporter();
    }

    public static final String TAG = CrashReporter.class.getSimpleName();
    public final AtomicBoolean handling = new AtomicBoolean(false);
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Copy-on-write, so saveThrowable iterates over a snapshot even if listeners are added or
     * removed meanwhile.
     */
    public final List<StackTraceListener> listeners = new CopyOnWriteArrayList<>();

    public interface StackTraceListener {
        void accept(String stackTrace);
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // Walks the cause chain, printing a separate trace for each throwable after the first
            // into the same writer.
            do {
                tr.printStackTrace(pw);
                tr = tr.getCause();
            } while (tr != null);
            pw.close();
            return sw.toString();
        } catch (Exception e) {
            DevLog.logW(TAG + " getStackTraceString error:" + e.getMessage());
            return "";
        }
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        try {
            if (ex == null) {
                return;
            }
            // An UndeclaredThrowableException is reported as the exception it wraps, and forwarded
            // as it came.
            Throwable reported = ex;
            if (ex instanceof UndeclaredThrowableException && ex.getCause() != null) {
                reported = ex.getCause();
            }
            saveThrowable(reported);

            try {
                // Holds the crashing thread for one second after the listeners return and before
                // forwarding.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                DevLog.logW(TAG + " InterruptedException");
            }

            // Skipping itself and any other CrashReporter keeps the report from being handled
            // twice or looping back into this method.
            if (defaultHandler != null && defaultHandler != this && !(defaultHandler instanceof CrashReporter)) {
                defaultHandler.uncaughtException(thread, ex);
            }
        } catch (Exception ex2) {
            DevLog.logW(TAG + " uncaughtException error: " + ex2.getMessage());
        }
    }

    public void saveThrowable(Throwable ex) {
        try {
            // Every reported string starts with the SDK version, followed directly by the trace.
            String report = BaseConstants.SDK_VERSION_NAME + getStackTraceString(ex);
            if (TextUtils.isEmpty(report)) {
                return;
            }
            if (!listeners.isEmpty()) {
                for (StackTraceListener listener : listeners) {
                    // The catch sits outside the loop, so a listener that throws stops every
                    // listener after it.
                    listener.accept(report);
                }
            }
        } catch (Throwable t) {
            DevLog.logW(TAG + " saveThrowable error:" + t.getMessage());
        }
    }
}
