/*
 * Keeps one shared Bluetooth serial link to a single paired device and exchanges
 * newline-terminated text commands with it. The target address is held statically through
 * setDeviceAddr. isAvailable looks that address up among the bonded devices and stores the match,
 * which connect needs before it starts a background thread running rawConnect. rawConnect sets
 * connectionStatus only when it finishes, so callers learn the outcome by polling isConnected.
 * sendCommand writes one command and blocks for one reply; when unconnected it only starts a
 * connection attempt and returns an empty string.
 */
package com.sylania.wificlienttracker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BTManager {
    private BluetoothAdapter btAdapter = null;
    private static BTManager instance = null;
    private static String btDeviceAddr = "";
    /**
     * Service record UUID used for the first socket attempt in rawConnect; the fallback socket is
     * opened by channel number instead.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket btSocket = null;
    private BluetoothDevice btDevice = null;
    /**
     * Non-null while a connection attempt runs, so connect will not start a second one; rawConnect
     * clears it on every exit after the socket is created, which lets a later connect retry. Both
     * this and connectionStatus are written on the background thread and read by callers, hence
     * volatile.
     */
    private volatile Thread connectingThread;
    private volatile boolean connectionStatus = false;

    /**
     * Private so instances come only from getInstance; enabling the adapter here happens once, on
     * first use of the singleton.
     */
    private BTManager() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!btAdapter.isEnabled()) {
            btAdapter.enable();
        }
    }

    /**
     * Copies name and address of each bonded device into BtDevice objects; with nothing paired the
     * list is empty, not null.
     */
    public ArrayList<BtDevice> getPairedDevices() {
        ArrayList<BtDevice> devList = new ArrayList<BtDevice>();

        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice tmpDevice : pairedDevices) {
                BtDevice dev = new BtDevice(tmpDevice.getName(), tmpDevice.getAddress());
                devList.add(dev);
            }
        }
        return devList;
    }

    /**
     * True once a non-empty address is set; DataSource.setFilename resets it by setting "".
     */
    public static boolean isDeviceSet() {
        return !btDeviceAddr.equals("");
    }

    /**
     * adr must not be null. The stored value is upper-cased, but isAvailable compares
     * case-insensitively, so either case matches.
     */
    public static void setDeviceAddr(String adr) {
        btDeviceAddr = adr.toUpperCase();
    }

    public String getBtDeviceAddr() {
        return btDeviceAddr;
    }

    /**
     * Created lazily on first call, which is also when the adapter gets switched on.
     */
    public static BTManager getInstance() {
        if (BTManager.instance == null) {
            BTManager.instance = new BTManager();
        }
        return BTManager.instance;
    }

    /**
     * Scans bonded devices for the stored address and keeps the match in btDevice, or null when
     * none; rawConnect uses btDevice, so this must succeed before a connection is attempted. An
     * empty address matches nothing and yields false.
     */
    public boolean isAvailable() {
        boolean available = false;
        if (btDeviceAddr != null) {
            BluetoothDevice found = null;

            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            // If there are paired devices
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice tmpDevice : pairedDevices) {
                    if (tmpDevice.getAddress().toLowerCase().equals(btDeviceAddr.toLowerCase())) {
                        found = tmpDevice;
                    }
                }
            }
            this.btDevice = found;
            if (this.btDevice != null) {
                available = true;
            }
        }
        return available;
    }

    public boolean isConnected() {
        return this.connectionStatus;
    }

    /**
     * connectionStatus is cleared only after close succeeds; if close throws, the manager still
     * reports connected.
     */
    public void disconnect() {
        if (this.isConnected()) {
            try {
                this.btSocket.close();
                this.btAdapter.startDiscovery();
                this.connectionStatus = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; the attempt runs on its own thread, and isAvailable is called here so
     * btDevice is fresh for rawConnect.
     */
    public void connect() {
        if (!this.isConnected() && this.isAvailable() && this.connectingThread == null) {
            this.connectingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BTManager.this.rawConnect();
                }
            });
            this.connectingThread.start();
        }
    }

    /**
     * Runs on the background thread. After a failed first connect, each round closes the socket,
     * opens a fallback on RFCOMM channel 1 via reflection, tries again and waits 2 s before
     * checking; the first attempt that connects ends the loop.
     */
    private void rawConnect() {
        if (!this.isConnected()) {
            try {
                this.btSocket = this.btDevice.createRfcommSocketToServiceRecord(BTManager.MY_UUID);
                Thread.sleep(100);
            } catch (IOException e) {
                e.printStackTrace();
                // Without a socket there is nothing to connect, so a later connect tries again.
                this.connectingThread = null;
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int counter = 0;
            // Pre-increment runs the body with counter 1 to 10, so at most ten rounds, roughly 20
            // s of sleeps plus connect time.
            while (++counter <= 10) {
                try {
                    this.btSocket.connect();
                } catch (IOException e2) {
                    try {
                        this.btSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        // If reflection fails, btSocket stays the socket just closed, so the next
                        // connect throws and the round is spent.
                        Method m = this.btDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        this.btSocket = (BluetoothSocket) m.invoke(this.btDevice, 1);
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    } catch (InvocationTargetException e1) {
                        e1.printStackTrace();
                    } catch (NoSuchMethodException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        this.btSocket.connect();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                    }
                    if (!this.btSocket.isConnected()) {
                        continue;
                    }
                }
                // Reached when either the first connect or a fallback succeeded; the thread handle
                // is cleared so later connects are not blocked.
                this.connectingThread = null;
                this.connectionStatus = true;
                return;
            }
            // All ten rounds failed: the last socket is closed and state reset so a later connect
            // starts afresh.
            try {
                this.btSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.connectingThread = null;
            this.connectionStatus = false;
        }
    }

    /**
     * Returns "" when not connected (after starting a connection) and "" on any read or write
     * failure, since result is only assigned after a complete reply.
     */
    public String sendCommand(String cmd) {
        if (!this.isConnected()) {
            this.connect();
            return "";
        }
        // The command is trimmed and given exactly one trailing newline, e.g. " getall " is sent
        // as "getall\n".
        byte[] bytes = (cmd.trim() + "\n").getBytes();
        String result = "";
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = this.btSocket.getInputStream();
            outStream = this.btSocket.getOutputStream();
            outStream.write(bytes);
            // Reading waits for the reply. It ends where the braces of its JSON object close, or
            // at the end of a line outside them.
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int depth = 0;
            while (true) {
                int b = inStream.read();
                if (b < 0) {
                    throw new IOException("Connection closed");
                }
                // Skips leading whitespace so a newline left over from the previous reply cannot
                // end this read with an empty result.
                if (reply.size() == 0 && Character.isWhitespace(b)) {
                    continue;
                }
                reply.write(b);
                depth += b == '{' ? 1 : b == '}' ? -1 : 0;
                // Ends when braces balance or on a newline outside braces. For {"a":{"b":1}} depth
                // goes 1, 2, 1, 0 and stops at the last brace; newlines inside braces are kept;
                // "OK\n" stops at its newline.
                if (depth <= 0 && (b == '}' || b == '\n')) {
                    break;
                }
            }
            result = reply.toString();
        } catch (IOException e) {
            this.disconnect();
            e.printStackTrace();
        }
        return result;
    }
}
