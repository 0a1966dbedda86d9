/*
 * Defers a single referrer report until an Activity is created. On each created Activity the
 * callback checks the tracker's pending flag, clears it and unregisters itself from the shared
 * lifecycle callbacks. It then hands the raw payload to a background executor, which reports it
 * with a ReferrerReportCallback bound to the same tracker.
 */
package ai.solsavia.analyse.code;

import ai.solsavia.common.LifeCycleManager;
import ai.solsavia.common.util.ExecutorUtils;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reports the payload once, on the first created Activity while the tracker is still pending.
 */
public class DeferredTrackCallback implements LifeCycleManager.OnActivityLifecycleCallbacks {

    public final ConversionSource tracker;
    public final String payload;

    public DeferredTrackCallback(ConversionSource tracker, String payload) {
        this.tracker = tracker;
        this.payload = payload;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // setPending(false) runs before the report is queued, so a later created Activity that
        // finds the flag false sends nothing a second time.
        if (tracker.pending) {
            ConversionSource.setPending(tracker, false);
            LifeCycleManager.removeOnActivityLifecycleCallback(this);
            ExecutorUtils.execute(() -> report(payload));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public final void report(String payload) {
        ConversionSource.reportReferrerRaw(payload, new ReferrerReportCallback(tracker));
    }
}
