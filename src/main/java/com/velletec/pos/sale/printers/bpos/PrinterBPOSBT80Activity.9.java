package com.velletec.pos.sale.printers.bpos;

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
import java.util.Calendar;
import java.util.List;
import thermal.ThermalPrinter;

/**
 * Prints one CombinedEntryMaster entry on 48-character lines. The entry can hold a sale, a sales
 * return and a receipt, followed by optional balance, narration, footer, signature and QR blocks.
 */
public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Decimal places for every printed amount. The value is also concatenated into the IncRate
     * round() in SQL.
     */
    private int currencyNOD = 2;

    private int ID;

    private String Type;
    private TextView tvMessage;
    private ThermalPrinter printer;
    private ApplicationPermissions permissions;

    private String seperator = "";
    private String seperator_ = "";
    private Cursor crCompany = null;
    /**
     * 0 turns off the "(Copy)" mark whatever the print count.
     */
    private int printMaxLimit = 0;
    private Bitmap logoimg = null;

    private String SAQRString = "";
    private String INDEIDetails = "No",INDEIQREncryptedData = "",INDEIIRNNumber = "";
    private String RTINDEIDetails = "No",RTINDEIQREncryptedData = "",RTINDEIIRNNumber = "";

    /**
     * Builds and sends the receipt for ID in the order sale, return, receipt, balance, narration,
     * footer, signature, QR codes. crCompany, printer, permissions and Type must already be set.
     * It returns false only when an exception was caught.
     */
    private boolean creatSRRData() {
        StringBuilder sbData = new StringBuilder();

        try {
            Cursor crMaster = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?",
                    new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
            // A null master cursor ends the method with success and nothing printed.
            if (crMaster == null)
                return true;
            int smID = 0, rtmID = 0, recID = 0;
            // When no CombinedEntryMaster row matches, all three ids stay 0 and no voucher section
            // prints. The balance, footer, signature and printed-on blocks can still print.
            if (crMaster.getCount() > 0) {
                crMaster.moveToPosition(0);
                crMaster.getInt(0);
                smID = crMaster.getInt(1);
                rtmID = crMaster.getInt(2);
                recID = crMaster.getInt(3);
            }
            String PartyNarration = "", footerNote = "";
            int party = 0;
            double CSTotal = 0;
            double SRTotal = 0;
            double ReceiptAmount = 0;

            if (smID > 0) {

                //region Sales Master
                Cursor crSalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  where _id =? and CompanyId=?",
                        new String[]{String.valueOf(smID), dbUtils.getCompanyId()});
                // IncRate adds IGST and CESS to the entered rate unless the company uses inclusive
                // rates. The tiny addend before round() makes halfway values stored just below .5
                // round up. For example, enteredRate 100 with IGST 5 and CESS 1 gives 106.00, and
                // 2.675, held as 2.67499…, still rounds to 2.68. Result columns by index: 3 Qty, 4
                // fQty, 5 Unit, 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19
                // InTotalAmt, 20 FirstUnit, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 31 ConvQty, 33
                // AConvQty, 35 RateUnit.
                Cursor crSalesProduct = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                        new String[]{String.valueOf(smID)});

                String ledgerTableName="SalesLedgerDetails";
                if (permissions.taxSeprate==1){
                    ledgerTableName="SalesLedgerDetails2";
                }
                // taxSeprate == 1 switches to the second ledger table. The Amount test keeps only
                // non-zero rows, so zero and NULL amounts never print.
                Cursor crSalesLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgerTableName+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(smID)});
                Cursor cr=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[] { String.valueOf(smID)});

                if (crSalesMaster != null) {
                    if (crSalesMaster.getCount() > 0) {

                        sbData.delete(0, sbData.length());
                        // crCompany must hold a row. Its columns 3 to 18, and 39 when EXCS == 1,
                        // are read directly.
                        crCompany.moveToPosition(0);
                        crSalesMaster.moveToPosition(0);

                        // getColumnIndexOrThrow fails with an exception if a column is renamed.
                        // The query's ifnull guards keep these values non-null for trim(). They
                        // are stored in fields for the IRN QR block after the footer.
                        INDEIDetails=crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                        INDEIQREncryptedData=crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        INDEIIRNNumber=crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                        //-----comanyLogo----------------
                        if(dbUtils.isPrintLogoEnabled()) {
                            if (logoimg != null) {
                                if (dbUtils.getCompanyLogo().length() > 0) {
                                    // A failed logo print is only logged, so the rest of the
                                    // receipt still prints.
                                    try {
                                        printer.printBitmap(logoimg, 1, 384).lineFeed();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                        if (crCompany.getString(4).trim().length() > 0)
                            printer.printText(crCompany.getString(4),1,0,0).feedLines(1);
                        if (crCompany.getString(5).trim().length() > 0)
                            printer.printText(crCompany.getString(5),1,0,0).feedLines(1);
                        if (crCompany.getString(6).trim().length() > 0)
                            printer.printText(crCompany.getString(6),1,0,0).feedLines(1);
                        if (crCompany.getString(7).trim().length() > 0) //Pin
                            printer.printText("PIN " + crCompany.getString(7),1,0,0).feedLines(1);

                        String address = "";

                        // Company columns 16 and 18 share one line, joined by a comma, for example
                        // "A" and "B" give "A,B". Either one prints alone when the other is blank.
                        if (crCompany.getString(16).trim().length() > 0)
                            address = crCompany.getString(16).trim();

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (address.trim().length() > 0)
                                address += "," + crCompany.getString(18).trim();
                            else
                                address = crCompany.getString(18).trim();
                        }
                        if (address.trim().length() > 0)
                            printer.printText(address, 1, 0, 0).feedLines(1);

                        address = "";
                        // Columns 8 and 9 are joined the same way on their own line.
                        if (crCompany.getString(8).trim().length() > 0)
                            address = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (address.trim().length() > 0)
                                address += "," + crCompany.getString(9).trim();
                            else
                                address = crCompany.getString(9).trim();
                        }
                        if (address.trim().length() > 0)
                            printer.printText(address, 1, 0, 0).feedLines(1);

                        if (crCompany.getString(10).trim().length() > 0)
                            printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);

                        if (crCompany.getString(12).trim().length() > 0)
                            printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0)
                                printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                        }

                        sbData.append("\n");
                        sbData.delete(0, sbData.length());
                        // The title rules are checked in order. Non-tax mode (gstTax 1000 or
                        // isNonTaxMode) or the invoice-title setting gives INVOICE. Otherwise a
                        // sale with no taxable items gives BILL OF SUPPLY, and every other sale
                        // gives TAX INVOICE. hasTaxableItems is queried only when the earlier
                        // rules do not apply.
                        String TN = "TAX INVOICE";
                        if (permissions.gstTax == 1000 || dbUtils.isNonTaxMode())
                            TN = "INVOICE";
                        else if (dbUtils.useInvoiceTitle())
                            TN = "INVOICE";
                        else if (!dbUtils.hasTaxableItems(smID))
                            TN = "BILL OF SUPPLY";

                        printer.printText(TN.trim(), 1, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        // "(Copy)" is added only when copy marking is on, printMaxLimit is above
                        // 0, and this Type and sale have already been printed at least once.
                        if (dbUtils.isCopyMarkEnabled()&&printMaxLimit>0) {
                            if (dbUtils.getPrintCount(Type, smID) > 0) {
                                sbData.append(String.format("%48s", "(Copy)") + "\n");
                            }
                        }
                        sbData.append(seperator);

                        String NO =  crSalesMaster.getString(0);

                        sbData.append("NO." + NO + "\n");

                        String Date =  crSalesMaster.getString(1);
                        // Date fills the left 24 characters and time is right-aligned in the other
                        // 24, making one 48-character line.
                        sbData.append(String.format("%-24s", "DATE " + Date));
                        String Time =  crSalesMaster.getString(2);

                        sbData.append(String.format("%24s", "TIME " + Time) + "\n");
                        sbData.append(seperator);
                        sbData.append(String.format("%-10s", "Customer : "));
                        String party8 = crSalesMaster.getString(5);
                        // A sale to the party named Cash prints EnteredName (index 14) instead,
                        // when one was entered.
                        if(party8.trim().equals("Cash") && crSalesMaster.getString(14).trim().length()>0)
                            party8 = crSalesMaster.getString(14).trim();

                        String partyAdd = crSalesMaster.getString(6);
                        String partyAdd1 = crSalesMaster.getString(7);
                        String partyAdd2 = crSalesMaster.getString(8);
                        String gstTIN =  crSalesMaster.getString(11);
                        sbData.append(party8 + "\n");
                        if (partyAdd.trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(partyAdd + "\n");
                        }
                        if (partyAdd1.trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(partyAdd1 + "\n");
                        }
                        if (partyAdd2.trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(partyAdd2 + "\n");
                        }

                        if (gstTIN.trim().length() > 0) {
                            sbData.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                            sbData.append(gstTIN + "\n");
                        }

                        sbData.append(seperator);

                        // Consignee details go between the customer block and the item header,
                        // with a 10-character label width.
                        sbData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSalesMaster, smID, 10, seperator));


                        // Item rows use two lines. The first is Sln (5) plus name (43) = 48. The
                        // second is Qty 7 + Tax or Unit 6 + Rate 13 + Disc 5 + Amount 17 = 48.
                        sbData.append(String.format("%-5s", "Sln"));
                        String aoHSN=permissions.gstTax == 1000 || dbUtils.isNonTaxMode() ? "" : "-HSN";
                        sbData.append(String.format("%-43s", "ItemName"+aoHSN)+"\n");

                        sbData.append(String.format("%7s", "Qty"));

                        // In tax mode this column holds the IGST rate, otherwise the unit,
                        // matching the values printed for each line.
                        String sbdhead1= permissions.gstTax == 1000 || dbUtils.isNonTaxMode() ? "Unit" : "Tax";

                        sbData.append(String.format("%6s", sbdhead1));
                        String ratehead="Rate";
                        if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                            if (dbUtils.isInclusiveRate() && !dbUtils.showInclusiveRateRow())
                                ratehead = "Inc.Rate";
                        }
                        sbData.append(String.format("%13s", ratehead));

                        sbData.append(String.format("%5s", "Disc"));
                        sbData.append(String.format("%17s", "Amount")+"\n");

                        // The extra header line lines up with the Inc.Rate / Inc.Amount row
                        // printed under each item.
                        if (dbUtils.showInclusiveRateRow() && !(permissions.gstTax == 1000 || dbUtils.isNonTaxMode())) {
                            sbData.append(String.format("%7s", ""));

                            sbData.append(String.format("%6s", ""));
                            String ratehead2 = "Inc.Rate";
                            sbData.append(String.format("%13s", ratehead2));

                            sbData.append(String.format("%5s", ""));
                            sbData.append(String.format("%17s", "Inc.Amount")+"\n");
                        }

                        sbData.append(seperator);
                        // trim() drops the final newline before feedLines(1) adds the line break.
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        String itemCode = "", itemName = "";
                        boolean hasFreeItem = false;
                        int sln = 0;
                        for (int j = 0; j < crSalesProduct.getCount(); j++) {
                            crSalesProduct.moveToPosition(j);

                            // Free quantity is noted on every row, but a row prints in the main
                            // list only when Qty is above 0. Free-only rows appear just in the
                            // free items list.
                            if (crSalesProduct.getDouble(4) > 0) {
                                hasFreeItem = true;
                            }
                            if (crSalesProduct.getDouble(3) > 0) {

                                // sln counts only printed rows, so numbering has no gaps when rows
                                // are skipped.
                                sbData.append(String.format("%-5s", "" + ++sln));

                                itemName = crSalesProduct.getString(1);
                                // itemCode holds the HSN column (index 2), matching the
                                // "ItemName-HSN" header.
                                itemCode = crSalesProduct.getString(2);

                                if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode())
                                    sbData.append(String.format("%-43s", itemName + "-" + itemCode) + "\n");
                                else
                                    sbData.append(String.format("%-43s", itemName) + "\n");

                                String unitName = crSalesProduct.getString(5);

                                // Quantity decimals come from the item's MUNOD, or from ALTUNOD
                                // when the line's unit is the item's second unit. Both default to
                                // 3 in the query, so 2.5 prints as 2.500.
                                int nod1=crSalesProduct.getInt(22);
                                if (unitName.trim().equals(crSalesProduct.getString(21)))
                                    nod1=crSalesProduct.getInt(23);

                                sbData.append(String.format("%7s", String.format("%." + nod1 + "f", crSalesProduct.getDouble(3))));

                                if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                                    sbData.append(String.format("%6s", MRApplication.decimal.format(crSalesProduct.getDouble(8))));
                                } else
                                    sbData.append(String.format("%6s", unitName));

                                double price10 = crSalesProduct.getDouble(6);
                                double itotal = crSalesProduct.getDouble(17);
                                if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode()) {
                                    // Only when inclusive rates are shown inline, the rate column
                                    // shows IncRate and the amount is IncRate times Qty. For
                                    // example, 106.00 × 2 = 212.00.
                                    if (dbUtils.isInclusiveRate() && !dbUtils.showInclusiveRateRow()) {
                                        price10 = crSalesProduct.getDouble(18);

                                        itotal = price10 * crSalesProduct.getDouble(3);
                                        // A line with an entered discount takes the stored
                                        // tax-inclusive total (index 19), because rate times
                                        // quantity would leave the discount out.
                                        if(crSalesProduct.getDouble(14)>0)
                                            itotal = crSalesProduct.getDouble(19);
                                    }
                                }

                                sbData.append(String.format("%13s", String.format("%." + currencyNOD + "f", price10)));

                                sbData.append(String.format("%5s", MRApplication.decimal.format(crSalesProduct.getDouble(10))));

                                sbData.append(String.format("%17s", String.format("%." + currencyNOD + "f", itotal)) + "\n");


                                if (dbUtils.showInclusiveRateRow() && !(permissions.gstTax == 1000 || dbUtils.isNonTaxMode())) {
                                    double incPrice = 0;
                                    double conversion;

                                    // The inclusive per-unit price divides the line's
                                    // tax-inclusive total by the quantity for the unit the rate
                                    // was entered in. ConvQty is used when RateUnit matches
                                    // FirstUnit, and AConvQty otherwise. For example, InTotalAmt
                                    // 212 with a conversion of 2 prints 106.00.
                                    if(crSalesProduct.getString(35).equals(crSalesProduct.getString(20)))
                                        conversion = crSalesProduct.getDouble(31);
                                    else
                                        conversion = crSalesProduct.getDouble(33);

                                    // A zero or negative conversion leaves incPrice at 0 instead
                                    // of dividing by it.
                                    if (conversion > 0) {
                                        incPrice = crSalesProduct.getDouble(19) / conversion;
                                        incPrice = dbUtils.round(incPrice, currencyNOD);
                                    }

                                    sbData.append(String.format("%7s", ""));
                                    sbData.append(String.format("%6s", ""));
                                    sbData.append(String.format("%13s",String.format("%." + currencyNOD + "f", incPrice)));
                                    sbData.append(String.format("%5s", ""));
                                    sbData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSalesProduct.getDouble(19))) + "\n");
                                }
                            }
                        }
                        // The second pass over the same cursor lists free quantities only. The
                        // other columns are padded blank to keep the 48-character width.
                        if (hasFreeItem) {
                            sbData.append("*Free Items" + "\n");

                            for (int j = 0; j < crSalesProduct.getCount(); j++) {
                                crSalesProduct.moveToPosition(j);

                                if (crSalesProduct.getDouble(4) > 0) {

                                    sbData.append(String.format("%-5s", "" + "**"));

                                    itemName = crSalesProduct.getString(1);

                                    sbData.append(String.format("%-43s", itemName) + "\n");

                                    String unitName = crSalesProduct.getString(5);

                                    int nod1=crSalesProduct.getInt(22);
                                    if (unitName.trim().equals(crSalesProduct.getString(21)))
                                        nod1=crSalesProduct.getInt(23);

                                    sbData.append(String.format("%7s", String.format("%." + nod1 + "f", crSalesProduct.getDouble(4))));
                                    sbData.append(String.format("%6s", ""));
                                    sbData.append(String.format("%13s", ""));
                                    sbData.append(String.format("%5s", ""));
                                    sbData.append(String.format("%17s", "") + "\n");
                                }
                            }
                        }
                        sbData.append(seperator);
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        // The product cursor is closed only after both passes have read it.
                        crSalesProduct.close();
                        //region Ledger Details
                        cr.moveToPosition(0);

                        // With inclusive rates, a Sub Total line first shows SUM(total + VatAmt +
                        // CESSAmt + ExciseAmt).
                        if (dbUtils.isInclusiveRate()) {

                            sbData.append(String.format("%-18s", "Sub Total"));
                            sbData.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(1))) + "\n");
                            sbData.append(seperator);
                            printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                            sbData.delete(0, sbData.length());
                        }
                        // In tax mode the pre-tax SUM(total) is labelled Taxable Amt, otherwise
                        // Sub Total.
                        String taxHeadName="Sub Total";
                        if (permissions.gstTax == 1000 || dbUtils.isNonTaxMode())
                            taxHeadName="Sub Total";
                        else
                            taxHeadName="Taxable Amt";
                        // Summary lines are label 18 + ":" right-aligned in 8 + amount 22 = 48
                        // characters.
                        sbData.append(String.format("%-18s", taxHeadName));
                        sbData.append(String.format("%8s", ":"));
                        sbData.append(String.format("%22s",String.format("%." + currencyNOD + "f", cr.getDouble(0)))+ "\n");
                        cr.close();
                        for (int i = 0; i < crSalesLedgerDetails.getCount(); i++) {
                            crSalesLedgerDetails.moveToPosition(i);
                            sbData.append(String.format("%-18s", crSalesLedgerDetails.getString(0).trim()));
                            sbData.append(String.format("%8s", ":"));
                            sbData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLedgerDetails.getDouble(2))) + "\n");
                        }
                        crSalesLedgerDetails.close();
                        //endregion

                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());
                        sbData.append(String.format("%-18s", "Total"));
                        sbData.append(String.format("%8s", ":"));
                        // Total prints the stored VoucherAmount, not a sum of the lines above.
                        sbData.append(String.format("%22s",String.format("%." + currencyNOD + "f", crSalesMaster.getDouble(3))) + "\n");
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        CSTotal = crSalesMaster.getDouble(3);
                        // party is only taken from the sales voucher. Without a sale it stays 0
                        // when the balance block looks up balances.
                        party = crSalesMaster.getInt(4);

                        // The footer note is chosen by the sale's VchType (index 15).
                        footerNote = dbUtils.getFooterNote("SALES", crSalesMaster.getString(15));

                        if(dbUtils.isLpoEnabled() && crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("LPONO")).trim().length()>0){
                            sbData.append(String.format(seperator));
                            sbData.append("LPO NO :" + crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            sbData.append("LPO DATE :"+ crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("LPODATE")).trim()+"\n");
                            printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                            sbData.delete(0, sbData.length());
                        }

                        // The narration is held here and printed after the balance block.
                        if (dbUtils.isNarrationPrintEnabled() && crSalesMaster.getString(16).trim().length() > 0)
                            PartyNarration = "Narration : " + crSalesMaster.getString(16).trim();
                    }
                }
                //endregion

            }//Sales section end

            if (rtmID > 0) {

                // With replacement disabled, returns marked ReplaceOnly are filtered out. The
                // master query then finds no row and the whole return section is skipped.
                String replaceOnlyFilter=" ";
                if (!dbUtils.isReplacementEnabled()) {
                    replaceOnlyFilter = "and ifnull(ReplaceOnly,'No')='No'";
                }

                Cursor crSalesReturnMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                                "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                                "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster  where _id =? and CompanyId=?"+replaceOnlyFilter,
                        new String[]{String.valueOf(rtmID), dbUtils.getCompanyId()});
                // Return quantity is Qty+DQty (index 3), and RPQty (index 4) is the replaced
                // quantity.
                Cursor cmSalesReturnProduct = db.rawQuery("Select ItemID,ItemName,HSN," +
                                "(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc," +
                                "(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?",
                        new String[]{String.valueOf(rtmID)});

                String SRLedgerTable="SalesReturnLedgerDetails";
                if(permissions.taxSeprate==1){
                    SRLedgerTable="SalesReturnLedgerDetails2";
                }
                Cursor crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+SRLedgerTable+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(rtmID)});
                // The return total sums RTDExciseAmt where the sale total uses ExciseAmt.
                Cursor cr=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[] { String.valueOf(rtmID)});

                if (crSalesReturnMaster != null) {
                    if (crSalesReturnMaster.getCount() > 0) {

                        sbData.delete(0, sbData.length());
                        crCompany.moveToPosition(0);
                        crSalesReturnMaster.moveToPosition(0);

                        // Return-side e-invoice values are kept apart from the sale ones, so both
                        // IRN blocks can print for one entry.
                        RTINDEIDetails=crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                        RTINDEIQREncryptedData=crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        RTINDEIIRNNumber=crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                        printer.printText("SALES RETURN",1,0,0).feedLines(1);
                        sbData.append(seperator);

                        sbData.append("NO." + crSalesReturnMaster.getString(0) + "\n");

                        sbData.append(seperator);

                        sbData.append(String.format("%-5s", "Sln"));
                        String aoHSN=permissions.gstTax == 1000 || dbUtils.isNonTaxMode() ? "" : "-HSN";
                        sbData.append(String.format("%-43s", "ItemName"+aoHSN)+"\n");

                        // The return layout is 9 + 9 + 6 + 10 + 14 = 48. Without replacement, the
                        // first 9 characters stay blank so RTQty keeps the second slot.
                        if(dbUtils.isReplacementEnabled()) {
                            sbData.append(String.format("%9s", "RTQty"));
                            sbData.append(String.format("%9s", "RP.Qty"));
                        }
                        else {
                            sbData.append(String.format("%9s", ""));
                            sbData.append(String.format("%9s", "RTQty"));
                        }
                        sbData.append(String.format("%6s", "Unit"));
                        sbData.append(String.format("%10s", "Rate"));
                        sbData.append(String.format("%14s", "Amount")+"\n");
                        sbData.append(seperator);
                        String itemCode = "", itemName = "";
                        int j = 0;
                        for (int i = 0; i < cmSalesReturnProduct.getCount(); i++) {
                            cmSalesReturnProduct.moveToPosition(i);
                            j += 1;
                            sbData.append(String.format("%-5s", "" + j));

                            itemName = cmSalesReturnProduct.getString(1);
                            itemCode = cmSalesReturnProduct.getString(2);

                            if (permissions.gstTax != 1000 && !dbUtils.isNonTaxMode())
                                sbData.append(String.format("%-43s", itemName + "-" + itemCode) + "\n");
                            else
                                sbData.append(String.format("%-43s", itemName) + "\n");

                            if(dbUtils.isReplacementEnabled()) {
                                    sbData.append(String.format("%9s", MRApplication.decimal.format(cmSalesReturnProduct.getDouble(3))));
                                    sbData.append(String.format("%9s", MRApplication.decimal.format(cmSalesReturnProduct.getDouble(4))));
                            } else {
                                sbData.append(String.format("%9s", ""));
                                sbData.append(String.format("%9s", MRApplication.decimal.format(cmSalesReturnProduct.getDouble(3))));
                            }

                            String unitName = cmSalesReturnProduct.getString(5);
                            sbData.append(String.format("%6s", unitName));

                            double price10 = cmSalesReturnProduct.getDouble(6);

                            sbData.append(String.format("%10s", String.format("%." + currencyNOD + "f", price10)));

                            double itotal = cmSalesReturnProduct.getDouble(17);

                            sbData.append(String.format("%14s", String.format("%." + currencyNOD + "f", itotal)) + "\n");
                        }
                        sbData.append(seperator);
                        cmSalesReturnProduct.close();
                        cr.moveToPosition(0);
                        String taxHeadName="Sub Total";

                        if (permissions.gstTax == 1000 || dbUtils.isNonTaxMode())
                            taxHeadName="Sub Total";
                        else
                            taxHeadName="Taxable Amt";
                        sbData.append(String.format("%-18s", taxHeadName));
                        sbData.append(String.format("%8s", ":"));
                        sbData.append(String.format("%22s",String.format("%." + currencyNOD + "f", cr.getDouble(0)))+ "\n");
                        cr.close();
                        for (int i = 0; i < crLedgerDetails.getCount(); i++) {
                            crLedgerDetails.moveToPosition(i);

                            sbData.append(String.format("%-18s", crLedgerDetails.getString(0).trim()));
                            sbData.append(String.format("%8s", ":"));
                            sbData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedgerDetails.getDouble(2))) + "\n");
                        }
                        crLedgerDetails.close();
                        sbData.append(String.format("%-18s", "Total"));
                        sbData.append(String.format("%8s", ":"));
                        sbData.append(String.format("%22s",String.format("%." + currencyNOD + "f", crSalesReturnMaster.getDouble(3)))+ "\n");
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        SRTotal = crSalesReturnMaster.getDouble(3);

                    }
                    crSalesReturnMaster.close();
                }
            }//Sales Return Section End

            if (recID > 0) {

                // Mode (index 13) is 'Cash' for cash receipts and the Account name otherwise.
                // Indices 15 to 18 are cheque date, cheque number, bank and branch.
                Cursor crUCMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                                "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                                "Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster where _id =? and CompanyId=?",
                        new String[]{String.valueOf(recID), dbUtils.getCompanyId()});

                if (crUCMaster != null) {
                    if (crUCMaster.getCount() > 0) {

                        sbData.delete(0, sbData.length());
                        crCompany.moveToPosition(0);
                        crUCMaster.moveToPosition(0);
                        printer.printText("RECEIPT INVOICE",1,0,0).feedLines(1);

                        sbData.append(seperator);

                        String NO = crUCMaster.getString(0);
                        sbData.append("NO." + NO + "\n");

                        sbData.append(seperator);

                        sbData.append("Received By : "+crUCMaster.getString(13)+"\n");
                        // Cheque and bank lines are skipped for the modes Cash and UPI.
                        if (!crUCMaster.getString(13).trim().equals("Cash") && !crUCMaster.getString(13).trim().equals("UPI")) {

                            sbData.append(" Cheque No     : "+crUCMaster.getString(16) + "\n");
                            sbData.append(" Cheque Date   : "+crUCMaster.getString(15) + "\n");
                            sbData.append(" Bank Name     : "+crUCMaster.getString(17) + "\n");
                            sbData.append(" Branch Name   : "+crUCMaster.getString(18) + "\n");
                        }
                        sbData.append(seperator);
                        // 12 + 36 = 48 characters.
                        sbData.append(String.format("%-12s","Amount"));
                        sbData.append(String.format("%36s",String.format("%." + currencyNOD + "f", crUCMaster.getDouble(3)))+ "\n");
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        ReceiptAmount = crUCMaster.getDouble(3);
                    }
                    crUCMaster.close();
                }

            }//Receipt Section end

            if(dbUtils.isBalancePrintEnabled()){

                printer.feedLines(1);
                sbData.append(seperator_);

                sbData.append(String.format("%-12s", "Prev.Balance"));
                sbData.append(String.format("%6s", ":"));

                // A negative previous balance prints negated, followed by the customer label. A
                // positive one prints followed by the supplier label. For example, -150 prints
                // "150.00" and the customer label.
                double oldamt = dbUtils.getPreviousBalance(party,Type,smID);
                if (oldamt < 0) {
                    sbData.append(String.format("%30s", String.format("%."+currencyNOD+"f", (oldamt * -1))+" "+getResources().getString(R.string.customer)) + "\n");
                } else if (oldamt > 0) {
                    sbData.append(String.format("%30s", String.format("%."+currencyNOD+"f", oldamt)+" "+getResources().getString(R.string.supplier)) + "\n");
                } else {
                    sbData.append(String.format("%30s", String.format("%."+currencyNOD+"f", oldamt)) + "\n");
                }

                // Each section that is present overwrites balamt in the order sales, receipt,
                // return. The printed balance is therefore the party balance after the last of
                // these vouchers that exists.
                double balamt = 0;

                if(smID>0) {
                    sbData.append(String.format("%-15s", "Sales AMT"));
                    sbData.append(String.format("%3s", ":"));
                    sbData.append(String.format("%30s",String.format("%." + currencyNOD + "f", CSTotal)) + "\n");
                    balamt=dbUtils.getBalanceAfter(party, "SALES",smID);
                }

                if (recID>0) {
                    sbData.append(String.format("%-15s", "Receipt AMT"));
                    sbData.append(String.format("%3s", ":"));
                    sbData.append(String.format("%30s",String.format("%." + currencyNOD + "f", ReceiptAmount)) + "\n");
                    balamt = dbUtils.getBalanceAfter(party, "RECEIPT",recID);
                }

                if(rtmID>0) {
                    sbData.append(String.format("%-15s", "S.Return AMT"));
                    sbData.append(String.format("%3s", ":"));
                    sbData.append(String.format("%30s",String.format("%." + currencyNOD + "f", SRTotal)) + "\n");
                    balamt = dbUtils.getBalanceAfter(party, "SALESRETURN",rtmID);
                }

                sbData.append(String.format("%-15s", "Balance"));
                sbData.append(String.format("%3s", ":"));

                // Here the label comes before the amount, unlike the previous-balance line.
                if (balamt < 0) {
                    sbData.append(String.format("%30s", getResources().getString(R.string.customer) + " " + String.format("%."+currencyNOD+"f", (balamt * -1))) + "\n");
                } else if (balamt > 0) {
                    sbData.append(String.format("%30s", getResources().getString(R.string.supplier) + " " + String.format("%."+currencyNOD+"f", (balamt))) + "\n");
                } else {
                    sbData.append(String.format("%30s", String.format("%."+currencyNOD+"f", (balamt))) + "\n");
                }

                sbData.append(seperator_);
                printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);

                sbData.delete(0, sbData.length());
            }

            //region Narration Footer label
            if(PartyNarration.trim().length()>0){
                printer.feedLines(1);
                printer.printText(PartyNarration.trim(),0,0,0).feedLines(1);
            }
            if(footerNote.length()>0)
            {
                printer.feedLines(1);
             // The footer note is cut into 48-character pieces, one printed line each.
             List<String> slist = Utils.splitEqually(footerNote.trim(),48);

                for(int i=0;i<slist.size();i++) {
                    printer.printText(slist.get(i), 0, 0, 0).feedLines(1);
                }
            }
            //endregion

            if(dbUtils.isSignatureFooterEnabled()){
                printer.feedLines(1);
                // Salesman and receiver columns take 24 characters each.
                sbData.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesmanName()));
                sbData.append(String.format("%-24s", "R.NAME:") + "\n");
                sbData.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                sbData.append(String.format("%-24s", "Mob:") + "\n");
                sbData.append(String.format("%-24s", "SIGN:"));
                sbData.append(String.format("%-24s", "SIGN:") + "\n");
                printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                sbData.delete(0, sbData.length());
            }

            // The sale's IRN QR prints only with IEI == 1, the flag "Yes" and a non-empty IRN.
            if( permissions.IEI==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty() ) {
                Bitmap myBitmap = Utils.getQrCode(INDEIQREncryptedData);
                printer.feedLines(2);
                try {
                    printer.printBitmap(myBitmap, 1, 384);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sbData.append("IRN NUMBER (Sales)\n");
                sbData.append(INDEIIRNNumber);

                printer.printText(sbData.toString().trim(), 1, 0, 0).feedLines(1);
                sbData.delete(0, sbData.length());
            }
            if( permissions.IEI==1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty() ) {
                Bitmap myBitmap = Utils.getQrCode(RTINDEIQREncryptedData);
                printer.feedLines(2);
                try {
                    printer.printBitmap(myBitmap, 1, 384);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sbData.append("IRN NUMBER (Sales Return)\n");
                sbData.append(RTINDEIIRNNumber);

                printer.printText(sbData.toString().trim(), 1, 0, 0).feedLines(1);
                sbData.delete(0, sbData.length());
            }

            // This QR prints only for Type SALES with QR codes enabled and a non-empty SAQRString.
            if(Type.equals("SALES") && dbUtils.isQrCodeEnabled()){

                if(SAQRString.length()>0) {
                    Bitmap myBitmap = Utils.getQrCode(SAQRString);
                    printer.feedLines(2);
                    try {
                        printer.printBitmap(myBitmap, 1, 384);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if(dbUtils.isPrintedOnEnabled())
                printer.feedLines(1).printText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()),0,0,0).feedLines(1);

            crMaster.close();

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
