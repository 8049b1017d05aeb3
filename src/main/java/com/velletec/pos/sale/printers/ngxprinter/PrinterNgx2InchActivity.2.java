package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Locale;

import app.printer.bluetooth.BluetoothPrinter;

public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private int ID;
    private String Type;
    private ApplicationPermissions permissions;
    private String seperator = "";
    private Cursor crCompany = null;
    private TextView tvMessage;
    private Typeface tf;
    private int currencyNOD = 2;

    /**
     * Builds the estimate receipt into the printer buffer in three chunks (a centred header, the
     * body, and the bold total with balances). It returns false after showing the exception text,
     * and true otherwise, including when no sale row matches. crCompany must already hold an open
     * cursor.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder dta = new StringBuilder();
        boolean flagreplaceItemName = dbUtils.isReplaceItemNameEnabled();
        String replaceThis = dbUtils.getReplaceItemNameText().trim().toUpperCase(Locale.ROOT);
        try {
            Cursor crsalesdetails = null;
            Cursor crtotall;
            Cursor crsales = null;
            Cursor crledger;
            String fstitemName = null;
            // Optionally strip the configured text from the printed item names
            if (flagreplaceItemName) {
                // Single quotes are doubled so the configured text stays inside the SQL literal.
                // The name is upper-cased before the match, so replaced names always print in
                // capitals.
                fstitemName = "replace(upper(sd.ItemName),'" + replaceThis.replace("'", "''") + "','')";
            } else {
                fstitemName = "sd.ItemName";
            }
            crsales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // The loops read this result by position (3 Qty, 4 fQty, 5 Unit, 10 disc, 18 IncRate,
            // 19 InTotalAmt, 21 SecondUnit, 22/23 decimals, 26-28 extra fields), so reordering the
            // select list shifts every index. The tiny addend nudges a stored value such as
            // 2.344999… over the half before rounding. With enteredRate 100, IGST 18 and CESS 0, a
            // non-inclusive rate prints as 118.00.
            crsalesdetails = db.rawQuery("Select sd.ItemID," + fstitemName + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            // A taxSeprate of 1 reads discounts from the alternate ledger table.
            final String ledTable = permissions.taxSeprate == 1 ? "SalesLedgerDetails2" : "SalesLedgerDetails";
            // Only non-zero Discount rows are kept. Their amounts are printed and added to the
            // running total below.
            crledger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledTable + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(ID)});
            crtotall = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crsales != null) {
                if (crsales.getCount() > 0) {
                    int n = 0;
                    dta.delete(0, dta.length());
                    crCompany.moveToPosition(0);


                    crsales.moveToPosition(0);

                    crsales.getString(13).trim();
                    TextPaint textPaint = new TextPaint();
                    if (dbUtils.getPrintTitle().length() > 0)
                        dta.append(dbUtils.getPrintTitle() + "\n");
                    dta.append(dbUtils.getPrintHeader() + "\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    // The buffer is cleared after each addText so no chunk is sent twice.
                    mBtp.addText(dta.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    dta.delete(0, dta.length());
                    dta.append(seperator);
                    if (dbUtils.showVoucherNo()) {
                        dta.append("NO." + crsales.getString(0) + "\n");
                        n = 1;
                    }

                    if (dbUtils.showDateTime()) {
                        dta.append(String.format("%-21s", "DATE " + crsales.getString(1)));
                        dta.append(String.format("%21s", "TIME " + crsales.getString(2)) + "\n");
                        n = 1;
                    }
                    // A separator is added only when a voucher number or date line was printed.
                    if (n == 1) {
                        dta.append(seperator);
                    }
                    if (dbUtils.showCustomerDetails()) {
                        dta.append(String.format("%-10s", "Customer : "));
                        // A party named Cash is replaced by the entered name, when one exists.
                        dta.append((crsales.getString(5).trim().equals("Cash") && crsales.getString(14).trim().length() > 0 ? crsales.getString(14).trim() : crsales.getString(5)) + "\n");
                        if (crsales.getString(6).trim().length() > 0) {
                            dta.append(String.format("%-10s", ""));
                            dta.append(crsales.getString(6) + "\n");
                        }
                        if (crsales.getString(7).trim().length() > 0) {
                            dta.append(String.format("%-10s", ""));
                            dta.append(crsales.getString(7) + "\n");
                        }
                        if (crsales.getString(8).trim().length() > 0) {
                            dta.append(String.format("%-10s", ""));
                            dta.append(crsales.getString(8) + "\n");
                        }

                        if (crsales.getString(11).trim().length() > 0) {
                            // The tax-number label depends on the gstTax setting.
                            dta.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                            dta.append(crsales.getString(11) + "\n");
                        }
                        dta.append(seperator);
                    }

                    // Every row is 42 characters wide: 4+38, 7+5+11+5+14, 21+21, 12+30 and
                    // 12+8+22. Change widths in sets that keep that sum.
                    dta.append(String.format("%-4s", "Sln"));
                    dta.append(String.format("%-38s", "ItemName") + "\n");
                    if (dbUtils.isExtraFieldEnabled()) {
                        dta.append(String.format("%7s", dbUtils.getExtraQtyCaption()));
                        dta.append(String.format("%7s", dbUtils.getExtraCountCaption()) + "\n");
                    }
                    dta.append(String.format("%7s", "Qty"));
                    dta.append(String.format("%5s", "Unit"));
                    dta.append(String.format("%11s", "Rate"));
                    dta.append(String.format("%5s", "Disc"));
                    dta.append(String.format("%14s", "Amount") + "\n");
                    dta.append(seperator);

                    boolean freebeProvied = false;
                    for (int i = 0; i < crsalesdetails.getCount(); i++) {
                        crsalesdetails.moveToPosition(i);
                        // Any line with a free quantity turns on the free-items section printed
                        // after the paid lines.
                        if (crsalesdetails.getDouble(4) > 0) {
                            freebeProvied = true;
                        }
                        // Lines with no paid quantity are skipped here but still use up a serial
                        // number, because the number comes from the cursor position.
                        if (crsalesdetails.getDouble(3) > 0) {
                            dta.append(String.format("%-4s", (i + 1) + ""));
                            dta.append(String.format("%-38s", crsalesdetails.getString(1)) + "\n");
                            if (dbUtils.isExtraFieldEnabled()) {
                                if (crsalesdetails.getString(26).trim().length() > 0) {
                                    dta.append(crsalesdetails.getDouble(27) <= 0 ? "" : String.format("%7s", crsalesdetails.getDouble(27)));
                                    dta.append((crsalesdetails.getDouble(28) <= 0 ? "" : String.format("%7s", crsalesdetails.getDouble(28))) + "\n");
                                }

                            }
                            // Quantity decimals come from the item's main unit (default 3). The
                            // alternate-unit decimals are used when the line's unit equals the
                            // second unit.
                            int Dec = crsalesdetails.getInt(22);

                            // Use the alternate unit's decimals when the line is in the second unit
                            if (crsalesdetails.getString(5).trim().equals(crsalesdetails.getString(21)))
                                Dec = crsalesdetails.getInt(23);

                            dta.append(String.format("%7s", String.format("%." + Dec + "f", crsalesdetails.getDouble(3))));
                            dta.append(String.format("%5s", crsalesdetails.getString(5)));
                            dta.append(String.format("%11s", String.format("%." + currencyNOD + "f", crsalesdetails.getDouble(18))));
                            dta.append(String.format("%5s", MRApplication.decimal.format(crsalesdetails.getDouble(10))));
                            dta.append(String.format("%14s", String.format("%." + currencyNOD + "f", crsalesdetails.getDouble(19))) + "\n");
                        }
                    }
                    if (freebeProvied) {
                        dta.append("*Free Items\n");
                        for (int i = 0; i < crsalesdetails.getCount(); i++) {
                            crsalesdetails.moveToPosition(i);
                            if (crsalesdetails.getDouble(4) > 0) {
                                dta.append(String.format("%-4s", "**"));
                                dta.append(String.format("%-38s", crsalesdetails.getString(1)) + "\n");
                                // The same decimal rule applies to free quantities. The remaining
                                // columns are blank-padded to keep the 42-character width.
                                int Dec = crsalesdetails.getInt(22);
                                if (crsalesdetails.getString(5).trim().equals(crsalesdetails.getString(21)))
                                    Dec = crsalesdetails.getInt(23);
                                dta.append(String.format("%7s", String.format("%." + Dec + "f", crsalesdetails.getDouble(4))));
                                dta.append(String.format("%5s", ""));
                                dta.append(String.format("%11s", ""));
                                dta.append(String.format("%5s", ""));
                                dta.append(String.format("%14s", "") + "\n");
                            }
                        }
                    }
                    dta.append(seperator);
                    crsalesdetails.close();
                    crtotall.moveToPosition(0);
                    if (dbUtils.showGrossTotal()) {
                        dta.append(String.format("%-12s", "Sub Total"));
                        dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", crtotall.getDouble(1))) + "\n");
                        dta.append(seperator);
                    }
                    dta.append(String.format("%-12s", "Sub Total"));
                    dta.append(String.format("%8s", ":"));
                    dta.append(String.format("%22s", String.format("%." + currencyNOD + "f", crtotall.getDouble(0))) + "\n");
                    // The running total starts from the line totals including tax, cess and
                    // excise. The discount ledger amounts are then added to it.
                    double total = crtotall.getDouble(0);
                    crtotall.close();

                    for (int i = 0; i < crledger.getCount(); i++) {
                        crledger.moveToPosition(i);
                        dta.append(String.format("%-12s", crledger.getString(0).trim()));
                        dta.append(String.format("%8s", ":"));
                        dta.append(String.format("%22s", String.format("%." + currencyNOD + "f", crledger.getDouble(2))) + "\n");
                        total = total + crledger.getDouble(2);
                    }

                    // Difference between the voucher amount and the computed total
                    Double roundoff = crsales.getDouble(3) - total;
                    if (roundoff != 0) {
                        dta.append(String.format("%-12s", "Round off"));
                        dta.append(String.format("%8s", ":"));
                        dta.append(String.format("%22s", String.format("%." + currencyNOD + "f", roundoff)) + "\n");
                    }
                    crledger.close();


                    crtotall.close();
                    mBtp.addText(dta.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    dta.delete(0, dta.length());
                    dta.append(String.format("%-12s", "Total"));
                    dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", crsales.getDouble(3))) + "\n");
                    // textPaint is shared, so the balance lines that follow are also bold.
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.addText(dta.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    dta.delete(0, dta.length());
                    if (dbUtils.showBalance()) {
                        dta.append("\n");
                        dta.append(String.format("%-12s", "Prev.Balance"));
                        // Both balances are looked up by party, voucher type and this voucher's
                        // id.
                        double pBal = dbUtils.getPreviousBalance(crsales.getInt(4), Type, ID);
                        double Balance = dbUtils.getCurrentBalance(crsales.getInt(4), Type, ID);
                        // Negative balances print as their magnitude with a resource suffix
                        // instead of a minus sign. Zero prints with no suffix.
                        if (pBal < 0) {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBal * -1) + " " + getResources().getString(R.string.strDNegative)) + "\n");
                        } else if (pBal > 0) {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBal) + " " + getResources().getString(R.string.strDPositive)) + "\n");
                        } else {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBal)) + "\n");
                        }
                        dta.append(String.format("%-12s", "Balance"));

                        if (Balance < 0) {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balance * -1) + " " + getResources().getString(R.string.strDNegative)) + "\n");
                        } else if (Balance > 0) {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balance) + " " + getResources().getString(R.string.strDPositive)) + "\n");
                        } else {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balance)) + "\n");
                        }
                        mBtp.addText(dta.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                        dta.delete(0, dta.length());
                    }
                }
                crsales.close();
            }
        } catch (Exception ex) {
            // Any failure during the query or formatting ends here, and the exception text is
            // shown on screen.
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }
}
