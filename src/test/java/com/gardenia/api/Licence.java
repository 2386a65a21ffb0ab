package com.gardenia.api;

import java.util.Arrays;

/**
 * Sets a Setup's state from a test, behind the licence check: no licence is involved.
 */
public class Licence {

    public static void set(Setup setup, Setup.ActivationState state, Setup.PrinterModel model,
                           String... serials) {
        setup.activationState = state;
        setup.printerModel = model;
        setup.deviceIds = Arrays.asList(serials);
    }

    public static Setup of(Printer_ESC printer) {
        return printer.setup;
    }
}
