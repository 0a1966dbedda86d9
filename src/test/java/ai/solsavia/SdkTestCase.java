package ai.solsavia;

import ai.solsavia.analyse.code.EventDatabase;
import ai.solsavia.analyse.code.EventRecorder;
import ai.solsavia.analyse.code.LifeCycleState;
import ai.solsavia.analyse.code.TrackWorker;
import ai.solsavia.common.util.ExecutorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app (the manifest's Application) starts anew for each test, but the SDK's singletons live on:
 * after each test its queue and added lifecycle callbacks are let go.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    @After
    public void releaseSdkState() throws Exception {
        drain();
        EventRecorder.InstanceHolder.instance.eventDatabase = null;
        LifeCycleState.InstanceHolder.instance.activityLifecycleCallbacks.clear();
        LifeCycleState.InstanceHolder.instance.appStatusChangedListeners.clear();
    }

    /** Waits for the work already handed to the SDK's background threads. */
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(2);
        ExecutorUtils.execute(done::countDown);
        TrackWorker.getExecutor().execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** The queued events of that name, oldest first. */
    public static List<JSONObject> queued(String eventName) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        EventDatabase database = EventRecorder.InstanceHolder.instance.eventDatabase;
        String[] oldest = database == null ? null : database.getOldestEvents(1, 10000);
        JSONArray all = oldest == null ? new JSONArray() : new JSONArray(oldest[1]);
        for (int i = 0; i < all.length(); i++) {
            if (eventName.equals(all.getJSONObject(i).optString("#event_name"))) {
                events.add(all.getJSONObject(i));
            }
        }
        return events;
    }
}
