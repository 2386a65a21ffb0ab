/*
 * Shows each bonded Bluetooth device as a row of name and address, and connects to the clicked one
 * on a background task through BluetoothComm.createConn. On success it asks which protocol to use:
 * GEN opens Act_GenPrinter and ESC opens Act_EscList. Act_EscList then builds its printer on the
 * streams that createConn left in BluetoothComm's static fields.
 */
package com.brirario.legenddemoapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brirario.bluetooth.BluetoothComm;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen: lists the paired Bluetooth devices, connects to the one clicked and opens the
 * printer screens of the protocol chosen.
 */
public class Act_SelectPrinter extends ListActivity {

    /**
     * Dialog positions map to screens by index: 0 opens the GEN screen and any other opens the ESC
     * list, so this order must stay in step with that choice in onPostExecute.
     */
    private final static String[] protocols = {"GEN", "ESC"};
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<String>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // Filled in the same loop as rows, so row n of the list is devices.get(n), which
            // onListItemClick relies on.
            devices.add(device);
            rows.add(device.getName() + "\n" + device.getAddress());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        new Connect().execute(devices.get(position));
    }

    /**
     * Connects off the UI thread, then asks which protocol the printer speaks.
     */
    class Connect extends AsyncTask<BluetoothDevice, Integer, Boolean> {
        /**
         * Kept from doInBackground so that onPostExecute, which runs on the UI thread, can name
         * the device in the failure toast.
         */
        private BluetoothDevice device;

        @Override
        protected Boolean doInBackground(BluetoothDevice... params) {
            device = params[0];
            return BluetoothComm.createConn(device);
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            if (!connected) {
                Toast.makeText(Act_SelectPrinter.this, "Unable to connect to " + device.getName(),
                        Toast.LENGTH_LONG).show();
                return;
            }
            new AlertDialog.Builder(Act_SelectPrinter.this)
                    .setTitle("Printer protocol")
                    .setItems(protocols, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Act_SelectPrinter.this,
                                    which == 0 ? Act_GenPrinter.class : Act_EscList.class));
                        }
                    }).show();
        }
    }
}
