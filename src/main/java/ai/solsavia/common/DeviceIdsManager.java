/*
 * Static facade over device advertising identifiers. prepareIds resets the shared DeviceIdsWaiter
 * counter, asks AdIdProvider for the GAID, then resolves the OAID. For the OAID it tries the MSA
 * SDK if its class is present, else Huawei HMS, else none, and reports completion to the waiter.
 * isReady treats two completions as both IDs settled. The getters read cached results, and
 * listeners are kept in the waiter's list until removed.
 */
package ai.solsavia.common;

import ai.solsavia.analyse.code.AdIdProvider;
import ai.solsavia.analyse.code.DeviceIdsWaiter;
import ai.solsavia.analyse.code.OaidProvider;
import ai.solsavia.common.util.log.DevLog;

import android.content.Context;

import androidx.annotation.Keep;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

@Keep
public class DeviceIdsManager {

    private DeviceIdsManager() {
    }

    public static String getGaid(Context context) {
        AdIdProvider.AdInfo adInfo = AdIdProvider.getAdInfo(context);
        return adInfo == null ? null : adInfo.gaid;
    }

    /**
     * @return oaid
     */
    public static String getOaid() {
        return OaidProvider.OaidHolder.instance.oaid;
    }

    /**
     * 是否限制广告追踪，无法获取时视为限制
     *
     * @param context context
     * @return true表示限制 false表示不限制
     */
    public static boolean getAdTrackLimited(Context context) {
        AdIdProvider.AdInfo adInfo = AdIdProvider.getAdInfo(context);
        return adInfo == null || adInfo.limitAdTracking;
    }

    /**
     * 当参数获取完成，这里会有回调
     * 🚨请注意：一定要调用 {@link DeviceIdsManager#removeListener(OnGetIdsFinishedListener)} 否者会内存泄露
     */
    public static void addListener(OnGetIdsFinishedListener listener) {
        DeviceIdsWaiter idsWaiter = DeviceIdsWaiter.InstanceHolder.instance;
        idsWaiter.listeners.add(listener);
    }

    public static void removeListener(OnGetIdsFinishedListener listener) {
        DeviceIdsWaiter idsWaiter = DeviceIdsWaiter.InstanceHolder.instance;
        idsWaiter.listeners.remove(listener);
    }

    public static boolean isReady() {
        // Counts completions, not successes: the OAID path reports finished even after a failure,
        // so ready can come with a null or empty OAID.
        DeviceIdsWaiter idsWaiter = DeviceIdsWaiter.InstanceHolder.instance;
        // GAID 与 OAID 都已完成
        return idsWaiter.finishedCount.get() >= 2;
    }

    /**
     * 主动获取设备参数
     *
     * @param context context
     */
    public static void prepareIds(Context context) {
        DeviceIdsWaiter idsWaiter = DeviceIdsWaiter.InstanceHolder.instance;
        // Resetting first makes a repeated call report not ready until this round's completions
        // are counted again from zero.
        idsWaiter.finishedCount.set(0);
        AdIdProvider.request(context, idsWaiter);
        OaidProvider oaidProvider = OaidProvider.OaidHolder.instance;
        // The provider's monitor serialises concurrent prepareIds calls on the OAID step, so the
        // loaded check and the request cannot interleave.
        synchronized (oaidProvider) {
            try {
                // When loaded is already true no new request is made and completion is reported at
                // once.
                if (!oaidProvider.loaded.get()) {
                    boolean hasMsaSdk;
                    try {
                        // Probing by class name lets this run without the SDK linked; Throwable is
                        // caught because a missing class may surface as an Error rather than an
                        // exception.
                        Class.forName("com.bun.miitmdid.core.InfoCode");
                        hasMsaSdk = true;
                    } catch (Throwable e) {
                        DevLog.logW("OaidHelper com.bun.miitmdid.core.InfoCode Not Found error: " + e.getMessage());
                        hasMsaSdk = false;
                    }
                    if (hasMsaSdk) {
                        oaidProvider.requestFromMsa(context, idsWaiter);
                    } else {
                        // 没有 MSA SDK 时尝试华为 HMS
                        boolean hasHms = false;
                        try {
                            Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient");
                            hasHms = true;
                        } catch (Throwable e) {
                        }
                        if (hasHms) {
                            // With a null context the OAID becomes an empty string rather than
                            // null.
                            oaidProvider.oaid = context == null ? ""
                                    : AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        }
                        // Completion is reported whether or not HMS was found, and the catch below
                        // does the same on any failure, so the OAID always counts toward the two
                        // isReady needs.
                        oaidProvider.notifyFinished(idsWaiter);
                    }
                } else {
                    oaidProvider.notifyFinished(idsWaiter);
                }
            } catch (Throwable e) {
                oaidProvider.notifyFinished(idsWaiter);
            }
        }
    }

    @Keep
    public interface OnGetIdsFinishedListener {
        void onGetIdsFinished();
    }
}
