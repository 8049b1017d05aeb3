package com.velletec.pos.sale.printers.bpos;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;
import java.util.List;

import printerlib.ThermalPrinter;

/**
 * Prints one sale voucher on a thermal printer in a 48-column layout. Every row is built from
 * fixed widths that add up to 48 (5+43, 7+6+13+5+17, 18+8+22, 10+19+19, 12+6+30, 24+24), so a
 * header and its rows have to change together.
 */
public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;

    private String seperator = "", Type;
    private int ID;
    private Cursor crCompany = null;
    /**
     * currencyNOD is spliced into SQL round() and into format patterns, so 2 yields "%.2f". A
     * printMaxLimit of 0 turns the copy label off.
     */
    private int currencyNOD = 2, printMaxLimit = 0;
    private ThermalPrinter printer;
    private ApplicationPermissions permissions;
    private Bitmap logoimg = null;
    private String SAQRString = "";

    /**
     * These defaults keep the e-invoice block skipped until a master row is read.
     */
    private String INDEIDetails = "No", INDEIQREncryptedData = "", INDEIIRNNumber = "";

    /**
     * Needs crCompany to hold at least one row and at least 40 columns, since it is read by index
     * up to 39. Returns true even when no master row matches and nothing is printed. Any exception
     * stops printing at that point, so whatever was already sent stays on paper; the message goes
     * to tvMessage and the method returns false.
     */
    private boolean creatSalesData() {
        try {

            StringBuilder buffer = new StringBuilder();

            Cursor crMaster, crDetails, crLedger, crTotal;
            String SalesMode = "Credit";
            int RecId = 0;
            double RecAmt = 0.00;
            // Master columns are also read by position: 3 VoucherAmount, 4 PartyID, 5 Party, 6 to
            // 8 address lines, 11 GSTIN, 14 EnteredName, 15 VchType, 16 Narration. The ifnull
            // defaults keep the later trim() calls on those columns from getting null.
            crMaster = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Columns are read by position further down, so this select list must keep its order:
            // 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17 total, 18
            // IncRate, 19 InTotalAmt, 20 FirstUnit, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 to 28
            // the extra field, qty and count, 31 ConvQty, 33 AConvQty, 35 RateUnit. The tiny
            // amount added before round() lets a value stored a hair below a half still round up,
            // so 2.675, held as 2.67499..., comes out as 2.68. For an exclusive rate, IncRate adds
            // IGST and CESS: 100 at 5% + 1% gives 106.00.
            crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});


            String ledgerTableTemp = "";

            if (permissions.taxSeprate == 1)
                ledgerTableTemp = "SalesLedgerDetails2";
            else ledgerTableTemp = "SalesLedgerDetails";

            String ledgerTable = ledgerTableTemp;
            // The table name is concatenated, but it can only be one of the two fixed names above.
            // Zero amounts are left out, and so are NULL amounts, since neither comparison holds
            // for NULL.
            crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the taxable sum, column 1 the inclusive sum.
            crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    buffer.delete(0, buffer.length());
                    // 384 dots is the image width used for the logo and the SA and UPI QR codes.
                    int printerdot = 384;
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // SalesMode stays "Credit" when the stored mode is empty.
                    if (crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        SalesMode = crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    RecId = crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
                    RecAmt = crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));
                    SAQRString = crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    // A logo failure is only logged, and the header still prints.
                    if (dbUtils.isLogoPrintEnabled()) {
                        if (logoimg != null)
                            if (dbUtils.getLogoPath().length() > 0) {
                                try {
                                    printer.printImage(logoimg, 1, printerdot).lineFeed();

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                    }

                    printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);

                    if (crCompany.getString(4).trim().length() > 0)
                        printer.printText(crCompany.getString(4), 1, 0, 0).feedLines(1);

                    if (crCompany.getString(5).trim().length() > 0)
                        printer.printText(crCompany.getString(5), 1, 0, 0).feedLines(1);

                    if (crCompany.getString(6).trim().length() > 0)
                        printer.printText(crCompany.getString(6), 1, 0, 0).feedLines(1);

                    if (crCompany.getString(7).trim().length() > 0)
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);


                    String CompanyAddr2 = "", CompanyAddr3 = "";

                    // Parts are joined with a comma, so "A" and "B" give "A,B". If only one part
                    // has text, it prints without a comma.
                    if (crCompany.getString(16).trim().length() > 0)
                        CompanyAddr2 = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CompanyAddr2.trim().length() > 0)
                            CompanyAddr2 = CompanyAddr2 + "," + crCompany.getString(18).trim();
                        else CompanyAddr2 = crCompany.getString(18).trim();
                    }
                    if (CompanyAddr2.trim().length() > 0) printer.printText(CompanyAddr2, 1, 0, 0).feedLines(1);


                    if (crCompany.getString(8).trim().length() > 0)
                        CompanyAddr3 = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CompanyAddr3.trim().length() > 0)
                            CompanyAddr3 = CompanyAddr3 + "," + crCompany.getString(9).trim();
                        else CompanyAddr3 = crCompany.getString(9).trim();
                    }
                    if (CompanyAddr3.trim().length() > 0) printer.printText(CompanyAddr3, 1, 0, 0).feedLines(1);

                    if (crCompany.getString(10).trim().length() > 0)
                        printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);


                    if (crCompany.getString(12).trim().length() > 0)
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                    }

                    buffer.append("\n");

                    String VoucherType = "";
                    // gstTax 1000 is treated like hidden tax everywhere below: plain INVOICE
                    // title, unit instead of tax column, no HSN and no tax summary.
                    if (permissions.gstTax == 1000 || dbUtils.isTaxHidden())
                        VoucherType = "INVOICE";
                    else if (dbUtils.isPlainInvoiceTitle())
                        VoucherType = "INVOICE";
                    else VoucherType = dbUtils.hasTaxableItems(ID) ? "TAX INVOICE" : "BILL OF SUPPLY";


                    printer.printText(VoucherType, 1, 0, 0).feedLines(1);
                    if (dbUtils.isSaleModeLabelEnabled()) {
                        if (SalesMode.equals("Credit")) {
                            String salesMode = "";
                            // A credit sale is labelled cash only when a linked receipt covers the
                            // full voucher amount. A voucher of 500 with a receipt of 500 prints
                            // "(cash sale)", with 499.99 it prints "(credit sale)".
                            if (RecId > 0 && crMaster.getDouble(3) <= RecAmt)
                                salesMode = "(cash sale)";
                            else salesMode = "(credit sale)";

                            printer.printText(salesMode, 1, 0, 0).feedLines(1);
                        }
                    }
                    buffer.delete(0, buffer.length());

                    if (dbUtils.isCopyLabelEnabled()) {
                        // The copy label appears only when a print limit is set and this voucher
                        // has been printed before.
                        if (printMaxLimit > 0) {
                            if (dbUtils.getPrintCount(Type, ID) > 0)
                                buffer.append(String.format("%48s", "(Copy)") + "\n");
                        }
                    }

                    buffer.append(seperator);
                    String invoiceno = crMaster.getString(0);
                    buffer.append("NO." + invoiceno + "\n");
                    String tempNo = "DATE " + crMaster.getString(1);
                    buffer.append(String.format("%-24s", tempNo));
                    tempNo = "TIME " + crMaster.getString(2);
                    buffer.append(String.format("%24s", tempNo) + "\n");
                    buffer.append(seperator);
                    tempNo = "Customer : ";
                    buffer.append(String.format("%-10s", tempNo));
                    // A sale to the "Cash" party prints the entered name when one was typed.
                    tempNo = (crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5);
                    buffer.append(tempNo + "\n");
                    if (crMaster.getString(6).trim().length() > 0) {
                        tempNo = "";
                        buffer.append(String.format("%-10s", tempNo));
                        tempNo = crMaster.getString(6);
                        buffer.append(tempNo + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        tempNo = "";
                        buffer.append(String.format("%-10s", tempNo));
                        tempNo = crMaster.getString(7);
                        buffer.append(tempNo + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        tempNo = "";
                        buffer.append(String.format("%-10s", tempNo));
                        tempNo = crMaster.getString(8);
                        buffer.append(tempNo + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        tempNo = permissions.gstTax == 1 ? "GSTIN " : "TRN ";
                        buffer.append(String.format("%-10s", tempNo));
                        tempNo = crMaster.getString(11);
                        buffer.append(tempNo + "\n");
                    }

                    buffer.append(seperator);

                    buffer.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));


                    buffer.append(String.format("%-5s", "Sln"));
                    if (permissions.gstTax == 1000 || dbUtils.isTaxHidden())
                        buffer.append(String.format("%-43s", "ItemName") + "\n");
                    else buffer.append(String.format("%-43s", "ItemName-HSN") + "\n");

                    if (dbUtils.isExtraFieldEnabled()) {
                        buffer.append(String.format("%7s", dbUtils.getExtraQtyCaption()));
                        buffer.append(String.format("%7s", dbUtils.getExtraCountCaption()) + "\n");
                    }
                    buffer.append(String.format("%7s", "Qty"));
                    if (permissions.gstTax == 1000 || dbUtils.isTaxHidden())
                        buffer.append(String.format("%6s", "Unit"));
                    else
                        buffer.append(String.format("%6s", "Tax"));
                    String rateName = "Rate";
                    // The main row shows Inc.Rate only when inclusive rate is on, the separate
                    // inclusive row is off and tax is shown.
                    if (dbUtils.isInclusiveRateEnabled() && !dbUtils.isInclusiveRowEnabled() && !(permissions.gstTax == 1000 || dbUtils.isTaxHidden()))
                        rateName = "Inc.Rate";
                    buffer.append(String.format("%13s", rateName));
                    buffer.append(String.format("%5s", "Disc"));
                    buffer.append(String.format("%17s", "Amount") + "\n");
                    // The separate inclusive row sits under the main header with empty quantity,
                    // tax and discount columns.
                    if (dbUtils.isInclusiveRowEnabled() && !(permissions.gstTax == 1000 || dbUtils.isTaxHidden())) {
                        buffer.append(String.format("%7s", ""));
                        buffer.append(String.format("%6s", ""));
                        buffer.append(String.format("%13s", "Inc.Rate"));
                        buffer.append(String.format("%5s", ""));
                        buffer.append(String.format("%17s", "Inc.Amount") + "\n");
                    }

                    buffer.append(seperator);
                    // trim() drops the leading padding of the first line and the trailing newline.
                    // feedLines supplies the line break instead.
                    printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                    buffer.delete(0, buffer.length());

                    int offerIndex = 0, snoDetails = 0;
                    String tmpStr = "";
                    // First pass: only lines with a positive Qty are printed, and the serial
                    // number counts only those, so a line with free quantity alone uses no number.
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // This is checked before the Qty test, so a line with only free quantity
                        // still reaches the Free Items pass.
                        if (crDetails.getDouble(4) > 0)
                            offerIndex = 1;
                        if (crDetails.getDouble(3) > 0) {
                            snoDetails++;
                            buffer.append(String.format("%-5s", "" + snoDetails));

                            if (permissions.gstTax == 1000 || dbUtils.isTaxHidden())
                                buffer.append(String.format("%-43s", crDetails.getString(1)) + "\n");
                            else
                                buffer.append(String.format("%-43s", crDetails.getString(1) + "-" + crDetails.getString(2)) + "\n");
                            if (dbUtils.isExtraFieldEnabled()) {
                                if (crDetails.getString(26).trim().length() > 0) {
                                    tmpStr = "";
                                    tmpStr = crDetails.getDouble(27) > 0 ? String.format("%7s", (crDetails.getDouble(27))) : "";
                                    buffer.append(tmpStr);
                                    tmpStr = "";
                                    tmpStr = crDetails.getDouble(28) > 0 ? String.format("%7s", (crDetails.getDouble(28))) : "";
                                    buffer.append(tmpStr + "\n");
                                }
                            }
                            // quantity decimals follow the unit actually used on the line
                            int nod = crDetails.getInt(22);
                            // Unit decimals default to 3 through the query's ifnull. With nod 3, a
                            // quantity of 2.5 prints as "2.500".
                            if (crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                nod = crDetails.getInt(23);
                            // A formatted quantity wider than 7 characters is not cut and shifts
                            // the rest of the row.
                            buffer.append(String.format("%7s", String.format("%." + nod + "f", crDetails.getDouble(3))));
                            if (permissions.gstTax == 1000 || dbUtils.isTaxHidden())
                                buffer.append(String.format("%6s", crDetails.getString(5)));
                            else {
                                tmpStr = MRApplication.decimal.format(crDetails.getDouble(8));
                                buffer.append(String.format("%6s", tmpStr));
                            }
                            double showRate = crDetails.getDouble(6);
                            double showAmount = crDetails.getDouble(17);
                            if (dbUtils.isInclusiveRateEnabled() && !dbUtils.isInclusiveRowEnabled() && !(permissions.gstTax == 1000 || dbUtils.isTaxHidden())) {
                                showRate = crDetails.getDouble(18);
                                // With an entered discount the stored inclusive total is used,
                                // because qty × rate would ignore the discount. Without one, 3 ×
                                // 106.00 prints 318.00.
                                showAmount = crDetails.getDouble(14) > 0 ? crDetails.getDouble(19) : crDetails.getDouble(3) * showRate;
                            }
                            buffer.append(String.format("%13s", String.format("%." + currencyNOD + "f", showRate)));
                            buffer.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                            buffer.append(String.format("%17s", String.format("%." + currencyNOD + "f", showAmount)) + "\n");

                            if (dbUtils.isInclusiveRowEnabled() && !(permissions.gstTax == 1000 || dbUtils.isTaxHidden())) {
                                double QuantityFinal = 0.00, Rate = 0.00;
                                // The inclusive rate is per the rate unit: ConvQty when the rate
                                // unit is the first unit, otherwise AConvQty.
                                if (crDetails.getString(35).equals(crDetails.getString(20)))
                                    QuantityFinal = crDetails.getDouble(31);
                                else
                                    QuantityFinal = crDetails.getDouble(33);

                                // A zero quantity leaves Rate at 0 and avoids dividing by zero.
                                // InTotalAmt 212.00 over a quantity of 2 gives 106.00.
                                if (QuantityFinal > 0)
                                    Rate = dbUtils.roundTo(crDetails.getDouble(19) / QuantityFinal, currencyNOD);

                                buffer.append(String.format("%7s", ""));
                                buffer.append(String.format("%6s", ""));
                                buffer.append(String.format("%13s", String.format("%." + currencyNOD + "f", Rate)));
                                buffer.append(String.format("%5s", ""));
                                buffer.append(String.format("%17s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                            }


                        }
                    }


                    // Second pass lists free quantities. The remaining columns are padded blank so
                    // the row still spans 48 characters.
                    if (offerIndex != 0) {
                        buffer.append("*Free Items" + "\n");
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);
                            if (crDetails.getDouble(4) > 0) {
                                buffer.append(String.format("%-5s", "**"));
                                buffer.append(String.format("%-43s", crDetails.getString(1)) + "\n");
                                int nod = crDetails.getInt(22);
                                tmpStr = "";
                                tmpStr = String.format("%." + (crDetails.getString(5).trim().equals(crDetails.getString(21)) ? crDetails.getInt(23) : nod) + "f", crDetails.getDouble(4));
                                buffer.append(String.format("%7s", tmpStr));
                                buffer.append(String.format("%6s", ""));


                                buffer.append(String.format("%13s", ""));
                                buffer.append(String.format("%5s", ""));
                                buffer.append(String.format("%17s", "") + "\n");
                            }
                        }

                    }
                    buffer.append(seperator);
                    printer.feedLines(1).printText(buffer.toString().trim(), 0, 0, 0);
                    buffer.delete(0, buffer.length());

                    // The details cursor has to stay open until both passes are done.
                    crDetails.close();

                    crTotal.moveToPosition(0);
                    // Sub Total here is IncTotal, which includes VAT, CESS and Excise. It is
                    // printed only in inclusive-rate mode, ahead of the taxable amount.
                    if (dbUtils.isInclusiveRateEnabled()) {
                        buffer.append(String.format("%-18s", "Sub Total"));
                        buffer.append(String.format("%8s", ":"));
                        buffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");
                        buffer.append(seperator);
                        printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                        buffer.delete(0, buffer.length());
                    }
                    if (permissions.gstTax == 1000 || dbUtils.isTaxHidden())
                        buffer.append(String.format("%-18s", "Sub Total"));
                    else buffer.append(String.format("%-18s", "Taxable Amt"));
                    buffer.append(String.format("%8s", ":"));
                    buffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();
                    // Only the ledger name and Amount are printed. Negative amounts keep their
                    // minus sign.
                    for (int i = 0; i < crLedger.getCount(); i++) {
                        crLedger.moveToPosition(i);
                        buffer.append(String.format("%-18s", crLedger.getString(0).trim()));
                        buffer.append(String.format("%8s", ":"));
                        buffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();
                    printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                    buffer.delete(0, buffer.length());

                    buffer.append(String.format("%-18s", "Total"));
                    buffer.append(String.format("%8s", ":"));
                    // The total is the stored voucher amount, not a sum of the rows printed above.
                    buffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

                    printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                    buffer.delete(0, buffer.length());

                    if (dbUtils.isAmountInWordsEnabled()) {
                        buffer.append(seperator);
                        String amtInWords = dbUtils.getCurrencyName() + " "
                                + EnglishNumberToWords.convert(crMaster.getDouble(3));
                        buffer.append("Amount(in words) : " + amtInWords + "\n");
                        buffer.append(seperator);
                    }
                    // When amount in words is off, the buffer is empty here and the call still
                    // feeds one line.
                    printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                    buffer.delete(0, buffer.length());

                    if (!(permissions.gstTax == 1000 || dbUtils.isTaxHidden()) && dbUtils.isTaxSummaryEnabled()) {
                        // Tax is rounded per line before SUM, so the summary is the sum of rounded
                        // line taxes. Two lines of 10.05 at 9% give 0.90 + 0.90 = 1.80, where
                        // rounding 20.10 × 9% would give 1.81. IGST>0 leaves zero-rated lines out
                        // of the summary.
                        String sqltmp = "Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST";
                        crTotal = db.rawQuery(sqltmp, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

                        if (crTotal != null) {
                            if (crTotal.getCount() > 0) {
                                buffer.append(String.format(seperator));
                                buffer.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                buffer.append(String.format("%-10s", "Tax.Par"));
                                buffer.append(String.format("%19s", "Value"));
                                buffer.append(String.format("%19s", "Amount") + "\n");
                                for (int i = 0; i < crTotal.getCount(); i++) {
                                    crTotal.moveToPosition(i);
                                    if (permissions.gstTax == 1) {
                                        // An intra-state party gets separate CGST and SGST rows,
                                        // each showing the same taxable value. Otherwise a single
                                        // IGST row is printed.
                                        if (dbUtils.isIntraState(crMaster.getInt(4), crMaster.getString(5), SalesMode)) {
                                            tmpStr = "";
                                            // The rate is appended as a double, so 9 prints as
                                            // "9.0".
                                            tmpStr = "CGST@" + crTotal.getDouble(1) + "%";
                                            buffer.append(String.format("%-10s", tmpStr));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(3)))) + "\n");
                                            tmpStr = "";
                                            tmpStr = "SGST@" + crTotal.getDouble(2) + "%";
                                            buffer.append(String.format("%-10s", tmpStr));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(4)))) + "\n");
                                        } else {
                                            tmpStr = "";
                                            tmpStr = "IGST@" + crTotal.getDouble(6) + "%";
                                            buffer.append(String.format("%-10s", tmpStr));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(5)))) + "\n");
                                        }
                                    } else {
                                        tmpStr = "";
                                        tmpStr = "VAT@" + crTotal.getDouble(6) + "%";
                                        buffer.append(String.format("%-10s", tmpStr));
                                        buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))));
                                        buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(5)))) + "\n");
                                    }

                                }
                                printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                                buffer.delete(0, buffer.length());
                            }
                            crTotal.close();
                        }
                    }
                    // Payment mode is printed only for non-credit sales, and "Account" is printed
                    // as "Card".
                    if (!SalesMode.equals("Credit")) {
                        String payMode = crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if (payMode.length() > 0) {
                            buffer.append(String.format(seperator));
                            buffer.append("Payment Mode :" + (payMode.equals("Account") ? "Card" : payMode) + "\n");
                            printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                            buffer.delete(0, buffer.length());
                        }
                    }
                    if (dbUtils.isLpoEnabled()) {
                        if (crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            buffer.append(String.format(seperator));
                            buffer.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            buffer.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                            printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                            buffer.delete(0, buffer.length());
                        }
                    }

                    if (dbUtils.isBalanceEnabled()) {
                        double ClosePrev = 0.00, BalanceAmt = 0.00;
                        printer.feedLines(1);
                        buffer.append(String.format("%-12s", "Prev.Balance"));
                        buffer.append(String.format("%6s", ":"));
                        ClosePrev = dbUtils.getPreviousBalance(crMaster.getInt(4), Type, ID);
                        BalanceAmt = dbUtils.getClosingBalance(crMaster.getInt(4), Type, ID);
                        // A negative balance prints as a positive figure marked payable, a
                        // positive one as receivable. -250 prints "250.00" followed by the payable
                        // text, and zero has no suffix.
                        if (ClosePrev < 0)
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", ClosePrev * -1) + " " + getResources().getString(R.string.payable)) + "\n");
                        else if (ClosePrev > 0)
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", ClosePrev) + " " + getResources().getString(R.string.receivable)) + "\n");
                        else
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", ClosePrev)) + "\n");
                        if (SalesMode.equals("Credit")) {
                            buffer.append(String.format("%-12s", "Sales AMT"));
                            buffer.append(String.format("%6s", ":"));
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                            // For a credit sale with a linked receipt, the receipt is added to the
                            // closing balance before printing. A closing balance of 300 with a
                            // receipt of 200 prints 500.00.
                            if (RecId > 0) {
                                buffer.append(String.format("%-12s", "Received AMT"));
                                buffer.append(String.format("%6s", ":"));
                                buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", RecAmt)) + "\n");
                                BalanceAmt = BalanceAmt + RecAmt;
                            }
                        }
                        buffer.append(String.format("%-12s", "Balance"));
                        buffer.append(String.format("%6s", ":"));
                        if (BalanceAmt < 0)
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", BalanceAmt * -1) + " " + getResources().getString(R.string.payable)) + "\n");
                        else if (BalanceAmt > 0)
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", BalanceAmt) + " " + getResources().getString(R.string.receivable)) + "\n");
                        else
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", BalanceAmt)) + "\n");
                        printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                        buffer.delete(0, buffer.length());
                    }
                    if (dbUtils.isNarrationEnabled()) {
                        if (crMaster.getString(16).trim().length() > 0) {
                            printer.feedLines(1).printText("Narration : " + crMaster.getString(16).trim(), 0, 0, 0).feedLines(1);
                        }
                    }

                    String CStrTmp = dbUtils.getFooterText("SALES", crMaster.getString(15));
                    if (CStrTmp.length() > 0) {
                        // The footer is cut into 48-character pieces, one per printed line.
                        List<String> temp = Utils.splitEqually(CStrTmp.trim(), 48);
                        for (int i = 0; i < temp.size(); i++) {
                            printer.feedLines(1).printText(temp.get(i), 0, 0, 0).feedLines(1);
                        }

                    }
                    if (dbUtils.isSignatureEnabled()) {
                        printer.feedLines(1);
                        // Salesman details on the left, receiver on the right. A value longer than
                        // 24 characters pushes the right column over.
                        buffer.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesmanName()));

                        buffer.append(String.format("%-24s", "R.NAME:") + "\n");

                        buffer.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        buffer.append(String.format("%-24s", "Mob:") + "\n");
                        buffer.append(String.format("%-24s", "SIGN:"));
                        buffer.append(String.format("%-24s", "SIGN:") + "\n");
                        printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                        buffer.delete(0, buffer.length());
                    }
                    // The e-invoice QR needs the permission, INDEIDetails "Yes" and a non-empty
                    // IRN. It is printed 400 dots wide rather than printerdot.
                    if (permissions.IEI == 1) {
                        if (INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
                            Bitmap qrImage = Utils.getQrCode(INDEIQREncryptedData);
                            printer.feedLines(2);
                            try {
                                printer.printImage(qrImage, 1, 400);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            buffer.append("IRN NUMBER\n");
                            buffer.append(INDEIIRNNumber);
                            printer.printText(buffer.toString().trim(), 1, 0, 0).feedLines(1);
                            buffer.delete(0, buffer.length());
                        }
                    }


                    // The SA QR takes precedence. The UPI QR prints only when the type is not
                    // SALES, the SA QR is disabled, or its data is empty.
                    if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                        Bitmap qrImage = Utils.getQrCode(SAQRString);
                        printer.feedLines(2);
                        try {
                            printer.printImage(qrImage, 1, printerdot);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (dbUtils.isUpiQrEnabled()) {
                        if (dbUtils.hasUpiDetails()) {
                            // The UPI template gets the id, payee name, two empty values and the
                            // upper-cased currency.
                            Bitmap qrImage = Utils.getQrCode(getString(R.string.upi_string, dbUtils.getUpiId(), dbUtils.getUpiPayeeName(), "", "", dbUtils.getUpiCurrency().toUpperCase()));

                            printer.feedLines(2);
                            try {
                                printer.printImage(qrImage, 1, printerdot);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }


                    if (dbUtils.isPrintedOnEnabled())
                        printer.feedLines(1).printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0).feedLines(1);
                }
                // Only the master cursor is closed on the no-row path.
                crMaster.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
