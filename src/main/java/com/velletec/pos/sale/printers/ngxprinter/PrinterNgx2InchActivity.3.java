package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;

// Builds the printed text for goods receive notes and for ledger statements and sends it to the printer.
public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private TextView tvMessage;
    private Typeface tf = null;
    private ApplicationPermissions permissions;
    private int ID;

    /**
     * No newline is added after the separator, so any line break must be part of its value.
     */
    private String seperator = "";


    /**
     * Decimal places used for every amount in the ledger statement.
     */
    private int currencyNOD = 2;


    private Cursor crCompany = null;


    /**
     * Prints the GRN/GRV voucher with _id ID. Returns true when no exception is thrown, even if no
     * voucher row matches and nothing is printed. On an exception it shows the text in tvMessage
     * and returns false.
     */
    private boolean creatGRNGRVData() {
        StringBuilder sbData = new StringBuilder();

        try {

            // Columns are read by position 0..4 below, so their order here must not change. An
            // empty MailingName falls back to Party.
            String query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?";
            Cursor crVoucher = db.rawQuery(query, new String[]{String.valueOf(ID), dbUtils.T()});

            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crVoucher != null) {
                if (crVoucher.getCount() > 0) {

                    sbData.delete(0, sbData.length());

                    // crCompany must already hold at least one row. Its columns are read by
                    // position (3..39), so its query must keep that order.
                    crCompany.moveToPosition(0);
                    crVoucher.moveToPosition(0);
                    TextPaint mTextPaint = new TextPaint();
                    mTextPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mTextPaint.setTextSize(24);
                    mTextPaint.setColor(Color.BLACK);


                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, mTextPaint);
                    mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_CENTER, mTextPaint);

                    sbData.delete(0, sbData.length());
                    // Each company column read with trim() must be non-null. A null throws, and
                    // the whole print fails with the exception shown.
                    if (crCompany.getString(4).trim().length() > 0) {

                        sbData.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbData.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbData.append(crCompany.getString(6) + "\n");
                    }


                    if (crCompany.getString(7).trim().length() > 0) {
                        sbData.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    // Joins columns 16 and 18 with a comma and skips empty parts. "A" and "B" give
                    // "A,B", and "" and "B" give "B". The same is done for columns 8 and 9.
                    String crComtry = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        crComtry = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (crComtry.trim().length() > 0) {

                            crComtry = crComtry + "," + crCompany.getString(18).trim();
                        } else {
                            crComtry = crCompany.getString(18).trim();

                        }
                    }
                    if (crComtry.trim().length() > 0) {

                        sbData.append(crComtry + "\n");
                    }
                    crComtry = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        crComtry = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (crComtry.trim().length() > 0) {

                            crComtry = crComtry + "," + crCompany.getString(9).trim();
                        } else {
                            crComtry = crCompany.getString(9).trim();

                        }
                    }
                    if (crComtry.trim().length() > 0) {

                        sbData.append(crComtry + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbData.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number label depends on permissions.gstTax: 1 gives GSTIN,
                        // anything else gives TRN.
                        String trnLbl = permissions.gstTax == 1 ? "GSTIN " : "TRN ";
                        sbData.append(trnLbl + crCompany.getString(12).trim() + "\n");
                    }


                    // The excise number prints only when permissions.EXCS is 1.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sbData.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }
                    sbData.append("\n");
                    sbData.append("GRN/GRV" + "\n");


                    // After the bold 24-size name, everything else uses normal weight at size 20.
                    mTextPaint.setTextSize(20);
                    mTextPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_CENTER, mTextPaint);
                    sbData.delete(0, sbData.length());

                    sbData.append(seperator);


                    sbData.append("NO." + crVoucher.getString(0) + "\n");
                    // A 21-column left-aligned date plus a 21-column right-aligned time fills one
                    // 42-column line, with the date at the left edge and the time at the right.
                    sbData.append(String.format("%-" + 21 + "s", "DATE " + crVoucher.getString(1)));
                    sbData.append(String.format("%" + 21 + "s", "TIME " + crVoucher.getString(2)) + "\n");
                    sbData.append(seperator);


                    sbData.append("NO." + crVoucher.getString(0) + "\n");
                    sbData.append(String.format("%-" + 21 + "s", "DATE " + crVoucher.getString(1)));
                    sbData.append(String.format("%" + 21 + "s", "TIME " + crVoucher.getString(2)) + "\n");
                    sbData.append(seperator);

                    sbData.append(String.format("%-" + 10 + "s", "Customer : "));
                    sbData.append(crVoucher.getString(3) + "\n");

                    sbData.append(String.format("%-" + 15 + "s", "No Of Items : "));
                    sbData.append(crItems.getCount() + "\n");
                    // Header widths are 4 + 26 + 7 + 5 = 42, matching the item rows below.
                    sbData.append(String.format("%-" + 4 + "s", "Sln"));
                    sbData.append(String.format("%-" + 26 + "s", "ItemName"));


                    sbData.append(String.format("%" + 7 + "s", "Qty"));

                    sbData.append(String.format("%" + 5 + "s", "Unit") + "\n");


                    sbData.append(seperator);
                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);
                        // Each item takes two 42-column lines: serial (4) plus name (38), then 30
                        // spaces, Qty (7) and Unit (5), so 30 + 7 + 5 puts Qty and Unit under
                        // their headers. String.format pads but never truncates, so a longer name
                        // or unit widens the line.
                        sbData.append(String.format("%-" + 4 + "s", "" + (j + 1)));
                        sbData.append(String.format("%-" + 38 + "s", crItems.getString(1)) + "\n");
                        sbData.append(String.format("%" + 30 + "s", ""));


                        sbData.append(String.format("%" + 7 + "s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sbData.append(String.format("%" + 5 + "s", crItems.getString(4).trim()) + "\n");


                    }


                    sbData.append(seperator);
                    crItems.close();
                    // The table goes out in one call with normal alignment so the padded columns
                    // stay aligned. Centring would shift each line differently.
                    mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_NORMAL, mTextPaint);
                    sbData.delete(0, sbData.length());


                    if (dbUtils.K1()) {
                        if (crVoucher.getString(4).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + crVoucher.getString(4).trim());
                        }
                    }
                    if (dbUtils.e2()) {
                        mBtp.printLine("\n");
                        // This stamp uses the current device time, not the voucher time.
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }


                }
                crVoucher.close();
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());

        }
        return false;
    }


    /**
     * Prints a ledger statement from the intent extras SERVERID (default 0), DATA and LNAME.
     * Returns true without printing when DATA is absent. A null LNAME or Narration throws at
     * trim() and ends in false.
     */
    private boolean creatLSDetailsData() {
        StringBuilder sbData = new StringBuilder();

        try {
            Cursor crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{
                    String.valueOf(getIntent().getIntExtra("SERVERID", 0))});


            Cursor crVoucher = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{
                    String.valueOf(getIntent().getIntExtra("SERVERID", 0))});
            LedgerStatementData ledgerStatementData = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String sCustomer = getIntent().getStringExtra("LNAME");
            if (ledgerStatementData != null) {

                sbData.delete(0, sbData.length());
                crCompany.moveToPosition(0);
                TextPaint mTextPaint = new TextPaint();
                mTextPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                mTextPaint.setTextSize(24);
                mTextPaint.setColor(Color.BLACK);


                mBtp.printLine("\n");
                mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, mTextPaint);
                mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_CENTER, mTextPaint);

                sbData.delete(0, sbData.length());
                if (crCompany.getString(4).trim().length() > 0) {

                    sbData.append(crCompany.getString(4) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    sbData.append(crCompany.getString(5) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    sbData.append(crCompany.getString(6) + "\n");
                }


                if (crCompany.getString(7).trim().length() > 0) {
                    sbData.append("PIN " + crCompany.getString(7) + "\n");
                }

                String crComtry = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    crComtry = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (crComtry.trim().length() > 0) {

                        crComtry = crComtry + "," + crCompany.getString(18).trim();
                    } else {
                        crComtry = crCompany.getString(18).trim();

                    }
                }
                if (crComtry.trim().length() > 0) {

                    sbData.append(crComtry + "\n");
                }
                crComtry = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    crComtry = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (crComtry.trim().length() > 0) {

                        crComtry = crComtry + "," + crCompany.getString(9).trim();
                    } else {
                        crComtry = crCompany.getString(9).trim();

                    }
                }
                if (crComtry.trim().length() > 0) {

                    sbData.append(crComtry + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    sbData.append(crCompany.getString(10).trim() + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {
                    String trnLbl = permissions.gstTax == 1 ? "GSTIN " : "TRN ";
                    sbData.append(trnLbl + crCompany.getString(12).trim() + "\n");
                }


                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        sbData.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                }

                sbData.append("LEDGER STATEMENT(" + ledgerStatementData.VchTypeMain + ")" + "\n");


                mTextPaint.setTextSize(20);
                mTextPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_CENTER, mTextPaint);
                sbData.delete(0, sbData.length());

                sbData.append(seperator);


                sbData.append(String.format("%-" + 42 + "s", "VCH.NO : " + ledgerStatementData.VchNo) + "\n");
                sbData.append(String.format("%-" + 42 + "s", "DATE : " + ledgerStatementData.VchDate) + "\n");
                if (sCustomer.trim().length() > 0) {
                    sbData.append(String.format("%-" + 42 + "s", "Customer : " + sCustomer) + "\n");
                }

                sbData.append(seperator);
                // The ledger layout is used only for an exact, case-sensitive match on Receipt,
                // Payment or Journal; any other type gets the item layout. The same test at 337
                // picks the rows, so both conditions must stay the same.
                if (ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") || ledgerStatementData.VchTypeMain.equals("Journal")) {

                    // 20 + 11 + 11 = 42 columns. Dr reads column 2 (DrAmount) and Cr reads column
                    // 1 (CrAmount), in the header's order.
                    sbData.append(String.format("%-" + 20 + "s", "Ledger"));
                    sbData.append(String.format("%" + 11 + "s", "Dr"));
                    sbData.append(String.format("%" + 11 + "s", "Cr") + "\n");

                } else {
                    // The item header uses two lines: the name at 42 columns, then Qty, RATE,
                    // DISC% and TOTAL at 10 + 12 + 8 + 12 = 42 columns.
                    sbData.append(String.format("%-" + 42 + "s", "ItemName") + "\n");
                    sbData.append(String.format("%-" + 10 + "s", "Qty"));

                    sbData.append(String.format("%" + 12 + "s", "RATE"));
                    sbData.append(String.format("%" + 8 + "s", "DISC%"));
                    sbData.append(String.format("%" + 12 + "s", "TOTAL") + "\n");
                }
                sbData.append(seperator);
                if (ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") || ledgerStatementData.VchTypeMain.equals("Journal")) {
                    for (int j = 0; j < crVoucher.getCount(); j++) {
                        crVoucher.moveToPosition(j);
                        sbData.append(String.format("%-" + 20 + "s", crVoucher.getString(0).trim()));

                        // currencyNOD sets the decimals, so 2 gives "%.2f" and 1234.5 prints as
                        // "1234.50". String.format uses the default locale, which can change the
                        // decimal separator.
                        sbData.append(String.format("%" + 11 + "s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(2))));
                        sbData.append(String.format("%" + 11 + "s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(1))) + "\n");


                    }
                    crVoucher.close();


                    sbData.append(seperator);
                } else {
                    double nAmount = 0d;
                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);

                        sbData.append(String.format("%-" + 42 + "s", crItems.getString(1)) + "\n");
                        // Qty is the raw double joined to the unit, so 2 and "KG" print as
                        // "2.0KG". It is not rounded to currencyNOD.
                        sbData.append(String.format("%-" + 10 + "s", crItems.getDouble(2) + crItems.getString(3)));


                        sbData.append(String.format("%" + 12 + "s", String.format("%." + currencyNOD + "f", crItems.getDouble(4)) + crItems.getString(5)));
                        sbData.append(String.format("%" + 8 + "s", crItems.getDouble(6)));

                        sbData.append(String.format("%" + 12 + "s", String.format("%." + currencyNOD + "f", crItems.getDouble(7))) + "\n");
                        // nAmount sums the Amount column of the printed items and becomes Sub
                        // Total.
                        nAmount = nAmount + crItems.getDouble(7);

                    }
                    crItems.close();


                    sbData.append(seperator);
                    // 14 + 10 + 18 = 42 columns, so the colon always sits at column 24 on Sub
                    // Total, ledger and Total lines.
                    sbData.append(String.format("%-" + 14 + "s", "Sub Total"));
                    sbData.append(String.format("%" + 10 + "s", ":"));
                    sbData.append(String.format("%" + 18 + "s", String.format("%." + currencyNOD + "f", nAmount)) + "\n");


                    for (int j = 0; j < crVoucher.getCount(); j++) {
                        crVoucher.moveToPosition(j);

                        sbData.append(String.format("%-" + 14 + "s", crVoucher.getString(0)));
                        sbData.append(String.format("%" + 10 + "s", ":"));
                        // Each ledger line shows CrAmount, or DrAmount when CrAmount is exactly 0.
                        sbData.append(String.format("%" + 18 + "s", String.format("%." + currencyNOD + "f", (crVoucher.getDouble(1) == 0) ? crVoucher.getDouble(2) : crVoucher.getDouble(1))) + "\n");


                    }
                    sbData.append(String.format("%-" + 14 + "s", "Total"));
                    sbData.append(String.format("%" + 10 + "s", ":"));

                    // Total comes from ledgerStatementData, not from the rows printed above, using
                    // CrAmount unless it is exactly 0.
                    sbData.append(String.format("%" + 18 + "s", String.format("%." + currencyNOD + "f", (ledgerStatementData.CrAmount == 0) ? ledgerStatementData.DrAmount : ledgerStatementData.CrAmount)) + "\n");
                    crVoucher.close();

                }


                if (ledgerStatementData.Narration.trim().length() > 0) {
                    sbData.append("\n");
                    sbData.append("Narration : " + ledgerStatementData.Narration.trim() + "\n");

                }


                mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_NORMAL, mTextPaint);
                sbData.delete(0, sbData.length());

            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());

        }
        return false;
    }


}
