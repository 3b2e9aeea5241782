/*
 * Shows each paired Bluetooth device as one list row holding its name and address, taken from a
 * BtDevice at that position.
 */
package com.sylania.wificlienttracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Class to handle list of paired bluetooth devices
 */

public class BtDeviceListAdapter extends ArrayAdapter<BtDevice> {
    /**
     * Kept to reach the layout inflater in getView().
     */
    private final Context context;
    /**
     * The list getView() reads by position; the same list is handed to the ArrayAdapter
     * superclass.
     */
    private final ArrayList<BtDevice> devs;

    /**
     * @param context
     * @param devs    - list of paired bluetooth devices
     */
    public BtDeviceListAdapter(Context context, ArrayList<BtDevice> devs) {
        super(context, R.layout.bt_device_list, devs);
        this.context = context;
        this.devs = devs;
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView, then fills both text
     * views from the device at that position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false gives the row layout parameters while leaving it
        // to the list to add the row.
        View rowView = inflater.inflate(R.layout.bt_device_list, parent, false);
        BtDevice currentDevice = devs.get(position);

        TextView btName = (TextView) rowView.findViewById(R.id.bt_name);
        TextView btAddr = (TextView) rowView.findViewById(R.id.bt_addr);

        btName.setText(currentDevice.getName());
        btAddr.setText(currentDevice.getAddr());
        return rowView;
    }
}
