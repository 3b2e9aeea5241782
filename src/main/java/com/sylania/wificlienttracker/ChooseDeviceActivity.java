package com.sylania.wificlienttracker;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the paired bluetooth devices. Tapping one makes it the source of data and returns to
 * the main screen.
 */
public class ChooseDeviceActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new BtDeviceListAdapter(this, BTManager.getInstance().getPairedDevices()));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        BtDevice dev = (BtDevice) getListAdapter().getItem(position);
        DataSource.setDevice(dev.getAddr());
        finish();
    }
}
