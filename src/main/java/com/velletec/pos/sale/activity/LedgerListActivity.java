/*
 * Hosts the ledger list fragment, keeps location tracking running while the activity lives, and
 * handles back presses and barcode scan results. With the VISIT feature at 1, back opens the home
 * screen before closing; otherwise it only closes. A scanned value is looked up as a party alias,
 * and a match opens that party's transaction screen with its ID and name. Results that are not
 * scans go to the superclass.
 */
package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.fragment.LedgerListFragment;
import com.velletec.pos.sale.helper.Utils;

public class LedgerListActivity extends AppCompatActivity {
    private SQLiteDatabase db;
    private AppDataStore dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_list);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Location updates start here and are removed in onDestroy, so they span the activity's
        // lifetime.
        MRApplication.locationController.findCurrentLocation();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, LedgerListFragment.newInstance()
        ).commit();
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
    /**
     * Field initialisers run before onCreate, so this callback already exists when onCreate
     * registers it.
     */
    OnBackPressedCallback callback =new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (Utils.getApplicationFeatures().VISIT==1) {
                Intent intentHome = new Intent(LedgerListActivity.this, HomeActivity.class);
                startActivity(intentHome);
                finish();
            }else{
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MRApplication.locationController.removeLocationUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null when the request code is not the scanner's, which sends
        // the result to the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // Null contents means the scan was cancelled.
            if (scanResult.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Log.d("MainActivity", "Scanned");

                // The ID and the name come from separate alias lookups; an ID of 0 means no party
                // has that alias.
                int LID= dbUtils.getPartyIdByAlias(scanResult.getContents().trim());
                String LName= dbUtils.getPartyByAlias(scanResult.getContents().trim());
                if(LID==0){
                    Utils.showToast("No Details Found",Toast.LENGTH_LONG);
                }else{
                    Intent intentLedger= new Intent(LedgerListActivity.this, LedgerTransactionActivity.class);
                    intentLedger.putExtra("LID", LID);
                    intentLedger.putExtra("LNAME", LName);
                    startActivity(intentLedger);
                    // With VISIT on, this list closes behind the transaction screen, matching the
                    // back-press path that also leaves it.
                    if(Utils.getApplicationFeatures().VISIT==1) {
                        finish();
                    }
                }
            }
        } else {
            // Not a scan result, pass it to the superclass
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
