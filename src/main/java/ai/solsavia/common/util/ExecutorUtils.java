package ai.solsavia.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background thread for the SDK's work off the caller's thread; tasks run in the order
 * they are handed in.
 */
public class ExecutorUtils {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ExecutorUtils() {
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
