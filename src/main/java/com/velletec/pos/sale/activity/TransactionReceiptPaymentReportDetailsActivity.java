/*
 * Shows one locally stored receipt or payment voucher, picked by the REQUEST and ID intent extras,
 * and offers edit, print, share and resync on it. onCreate binds views and toggles sections from
 * permission flags, and onResume reloads the voucher from SQLite on every return, so edits made
 * elsewhere appear. Print opens a printer activity chosen by the stored device server id, and
 * share builds a receipt PDF for a chooser. Resync uploads the voucher on the inherited
 * executorService and posts the outcome to mainHandler, which reloads the screen. Request and ID,
 * set once in onCreate, are read by every later method.
 */
package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.ReceiptBillSelectedListAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import com.velletec.pos.sale.printers.bpos.PrinterBPOSBT80Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP20Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP80Activity;
import com.velletec.pos.sale.printers.gprinter.GprinterActivity;
import com.velletec.pos.sale.printers.iprintmarveldemo.BluetoothChat;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx2InchActivity;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx3InchActivity;
import com.velletec.pos.sale.printers.regularprinter.PrintDocumentActivity;
import com.velletec.pos.sale.printers.rugtek.PrinterBP02Activity;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sewoo.PrinterSewoo3InchActivity;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi80mm;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmi80Activity;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmiActivity;
import com.velletec.pos.sale.printers.thermalprinter.ThermalPrinterActivity;
import com.velletec.pos.sale.printers.tvs.PrinterTVS58Activity;
import com.velletec.pos.sale.sharepdf.CreateReceiptSharePDF;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class TransactionReceiptPaymentReportDetailsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Filled by setReceiptReport or setPaymentReport. For receipts tvAmount shows ReceivedAmt,
     * tvAmount0 shows VoucherAmount and tvDiscAmt shows Discount. For payments tvAmount shows
     * VoucherAmount.
     */
    private TextView tvPartyName, tvVchNoLab, tvRecMode, tvAccount, tvinvoicedate, tvinvoiceNo, tvChequedate, tvChequeNo, tvBankName, tvBranchName, tvAmount, lblAmount, tvAmount0, tvDiscAmt;
    /**
     * viewUpdate is shown or hidden as a whole to allow or block editing. chequeDetails is hidden
     * for Cash (and for receipts also UPI). BWDetails holds the bill-wise list, and AddDiscField
     * holds the discount row.
     */
    private View viewUpdate, btnUpdate, btnPrint, chequeDetails,BWDetails, AddDiscField;
    private View btnShare, btnResync;
    private Calendar cal;
    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;
    /**
     * Local _id of the voucher, from the "ID" extra (0 when absent). It keys every query here and
     * is passed on to the edit, print and upload steps.
     */
    private int ID ;
    /**
     * Callers must pass REQUEST as "RECEIPT" or "PAYMENT". onCreate overwrites this default with
     * the extra, and the equals calls and switch statements below dereference it directly.
     */
    private String Request = "RECEIPT";
    private ListView listView;
    private ReceiptBillSelectedListAdapter adapter;
    /**
     * salesInvoiceId holds EntryVchMId, and a positive value blocks editing in onClick. CMBID and
     * CMBStatus come from the combined-entry join and stay 0 when SRR is not 1, so they never
     * block editing in that case.
     */
    private int salesInvoiceId, CMBID=0, CMBStatus=0;
    /**
     * Decimal places for money, used both as the String.format precision and as the SQL ROUND
     * digits. With 2, a value of 12.5 is shown as "12.50".
     */
    private int currencyNOD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only sets up views and listeners here. The voucher data itself is loaded in onResume,
        // which also runs right after the first onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_receipt_payment_report_details);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        userMenuSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        currencyNOD = dbUtils.getCurrencyDecimals();
        ID = getIntent().getIntExtra("ID", 0);
        Request = getIntent().getStringExtra("REQUEST");
        // The title is built from the raw request string, so a receipt gets the title "RECEIPT
        // REPORT".
        getSupportActionBar().setTitle(Request + " REPORT");
        tvPartyName = (TextView) findViewById(R.id.tvPartyName);
        tvVchNoLab = (TextView) findViewById(R.id.tvVchNoLab);
        tvinvoiceNo = (TextView) findViewById(R.id.tvinvoiceNo);
        tvinvoicedate = (TextView) findViewById(R.id.tvinvoicedate);
        tvRecMode = (TextView) findViewById(R.id.tvRecMode);
        tvChequeNo = (TextView) findViewById(R.id.tvChequeNo);
        tvChequedate = (TextView) findViewById(R.id.tvChequedate);
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        tvBranchName = (TextView) findViewById(R.id.tvBranchName);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        chequeDetails = findViewById(R.id.chequeDetails);
        btnUpdate = findViewById(R.id.btnUpdate);
        btnPrint = findViewById(R.id.btnPrint);
        btnShare = findViewById(R.id.btnShare);
        viewUpdate = findViewById(R.id.viewUpdate);
        btnResync = findViewById(R.id.btnResync);
        // Share starts hidden, and only the RECEIPT branch below makes it visible, because
        // shareData only builds a PDF for receipts.
        btnShare.setVisibility(View.GONE);
        listView = findViewById(R.id.listView);
        BWDetails = findViewById(R.id.BWDetails);
        lblAmount = findViewById(R.id.lblAmount);
        AddDiscField = findViewById(R.id.AddDiscField);
        tvAmount0 = findViewById(R.id.tvAmount0);
        tvDiscAmt = findViewById(R.id.tvDiscAmt);
        lblAmount.setText("Amount");
        // For receipts, BWR == 1 shows the bill-wise section, which setReceiptReport may still
        // hide when the receipt has no detail rows. When isAddDiscInReceipt is on, the discount
        // row appears and the amount label changes to "Collection Amount".
        if (Request.equals("RECEIPT")) {
            btnShare.setVisibility(View.VISIBLE);
            if(permissions.BWR==1){
                BWDetails.setVisibility(View.VISIBLE);
            }else{
                BWDetails.setVisibility(View.GONE);
            }
            if(dbUtils.isAddDiscInReceipt()){
                AddDiscField.setVisibility(View.VISIBLE);
                lblAmount.setText("Collection Amount");
            }else{
                AddDiscField.setVisibility(View.GONE);
            }
        }else {
            BWDetails.setVisibility(View.GONE);
            AddDiscField.setVisibility(View.GONE);
        }
        btnUpdate.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnResync.setOnClickListener(this);

        // The long-press estimate print is wired only for receipts and only when EST is 1.
        // Everywhere else a long press on Print does nothing special.
        if (Request.equals("RECEIPT")) {
            if (permissions.EST == 1)
                btnPrint.setOnLongClickListener(this);
        }

    }

    @Override
    protected void onResume() {
        // Reloading on each resume refreshes the status and edit and resync buttons after
        // returning from the edit or print screens. A Request other than the two cases loads
        // nothing.
        super.onResume();
        switch (Request) {
            case "PAYMENT":
                setPaymentReport();
                break;
            case "RECEIPT":
                setReceiptReport();
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the ordinary click handler does not also
        // start a normal print.
        printActivity(true);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each button routes to one action. Print does nothing for payments, because no print path
        // exists for them here.
        switch (v.getId()) {
            case R.id.btnPrint:
                if (Request.equals("PAYMENT"))
                    return;
                printActivity(false);
                break;
            case R.id.btnShare:
                shareData();
                break;
            case R.id.btnResync:
                actionSelect();
                break;
            case R.id.btnUpdate:
                Intent intent = null;
                switch (Request) {
                    case "PAYMENT":
                        intent = new Intent(this, PaymentUpdateActivity.class);
                        break;
                    case "RECEIPT":
                        // Receipts with a positive salesInvoiceId (EntryVchMId) are refused with a
                        // toast. In that case intent stays null and the early return below skips
                        // the launch. Payments always open PaymentUpdateActivity.
                        if (  salesInvoiceId <= 0   )
                        {
                            intent = new Intent(this, ReceiptActivity.class);
                        }
                        else{
                            Utils.showToast("This Receipt Could not Edit", Toast.LENGTH_LONG);
                        }
                        break;
                }
                if (intent == null)
                    return;
                // The edit screen receives UPDATESTATUS = 1 and this voucher's local id as UPID.
                // Its changes show up here through the reload in onResume.
                intent.putExtra("UPDATESTATUS", 1);
                intent.putExtra("UPID", ID);
                startActivity(intent);
                break;
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * Reads the ReceiptMaster row for ID and the current company and fills the header views. It
     * then decides edit and resync visibility, and when BWR is 1 it loads the ReceiptDetails rows
     * into the list.
     */
    private void setReceiptReport() {
        String sql, CMBID_, CMBStatus_, CMBsql="";
        // With SRR == 1 the header joins CombinedEntryMaster by company and RECMID. CombineStatus
        // adds three nullable flags, so SStatus 1, RTStatus 0 and RECStatus NULL give 1. Otherwise
        // literal zeros keep the same column positions. CMBsql ends in a space so that WHERE joins
        // cleanly.
        if(permissions.SRR==1){
            CMBID_= "ifnull(cm._id,0)";
            CMBStatus_= "(ifnull(cm.SStatus,0)+ifnull(cm.RTStatus,0)+ifnull(cm.RECStatus,0))";
            CMBsql= "LEFT JOIN CombinedEntryMaster cm ON rm.CompanyId=cm.CompanyId and rm._id=cm.RECMID ";
        }else{
            CMBsql= " ";
            CMBID_= "0";
            CMBStatus_= "0";
        }

        // Getters below read by position. 1 to 11 are the voucher fields, 12 is EntryVchMId, 13 is
        // CombineId, 14 is CombineStatus, 15 is Discount and 16 is ReceivedAmt. Adding or
        // reordering columns shifts every index used below.
        Cursor crHeader = db.rawQuery("SELECT rm._id as ID,rm.VoucherNo,rm.VoucherDate,rm.Party,rm.VoucherAmount,rm.Status,rm.RMode,rm.Account,rm.chqdate,rm.chqno,rm.Bankname,rm.Brname,rm.EntryVchMId,"+CMBID_+" as CombineId,"+CMBStatus_+" as CombineStatus,Discount,ReceivedAmt FROM ReceiptMaster rm "+CMBsql+"WHERE rm._id=? AND rm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
        if (crHeader != null) {
            if (crHeader.getCount() > 0) {
                crHeader.moveToPosition(0);
                tvinvoiceNo.setText(crHeader.getString(1));
                tvinvoicedate.setText(crHeader.getString(2));
                tvPartyName.setText("Party: " + crHeader.getString(3) );
                // The pattern is built at runtime. With currencyNOD 2 it becomes "%.2f", so a
                // ReceivedAmt of 1500.5 shows as "1500.50".
                tvAmount.setText(String.format("%." + currencyNOD + "f", crHeader.getDouble(16)));

                tvAmount0.setText(String.format("%." + currencyNOD + "f", crHeader.getDouble(4)));
                tvDiscAmt.setText(String.format("%." + currencyNOD + "f", crHeader.getDouble(15)));

                tvRecMode.setText(crHeader.getString(6));

                // Cash and UPI receipts have no cheque data to show. The mode is trimmed before
                // the exact, case-sensitive comparison. Other modes fill the account, cheque and
                // bank fields.
                if (crHeader.getString(6).trim().equals("Cash") || crHeader.getString(6).trim().equals("UPI")) {
                    chequeDetails.setVisibility(View.GONE);
                } else {
                    chequeDetails.setVisibility(View.VISIBLE);
                    tvAccount.setText(crHeader.getString(7));
                    tvChequedate.setText(crHeader.getString(8));
                    tvChequeNo.setText(crHeader.getString(9));
                    tvBankName.setText(crHeader.getString(10));
                    tvBranchName.setText(crHeader.getString(11));
                }
                // These three values are kept in fields because onClick later checks
                // salesInvoiceId when the edit button is pressed.
                salesInvoiceId = crHeader.getInt(12);
                CMBID = crHeader.getInt(13);
                CMBStatus = crHeader.getInt(14);
                // Editing is offered only for a voucher with Status 0 that has no combined entry,
                // neither by ID nor by status. UP allows editing outright, and ULT allows it only
                // when isLastVoucherId agrees.
                if (crHeader.getInt(5) == 0 && CMBStatus==0 && CMBID==0) {
                    if (userMenuSettings.UP == 1) viewUpdate.setVisibility(View.VISIBLE);
                    else if (userMenuSettings.ULT == 1 && dbUtils.isLastVoucherId(Request, ID)) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else viewUpdate.setVisibility(View.GONE);
                } else {
                    viewUpdate.setVisibility(View.GONE);
                }
                // Resync appears only when Status is nonzero, while editing needs Status 0. So a
                // voucher never offers both at once.
                if (crHeader.getInt(5) == 0) btnResync.setVisibility(View.GONE);
                else btnResync.setVisibility(View.VISIBLE);

                // This runs after the edit decision and overrides it, so UPI receipts can never be
                // edited from here, whatever UP or ULT say.
                if (crHeader.getString(6).trim().equals("UPI")) {
                    viewUpdate.setVisibility(View.GONE);
                }
            }
            crHeader.close();
        }

        // The query renames BillAmount to BillAmt, BalanceAmt to FinalBalance and Amount to
        // CollectionAmt. It also selects _id twice, an empty BDate and a constant selectStatus of
        // 1, and the cursor feeds ReceiptBillSelectedListAdapter.
        if(permissions.BWR==1){
            BWDetails.setVisibility(View.VISIBLE);
            sql = " Select _id,_id,BillName,'' as BDate,BillAmount as BillAmt,BalanceAmt as FinalBalance,CompanyId,Amount as CollectionAmt,1 as selectStatus from ReceiptDetails WHERE MID=? and CompanyId=?";
            final Cursor crDetails = db.rawQuery(sql, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            if (crDetails != null && crDetails.getCount() > 0) {
                // The first load creates and attaches the adapter. Later loads, after a resume or
                // a successful resync, swap the cursor inside listView.post. That is why crDetails
                // is final: the Runnable captures it.
                if (adapter == null) {
                    adapter = new ReceiptBillSelectedListAdapter(this, crDetails);
                    listView.setAdapter(adapter);
                } else {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.changeCursor(crDetails);
                            listView.invalidate();
                        }
                    });
                }
            } else {
                // With BWR on but no detail rows (or a null cursor), the section is hidden,
                // undoing the visibility set just above.
                BWDetails.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same layout as the receipt view but reads PaymentMaster. It relabels the voucher number as
     * "Pay No." and does no combined-entry check and no bill list.
     */
    private void setPaymentReport() {
        tvVchNoLab.setText("Pay No.");
        Cursor crHeader = db.rawQuery("SELECT _id as ID,VoucherNo ,VoucherDate,Party,VoucherAmount,Status,RMode,Account,chqdate,chqno,Bankname,Brname  FROM PaymentMaster rm WHERE _id=? AND CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
        if (crHeader != null) {
            if (crHeader.getCount() > 0) {
                crHeader.moveToPosition(0);
                tvinvoiceNo.setText(crHeader.getString(1));
                tvinvoicedate.setText(crHeader.getString(2));
                tvPartyName.setText("Party: " + crHeader.getString(3));
                // Payments have no separate received amount, so the main amount field shows
                // VoucherAmount from column 4.
                tvAmount.setText(String.format("%." + currencyNOD + "f", crHeader.getDouble(4)));
                tvRecMode.setText(crHeader.getString(6));
                // Only Cash hides the cheque block here. A UPI payment still shows the account and
                // cheque fields.
                if (crHeader.getString(6).trim().equals("Cash")) {
                    chequeDetails.setVisibility(View.GONE);
                } else {
                    chequeDetails.setVisibility(View.VISIBLE);
                    tvAccount.setText(crHeader.getString(7));
                    tvChequedate.setText(crHeader.getString(8));
                    tvChequeNo.setText(crHeader.getString(9));
                    tvBankName.setText(crHeader.getString(10));
                    tvBranchName.setText(crHeader.getString(11));
                }

                // Editing follows the receipt rule without the combined-entry part. Status 0 plus
                // UP == 1 shows it, and ULT == 1 shows it only when isLastVoucherId confirms this
                // ID.
                if (crHeader.getInt(5) == 0) {
                    if (userMenuSettings.UP == 1) viewUpdate.setVisibility(View.VISIBLE);
                    else if (userMenuSettings.ULT == 1 && dbUtils.isLastVoucherId(Request, ID)) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else viewUpdate.setVisibility(View.GONE);
                } else
                    viewUpdate.setVisibility(View.GONE);

                if (crHeader.getInt(5) == 0) btnResync.setVisibility(View.GONE);
                else btnResync.setVisibility(View.VISIBLE);

            }
            crHeader.close();
        }
    }

    /**
     * IsEstimate is true from a long press and false from a click. It is passed on unchanged as
     * the ISESTIMATE extra.
     */
    private void printActivity(boolean IsEstimate) {

        String PrinterType = "";

        // The printer activity is chosen by the configured printer type code
        if (dbUtils.getPrinterEnabled().equals("Yes")) {
            // Codes 4, 5, 8 and 9 all open PrintSOSunmiActivity. 13 and 14 share
            // PrinterTVS58Activity, and 16 and 17 share PrinterSewoo3InchActivity. Any code
            // missing from this switch, including 15, 18 and 23, leaves intent null and ends in
            // the "Printer Not Configured" toast.
            PrinterType = dbUtils.getDeviceServerId();
            Intent intent = null;
            switch (PrinterType) {
                case "1":
                    intent = new Intent(this, PrinterEpsonTMP20Activity.class);
                    break;
                case "2":
                    intent = new Intent(this, PrinterEpsonTMP80Activity.class);
                    break;
                case "3":
                    intent = new Intent(this, BluetoothChat.class);
                    break;
                case "4":
                case "5":
                    intent = new Intent(this, PrintSOSunmiActivity.class);
                    break;
                case "6":
                    intent = new Intent(this, PrintSOSunmi.class);
                    break;
                case "7":
                    intent = new Intent(this, PrintSOSunmi80mm.class);
                    break;
                case "8":
                case "9":
                    intent = new Intent(this, PrintSOSunmiActivity.class);
                    break;
                case "10":
                    intent = new Intent(this, PrintSOSunmi80Activity.class);
                    break;
                case "11":
                    intent = new Intent(this, PrinterNgx2InchActivity.class);
                    break;
                case "12":
                    intent = new Intent(this, PrinterNgx3InchActivity.class);
                    break;
                case "13":
                    intent = new Intent(this, PrinterTVS58Activity.class);
                    break;
                case "14":
                    intent = new Intent(this, PrinterTVS58Activity.class);
                    break;
                case "16":
                    intent = new Intent(this, PrinterSewoo3InchActivity.class);
                    break;
                case "17":
                    intent = new Intent(this, PrinterSewoo3InchActivity.class);
                    break;
                case "19":
                    intent = new Intent(this, GprinterActivity.class);
                    break;
                case "20":
                    intent = new Intent(this, PrinterBPOSBT80Activity.class);
                    break;
                case "22":
                    intent = new Intent(this, PrinterBP02Activity.class);
                    break;
                case "25":
                    intent = new Intent(this, PrinterRP82Activity.class);
                    break;
                case "27":
                    intent = new Intent(this, ThermalPrinterActivity.class);
                    break;
            }
            if (intent != null) {
                // Every printer activity gets the same four extras: TYPE is the request string, ID
                // is the local voucher id, FROM is empty and ISESTIMATE is the flag.
                intent.putExtra("TYPE", Request);
                intent.putExtra("ID", ID);
                intent.putExtra("FROM", "");
                intent.putExtra("ISESTIMATE", IsEstimate);
                startActivity(intent);
            } else {
                Utils.showToast("Printer Not Configured", Toast.LENGTH_LONG);
            }
        } else {
            // When getPrinterEnabled is anything but "Yes", only codes 18, 15 and 23 lead
            // anywhere. Note that code 23 maps to PrinterRP82Activity, which the enabled branch
            // reaches with 25.
            PrinterType = dbUtils.getDeviceServerId();
            Intent intent = null;
            switch (PrinterType) {
                case "18":
                    intent = new Intent(this, PrintDocumentActivity.class);
                    break;
                case "15":
                    intent = new Intent(this, PrintSOSunmiActivity.class);
                    break;
                case "23":
                    intent = new Intent(this, PrinterRP82Activity.class);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                intent.putExtra("TYPE", Request);
                intent.putExtra("ID", ID);
                intent.putExtra("FROM", "");
                intent.putExtra("ISESTIMATE", IsEstimate);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Printer not added", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * For receipts it first writes a PDF through createReceiptInvoiceemail, then looks for that
     * file under Documents/MPOS2.O/Share. If the file exists it opens a share chooser; if not,
     * nothing visible happens.
     */
    private void shareData() {
        Calendar cal = Calendar.getInstance();
        File dirPDF = null, fPDF;

        String FileName = "";
        String toEmail = "";
        switch (Request) {
            case "RECEIPT":
                // The file name carries the current epoch milliseconds, as in
                // "Receiptinvoice_<millis>.pdf", so repeated shares produce separate files.
                FileName = "Receiptinvoice_" + cal.getTimeInMillis() + ".pdf";
                createReceiptInvoiceemail(FileName);
                // The recipient address is looked up with the table name SalesMaster and this
                // receipt's ID.
                toEmail = dbUtils.getEmailFromTable("SalesMaster", ID);
                break;
            default:
                // Other requests create no PDF. The chooser then opens only if a file with this
                // exact name already sits in the share folder.
                FileName = "MPOS2.O";
                break;
        }

        // From Android 11 (API 30) the public Documents directory API is used. Older versions
        // build the same relative path under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dirPDF = Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/"));
        }else{
            dirPDF = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        }

        // mkdirs creates any missing parent folders. Its boolean result is ignored, so a failed
        // creation shows up only as a missing file below.
        if (!dirPDF.exists()) dirPDF.mkdirs();
        fPDF = new File(dirPDF, FileName);
        if (fPDF.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets any installed app that accepts ACTION_SEND appear in the
            // chooser.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
            intent.putExtra(Intent.EXTRA_SUBJECT, " Share Invoice");
            Uri uri = null;
            // FileProvider.getUriForFile throws IllegalArgumentException when the authority or the
            // file path is not covered by the provider configured for the app.
            uri = FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", fPDF);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share Invoice"));
        }
    }
    /**
     * Collects the issuer cursor and the receipt header cursor and passes them, with the file
     * name, to CreateReceiptSharePDF. The created object is not kept. Any exception is caught and
     * dropped, and shareData goes on to its file check.
     */
    private void createReceiptInvoiceemail(String FileName) {
        try {
            Cursor crCompanySettings = db.rawQuery("Select * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            Cursor crPartyDetails;
            // With godown addresses enabled, each address and contact field prefers the
            // GodownMaster value and falls back to CompanyMaster through ifnull. The godown name
            // is matched case-insensitively. Otherwise the plain company row is reused.
            if (dbUtils.isPrintGodownAddress()) {
                crPartyDetails = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(),dbUtils.getGodown()});
            } else {
                crPartyDetails = crCompanySettings;
            }
            // Address parts default to empty strings. Mode is 'Cash' for cash receipts and the
            // account name for every other mode.
            Cursor crCN = db.rawQuery("Select VoucherNo,VoucherDate,VoucherAmount,PartyID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Narration,Discount,ReceivedAmt,_id from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            ApplicationPermissions printperm = Utils.getApplicationFeatures();
            CreateReceiptSharePDF createInvoicePDF = new CreateReceiptSharePDF(this, crPartyDetails, crCN, FileName);
        } catch (Exception ex) {
            ex.toString();
        }
    }
    private void actionSelect() {
        // Uploading needs a network. Both request types call the same sendTransaction, and any
        // other request does nothing.
        if (Utils.isNetworkAvailable()) {
            switch (Request) {
                case "PAYMENT":
                    sendTransaction();
                    break;
                case "RECEIPT":
                    sendTransaction();
                    break;
            }
        } else {
            Utils.showToast("No Network Connection", Toast.LENGTH_LONG);
        }
    }

    public void sendTransaction() {
        // The dialog stays up until onSendTransactionPostExecute hides it on the main thread.
        showProgressDialog("Uploading......");

        switch (Request) {
            case "PAYMENT":
                // The Retrofit execute call blocks, so the upload runs on executorService. The
                // result is posted back through mainHandler because the follow-up touches views.
                executorService.submit(() -> {
                    boolean success = doSendPayment();
                    mainHandler.post(() -> onSendTransactionPostExecute(success));
                });
                break;
            case "RECEIPT":
                executorService.submit(() -> {
                    boolean success = doSendReceipt();
                    mainHandler.post(() -> onSendTransactionPostExecute(success));
                });
                break;
        }
    }
    /**
     * Uploads this payment, whatever its Status, for the current company and user. It returns
     * true on the first accepted response and false when no row matches, the server refuses, or an
     * exception occurs.
     */
    private boolean doSendPayment() {
        int i = 0;
        try {

            // A NULL Godown is sent as the current godown name, bound first for ifnull(Godown,?).
            Cursor crReceiptMaster = MRApplication.db.rawQuery("SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,VoucherAmount,PartyID,Party,Address," +
                    "Address2,Address3,Mob,Email,GSTIN as PartyGSTIN,State as PartyState,partyParent as LEDGERPARENT,RMode,Account," +
                    "chqdate,chqno,Bankname," +
                    "Brname,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,ifnull(Godown,?) as Godown," +
                    "ifnull(PINCode,'') as PINCode" +
                    " FROM PaymentMaster WHERE CompanyId=? and UserId=? and _id=? Order by _id", new String[]{MRApplication.dbUtils.getGodown(), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(),String.valueOf(ID)});
            // Filtering by CompanyId, the current app user and _id means a voucher saved under
            // another UserId yields no row, and the method returns false.
            if (crReceiptMaster != null) {
                if (crReceiptMaster.getCount() > 0) {

                    // Each matching row is sent as its own request, and the first accepted
                    // response ends the method with true.
                    for (i = 0; i < crReceiptMaster.getCount(); i++) {
                        crReceiptMaster.moveToPosition(i);

                        // The request starts with type, customerId, companyId and userId, then
                        // adds every selected column under its alias name, for example OrderStatus
                        // and LEDGERPARENT.
                        APIRequest ar = new APIRequest("");
                        ar.put("type", "Android_MPOS_PaymentMaster");
                        ar.put("customerId", MRApplication.dbUtils.getCustomerId());
                        ar.put("companyId", MRApplication.dbUtils.getCompanyId());
                        ar.put("userId", MRApplication.dbUtils.getAppUser());

                        for (String columnName : crReceiptMaster.getColumnNames()) {
                            switch (columnName)
                            {
                                // VoucherAmount goes out through String.valueOf, so 250 becomes
                                // "250.0". Every other column is sent as text, with NULL turned
                                // into "".
                                case "VoucherAmount":
                                    ar.put(columnName, String.valueOf(crReceiptMaster.getDouble(crReceiptMaster.getColumnIndexOrThrow(columnName))));
                                    break;
                                default:
                                    ar.put(columnName, crReceiptMaster.getString(crReceiptMaster.getColumnIndexOrThrow(columnName))==null ? "" :crReceiptMaster.getString(crReceiptMaster.getColumnIndexOrThrow(columnName)));
                                    break;
                            }
                        }
                        Response<APIResponse> resp = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), ar).execute();
                        if (resp != null && resp.isSuccessful()) {
                            final APIResponse mainResponse = resp.body();
                            if (mainResponse != null && mainResponse.d.isSuccess()) {
                                // Rows are marked by the ID returned in the response rather than
                                // by the local ID. The ServerID is stored as UploadedServerID.
                                // After this, setPaymentReport sees Status 1, hides editing and
                                // shows resync.
                                MRApplication.db.execSQL("UPDATE PaymentMaster SET Status=1,UploadedServerID=" + mainResponse.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(mainResponse.d.ID)});
                                // Outstanding entries linked by AppID with VoucherType PAYMENT are
                                // marked as sent together with the master row.
                                MRApplication.db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?", new String[]{String.valueOf(mainResponse.d.ID), "PAYMENT"});
                                return true;
                            }
                        }
                    }
                }
                crReceiptMaster.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the ReceiptMaster row for ID along with its ReceiptDetails lines as a JSON "details"
     * field. On the first accepted response it marks the receipt and its related rows as uploaded
     * and returns true. It returns false when no row matches, the server refuses, or an exception
     * is caught.
     */
    private boolean doSendReceipt() {
        int i = 0;
        try {

            // The current godown name is bound first, for ifnull(Godown,?), and is followed by
            // company, user and _id. Missing values default to 'No', 0, 'SINGLE' or ''. AdvanceAmt
            // is rounded to currencyNOD places, so with 2, 10.456 becomes 10.46.
            Cursor crReceiptMaster = MRApplication.db.rawQuery("SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,VoucherAmount,PartyID,Party,Address," +
                    "Address2,Address3,Mob,Email,GSTIN as PartyGSTIN,State as PartyState,partyParent as LEDGERPARENT,RMode,Account," +
                    "chqdate,chqno,Bankname," +
                    "Brname,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,ifnull(HasBillWise,'No') as HasBillWise,ifnull(BillCount,0) as BillCount," +
                            "ROUND(ifnull(AdvanceAmt,0)+0.00000000000009,"+currencyNOD+") as AdvanceAmt,ifnull(Discount,0) as Discount,ifnull(ReceivedAmt,0) as ReceivedAmt,ifnull(Godown,?) as Godown," +
                    "ifnull(PINCode,'') as PINCode,IFNULL(HasCostCenter,'No') AS HasCostCenter,IFNULL(CostCenterMode,'SINGLE') as CostCenterMode,IFNULL(CostCenter,'') as CostCenter " +
                    "FROM ReceiptMaster WHERE CompanyId=? and UserId=? and _id=? Order by _id", new String[]{MRApplication.dbUtils.getGodown(), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(),String.valueOf(ID)});
            if (crReceiptMaster != null) {
                if (crReceiptMaster.getCount() > 0) {

                    for (i = 0; i < crReceiptMaster.getCount(); i++) {
                        crReceiptMaster.moveToPosition(i);

                        List<Map<String, String>> bindingArray = new ArrayList<>();

                        // Bill lines are matched by MID against the local receipt _id (column 0,
                        // AndroidId). There is no company filter on this query.
                        Cursor crBills=MRApplication.db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{crReceiptMaster.getString(0)});

                        APIRequest ar = new APIRequest("");
                        ar.put("type", "Android_MPOS_ReceiptMaster");
                        ar.put("customerId", MRApplication.dbUtils.getCustomerId());
                        ar.put("companyId", MRApplication.dbUtils.getCompanyId());
                        ar.put("userId", MRApplication.dbUtils.getAppUser());

                        for (String columnName : crReceiptMaster.getColumnNames()) {
                            switch (columnName)
                            {
                                // The three money columns are formatted with
                                // MRApplication.decimal. All other columns go out as text, with
                                // NULL turned into "".
                                case "AdvanceAmt":
                                case "ReceivedAmt":
                                case "VoucherAmount":
                                    ar.put(columnName, MRApplication.decimal.format(crReceiptMaster.getDouble(crReceiptMaster.getColumnIndexOrThrow(columnName))));
                                    break;
                                default:
                                    ar.put(columnName, crReceiptMaster.getString(crReceiptMaster.getColumnIndexOrThrow(columnName))==null ? "" :crReceiptMaster.getString(crReceiptMaster.getColumnIndexOrThrow(columnName)));
                                    break;
                            }
                        }

                        bindingArray.clear(); //Details
                        if (crBills != null) {
                            if (crBills.getCount() > 0) {

                                // Each bill becomes a LinkedHashMap, so the JSON keys keep the
                                // query's column order. BillAmount, BalanceAmt and Amount use the
                                // same decimal formatter as the header.
                                for (int j = 0; j < crBills.getCount(); j++) {

                                    crBills.moveToPosition(j);
                                    Map<String, String> map = new LinkedHashMap<String, String>();

                                        for (String columnName : crBills.getColumnNames()) {
                                        switch (columnName)
                                        {
                                            case "BillAmount":
                                            case "BalanceAmt":
                                            case "Amount":
                                                map.put(columnName, MRApplication.decimal.format(crBills.getDouble(crBills.getColumnIndexOrThrow(columnName))));
                                                break;
                                            default:
                                                map.put(columnName, crBills.getString(crBills.getColumnIndexOrThrow(columnName))==null ? "" : crBills.getString(crBills.getColumnIndexOrThrow(columnName)));
                                                break;
                                        }
                                    }
                                    bindingArray.add(map);
                                }
                            }else
                            {
                                // A receipt without bill lines still sends one row with this
                                // receipt's MID, zero amounts, an empty BillName and the current
                                // company, so "details" is never an empty array.
                                Map<String, String> map = new LinkedHashMap<String, String>();
                                map.put("AndroidId", "0");
                                map.put("MID", crReceiptMaster.getString(0));
                                map.put("MODID","0");
                                map.put("BillName","");
                                map.put("BillAmount","0.0");
                                map.put("BalanceAmt","0.0");
                                map.put("Amount","0.0");
                                map.put("CompanyId",MRApplication.dbUtils.getCompanyId());
                                bindingArray.add(map);
                            }
                            crBills.close();
                        }else
                        {
                            // A null bill cursor gets the same single zero row as an empty one.
                            Map<String, String> map = new LinkedHashMap<String, String>();
                            map.put("AndroidId", "0");
                            map.put("MID", crReceiptMaster.getString(0));
                            map.put("MODID","0");
                            map.put("BillName","");
                            map.put("BillAmount","0.0");
                            map.put("BalanceAmt","0.0");
                            map.put("Amount","0.0");
                            map.put("CompanyId",MRApplication.dbUtils.getCompanyId());
                            bindingArray.add(map);
                        }

                        // Gson turns the list of maps into a JSON array string, such as
                        // [{"AndroidID":"5","MID":"12",...}], which is sent as the "details"
                        // value.
                        com.google.gson.Gson j = new com.google.gson.Gson();
                        ar.put("details", j.toJson(bindingArray));

                        Response<APIResponse> resp = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), ar).execute();
                        if (resp != null && resp.isSuccessful()) {
                            final APIResponse mainResponse = resp.body();
                            if (mainResponse != null && mainResponse.d.isSuccess()) {
                                // On success the receipt, its BillWiseOutstanding entries, its
                                // CombinedEntryMaster RECStatus and its BillWiseDetails rows are
                                // all marked sent, keyed by the ID in the response. Setting
                                // RECStatus makes CombineStatus nonzero in setReceiptReport.
                                MRApplication.db.execSQL("UPDATE ReceiptMaster SET Status=1,UploadedServerID=" + mainResponse.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(mainResponse.d.ID)});
                                MRApplication.db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?", new String[]{String.valueOf(mainResponse.d.ID), "RECEIPT"});
                                MRApplication.db.execSQL("UPDATE CombinedEntryMaster SET RECStatus=1 WHERE RECMID=?", new String[]{String.valueOf(mainResponse.d.ID)});
                                MRApplication.db.execSQL("UPDATE BillWiseDetails SET Status=1 WHERE MID=? and RefInVoucher=?", new String[]{String.valueOf(mainResponse.d.ID), "RECEIPT"});
                                return true;
                            }
                        }
                    }
                }
                crReceiptMaster.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Runs on the main thread through mainHandler. A success reloads the report, so Status 1 hides
     * editing and shows resync, and then shows a toast. In both outcomes the progress dialog is
     * hidden last.
     */
    private void onSendTransactionPostExecute(boolean success) {
        if (success) {
            switch (Request) {
                case "PAYMENT":
                    setPaymentReport();
                    Utils.showToast("Send Payment Successfully", Toast.LENGTH_LONG);
                    break;
                case "RECEIPT":
                    setReceiptReport();
                    Utils.showToast("Send Receipt Successfully", Toast.LENGTH_LONG);
                    break;
                default:
                    Utils.showToast("Upload Successfully", Toast.LENGTH_LONG);
                    break;
            }
        } else {
            Utils.showToast("Upload Failed", Toast.LENGTH_LONG);
        }
        hideProgressDialog();
    }
}
