package com.brirario.legenddemoapp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirario.bluetooth.BluetoothComm;
import com.gardenia.api.Printer_ESC;
import com.gardenia.api.Setup;

/**
 * Lists the ESC printer screens and makes the ESC printer that they print through.
 */
public class Act_EscList extends ListActivity {

    public static String TAG = "Act_EscList";
    public static Printer_ESC ptrEsc;

    /**
     * The order of titles must match the order of screens.
     */
    private final static String[] titles = {"Justification", "Font Properties", "Change Font",
            "Barcode Height"};
    private final static Class<?>[] screens = {Act_EscJustification.class,
            Act_EscFontProperties.class, Act_EscChangeFont.class, Act_EscBarcodeHeight.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // As in Act_GenPrinter, a failure leaves ptrEsc as it was.
            Setup setup = new Setup();
            if (!setup.blActivateLibrary(this, R.raw.licence)) {
                Log.e(TAG, "Library Not Activated...");
            }
            ptrEsc = new Printer_ESC(setup, BluetoothComm.mosOut, BluetoothComm.misIn);
        } catch (Exception e) {
            Log.e(TAG, "ESC printer not created: " + e.getMessage());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(this, screens[position]));
    }
}
