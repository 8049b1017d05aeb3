package com.velletec.pos.sale.printers.ngxprinter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import app.printer.bluetooth.b_2;
import app.printer.bluetooth.d_2;

import java.io.File;
import java.util.Calendar;

public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is one static shared instance, so its state outlives this activity.
     */
    public static b_2 mBtp = b_2.INSTANCE;

    public static SharedPreferences mSp;

    private View btnPrint, btnCancel, vw_PrintCount;
    private TextView tvPrinter, tvMessage, tvPrintCount;

    private String FROM, Type;
    private int ID;
    private boolean isEstimate;
    private Context mContext = null;
    private ApplicationPermissions permissions;
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private Bitmap logoimg = null;
    private Typeface tf;
    private int topTear, bottomTear;

    /**
     * Returns false only when an exception is thrown, after putting its text in tvMessage. A
     * missing master row still returns true with nothing built.
     */
    private boolean creatStockTransferData() {
        StringBuilder sBuilder = new StringBuilder();
        try {

            Cursor crstp = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?",
                            new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crsti = db
                    .rawQuery(
                            "Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?",
                            new String[]{String.valueOf(ID)});
            if (crstp != null) {
                if (crstp.getCount() > 0) {
                    sBuilder.delete(0, sBuilder.length());
                    // Only the first company row is read.
                    crCompany.moveToPosition(0);
                    crstp.moveToPosition(0);

                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);

                    mBtp.q("\n");

                    mBtp.r(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                    mBtp.r(sBuilder.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sBuilder.delete(0, sBuilder.length());

                    // Each company line is added only when its value is non-blank after trimming,
                    // so empty fields leave no blank lines.
                    if (crCompany.getString(4).trim().length() > 0) {
                        sBuilder.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sBuilder.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        sBuilder.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    String address = "";
                    // Columns 16 and 18 are joined with a comma when both are non-blank, so "A"
                    // and "B" become "A,B". If only one is set, it stands alone. If neither is
                    // set, no line is added.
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
                        sBuilder.append(address + "\n");
                    }

                    // Columns 8 and 9 follow the same join rule as the line above.
                    String address2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address2.trim().length() > 0) {
                            address2 = address2 + "," + crCompany.getString(9).trim();
                        } else {
                            address2 = crCompany.getString(9).trim();
                        }
                    }
                    if (address2.trim().length() > 0) {
                        sBuilder.append(address2 + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sBuilder.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label is GSTIN when gstTax is 1 and TRN for any other value.
                        sBuilder.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim() + "\n");
                    }

                    // The excise number is printed only when EXCS is exactly 1 and the value is
                    // non-blank.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    sBuilder.append("\n");
                    sBuilder.append("STOCK " + crstp.getString(5).trim() + "\n");

                    // The header above used bold at size 24. From here on, including the item
                    // table, the text is normal weight at size 20.
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.r(sBuilder.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    sBuilder.delete(0, sBuilder.length());
                    sBuilder.append(seperator);
                    sBuilder.append("NO." + crstp.getString(0) + "\n");
                    // DATE is left-justified in 21 columns and TIME right-justified in 21, so the
                    // pair fills 42. For example, "TIME 14:30" is 10 characters, so it gets 11
                    // leading spaces.
                    sBuilder.append(String.format("%-21s", "DATE " + crstp.getString(1)));
                    sBuilder.append(String.format("%21s", "TIME " + crstp.getString(2)) + "\n");

                    sBuilder.append(seperator);
                    sBuilder.append("NO." + crstp.getString(0) + "\n");
                    sBuilder.append(String.format("%-21s", "DATE " + crstp.getString(1)));
                    sBuilder.append(String.format("%21s", "TIME " + crstp.getString(2)) + "\n");

                    sBuilder.append(seperator);
                    sBuilder.append(String.format("%-10s", "Godwon : "));
                    sBuilder.append(crstp.getString(3) + "\n");

                    // Only these three transfer types leave out the destination godown line.
                    if (!crstp.getString(5).trim().equals("UNLOAD")
                            && !crstp.getString(5).trim().equals("DAMAGETRANSFER")
                            && !crstp.getString(5).trim().equals("REPLACE")) {
                        sBuilder.append(String.format("%-10s", "To Godown : "));
                        sBuilder.append(crstp.getString(6) + "\n");
                    }

                    sBuilder.append(String.format("%-15s", "No Of Items : "));
                    sBuilder.append(crsti.getCount() + "\n");

                    sBuilder.append(String.format("%-4s", "Sln"));
                    sBuilder.append(String.format("%-26s", "ItemName"));
                    sBuilder.append(String.format("%7s", "Qty"));
                    sBuilder.append(String.format("%5s", "Unit") + "\n");
                    sBuilder.append(seperator);

                    for (int po = 0; po < crsti.getCount(); po++) {
                        crsti.moveToPosition(po);
                        // Item rows are 42 columns wide. The 1-based serial takes 4 columns and
                        // the name 38 on its own line. The next line starts with 30 blanks,
                        // matching the 4+26 header widths, so quantity and unit sit under the Qty
                        // and Unit headings.
                        sBuilder.append(String.format("%-4s", "" + (po + 1)));
                        sBuilder.append(String.format("%-38s", crsti.getString(1)) + "\n");
                        sBuilder.append(String.format("%30s", ""));

                        // damage and replace transfers carry their quantity in the D columns
                        if (crstp.getString(5).trim().equals("DAMAGETRANSFER")
                                || crstp.getString(5).trim().equals("REPLACE")) {

                            // For these types, column 5 (DQty) and column 7 (DUnit) are printed
                            // instead of Qty and Unit.
                            sBuilder.append(String.format("%7s", MRApplication.decimal.format(crsti.getDouble(5))));
                            sBuilder.append(String.format("%5s", crsti.getString(7).trim()) + "\n");
                        } else {
                            sBuilder.append(String.format("%7s", MRApplication.decimal.format(crsti.getDouble(2))));
                            sBuilder.append(String.format("%5s", crsti.getString(4).trim()) + "\n");
                        }
                    }
                    sBuilder.append(seperator);
                    // crsti is closed once the table is built. It is not read again after this
                    // point.
                    crsti.close();

                    mBtp.r(sBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sBuilder.delete(0, sBuilder.length());

                    // The narration is printed only when the setting is on and the text is
                    // non-blank.
                    if (dbUtils.isNarrationPrintEnabled()) {
                        if (crstp.getString(4).trim().length() > 0) {
                            mBtp.q("\n");
                            mBtp.q("Narration : " + crstp.getString(4).trim());
                        }
                    }
                    if (dbUtils.isPrintTimeEnabled()) {
                        mBtp.q("\n");
                        // The time shown is when the slip is printed, not the voucher time.
                        mBtp.q("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }
                // crstp stays open until here because the narration above still reads column 4
                // from it.
                crstp.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * This prints fixed sample text only when mBtp.G() returns 3. Any other value shows a toast
     * instead.
     */
    private void printEnglishBill() {
        try {
            if (mBtp.G() == 3) {
                Typeface tfRobotoMono = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSansMono.ttf");
                TextPaint textPaint = new TextPaint();
                textPaint.setTypeface(Typeface.create(tfRobotoMono, Typeface.BOLD));
                textPaint.setTextSize(30);
                textPaint.setColor(Color.BLACK);
                mBtp.r("Cash Bill", Layout.Alignment.ALIGN_CENTER, textPaint);
                StringBuilder sBuilder = new StringBuilder();
                sBuilder.append("Date: 31-05-2017  Bill No: 001\n");
                sBuilder.append("--------------------------------").append("\n");
                sBuilder.append("Name: Ravi\n");
                sBuilder.append("Place: Bangalore\n");
                sBuilder.append("--------------------------------").append("\n");
                sBuilder.append("Particulars    Qty   Rate    Amt\n");
                sBuilder.append("--------------------------------").append("\n");
                sBuilder.append("Reynolds Pen     2     10     20\n");
                sBuilder.append("Nataraj Eraser  10      5     50\n");
                sBuilder.append("--------------------------------").append("\n");
                sBuilder.append("Tot Items: 2      Amount: 66.50\n");
                sBuilder.append("Tot Qty  :12     Vat Amt:  3.50\n");
                sBuilder.append("                  -------------");
                textPaint.setTextSize(20);
                textPaint.setTypeface(tfRobotoMono);
                mBtp.r(sBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                sBuilder.setLength(0);
                sBuilder.append("           Net Amt: 70.00");
                textPaint.setTextSize(25);
                textPaint.setTypeface(Typeface.create(tfRobotoMono, Typeface.BOLD));
                mBtp.r(sBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                sBuilder.setLength(0);
                sBuilder.append("Payment Mode: CASH\n\n\n");
                textPaint.setTextSize(20);
                textPaint.setTypeface(tfRobotoMono);
                mBtp.r(sBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                mBtp.K();
            } else {
                Toast.makeText(this, "Printer is not connected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With init true the stored count is only read and shown. Every other call increments it
     * first. Both run on the UI thread.
     */
    private void updatePrintCount(final boolean init) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!init) {
                    dbUtils.incrementPrintCount(Type, ID);
                }
                // A limit of 0 is shown as "NA" rather than as a number.
                tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnPrint) {
            if (dbUtils.isPrintLimitEnabled() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER")
                    || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
                // Printing is refused once the stored count has reached printMaxLimit. This check
                // applies only to the five document types listed.
                if (printMaxLimit <= dbUtils.getPrintCount(Type, ID)) {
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
        setContentView(R.layout.ngxprinter2inch);

        // mSp is static and is replaced on every onCreate.
        mSp = PreferenceManager.getDefaultSharedPreferences(this);

        mContext = this;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        currencyNOD = dbUtils.getCurrencyDecimals();
        printMaxLimit = dbUtils.getPrintMaxLimit();
        // The separator is 32 dashes, while the table rows above are laid out to 42 columns.
        seperator = Utils.getSeperatorline("-", 32);
        tf = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSansMono.ttf");

        topTear = dbUtils.getTopTear();
        bottomTear = dbUtils.getBottomTear();

        if (topTear < 0) {
            topTear = 0;
        }
        // A bottom tear of zero or less falls back to 4. A top tear of zero is kept, and only
        // negative values are raised to 0.
        if (bottomTear <= 0) {
            bottomTear = 4;
        }

        btnPrint = (View) findViewById(R.id.btnPrint);
        btnCancel = (View) findViewById(R.id.btnCancel);

        tvPrinter = (TextView) findViewById(R.id.tvPrinter);
        tvMessage = (TextView) findViewById(R.id.tvMessage);

        vw_PrintCount = (View) findViewById(R.id.vw_PrintCount);
        tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        tvPrinter.setText(dbUtils.getPrinterName() + (dbUtils.getPrinterDescription().trim().length() > 0
                ? " (" + dbUtils.getPrinterDescription().trim() + ") " : ""));


        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        if (dbUtils.isLogoEnabled() && dbUtils.getCompanyLogo().length() > 0) {
            File fSdCard;
            // From API 30 onward the folder comes from getExternalStoragePublicDirectory. Older
            // builds join the external storage root by hand. Both end at
            // Documents/MPOS2.O/DownLoad/<companyId>/Logo/.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fSdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            } else {
                fSdCard = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
                        Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            }
            // The folder is created even when no logo file is present yet.
            if (!fSdCard.exists()) {
                fSdCard.mkdirs();
            }

            File file = new File(fSdCard, dbUtils.getCompanyId() + ".jpg");
            // decodeFile returns null for a missing or unreadable file, so logoimg can stay null.
            logoimg = BitmapFactory.decodeFile(file.getAbsolutePath());

        }

        // Only these five types show the print counter, matching the limit check in onClick.
        if (dbUtils.isPrintLimitEnabled() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER")
                || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }

        // A failure from mBtp.I is only logged, and setup still goes on to P and M.
        try {
            mBtp.I(this, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBtp.P(d_2.PRINT_WIDTH_48MM);
        mBtp.M(dbUtils.getPrinterAddress(), this);
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // mBtp.J is called before super.onDestroy, on the shared static instance.
        mBtp.J();
        super.onDestroy();
    }

}
