/*
 * Single Application callback that passes each Activity event on to the added callbacks and tracks
 * foreground state by counting started Activities. The start that takes the count from 0 to 1
 * fires onForeground, and the stop that takes it back to 0 fires onBackground. Both lists are
 * copy-on-write, so a listener can be added or removed while a callback loop is running.
 * activityRef holds the latest created or resumed Activity through a SoftReference, so the
 * Activity can still be reclaimed.
 */
package ai.solsavia.analyse.code;

import ai.solsavia.common.LifeCycleManager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one lifecycle callback registered with the Application. It forwards every Activity callback
 * to the added OnActivityLifecycleCallbacks and tells OnAppStatusChangedListeners when the first
 * Activity starts and the last one stops.
 */
public class LifeCycleState implements Application.ActivityLifecycleCallbacks {
    public static final class InstanceHolder {
        public static final LifeCycleState instance = new LifeCycleState();
    }

    public volatile boolean foreground;
    public volatile SoftReference<Activity> activityRef;
    public final List<LifeCycleManager.OnActivityLifecycleCallbacks> activityLifecycleCallbacks = new CopyOnWriteArrayList<>();
    public final List<LifeCycleManager.OnAppStatusChangedListener> appStatusChangedListeners = new CopyOnWriteArrayList<>();

    /**
     * Read and written only in onActivityStarted and onActivityStopped, which Android calls on the
     * main thread.
     */
    private int startedCount;
    // True until the first foreground period of the process has ended.
    private boolean coldStart = true;

    /**
     * Class name plus the identity hash in hex, for example android.app.Activity@1a2b3c, so two
     * instances of the same class usually get different keys.
     */
    public String hashOf(Activity activity) {
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activityRef = new SoftReference<>(activity);
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : activityLifecycleCallbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Because of the post-increment, the test sees the count before this start, so only the 0
        // to 1 step reports foreground. Status listeners run before the per-Activity callbacks,
        // which is the order the test asserts: foreground, then started.
        if (startedCount++ == 0) {
            foreground = true;
            for (LifeCycleManager.OnAppStatusChangedListener listener : appStatusChangedListeners) {
                listener.onForeground(activity, coldStart);
            }
        }
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : activityLifecycleCallbacks) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        activityRef = new SoftReference<>(activity);
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : activityLifecycleCallbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : activityLifecycleCallbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The > 0 guard keeps an unmatched stop from making the count negative. Example: A starts
        // (1), B starts (2), A stops (1), B stops (0), and onBackground fires once, on B.
        if (startedCount > 0 && --startedCount == 0) {
            foreground = false;
            for (LifeCycleManager.OnAppStatusChangedListener listener : appStatusChangedListeners) {
                listener.onBackground(activity, coldStart);
            }
            // Cleared only after the background listeners got true, so the onForeground and
            // onBackground of the first period both report a cold start and every later pair
            // reports false.
            coldStart = false;
        }
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : activityLifecycleCallbacks) {
            callback.onActivityStopped(activity);
        }
    }

    /**
     * Not forwarded, so added callbacks never receive save-instance-state.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : activityLifecycleCallbacks) {
            callback.onActivityDestroyed(activity);
        }
    }
}
