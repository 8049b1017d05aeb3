/*
 * Shows one saved stock voucher and lets the user edit, print, share or re-upload it. The voucher
 * is a stock transfer, stock request, physical stock count or GRN/GRV, chosen by the REQUEST
 * extra, and its local _id arrives as the ID extra. onResume calls setStockInDetails, which picks
 * the master and details tables from Request, fills the header and item list, and stores
 * TransferType for onClick to use when choosing the edit screen. Resync goes through
 * sendTransaction, which runs the matching doSend method on executorService and posts the result
 * back through mainHandler. Share builds a PDF with one of the create...email methods and sends it
 * through a FileProvider URI.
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
import com.velletec.pos.sale.adapters.newmpos.StockInDetailsAdapter;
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
import com.velletec.pos.sale.sharepdf.CreateGRNGRVPDF;
import com.velletec.pos.sale.sharepdf.CreatePhysicalStockPDF;
import com.velletec.pos.sale.sharepdf.CreateStockRequestPDF;
import com.velletec.pos.sale.sharepdf.CreateStockTransferPDF;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import retrofit2.Response;

public class StockTransferDetailsActivity extends BaseActivity implements View.OnClickListener {

    ListView listView;
    /**
     * Stays null until the first details query returns rows; after that the same adapter is reused
     * and only its cursor is swapped.
     */
    StockInDetailsAdapter adapter = null;
    /**
     * Holds the latest details cursor so onDestroy can close it. Each onResume replaces it with a
     * fresh query.
     */
    Cursor cr;
    Calendar cal;
    TextView tvVchNo, tvVchDate, tvItems, tvSource;
    View btnUpdate, btnPrint, btnResync, btnShare, viewUpdate;
    /**
     * Local _id of the master row, used as _id in the master queries and as MID in the details
     * queries. It is 0 when the extra is absent.
     */
    int ID = 0;
    /**
     * The starting value is overwritten in onCreate by the REQUEST extra. This value decides the
     * tables, the visible buttons, the edit screen, the upload method and the PDF layout.
     */
    private String Request = "STOCKTRANSFER";
    /**
     * Starts as "TRANSFER" and is replaced by column 7 of the master row in setStockInDetails. If
     * no row matches, it keeps its previous value. onClick and the quantity column choice both
     * read it.
     */
    private String TransferType = "TRANSFER";
    /**
     * These are the stock-transfer tables by default. setStockInDetails swaps them for the
     * request, physical stock or GRN/GRV tables; any other Request value keeps these defaults.
     */
    private String MasterTable = "StockTransferMaster";
    private String DetailsTable = "StockTransferDetails";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transfer_details);

        // Points the inherited db and dbUtils at the application-wide instances that every query
        // in this class uses.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();

        // The layout ids do not match the roles. banktxnref shows the voucher number, banktxndate
        // the date, and fromGodown (below) the destination godown or the party.
        tvVchNo = (TextView) findViewById(R.id.banktxnref);
        tvVchDate = (TextView) findViewById(R.id.banktxndate);
        tvItems = (TextView) findViewById(R.id.titems);

        listView = (ListView) findViewById(R.id.listView);
        tvSource = (TextView) findViewById(R.id.fromGodown);

        // The view with id buttonDelete acts as the edit button; onClick opens an edit screen for
        // it and deletes nothing.
        btnUpdate = findViewById(R.id.buttonDelete);
        btnPrint = findViewById(R.id.btn_printdel);
        viewUpdate = findViewById(R.id.viewResync);
        btnResync = findViewById(R.id.buttonReSync);
        btnShare = findViewById(R.id.buttonShare);
        // The voucher's local _id. Nothing is loaded here; the first load happens in onResume.
        ID = getIntent().getIntExtra("ID", 0);

        // Every later branch compares this string with STOCKREQUEST, STOCKTRANSFER, PHYSICALSTOCK
        // or GRN/GRV.
        Request = getIntent().getStringExtra("REQUEST");

        // Share starts hidden and is shown again below only for the four known Request values.
        btnShare.setVisibility(View.GONE);
        // The update and resync buttons are always wired; whether they show depends on the record
        // status read in setStockInDetails.
        btnUpdate.setOnClickListener(this);
        btnResync.setOnClickListener(this);

        // Both arms end the same way for the four known values: print and share visible and wired.
        // Any other value hides print and leaves share hidden, so neither can be tapped.
        if (!Request.equals("GRN/GRV")) {
            if (Request.equals("STOCKREQUEST") || Request.equals("STOCKTRANSFER") || Request.equals("PHYSICALSTOCK") || Request.equals("GRN/GRV")) {
                btnPrint.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
                btnPrint.setOnClickListener(this);
                btnShare.setOnClickListener(this);
            } else
                btnPrint.setVisibility(View.GONE);
        }else{
            btnPrint.setVisibility(View.VISIBLE);
            btnPrint.setOnClickListener(this);

            btnShare.setVisibility(View.VISIBLE);
            btnShare.setOnClickListener(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor kept in cr is closed only here, when the screen is destroyed.
        if (cr != null)
            cr.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from the edit screen shows the changed
        // lines and the current upload status.
        setStockInDetails();
    }

    /**
     * Reads the voucher header and its lines for ID and shows them. It also decides which of
     * viewUpdate and btnResync is visible and stores TransferType for later clicks. Table names
     * are chosen first, so MasterTable and DetailsTable change as a side effect.
     */
    private void setStockInDetails() {
        Cursor cursor = null;
        String QTY = "";
        String dest = "";
        String TType = "TransferType";
        // STOCKREQUEST and PHYSICALSTOCK switch to their own tables, and STOCKTRANSFER or any
        // other value stays on the transfer tables. All three read the Godown column as the
        // destination. GRN/GRV reads Party instead.
        if (!Request.equals("GRN/GRV")) {
            if (Request.equals("STOCKREQUEST")) {
                MasterTable = "StockRequestMaster";
                DetailsTable = "StockRequestDetails";
                dest = "Godown";
            } else if (Request.equals("PHYSICALSTOCK")) {
                MasterTable = "PhysicalStockMaster";
                DetailsTable = "PhysicalStockDetails";
                dest = "Godown";
            }else {
                dest = "Godown";
            }
        }else {
            MasterTable = "GoodsReceiveNoteMaster";
            DetailsTable = "GoodsReceiveNoteDetails";
            dest = "Party";
            // The GRN/GRV query selects an empty literal named TransferType, so column 7 still
            // exists for every type and reads as an empty string there.
            TType = "'' as TransferType";
        }
        // Column positions used below: 0 _id, 1 VchId, 2 VoucherDate, 3 VoucherNo, 4 Godown or
        // Party, 5 ItemCount, 6 Status, 7 TransferType. The row must also belong to the current
        // company.
        cursor = db.rawQuery("SELECT pm._id,VchId as ID,VoucherDate as VoucherDate,VoucherNo," + dest + ",ItemCount,Status," + TType + " FROM " + MasterTable + " pm  WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first matching row is read. When nothing matches, the header views keep
                // their old text and the buttons keep their old visibility.
                cursor.moveToPosition(0);
                tvVchNo.setText("# " + cursor.getString(3));
                tvVchDate.setText(cursor.getString(2));
                tvItems.setText("Items : " + cursor.getInt(5));
                if(!Request.equals("GRN/GRV"))
                    tvSource.setText("Dest : " + cursor.getString(4));
                else
                    tvSource.setText("Party : " + cursor.getString(4));

                // Status 0 is the value that a successful upload replaces with 1. At 0,
                // viewUpdate is shown and btnResync hidden. Any other status does the reverse.
                if (cursor.getInt(6) == 0) {
                    viewUpdate.setVisibility(View.VISIBLE);
                    btnResync.setVisibility(View.GONE);
                } else {
                    viewUpdate.setVisibility(View.GONE);
                    btnResync.setVisibility(View.VISIBLE);
                }

                // The stored value drives both the quantity column chosen next and the edit screen
                // chosen in onClick. For GRN/GRV it is always empty.
                TransferType = cursor.getString(7);

            }
            cursor.close();
        }

        // Example: a transfer whose TransferType is REPLACE lists a.DQty as Qty, while one of type
        // TRANSFER or UNLOAD lists a.Qty.
        if (TransferType.equals("DAMAGETRANSFER") || TransferType.equals("REPLACE")) {
            QTY = "a.DQty";
        } else {
            QTY = "a.Qty";
        }

        // ItemID is used as both _id and ItemID; ItemCode is blank, mUnit repeats Unit, and cnt is
        // 0 on every row. Only MID is filtered, so the lines come from DetailsTable for this ID
        // whatever company they belong to.
        cursor = db.rawQuery("select ItemID as _id,a.ItemID,'' as ItemCode,a.ItemName," + QTY + " as Qty,Unit,Unit as mUnit,0 as cnt from " + DetailsTable + " a  WHERE MID=?", new String[]{String.valueOf(ID)});
        cr = cursor;

        // When the query returns no rows, the adapter is left as it was and the list keeps
        // whatever it showed before. Otherwise the first load creates the adapter and later loads
        // swap in the new cursor and redraw.
        if (cr != null && cr.getCount() > 0) {
            if (adapter == null) {
                adapter = new StockInDetailsAdapter(this, cr);
                listView.setAdapter(adapter);
            } else {
                adapter.changeCursor(cr);
                adapter.notifyDataSetChanged();
                listView.invalidate();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the four buttons by view id. Edit and resync are always wired, while share
        // and print are wired only for the known Request values set up in onCreate.
        switch (view.getId()) {
            case R.id.buttonDelete: {
                // The plain transfer edit screen is the default. It is used when none of the
                // checks below match, for example a STOCKTRANSFER of type TRANSFER, and then no
                // UPDATESTATUS extra is sent.
                Intent intent = new Intent(this, StockTransferUpdateActivity.class);
                // TransferType is tested before Request, so an UNLOAD or DAMAGETRANSFER type wins
                // over the request kind. REPLACE is tested last: a REPLACE row under STOCKREQUEST
                // still opens StockRequestActivity, and only a STOCKTRANSFER REPLACE reaches the
                // toast and returns.
                if (TransferType.equals("UNLOAD"))
                    intent = new Intent(this, StockUnloadUpdateActivity.class);
                else if (TransferType.equals("DAMAGETRANSFER")) {
                    intent = new Intent(this, StockDamageTransferActivity.class);
                    intent.putExtra("UPDATESTATUS", 1);
                } else if (Request.equals("STOCKREQUEST")) {
                    intent = new Intent(this, StockRequestActivity.class);
                    intent.putExtra("UPDATESTATUS", 1);
                } else if (Request.equals("PHYSICALSTOCK")) {
                    intent = new Intent(this, PhysicalStockActivity.class);
                    intent.putExtra("UPDATESTATUS", 1);
                } else if (Request.equals("GRN/GRV")) {
                    intent = new Intent(this, GoodsReceiveActivity.class);
                    intent.putExtra("UPDATESTATUS", 1);
                }else if (TransferType.equals("REPLACE")) {
                    Utils.showToast("Could not update here", 1);
                    return;
                }

                // Every edit screen receives the same Request and ID, so it can reload this
                // voucher from the same tables.
                intent.putExtra("REQUEST", Request);
                intent.putExtra("ID", ID);
                startActivity(intent);
            }
            break;
            case R.id.buttonReSync:
                // Uploads this voucher again whatever its current Status is; the doSend methods do
                // not filter on Status.
                sendStockTransferToServer();
                break;
            case R.id.buttonShare:
                // For the four known values this builds and shares the PDF. Any other value closes
                // the screen.
                if (Request.equals("STOCKREQUEST") || Request.equals("STOCKTRANSFER") || Request.equals("PHYSICALSTOCK") || Request.equals("GRN/GRV"))
                    shareData();
                else
                    finish();
                break;
            case R.id.btn_printdel:
                // Same rule as share: the four known values print, anything else closes the
                // screen.
                if (Request.equals("STOCKREQUEST") || Request.equals("STOCKTRANSFER") || Request.equals("PHYSICALSTOCK") || Request.equals("GRN/GRV"))
                    printActivity();
                else
                    finish();
                break;
        }
    }

    /**
     * Chooses a printer screen from dbUtils.getDeviceServerId() and passes it this voucher. Which
     * ids are accepted depends on whether printing is enabled. If no id matches, a "Printer not
     * added" toast is shown.
     */
    private void printActivity() {
        Intent intent = null;
        // The flag must equal the exact string "Yes". Any other value, including a different case,
        // takes the else branch at the bottom, where only id 18 can print.
        if (dbUtils.getPrinterEnabled().equals("Yes")) {
            // Several ids share a class: 4, 5, 8 and 9 open PrintSOSunmiActivity, 13 and 14 open
            // PrinterTVS58Activity, and 16 and 17 open PrinterSewoo3InchActivity. Ids with no
            // case, such as 15 or 18, leave intent null.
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
            }

            // Each printer screen gets the same four extras: the voucher kind as TYPE, the local
            // ID, FROM set to REPORT, and ISESTIMATE false.
            if (intent != null) {
                intent.putExtra("TYPE", Request);
                intent.putExtra("ID", ID);
                intent.putExtra("FROM", "REPORT");
                intent.putExtra("ISESTIMATE", false);
                startActivity(intent);
            } else {
                // Reached only when the first switch matched nothing. Id 18 opens the document
                // printer and id 23 opens the same RP82 screen as id 25; any other id ends in the
                // toast.
                switch (dbUtils.getDeviceServerId()) {
                    case "18":
                        intent = new Intent(this, PrintDocumentActivity.class);
                        break;
                    case "23":
                        intent = new Intent(this, PrinterRP82Activity.class);
                        break;
                }
                if (intent != null) {
                    intent.putExtra("TYPE", Request);
                    intent.putExtra("ID", ID);
                    intent.putExtra("FROM", "REPORT");
                    intent.putExtra("ISESTIMATE", false);
                    startActivity(intent);
                } else
                    Toast.makeText(this, "Printer not added", Toast.LENGTH_SHORT).show();
            }
        } else {
            // With printing disabled, only id 18 still gets a print screen; every other id shows
            // the toast.
            switch (dbUtils.getDeviceServerId()) {
                case "18":
                    intent = new Intent(this, PrintDocumentActivity.class);
                    break;
            }
            if (intent != null) {
                intent.putExtra("TYPE", Request);
                intent.putExtra("ID", ID);
                intent.putExtra("FROM", "REPORT");
                intent.putExtra("ISESTIMATE", false);
                startActivity(intent);
            } else
                Toast.makeText(this, "Printer not added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a PDF of this voucher and offers it through the system share sheet. The creator
     * method is called first, then the same file name is looked up under Documents/MPOS2.O/Share,
     * and the chooser opens only if that file exists.
     */
    private void shareData() {

        String subject;
        Calendar calendar = Calendar.getInstance();

        // This name is kept only in the default case, where no PDF is created. The four known
        // kinds replace it with a prefix plus the current epoch milliseconds, such as
        // StockTransfer_123456789.pdf, so each share gets a new name.
        String fileName = "MPOS2.O";
        switch (Request) {
            case "STOCKREQUEST":
                subject = "Share Stock Request";
                fileName = "StockRequest_" + calendar.getTimeInMillis() + ".pdf";
                // The creator methods catch and print their own exceptions. When one fails, no
                // file appears and the exists check below skips sharing without any message.
                createStockRequestemail(fileName);
                break;
            case "STOCKTRANSFER":
                subject = "Share Stock Transfer";
                fileName = "StockTransfer_" + calendar.getTimeInMillis() + ".pdf";
                createStockTransferemail(fileName);
                break;
            case "PHYSICALSTOCK":
                fileName = "PhysicalStock_" + calendar.getTimeInMillis() + ".pdf";
                createPhysicalStockemail(fileName);
                subject = "Share Physical Stock";
                break;
            case "GRN/GRV":
                fileName = "GRNGRV_" + calendar.getTimeInMillis() + ".pdf";
                createGRNGRVemail(fileName);
                subject = "Share GRN/GRV";
                break;
            default:
                subject = "Share";
                break;
        }
        File file;
        // From API 30 the public Documents directory is asked for directly. Older versions build
        // the same Documents/MPOS2.O/Share path under the external storage root. Both paths must
        // match where the PDF classes write for the exists check to succeed.
        if (Build.VERSION.SDK_INT >= 30) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/"), fileName);
        } else {

            file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/", fileName);
        }
        // Creates the Share folder when it is missing; the file itself is not created here.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        // If the file is absent, for example in the default case or after a PDF error, the method
        // returns without feedback.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            // The recipient list holds a single empty address, so the mail app opens with no
            // recipient filled in.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // getUriForFile needs this authority to be declared as a FileProvider in the manifest
            // with a path covering the Share folder; otherwise it throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share Invoice"));
        }
    }

    private void sendStockTransferToServer() {
        // Every branch below ends in the same sendTransaction call, which does its own dispatch on
        // Request. Without a network only the toast is shown.
        if (Utils.isNetworkAvailable()) {
            if (!Request.equals("GRN/GRV")) {
                if(Request.equals("STOCKREQUEST"))
                    sendTransaction();
                else if(Request.equals("PHYSICALSTOCK"))
                    sendTransaction();
                else
                    sendTransaction();
            }else
                sendTransaction();
        } else
            Utils.showToast("No Network Connection", Toast.LENGTH_LONG);
    }

    // uploads the stock transfer, sent or not, with its details and marks it as sent
    private boolean doSendStockTransfer() {
        // Declared outside the try so the finally block can close it whether the query, the
        // request building or the network call ends the method.
        Cursor crVM = null;
        try {
            // This selects the row, sent or not, that belongs to the current company and user and
            // has this screen's _id, so resync sends an uploaded record again. The aliases
            // (AndroidId, ToGodown, OrderStatus) become request keys unchanged. The ifnull
            // defaults send 'No' or 0 instead of an empty value.
            crVM = MRApplication.db.rawQuery("SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,ItemCount,Godown as ToGodown,fromGodown,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,TransferType,ifnull(isReplace,'No') as isReplace,ifnull(RPMID,0) as RPMID,ifnull(LID,0) as LID,ifnull(LNAME,'') as LNAME,ifnull(CancelStatus,'No') as CancelStatus FROM StockTransferMaster WHERE CompanyId=? and UserId=? and _id=? Order by _id",
                    new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});
            if (crVM != null) {
                if (crVM.getCount() > 0) {
                    APIRequest request;
                    List<Map<String, String>> detailsList;
                    Cursor crVD;

                    // The loop runs once per matching master row and returns true at the first
                    // upload the server accepts. If every row fails, it ends and returns false.
                    for (int i = 0; i < crVM.getCount(); i++) {
                        crVM.moveToPosition(i);
                        detailsList = new ArrayList<>();
                        detailsList.clear();

                        // A fresh request per master row. The type string tells the server which
                        // handler applies; the customer, company and user ids are added next.
                        request = new APIRequest("");
                        request.put("type", "Android_MPOS_StockTransferMasterNew");

                        // Details are matched by MID against column 0, the row's _id aliased as
                        // AndroidId.
                        crVD = MRApplication.db.rawQuery("SELECT * FROM StockTransferDetails WHERE MID=?", new String[]{crVM.getString(0)});
                        request.put("customerId", MRApplication.dbUtils.getCustomerId());
                        request.put("companyId", MRApplication.dbUtils.getCompanyId());
                        request.put("userId", MRApplication.dbUtils.getAppUser());

                        // Every master column is sent under its alias as key, with NULL sent as an
                        // empty string. Changing an alias in the query therefore changes the key
                        // the server receives.
                        String[] columnNames = crVM.getColumnNames();
                        for (String columnName : columnNames) {
                            request.put(columnName, crVM.getString(crVM.getColumnIndexOrThrow(columnName)) == null ? "" : crVM.getString(crVM.getColumnIndexOrThrow(columnName)));
                        }

                        detailsList.clear();
                        if (crVD != null) {
                            Map<String, String> detailsMap;
                            if (crVD.getCount() > 0) {
                                for (int j = 0; j < crVD.getCount(); j++) {
                                    crVD.moveToPosition(j);
                                    detailsMap = new LinkedHashMap<>();

                                    // SELECT * sends every details column, so a column added to
                                    // StockTransferDetails is uploaded without any change here.
                                    String[] columnNames1 = crVD.getColumnNames();
                                    for (String s : columnNames1) {
                                        // The eight quantity columns, including the damaged-stock
                                        // ones, are formatted through MRApplication.decimal, and
                                        // NULL becomes "0.0". All other columns are sent as text,
                                        // with NULL as "".
                                        switch (s) {
                                            case "Qty":
                                            case "EQty":
                                            case "DQty":
                                            case "EDQty":
                                            case "ConvQty":
                                            case "DConvQty":
                                            case "AConvQty":
                                            case "ADConvQty":
                                                detailsMap.put(s, crVD.getString(crVD.getColumnIndexOrThrow(s)) == null ? "0.0" : MRApplication.decimal.format(crVD.getDouble(crVD.getColumnIndexOrThrow(s))));
                                                break;
                                            default:
                                                detailsMap.put(s, crVD.getString(crVD.getColumnIndexOrThrow(s)) == null ? "" : crVD.getString(crVD.getColumnIndexOrThrow(s)));
                                                break;
                                        }
                                    }
                                    detailsList.add(detailsMap);
                                }
                            }
                            crVD.close();
                        }
                        // The lines travel as one JSON array string under "details", each element
                        // a map keeping the column order of the details cursor.
                        request.put("details", new Gson().toJson(detailsList));
                        // execute() blocks until the server answers, which is why sendTransaction
                        // runs this method on executorService and not on the main thread.
                        Response<APIResponse> response = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), request).execute();
                        if (response != null && response.isSuccessful()) {
                            APIResponse responseBody = response.body();
                            if (responseBody != null) {
                                if (responseBody.d.isSuccess()) {
                                    // Status becomes 1 only after an HTTP success with a non-null
                                    // body whose isSuccess() is true. The row updated is the _id
                                    // carried in the response's ID, not the screen's ID field.
                                    MRApplication.db.execSQL("UPDATE StockTransferMaster SET Status=1 WHERE _id=?",
                                            new String[]{String.valueOf(responseBody.d.ID)});
                                    return true;
                                }
                            }
                        }
                    }
                }
                crVM.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (crVM != null)
                crVM.close();
        }
        return false;
    }

    // uploads the stock request, sent or not, with its details and marks it as sent
    private boolean doSendStockRequest() {
        Cursor crVM = null;
        try {
            // Same shape as the transfer upload, with fewer master columns: there is no isReplace,
            // RPMID, LID, LNAME or CancelStatus, and no ifnull defaults.
            crVM = MRApplication.db.rawQuery("SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,ItemCount,Godown as ToGodown,fromGodown,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,TransferType"
                            + " FROM StockRequestMaster WHERE CompanyId=? and UserId=? and _id=? Order by _id",
                    new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});
            if (crVM != null) {
                if (crVM.getCount() > 0) {
                    APIRequest request;
                    List<Map<String, String>> detailsList;
                    Cursor crVD;

                    for (int i = 0; i < crVM.getCount(); i++) {
                        crVM.moveToPosition(i);
                        detailsList = new ArrayList<>();
                        detailsList.clear();

                        request = new APIRequest("");
                        request.put("type", "Android_MPOS_StockRequestMasterNew");

                        // The lines come from StockRequestDetails by the same MID-to-_id link.
                        crVD = MRApplication.db.rawQuery("SELECT * FROM StockRequestDetails WHERE MID=?", new String[]{crVM.getString(0)});
                        request.put("customerId", MRApplication.dbUtils.getCustomerId());
                        request.put("companyId", MRApplication.dbUtils.getCompanyId());
                        request.put("userId", MRApplication.dbUtils.getAppUser());

                        String[] columnNames = crVM.getColumnNames();
                        for (String columnName : columnNames) {
                            request.put(columnName, crVM.getString(crVM.getColumnIndexOrThrow(columnName)) == null ? "" : crVM.getString(crVM.getColumnIndexOrThrow(columnName)));
                        }

                        detailsList.clear();
                        if (crVD != null) {
                            Map<String, String> detailsMap;
                            if (crVD.getCount() > 0) {
                                for (int j = 0; j < crVD.getCount(); j++) {
                                    crVD.moveToPosition(j);
                                    detailsMap = new LinkedHashMap<>();

                                    String[] columnNames1 = crVD.getColumnNames();
                                    for (String s : columnNames1) {
                                        // Only four quantity columns get decimal formatting here;
                                        // a request has no damaged-quantity columns in this list.
                                        switch (s) {
                                            case "Qty":
                                            case "EQty":
                                            case "ConvQty":
                                            case "AConvQty":
                                                detailsMap.put(s, crVD.getString(crVD.getColumnIndexOrThrow(s)) == null ? "0.0" : MRApplication.decimal.format(crVD.getDouble(crVD.getColumnIndexOrThrow(s))));
                                                break;
                                            default:
                                                detailsMap.put(s, crVD.getString(crVD.getColumnIndexOrThrow(s)) == null ? "" : crVD.getString(crVD.getColumnIndexOrThrow(s)));
                                                break;
                                        }
                                    }
                                    detailsList.add(detailsMap);
                                }
                            }
                            crVD.close();
                        }
                        request.put("details", new Gson().toJson(detailsList));
                        // This is a blocking call like the transfer upload, sent under the
                        // StockRequestMasterNew type.
                        Response<APIResponse> response = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), request).execute();
                        if (response != null && response.isSuccessful()) {
                            APIResponse responseBody = response.body();
                            if (responseBody != null) {
                                if (responseBody.d.isSuccess()) {
                                    // Marks the StockRequestMaster row named in the response as
                                    // sent.
                                    MRApplication.db.execSQL("UPDATE StockRequestMaster SET Status=1 WHERE _id=?",
                                            new String[]{String.valueOf(responseBody.d.ID)});
                                    return true;
                                }
                            }
                        }
                    }
                }
                crVM.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (crVM != null)
                crVM.close();
        }
        return false;
    }

    // uploads the physical stock, sent or not, with its details and marks it as sent
    private boolean doSendPhysicalStock() {
        Cursor crVM = null;
        try {
            // The master columns and aliases are the same as in the stock request upload, read
            // from PhysicalStockMaster.
            crVM = MRApplication.db.rawQuery("SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,ItemCount,Godown as ToGodown,fromGodown,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,TransferType"
                            + " FROM PhysicalStockMaster WHERE CompanyId=? and UserId=? and _id=? Order by _id",
                    new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});
            if (crVM != null) {
                if (crVM.getCount() > 0) {
                    APIRequest request;
                    List<Map<String, String>> detailsList;
                    List<Map<String, String>> batchList;
                    Cursor crVD;

                    for (int i = 0; i < crVM.getCount(); i++) {
                        crVM.moveToPosition(i);
                        detailsList = new ArrayList<>();
                        // This list is created on each pass but never filled or sent; only
                        // detailsList goes into the request.
                        batchList = new ArrayList<>();
                        detailsList.clear();

                        request = new APIRequest("");
                        request.put("type", "Android_MPOS_PhysicalStockMasterNew");

                        crVD = MRApplication.db.rawQuery("SELECT * FROM PhysicalStockDetails WHERE MID=?", new String[]{crVM.getString(0)});
                        request.put("customerId", MRApplication.dbUtils.getCustomerId());
                        request.put("companyId", MRApplication.dbUtils.getCompanyId());
                        request.put("userId", MRApplication.dbUtils.getAppUser());

                        String[] columnNames = crVM.getColumnNames();
                        for (String columnName : columnNames) {
                            request.put(columnName, crVM.getString(crVM.getColumnIndexOrThrow(columnName)) == null ? "" : crVM.getString(crVM.getColumnIndexOrThrow(columnName)));
                        }

                        detailsList.clear();
                        if (crVD != null) {
                            Map<String, String> detailsMap;
                            if (crVD.getCount() > 0) {
                                for (int j = 0; j < crVD.getCount(); j++) {
                                    crVD.moveToPosition(j);
                                    detailsMap = new LinkedHashMap<>();

                                    String[] columnNames1 = crVD.getColumnNames();
                                    for (String s : columnNames1) {
                                        // Formatting and NULL handling match the stock request
                                        // upload, with four quantity columns.
                                        switch (s) {
                                            case "Qty":
                                            case "EQty":
                                            case "ConvQty":
                                            case "AConvQty":
                                                detailsMap.put(s, crVD.getString(crVD.getColumnIndexOrThrow(s)) == null ? "0.0" : MRApplication.decimal.format(crVD.getDouble(crVD.getColumnIndexOrThrow(s))));
                                                break;
                                            default:
                                                detailsMap.put(s, crVD.getString(crVD.getColumnIndexOrThrow(s)) == null ? "" : crVD.getString(crVD.getColumnIndexOrThrow(s)));
                                                break;
                                        }
                                    }
                                    detailsList.add(detailsMap);
                                }
                            }
                            crVD.close();
                        }
                        request.put("details", new Gson().toJson(detailsList));
                        // A blocking call under the PhysicalStockMasterNew type.
                        Response<APIResponse> response = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), request).execute();
                        if (response != null && response.isSuccessful()) {
                            APIResponse responseBody = response.body();
                            if (responseBody != null) {
                                if (responseBody.d.isSuccess()) {
                                    // Marks the PhysicalStockMaster row named in the response as
                                    // sent.
                                    MRApplication.db.execSQL("UPDATE PhysicalStockMaster SET Status=1 WHERE _id=?",
                                            new String[]{String.valueOf(responseBody.d.ID)});
                                    return true;
                                }
                            }
                        }
                    }
                }
                crVM.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (crVM != null)
                crVM.close();
        }
        return false;
    }

    // uploads the GRN/GRV, sent or not, with its details and stores the server id it was given
    private boolean doSendGRNGRV() {
        Cursor crVM = null;
        try {
            // The GRN/GRV master differs from the others: it sends party, address, contact, GSTIN
            // and state fields. Status goes out as GRVStatus and VoucherAmount defaults to 0.
            // GSTIN, State and partyParent are renamed to PartyGSTIN, PartyState and LEDGERPARENT.
            crVM = MRApplication.db.rawQuery("SELECT _id  as AndroidId,VchId,VoucherNo,VoucherDate,ItemCount,PartyID,Party,Address"
                            + ",Address2,Address3,Email,Mob,ifnull(VoucherAmount,0) as VoucherAmount,Status as GRVStatus,Narration,Lattitude,Longitude,accuracy"
                            + ",GSTIN as PartyGSTIN,State as PartyState,partyParent as LEDGERPARENT,Prefix,Suffix,VoucherNumber,Godown,TripId,VisitId,ifnull(PINCode,'') as PINCode"
                            + " FROM GoodsReceiveNoteMaster WHERE CompanyId=? and UserId=? and _id =? Order by _id",
                    new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});
            if (crVM != null) {
                if (crVM.getCount() > 0) {
                    APIRequest request;
                    List<Map<String, String>> detailsList;
                    Cursor crVD;

                    for (int i = 0; i < crVM.getCount(); i++) {
                        crVM.moveToPosition(i);
                        detailsList = new ArrayList<>();
                        detailsList.clear();

                        request = new APIRequest("");
                        request.put("type", "Android_MPOS_GRNGRVMaster");

                        crVD = MRApplication.db.rawQuery("SELECT * FROM GoodsReceiveNoteDetails WHERE MID=?", new String[]{crVM.getString(0)});
                        request.put("customerId", MRApplication.dbUtils.getCustomerId());
                        request.put("companyId", MRApplication.dbUtils.getCompanyId());
                        request.put("userId", MRApplication.dbUtils.getAppUser());

                        String[] columnNames = crVM.getColumnNames();
                        for (String columnName : columnNames) {
                            request.put(columnName, crVM.getString(crVM.getColumnIndexOrThrow(columnName)) == null ? "" : crVM.getString(crVM.getColumnIndexOrThrow(columnName)));
                        }

                        detailsList.clear();
                        if (crVD != null) {
                            Map<String, String> detailsMap;
                            if (crVD.getCount() > 0) {
                                for (int j = 0; j < crVD.getCount(); j++) {
                                    crVD.moveToPosition(j);
                                    detailsMap = new LinkedHashMap<>();

                                    String[] columnNames1 = crVD.getColumnNames();
                                    for (String s : columnNames1) {
                                        // The six quantity columns here are formatted directly,
                                        // without the NULL-to-"0.0" check the other uploads use.
                                        // Every other column follows the usual NULL-to-"" rule.
                                        switch (s) {
                                            case "Qty":
                                            case "eneteredQty":
                                            case "ConvQty":
                                            case "AConvQty":
                                            case "SEQty":
                                            case "TConvQty":
                                                detailsMap.put(s, MRApplication.decimal.format(crVD.getDouble(crVD.getColumnIndexOrThrow(s))));
                                                break;
                                            default:
                                                detailsMap.put(s, crVD.getString(crVD.getColumnIndexOrThrow(s)) == null ? "" : crVD.getString(crVD.getColumnIndexOrThrow(s)));
                                                break;
                                        }
                                    }
                                    detailsList.add(detailsMap);
                                }
                            }
                            crVD.close();
                        }

                        request.put("details", new Gson().toJson(detailsList));
                        // This upload uses apiCommonRequestWithServerID, whose response is read
                        // below for a ServerID as well as the local ID.
                        Response<APIResponse> response = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), request).execute();
                        if (response != null && response.isSuccessful()) {
                            APIResponse responseBody = response.body();
                            if (responseBody != null) {
                                if (responseBody.d.isSuccess()) {
                                    // Together with Status 1, the ServerID from the response is
                                    // written into UploadedServerID of the row named by the
                                    // response's ID.
                                    MRApplication.db.execSQL("UPDATE GoodsReceiveNoteMaster SET Status=1,UploadedServerID=" + responseBody.d.ServerID + " WHERE _id=?",
                                            new String[]{String.valueOf(responseBody.d.ID)});
                                    return true;
                                }
                            }
                        }
                    }
                }
                crVM.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (crVM != null)
                crVM.close();
        }
        return false;
    }

    /**
     * Starts the upload that matches Request on a background thread. It returns at once, and the
     * dialog opened here is closed only when onSendTransactionPostExecute runs.
     */
    public void sendTransaction() {
        // The dialog stays up for the whole upload and is hidden in onSendTransactionPostExecute.
        showProgressDialog("Uploading......");
        switch (Request) {
            case "STOCKREQUEST":
                // Each case follows the same pattern: run the blocking upload on executorService,
                // then post its boolean to mainHandler so the toast and dialog are handled on the
                // main thread.
                executorService.submit(() -> {
                    final boolean isSuccess = doSendStockRequest();
                    mainHandler.post(() -> onSendTransactionPostExecute(isSuccess));
                });
                break;
            case "PHYSICALSTOCK":
                executorService.submit(() -> {
                    final boolean isSuccess = doSendPhysicalStock();
                    mainHandler.post(() -> onSendTransactionPostExecute(isSuccess));
                });
                break;
            case "GRN/GRV":
                executorService.submit(() -> {
                    final boolean isSuccess = doSendGRNGRV();
                    mainHandler.post(() -> onSendTransactionPostExecute(isSuccess));
                });
                break;
            // STOCKTRANSFER and any value not listed above are sent as stock transfers.
            default:
                executorService.submit(() -> {
                    final boolean isSuccess = doSendStockTransfer();
                    mainHandler.post(() -> onSendTransactionPostExecute(isSuccess));
                });
        }
    }

    /**
     * Runs on the main thread after an upload. It shows a success message naming the voucher kind
     * or "Upload Failed", then closes the progress dialog. The header and buttons are not reloaded
     * here, so the Status shown changes only at the next onResume.
     */
    private void onSendTransactionPostExecute(boolean isSuccess) {
        if (isSuccess)
            Utils.showToast(Request.equals("STOCKREQUEST") ? "Upload Stock Request Successfully" : Request.equals("PHYSICALSTOCK")?"Upload Physical Stock Successfully" : Request.equals("GRN/GRV")?"Upload GRN/GRV Successfully":"Upload Stock Transfer Successfully", Toast.LENGTH_LONG);
        else
            Utils.showToast("Upload Failed", Toast.LENGTH_LONG);

        hideProgressDialog();
    }

    /**
     * Gathers the company, header and line cursors for this transfer and passes them to
     * CreateStockTransferPDF, which receives the file name chosen in shareData. Any exception is
     * printed and swallowed, and shareData then finds no file.
     */
    private void createStockTransferemail(String fileName) {
        try {
            Cursor crCompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            Cursor crCompanyB2C = crCompany;
            // When godown addresses are to be printed, the company row is replaced by a join in
            // which each godown field overrides the company field wherever it is not NULL. The
            // godown is dbUtils.getGodown(), matched without regard to case. If no godown row
            // matches, this cursor is empty.
            if (dbUtils.isPrintGodownAddress())
                crCompanyB2C = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3" +
                        ",ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType" +
                        ",ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State" +
                        ",isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear" +
                        ",IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo" +
                        " FROM GodownMaster as gm " +
                        " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                        " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
            // The header is read with the date reformatted as day-month-year and the time as
            // hours:minutes, both taken from VoucherDate.
            Cursor crSTM = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // The lines include both normal quantities (Qty, EQty, Unit) and damaged quantities
            // (DQty, EDQty, DUnit) for the PDF.
            Cursor crSTD = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            // The plain company cursor is closed only when the godown query replaced it; otherwise
            // that same cursor goes to the PDF.
            if (crCompanyB2C != crCompany)
                crCompany.close();
            // The three cursors are handed over and not closed here.
            new CreateStockTransferPDF(this, crCompanyB2C, crSTM, crSTD, fileName);
        } catch (Exception e) {
            System.out.println("Crash  :" + e);
        }
    }

    private void createGRNGRVemail(String fileName) {
        try {
            // Same company and godown selection as the transfer PDF, feeding CreateGRNGRVPDF.
            Cursor crCompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            Cursor crCompanyB2C = crCompany;
            if (dbUtils.isPrintGodownAddress())
                crCompanyB2C = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3" +
                        ",ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType" +
                        ",ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State" +
                        ",isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear" +
                        ",IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo" +
                        " FROM GodownMaster as gm " +
                        " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                        " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
            // The GRN/GRV header carries the party, its three address lines (NULL turned into ""),
            // email, mobile, GSTIN and state instead of godown fields.
            Cursor crSTM = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Narration,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State from GoodsReceiveNoteMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Lines are read with entered and converted quantities plus the QtyString column.
            Cursor crSTD = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit,ConvQty,AConvQty,QtyString from GoodsReceiveNoteDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            if (crCompanyB2C != crCompany)
                crCompany.close();
            // A failure in any query or in the PDF class ends in the catch below with only a
            // printed message.
            new CreateGRNGRVPDF(this, crCompanyB2C, crSTM, crSTD, fileName);
        } catch (Exception e) {
            System.out.println("Crash  :" + e);
        }
    }

    /**
     * Same pattern for a stock request: company or godown address, header, lines, then
     * CreateStockRequestPDF.
     */
    private void createStockRequestemail(String fileName) {
        try {
            Cursor crCompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            Cursor crCompanyB2C = crCompany;
            if (dbUtils.isPrintGodownAddress())
                crCompanyB2C = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3" +
                        ",ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType" +
                        ",ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State" +
                        ",isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear" +
                        ",IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo" +
                        " FROM GodownMaster as gm " +
                        " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                        " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
            // The header columns match the transfer PDF, read from StockRequestMaster.
            Cursor crSTM = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockRequestMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Request lines carry converted quantities and QtyString instead of damaged
            // quantities.
            Cursor crSTD = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,ConvQty,AConvQty,QtyString from StockRequestDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            if (crCompanyB2C != crCompany)
                crCompany.close();
            // Errors here, as in the other builders, are printed and leave shareData without a
            // file to share.
            new CreateStockRequestPDF(this, crCompanyB2C, crSTM, crSTD, fileName);
        } catch (Exception e) {
            System.out.println("Crash  :" + e);
        }
    }

    /**
     * Same pattern for a physical stock count, ending in CreatePhysicalStockPDF.
     */
    private void createPhysicalStockemail(String fileName) {
        try {
            Cursor crCompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            Cursor crCompanyB2C = crCompany;
            if (dbUtils.isPrintGodownAddress())
                crCompanyB2C = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3" +
                        ",ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType" +
                        ",ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State" +
                        ",isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear" +
                        ",IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo" +
                        " FROM GodownMaster as gm " +
                        " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                        " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
            // Header columns match the request PDF, read from PhysicalStockMaster for this
            // company.
            Cursor crSTM = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from PhysicalStockMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Physical stock lines use the same column list as request lines.
            Cursor crSTD = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,ConvQty,AConvQty,QtyString from PhysicalStockDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            if (crCompanyB2C != crCompany)
                crCompany.close();
            // The cursors and file name are handed to the physical stock PDF class, and the
            // cursors stay open here.
            new CreatePhysicalStockPDF(this, crCompanyB2C, crSTM, crSTD, fileName);
        } catch (Exception e) {
            System.out.println("Crash  :" + e);
        }
    }

}
