package com.velletec.pos.sale.printers.thermalprinter;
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

public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {
    private int ID;
    private String Type;
    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;

    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private TextView tvMessage;
    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";

    private ApplicationPermissions permissions;

    private boolean creatSalesDataUAEFormat() {

        StringBuilder sb = new StringBuilder();

        // Cleared before the try so that repeated calls never stack receipts. forcheck gets the
        // text only after the whole receipt is built, so it stays empty when this method returns
        // false.
        forcheck.delete(0, forcheck.length());
        try {
            Cursor crSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            String itemCode = "im.ItemCode";
            if (dbUtils.H1()) {
                itemCode = "sd.XBarcode";
            }
            // Adding 0.00000000000009 before round() nudges values that binary floating point
            // stores just under a half, so they round up. For example, 2.675 is held as 2.67499…
            // and would round to 2.67 instead of 2.68 at currencyNOD 2. IncRate is enteredRate as
            // is when rates are inclusive; otherwise IGST and CESS are added on top, so rate 100
            // with IGST 5 and CESS 1 gives 106.00.
            Cursor crItemDt = db.rawQuery(
                    "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName," + itemCode + ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});
            String ledgerTable = "SalesLedgerDetails";
            if (permissions.taxSeprate == 1) {
                ledgerTable = "SalesLedgerDetails2";
            }
            // Comparing with >0 OR <0 drops zero rows, and also rows whose Amount is NULL.
            Cursor crOtherCharges = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the tax-exclusive sum; column 1 adds VAT, CESS and excise.
            Cursor crSalesAMT = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // Both cursors are read from row 0. crCompany must already hold a row;
                    // otherwise the call throws, the error text goes to tvMessage and false is
                    // returned. Company fields are taken by position: 3 name, 4 to 7 address and
                    // PIN, 8 to 10 and 16/18 extra address, 12 tax number, 39 excise number.
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);

                    String SalesMode = "Credit";
                    // An empty SalesMode is treated as "Credit".
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        SalesMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    }

                    // ifnull in the query makes both of these 0 when no receipt is linked.
                    int RecId = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    double PartAMT = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));

                    // These values are kept in fields so they outlive this call. ifnull with '' or
                    // 'No' means they are never null here.
                    SAQRString = crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    String address = "";
                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }

                    // Values are joined with a comma only when both are present. If only one is
                    // set it prints alone, and if neither is set the line is skipped.
                    String LocationAddress = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        LocationAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (LocationAddress.trim().length() > 0) {
                            LocationAddress += "," + crCompany.getString(18).trim();
                        } else {
                            LocationAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (LocationAddress.trim().length() > 0) {
                        sb.append(StringUtils.center(LocationAddress, 48) + "\n");
                    }

                    //additional Address details
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address += "," + crCompany.getString(9).trim();
                        } else {
                            address = crCompany.getString(9).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        sb.append(StringUtils.center(address, 48) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label is GSTIN when gstTax is 1 and TRN otherwise. The same rule
                        // applies to the customer tax number below.
                        sb.append(StringUtils.center(((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()), 48) + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }
                    sb.append("\n");

                    // When gstTax is 1000 or S4 is set, the heading is always plain INVOICE, and
                    // the taxable/tax summary sections below are switched off too.
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        sb.append(StringUtils.center("INVOICE", 48) + "\n");
                    } else {
                        if (!dbUtils.x4()) {
                            if (dbUtils.W4(ID)) {
                                sb.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                            } else {
                                sb.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                            }
                        } else {
                            sb.append(StringUtils.center("INVOICE", 48) + "\n");
                        }
                    }

                    if (dbUtils.C2()) {
                        if (SalesMode.equals("Credit")) {
                            // A credit voucher is labelled a cash sale when its linked receipt
                            // covers the full amount. With a voucher of 500, a receipt of 500
                            // gives "(cash sale)" and a receipt of 300 gives "(credit sale)".
                            if (RecId > 0 && crSales.getDouble(3) <= PartAMT) {
                                sb.append(StringUtils.center("(cash sale)", 48) + "\n");
                            } else {
                                sb.append(StringUtils.center("(credit sale)", 48) + "\n");
                            }
                        }
                    }

                    if (dbUtils.z1()) {
                        if (printMaxLimit > 0) {
                            if (dbUtils.E3(Type, ID) > 0) {
                                sb.append(String.format("%48s", "(Copy)") + "\n");
                            }
                        }
                    }

                    sb.append(seperator);
                    sb.append("NO." + crSales.getString(0) + "\n");
                    sb.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                    sb.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));

                    // Position 5 is the mailing name when present, otherwise the party. For the
                    // "Cash" party, EnteredName at position 14 is printed instead when it is not
                    // blank.
                    sb.append(((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");

                    if (crSales.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crSales.getString(8) + "\n");
                    }
                    if (crSales.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", ((permissions.gstTax == 1 ? "GSTIN " : "TRN "))));
                        sb.append(crSales.getString(11) + "\n");
                    }
                    sb.append(seperator);

                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSales, ID, 10, seperator));

                    // The receipt is 48 characters wide, and the column widths here add up to it:
                    // 5+43, 10+11+13+5+9 and 6+12+8+22 each make 48. A value longer than its width
                    // is not cut, so it pushes the rest of that row to the right.
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    if (dbUtils.L3()) {
                        sb.append(String.format("%10s", dbUtils.K3()));
                        sb.append(String.format("%10s", "Count") + "\n");
                    }
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%13s", "Gross AMT"));
                    sb.append(String.format("%5s", "Tax%"));
                    sb.append(String.format("%9s", "TaxAMT") + "\n");
                    sb.append(String.format("%48s", "Total") + "\n");

                    sb.append(seperator);
                    int sln = 0;
                    boolean isFreeItem = false;
                    // Items are read by column position, so reordering the SELECT list shifts
                    // every getX call below. Positions: 1 ItemName, 3 Qty, 4 fQty, 5 Unit, 6
                    // sd.Rate, 7 Vat, 11 VatAmt, 17 total, 19 InTotalAmt, 24 LItemName, 25 the
                    // code column, 26 to 28 the X fields. Only rows with Qty>0 are numbered and
                    // printed here, so sln has no gaps. Rows with fQty>0 also appear in the free
                    // list, and rows with neither are never printed.
                    for (int i = 0; i < crItemDt.getCount(); i++) {
                        crItemDt.moveToPosition(i);
                        if (crItemDt.getDouble(4) > 0) {
                            isFreeItem = true;
                        }
                        if (crItemDt.getDouble(3) > 0) {
                            sln++;
                            sb.append(String.format("%-5s", "" + sln));
                            sb.append(String.format("%-43s", crItemDt.getString(1) + "-" + crItemDt.getString(25)) + "\n");
                            if (dbUtils.A1()) {
                                if (crItemDt.getString(24).trim().length() > 0) {
                                    sb.append(String.format("%-5s", ""));
                                    sb.append(String.format("%-43s", crItemDt.getString(24).trim()) + "\n");
                                }
                            }
                            if (dbUtils.J3()) {
                                if (crItemDt.getString(26).trim().length() > 0) {
                                    // A double passed to %10s prints through Double.toString, so 2
                                    // appears as "2.0". When both values are 0, a bare newline is
                                    // still printed.
                                    sb.append((crItemDt.getDouble(27) > 0 ? String.format("%10s", crItemDt.getDouble(27)) : ""));
                                    sb.append((crItemDt.getDouble(28) > 0 ? String.format("%10s", crItemDt.getDouble(28)) : "") + "\n");
                                }
                            }
                            sb.append(String.format("%10s", MRApplication.decimal.format(crItemDt.getDouble(3)) + " " + crItemDt.getString(5)));
                            // Position 6 is sd.Rate, and position 17 is sd.total, which excludes
                            // tax.
                            double EnteredRate = crItemDt.getDouble(6);
                            double EnteredTotal = crItemDt.getDouble(17);
                            sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", EnteredRate)));
                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", EnteredTotal)));
                            sb.append(String.format("%5s", MRApplication.decimal.format(crItemDt.getDouble(7))));
                            double VatAmt = crItemDt.getDouble(11);
                            sb.append(String.format("%9s", String.format("%." + currencyNOD + "f", VatAmt)) + "\n");
                            // Position 19 is total+VatAmt+CESSAmt.
                            double total = crItemDt.getDouble(19);
                            sb.append(String.format("%48s", String.format("%." + currencyNOD + "f", total)) + "\n");
                        }
                    }

                    if (isFreeItem) {
                        sb.append("*Free Items" + "\n");
                        // Free items show only fQty. Blank fields padded to 11+13+5+9 keep the row
                        // at 48 characters.
                        for (int i = 0; i < crItemDt.getCount(); i++) {
                            crItemDt.moveToPosition(i);
                            if (crItemDt.getDouble(4) > 0) {
                                sb.append(String.format("%-5s", "**"));
                                sb.append(String.format("%-43s", crItemDt.getString(1)) + "\n");
                                if (dbUtils.A1()) {
                                    if (crItemDt.getString(24).trim().length() > 0) {
                                        sb.append(String.format("%-5s", ""));
                                        sb.append(String.format("%-43s", crItemDt.getString(24).trim()) + "\n");
                                    }
                                }
                                sb.append(String.format("%10s", MRApplication.decimal.format(crItemDt.getDouble(4)) + " " + crItemDt.getString(5)));
                                sb.append(String.format("%11s", ""));
                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%9s", "") + "\n");
                            }
                        }
                    }
                    sb.append(seperator);
                    // Closed only after the free-item loop, which reuses this cursor.
                    crItemDt.close();
                    crSalesAMT.moveToPosition(0);

                    // The optional Sub Total uses IncTotal, which includes VAT, CESS and excise.
                    // The next line uses SUM(total), which excludes tax.
                    if (dbUtils.I0()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSalesAMT.getDouble(1))) + "\n");
                        sb.append(seperator);
                    }

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                    } else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Taxable Amt"));
                    }

                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesAMT.getDouble(0))) + "\n");
                    crSalesAMT.close();

                    for (int i = 0; i < crOtherCharges.getCount(); i++) {
                        crOtherCharges.moveToPosition(i);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crOtherCharges.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crOtherCharges.getDouble(2))) + "\n");
                    }
                    crOtherCharges.close();

                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // The printed Total is the stored voucher amount, not a sum of the lines
                    // above.
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");

                    if (dbUtils.t()) {
                        sb.append(seperator);
                        String amtDesc = dbUtils.I() + " " + EnglishNumberToWords.convert(crSales.getDouble(3));
                        sb.append("Amount(in words) : " + amtDesc + "\n");
                    }

                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        if (dbUtils.T0()) {
                            // Each line's tax is rounded before SUM, so the summary can differ
                            // from rounding the grouped total. Two lines of 10.05 at 5% CGST give
                            // 0.50 + 0.50 = 1.00, while 20.10 at 5% would give 1.01. Only lines
                            // with IGST>0 are listed, one row per distinct CGST/SGST/IGST rate
                            // set.
                            Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.T()});
                            if (crTax != null) {
                                if (crTax.getCount() > 0) {
                                    sb.append(String.format(seperator));
                                    sb.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    sb.append(String.format("%-10s", "Tax.Par"));
                                    sb.append(String.format("%19s", "Value"));
                                    sb.append(String.format("%19s", "Amount") + "\n");
                                    for (int i = 0; i < crTax.getCount(); i++) {
                                        crTax.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            // When o1 holds, each rate prints as a CGST row and an
                                            // SGST row on the same taxable value. Otherwise a
                                            // single IGST row is printed. Without GST, the IGST
                                            // rate and amount are labelled VAT.
                                            if (dbUtils.o1(crSales.getInt(4), crSales.getString(5), SalesMode)) {
                                                sb.append(String.format("%-10s", "CGST@" + (crTax.getDouble(1)) + "%"));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");
                                                sb.append(String.format("%-10s", "SGST@" + (crTax.getDouble(2)) + "%"));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                            } else {
                                                sb.append(String.format("%-10s", "IGST@" + (crTax.getDouble(6)) + "%"));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                            }

                                        } else {
                                            sb.append(String.format("%-10s", "VAT@" + (crTax.getDouble(6)) + "%"));
                                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }
                                    }
                                }
                                crTax.close();
                            }
                        }
                    }

                    // Payment details print only for non-credit sales. "Account" is shown as
                    // "Card", and "POS" lists each split amount in a 16+16 layout.
                    if (!SalesMode.equals("Credit")) {
                        String RecieptMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                        if (RecieptMode.length() > 0) {
                            sb.append(String.format(seperator));
                            sb.append(String.format("%-16s", "Payment Mode"));
                            sb.append(String.format("%-32s", (RecieptMode.equals("Account") ? "Card" : RecieptMode)) + "\n");
                            if (RecieptMode.equals("POS")) {
                                Cursor crPOSTrn = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPOSTrn != null) {
                                    for (int i = 0; i < crPOSTrn.getCount(); i++) {
                                        crPOSTrn.moveToPosition(i);
                                        sb.append(String.format("%-16s", crPOSTrn.getString(0).trim()));
                                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPOSTrn.getDouble(1))) + "\n");
                                    }
                                    crPOSTrn.close();
                                }
                            }
                        }
                    }

                    if (dbUtils.Z0()) {
                        if (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            sb.append(String.format(seperator));
                            sb.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            sb.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }

                    if (dbUtils.R1()) {
                        sb.append("\n");
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%6s", ":"));
                        double prevBalance = dbUtils.m(crSales.getInt(4), Type, ID);
                        double curBalance = dbUtils.a(crSales.getInt(4), Type, ID);
                        // The sign picks the suffix string. A negative amount is printed as its
                        // magnitude, and zero is printed with no suffix.
                        if (prevBalance < 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (prevBalance * -1)) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (prevBalance > 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance)) + "\n");
                        }
                        if (SalesMode.equals("Credit")) {
                            sb.append(String.format("%-12s", "Sales AMT"));
                            sb.append(String.format("%6s", ":"));
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(2131886906)) + "\n");

                            if (RecId > 0) {
                                sb.append(String.format("%-12s", "Rec.AMT"));
                                sb.append(String.format("%6s", ":"));
                                sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", PartAMT) + " " + getResources().getString(2131886905)) + "\n");

                                // On a credit sale with a receipt, the received amount is added
                                // back to the balance before printing. For example, -200 with
                                // PartAMT 50 becomes -150 and prints as 150.00 with the
                                // negative-side suffix.
                                curBalance = curBalance + PartAMT;
                            }
                        }
                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%6s", ":"));
                        if (curBalance < 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (curBalance * -1)) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (curBalance > 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", curBalance) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", curBalance)) + "\n");
                        }
                    }

                    if (dbUtils.K1()) {
                        if (crSales.getString(16).trim().length() > 0) {
                            sb.append("\n");
                            sb.append("Narration : " + crSales.getString(16).trim());
                        }
                    }

                    String msg = dbUtils.C3("SALES", crSales.getString(15));
                    if (msg.length() > 0) {
                        sb.append("\n");
                        sb.append(msg);
                    }

                    if (dbUtils.M2()) {
                        sb.append("\n");
                        sb.append(String.format("%-24s", "S.MAN :" + dbUtils.D2()));
                        sb.append(String.format("%-24s", "R.NAME:") + "\n");
                        sb.append(String.format("%-24s", "Mob:" + dbUtils.E2()));
                        sb.append(String.format("%-24s", "Mob:") + "\n");
                        sb.append(String.format("%-24s", "SIGN:"));
                        sb.append(String.format("%-24s", "SIGN:") + "\n");
                    }

                    if (dbUtils.e2()) {
                        Calendar c2 = Calendar.getInstance();
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(c2.getTime()) + "\n");
                    }
                }
                crSales.close();
            }
            // forcheck is filled only here, so a failure midway leaves no partial receipt in it.
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

}
