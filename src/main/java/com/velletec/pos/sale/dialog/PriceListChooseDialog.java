/*
 * A dialog fragment that returns the default DialogFragment dialog, adding no content, buttons or
 * listeners.
 */
package com.velletec.pos.sale.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class PriceListChooseDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


}
