/*
 * Static facade over the single LifeCycleState instance, which is registered with the Application
 * as its Activity lifecycle callback. Callers read foreground status and the latest Activity from
 * it. They also add or remove their own activity-callback and app-status listeners on its lists.
 */
package ai.solsavia.common;

import ai.solsavia.analyse.code.LifeCycleState;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Keep;

import java.lang.ref.SoftReference;

/**
 * 在手机生命周期中，监听 Activity 的前后台变化，请在合适时机使用，一般用来监听 App 前后台变化
 */
@Keep
public class LifeCycleManager {

    private LifeCycleManager() {
    }

    public static void registerLifecycleCallback(Application application) {
        LifeCycleState lifeCycleState = LifeCycleState.InstanceHolder.instance;
        /*
         * In order to ensure that there is only one top-level instance, it is solved in both ways.
         * 1. Singleton mode of LifeCycleState
         * 2. Before registration, unRegister the same instance before registration
         */
        application.unregisterActivityLifecycleCallbacks(lifeCycleState);
        application.registerActivityLifecycleCallbacks(lifeCycleState);
    }

    public static boolean isAppForeground() {
        // Reads the flag LifeCycleState keeps; before registerLifecycleCallback runs it holds only
        // its initial value.
        return LifeCycleState.InstanceHolder.instance.foreground;
    }

    public static Activity getActivity() {
        LifeCycleState lifeCycleState = LifeCycleState.InstanceHolder.instance;
        // The Activity is held through a SoftReference, so this returns null both before any
        // Activity is tracked and after the referent is cleared; callers must handle null.
        SoftReference<Activity> ref = lifeCycleState.activityRef;
        return ref == null ? null : ref.get();
    }

    public static String hash(Activity activity) {
        LifeCycleState lifeCycleState = LifeCycleState.InstanceHolder.instance;
        return lifeCycleState.hashOf(activity);
    }

    /**
     * 已注册的回调不需要时务必 {@link LifeCycleManager#removeOnActivityLifecycleCallback(OnActivityLifecycleCallbacks)}
     */
    public static void addOnActivityLifecycleCallback(OnActivityLifecycleCallbacks l) {
        LifeCycleState lifeCycleState = LifeCycleState.InstanceHolder.instance;
        // DeferredTrackCallback removes itself from this list while handling onActivityCreated.
        lifeCycleState.activityLifecycleCallbacks.add(l);
    }

    public static void removeOnActivityLifecycleCallback(OnActivityLifecycleCallbacks l) {
        LifeCycleState lifeCycleState = LifeCycleState.InstanceHolder.instance;
        lifeCycleState.activityLifecycleCallbacks.remove(l);
    }

    public static void addOnAppStatusChangedListener(OnAppStatusChangedListener listener) {
        LifeCycleState lifeCycleState = LifeCycleState.InstanceHolder.instance;
        lifeCycleState.appStatusChangedListeners.add(listener);
    }

    public static void removeOnAppStatusChangedListener(OnAppStatusChangedListener listener) {
        LifeCycleState lifeCycleState = LifeCycleState.InstanceHolder.instance;
        lifeCycleState.appStatusChangedListeners.remove(listener);
    }

    @Keep
    public interface OnActivityLifecycleCallbacks {

        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityDestroyed(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    /**
     * Mainly used for switching from background to foreground and foreground to background.
     */
    @Keep
    public interface OnAppStatusChangedListener {
        void onForeground(Activity activity, boolean coldStart);

        void onBackground(Activity activity, boolean coldStart);
    }
}
