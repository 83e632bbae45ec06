/*
 * Polls a condition while advancing the main looper, so results that background threads post back
 * to it get run.
 */
package com.zalrito.www.cropwidegt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/** Waits for work on real background threads (loaders, AsyncTasks, services) by running the main looper. */
public final class Waits {
    private Waits() {
    }

    /**
     * Each of up to 1000 rounds runs 10 ms of looper time, checks the condition, then sleeps 10 ms
     * of real time, giving about 10 seconds before it fails.
     */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
