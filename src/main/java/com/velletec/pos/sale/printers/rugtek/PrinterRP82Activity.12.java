package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Builds plain-text sales order printouts laid out on a 57-character line.
 */
public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener{

    private int ID;
    private String Type;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private StringBuilder headingstr = new StringBuilder();
    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;

    /**
     * Builds the full sales order (company header, customer, priced lines, free items, taxes,
     * totals). It returns false and shows the exception text if any step throws.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        String st1 = "TRN ", st2 = "";
        String strAsreported, strItem, st3,st4;

        StringBuilder sb = new StringBuilder();

        try {
            Cursor c, c1;

            // Columns are read by index: 5 Party, 6 to 8 address lines, 11 GSTIN, 13 VchType, 14
            // Narration, 15 DeliveryDate. The ifnull wrappers keep the address lines non-null for
            // the trim() checks below.
            c = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});

            // Every column read below is by position (1 ItemName, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7
            // Vat, 11 VatAmt, 17 total, 19 InTotalAmt, 24 LItemName, 25 ItemCode, 26 to 28 XField,
            // XQty, XCount), so reordering or inserting select items shifts them all.
            c1 = db.rawQuery(
                    "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,"
                            + "enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
                            + "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
                            + currencyNOD
                            + ") "
                            + "ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
                            + currencyNOD
                            + ") END as IncRate,"
                            + "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
                            + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,"
                            + "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
                            + "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty"
                            + ",ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty"
                            + ",ifnull(RateUnit,sd.Unit) as RateUnit "
                            + "from SalesOrderDetails sd "

                            + "LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  " + "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                            + " where MID=?",
                    new String[]{String.valueOf(ID)});

            // taxSeprate == 1 switches the tax rows to the second ledger table; the name comes
            // from one of two fixed literals.
            String TaxTable = "SalesOrderLedgerDetails";
            if (permissions.taxSeprate == 1) {
                TaxTable = "SalesOrderLedgerDetails2";
            }
            // The two comparisons drop rows whose Amount is zero or NULL, so only ledgers that
            // actually carry an amount are printed.
            Cursor cTax = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TaxTable + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            // Column 0 is the line subtotal before tax, printed as S.Total.
            Cursor cTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            if (c != null) {
                if (c.getCount() > 0) {
                    sb.delete(0, sb.length());

                    // crCompany must already be open with at least one row; it is read by column
                    // index and never null-checked here.
                    crCompany.moveToPosition(0);
                    c.moveToPosition(0);

                    sb.append(crCompany.getString(3) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");

                    st3 = "";
                    st4 = "";

                    // The two fields are joined with a comma, and either is dropped when blank, so
                    // no stray comma or empty line is printed.
                    if (crCompany.getString(16).trim().length() > 0)
                        st3 = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (st3.trim().length() > 0)
                            st3 = st3 + "," + crCompany.getString(18).trim();
                        else
                            st3 = crCompany.getString(18).trim();
                    }
                    if (st3.trim().length() > 0)
                        sb.append(st3 + "\n");

                    if (crCompany.getString(8).trim().length() > 0)
                        st4 = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (st4.trim().length() > 0)
                            st4 = st4 + "," + crCompany.getString(9).trim();
                        else
                            st4 = crCompany.getString(9).trim();
                    }
                    if (st4.trim().length() > 0)
                        sb.append(st4 + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");


                    if (crCompany.getString(12).trim().length() > 0) {
                        st1 = "TRN ";
                        if (permissions.gstTax == 1) {
                            st1 = "GSTIN ";
                        }
                        sb.append(st1 + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");
                    sb.append("SALES ORDER" + "\n");

                    // The company header goes to headingstr and the rest to forcheck, and both are
                    // appended rather than replaced, so calling this twice duplicates the text.
                    headingstr.append(sb);

                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." + c.getString(0) + "\n");
                    // 29 left-aligned plus 28 right-aligned makes one 57-column line with the date
                    // at the left and the time at the right.
                    sb.append(String.format("%-29s", "DATE " + c.getString(1)));
                    sb.append(String.format("%28s", "TIME " + c.getString(2)) + "\n");
                    sb.append(seperator);

                    // "Customer : " is 11 characters, so %-10s adds no padding, while the address
                    // lines under it are indented by 10.
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(c.getString(5) + "\n");

                    if (c.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(c.getString(6) + "\n");
                    }
                    if (c.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(c.getString(7) + "\n");
                    }
                    if (c.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(c.getString(8) + "\n");
                    }
                    if (c.getString(11).trim().length() > 0) {
                        // This reuses st1 as the tax-number label set above; the item loop later
                        // overwrites st1 with the rate, so this line must stay before the loop.
                        sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : st1));
                        sb.append(c.getString(11) + "\n");
                    }

                    sb.append(seperator);

                    // 10 is passed as the label width, matching the customer block above.
                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, c, ID, 10, seperator));

                    sb.append(String.format("%-57s", "ItemName-Barcode") + "\n");

                    if (dbUtils.L3()) {
                        sb.append(String.format("%7s", dbUtils.K3()));
                        sb.append(String.format("%7s", "Count") + "\n");
                    }

                    // The column widths add to 57: 17 + 17 + 23 here and 11 + 18 + 28 on the next
                    // heading line.
                    sb.append(String.format("%17s", "Qty"));
                    sb.append(String.format("%17s", "Rate"));
                    sb.append(String.format("%23s", "Gross AMT") + "\n");

                    sb.append(String.format("%11s", "Tax%"));
                    sb.append(String.format("%18s", "TaxAMT"));
                    sb.append(String.format("%28s", "Total") + "\n");
                    sb.append(seperator);

                    int FOCFlag = 0;
                    // A line with both paid and free quantity is printed here and again under Free
                    // Items. A line with neither is printed nowhere.
                    for (int i = 0; i < c1.getCount(); i++) {
                        c1.moveToPosition(i);
                        if (c1.getDouble(4) > 0)
                            FOCFlag = 1;

                        if (c1.getDouble(3) > 0) {
                            sb.append(String.format("%-57s", c1.getString(1) + "-" + c1.getString(25)) + "\n");
                            if (dbUtils.A1()) {
                                if (c1.getString(24).trim().length() > 0)
                                    sb.append(String.format("%-57s", c1.getString(24).trim()) + "\n");
                            }

                            if (dbUtils.J3()) {
                                if (c1.getString(26).trim().length() > 0) {
                                    strAsreported = "";
                                    if (c1.getDouble(27) > 0) {
                                        // %s on a double prints its Java string form, e.g. 2.0,
                                        // right-aligned in 7 columns.
                                        strAsreported = String.format("%7s", c1.getDouble(27));
                                    }
                                    if (c1.getDouble(28) > 0) {
                                        strAsreported = strAsreported + String.format("%7s", c1.getDouble(28));
                                    }

                                    strAsreported = strAsreported + "\n";

                                    sb.append(strAsreported);
                                }
                            }

                            // for qty-rate-gross amt
                            strItem = String.format("%17s", MRApplication.decimal.format(c1.getDouble(3)) + " " + c1.getString(5));
                            st1 = String.format("%." + currencyNOD + "f", c1.getDouble(6));

                            st2 = String.format("%." + currencyNOD + "f", c1.getDouble(17));
                            strItem = strItem + String.format("%17s", st1);
                            strItem = strItem + String.format("%23s", st2) + "\n";

                            // for tax%-taxamt-total
                            strItem = strItem + String.format("%11s", MRApplication.decimal.format(c1.getDouble(7)));
                            // The tax amount is VatAmt, and the total is InTotalAmt (total +
                            // VatAmt + CESSAmt).
                            strItem = strItem + String.format("%18s", String.format("%." + currencyNOD + "f", c1.getDouble(11)));
                            strItem = strItem + String.format("%28s", String.format("%." + currencyNOD + "f", c1.getDouble(19))) + "\n";

                            sb.append(strItem);
                        }
                    }


                    // free items
                    if (FOCFlag == 1) {
                        sb.append("*Free Items" + "\n");
                        for (int i = 0; i < c1.getCount(); i++) {
                            c1.moveToPosition(i);

                            if (c1.getDouble(4) > 0) {
                                sb.append(String.format("%-57s", c1.getString(1)) + "\n");

                                if (dbUtils.A1()) {
                                    if (c1.getString(24).trim().length() > 0)
                                        sb.append(String.format("%-57s", c1.getString(24).trim()) + "\n");
                                }

                                // for qty
                                strItem = String.format("%17s", MRApplication.decimal.format(c1.getDouble(4)) + " " + c1.getString(5));
                                st1 = String.format("%17s", "");
                                st2 = String.format("%23s", "");
                                strItem = strItem + st1;
                                strItem = strItem + st2 + "\n";

                                sb.append(strItem);
                            }
                        }
                    }

                    sb.append(seperator);
                    c1.close();

                    cTotal.moveToPosition(0);

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        sb.append(String.format("%-20s", "S.Total"));
                    } else {
                        sb.append(String.format("%-20s", "S.Total"));
                    }
                    // Label (20) + colon (1) + amount (36) = 57 columns.
                    sb.append(String.format("%1s", ":"));

                    sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cTotal.getDouble(0))) + "\n");
                    cTotal.close();

                    for (int i = 0; i < cTax.getCount(); i++) {
                        cTax.moveToPosition(i);

                        sb.append(String.format("%-20s", cTax.getString(0).trim()));
                        sb.append(String.format("%1s", ":"));

                        sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cTax.getDouble(2))) + "\n");
                    }
                    cTax.close();

                    sb.append(String.format("%-20s", "Total"));

                    // The grand total is the stored voucher amount, not a sum of the printed
                    // lines; 20 + 37 keeps it at 57 columns.
                    sb.append(String.format("%37s", String.format("%." + currencyNOD + "f", c.getDouble(3))) + "\n");

                    if (dbUtils.K1()) {
                        if (c.getString(14).trim().length() > 0) {
                            sb.append("\n");
                            sb.append("Narration : " + c.getString(14).trim());
                        }
                    }

                    if (c.getString(15).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Est Delivery Date : " + c.getString(15).trim());
                    }


                    // An empty result adds nothing to the footer.
                    st3 = dbUtils.C3("ORDER", c.getString(13));
                    if (st3.length() > 0) {
                        sb.append("\n");
                        sb.append(st3);
                    }

                    if (dbUtils.e2()) {
                        sb.append("\n");
                        sb.append(
                                "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                c.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());


            return true;
        } catch (Exception ex) {
            // The partly built text is discarded, but any header already added to headingstr stays
            // there.
            tvMessage.setText(ex.toString());
            return false;
        }

    }

    /**
     * Builds a price-free order listing with only item names and quantities. Unlike the full
     * format, every detail row is printed, including zero-quantity ones.
     */
    private boolean creatSalesOrderDetailsData() {
        String strItem;

        StringBuilder sb = new StringBuilder();

        try {
            Cursor c, c1;

            c = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});

            c1 = db.rawQuery(
                    "Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
                    new String[]{String.valueOf(ID)});

            if (c != null) {
                if (c.getCount() > 0) {
                    sb.delete(0, sb.length());

                    c.moveToPosition(0);

                    sb.append("\n");
                    sb.append("SALES ORDER" + "\n");

                    sb.append(seperator);

                    sb.append("NO." + c.getString(0) + "\n");
                    sb.append(String.format("%-29s", "DATE " + c.getString(1)));
                    sb.append(String.format("%28s", "TIME " + c.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(c.getString(5) + "\n");
                    sb.append(seperator);

                    // 45 + 12 = 57 columns, the same line width as the full format.
                    sb.append(String.format("%-45s", "ItemName"));
                    sb.append(String.format("%12s", "Qty") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < c1.getCount(); i++) {
                        c1.moveToPosition(i);

                        sb.append(String.format("%-57s", c1.getString(1)) + "\n");

                        // for qty
                        strItem = MRApplication.decimal.format((c1.getDouble(3) + c1.getDouble(4)));
                        sb.append(String.format("%57s", strItem) + "\n");


                    }

                    sb.append(seperator);
                    c1.close();

                }
                c.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

    }

}
