/*
 * Shows one production voucher: its header comes from ProductionMaster and its BOM lines from
 * ProductionDetails, listed in a RecyclerView, with buttons to print or update it. onCreate binds
 * the views and reads the voucher ID and request type from the intent. onResume then calls
 * setProductionReport, which fills the header, sets the update and resync visibility, and hands
 * off to setItemDetails to bind the lines cursor. printActivity picks a printer screen from the
 * configured device code and passes it the same ID and type. The lines cursor is held in a field
 * across refreshes and closed in onDestroy.
 */
package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.ProductionBOMItemListRecycleAdapter;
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

/**
 * db and dbUtils are not declared here, so they come from BaseActivity. onCreate assigns both from
 * MRApplication before any query runs.
 */
public class ProductionTransactionsReportDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "ID" extra, defaulting to 0 when it is absent. It serves as _id in
     * ProductionMaster, as MID in ProductionDetails, and as the ID extra for the print and update
     * screens.
     */
    int ID;
    Calendar cal;
    private View btnUpdate, btnPrint, btnShare;
    private View btnResync;
    /**
     * Lines cursor shared by setItemDetails and the adapter. Each refresh replaces it, and
     * onDestroy closes the last one.
     */
    private Cursor cr;
    private RecyclerView lvItems;
    /**
     * Stays null until the first setItemDetails call with a cursor. That call creates the adapter,
     * and later calls only swap its cursor.
     */
    private ProductionBOMItemListRecycleAdapter adapter = null;
    private TextView tvVchNo, tvVchDate, tvParty, tvItems, tvTotAmt;
    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;

    /**
     * The default of 2 holds only until onCreate replaces it with the company's currency decimals.
     */
    private int currencyNOD = 2;

    /**
     * Visibility is toggled on this container, not on btnUpdate itself.
     */
    private View viewUpdate;
    /**
     * onCreate overwrites this default with the "REQUEST" extra. Every switch in the class uses it
     * to decide what to load, print or open.
     */
    String Request = "PRODUCTION";
    /**
     * Picks a print activity from the code string returned by getDeviceServerId(). Which codes count depends on
     * whether getPrinterEnabled() equals "Yes" exactly; any other value, including a different case, uses the
     * second table. A code missing from the active table leaves intent null and only shows a
     * toast.
     */
    private void printActivity(boolean isProforma) {
        Intent intent = null;
        boolean isThirdPartyPrinter = dbUtils.getPrinterEnabled().equals("Yes");
        if (isThirdPartyPrinter) {
            // Several codes map to one screen. For example, 4, 5, 8 and 9 all open
            // PrintSOSunmiActivity, 13 and 14 open PrinterTVS58Activity, and 16 and 17 open
            // PrinterSewoo3InchActivity. Codes such as 15, 18 or 23 have no case here.
            switch (dbUtils.getDeviceServerId()) {
                case "1":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterEpsonTMP20Activity.class);
                    break;
                case "2":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterEpsonTMP80Activity.class);
                    break;
                case "3":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, BluetoothChat.class);
                    break;
                case "4":
                case "5":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrintSOSunmiActivity.class);
                    break;
                case "6":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrintSOSunmi.class);
                    break;
                case "7":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrintSOSunmi80mm.class);
                    break;
                case "8":
                case "9":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrintSOSunmiActivity.class);
                    break;
                case "10":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrintSOSunmi80Activity.class);
                    break;
                case "11":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterNgx2InchActivity.class);
                    break;
                case "12":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterNgx3InchActivity.class);
                    break;
                case "13":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterTVS58Activity.class);
                    break;
                case "14":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterTVS58Activity.class);
                    break;
                case "16":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterSewoo3InchActivity.class);
                    break;
                case "17":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterSewoo3InchActivity.class);
                    break;
                case "19":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, GprinterActivity.class);
                    break;
                case "20":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterBPOSBT80Activity.class);
                    break;
                case "22":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterBP02Activity.class);
                    break;
                case "25":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterRP82Activity.class);
                    break;
                case "27":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, ThermalPrinterActivity.class);
                    break;
            }

            if (intent != null) {
                // Both branches send the same four extras. FROM is fixed to "REPORT", and
                // ISESTIMATE carries the isProforma argument, which is false from the print
                // button.
                intent.putExtra("TYPE", Request);
                intent.putExtra("ID", ID);
                intent.putExtra("FROM", "REPORT");
                intent.putExtra("ISESTIMATE", isProforma);
                startActivity(intent);
            } else {
                Utils.showToast("Printer Not Configured", Toast.LENGTH_LONG);
            }
        } else {
            // Only 15, 18 and 23 are handled when the printer flag is not "Yes". Code 23 opens
            // PrinterRP82Activity, the screen that code 25 opens in the other table.
            switch (dbUtils.getDeviceServerId()) {
                case "15":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrintSOSunmiActivity.class);
                    break;
                case "18":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrintDocumentActivity.class);
                    break;
                case "23":
                    intent = new Intent(ProductionTransactionsReportDetailsActivity.this, PrinterRP82Activity.class);
                    break;

            }
            if (intent != null) {
                intent.putExtra("TYPE", Request);
                intent.putExtra("ID", ID);
                intent.putExtra("FROM", "REPORT");
                intent.putExtra("ISESTIMATE", isProforma);
                startActivity(intent);
            } else {
                // Unlike the other branch, this one builds its toast directly, with a different
                // message and the short duration.
                Toast.makeText(ProductionTransactionsReportDetailsActivity.this, "Printer not added", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Only "PRODUCTION" assigns a query, so any other Request leaves cr unchanged. An empty result
     * still goes to the adapter, so rows no longer present are cleared from the screen.
     */
    private void setItemDetails() {
        switch (Request) {
            case "PRODUCTION":
                // MID is aliased to _id so the cursor exposes an _id column. Unlike the master
                // query, this one has no CompanyId filter and matches only on MID.
                cr = db.rawQuery("SELECT MID as _id,PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate FROM ProductionDetails a WHERE MID=?", new String[]{String.valueOf(ID)});
                break;
        }
        if (cr != null) {
            if (adapter == null) {
                adapter = new ProductionBOMItemListRecycleAdapter(this, cr, "PRODUCTION");
                lvItems.setAdapter(adapter);
            } else {
                // The first load sets the adapter directly. Later loads post the cursor swap to
                // the list's message queue, so it runs after the current call returns rather than
                // during it.
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.changeCursor(cr);
                        lvItems.invalidate();
                    }
                });
            }
        }

    }
        /**
         * The master row is matched on both ID and the company value from getCompanyId(), so an ID from
         * another company shows no header.
         */
        private void setProductionReport () {
        Cursor cursor;
        // The code reads these columns by position: 1 VoucherNo, 2 VoucherDate, 3 PRDItemName, 4
        // PRDQty, 5 PRDUnit, 6 BOMName, 7 Status. Reordering the SELECT list changes what every
        // setText below shows.
        cursor = db.rawQuery("SELECT sm._id as ID,sm.VoucherNo,sm.VoucherDate,sm.PRDItemName,PRDQty,PRDUnit,BOMName,Status FROM ProductionMaster sm WHERE " +
                "sm._id=? AND sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first row is used, since _id identifies a single voucher.
                cursor.moveToPosition(0);
                tvVchNo.setText("# : " + cursor.getString(1));
                tvVchDate.setText(cursor.getString(2));
                // tvParty holds the produced item's name here, not a party.
                tvParty.setText("PRD ITEM : " + cursor.getString(3));
                // tvTotAmt shows the produced quantity and unit, not an amount. PRDQty is
                // formatted by MRApplication.decimal, and the unit is trimmed, so a unit stored as
                // "KG " appears as "KG" after the number.
                tvTotAmt.setText(MRApplication.decimal.format(cursor.getDouble(4)) + " " + cursor.getString(5).trim());
                tvItems.setText("BOM Name :" + cursor.getString(6));
                // Status 0 is the only state in which update can be offered. UP set to 1 shows it
                // directly. Otherwise ULT set to 1 leaves the choice to isLastVoucherId for this voucher. Every
                // other case hides it.
                if(cursor.getInt(7)==0){
                    if(userMenuSettings.UP==1) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    }else if(userMenuSettings.ULT==1) {
                        if(dbUtils.isLastVoucherId(Request,ID)) {
                            viewUpdate.setVisibility(View.VISIBLE);
                        }else {
                            viewUpdate.setVisibility(View.GONE);
                        }
                    }else {
                        viewUpdate.setVisibility(View.GONE);
                    }
                }else {
                    viewUpdate.setVisibility(View.GONE);
                }
                // Resync follows the opposite rule from update: it is visible exactly when Status
                // is not 0.
                if(cursor.getInt(7)==0){
                    btnResync.setVisibility(View.GONE);
                }else {
                    btnResync.setVisibility(View.VISIBLE);
                }
            }
            // This runs even when no master row matched, so the lines list is still reloaded by
            // MID. The header cursor is closed only after that.
            setItemDetails();
            cursor.close();
        }
    }
        /**
         * Builds the file name "Production_" plus the current epoch milliseconds plus ".pdf", and
         * looks up an email address from SalesMaster using this ID. A send chooser opens only if a
         * file with that exact name already exists in the share folder.
         */
        private void shareData () {
        File file;
        Calendar cal = Calendar.getInstance();
        String emailId ="",imageName ="MPOS2.O";
        switch (Request) {
            case "PRODUCTION":
                imageName = "Production_" +cal.getTimeInMillis()+".pdf";
                emailId = dbUtils.getEmailFromTable("SalesMaster",ID);
                break;
        }
        // From API 30 the public Documents directory is used. Older versions build the same
        // Documents/MPOS2.O/Share/ path under the external storage root.
        if(Build.VERSION.SDK_INT>=30){
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
        }else {
            file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file,imageName);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
            intent.putExtra(Intent.EXTRA_SUBJECT, " Share Invoice");
            // getUriForFile throws IllegalArgumentException when the authority or the file's
            // folder is not declared for that FileProvider in the manifest.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", file));
            startActivity(Intent.createChooser(intent, "Share Invoice"));
        }
    }
        @Override
        public void onClick (View v){
            // Handles only back, print and update. Print always passes false, so the print screen
            // receives ISESTIMATE false.
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btnPrint:
                    printActivity(false);
                    break;
                case R.id.btnUpdate:
                    Intent intent;
                    switch (Request) {
                        case "PRODUCTION":
                            // UPID and ID both carry this voucher's ID, and UPDATESTATUS 1 is
                            // passed along with them.
                            intent = new Intent(this, ProductionNewActivity.class);
                            intent.putExtra("UPID", ID);
                            intent.putExtra("UPDATESTATUS", 1);
                            intent.putExtra("ID", ID);
                            startActivity(intent);
                            break;
                    }
                    break;
            }
        }

        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // Only views and settings are set up here. Loading data is left to onResume, which
            // runs after this method and again each time the activity returns to the foreground.
            setContentView(R.layout.activity_production_transactions_report_details);
            db = MRApplication.db;
            dbUtils = MRApplication.dbUtils;
            cal = Calendar.getInstance();
            permissions = Utils.getApplicationFeatures();
            userMenuSettings = Utils.getUserSettings();

            currencyNOD = dbUtils.getCurrencyDecimals();

            tvVchNo = (TextView) findViewById(R.id.tvVchNo);
            tvVchDate = (TextView) findViewById(R.id.tvDate);
            tvItems = (TextView) findViewById(R.id.tvItems);
            tvTotAmt = (TextView) findViewById(R.id.tvTotalAmount);
            lvItems = (RecyclerView) findViewById(R.id.lvItems);
            btnUpdate = findViewById(R.id.btnUpdate);
            btnPrint = findViewById(R.id.btnPrint);
            btnShare = findViewById(R.id.btnShare);
            tvParty = (TextView) findViewById(R.id.tvSupplier);
            viewUpdate = findViewById(R.id.viewUpdate);
            btnResync = findViewById(R.id.btnReSync);

            ID = getIntent().getIntExtra("ID", 0);
            Request = getIntent().getStringExtra("REQUEST");
            // The title is the request type plus " REPORT", for example "PRODUCTION REPORT".
            getSupportActionBar().setTitle(Request+" REPORT");

            lvItems.setLayoutManager(new LinearLayoutManager(this));

            // The share button is hidden as soon as the screen is created, before its listener is
            // set.
            btnShare.setVisibility(View.GONE);
            btnUpdate.setOnClickListener(this);
            btnPrint.setOnClickListener(this);
            btnShare.setOnClickListener(this);
            btnResync.setOnClickListener(this);
        }

        @Override
        protected void onDestroy () {
            super.onDestroy();
            // Closes the last lines cursor held in cr. The header cursor is already closed within
            // setProductionReport.
            if (cr != null) cr.close();
        }

        @Override
        protected void onResume () {
            super.onResume();
            switch (Request) {
                case "PRODUCTION":
                    setProductionReport();
                    break;
            }
        }

    }
