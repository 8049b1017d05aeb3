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
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Formats vouchers for a 42-character line and sends them to the Bluetooth printer.
 */
public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared static printer instance, so every print call here writes to the same connection.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

    private TextView tvMessage;
    private Typeface tf;
    private ApplicationPermissions permissions;
    private int ID;
    private String Type;
    /**
     * Appended as-is between sections. No newline is added after it, so any line break must be
     * part of the value itself.
     */
    private String seperator = "";
    /**
     * Must be open with at least one row before either create method runs. It is read by column
     * index: 3 name, 4-7 address and PIN, 16/18 and 8/9 joined lines, 10, 12 tax number, 39 excise
     * number.
     */
    private Cursor crCompany = null;
    private boolean isEstimate;
    /**
     * Number of decimals used in the "%.Nf" formats built below. With 2, 1234.5 prints as
     * "1234.50".
     */
    private int currencyNOD=2;


    /**
     * Sends a physical stock slip to the shared printer. Returns false and shows the exception
     * text on any failure, and returns true when the voucher is not found.
     */
    private boolean creatPhysicalStockData() {
        StringBuilder sb = new StringBuilder();
        Cursor crMas, crDet;

        try {

            // The master row must match both the voucher id and the current company; otherwise
            // nothing prints and the method still returns true.
            crMas = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Details are matched only by MID.
            crDet = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crMas != null) {
                if (crMas.getCount() > 0) {
                    sb.delete(0, sb.length());

                    // Both cursors must be positioned on row 0 before getString. An empty company
                    // cursor throws here, which the catch turns into a false return.
                    crCompany.moveToPosition(0);
                    crMas.moveToPosition(0);


                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);

                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    sb.delete(0, sb.length());

                    // Every company column read here must be non-null. A null makes trim() throw,
                    // and the whole slip then fails and returns false.
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");

                    String sAddress = "";

                    // Joins two columns with a comma and skips blanks. "A" and "B" give "A,B", and
                    // a blank first column with "B" gives just "B".
                    if (crCompany.getString(16).trim().length() > 0)
                        sAddress = crCompany.getString(16).trim();

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (sAddress.trim().length() > 0)
                            sAddress = sAddress + "," + crCompany.getString(18).trim();
                        else
                            sAddress = crCompany.getString(18).trim();
                    }

                    if (sAddress.trim().length() > 0)
                        sb.append(sAddress + "\n");


                    sAddress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        sAddress = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (sAddress.trim().length() > 0)
                            sAddress = sAddress + "," + crCompany.getString(9).trim();
                        else
                            sAddress = crCompany.getString(9).trim();
                    }

                    if (sAddress.trim().length() > 0)
                        sb.append(sAddress + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");

                    // Labels the tax number GSTIN when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    // The excise number prints only with the EXCS permission.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");
                    sb.append("PHYSICAL STOCK\n");

                    // The header above prints bold at size 24; everything after it uses normal
                    // weight at size 20.
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." + crMas.getString(0) + "\n");
                    // Date is left-aligned in 21 columns and time right-aligned in 21, filling one
                    // 42-column line.
                    sb.append(String.format("%-21s", "DATE " + crMas.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crMas.getString(2)) + "\n");
                    sb.append(seperator);

                    sb.append("NO." + crMas.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + crMas.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crMas.getString(2)) + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(crMas.getString(3) + "\n");

                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crDet.getCount() + "\n");

                    // Header widths add up to the 42-column line: 4+26+7+5=42. Padding never cuts
                    // text, so longer values push a line past 42 characters.
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-26s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "\n");

                    sb.append(seperator);

                    // Each item takes two lines. The first is a 4-wide serial plus the name padded
                    // to 38 (4+38=42). The second is 30 blanks, then Qty (7) and Unit (5), so both
                    // sit under the header columns, which also start at 4+26=30.
                    for (int iCount = 0; iCount < crDet.getCount(); iCount++) {
                        crDet.moveToPosition(iCount);

                        sb.append(String.format("%-4s", "" + (iCount + 1)));
                        sb.append(String.format("%-38s", crDet.getString(1)) + "\n");

                        sb.append(String.format("%30s", "")); // for blank
                        sb.append(String.format("%7s", MRApplication.decimal.format(crDet.getDouble(2))));
                        sb.append(String.format("%5s", crDet.getString(4).trim()) + "\n");
                    }

                    sb.append(seperator);
                    crDet.close();

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    sb.delete(0, sb.length());

                    if (dbUtils.isNarrationPrintEnabled()) {
                        if (crMas.getString(4).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + crMas.getString(4).trim());
                        }
                    }

                    if (dbUtils.isPrintedOnEnabled()) {
                        mBtp.printLine("\n");
                        // Stamps the time of printing, not the voucher time.
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMas.close();
            }

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Sends a receipt voucher to the shared printer. It follows the same rules as the physical
     * stock slip: false with the message shown on any exception, true even when no row matches.
     */
    private boolean creatReceiptData() {
        Cursor crMas, crDet;
        StringBuilder sb = new StringBuilder();
        String sAddress;
        double pBalance, cBalance;

        try {
            // Columns are read by index below: 3 amount, 4 party id, 5 party, 6-8 address, 11
            // GSTIN, 13 mode, 15-18 cheque and bank, 19 narration, 20 discount, 21 received. Party
            // falls back to Party when MailingName is empty. The address columns are ifnull'd to
            // '', so their trim() checks cannot meet a null.
            crMas = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                            "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                            "Case When RMode='Cash' then 'Cash' Else Account End as Mode," +
                            "Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            if (crMas != null) {
                if (crMas.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crMas.moveToPosition(0);

                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    // An estimate replaces the company header with the estimate title. If that
                    // title is empty, no header prints at all and the slip starts with "RECEIPT".
                    if (!isEstimate) {
                        mBtp.printLine("\n");
                        mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                        sb.delete(0, sb.length());

                        if (crCompany.getString(4).trim().length() > 0)
                            sb.append(crCompany.getString(4) + "\n");

                        if (crCompany.getString(5).trim().length() > 0)
                            sb.append(crCompany.getString(5) + "\n");

                        if (crCompany.getString(6).trim().length() > 0)
                            sb.append(crCompany.getString(6) + "\n");

                        if (crCompany.getString(7).trim().length() > 0)
                            sb.append("PIN " + crCompany.getString(7) + "\n");

                        sAddress = "";

                        if (crCompany.getString(16).trim().length() > 0)
                            sAddress = crCompany.getString(16).trim();

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (sAddress.trim().length() > 0)
                                sAddress = sAddress + "," + crCompany.getString(18).trim();
                            else
                                sAddress = crCompany.getString(18).trim();
                        }

                        if (sAddress.trim().length() > 0)
                            sb.append(sAddress + "\n");

                        sAddress = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            sAddress = crCompany.getString(8).trim();

                        if (crCompany.getString(9).trim().length() > 0) {
                            if (sAddress.trim().length() > 0)
                                sAddress = sAddress + "," + crCompany.getString(9).trim();
                            else
                                sAddress = crCompany.getString(9).trim();
                        }

                        if (sAddress.trim().length() > 0)
                            sb.append(sAddress + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            sb.append(crCompany.getString(10).trim() + "\n");

                        if (crCompany.getString(12).trim().length() > 0)
                            sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0)
                                sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    } else {
                        if (dbUtils.getEstimateTitle().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.addText(dbUtils.getEstimateTitle() + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                            mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                            sb.delete(0, sb.length());
                        }
                    }
                    sb.append("\n");
                    sb.append("RECEIPT\n");

                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    sb.delete(0, sb.length());
                    sb.append(seperator);

                    sb.append("NO." + crMas.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + crMas.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crMas.getString(2)) + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crMas.getString(5) + "\n");

                    if (crMas.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMas.getString(6) + "\n");
                    }

                    if (crMas.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMas.getString(7) + "\n");
                    }

                    if (crMas.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMas.getString(8) + "\n");
                    }

                    if (crMas.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        sb.append(crMas.getString(11) + "\n");
                    }

                    sb.append(seperator);

                    sb.append("Received By : " + crMas.getString(13) + "\n");

                    // Cheque details print for every mode except Cash and UPI. Mode is 'Cash' only
                    // when RMode is 'Cash'; otherwise it holds the Account name, so "UPI" matches
                    // only an account with that exact name.
                    if (!crMas.getString(13).trim().equals("Cash") && !crMas.getString(13).trim().equals("UPI")) {
                        sb.append(" Cheque No     : " + crMas.getString(16) + "\n");
                        sb.append(" Cheque Date   : " + crMas.getString(15) + "\n");
                        sb.append(" Bank Name     : " + crMas.getString(17) + "\n");
                        sb.append(" Branch Name   : " + crMas.getString(18) + "\n");
                    }

                    sb.append(seperator);

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    sb.delete(0, sb.length());

                    sb.append(String.format("%-12s", "Amount"));
                    // Label 12 plus a right-aligned amount 30 gives the full 42 columns.
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMas.getDouble(3))) + "\n");

                    if (dbUtils.isReceiptDiscountEnabled()) {
                        // Discount prints negated, so 50 shows as "-50.00". Coll.Amount comes from
                        // ReceivedAmt, not from Amount minus Discount.
                        if (crMas.getDouble(20) != 0) {
                            sb.append(String.format("%-12s", "Discount"));
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMas.getDouble(20) * -1)) + "\n");

                            sb.append(String.format("%-12s", "Coll.Amount"));
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMas.getDouble(21))) + "\n");
                        }
                    }


                    // The typeface stays bold after this. Only the references block below resets
                    // it to normal, so the balance block prints bold unless references were
                    // printed.
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    sb.delete(0, sb.length());

                    // References print only when both the BWR permission and the bill-reference
                    // setting are on.
                    if (permissions.BWR == 1) {
                        if (dbUtils.isBillReferencePrintEnabled()) {
                            crDet = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});

                            if (crDet != null) {
                                if (crDet.getCount() > 0) {
                                    // The references table puts the bill number on its own line,
                                    // then three right-aligned amounts: 16+13+13=42.
                                    sb.append("\n" + String.format("%-12s", "References") + "\n");
                                    sb.append(String.format("%-42s", "Bill-No") + "\n");

                                    sb.append(String.format("%16s", "B-Amt"));
                                    sb.append(String.format("%13s", "Pending"));
                                    sb.append(String.format("%13s", "Collection") + "\n");

                                    sb.append(seperator);

                                    for (int iCount = 0; iCount < crDet.getCount(); iCount++) {
                                        crDet.moveToPosition(iCount);
                                        sb.append(String.format("%-42s", crDet.getString(3).trim()) + "\n");

                                        // A negative amount prints as the Cr prefix plus its
                                        // absolute value, a positive one with the Dr prefix, and
                                        // zero with no prefix. For example, -250.5 gives Cr +
                                        // "250.50" when currencyNOD is 2.
                                        if (crDet.getDouble(4) < 0)
                                            sb.append(String.format("%16s", getResources().getString(R.string.Cr) + String.format("%." + currencyNOD + "f", crDet.getDouble(4) * -1)));
                                        else if (crDet.getDouble(4) > 0)
                                            sb.append(String.format("%16s", getResources().getString(R.string.Dr) + String.format("%." + currencyNOD + "f", crDet.getDouble(4))));
                                        else
                                            sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crDet.getDouble(4))));

                                        if (crDet.getDouble(5) < 0)
                                            sb.append(String.format("%13s", getResources().getString(R.string.Cr) + String.format("%." + currencyNOD + "f", crDet.getDouble(5) * -1)));
                                        else if (crDet.getDouble(5) > 0)
                                            sb.append(String.format("%13s", getResources().getString(R.string.Dr) + String.format("%." + currencyNOD + "f", crDet.getDouble(5))));
                                        else
                                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDet.getDouble(5))));

                                        if (crDet.getDouble(6) < 0)
                                            sb.append(String.format("%13s", getResources().getString(R.string.Cr) + String.format("%." + currencyNOD + "f", crDet.getDouble(6) * -1)) + "\n");
                                        else if (crDet.getDouble(6) > 0)
                                            sb.append(String.format("%13s", getResources().getString(R.string.Dr) + String.format("%." + currencyNOD + "f", crDet.getDouble(6))) + "\n");
                                        else
                                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDet.getDouble(6))) + "\n");

                                    }
                                    sb.append(seperator);

                                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                                    sb.delete(0, sb.length());
                                }
                                crDet.close();
                            }
                        }
                    }


                    //Previous balance
                    if (dbUtils.isBalancePrintEnabled()) {
                        sb.append("\n");
                        sb.append(String.format("%-12s", "Prev.Balance"));

                        // Both balances are looked up by the party id in column 4, together with
                        // Type and ID.
                        pBalance = dbUtils.getPreviousBalance(crMas.getInt(4), Type, ID);
                        cBalance = dbUtils.getBalance(crMas.getInt(4), Type, ID);


                        // Balances put Cr/Dr after the amount, unlike the references block, which
                        // puts it before. A negative balance prints as its absolute value followed
                        // by Cr.
                        if (pBalance < 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBalance * -1) + " " + getResources().getString(R.string.Cr)) + "\n");
                        else if (pBalance > 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBalance) + " " + getResources().getString(R.string.Dr)) + "\n");
                        else
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBalance)) + "\n");


                        //Closing Balance
                        sb.append(String.format("%-12s", "Balance"));

                        if (cBalance < 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalance * -1) + " " + getResources().getString(R.string.Cr)) + "\n");
                        else if (cBalance > 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalance) + " " + getResources().getString(R.string.Dr)) + "\n");
                        else
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalance)) + "\n");


                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                        sb.delete(0, sb.length());
                    }

                    if (dbUtils.isNarrationPrintEnabled()) {
                        if (crMas.getString(19).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + crMas.getString(19).trim());
                        }
                    }
                    if (dbUtils.isSignaturePrintEnabled()) {
                        sb.append("\n");

                        // Two 21-column halves: receiver details on the left, issuer fields left
                        // blank for writing on the right.
                        sb.append(String.format("%-21s", "Revd By:" + dbUtils.getReceiverName()));
                        sb.append(String.format("%-21s", "Issued By:") + "\n");

                        sb.append(String.format("%-21s", "Mob:" + dbUtils.getReceiverMobile()));
                        sb.append(String.format("%-21s", "Mob:") + "\n");

                        sb.append(String.format("%-21s", "SIGN:"));
                        sb.append(String.format("%-21s", "SIGN:") + "\n");

                        // Sent with printLine, so the signature block does not use textPaint.
                        mBtp.printLine(sb.toString());

                        sb.delete(0, sb.length());
                    }

                    if (dbUtils.isPrintedOnEnabled()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMas.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


}
