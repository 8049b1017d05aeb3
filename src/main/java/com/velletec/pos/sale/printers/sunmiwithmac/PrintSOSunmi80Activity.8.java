package com.velletec.pos.sale.printers.sunmiwithmac;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener
{
    /**
     * currencyNOD is the number of decimals for money. It is used both in the SQL round() calls
     * and as the %f precision, e.g. 2 gives "%.2f".
     */
    private int ID, currencyNOD = 2, printMaxLimit = 0;

    private Cursor crCompany = null;

    // Variable Declaration
    private String
            Type, seperator = "",SAQRString="",INDEIDetails="No",INDEIQREncryptedData="",INDEIIRNNumber="";

     private ApplicationPermissions permissions;
     private TextView tvMessage;
     /**
      * Output of creatSalesData. It holds only the most recent receipt.
      */
     StringBuilder forcheck = new StringBuilder();

    // Lays out the sales receipt text for the 48-column printer and stores it in forcheck.
    private boolean creatSalesData()
    {
        Cursor crSales = null, crItemsDetails = null, crLedgerDetails = null, crTotal = null;
        StringBuilder wlines = new StringBuilder();
        // Clearing first keeps a second build from appending to the previous receipt.
        forcheck.delete(0, forcheck.length());
        try
        {
            crSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as " +
                            "VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address," +
                            "ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});

            // IncRate is the entered rate itself when the company's InclusiveRate is 'Yes';
            // otherwise it is the rate plus IGST and CESS percent, e.g. 100 at 18 + 0 gives
            // 118.00. The tiny addend before round() lifts values stored just under a half, such
            // as 2.675 held as 2.67499..., so they round up to 2.68. currencyNOD is spliced in as
            // the rounding precision.
            crItemsDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            String LedgerType = "SalesLedgerDetails";
            if (permissions.taxSeprate == 1)
                LedgerType = "SalesLedgerDetails2";
            // Amount>0 OR Amount<0 drops zero rows and also NULL amounts, since comparisons with
            // NULL are never true. The table name comes only from the two literals above.
            crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerType + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
             int i, cnt = 0, havefreeItem = 0, j;
            String strAmountInWords = "";
            int tmpDecCount = 0;
            double ItemRate = 0, incrate = 0, ItemAmt = 0;
            if (crSales != null)
            {
                if (crSales.getCount() > 0)
                {
                    wlines.delete(0, wlines.length());
                    // crCompany must already hold at least one row. Both cursors are read from
                    // their first row only.
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    String SalesMode = "Credit";
                    // An empty SalesMode is treated as "Credit". That value later decides the
                    // cash/credit label, the payment block and the Sales AMT lines.
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        SalesMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    int RecId = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    double ReceivedAMT = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));
                    // The query wraps these columns in ifnull, so they arrive as empty strings
                    // rather than null before trim().
                    SAQRString=crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // Company columns are read by position. Columns 16 and 18 form one address
                    // line joined with a comma, e.g. "Main Rd" and "Town" give "Main Rd,Town";
                    // either one alone prints without a comma.
                    String addreess_1st_line = crCompany.getString(16).trim();
                    String addreess_2nd_line = crCompany.getString(18).trim();
                    wlines.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        wlines.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        wlines.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        wlines.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        wlines.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String strAddress = "";
                    if (addreess_1st_line.trim().length() > 0)
                        strAddress = addreess_1st_line;
                    if (addreess_2nd_line.trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress += "," + addreess_2nd_line;
                        else
                            strAddress = addreess_2nd_line;
                    if (strAddress.trim().length() > 0)
                        wlines.append(StringUtils.center(strAddress, 48) + "\n");
                    addreess_1st_line = crCompany.getString(8).trim();
                    addreess_2nd_line = crCompany.getString(9).trim();
                    strAddress = "";
                    if (addreess_1st_line.trim().length() > 0)
                        strAddress = addreess_1st_line;
                    if (addreess_2nd_line.trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress += "," + addreess_2nd_line;
                        else
                            strAddress = addreess_2nd_line;
                    if (strAddress.trim().length() > 0)
                        wlines.append(StringUtils.center(strAddress, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        wlines.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        wlines.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        wlines.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    wlines.append("\n");
                    // INVOICE is checked first. Only when neither branch applies does W4(ID)
                    // choose between TAX INVOICE and BILL OF SUPPLY for this voucher.
                    if (permissions.gstTax == 1000 || dbUtils.S4())
                    {
                        wlines.append(StringUtils.center("INVOICE", 48) + "\n");
                    } else {
                        if (dbUtils.x4())
                        {
                                wlines.append(StringUtils.center("INVOICE", 48) + "\n");
                        } else {
                            if (dbUtils.W4(ID))
                                wlines.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                            else
                                wlines.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                        }
                    }
                    if (dbUtils.C2() && SalesMode.equals("Credit"))
                    {
                        // A credit voucher is labelled a cash sale when it is linked to a receipt
                        // and VoucherAmount does not exceed the received amount, e.g. 500.00
                        // billed against 500.00 received.
                        if (RecId > 0 && crSales.getDouble(3) <= ReceivedAMT)
                            wlines.append(StringUtils.center("(cash sale)", 48) + "\n");

                        else
                            wlines.append(StringUtils.center("(credit sale)", 48) + "\n");
                    }

                    // The "(Copy)" marker is right-aligned in 48 columns and needs printMaxLimit
                    // above zero. With the default of 0 it never prints.
                    if (dbUtils.z1() && printMaxLimit > 0 && dbUtils.E3(Type, ID) > 0)
                        wlines.append(String.format("%48s", "(Copy)")+"\n");
                    wlines.append(seperator);
                    wlines.append("NO." + crSales.getString(0) + "\n");
                    wlines.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                    wlines.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");
                    wlines.append(seperator);
                    wlines.append(String.format("%-10s", "Customer : "));
                    // For the party "Cash", the name typed at entry (EnteredName) is printed
                    // instead when it is not blank.
                    wlines.append((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0 ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");
                    if (crSales.getString(6).trim().length() > 0) {
                        wlines.append(String.format("%-10s", ""));
                        wlines.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        wlines.append(String.format("%-10s", ""));
                        wlines.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        wlines.append(String.format("%-10s", ""));
                        wlines.append(crSales.getString(8) + "\n");
                    }

                    if (crSales.getString(11).trim().length() > 0) {
                        wlines.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        wlines.append(crSales.getString(11) + "\n");
                    }
                    wlines.append(seperator);
                    wlines.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSales,ID,10,seperator));
                    // Header widths add up to 48 on each row: 5 + 43 here, and 7 + 6 + 13 + 5 + 17
                    // for the figures row, matching the item lines below.
                    wlines.append(String.format("%-5s", "Sln"));
                    if (permissions.gstTax == 1000 || dbUtils.S4())
                        wlines.append(String.format("%-43s", "ItemName") + "\n");
                    else
                        wlines.append(String.format("%-43s", "ItemName-HSN") + "\n");

                    if (dbUtils.L3()) {
                        wlines.append(String.format("%7s", dbUtils.K3()));
                        wlines.append(String.format("%7s", "Count") + "\n");
                    }
                    wlines.append(String.format("%7s", "Qty"));
                    if (permissions.gstTax == 1000 || dbUtils.S4())
                        wlines.append(String.format("%6s", "Unit"));
                    else
                        wlines.append(String.format("%6s", "Tax"));

                    if (permissions.gstTax == 1000 || dbUtils.S4() || !dbUtils.I0())
                        wlines.append(String.format("%13s", "Rate"));
                    else
                        wlines.append(String.format("%13s", "Inc.Rate"));
                    wlines.append(String.format("%5s", "Disc"));
                    wlines.append(String.format("%17s", "Amount") + "\n");
                    if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                        wlines.append(String.format("%7s", ""));
                        wlines.append(String.format("%6s", ""));
                        wlines.append(String.format("%13s", "Inc.Rate"));
                        wlines.append(String.format("%5s", ""));
                        wlines.append(String.format("%17s", "Inc.Amount") + "\n");
                    }
                    wlines.append(seperator);

                    // The first pass prints only lines with Qty above zero and numbers them with
                    // cnt, so serials stay consecutive when a line carries free quantity only. A
                    // line with both Qty and fQty appears here and again under Free Items.
                    for (i = 0; i < crItemsDetails.getCount(); i++) {
                        crItemsDetails.moveToPosition(i);
                        if (crItemsDetails.getDouble(4) > 0)
                            havefreeItem = 1;
                        if (crItemsDetails.getDouble(3) > 0) {
                            cnt++;
                            wlines.append(String.format("%-5s", "" + cnt));
                            if (permissions.gstTax == 1000 || dbUtils.S4())
                                wlines.append(String.format("%-43s",crItemsDetails.getString(1) ) + "\n");
                            else
                                wlines.append(String.format("%-43s", crItemsDetails.getString(1) + "-" + crItemsDetails.getString(2)) + "\n");
                            if (dbUtils.A1() && crItemsDetails.getString(24).trim().length() > 0) {
                                wlines.append(String.format("%-5s", ""));
                                wlines.append(String.format("%-43s", crItemsDetails.getString(24).trim()) + "\n");
                            }
                            if (dbUtils.J3() && crItemsDetails.getString(26).trim().length() > 0) {
                                // XQty and XCount print only when above zero, in 7 columns each.
                                wlines.append((crItemsDetails.getDouble(27) > 0 ? String.format("%7s", crItemsDetails.getDouble(27)) : ""));
                                wlines.append((crItemsDetails.getDouble(28) > 0 ? String.format("%7s", crItemsDetails.getDouble(28)) : "") + "\n");
                            }

                            tmpDecCount = crItemsDetails.getInt(22);
                            // Quantity decimals follow the unit: MUNOD (default 3) normally,
                            // ALTUNOD when the line's Unit matches SecondUnit. So 2.5 with 3
                            // decimals prints as "  2.500" in 7 columns.
                            if (crItemsDetails.getString(5).trim().equals(crItemsDetails.getString(21)))
                                tmpDecCount = crItemsDetails.getInt(23);
                            wlines.append(String.format("%7s", String.format("%." + tmpDecCount + "f", crItemsDetails.getDouble(3))));
                            if (permissions.gstTax == 1000 || dbUtils.S4())
                                wlines.append(String.format("%6s", crItemsDetails.getString(5)));
                            else
                                wlines.append(String.format("%6s", MRApplication.decimal.format(crItemsDetails.getDouble(8))));

                            ItemRate = crItemsDetails.getDouble(6);
                            ItemAmt = crItemsDetails.getDouble(17);
                            if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.I0()) {
                                ItemRate = crItemsDetails.getDouble(18);
                                // In the inclusive-rate mode the amount comes from InTotalAmt
                                // (total plus VatAmt plus CESSAmt) whenever EnteredDisc is above
                                // zero, because Qty times the inclusive rate would leave the
                                // discount out. Without a discount it is Qty times IncRate, e.g. 3
                                // x 118.00 = 354.00.
                                ItemAmt = (crItemsDetails.getDouble(14) > 0 ? crItemsDetails.getDouble(19) : crItemsDetails.getDouble(3) * ItemRate);
                            }

                            wlines.append(String.format("%13s", String.format("%." + currencyNOD + "f", ItemRate)));

                            wlines.append(String.format("%5s", MRApplication.decimal.format(crItemsDetails.getDouble(10))));
                            wlines.append(String.format("%17s", String.format("%." + currencyNOD + "f", ItemAmt)) + "\n");

                            if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                                incrate = 0;
                                double toQty = 0;
                                // RateUnit decides the divisor: ConvQty when it equals FirstUnit,
                                // otherwise AConvQty. Both fall back to Qty in the query when
                                // null.
                                if (crItemsDetails.getString(35).equals(crItemsDetails.getString(20)))
                                    toQty = crItemsDetails.getDouble(31);
                                else
                                    toQty = crItemsDetails.getDouble(33);

                                // The inclusive per-unit rate is InTotalAmt divided by the
                                // converted quantity in the rate's unit, e.g. 354.00 / 3 = 118.00.
                                // The toQty > 0 test keeps a zero quantity from producing Infinity
                                // or NaN and leaves the rate at 0.
                                if (toQty > 0)
                                    incrate = dbUtils.c5(crItemsDetails.getDouble(19) / toQty, currencyNOD);

                                wlines.append(String.format("%7s", ""));
                                wlines.append(String.format("%6s", ""));

                                wlines.append(String.format("%13s", String.format("%." + currencyNOD + "f", incrate)));

                                wlines.append(String.format("%5s", ""));
                                wlines.append(String.format("%17s", String.format("%." + currencyNOD + "f", crItemsDetails.getDouble(19))) + "\n");
                            }
                        }
                    }
                    if (havefreeItem == 1) {
                        wlines.append("*Free Items\n");
                        for (i = 0; i < crItemsDetails.getCount(); i++) {
                            crItemsDetails.moveToPosition(i);
                            if (crItemsDetails.getDouble(4) > 0) {
                                wlines.append(String.format("%-5s", "**"));
                                wlines.append(String.format("%-43s", crItemsDetails.getString(1)) + "\n");
                                if (dbUtils.A1() && crItemsDetails.getString(24).trim().length() > 0) {
                                    wlines.append(String.format("%-5s", ""));
                                    wlines.append(String.format("%-43s", crItemsDetails.getString(24).trim()) + "\n");
                                }
                                tmpDecCount = crItemsDetails.getInt(22);
                                if (crItemsDetails.getString(5).trim().equals(crItemsDetails.getString(21)))
                                    tmpDecCount = crItemsDetails.getInt(23);
                                wlines.append(String.format("%7s", String.format("%." + tmpDecCount + "f", crItemsDetails.getDouble(4))));
                                wlines.append(String.format("%6s", ""));

                                wlines.append(String.format("%13s", ""));

                                wlines.append(String.format("%5s", ""));
                                wlines.append(String.format("%17s", "") + "\n");
                            }
                        }
                    }
                    wlines.append(seperator);

                    // The item cursor is closed only after both passes, since the free-item pass
                    // reads it again.
                    if (crItemsDetails != null)
                        crItemsDetails.close();
                    crItemsDetails = null;
                    if (crTotal != null && crTotal.getCount() > 0)
                        crTotal.moveToPosition(0);

                    if (dbUtils.I0()) {
                        wlines.append(String.format("%-6s", ""));
                        wlines.append(String.format("%-12s", "Sub Total"));
                        // This Sub Total is the tax-inclusive sum from column 1, which also adds
                        // ExciseAmt. The next row prints the pre-tax sum from column 0.
                        wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");
                        wlines.append(seperator);
                    }
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        wlines.append(String.format("%-6s", ""));
                        wlines.append(String.format("%-12s", "Sub Total"));
                    } else {
                        wlines.append(String.format("%-6s", ""));
                        wlines.append(String.format("%-12s", "Taxable Amt"));
                    }
                    // Label rows use 6 + 12 + 8 + 22 = 48 columns, the same width as the 6 + 12 +
                    // 30 used for Total.
                    wlines.append(String.format("%8s", ":"));
                    wlines.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    if (crTotal != null)
                        crTotal.close();
                    crTotal = null;

                    if (crLedgerDetails != null)
                        for (i = 0; i < crLedgerDetails.getCount(); i++) {
                            crLedgerDetails.moveToPosition(i);
                            wlines.append(String.format("%-6s", ""));
                            wlines.append(String.format("%-12s", crLedgerDetails.getString(0).trim()));
                            wlines.append(String.format("%8s", ":"));
                            wlines.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedgerDetails.getDouble(2))) + "\n");
                        }

                    if (crLedgerDetails != null)
                        crLedgerDetails.close();
                    crLedgerDetails = null;

                    wlines.append(String.format("%-6s", ""));
                    wlines.append(String.format("%-12s", "Total"));
                    // Total is the stored VoucherAmount, not a sum of the printed lines or
                    // ledgers.
                    wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");

                    if (dbUtils.t()) {
                        strAmountInWords = EnglishNumberToWords.convert(crSales.getDouble(3));
                        wlines.append(seperator);
                        wlines.append("Amount(in words) : " + dbUtils.I()+" "+strAmountInWords + "\n");
                    }

                    if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.T0()) {
                        // Only lines with IGST above zero are grouped, so zero-rated lines never
                        // reach the summary. Each distinct CGST/SGST/IGST combination gives one
                        // row, and each line's tax is rounded before it is summed.
                        Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.T()});
                        if (crTax != null) {
                            if (crTax.getCount() > 0) {

                                wlines.append(String.format(seperator));
                                wlines.append(String.format("%-16s", "TAX SUMMARY")+"\n");
                                // Tax rows use 10 + 19 + 19 = 48 columns.
                                wlines.append(String.format("%-10s", "Tax.Par"));
                                wlines.append(String.format("%19s", "Value"));
                                wlines.append(String.format("%19s", "Amount") + "\n");
                                for (int k = 0; k < crTax.getCount(); k++) {
                                    crTax.moveToPosition(k);
                                    if (permissions.gstTax == 1) {

                                        // Per slab, o1 chooses between a CGST plus SGST pair and a
                                        // single IGST row. Both use the same taxable value from
                                        // column 0.
                                        if (dbUtils.o1(crSales.getInt(4),crSales.getString(5), SalesMode))
                                        {
                                            wlines.append(String.format("%-10s", "CGST@" + crTax.getDouble(1) + "%"));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");
                                            wlines.append(String.format("%-10s", "SGST@" + crTax.getDouble(2) + "%"));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                        } else
                                        {
                                            wlines.append(String.format("%-10s", "IGST@" + crTax.getDouble(6) + "%"));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }
                                    } else
                                    {
                                        // Outside GST the IGST rate and igstTot are printed under
                                        // a VAT label.
                                        wlines.append(String.format("%-10s", "VAT@" + crTax.getDouble(6) + "%"));
                                        wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                        wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                    }
                                }

                            }
                            crTax.close();
                            crTax = null;
                        }
                    }

                    if (!SalesMode.equals("Credit"))
                    {
                        String RMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                        if (RMode.length() > 0) {
                            wlines.append(String.format(seperator));
                            wlines.append(String.format("%-16s", "Payment Mode"));
                            // The stored mode "Account" is printed as "Card".
                            wlines.append(String.format("%-32s", (RMode.equals("Account") ? "Card" : RMode)) + "\n");
                            // Only the "POS" mode lists its split payments, each row in 16 + 16
                            // columns.
                            if (RMode.equals("POS"))
                            {
                                Cursor crPayments = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPayments != null)
                                {
                                    for (j = 0; j < crPayments.getCount(); j++)
                                    {
                                        crPayments.moveToPosition(j);
                                        wlines.append(String.format("%-16s", crPayments.getString(0).trim()));
                                        wlines.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPayments.getDouble(1))) + "\n");
                                    }
                                    crPayments.close();
                                }
                                crPayments = null;
                            }
                        }
                    }

                    if (dbUtils.Z0() && crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        wlines.append(String.format(seperator));
                        wlines.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        wlines.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                    }

                    if (dbUtils.R1())
                    {
                        double paidamt = 0, pendingamt = 0;
                        wlines.append("\n");
                        wlines.append(String.format("%-12s", "Prev.Balance"));
                        wlines.append(String.format("%6s", ":"));
                        paidamt = dbUtils.m(crSales.getInt(4), Type, ID);
                        pendingamt = dbUtils.a(crSales.getInt(4), Type, ID);
                        // The sign picks which resource string follows the amount. Negative values
                        // print as their magnitude, e.g. -250.00 prints as 250.00.
                        if (paidamt < 0)
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", (paidamt * -1)) + " " + getResources().getString(2131886906) + "") + "\n");
                        else if (paidamt > 0)
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", paidamt) + " " + getResources().getString(2131886905)) + "\n");
                        else
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", paidamt) + "") + "\n");
                        if (SalesMode.equals("Credit"))
                        {
                            wlines.append(String.format("%-12s", "Sales AMT"));
                            wlines.append(String.format("%6s", ":"));
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(2131886906) + "") + "\n");
                            if (RecId > 0)
                            {
                                wlines.append(String.format("%-12s", "Rec.AMT"));
                                wlines.append(String.format("%6s", ":"));
                                wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", ReceivedAMT) + " " + getResources().getString(2131886905)) + "\n");
                                // The received amount is added to the pending figure before
                                // Balance is printed.
                                pendingamt = pendingamt + ReceivedAMT;
                            }
                        }
                        wlines.append(String.format("%-12s", "Balance"));
                        wlines.append(String.format("%6s", ":"));
                        if (pendingamt < 0)
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", (pendingamt * -1)) + " " + getResources().getString(2131886906) + "") + "\n");
                        else if (pendingamt > 0)
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", pendingamt) + " " + getResources().getString(2131886905)) + "\n");
                        else
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", pendingamt) + "") + "\n");
                    }
                    if (dbUtils.K1() && crSales.getString(16).trim().length() > 0) {
                        wlines.append("\n");
                        wlines.append("Narration : " + crSales.getString(16).trim());
                    }
                    String invTitle = dbUtils.C3("SALES",crSales.getString(15));
                    if(invTitle.length()>0) {
                        wlines.append("\n");
                        wlines.append(invTitle);
                    }
                    if (dbUtils.M2()) {
                        wlines.append("\n");
                        wlines.append(String.format("%-24s", "S.MAN :" + dbUtils.D2()));
                        wlines.append(String.format("%-24s", "R.NAME:") + "\n");
                        wlines.append(String.format("%-24s", "Mob:" + dbUtils.E2()));
                        wlines.append(String.format("%-24s", "Mob:") + "\n");
                        wlines.append(String.format("%-24s", "SIGN:"));
                        wlines.append(String.format("%-24s", "SIGN:") + "\n");
                    }


                    if (dbUtils.e2()) {
                        Calendar c = Calendar.getInstance();
                        String strDate = MRApplication.dateFormat.format(c.getTime());
                        wlines.append("\n");
                        wlines.append("Printed on " + strDate + "\n");
                    }
                }
                crSales.close();
                crSales = null;
            }
            // forcheck is filled only here, after the whole text is built, so a failure part way
            // leaves it empty. When no sales row matches, it stays empty and true is still
            // returned.
            forcheck.append(wlines);
            wlines.delete(0, wlines.length());
            wlines = null;
            return true;
        }
        catch (Exception ex)
        {
            // Any exception, such as a missing company row or a null column, ends the build, shows
            // the message and returns false.
            tvMessage.setText(ex.toString());
            return false;
        }

    }

}
