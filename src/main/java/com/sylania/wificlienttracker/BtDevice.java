/*
 * Holds a paired Bluetooth device's name and address, set once in the constructor and afterwards
 * only read.
 */
package com.sylania.wificlienttracker;

/**
 * Paired bluetooth device: name and address
 */
public class BtDevice {
    private String name;
    private String addr;

    public BtDevice(String name, String addr) {
        this.name = name;
        this.addr = addr;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }
}
