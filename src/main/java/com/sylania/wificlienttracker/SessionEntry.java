/*
 * One sighting of a client: an upper-cased address with first and last seen times in milliseconds.
 * It reports whether the client was seen in the last 10 minutes, and reduces the address prefix to
 * a one-word vendor name through MacVendor.
 */
package com.sylania.wificlienttracker;

public class SessionEntry {
    private String address;
    private long firstSeen, lastSeen;

    public SessionEntry(String address, long firstSeen, long lastSeen) {
        // Upper-casing makes the address match MacVendor's keys.
        this.address = address.toUpperCase();
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
    }

    public long getFirstSeen() {
        return firstSeen;
    }

    public long getLastSeen() {
        return this.lastSeen;
    }

    /**
     * Key from first-seen time and address: 5000 and AA:BB give "5000AA:BB".
     */
    public String ident() {
        return Long.toString(this.firstSeen) + address;
    }

    public String getAddress() {
        return address;
    }

    public boolean isActive() {
        long ts = System.currentTimeMillis();
        // 10 * 60 * 1000 is 600000 ms; lastSeen must be in milliseconds like currentTimeMillis().
        return (ts - this.getLastSeen()) < (10 * 60 * 1000);
    }

    public String getVendor() {
        // AA:BB:CC:DD:EE:FF becomes AABBCC; an address with fewer than six hex digits makes
        // substring throw.
        String toCheckMac = this.address.replace(":", "").substring(0, 6);
        // An unknown prefix gives "", which splits to one empty word, so the empty-array check
        // below handles that case as "unknown".
        String vendorLong[] = MacVendor.getVendor(toCheckMac).split(" ");
        String vendor = "unknown";
        if (vendorLong.length == 0)
            return vendor;
        vendor = vendorLong[0].toLowerCase();
        char[] tmpChars = vendor.toCharArray();
        if (tmpChars.length == 0)
            return "unknown";
        tmpChars[0] = Character.toUpperCase(tmpChars[0]);
        // Only the first word is kept, capitalized, then stripped of other symbols: FOO-BAR INC
        // gives foo-bar, then Foo-bar, then Foobar.
        vendor = new String(tmpChars).replaceAll("[^A-Za-z0-9]", "");
        return vendor;
    }
}
