package com.velletec.pos.sale.printers.sunmi;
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

public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {

    /**
     * Set from SAQREncryptedData, trimmed; it stays in this field and is not added to the receipt
     * text.
     */
    private String SAQRString = "";

    /**
     * Holds the finished receipt text from the last successful build.
     */
    StringBuilder forcheck = new StringBuilder();

    private ApplicationPermissions permissions;


    private String seperator = "";
    private Cursor crCompany = null;

    private TextView tvMessage;

    /**
     * Number of decimals used both in the SQL round() calls and in every money format. It is
     * concatenated into SQL text, so it must stay an int.
     */
    private int currencyNOD = 2;

    private int printMaxLimit = 0, ID;
    private String Type;

    // Builds the 48-column receipt text of the sale into forcheck.
    private boolean creatSalesData() {
        StringBuilder stringBuilder = new StringBuilder();
        // Cleared first, so a failed build leaves forcheck empty rather than holding the previous
        // receipt.
        forcheck.delete(0, forcheck.length());

        try {
            // Party falls back to Party when MailingName is empty. Null addresses, RMode, LPO
            // fields and SAQREncryptedData become '', so the trim() calls below see a string, and
            // RecAMT is 0 when no receipt is linked. Columns are also read by position (3
            // VoucherAmount, 4 PartyID, 5 Party, 6-8 addresses, 11 GSTIN, 14 EnteredName, 15
            // VchType, 16 Narration).
            Cursor cursor = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});

            // Adding 0.00000000000009 before round() pushes values stored just under a half-step
            // up to it. For example, 2.675 is held as 2.67499999… and would round to 2.67; with
            // the nudge it rounds to 2.68. IncRate takes enteredRate as is when InclusiveRate is
            // 'Yes'; otherwise it adds IGST+CESS percent, so rate 100 with IGST 5 and CESS 1 gives
            // 106.00. Columns are read by position below (3 Qty, 4 fQty, 5 Unit, 17 total, 18
            // IncRate, 19 InTotalAmt, 21 SecondUnit, 22/23 decimals, 24 LItemName, 26-28 X fields,
            // 31/33 conversion quantities, 35 RateUnit), so the select list must keep this order.
            Cursor cursor1 = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});

            String TableName;
            if (permissions.taxSeprate == 1)
                TableName = "SalesLedgerDetails2";
            else
                TableName = "SalesLedgerDetails";

            // The Amount condition drops zero and null rows, so only ledgers that change the bill
            // are printed.
            Cursor cursor2 = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TableName + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            // Column 0 is the pre-tax line total; IncTotal adds VAT, CESS and excise amounts.
            // Being an aggregate, this query returns exactly one row.
            Cursor cursor3 = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            // With no master row nothing is appended, yet the method still returns true with an
            // empty forcheck.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    stringBuilder.delete(0, stringBuilder.length());

                    // crCompany must already hold at least one row. Its columns are read by
                    // position: 3 is the first heading line, 7 is printed after "PIN", 12 as
                    // GSTIN/TRN and 39 as the excise number.
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);

                    String SalesMode;
                    int recId;
                    double recamount;

                    // An empty SalesMode counts as Credit. That drives the cash/credit label,
                    // hides the payment block and adds the sales and receipt rows to the balance
                    // section.
                    if (cursor.getString(cursor.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        SalesMode = cursor.getString(cursor.getColumnIndexOrThrow("SalesMode"));
                    else
                        SalesMode = "Credit";

                    recId = cursor.getInt(cursor.getColumnIndexOrThrow("RecId"));
                    recamount = cursor.getDouble(cursor.getColumnIndexOrThrow("RecAMT"));

                    SAQRString = cursor.getString(cursor.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(5), 48) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(6), 48) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    // Joins two optional company fields with a comma and skips empty parts: "A"
                    // and "B" give "A,B", and only "B" gives "B".
                    String finalAddress = "";

                    if (crCompany.getString(16).trim().length() > 0) {
                        finalAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (finalAddress.trim().length() > 0)
                            finalAddress += "," + crCompany.getString(18).trim();
                        else
                            finalAddress = crCompany.getString(18).trim();
                    }

                    if (finalAddress.trim().length() > 0) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(finalAddress, 48) + "\n");
                    }


                    finalAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        finalAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (finalAddress.trim().length() > 0)
                            finalAddress += "," + crCompany.getString(9).trim();
                        else
                            finalAddress = crCompany.getString(9).trim();
                    }

                    if (finalAddress.trim().length() > 0) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(finalAddress, 48) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // gstTax 1 labels the number GSTIN; any other value labels it TRN.
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }

                    stringBuilder.append("\n");
                    // The condition gstTax == 1000 || S4() recurs throughout. When it holds, the
                    // receipt is titled INVOICE and uses a Unit column instead of Tax, has no HSN,
                    // no inclusive-rate line and no tax summary.
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("INVOICE", 48) + "\n");
                    } else if (dbUtils.x4()) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("INVOICE", 48) + "\n");
                    } else {
                        if (dbUtils.W4(ID)) {
                            stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("TAX INVOICE", 48) + "\n");
                        } else {
                            stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                        }
                    }

                    if (dbUtils.C2()) {
                        if (SalesMode.equals("Credit")) {

                            // A credit sale whose linked receipt covers the whole voucher amount
                            // is labelled a cash sale. Amount 500 with a receipt of 500 prints
                            // "(cash sale)"; a receipt of 300 prints "(credit sale)".
                            if (recId > 0 && cursor.getDouble(3) <= recamount) {
                                stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("(cash sale)", 48) + "\n");
                            } else {
                                stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("(credit sale)", 48) + "\n");
                            }
                        }
                    }

                    // "(Copy)" is right-aligned to column 48 and printed only when all three
                    // conditions hold.
                    if (dbUtils.z1() && printMaxLimit > 0 && dbUtils.E3(Type, ID) > 0) {
                        stringBuilder.append("" + String.format("%48s", "(Copy)") + "\n");
                    }

                    stringBuilder.append(seperator);

                    stringBuilder.append("NO." + cursor.getString(0) + "\n");

                    // DATE is left-aligned in 24 columns and TIME right-aligned in 24, so together
                    // they fill one 48-column line.
                    stringBuilder.append(String.format("%-24s", "DATE " + cursor.getString(1)));

                    stringBuilder.append(String.format("%24s", "TIME " + cursor.getString(2)) + "\n");

                    stringBuilder.append(seperator);

                    stringBuilder.append(String.format("%-10s", "Customer : "));

                    // A party named "Cash" is printed under the entered name when one exists.
                    stringBuilder.append((cursor.getString(5).trim().equals("Cash") && cursor.getString(14).trim().length() > 0 ? cursor.getString(14).trim() : cursor.getString(5)) + "\n");

                    if (cursor.getString(6).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));

                        stringBuilder.append(cursor.getString(6) + "\n");
                    }
                    if (cursor.getString(7).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));

                        stringBuilder.append(cursor.getString(7) + "\n");
                    }
                    if (cursor.getString(8).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));

                        stringBuilder.append(cursor.getString(8) + "\n");
                    }
                    if (cursor.getString(11).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));

                        stringBuilder.append(cursor.getString(11) + "\n");
                    }

                    stringBuilder.append(seperator);


                    // The width of 10 matches the label column used for the customer lines above.
                    stringBuilder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, cursor, ID, 10, seperator));


                    // Every row must add up to 48 columns. The name row is 5+43, and the figures
                    // row is 7+6+13+5+17. Widening one column means narrowing another.
                    stringBuilder.append(String.format("%-5s", "Sln"));

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        stringBuilder.append(String.format("%-43s", "ItemName") + "\n");
                    } else {
                        stringBuilder.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    }

                    if (dbUtils.L3()) {
                        stringBuilder.append(String.format("%7s", dbUtils.K3()));

                        stringBuilder.append(String.format("%7s", "Count") + "\n");
                    }

                    stringBuilder.append(String.format("%7s", "Qty"));

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        stringBuilder.append(String.format("%6s", "Unit"));

                        stringBuilder.append(String.format("%13s", "Rate"));
                    } else {
                        stringBuilder.append(String.format("%6s", "Tax"));

                        String RateText = "Rate";
                        if (dbUtils.I0()) {
                            RateText = "Inc.Rate";
                        }

                        stringBuilder.append(String.format("%13s", RateText));
                    }

                    stringBuilder.append(String.format("%5s", "Disc"));
                    stringBuilder.append(String.format("%17s", "Amount") + "\n");


                    // Adds a second heading row for inclusive rate and amount, matching the extra
                    // line printed per item.
                    if (dbUtils.g2()) {
                        if (!(permissions.gstTax == 1000 || dbUtils.S4())) {
                            stringBuilder.append(String.format("%7s", ""));
                            stringBuilder.append(String.format("%6s", ""));
                            stringBuilder.append(String.format("%13s", "Inc.Rate"));
                            stringBuilder.append(String.format("%5s", ""));
                            stringBuilder.append(String.format("%17s", "Inc.Amount") + "\n");
                        }
                    }

                    stringBuilder.append(seperator);

                    boolean boolFree = false;
                    int j = 0;

                    for (int i1 = 0; i1 < cursor1.getCount(); ++i1) {
                        cursor1.moveToPosition(i1);

                        // A line with only free quantity is never numbered in the main list; it
                        // appears only under Free Items. A line with both quantities appears in
                        // both places.
                        if (cursor1.getDouble(4) > 0) {
                            boolFree = true;
                        }

                        // j counts only printed lines, so serial numbers stay consecutive when
                        // lines are skipped.
                        if (cursor1.getDouble(3) > 0) {
                            ++j;
                            stringBuilder.append(String.format("%-5s", j + ""));

                            if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                stringBuilder.append(String.format("%-43s", cursor1.getString(1)) + "\n");
                            } else {
                                stringBuilder.append(String.format("%-43s", cursor1.getString(1) + "-" + cursor1.getString(2)) + "\n");
                            }

                            if (dbUtils.A1()) {
                                if (cursor1.getString(24).trim().length() > 0) {
                                    stringBuilder.append(String.format("%-5s", ""));

                                    stringBuilder.append(String.format("%-43s", cursor1.getString(24).trim()) + "\n");
                                }
                            }
                            if (dbUtils.J3()) {
                                if (cursor1.getString(26).trim().length() > 0) {
                                    // XQty and XCount print only when positive; if both are zero
                                    // the row is just a line break.
                                    stringBuilder.append(cursor1.getDouble(27) > 0 ? String.format("%7s", cursor1.getDouble(27)) : "");

                                    stringBuilder.append((cursor1.getDouble(28) > 0 ? String.format("%7s", cursor1.getDouble(28)) : "") + "\n");
                                }
                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line
                            // unit equals SecondUnit. With 3 decimals, a quantity of 2 prints as
                            // 2.000. Both default to 3 when there is no item master row.
                            int nod = cursor1.getInt(22);
                            if (cursor1.getString(5).trim().equals(cursor1.getString(21))) {
                                nod = cursor1.getInt(23);

                            }

                            stringBuilder.append(String.format("%7s", String.format("%." + nod + "f", cursor1.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                stringBuilder.append(String.format("%6s", cursor1.getString(5)));
                            } else {
                                stringBuilder.append(String.format("%6s", MRApplication.decimal.format(cursor1.getDouble(8))));
                            }

                            // By default this prints Rate and the line total. With I0 in the tax
                            // layout it prints IncRate instead, and the amount is InTotalAmt when
                            // EnteredDisc > 0, otherwise Qty × IncRate (3 × 106.00 = 318.00).
                            double amount = cursor1.getDouble(6);
                            double incamount = cursor1.getDouble(17);
                            if (!(permissions.gstTax == 1000 || dbUtils.S4())) {
                                if (dbUtils.I0()) {
                                    amount = cursor1.getDouble(18);

                                    if (cursor1.getDouble(14) > 0)
                                        incamount = cursor1.getDouble(19);
                                    else
                                        incamount = cursor1.getDouble(3) * amount;
                                }
                            }

                            stringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", amount)));

                            stringBuilder.append(String.format("%5s", MRApplication.decimal.format(cursor1.getDouble(10))));

                            stringBuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", incamount)) + "\n");


                            if (dbUtils.g2()) {
                                if (!(permissions.gstTax == 1000 || dbUtils.S4())) {
                                    double P3 = 0;
                                    // The divisor is ConvQty when RateUnit equals FirstUnit,
                                    // otherwise AConvQty. A divisor of zero or below leaves inRate
                                    // at 0, so there is no division by zero. For example,
                                    // InTotalAmt 318 over 3 gives a rate of 106.
                                    if (cursor1.getString(35).equals(cursor1.getString(20))) {
                                        P3 = cursor1.getDouble(31);
                                    } else {
                                        P3 = cursor1.getDouble(33);
                                    }

                                    double inRate = 0;
                                    if (P3 > 0) {
                                        inRate = dbUtils.c5(cursor1.getDouble(19) / P3, currencyNOD);
                                    }

                                    stringBuilder.append(String.format("%7s", ""));
                                    stringBuilder.append(String.format("%6s", ""));
                                    stringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", inRate)));
                                    stringBuilder.append(String.format("%5s", ""));
                                    stringBuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", cursor1.getDouble(19))) + "\n");
                                }
                            }
                        }
                    }

                    // This second pass re-reads cursor1, so cursor1 must stay open until after
                    // this block.
                    if (boolFree) {
                        stringBuilder.append("*Free Items\n");

                        for (int k = 0; k < cursor1.getCount(); ++k) {
                            cursor1.moveToPosition(k);
                            if (cursor1.getDouble(4) > 0) {
                                stringBuilder.append(String.format("%-5s", "**"));

                                stringBuilder.append(String.format("%-43s", cursor1.getString(1)) + "\n");

                                if (dbUtils.A1()) {
                                    if (cursor1.getString(24).trim().length() > 0) {
                                        stringBuilder.append(String.format("%-5s", ""));

                                        stringBuilder.append(String.format("%-43s", cursor1.getString(24).trim()) + "\n");
                                    }
                                }

                                int nod = cursor1.getInt(22);
                                if (cursor1.getString(5).trim().equals(cursor1.getString(21))) {
                                    nod = cursor1.getInt(23);
                                }

                                stringBuilder.append(String.format("%7s", String.format("%." + nod + "f", cursor1.getDouble(4))));

                                stringBuilder.append(String.format("%6s", ""));
                                stringBuilder.append(String.format("%13s", ""));
                                stringBuilder.append(String.format("%5s", ""));
                                stringBuilder.append(String.format("%17s", "") + "\n");

                            }
                        }
                    }

                    stringBuilder.append(seperator);
                    cursor1.close();

                    cursor3.moveToPosition(0);


                    // With I0, Sub Total is the total including VAT, CESS and excise (column 1).
                    // The taxable total that follows is column 0.
                    if (dbUtils.I0()) {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Sub Total"));
                        stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cursor3.getDouble(1))) + "\n");
                        stringBuilder.append(seperator);
                    }

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Sub Total"));
                    } else {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Taxable Amt"));
                    }

                    // Label area is 6+12, the colon field is 8 and the value is 22, making 48.
                    stringBuilder.append(String.format("%8s", ":"));
                    stringBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", cursor3.getDouble(0))) + "\n");
                    cursor3.close();

                    for (int l = 0; l < cursor2.getCount(); ++l) {
                        cursor2.moveToPosition(l);

                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", cursor2.getString(0).trim()));

                        stringBuilder.append(String.format("%8s", ":"));
                        stringBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", cursor2.getDouble(2))) + "\n");
                    }

                    cursor2.close();

                    stringBuilder.append(String.format("%-6s", ""));
                    stringBuilder.append(String.format("%-12s", "Total"));

                    // Total is VoucherAmount from the master row, not a sum of the ledger rows
                    // printed above it.
                    stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cursor.getDouble(3))) + "\n");


                    if (dbUtils.t()) {
                        stringBuilder.append(seperator);

                        stringBuilder.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(cursor.getDouble(3)) + "\n");

                    }

                    if (!(permissions.gstTax == 1000 || dbUtils.S4())) {
                        if (dbUtils.T0()) {
                            // Tax is rounded per line before SUM, so the summary can differ from
                            // rounding the grouped total. Three lines of 0.10 at 5% give 0.01
                            // each, totalling 0.03, while 0.30 at 5% would round to 0.02. Only
                            // lines with IGST > 0 are listed, one row per CGST/SGST/IGST
                            // combination.
                            String selQ = "Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST";

                            Cursor cursor4 = db.rawQuery(selQ, new String[]{String.valueOf(ID), dbUtils.T()});
                            if (cursor4 != null) {
                                if (cursor4.getCount() > 0) {

                                    stringBuilder.append(String.format(seperator));

                                    stringBuilder.append(String.format("%-16s", "TAX SUMMARY") + "\n");

                                    stringBuilder.append(String.format("%-10s", "Tax.Par"));

                                    stringBuilder.append(String.format("%19s", "Value"));

                                    stringBuilder.append(String.format("%19s", "Amount") + "\n");

                                    for (int m = 0; m < cursor4.getCount(); ++m) {
                                        cursor4.moveToPosition(m);

                                        // When gstTax is 1, o1 chooses between a CGST+SGST pair
                                        // and a single IGST row. Any other tax mode prints one VAT
                                        // row using the IGST rate and amount.
                                        if (permissions.gstTax == 1) {
                                            if (dbUtils.o1(cursor.getInt(4), cursor.getString(5), SalesMode)) {

                                                stringBuilder.append(String.format("%-10s", "CGST@" + cursor4.getDouble(1) + "%"));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(0))));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(3))) + "\n");

                                                stringBuilder.append(String.format("%-10s", "SGST@" + cursor4.getDouble(2) + "%"));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(0))));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(4))) + "\n");
                                            } else {
                                                stringBuilder.append(String.format("%-10s", "IGST@" + cursor4.getDouble(6) + "%"));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(0))));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            stringBuilder.append(String.format("%-10s", "VAT@" + cursor4.getDouble(6) + "%"));

                                            stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(0))));

                                            stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(5))) + "\n");
                                        }

                                    }

                                }
                                cursor4.close();
                            }
                        }
                    }

                    // This block is printed only for non-credit sales with a non-empty RMode.
                    // "Account" is shown as "Card", and "POS" also lists each split payment
                    // amount.
                    if (!SalesMode.equals("Credit")) {
                        String PMode = cursor.getString(cursor.getColumnIndexOrThrow("RMode"));
                        if (PMode.length() > 0) {

                            stringBuilder.append(String.format(seperator));

                            stringBuilder.append(String.format("%-16s", "Payment Mode"));

                            stringBuilder.append(String.format("%-32s", PMode.equals("Account") ? "Card" : PMode) + "\n");

                            if (PMode.equals("POS")) {
                                Cursor cursor1x = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (cursor1x != null) {
                                    for (int o = 0; o < cursor1x.getCount(); o++) {
                                        cursor1x.moveToPosition(o);


                                        stringBuilder.append(String.format("%-16s", cursor1x.getString(0).trim()));

                                        stringBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", cursor1x.getDouble(1))) + "\n");
                                    }
                                    cursor1x.close();
                                }
                            }

                        }
                    }

                    if (dbUtils.Z0()) {
                        if (cursor.getString(cursor.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            stringBuilder.append(String.format(seperator));
                            stringBuilder.append("LPO NO :" + cursor.getString(cursor.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            stringBuilder.append("LPO DATE :" + cursor.getString(cursor.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }


                    // A negative balance prints as its absolute value with one suffix string, a
                    // positive balance with the other, and zero with no suffix. For a credit sale
                    // with a linked receipt, the receipt amount is added to the closing balance
                    // P2.
                    if (dbUtils.R1()) {
                        stringBuilder.append("\n");
                        stringBuilder.append(String.format("%-12s", "Prev.Balance"));
                        stringBuilder.append(String.format("%6s", ":"));

                        double P1, P2;

                        P1 = dbUtils.m(cursor.getInt(4), Type, ID);
                        P2 = dbUtils.a(cursor.getInt(4), Type, ID);

                        if (P1 < 0) {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P1 * -1)) + " " + getResources().getString(2131886906)) + "\n");

                        } else if (P1 > 0) {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P1)) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P1))) + "\n");
                        }

                        if (SalesMode.equals("Credit")) {
                            stringBuilder.append(String.format("%-12s", "Sales AMT"));
                            stringBuilder.append(String.format("%6s", ":"));

                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cursor.getDouble(3)) + " " + getResources().getString(2131886906)) + "\n");

                            if (recId > 0) {
                                stringBuilder.append(String.format("%-12s", "Rec.AMT"));
                                stringBuilder.append(String.format("%6s", ":"));

                                stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", recamount) + " " + getResources().getString(2131886905)) + "\n");

                                P2 = P2 + recamount;
                            }
                        }

                        stringBuilder.append(String.format("%-12s", "Balance"));
                        stringBuilder.append(String.format("%6s", ":"));

                        if (P2 < 0) {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P2 * -1)) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (P2 > 0) {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P2)) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P2))) + "\n");
                        }
                    }

                    if (dbUtils.K1()) {
                        if (cursor.getString(16).trim().length() > 0) {
                            stringBuilder.append("\n");
                            stringBuilder.append("Narration : " + cursor.getString(16).trim());

                        }
                    }

                    String infoText = dbUtils.C3("SALES", cursor.getString(15));

                    if (infoText.length() > 0) {
                        stringBuilder.append("\n");
                        stringBuilder.append(infoText);
                    }

                    if (dbUtils.M2()) {
                        stringBuilder.append("\n");
                        // Each row is split into two 24-column halves.
                        stringBuilder.append(String.format("%-24s", "S.MAN :" + dbUtils.D2()));
                        stringBuilder.append(String.format("%-24s", "R.NAME:") + "\n");

                        stringBuilder.append(String.format("%-24s", "Mob:" + dbUtils.E2()));
                        stringBuilder.append(String.format("%-24s", "Mob:") + "\n");


                        stringBuilder.append(String.format("%-24s", "SIGN:"));
                        stringBuilder.append(String.format("%-24s", "SIGN:") + "\n");

                    }

                    if (dbUtils.e2()) {
                        stringBuilder.append("\n");
                        stringBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }

                cursor.close();

            }

            // forcheck gets the text only after the whole build finishes; an exception part-way
            // leaves it empty.
            forcheck.append(stringBuilder);
            stringBuilder.delete(0, stringBuilder.length());
            return true;

        } catch (Exception localException) {
            // Any exception, including a missing column name, is shown in tvMessage and makes the
            // method return false.
            tvMessage.setText(localException.toString());
        }
        return false;
    }




}
