package com.velletec.pos.sale.printers.sunmi;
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

public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {

    private String Type;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    StringBuilder forcheck = new StringBuilder();
    private int ID;
    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * The currency decimal count is used both in SQL round() and in the "%.Nf" formats, so printed
     * and summed values agree.
     */
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private String SAQRString = "";

    // Builds the printed sales receipt text for the current voucher from the sales master,
    // item, ledger and tax queries and stores it in the forcheck buffer.
    private boolean creatSalesData() {
        StringBuilder saleData = new StringBuilder();
        //area factor
        int AF = 10;


        // Clearing first stops a repeated call from appending a second receipt after the first.
        forcheck.delete(0, forcheck.length());
        try {
            // Columns are also read by position: 0 VoucherNo, 1 date (dd-mm-yyyy), 2 time, 3
            // VoucherAmount, 4 PartyID, 5 Party, 6-8 address lines, 11 GSTIN, 14 EnteredName, 15
            // VchType, 16 Narration. The LEFT JOIN keeps vouchers with no receipt, and ifnull then
            // gives RecId 0 and RecAMT 0.
            Cursor crSales = db.rawQuery("Select sm.VoucherNo," +
                            "STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," +          //2
                            "sm.VoucherAmount," +
                            "sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE" +
                            " sm.MailingName END as Party,ifnull(sm.Address,'') as Address, " +
                            "ifnull(sm.Address2,'') as Address2," +
                            "ifnull(sm.Address3,'') as Address3," +
                            "sm.Email,sm.Mob,sm.GSTIN," +
                            "sm.State,SalesMode,EnteredName," +
                            "VchType,sm.Narration,ifnull(sm.RMode,'') as RMode," +
                            "ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0)" +
                            " as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData," +
                            "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE," +
                            "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails  from " +
                            "SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id " +
                            "and sm.CompanyId=rm.CompanyId " +
                            "where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            // Columns are read by position below, so this select order is a contract. 1 ItemName,
            // 2 HSN, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17 total, 18
            // IncRate, 19 InTotalAmt, 20 FirstUnit, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 24
            // LItemName, 26 XField, 27 XQty, 28 XCount, 31 ConvQty, 33 AConvQty, 35 RateUnit.
            // Adding or moving a column shifts every later index.
            Cursor crItem = db.rawQuery("Select sd.ItemID," +
                        "sd.ItemName,sd.HSN," + //2
                        "sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat," +
                        "sd.IGST,sd.CESS," +
                        "sd.disc,sd.VatAmt,sd.discval," +
                        "sd.enteredRate,sd.EnteredDisc," +
                        "sd.eneteredQty,sd.enteredfQty," +
                        "sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
                        "round(sd.enteredRate+0.00000000000009," +
                        currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*" +
                        "(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                        "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt" +
                        ",ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit" +
                        ",ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD" +
                        ",ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,'')" +
                        ",ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)" +
                        ",ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty" +
                        ",ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty" +
                        ",ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd" +
                        " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                        " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId " +
                        "where MID=?", new String[]{String.valueOf(ID)});
            String table;
            // The tax-separate setting decides which ledger table lists the extra charges.
            if (permissions.taxSeprate==1){
                table="SalesLedgerDetails2";
            }else{
                table="SalesLedgerDetails";
            }
            // The nonzero filter drops zero-amount ledgers, and NULL amounts also fail both
            // comparisons. Negative amounts are kept and printed as they are.
            Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate," +
                    "Amount from " + table + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the pre-tax sum and column 1 adds VAT, CESS and Excise. Sub Total prints
            // column 1 and S.Total prints column 0.
            Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal " +
                    " from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            // If no voucher matches ID and the company, nothing is built. The method still returns
            // true with forcheck empty.
            if (crSales != null) {
            if (crSales.getCount() > 0) {

                saleData.delete(0, saleData.length());
                // crCompany must already be open with at least one row. A null cursor ends up in
                // the catch block and returns false.
                crCompany.moveToPosition(0);
                crSales.moveToPosition(0);
                // An empty SalesMode is treated as "Credit", which drives the sale label, the
                // pay-mode line and the balance block.
                String salesMode = "Credit";
                if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                    salesMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                }

                int recId = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                double RecAmt = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));
                // ifnull in the query makes this '' rather than null, so trim() is safe to call.
                SAQRString = crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                // Header lines are centred to the 42-character receipt width.
                saleData.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                if (crCompany.getString(4).trim().length() > 0) {
                    saleData.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    saleData.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    saleData.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    saleData.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                }

                // The two company fields are joined with a comma, and an empty part is skipped.
                // For example, "A" and "B" give "A,B", and only "B" gives "B".
                String address1 = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    address1 = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (address1.trim().length() > 0) {
                        address1 += "," + crCompany.getString(18).trim();
                    } else {
                        address1 = crCompany.getString(18).trim();
                    }
                }
                if (address1.trim().length() > 0) {
                    saleData.append(StringUtils.center(address1, 42) + "\n");
                }

                String address2 = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    address2 = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (address2.trim().length() > 0) {
                        address2 += "," + crCompany.getString(9).trim();
                    } else {
                        address2 = crCompany.getString(9).trim();
                    }
                }
                if (address2.trim().length() > 0) {
                    saleData.append(StringUtils.center(address2, 42) + "\n");
                }

                if (crCompany.getString(10).trim().length() > 0) {
                    saleData.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {
                    // gstTax 1 labels the number GSTIN; any other mode labels it TRN.
                    saleData.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                }
                if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) {
                    saleData.append(StringUtils.center("EXCISE NO: "+ crCompany.getString(39).trim(), 32) + "\n");
                }


                saleData.append("\n");

                // gstTax 1000 or S4 switches to a plain invoice. The same test later shows Unit
                // instead of Tax and omits the tax summary.
                if (permissions.gstTax==1000 || dbUtils.S4()) {
                    saleData.append(StringUtils.center("INVOICE", 42) + "\n");
                } else {
                    if (!dbUtils.x4()) {
                        if (dbUtils.W4(ID)) {
                            saleData.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                        } else {
                            saleData.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                        }
                    } else {
                        saleData.append(StringUtils.center("INVOICE", 42) + "\n");
                    }
                }

                if (dbUtils.C2() && salesMode.equals("Credit")) {
                    // A credit voucher prints as a cash sale when its linked receipt covers the
                    // whole amount. For example, amount 500 with receipt 500 gives "(cash sale)",
                    // and receipt 450 gives "(credit sale)".
                    if (recId > 0 && crSales.getDouble(3) <= RecAmt) {
                        saleData.append(StringUtils.center("(cash sale)", 42) + "\n");
                    } else {
                        saleData.append(StringUtils.center("(credit sale)", 42) + "\n");
                    }
                }

                // The copy marker needs a print limit and a nonzero E3 count. It is right-aligned
                // to 42 columns.
                if (dbUtils.z1() && printMaxLimit > 0) {
                    if (dbUtils.E3(Type, ID) > 0) {
                        saleData.append(String.format("%42s", "(Copy)") + "\n");
                    }
                }

                saleData.append(seperator);
                saleData.append("NO." + crSales.getString(0) + "\n");
                // Date is left-aligned and time right-aligned in 21 columns each, together one
                // 42-character line.
                saleData.append(String.format("%-21s", "DATE " + crSales.getString(1)));
                saleData.append(String.format("%21s", "TIME " + crSales.getString(2)) + "\n");
                saleData.append(seperator);

                saleData.append(String.format("%-" + AF + "s", "Customer : "));
                // A "Cash" party with an entered name prints that name instead of "Cash".
                saleData.append((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0 ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");
                if (crSales.getString(6).trim().length() > 0) {
                    saleData.append(String.format("%-" + AF + "s", ""));
                    saleData.append(crSales.getString(6) + "\n");
                }
                if (crSales.getString(7).trim().length() > 0) {
                    saleData.append(String.format("%-" + AF + "s", ""));
                    saleData.append(crSales.getString(7) + "\n");
                }
                if (crSales.getString(8).trim().length() > 0) {
                    saleData.append(String.format("%-" + AF + "s", ""));
                    saleData.append(crSales.getString(8) + "\n");
                }
                if (crSales.getString(11).trim().length() > 0) {
                    saleData.append(String.format("%-" + AF + "s", (permissions.gstTax==1?"GSTIN ":"TRN ")));
                    saleData.append(crSales.getString(11) + "\n");
                }

                saleData.append(seperator);
                saleData.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSales,ID,AF,seperator));

                saleData.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                if (dbUtils.J3()) {
                    saleData.append(String.format("%7s", dbUtils.H3()));
                    saleData.append(String.format("%7s", dbUtils.I3()) + "\n");
                }
                // The column widths 11 + 5 + 10 + 5 + 11 add up to the 42-character line. Every
                // item row and the second header row use the same widths, so change them together.
                saleData.append(String.format("%11s", "Qty"));
                String rateTitle;
                if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                    saleData.append(String.format("%5s", "Tax"));
                    if (dbUtils.I0() && !dbUtils.g2()) {
                        rateTitle = "Inc.Rate";
                    } else {
                        rateTitle = "Rate";
                    }
                }else {
                    saleData.append(String.format("%5s", "Unit"));
                    rateTitle = "Rate";
                }
                saleData.append(String.format("%10s", rateTitle));
                saleData.append(String.format("%5s", "Disc"));
                saleData.append(String.format("%11s", "Amount") + "\n");

                // This second header row is printed only when each item also gets an inclusive
                // rate and amount line.
                if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                    saleData.append(String.format("%11s", ""));
                    saleData.append(String.format("%5s", ""));
                    saleData.append(String.format("%10s", "Inc.Rate"));
                    saleData.append(String.format("%5s", ""));
                    saleData.append(String.format("%11s", "Inc.Amount") + "\n");
                }


                saleData.append(seperator);

                boolean FreeAvailable = false;
                double qty, incAmt, incRate;
                // The first pass prints only rows with Qty > 0. A row whose quantity is all free
                // (fQty) appears only in the free-items list below.
                for (int i = 0; i < crItem.getCount(); i++) {
                    crItem.moveToPosition(i);
                    if (crItem.getDouble(4) > 0) {
                        FreeAvailable = true;
                    }
                    if (crItem.getDouble(3) > 0) {
                        saleData.append(String.format("%-42s", crItem.getString(1) + (crItem.getString(2).length() > 0 ? "(" + crItem.getString(2) + ")" : "")) + "\n");
                        if (dbUtils.A1() && crItem.getString(24).trim().length() > 0) {
                            saleData.append(String.format("%-42s", crItem.getString(24).trim()) + "\n");
                        }

                        if (dbUtils.J3() && crItem.getString(26).trim().length() > 0) {
                            saleData.append(String.format("%7s", crItem.getDouble(27)));
                            saleData.append(String.format("%7s", crItem.getDouble(28)) + "\n");
                        }
                        // Quantity decimals come from MUNOD (default 3), or ALTUNOD when the line
                        // unit equals SecondUnit. With 3 places, a quantity of 2 prints as
                        // "2.000".
                        int decP = crItem.getInt(22);
                        if (crItem.getString(5).trim().equals(crItem.getString(21))) {
                            decP = crItem.getInt(23);
                        }

                        saleData.append(String.format("%11s", String.format("%." + decP + "f", crItem.getDouble(3))));
                        if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                            saleData.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(8)) + "%"));
                        } else {
                            saleData.append(String.format("%5s", crItem.getString(5)));
                        }

                        incAmt = crItem.getDouble(17);
                        incRate = crItem.getDouble(6);

                        if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                            // Inclusive display replaces the pre-tax total and Rate. The amount is
                            // InTotalAmt when an entered discount exists, otherwise qty × IncRate,
                            // e.g. 2 × 105.00 = 210.00.
                            if (dbUtils.I0() && !dbUtils.g2()) {
                                incRate = crItem.getDouble(18);
                                if (crItem.getDouble(14) > 0) {
                                    incAmt = crItem.getDouble(19);
                                } else {
                                    incAmt = crItem.getDouble(3) * incRate;
                                }
                            }
                        }
                        saleData.append(String.format("%10s", String.format("%." + currencyNOD + "f", (incRate))));
                        saleData.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(10)) + "%"));
                        saleData.append(String.format("%11s", String.format("%." + currencyNOD + "f", (incAmt))) + "\n");

                        if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4())
                        {
                            // The quantity is in the unit the rate is stated in: ConvQty when
                            // RateUnit is FirstUnit, otherwise AConvQty. For example, InTotalAmt
                            // 315 over qty 3 gives an Inc.Rate of 105.00. A zero qty leaves the
                            // rate at 0 and avoids the division.
                            if (crItem.getString(35).equals(crItem.getString(20))) {
                                qty = crItem.getDouble(31);
                            } else {
                                qty = crItem.getDouble(33);
                            }
                            incRate = 0;
                            if (qty > 0) {
                                incRate = dbUtils.c5(crItem.getDouble(19) / qty, currencyNOD);
                            }

                            saleData.append(String.format("%11s", ""));
                            saleData.append(String.format("%5s", ""));
                            saleData.append(String.format("%10s", String.format("%." + currencyNOD + "f", (incRate))));
                            saleData.append(String.format("%5s", ""));
                            saleData.append(String.format("%11s", String.format("%." + currencyNOD + "f", (crItem.getDouble(19)))) + "\n");
                        }
                    }
                }
                //To display free items
                if (FreeAvailable) {
                    saleData.append("*Free Items\n");
                    for (int i = 0; i < crItem.getCount(); i++) {
                        crItem.moveToPosition(i);
                        if (crItem.getDouble(4) > 0) {
                            saleData.append(String.format("%-42s", crItem.getString(1) + (crItem.getString(2).length() > 0 ? "(" + crItem.getString(2) + ")" : "")) + "\n");
                            if (dbUtils.A1() && crItem.getString(24).trim().length() > 0) {
                                saleData.append(String.format("%-42s", crItem.getString(24).trim()) + "\n");
                            }
                            int decP = crItem.getInt(22);
                            if (crItem.getString(5).trim().equals(crItem.getString(21))) {
                                decP = crItem.getInt(23);
                            }
                            // Free rows print only the quantity followed by blank padding; no rate
                            // or amount is shown for them.
                            saleData.append(String.format("%11s", String.format("%." + decP + "f", (crItem.getDouble(4)))));
                            saleData.append(String.format("%5s", ""));
                            saleData.append(String.format("%11s", ""));
                            saleData.append(String.format("%5s", "") + "\n");
                        }
                    }
                }


                saleData.append(seperator);
                // Closed only after both passes, because the free-items pass walks the same cursor
                // again.
                crItem.close();


                //Net Total
                crTotal.moveToPosition(0);
                if (dbUtils.I0()) {
                    saleData.append(String.format("%-" + AF * 2 + "s", "Sub Total"));
                    saleData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(1)))) + "\n");
                    saleData.append(seperator);
                }
                if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                    saleData.append(String.format("%-" + AF * 2 + "s", "S.Total"));
                } else {
                    saleData.append(String.format("%-" + AF * 2 + "s", "S.Total"));
                }

                // The label (20), colon (1) and value (21) fill 42 characters. Ledger rows use the
                // same split; Sub Total and Total use 20 + 22.
                saleData.append(String.format("%1s", ":"));
                saleData.append(String.format("%21s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))) + "\n");
                crTotal.close();

                //Keep Ledgers to display...
                for (int i = 0; i < crLedger.getCount(); i++) {
                    crLedger.moveToPosition(i);
                    saleData.append(String.format("%-" + AF * 2 + "s", crLedger.getString(0).trim()));
                    saleData.append(String.format("%1s", ":"));
                    saleData.append(String.format("%21s", String.format("%." + currencyNOD + "f", (crLedger.getDouble(2)))) + "\n");
                }
                crLedger.close();

                // Total comes from the voucher's stored amount, not from the line or ledger sums
                // above.
                saleData.append(String.format("%-" + AF * 2 + "s", "Total"));
                saleData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (crSales.getDouble(3)))) + "\n");

                if (dbUtils.t()) {
                    saleData.append(seperator);
                    saleData.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(crSales.getDouble(3)) + "\n");
                }
                //if need *TaxSummary
                if (permissions.gstTax != 1000 && !dbUtils.S4()) {


                    //generate Tax based on IGST Rates
                    if (dbUtils.T0()) {
                        // Tax is rounded per line and then summed, so the total can differ from
                        // rounding the sum. For example, two lines of 10.10 at CGST 2.5 give 0.25
                        // + 0.25 = 0.50, while 20.20 taken at once gives 0.51. Only rows with IGST
                        // > 0 are grouped, one summary line per rate combination.
                        Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST," +
                                        "SGST," +
                                        "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                                        "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                                        "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot," +
                                        "IGST from SalesDetails where MID=? and CompanyId=? and IGST>0  group by CGST,SGST,IGST",
                                new String[]{String.valueOf(ID), dbUtils.T()});
                        if (crTax != null) {
                            if (crTax.getCount() > 0) {
                                saleData.append(String.format(seperator));
                                saleData.append(String.format("%-12s", "TAX SUMMARY") + "\n");
                                saleData.append(String.format("%-12s", "Tax.Par"));
                                saleData.append(String.format("%15s", "Value"));
                                saleData.append(String.format("%15s", "Amount") + "\n");
                                for (int i = 0; i < crTax.getCount(); i++) {
                                    crTax.moveToPosition(i);
                                    if (permissions.gstTax == 1) {
                                        // o1 picks how the rate is shown. When true it prints a
                                        // CGST and an SGST line with the same taxable value;
                                        // otherwise it prints one IGST line.
                                        if (dbUtils.o1(crSales.getInt(4), crSales.getString(5), salesMode)) {
                                            saleData.append(String.format("%-12s", "CGST@" + crTax.getDouble(1) + "%"));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(0)))));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(3)))) + "\n");
                                            saleData.append(String.format("%-12s", "SGST@" + crTax.getDouble(2) + "%"));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(0)))));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(4)))) + "\n");
                                        } else {
                                            saleData.append(String.format("%-12s", "IGST@" + crTax.getDouble(6) + "%"));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(0)))));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(5)))) + "\n");
                                        }
                                    } else {
                                        // Outside GST mode the summary shows the IGST rate and
                                        // amount labelled as VAT.
                                        saleData.append(String.format("%-12s", "VAT@" + crTax.getDouble(6) + "%"));
                                        saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(0)))));
                                        saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(5)))) + "\n");

                                    }
                                }
                            }
                            crTax.close();
                        }
                    }

                }

                // The pay mode prints only for non-credit sales, and "Account" prints as "Card".
                if (!salesMode.equals("Credit")) {
                    String payMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                    if (payMode.length() > 0) {
                        saleData.append(String.format(seperator));
                        saleData.append(String.format("%-20s", "Pay. Mode"));
                        saleData.append(String.format("%-22s", ((payMode.equals("Account") ? "Card" : payMode))) + "\n");
                    }
                }

                if (dbUtils.Z0()) {
                    if (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        saleData.append(String.format(seperator));
                        saleData.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        saleData.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                    }
                }

                if (dbUtils.R1()) {
                    double prevBal, balance, salesAMT;

                    saleData.append("\n");
                    saleData.append(String.format("%-15s", "Prev.Balance"));
                    saleData.append(String.format("%1s", ":"));
                    prevBal = dbUtils.m(crSales.getInt(4),Type, ID);
                    balance = dbUtils.a(crSales.getInt(4),Type, ID);

                    // Negative amounts print as positive with the "by" string and positive ones
                    // with "to", so the sign lives in the suffix. For example, -120 prints as
                    // "120.00 by".
                    if (prevBal < 0) {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBal * -1.00)) + " " + getResources().getString(R.string.by)) + "\n");
                    } else if (prevBal > 0) {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBal)) + " " + getResources().getString(R.string.to)) + "\n");
                    } else {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBal))) + "\n");
                    }
                    if (salesMode.equals("Credit")) {
                        salesAMT = crSales.getDouble(3);
                        saleData.append(String.format("%-15s", "Sales AMT"));
                        saleData.append(String.format("%1s", ":"));
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (salesAMT)) + " " + getResources().getString(R.string.by)) + "\n");
                        if (recId > 0) {
                            saleData.append(String.format("%-15s", "Rec.AMT"));
                            saleData.append(String.format("%1s", ":"));
                            saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (RecAmt)) + " " + getResources().getString(R.string.to)) + "\n");
                            // For credit sales the linked receipt is added back to the balance
                            // from a(). Rec.AMT is also printed above it, so keep these two steps
                            // together.
                            balance = balance + RecAmt;
                        }
                    }
                    saleData.append(String.format("%-15s", "Balance"));
                    saleData.append(String.format("%1s", ":"));
                    if (balance < 0) {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance * -1.00)) + " " + getResources().getString(R.string.by)) + "\n");
                    } else if (balance > 0) {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance)) + " " + getResources().getString(R.string.to)) + "\n");
                    } else {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance))) + "\n");
                    }
                }

                if (dbUtils.K1() && crSales.getString(16).trim().length() > 0) {
                    saleData.append("\n");
                    saleData.append("Narration : " + crSales.getString(16).trim());
                }

                // C3 supplies extra footer text for this voucher type, and empty text adds
                // nothing.
                String none = dbUtils.C3("SALES", crSales.getString(15));
                if (none.length() > 0) {
                    saleData.append("\n");
                    saleData.append(none);
                }

                if (dbUtils.M2()) {
                    saleData.append("\n");
                    saleData.append(String.format("%-21s", "S.MAN :" + dbUtils.D2()));
                    saleData.append(String.format("%-21s", "R.NAME:") + "\n");
                    saleData.append(String.format("%-21s", "Mob:" + (dbUtils.E2())));
                    saleData.append(String.format("%-21s", "Mob:") + "\n");
                    saleData.append(String.format("%-21s", "SIGN:") + "");
                    saleData.append(String.format("%-21s", "SIGN:") + "\n");
                }

                if (dbUtils.e2()) {
                    saleData.append("\n");
                    saleData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
            }
            crSales.close();
            }


            // The receipt reaches forcheck only after it is fully built. forcheck was cleared at
            // the start, so a failure part-way leaves it empty rather than holding half a receipt.
            forcheck.append(saleData);
            saleData.delete(0, saleData.length());


            return true;

        } catch (Exception ex) {
            // Any failure, including a column missing for getColumnIndexOrThrow, is shown in
            // tvMessage and reported as false.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
