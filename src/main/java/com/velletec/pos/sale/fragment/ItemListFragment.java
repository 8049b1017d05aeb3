/*
 * Shows a searchable stock list for the current company and godown, with either godown closing
 * quantity or main-location quantity as the stock column, and can show a total closing value. The
 * user can print it through a configured printer screen or share it as a generated PDF. onCreate
 * loads the database handles and settings, and onCreateView binds the views and sets their
 * starting state. It then builds the list once and attaches listeners, so each radio, switch or
 * search edit rebuilds the list. Print and share read the same state (godown radio, both switches,
 * trimmed search text) and pass it on.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.ItemListAdaptor;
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
import com.velletec.pos.sale.sharepdf.CreateStockReportPDF;

import java.io.File;
import java.util.Calendar;

public class ItemListFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private AppDataStore dbUtils;
    private SQLiteDatabase db;
    private String AppURL = "";
    /**
     * Decimal places for the closing-value total; 2 until onCreate reads the configured value.
     */
    private int currencyNOD = 2;
    private ListView listView;
    private EditText etSearch;
    private RadioButton rbMainLocationStock, rbGodownStock;
    private View btnPrint, btnShare;
    private Switch swStockSummary, swStockAvailable;
    private ItemListAdaptor adaptor;
    private RadioGroup rgGodownFields;
    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;
    private View vwClosingValue;
    private TextView tvTotalCLV;


    /**
     * Builds three cursors (company row, filtered item rows, summed closing value) and passes them
     * with the file name to CreateStockReportPDF. Search here matches only ItemName and ItemCode,
     * not the alias or the special-character expression that refreshList uses, so the PDF can hold
     * fewer rows than the screen.
     */
    private void createstockReportemail(String sharepdf_name) {
        try {
            Cursor companyCursor = db.rawQuery("select  * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            String stock_field = "ifnull(ims.CLQty,0)", clv_field = "ifnull(im.ClosingRate,0)";
            // Godown mode reports CLQty for the selected godown. Main-location mode reports
            // MLSTKQty instead.
            if (!rbGodownStock.isChecked())
                stock_field = "ifnull(ims.MLSTKQty,0)";
            // Sales-rate valuation prefers LocalLed when it is positive and otherwise uses
            // SalesRate. For example, LocalLed 0 and SalesRate 25 with quantity 4 add 100 to the
            // total.
            if (dbUtils.isSalesRate())
                clv_field = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            String condetion_string = "";
            // In godown mode, only positive CLQty rows are kept when negative stock is not allowed
            // or the "available" switch is on.
            if (!dbUtils.isNegativeStock() || swStockAvailable.isChecked())
                condetion_string = " and ims.CLQty>0 ";
            // Main-location mode drops the godown filter and applies the same rule to MLSTKQty,
            // gated by the order negative-stock setting instead.
            if (!rbGodownStock.isChecked()) {
                condetion_string = "";
                if (!dbUtils.isOrderNegStk() || swStockAvailable.isChecked())
                    condetion_string = " and ims.MLSTKQty>0 ";
            }
            // The godown test sits in the LEFT JOIN's ON clause, so items with no stock row still
            // appear, with zeros from ifnull. A positive-quantity condition in WHERE removes them
            // again, because a NULL quantity never passes ">0". COLLATE NOCASE matches the godown
            // name without regard to case.
            Cursor itemCursor = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),ifnull(ims.DQty,0) as DQty," + stock_field + ",ifnull(im.MUNOD,3)," + clv_field
                    + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
                    + condetion_string + "  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), ("%" + etSearch.getText().toString().trim() + "%"), ("%" + etSearch.getText().toString().trim() + "%")});
            // Same join, filters and bound values as the item query, collapsed to one SUM of
            // quantity times rate. The ORDER BY has no effect on a single aggregate row.
            Cursor closingValueCursor = MRApplication.db.rawQuery("SELECT SUM(" + stock_field + "*" + clv_field + ")"
                    + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
                    + condetion_string + "  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), ("%" + etSearch.getText().toString().trim() + "%"), ("%" + etSearch.getText().toString().trim() + "%")});
            // shareData checks for the file only after this call returns, so the share step
            // depends on the PDF being written here.
            new CreateStockReportPDF(getActivity(), companyCursor, itemCursor, closingValueCursor, rbGodownStock.isChecked(), sharepdf_name);
        } catch (Exception ex) {
            // On failure the message is shown and shareData continues; it then finds no file and
            // sends nothing.
            Utils.showToast(ex.getMessage(), Toast.LENGTH_LONG);
        }
    }

    public static ItemListFragment newInstance() {
        // Arguments are an empty bundle; the fragment reads all its state from MRApplication and
        // the views.
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Takes the application-wide database and settings helper, which must already be set up
        // before this fragment is created.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        AppURL = dbUtils.getAppUrl();
        // Permissions and menu settings are read here because onCreateView uses them to pick the
        // starting stock radio.
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        currencyNOD = dbUtils.getCurrencyDecimals();
    }


    /**
     * Opens a printer screen chosen by the device server id. One id table is used when printing is
     * enabled and a shorter one when it is not. Several ids share a screen, for example 4, 5, 8
     * and 9 all open PrintSOSunmiActivity. An id missing from the active table shows a toast
     * instead.
     */
    private void printActivity() {
        Intent in;
        // The test is a case-sensitive match on "Yes"; any other value, "yes" included, uses the
        // table for printing disabled.
        if (dbUtils.getPrinterEnabled().equals("Yes")) {
            in = null;
            switch (dbUtils.getDeviceServerId()) {
                case "1": // EPSON TMP 20
                    in = new Intent(getActivity(), PrinterEpsonTMP20Activity.class);
                    break;

                case "2": // EPSON TMP 80
                    in = new Intent(getActivity(), PrinterEpsonTMP80Activity.class);
                    break;
                case "3": // MARVELL Demo
                    in = new Intent(getActivity(), BluetoothChat.class);
                    break;

                case "4": // IMIN Devices 20mm
                case "5":
                    in = new Intent(getActivity(), PrintSOSunmiActivity.class);
                    break;
                case "6": // SUNMI
                    in = new Intent(getActivity(), PrintSOSunmi.class);
                    break;
                case "7": // SUNMI 80mm
                    in = new Intent(getActivity(), PrintSOSunmi80mm.class);
                    break;
                case "8": // SUNMI MAC Devices
                case "9":
                    in = new Intent(getActivity(), PrintSOSunmiActivity.class);
                    break;
                case "10": // SUNMI MAC 80mm
                    in = new Intent(getActivity(), PrintSOSunmi80Activity.class);
                    break;
                case "11": // NGX 2inch
                    in = new Intent(getActivity(), PrinterNgx2InchActivity.class);
                    break;

                case "12": // NGX 3inch
                    in = new Intent(getActivity(), PrinterNgx3InchActivity.class);
                    break;

                case "13": // TVS 58mm
                    in = new Intent(getActivity(), PrinterTVS58Activity.class);
                    break;

                case "14": // TVS 80mm
                    in = new Intent(getActivity(), PrinterTVS58Activity.class);
                    break;
                case "16": // SEWOO 4inch
                    in = new Intent(getActivity(), PrinterSewoo3InchActivity.class);
                    break;
                case "17": // Bixolon 4inch
                    in = new Intent(getActivity(), PrinterSewoo3InchActivity.class);
                    break;
                case "19": // GPRINTER
                    in = new Intent(getActivity(), GprinterActivity.class);
                    break;
                case "20": // BPOS Printer BT80
                    in = new Intent(getActivity(), PrinterBPOSBT80Activity.class);
                    break;
                case "22":
                    in = new Intent(getActivity(), PrinterBP02Activity.class);
                    break;
                case "25":
                    in = new Intent(getActivity(), PrinterRP82Activity.class);
                    break;
                case "27": // THERMAL PRINTER
                    in = new Intent(getActivity(), ThermalPrinterActivity.class);
                    break;

            }
            // The printer screen receives the filter state, not a cursor: stock mode, both switch
            // values and the raw trimmed search text. It must rebuild the report from these
            // values. ID is always 0 for this stock report.
            if (in != null) {
                in.putExtra("TYPE", "STOCKITEM");
                in.putExtra("ID", 0);
                in.putExtra("FROM", "REPORT");
                in.putExtra("ISGODOWN", rbGodownStock.isChecked());
                in.putExtra("ISGODOWNSUMMARY", swStockSummary.isChecked());
                in.putExtra("AVAILABLESTOCK", swStockAvailable.isChecked());
                in.putExtra("FILTER", etSearch.getText().toString().trim());
                startActivity(in);
            } else Utils.showToast("Printer Not Configured", Toast.LENGTH_LONG);
        } else {
            in = null;
            // With printing disabled, only ids 15, 18 and 23 open a screen; any other id shows
            // "Printer Not Found".
            switch (dbUtils.getDeviceServerId()) {
                case "15": // SMART POS
                    in = new Intent(getActivity(), PrintSOSunmiActivity.class);
                    break;
                case "18": // Regular Android Tab Printers
                    in = new Intent(getActivity(), PrintDocumentActivity.class);
                    break;
                case "23":
                    in = new Intent(getActivity(), PrinterRP82Activity.class);
                    break;
            }
            if (in != null) {
                in.putExtra("TYPE", "STOCKITEM");
                in.putExtra("ID", 0);
                in.putExtra("FROM", "REPORT");
                in.putExtra("ISGODOWN", rbGodownStock.isChecked());
                in.putExtra("ISGODOWNSUMMARY", swStockSummary.isChecked());
                in.putExtra("AVAILABLESTOCK", swStockAvailable.isChecked());
                in.putExtra("FILTER", etSearch.getText().toString().trim());
                startActivity(in);
            } else Utils.showToast("Printer Not Found", Toast.LENGTH_LONG);
        }
    }

    /**
     * Rebuilds the on-screen list from the current radio, switch and search state. When closing
     * values are enabled, it also recomputes the total. It is called once from onCreateView and
     * again from every listener.
     */
    private void refreshList() {
        try {
            String stockField_Value = "ifnull(ims.CLQty,0)",
                    where_condition = "";
            // Same positive-stock rules as the PDF query: CLQty in godown mode, MLSTKQty in
            // main-location mode, each gated by its own negative-stock setting or the "available"
            // switch.
            if (!dbUtils.isNegativeStock() || swStockAvailable.isChecked())
                where_condition = " and ims.CLQty>0 ";
            if (!rbGodownStock.isChecked()) {
                stockField_Value = "ifnull(ims.MLSTKQty,0)";
                where_condition = "";
                if (!dbUtils.isOrderNegStk() || swStockAvailable.isChecked())
                    where_condition = " and ims.MLSTKQty>0 ";
            }
            // Added to every row as the literal column isStkSummary. It is 0 only in godown mode
            // with the summary switch off. In main-location mode it stays 1 whatever the switch
            // shows.
            int isStockSummary = 1;
            if (!swStockSummary.isChecked() && (rbGodownStock.isChecked())) {
                isStockSummary = 0;
            }

            // filter_name is a SQL expression built by Utils from the search text and pasted into
            // the query. The three LIKE placeholders after it take the text as a bound "%text%"
            // pattern. With empty search the pattern is "%%", which matches every non-null name,
            // code or alias.
            String filter_name = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim()),
                    itemListQ = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),ifnull(ims.DQty,0) as DQty," + stockField_Value + "," + isStockSummary + " isStkSummary,ifnull(im.MRP,0) as MRP"
                            + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE"
                            + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND (" + filter_name + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) "
                            + where_condition + "  ORDER BY im.ItemName";
            // Bound values follow placeholder order: godown first, then company id, then the same
            // pattern three times for ItemName, ItemCode and Aleas.
            Cursor cursor = MRApplication.db.rawQuery(itemListQ,
                    new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), ("%" + etSearch.getText().toString().trim() + "%"), ("%" + etSearch.getText().toString().trim() + "%"), ("%" + etSearch.getText().toString().trim() + "%")});
            // The adaptor is created once on the first refresh; later refreshes swap its cursor,
            // so the list keeps the same adaptor for the fragment's life.
            if (adaptor == null) {
                adaptor = new ItemListAdaptor(getActivity(), cursor, 0);
                listView.setAdapter(adaptor);
            } else adaptor.changeCursor(cursor);
            // The total row is shown only when stock-with-value is enabled. It uses the same stock
            // column and filters as the list, so it sums exactly the listed rows.
            if (dbUtils.isItemStockWithValue()) {
                vwClosingValue.setVisibility(View.VISIBLE);
                String clv_field = "ifnull(im.ClosingRate,0)";
                if (dbUtils.isSalesRate())
                    clv_field = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
                String itemListClosingValueQ = "SELECT SUM(" + stockField_Value + "*" + clv_field + ")"
                        + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE"
                        + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND (" + filter_name + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) "
                        + where_condition + "  ORDER BY im.ItemName";
                Cursor csrClosingValue = MRApplication.db.rawQuery(itemListClosingValueQ,
                        new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), ("%" + etSearch.getText().toString().trim() + "%"), ("%" + etSearch.getText().toString().trim() + "%"), ("%" + etSearch.getText().toString().trim() + "%")});
                if (csrClosingValue != null) {
                    // An aggregate query returns one row, so this normally runs. If no row comes
                    // back, the text keeps its earlier value.
                    if (csrClosingValue.getCount() > 0) {
                        csrClosingValue.moveToPosition(0);
                        // currencyNOD builds the format string; with 2 it becomes "%.2f", so
                        // 1234.5 shows as "1234.50".
                        tvTotalCLV.setText(String.format("%." + currencyNOD + "f", csrClosingValue.getDouble(0)));
                    }
                    // This cursor is closed here, while the list cursor stays open because the
                    // adaptor holds it.
                    csrClosingValue.close();
                }
            } else {
                vwClosingValue.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any query or view error is shown as a toast, and the list keeps its previous
            // contents.
            Utils.showToast(ex.getMessage(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item_list, container, false);
        listView = v.findViewById(R.id.list_view);
        etSearch = v.findViewById(R.id.et_search);
        rbMainLocationStock = v.findViewById(R.id.rb_main_location_stock);
        rbGodownStock = v.findViewById(R.id.rb_godown_stock);
        btnPrint = v.findViewById(R.id.btn_print);
        btnShare = v.findViewById(R.id.btn_share);
        swStockSummary = v.findViewById(R.id.sw_godown_stock_summary);
        rgGodownFields = v.findViewById(R.id.rg_godown_fields);
        swStockAvailable = v.findViewById(R.id.sw_stock_available);
        vwClosingValue = v.findViewById(R.id.vwClosingValue);
        tvTotalCLV = v.findViewById(R.id.tvTotalCLV);
        // If sales is permitted and enabled, godown stock is forced and the choice is hidden only
        // when the user's MLST flag is 0 and either sales order is not permitted or SO is 1. If
        // sales is not available, main-location stock is forced and hidden. Otherwise the layout's
        // own default radio state applies.
        if (permissions.sales != 0 && userMenuSettings.S != 0) {
            if (permissions.salesOrder == 0 || userMenuSettings.SO == 1) {
                if (userMenuSettings.MLST == 0) {
                    rbGodownStock.setChecked(true);
                    rgGodownFields.setVisibility(View.GONE);
                }
            }
        } else {
            rbMainLocationStock.setChecked(true);
            rgGodownFields.setVisibility(View.GONE);
        }
        // The "available" switch matters only when some negative stock is allowed; otherwise the
        // positive-only filter already applies, so the switch is hidden. It always starts
        // unchecked.
        if (dbUtils.isOrderNegStk() || dbUtils.isNegativeStock()) {
            swStockAvailable.setVisibility(View.VISIBLE);
            swStockAvailable.setChecked(false);
        } else {
            swStockAvailable.setVisibility(View.GONE);
            swStockAvailable.setChecked(false);
        }
        // The first load runs before any listener is attached, so the setChecked calls above do
        // not trigger extra refreshes.
        refreshList();
        rbGodownStock.setOnCheckedChangeListener(this);
        rbMainLocationStock.setOnCheckedChangeListener(this);
        swStockSummary.setOnCheckedChangeListener(this);
        swStockAvailable.setOnCheckedChangeListener(this);
        btnPrint.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        // Every edit to the search text reruns both queries through refreshList.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshList();
            }
        });
        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All four toggles lead to the same full refresh. Selecting the other radio can fire this
        // twice, once for the button that clears and once for the one that checks.
        switch (buttonView.getId()) {
            case R.id.rb_main_location_stock:
            case R.id.rb_godown_stock:
            case R.id.sw_godown_stock_summary:
            case R.id.sw_stock_available:
                refreshList();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by reference against the stored views.
        if (view == btnPrint) printActivity();
        else if (view == btnShare) shareData();
    }


    /**
     * Writes a PDF named with the current time in milliseconds, then offers it through a share
     * chooser when the file is found in the share folder.
     */
    private void shareData() {
        String stockName = "StockReport_" + Calendar.getInstance().getTimeInMillis() + ".pdf";
        createstockReportemail(stockName);
        File storageDir;
        // From API 30 the folder is resolved under the public Documents directory; earlier
        // versions build the same Documents subpath from the external storage root.
        if (Build.VERSION.SDK_INT >= 30)
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/").getAbsoluteFile() + "");
        else
            storageDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        if (!storageDir.exists()) {
            // Creates the folder if it is missing, so the file check below does not fail only
            // because the folder is absent.
            storageDir.mkdirs();
        }
        File file = new File(storageDir, stockName);
        // If the PDF is not at this path, nothing is shared and no message is shown.
        if (file.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, " Share Reports");
            // FileProvider only returns a URI when this authority and path are declared for a
            // provider in the manifest; otherwise getUriForFile throws.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", file));
            startActivity(Intent.createChooser(shareIntent, "Share Invoice"));
        }


    }

}
