/*
 * Lets the cashier pick how a sale is paid, either UPI through a QR code or card/bank account
 * details, and returns that choice to the calling screen. onCreate reads the voucher amount and
 * any earlier choice from the intent extras. It sets the starting mode from whether the company
 * supports UPI, and setPaymentModeDetails then reapplies the earlier choice. The switch moves
 * between the two field groups and, with an imin second screen, mirrors a card image or the QR
 * code on the customer display. The success and failure buttons end the screen with result extras,
 * and tapping the bank field opens a picker that fills it.
 */
package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.helper.Utils;
import display.CustomerDisplay;

import java.util.Locale;

public class SalesPaymentModeSelectionActivity extends BaseActivity implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener {
    private Switch swMode;
    private EditText etCardNo,etBankName,etReference;
    private double vchAmount =0;
    /**
     * Earlier choice passed in by the caller; the "UPI" default of PMode is replaced by the PMODE
     * extra in onCreate.
     */
    private String vchNo = "", BankAccount="",CardNo="",BReference="",UReference="",  PMode="UPI";
    /**
     * Number of decimal places used to format the amount in the QR payload.
     */
    private int currencyNOD = 2;
    private ImageView ivQRCode;
    /**
     * The QR image is kept so that switching back to UPI can show it again on the customer display
     * without encoding it again.
     */
    private Bitmap bitmap;
    /**
     * Containers for the UPI and card input groups; every path shows one of them and hides the
     * other.
     */
    private View UPIDFields,CardFields,btnSuccess,btnFailure;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_payment_mode_selection);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD =  dbUtils.getCurrencyDecimals();
        // The amount is 0 when the extra is absent, which appears as 0.00 in the QR payload at two
        // decimals.
        vchAmount = getIntent().getDoubleExtra("VCHAMT",0);
        vchNo  = getIntent().getStringExtra("VOUCHERNO");

        swMode = findViewById(R.id.sw_mode);
        ivQRCode = findViewById(R.id.iv_qr_code);
        UPIDFields = findViewById(R.id.upi_fields);
        CardFields = findViewById(R.id.card_fields);
        btnFailure = findViewById(R.id.btn_failure);
        btnSuccess = findViewById(R.id.btn_success);

        etBankName = findViewById(R.id.et_bank_name);
        etCardNo = findViewById(R.id.et_card_no);
        etReference = findViewById(R.id.et_reference);

        // Without UPI support the switch is locked in the checked (card/account) position, so
        // onClick can only return the Account mode.
        if(!dbUtils.isUpidCompany()){
            swMode.setChecked(true);
            swMode.setEnabled(false);
            UPIDFields.setVisibility(View.GONE);
            CardFields.setVisibility(View.VISIBLE);
            // The customer display is used only when the second-screen setting is "Yes" and the
            // printer is "imin".
            if (dbUtils.getSecondScreen().equals("Yes") && dbUtils.getPrinter().equals("imin")) {
                CustomerDisplay.getInstance(this).showBitmap(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_imin_card, null)));
            }
        }
        else{
            swMode.setChecked(false);
            swMode.setEnabled(true);
            // The QR code is built once here with an empty reference number and reused later for
            // the second screen.
            bitmap = getQrCode("");
            ivQRCode.setImageBitmap(bitmap);
            if (dbUtils.getSecondScreen().equals("Yes") && dbUtils.getPrinter().equals("imin")) {
                CustomerDisplay.getInstance(this).showBitmap(bitmap);
            }
            UPIDFields.setVisibility(View.VISIBLE);
            CardFields.setVisibility(View.GONE);
        }

        // These extras are read after the default layout is set, so setPaymentModeDetails can
        // override it.
        PMode= getIntent().getStringExtra("PMODE");
        BankAccount= getIntent().getStringExtra("BANK");
        CardNo= getIntent().getStringExtra("CARDNO");
        BReference= getIntent().getStringExtra("BREFERENCE");
        UReference= getIntent().getStringExtra("UREFERENCE");
        setPaymentModeDetails();

        // Listeners are attached only after the setChecked calls above, so those calls do not run
        // onCheckedChanged, clear fields or redraw the customer display.
        swMode.setOnCheckedChangeListener(this);
        btnSuccess.setOnClickListener(this);
        btnFailure.setOnClickListener(this);
        etBankName.setOnClickListener(this);
    }
    /**
     * Receives the bank chosen in SelectFieldsActivity; the name is copied only for a RESULT_OK
     * reply whose FILTER extra is "BANK".
     */
    ActivityResultLauncher<Intent> activityResultforBank = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String filter = data.getStringExtra("FILTER");
                if(filter.equals("BANK")) {
                    etBankName.setText(data.getStringExtra("NAME"));
                }

            }
        }
    });

    // Builds the UPI payment QR code for the voucher amount; null if encoding fails.
    private Bitmap getQrCode(String refNo){

        String Payment_MID= dbUtils.getCompanyPaymentInfo();
        String Payment_MKey=  dbUtils.getCompanyPhone();
        String Payment_RefNo=  refNo;
        // Locale.US keeps a dot as the decimal separator; for example, currencyNOD 2 and vchAmount
        // 150.5 build the pattern "%.2f" and give "150.50".
        String Payment_Amount=   String.format(Locale.US, "%."+currencyNOD +"f",vchAmount);
        String Payment_TXNType= dbUtils.getCompanyCurrencyCode().toUpperCase();
        // The five values fill the str_send_link_upi template in this order to form the text that
        // is encoded.
        String SAdata = getString(R.string.str_send_link_upi,Payment_MID,
                Payment_MKey,
                Payment_RefNo,
                Payment_Amount,
                Payment_TXNType
        );
        Bitmap bitmap = null;
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // Encodes a QR bitmap of 512 by 512 pixels.
            bitmap = barcodeEncoder.encodeBitmap(SAdata, BarcodeFormat.QR_CODE,512,512);
            return bitmap;
        } catch (Exception ignored) {
        }
        // Reached when encoding throws; callers use the null bitmap as is.
        return  null;
    }

    private void setPaymentModeDetails(){
        // A blank PMODE keeps the mode chosen in onCreate and only clears the card fields.
        if(PMode.trim().length()>0) {
            // UPI is restored only for a UPI company; any other non-blank mode, such as the
            // "Account" value that onClick returns, opens the card fields pre-filled.
            if (PMode.trim().equals("UPI") && dbUtils.isUpidCompany()) {
                swMode.setChecked(false);
                CardFields.setVisibility(View.GONE);
                UPIDFields.setVisibility(View.VISIBLE);

                etBankName.setText("");
                etCardNo.setText("");
                etReference.setText("");
            } else {
                swMode.setChecked(true);
                CardFields.setVisibility(View.VISIBLE);
                UPIDFields.setVisibility(View.GONE);

                // A blank saved bank falls back to the company's default bank.
                etBankName.setText( BankAccount.trim().length()>0 ? BankAccount.trim() : dbUtils.getBankDefault());
                etCardNo.setText( CardNo.trim());
                etReference.setText( BReference.trim());
            }
        }
        else{
            etBankName.setText( "");
            etCardNo.setText( "");
            etReference.setText( "");
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            // Checked means card/account and unchecked means UPI.
            case R.id.sw_mode:
                if(isChecked){
                    CardFields.setVisibility(View.VISIBLE);
                    etBankName.setText(etBankName.getText().toString().trim().length()>0 ?  BankAccount.trim() : dbUtils.getBankDefault());
                    UPIDFields.setVisibility(View.GONE);
                    if (dbUtils.getSecondScreen().equals("Yes") && dbUtils.getPrinter().equals("imin")) {
                        CustomerDisplay.getInstance(this).showBitmap(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_imin_card, null)));
                    }
                }
                else{
                    // Leaving card mode clears the card fields, so switching back starts from the
                    // default bank.
                    CardFields.setVisibility(View.GONE);
                    UPIDFields.setVisibility(View.VISIBLE);
                    etBankName.setText("");
                    etCardNo.setText("");
                    etReference.setText("");
                    if (dbUtils.getSecondScreen().equals("Yes") && dbUtils.getPrinter().equals("imin")) {
                        // Shows the QR bitmap stored in onCreate.
                        CustomerDisplay.getInstance(this).showBitmap(bitmap);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // Failure still uses RESULT_OK; the caller tells the outcomes apart by RESULTCODE 201 or
        // 200, and failure sends blank payment details.
        if (view == btnFailure) {
            Intent intent = new Intent();
            intent.putExtra("RESULTCODE", 201);
            intent.putExtra("RESULT", "FAILED");
            intent.putExtra("RESULTMSG", "Payment mode select failed");
            intent.putExtra("PMODE", "");
            intent.putExtra("BANK", "");
            intent.putExtra("CARDNO", "");
            intent.putExtra("BREFERENCE", "");
            intent.putExtra("UREFERENCE", "");
            setResult(RESULT_OK, intent);
            finish();
        }
       else if (view == btnSuccess) {
            Intent intent = new Intent();
            intent.putExtra("RESULTCODE", 200);
            intent.putExtra("RESULT", "SUCCESS");
            intent.putExtra("RESULTMSG", "Payment mode select success");
            if (swMode.isChecked()) {
                intent.putExtra("PMODE", "Account");
                // Account mode needs a bank name; if it is blank, a toast is shown and the screen
                // stays open without setting a result.
                if (etBankName.getText().toString().trim().length() <= 0) {
                    Utils.showToast("Please Enter Bank Name",1);
                    return;
                }
                intent.putExtra("BANK", etBankName.getText().toString().trim());
                intent.putExtra("CARDNO", etCardNo.getText().toString().trim());
                intent.putExtra("BREFERENCE", etReference.getText().toString().trim());
                intent.putExtra("UREFERENCE", "");
            } else {
                // UPI returns only the mode; UREFERENCE is sent blank in both branches.
                intent.putExtra("PMODE", "UPI");
                intent.putExtra("BANK", "");
                intent.putExtra("CARDNO", "");
                intent.putExtra("BREFERENCE", "");
                intent.putExtra("UREFERENCE", "");
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        else if(view==etBankName){

            // Opens the shared selection screen filtered to banks; activityResultforBank handles
            // the reply.
            Intent intentBank = new Intent(SalesPaymentModeSelectionActivity.this, SelectFieldsActivity.class);
            intentBank.putExtra("FILTER", "BANK");
            activityResultforBank.launch(intentBank);
        }
    }
}
