package ai.solsavia.analyse.code;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One thread for events tracked from H5, so they are recorded in the order they arrive.
 */
public class TrackWorker {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private TrackWorker() {
    }

    public static Executor getExecutor() {
        return executor;
    }
}
