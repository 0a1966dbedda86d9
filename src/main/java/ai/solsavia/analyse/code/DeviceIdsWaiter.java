package ai.solsavia.analyse.code;

import ai.solsavia.common.DeviceIdsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton that counts ready signals from both id sources and tells registered listeners once at
 * least two have arrived.
 */
public class DeviceIdsWaiter implements AdIdProvider.IdsSourceListener, OaidProvider.IdsCallback {
    public static final class InstanceHolder {
        public static final DeviceIdsWaiter instance = new DeviceIdsWaiter();
    }

    /**
     * Reset only by DeviceIdsManager.prepareIds, so every notifyIfReady call after the second
     * signal notifies all listeners again.
     */
    public final AtomicInteger finishedCount = new AtomicInteger(0);
    public final List<DeviceIdsManager.OnGetIdsFinishedListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onPartReady() {
        finishedCount.incrementAndGet();
        notifyIfReady();
    }

    public void notifyIfReady() {
        // Listeners are notified only once both id sources have reported
        if (finishedCount.get() < 2 || listeners.isEmpty()) {
            // With no listeners yet, notification waits for a later call that finds some
            // registered.
            return;
        }
        for (DeviceIdsManager.OnGetIdsFinishedListener listener : listeners) {
            listener.onGetIdsFinished();
        }
    }
}
