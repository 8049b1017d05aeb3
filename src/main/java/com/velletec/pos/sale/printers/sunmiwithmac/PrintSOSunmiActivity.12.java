package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Print text is built into forcheck. currencyNOD sets the decimal places for both SQL rounding and
 * printed amounts.
 */
public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    private String Type;
    private int ID;

    private String seperator = "";
    private int currencyNOD = 2;
    StringBuilder forcheck = new StringBuilder();
    private ApplicationPermissions permissions;
    private Cursor crCompany = null;

    /**
     * Builds the full sales-order receipt, with company header, customer, items, free items,
     * ledger charges and totals, into forcheck for a 42-column line.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        String vatLabel = "TRN ";
        StringBuilder strbuild = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Party falls back to the party name only when MailingName is empty. NULL addresses
            // come back as '', so the trim checks below see a string there.
            Cursor crInvoice = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            // Rows are read by position below (1 name, 3 Qty, 4 fQty, 17 total, 19 InTotalAmt, 24
            // LItemName, 25 ItemCode, 26 to 28 XField, XQty, XCount), so adding or reordering a
            // column here shifts those indexes. IncRate adds IGST and CESS only when the rate is
            // not inclusive: 100 at IGST 5 and CESS 0 gives 105.00. The tiny constant lifts halves
            // stored just below .5, so 2.675 rounds to 2.68, not 2.67. currencyNOD is spliced into
            // the SQL as the number of rounding digits.
            Cursor crItems = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?", new String[]{String.valueOf(ID)});
            String LedgerTable = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
            // Only rows with a nonzero amount come back; Amount 0 or NULL fails both comparisons.
            // A taxSeprate of 1 reads SalesOrderLedgerDetails2 instead.
            Cursor crLeatherCharges = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // S.Total is SUM(total) over every detail line, including lines with Qty 0 that the
            // item list skips.
            Cursor crFreeQty = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crInvoice != null) {
                if (crInvoice.getCount() > 0) {
                    strbuild.delete(0, strbuild.length());
                    // crCompany must already hold a row. Its column numbers follow the company
                    // cursor's own select. If it is null or empty, the exception ends the build
                    // with false.
                    crCompany.moveToPosition(0);
                    crInvoice.moveToPosition(0);
                    strbuild.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        strbuild.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        strbuild.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        strbuild.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        strbuild.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    // Columns 16 and 18 are joined with a comma and blanks are dropped: "A" and
                    // "B" give "A,B", "" and "B" give "B". Columns 8 and 9 are joined the same way
                    // below.
                    String addr1 = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addr1 = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addr1.trim().length() > 0) {
                            addr1 = addr1 + "," + crCompany.getString(18).trim();
                        } else {
                            addr1 = crCompany.getString(18).trim();
                        }
                    }
                    if (addr1.trim().length() > 0)
                        strbuild.append(StringUtils.center(addr1, 42) + "\n");
                    String addr2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addr2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addr2.trim().length() > 0) {
                            addr2 = addr2 + "," + crCompany.getString(9).trim();
                        } else {
                            addr2 = crCompany.getString(9).trim();
                        }
                    }
                    if (addr2.trim().length() > 0)
                        strbuild.append(StringUtils.center(addr2, 42) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        strbuild.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        strbuild.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        strbuild.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                    strbuild.append("\n");
                    strbuild.append(StringUtils.center("SALES ORDER", 32) + "\n");
                    strbuild.append(seperator);
                    strbuild.append("NO." + crInvoice.getString(0) + "\n");
                    // Format widths are minimums: a longer value is not cut, so the row runs past
                    // 42 characters and wraps on paper. DATE and TIME each take 21 of the 42
                    // columns.
                    strbuild.append(String.format("%-21s", "DATE " + crInvoice.getString(1)));
                    strbuild.append(String.format("%21s", "TIME " + crInvoice.getString(2)) + "\n");
                    strbuild.append(seperator);
                    strbuild.append(String.format("%-10s", "Customer : "));
                    strbuild.append(crInvoice.getString(5) + "\n");
                    if (crInvoice.getString(6).trim().length() > 0) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(crInvoice.getString(6) + "\n");
                    }
                    if (crInvoice.getString(7).trim().length() > 0) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(crInvoice.getString(7) + "\n");
                    }
                    if (crInvoice.getString(8).trim().length() > 0) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(crInvoice.getString(8) + "\n");
                    }
                    if (crInvoice.getString(11).trim().length() > 0) {
                        strbuild.append(String.format("%-10s", (permissions.gstTax == 1) ? "GSTIN " : vatLabel));
                        strbuild.append(crInvoice.getString(11) + "\n");
                    }
                    strbuild.append(seperator);
                    strbuild.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crInvoice, ID, 10, seperator));
                    strbuild.append(String.format("%-42s", "ItemName-Barcode") + "\n");
                    if (dbUtils.L3()) {
                        strbuild.append(String.format("%7s", dbUtils.K3()));
                        strbuild.append(String.format("%7s", "Count") + "\n");
                    }
                    // Each header row adds up to 42 columns, 12+12+18 and 6+13+23, matching the
                    // two rows printed per item.
                    strbuild.append(String.format("%12s", "Qty"));
                    strbuild.append(String.format("%12s", "Rate"));
                    strbuild.append(String.format("%18s", "Gross AMT") + "\n");
                    strbuild.append(String.format("%6s", "Tax%"));
                    strbuild.append(String.format("%13s", "TaxAMT"));
                    strbuild.append(String.format("%23s", "Total") + "\n");
                    strbuild.append(seperator);
                    boolean IsFreeQty = false;

                    // An item is listed here only when Qty is above 0, so a line with only free
                    // quantity appears just in the free section. IsFreeQty is set from fQty alone,
                    // before that test.
                    for (int length = 0; length < crItems.getCount(); length++) {
                        crItems.moveToPosition(length);
                        if (crItems.getDouble(4) > 0)
                            IsFreeQty = true;
                        if (crItems.getDouble(3) > 0) {
                            strbuild.append(String.format("%-42s", crItems.getString(1) + "-" + crItems.getString(25)) + "\n");
                            if (dbUtils.A1() && crItems.getString(24).trim().length() > 0) {
                                strbuild.append(String.format("%-42s", crItems.getString(24).trim()) + "\n");
                            }
                            // Extra field quantity and count, when enabled and the field is set
                            if (dbUtils.J3() && crItems.getString(26).trim().length() > 0) {
                                strbuild.append((crItems.getDouble(27) > 0) ? String.format("%7s", crItems.getDouble(27)) : "");
                                strbuild.append(((crItems.getDouble(28) > 0) ? String.format("%7s", crItems.getDouble(28)) : "") + "\n");
                            }
                            // Gross AMT is total (column 17) and the last column is InTotalAmt,
                            // total plus VatAmt and CESSAmt. Decimals follow currencyNOD: "%.2f"
                            // turns 12.5 into "12.50".
                            strbuild.append(String.format("%12s", MRApplication.decimal.format(crItems.getDouble(3)) + " " + crItems.getString(5)));
                            double re1 = crItems.getDouble(6);
                            double re2 = crItems.getDouble(17);
                            strbuild.append(String.format("%12s", String.format("%." + currencyNOD + "f", re1)));
                            strbuild.append(String.format("%18s", String.format("%." + currencyNOD + "f", re2)) + "\n");

                            strbuild.append(String.format("%6s", MRApplication.decimal.format(crItems.getDouble(7))));
                            strbuild.append(String.format("%13s", String.format("%." + currencyNOD + "f", crItems.getDouble(11))));
                            strbuild.append(String.format("%23s", String.format("%." + currencyNOD + "f", crItems.getDouble(19))) + "\n");
                        }
                    }

                    if (IsFreeQty) {
                        strbuild.append("*Free Items\n");
                        for (int length = 0; length < crItems.getCount(); length++) {
                            crItems.moveToPosition(length);
                            if (crItems.getDouble(4) > 0) {
                                strbuild.append(String.format("%-42s", crItems.getString(1)) + "\n");
                                if (dbUtils.A1() && crItems.getString(24).trim().length() > 0) {
                                    strbuild.append(String.format("%-42s", crItems.getString(24).trim()) + "\n");
                                }
                                // Rate and gross fields are padded blank so free rows keep the
                                // same 12+12+18 layout.
                                strbuild.append(String.format("%12s", MRApplication.decimal.format(crItems.getDouble(4)) + " " + crItems.getString(5)));
                                strbuild.append(String.format("%12s", ""));
                                strbuild.append(String.format("%18s", "") + "\n");
                            }
                        }
                    }

                    strbuild.append(seperator);
                    crItems.close();
                    crFreeQty.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        strbuild.append(String.format("%-20s", "S.Total"));
                    } else {
                        strbuild.append(String.format("%-20s", "S.Total"));
                    }
                    strbuild.append(String.format("%1s", ":"));
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", crFreeQty.getDouble(0))) + "\n");
                    crFreeQty.close();

                    // Each ledger line prints its name (column 0) and Amount (column 2) in 20+1+21
                    // characters. Negative amounts keep their sign.
                    for (int row = 0; row < crLeatherCharges.getCount(); row++) {
                        crLeatherCharges.moveToPosition(row);
                        strbuild.append(String.format("%-20s", crLeatherCharges.getString(0).trim()));
                        strbuild.append(String.format("%1s", ":"));
                        strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLeatherCharges.getDouble(2))) + "\n");
                    }
                    crLeatherCharges.close();
                    // Total prints the stored VoucherAmount, not S.Total plus the ledger lines, so
                    // the printed figures differ if the stored values do. Widths 20 and 22 keep
                    // the row at 42 characters without the colon.
                    strbuild.append(String.format("%-20s", "Total"));
                    strbuild.append(String.format("%22s", String.format("%." + currencyNOD + "f", crInvoice.getDouble(3))) + "\n");
                    // Narration (if enabled), delivery date, terms and print time
                    if (dbUtils.K1()) {
                        if (crInvoice.getString(14).trim().length() > 0) {
                            strbuild.append("\n");
                            strbuild.append("Narration : " + crInvoice.getString(14).trim());
                        }
                    }
                    if (crInvoice.getString(15).trim().length() > 0) {
                        strbuild.append("\n");
                        strbuild.append("Est Delivery Date : " + crInvoice.getString(15).trim());
                    }
                    String returnterms = dbUtils.C3("ORDER", crInvoice.getString(13));
                    // Terms print only when the returned text is non-empty.
                    if (returnterms.length() > 0) {
                        strbuild.append("\n");
                        strbuild.append(returnterms);
                    }
                    if (dbUtils.e2()) {
                        strbuild.append("\n");
                        strbuild.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crInvoice.close();
            }
            // forcheck is cleared on entry and filled only here, after the whole text is built, so
            // a failure leaves it empty. When no order matches, it also stays empty, yet the
            // method still returns true.
            forcheck.append(strbuild);
            strbuild.delete(0, strbuild.length());
            return true;
        } catch (Exception ignored) {
            tvMessage.setText(ignored.toString());
            return false;
        }
    }

    /**
     * Builds a short quantity-only slip: number, date, customer, then each item name over its
     * quantity. It has no company header, prices or totals. It clears forcheck and fails the same
     * way as the UAE format.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder strbuild = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            Cursor crInvoice = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crInvoice != null) {
                if (crInvoice.getCount() > 0) {
                    strbuild.delete(0, strbuild.length());
                    crInvoice.moveToPosition(0);
                    strbuild.append("\n");
                    strbuild.append(StringUtils.center("SALES ORDER", 42) + "\n");
                    strbuild.append(seperator);
                    strbuild.append("NO." + crInvoice.getString(0) + "\n");
                    strbuild.append(String.format("%-12s", "DATE " + crInvoice.getString(1)));
                    strbuild.append(String.format("%21s", "TIME " + crInvoice.getString(2)) + "\n");
                    strbuild.append(seperator);
                    strbuild.append(String.format("%-10s", "Customer : "));
                    strbuild.append(crInvoice.getString(5) + "\n");
                    strbuild.append(seperator);
                    strbuild.append(String.format("%-35s", "ItemName"));
                    strbuild.append(String.format("%7s", "Qty") + "\n");
                    strbuild.append(seperator);

                    for (int col1 = 0; col1 < crItems.getCount(); col1++) {
                        crItems.moveToPosition(col1);
                        strbuild.append(String.format("%-42s", crItems.getString(1)) + "\n");
                        // Quantity is billed plus free: Qty 2 and fQty 1 print as 3. Every detail
                        // line is listed, including zero quantities.
                        strbuild.append(String.format("%42s", MRApplication.decimal.format(crItems.getDouble(3) + crItems.getDouble(4))) + "\n");
                    }
                    strbuild.append(seperator);
                    crItems.close();
                }
                crInvoice.close();
            }
            forcheck.append(strbuild);
            strbuild.delete(0, strbuild.length());
            return true;
        } catch (Exception ignored) {
            tvMessage.setText(ignored.toString());
            return false;
        }
    }
}
