package com.sylania.wificlienttracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
	String dataSource;
	File loadFrom;
	File saveTo;
	boolean doUpdate = true;
	
	ArrayList<SessionEntry> entries;
	
	public SessionManager() {
		entries = new ArrayList<SessionEntry>();
	}
	
	public String getDataSource() {
		// With no file to load from, the source is named by the Bluetooth device address.
		if (loadFrom == null) {
			return BTManager.getInstance().getBtDeviceAddr();
		}
		return loadFrom.getName();
	}
	
	/**
	 * If the whole payload fails to parse, nothing is added. A malformed element only skips that
	 * element. A visit already present (same address, first seen within a second) is not added
	 * again but replaced, so its last-seen time follows the device.
	 */
	private void addJsonData(String jsonData) {
		ArrayList<SessionEntry> tmpEntries = new ArrayList<SessionEntry>();
		JSONArray data;
		try {
			data = new JSONArray(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		for (int i=0; i<data.length(); i++) {
			try {
				JSONObject obj = data.getJSONObject(i);
				// Timestamps arrive in seconds and are stored in milliseconds, so a first_seen of
				// 1500 becomes 1,500,000. The getters below divide by 1000 to get back to seconds.
				SessionEntry e = new SessionEntry(obj.getString("addr"),
												  obj.getLong("first_seen") * 1000,
												  obj.getLong("last_seen") * 1000);
				tmpEntries.add(e);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (SessionEntry e: tmpEntries) {
			boolean exists = false;
			for (SessionEntry e2: entries) {
				// Device times are whole seconds, so one visit can arrive a second apart.
				if (e.getAddress().equals(e2.getAddress())
						&& Math.abs(e.getFirstSeen() - e2.getFirstSeen()) <= 1000) {
					entries.set(entries.indexOf(e2), e);
					exists = true;
					break;
				}
			}
			if (exists == false) {
				entries.add(e);
			}
		}
	}
	
	public void update() {
		addJsonData(DataSource.getJson());
	}
	
	/**
	 * This returns the live list, so changes made by callers affect this manager.
	 */
	public ArrayList<SessionEntry> getEntries() {
		return entries;
	}
	
	public boolean hasData() {
		return entries.size() > 0;
	}
	
	/**
	 * Returns number of clients with recent activity
	 */
	public float getActiveClients() {
		int c = 0;
		for (SessionEntry e: entries) {
			if (e.isActive()) {
				c++;
			}
		}
		return c;
	}
	
	/**
	 * Returns not sessions (ip+mac pairs), but counts clients just by MAC
	 */
	public ArrayList<SessionEntry> getUniqueClients() {
		ArrayList<SessionEntry> result = new ArrayList<SessionEntry>();
		for (SessionEntry e1: entries) {
			boolean isUnique = true;
			for (SessionEntry e2: result) {
				if (e1.getAddress().equals(e2.getAddress()) &&
					! e1.ident().equals(e2.ident())) {
					isUnique = false;
					break;
				}
			}
			if (isUnique) {
				result.add(e1);
			}
		}
		return result;
	}
	
	/**
	 * Returns number of clients that are active or were active during 
	 * the session. This entity is different from getActiveClients(),
	 * because we don't count sessions (mac+ip), but clients just by mac, which
	 * can get multiple session with different IP during the capture.
	 */
	public float getUniqueCapturedClients() {
		int c = 0;
		ArrayList<SessionEntry> tmpCounted = new ArrayList<SessionEntry>();
		for (SessionEntry e1: entries) {
			boolean isUnique = true;
			for (SessionEntry e2: tmpCounted) {
				if (e1.getAddress().equals(e2.getAddress()) &&
					! e1.ident().equals(e2.ident())) {
					isUnique = false;
					break;
				}
			}
			if (isUnique) {
				tmpCounted.add(e1);
				c++;
			}
		}
		return c;
	}
	
	/**
	 * Returns number of sessions (not unique clients) that were inactive
	 * in past percent of all active sessions.
	 */
	public float getPercentReturnedSessionsInActive() {
		int activeCounter = 0;
		int uniqueCounter = 0;
		ArrayList<SessionEntry> tmpCounted = new ArrayList<SessionEntry>();
		
		for (SessionEntry e: entries) {
			if (e.isActive()) {
				activeCounter++;
				boolean isUnique = true;
				for (SessionEntry e2: tmpCounted) {
					if (e.getAddress().equals(e2.getAddress()) &&
						! e.ident().equals(e2.ident())) {
						isUnique = false;
						break;
					}
				}
				if (isUnique) {
					tmpCounted.add(e);
					uniqueCounter++;
				}
			}
		}
		float result;
		// With no active sessions this returns 0 rather than dividing by zero.
		if (activeCounter == 0) {
			result = 0;
		} else {
			// Example: 8 active sessions with 6 counted as unique gives 75, so the method returns
			// 25.
			result = ((float)uniqueCounter / (float)activeCounter) * 100;
			result = 100 - result;
		}
		return result;
	}
	
	public float getAvgSessionDuration() {
		if (entries.size() == 0) {
			return 0;
		}
		int sum = 0;
        for (SessionEntry e: entries) {
            // Each duration is truncated to whole seconds, so 90,500 ms counts as 90.
            sum += (int)((e.getLastSeen() - e.getFirstSeen()) / 1000);
        }
        // This is integer division, so the average is truncated before it is widened to float. For
        // example, a sum of 7 over 2 entries gives 3.
        return sum / entries.size();
	}
	
	/**
	 * Get session duration in seconds
	 */
	public int getSessionDuration() {
		// With no entries, this returns 0, as the start and end getters do.
		if (entries.size() == 0) {
			return 0;
		}
		long minTs, maxTs;
		minTs = entries.get(0).getFirstSeen();
		maxTs = entries.get(0).getLastSeen();
		for (SessionEntry e: entries) {
			if (e.getFirstSeen() < minTs) {
				minTs = e.getFirstSeen();
			}
			if (e.getLastSeen() > maxTs) {
				maxTs = e.getLastSeen();
			}
		}
		return (int)((maxTs - minTs) / 1000);
	}
	
	/**
	 * Get session start time
	 */
	public long getSessionStart() {
		if (entries.size() == 0) {
			return 0;
		}
		long minTs = entries.get(0).getFirstSeen();
		for (SessionEntry e: entries) {
			if (e.getFirstSeen() < minTs) {
				minTs = e.getFirstSeen();
			}
		}
		return minTs;
	}
	
	/**
	 * Get session end time
	 */
	public long getSessionEnd() {
		if (entries.size() == 0) {
			return 0;
		}
		long maxTs = entries.get(0).getLastSeen();
		for (SessionEntry e: entries) {
			if (e.getLastSeen() > maxTs) {
				maxTs = e.getLastSeen();
			}
		}
		return maxTs;
	}
	
	/**
	 * Get vendors stats (counts of clients from specific vendor)
	 */
	public HashMap<String, Integer> getVendorStats() {
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		// Vendors are counted over getUniqueClients(), not over every session.
		for (SessionEntry e: getUniqueClients()) {
			String vendor = e.getVendor();
			if (result.containsKey(vendor)) {
				int current = result.get(vendor);
				result.put(vendor, current + 1);
			} else {
				result.put(vendor, 1);
			}
		}
		return result;
	}
}
