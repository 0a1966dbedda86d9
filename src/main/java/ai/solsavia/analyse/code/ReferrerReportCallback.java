/*
 * Listener for the outcome of reporting the install event. Success stores the flag that
 * enableAutoTrack checks before queuing any later install report; failure marks the tracker
 * pending again and logs the error.
 */
package ai.solsavia.analyse.code;

import ai.solsavia.common.BaseConstants;
import ai.solsavia.common.util.ContextUtils;
import ai.solsavia.common.util.log.DevLog;

import android.content.Context;

/**
 * Notes a reported install so later starts report none; a failed report leaves the tracker
 * pending.
 */
public class ReferrerReportCallback implements ConversionSource.ConversionListener {
    public static final String TAG = ReferrerReportCallback.class.getSimpleName();
    public final ConversionSource tracker;

    public ReferrerReportCallback(ConversionSource tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onSuccess() {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a check later in the same process already reads true.
        ContextUtils.getApplication().getSharedPreferences(BaseConstants.INFO_SP_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(BaseConstants.SP_KEY_INSTALL_REPORTED, true).apply();
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        ConversionSource.setPending(tracker, true);
        DevLog.logW(TAG + " install report failed: " + errorInfo);
    }
}
