/*
 * Shows one petty-expense voucher's header and line items, and sends print requests to the
 * activity that matches the configured printer. onCreate reads the voucher ID and the REQUEST type
 * from the launching intent and wires the buttons. onResume queries the database again each time
 * the screen returns, so changes made in the update screen appear on return. The printer is chosen
 * from the printer-enabled flag together with the device server id; a short press prints normally
 * and a long press passes ISESTIMATE true. The shared ID and Request fields tie the queries, the
 * print intent and the update intent to the same voucher.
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
import com.velletec.pos.sale.adapters.newmpos.PettyExpenseReportsDetailsCategoryAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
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

import java.io.File;
import java.util.Calendar;

public class PettyExpensesReportDetailsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private View viewUpdate;
    private TextView tvinvoiceNo;
    private TextView tvAmount, tvinvoicedate, tvRecMode,tvVchNoLab;
    private PettyExpenseReportsDetailsCategoryAdapter adapter;
    private View btnUpdate, btnShare, btnPrint, btnResync;
    private ListView listView;
    private int ID;
    /**
     * The default is replaced in onCreate by the intent's REQUEST extra, and every switch and
     * check below keys on this value.
     */
    private String Request = "PETTYEXPENSE";
    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;
    private View BWDetails;
    private TextView lblAmount;
    private Calendar cal;

    /**
     * Decimal places for amounts, overwritten in onCreate from getCurrencyDecimals and spliced
     * into a format pattern: 2 gives "%.2f", so 12.5 shows as "12.50".
     */
    private int currencyNOD = 2;

    private void actionSelect() {
        switch (Request) {
            case "STOCKTRANSFER":
                break;
        }
    }


    /**
     * Two lookup tables map the device server id to a printer activity. When the printer flag is
     * "Yes", ids 1 to 27 are listed (with gaps). Otherwise only 15, 18 and 23 are listed. Any
     * other id leaves intent null and shows a toast instead. Example: id "5" opens
     * PrintSOSunmiActivity when the flag is "Yes", but gives "Printer not added" when it is not.
     */
    private void printActivity(boolean isEstimate) {
        Intent intent = null;

        // String equality is case-sensitive, so a stored "yes" takes the second table.
        if (dbUtils.getPrinterEnabled().equals("Yes")) {
            switch (dbUtils.getDeviceServerId()) {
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
                default:
                    break;
            }

            // The target activity gets the same TYPE and ID so it can load this voucher itself;
            // isEstimate is true only when called from a long press.
            if (intent != null) {
                intent.putExtra("TYPE", Request);
                intent.putExtra("ID", ID);
                intent.putExtra("FROM", "");
                intent.putExtra("ISESTIMATE", isEstimate);
                startActivity(intent);
            } else {
                Utils.showToast("Printer Not Configured", Toast.LENGTH_LONG);
            }
        } else {
            switch (dbUtils.getDeviceServerId()) {
                case "15":
                    intent = new Intent(this, PrintSOSunmiActivity.class);
                    break;
                case "18":
                    intent = new Intent(this, PrintDocumentActivity.class);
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
                intent.putExtra("ISESTIMATE", isEstimate);
                startActivity(intent);
            } else
                Toast.makeText(this, "Printer not added", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fills the header from PettyExpenseMaster by column index (1 voucher no, 2 date, 3 amount)
     * and hides the update, resync and share buttons. When no row matches ID, the labels keep
     * their earlier text and those buttons stay as they were.
     */
    private void setPettyExpenseReport() {
        Cursor cr = db.rawQuery("SELECT rm._id as ID,rm.VoucherNo,rm.VoucherDate,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm" +
                "  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    cr.moveToPosition(0);
                    tvinvoiceNo.setText(cr.getString(1));
                    tvinvoicedate.setText(cr.getString(2));
                    tvAmount.setText(String.format("%." + currencyNOD + "f", cr.getDouble(3)));
                    tvRecMode.setText("N/A");
                    viewUpdate.setVisibility(View.GONE);
                    btnResync.setVisibility(View.GONE);
                    btnShare.setVisibility(View.GONE);
                }
                cr.close();
            }

        // Shown first and hidden again below when the voucher has no detail rows.
        BWDetails.setVisibility(View.VISIBLE);

        // When it has rows, this cursor stays open because the adapter keeps it.
        final Cursor crDetails = db.rawQuery("Select _id,Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});
        // The first call creates the adapter. Later calls, one per onResume, post the cursor swap
        // onto the list's queue so it runs on the UI thread.
        if (crDetails != null && crDetails.getCount() > 0) {
            if (adapter == null) {
                adapter = new PettyExpenseReportsDetailsCategoryAdapter(this, crDetails);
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
            // With no rows the cursor goes to no adapter, so it is closed here. An adapter made
            // earlier keeps its previous cursor, but the section is hidden anyway.
            BWDetails.setVisibility(View.GONE);
            if (crDetails != null)
                crDetails.close();
        }

    }

    /**
     * Builds a timestamped name such as "PettyExpenseInvoice_<millis>.pdf", asks
     * createPettyExpenseInvoiceemail to produce it, then shares it only if that file exists in
     * Documents/MPOS2.O/Share. For any other Request, the name stays "MPOS2.O".
     */
    private void shareData() {
        Calendar cal = Calendar.getInstance();
        String filename = "MPOS2.O";
        switch (Request) {
            case "PETTYEXPENSE":
                filename = "PettyExpenseInvoice_" + (cal.getTimeInMillis()) + ".pdf";
                createPettyExpenseInvoiceemail(filename);
                break;
        }

        File file3;
        // From API 30 the public Documents directory is used; older versions build the same
        // Documents/MPOS2.O/Share path under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file3 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        } else {
            file3 = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        }
        if (!file3.exists())
            file3.mkdirs();
        File pdfFile = new File(file3, filename);

        if (pdfFile.exists()) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Petty Expense");

            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", pdfFile);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sharingIntent, "Share Invoice"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionUpdate:
                if (Request.equals("PETTYEXPENSE")) {
                // UPDATESTATUS 1 and UPID tell the update screen which voucher to open; onResume
                // reloads this screen when it returns.
                Intent updateIntent = new Intent(PettyExpensesReportDetailsActivity.this, PaymentUpdateActivity.class);
                updateIntent.putExtra("UPDATESTATUS", 1);
                updateIntent.putExtra("UPID", ID);
                startActivity(updateIntent);
                }
                break;
            case R.id.actionPrint:
                if (Request.equals("PETTYEXPENSE"))
                    printActivity(false);
                break;
            case R.id.actionSelect:
                actionSelect();
                break;
            case R.id.actionShare:
                shareData();

                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Request and ID must be read before the title and the switch below use Request. onResume then
     * runs the first query. ID falls back to 0 when the extra is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_details);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        userMenuSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        currencyNOD = dbUtils.getCurrencyDecimals();
        ID = getIntent().getIntExtra("ID", 0);
        Request = getIntent().getStringExtra("REQUEST");

        getSupportActionBar().setTitle(Request + " REPORT");
        tvVchNoLab = findViewById(R.id.tvInvCode);
        tvinvoiceNo = findViewById(R.id.tvInvoiceNo);
        tvinvoicedate = findViewById(R.id.tvInvoiceDate);
        tvRecMode = findViewById(R.id.tvReceiptMode);
        tvAmount = findViewById(R.id.tvAmount);

        btnUpdate = findViewById(R.id.actionUpdate);
        btnPrint = findViewById(R.id.actionPrint);
        btnShare = findViewById(R.id.actionShare);
        viewUpdate = findViewById(R.id.updateView);
        btnResync = findViewById(R.id.actionSelect);

        btnShare.setVisibility(View.GONE);
        listView = findViewById(R.id.listView);
        BWDetails = findViewById(R.id.bwDetails);
        lblAmount = findViewById(R.id.lblAmount);
        lblAmount.setText("Amount");

        // The detail list section starts visible only for PETTYEXPENSE.
        switch (Request) {

            case "PETTYEXPENSE":
                btnShare.setVisibility(View.GONE);
                BWDetails.setVisibility(View.VISIBLE);
                break;

            default:
                BWDetails.setVisibility(View.GONE);
                break;
        }


        btnUpdate.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnResync.setOnClickListener(this);

            // The long-press estimate print is registered only for PETTYEXPENSE.
            if (Request.equals("PETTYEXPENSE"))
                btnPrint.setOnLongClickListener(this);
       }

    /**
     * Returning true consumes the long press, so the normal click print does not also run.
     */
    @Override
    public boolean onLongClick(View view) {
        printActivity(true);
        return true;
    }

    /**
     * Runs after onCreate and again on each return to the screen, so the header and list always
     * show current database rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        switch (Request) {

            case "PETTYEXPENSE":
                setPettyExpenseReport();
                break;
        }
    }

    private void createPettyExpenseInvoiceemail(String filename) {
    }
}
