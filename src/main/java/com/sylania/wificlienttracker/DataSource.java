/*
 * Static switch between two data sources, a Bluetooth device address or a file, where each setter
 * clears the other. getJson returns JSON text: from the device it is fetched on every call and
 * converted to an array of objects with addr, first_seen and last_seen in epoch seconds, while a
 * file's text is read once and cached as is. saveToFile writes entries in that same array shape,
 * so saved files can be loaded back. An empty string is returned when no source is set or reading
 * fails.
 */
package com.sylania.wificlienttracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Source of data. Can load json from bluetooth device or from file.
 */
public class DataSource {
    private static File loadFilename;
    private static String btDevice;
    private static String jsonDataCache;

    /**
     * Select file with json data
     *
     * @param fname - filename of data file
     */
    public static void setFilename(File fname) {
        // Besides selecting the file, this drops any cached text, closes an open Bluetooth link
        // and clears the BTManager address so the device is no longer considered set.
        loadFilename = fname;
        jsonDataCache = null;
        if(BTManager.getInstance().isConnected())
            BTManager.getInstance().disconnect();
        BTManager.getInstance().setDeviceAddr("");
        btDevice = null;
    }

    /**
     * Set bluetooth device as source of data
     *
     * @param bt - bluetooth address
     */
    public static void setDevice(String bt) {
        // Does not open a link; getJsonFromDevice returns "" until BTManager reports connected.
        btDevice = bt;
        loadFilename = null;
        jsonDataCache = null;
        BTManager.getInstance().setDeviceAddr(bt);
    }

    /**
     * Get json with data
     *
     * @return - json from bluetooth device or file.
     */
    public static String getJson() {
        // A set device takes precedence over a file; with neither set the result is "".
        return btDevice != null ? DataSource.getJsonFromDevice() : loadFilename != null ? DataSource.getJsonFromFile() : "";
    }

    /**
     * Save current session to file
     *
     * @param fname - filename
     * @param entries - list of sessionEntries to save
     */
    public static void saveToFile(File fname, ArrayList<SessionEntry> entries) {

        try (OutputStream fout = new FileOutputStream(fname)) {
            JSONArray result = new JSONArray();

            for (SessionEntry e : entries) {
                JSONObject tmp = new JSONObject();
                try {
                    tmp.put("addr", e.getAddress());
                    // Milliseconds become whole seconds by truncation, e.g. 1999 ms is saved as 1.
                    tmp.put("first_seen", e.getFirstSeen() / 1000);
                    tmp.put("last_seen", e.getLastSeen() / 1000);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The object is added even if a put failed, so it may lack keys.
                result.put(tmp);
            }
            String jsonStr = result.toString();
            fout.write(jsonStr.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getJsonFromDevice() {
        if (!BTManager.getInstance().isConnected())
            return "";

        // sendCommand returns "" when the link fails. The JSONException is then swallowed and ""
        // is returned.
        String jsonData = BTManager.getInstance().sendCommand("getall");
        String s = "";
        JSONArray result = new JSONArray();

        try {
            JSONObject obj = new JSONObject(jsonData);
            // Device times are relative to its uptime, so each becomes now minus its age: with
            // uptime 1000 and first_seen 400 the entry is dated 600 s before currentTs.
            long uptime = obj.getLong("uptime");
            long currentTs = System.currentTimeMillis() / 1000;
            JSONArray data = obj.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                JSONObject resultRow = new JSONObject();

                long firstSeen = currentTs - (uptime - row.getLong("first_seen"));
                long lastSeen = currentTs - (uptime - row.getLong("last_seen"));
                resultRow.put("addr", row.get("addr"));
                resultRow.put("first_seen", firstSeen);
                resultRow.put("last_seen", lastSeen);
                result.put(resultRow);
            }

            s = result.toString();
        } catch (JSONException e) {
        }

        return s;
    }

    private static String getJsonFromFile() {
        // Returns the same text on later calls until setFilename or setDevice clears the cache.
        if( DataSource.jsonDataCache != null )
            return DataSource.jsonDataCache;
        try (InputStream fin = new FileInputStream(loadFilename)) {
            byte[] data = new byte[fin.available()];
            fin.read(data);
            String tmp = new String(data);
            DataSource.jsonDataCache = tmp;
            return tmp;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
