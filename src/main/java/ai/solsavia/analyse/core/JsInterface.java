/*
 * Bridge called from WebView JavaScript. track takes a JSON array string of events, logs it and
 * moves parsing onto the TrackWorker executor, so the JavaScript call returns at once. Each array
 * element is then recorded one by one through the EventRecorder singleton.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.code.EventRecorder;
import ai.solsavia.analyse.code.TrackWorker;
import ai.solsavia.common.util.log.DevLog;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class JsInterface {
    private static final String TAG = JsInterface.class.getSimpleName() + ": ";

    private static void trackFromH5(final String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        // Any parse failure, such as a non-array string or a non-object element, is only logged,
        // and elements before the bad one stay recorded.
        try {
            JSONArray jsonArray = new JSONArray(event);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                // 来自 H5 的事件，逐条记录
                EventRecorder.InstanceHolder.instance.record(json);
            }
        } catch (Exception e) {
            DevLog.logW(TAG + "Exception occurred when track data from H5: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void track(final String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        DevLog.logD(TAG + "track event: " + event);

        TrackWorker.getExecutor().execute(() -> trackFromH5(event));
    }
}
