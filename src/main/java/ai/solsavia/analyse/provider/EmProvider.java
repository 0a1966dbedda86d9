/*
 * Uses a ContentProvider's onCreate, which Android runs at app startup before
 * Application.onCreate, as an init hook. It registers the shared Activity lifecycle listener and
 * starts device-ID collection on a background executor. It also stores the AppKey read from
 * manifest meta-data in the DeviceIdsHolder singleton. Every data method is a stub returning 0 or
 * null, so the provider serves no content.
 */
package ai.solsavia.analyse.provider;

import ai.solsavia.analyse.code.DeviceIdsHolder;
import ai.solsavia.common.BaseConstants;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.common.LifeCycleManager;
import ai.solsavia.common.util.AppUtils;
import ai.solsavia.common.util.ContextUtils;
import ai.solsavia.common.util.ExecutorUtils;
import ai.solsavia.common.util.log.DevLog;
import ai.solsavia.common.util.log.SLog;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 启动时注册生命周期监听，预先获取设备 ID，并读取 AndroidManifest.xml 中的 AppKey
 */
public class EmProvider extends ContentProvider {

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues value) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();

        // Returning false reports failed initialisation, and none of the setup below runs.
        if (context == null) {
            DevLog.logE("EmProvider" + ", Could not add uri match because context is null");
            return false;
        }

        // Registration failures are swallowed so that ID collection and AppKey loading still go
        // ahead.
        try {
            // 注册生命周期监听
            Application application = ContextUtils.getApplication();
            LifeCycleManager.registerLifecycleCallback(application);
        } catch (Exception e) {
            // nothing
        }

        // 预先获取设备 ID
        ExecutorUtils.execute(() -> DeviceIdsManager.prepareIds(context));

        DeviceIdsHolder idsHolder = DeviceIdsHolder.InstanceHolder.instance;

        // AppKey
        String appKey = AppUtils.getMetaData(context, BaseConstants.META_APP_KEY);
        // A missing or empty AppKey is only logged and not stored, and onCreate still returns
        // true.
        if (TextUtils.isEmpty(appKey)) {
            SLog.logI("AppKey is empty in AndroidManifest.xml");
        } else {
            idsHolder.setAppKey(appKey);
        }
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
