/*
 * The main screen. onCreate makes a SessionManager, loads the vendor table and starts a refresher
 * thread. Every 5 seconds that thread posts sess.update() and refreshUI() to the UI thread.
 * onPause disconnects Bluetooth and stops the refresher; onResume reconnects when a device address
 * is set and starts a new refresher. Menu actions pick a device through ChooseDeviceActivity,
 * connect or disconnect, or save and load JSON files in the app's external files directory through
 * DataSource. Most of them replace sess with an empty SessionManager.
 */
package com.sylania.wificlienttracker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends ActionBarActivity {
    /**
     * Replaced by the connect, disconnect and load actions; the posted Runnable reads this field
     * when it runs, so it always uses the current session.
     */
    SessionManager sess;
    /**
     * Set by the first save; later saves reuse this file without asking for a name.
     */
    File saveToFile;
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * Null after onPause; startRefreshThread() creates a thread only while it is null.
     */
    Thread refresher;

    Menu mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.sess = new SessionManager();
        MacVendor.loadData(getApplicationContext());
        this.startRefreshThread();
    }

    private void startRefreshThread() {
        // instanceof is false for null, so a new thread starts only when none exists.
        if (!(this.refresher instanceof Thread)) {
            refresher = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // wait() needs the thread's own monitor. It acts as a 5-second sleep
                            // that interrupt() ends early.
                            synchronized (this) {
                                wait(5000);
                                // Views and the session are touched only on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sess.update();
                                        refreshUI();
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            // Interruption comes from onPause; returning ends the thread for good.
                            e.printStackTrace();
                            // interrupted by onPause, stop refreshing
                            return;
                        }
                    }
                }
            };
            refresher.start();
        }
    }

    /**
     * Does nothing until the session has data, so the screen keeps its previous values.
     */
    private void refreshUI() {
        if (sess.hasData()) {
            TextView currentValue = (TextView) findViewById(R.id.statCurrentValue);
            TextView sessionValue = (TextView) findViewById(R.id.statSessionValue);
            TextView percentReturned = (TextView) findViewById(R.id.statPercentReturned);
            TextView dataSource = (TextView) findViewById(R.id.dataSourceLabel);


            TextView sessionFromTo = (TextView) findViewById(R.id.sessionFromTo);

            // The statistics are cast to int before formatting.
            currentValue.setText(String.format("%d", (int) sess.getActiveClients()));
            sessionValue.setText(String.format("%d", (int) sess.getUniqueCapturedClients()));
            percentReturned.setText(String.format("%d%%", (int) sess.getPercentReturnedSessionsInActive()));

            sess.getVendorStats();

            Date sessionFrom = new Date(sess.getSessionStart());
            Date sessionTo = new Date(sess.getSessionEnd());

            // Times are formatted in the device's default time zone, from millisecond timestamps.
            DateFormat sdfFrom = new SimpleDateFormat("HH:mm:ss");
            DateFormat sdfTo = new SimpleDateFormat("HH:mm:ss");

            sessionFromTo.setText(sdfFrom.format(sessionFrom) + " - " + sdfTo.format(sessionTo));

            dataSource.setText(String.format("Source: %s", sess.getDataSource()));

            refreshChart();
        }
    }

    /**
     * Rebuilds both chart datasets from the current session, then calls invalidate() to redraw.
     */
    private void refreshChart() {
        Charts ch = new Charts(sess);
        PieChart pie = (PieChart) findViewById(R.id.vendorChart);
        pie.setDrawCenterText(true);
        pie.setUsePercentValues(true);
        pie.setData(ch.getVendor());
        pie.setDescription("");
        pie.invalidate();

        BarChart bar = (BarChart) findViewById(R.id.sessionStartChart);
        bar.setData(ch.getSessionStart());
        bar.setDescription("");
        bar.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reconnects when an address is chosen; otherwise the screen just refreshes.
        if (BTManager.getInstance().isDeviceSet() && !BTManager.getInstance().isConnected()) {
            BTManager.getInstance().connect();
            Toast.makeText(getApplicationContext(), "Connecting...", Toast.LENGTH_LONG).show();
        }
        // onPause set refresher to null, so a new thread is created here.
        this.startRefreshThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (BTManager.getInstance().isConnected())
            BTManager.getInstance().disconnect();
        // Interrupting ends the thread at its wait; clearing the field lets onResume start a fresh
        // one.
        if (refresher.isAlive()) {
            refresher.interrupt();
        }
        refresher = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that onOptionsItemSelected can show or hide the connect, disconnect and save
        // items.
        this.mainMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        MenuItem connectItem = this.mainMenu.findItem(R.id.action_connect);
        MenuItem disconnectItem = this.mainMenu.findItem(R.id.action_disconnect);
        MenuItem saveItem = this.mainMenu.findItem(R.id.action_save);



        // The first save asks for a file name; later saves write straight to the same file.
        if (id == R.id.action_save) {
            if (this.saveToFile == null)
                showDialogToSaveFile();
            else {
                DataSource.saveToFile(this.saveToFile, this.sess.getEntries());
                Toast.makeText(getApplicationContext(), "Data saved", Toast.LENGTH_SHORT).show();
            }
        }
        // The dialog returns at once, so the session is emptied now and replaced again when a file
        // is picked.
        if (id == R.id.action_load) {
            if (BTManager.getInstance().isConnected()) {
                BTManager.getInstance().disconnect();
            }
            this.showDialogLoadFromFile();
            this.sess = new SessionManager();

        }

        // Without a chosen device this opens the chooser; otherwise it starts a connection. The
        // menu switches to the connected state in both cases, whatever the outcome.
        if (id == R.id.action_connect) {
            // if bt device is not selected
            if (!BTManager.getInstance().isDeviceSet()) {
                Intent btActivity = new Intent(getApplicationContext(), ChooseDeviceActivity.class);
                startActivity(btActivity);
                this.sess = new SessionManager();
            } else {
                if (!BTManager.getInstance().isConnected()) {
                    BTManager.getInstance().connect();
                }
            }
            connectItem.setVisible(false);
            disconnectItem.setVisible(true);
            saveItem.setVisible(true);
        }

        if (id == R.id.action_disconnect) {
            if (BTManager.getInstance().isConnected()) {
                BTManager.getInstance().disconnect();
            }
            connectItem.setVisible(true);
            disconnectItem.setVisible(false);
            saveItem.setVisible(false);
            // The new empty session drops the entries collected so far.
            this.sess = new SessionManager();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the entries to a file in the app's external files directory under the typed name; an
     * existing file of that name is overwritten.
     */
    private void showDialogToSaveFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("File name");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filename = input.getText().toString();
                MainActivity.this.saveToFile = new File(getExternalFilesDir(null), filename);
                DataSource.saveToFile(MainActivity.this.saveToFile, MainActivity.this.sess.getEntries());
                Toast.makeText(getApplicationContext(), "Data saved", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Lists the files in the same directory that saves use; picking one makes it the data source.
     */
    private void showDialogLoadFromFile() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        File dir = getExternalFilesDir(null);
        File[] fileList = dir.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            arrayAdapter.add(fileList[i].getName());
        }

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        File loadFrom = new File(getExternalFilesDir(null), strName);
                        sess = new SessionManager();
                        sess.loadFrom = loadFrom;
                        // This also clears the Bluetooth address and drops the link, so the file
                        // becomes the only source.
                        DataSource.setFilename(loadFrom);
                    }
                });
        builderSingle.show();
    }
}
