/*
 * Drives MainActivity through its menu under Robolectric and checks the screen, charts, Bluetooth
 * link and saved files that result. setUp clears static state, and each test must call open(),
 * since tearDown pauses the controller it sets. The app's threads and main looper advance only
 * while StartApp.runFor or TestSupport.waitFor let time pass, so late results are checked behind
 * one of them. A started Tracker answers the app's getall requests with CLIENTS.
 */
package com.sylania.wificlienttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import stubs.StartApp;
import stubs.Tracker;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    static final String TRACKER = "00:11:22:33:44:55";
    /** At uptime 1000: 60:8B:0E (Apple) came twice and is active, 7C:89:56 (Samsung) left 700 s ago. */
    static final String CLIENTS = "{\"uptime\":1000,\"data\":["
            + "{\"addr\":\"60:8b:0e:00:00:01\",\"first_seen\":100,\"last_seen\":600},"
            + "{\"addr\":\"60:8b:0e:00:00:01\",\"first_seen\":900,\"last_seen\":990},"
            + "{\"addr\":\"7c:89:56:00:00:02\",\"first_seen\":200,\"last_seen\":300}]}";

    ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Static singletons and caches would otherwise carry a connection, device, file name or
        // reply from the last test into this one.
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        main.pause();
    }

    private MainActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the app's threads and main looper a first 100 ms before the test acts on the
        // screen.
        StartApp.runFor(100);
        return main.get();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    @Test
    public void opensMainScreenWithMenuAndVendorTable() {
        Menu menu = open().mainMenu;
        assertTrue(menu.findItem(R.id.action_connect).isVisible());
        assertTrue(menu.findItem(R.id.action_load).isVisible());
        assertFalse(menu.findItem(R.id.action_disconnect).isVisible());
        assertFalse(menu.findItem(R.id.action_save).isVisible());
        // resetStatics clears the MacVendor table, so this lookup finds Apple only because opening
        // the app loads the table again.
        assertEquals("Apple", new SessionEntry("60:8b:0e:12:34:56", 0, 0).getVendor());
    }

    @Test
    public void connectOpensChooserAndTappingTrackerSetsIt() throws Exception {
        // Not started: pairing in the constructor is enough for the chooser to list the device,
        // and nothing is sent over the link.
        new Tracker("WiFi Tracker", TRACKER, new JSONObject(CLIENTS));
        MainActivity app = open();
        shadowOf(app).clickMenuItem(R.id.action_connect);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseDeviceActivity.class.getName(), intent.getComponent().getClassName());

        ChooseDeviceActivity chooser = Robolectric.buildActivity(ChooseDeviceActivity.class, intent).setup().get();
        View row = chooser.getListView().getChildAt(0);
        assertEquals("WiFi Tracker", ((TextView) row.findViewById(R.id.bt_name)).getText().toString());
        assertEquals(TRACKER, ((TextView) row.findViewById(R.id.bt_addr)).getText().toString());
        // The tap reaches onListItemClick, which hands the address to DataSource.setDevice and
        // finishes; BTManager then reports that address.
        shadowOf(chooser.getListView()).performItemClick(0);
        assertEquals(TRACKER, BTManager.getInstance().getBtDeviceAddr());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void liveCaptureShowsTrackerClients() throws Exception {
        // start() runs the thread that answers each getall line with CLIENTS at its current
        // uptime.
        new Tracker("WiFi Tracker", TRACKER, new JSONObject(CLIENTS)).start();
        open();
        StartApp.pick(main, "Connect");
        TestSupport.waitFor(() -> BTManager.getInstance().isConnected(), 3000);
        // One getall waits for the tracker's whole reply.
        assertEquals(3, new JSONArray(DataSource.getJson()).length());
        // The numbers reach the screen on a later refresh, so the test waits up to 16 s for the
        // session count to leave 0.
        TestSupport.waitFor(() -> !text(R.id.statSessionValue).equals("0"), 16000);

        // Tracker times count its uptime, so uptime 1000 and last_seen 990 become 10 s before now.
        // Two addresses give a session count of 2, and 50% is one return among two active visits
        // by one client, the rule RulesTest checks with one in three.
        assertEquals("2", text(R.id.statCurrentValue));
        assertEquals("2", text(R.id.statSessionValue));
        assertEquals("50%", text(R.id.statPercentReturned));
        assertTrue(text(R.id.sessionFromTo).matches("\\d\\d:\\d\\d:\\d\\d - \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Source: " + TRACKER, text(R.id.dataSourceLabel));
        PieChart pie = (PieChart) main.get().findViewById(R.id.vendorChart);
        // One x label per vendor among the captured addresses.
        assertEquals(2, pie.getData().getXVals().size());
        assertTrue(pie.getData().getXVals().contains("Samsung"));
        float starts = 0;
        for (BarEntry e : ((BarChart) main.get().findViewById(R.id.sessionStartChart)).getData().getDataSet().getYVals()) {
            starts += e.getVal();
        }
        // Each of the three visits adds one start to some bar.
        assertEquals(3, starts, 0);
    }

    @Test
    public void disconnectClosesLinkShowsConnectAndStartsEmptySession() throws Exception {
        new Tracker("WiFi Tracker", TRACKER, new JSONObject(CLIENTS)).start();
        MainActivity app = open();
        StartApp.pick(main, "Connect");
        TestSupport.waitFor(() -> BTManager.getInstance().isConnected(), 3000);
        // Kept to prove that disconnecting replaces the session rather than emptying it.
        SessionManager before = app.sess;

        shadowOf(app).clickMenuItem(R.id.action_disconnect);
        assertFalse(BTManager.getInstance().isConnected());
        assertTrue(app.mainMenu.findItem(R.id.action_connect).isVisible());
        assertFalse(app.mainMenu.findItem(R.id.action_disconnect).isVisible());
        assertNotSame(before, app.sess);
        assertFalse(app.sess.hasData());
    }

    @Test
    public void saveThenLoadShowsSameClientsFromFile() throws Exception {
        MainActivity app = open();
        // Cut to whole seconds in milliseconds, e.g. 123456 becomes 123000, since the file keeps
        // seconds and only such a time compares equal after the load.
        long now = System.currentTimeMillis() / 1000 * 1000;
        app.sess.getEntries().add(new SessionEntry("60:8b:0e:00:00:01", now - 60000, now));
        // pick types "session" into the save dialog's text field and confirms, naming the file.
        StartApp.pick(main, "Save");
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        File file = new File(app.getExternalFilesDir(null), "session");
        assertEquals(1, new JSONArray(new String(Files.readAllBytes(file.toPath()))).length());

        // A later save overwrites the file without asking again.
        app.sess.getEntries().add(new SessionEntry("7c:89:56:00:00:02", now - 30000, now));
        shadowOf(app).clickMenuItem(R.id.action_save);
        // The latest dialog is still the first one, so no name was asked for again, yet the file
        // now holds both entries.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, new JSONArray(new String(Files.readAllBytes(file.toPath()))).length());

        // pick chooses the first file in the load list, the only one written.
        StartApp.pick(main, "Load");
        TestSupport.waitFor(() -> text(R.id.dataSourceLabel).equals("Source: session"), 8000);
        assertEquals("2", text(R.id.statSessionValue));
        // The address saved in lower case comes back upper-cased.
        assertEquals("60:8B:0E:00:00:01", app.sess.getEntries().get(0).getAddress());
        // Exact only because now was cut to whole seconds before saving.
        assertEquals(now - 30000, app.sess.getEntries().get(1).getFirstSeen());
    }

    @Test
    public void loadingFileThatIsNotJsonAddsNothing() throws Exception {
        MainActivity app = open();
        try (FileWriter out = new FileWriter(new File(app.getExternalFilesDir(null), "broken"))) {
            out.write("not json");
        }
        StartApp.pick(main, "Load");
        // Nothing changes that a condition could wait for, so a fixed 6 s passes instead.
        StartApp.runFor(6000);
        assertFalse(app.sess.hasData());
        assertEquals("0", text(R.id.statSessionValue));
        assertEquals("Source: ", text(R.id.dataSourceLabel));
    }
}
