package com.velletec.pos.sale.printers.sunmiwithmac;

import android.content.Intent;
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
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.BytesUtil;
import com.velletec.pos.sale.printers.printerUtils.PrinterCommands;
import com.velletec.pos.sale.printers.printerUtils.SunmiPrintHelper;

import java.io.File;
import java.util.Calendar;

/**
 * Builds 42-column stock request and stock transfer slips and sends text, an optional logo and QR
 * codes through SunmiPrintHelper. For five document types the print button is checked against a
 * per-document print limit.
 */
public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
    private View btnCancel;
    private View btnPrint;
    private boolean isUnderLine;
    private boolean isBold;
    private String Type;
    private int ID;
    private boolean isEstimate;
    private String FROM;
    private TextView tvPrinter;
    private TextView tvMessage;
    private TextView tvPrintCount;
    private View vw_PrintCount;
    /**
     * Holds the text from the latest creatStockRequestData or creatStockTransferData run; each run
     * replaces it.
     */
    StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private ApplicationPermissions permissions;
    /**
     * Set in onCreate, after which topTear is never negative and bottomTear is at least 1.
     */
    private int topTear;
    private int bottomTear;
    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";
    private String testFont;

    private boolean creatStockRequestData() {
        StringBuilder pValue = new StringBuilder();
        // forcheck is shared by both builders, so it is cleared first; otherwise a second build
        // would append to the previous slip.
        forcheck.delete(0, forcheck.length());


        try {
            Cursor cur = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?",
                            new String[]{String.valueOf(ID), dbUtils.T()});
            // Detail rows are matched on MID against the master _id, and their count is printed as
            // "No Of Items".
            Cursor tblDet = db
                    .rawQuery(
                            "Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?",
                            new String[]{String.valueOf(ID)});


            // If no master row matches, the method still returns true with forcheck left empty;
            // only an exception returns false. A null in any column that is trimmed below throws
            // and ends up in that catch.
            if (cur != null) {
                if (cur.getCount() > 0) {
                    pValue.delete(0, pValue.length());
                    crCompany.moveToPosition(0);
                    cur.moveToPosition(0);
                    pValue.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        pValue.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    String strTmp = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        strTmp = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strTmp.trim().length() > 0) {
                            strTmp += "," + crCompany.getString(18).trim();
                        } else {
                            strTmp = crCompany.getString(18).trim();
                        }
                    }

                    if (strTmp.trim().length() > 0) {
                        pValue.append(StringUtils.center(strTmp, 42) + "\n");
                    }

                    strTmp = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        strTmp = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strTmp.trim().length() > 0) {
                            strTmp += "," + crCompany.getString(9).trim();
                        } else {
                            strTmp = crCompany.getString(9).trim();
                        }
                    }
                    if (strTmp.trim().length() > 0) {
                        pValue.append(StringUtils.center(strTmp, 42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        pValue.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        pValue.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    pValue.append("\n");
                    pValue.append(StringUtils.center("STOCK REQUEST", 42) + "\n");
                    pValue.append(seperator);

                    pValue.append("NO." + cur.getString(0) + "\n");
                    // DATE and TIME split the line into two 21-wide halves, one left- and one
                    // right-aligned: 21 + 21 = 42. STRFTIME gives dd-mm-YYYY and 24-hour HH:MM. If
                    // SQLite cannot parse VoucherDate it returns null and the line reads "DATE
                    // null".
                    pValue.append(String.format("%-21s", "DATE " + cur.getString(1)));
                    pValue.append(String.format("%21s", "TIME " + cur.getString(2)) + "\n");
                    pValue.append(seperator);

                    pValue.append(String.format("%-10s", "Godwon : "));
                    pValue.append(cur.getString(3) + "\n");

                    pValue.append(String.format("%-15s", "No Of Items : "));
                    pValue.append(tblDet.getCount() + "\n");
                    pValue.append(seperator);

                    // The header widths add up to the 42-column paper width: 4 + 23 + 10 + 5 = 42.
                    // Each item takes two lines. The first holds the serial and name (4 + 38); the
                    // second has 27 blanks before quantity and unit (27 + 10 + 5), so quantities
                    // line up under "Qty".
                    pValue.append(String.format("%-4s", "Sln"));
                    pValue.append(String.format("%-23s", "ItemName"));
                    pValue.append(String.format("%10s", "Qty"));
                    pValue.append(String.format("%5s", "Unit") + "\n");
                    pValue.append(seperator);

                    for (int yy = 0; yy < tblDet.getCount(); yy++) {
                        tblDet.moveToPosition(yy);
                        pValue.append(String.format("%-4s", "" + (yy + 1)));
                        // String.format widths are minimums and never truncate. An item name
                        // longer than 38 characters, or a unit longer than 5, runs past the
                        // 42-column line instead of being cut.
                        pValue.append(String.format("%-38s", tblDet.getString(1)) + "\n");
                        pValue.append(String.format("%27s", ""));
                        pValue.append(String.format("%10s",
                                MRApplication.decimal.format(tblDet.getDouble(2))));
                        pValue.append(String.format("%5s", tblDet.getString(4).trim()) + "\n");
                    }
                    pValue.append(seperator);

                    tblDet.close();

                    // Narration is appended without a trailing newline; the "Printed on" block
                    // starts with its own line break.
                    if (dbUtils.K1() && cur.getString(4).trim().length() > 0) {
                        pValue.append("\n");
                        pValue.append("Narration : " + cur.getString(4).trim());
                    }

                    if (dbUtils.e2()) {
                        pValue.append("\n");
                        pValue.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cur.close();
            }

            forcheck.append(pValue);
            pValue.delete(0, pValue.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatStockTransferData() {
        StringBuilder pValue = new StringBuilder();
        forcheck.delete(0, forcheck.length());


        try {
            Cursor cur = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?",
                            new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor tblDet = db
                    .rawQuery(
                            "Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?",
                            new String[]{String.valueOf(ID)});


            if (cur != null) {
                if (cur.getCount() > 0) {
                    pValue.delete(0, pValue.length());
                    crCompany.moveToPosition(0);
                    cur.moveToPosition(0);
                    pValue.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        pValue.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    String strTmp = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        strTmp = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strTmp.trim().length() > 0) {
                            strTmp += "," + crCompany.getString(18).trim();
                        } else {
                            strTmp = crCompany.getString(18).trim();
                        }
                    }

                    if (strTmp.trim().length() > 0) {
                        pValue.append(StringUtils.center(strTmp, 42) + "\n");
                    }

                    strTmp = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        strTmp = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strTmp.trim().length() > 0) {
                            strTmp += "," + crCompany.getString(9).trim();
                        } else {
                            strTmp = crCompany.getString(9).trim();
                        }
                    }
                    if (strTmp.trim().length() > 0) {
                        pValue.append(StringUtils.center(strTmp, 42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        pValue.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        pValue.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                    pValue.append("\n");
                    // The title is "STOCK " plus the trimmed TransferType, so the type appears on
                    // the slip as stored.
                    pValue.append(StringUtils.center("STOCK " + cur.getString(5).trim(), 42) + "\n");
                    pValue.append(seperator);

                    pValue.append("NO." + cur.getString(0) + "\n");
                    pValue.append(String.format("%-21s", "DATE " + cur.getString(1)));
                    pValue.append(String.format("%21s", "TIME " + cur.getString(2)) + "\n");
                    pValue.append(seperator);

                    pValue.append(String.format("%-10s", "Godwon : "));
                    pValue.append(cur.getString(3) + "\n");

                    // UNLOAD, DAMAGETRANSFER and REPLACE get no destination line; all other types
                    // print Godown as "To Godown". The 12-character label is longer than its
                    // 10-wide field, so no padding is added.
                    if (!cur.getString(5).trim().equals("UNLOAD") && !cur.getString(5).trim().equals("DAMAGETRANSFER") && !cur.getString(5).trim().equals("REPLACE")) {
                        pValue.append(String.format("%-10s", "To Godown : "));
                        pValue.append(cur.getString(6) + "\n");
                    }

                    pValue.append(String.format("%-15s", "No Of Items : "));
                    pValue.append(tblDet.getCount() + "\n");
                    pValue.append(seperator);

                    pValue.append(String.format("%-4s", "Sln"));
                    pValue.append(String.format("%-23s", "ItemName"));
                    pValue.append(String.format("%10s", "Qty"));
                    pValue.append(String.format("%5s", "Unit") + "\n");
                    pValue.append(seperator);

                    for (int yy = 0; yy < tblDet.getCount(); yy++) {
                        tblDet.moveToPosition(yy);
                        pValue.append(String.format("%-4s", "" + (yy + 1)));
                        pValue.append(String.format("%-38s", tblDet.getString(1)) + "\n");
                        pValue.append(String.format("%27s", ""));

                        // DAMAGETRANSFER and REPLACE print DQty and DUnit (columns 5 and 7). Every
                        // other transfer type prints Qty and Unit (columns 2 and 4). The
                        // comparisons are exact and case-sensitive after trim.
                        if (cur.getString(5).trim().equals("DAMAGETRANSFER") || cur.getString(5).trim().equals("REPLACE")) {
                            pValue.append(String.format("%10s",
                                    MRApplication.decimal.format(tblDet.getDouble(5))));
                            pValue.append(String.format("%5s", tblDet.getString(7).trim()) + "\n");
                        } else {
                            pValue.append(String.format("%10s",
                                    MRApplication.decimal.format(tblDet.getDouble(2))));
                            pValue.append(String.format("%5s", tblDet.getString(4).trim()) + "\n");
                        }
                    }
                    pValue.append(seperator);

                    tblDet.close();

                    if (dbUtils.K1() && cur.getString(4).trim().length() > 0) {
                        pValue.append("\n");
                        pValue.append("Narration : " + cur.getString(4).trim());
                    }

                    if (dbUtils.e2()) {
                        pValue.append("\n");
                        pValue.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cur.close();
            }

            forcheck.append(pValue);
            pValue.delete(0, pValue.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * With init true the count is only displayed. Otherwise dbUtils.n5 runs first, so the text is
     * read after it. A limit of 0 is shown as "NA". The work is posted to the UI thread because it
     * touches tvPrintCount.
     */
    private void updatePrintCount(final boolean init) {
        runOnUiThread(new Runnable() {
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
            this.finish();
        } else if (v == btnPrint) {
            if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
                // A count equal to the limit already blocks printing; for example, limit 3 with
                // count 3 refuses the next print.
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
        setContentView(R.layout.activity_print_sosunmi);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 42);
        currencyNOD = dbUtils.b0();
        printMaxLimit = dbUtils.d2();
        topTear = dbUtils.g3();
        bottomTear = dbUtils.f3();

        // A negative top feed is raised to 0, while a bottom feed of 0 or less falls back to 4.
        // For example, g3() = -2 gives 0 and f3() = 0 gives 4.
        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinterNmae);
        tvMessage = findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.printCountHolder);
        tvPrintCount = findViewById(R.id.tvPrintCount);
        tvMessage.setText("");
        tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim().length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));
        btnPrint.setEnabled(true);
        Intent intent = getIntent();
        // TYPE must be present, because Type.equals is called on it without a null check, always
        // in onPrintData. ID falls back to 0 when the extra is missing.
        Type = intent.getStringExtra("TYPE");
        ID = intent.getIntExtra("ID", 0);
        FROM = intent.getStringExtra("FROM");
        isEstimate = intent.getBooleanExtra("ISESTIMATE", false);

        // The print counter is shown only for these five types when dbUtils.z1() is true. onClick
        // tests the same condition before enforcing printMaxLimit, so both lists must change
        // together.
        if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    /**
     * Order matters: top feed, optional logo, receipt text, optional IRN QR blocks, optional
     * SAQRString QR, bottom feed, cash drawer, then the cut. Everything printed here comes before
     * cutpaper.
     */
    public void onPrintData(String result) {
        SunmiPrintHelper.getInstance().printLine(topTear);

        if (!isEstimate) {
            if (dbUtils.D1() && dbUtils.O().length() > 0) {
                File sdCard;
                // From API 30 (VERSION_CODES.R) the public Documents directory call is used. Older
                // builds assemble the same Documents/MPOS2.O/DownLoad/<T>/Logo/ path under the
                // external storage root. Either way the file is named after dbUtils.T() with a
                // .jpg extension.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sdCard = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS
                                    + "/MPOS2.O/DownLoad/"
                                    + dbUtils.T() + "/Logo/");
                } else {
                    sdCard = new File(Environment.getExternalStorageDirectory()
                            .getAbsoluteFile()
                            + File.separator
                            + Environment.DIRECTORY_DOCUMENTS
                            + "/MPOS2.O/DownLoad/"
                            + dbUtils.T()
                            + "/Logo/");
                }
                // Creating the folder does not create the image. When the file is absent or cannot
                // be decoded, BitmapFactory returns null and the logo is skipped.
                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                }
                File f = new File(sdCard, dbUtils.T()
                        + ".jpg");
                Bitmap logo = BitmapFactory.decodeFile(f
                        .getAbsolutePath());

                if (!isEstimate) {
                    if (dbUtils.D1() && logo != null
                            && dbUtils.O().length() > 0) {
                        // A failed logo write is only logged, so the receipt text still prints.
                        try {
                            // ESC ! 0: reset the print mode around the logo
                            byte[] resetMode = new byte[]{0x1B, 0x21, 0x00};
                            SunmiPrintHelper.getInstance().sendRawData(resetMode);
                            SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_CENTER);
                            SunmiPrintHelper.getInstance().sendRawData(BytesUtil.decodeBitmap(logo));
                            SunmiPrintHelper.getInstance().sendRawData(resetMode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        // Alignment is a persistent printer mode. Resetting to left here keeps the receipt text
        // from inheriting the centering set for the logo, and it runs whether or not a logo was
        // sent.
        SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
        SunmiPrintHelper.getInstance().printText(result, 18f, isBold, isUnderLine, testFont);
        // This block prints only for SALES with IEI set to 1, INDEIDetails exactly "Yes" and a
        // nonempty IRN; with the field defaults ("No" and "") it is skipped. If the QR print
        // throws, the IRN text is still printed.
        if (Type.equals("SALES") && permissions.IEI == 1
                && INDEIDetails.equals("Yes")
                && !INDEIIRNNumber.isEmpty()) {
            StringBuilder pValue = new StringBuilder();
            pValue.delete(0, pValue.length());
            Bitmap INDEIQrCodeImg = Utils.getQrCode(INDEIQREncryptedData);
            try {
                SunmiPrintHelper.getInstance().printBitmap(INDEIQrCodeImg , 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pValue.append("IRN NUMBER (Sales)" + "\n");
            pValue.append(INDEIIRNNumber);
            // Left alignment is sent again after the bitmap, so the IRN text does not depend on
            // the mode the bitmap call leaves.
            SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
            SunmiPrintHelper.getInstance().printText(pValue.toString().trim(), 18f, isBold, isUnderLine, testFont);
            pValue.delete(0, pValue.length());
        }

        // This follows the same rule as the sales IRN block, driven by the RTINDEI fields. When
        // both apply, the sales block prints first.
        if (Type.equals("SALES") && permissions.IEI == 1
                && RTINDEIDetails.equals("Yes")
                && !RTINDEIIRNNumber.isEmpty()) {
            StringBuilder pValue = new StringBuilder();
            pValue.delete(0, pValue.length());
            Bitmap RTINDEIQrCodeImg = Utils.getQrCode(RTINDEIQREncryptedData);
            try {
                SunmiPrintHelper.getInstance().printBitmap(RTINDEIQrCodeImg , 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pValue.append("IRN NUMBER (Sales Return)" + "\n");
            pValue.append(RTINDEIIRNNumber);
            SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
            SunmiPrintHelper.getInstance().printText(pValue.toString().trim(), 18f, isBold, isUnderLine, testFont);
            pValue.delete(0, pValue.length());
        }

        if (Type.equals("SALES")
                && dbUtils.h()) {
            // An empty SAQRString prints no QR even when dbUtils.h() is true.
            if (SAQRString.length() > 0) {
                Bitmap saSwiitchQr = Utils.getQrCode(SAQRString);
                try {
                    SunmiPrintHelper.getInstance().printBitmap(saSwiitchQr , 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        SunmiPrintHelper.getInstance().printLine(bottomTear);

        // The cash drawer opens only for SALES when dbUtils.L0() is exactly "Yes", and always
        // before the paper is cut.
        if (Type.equals("SALES") && dbUtils.L0().equals("Yes")) {
            SunmiPrintHelper.getInstance().openCashBox();
        }

        SunmiPrintHelper.getInstance().cutpaper();
    }
}
