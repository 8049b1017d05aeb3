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
import java.util.Calendar;

public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener{


    private Typeface tf;
    private TextView tvMessage;
    private ApplicationPermissions permissions;
    /**
     * One static printer instance, shared with every user of this class.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

    private int ID;
    private String seperator = "";
    private String Type;
    private Cursor crCompany = null;
    /**
     * Number of decimals used for every amount on the receipt.
     */
    private int currencyNOD = 2;
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    // Builds the sales return receipt and sends it to the printer.
    private boolean creatSalesReturnData() {
        // Returns true when the record is missing too, in which case nothing is printed. Any
        // exception puts its text in tvMessage and returns false. Text already sent to the printer
        // before the failure stays sent.
        StringBuilder stringContentBuilder = new StringBuilder();

        try {
            // Fields are read both by position (0 number, 1 date, 2 time, 3 amount, 4 party id, 5
            // party, 6-8 address, 11 GSTIN, 13 narration) and by alias. The date comes back as
            // dd-mm-yyyy and the time as HH:MM. Party falls back to Party when MailingName is
            // empty.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Columns are read by position further down: 1 name, 3 return quantity (Qty+DQty), 4
            // RPQty, 5 unit, 6 rate, 17 line total. Reordering the select list changes what is
            // printed.
            Cursor crList = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});

            db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});
            String GroupTable = "SalesReturnLedgerDetails";
            // When taxSeprate is 1, the ledger lines come from the alternative table.
            if (permissions.taxSeprate == 1){
                GroupTable = "SalesReturnLedgerDetails2";
            }
            // Ledger rows with a zero or NULL amount are left out, because neither comparison is
            // true for them.
            Cursor crgroup = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + GroupTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            Cursor crTaxable = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    // crCompany must already hold at least one row. Company fields are read by
                    // position from it.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    // These copy the record's e-invoice values into the activity fields and
                    // replace whatever an earlier print left there.
                    RTINDEIDetails = cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // One TextPaint is reused and changed between addText calls. The order of size
                    // and typeface changes decides the look: bold 24 for the name, normal 20 for
                    // the address block and body, bold 20 for the total.
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);

                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                    mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    if (crCompany.getString(4).trim().length() > 0) {
                        stringContentBuilder.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        stringContentBuilder.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        stringContentBuilder.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        stringContentBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    // Joins two company fields with a comma and skips the empty ones. "A" and "B"
                    // give "A,B"; "A" and "" give "A"; if both are empty, no line is added.
                    String str = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        str = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (str.trim().length() > 0) {
                            str = str + "," + crCompany.getString(18).trim();
                        } else {
                            str = crCompany.getString(18).trim();
                        }
                    }
                    if (str.trim().length() > 0) {
                        stringContentBuilder.append(str + "\n");
                    }
                    str = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        str = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (str.trim().length() > 0) {
                            str = str + "," + crCompany.getString(9).trim();
                        } else {
                            str = crCompany.getString(9).trim();
                        }
                    }
                    if (str.trim().length() > 0) {
                        stringContentBuilder.append(str + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        stringContentBuilder.append(crCompany.getString(10).trim() + "\n");
                    }
                    // The tax number label is GSTIN when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length() > 0) {
                        if (permissions.gstTax == 1) {
                            stringContentBuilder.append("GSTIN ");
                        } else {
                            stringContentBuilder.append("TRN ");
                        }
                        stringContentBuilder.append(crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            stringContentBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }
                    stringContentBuilder.append("\n");
                    stringContentBuilder.append("SALES RETURN\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    stringContentBuilder.append(seperator);
                    stringContentBuilder.append("NO." + cr.getString(0) + "\n");
                    // Receipt lines are 42 characters wide: 21 for the left-aligned date plus 21
                    // for the right-aligned time. The item header, item rows and totals also sum
                    // to 42, so change all widths together.
                    stringContentBuilder.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    stringContentBuilder.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    if (dbUtils.isReturnModePrinted()) {
                        stringContentBuilder.append("MODE :" + cr.getString(cr.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }
                    stringContentBuilder.append(seperator);
                    // Continuation lines below are indented by 10 spaces.
                    stringContentBuilder.append(String.format("%-10s", "Customer : "));
                    stringContentBuilder.append(cr.getString(5) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        stringContentBuilder.append(String.format("%-10s", ""));
                        stringContentBuilder.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        stringContentBuilder.append(String.format("%-10s", ""));
                        stringContentBuilder.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        stringContentBuilder.append(String.format("%-10s", ""));
                        stringContentBuilder.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        if (permissions.gstTax == 1) {
                            stringContentBuilder.append(String.format("%-10s", "GSTIN "));
                        } else {
                            stringContentBuilder.append(String.format("%-10s", "TRN "));
                        }
                        stringContentBuilder.append(cr.getString(11) + "\n");
                    }
                    stringContentBuilder.append(seperator);
                    stringContentBuilder.append(String.format("%-4s", "Sln"));
                    stringContentBuilder.append(String.format("%-38s", "ItemName") + "\n");
                    // With replacement quantity off, a blank 7-character column comes first. This
                    // keeps RTQty in the right-hand quantity column in both layouts.
                    if (dbUtils.isReplacementQtyEnabled()) {
                        stringContentBuilder.append(String.format("%7s", "RTQty"));
                        stringContentBuilder.append(String.format("%7s", "RP.Qty"));
                    } else {
                        stringContentBuilder.append(String.format("%7s", ""));
                        stringContentBuilder.append(String.format("%7s", "RTQty"));
                    }
                    stringContentBuilder.append(String.format("%5s", "Unit"));
                    stringContentBuilder.append(String.format("%10s", "Rate"));
                    // The second header line is 7+7+5+10+13 = 42 characters. The item rows below
                    // use the same widths so the values sit under their headings.
                    stringContentBuilder.append(String.format("%13s", "Amount") + "\n");
                    stringContentBuilder.append(seperator);
                    for (int i = 0; i < crList.getCount(); i++) {
                        crList.moveToPosition(i);
                        // Item names are padded to 38 characters on their own line. %-38s pads but
                        // does not cut longer names.
                        stringContentBuilder.append(String.format("%-4s", "" + (i + 1)));
                        stringContentBuilder.append(String.format("%-38s", crList.getString(1)) + "\n");
                        if (dbUtils.isReplacementQtyEnabled()) {
                            stringContentBuilder.append(String.format("%7s", MRApplication.decimal.format(crList.getDouble(3))));
                            stringContentBuilder.append(String.format("%7s", MRApplication.decimal.format(crList.getDouble(4))));
                        } else {
                            stringContentBuilder.append(String.format("%7s", ""));
                            stringContentBuilder.append(String.format("%7s", MRApplication.decimal.format(crList.getDouble(3))));
                        }
                        stringContentBuilder.append(String.format("%5s", crList.getString(5)));
                        // The precision is built into the pattern. With currencyNOD 2 this is
                        // "%.2f", so 12.5 prints as "12.50", right-aligned in 10 characters.
                        stringContentBuilder.append(String.format("%10s", String.format("%." + currencyNOD + "f", crList.getDouble(6))));
                        stringContentBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crList.getDouble(17))) + "\n");
                    }
                    stringContentBuilder.append(seperator);
                    crList.close();

                    crTaxable.moveToPosition(0);
                    // Either gstTax 1000 or the sub-total setting switches the label from "Taxable
                    // Amt" to "Sub Total"; the value is the same.
                    if (permissions.gstTax == 1000 || dbUtils.isSubTotalLabel()) {
                        stringContentBuilder.append(String.format("%-12s", "Sub Total"));
                    } else {
                        stringContentBuilder.append(String.format("%-12s", "Taxable Amt"));
                    }
                    stringContentBuilder.append(String.format("%8s", ":"));
                    stringContentBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTaxable.getDouble(0))) + "\n");
                    crTaxable.close();
                    // Each ledger line follows the taxable amount, using the same 12+8+22 layout.
                    for (int i = 0; i < crgroup.getCount(); i++) {
                        crgroup.moveToPosition(i);
                        stringContentBuilder.append(String.format("%-12s", crgroup.getString(0).trim()));
                        stringContentBuilder.append(String.format("%8s", ":"));
                        stringContentBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crgroup.getDouble(2))) + "\n");
                    }
                    crgroup.close();
                    mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    stringContentBuilder.append(String.format("%-12s", "Total"));
                    // The total is the voucher amount stored on the master record, not a sum of
                    // the printed lines.
                    stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    // The balance block only prints when the setting is on. Both balances are
                    // looked up by the party id from column 4.
                    if (dbUtils.isBalancePrinted()) {
                        stringContentBuilder.append("\n");
                        stringContentBuilder.append(String.format("%-12s", "Prev.Balance"));
                        double d = dbUtils.getPreviousBalance(cr.getInt(4), Type, ID);
                        double b = dbUtils.getBalance(cr.getInt(4), Type, ID);
                        // Negative balances print as their absolute value followed by one resource
                        // string, and positive ones by another. With 2 decimals, -150.5 prints as
                        // "150.50 " plus the suffix. Zero prints with no suffix.
                        if (d < 0) {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", d * -1) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (d > 0) {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", d) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", d)) + "\n");
                        }

                        stringContentBuilder.append(String.format("%-12s", "Balance"));
                        if (b < 0) {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", b * -1) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (b > 0) {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", b) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", b)) + "\n");
                        }
                        mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                        stringContentBuilder.delete(0, stringContentBuilder.length());
                    }


                    // Narration only prints when the setting is on and the text is not blank.
                    if (dbUtils.isNarrationPrinted()) {
                        if (cr.getString(13).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + cr.getString(13).trim());
                        }
                    }

                    if (dbUtils.isPrintDatePrinted()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                cr.close();
            }
        } catch (Exception ex) {
            // getColumnIndexOrThrow on a missing alias also ends up here.
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }
}
