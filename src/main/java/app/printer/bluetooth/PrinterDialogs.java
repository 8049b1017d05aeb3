/*
 * Holds the contexts and the connecting dialog that BluetoothPrinter shows and hides as its
 * connection state changes.
 */
package app.printer.bluetooth;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;

class PrinterDialogs {
    public ProgressBar progressBar;
    public ProgressDialog progressDialog;

    Context context; //For the Toast
    Context appContext;

    /**
     * The printer passed in is not stored.
     */
    PrinterDialogs(BluetoothPrinter service) {
    }

    // Builds a new non-cancelable "connecting" dialog; a null context is ignored.
    void createProgressDialog(Context dialogContext) {
        // Each non-null context replaces both the dialog and appContext; a null one keeps the
        // previous dialog, which may still be null.
        if (dialogContext != null) {
            appContext = dialogContext;
            progressDialog = null;
            progressDialog = new ProgressDialog(dialogContext);
            progressDialog.setMessage("Please Wait. Connecting Printer.");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
    }
}
