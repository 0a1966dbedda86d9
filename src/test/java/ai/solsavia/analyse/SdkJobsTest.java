/*
 * Robolectric tests that drive the SDK through its public calls and then check the queued events,
 * SharedPreferences, logs and listener counts. drain waits for work already on the background
 * executors, so tests that start background work drain before asserting. Where they drain twice,
 * it is so tasks queued by the first drained tasks also finish. Tests rely on the app's own start
 * having enabled TRACK_INSTALL and queued one third-party event, and on SdkTestCase releasing the
 * queue and lifecycle listeners after each test.
 */
package ai.solsavia.analyse;

import static org.junit.Assert.*;

import ai.solsavia.SdkTestCase;
import ai.solsavia.analyse.code.ConversionSource;
import ai.solsavia.analyse.code.CrashReporter;
import ai.solsavia.analyse.code.DeferredTrackCallback;
import ai.solsavia.analyse.code.DeviceIdsHolder;
import ai.solsavia.analyse.code.DeviceIdsWaiter;
import ai.solsavia.analyse.code.LifeCycleState;
import ai.solsavia.analyse.code.LogSwitch;
import ai.solsavia.analyse.code.OaidProvider;
import ai.solsavia.analyse.core.JsInterface;
import ai.solsavia.analyse.provider.EmProvider;
import ai.solsavia.common.BaseConstants;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.common.LifeCycleManager;
import ai.solsavia.common.util.log.DevLog;
import ai.solsavia.common.util.log.SLog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SdkJobsTest extends SdkTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sdkStartLoadsAppKeyAndPrefetchesIds() throws Exception {
        DeviceIdsHolder.InstanceHolder.instance.setAppKey(null);
        // Unregistered so the last assertion shows that the provider's start registers the
        // lifecycle callback again.
        app.unregisterActivityLifecycleCallbacks(LifeCycleState.InstanceHolder.instance);
        // Reset so the id parts are counted from zero again before isReady is checked.
        DeviceIdsWaiter.InstanceHolder.instance.finishedCount.set(0);

        Robolectric.setupContentProvider(EmProvider.class);
        drain();
        drain();

        // The key comes from the manifest meta-data that the provider reads at start.
        assertEquals("YOUR_SOLSAVIA_APP_KEY", DeviceIdsHolder.InstanceHolder.instance.getAppKey());
        assertTrue(DeviceIdsManager.isReady());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertSame(activity, LifeCycleManager.getActivity());
    }

    @Test
    public void initSetsTheAppKeyOfEachEvent() throws Exception {
        EmAnalytics.init("key-2");
        // No drain is needed because the conversion event is queued within the call.
        EmAnalytics.enableConversionDataSync(1, "x");
        assertEquals("key-2", queued("em_conversion").get(0).getString("#app_key"));
    }

    @Test
    public void installIsReportedOnceOnTheFirstActivity() throws Exception {
        // The app's start enabled TRACK_INSTALL.
        assertTrue(queued("em_install").isEmpty());
        // The first Activity triggers the deferred callback that enableAutoTrack added at the
        // app's start.
        Robolectric.buildActivity(Activity.class).create();
        drain();
        Robolectric.buildActivity(Activity.class).create();
        drain();

        List<JSONObject> installs = queued("em_install");
        assertEquals(1, installs.size());
        assertEquals(BaseConstants.SDK_VERSION_NAME, installs.get(0).getJSONObject("properties").getString("sdk_version"));
        assertTrue(app.getSharedPreferences(BaseConstants.INFO_SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(BaseConstants.SP_KEY_INSTALL_REPORTED, false));

        // A later start reports none.
        EmAnalytics.enableAutoTrack(Collections.singletonList(EmAnalytics.AutoTrackEventType.TRACK_INSTALL));
        // The stored flag makes enableAutoTrack return before adding a new deferred callback, so
        // this Activity reports nothing.
        Robolectric.buildActivity(Activity.class).create();
        drain();
        assertEquals(1, queued("em_install").size());
    }

    @Test
    public void failedInstallReportLeavesTheTrackerPending() {
        ConversionSource source = new ConversionSource();
        // A payload that is not JSON fails the report, so the tracker stays pending and no install
        // flag is written.
        new DeferredTrackCallback(source, "not json").report("not json");
        assertTrue(source.pending);
        assertFalse(app.getSharedPreferences(BaseConstants.INFO_SP_NAME, Context.MODE_PRIVATE)
                .contains(BaseConstants.SP_KEY_INSTALL_REPORTED));
    }

    @Test
    public void crashIsQueuedAndForwardedToThePreviousHandler() throws Exception {
        List<Throwable> forwarded = new ArrayList<>();
        // This recording handler becomes the previous handler that the reporter must forward to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> forwarded.add(ex));
        EmAnalytics.enableAutoTrack(Collections.singletonList(EmAnalytics.AutoTrackEventType.TRACK_CRASH));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashReporter.InstanceHolder.instance, handler);

        RuntimeException crash = new IllegalStateException("boom");
        // Called directly instead of by throwing, so the test thread survives and the forwarding
        // can be checked.
        handler.uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), forwarded);
        String trace = queued("em_crash").get(0).getJSONObject("properties").getString("stack_trace");
        assertTrue(trace.contains("IllegalStateException: boom"));

        // An UndeclaredThrowableException is reported and forwarded too, so the process still ends.
        UndeclaredThrowableException wrapped = new UndeclaredThrowableException(crash);
        handler.uncaughtException(Thread.currentThread(), wrapped);
        assertEquals(Arrays.asList(crash, wrapped), forwarded);
        // One em_crash event per call, so the listener was added only once.
        assertEquals(2, queued("em_crash").size());
    }

    @Test
    public void conversionDataIsQueuedForTypesOneAndTwoOnly() throws Exception {
        EmAnalytics.enableConversionDataSync(1, "campaign-a");
        EmAnalytics.enableConversionDataSync(2, null);
        // Type 3 has no writer and is dropped; the null data of type 2 still queues an event with
        // a JSON null.
        EmAnalytics.enableConversionDataSync(3, "dropped");

        List<JSONObject> events = queued("em_conversion");
        assertEquals(2, events.size());
        JSONObject first = events.get(0).getJSONObject("properties");
        assertEquals(1, first.getInt("source_type"));
        assertEquals("campaign-a", first.getString("data"));
        JSONObject second = events.get(1).getJSONObject("properties");
        assertEquals(2, second.getInt("source_type"));
        assertTrue(second.isNull("data"));
    }

    @Test
    public void thirdPartyDataDropsEmptyAndHashKeys() throws Exception {
        // One valid key plus two that the filter drops: '#secret' and the empty key.
        Map<String, Object> data = new HashMap<>();
        data.put("level", 3);
        data.put("#secret", "x");
        data.put("", "y");
        EmAnalytics.enableThirdPartyDataSync(1, data);
        // Source type 5 queues nothing, so only the type 1 call adds an event.
        EmAnalytics.enableThirdPartyDataSync(5, data);

        // The first one is the app's start's.
        List<JSONObject> events = queued("em_third_party");
        assertEquals(2, events.size());
        // Index 1, because index 0 is the event queued at the app's start.
        JSONObject properties = events.get(1).getJSONObject("properties");
        assertEquals(3, properties.getInt("level"));
        assertEquals(1, properties.getInt("source_type"));
        // Only level and source_type remain.
        assertEquals(2, properties.length());
    }

    @Test
    public void h5EventsAreRecordedUpToAMalformedEntry() throws Exception {
        JsInterface bridge = new JsInterface();
        bridge.track("[{\"#event_name\":\"h5\",\"n\":1},{\"#event_name\":\"h5\",\"n\":2}]");
        // Entries are recorded in order until an entry that is not an object; the 7 stops the
        // second batch, so n=4 is lost and three events remain.
        bridge.track("[{\"#event_name\":\"h5\",\"n\":3},7,{\"#event_name\":\"h5\",\"n\":4}]");
        // H5 events are recorded on TrackWorker's thread, which drain waits for.
        drain();

        List<JSONObject> events = queued("h5");
        assertEquals(3, events.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, events.get(i).getInt("n"));
        }
    }

    @Test
    public void deviceIdsAreReadAndListenersToldOnce() throws Exception {
        AtomicInteger told = new AtomicInteger();
        DeviceIdsManager.OnGetIdsFinishedListener listener = told::incrementAndGet;
        DeviceIdsManager.addListener(listener);
        try {
            DeviceIdsManager.prepareIds(app);
            drain();
            drain();
        } finally {
            // Removed in finally because SdkTestCase clears the lifecycle lists but not
            // DeviceIdsManager's listeners.
            DeviceIdsManager.removeListener(listener);
        }

        // Told once, even though two id parts finish, because the waiter notifies only after both.
        assertEquals(1, told.get());
        assertTrue(DeviceIdsManager.isReady());
        assertNotNull(DeviceIdsManager.getGaid(app));
        assertFalse(DeviceIdsManager.getAdTrackLimited(app));
        // No MSA SDK here, so the OAID comes from HMS.
        assertEquals(com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(app).getId(),
                DeviceIdsManager.getOaid());
    }

    @Test
    public void waiterTellsListenersOnlyAfterBothParts() {
        DeviceIdsWaiter waiter = new DeviceIdsWaiter();
        AtomicInteger told = new AtomicInteger();
        waiter.listeners.add(told::incrementAndGet);
        // The first of the two parts leaves the listeners untold.
        waiter.onPartReady();
        assertEquals(0, told.get());
        waiter.onPartReady();
        assertEquals(1, told.get());
    }

    @Test
    public void msaOaidIsKeptAndMarkedLoaded() {
        OaidProvider provider = new OaidProvider();
        AtomicInteger told = new AtomicInteger();
        // The assertions follow the call directly, so here the MSA helper answers before the call
        // returns.
        provider.requestFromMsa(app, told::incrementAndGet);
        assertFalse(provider.oaid.isEmpty());
        assertTrue(provider.loaded.get());
        assertEquals(1, told.get());
    }

    @Test
    public void lifecycleIsForwardedAndForegroundTracked() {
        List<String> calls = new ArrayList<>();
        List<Boolean> coldStarts = new ArrayList<>();
        LifeCycleManager.addOnActivityLifecycleCallback(new LifeCycleManager.OnActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { calls.add("created"); }
            public void onActivityDestroyed(Activity activity) { calls.add("destroyed"); }
            public void onActivityStarted(Activity activity) { calls.add("started"); }
            public void onActivityStopped(Activity activity) { calls.add("stopped"); }
            public void onActivityResumed(Activity activity) { calls.add("resumed"); }
            public void onActivityPaused(Activity activity) { calls.add("paused"); }
        });
        LifeCycleManager.addOnAppStatusChangedListener(new LifeCycleManager.OnAppStatusChangedListener() {
            public void onForeground(Activity activity, boolean coldStart) { calls.add("foreground"); coldStarts.add(coldStart); }
            public void onBackground(Activity activity, boolean coldStart) { calls.add("background"); coldStarts.add(coldStart); }
        });

        // setup runs create, start and resume, taking the started count from 0 to 1.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(LifeCycleManager.isAppForeground());
        assertSame(first.get(), LifeCycleManager.getActivity());
        assertTrue(LifeCycleManager.hash(first.get()).startsWith("android.app.Activity@"));
        // The stop takes the count back to 0, so background fires before the stopped callback.
        first.pause().stop().destroy();
        assertFalse(LifeCycleManager.isAppForeground());
        // A second Activity starts a new foreground period in the same process, so it is no longer
        // a cold start.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();

        assertEquals(Arrays.asList("created", "foreground", "started", "resumed", "paused", "background", "stopped",
                "destroyed", "created", "foreground", "started", "resumed", "paused", "background", "stopped"), calls);
        // Only the process's first foreground period is a cold start.
        assertEquals(Arrays.asList(false, false), coldStarts.subList(2, 4));
    }

    @Test
    public void devLogWritesOnlyWhenSwitchedOn() {
        LogSwitch logSwitch = LogSwitch.InstanceHolder.instance;
        // Cleared so log lines from earlier tests are not counted.
        ShadowLog.clear();
        DevLog.logD("hidden");
        SLog.logI("always");
        // forceEnabled shows messages that the switch's default state hides; the finally resets it
        // because the singleton outlives this test.
        logSwitch.forceEnabled = true;
        try {
            DevLog.logW("shown");
        } finally {
            logSwitch.forceEnabled = false;
        }
        // forceDisabled hides even a warning.
        logSwitch.forceDisabled = true;
        try {
            DevLog.logW("forced off");
        } finally {
            logSwitch.forceDisabled = false;
        }

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EM:")) {
            logged.add(item.msg);
        }
        // Only the unconditional SLog line and the forced-on warning were written.
        assertEquals(Arrays.asList("always", "shown"), logged);
    }
}
