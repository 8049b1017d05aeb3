package com.velletec.pos.sale.printers.epson;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen that connects to an Epson TM-P20 through the ePOS2 SDK, builds a stock transfer printout
 * and shows printer status. Layout widths assume 42 characters per line.
 */
public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener {
    /**
     * Static, so one printer object is shared. finalizeObject sets it back to null, and the
     * helpers below return early when it is null.
     */
    public static Printer mPrinter;
    private boolean isEstimate;
    private ApplicationPermissions permissions;
    private Cursor crCompany = null;
    private int bottomTear;
    private View btnCancel;
    private View btnPrint;
    private int currencyNOD = 2;
    private String FROM;
    private int ID;
    private Bitmap logoimg = null;
    /**
     * A limit of 0 is shown as "NA" in the print counter.
     */
    private int printMaxLimit = 0;
    private String seperator = "";
    private String seperator_ = "";
    private TextView tvMessage;
    private TextView tvPrintCount;
    private TextView tvPrinter;
    private String Type;
    private int topTear;
    private View vw_PrintCount;

    /**
     * Only queues commands in the printer buffer; nothing prints until printData sends them. Any
     * exception puts its text on screen and returns false. If the master row is missing, nothing
     * is queued and it still returns true.
     */
    private boolean creatStockTransferData() {
        StringBuilder textData = new StringBuilder();
        try {
            mPrinter.addTextAlign(1);
            // The master row must match both the id and the company. The detail rows are selected
            // by MID alone.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate" +
                    ",STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from " +
                    "StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  " +
                    "where MID=?", new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // crCompany must already point at a company row. If it is null, the exception
                    // lands in the catch and the method returns false.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    mPrinter.addTextAlign(1);

                    // The logo is skipped when the bitmap could not be decoded. An image failure
                    // is caught here so the text part still prints.
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {

                        try {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0,
                                    -2.0, 2);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Company name is printed double size with emphasis on. Size goes back to
                    // normal right after, before the address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    // A NULL in any company column read here makes trim() throw, which aborts the
                    // whole printout with false.
                    if (crCompany.getString(4).trim().length() > 0)
                        textData.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        textData.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        textData.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    // Joins columns 16 and 18 with a comma and drops empty parts, e.g. "A" and "B"
                    // give "A,B", and only "B" gives "B". Columns 8 and 9 below follow the same
                    // rule.
                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address = address + "," + crCompany.getString(18).trim();
                        } else {
                            address = crCompany.getString(18).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        textData.append(address + "\n");
                    }
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address = address + "," + crCompany.getString(9).trim();
                        } else {
                            address = crCompany.getString(9).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        textData.append(address + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");

                    // The label depends on the tax mode: GSTIN when gstTax is 1, TRN otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    // The title comes from TransferType, so it reads "STOCK " followed by that
                    // value.
                    textData.append("STOCK " + crMaster.getString(5).trim() + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(0);

                    textData.append(seperator);
                    textData.append("NO." + crMaster.getString(0) + "\n");
                    // The date and time columns are 21 characters each, together the 42-character
                    // line width.
                    textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Godwon : "));
                    textData.append(crMaster.getString(3) + "\n");
                    // UNLOAD, DAMAGETRANSFER and REPLACE transfers have no destination line.
                    if (!crMaster.getString(5).trim().equals("UNLOAD") &&
                            !crMaster.getString(5).trim().equals("DAMAGETRANSFER") &&
                            !crMaster.getString(5).trim().equals("REPLACE")) {
                        // "To Godown : " is longer than 10 characters, so it gets no padding.
                        // "Godwon : " above is padded to 10.
                        textData.append(String.format("%-10s", "To Godown : "));
                        textData.append(crMaster.getString(6) + "\n");
                    }
                    textData.append(String.format("%-15s", "No Of Items : "));
                    textData.append(crDetails.getCount() + "\n");
                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    // Header columns are 4+26+7+5 = 42 characters. Each item row below repeats the
                    // Qty and Unit widths at the same offset.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-26s", "ItemName"));
                    textData.append(String.format("%7s", "Qty"));
                    textData.append(String.format("%5s", "Unit") + "\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // An item takes two lines. The first holds the serial number and the name
                        // padded to 38 characters; longer names are not cut and run past the line
                        // width. The second line is indented 30 characters so the quantity and
                        // unit sit under the header.
                        textData.append(String.format("%-4s", "" + (i + 1)));
                        textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");
                        textData.append(String.format("%30s", ""));
                        // DAMAGETRANSFER and REPLACE print DQty and DUnit (columns 5 and 7)
                        // instead of Qty and Unit (columns 2 and 4).
                        if (crMaster.getString(5).trim().equals("DAMAGETRANSFER") || crMaster.getString(5).trim().equals("REPLACE")) {
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(5))));
                            textData.append(String.format("%5s", crDetails.getString(7).trim()) + "\n");
                        } else {
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
                            textData.append(String.format("%5s", crDetails.getString(4).trim()) + "\n");
                        }
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crDetails.close();
                    if (dbUtils.K1() && crMaster.getString(4).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crMaster.getString(4).trim());
                    }
                    if (dbUtils.e2()) {
                        mPrinter.addFeedLine(1);
                        // Uses the device clock at the moment the printout is built, not the
                        // voucher date.
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Ends the transaction, then disconnects. A failure in either step is shown on the UI thread
     * but does not stop the next one. The object is always released at the end.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    tvMessage.setText(e.toString());
                }
            });
        }

        try {
            mPrinter.disconnect();
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    tvMessage.setText(e.toString());
                }
            });
        }

        finalizeObject();
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {
        StringBuilder warningsMsg = new StringBuilder();

        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg.append("" + getString(R.string.handlingmsg_warn_receipt_near_end));
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg.append(getString(R.string.handlingmsg_warn_battery_near_end));
        }
    }

    /**
     * Clears queued commands and detaches the listener so no status callback reaches this activity
     * after release.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Creates the TM-P20 printer object and registers this activity for send results. Returns
     * false with the error shown if creation fails.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(Printer.TM_P20, Printer.MODEL_ANK, this);
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Only connection and online state block printing here. Cover, paper and other errors do not.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    /**
     * Messages for every matching condition are concatenated. The result is empty when none match.
     * status must not be null.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Sends everything queued so far. On failure the disconnect error is ignored and false is
     * returned.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {

            }
            return false;
        }
        return true;
    }

    /**
     * With init true it only shows the count. With init false it first records one more print
     * through n5, then shows the new count.
     */
    private void updatePrintCount(final boolean init) {
        runOnUiThread(new Runnable() {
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
        if (v == btnCancel) {
            finish();
        } else if (v == btnPrint) {
            // The limit is checked only when z1() is on and the type is one of these five.
            // Printing is refused once the stored count reaches printMaxLimit.
            if (dbUtils.z1() && ((Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") ||
                    Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) && printMaxLimit <= dbUtils.E3(Type, ID)) {
                Utils.showToast("Print Limit Exceeded", 1);
                return;
            }
            try {
                PrintMposData();
            } catch (Epos2Exception e) {
                // An Epos2Exception is not handled here; it propagates as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_epson_tm_p20_activity);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        // Separator lines are 42 characters to match the column widths used in the layout.
        seperator = Utils.getSeperatorline("-", 42);
        seperator_ = Utils.getSeperatorline("_", 42);
        currencyNOD = dbUtils.b0();
        printMaxLimit = dbUtils.d2();
        topTear = dbUtils.g3();
        bottomTear = dbUtils.f3();
        // A negative top margin becomes 0. A zero or negative bottom margin becomes 4.
        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;
        btnPrint = findViewById(R.id.btPrint);
        btnCancel = findViewById(R.id.btCancel);

        tvPrinter = (TextView) findViewById(R.id.tvPrinter);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_print_count);
        tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        tvPrinter.setText((dbUtils.h2()) + (dbUtils.k2().trim().length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));

        // TYPE must be supplied, since equals is called on it below. A missing ID defaults to 0.
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        if (!dbUtils.O().isEmpty()) {
            File dir;
            // From API level 30 the public Documents directory is used; older builds join the path
            // by hand. Both end in the same relative folder.
            if (Build.VERSION.SDK_INT >= 30) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" +
                        dbUtils.T() + "/Logo/");
            } else {
                dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" +
                        dbUtils.T() + "/Logo/");
            }
            if (!dir.exists())
                dir.mkdirs();
            File imgFile = new File(dir, dbUtils.T() + ".jpg");
            // decodeFile returns null when the file is absent, which leaves logoimg null and the
            // logo skipped.
            logoimg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        if (dbUtils.z1() && ((Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") ||
                Type.equals("SALESRETURN") || Type.equals("PAYMENT")))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }

        // onCreate already runs on the UI thread, so this block runs at once. The connection and
        // status check happen synchronously on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (!initializeObject()) {
                        return;
                    }

                    if (!connectPrinter()) {
                        btnPrint.setEnabled(false);
                        return;
                    }

                    // Status is read only after a successful connect.
                    PrinterStatusInfo status = mPrinter.getStatus();

                    dispPrinterWarnings(status);

                    if (!isPrintable(status)) {
                        tvMessage.setText(makeErrorMessage(status));
                        try {
                            mPrinter.disconnect();
                        } catch (Exception ex) {
                            //Do nothing
                        }
                        btnPrint.setEnabled(false);
                    }
                    btnPrint.setEnabled(true);
                } catch (Exception ex) {
                    tvMessage.setText(ex.toString());
                }
            }
        });

        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnectPrinter();
        finalizeObject();

    }

    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                tvMessage.setText(code + ":" + makeErrorMessage(status));
                dispPrinterWarnings(status);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Empty results mean the request was cancelled, so nothing is re-requested.
            if (grantResults.length == 0) {
                return;
            }
            List<String> deniedPermissions = new ArrayList<>();
            // Only storage write and coarse location denials are collected; any other permission
            // is ignored.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED)
                    deniedPermissions.add(permissions[i]);
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_DENIED)
                    deniedPermissions.add(permissions[i]);
            }
            if (!deniedPermissions.isEmpty()) {
                // The denied ones are handed to this call with the same request code 100.
                androidx.core.app.b_2.q(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), 100);
            }
        }
    }
}
