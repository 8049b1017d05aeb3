package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Locale;

public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    private int ID;
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private Typeface tf;
    private ApplicationPermissions permissions;

    /**
     * Builds the estimate receipt for the 3-inch printer and queues it on mBtp as three blocks: a
     * centred header, the body, and a bold total. Returns true when it finishes, including when no
     * SalesMaster row matches; returns false only after an exception, whose text is shown in
     * tvMessage.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder sb = new StringBuilder();
        boolean inclusive = dbUtils.isRemoveTextFromItemName();
        String currency = dbUtils.getTextToRemoveFromItemName().trim().toUpperCase(Locale.ROOT);
        try {
            Cursor crPrint = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN " +
                            "MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,SalesMode,EnteredName " +
                            "from SalesMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            String column1 = "sd.ItemName";
            if (inclusive) {
                // The item name is upper-cased before the configured text is removed. That text
                // was upper-cased with Locale.ROOT, so the match ignores case, and the printed
                // name comes out in upper case.
                column1 = "replace(upper(sd.ItemName),'" + currency + "','')";
            }

            // Later code reads this query by index: 1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc, 18
            // IncRate, 19 InTotalAmt, 21 FirstUnit, 22 MUNOD, 23 ALTUNOD, 26-28
            // XField/XQty/XCount. Adding or reordering columns shifts them. The tiny addend lifts
            // values stored just under a half, so 2.675 (held as 2.67499…) rounds to 2.68. Without
            // inclusive rates, tax is added on top: rate 100 with IGST 18 and CESS 0 gives 118.00.
            Cursor crDetails = db.rawQuery("Select sd.ItemID," + column1 + ",sd.HSN,sd.Qty,sd.fQty," +
                            "sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate," +
                            "sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
                            "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD," +
                            "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,'')," +
                            "ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                            "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty," +
                            "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
                            "ifnull(RateUnit,sd.Unit) as RateUnit " +
                            " from SalesDetails sd " +
                            "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            String ledgerTable = "SalesLedgerDetails";
            // taxSeprate == 1 reads the discount rows from SalesLedgerDetails2 instead.
            if (permissions.taxSeprate == 1) {
                ledgerTable = "SalesLedgerDetails2";
            }
            // Only non-zero Discount ledger rows are listed under the subtotal.
            Cursor crOtherTaxes = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " " +
                            "where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ",
                    new String[]{String.valueOf(ID)});
            // The subtotal already includes VAT, CESS and excise amounts.
            Cursor crTaxableAmount = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crPrint != null) {
                if (crPrint.getCount() > 0) {
                    sb.delete(0, sb.length());

                    // crCompany must be an open cursor here; if it is null, the exception is
                    // caught and shown.
                    crCompany.moveToPosition(0);
                    crPrint.moveToPosition(0);
                    crPrint.getString(13).trim();
                    // printing header Information
                    TextPaint textPaint = new TextPaint();
                    if (dbUtils.getPrintHeader1().length() > 0) {
                        sb.append(dbUtils.getPrintHeader1() + "\n");
                    }
                    sb.append(dbUtils.getPrintHeader2() + "\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());

                    sb.append(seperator);


                    boolean printSep = false;
                    if (dbUtils.isPrintBillNo()) {

                        printSep = true;
                        sb.append("NO." + crPrint.getString(0) + "\n");
                    }

                    if (dbUtils.isPrintDateTime()) {

                        printSep = true;
                        // The date is left-aligned and the time right-aligned in 21 columns each,
                        // filling a 42-column line, the width the item table also uses (4+38 and
                        // 7+5+11+5+14).
                        sb.append(String.format("%-21s", "DATE " + crPrint.getString(1)));

                        sb.append(String.format("%21s", "TIME " + crPrint.getString(2)) + "\n");
                    }
                    if (printSep) {
                        sb.append(seperator);
                    }


                    if (dbUtils.isPrintCustomerDetails()) {

                        // "Customer : " is 11 characters, so %-10s adds no padding, while the
                        // address lines below are indented 10, one column less than the name.
                        sb.append(String.format("%-10s", "Customer : "));

                        // For a "Cash" party, EnteredName is printed instead when it is not blank.
                        sb.append(((crPrint.getString(5).trim().equals("Cash") && crPrint.getString(14).trim().length() > 0) ? crPrint.getString(14).trim() : crPrint.getString(5)) + "\n");

                        if (crPrint.getString(6).trim().length() > 0) {
                            sb.append(String.format("%-10s", ""));
                            sb.append(crPrint.getString(6) + "\n");
                        }
                        if (crPrint.getString(7).trim().length() > 0) {
                            sb.append(String.format("%-10s", ""));
                            sb.append(crPrint.getString(7) + "\n");
                        }
                        if (crPrint.getString(8).trim().length() > 0) {
                            sb.append(String.format("%-10s", ""));
                            sb.append(crPrint.getString(8) + "\n");
                        }
                        if (crPrint.getString(11).trim().length() > 0) {
                            String label = "TRN ";
                            // The tax-number label is "TRN " unless gstTax is 1.
                            if (permissions.gstTax == 1) {
                                label = "GSTIN ";
                            }
                            sb.append(String.format("%-10s", label));
                            sb.append(crPrint.getString(11) + "\n");
                        }
                        sb.append(seperator);
                    }


                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-38s", "ItemName") + "\n");
                    if (dbUtils.isExtraFieldEnabled()) {
                        sb.append(String.format("%7s", dbUtils.getExtraQtyCaption()));
                        sb.append(String.format("%7s", dbUtils.getExtraCountCaption()) + "\n");
                    }
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%5s", "Disc"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);

                    int sln = 0;
                    boolean containfreeItems = false;
                    // First pass: only rows with Qty > 0 get a serial number. Rows with free
                    // quantity just set the flag, so a row with only free quantity is numbered
                    // nowhere.
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        if (crDetails.getDouble(4) > 0) {

                            containfreeItems = true;
                        }
                        if (crDetails.getDouble(3) > 0) {
                            sln += 1;

                            sb.append(String.format("%-4s", "" + sln));
                            sb.append(String.format("%-38s", crDetails.getString(1)) + "\n");
                            if (dbUtils.isExtraFieldEnabled()) {
                                if (crDetails.getString(26).trim().length() > 0) {
                                    sb.append(crDetails.getDouble(27) > 0 ? String.format("%7s", crDetails.getDouble(27)) : "");
                                    sb.append((crDetails.getDouble(28) > 0 ? String.format("%7s", crDetails.getDouble(28)) : "") + "\n");
                                }

                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the row's
                            // unit equals FirstUnit; both default to 3 in the query, so 2.5 prints
                            // as 2.500.
                            int ponod = crDetails.getInt(22);
                            if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                ponod = crDetails.getInt(23);
                            }


                            sb.append(String.format("%7s", String.format("%." + ponod + "f", crDetails.getDouble(3))));
                            sb.append(String.format("%5s", crDetails.getString(5)));
                            sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetails.getDouble(18))));
                            sb.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                            sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                        }
                    }
                    // free items

                    if (containfreeItems) {
                        sb.append("*Free Items" + "\n");
                        // Second pass lists free quantities marked "**", with blank rate, discount
                        // and amount columns to keep the layout.
                        for (int i = 0; i < crDetails.getCount(); i++) {

                            crDetails.moveToPosition(i);
                            if (crDetails.getDouble(4) > 0) {
                                sb.append(String.format("%-4s", "**"));
                                sb.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                int ponod = crDetails.getInt(22);
                                if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                    ponod = crDetails.getInt(23);
                                }
                                sb.append(String.format("%7s", String.format("%." + ponod + "f", crDetails.getDouble(4))));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%11s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%14s", "") + "\n");
                            }
                        }

                    }

                    sb.append(seperator);
                    crDetails.close();


                    crTaxableAmount.moveToPosition(0);
                    double totalTaxableRate = 0;

                    // print sub total
                    sb.append(String.format("%-12s", "Sub Total"));
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTaxableAmount.getDouble(0))) + "\n");
                    totalTaxableRate += crTaxableAmount.getDouble(0);
                    crTaxableAmount.close();

                    // print other ledger amounts
                    for (int x = 0; x < crOtherTaxes.getCount(); x++) {
                        crOtherTaxes.moveToPosition(x);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crOtherTaxes.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crOtherTaxes.getDouble(2))) + "\n");
                        totalTaxableRate += crOtherTaxes.getDouble(2);
                    }

                    // Round-off is the voucher amount minus the subtotal and discount rows, e.g.
                    // 118.00 - (118.40 + -0.50) = 0.10. The test is exact, so a floating-point
                    // residue still prints a Round off line reading 0.00.
                    double roundoff = ((crPrint.getDouble(3)) - (totalTaxableRate));
                    if (roundoff != 0) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Round off"));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", roundoff)) + "\n");
                    }


                    crOtherTaxes.close();

                    // The body is queued before the typeface is switched to bold, so only the
                    // Total line prints bold; reordering these steps would embolden the body.
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());

                    sb.append(String.format("%-12s", "Total"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crPrint.getDouble(3))) + "\n");
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                }

                crPrint.close();
            }

            return true;

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }

        return false;
    }

}
