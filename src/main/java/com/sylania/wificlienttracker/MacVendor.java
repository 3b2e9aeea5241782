/*
 * Maps a MAC prefix to a vendor name using the raw resource mac_db, loaded once into a static map.
 * Each line is split at '|', and its first field becomes the key and its second the name.
 * getVendor() matches the key exactly and gives "" when the map is not loaded or has no match.
 */
package com.sylania.wificlienttracker;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Get vendor from address
 */
public class MacVendor {
    /**
     * Null until loadData() runs; after that it is never reloaded.
     */
    private static HashMap<String, String> data = null;

    /**
     * return vendor of device
     *
     * @param mac - mac address
     * @return - vendor name
     */
    public static String getVendor(String mac) {
        return MacVendor.data == null ? ""
                : MacVendor.data.containsKey(mac) ? MacVendor.data.get(mac) : "";
    }

    /**
     * Load MAC database from file
     *
     * @param c - context
     */
    public static void loadData(Context c) {
        if (MacVendor.data == null) {
            String r = "";
            // If reading fails, r stays "" and the map is still created, so no second load is
            // attempted.
            try (InputStream in_s = c.getResources().openRawResource(R.raw.mac_db)) {
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                r = new String(b);
            } catch (IOException e) {
                e.printStackTrace();
            }
            MacVendor.data = new HashMap<>();
            String[] lines = r.split("\n");
            for (String s : lines) {
                String tmp[] = s.split("\\|");
                // Keys are matched exactly and are case-sensitive; SessionEntry passes six
                // upper-case hex digits.
                MacVendor.data.put(tmp[0], tmp[1]);
            }
        }
    }
}
