/*
 * Shows the details of one ledger statement voucher handed in through the launching intent, and
 * lets the user print it. onCreate reads the voucher and fills the header fields. If the network
 * is up, it fetches that voucher's item and ledger rows on a background thread and writes them
 * into two local tables, replacing whatever they held. When the fetch ends, the main thread fills
 * the screen from those tables. Receipt, Payment and Journal vouchers get a ledger list with debit
 * and credit columns; other types get an item list plus subtotal and ledger amounts. Printing
 * passes the voucher to a printer screen chosen by the device setting.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.LedgerStatementItemDetailsAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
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
import com.velletec.pos.sale.printers.rugtek.PrinterBP02Activity;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sewoo.PrinterSewoo3InchActivity;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi80mm;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmi80Activity;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmiActivity;
import com.velletec.pos.sale.printers.thermalprinter.ThermalPrinterActivity;
import com.velletec.pos.sale.printers.tvs.PrinterTVS58Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class LedgerStatementDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvVchNote, tvVchNo,tvVchDate,tvVchAmt,tvXQty,tvNarration;
    private View btnCancel,XField;
    private LinearLayout llTaxField,llTaxField2;
    private LayoutInflater minFlater;
    private LedgerStatementItemDetailsAdapter adapter = null;
    private LedgerStatementData data;
    /**
     * Voucher id read from the intent extra "SERVERID" (0 when absent). Every local query below
     * filters on it as ServerMID.
     */
    private int ServerId;
    private String LNAME;
    private ListView listView;
    /**
     * Label-to-amount rows shown under the item list. Insertion order is kept, so "Subtotal", put
     * first in setLedgerDetails, always shows at the top.
     */
    private LinkedHashMap<String, Double> ledger = null;
    private View btnPrinter;
    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;
    private View ViewVchTypeField1,ViewVchTypeField2;
    /**
     * Decimal places used to build format strings. For example, 2 gives "%.2f", so 12.5 shows as
     * "12.50". It is replaced in onCreate before any amount is formatted.
     */
    private int currencyNOD=2;
    @Override
    public void onClick(View v) {
        // Compares view identity, so only the two views this activity registered on trigger an
        // action.
        if (v == btnCancel) {
            finish();
        } else if (v== btnPrinter) {
            printData();
        }
    }

    /**
     * Runs on the worker thread started in getLedgerStatementDetails. It returns the item rows on
     * success. It returns null on an HTTP failure, an empty body, an unsuccessful result or an
     * IOException, and in those cases both tables are left untouched.
     */
    private ArrayList<Object> doGetLedgerStatementDetails(){
        APIRequest Rdata = new APIRequest("");
        Rdata.put("type", "Android_MPOS_GetLedgerStatementDetailsWithServerId1");
        Rdata.put("customerId", dbUtils.getCustomerId());
        Rdata.put("companyId", dbUtils.getCompanyId());
        Rdata.put("ServerMasterId", String.valueOf(ServerId));
        Call<APIResponse> call = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), Rdata);

        try {
            Response<APIResponse> response = call.execute();
            if (response.isSuccessful() && response.body()!=null) {
                if(response.body().d.isSuccess()) {
                    // DATA must hold at least two lists: item rows at index 0 and ledger rows at
                    // index 1.
                    ArrayList<Object> a = response.body().d.DATA.get(0);
                    ArrayList<Object> b = response.body().d.DATA.get(1);
                    ContentValues cv=new ContentValues();
                    // Both tables are emptied before inserting, so they hold only the most
                    // recently fetched voucher's rows.
                    db.delete("LedgerStatementItemDetails", null, null);
                    db.delete("LedgerStatementLedgerDetails", null, null);
                    if (a!=null && a.size()>0) {
                        for (int i = 0; i < a.size(); i++) {
                            // Each row arrives as a Gson map. Every key becomes a column name and
                            // every value is stored as trimmed text, with null becoming an empty
                            // string.
                            LinkedTreeMap itemRow = (LinkedTreeMap) a.get(i);
                            if(itemRow==null || itemRow.size()==0) continue;
                            // cv is reused across rows. Clearing it keeps columns from an earlier
                            // row from leaking into a row that lacks them.
                            cv.clear();
                            for (Object key : itemRow.keySet()) {
                                cv.put(key.toString().trim(), (itemRow.get(key)==null) ? "" : itemRow.get(key).toString().trim());
                            }
                            db.insert("LedgerStatementItemDetails", null, cv);
                        }
                    }

                    if (b!=null && b.size()>0) {
                        for (int i = 0; i < b.size(); i++) {
                            LinkedTreeMap itemRow = (LinkedTreeMap) b.get(i);
                            if(itemRow==null || itemRow.size()==0) continue;
                            cv.clear();
                            for (Object key : itemRow.keySet()) {
                                cv.put(key.toString().trim(), (itemRow.get(key)==null) ? "" : itemRow.get(key).toString().trim());
                            }
                            db.insert("LedgerStatementLedgerDetails", null, cv);
                        }
                    }
                    // Only the item list is returned; the ledger rows are reachable only through
                    // the local table.
                    return a;
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void fillStatementDetails() {
        // Uses the same case-sensitive voucher-type test as setStatementDetails. The two must
        // agree so the container being filled is the one made visible.
        if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment")|| data.VchTypeMain.equals("Journal")){
            setAccountingLedgerDetails();
        }else{
            setItemDetails();
            setLedgerDetails();
        }
    }

    private void getLedgerStatementDetails() {
        // A new single-thread executor is made per fetch. Calling shutdown right after submit
        // still lets the queued task run, then releases the thread. The main-looper handler moves
        // the UI work back to the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.submit(() -> {
            ArrayList<Object> result = doGetLedgerStatementDetails();
            handler.post(() -> onGetLedgerStatementDetailsPostExecute(result));
        });
        executor.shutdown();
    }

    private Double getSubTotal() {
        // Adds up Amount over this voucher's item rows, treating null as 0. When nothing matches,
        // SUM still yields one row, so count is 1 and the value comes from that row.
        Cursor c = db.rawQuery("select SUM(ifnull(Amount,0)) as Sum  from LedgerStatementItemDetails  WHERE ServerMID=? ",new String[]{String.valueOf(ServerId)});
        double Amount = 0.0d;
        if (c != null) {
            if (c.getCount()>0) {
                c.moveToPosition(0);
                Amount=c.getDouble(0);
            }
            c.close();
        }
        return Amount;
    }

    private void onGetLedgerStatementDetailsPostExecute(ArrayList<Object> result) {
        // Runs whether or not the fetch succeeded, so the screen is filled from whatever rows the
        // tables hold for ServerId at that moment.
        hideProgressDialog();
        fillStatementDetails();
    }

    private void printData() {
      // When printing is enabled, the device id selects from the larger set of printer screens.
      // Otherwise only ids "15" and "23" lead to a printer screen.
      if (dbUtils.getPrinterEnabled().equals("Yes")) {
          Intent i = null;
          switch (dbUtils.getDeviceServerId()) {
              case "1": //EPSON TM P20
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterEpsonTMP20Activity.class);
                  break;
              case "2": //EPSON TM P80
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterEpsonTMP80Activity.class);
                  break;
              case "3": //IPRINT
                  i=new Intent(LedgerStatementDetailsActivity.this, BluetoothChat.class);
                  break;
              case "4"://IMIN
              case "5":
                  i=new Intent(LedgerStatementDetailsActivity.this, PrintSOSunmiActivity.class);
                  break;
              case "6": //SUNMI 58mm
                  i=new Intent(LedgerStatementDetailsActivity.this, PrintSOSunmi.class);
                  break;
              case "7": //SUNMI 80mm
                  i=new Intent(LedgerStatementDetailsActivity.this, PrintSOSunmi80mm.class);
                  break;
              case "8": //SUNMI 58mm WITH MAC
                  i=new Intent(LedgerStatementDetailsActivity.this, PrintSOSunmiActivity.class);
                  break;
              case "9":
                  i=new Intent(LedgerStatementDetailsActivity.this, PrintSOSunmiActivity.class);
                  break;
              case "10": //SUNMI 80mm WITH MAC
                  i=new Intent(LedgerStatementDetailsActivity.this, PrintSOSunmi80Activity.class);
                  break;
              case "11"://NGX 2INCH
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterNgx2InchActivity.class);
                  break;
              case "12"://NGX 3INCH
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterNgx3InchActivity.class);
                  break;
              case "13"://TVS RPD 58mm
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterTVS58Activity.class);
                  break;
              case "14"://TVS RPD 80mm
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterTVS58Activity.class);
                  break;
              case "16"://SEWOO 4INCH
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterSewoo3InchActivity.class);
                  break;
              case "17"://BIXOLON 4INCH
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterSewoo3InchActivity.class);
                  break;
              case "19"://GPRINTER
                  i=new Intent(LedgerStatementDetailsActivity.this, GprinterActivity.class);
                  break;
              case "20"://BPOS Android Built-in Printer
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterBPOSBT80Activity.class);
                  break;
              case "22"://Rugtek BP02 Printer
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterBP02Activity.class);
                  break;
              case "25"://Rugtek RP82 Printer
                  i=new Intent(LedgerStatementDetailsActivity.this, PrinterRP82Activity.class);
                  break;
              case "27"://THERMAL PRINTER
                  i=new Intent(LedgerStatementDetailsActivity.this, ThermalPrinterActivity.class);
                  break;
          }
          // The printer screen gets the whole voucher as a serializable extra. SERVERID here comes
          // from data.ServerID, not from the ServerId field, and ID is fixed at 0.
          if (i!=null) {
              i.putExtra("TYPE", "LSDETAILS");
              i.putExtra("ID", 0);
              i.putExtra("FROM", "");
              i.putExtra("SERVERID", data.ServerID);
              i.putExtra("LNAME", LNAME);
              i.putExtra("DATA", data);
              startActivity(i);
          }else {
              Utils.showToast("Printer Not Configured", 1);
          }
      }else{
            // With printing disabled, an unmatched id shows a short Toast instead of the helper
            // toast used above.
            Intent i = null;
            switch (dbUtils.getDeviceServerId()) {
                case "15": //SMART
                    i=new Intent(LedgerStatementDetailsActivity.this, PrintSOSunmiActivity.class);
                    break;
                case "23": //rugtek rp82
                    i=new Intent(LedgerStatementDetailsActivity.this, PrinterRP82Activity.class);
                    break;
            }
            if (i!=null) {
                i.putExtra("TYPE", "LSDETAILS");
                i.putExtra("ID", 0);
                i.putExtra("FROM", "");
                i.putExtra("SERVERID", data.ServerID);
                i.putExtra("LNAME", LNAME);
                i.putExtra("DATA", data);
                startActivity(i);
            }else {
                Toast.makeText(this, "Printer not added", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestLedgerStatements() {
        // When offline, no fetch and no fill happen, so only the header fields set before this
        // call are shown.
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            getLedgerStatementDetails();
        } else
            Utils.showNoNetworkToast();
    }

    /**
     * Fills the debit/credit ledger list used for Receipt, Payment and Journal vouchers. Existing
     * rows are removed first, so a repeated call does not duplicate them.
     */
    private void setAccountingLedgerDetails() {
        llTaxField2.removeAllViews();
        minFlater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Column order matters below: index 1 is CrAmount and index 2 is DrAmount.
        Cursor c = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ",new String[]{String.valueOf(ServerId)});
        if (c != null) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                // Inflated without a parent; addView below attaches it.
                View v = minFlater.inflate(R.layout.item_ledger_mviewdetails, null, false);
                TextView tvLedgerName=v.findViewById(R.id.tvLedgerName);
                TextView tvDrAmt=v.findViewById(R.id.tvDrAmt);
                TextView tvCrAmt=v.findViewById(R.id.tvCrAmt);
                tvLedgerName.setText(c.getString(0).trim());
                // The debit column reads index 2 and the credit column reads index 1, matching the
                // select order above.
                tvDrAmt.setText(String.format("%." + currencyNOD + "f", c.getDouble(2)));
                tvCrAmt.setText(String.format("%." + currencyNOD + "f", c.getDouble(1)));
                llTaxField2.addView(v);
            }
            c.close();
        }
    }

    /**
     * The local variable data shadows the voucher field of the same name inside this method.
     */
    private void setItemDetails() {
        // XQty and XCount default to 0 through ifnull so the adapter never reads null for them.
        // The cursor is handed to the adapter and stays open for it to read.
        Cursor data = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ",new String[]{String.valueOf(ServerId)});
        if (data != null) {
            adapter = new LedgerStatementItemDetailsAdapter(LedgerStatementDetailsActivity.this, data);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds the summary map: the subtotal first, then one entry per ledger row, and then
     * redraws the views.
     */
    private void setLedgerDetails() {
        Cursor c = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ",new String[]{String.valueOf(ServerId)});
        if (c != null) {
            ledger.clear();
            ledger.put("Subtotal",getSubTotal());
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                // Each ledger shows its credit amount unless that is 0, in which case it shows the
                // debit. For example, Cr 0 and Dr 18 gives 18, while Cr 5 and Dr 7 gives 5. A
                // repeated ledger name overwrites the earlier amount but keeps its original
                // position.
                ledger.put(c.getString(0),c.getDouble(1)==0 ? c.getDouble(2) : c.getDouble(1));
            }
            c.close();
        }
        // Runs even if the cursor was null, redrawing from the map as it stands.
        updateLedgerView();
    }

    private void setStatementDetails() {
        if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")){
            // Shows the layout for accounting vouchers and hides the item layout; the else branch
            // does the reverse.
            ViewVchTypeField1.setVisibility(View.GONE);
            ViewVchTypeField2.setVisibility(View.VISIBLE);
        }else{
            ViewVchTypeField1.setVisibility(View.VISIBLE);
            ViewVchTypeField2.setVisibility(View.GONE);
        }
        tvVchNote.setText(data.VchNote.trim().length()>=0 ? data.VchNote : "");
        tvVchNo.setText(data.VchNo);
        tvVchDate.setText(data.VchDate);
        // Uses the same rule as the ledger rows: the credit amount unless it is 0, otherwise the
        // debit.
        tvVchAmt.setText(String.format("%."+currencyNOD+"f",(data.CrAmount==0)? data.DrAmount : data.CrAmount));
        tvNarration.setText(data.Narration);
        // Starts the fetch only after the header is filled, so the header shows while the details
        // load.
        requestLedgerStatements();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_ledger_statement);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        // Read before any formatting, since every amount string is built from it.
        currencyNOD=dbUtils.getCurrencyDecimals();
        getSupportActionBar().setSubtitle("Ledger Statement Details");
        // Created here, before setStatementDetails, because setLedgerDetails clears and fills this
        // map.
        ledger = new LinkedHashMap<String, Double>();
        tvVchNote = findViewById(R.id.tvVchNote);
        tvVchNo = findViewById(R.id.tvVchNo);
        tvVchDate = findViewById(R.id.tvVchDate);
        listView = (ListView) findViewById(R.id.listView);
        llTaxField = findViewById(R.id.llTaxField);
        llTaxField2 = findViewById(R.id.llTaxField2);
        btnCancel = findViewById(R.id.btnCancel);
        ViewVchTypeField1 = findViewById(R.id.ViewVchTypeField1);
        ViewVchTypeField2 = findViewById(R.id.ViewVchTypeField2);
        tvVchAmt = findViewById(R.id.tvVchAmt);
        tvNarration = findViewById(R.id.tvNarration);
        XField = findViewById(R.id.XField);
        tvXQty = findViewById(R.id.tvXQty);
        btnPrinter=findViewById(R.id.btnPrinter);

        // The extra-quantity header shows when either the settings report an X quantity entry or
        // the MPLG permission equals 1. Its label text comes from settings.
        if(dbUtils.hasXQtyEntry() || permissions.MPLG==1) {
            XField.setVisibility(View.VISIBLE);
            tvXQty.setText(dbUtils.getXField1Label());
        }else{
            XField.setVisibility(View.GONE);
        }

        if(getIntent()!=null){
            // Missing extras give 0 for SERVERID and null for DATA and LNAME. A null DATA is
            // handled below; a null LNAME only shows as "null" in the title.
            ServerId= getIntent().getIntExtra("SERVERID",0);
            data = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            LNAME = getIntent().getStringExtra("LNAME");
            if (data!=null) {
                getSupportActionBar().setTitle(data.VchTypeMain+"|"+LNAME);
                setStatementDetails();
            } else {
                Utils.showToast("Details Not Available", 1);
                // finish does not leave onCreate, so the click listeners below are still attached.
                finish();
            }
        }else {
            Utils.showToast("Details Not Available", 1);
            finish();
        }

        // Listeners are attached after the details request has started; both route through
        // onClick.
        btnCancel.setOnClickListener(this);
        btnPrinter.setOnClickListener(this);
    }

    /**
     * Redraws one row per map entry in insertion order. Amounts use the currency decimal format.
     */
    private void updateLedgerView() {
        // Clearing first makes the redraw idempotent, so calling setLedgerDetails again replaces
        // the rows instead of appending them.
        llTaxField.removeAllViews();
        minFlater=(LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String key : ledger.keySet()) {
            View v = minFlater.inflate(R.layout.item_tax_view, null, false);
            ((TextView)v.findViewById(R.id.tvLedgerName)).setText(key);
            ((TextView)v.findViewById(R.id.tvTaxAmount)).setText(String.format("%."+currencyNOD+"f",ledger.get(key)));
            llTaxField.addView(v);
        }
    }
}
