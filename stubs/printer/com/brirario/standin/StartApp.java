/*
 * The start command, not a test: it runs the app in Robolectric, its host, with the printer
 * stand-in paired, opens the start screen and prints what it lists. The README gives the command.
 */
package com.brirario.standin;

import android.widget.ListAdapter;

import com.brirario.legenddemoapp.Act_SelectPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PrinterStandIn.pair();
        ListAdapter rows = Robolectric.buildActivity(Act_SelectPrinter.class).setup().get()
                .getListAdapter();
        System.out.println("Legend Demo, paired printers:");
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + rows.getItem(i).toString().replace('\n', ' '));
        }
    }
}
