package app;

import ai.solsavia.SdkTestCase;
import ai.solsavia.analyse.code.EventRecorder;
import ai.solsavia.analyse.code.LogSwitch;
import ai.solsavia.analyse.provider.EmProvider;
import ai.solsavia.common.util.log.SLog;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric as Android would: the manifest's Application (made by
 * Robolectric), EmProvider from the manifest, then one Activity. Not a test: the README's start
 * command runs it alone.
 */
public class AppStart extends SdkTestCase {

    @Test
    public void start() throws Exception {
        LogSwitch.InstanceHolder.instance.forceEnabled = true;
        Robolectric.setupContentProvider(EmProvider.class);
        Robolectric.buildActivity(Activity.class).setup();
        drain();
        drain();
        SLog.logI("Queued events: " + EventRecorder.InstanceHolder.instance.eventDatabase.getOldestEvents(1, 100)[1]);
    }
}
