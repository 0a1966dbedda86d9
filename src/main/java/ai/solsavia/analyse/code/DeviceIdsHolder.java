package ai.solsavia.analyse.code;

/**
 * Holds the AppKey set by EmProvider from the manifest or by EmAnalytics.init.
 */
public class DeviceIdsHolder {
    public static final class InstanceHolder {
        public static final DeviceIdsHolder instance = new DeviceIdsHolder();
    }

    private volatile String appKey;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
