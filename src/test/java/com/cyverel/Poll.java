package com.cyverel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import ly.count.android.sdk.Countly;

/** Runs the main looper until the condition holds, for at most ten seconds. */
public final class Poll {
    private Poll() {
    }

    /**
     * Countly skips sending while the advertising id that it reads off the main thread is not yet
     * known, and tries again only with its next request: wait for it after init.
     */
    public static void untilCountlyHasTheDeviceId() {
        until(() -> Countly.sharedInstance().getDeviceID() != null);
    }

    /**
     * A request that Countly stores while its last send is ending waits for its next tick, once a
     * minute in a game: tick it while waiting for what reaches the server.
     */
    public static void untilCountlySent(BooleanSupplier condition) {
        until(() -> {
            Countly.sharedInstance().doStoredRequests();
            return condition.getAsBoolean();
        });
    }

    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline, since the background threads the condition waits on run in real
        // time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Posted main-thread work runs only when the looper is idled, so this happens before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within ten seconds");
            try {
                // Gives the worker threads time between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
