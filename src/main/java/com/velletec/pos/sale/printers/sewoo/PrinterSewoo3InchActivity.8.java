package com.velletec.pos.sale.printers.sewoo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import escpos.EscPosPrinter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Prints the combined sales, sales return and receipt entry identified by ID on a 3-inch printer
 * through EscPosPrinter. Every text row is laid out for 48 columns, and the padded widths on each
 * row add up to 48, e.g. 7+6+13+5+17 for item rows, 6+12+8+22 for totals and 9+9+6+10+14 for
 * return rows. Widening one field means narrowing another on the same row.
 */
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {
    //region variables
    private String Type = "";
    /**
     * _id of the CombinedEntryMaster row to print.
     */
    private int ID;
    private TextView tvMessage;
    private Cursor crCompany;
    private String seperator, seperator_;
    /**
     * Decimal places for every printed amount and for the SQL rounding of IncRate.
     */
    private int currencyNOD;
    /**
     * Filled from the sales row and read only after all sections have printed.
     */
    private String SAQRString = "";
    private String INDEIDetails = "";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";
    private ApplicationPermissions permissions;
    private Bitmap logoimg;
    private EscPosPrinter printfManager;

    /**
     * Only a positive value lets the "(Copy)" label appear.
     */
    private int printMaxLimit;
    //endregion

    private int creatSRRData() {
        // The status is refreshed first so that a non-zero state stops the job before a single
        // line is sent.
        printfManager.updateStatus();
        if (printfManager.getStatus() != 0) {
            return printfManager.getStatus();
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // One row links up to three vouchers. An SMID, RTMID or RECMID of zero, or no row at
            // all, skips that voucher's section.
            Cursor crPrintOrder = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
            if (crPrintOrder == null) {
                return 0;
            }
            int printOrderCount = crPrintOrder.getCount();
            int salID = 0, retID = 0, recID = 0;
            if (printOrderCount > 0) {
                crPrintOrder.moveToPosition(0);
                crPrintOrder.getInt(0);
                salID = crPrintOrder.getInt(1);
                retID = crPrintOrder.getInt(2);
                recID = crPrintOrder.getInt(3);
            }
            String amountinwords = "", Remarks = "";
            double salesAmt = 0, receiptAmt = 0, SalReturnAmt = 0;
            int partyID = 0;
            String str, b;
            int NOD;
            if (salID > 0) {
                // The ifnull defaults keep the trim() calls below off null for these columns.
                // MailingName is used unless it is empty, in which case Party is. Indexes used
                // below: 3 VoucherAmount, 4 PartyID, 5 Party, 6 to 8 address lines, 11 GSTIN, 14
                // EnteredName, 15 VchType, 16 Narration.
                Cursor crSale = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                        "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData," +
                        "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(salID), dbUtils.getCompanyId()});
                // Rows are read by column index below: 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10
                // disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
                // SecondUnit, 22 MUNOD, 23 ALTUNOD, 31 ConvQty, 33 AConvQty and 35 RateUnit.
                // Adding or moving a column shifts all of them. IncRate keeps enteredRate when the
                // company setting marks rates as inclusive. Otherwise it adds IGST and CESS, so
                // 100 at 18% IGST and 0 CESS with currencyNOD 2 gives 118.00. The tiny
                // 0.00000000000009 pushes values held just below a half upward before round(), so
                // 2.675, stored in binary as 2.67499999..., comes out as 2.68 rather than 2.67.
                Cursor crSaleDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
                        + "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
                        + "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),"
                        + "ifnull(XCount,0) ,ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
                        + " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(salID)});
                String salesLedgerTable = "";
                if (permissions.taxSeprate == 1) {
                    salesLedgerTable = "SalesLedgerDetails2";
                } else {
                    salesLedgerTable = "SalesLedgerDetails";
                }
                // Only ledger rows with a non-zero amount of either sign are listed, from the
                // table chosen by taxSeprate.
                Cursor crSaleLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + salesLedgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(salID)});
                // Column 0 is the taxable sum of line totals. Column 1 adds VatAmt, CESSAmt and
                // ExciseAmt and is shown, as Sub Total, only in inclusive-rate mode.
                Cursor crSaleTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(salID)});
                if (crSale != null && crSale.getCount() > 0) {
                    stringBuilder.delete(0, stringBuilder.length());
                    crCompany.moveToPosition(0);
                    crSale.moveToPosition(0);
                    SAQRString = crSale.getString(crSale.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crSale.getString(crSale.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crSale.getString(crSale.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crSale.getString(crSale.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    // The logo needs the setting, a loaded bitmap and a non-empty path. A failed
                    // bitmap print is logged and the slip continues without it.
                    if (dbUtils.isPrintLogoEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            printfManager.printBitmap(logoimg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);

                    if (crCompany.getString(4).trim().length() > 0)
                        stringBuilder.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        stringBuilder.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        stringBuilder.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        stringBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    String address = "";
                    // Fields 16 and 18 are joined with a comma and empty ones are dropped: "A" and
                    // "B" give "A,B", while "" and "B" give "B". Fields 8 and 9 below are joined
                    // the same way.
                    if (crCompany.getString(16).trim().length() > 0)
                        address = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0)
                            address = address + "," + crCompany.getString(18).trim();
                        else
                            address = crCompany.getString(18).trim();
                    }
                    if (address.trim().length() > 0)
                        stringBuilder.append(address + "\n");
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        address = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0)
                            address = address + "," + crCompany.getString(9).trim();
                        else
                            address = crCompany.getString(9).trim();
                    }
                    if (address.trim().length() > 0)
                        stringBuilder.append(address + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        stringBuilder.append((crCompany.getString(10).trim()) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        stringBuilder.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");


                    stringBuilder.append("\n");

                    // The title is "INVOICE" when gstTax is 1000 or non-tax mode is on. Otherwise
                    // it is "INVOICE" when the plain-title setting is on, else "TAX INVOICE" or
                    // "BILL OF SUPPLY" according to isTaxInvoice for this sale.
                    stringBuilder.append((permissions.gstTax != 1000 &&
                            !dbUtils.isNonTaxMode() ? dbUtils.isPlainInvoiceTitle() ? "INVOICE" : dbUtils.isTaxInvoice(salID) ? "TAX INVOICE" : "BILL OF SUPPLY" : "INVOICE") + "\n");
                    printfManager.printStyledText(stringBuilder.toString(), 1, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    // '(copy)' word printing on hardcopy

                    if (dbUtils.isCopyLabelEnabled() && printMaxLimit > 0 && dbUtils.getPrintCount(Type, salID) > 0) {
                        stringBuilder.append(String.format("%48s", "(Copy)") + "\n");
                    }
                    stringBuilder.append(seperator);
                    stringBuilder.append("NO." + crSale.getString(0) + "\n");
                    stringBuilder.append(String.format("%-24s", "DATE " + crSale.getString(1)));
                    stringBuilder.append(String.format("%24s", "TIME " + crSale.getString(2)) + "\n");
                    stringBuilder.append(seperator);
                    // "%-10s" only pads and never cuts, so the 11-character label prints whole.
                    // The party name follows in its own styled call, and no newline is added here.
                    stringBuilder.append(String.format("%-10s", "Customer : "));
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    // For a "Cash" party the entered name in column 14 prints instead, when one
                    // was typed.
                    stringBuilder.append((crSale.getString(5).trim().equals("Cash") && crSale.getString(14).trim().length() > 0 ? crSale.getString(14).trim() : crSale.getString(5)) + "\n");
                    printfManager.printStyledText(stringBuilder.toString(), 0, 8, 10);
                    stringBuilder.delete(0, stringBuilder.length());
                    if (crSale.getString(6).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));
                        stringBuilder.append(crSale.getString(6) + "\n");
                    }
                    if (crSale.getString(7).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));
                        stringBuilder.append(crSale.getString(7) + "\n");
                    }
                    if (crSale.getString(8).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));
                        stringBuilder.append(crSale.getString(8) + "\n");
                    }
                    if (crSale.getString(11).trim().length() > 0) {

                        stringBuilder.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        stringBuilder.append(crSale.getString(11) + "\n");
                    }
                    stringBuilder.append(seperator);
                    // consignee address
                    stringBuilder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSale, salID, 10, seperator));

                    stringBuilder.append(String.format("%-5s", "Sln"));
                    if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                        stringBuilder.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    } else {
                        stringBuilder.append(String.format("%-43s", "ItemName") + "\n");
                    }
                    stringBuilder.append(String.format("%7s", "Qty"));
                    if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                        stringBuilder.append(String.format("%6s", "Tax"));
                        // "Inc.Rate" heads the Rate column under exactly the condition that swaps
                        // in IncRate on item rows. The extra header row below likewise matches the
                        // extra item row.
                        stringBuilder.append(String.format("%13s", dbUtils.isInclusiveRateEnabled() && !dbUtils.isInclusiveRateLineEnabled() ? "Inc.Rate" : "Rate"));
                    } else {
                        stringBuilder.append(String.format("%6s", "Unit"));
                        stringBuilder.append(String.format("%13s", "Rate"));
                    }
                    stringBuilder.append(String.format("%5s", "Disc"));
                    stringBuilder.append(String.format("%17s", "Amount") + "\n");
                    if (dbUtils.isInclusiveRateLineEnabled() && permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                        stringBuilder.append(String.format("%7s", ""));
                        stringBuilder.append(String.format("%6s", ""));
                        stringBuilder.append(String.format("%13s", "Inc.Rate"));
                        stringBuilder.append(String.format("%5s", ""));
                        stringBuilder.append(String.format("%17s", "Inc.Amount") + "\n");
                    }
                    stringBuilder.append(seperator);
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    boolean freeItemAvail = false;
                    double Amount, Rate;
                    int i = 0;
                    int itemCount = 0;
                    // Only rows with Qty above zero get a serial number, so rows carrying only a
                    // free quantity don't use one up. Any row with fQty above zero sets
                    // freeItemAvail for the free section below, including rows already listed
                    // here.
                    for (i = 0; i < crSaleDetails.getCount(); i++) {
                        crSaleDetails.moveToPosition(i);
                        if (crSaleDetails.getDouble(4) > 0) {
                            freeItemAvail = true;
                        }
                        if (crSaleDetails.getDouble(3) > 0) {
                            itemCount = itemCount + 1;
                            stringBuilder.append(String.format("%-5s", itemCount + ""));
                            if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                                stringBuilder.append(String.format("%-43s", (crSaleDetails.getString(1) + "-" + crSaleDetails.getString(2))) + "\n");
                            } else {
                                stringBuilder.append(String.format("%-43s", (crSaleDetails.getString(1))) + "\n");
                            }
                            // Quantity decimals follow the item's unit: MUNOD normally, ALTUNOD
                            // when the row's Unit matches SecondUnit, and both default to 3 in the
                            // query. With NOD 3 the pattern is "%.3f", so 2.5 prints as 2.500.
                            NOD = crSaleDetails.getInt(22);
                            if (crSaleDetails.getString(5).trim().equals(crSaleDetails.getString(21))) {
                                NOD = crSaleDetails.getInt(23);
                            }
                            str = "%." + NOD + "f";
                            b = String.format(str, crSaleDetails.getDouble(3));
                            stringBuilder.append(String.format("%7s", b));
                            if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                                stringBuilder.append(String.format("%6s", MRApplication.decimal.format(crSaleDetails.getDouble(8))));
                            } else {
                                stringBuilder.append(String.format("%6s", crSaleDetails.getString(5)));
                            }
                            Rate = crSaleDetails.getDouble(6);

                            Amount = crSaleDetails.getDouble(17);
                            // This holds only when tax mode is on, non-tax mode is off, inclusive
                            // rate is enabled and the separate inclusive line is disabled. It must
                            // stay in step with the Rate header choice above. In that case the
                            // Rate column shows IncRate. Amount becomes InTotalAmt when an entered
                            // discount exists, otherwise Qty times IncRate, e.g. 2 x 118.00 =
                            // 236.00.
                            if (!(permissions.gstTax == 1000 || dbUtils.isNonTaxMode() || !dbUtils.isInclusiveRateEnabled() || dbUtils.isInclusiveRateLineEnabled())) {
                                Rate = crSaleDetails.getDouble(18);
                                Amount = ((crSaleDetails.getDouble(14) > 0 ? crSaleDetails.getDouble(19) : (crSaleDetails.getDouble(3) * Rate)));
                            }
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, Rate);
                            stringBuilder.append(String.format("%13s", b));
                            stringBuilder.append(String.format("%5s", MRApplication.decimal.format(crSaleDetails.getDouble(10))));
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, Amount);
                            stringBuilder.append(String.format("%17s", b) + "\n");

                            if (dbUtils.isInclusiveRateLineEnabled() && permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                                double itemIncRate = 0;
                                // The inclusive per-unit rate is InTotalAmt divided by the
                                // quantity in the rate's unit. That quantity is ConvQty when
                                // RateUnit matches FirstUnit and AConvQty otherwise, so 236.00
                                // over a quantity of 2 gives 118.00. A quantity of zero or less
                                // prints 0 instead of dividing.
                                if (crSaleDetails.getString(35).equals(crSaleDetails.getString(20))) {
                                    itemIncRate = crSaleDetails.getDouble(31);
                                } else {
                                    itemIncRate = crSaleDetails.getDouble(33);
                                }
                                if (itemIncRate > 0) {
                                    itemIncRate = dbUtils.roundTo(crSaleDetails.getDouble(19) / itemIncRate, currencyNOD);
                                } else {
                                    itemIncRate = 0;
                                }
                                stringBuilder.append(String.format("%7s", ""));
                                stringBuilder.append(String.format("%6s", ""));
                                str = "%." + currencyNOD + "f";
                                b = String.format(str, itemIncRate);
                                stringBuilder.append(String.format("%13s", b));
                                stringBuilder.append(String.format("%5s", ""));
                                str = "%." + currencyNOD + "f";
                                b = String.format(str, crSaleDetails.getDouble(19));
                                stringBuilder.append(String.format("%17s", b) + "\n");
                            }
                        }
                    }
                    // Free quantities print only the name and fQty, padding the other columns so
                    // each row still ends at column 48.
                    if (freeItemAvail) {
                        stringBuilder.append("*Free Items\n");
                        for (i = 0; i < crSaleDetails.getCount(); i++) {
                            crSaleDetails.moveToPosition(i);
                            if (crSaleDetails.getDouble(4) > 0) {
                                stringBuilder.append(String.format("%-5s", "**"));
                                stringBuilder.append(String.format("%-43s", crSaleDetails.getString(1)) + "\n");
                                NOD = crSaleDetails.getInt(22);
                                if (crSaleDetails.getString(5).trim().equals(crSaleDetails.getString(21))) {
                                    NOD = crSaleDetails.getInt(23);
                                }
                                str = "%." + NOD + "f";
                                b = String.format(str, crSaleDetails.getDouble(4));
                                stringBuilder.append(String.format("%7s", b));
                                stringBuilder.append(String.format("%6s", ""));
                                stringBuilder.append(String.format("%13s", ""));
                                stringBuilder.append(String.format("%5s", ""));
                                stringBuilder.append(String.format("%17s", "") + "\n");
                            }
                        }
                    }// free items
                    stringBuilder.append(seperator);
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());

                    // The cursor is closed only after the free-item pass, which walks it a second
                    // time.
                    crSaleDetails.close();
                    crSaleTotals.moveToPosition(0);
                    // This Sub Total includes tax. The row after it always shows SUM(total), as
                    // Taxable Amt or Sub Total.
                    if (dbUtils.isInclusiveRateEnabled()) {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Sub Total"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crSaleTotals.getDouble(1));
                        stringBuilder.append(String.format("%30s", b) + "\n");
                        stringBuilder.append(seperator);
                        printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                        stringBuilder.delete(0, stringBuilder.length());
                    }
                    if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Sub Total"));
                    }
                    stringBuilder.append(String.format("%8s", ":"));
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, crSaleTotals.getDouble(0));
                    stringBuilder.append(String.format("%22s", b) + "\n");
                    crSaleTotals.close();
                    for (i = 0; i < crSaleLedgerDetails.getCount(); i++) {
                        crSaleLedgerDetails.moveToPosition(i);
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", crSaleLedgerDetails.getString(0).trim()));
                        stringBuilder.append(String.format("%8s", ":"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crSaleLedgerDetails.getDouble(2));
                        stringBuilder.append(String.format("%22s", b) + "\n");
                    }
                    crSaleLedgerDetails.close();
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(String.format("%-6s", ""));
                    stringBuilder.append(String.format("%-12s", "Total"));
                    str = "%." + currencyNOD + "f";
                    // Total is the stored VoucherAmount, not recomputed from the rows above.
                    b = String.format(str, crSale.getDouble(3));
                    stringBuilder.append(String.format("%30s", b) + "\n");
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    // partyID is only ever set here, so when the entry has no sales voucher it
                    // stays 0 for the balance block.
                    salesAmt = crSale.getDouble(3);
                    partyID = crSale.getInt(4);

                    // Amount in words is only produced for a sales voucher, so entries without one
                    // skip it. The second argument is column 15, VchType.
                    amountinwords = dbUtils.getAmountInWords("SALES", crSale.getString(15));
                    if (dbUtils.isLpoEnabled() && crSale.getString(crSale.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {

                        stringBuilder.append(String.format(seperator));
                        stringBuilder.append("LPO NO :" + crSale.getString(crSale.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        stringBuilder.append("LPO DATE :" + crSale.getString(crSale.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                        stringBuilder.delete(0, stringBuilder.length());
                    }

                    if (dbUtils.isNarrationPrintEnabled() && crSale.getString(16).trim().length() > 0)
                        Remarks = "Narration : " + crSale.getString(16).trim();
                    else Remarks = "";
                } else {
                    amountinwords = "";
                    partyID = 0;
                    salesAmt = 0;
                    Remarks = "";
                }
            }
            if (retID > 0) {

                Cursor crRT = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                        "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,ifnull(INDEIDetails,'No') as INDEIDetails," +
                        "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(retID), dbUtils.getCompanyId()});
                // Indexes used below: 3 is Qty+DQty, 4 is RPQty, 5 Unit, 6 Rate, 17 total. Unlike
                // sales, every return row gets a serial number.
                Cursor crRTDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,"
                        + "enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?", new String[]{String.valueOf(retID)});

                String saleRetLedgerTable = "";
                if (permissions.taxSeprate == 1) {
                    saleRetLedgerTable = "SalesReturnLedgerDetails2";
                } else {
                    saleRetLedgerTable = "SalesReturnLedgerDetails";
                }

                Cursor crRTLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + saleRetLedgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(retID)});


                Cursor crRTTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(retID)});
                // A null cursor counts the return as 0 in the balance block.
                if (crRT == null) {
                    SalReturnAmt = 0;
                } else {
                    if (crRT.getCount() > 0) {
                        stringBuilder.delete(0, stringBuilder.length());
                        crCompany.moveToPosition(0);
                        crRT.moveToPosition(0);

                        RTINDEIDetails = crRT.getString(crRT.getColumnIndexOrThrow("INDEIDetails")).trim();
                        RTINDEIQREncryptedData = crRT.getString(crRT.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        RTINDEIIRNNumber = crRT.getString(crRT.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                        printfManager.printStyledText("SALES RETURN" + "\n", 1, 0, 0);
                        stringBuilder.append(seperator);
                        stringBuilder.append("NO." + crRT.getString(0) + "\n");
                        stringBuilder.append(seperator);
                        stringBuilder.append(String.format("%-5s", "Sln"));
                        if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                            stringBuilder.append(String.format("%-43s", "ItemName-HSN") + "\n");
                        } else {
                            stringBuilder.append(String.format("%-43s", "ItemName") + "\n");
                        }
                        // Without RP qty the first 9-column slot is left blank and RTQty moves
                        // right, keeping rows at 48 columns and under their header.
                        if (dbUtils.isRpQtyEnabled()) {
                            stringBuilder.append(String.format("%9s", "RTQty"));
                            stringBuilder.append(String.format("%9s", "RP.Qty"));
                        } else {
                            stringBuilder.append(String.format("%9s", ""));
                            stringBuilder.append(String.format("%9s", "RTQty"));
                        }
                        stringBuilder.append(String.format("%6s", "Unit"));
                        stringBuilder.append(String.format("%10s", "Rate"));
                        stringBuilder.append(String.format("%14s", "Amount") + "\n");
                        stringBuilder.append(seperator);
                        for (int k = 0; k < crRTDetails.getCount(); k++) {
                            crRTDetails.moveToPosition(k);
                            stringBuilder.append(String.format("%-5s", (k + 1) + ""));
                            if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                                stringBuilder.append(String.format("%-43s", (crRTDetails.getString(1) + "-" + crRTDetails.getString(2))) + "\n");
                            } else {
                                stringBuilder.append(String.format("%-43s", (crRTDetails.getString(1))) + "\n");
                            }
                            if (dbUtils.isRpQtyEnabled()) {
                                stringBuilder.append(String.format("%9s", MRApplication.decimal.format(crRTDetails.getDouble(3))));
                                stringBuilder.append(String.format("%9s", MRApplication.decimal.format(crRTDetails.getDouble(4))));
                            } else {
                                stringBuilder.append(String.format("%9s", ""));
                                stringBuilder.append(String.format("%9s", MRApplication.decimal.format(crRTDetails.getDouble(3))));
                            }
                            stringBuilder.append(String.format("%6s", crRTDetails.getString(5)));
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, crRTDetails.getDouble(6));
                            stringBuilder.append(String.format("%10s", b));
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, crRTDetails.getDouble(17));
                            stringBuilder.append(String.format("%14s", b) + "\n");
                        }
                        stringBuilder.append(seperator);
                        crRTDetails.close();
                        crRTTotals.moveToPosition(0);
                        if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                            stringBuilder.append(String.format("%-6s", ""));
                            stringBuilder.append(String.format("%-12s", "Taxable Amt"));
                        } else {
                            stringBuilder.append(String.format("%-6s", ""));
                            stringBuilder.append(String.format("%-12s", "Sub Total"));
                        }
                        stringBuilder.append(String.format("%8s", ":"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crRTTotals.getDouble(0));
                        stringBuilder.append(String.format("%22s", b) + "\n");
                        crRTTotals.close();
                        for (int i = 0; i < crRTLedgerDetails.getCount(); i++) {
                            crRTLedgerDetails.moveToPosition(i);
                            stringBuilder.append(String.format("%-6s", ""));
                            stringBuilder.append(String.format("%-12s", crRTLedgerDetails.getString(0).trim()));
                            stringBuilder.append(String.format("%8s", ":"));
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, crRTLedgerDetails.getDouble(2));
                            stringBuilder.append(String.format("%22s", b) + "\n");
                        }
                        crRTLedgerDetails.close();
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Total"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crRT.getDouble(3));
                        stringBuilder.append(String.format("%30s", b) + "\n");
                        printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                        stringBuilder.delete(0, stringBuilder.length());
                        SalReturnAmt = crRT.getDouble(3);

                    }
                    crRT.close();
                }
            }
            if (recID > 0) {
                // Mode (column 13) is 'Cash' for cash receipts and the Account name otherwise.
                // Columns 15 to 18 are cheque date, cheque number, bank and branch.
                Cursor crRec = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                        "ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                        "Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration" +
                        " from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(recID), dbUtils.getCompanyId()});
                if (crRec == null) {
                    receiptAmt = 0;
                } else {
                    if (crRec.getCount() > 0) {
                        stringBuilder.delete(0, stringBuilder.length());
                        crCompany.moveToPosition(0);
                        crRec.moveToPosition(0);
                        printfManager.printStyledText("RECEIPT INVOICE" + "\n", 0, 0, 0);
                        stringBuilder.append(seperator);
                        stringBuilder.append("NO." + crRec.getString(0) + "\n");
                        stringBuilder.append(seperator);
                        stringBuilder.append("Received By : " + crRec.getString(13) + "\n");
                        // Cheque details print for every mode except "Cash" and "UPI", compared
                        // after trimming.
                        if (!(crRec.getString(13).trim().equals("Cash") || crRec.getString(13).trim().equals("UPI"))) {
                            stringBuilder.append(" Cheque No     : " + crRec.getString(16) + "\n");
                            stringBuilder.append(" Cheque Date   : " + crRec.getString(15) + "\n");
                            stringBuilder.append(" Bank Name     : " + crRec.getString(17) + "\n");
                            stringBuilder.append(" Branch Name   : " + crRec.getString(18) + "\n");
                        }
                        stringBuilder.append(seperator);
                        stringBuilder.append(String.format("%-12s", "Amount"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crRec.getDouble(3));
                        stringBuilder.append(String.format("%36s", b) + "\n");
                        printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                        stringBuilder.delete(0, stringBuilder.length());

                        receiptAmt = crRec.getDouble(3);
                    }
                    crRec.close();
                }
            }

            if (dbUtils.isBalancePrintEnabled()) {
                double prevBal = 0;
                printfManager.feedLines(1);
                stringBuilder.append(seperator_);
                stringBuilder.append(String.format("%-12s", "Prev.Balance"));
                stringBuilder.append(String.format("%6s", ":"));
                // A negative balance prints as a positive amount with the Credit label, a positive
                // one with Debit, and zero with no label. For example, -250.5 at currencyNOD 2
                // prints "250.50 Credit".
                prevBal = dbUtils.getPreviousBalance(partyID, Type, salID);

                if (prevBal < 0) {
                    str = "%." + currencyNOD + "f";
                    prevBal = prevBal * -1;
                    b = String.format(str, prevBal);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Credit))) + "\n");
                } else if (prevBal > 0) {
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, prevBal);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Debit))) + "\n");
                } else {
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, prevBal);
                    stringBuilder.append(String.format("%30s", b) + "\n");
                }

                // Each voucher that is present overwrites bal, so the closing Balance comes from
                // the last of sales, receipt and return that exists, and is zero when none do.
                double bal = 0;
                if (salID > 0) {
                    stringBuilder.append(String.format("%-15s", "Sales AMT"));
                    stringBuilder.append(String.format("%3s", ":"));
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, salesAmt);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Credit))) + "\n");
                    bal = dbUtils.getBalanceAfter(partyID, "SALES", salID);
                }
                if (recID > 0) {
                    stringBuilder.append(String.format("%-15s", "Receipt AMT"));
                    stringBuilder.append(String.format("%3s", ":"));
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, receiptAmt);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Debit))) + "\n");
                    bal = dbUtils.getBalanceAfter(partyID, "RECEIPT", recID);
                }
                if (retID > 0) {
                    stringBuilder.append(String.format("%-15s", "S.Return AMT"));
                    stringBuilder.append(String.format("%3s", ":"));
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, SalReturnAmt);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Debit))) + "\n");
                    bal = dbUtils.getBalanceAfter(partyID, "SALESRETURN", retID);
                }
                stringBuilder.append(String.format("%-15s", "Balance"));
                stringBuilder.append(String.format("%3s", ":"));

                if (bal < 0) {
                    str = "%." + currencyNOD + "f";
                    bal = bal * -1;
                    b = String.format(str, bal);
                    // Here the label comes before the amount, unlike Prev.Balance above.
                    stringBuilder.append(String.format("%30s", (getResources().getString(R.string.Credit) + " " + b)) + "\n");
                } else if (bal > 0) {
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, bal);
                    stringBuilder.append(String.format("%30s", (getResources().getString(R.string.Debit) + " " + b)) + "\n");
                } else {
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, bal);
                    stringBuilder.append(String.format("%30s", b) + "\n");
                }

                stringBuilder.append(seperator_);
                printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                stringBuilder.delete(0, stringBuilder.length());
            }

            if (Remarks.trim().length() > 0) {
                printfManager.feedLines(1);
                printfManager.printStyledText(Remarks + "\n", 0, 0, 0);
            }
            if (amountinwords.length() > 0) {
                printfManager.feedLines(1);
                // The text is cut into pieces of 48 characters so each piece fits one printed
                // line.
                List<String> strings = Utils.splitEqually(amountinwords.trim(), 48);
                for (int i = 0; i < strings.size(); i++) {
                    printfManager.printStyledText(strings.get(i) + "\n", 0, 0, 0);
                }
            }

            // IEI gates both e-invoice blocks. Each block needs its Details flag to be "Yes" and a
            // non-empty IRN number before its QR and number print.
            if (permissions.IEI == 1) {
                if (INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
                    Bitmap bitmap = Utils.getQrCode(INDEIQREncryptedData);
                    printfManager.feedLines(1);
                    try {
                        printfManager.printBitmap(bitmap, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stringBuilder.append("IRN NUMBER (Sales)\n");
                    stringBuilder.append(INDEIIRNNumber);
                    printfManager.printStyledText(stringBuilder.toString(), 1, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                }
                if (RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {
                    Bitmap bitmap = Utils.getQrCode(RTINDEIQREncryptedData);
                    printfManager.feedLines(1);
                    try {
                        printfManager.printBitmap(bitmap, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stringBuilder.append("IRN NUMBER (Sales Return)\n");
                    stringBuilder.append(RTINDEIIRNNumber);
                    printfManager.printStyledText(stringBuilder.toString(), 1, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                }
            }
            // This QR prints only when Type is "SALES", the SA QR setting is on and the sales row
            // carried data for it.
            if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                Bitmap bitmap = Utils.getQrCode(SAQRString);
                printfManager.feedLines(1);
                try {
                    printfManager.printBitmap(bitmap, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (dbUtils.isPrintedOnEnabled()) {
                printfManager.feedLines(1);
                printfManager.printStyledText("Printed on "
                        + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
            }
            crPrintOrder.close();
            return 0;
        } catch (Exception e) {
            // Get the Exception message
            tvMessage.setText(e.toString());
            // Any exception above, including one from getColumnIndexOrThrow, ends the job here
            // after its text has been shown.
            return -110;
        }

    }
}
