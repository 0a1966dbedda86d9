package ai.solsavia.analyse.code;

import ai.solsavia.common.util.ExecutorUtils;
import ai.solsavia.common.util.log.DevLog;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id once and keeps it.
 */
public class AdIdProvider {

    public interface IdsSourceListener {
        void onPartReady();
    }

    public static class AdInfo {
        public final String gaid;
        public final boolean limitAdTracking;

        public AdInfo(String gaid, boolean limitAdTracking) {
            this.gaid = gaid;
            this.limitAdTracking = limitAdTracking;
        }
    }

    private static volatile AdInfo adInfo;

    private AdIdProvider() {
    }

    /**
     * The kept ad info, read from Google Play services on the first call; null when it can't be
     * had.
     */
    public static AdInfo getAdInfo(Context context) {
        if (adInfo == null && context != null) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                adInfo = new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
            } catch (Throwable e) {
                DevLog.logW("AdIdProvider getAdInfo error: " + e.getMessage());
            }
        }
        return adInfo;
    }

    /**
     * Reads the ad info on the SDK's background thread, then tells the listener, id or not.
     */
    public static void request(Context context, IdsSourceListener listener) {
        ExecutorUtils.execute(() -> {
            getAdInfo(context);
            listener.onPartReady();
        });
    }
}
