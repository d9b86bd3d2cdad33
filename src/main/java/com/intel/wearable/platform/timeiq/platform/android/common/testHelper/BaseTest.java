/*
 * Gives Android application tests a way to block until a callback arrives. waitTest stores a
 * one-shot latch under a key and waits on it for up to the given milliseconds. continueTest,
 * called from the callback side, removes that latch and releases it, and does nothing for a key
 * with no waiting latch.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.testHelper;

import android.app.Application;
import android.test.ApplicationTestCase;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Simple test case abstraction
 */
public class BaseTest extends ApplicationTestCase<Application> {
    private HashMap<String, CountDownLatch> expectationList = new HashMap<>();

    public BaseTest() {
        super(Application.class);
    }

    public void sleepTest(long sleepMilli) {
        try {
            Thread.currentThread().sleep(sleepMilli);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void waitTest(String key, long maxSleepTimeMilli) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        expectationList.put(key, countDownLatch);
        try {
            // The boolean from await is not checked, so reaching the time limit returns normally;
            // the assertion below runs only on interruption.
            countDownLatch.await(maxSleepTimeMilli, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            assertTrue("timeout: " + key, false);
        }
    }

    public void continueTest(String key) {
        CountDownLatch countDownLatch = expectationList.get(key);
        if (countDownLatch != null) {
            expectationList.remove(key);
            countDownLatch.countDown();
        }
    }
}
