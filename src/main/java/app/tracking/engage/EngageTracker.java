/*
 * Drives the EmAnalytics SDK. initSdk initializes it with an app key, turns on auto tracking of
 * installs and crashes, and then enables third-party data sync with one fixed custom property.
 * logConversionSync is called from the Adjust attribution listener; it only logs the attribution
 * and enables conversion data sync.
 */
package app.tracking.engage;

import ai.solsavia.analyse.EmAnalytics;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.AdjustAttribution;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EngageTracker {
    public static void logConversionSync(AdjustAttribution attribution) {
        // Calling toString on a null attribution throws NullPointerException.
        Log.d("EmModule", "adjustConversionSync: " + attribution.toString());
        EmAnalytics.enableConversionDataSync(2, null);
    }

    public static void syncThirdPartyData() {
        Map<String, Object> customProperties = new HashMap<>();
        customProperties.put("key1", "value1");
        EmAnalytics.enableThirdPartyDataSync(2, customProperties);
    }

    public static void initSdk(Context context) {
        Log.d("EmModule", "EmModule initSdk: ");
        EmAnalytics.init("YOUR_SOLSAVIA_APP_KEY");
        List<EmAnalytics.AutoTrackEventType> autoTrackEventTypes = new CopyOnWriteArrayList<>();
        autoTrackEventTypes.add(EmAnalytics.AutoTrackEventType.TRACK_INSTALL);
        autoTrackEventTypes.add(EmAnalytics.AutoTrackEventType.TRACK_CRASH);
        EmAnalytics.enableAutoTrack(autoTrackEventTypes);


        // Third-party sync is enabled only after init and auto tracking have been set up.
        syncThirdPartyData();
    }
}
