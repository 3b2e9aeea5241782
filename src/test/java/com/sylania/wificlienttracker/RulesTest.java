/*
 * Checks single rules of the app mostly outside its screens: tracker uptimes turned into
 * wall-clock seconds, non-JSON replies dropped, visits kept once across updates, the vendor
 * fallback, and session starts grouped in five-minute bars. Each test clears static state first.
 * The first test connects BTManager itself and writes replies straight into the socket; the
 * session test feeds a JSON file through DataSource.setFilename.
 */
package com.sylania.wificlienttracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.github.mikephil.charting.data.BarData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import stubs.Tracker;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void deviceUptimeBecomesWallClockAndNonJsonReplyGivesNothing() throws Exception {
        // Not started: the test writes each reply itself, so the state passed here is never sent.
        new Tracker("WiFi Tracker", JobsTest.TRACKER, new JSONObject("{\"uptime\":0,\"data\":[]}"));
        DataSource.setDevice(JobsTest.TRACKER);
        BTManager.getInstance().connect();
        TestSupport.waitFor(() -> BTManager.getInstance().isConnected(), 3000);
        // Any RFCOMM socket from this device is the one the app holds, so bytes written to its
        // input feeder reach the app as the tracker's reply.
        OutputStream device = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(JobsTest.TRACKER)
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();

        // Uptime 1000 with first_seen 400 and last_seen 900 means 600 s and 100 s before now,
        // which the converted row must hold.
        device.write("{\"uptime\":1000,\"data\":[{\"addr\":\"aa\",\"first_seen\":400,\"last_seen\":900}]}".getBytes());
        JSONObject row = new JSONArray(DataSource.getJson()).getJSONObject(0);
        long now = System.currentTimeMillis() / 1000;
        // A one-second delta lets the clock tick between reply and check.
        assertEquals(now - 600, row.getLong("first_seen"), 1);
        assertEquals(now - 100, row.getLong("last_seen"), 1);

        // A reply that is not JSON yields an empty string.
        device.write("uptime 1000\n".getBytes());
        assertEquals("", DataSource.getJson());
    }

    @Test
    public void sessionKeepsEachVisitOnceAndCountsClientsByAddress() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        File file = File.createTempFile("session", ".json");
        try (FileWriter out = new FileWriter(file)) {
            out.write("[{\"addr\":\"60:8b:0e:00:00:01\",\"first_seen\":" + (now - 3000) + ",\"last_seen\":" + (now - 100) + "},"
                    + "{\"addr\":\"60:8b:0e:00:00:01\",\"first_seen\":" + (now - 50) + ",\"last_seen\":" + (now - 10) + "},"
                    + "{\"addr\":\"7c:89:56:00:00:02\",\"first_seen\":" + (now - 200) + ",\"last_seen\":" + now + "},"
                    + "{\"addr\":\"58:cb:52:00:00:03\",\"first_seen\":" + (now - 7200) + ",\"last_seen\":" + (now - 3600) + "}]");
        }
        DataSource.setFilename(file);
        SessionManager sess = new SessionManager();
        sess.update();
        // A second update of the same file must not add its visits again, hence four entries.
        sess.update();

        assertEquals(4, sess.getEntries().size());
        // Visits ending 100, 10 and 0 s ago are active, the one that ended an hour ago is not;
        // three addresses make up the four visits.
        assertEquals(3, sess.getActiveClients(), 0);
        assertEquals(3, sess.getUniqueCapturedClients(), 0);
        // 3 active visits by 2 clients: one in three is a return.
        assertEquals(100f / 3, sess.getPercentReturnedSessionsInActive(), 0.01);

        // A later reply puts the last visit a second earlier, as the device's whole seconds can,
        // and sees it now: still one visit, and active again.
        try (FileWriter out = new FileWriter(file)) {
            // Same address, first_seen one second earlier, last_seen now: matched to the stored
            // visit rather than added.
            out.write("[{\"addr\":\"58:cb:52:00:00:03\",\"first_seen\":" + (now - 7201) + ",\"last_seen\":" + now + "}]");
        }
        DataSource.setFilename(file);
        sess.update();
        assertEquals(4, sess.getEntries().size());
        assertEquals(4, sess.getActiveClients(), 0);
    }

    @Test
    public void vendorOfUnknownPrefixIsUnknown() {
        // No activity loads the vendor table here, and resetStatics cleared it, so it is loaded
        // directly.
        MacVendor.loadData(RuntimeEnvironment.getApplication());
        assertEquals("unknown", new SessionEntry("02:00:00:00:00:01", 0, 0).getVendor());
    }

    @Test
    public void sessionStartsAreRoundedToFiveMinutes() {
        SessionManager sess = new SessionManager();
        // Four starts in hour 10 fall into three five-minute labels, one label holding two; the
        // minute-58 start rolls into 11:00:00, and labels show no seconds.
        for (int[] hm : new int[][]{{10, 12}, {10, 11}, {10, 13}, {10, 58}}) {
            Calendar c = Calendar.getInstance();
            c.set(2026, Calendar.MARCH, 2, hm[0], hm[1], 40);
            sess.getEntries().add(new SessionEntry("60:8b:0e:00:00:01", c.getTimeInMillis(), c.getTimeInMillis()));
        }
        BarData bars = new Charts(sess).getSessionStart();
        assertEquals(Arrays.asList("10:10:00", "10:15:00", "11:00:00"), bars.getXVals());
        assertEquals(2, bars.getDataSet().getYVals().get(0).getVal(), 0);
    }
}
