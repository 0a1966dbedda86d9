package ai.solsavia.analyse.code;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the OAID, read from the MSA SDK or, by DeviceIdsManager, from HMS.
 */
public class OaidProvider {

    public interface IdsCallback {
        void onPartReady();
    }

    public static final class OaidHolder {
        public static final OaidProvider instance = new OaidProvider();
    }

    public volatile String oaid;
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Asks the MSA SDK for its id supplier, keeps the OAID it gives and then tells the callback.
     */
    public void requestFromMsa(Context context, IdsCallback callback) {
        MdidSdkHelper.InitSdk(context, true, (isSupport, supplier) -> {
            if (isSupport && supplier != null) {
                oaid = supplier.getOAID();
            }
            notifyFinished(callback);
        });
    }

    /**
     * Marks the OAID as loaded when one is held, so it is not fetched again, then tells the
     * callback that the OAID step is done.
     */
    public void notifyFinished(IdsCallback callback) {
        if (!TextUtils.isEmpty(oaid)) {
            loaded.set(true);
        }
        callback.onPartReady();
    }
}
