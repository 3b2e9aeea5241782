package com.sylania.wificlienttracker;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.StartApp;

/** Static state outlives a test: each test starts from a fresh app. */
class TestSupport {
    static void resetStatics() throws Exception {
        set(BTManager.class, "instance");
        BTManager.setDeviceAddr("");
        set(DataSource.class, "loadFilename");
        set(DataSource.class, "btDevice");
        set(DataSource.class, "jsonDataCache");
        set(MacVendor.class, "data");
    }

    private static void set(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets the app run until the condition holds, failing after millis. */
    static void waitFor(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
            StartApp.runFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
