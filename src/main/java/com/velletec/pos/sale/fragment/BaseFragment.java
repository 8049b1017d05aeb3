/*
 * A base fragment with shared dialog helpers. It offers a progress dialog that is created once,
 * reused and hidden in onStop, a prompt to enable location, and a warning alert that only its OK
 * button can close.
 */
package com.velletec.pos.sale.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.velletec.pos.sale.helper.Utils;

public class BaseFragment extends Fragment {

    public ProgressDialog mProgressDialog;


    public void showProgressDialog() {
        // The dialog is created only once. Later calls reuse it and keep the message it was
        // created with.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    public void showProgressDialog(String text) {
        // The text applies only when this call creates the dialog. For example, calling
        // showProgressDialog() and then showProgressDialog("Saving") still shows "Loading...".
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(text + "...");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if no dialog was created or it is not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress dialog so it does not stay on screen after the fragment stops.
        hideProgressDialog();
    }

    public void checkGPSorLocationEnable(){
        // Prompts only when location is off. "Ok" opens the system location settings, and "No"
        // just closes the dialog.
        if (!Utils.isLocationEnabled()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("GPS Alert")
                    .setMessage("Please Enable GPS?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    public void showAlertDialog2(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setTitle("Warning");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        // Back presses and outside touches do not close the warning; only OK does.
        builder.setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
