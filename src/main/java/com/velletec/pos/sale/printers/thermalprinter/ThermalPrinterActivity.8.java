package com.velletec.pos.sale.printers.thermalprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Builds the text of one sales voucher for a 48-character-wide thermal printer. Every row is
 * padded so its field widths add up to 48, for example 7+6+13+5+17 for the item figures.
 */
public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {
    private String Type;
    private int ID;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private StringBuilder forcheck = new StringBuilder();
    /**
     * Appended as-is with no newline after it, so it must carry its own line break. It is also
     * passed to String.format in places, so a '%' in it would be read as a format specifier.
     */
    private String seperator = "";

    private Cursor crCompany = null;
    /**
     * currencyNOD sets the decimal places for all money figures, so the default 2 gives "%.2f". A
     * printMaxLimit of 0 turns off the "(Copy)" marker.
     */
    private int currencyNOD = 2, printMaxLimit = 0;
    /**
     * These are overwritten each time a voucher row is found. When no row is found they keep their
     * earlier values.
     */
    private String SAQRString = "", INDEIDetails = "No", INDEIQREncryptedData = "", INDEIIRNNumber = "";


    /**
     * Reads the voucher with _id ID and fills forcheck with the full print text. It returns false
     * and shows the exception text in tvMessage if any step throws. crCompany must already be open
     * with at least one row.
     */
    private boolean creatSalesData() {
        StringBuilder printerString = new StringBuilder();
        // Cleared first so a repeated call does not add a second copy of the voucher.
        forcheck.delete(0, forcheck.length());
        try {
            // Sales Data
            Cursor crSaveSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount"
                            + ",sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,"
                            + "sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT"
                            + ",ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,"
                            + "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  "
                            + "from SalesMaster " + " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            // Sales Item Data
            Cursor crSaveItems = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc"
                    + ",sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                    + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD"
                    + ",ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            // taxSeprate decides which ledger table supplies the extra lines shown under the
            // taxable amount.
            String TableName = permissions.taxSeprate == 1 ? "SalesLedgerDetails2" : "SalesLedgerDetails";
            // "Amount>0 OR Amount<0" drops both zero and NULL amounts, because a comparison with
            // NULL is never true.
            Cursor crSaveLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TableName + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the taxable total. Column 1 also adds VAT, CESS and excise, and is used
            // for the inclusive sub total.
            Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crSaveSales != null) {
                if (crSaveSales.getCount() > 0) {
                    printerString.delete(0, printerString.length());
                    // Rewinds to the first company row, since the cursor may have been moved
                    // elsewhere.
                    crCompany.moveToPosition(0);
                    crSaveSales.moveToPosition(0);
                    // An empty SalesMode is treated as "Credit" for every later check.
                    String salesMode = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("SalesMode")).length() > 0
                            ? crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("SalesMode")) : "Credit";
                    int RecId = crSaveSales.getInt(crSaveSales.getColumnIndexOrThrow("RecId"));
                    double RecAMT = crSaveSales.getDouble(crSaveSales.getColumnIndexOrThrow("RecAMT"));
                    // The query wraps these columns in ifnull, so trim() never receives null here.
                    SAQRString = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    // Company Header
                    printerString.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printerString.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printerString.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printerString.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printerString.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String strPrt = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strPrt = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        strPrt = strPrt.trim().length() > 0 ? strPrt + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                    }
                    if (strPrt.trim().length() > 0)
                        printerString.append(StringUtils.center(strPrt, 48) + "\n");

                    strPrt = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strPrt = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        strPrt = strPrt.trim().length() > 0 ? strPrt + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                    }
                    if (strPrt.trim().length() > 0)
                        printerString.append(StringUtils.center(strPrt, 48) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        printerString.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        printerString.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printerString.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    printerString.append("\n");
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        printerString.append(StringUtils.center("INVOICE", 48) + "\n");
                    } else if (dbUtils.x4()) {
                        printerString.append(StringUtils.center("INVOICE", 48) + "\n");
                    } else {
                        if (dbUtils.W4(ID))
                            printerString.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                        else
                            printerString.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                    }

                    // Cash sale / credit sale label
                    if (dbUtils.C2() && salesMode.equals("Credit")) {
                        // Column 3 is VoucherAmount. With a linked receipt, voucher 500 and
                        // receipt 500 print "(cash sale)", while receipt 300 prints "(credit
                        // sale)".
                        if (RecId > 0 && crSaveSales.getDouble(3) <= RecAMT)
                            printerString.append(StringUtils.center("(cash sale)", 48) + "\n");
                        else
                            printerString.append(StringUtils.center("(credit sale)", 48) + "\n");
                    }

                    if (dbUtils.z1() && printMaxLimit > 0) {
                        // The marker only appears when cnt is positive and printMaxLimit is above
                        // 0.
                        int cnt = dbUtils.E3(Type, ID);
                        if (cnt > 0)
                            printerString.append(String.format("%48s", "(Copy)") + "\n");
                    }

                    printerString.append(seperator);
                    printerString.append("NO." + crSaveSales.getString(0) + "\n");
                    printerString.append(String.format("%-24s", "DATE " + crSaveSales.getString(1)));
                    printerString.append(String.format("%24s", "TIME " + crSaveSales.getString(2)) + "\n");
                    printerString.append(seperator);

                    printerString.append(String.format("%-10s", "Customer : "));
                    // For the party "Cash", the name entered on the voucher (column 14) is printed
                    // when there is one.
                    if (crSaveSales.getString(5).trim().equals("Cash") && crSaveSales.getString(14).trim().length() > 0)
                        printerString.append(crSaveSales.getString(14).trim() + "\n");
                    else
                        printerString.append(crSaveSales.getString(5) + "\n");
                    if (crSaveSales.getString(6).trim().length() > 0) {
                        printerString.append(String.format("%-10s", ""));
                        printerString.append(crSaveSales.getString(6) + "\n");
                    }
                    if (crSaveSales.getString(7).trim().length() > 0) {
                        printerString.append(String.format("%-10s", ""));
                        printerString.append(crSaveSales.getString(7) + "\n");
                    }
                    if (crSaveSales.getString(8).trim().length() > 0) {
                        printerString.append(String.format("%-10s", ""));
                        printerString.append(crSaveSales.getString(8) + "\n");
                    }


                    // Column 11 is the customer's GSTIN. Its label follows the same gstTax rule as
                    // the company line.
                    if (crSaveSales.getString(11).trim().length() > 0) {
                        printerString.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        printerString.append(crSaveSales.getString(11) + "\n");
                    }
                    printerString.append(seperator);

                    printerString.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSaveSales, ID, 10, seperator));


                    // The header has 5+43 characters on its first line and 7+6+13+5+17 on the
                    // second. Both must stay at 48 to line up with the item rows.
                    printerString.append(String.format("%-5s", "Sln"));
                    if (permissions.gstTax == 1000 || dbUtils.S4())
                        printerString.append(String.format("%-43s", "ItemName") + "\n");
                    else
                        printerString.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    if (dbUtils.L3()) {
                        printerString.append(String.format("%7s", dbUtils.K3()));
                        printerString.append(String.format("%7s", "Count") + "\n");
                    }
                    printerString.append(String.format("%7s", "Qty"));
                    String rateLabel;
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        printerString.append(String.format("%6s", "Unit"));
                        rateLabel = "Rate";
                    } else {
                        printerString.append(String.format("%6s", "Tax"));
                        rateLabel = dbUtils.I0() ? "Inc.Rate" : "Rate";
                    }
                    printerString.append(String.format("%13s", rateLabel));
                    printerString.append(String.format("%5s", "Disc"));
                    printerString.append(String.format("%17s", "Amount") + "\n");

                    if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                        printerString.append(String.format("%7s", ""));
                        printerString.append(String.format("%6s", ""));
                        printerString.append(String.format("%13s", "Inc.Rate"));
                        printerString.append(String.format("%5s", ""));
                        printerString.append(String.format("%17s", "Inc.Amount") + "\n");
                    }

                    printerString.append(seperator);

                    // Item Details Assigning
                    int sln = 0;
                    boolean hasFreeItems = false;
                    // Only rows with Qty above 0 are numbered and priced. A row that has only a
                    // free quantity appears just in the free-items block, so sln counts printed
                    // lines, not rows.
                    for (int i = 0; i < crSaveItems.getCount(); i++) {
                        crSaveItems.moveToPosition(i);
                        if (crSaveItems.getDouble(4) > 0) hasFreeItems = true;
                        if (crSaveItems.getDouble(3) > 0) {
                            ++sln;
                            printerString.append(String.format("%-5s", "" + sln)); // SNO Printer
                            if (permissions.gstTax == 1000 || dbUtils.S4())
                                printerString.append(String.format("%-43s", crSaveItems.getString(1)) + "\n");
                            else
                                printerString.append(String.format("%-43s", crSaveItems.getString(1) + "-" + crSaveItems.getString(2)) + "\n"); // Item Name Printer

                            if (dbUtils.A1() && crSaveItems.getString(24).trim().length() > 0) {
                                printerString.append(String.format("%-5s", ""));
                                printerString.append(String.format("%-43s", crSaveItems.getString(24).trim()) + "\n");
                            }

                            if (dbUtils.J3() && crSaveItems.getString(26).trim().length() > 0) {
                                // XQty and XCount are printed as raw doubles, so 2 appears as
                                // "2.0", and a zero value leaves its column empty.
                                printerString.append((crSaveItems.getDouble(27) > 0 ? String.format("%7s", crSaveItems.getDouble(27)) : "")); // Xqty
                                printerString.append((crSaveItems.getDouble(28) > 0 ? String.format("%7s", crSaveItems.getDouble(28)) : "") + "\n"); // Xcount
                            }

                            int nod = crSaveItems.getInt(22);
                            // Uses the alternate unit's decimals (ALTUNOD) when the line's unit
                            // equals SecondUnit, and MUNOD otherwise. With 3 decimals, a Qty of 2
                            // prints "2.000".
                            if (crSaveItems.getString(5).trim().equals(crSaveItems.getString(21))) {
                                nod = crSaveItems.getInt(23);
                            }

                            printerString.append(String.format("%7s", String.format("%." + nod + "f", crSaveItems.getDouble(3)))); // Qty
                            if (permissions.gstTax == 1000 || dbUtils.S4())
                                printerString.append(String.format("%6s", crSaveItems.getString(5))); // Unit
                            else
                                printerString.append(String.format("%6s", MRApplication.decimal.format(crSaveItems.getDouble(8)))); // Tax

                            double cRate = crSaveItems.getDouble(6);
                            double cTotal = crSaveItems.getDouble(17);
                            // In inclusive-rate mode the rate is IncRate. Without Rate=100,
                            // IGST=18 and CESS=0, the query gives 100+100*18/100 = 118.00.
                            if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.I0()) {
                                cRate = crSaveItems.getDouble(18);
                                // With an entered discount, Qty*IncRate would leave the discount
                                // out, so the stored inclusive total is used. Without one, Qty 3
                                // at 10.50 gives 31.50.
                                if (crSaveItems.getDouble(14) > 0)
                                    cTotal = crSaveItems.getDouble(19);
                                else
                                    cTotal = crSaveItems.getDouble(3) * cRate;
                            }
                            printerString.append(String.format("%13s", String.format("%." + currencyNOD + "f", cRate))); // Rate
                            printerString.append(String.format("%5s", "" + MRApplication.decimal.format(crSaveItems.getDouble(10)))); // Discount
                            printerString.append(String.format("%17s", String.format("%." + currencyNOD + "f", cTotal)) + "\n"); // Amount

                            if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                                // The divisor is ConvQty when RateUnit equals FirstUnit, and
                                // AConvQty otherwise.
                                double cFQty = crSaveItems.getString(35).equals(crSaveItems.getString(20)) ? crSaveItems.getDouble(31) : crSaveItems.getDouble(33);
                                // A zero quantity prints a rate of 0.0 rather than dividing by
                                // zero.
                                cRate = cFQty > 0 ? dbUtils.c5(crSaveItems.getDouble(19) / cFQty, currencyNOD) : 0.0;
                                printerString.append(String.format("%7s", ""));
                                printerString.append(String.format("%6s", ""));
                                printerString.append(String.format("%13s", String.format("%." + currencyNOD + "f", cRate)));
                                printerString.append(String.format("%5s", ""));
                                printerString.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSaveItems.getDouble(19))) + "\n"); // Inclusive amount
                            }
                        }
                    }

                    // Free Items Details Assigning
                    if (hasFreeItems) {
                        printerString.append("*Free Items\n");
                        for (int fr = 0; fr < crSaveItems.getCount(); fr++) {
                            crSaveItems.moveToPosition(fr);
                            if (crSaveItems.getDouble(4) > 0) {
                                // Free lines are marked "**" instead of numbered, show fQty in the
                                // Qty column, and leave every amount column blank.
                                printerString.append(String.format("%-5s", "**")); // SNO Printer
                                printerString.append(String.format("%-43s", crSaveItems.getString(1)) + "\n"); // Item Name Printer

                                if (dbUtils.A1() && crSaveItems.getString(24).trim().length() > 0) {
                                    printerString.append(String.format("%-5s", ""));
                                    printerString.append(String.format("%-43s", crSaveItems.getString(24).trim()) + "\n");
                                }

                                int nod = crSaveItems.getInt(22);
                                if (crSaveItems.getString(5).trim().equals(crSaveItems.getString(21))) {
                                    nod = crSaveItems.getInt(23);
                                }

                                printerString.append(String.format("%7s", String.format("%." + nod + "f", crSaveItems.getDouble(4)))); // Qty
                                printerString.append(String.format("%6s", "")); // Tax
                                printerString.append(String.format("%13s", "")); // Rate
                                printerString.append(String.format("%5s", ""));
                                printerString.append(String.format("%17s", "") + "\n"); // Amount

                            }
                        }
                    }


                    printerString.append(seperator);
                    crSaveItems.close();


                    crTotal.moveToPosition(0);

                    // Inclusive Sub Total
                    if (dbUtils.I0()) {
                        printerString.append(String.format("%-6s", ""));
                        printerString.append(String.format("%-12s", "Sub Total"));
                        printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n"); // TotalAmount
                        printerString.append(seperator);
                    }

                    // Sub Total
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        printerString.append(String.format("%-6s", ""));
                        printerString.append(String.format("%-12s", "Sub Total"));
                    } else {
                        printerString.append(String.format("%-6s", ""));
                        printerString.append(String.format("%-12s", "Taxable Amt"));
                    }
                    printerString.append(String.format("%8s", ":"));
                    printerString.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n"); // Taxable total


                    crTotal.close();

                    for (int j = 0; j < crSaveLedger.getCount(); j++) {
                        crSaveLedger.moveToPosition(j);
                        printerString.append(String.format("%-6s", ""));
                        printerString.append(String.format("%-12s", crSaveLedger.getString(0).trim()));
                        printerString.append(String.format("%8s", ":"));
                        printerString.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSaveLedger.getDouble(2))) + "\n"); // Ledger amount
                    }
                    crSaveLedger.close();

                    printerString.append(String.format("%-6s", ""));
                    printerString.append(String.format("%-12s", "Total"));
                    // The grand total is the stored VoucherAmount, not a sum of the lines printed
                    // above. Any difference between them is not shown.
                    printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSaveSales.getDouble(3))) + "\n"); // Total

                    if (dbUtils.t()) {
                        printerString.append(seperator);
                        printerString.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(crSaveSales.getDouble(3)) + "\n"); // AMount (in words)
                    }

                    // Tax Summary
                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        if (dbUtils.T0()) {
                            // Only lines with IGST above 0 are grouped, one row per CGST/SGST/IGST
                            // rate set. Tax is rounded per line before summing, so it matches the
                            // item lines. For two lines of 100.05 at 9%, each line gives 9.0045,
                            // which rounds to 9.00, for a total of 18.00. Rounding the sum instead
                            // would give 18.009, which rounds to 18.01. The tiny constant nudges
                            // values stored just below a half upwards before rounding.
                            Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.T()});
                            if (crTax != null) {
                                if (crTax.getCount() > 0) {
                                    // Each summary row is laid out as 10+19+19 = 48 characters.
                                    printerString.append(String.format(seperator));
                                    printerString.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    printerString.append(String.format("%-10s", "Tax.Par"));
                                    printerString.append(String.format("%19s", "Value"));
                                    printerString.append(String.format("%19s", "Amount") + "\n");

                                    // GST Summary Loop
                                    for (int cnt = 0; cnt < crTax.getCount(); cnt++) {
                                        crTax.moveToPosition(cnt);
                                        // GST is split into CGST and SGST rows when o1 returns
                                        // true for this party, and shown as one IGST row
                                        // otherwise. Any other tax mode prints a VAT row using the
                                        // IGST rate and amount.
                                        if (permissions.gstTax == 1) {
                                            if (dbUtils.o1(crSaveSales.getInt(4), crSaveSales.getString(5), salesMode)) {
                                                printerString.append(String.format("%-10s", "CGST@" + crTax.getDouble(1) + "%"));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");

                                                printerString.append(String.format("%-10s", "SGST@" + crTax.getDouble(2) + "%"));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                            } else {
                                                printerString.append(String.format("%-10s", "IGST@" + crTax.getDouble(6) + "%"));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            printerString.append(String.format("%-10s", "VAT@" + crTax.getDouble(6) + "%"));
                                            printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            printerString.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }
                                    }
                                }
                                crTax.close();
                            }

                        }
                    }

                    // Sales MOde Printing
                    if (!salesMode.equals("Credit")) {
                        String RMode = crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("RMode"));
                        if (RMode.length() > 0) {
                            printerString.append(String.format(seperator));
                            printerString.append(String.format("%-16s", "Payment Mode"));
                            // The stored mode "Account" is printed as "Card".
                            printerString.append(String.format("%-32s", RMode.equals("Account") ? "Card" : RMode) + "\n");

                            // Split payments are listed only for "POS", in two 16-character
                            // columns.
                            if (RMode.equals("POS")) {
                                Cursor crPayment = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPayment != null) {
                                    for (int posP = 0; posP < crPayment.getCount(); posP++) {
                                        crPayment.moveToPosition(posP);
                                        printerString.append(String.format("%-16s", crPayment.getString(0).trim()));
                                        printerString.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPayment.getDouble(1))) + "\n");
                                    }
                                    crPayment.close();
                                }
                            }


                        }
                    }


                    // LPO No , Date
                    if (dbUtils.Z0() && crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        printerString.append(String.format(seperator));
                        printerString.append("LPO NO :" + crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        printerString.append("LPO DATE :" + crSaveSales.getString(crSaveSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                    }


                    // Balance Amount Printing
                    if (dbUtils.R1()) {
                        printerString.append("\n");
                        printerString.append(String.format("%-12s", "Prev.Balance"));
                        printerString.append(String.format("%6s", ":"));

                        double cPrevBal = dbUtils.m(crSaveSales.getInt(4), Type, ID);
                        double cBalAmt = dbUtils.a(crSaveSales.getInt(4), Type, ID);

                        // Negative balances have their sign flipped and are marked DR, and
                        // positive ones are marked CR. So -250 prints "250.00 DR" and zero prints
                        // with no suffix.
                        if (cPrevBal < 0)
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cPrevBal * (-1)) + " " + getResources().getString(R.string.DR)) + "\n"); // Previous Balance
                        else if (cPrevBal > 0)
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cPrevBal) + " " + getResources().getString(R.string.CR)) + "\n"); // Previous Balance
                        else
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cPrevBal)) + "\n"); // Previous Balance

                        if (salesMode.equals("Credit")) {
                            printerString.append(String.format("%-12s", "Sales AMT"));
                            printerString.append(String.format("%6s", ":"));
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSaveSales.getDouble(3)) + " " + getResources().getString(R.string.DR)) + "\n"); // Total
                            if (RecId > 0) {
                                printerString.append(String.format("%-12s", "Rec.AMT"));
                                printerString.append(String.format("%6s", ":"));
                                printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", RecAMT) + " " + getResources().getString(R.string.CR)) + "\n"); // RecAMt
                                // In Credit mode, a receipt raises the closing figure. For
                                // example, -1000 plus a receipt of 400 gives -600, which prints
                                // "600.00 DR".
                                cBalAmt += RecAMT;
                            }
                        }
                        printerString.append(String.format("%-12s", "Balance"));
                        printerString.append(String.format("%6s", ":"));

                        if (cBalAmt < 0)
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalAmt * (-1)) + " " + getResources().getString(R.string.DR)) + "\n"); // Balance
                        else if (cBalAmt > 0)
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalAmt) + " " + getResources().getString(R.string.CR)) + "\n"); // Balance
                        else
                            printerString.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalAmt)) + "\n"); // Balance

                    }

                    // Narration
                    if (dbUtils.K1()) {
                        if (crSaveSales.getString(16).trim().length() > 0) {
                            printerString.append("\n");
                            printerString.append("Narration : " + crSaveSales.getString(16).trim());
                        }
                    }

                    String sCompAddr = dbUtils.C3("SALES", crSaveSales.getString(15));
                    if (sCompAddr.length() > 0) {
                        printerString.append("\n");
                        printerString.append(sCompAddr);
                    }


                    if (dbUtils.M2()) {
                        printerString.append("\n");
                        printerString.append(String.format("%-24s", "S.MAN :" + dbUtils.D2()));
                        printerString.append(String.format("%-24s", "R.NAME:")+ "\n");
                        printerString.append(String.format("%-24s", "Mob:" + dbUtils.E2()));
                        printerString.append(String.format("%-24s", "Mob:") + "\n");
                        printerString.append(String.format("%-24s", "SIGN:"));
                        printerString.append(String.format("%-24s", "SIGN:") + "\n");
                    }

                    if (dbUtils.e2()) {
                        printerString.append("\n");
                        // The timestamp comes from the device clock at the time of printing, not
                        // from the voucher.
                        printerString.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }


                }
                // This close is reached only when the query returned a cursor. The other cursors
                // are closed inside the row branch.
                crSaveSales.close();
            }
            // Copied only after every step succeeds. An exception leaves forcheck empty, since it
            // was cleared at the start.
            forcheck.append(printerString);
            printerString.delete(0, printerString.length());
            // Also returns true when no voucher row matched, in which case forcheck is empty.
            return true;
        } catch (Exception e) {
            // Any failure lands here, including a missing column name from getColumnIndexOrThrow.
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
