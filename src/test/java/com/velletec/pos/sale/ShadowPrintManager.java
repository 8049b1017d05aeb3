/*
 * Replaces PrintManager.print under Robolectric so a test can read which job names and document
 * adapters the code submitted, in call order. reset empties both lists between tests.
 */
package com.velletec.pos.sale;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/** Host stand-in for the print spooler: keeps the adapters handed to PrintManager.print. */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    /**
     * Kept in step with jobNames: entry i of each list comes from the same print call.
     */
    public static final List<PrintDocumentAdapter> adapters = new ArrayList<>();
    public static final List<String> jobNames = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobNames.add(printJobName);
        adapters.add(documentAdapter);
        // No print job is created, so callers always get null back.
        return null;
    }

    @Resetter
    public static void reset() {
        adapters.clear();
        jobNames.clear();
    }
}
