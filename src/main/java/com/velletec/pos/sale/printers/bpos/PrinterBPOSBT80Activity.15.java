package com.velletec.pos.sale.printers.bpos;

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

import printersdk.PrinterCommand;
import printersdk.PrinterConnectStatusListener;
import printersdk.PrinterConnection;
import printersdk.PrinterConnector;

public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {
    private Context mContext = null;
    private PrinterConnection curConnect = null;
    private String Type;private int ID;private BluetoothAdapter mBluetoothAdapter;
    private String seperator = "",seperator_ = "";
    private boolean isEstimate;
    private Cursor crCompany = null;
    private View btnPrint, btnCancel ,vw_PrintCount;
    private TextView tvPrinter, tvMessage,tvPrintCount;
    private ApplicationPermissions permissions;
    private PrinterCommand printer;
    private int currencyNOD = 2, printMaxLimit = 0;private Bitmap logoimg = null;private String FROM;
    private int topTear,bottomTear;

    private boolean creatStockTransferData() {
        StringBuilder b = new StringBuilder();
        Cursor cursor = null, itemsCursor = null;
        try {
            cursor = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), BaseActivity.dbUtils.getCompanyId()});
            itemsCursor = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    b.delete(0, b.length());
                    // Company details are read from the first row by fixed column index, so the
                    // column order of that cursor must stay as these indexes expect.
                    crCompany.moveToPosition(0);cursor.moveToPosition(0);
                    // The logo prints only when the setting is on, a logo name is stored and the
                    // bitmap decoded; a print failure is swallowed so the text slip still prints.
                    if (BaseActivity.dbUtils.isPrintLogo() && logoimg != null && BaseActivity.dbUtils.getCompanyLogo().length() > 0) {
                        try {
                            printer.printBitmap(logoimg, 1, 384).newLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                    if (crCompany.getString(4).trim().length() > 0)
                        printer.printText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                    if (crCompany.getString(5).trim().length() > 0)
                        printer.printText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                    if (crCompany.getString(6).trim().length() > 0)
                        printer.printText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                    if (crCompany.getString(7).trim().length() > 0)
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);

                    String site = "";
                    // The two fields are joined with a comma, and an empty one is skipped so no
                    // stray comma appears.
                    if (crCompany.getString(16).trim().length() > 0) {
                        site = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (site.trim().length() > 0)
                            site = site + "," + crCompany.getString(18).trim();
                        else
                            site = crCompany.getString(18).trim();
                    }
                    if (site.trim().length() > 0)
                        printer.printText(site, 1, 0, 0).feedLines(1);

                    site = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        site = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (site.trim().length() > 0)
                            site = site + "," + crCompany.getString(9).trim();
                        else
                            site = crCompany.getString(9).trim();
                    }
                    if (site.trim().length() > 0)
                        printer.printText(site, 1, 0, 0).feedLines(1);

                    if (crCompany.getString(10).trim().length() > 0)
                        printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                    // The tax number label is GSTIN when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length() > 0)
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + "" + crCompany.getString(12), 1, 0, 0).feedLines(1);
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);

                    b.append("\n");
                    printer.printText("STOCK " + cursor.getString(5).trim(), 1, 0, 0).feedLines(1);

                    b.delete(0, b.length());
                    b.append(seperator);
                    b.append("NO.").append(cursor.getString(0)).append("\n");
                    // Date is left-aligned in 24 characters and time right-aligned in 24, filling
                    // the 48-character line, e.g. "DATE 01-02-2024" on the left and "TIME 09:30"
                    // flush right.
                    b.append(String.format("%-24s", "DATE " + cursor.getString(1)));
                    b.append(String.format("%24s", "TIME " + cursor.getString(2))).append("\n");
                    b.append(seperator);
                    b.append(String.format("%-10s", "Godwon : "));
                    b.append(cursor.getString(3)).append("\n");
                    // The destination godown is left out for UNLOAD, DAMAGETRANSFER and REPLACE
                    // transfers; any other type prints it.
                    if (!cursor.getString(5).trim().equals("UNLOAD") && !cursor.getString(5).trim().equals("DAMAGETRANSFER") && !cursor.getString(5).trim().equals("REPLACE")) {
                        b.append(String.format("%-10s", "To Godown : "));
                        b.append(cursor.getString(6)).append("\n");
                    }
                    b.append(String.format("%-15s", "No Of Items : "));
                    b.append(itemsCursor.getCount()).append("\n");
                    // Header widths 4 + 30 + 7 + 7 add up to 48, so the Qty and Unit titles sit
                    // over the last 14 characters of each item row.
                    b.append(String.format("%-4s", "Sln"));
                    b.append(String.format("%-30s", "ItemName"));
                    b.append(String.format("%7s", "Qty"));
                    b.append(String.format("%7s", "Unit")).append("\n");
                    b.append(seperator);
                    // trim drops the trailing newline before feedLines adds its own; the block
                    // starts with the dashed separator, so no leading text is lost.
                    printer.printText(b.toString().trim(), 0, 0, 0).feedLines(1);
                    b.delete(0, b.length());

                    for (int j = 0; j < itemsCursor.getCount(); j++) {
                        itemsCursor.moveToPosition(j);
                        b.append(String.format("%-4s", "" + (j + 1)));
                        // Each item takes two lines: the serial number and name padded to 4 + 44 =
                        // 48, then 34 spaces plus two 7-wide fields, so quantity and unit line up
                        // under their headers.
                        b.append(String.format("%-44s", itemsCursor.getString(1))).append("\n");
                        b.append(String.format("%34s", ""));
                        // Damage and replace transfers print the damaged quantity and unit
                        if (cursor.getString(5).trim().equals("DAMAGETRANSFER") || cursor.getString(5).trim().equals("REPLACE")) {
                            b.append(String.format("%7s", MRApplication.decimal.format(itemsCursor.getDouble(5))));
                            b.append(String.format("%7s", itemsCursor.getString(7).trim())).append("\n");
                        } else {
                            b.append(String.format("%7s", MRApplication.decimal.format(itemsCursor.getDouble(2))));
                            b.append(String.format("%7s", itemsCursor.getString(4).trim())).append("\n");
                        }
                    }
                    b.append(seperator);
                    printer.printText(b.toString().trim(), 0, 0, 0).feedLines(1);
                    b.delete(0, b.length());
                    itemsCursor.close();

                    if (BaseActivity.dbUtils.isPrintNarration() && cursor.getString(4).trim().length() > 0)
                        printer.feedLines(1).printText("Narration : " + cursor.getString(4).trim(), 0, 0, 0).feedLines(1);
                    if (BaseActivity.dbUtils.isPrintDateTime())
                        printer.feedLines(1).printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0).feedLines(1);
                }
                cursor.close();
            }
            // Returns true even when no transfer matches the ID and company; in that case nothing
            // is printed.
            return true;
        } catch (Exception e) {
            // Any failure is shown in the message view and reported as false.
            tvMessage.setText("" + e.toString());
            return false;
        }
    }

    private void updatePrintCount(boolean init) {
        // Posted to the UI thread because it updates a TextView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With init true the display is only refreshed and the stored count is left
                // unchanged.
                if (!init)
                    dbUtils.incrementPrintCount(Type,ID);
                // Shown as "count/limit", e.g. "3/5"; a limit of 0 is shown as "NA".
                tvPrintCount.setText(dbUtils.getPrintCount(Type,ID)+"/"+(printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }

    // Print button is enabled only while the printer is connected (1) and disabled on disconnect (2)
    PrinterConnectStatusListener connectListener = new PrinterConnectStatusListener() {
        @Override
        public void onStatus(int status, String text) {
            switch (status) {
                case 1:
                    btnPrint.setEnabled(true);
                    break;
                case 2:
                    btnPrint.setEnabled(false);
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnPrint) {
            // For these five document types, printing is refused once the stored print count
            // reaches printMaxLimit; other types always print. This type list matches the one in
            // onCreate.
            if (BaseActivity.dbUtils.isPrintLimitEnabled() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER")  || Type.equals("SALESRETURN") || Type.equals("PAYMENT")) && printMaxLimit <= BaseActivity.dbUtils.getPrintCount(Type, ID)) {
                Utils.showToast("Print Limit Exceeded", 1);
            } else {
                PrintMposData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        mContext = this;
        BaseActivity.db = MRApplication.db;
        permissions = Utils.getApplicationFeatures();
        // Both separators are 48 characters wide, the same width the slip columns below are padded
        // to, so changing one means changing the other.
        seperator = Utils.getSeperatorline("-", 48);
        seperator_ = Utils.getSeperatorline("_", 48);
        currencyNOD =BaseActivity.dbUtils.getCurrencyDecimals();
        printMaxLimit = BaseActivity.dbUtils.getPrintMaxLimit();
        topTear = BaseActivity.dbUtils.getTopTear();
        bottomTear = BaseActivity.dbUtils.getBottomTear();
        topTear = Math.max(topTear,0);
        // Tear margins are clamped: a negative top becomes 0, and a bottom of zero or less falls
        // back to 4 (e.g. -2 gives 0, 0 gives 4).
        bottomTear = bottomTear <= 0?4:bottomTear;
        PrinterConnector.init(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE",false);
        if(BaseActivity.dbUtils.isPrintLogo() && BaseActivity.dbUtils.getCompanyLogo().length() > 0) {
            File imgf;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                imgf = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/"+ BaseActivity.dbUtils.getCompanyId()+"/Logo/");
            else
                imgf =  new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator+Environment.DIRECTORY_DOCUMENTS +"/MPOS2.O/DownLoad/"+ BaseActivity.dbUtils.getCompanyId()+"/Logo/");
            // The folder is created if missing.
            if (!imgf.exists())
                imgf.mkdirs();
            // The logo must be a file named after the company id with a .jpg extension; decodeFile
            // returns null when it is absent, which leaves logoimg null and skips the logo.
            logoimg = BitmapFactory.decodeFile((new File(imgf, dbUtils.getCompanyId()+ ".jpg")).getAbsolutePath());
        }

        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinter);
        tvMessage = findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintDetails);tvPrintCount = findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        tvPrinter.setText(BaseActivity.dbUtils.getPrinterName() + (BaseActivity.dbUtils.getPrinterModel().trim().length()> 0?" (" + BaseActivity.dbUtils.getPrinterModel().trim() + ") ":""));
        // The count panel is shown under the same condition the print limit is checked in onClick,
        // so both lists must change together.
        if(BaseActivity.dbUtils.isPrintLimitEnabled() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
            vw_PrintCount.setVisibility(View.VISIBLE);
        else
            vw_PrintCount.setVisibility(View.GONE);

        curConnect = PrinterConnector.getConnection(2);
        // The print button is enabled only through connectListener once status 1 arrives.
        curConnect.connect(BaseActivity.dbUtils.getPrinterAddress(),connectListener);
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The printer connection is released with the activity.
        curConnect.close();
    }
}
