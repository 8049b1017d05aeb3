package com.velletec.pos.sale.printers.sunmiwithmac;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Activity that lays out a sales return receipt as plain text for a 48-column printer line. Every
 * row's column widths add up to exactly 48.
 */
public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {

    private ApplicationPermissions permissions;
    private int ID;
    private String Type;

    StringBuilder forcheck = new StringBuilder();

    private String seperator = "";
    private Cursor crCompany = null;


    /**
     * Decimal places used both in the SQL round() calls and in the "%.Nf" formats. With 2, an
     * amount of 12.5 prints as "12.50".
     */
    private int currencyNOD = 2;

    /**
     * Defaults used until a master row is read. A stored NULL is read as "No" or "" because of the
     * ifnull() in the master query.
     */
    private String RTINDEIDetails = "No", RTINDEIQREncryptedData = "", RTINDEIIRNNumber = "";
    private TextView tvMessage;


    /**
     * Builds the printable sales return receipt text from the database and stores it in the forcheck buffer.
     */
    private boolean creatSalesReturnData() {
        String label = "TRN ";
        Cursor crMaster, crLedgers, crTax, crTaxDynamic, crBalanceHead;
        StringBuilder temp = new StringBuilder();
        // Cleared first, so a failed build leaves the buffer empty rather than holding the
        // previous receipt.
        forcheck.delete(0, forcheck.length());

        try {
            crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            crLedgers = db.rawQuery(
                    "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            // The tiny addend nudges values that binary floating point stores just below a half,
            // so they round up. For example, 10.005 is stored as 10.00499999…, which would round
            // to 10.00 alone but becomes 10.01 with the nudge. Each line is rounded before the
            // SUM.
            crTax = db.rawQuery(
                    "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",
                    new String[]{String.valueOf(ID)});
            // taxSeprate == 1 reads the ledger lines from the alternate table.
            String ledgertable = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
            // The "Amount>0 OR Amount<0" filter drops zero rows, and also NULL amounts, because
            // comparisons with NULL are never true.
            crTaxDynamic = db.rawQuery(
                    "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgertable + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});
            crBalanceHead = db.rawQuery(
                    "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            // When no master row matches, nothing is appended and the method still returns true
            // with an empty buffer.
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    temp.delete(0, temp.length());
                    String prefix = "";
                    // crCompany must already be open with at least one row. Its fields are read by
                    // fixed column position.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    //Print Company Header
                    temp.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {

                        temp.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        temp.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        temp.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        temp.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");


                    }
                    // Joins two optional company fields with a comma and skips whichever is blank.
                    // "A" and "B" give "A,B", and only "B" gives "B".
                    prefix = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        prefix = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (prefix.trim().length() > 0) {
                            prefix = prefix + "," + crCompany.getString(18).trim();
                        } else {
                            prefix = crCompany.getString(18).trim();
                        }
                    }
                    if (prefix.trim().length() > 0) {
                        temp.append(StringUtils.center(prefix, 48) + "\n");
                    }
                    prefix = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        prefix = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (prefix.trim().length() > 0) {
                            prefix = prefix + "," + crCompany.getString(9).trim();
                        } else {
                            prefix = crCompany.getString(9).trim();
                        }

                    }

                    if (prefix.trim().length() > 0) {
                        temp.append(StringUtils.center(prefix, 48) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        temp.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // When gstTax is not 1, the number is prefixed with "TRN " instead of
                        // "GSTIN ".
                        temp.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : label) + crCompany.getString(12).trim(), 48) + "\n");

                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        temp.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    temp.append("\n");

                    temp.append(StringUtils.center("SALES RETURN", 48) + "\n");

                    temp.append(seperator);

                    temp.append("NO." + crMaster.getString(0) + "\n");
                    // Date is left-aligned and time right-aligned in two 24-column halves, filling
                    // the 48-column line.
                    temp.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    temp.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");

                    if (dbUtils.K2()) {
                        temp.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }

                    temp.append(seperator);
                    temp.append(String.format("%-10s", "Customer : "));
                    temp.append(crMaster.getString(5) + "\n");
                    if (crMaster.getString(6).trim().length() > 0) {
                        temp.append(String.format("%-10s", ""));
                        temp.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        temp.append(String.format("%-10s", ""));
                        temp.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        temp.append(String.format("%-10s", ""));
                        temp.append(crMaster.getString(8) + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        temp.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : label));
                        temp.append(crMaster.getString(11) + "\n");
                    }

                    //ITEMS
                    temp.append(seperator);

                    {
                        temp.append(String.format("%-5s", "Sln"));
                        temp.append(String.format("%-43s", "ItemName") + "\n");

                        // With r2 the two quantity columns show return qty and RP qty. Otherwise
                        // the first is left blank so RTQty keeps the second slot.
                        if (dbUtils.r2()) {
                            temp.append(String.format("%9s", "RTQty"));
                            temp.append(String.format("%9s", "RP.Qty"));
                        } else {
                            temp.append(String.format("%9s", ""));
                            temp.append(String.format("%9s", "RTQty"));
                        }
                        temp.append(String.format("%6s", "Unit"));
                        temp.append(String.format("%10s", "Rate"));
                        temp.append(String.format("%14s", "Amount") + "\n");

                    }


                    temp.append(seperator);
                    int i = 0;
                    // The counter is incremented before printing, so serial numbers start at 1
                    // while cursor positions start at 0.
                    while (i < crLedgers.getCount()) {
                        crLedgers.moveToPosition(i);
                        i = i + 1;
                        temp.append(String.format("%-5s", "" + i));
                        temp.append(String.format("%-43s", crLedgers.getString(1)) + "\n");
                        if (dbUtils.A1()) {
                            // Column 22 is LItemName, printed under the item name and indented to
                            // match it.
                            if (!crLedgers.getString(22).trim().isEmpty()) {
                                temp.append(String.format("%-5s", ""));
                                temp.append(String.format("%-43s", crLedgers.getString(22).trim()) + "\n");
                            }
                        }
                        if (dbUtils.r2()) {
                            // Column 3 is Qty+DQty and column 4 is RPQty from the detail query.
                            temp.append(String.format("%9s", MRApplication.decimal.format(crLedgers.getDouble(3))));
                            temp.append(String.format("%9s", MRApplication.decimal.format(crLedgers.getDouble(4))));
                        } else {

                            temp.append(String.format("%9s", ""));
                            temp.append(String.format("%9s", MRApplication.decimal.format(crLedgers.getDouble(3))));
                        }
                        temp.append(String.format("%6s", crLedgers.getString(5)));
                        temp.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(6))));
                        // Column 17 is the line total before VAT, CESS and excise.
                        temp.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(17))) + "\n");
                    }


                    temp.append(seperator);

                    crLedgers.close();
                    //Total
                    crBalanceHead.moveToPosition(0);

                    // gstTax == 1000 or S4 labels the pre-tax sum "Sub Total". Otherwise it is
                    // labelled "Taxable Amt".
                    if (permissions.gstTax == 1000||dbUtils.S4()) {
                        temp.append(String.format("%-6s", ""));
                        temp.append(String.format("%-12s", "Sub Total"));

                    } else {
                        temp.append(String.format("%-6s", ""));
                        temp.append(String.format("%-12s", "Taxable Amt"));

                    }
                    temp.append(String.format("%8s", ":"));
                    // SUM(total), the pre-tax sum of all detail lines. The widths 6+12+8+22 make
                    // 48.
                    temp.append(String.format("%22s", String.format("%." + currencyNOD + "f", crBalanceHead.getDouble(0))) + "\n");

                    crBalanceHead.close();

                    //Ledger lines
                    for (i = 0; i < crTaxDynamic.getCount(); i++) {

                        crTaxDynamic.moveToPosition(i);

                        // Ledger names longer than 12 characters are not cut, so they push the
                        // amount to the right on that line.
                        temp.append(String.format("%-6s", ""));
                        temp.append(String.format("%-12s", crTaxDynamic.getString(0).trim()));

                        temp.append(String.format("%8s", ":"));
                        temp.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTaxDynamic.getDouble(2))) + "\n");
                    }
                    crTaxDynamic.close();

                    temp.append(String.format("%-6s", ""));
                    temp.append(String.format("%-12s", "Total"));
                    // The grand total comes from the master's VoucherAmount and is not recomputed
                    // from the lines printed above.
                    temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

                    //Balance
                    if (dbUtils.R1()) {
                        temp.append("\n");
                        temp.append(String.format("%-12s", "Prev.Balance"));
                        temp.append(String.format("%6s", ":"));

                        double InvoiceBal = dbUtils.m(crMaster.getInt(4), Type, ID);
                        double Balace = dbUtils.a(crMaster.getInt(4), Type, ID);

                        // Negative balances print as their absolute value with one resource suffix
                        // and positive ones with the other. Zero has no suffix. For example,
                        // -250.5 prints "250.50" followed by the first suffix.
                        if (InvoiceBal < 0) {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", InvoiceBal * -1) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (InvoiceBal > 0) {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", InvoiceBal) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", InvoiceBal)) + "\n");
                        }


                        temp.append(String.format("%-12s", "Balance"));
                        temp.append(String.format("%6s", ":"));

                        if (Balace < 0) {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balace * -1) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (Balace > 0) {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balace) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balace)) + "\n");
                        }

                    }


                    // The narration is appended without a trailing newline.
                    if (dbUtils.K1() && crMaster.getString(13).trim().length() > 0) {
                        temp.append("\n");
                        temp.append("Narration : " + crMaster.getString(13).trim());

                    }

                    if (dbUtils.e2()) {
                        temp.append("\n");
                        temp.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                crMaster.close();
            }

            // The buffer is filled only after the whole receipt is built, so an exception part way
            // leaves it empty.
            forcheck.append(temp);
            temp.delete(0, temp.length());
            return true;

        } catch (Exception ex) {
            // The exception text is shown to the user, and false tells the caller there is nothing
            // to print.
            tvMessage.setText(ex.toString());
            return false;
        }

    }

}
