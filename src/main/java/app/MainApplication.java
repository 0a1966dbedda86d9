package app;

import android.app.Application;

import app.tracking.adjust.AdjustHelper;
import app.tracking.engage.EngageTracker;

/**
 * The app's Application, named in the manifest: starts Adjust and the analytics SDK.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdjustHelper.initAdjust(this);
        EngageTracker.initSdk(this);
    }
}
