/*
 * Connects the Adjust SDK to the app's shared AttributionState. initAdjust configures and starts
 * the SDK and registers an attribution listener. That listener forwards to EngageTracker, rebuilds
 * the attribution JSON and saves the click label to preferences; initAdjust then reads the current
 * attribution once. attributionToJson maps an attribution, with null treated as organic, to
 * af_-prefixed fields, and it writes attributionStatus and attributionJson as a side effect.
 * trackEvent turns a JSON string into event parameters. handleReferrerLink parses a JSON payload
 * into the referral text and link that both share classes read.
 */
package app.tracking.adjust;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.reflection.TSJavaBridge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import galvizo.galvizo.galvizo.StorageUtils;
import app.tracking.engage.EngageTracker;

public class AdjustHelper {

    /**
     * Nothing is sent when eventData is null or "". Otherwise it must be a JSON object, and each
     * non-empty value becomes a callback parameter.
     */
    public static void trackEvent(String eventName, @Nullable String eventData) throws JSONException {
        AdjustEvent event = new AdjustEvent(eventName);
        Log.d("adjust-test", "report: eventName = " + eventName + ", eventData = " + eventData);
        if (eventData != null && !eventData.equals("")) {
            // A malformed string throws JSONException to the caller before any event is tracked.
            JSONObject json = new JSONObject(eventData);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = json.getString(key);
                if (value.equals("")) { // 判空，若答案为空字符串，则移除不添加
                    continue;
                }

                event.addCallbackParameter(key, value);

                // keys listed in partnerParamKeys are also sent as partner parameters
                if (Arrays.asList(AttributionState.partnerParamKeys).contains(key)) {
                    event.addPartnerParameter(key, value);
                }
            }

            Adjust.trackEvent(event);
        }
    }

    /**
     * Parses the attribution's fbInstallReferrer as a JSON object and returns it, or returns null
     * when parsing throws JSONException.
     */
    @Nullable
    public static JSONObject logAttribution(AdjustAttribution attribution) {
        JSONObject json = null;
        try {
            json = new JSONObject(attribution.fbInstallReferrer);
        } catch (JSONException e) {
            Log.d("adjust-test", e.getMessage());
        }
        return json;
    }

    /**
     * Returns early on an empty string. Any other value must be a JSON object holding linkText,
     * domain, prefix, redirect, referrerCode and referrerId, or getString throws JSONException.
     */
    public static void handleReferrerLink(String referrerLink, String referrerId) throws JSONException {
        if (referrerLink.equals("")) {
            return;
        }
        JSONObject json = new JSONObject(referrerLink);
        // referrerText is set before the other keys are read, so a payload that lacks a later key
        // leaves the new text beside the previous link.
        AttributionState.referrerText = json.getString("linkText");

        String domain = json.getString("domain");
        String prefix = json.getString("prefix");
        String redirect = json.getString("redirect");
        String referrerCode = json.getString("referrerCode");
        String localReferrerId = json.getString("referrerId");
        // Example: domain "d", prefix "/p", redirect "r" and referrerCode "c" give
        // "d/p?redirect=r&label=c"; the values are joined as they are, with no encoding.
        AttributionState.referrerLink = domain + prefix + "?redirect=" + redirect + "&label=" + referrerCode;

        TSJavaBridge.copyUserId(AttributionState.referrerText + "\n" + AttributionState.referrerLink);
        Log.d("adjust-test", "referrerLink: " + AttributionState.referrerText + "\n" + AttributionState.referrerLink);
    }


    public static void initAdjust(Context context) {
        // The environment comes from AttributionState.environment, which is "production" unless
        // changed.
        AdjustConfig config = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AttributionState.environment);
        config.setLogLevel(LogLevel.VERBOSE);

        // The listener runs on each attribution change. It sets attributionReceived and overwrites
        // attributionJson, so readers see the latest attribution rather than the one read at
        // startup.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                EngageTracker.logConversionSync(attribution);
                logAttribution(attribution);
                Log.d("adjust-test", "attribution.trackerToken: " + attribution.trackerToken);
                Log.d("adjust-test", "attribution.trackerName: " + attribution.trackerName);
                AttributionState.attributionReceived = true;

                JSONObject json = attributionToJson(attribution);
                AttributionState.attributionJson = json.toString();


                // The click label is stored under referrerCode in the referrer_file preferences
                // through savePrefs, which commits synchronously.
                Map<String, String> referrerInfo = new HashMap<String, String>();
                referrerInfo.put("referrerCode", attribution.clickLabel);
                StorageUtils.savePrefs(context.getApplicationContext(), "referrer_file", referrerInfo);
            }
        });

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                Log.d("adjust-test", "Deferred deep link callback called!");
                Log.d("adjust-test", "Deep link URL: " + deeplink);
                // Returning true lets the SDK open the deferred deep link after it has been
                // logged.
                return true;
            }
        });

        Adjust.onCreate(config);

        // This reads the attribution the SDK holds right after onCreate. It may be null, in which
        // case attributionToJson reports the install as organic.
        AdjustAttribution adjustAttribution = Adjust.getAttribution();
        JSONObject json = attributionToJson(adjustAttribution);
        AttributionState.attributionJson = json.toString();
        Log.d("adjust-test", "Adjust.getAttribution(): " + AttributionState.attributionJson);

        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                Log.d("adjust-test", "onGoogleAdIdRead: " + googleAdId);
            }
        });

        Log.d("adjust-test", "initSdk adid : " + Adjust.getAdid());
    }

    public static JSONObject attributionToJson(AdjustAttribution attribution) {
        JSONObject jsonObject = new JSONObject();
        // For null, the fields become "Organic" and empty strings, status "0" is stored, and the
        // method returns from inside the try.
        if (attribution == null) {
            try {
                jsonObject.put("af_network", "Organic");
                jsonObject.put("af_campaign", "");
                jsonObject.put("af_adgroup", "");
                jsonObject.put("af_creative", "");
                jsonObject.put("af_code", "");

                AttributionState.attributionStatus = "0";
                jsonObject.put("af_status", "Organic");
                AttributionState.attributionJson = jsonObject.toString();

                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        try {
            jsonObject.put("af_network", attribution.network);
            jsonObject.put("af_campaign", attribution.campaign);
            jsonObject.put("af_adgroup", attribution.adgroup);
            jsonObject.put("af_creative", attribution.creative);
            jsonObject.put("af_code", attribution.clickLabel);
            // Example: network "Organic" gives status "0" and af_status "Organic"; any other
            // value, such as "Ads", gives "1" and "Non-Organic". The comparison is case-sensitive.
            if (attribution.network.equals("Organic")) {
                AttributionState.attributionStatus = "0";
                jsonObject.put("af_status", "Organic");
            } else {
                AttributionState.attributionStatus = "1";
                jsonObject.put("af_status", "Non-Organic");
            }
            // Because attributionJson is written here, calling this method alone also updates the
            // shared state.
            AttributionState.attributionJson = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("adjust-test", "parseConversion: " + jsonObject.toString());
        return jsonObject;
    }
}
