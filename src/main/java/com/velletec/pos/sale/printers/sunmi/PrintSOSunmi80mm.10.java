package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrintSOSunmi80mm  extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;

    private int ID;
    private String Type;

    private String seperator = "";
    StringBuilder forcheck = new StringBuilder();
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;

    private boolean creatSalesOrderData()
    {
        Cursor salesOrderItems, crCheckID, salesOrderLedgers,crTotals;
        StringBuilder printData = new StringBuilder();
        // forcheck is emptied first so text from an earlier call is not kept. The finished ticket
        // is left in forcheck.
        forcheck.delete(0,forcheck.length());
        try {
            // A blank MailingName falls back to Party. NULL address parts become '' so the trim()
            // calls below always get a string.
            salesOrderItems = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address," +
                    "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // IncRate nudges the value by 0.00000000000009 before round(), so a stored 2.345 that
            // is really 2.3449999… still comes out as 2.35. When InclusiveRate is 'Yes' the
            // entered rate is used as it is. Otherwise IGST and CESS are added, so 100 with 18 and
            // 0 gives 118.00. Missing item master rows default both unit decimal counts to 3.
            crCheckID = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," +
                    "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode," +
                    "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
                    "ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd " +
                    "LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  " +
                    "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            // taxSeprate decides which ledger detail table supplies the lines between the taxable
            // amount and the total.
            String detailsTabl = permissions.taxSeprate ==1 ?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails";
            // Rows whose Amount is zero or NULL are left out, so only ledgers that change the
            // total are listed.
            salesOrderLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+detailsTabl+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});

            {
                if (salesOrderItems != null) {
                    if (salesOrderItems.getCount() > 0) {
                        printData.delete(0, printData.length());
                        String Address;

                        Address = "";
                        // crCompany must already hold a row at position 0 with at least 40
                        // columns, because columns up to 39 are read below.
                        crCompany.moveToPosition(0);
                        salesOrderItems.moveToPosition(0);
                        printData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                        // Blank company fields are skipped so no empty centred lines are printed.
                        if (crCompany.getString(4).trim().length() > 0)
                            printData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                        if (crCompany.getString(5).trim().length() > 0)
                            printData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                        if (crCompany.getString(6).trim().length() > 0)
                            printData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                        if (crCompany.getString(7).trim().length() > 0)
                            printData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                        // Columns 16 and 18 are joined with a comma onto one centred line. Either
                        // one alone is printed without the comma.
                        if (crCompany.getString(16).trim().length() > 0)
                            Address = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0)
                            if (Address.trim().length() > 0)
                                Address += "," + crCompany.getString(18).trim();
                            else
                                Address = crCompany.getString(18).trim();
                        if (Address.trim().length() > 0)
                            printData.append(StringUtils.center(Address, 48) + "\n");
                        Address = "";
                        // Columns 8 and 9 are combined the same way as the line above.
                        if (crCompany.getString(8).trim().length() > 0)
                            Address = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0)
                            if (Address.trim().length() > 0)
                                Address += "," + crCompany.getString(9).trim();
                            else
                                Address = crCompany.getString(9).trim();
                        if (Address.trim().length() > 0)
                            printData.append(StringUtils.center(Address, 48) + "\n");
                        if (crCompany.getString(10).trim().length() > 0)
                            printData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                        if (crCompany.getString(12).trim().length() > 0)
                            printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                        if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
                            printData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        printData.append("\n");
                        printData.append(StringUtils.center("SALES ORDER", 48) + "\n");
                        printData.append(seperator);


                        printData.append("NO." + salesOrderItems.getString(0) + "\n");
                        // The date fills the left 24 characters and the time is right-aligned in
                        // the other 24, giving one 48-character line.
                        printData.append(String.format("%-24s", "DATE " + salesOrderItems.getString(1)));
                        printData.append(String.format("%24s", "TIME " + salesOrderItems.getString(2)) + "\n");

                        printData.append(seperator);
                        printData.append(String.format("%-10s", "Customer : "));
                        printData.append(salesOrderItems.getString(5) + "\n");
                        if (salesOrderItems.getString(6).trim().length() > 0) {
                            // Continuation address lines are indented 10 spaces to sit under the
                            // customer name.
                            printData.append(String.format("%-10s", ""));
                            printData.append(salesOrderItems.getString(6) + "\n");
                        }
                        if (salesOrderItems.getString(7).trim().length() > 0) {
                            printData.append(String.format("%-10s", ""));
                            printData.append(salesOrderItems.getString(7) + "\n");
                        }
                        if (salesOrderItems.getString(8).trim().length() > 0) {
                            printData.append(String.format("%-10s", ""));
                            printData.append(salesOrderItems.getString(8) + "\n");
                        }
                        if (salesOrderItems.getString(11).trim().length() > 0) {
                            printData.append(String.format("%-10s", permissions.gstTax == 1 ?"GSTIN " :"TRN "));
                            printData.append(salesOrderItems.getString(11) + "\n");
                        }
                        printData.append(seperator);

                        //Consignee Address Details
                        printData.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,salesOrderItems,ID,10,seperator));
                        // Sln (5) plus item name (43) fill the 48-character width. The quantity
                        // row is 7+6+13+5+17 = 48.
                        printData.append(String.format("%-5s", "Sln"));
                        if (permissions.gstTax == 1000 || dbUtils.S4())
                            printData.append(String.format("%-43s", "ItemName") + "\n");
                        else
                            printData.append(String.format("%-43s", "ItemName-HSN") + "\n");

                        if (dbUtils.L3()) {
                            printData.append(String.format("%7s", dbUtils.K3()));
                            printData.append(String.format("%7s", "Count") + "\n");
                        }

                        printData.append(String.format("%7s", "Qty"));

                        if (permissions.gstTax == 1000 || dbUtils.S4())
                            printData.append(String.format("%6s", "Unit"));
                        else
                            printData.append(String.format("%6s", "Tax"));

                        printData.append(String.format("%13s", "Rate"));

                        printData.append(String.format("%5s", "Disc"));
                        printData.append(String.format("%17s", "Amount") + "\n");

                        // This condition must match the one on each item line, or the Inc.Rate
                        // heading and values would not line up.
                        if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                            printData.append(String.format("%7s", ""));
                            printData.append(String.format("%6s", ""));
                            printData.append(String.format("%13s", "Inc.Rate"));
                            printData.append(String.format("%5s", ""));
                            printData.append(String.format("%17s", "Inc.Amount") + "\n");
                        }

                        printData.append(seperator);

                        int shown = 0;
                        boolean hasFreeItems = false;
                        // Free quantity is only flagged in this pass. The free lines are printed
                        // afterwards in their own block, marked "**" instead of a serial.
                        while (shown < crCheckID.getCount()) {
                            crCheckID.moveToPosition(shown);
                            if(crCheckID.getDouble(4)>0)
                                hasFreeItems = true;

                            // Only rows with a positive quantity get a main line, but the serial
                            // is the cursor position plus one. Rows with only free quantity
                            // therefore leave a gap in the numbering.
                            if (crCheckID.getDouble(3)>0) {
                                printData.append(String.format("%-5s", "" + (shown + 1)));

                                if (permissions.gstTax == 1000 || dbUtils.S4())
                                    printData.append(String.format("%-43s", crCheckID.getString(1)) + "\n");
                                else
                                    printData.append(String.format("%-43s", crCheckID.getString(1) + "-" + crCheckID.getString(2)) + "\n");

                                if(dbUtils.A1() && crCheckID.getString(24).trim().length()>0)
                                {
                                    printData.append(String.format("%-5s",""));
                                    printData.append(String.format("%-43s",crCheckID.getString(24).trim())+"\n");
                                }

                                if (dbUtils.J3() && crCheckID.getString(26).trim().length() > 0) {
                                    // XQty and XCount are printed only when positive. If both are
                                    // zero, only an empty line is added.
                                    printData.append(crCheckID.getDouble(27) > 0 ? String.format("%7s", crCheckID.getDouble(27)) : "");
                                    printData.append((crCheckID.getDouble(28) > 0 ? String.format("%7s", crCheckID.getDouble(28)) : "") + "\n");
                                }

                                // Quantity decimals follow the unit the line was entered in
                                int DecimalNO = crCheckID.getInt(22);
                                // The default is MUNOD. ALTUNOD is used only when the line's unit
                                // matches the second unit, so 2.5 in that unit with ALTUNOD 3
                                // prints as "  2.500".
                                if (crCheckID.getString(5).trim().equals(crCheckID.getString(21)))
                                    DecimalNO = crCheckID.getInt(23);


                                // The quantity is formatted to its decimal count first and then
                                // right-aligned in 7 characters.
                                printData.append(String.format("%7s", String.format("%." + DecimalNO + "f", crCheckID.getDouble(3))));
                                if (permissions.gstTax == 1000 || dbUtils.S4())
                                    printData.append(String.format("%6s", crCheckID.getString(5)));
                                else
                                    printData.append(String.format("%6s", MRApplication.decimal.format(crCheckID.getDouble(8))));
                                printData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crCheckID.getDouble(6))));
                                printData.append(String.format("%5s", MRApplication.decimal.format(crCheckID.getDouble(10))));
                                printData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crCheckID.getDouble(17))) + "\n");

                                if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
                                    double totalQty = 0, incRate = 0;


                                    // The inclusive rate divides the line's inclusive total by the
                                    // converted quantity for the unit the rate was given in.
                                    // ConvQty is used when RateUnit is the first unit, AConvQty
                                    // otherwise. For example, 236.00 over 2 gives 118.00.
                                    if (crCheckID.getString(35).equals(crCheckID.getString(20)))
                                        totalQty = crCheckID.getDouble(31);
                                    else
                                        totalQty = crCheckID.getDouble(33);

                                    // A zero or negative converted quantity leaves incRate at 0
                                    // instead of dividing by zero.
                                    if (totalQty > 0)
                                        incRate = dbUtils.c5(crCheckID.getDouble(19) / totalQty, currencyNOD);


                                    printData.append(String.format("%7s", ""));
                                    printData.append(String.format("%6s", ""));
                                    printData.append(String.format("%13s", String.format("%." + currencyNOD + "f", incRate)));
                                    printData.append(String.format("%5s", ""));
                                    printData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crCheckID.getDouble(19))) + "\n");
                                }
                            }
                            shown++;
                        }
                        // The second pass reuses crCheckID, so it must run before the cursor is
                        // closed below.
                        if(hasFreeItems){
                            printData.append("*Free Items\n");
                            for (int i=0;i<crCheckID.getCount();i++){
                                crCheckID.moveToPosition(i);
                                if(crCheckID.getDouble(4)>0){
                                    printData.append(String.format("%-5s","**"));
                                    printData.append(String.format("%-43s",crCheckID.getString(1))+"\n");
                                    if(dbUtils.A1() && crCheckID.getString(24).trim().length()>0)
                                    {
                                        printData.append(String.format("%-5s",""));
                                        printData.append(String.format("%-43s",crCheckID.getString(24).trim())+"\n");
                                    }

                                    int DecimalNO = crCheckID.getInt(22);
                                    if (crCheckID.getString(5).trim().equals(crCheckID.getString(21)))
                                        DecimalNO = crCheckID.getInt(23);
                                    // A free line prints only the free quantity. The rest of its
                                    // 48 characters are blank columns.
                                    printData.append(String.format("%7s", String.format("%." + DecimalNO + "f", crCheckID.getDouble(4))));
                                    printData.append(String.format("%6s", ""));
                                    printData.append(String.format("%13s", ""));
                                    printData.append(String.format("%5s", ""));
                                    printData.append(String.format("%17s", "") + "\n");

                                }

                            }
                        }
                        printData.append(seperator);
                        // crCheckID is closed only after both the ordered and the free item passes
                        // have read it.
                        crCheckID.close();
                        crTotals.moveToPosition(0);

                        // The label is 6+12+8 characters and the value 22, which keeps totals
                        // aligned with the 48-character item rows.
                        if(permissions.gstTax == 1000 || dbUtils.S4()) {
                            printData.append(String.format("%-6s", ""));
                            printData.append(String.format("%-12s", "Sub Total"));
                        }else
                        {
                            printData.append(String.format("%-6s", ""));
                            printData.append(String.format("%-12s", "Taxable Amt"));
                        }
                        printData.append(String.format("%8s", ":"));
                        // The subtotal is SUM(total) over the order lines. With currencyNOD 2,
                        // 1234.5 prints as "1234.50" right-aligned in 22.
                        printData.append(String.format("%22s",String.format("%." + currencyNOD + "f",crTotals.getDouble(0))) +"\n");
                        crTotals.close();
                        for (int i=0;i<salesOrderLedgers.getCount();i++){
                            salesOrderLedgers.moveToPosition(i);

                            printData.append(String.format("%-6s", ""));
                            printData.append(String.format("%-12s", salesOrderLedgers.getString(0).trim()));
                            printData.append(String.format("%8s", ":"));
                            printData.append(String.format("%22s",String.format("%." + currencyNOD + "f",salesOrderLedgers.getDouble(2))) +"\n");
                        }
                        salesOrderLedgers.close();

                        printData.append(String.format("%-6s", ""));
                        printData.append(String.format("%-12s", "Total"));
                        // The grand total is the order's stored VoucherAmount, not a sum of the
                        // lines printed above. It is padded to 30 so the row still fills 48
                        // characters.
                        printData.append(String.format("%30s",String.format("%." + currencyNOD + "f",salesOrderItems.getDouble(3))) +"\n");


                        if(dbUtils.K1() && salesOrderItems.getString(14).trim().length()>0) {
                            printData.append("\n");
                            printData.append("Narration : "+salesOrderItems.getString(14).trim());
                        }

                        if(salesOrderItems.getString(15).trim().length()>0)
                        {
                            printData.append("\n");
                            printData.append("Est Delivery Date : "+salesOrderItems.getString(15).trim());
                        }

                        // The footer is added only when C3 returns non-empty text.
                        String footer = dbUtils.C3("ORDER",salesOrderItems.getString(13));
                        if(footer.length()>0) {
                            printData.append("\n");
                            printData.append(footer);
                        }

                        if(dbUtils.e2()){
                            printData.append("\n");
                            printData.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                        }
                    }
                    salesOrderItems.close();
                }
                forcheck.append(printData);
                printData.delete(0,printData.length());
                // True is also returned when no master row matches, and forcheck is then left
                // empty.
                return true;
            }
        }catch (Exception e)
        {
            // Any failure while building is shown in tvMessage, and false tells the caller no text
            // was produced.
            tvMessage.setText(e.toString());
            return false;
        }
    }



}
