package com.velletec.pos.sale.printers.tvs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.util.Calendar;

/**
 * Print screen for the document selected by the TYPE and ID intent extras. It prints through
 * PrintfManagers58 and disconnects when destroyed.
 */
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {
    private Context mContext = null;
    private int ID;
    private ApplicationPermissions permissions;
    private String Type, FROM;
    private TextView tvMessage, tvPrinter;
    private View btnCancel, btnPrint;
    private PrintfManagers58 printfManager;
    private String seperator = "", seperator_ = "";
    private BluetoothAdapter mBluetoothAdapter;
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private boolean isEstimate;
    private int printMaxLimit = 0, topTear, bottomTear;
    private Bitmap logoimg = null;

    private TextView tvPrintCount;
    private View vw_PrintCount;

    /**
     * Prints a stock transfer slip for ID. crCompany must already hold the company row, with at
     * least 19 columns, or 40 when permissions.EXCS is 1. If no master row exists, nothing prints
     * and the method still returns true.
     */
    private boolean creatStockTransferData() {
        StringBuilder sb = new StringBuilder();
        Cursor crData, crItemDetails;
        String gst_data = "";
        try {
            crData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            crItemDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crData != null) {
                if (crData.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crData.moveToPosition(0);
                    // The logo prints only if the bitmap was decoded in onCreate. A print failure
                    // is swallowed so the text still prints.
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0)
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    // company header lines, centred on a 32 column line
                    int tab = (PrintfManagers58.getTextCenterLeft(32, crCompany.getString(3)) - crCompany.getString(3).length() / 2);
                    printfManager.printTabSpace(tab);
                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);
                    if (crCompany.getString(4).trim().length() > 0) {
                        tab = (PrintfManagers58.getTextCenterLeft(32, crCompany.getString(4)) - crCompany.getString(4).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        tab = (PrintfManagers58.getTextCenterLeft(32, crCompany.getString(5)) - crCompany.getString(5).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        tab = (PrintfManagers58.getTextCenterLeft(32, crCompany.getString(6)) - crCompany.getString(6).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        tab = (PrintfManagers58.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - ("PIN " + crCompany.getString(7)).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }
                    gst_data = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                    gst_data = crCompany.getString(18).trim().length() > 0 ? gst_data.trim().length() > 0 ? gst_data + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : gst_data;
                    if (gst_data.trim().length() > 0) {
                        tab = (PrintfManagers58.getTextCenterLeft(32, gst_data) - gst_data.length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(gst_data + "\n", 12, true);
                    }

                    gst_data = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                    gst_data = crCompany.getString(9).trim().length() > 0 ? gst_data.trim().length() > 0 ? gst_data + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : gst_data;
                    if (gst_data.trim().length() > 0) {
                        tab = (PrintfManagers58.getTextCenterLeft(32, gst_data) - gst_data.length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(gst_data + "\n", 12, true);
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        tab = (PrintfManagers58.getTextCenterLeft(32, crCompany.getString(10)) - crCompany.getString(10).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label is GSTIN when gstTax is 1 and TRN otherwise, and it is counted
                        // in the centring width.
                        tab = (PrintfManagers58.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) - ((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2);
                        printfManager.printTabSpace(tab);
                        printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            tab = (PrintfManagers58.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2);
                            printfManager.printTabSpace(tab);
                            printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                        }
                    }

                    sb.append("\n");
                    String estitle = "STOCK " + crData.getString(5).trim();
                    int tabs = (PrintfManagers58.getTextCenterLeft(32, estitle) - estitle.length() / 2);
                    printfManager.printTabSpace(tabs);
                    printfManager.printf_bold_size(estitle + "\n", 12, true);
                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." + crData.getString(0) + "\n");
                    // With SQLite formatting the date as dd-mm-yyyy, "DATE " plus 10 characters is
                    // 15 and is padded to 16. "TIME " plus HH:MM is 10 and is right-aligned in the
                    // other 16.
                    sb.append(String.format("%-16s", "DATE " + crData.getString(1)));
                    sb.append(String.format("%16s", "TIME " + crData.getString(2)) + "\n");
                    sb.append(seperator);
                    // "Godwon : " is 9 characters and is padded to 10. "To Godown : " is 12, so
                    // %-10s adds no padding and the value starts right after it.
                    sb.append(String.format("%-10s", "Godwon : "));

                    sb.append(crData.getString(3) + "\n");

                    // These three transfer types print no destination godown line.
                    if (!crData.getString(5).trim().equals("UNLOAD") && !crData.getString(5).trim().equals("DAMAGETRANSFER") && !crData.getString(5).trim().equals("REPLACE")) {
                        sb.append(String.format("%-10s", "To Godown : "));
                        sb.append(crData.getString(6) + "\n");
                    }

                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crItemDetails.getCount() + "\n");

                    // The header widths 4 + 14 + 7 + 7 add up to 32, the same width as the
                    // separator line.
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-14s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%7s", "Unit") + "\n");
                    sb.append(seperator);

                    printfManager.printf_bold_size(sb.toString(), 0, false);
                    sb.delete(0, sb.length());
                    for (int i = 0; i < crItemDetails.getCount(); i++) {
                        crItemDetails.moveToPosition(i);
                        // Each item takes two lines. The first has the serial padded to 4 and the
                        // name padded to 28, which makes 32, though longer names are not cut. The
                        // second has 18 blanks then the 7-column quantity and 7-column unit, so
                        // they sit under the Qty and Unit headers.
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        sb.append(String.format("%-28s", crItemDetails.getString(1)) + "\n");
                        sb.append(String.format("%18s", ""));

                        // damage and replace transfers print the damaged quantity and unit
                        if (crData.getString(5).trim().equals("DAMAGETRANSFER") || crData.getString(5).trim().equals("REPLACE")) {
                            // Columns 5 and 7 are DQty and DUnit; the other branch uses Qty (2)
                            // and Unit (4).
                            sb.append(String.format("%7s", MRApplication.decimal.format(crItemDetails.getDouble(5))));
                            sb.append(String.format("%7s", crItemDetails.getString(7).trim()) + "\n");
                        } else {
                            sb.append(String.format("%7s", MRApplication.decimal.format(crItemDetails.getDouble(2))));
                            sb.append(String.format("%7s", crItemDetails.getString(4).trim()) + "\n");
                        }
                    }
                    sb.append(seperator);
                    printfManager.printf_bold_size(sb.toString(), 0, false);
                    sb.delete(0, sb.length());
                    // The item cursor is closed once the rows are printed. crData is closed at the
                    // end of the non-null branch.
                    crItemDetails.close();
                    if (dbUtils.K1() && crData.getString(4).trim().length() > 0) {
                        printfManager.printf_bold_size("\n", 14, false);
                        printfManager.printf_bold_size("Narration : " + crData.getString(4).trim() + "\n", 14, false);
                    }
                    if (dbUtils.e2()) {
                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);
                    }
                }
                crData.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread because it touches tvPrintCount. With init true it only refreshes the
     * label without calling n5. A limit of 0 shows as "NA", e.g. "2/NA" instead of "2/5".
     */
    private void updatePrintCount(final boolean init) {
        PrinterTVS58Activity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!init)
                    dbUtils.n5(Type, ID);
                tvPrintCount.setText(dbUtils.E3(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel)
            finish();
        else if (v == btnPrint) {
            // Printing is refused until the connection opened in onCreate reports connected.
            if (!printfManager.isConnect()) {
                Utils.ToastTextThread(this, "Printer Not Connected! Try Again");
                return;
            }
            // This type list must stay the same as the one in onCreate, so the counter is shown
            // exactly when the limit is enforced.
            if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
                if (printMaxLimit <= dbUtils.E3(Type, ID)) {
                    Utils.showToast("Print Limit Exceeded", 1);
                    return;
                }
            }
            PrintMposData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492946);
        mContext = this;
        db = MRApplication.db;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 32);
        seperator_ = Utils.getSeperatorline("_", 32);
        currencyNOD = dbUtils.b0();
        printMaxLimit = dbUtils.d2();
        topTear = dbUtils.g3();
        bottomTear = dbUtils.f3();
        // Values of zero or less fall back to defaults: top tear to 0 and bottom tear to 4, so -1
        // gives a bottom tear of 4.
        topTear = topTear <= 0 ? 0 : topTear;
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;
        printfManager = PrintfManagers58.getInstance(mContext);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Type must be non-null whenever dbUtils.z1() is true, because equals is then called on
        // it.
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
        if (dbUtils.D1() && !dbUtils.O().isEmpty()) {
            File logomapacpath;
            // From API 30 the public Documents directory is used; older releases build the same
            // relative path from the external storage root.
            if (Build.VERSION.SDK_INT >= 30)
                logomapacpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
            else {
                logomapacpath = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
            }
            if (!logomapacpath.exists()) {
                // Creates the folder so the expected logo path exists even before a file is placed
                // there.
                logomapacpath.mkdirs();
            }
            File file = new File(logomapacpath, dbUtils.T() + ".jpg");
            // decodeFile returns null for a missing or unreadable file, which leaves logoimg null
            // so no logo is printed.
            logoimg = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinter);
        tvMessage = findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = findViewById(R.id.tvPrintCount);
        tvMessage.setText("");
        tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim().length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));

        if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else
            vw_PrintCount.setVisibility(View.GONE);

        btnPrint.setEnabled(true);
        printfManager.defaultConnection(dbUtils.i2());

        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        printfManager.disConnect("disconnected");
    }
}
