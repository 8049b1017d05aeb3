/*
 * Lets the user choose where a new ledger goes in the ledger order, and returns that choice as
 * ORDERNO under FILTER "LEDGERORDER". "First" gives 1 and "End" gives 0. "After" and "Before" need
 * a ledger picked through SelectFieldsActivity with FILTER "LEDGERSELECT"; its returned ID becomes
 * OrderNo, and After adds 1 to it. Checking any radio button clears the chosen ledger name and
 * resets OrderNo, so a ledger picked under one option is not carried over to another.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.helper.Utils;

public class LedgerOrderNoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

    private View btnAdd;
    private EditText etLedgerName;
    private RadioButton rbAfter;
    private RadioButton rbBefore;
    private RadioButton rbFirst;
    private RadioButton rbEnd;
    private View btnCancel;

    /**
     * Holds 1 for First and 0 for End or when no ledger has been picked; otherwise it holds the
     * picked ledger's ID. Example: picking ID 5 gives 5 with Before and 6 with After.
     */
    private int OrderNo=1;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The unchecked button's callback is ignored; only the newly checked button resets the
        // state.
        if(!b){
            return;
        }
        switch (compoundButton.getId()){
            case R.id.rbFirst:
                OrderNo=1;
                etLedgerName.setText("");
                break;
            case R.id.rbEnd:
            case R.id.rbAfter:
            case R.id.rbBefore:
                // Here 0 means "no ledger picked yet" for After and Before, which onClick checks
                // before returning a result.
                OrderNo=0;
                etLedgerName.setText("");
                break;
        }
    }
    @Override
    public void onClick(View v) {
        if(v==btnAdd){
            // OrderNo 0 with After or Before means the user has not picked a ledger, so nothing is
            // returned.
            if(rbAfter.isChecked() && OrderNo==0){
                Utils.showToast("Select Ledger Before New Ledger", Toast.LENGTH_LONG);
                return;
            }else if(rbBefore.isChecked() && OrderNo==0){
                Utils.showToast("Select Ledger After New Ledger", Toast.LENGTH_LONG);
                return;
            }

            // After places the new ledger one past the picked one; Before keeps the picked ID
            // unchanged.
            if(rbAfter.isChecked()){
                OrderNo+=1;
            }
            if(rbEnd.isChecked()){
                OrderNo=0;
            }

            Intent mIntent = new Intent();
            mIntent.putExtra("FILTER", "LEDGERORDER");
            mIntent.putExtra("ORDERNO", OrderNo);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        }else if(v==btnCancel){
            this.finish();
        }else if(v==etLedgerName){
            // First and End fix the position on their own, so the ledger picker is not opened for
            // them.
            if(rbFirst.isChecked() || rbEnd.isChecked()){
                Utils.showToast("No Need To Select Ledger", Toast.LENGTH_LONG);
                return;
            }
            Intent mIntent = new Intent(this, SelectFieldsActivity.class);
            mIntent.putExtra("FILTER", "LEDGERSELECT");
            responseRefUser.launch(mIntent);
        }
    }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> responseRefUser =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(@NonNull ActivityResult result) {
                            if (result.getResultCode() == RESULT_OK) {
                                Intent data = result.getData();
                                switch (data.getStringExtra("FILTER")){
                                    case "LEDGERSELECT":
                                        // A missing ID gives 0, which onClick then treats as "no
                                        // ledger picked".
                                        OrderNo=data.getIntExtra("ID",0);
                                        etLedgerName.setText(data.getStringExtra("NAME"));
                                        break;
                                }
                            }
                        }
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_order);

        btnCancel=findViewById(R.id.btnCancel);
        btnAdd=findViewById(R.id.btnAdd);
        etLedgerName=findViewById(R.id.etLedgerName);
        rbFirst=findViewById(R.id.rbFirst);
        rbAfter=findViewById(R.id.rbAfter);
        rbBefore=findViewById(R.id.rbBefore);
        rbEnd=findViewById(R.id.rbEnd);

        // The button is checked before the listeners are attached, so this does not fire
        // onCheckedChanged; that is why OrderNo is set explicitly.
        rbFirst.setChecked(true);
        OrderNo=1;

        rbFirst.setOnCheckedChangeListener(this);
        rbEnd.setOnCheckedChangeListener(this);
        rbBefore.setOnCheckedChangeListener(this);
        rbAfter.setOnCheckedChangeListener(this);

        etLedgerName.setOnClickListener(this);

        btnCancel.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }
}
