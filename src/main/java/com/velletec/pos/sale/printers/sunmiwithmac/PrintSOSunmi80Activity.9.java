package com.velletec.pos.sale.printers.sunmiwithmac;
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
 * Activity that lays out a sales receipt as plain text, 48 characters per line. Column widths in
 * each row are chosen to add up to 48, for example 10+11+13+5+9 in the item row and 6+12+8+22 in
 * the summary rows. Any widened column must be matched by narrowing another.
 */
public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {
    private int ID;
    private String Type;
    private TextView tvMessage;
    private int printMaxLimit = 0;
    private ApplicationPermissions permissions;
    /**
     * Decimal places for money. It is spliced both into SQL round() calls and into "%.Nf" format
     * patterns, so it must be a non-negative integer. With 2 the pattern is "%.2f" and 12.5 prints
     * as "12.50".
     */
    private int currencyNOD = 2;
    /**
     * Must already hold at least one row before a receipt is built. Its columns are read by
     * position (3 to 18 and 39), so their order in the company query matters.
     */
    private Cursor crCompany = null;
    /**
     * Appended verbatim between sections, so any line break has to be part of the string itself.
     */
    private String seperator = "";
    private String SAQRString = "";
    /**
     * Defaults to "No", the same value the sales query substitutes for NULL. These four fields
     * keep their defaults when no sales row is found.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    /**
     * Output buffer. It is cleared at the start of every build, so it only ever holds the latest
     * receipt.
     */
    StringBuilder forcheck = new StringBuilder();

    /*
     * Builds the printable sales receipt text (company header, customer block,
     * item table, totals, tax summary and payment details) into forcheck.
     */
    private boolean creatSalesDataUAEFormat() {
        StringBuilder itemsList = new StringBuilder();

        // Cleared before the try block. On an exception, or when no sales row exists, it is left
        // empty.
        forcheck.delete(0, forcheck.length());
        try {
            // Columns are read both by name and by position (0 to 8, 11, 14 to 16). New columns
            // must go at the end, or positional reads shift. The LEFT JOIN keeps sales without a
            // receipt; for those, RecId and RecAMT come back as 0. Party falls back from
            // MailingName only when MailingName is an empty string.
            Cursor crSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," + "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," + "sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party," + "ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3," + "sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData," + "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as " + "INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData, ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId" + " where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // Read by position (1, 3 to 7, 11, 17, 19, 24 to 28), so keep the column order. The
            // tiny +0.00000000000009 nudges values stored just under a half, so round() goes up.
            // IncRate is the tax-inclusive rate. For a non-inclusive rate of 100 with IGST 5 and
            // CESS 0, it is 105.00.
            String salesQuery = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate," + "sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE " + "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName," + (dbUtils.H1() ? "sd.XBarcode" : "im.ItemCode") + ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
                    + " ifnull(ConvQty,Qty) as ConvQty, ifnull(FConvQty,fQty) as FConvQty, ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," + "ifnull(RateUnit,sd.Unit) as RateUnit " + " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " + " LEFT JOIN ItemMaster im ON " + "sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";

            Cursor crSalesItems = db.rawQuery(salesQuery, new String[]{String.valueOf(ID)});

            Cursor crSalesLedger;
            String tableName = "SalesLedgerDetails";

            if (permissions.taxSeprate == 1) {
                tableName = "SalesLedgerDetails2";
            }

            // Skips zero-amount ledger rows. NULL amounts also fail both comparisons.
            crSalesLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tableName + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            // Column 0 is the taxable total. Column 1 also includes VAT, CESS and excise.
            Cursor crSalesItemTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal "
                    + " from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crSales != null) {
                // When the sales query returns no rows, nothing is appended and the method still
                // returns true with an empty buffer.
                if (crSales.getCount() > 0) {
                    int recid;
                    String salesmode;
                    double amountReceived;
                    itemsList.delete(0, itemsList.length());
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    // An empty SalesMode is treated as a credit sale throughout the rest of the
                    // layout.
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        salesmode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        salesmode = "Credit";
                    }

                    recid = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    amountReceived = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));

                    SAQRString = crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    itemsList.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0) {
                        itemsList.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        itemsList.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        itemsList.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        itemsList.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }
                    String strAddr = "";

                    // Joins company columns 16 and 18 with a comma and skips empty parts. "A" and
                    // "B" give "A,B"; a lone "A" gives "A" with no comma.
                    if (crCompany.getString(16).trim().length() > 0) {
                        strAddr = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strAddr.trim().length() > 0) {
                            strAddr = strAddr + "," + crCompany.getString(18).trim();
                        } else {
                            strAddr = crCompany.getString(18).trim();
                        }
                    }

                    if (strAddr.trim().length() > 0) {
                        itemsList.append(StringUtils.center(strAddr, 48) + "\n");
                    }

                    strAddr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        strAddr = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strAddr.trim().length() > 0) {
                            strAddr = strAddr + "," + crCompany.getString(9).trim();
                        } else {
                            strAddr = crCompany.getString(9).trim();
                        }
                    }
                    if (strAddr.trim().length() > 0) {
                        itemsList.append(StringUtils.center(strAddr, 48) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        itemsList.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        itemsList.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            itemsList.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }

                    itemsList.append("\n");

                    // The same gstTax == 1000 / S4() test also chooses "Sub Total" over "Taxable
                    // Amt" and suppresses the tax summary. Keep the three places consistent.
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        itemsList.append(StringUtils.center("INVOICE", 48) + "\n");

                    } else if (!dbUtils.x4()) {

                        if (dbUtils.W4(ID)) {
                            itemsList.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                        } else {
                            itemsList.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                        }
                    } else {
                        itemsList.append(StringUtils.center("INVOICE", 48) + "\n");
                    }

                    if (dbUtils.C2()) {
                        if (salesmode.equals("Credit")) {

                            // A credit sale whose linked receipt covers the full voucher amount is
                            // labelled as a cash sale. Voucher 100 with 100 received prints "(cash
                            // sale)"; 99 received prints "(credit sale)".
                            if (recid > 0 && crSales.getDouble(3) <= amountReceived) {
                                itemsList.append(StringUtils.center("(cash sale)", 48) + "\n");
                            } else {
                                itemsList.append(StringUtils.center("(credit sale)", 48) + "\n");
                            }
                        }
                    }

                    if (dbUtils.z1()) {
                        if(printMaxLimit>0) {
                            // The copy marker appears only when a print limit is set and E3
                            // reports an earlier print of this voucher.
                            if (dbUtils.E3(Type, ID) > 0) {
                                itemsList.append(String.format("%48s", "(Copy)") + "\n");
                            }
                        }
                    }

                    itemsList.append(seperator);

                    itemsList.append("NO." + crSales.getString(0) + "\n");
                    itemsList.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                    itemsList.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");


                    itemsList.append(seperator);

                    itemsList.append(String.format("%-10s", "Customer : "));
                    // For the walk-in "Cash" party, the name typed at entry (column 14) is printed
                    // instead, if one was given.
                    itemsList.append((crSales.getString(5).trim().equals("Cash")) && crSales.getString(14).trim().length() > 0 ? crSales.getString(14).trim() : crSales.getString(5));
                    itemsList.append("\n");
                    if (crSales.getString(6).trim().length() > 0) {
                        // Continuation lines are indented 10 spaces under the customer name.
                        itemsList.append(String.format("%-10s", ""));
                        itemsList.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        itemsList.append(String.format("%-10s", ""));
                        itemsList.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        itemsList.append(String.format("%-10s", ""));
                        itemsList.append(crSales.getString(8) + "\n");
                    }

                    if (crSales.getString(11).trim().length() > 0) {
                        itemsList.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        itemsList.append(crSales.getString(11) + "\n");
                    }
                    itemsList.append(seperator);
                    itemsList.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSales,ID,10,seperator));
                    itemsList.append(String.format("%-5s", "Sln"));
                    itemsList.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    if (dbUtils.L3()) {
                        itemsList.append(String.format("%10s", dbUtils.K3()));
                        itemsList.append(String.format("%10s", "Count") + "\n");
                    }
                    itemsList.append(String.format("%10s", "Qty"));
                    itemsList.append(String.format("%11s", "Rate"));

                    itemsList.append(String.format("%13s", "Gross AMT"));
                    itemsList.append(String.format("%5s", "Tax%"));
                    itemsList.append(String.format("%9s", "TaxAMT") + "\n");

                    itemsList.append(String.format("%48s", "Total") + "\n");

                    itemsList.append(seperator);
                    int fCount = 0;

                    boolean isFreeAvailable = false;

                    // The first pass prints only rows with a billed quantity. Serial numbers count
                    // those rows only, so they stay contiguous when rows carry free quantity
                    // alone. Any row with free quantity sends it to the second pass as well.
                    for (int i = 0; i < crSalesItems.getCount(); i++) {
                        crSalesItems.moveToPosition(i);
                        if (crSalesItems.getDouble(4) > 0) {
                            isFreeAvailable = true;
                        }
                        if (crSalesItems.getDouble(3) > 0) {
                            fCount = fCount + 1;
                            double taxAmt;
                            taxAmt = crSalesItems.getDouble(11);

                            itemsList.append(String.format("%-5s", "" + fCount));
                            // %-43s pads but never truncates. A longer name-barcode string runs
                            // past 48 characters and wraps on paper.
                            itemsList.append(String.format("%-43s", crSalesItems.getString(1) + "-" + crSalesItems.getString(25)) + "\n");
                            if (dbUtils.A1() && crSalesItems.getString(24).trim().length() > 0) {
                                itemsList.append(String.format("%-5s", ""));
                                itemsList.append(String.format("%-43s", crSalesItems.getString(24).trim()) + "\n");
                            }
                            if (dbUtils.J3()) {
                                if (crSalesItems.getString(26).trim().length() > 0) {
                                    // XQty and XCount fill the two 10-wide columns under the L3()
                                    // header. The row is printed only when XField is non-empty.
                                    itemsList.append(crSalesItems.getDouble(27) > 0 ? String.format("%10s", crSalesItems.getDouble(27)) : "");
                                    itemsList.append(crSalesItems.getDouble(28) > 0 ? String.format("%10s", crSalesItems.getDouble(28)) + "\n" : "\n");
                                }
                            }

                            itemsList.append(String.format("%10s", MRApplication.decimal.format(crSalesItems.getDouble(3)) + " " + crSalesItems.getString(5)));
                            double rate = 0;
                            double totalamount = 0;


                            rate = crSalesItems.getDouble(6);
                            totalamount = crSalesItems.getDouble(17);

                            itemsList.append(String.format("%11s", String.format("%." + currencyNOD + "f", rate)));
                            itemsList.append(String.format("%13s", String.format("%." + currencyNOD + "f", totalamount)));
                            itemsList.append(String.format("%5s", MRApplication.decimal.format(crSalesItems.getDouble(7))));
                            itemsList.append(String.format("%9s", String.format("%." + currencyNOD + "f", taxAmt)) + "\n");
                            // The right-aligned line under each item is the tax-inclusive line
                            // total (column 19).
                            itemsList.append(String.format("%48s", String.format("%." + currencyNOD + "f", crSalesItems.getDouble(19))) + "\n");
                        }
                    }
                    // Free items are listed without prices. The blank padding keeps the row at the
                    // full 48 characters.
                    if (isFreeAvailable) {
                        itemsList.append("*Free Items\n");
                        for (int i = 0; i < crSalesItems.getCount(); i++) {
                            crSalesItems.moveToPosition(i);
                            if (crSalesItems.getDouble(4) > 0) {
                                itemsList.append(String.format("%-5s", "**"));
                                itemsList.append(String.format("%-43s", crSalesItems.getString(1)) + "\n");
                                if (dbUtils.A1() && crSalesItems.getString(24).trim().length() > 0) {
                                    itemsList.append(String.format("%-5s", ""));
                                    itemsList.append(String.format("%-43s", crSalesItems.getString(24).trim()) + "\n");
                                }
                                itemsList.append(String.format("%10s", MRApplication.decimal.format(crSalesItems.getDouble(4)) + " " + crSalesItems.getString(5)));

                                itemsList.append(String.format("%11s", ""));
                                itemsList.append(String.format("%13s", ""));
                                itemsList.append(String.format("%5s", ""));
                                itemsList.append(String.format("%9s", "") + "\n");

                            }

                        }

                    }

                    itemsList.append(seperator);
                    // Closed only after both passes, since the free-item pass re-reads the same
                    // cursor.
                    crSalesItems.close();

                    crSalesItemTotal.moveToPosition(0);

                    // Sub Total here is the tax-inclusive sum (column 1), unlike the line below,
                    // which uses the taxable sum (column 0).
                    if (dbUtils.I0()) {
                        itemsList.append(String.format("%-6s", ""));
                        itemsList.append(String.format("%-12s", "Sub Total"));
                        itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSalesItemTotal.getDouble(1))) + "\n");
                        itemsList.append(seperator);
                    }
                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        itemsList.append(String.format("%-6s", ""));
                        itemsList.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        itemsList.append(String.format("%-6s", ""));
                        itemsList.append(String.format("%-12s", "Sub Total"));
                    }
                    itemsList.append(String.format("%8s", ":"));
                    itemsList.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesItemTotal.getDouble(0))) + "\n");
                    crSalesItemTotal.close();

                    for (int i = 0; i < crSalesLedger.getCount(); i++) {
                        crSalesLedger.moveToPosition(i);
                        itemsList.append(String.format("%-6s", ""));
                        itemsList.append(String.format("%-12s", crSalesLedger.getString(0).trim()));
                        itemsList.append(String.format("%8s", ":"));
                        itemsList.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLedger.getDouble(2))) + "\n");
                    }
                    crSalesLedger.close();
                    itemsList.append(String.format("%-6s", ""));
                    itemsList.append(String.format("%-12s", "Total"));
                    // Total is the stored voucher amount, not a sum of the lines above it.
                    itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");

                    if (dbUtils.t()) {
                        itemsList.append(seperator);
                        itemsList.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(crSales.getDouble(3)) + "\n");
                    }
                    if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.T0()) {

                        // Tax is rounded per line and then summed, so the summary can differ from
                        // the tax on the grouped value. Two lines of 0.10 at 5% give 0.01 each, a
                        // summary of 0.02, where 0.20 at 5% rounds to 0.01. Only rows with IGST >
                        // 0 appear, grouped by rate.
                        Cursor taCr = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,"
                                + "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST"
                                + " from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.T()});
                        if (taCr != null) {
                            if (taCr.getCount() > 0) {

                                itemsList.append(String.format(seperator));
                                itemsList.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                itemsList.append(String.format("%-10s", "Tax.Par"));
                                itemsList.append(String.format("%19s", "Value"));
                                itemsList.append(String.format("%19s", "Amount") + "\n");

                                for (int i = 0; i < taCr.getCount(); i++) {
                                    taCr.moveToPosition(i);
                                    if (permissions.gstTax == 1) {
                                        // o1 picks a CGST/SGST split or a single IGST line. In the
                                        // split case, both lines repeat the full taxable value in
                                        // the Value column.
                                        if (dbUtils.o1(crSales.getInt(4), crSales.getString(5), salesmode)) {
                                            itemsList.append(String.format("%-10s", "CGST@" + taCr.getDouble(1) + "%"));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(0))));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(3))) + "\n");

                                            itemsList.append(String.format("%-10s", "SGST@" + taCr.getDouble(2) + "%"));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(0))));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(4))) + "\n");
                                        } else {
                                            itemsList.append(String.format("%-10s", "IGST@" + taCr.getDouble(6) + "%"));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(0))));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(5))) + "\n");
                                        }
                                    } else {
                                        // Outside GST, the VAT line takes its rate and amount from
                                        // the IGST columns (6 and 5).
                                        itemsList.append(String.format("%-10s", "VAT@" + taCr.getDouble(6) + "%"));
                                        itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(0))));
                                        itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(5))) + "\n");
                                    }
                                }
                            }
                            taCr.close();
                        }
                    }

                    // Payment details are printed only for non-credit sales, and only when a
                    // receipt mode is recorded.
                    if (!salesmode.equals("Credit")) {
                        String paymodeStr;
                        paymodeStr = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));

                        if (paymodeStr.length() > 0) {
                            itemsList.append(String.format(seperator));
                            itemsList.append(String.format("%-16s", "Payment Mode"));
                            itemsList.append(String.format("%-32s", paymodeStr.equals("Account") ? "Card" : paymodeStr) + "\n");

                            // POS sales list each split payment from SalesPaymentModeDetails under
                            // the mode line.
                            if (paymodeStr.equals("POS")) {
                                Cursor crPaymodes = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails " + "WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPaymodes != null) {
                                    for (int j = 0; j < crPaymodes.getCount(); j++) {
                                        crPaymodes.moveToPosition(j);
                                        itemsList.append(String.format("%-16s", crPaymodes.getString(0).trim()));
                                        itemsList.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPaymodes.getDouble(1))) + "\n");

                                    }
                                    crPaymodes.close();
                                }

                            }
                        }
                    }
                    if (dbUtils.Z0()) {
                        if (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {

                            itemsList.append(String.format(seperator));
                            itemsList.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            itemsList.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }
                    if (dbUtils.R1()) {
                        double prevOutstanding = 0, currentOutstanding = 0;

                        itemsList.append("\n");
                        itemsList.append(String.format("%-12s", "Prev.Balance"));
                        itemsList.append(String.format("%6s", ":"));
                        prevOutstanding = dbUtils.m(crSales.getInt(4), Type, ID);
                        currentOutstanding = dbUtils.a(crSales.getInt(4), Type, ID);
                        // A negative balance is printed as its absolute value marked Outstanding,
                        // and a positive one is marked Advance. -250 prints "250.00 Outstanding".
                        if (prevOutstanding < 0) {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevOutstanding * (-1)) + " " + getResources().getString(R.string.Outstanding)) + "\n");

                        } else if (prevOutstanding > 0) {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevOutstanding) + " " + getResources().getString(R.string.Advance)) + "\n");

                        } else {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevOutstanding)) + "\n");
                        }
                        if (salesmode.equals("Credit")) {

                            itemsList.append(String.format("%-12s", "Sales AMT"));
                            itemsList.append(String.format("%6s", ":"));
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(R.string.Outstanding)) + "\n");
                            if (recid > 0) {
                                itemsList.append(String.format("%-12s", "Rec.AMT"));
                                itemsList.append(String.format("%6s", ":"));
                                itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", amountReceived) + " " + getResources().getString(R.string.Advance)) + "\n");
                                // For a credit sale with a linked receipt, the received amount is
                                // added to the balance before it is printed.
                                currentOutstanding = currentOutstanding + amountReceived;

                            }
                        }

                        itemsList.append(String.format("%-12s", "Balance"));
                        itemsList.append(String.format("%6s", ":"));
                        if (currentOutstanding < 0) {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", currentOutstanding * (-1)) + " " + getResources().getString(R.string.Outstanding)) + "\n");

                        } else if (currentOutstanding > 0) {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", currentOutstanding) + " " + getResources().getString(R.string.Advance)) + "\n");

                        } else {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", currentOutstanding)) + "\n");
                        }

                    }

                    if (dbUtils.K1()) {
                        if (crSales.getString(16).trim().length() > 0) {
                            itemsList.append("\n");
                            // No trailing line break, so whatever follows starts on the same line
                            // unless it adds its own.
                            itemsList.append("Narration : " + crSales.getString(16).trim());
                        }
                    }
                    // Looks up the message by the voucher type (column 15).
                    String taxmessage = dbUtils.C3("SALES", crSales.getString(15));
                    if (taxmessage.length() > 0) {
                        itemsList.append("\n");
                        itemsList.append(taxmessage);
                    }
                    if (dbUtils.M2()) {
                        itemsList.append("\n");
                        itemsList.append(String.format("%-24s", "S.MAN :" + dbUtils.D2()));
                        itemsList.append(String.format("%-24s", "R.NAME:") + "\n");
                        itemsList.append(String.format("%-24s", "Mob:" + dbUtils.E2()));
                        itemsList.append(String.format("%-24s", "Mob:") + "\n");
                        itemsList.append(String.format("%-24s", "SIGN:"));
                        itemsList.append(String.format("%-24s", "SIGN:") + "\n");
                    }
                    if (dbUtils.e2()) {
                        itemsList.append("\n");
                        itemsList.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crSales.close();
            }

            forcheck.append(itemsList);
            itemsList.delete(0, itemsList.length());
            return true;
        } catch (Exception ex) {
            // On any failure, the exception text is shown on screen, and the caller gets false
            // with an empty buffer.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
