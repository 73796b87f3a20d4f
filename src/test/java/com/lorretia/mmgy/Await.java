/*
 * Polls a condition while running the main looper's due work between tries, and fails the test
 * after 15 seconds.
 */
package com.lorretia.mmgy;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds: network replies and background work land on it. */
public final class Await {
    private Await() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            // The condition is tried after each idle, so work that landed on the looper is seen
            // before the deadline check.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and returns even though the condition never held.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
