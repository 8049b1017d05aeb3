package com.velletec.pos.sale.printers.tvs;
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

public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    private PrintfManagers58 printfManager;
    private String Type;
    private int ID;
    private String seperator = "";
    private ApplicationPermissions permissions;
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private Bitmap logoimg = null;


    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";


    /**
     * Prints the voucher with _id ID section by section through printfManager, on a fixed
     * 32-character line. Returns true when the whole sequence finishes, and also when the master
     * query finds no row, in which case nothing is printed. Any exception stops printing where it
     * occurred, keeps the sections already sent, puts the exception text into tvMessage and
     * returns false.
     */
    private boolean creatSalesData() {
        StringBuilder header_details = new StringBuilder();
        String TRN = "TRN ";
        try {
            // Every fixed-width row adds up to this width: 7+6+13+6, 16+16, 12+2+18, 12+20,
            // 10+2+20 and 12+10+10 all equal 32. Change one field width and the others on that row
            // must shrink to match.
            int cols = 32;
            boolean has_free_items = false;

            // Columns are read both by name and by position: 0 VoucherNo, 1 date, 2 time, 3
            // VoucherAmount, 4 PartyID, 5 Party, 6-8 address lines, 11 GSTIN, 14 EnteredName, 15
            // VchType, 16 Narration. The LEFT JOIN keeps sales that have no receipt. For those,
            // the ifnull defaults make RecId and RecAMT 0, which the recId > 0 checks rely on.
            Cursor crMaster = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address," +
                    "ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode," +
                    "EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO" +
                    ",ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails" +
                    ",ifnull(INDEIDetails,'No') as INDEIDetails" +
                    ",ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData" +
                    ",ifnull(INDEIIRNNumber,'') as INDEIIRNNumber" +
                    "  from SalesMaster " +
                    " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // Columns are read by position below, so this select list fixes the indices: 1
            // ItemName, 2 HSN, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17
            // total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD,
            // 26-28 the X fields, 31 ConvQty, 33 AConvQty, 35 RateUnit. Adding or reordering
            // columns shifts every getX(n) call. When InclusiveRate is 'Yes', IncRate is the
            // entered rate as is. Otherwise tax is added: rate 100 with IGST 5 and CESS 1 gives
            // 106.00. The tiny addend before round() nudges values stored just under a half
            // upward, so 2.675, held as 2.67499..., rounds to 2.68 and not 2.67.
            Cursor crDetail = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate," +
                    "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty," +
                    "sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit" +
                    ",ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)" +
                    ",ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            // The ledger table depends on permissions.taxSeprate. The Amount test drops zero and
            // NULL amounts, so such ledgers get no line.
            String ledgerTable=permissions.taxSeprate == 1?"SalesLedgerDetails2":"SalesLedgerDetails";
            Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgerTable+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});


            Cursor crSubTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            String salesMode;
            if (crMaster != null) {

                if (crMaster.getCount() > 0) {
                    header_details.delete(0, header_details.length());
                    // Company and master rows are read by index below, so both cursors are placed
                    // on their first row first.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // An empty SalesMode is treated as "Credit" everywhere below.
                    if (crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        salesMode = crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        salesMode = "Credit";
                    }
                    int recId = crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));

                    double recAmt = crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));

                    // The ifnull defaults in the query make these values non-null, so trim() here
                    // always has a string to work on.
                    SAQRString = crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // A failure while printing the logo is only logged, so the text header still
                    // prints.
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    int centerSpace = PrintfManagers58.getTextCenterLeft(cols, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                    printfManager.printTabSpace(centerSpace);
                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);
                    if (crCompany.getString(4).trim().length() > 0) {
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, "PIN " + crCompany.getString(7)) - ("PIN " + crCompany.getString(7)).length() / 2;
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }

                    // Joins company fields 16 and 18 with a comma and skips blank ones. "A" and
                    // "B" give "A,B", and only "B" gives "B". The line is printed only if
                    // something remains.
                    String addressLine1 = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addressLine1 = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addressLine1.trim().length() > 0) {
                            addressLine1 += "," + crCompany.getString(18).trim();
                        } else {
                            addressLine1 = crCompany.getString(18).trim();
                        }
                    }
                    if (addressLine1.trim().length() > 0) {
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, addressLine1) - (addressLine1.length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(addressLine1 + "\n", 12, true);
                    }

                    String addressLine2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addressLine2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addressLine2.trim().length() > 0) {
                            addressLine2 += "," + crCompany.getString(9).trim();
                        } else {
                            addressLine2 = crCompany.getString(9).trim();
                        }
                    }
                    if (addressLine2.trim().length() > 0) {
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, addressLine2) - (addressLine2.length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(addressLine2 + "\n", 12, true);
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label is "GSTIN " when gstTax is 1, otherwise "TRN ". The label's
                        // length is counted in the centring offset.
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, ((permissions.gstTax == 1 ? "GSTIN " : TRN) + crCompany.getString(12))) - (((permissions.gstTax == 1 ? "GSTIN " : TRN) + crCompany.getString(12))).length() / 2;
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : TRN) + crCompany.getString(12) + "\n", 12, true);
                    }

                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, ("EXCISE NO:"+crCompany.getString(39))) - (("EXCISE NO:"+crCompany.getString(39)).length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39) + "\n", 12, true);
                    }

                    header_details.append("\n");
                    String printName;

                    if(permissions.gstTax==1000 || dbUtils.S4()) {
                        printName = "INVOICE";
                    }else{
                        if(dbUtils.x4()){
                            printName = "INVOICE";
                        }else{
                            if(dbUtils.W4(ID)){
                                printName = "TAX INVOICE";
                            }else{
                                printName = "BILL OF SUPPLY";
                            }

                        }
                    }

                    centerSpace = PrintfManagers58.getTextCenterLeft(cols, (printName)) - ((printName).length() / 2);
                    printfManager.printTabSpace(centerSpace);
                    printfManager.printf_bold_size(printName + "\n", 12, true);




                    if (dbUtils.C2()&& salesMode.equals("Credit")) {
                        // A credit sale fully covered by its receipt is shown as a cash sale
                        if (recId > 0 && crMaster.getDouble(3) <= recAmt) {
                            printName = "(cash sale)";
                        } else {
                            printName = "(credit sale)";
                        }
                        centerSpace = PrintfManagers58.getTextCenterLeft(cols, printName) - (printName.length() / 2);
                        printfManager.printTabSpace(centerSpace);
                        printfManager.printf_bold_size(printName + "\n", 12, true);
                    }


                    header_details.delete(0, header_details.length());
                    // "(Copy)" is right-aligned in the full 32 columns.
                    if (dbUtils.z1() && (printMaxLimit > 0)&&dbUtils.E3(Type,ID)>0) {
                        header_details.append((String.format("%" + cols + "s", "(Copy)")) + "\n");

                    }
                    header_details.append(seperator);


                    header_details.append("NO." + crMaster.getString(0) + "\n");
                    header_details.append((String.format("%-" + (cols / 2) + "s", "DATE " + crMaster.getString(1)) ) + "\n");
                    header_details.append((String.format("%-" + (cols / 2) + "s", "TIME " + crMaster.getString(2)) ) + "\n");

                    header_details.append(seperator);
                    header_details.append(String.format("%-10s", "Customer : "));
                    // For a "Cash" party, the entered name is printed instead when one exists.
                    if (!crMaster.getString(5).trim().equals("Cash")) {
                        header_details.append(crMaster.getString(5) + "\n");
                    } else if (crMaster.getString(14).trim().length() > 0) {
                        header_details.append(crMaster.getString(14).trim() + "\n");
                    } else {
                        header_details.append(crMaster.getString(5) + "\n");
                    }
                    if (crMaster.getString(6).trim().length() > 0) {
                        // Continuation lines are indented by ten spaces to sit under the customer
                        // name.
                        header_details.append(String.format("%-10s", ""));
                        header_details.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        header_details.append(String.format("%-10s", ""));
                        header_details.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        header_details.append(String.format("%-10s", ""));
                        header_details.append(crMaster.getString(8) + "\n");
                    }

                    if (crMaster.getString(11).trim().length() > 0) {
                        header_details.append(String.format("%-10s", permissions.gstTax==1?"GSTIN ":TRN));
                        header_details.append(crMaster.getString(11) + "\n");
                    }

                    header_details.append(seperator);

                    header_details.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));


                    // This same condition (gstTax not 1000 and S4() false) picks the tax layout in
                    // the header, the item rows and the totals. All of them must keep using it, or
                    // header and rows stop lining up.
                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        header_details.append((String.format("%-" + cols + "s", "ItemName-HSN")) + "\n");
                    } else {
                        header_details.append((String.format("%-" + cols + "s", "ItemName")) + "\n");
                    }
                    if (dbUtils.J3()) {
                        header_details.append(String.format("%7s", dbUtils.H3()));
                        header_details.append((String.format("%7s", dbUtils.I3())) + "\n");
                    }
                    header_details.append(String.format("%7s", "Qty"));
                    String rateName = "Rate";

                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        header_details.append(String.format("%6s", "Tax"));
                        if (dbUtils.I0() && !dbUtils.S4()) {
                            rateName = "Inc.Rate";
                        }
                    } else {
                        header_details.append(String.format("%6s", "Unit"));
                    }
                    header_details.append(String.format("%13s", rateName));
                    header_details.append((String.format("%6s", "Disc")) + "\n");
                    // This layout prints three lines per item (Inc.Rate/Amount, then Inc.Amount).
                    // The item loop uses the identical condition, so header and rows match.
                    if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                        header_details.append(String.format("%16s", "Inc.Rate"));
                        header_details.append((String.format("%16s", "Amount")) + "\n");
                        header_details.append((String.format("%32s", "Inc.Amount")) + "\n");

                    } else {
                        header_details.append((String.format("%32s", "Amount")) + "\n");
                    }
                    header_details.append(seperator);

                    printfManager.printf_bold_size(header_details.toString(), 0, false);
                    header_details.delete(0, header_details.length());

                    // Only rows with Qty > 0 are listed here. Free quantities are listed in their
                    // own section below, so an item with both appears in both places.
                    for (int i = 0; i < crDetail.getCount(); i++) {
                        crDetail.moveToPosition(i);

                        if (crDetail.getDouble(4) > 0) {
                            has_free_items = true;
                        }
                        if (crDetail.getDouble(3) > 0) {
                            if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                                header_details.append((String.format("%-" + cols + "s", crDetail.getString(1) + "-" + crDetail.getString(2))) + "\n");
                            } else {
                                header_details.append((String.format("%-" + cols + "s", crDetail.getString(1))) + "\n");
                            }
                            // Extra X values print only for rows whose XField is non-empty. A zero
                            // value prints nothing, so that line can be shorter than the header
                            // above it.
                            if (dbUtils.J3()) {
                                if(crDetail.getString(26).trim().length()>0) {
                                    // %s on a double uses its default text form, so 2.0 prints as
                                    // "    2.0".
                                    header_details.append(crDetail.getDouble(27) > 0 ? String.format("%7s", crDetail.getDouble(27)) : "");
                                    header_details.append((crDetail.getDouble(28) > 0 ? String.format("%7s", crDetail.getDouble(28)) : "") + "\n");
                                }
                            }

                            // Quantity decimals come from the item's MUNOD. When the sold unit
                            // equals SecondUnit, ALTUNOD is used instead. Quantity 1.5 with 3
                            // decimals prints as "  1.500".
                            int decimal=crDetail.getInt(22);

                            if(crDetail.getString(5).trim().equals(crDetail.getString(21))){
                                decimal=crDetail.getInt(23);
                            }
                            header_details.append(String.format("%7s", String.format("%." + decimal + "f", crDetail.getDouble(3))));
                            if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                                header_details.append(String.format("%6s", MRApplication.decimal.format(crDetail.getDouble(8))));
                            } else {
                                header_details.append(String.format("%6s", crDetail.getString(5)));
                            }
                            double rate = crDetail.getDouble(6);
                            double rateAmt = crDetail.getDouble(17);
                            // With inclusive rates and the single-line layout, the row shows
                            // IncRate. The amount becomes InTotalAmt when an entered discount
                            // exists, otherwise Qty × IncRate. For example, 3 × 106.00 = 318.00.
                            if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.I0()) {
                                if (!dbUtils.g2()) {
                                    rate = crDetail.getDouble(18);
                                    if (crDetail.getDouble(14) > 0) {
                                        rateAmt = crDetail.getDouble(19);
                                    } else {
                                        rateAmt = (crDetail.getDouble(3) * rate);
                                    }
                                }
                            }
                            header_details.append(String.format("%13s", (String.format("%." + currencyNOD + "f", rate))));
                            header_details.append((String.format("%6s", (MRApplication.decimal.format(crDetail.getDouble(10)))) + "\n"));
                            if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                                double tuntQty,iuntQty;
                                // The converted quantity follows the rate's unit: ConvQty when
                                // RateUnit equals FirstUnit, otherwise AConvQty.
                                tuntQty = crDetail.getString(35).equals(crDetail.getString(20))?crDetail.getDouble(31):crDetail.getDouble(33);
                                // Per-unit inclusive price is InTotalAmt divided by that quantity,
                                // for example 212.00 / 2 = 106.00. A zero or negative quantity
                                // yields 0 and the division is never done.
                                iuntQty = tuntQty>0?dbUtils.c5((crDetail.getDouble(19)/tuntQty),currencyNOD):0;
                                header_details.append(String.format("%16s", String.format("%." + currencyNOD + "f", iuntQty)));
                                header_details.append(String.format("%16s", (String.format("%." + currencyNOD + "f", rateAmt))) + "\n");
                                header_details.append(String.format("%32s", (String.format("%." + currencyNOD + "f", crDetail.getDouble(19)))) + "\n");
                            } else {
                                header_details.append(String.format("%32s", String.format("%." + currencyNOD + "f", rateAmt)) + "\n");
                            }
                        }
                    }


                    if (has_free_items) {
                        header_details.append("*Free Items\n");
                        // Free-item rows print only the free quantity. Tax, rate and disc are
                        // padded with blanks of the same widths (6, 13, 6) so the quantity sits
                        // under the Qty heading.
                        for (int j = 0; j < crDetail.getCount(); j++) {
                            crDetail.moveToPosition(j);
                            if (crDetail.getDouble(4) > 0) {
                                header_details.append((String.format("%-" + cols + "s", crDetail.getString(1))) + "\n");
                                int decimal=crDetail.getInt(22);

                                if(crDetail.getString(5).trim().equals(crDetail.getString(21))){
                                    decimal=crDetail.getInt(23);
                                }
                                header_details.append(String.format("%7s", String.format("%." + decimal + "f", crDetail.getDouble(4))));
                                header_details.append((String.format("%6s", "")));
                                header_details.append(String.format("%13s", ""));
                                header_details.append((String.format("%6s", "") + "\n"));

                            }

                        }
                    }

                    header_details.append(seperator);

                    printfManager.printf_bold_size(header_details.toString(), 0, false);
                    header_details.delete(0, header_details.length());
                    // The detail cursor is closed only now because the free-items pass walks it a
                    // second time.
                    crDetail.close();

                    // Column 1 is the total including VAT, CESS and excise. Column 0, printed as
                    // Taxable Amt or Sub Total, is the plain total.
                    crSubTotal.moveToPosition(0);
                    if (dbUtils.I0()) {
                        header_details.append(String.format("%-12s", "Sub Total"));
                        header_details.append((String.format("%20s", String.format("%." + currencyNOD + "f", crSubTotal.getDouble(1)))) + "\n");
                        printfManager.printf_bold_size(header_details.toString(), 12, true);
                        header_details.delete(0, header_details.length());
                        header_details.append(seperator);
                        printfManager.printf_bold_size(header_details.toString(), 0, false);
                        header_details.delete(0, header_details.length());

                    }

                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        header_details.append(String.format("%-12s", "Taxable Amt"));
                    }else{
                        header_details.append(String.format("%-12s", "Sub Total"));
                    }

                    header_details.append(String.format("%2s", ":"));
                    header_details.append((String.format("%18s", String.format("%." + currencyNOD + "f", crSubTotal.getDouble(0)))) + "\n");

                    crSubTotal.close();

                    for (int k = 0; k < crLedger.getCount(); k++) {
                        crLedger.moveToPosition(k);
                        header_details.append(String.format("%-12s", crLedger.getString(0).trim()));
                        header_details.append(String.format("%2s", ":"));
                        header_details.append((String.format("%18s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2)))) + "\n");
                    }
                    crLedger.close();
                    printfManager.printf_bold_size(header_details.toString(), 0, false);
                    header_details.delete(0, header_details.length());
                    header_details.append(String.format("%-12s", "Total"));
                    // Total is the stored VoucherAmount, not a sum of the lines printed above, so
                    // ledger adjustments are included.
                    header_details.append((String.format("%20s", String.format("%." + currencyNOD + "f", (crMaster.getDouble(3))))) + "\n");
                    if (dbUtils.t()) {
                        header_details.append(seperator);
                        header_details.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(crMaster.getDouble(3)) + "\n");

                        header_details.append(seperator);
                    }
                    printfManager.printf_bold_size(header_details.toString(), 14, false);
                    header_details.delete(0, header_details.length());
                    if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.T0()) {
                        // Each row's tax is rounded before it is summed, so a group total can
                        // differ from rounding the group's sum. For example, two lines of 10.005
                        // give 10.01 + 10.01 = 20.02, not 20.01. Only rows with IGST>0 are
                        // grouped, so zero-rated items never get a summary line. Result columns: 0
                        // taxable total, 1 CGST, 2 SGST, 3 CGST amount, 4 SGST amount, 5 IGST
                        // amount, 6 IGST rate.
                        Cursor crtaxsummary = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.T()});
                        if (crtaxsummary != null) {
                            if (crtaxsummary.getCount() > 0) {
                                header_details.append(String.format("" + seperator));
                                header_details.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                header_details.append(String.format("%-12s", "Tax.Par"));
                                header_details.append(String.format("%10s", "Value"));
                                header_details.append(String.format("%10s", "Amount") + "\n");
                                for (int i = 0; i < crtaxsummary.getCount(); i++) {
                                    crtaxsummary.moveToPosition(i);
                                    if(permissions.gstTax == 1) {
                                        // Under GST, dbUtils.o1 chooses between a CGST+SGST pair,
                                        // both showing the same taxable value, and a single IGST
                                        // line. Other tax modes label the IGST column as VAT.
                                        if (dbUtils.o1(crMaster.getInt(4), crMaster.getString(5), salesMode)) {
                                            header_details.append(String.format("%-12s", "CGST@" + crtaxsummary.getDouble(1) + "%"));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(0))));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(3))) + "\n");
                                            header_details.append(String.format("%-12s", "SGST@" + crtaxsummary.getDouble(2) + "%"));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(0))));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(4))) + "\n");
                                        } else {
                                            header_details.append(String.format("%-12s", "IGST@" + crtaxsummary.getDouble(6) + "%"));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(0))));
                                            header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(5))) + "\n");
                                        }
                                    }else{
                                        header_details.append(String.format("%-12s", "VAT@" + crtaxsummary.getDouble(6) + "%"));
                                        header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(0))));
                                        header_details.append(String.format("%10s", String.format("%." + currencyNOD + "f", crtaxsummary.getDouble(5))) + "\n");

                                    }
                                }
                                printfManager.printf_bold_size(header_details.toString(), 12, false);
                                header_details.delete(0, header_details.length());
                            }
                            crtaxsummary.close();
                        }
                    }
                    // Payment mode is shown only for non-credit sales and only when RMode is set.
                    // "Account" is printed as "Card".
                    if (!salesMode.equals("Credit")) {
                        String payMode = crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if (payMode.length() > 0) {
                            header_details.append(String.format("" + seperator));
                            header_details.append("Payment Mode :" + (payMode.equals("Account")?"Card" : payMode) + "\n");
                            printfManager.printf_bold_size(header_details.toString(), 12, false);
                            header_details.delete(0, header_details.length());
                        }
                    }

                    if (dbUtils.Z0()&& crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length()>0) {
                            header_details.append(String.format("" + seperator));
                            header_details.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            header_details.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                            printfManager.printf_bold_size(header_details.toString(), 12, false);
                            header_details.delete(0, header_details.length());
                    }

                    if (dbUtils.R1()) {
                        printfManager.printfWrap(1);
                        header_details.append(String.format("%-10s", "Prev.Bal"));
                        header_details.append(String.format("%2s", ":"));
                        double total_amt = dbUtils.m(crMaster.getInt(4), Type, ID);
                        double balanceAmt = dbUtils.a(crMaster.getInt(4), Type, ID);
                        // A negative balance prints as its absolute value with the CRST text, a
                        // positive one with DBST, and zero with neither. For example, -250.5
                        // prints "250.50" followed by CRST.
                        if (total_amt < 0) {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", total_amt * -1) + " " + getResources().getString(R.string.CRST)) + "\n");
                        } else if (total_amt > 0) {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", total_amt) + " " + getResources().getString(R.string.DBST)) + "\n");
                        } else {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", total_amt)) + "\n");
                        }
                        if (salesMode.equals("Credit")) {
                            header_details.append(String.format("%-10s", "Sales AMT"));
                            header_details.append(String.format("%2s", ":"));
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3)) + " " + getResources().getString(R.string.CRST)) + "\n");

                            // For a credit sale with a linked receipt, the receipt amount is shown
                            // and added to the closing balance. For example, a balance of -400
                            // with 150 received becomes -250.
                            if (recId > 0) {
                                header_details.append(String.format("%-10s", "Rec.AMT"));
                                header_details.append(String.format("%2s", ":"));
                                header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", recAmt) + " " + getResources().getString(R.string.DBST)) + "\n");
                                balanceAmt = balanceAmt + recAmt;
                            }
                        }
                        header_details.append(String.format("%-10s", "Balance"));
                        header_details.append(String.format("%2s", ":"));
                        if (balanceAmt < 0) {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", balanceAmt * -1) + " " + getResources().getString(R.string.CRST)) + "\n");
                        } else if (balanceAmt > 0) {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", balanceAmt) + " " + getResources().getString(R.string.DBST)) + "\n");
                        } else {
                            header_details.append(String.format("%20s", String.format("%." + currencyNOD + "f", balanceAmt)) + "\n");
                        }
                        printfManager.printf_bold_size(header_details.toString(), 14, false);
                        header_details.delete(0, header_details.length());
                    }
                    if (dbUtils.K1() && crMaster.getString(16).trim().length() > 0) {
                        printfManager.printf_bold_size("\n", 14, false);
                        printfManager.printf_bold_size("Narration : " + crMaster.getString(16).trim() + "\n", 14, false);
                    }

                    String msg = dbUtils.C3("SALES", crMaster.getString(15));
                    if (msg.length() > 0) {
                        printfManager.printf_bold_size("\n", 14, false);
                        // Each piece returned by Utils.splitEqually is printed on its own line.
                        List<String> strings = Utils.splitEqually(msg.trim(), 48);
                        for (int i = 0; i < strings.size(); i++) {
                            printfManager.printf_bold_size(strings.get(i) + "\n", 14, false);

                        }
                    }

                    if (dbUtils.M2()) {
                        printfManager.printfWrap(1);
                        // Two 16-character columns: the left is filled from dbUtils, the right is
                        // left blank for the receiver to write in.
                        header_details.append(String.format("%-16s", "S.MAN:" + dbUtils.D2()));
                        header_details.append(String.format("%-16s", "R.NAME:") + "\n");
                        header_details.append(String.format("%-16s", "Mob:" + dbUtils.E2()));
                        header_details.append(String.format("%-16s", "Mob:") + "\n");
                        header_details.append(String.format("%-16s", "SIGN:"));
                        header_details.append(String.format("%-16s", "SIGN:") + "\n");
                        printfManager.printf_bold_size(header_details.toString(), 14, false);
                        header_details.delete(0, header_details.length());
                    }

                    // The IRN QR and number print only when permissions.IEI is 1, INDEIDetails is
                    // "Yes" and an IRN exists.
                    if(permissions.IEI==1 &&INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){

                        Bitmap eqrcode = Utils.getQrCode(INDEIQREncryptedData);
                        printfManager.printfWrap(1);

                        try {
                            printfManager.printBitmap(eqrcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        header_details.append("IRN NUMBER\n");
                        header_details.append(INDEIIRNNumber);
                        printfManager.printf_bold_size(header_details.toString().trim()+"\n", 14, false);
                        header_details.delete(0, header_details.length());
                    }

                    // This is else-if, so the shop QR below is printed only when the SAQR code is
                    // not.
                    if(Type.equals("SALES")&& dbUtils.h()&&SAQRString.length()>0){
                        Bitmap eqrcode = Utils.getQrCode(SAQRString);
                        printfManager.printfWrap(2);
                        try {
                            printfManager.printBitmap(eqrcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if(dbUtils.q3() && dbUtils.X4()){
                        Bitmap shopQR = Utils.getQrCode(getString(R.string.arabian_erp_qr,dbUtils.Z4(),dbUtils.a5(),"","",dbUtils.Y4().toUpperCase()));
                        printfManager.printfWrap(2);
                        try {
                            printfManager.printBitmap(shopQR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (dbUtils.e2()) {
                        printfManager.printfWrap(1);
                        // The time stamp is when printing happens, not the voucher time.
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);

                    }
                }

            crMaster.close();
        }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
