package app;

import static org.junit.Assert.*;

import ai.solsavia.SdkTestCase;
import ai.solsavia.analyse.code.CrashReporter;
import ai.solsavia.analyse.code.DeviceIdsHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.tracking.adjust.AttributionState;

public class AppJobsTest extends SdkTestCase {

    @Test
    public void appStartRunsBothInits() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(AttributionState.attributionJson.contains("Organic"));
        assertEquals("YOUR_SOLSAVIA_APP_KEY", DeviceIdsHolder.InstanceHolder.instance.getAppKey());
        assertSame(CrashReporter.InstanceHolder.instance, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(1, queued("em_third_party").size());
    }
}
