/*
 * Runs a Stopwatch thread with interval 1 and counts its onTick calls on a latch. It then
 * interrupts the thread and joins it to confirm that it exits.
 */
package com.weldeLio.itsStudyTime;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StopwatchTest {

    @Test
    public void ticksAgainEachIntervalUntilInterrupted() throws InterruptedException {
        // Three ticks open the latch; the await gives up after 5 s, and the assertion then fails.
        final CountDownLatch ticks = new CountDownLatch(3);
        Stopwatch stopwatch = new Stopwatch(1) {
            @Override
            void onTick() {
                ticks.countDown();
            }
        };
        stopwatch.start();
        assertTrue("ticked fewer than 3 times", ticks.await(5, TimeUnit.SECONDS));
        stopwatch.interrupt();
        // The join is bounded at 5 s, so isAlive stays true and the assertion fails if the
        // interrupt does not end the thread.
        stopwatch.join(5000);
        assertFalse(stopwatch.isAlive());
    }
}
