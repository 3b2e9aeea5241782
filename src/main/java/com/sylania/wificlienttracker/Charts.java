/*
 * Turns a SessionManager's captured data into MPAndroidChart data: a pie of device counts per
 * vendor and a bar chart of how many entries were first seen in each five-minute slot of the day.
 * Each call reads fresh data from the session, so charts reflect its state at that moment.
 */
package com.sylania.wificlienttracker;

import android.graphics.Color;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Prepare Vendor and Session Start charts
 */
public class Charts {
    private SessionManager sess;

    /**
     * @param sess - session of captured data
     */
    public Charts(SessionManager sess) {
        this.sess = sess;
    }

    /**
     * @return - pie chart with vendor statistics
     */
    public PieData getVendor() {
        // Labels and values are added in the same loop, so each Entry's index matches its vendor's
        // position in xVals; the order follows HashMap iteration.
        HashMap<String, Integer> data = sess.getVendorStats();
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        int counter = 0;
        for (String key : data.keySet()) {
            xVals.add(key);
            yVals.add(new Entry(data.get(key).intValue(), counter));
            counter++;
        }
        PieDataSet set = new PieDataSet(yVals, "Vendors");
        set.setColors(this.getColors());
        return new PieData(xVals, set);
    }

    /**
     * @return - bar chart with session starts
     */
    public BarData getSessionStart() {
        ArrayList<SessionEntry> entries = sess.getEntries();
        HashMap<String, Integer> tmpCounter = new HashMap<>();

        for (SessionEntry e : entries) {
            //prepare ts in 5 minute periods
            long ts = e.getFirstSeen();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ts);
            int unroundedMinutes = c.get(Calendar.MINUTE);
            int mod = unroundedMinutes % 5;
            // Rounds to the nearest five minutes: 10:07 has mod 2 and becomes 10:05, 10:08 has mod
            // 3 and becomes 10:10, and 10:58 becomes 11:00 because Calendar.add carries into the
            // hour.
            c.add(Calendar.MINUTE, mod < 3 ? -mod : (5 - mod));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            dateFormat.setTimeZone(c.getTimeZone());
            // The key keeps only the time of day, with seconds 00, so entries from the same slot
            // on different days share a bar.
            String key = dateFormat.format(c.getTime());

            if (tmpCounter.containsKey(key)) {
                int tmpValue = tmpCounter.get(key);
                tmpCounter.put(key, tmpValue + 1);
            } else {
                tmpCounter.put(key, 1);
            }

        }
        List<String> keys = new ArrayList<>(tmpCounter.keySet());
        // Fixed-width 24-hour keys sort as text in time order, e.g. "00:00:00" before "23:55:00".
        Collections.sort(keys);
        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            xVals.add(key);
            // The index i ties each bar to the label at the same position in xVals.
            yVals.add(new BarEntry(tmpCounter.get(key), i));
        }
        BarDataSet set = new BarDataSet(yVals, "Session start");
        return new BarData(xVals, set);
    }

    private int[] getColors() {
        return new int[]{
                Color.parseColor("#2196F3"), Color.parseColor("#FF5252"), Color.parseColor("#9575CD")
                , Color.parseColor("#00BCD4"), Color.parseColor("#80CBC4"), Color.parseColor("#01579B")
                , Color.parseColor("#18FFFF"), Color.parseColor("#4CAF50"), Color.parseColor("#D4E157")
                , Color.parseColor("#FFC107"), Color.parseColor("#FF8A65"), Color.parseColor("#A1887F")
                , Color.parseColor("#607D8B")
        };
    }
}
