package com.velletec.pos.sale.printers.sewoo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import escpos.ReceiptPrinter;
import java.util.List;

/**
 * Prints sales orders on a 48-column receipt. Every row's field widths add up to 48, for example
 * 24+24 for date and time and 10+11+13+5+9 for item figures.
 */
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    private String seperator;
    private Cursor crCompany;
    private Bitmap logoimg;
    private ReceiptPrinter printfManager;
    private int ID;
    private String Type;
    private ApplicationPermissions permissions;
    private int currencyNOD;

    /**
     * Prints the order ID for the current company with logo, company block, items, free items,
     * totals and footer. It returns true when no order matches, without printing anything. It
     * returns false after any exception and shows the message.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        String taxName;
        double totalAmt;
        StringBuilder sb = new StringBuilder();
        try {
            // Columns are read by index below: 5 is the party name, 6 to 8 the address lines, 11
            // GSTIN, 13 VchType, 14 Narration and 15 DeliveryDate. Party replaces MailingName only
            // when MailingName is an empty string, not when it is NULL.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),
                    dbUtils.T()});
            // IncRate keeps the entered rate when the rate is inclusive, and otherwise adds IGST
            // and CESS percent before rounding to currencyNOD places. The tiny addend lifts values
            // stored just below a half so they round up. Example: rate 100, IGST 5, CESS 0, two
            // places gives 105.00.
            Cursor crItems = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate," +
                    "EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
                    + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
                    + currencyNOD + ") END as IncRate," +
                    "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                    "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode," +
                    "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty," +
                    "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd " +
                    "LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  " +
                    "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            // taxSeprate picks which ledger table supplies the tax lines. The Amount test drops
            // rows that are zero or NULL.
            String taxTable = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
            Cursor crTaxdetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + taxTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // An aggregate with no GROUP BY always returns exactly one row, so moving to position
            // 0 below works even when the order has no items.
            Cursor crTotalDetails = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold at least one row. Its columns are read by
                    // position.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    if (dbUtils.D1()) {
                        if (logoimg != null) {
                            if (dbUtils.O().length() > 0) {
                                printfManager.printBitmap(logoimg, 1);
                            }
                        }
                    }

                    //Company Details
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");

                    taxName = "";

                    // The two values are joined on one line, with a comma only when both are
                    // present. For example, "A" and "B" become "A,B". taxName is reused as scratch
                    // text throughout.
                    if (crCompany.getString(16).trim().length() > 0)
                        taxName = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (taxName.trim().length() > 0) {
                            taxName += "," + crCompany.getString(18).trim();
                        } else
                            taxName = crCompany.getString(18).trim();
                    }
                    if (taxName.trim().length() > 0)
                        sb.append(taxName + "\n");

                    taxName = "";

                    if (crCompany.getString(8).trim().length() > 0)
                        taxName = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (taxName.trim().length() > 0) {
                            taxName += "," + crCompany.getString(9).trim();
                        } else
                            taxName = crCompany.getString(9).trim();
                    }
                    if (taxName.trim().length() > 0)
                        sb.append(taxName + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");

                    // The number is labelled GSTIN only when gstTax is 1, and TRN otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");
                    sb.append("SALES ORDER" + "\n");

                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    // Padding does not truncate, so a longer date or time pushes the line past 48
                    // columns.
                    sb.append(String.format("%-24s", ("DATE " + crMaster.getString(1))));
                    sb.append(String.format("%24s", ("TIME " + crMaster.getString(2))) + "\n");
                    sb.append(seperator);
                    // "Customer : " is 11 characters, so the padding adds nothing. The address
                    // lines below indent by 10.
                    sb.append(String.format("%-10s", "Customer : "));
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                    sb.append(crMaster.getString(5) + "\n");
                    printfManager.printStyledText(sb.toString(), 0, 8, 10);
                    sb.delete(0, sb.length());
                    if (crMaster.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(8) + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        sb.append(crMaster.getString(11) + "\n");
                    }
                    sb.append(seperator);

                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));

                    // This header mirrors the item rows below: 5+43 for number and name, then the
                    // figures row, then the total right-aligned across 48 columns.
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    if (dbUtils.J3()) {
                        sb.append(String.format("%7s", dbUtils.H3()));
                        sb.append(String.format("%7s", dbUtils.I3()) + "\n");
                    }
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%13s", "Gross AMT"));
                    sb.append(String.format("%5s", "Tax%"));
                    sb.append(String.format("%9s", "TaxAMT") + "\n");
                    sb.append(String.format("%48s", "Total") + "\n");
                    sb.append(seperator);
                    // Rows with no paid quantity are left out of the numbered list, but their free
                    // quantity still sets this flag and is listed in the free items section below.
                    int hasFreeItems = 0;
                    int slNo = 0;
                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        if (crItems.getDouble(4) > 0) {
                            hasFreeItems = 1;
                        }
                        if (crItems.getDouble(3) > 0) {
                            slNo = slNo + 1;
                            sb.append(String.format("%-5s", "" + slNo));
                            sb.append(String.format("%-43s", crItems.getString(1) + "-" + crItems.getString(25)) + "\n");
                            // The extra line is printed only when J3 holds and XField is
                            // non-empty. XQty and XCount are each shown only when positive.
                            if (dbUtils.J3() && crItems.getString(26).trim().length() > 0) {
                                sb.append((crItems.getDouble(27) > 0 ? String.format("%10s", "" + crItems.getDouble(27)) : "") + (crItems.getDouble(28) > 0 ? String.format("%10s", "" + crItems.getDouble(28)) : "") + "\n");
                            }
                            sb.append(String.format("%10s", MRApplication.decimal.format(crItems.getDouble(3))
                                    + " " + crItems.getString(5)));
                            double Rate = crItems.getDouble(6);
                            double Total = crItems.getDouble(17);
                            // The pattern is built from currencyNOD. For example, 3 gives "%.3f",
                            // which prints 12.5 as 12.500.
                            sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", Rate)));
                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", Total)));
                            sb.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(7))));
                            // taxName holds the formatted tax amount here.
                            taxName = String.format("%9s", String.format("%." + currencyNOD + "f", crItems.getDouble(11)));
                            sb.append(taxName + "\n");
                            // Column 19 is total+VatAmt+CESSAmt and leaves out excise, while the
                            // IncTotal sum in the totals query includes ExciseAmt.
                            double IncTotal = crItems.getDouble(19);
                            sb.append(String.format("%48s", String.format("%." + currencyNOD + "f", IncTotal)) + "\n");
                        }
                    }
                    if (hasFreeItems == 1) {
                        sb.append("*Free Items\n");
                        for (int i = 0; i < crItems.getCount(); i++) {
                            crItems.moveToPosition(i);
                            if (crItems.getDouble(4) > 0) {
                                sb.append(String.format("%-5s", "" + "**"));
                                sb.append(String.format("%-43s", crItems.getString(1)) + "\n");
                                // decimals follow the unit the free quantity is entered in
                                int qtyDecimals = crItems.getInt(22);
                                // Column 21 is SecondUnit and 22 and 23 are MUNOD and ALTUNOD, all
                                // read by position, so adding or reordering columns in the item
                                // query changes which unit and decimal count are used here. Both
                                // decimal counts default to 3 when the item has none.
                                if (crItems.getString(5).trim().equals(crItems.getString(21)))
                                    qtyDecimals = crItems.getInt(23);
                                sb.append(String.format("%10s", String.format("%." + qtyDecimals + "f", crItems.getDouble(4))
                                        + " " + crItems.getString(5)));
                                sb.append(String.format("%11s", ""));
                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%9s", "") + "\n");
                            }
                        }

                    }
                    sb.append(seperator);
                    // Both item passes are finished at this point. The free items pass re-read the
                    // cursor from the start.
                    crItems.close();

                    crTotalDetails.moveToPosition(0);
                    // The label changes with gstTax and S4, but the amount is always the sum of
                    // line totals without tax.
                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                    }

                    sb.append(String.format("%8s", ":"));
                    totalAmt = crTotalDetails.getDouble(0);
                    sb.append(currencyNOD == 2 ? String.format("%22s", String.format("%.2f", totalAmt)) + "\n" :
                            String.format("%22s", String.format("%." + currencyNOD + "f", totalAmt)) + "\n");
                    crTotalDetails.close();
                    for (int i = 0; i < crTaxdetails.getCount(); i++) {
                        crTaxdetails.moveToPosition(i);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crTaxdetails.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        totalAmt = crTaxdetails.getDouble(2);
                        sb.append(String.format("%22s", currencyNOD == 2 ? String.format("%.2f", totalAmt)
                                : String.format("%." + currencyNOD + "f", totalAmt)) + "\n");
                    }
                    crTaxdetails.close();
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // The grand total is the stored VoucherAmount from the master row, not a sum
                    // of the printed lines. The widths 6+12+30 fill 48 columns.
                    totalAmt = crMaster.getDouble(3);
                    sb.append(String.format("%30s", currencyNOD == 2 ? String.format("%.2f", totalAmt)
                            : String.format("%." + currencyNOD + "f", totalAmt)) + "\n");
                    printfManager.printStyledText(sb.toString(), 0, 8, 12);
                    sb.delete(0, sb.length());
                    if (dbUtils.K1()) {
                        if (crMaster.getString(14).trim().length() > 0) {
                            printfManager.feedLines(1);
                            printfManager.printStyledText("Narration : " + crMaster.getString(14).trim() + "\n", 0, 0, 0);
                        }
                    }

                    if (crMaster.getString(15).trim().length() > 0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Est Delivery Date : " + crMaster.getString(15).trim() + "\n", 0, 0, 0);
                    }
                    // The footer text for this voucher type is split at 48, the line width, and
                    // each piece is printed on its own line.
                    taxName = dbUtils.C3("ORDER", crMaster.getString(13));
                    if (taxName.length() > 0) {
                        printfManager.feedLines(1);
                        List<String> strings = Utils.splitEqually(taxName.trim(), 48);
                        for (int i = 0; i < strings.size(); i++) {
                            printfManager.printStyledText(strings.get(i) + "\n", 0, 0, 0);
                        }
                    }
                }
                crMaster.close();
            }

            // Output already sent to the printer stays printed even if a later step fails.
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints a short order slip with number, date, customer, item names and quantities, and no
     * prices. It has the same return rules as the full layout.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
                    "PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                    "Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total " +
                    "from SalesOrderDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crMaster.moveToPosition(0);
                    printfManager.printStyledText("SALES ORDER" + "\n", 1, 0, 0);

                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-24s", ("DATE " + crMaster.getString(1))));
                    sb.append(String.format("%24s", ("TIME " + crMaster.getString(2))) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crMaster.getString(5) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-36s", "ItemName"));
                    sb.append(String.format("%7s", "Qty") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        if (crItems.getDouble(3) > 0) {
                            // The number is the cursor position plus one, so a skipped row leaves
                            // a gap. The order layout above counts only printed rows instead.
                            sb.append(String.format("%-5s", "" + (i + 1)));
                            sb.append(String.format("%-36s", crItems.getString(1)));
                            // The paid and free quantities are shown as one figure. A row whose
                            // paid quantity is zero or less is skipped even when it has free
                            // quantity.
                            sb.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(3)
                                    + crItems.getDouble(4))) + "\n");
                        }
                    }
                    sb.append(seperator);
                    crItems.close();
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                crMaster.close();
            }

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
