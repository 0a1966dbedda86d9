/*
 * Shared string constants: a storage name and its keys, the SDK version name, and the manifest
 * meta-data key that EmProvider reads for the AppKey.
 */
package ai.solsavia.common;

import androidx.annotation.Keep;

@Keep
public interface BaseConstants {

    String PKG_GP = "com.android.vending";

    String INFO_SP_NAME = "EmConfig";
    String SP_KEY_EM_INIT_CONFIG = "em_init_config";
    String SP_KEY_SS_ID = "ssid";
    String SP_KEY_CDID = "cdid";
    String SP_KEY_INSTALL_REPORTED = "install_reported";

    String SDK_VERSION_NAME = "1.0.2";
    String META_APP_KEY = "ai.solsavia.sdk.APP_KEY";
}
