/*
 * Stand-in for the Wi-Fi tracker device, which is a device and is not rebuilt here. Through
 * Robolectric's Bluetooth shadows it is a paired device with a name and an address. It keeps a
 * table of the clients it has seen (MAC address, first and last seen, in seconds of its own
 * uptime) and answers each "getall" line written on the RFCOMM socket with
 * {"uptime":U,"data":[...]}, built at that moment from its table and its clock.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Tracker extends Thread {
    private final long startUptime;
    private final long startMillis = System.currentTimeMillis();
    private final JSONArray clients;
    private final BluetoothSocket socket;

    /**
     * Pairs the tracker with the phone and opens its end of the link.
     *
     * @param state - {"uptime":U,"data":[clients]}: the tracker as it stands at U seconds of uptime
     */
    public Tracker(String name, String addr, JSONObject state) throws Exception {
        this.startUptime = state.getLong("uptime");
        this.clients = state.getJSONArray("data");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(addr);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        // Robolectric hands every RFCOMM caller one shared socket, so the app gets this one too.
        this.socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        setDaemon(true);
    }

    private long getUptime() {
        return startUptime + (System.currentTimeMillis() - startMillis) / 1000;
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink()));
            OutputStream out = shadowOf(socket).getInputStreamFeeder();
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().equals("getall")) {
                    JSONObject reply = new JSONObject().put("uptime", getUptime()).put("data", clients);
                    out.write(reply.toString().getBytes());
                    out.flush();
                }
            }
        } catch (Exception e) {
            // The phone's end of the link is gone.
        }
    }
}
