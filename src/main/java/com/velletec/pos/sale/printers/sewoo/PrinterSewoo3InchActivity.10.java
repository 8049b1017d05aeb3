package com.velletec.pos.sale.printers.sewoo;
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
import escpos.EscPosPrinter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Receipt printing for a 48-column paper width. Every row layout below adds up to 48 columns, for
 * example 5+43, 10+11+13+5+9, 24+24 and 6+12+30.
 */
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    private Cursor  crCompany;
    private Bitmap logoimg;
    private int currencyNOD,ID,printMaxLimit;
    private String Type,seperator,SAQRString,INDEIDetails,INDEIQREncryptedData,INDEIIRNNumber;
    private ApplicationPermissions permissions;
    private EscPosPrinter printfManager;

    // Builds and prints the sales receipt in the UAE layout.
    // Returns 0 on success, the printer status when it is not ready, or -110 on an error.
    private int creatSalesDataUAEFormat(){
        // Status is refreshed before it is read. A nonzero status is returned unchanged, and
        // nothing is queried or printed.
        printfManager.updateStatus();
        if (printfManager.getStatusDefault() != 0)
            return printfManager.getStatusDefault();

        StringBuilder sbPrint = new StringBuilder();
        try {
            // The select list is read by position below (0 VoucherNo, 1 date, 2 time, 3
            // VoucherAmount, 4 PartyID, 5 Party, 6 to 8 address lines, 11 GSTIN, 14 EnteredName,
            // 15 VchType, 16 Narration), so inserting or reordering columns silently shifts every
            // getString(n) and getDouble(n). The LEFT JOIN keeps a sale with no linked receipt,
            // and RecAMT then reads as 0.
            Cursor crSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2," +
                    "ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType," +
                    "sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Also read by position: 1 ItemName, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7 Vat, 11 VatAmt,
            // 17 total, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 25 ItemCode, 26 to 28
            // the extra field and counts. The tiny addend before round() pushes halves that binary
            // doubles store just below .5 upward. For example, 2.675 is held as 2.67499..., so it
            // rounds to 2.67 without the addend and to 2.68 with it.
            Cursor crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate," +
                    "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty," +
                    "sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE " +
                    "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) " +
                    "InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                    "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            String taxSeprate;
            if (permissions.taxSeprate==1) {
                taxSeprate = "SalesLedgerDetails2";
            } else {
                taxSeprate = "SalesLedgerDetails";
            }
            // The table name is concatenated but is always one of two fixed strings. Zero-amount
            // rows are excluded, and NULL amounts also fail both comparisons.
            Cursor crOthers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+taxSeprate+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the taxable sum and column 1 the sum including VAT, CESS and excise.
            // These feed "Taxable Amt" and the inclusive "Sub Total" respectively.
            Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    if (sbPrint.length() > 0) {
                        sbPrint.delete(0, sbPrint.length());
                    }
                    // crCompany is a shared cursor read by position. It is moved back to its first
                    // row on every print.
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);

                    String SMode;

                    // An empty SalesMode is treated as Credit. That affects the cash/credit label,
                    // the payment-mode block and the balance lines.
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        SMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        SMode = "Credit";
                    }
                    int RecID = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    double RecAMT = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));
                    // Stored in fields because the QR blocks near the end of this method read
                    // them.
                    SAQRString=crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    // The logo needs the setting, a loaded bitmap and a non-empty path. An
                    // IOException only skips the logo, and the receipt continues.
                    if (dbUtils.isPrintLogoEnabled() && logoimg!=null && dbUtils.getLogoPath().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);

                    if (crCompany.getString(4).trim().length() > 0) {
                        sbPrint.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbPrint.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbPrint.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sbPrint.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    // Columns 16 and 18 are joined with a comma, and empty parts are dropped. "A"
                    // and "" give "A"; "A" and "B" give "A,B".
                    String addInfo = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addInfo = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addInfo.trim().length() > 0) {
                            addInfo = addInfo + "," +crCompany.getString(18).trim();
                        } else {
                            addInfo = crCompany.getString(18).trim();
                        }
                    }
                    if (addInfo.trim().length() > 0) {
                        sbPrint.append(addInfo  + "\n");
                    }
                    String addInfo2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addInfo2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addInfo2.trim().length() > 0) {
                            addInfo2 = addInfo2 + "," +crCompany.getString(9).trim();
                        } else {
                            addInfo2 = crCompany.getString(9).trim();
                        }
                    }
                    if (addInfo2.trim().length() > 0) {
                        sbPrint.append(addInfo2 + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbPrint.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sbPrint.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
                        sbPrint.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }
                    sbPrint.append("\n");
                    printfManager.printStyledText(sbPrint.toString(), 1, 0, 0);
                    // The buffer is cleared after each styled print so that the next call sends
                    // only its own block.
                    sbPrint.delete(0, sbPrint.length());

                    String InvoiceType;
                    // Title rule: no tax (gstTax 1000 or the without-tax setting) or the
                    // plain-title setting gives INVOICE. Otherwise the title is TAX INVOICE when
                    // the voucher has taxable items and BILL OF SUPPLY when it has none.
                    if(permissions.gstTax==1000 || dbUtils.isWithoutTax()) {
                        InvoiceType = "INVOICE";
                    }else if (dbUtils.isPlainInvoiceTitle()) {
                        InvoiceType = "INVOICE";
                    } else {
                        if (dbUtils.hasTaxableItems(ID)) {
                            InvoiceType = "TAX INVOICE";
                        } else {
                            InvoiceType = "BILL OF SUPPLY";
                        }
                    }
                    printfManager.printStyledText(InvoiceType + "\n", 1, 0, 0);
                    if (dbUtils.showCashCreditLabel() && SMode.equals("Credit")) {
                        String cCr="";
                        // A credit-mode sale is labelled a cash sale only when a receipt is linked
                        // and covers the whole voucher amount. A voucher of 100 with 100 received
                        // is a cash sale; with 60 received it is a credit sale.
                        if(RecID>0 && crSales.getDouble(3)<=RecAMT){
                            cCr="(cash sale)";
                        }else {
                            cCr="(credit sale)";
                        }

                        printfManager.printStyledText(cCr + "\n", 1, 0, 0);
                    }

                    if (sbPrint.length() > 0) {
                        sbPrint.delete(0, sbPrint.length());
                    }

                    if (dbUtils.isCopyLabelEnabled()) {
                        // The copy mark appears only on a reprint (print count above 0) and only
                        // when a print limit is set. It is right-aligned in 42 columns.
                        if (printMaxLimit > 0) {
                            int PCnt = dbUtils.getPrintCount(Type, ID);
                            if(PCnt>0) {
                                sbPrint.append(String.format("%42s", "(Copy)") + "\n");
                            }
                        }
                    }
                    sbPrint.append(seperator);

                    sbPrint.append("NO." + crSales.getString(0) + "\n");
                    sbPrint.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                    sbPrint.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");
                    sbPrint.append(seperator);
                    // "Customer : " is 11 characters, so %-10s does not trim it. It is sent
                    // without a newline so the name, printed in its own styled call, follows on
                    // the same line.
                    sbPrint.append(String.format("%-10s", "Customer : "));
                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                    sbPrint.delete(0, sbPrint.length());
                    // For the "Cash" party, the name typed at entry replaces it when one was
                    // given.
                    sbPrint.append((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length()>0?crSales.getString(14).trim():crSales.getString(5)) + "\n");
                    printfManager.printStyledText(sbPrint.toString(), 0, 8, 10);
                    sbPrint.delete(0, sbPrint.length());
                    if (crSales.getString(6).trim().length() > 0) {
                        sbPrint.append(String.format("%-10s", ""));
                        sbPrint.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        sbPrint.append(String.format("%-10s", ""));
                        sbPrint.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        sbPrint.append(String.format("%-10s", ""));
                        sbPrint.append(crSales.getString(8) + "\n");
                    }
                    if (crSales.getString(11).trim().length() > 0) {
                        sbPrint.append(String.format("%-10s", (permissions.gstTax==1?"GSTIN ":"TRN ")));
                        sbPrint.append(crSales.getString(11) + "\n");
                    }
                    sbPrint.append(seperator);
                    sbPrint.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSales, ID, 10, seperator));

                    sbPrint.append(String.format("%-5s", "Sln"));
                    sbPrint.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    if (dbUtils.isExtraFieldEnabled()) {
                        sbPrint.append(String.format("%10s", dbUtils.getExtraQtyLabel()));
                        sbPrint.append(String.format("%10s", dbUtils.getExtraCountLabel()) + "\n");
                    }
                    sbPrint.append(String.format("%10s", "Qty"));
                    sbPrint.append(String.format("%11s", "Rate"));
                    sbPrint.append(String.format("%13s", "Gross AMT"));
                    sbPrint.append(String.format("%5s", "Tax%"));
                    sbPrint.append(String.format("%9s", "TaxAMT") + "\n");
                    sbPrint.append(String.format("%48s", "Total") + "\n");
                    sbPrint.append(seperator);
                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                    sbPrint.delete(0, sbPrint.length());

                    int sno = 0;
                    boolean freeitem = false;
                    // The first pass numbers and prints only rows with Qty>0. Any row with free
                    // quantity sets the flag for a second section, so a row with both paid and
                    // free quantity appears in both lists. A row with neither is skipped.
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        if (crDetails.getDouble(4) > 0) {
                            freeitem = true;
                        }
                        if (crDetails.getDouble(3) > 0) {
                            sno = sno + 1;
                            sbPrint.append(String.format("%-5s", sno + ""));
                            // %-43s pads but never trims, so a long name plus code runs past 43
                            // columns.
                            sbPrint.append(String.format("%-43s", crDetails.getString(1) + "-" + crDetails.getString(25)) + "\n");

                            if (dbUtils.isExtraFieldEnabled() && crDetails.getString(26).trim().length() > 0) {
                                // The extra columns print only when the row has an extra-field
                                // value. Counts print as raw doubles, so 2 shows as "2.0".
                                sbPrint.append(crDetails.getDouble(27) > 0 ? String.format("%10s", crDetails.getDouble(27)) : "");
                                sbPrint.append((crDetails.getDouble(28) > 0 ? String.format("%10s", crDetails.getDouble(28)) : "") + "\n");
                            }

                            sbPrint.append(String.format("%10s", MRApplication.decimal.format(crDetails.getDouble(3)) + " " + crDetails.getString(5)));//Qty

                            double ERate = crDetails.getDouble(6);//Rate
                            double Gross = crDetails.getDouble(17);//total

                            // The decimal count comes from currencyNOD. With 2, 12.5 prints as
                            // "12.50".
                            sbPrint.append(String.format("%11s", String.format("%." + currencyNOD + "f", ERate)));
                            sbPrint.append(String.format("%13s", String.format("%." + currencyNOD + "f", Gross)));
                            sbPrint.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(7))));
                            sbPrint.append(String.format("%9s", String.format("%." + currencyNOD + "f", crDetails.getDouble(11))) + "\n");
                            sbPrint.append(String.format("%48s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                        }
                    }

                    if (freeitem) {
                        sbPrint.append("*Free Items" + "\n");
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);
                            if (crDetails.getDouble(4) > 0) {
                                sbPrint.append(String.format("%-5s", "**"));
                                sbPrint.append(String.format("%-43s", crDetails.getString(1)) + "\n");

                                // Free quantity uses MUNOD decimals, or ALTUNOD when the row's
                                // unit equals the item's SecondUnit. Both default to 3 in the
                                // query, so 2 prints as "2.000".
                                int NOD = crDetails.getInt(22);
                                if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                    NOD = crDetails.getInt(23);
                                }

                                sbPrint.append(String.format("%10s", String.format("%." + NOD + "f", crDetails.getDouble(4)) + " " + crDetails.getString(5)));
                                sbPrint.append(String.format("%11s", ""));
                                sbPrint.append(String.format("%13s", ""));
                                sbPrint.append(String.format("%5s", ""));
                                sbPrint.append(String.format("%9s", "") + "\n");

                            }
                        }
                    }

                    sbPrint.append(seperator);
                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                    sbPrint.delete(0, sbPrint.length());

                    // Closed only after the free-item pass, because that pass walks the cursor
                    // again.
                    crDetails.close();

                    crTotals.moveToPosition(0);
                    if (dbUtils.showInclusiveSubTotal()) {
                        sbPrint.append(String.format("%-6s", ""));
                        sbPrint.append(String.format("%-12s", "Sub Total"));
                        sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotals.getDouble(1))) + "\n");
                        sbPrint.append(seperator);
                        printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                        sbPrint.delete(0, sbPrint.length());
                    }
                    if (permissions.gstTax==1000 || dbUtils.isWithoutTax()) {
                        sbPrint.append(String.format("%-6s", ""));
                        sbPrint.append(String.format("%-12s", "Sub Total"));
                    } else {
                        sbPrint.append(String.format("%-6s", ""));
                        sbPrint.append(String.format("%-12s", "Taxable Amt"));
                    }
                    sbPrint.append(String.format("%8s", ":"));
                    sbPrint.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");
                    crTotals.close();

                    // Other ledger lines print name and amount; the Rate column is fetched but not
                    // printed.
                    for (int i = 0; i < crOthers.getCount(); i++) {
                        crOthers.moveToPosition(i);
                        sbPrint.append(String.format("%-6s", ""));
                        sbPrint.append(String.format("%-12s", crOthers.getString(0).trim()));
                        sbPrint.append(String.format("%8s", ":"));
                        sbPrint.append(String.format("%22s", String.format("%." + currencyNOD + "f", crOthers.getDouble(2))) + "\n");
                    }
                    crOthers.close();
                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                    sbPrint.delete(0, sbPrint.length());

                    sbPrint.append(String.format("%-6s", ""));
                    sbPrint.append(String.format("%-12s", "Total"));
                    // The printed total is the stored VoucherAmount, not a sum of the lines above,
                    // so rounding or other ledger entries can make it differ from their sum.
                    sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");
                    if (dbUtils.showAmountInWords()) {
                        sbPrint.append(seperator);
                        sbPrint.append("Amount(in words) : " + dbUtils.getCurrencyName() + " " + EnglishNumberToWords.convert(crSales.getDouble(3)) + "\n");
                        sbPrint.append(seperator);
                    }

                    printfManager.printStyledText(sbPrint.toString(), 0, 8, 12);
                    sbPrint.delete(0, sbPrint.length());

                    if (permissions.gstTax != 1000 && !dbUtils.isWithoutTax()) {
                        if (dbUtils.showTaxSummary()) {
                            // Tax is rounded per detail line and then summed, so a group's amount
                            // is the sum of rounded line taxes, not the rounded tax of the summed
                            // value. Only rows with IGST>0 are grouped, and one group is made per
                            // distinct CGST/SGST/IGST triple. Columns are 0 taxable total, 1 CGST,
                            // 2 SGST, 3 cgstTot, 4 sgstTot, 5 igstTot, 6 IGST.
                            Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," +
                                    "" + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                                    "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails " +
                                    "where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

                            if (crTax != null) {
                                if (crTax.getCount() > 0) {
                                    sbPrint.append(String.format(seperator));
                                    sbPrint.append(String.format("%-16s", "TAX SUMMARY") + "\n");

                                    sbPrint.append(String.format("%-10s", "Tax.Par"));
                                    sbPrint.append(String.format("%19s", "Value"));
                                    sbPrint.append(String.format("%19s", "Amount") + "\n");
                                    for (int t = 0; t < crTax.getCount(); t++) {
                                        crTax.moveToPosition(t);
                                        if (permissions.gstTax==1) {
                                            if (dbUtils.isIntraState(crSales.getInt(4), crSales.getString(5), SMode)) {
                                                //Intra State
                                                //CGST
                                                sbPrint.append(String.format("%-10s", "CGST@" + crTax.getDouble(1) + "%"));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");
                                                //SGST
                                                sbPrint.append(String.format("%-10s", "SGST@" + crTax.getDouble(2) + "%"));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                            } else {
                                                //IGST
                                                sbPrint.append(String.format("%-10s", "IGST@" + crTax.getDouble(6) + "%"));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            sbPrint.append(String.format("%-10s", "VAT@" + crTax.getDouble(6) + "%"));
                                            sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }
                                    }
                                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                                    sbPrint.delete(0, sbPrint.length());
                                }
                                crTax.close();
                            }
                        }
                    }

                    // The payment mode is shown only for non-credit sales, and "Account" prints as
                    // "Card".
                    if (!SMode.equals("Credit")) {
                        String RMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                        if (RMode.length() > 0) {
                            sbPrint.append(String.format(seperator));
                            sbPrint.append("Payment Mode :" + (RMode.equals("Account") ? "Card" : RMode) + "\n");
                            printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                            sbPrint.delete(0, sbPrint.length());
                        }
                    }

                    if (dbUtils.showLpoDetails() && crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        sbPrint.append(String.format(seperator));
                        sbPrint.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        sbPrint.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                        sbPrint.delete(0, sbPrint.length());
                    }

                    // A negative balance prints as its absolute value with the Dr label and a
                    // positive one with Cr. For a credit sale with a linked receipt, the received
                    // amount is added to the closing balance before printing. For example, -500
                    // with 200 received becomes -300, printed as 300.00 Dr when currencyNOD is 2.
                    if (dbUtils.showPartyBalance()) {
                        printfManager.feedLines(1);
                        sbPrint.append(String.format("%-12s", "Prev.Balance"));
                        sbPrint.append(String.format("%6s", ":"));
                        double pb = dbUtils.getPreviousBalance(crSales.getInt(4), Type, ID);
                        double tot = dbUtils.getClosingBalance(crSales.getInt(4), Type, ID);
                        if (pb < 0) {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", (pb * -1)) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else if (pb > 0) {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", pb) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", pb)) + "\n");
                        }
                        if (SMode.equals("Credit")) {
                            sbPrint.append(String.format("%-12s", "Sales AMT"));
                            sbPrint.append(String.format("%6s", ":"));
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(R.string.dr)) + "\n");
                            if(RecID>0) {
                                sbPrint.append(String.format("%-12s", "Received AMT"));
                                sbPrint.append(String.format("%6s", ":"));
                                sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", RecAMT) + " " + getResources().getString(R.string.cr)) + "\n");
                                tot = tot + RecAMT;
                            }
                        }
                        sbPrint.append(String.format("%-12s", "Balance"));
                        sbPrint.append(String.format("%6s", ":"));
                        if (tot < 0) {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", (tot * -1)) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else if (tot > 0) {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", tot) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", tot)) + "\n");
                        }

                        printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                        sbPrint.delete(0, sbPrint.length());
                    }

                    if (dbUtils.showNarration() && crSales.getString(16).trim().length()>0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : "+crSales.getString(16).trim()+"\n", 0, 0, 0);
                    }

                    // The footer depends on the voucher type (column 15) and is cut into
                    // 48-character pieces, one per printed line.
                    String RSDays = dbUtils.getVoucherFooter("SALES", crSales.getString(15));
                    if (RSDays.length() > 0) {
                        printfManager.feedLines(1);
                        List<String> splitNarration = Utils.splitEqually(RSDays.trim(), 48);
                        for (int i = 0; i < splitNarration.size(); i++) {
                            printfManager.printStyledText(splitNarration.get(i)+"\n", 0, 0, 0);
                        }
                    }

                    // The left half carries the salesman's details. The right half has blank
                    // labels to be filled in by hand.
                    if (dbUtils.showSalesmanDetails()) {
                        printfManager.feedLines(1);
                        sbPrint.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesmanName()));
                        sbPrint.append(String.format("%-24s", "R.NAME:") + "\n");
                        sbPrint.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        sbPrint.append(String.format("%-24s", "Mob:") + "\n");
                        sbPrint.append(String.format("%-24s", "SIGN:"));
                        sbPrint.append(String.format("%-24s", "SIGN:") + "\n");
                        printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                        sbPrint.delete(0, sbPrint.length());
                    }
                    // The e-invoice QR and the IRN text need the IEI permission, INDEIDetails
                    // equal to "Yes", and a non-empty IRN. The QR is built from
                    // INDEIQREncryptedData, which may be empty even when the IRN is not.
                    if(permissions.IEI==1 && INDEIDetails.equals("Yes")) {
                        if(!INDEIIRNNumber.isEmpty()) {
                            Bitmap qrcode = Utils.getQrCode(INDEIQREncryptedData);
                            printfManager.feedLines(1);
                            try {
                                printfManager.printBitmap(qrcode, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            sbPrint.append("IRN NUMBER\n");
                            sbPrint.append(INDEIIRNNumber);
                            printfManager.printStyledText(sbPrint.toString(), 1, 0, 0);
                            sbPrint.delete(0, sbPrint.length());
                        }
                    }
                    // The SA QR takes precedence. The settings-built QR is printed only when the
                    // SA QR is not printed, so at most one of the two appears.
                    if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                        Bitmap qrcode = Utils.getQrCode(SAQRString);
                        printfManager.feedLines(1);
                        try {
                            printfManager.printBitmap(qrcode, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (dbUtils.isQrCodeEnabled() && dbUtils.hasQrDetails()) {
                        Bitmap qrcode = Utils.getQrCode(getString(R.string.qr_eway_bill2, dbUtils.getQrAccountId(), dbUtils.getQrAccountName(), "", "", dbUtils.getQrTypeCode().toUpperCase()));
                        printfManager.feedLines(1);
                        try {
                            printfManager.printBitmap(qrcode, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (dbUtils.showPrintedTime()) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
                    }

                }

                crSales.close();
            }
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return(-110);
        }
        return 0;
    }
}
