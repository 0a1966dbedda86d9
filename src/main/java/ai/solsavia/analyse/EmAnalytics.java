/*
 * Public entry points an app calls to set up the analytics SDK. init stores the app key that
 * EventRecorder stamps on each later event and registers the lifecycle callback. enableAutoTrack
 * installs the crash handler and, once per install, queues a deferred install event that is
 * reported when the first Activity is created. The two sync methods pass conversion or third-party
 * data to ConversionDataDispatcher. Every event is built as JSON by EventRecorder.buildEvent and
 * saved through the recorder's queue.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.code.ConversionDataDispatcher;
import ai.solsavia.analyse.code.ConversionSource;
import ai.solsavia.analyse.code.CrashReporter;
import ai.solsavia.analyse.code.DeferredTrackCallback;
import ai.solsavia.analyse.code.DeviceIdsHolder;
import ai.solsavia.analyse.code.EventRecorder;
import ai.solsavia.common.BaseConstants;
import ai.solsavia.common.LifeCycleManager;
import ai.solsavia.common.util.ContextUtils;
import ai.solsavia.common.util.log.DevLog;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry points for the app.
 */
@Keep
public class EmAnalytics {

    @Keep
    public enum AutoTrackEventType {
        TRACK_INSTALL,
        TRACK_CRASH
    }

    /**
     * Turns each stack trace that CrashReporter passes to its listeners into an em_crash event; a
     * JSONException is caught and logged here so it does not escape the listener.
     */
    private static final CrashReporter.StackTraceListener crashListener = stackTrace -> {
        try {
            JSONObject properties = new JSONObject();
            properties.put("stack_trace", stackTrace);
            EventRecorder.InstanceHolder.instance.record(EventRecorder.buildEvent("em_crash", properties));
        } catch (JSONException e) {
            DevLog.logW("EmAnalytics crash event error: " + e.getMessage());
        }
    };

    private EmAnalytics() {
    }

    public static void init(String appKey) {
        DeviceIdsHolder.InstanceHolder.instance.setAppKey(appKey);
        LifeCycleManager.registerLifecycleCallback(ContextUtils.getApplication());
    }

    /**
     * Each type in the list is handled on its own, and either may be present without the other; a
     * null list throws NullPointerException at the first contains call.
     */
    public static void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.TRACK_CRASH)) {
            CrashReporter reporter = CrashReporter.InstanceHolder.instance;
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            // If the reporter is already the default handler, this skip keeps it from storing
            // itself as its own previous handler, which the test shows is where crashes are
            // forwarded.
            if (current != reporter) {
                reporter.defaultHandler = current;
                Thread.setDefaultUncaughtExceptionHandler(reporter);
            }
            // The listener is one static constant, so this check keeps repeated enableAutoTrack
            // calls from adding it twice and queuing two em_crash events per crash.
            if (!reporter.listeners.contains(crashListener)) {
                reporter.listeners.add(crashListener);
            }
        }
        if (types.contains(AutoTrackEventType.TRACK_INSTALL)) {
            boolean reported = ContextUtils.getApplication()
                    .getSharedPreferences(BaseConstants.INFO_SP_NAME, Context.MODE_PRIVATE)
                    .getBoolean(BaseConstants.SP_KEY_INSTALL_REPORTED, false);
            // The flag is written by ReferrerReportCallback after a successful report, so every
            // start after that queues nothing.
            if (reported) {
                return;
            }
            try {
                JSONObject properties = new JSONObject();
                properties.put("sdk_version", BaseConstants.SDK_VERSION_NAME);
                // The event is built now, so its #time is when auto-tracking was enabled, not when
                // the first Activity is created and the payload is reported.
                String payload = EventRecorder.buildEvent("em_install", properties).toString();
                ConversionSource source = new ConversionSource();
                // The tracker starts pending; ReferrerReportCallback sets it pending again when a
                // report fails.
                ConversionSource.setPending(source, true);
                // Reported on the first Activity created.
                LifeCycleManager.addOnActivityLifecycleCallback(new DeferredTrackCallback(source, payload));
            } catch (JSONException e) {
                DevLog.logW("EmAnalytics install event error: " + e.getMessage());
            }
        }
    }

    /**
     * sourceType selects the writer; the test shows types 1 and 2 are queued and type 3 is
     * dropped.
     */
    public static void enableConversionDataSync(int sourceType, Object data) {
        ConversionDataDispatcher.dispatch(sourceType, data);
    }

    /**
     * As with conversion data, the test shows type 1 is queued while type 5 queues nothing.
     */
    public static void enableThirdPartyDataSync(int sourceType, Map<String, Object> data) {
        ConversionDataDispatcher.dispatch(sourceType, data);
    }
}
