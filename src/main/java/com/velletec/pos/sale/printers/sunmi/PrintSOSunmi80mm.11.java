package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {
    private String Type;
    private int ID;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;

    /**
     * Builds the 48-column sales order text, with company header, customer, items, free items and
     * totals, into forcheck. It returns false if any step throws.
     */
    private boolean creatSalesOrderDataUAEFormat() {

        String trn = "TRN ";
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            Cursor crsales = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,case when MailingName='' then Party else MailingName end as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =?  and CompanyId=?",
                            new String[]{ID + "", dbUtils.T()});
            // Adding 0.00000000000009 before SQLite round() pushes values stored just under a half
            // upward, so 2.345 held as 2.34499999 rounds to 2.35 and not 2.34. IncRate keeps
            // enteredRate as-is when InclusiveRate is 'Yes'. Otherwise it adds IGST and CESS, e.g.
            // 10 at 5% and 0 → 10.5 → 10.50 with currencyNOD 2.
            Cursor crsaleslist = db
                    .rawQuery(
                            "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd left join ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  left join CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
                            new String[]{ID + ""});

            String taxtable = "";
            // taxSeprate 1 reads the tax ledger lines from the second ledger table. The rows are
            // printed below the taxable total.
            if (permissions.taxSeprate == 1) {
                taxtable = "SalesOrderLedgerDetails2";
            } else {
                taxtable = "SalesOrderLedgerDetails";
            }
            // Keeping Amount>0 OR Amount<0 drops zero rows and rows with NULL Amount, since a NULL
            // comparison is never true.
            Cursor crsalesledger = db
                    .rawQuery(
                            "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + taxtable + " where MID=? and (Amount>0 OR Amount<0)",
                            new String[]{ID + ""});
            Cursor crtotal = db
                    .rawQuery(
                            "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
                            new String[]{ID + ""});
            if (crsales != null) {
                if (crsales.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold a row, because it is read at position 0 with no
                    // null or count check.
                    crCompany.moveToPosition(0);

                    crsales.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3), 48)
                            + "\n");


                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(4), 48)
                                + "\n");

                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(5), 48)
                                + "\n");

                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(6), 48)
                                + "\n");

                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48)
                                + "\n");
                    }
                    // Columns 16 and 18 are joined with a comma, and empty ones are skipped. For
                    // example, "A" and "" give "A", while "A" and "B" give "A,B".
                    String adrs = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        adrs = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (adrs.trim().length() > 0) {
                            adrs = adrs + "," + crCompany.getString(18).trim();
                        } else {
                            adrs = crCompany.getString(18).trim();
                        }
                    }
                    if (adrs.trim().length() > 0) {
                        sb.append(StringUtils.center(adrs, 48) + "\n");
                    }

                    adrs = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        adrs = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (adrs.trim().length() > 0)
                        {
                            adrs = adrs + "," + crCompany.getString(9).trim();
                        } else {
                            adrs = crCompany.getString(9).trim();
                        }
                    }
                    if (adrs.trim().length() > 0) {
                        sb.append(StringUtils.center(adrs, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number is labelled "GSTIN " when gstTax is 1, and with the TRN
                        // prefix otherwise.
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : trn) + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    sb.append("\n");
                    sb.append(StringUtils.center("SALES ORDER", 48)
                            + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crsales.getString(0) + "\n");
                    // DATE is left-justified in 24 columns and TIME right-justified in 24, so
                    // together they fill one 48-column line.
                    sb.append(String.format("%-24s", "DATE " + crsales.getString(1)));

                    sb.append(String.format("%24s", "TIME " + crsales.getString(2))
                            + "\n");

                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crsales.getString(5) + "\n");

                    if (crsales.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crsales.getString(6) + "\n");
                    }
                    if (crsales.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crsales.getString(7) + "\n");
                    }
                    if (crsales.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crsales.getString(8) + "\n");
                    }
                    if (crsales.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : trn)));
                        sb.append(crsales.getString(11) + "\n");
                    }

                    sb.append(seperator);

                    // The consignee block uses the same 10-column label indent as the customer
                    // lines above.
                    String custDetails = CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crsales, ID, 10, seperator);
                    sb.append(custDetails);

                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    boolean B3 = dbUtils.L3();
                    if (B3) {
                        sb.append(String.format("%10s", dbUtils.K3()));
                        sb.append(String.format("%10s", "Count") + "\n");
                    }
                    // The column widths add up to the 48-character line: 10 + 11 + 13 + 5 + 9 =
                    // 48.
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%13s", "Gross AMT"));
                    sb.append(String.format("%5s", "Tax%"));
                    sb.append(String.format("%9s", "TaxAMT") + "\n");
                    sb.append(String.format("%48s", "Total") + "\n");
                    sb.append(seperator);
                    int slno = 0;
                    boolean isFree = false;
                    for (int i = 0; i < crsaleslist.getCount(); i++) {
                        crsaleslist.moveToPosition(i);

                        // This is set in the same pass so the free section below is printed only
                        // when at least one row has fQty above zero.
                        if (crsaleslist.getDouble(4) > 0) {
                            isFree = true;
                        }

                        // Only rows with a positive Qty get a serial number and a priced block. A
                        // row with only free quantity appears only in the free section, and a row
                        // with neither is not printed.
                        if (crsaleslist.getDouble(3) > 0) {
                            slno = slno + 1;
                            sb.append(String.format("%-5s", slno + ""));
                            // Column 25 is ItemCode, appended after the item name with a "-".
                            sb.append(String.format("%-43s", crsaleslist.getString(1) + "-" + crsaleslist.getString(25)) + "\n");

                            if (dbUtils.A1() && crsaleslist.getString(24).trim().length() > 0) {
                                sb.append(String.format("%-5s", ""));
                                sb.append(String.format("%-43s", crsaleslist.getString(24).trim()) + "\n");
                            }


                            if (dbUtils.J3() && crsaleslist.getString(26).trim().length() > 0) {
                                // XQty and XCount are printed only when positive, each
                                // right-aligned in 10 columns under the header row added by L3().
                                sb.append((crsaleslist.getDouble(27) > 0) ? String.format("%10s", crsaleslist.getDouble(27)) : "");
                                sb.append(((crsaleslist.getDouble(28) > 0) ? String.format("%10s", crsaleslist.getDouble(28)) : "") + "\n");
                            }

                            // String.format pads to 10 but never truncates, so a longer quantity
                            // and unit pushes the rest of the row to the right.
                            sb.append(String.format("%10s", MRApplication.decimal.format(crsaleslist.getDouble(3)) + " " + crsaleslist.getString(5)));

                            double rate = crsaleslist.getDouble(6);
                            double gross = crsaleslist.getDouble(17);
                            sb.append(String.format("%11s", String.format(
                                    "%." + currencyNOD + "f", rate)));
                            sb.append(String.format("%13s", String.format(
                                    "%." + currencyNOD + "f", gross)));
                            sb.append(String.format("%5s", MRApplication.decimal.format(crsaleslist.getDouble(7))));
                            sb.append(String.format("%9s",
                                    String.format("%." + currencyNOD + "f", +crsaleslist.getDouble(11))) + "\n");


                            // Column 19 is InTotalAmt (total + VatAmt + CESSAmt), right-aligned to
                            // the full 48 columns.
                            sb.append(String.format("%48s",
                                    String.format("%." + currencyNOD + "f", crsaleslist.getDouble(19))) + "\n");
                        }
                    }
                    if (isFree) {
                        sb.append("*Free Items" + "\n");
                        for (int i = 0; i < crsaleslist.getCount(); i++) {
                            crsaleslist.moveToPosition(i);
                            if (crsaleslist.getDouble(4) > 0) {
                                sb.append(String.format("%-5s", "**"));
                                sb.append(String.format("%-43s", crsaleslist.getString(1)) + "\n");

                                if (dbUtils.A1() && crsaleslist.getString(24).trim().length() > 0) {
                                    sb.append(String.format("%-5s", ""));
                                    sb.append(String.format("%-43s", crsaleslist.getString(24).trim()) + "\n");
                                }

                                // decimals follow the main unit, or the alternate unit when the item is in its second unit
                                int des = crsaleslist.getInt(22);
                                String unit = crsaleslist.getString(5).trim();
                                String secunit = crsaleslist.getString(21);
                                // SecondUnit falls back to the item's main unit in the query, so
                                // an item without a second unit also takes ALTUNOD here.
                                if (unit.equals(secunit)) {
                                    des = crsaleslist.getInt(23);
                                }
                                // Decimals come from MUNOD or ALTUNOD, which default to 3 in the
                                // query. For example, an fQty of 2 with 3 decimals prints "2.000
                                // PCS".
                                sb.append(String.format("%10s", String.format("%."
                                        + des + "f", crsaleslist.getDouble(4))
                                        + " " + crsaleslist.getString(5)));
                                // These blank fields keep free-item rows on the same 48-column
                                // grid as the priced rows.
                                sb.append(String.format("%11s", ""));

                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));


                                sb.append(String.format("%9s", "") + "\n");
                            }
                        }
                    }
                    sb.append(seperator);
                    crsaleslist.close();

                    crtotal.moveToPosition(0);

                    String a1, a2;
                    // The label is "Sub Total" when gstTax is 1000 or S4() holds, and "Taxable
                    // Amt" otherwise. The value printed is the same.
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        a1 = "";
                        a2 = "Sub Total";
                    } else {
                        a1 = "";
                        a2 = "Taxable Amt";
                    }
                    sb.append(String.format("%-6s", a1));
                    sb.append(String.format("%-12s", a2));
                    sb.append(String.format("%8s", ":"));
                    // The widths 6 + 12 + 8 + 22 = 48 align this value with the Total column.
                    // SUM(total) is NULL when there are no detail rows, and Android's getDouble
                    // then reads 0.
                    sb.append(String.format("%22s",
                            String.format("%." + currencyNOD + "f", crtotal.getDouble(0))) + "\n");

                    crtotal.close();
                    for (int i = 0; i < crsalesledger.getCount(); i++) {
                        crsalesledger.moveToPosition(i);

                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crsalesledger.getString(0).trim()));

                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s",
                                String.format("%." + currencyNOD + "f", crsalesledger.getDouble(2))) + "\n");

                    }
                    crsalesledger.close();

                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // Total is VoucherAmount from the master row and is not recomputed from the
                    // details or the ledger lines. The widths 6 + 12 + 30 = 48 keep it aligned.
                    sb.append(String.format("%30s",
                            String.format("%." + currencyNOD + "f", crsales.getDouble(3))) + "\n");

                    // Narration is printed only when K1() is enabled and the text is not blank.
                    if (dbUtils.K1() && crsales.getString(14).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + crsales.getString(14).trim());
                    }

                    if (crsales.getString(15).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Est Delivery Date : " + crsales.getString(15).trim());
                    }
                    // Extra lines for this voucher type are appended only when C3 returns
                    // non-empty text.
                    String eInvDetails = dbUtils.C3("ORDER", crsales.getString(13));
                    if (eInvDetails.length() > 0) {
                        sb.append("\n");
                        sb.append(eInvDetails);
                    }

                    if (dbUtils.e2()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crsales.close();
            }
            // If the order row is not found, sb is still empty here, so the method returns true
            // with no text in forcheck.
            this.forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds a short order slip with only the number, date, customer, and item names with
     * quantities into forcheck. It returns false on any exception.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            Cursor crsales = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,case when MailingName='' then Party else MailingName end as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =?  and CompanyId=?",
                            new String[]{ID + "", dbUtils.T()});
            Cursor crsaleslist = db
                    .rawQuery(
                            "Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
                            new String[]{ID + ""});


            if (crsales != null) {
                if (crsales.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crsales.moveToPosition(0);

                    sb.append("\n");
                    sb.append(StringUtils.center("SALES ORDER", 32)
                            + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crsales.getString(0) + "\n");
                    sb.append(String.format("%-24s", "DATE " + crsales.getString(1)));

                    sb.append(String.format("%24s", "TIME " + crsales.getString(2))
                            + "\n");

                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crsales.getString(5) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-36s", "ItemName"));
                    sb.append(String.format("%7s", "Qty") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < crsaleslist.getCount(); i++) {
                        crsaleslist.moveToPosition(i);
                        // Numbering here counts every detail row, including rows with zero
                        // quantity. The detailed format numbers only rows with a positive Qty.
                        sb.append(String.format("%-5s", (i + 1) + ""));
                        sb.append(String.format("%-36s", crsaleslist.getString(1)));
                        // Paid and free quantities are printed as one figure, e.g. Qty 5 and fQty
                        // 1 print 6. The widths 5 + 36 + 7 = 48.
                        sb.append(String.format("%7s", MRApplication.decimal.format(crsaleslist.getDouble(3) + crsaleslist.getDouble(4))) + "\n");
                    }
                    sb.append(seperator);
                    crsaleslist.close();

                }
                crsales.close();
            }
            this.forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
