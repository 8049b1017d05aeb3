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
 * Prints a stored sales voucher as a 48-column receipt on a 3-inch ESC/POS printer. Every row
 * layout below adds up to 48 characters so the columns line up on paper.
 */
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener{

    private int ID ;
    private String Type;

    private EscPosPrinter printfManager;

    private ApplicationPermissions permissions;
    private TextView tvMessage;
    /**
     * Refilled from the voucher row on each print; the QR steps near the end read them.
     */
    private String SAQRString,INDEIDetails,INDEIQREncryptedData,INDEIIRNNumber;

    private Cursor crCompany;
    private Bitmap logoimg;
    /**
     * currencyNOD is spliced into SQL round() calls and into "%.Nf" format strings, so amounts in
     * both places use the same number of decimals. printMaxLimit must be above zero for the
     * "(Copy)" marker to appear.
     */
    private int currencyNOD,printMaxLimit;

    private String seperator;
   /**
    * Returns the printer's status code if it reports one, -110 if anything throws, and 0
    * otherwise. Expects printfManager, permissions, crCompany, tvMessage and db to be set before
    * it is called.
    */
   private int creatSalesData()
    {
        // The status is read before any query runs, so a printer that is not ready returns its own
        // nonzero code and nothing is sent.
        printfManager.getStatusDefault();
        if(printfManager.getLastStatus()!=0)
            return printfManager.getLastStatus();

        StringBuilder builder=new StringBuilder();

        try
        {
            // Later code reads this row by position as well as by name: 0 VoucherNo, 1 date, 2
            // time, 3 VoucherAmount, 4 PartyID, 5 Party, 6-8 address lines, 11 GSTIN, 14
            // EnteredName, 15 VchType, 16 Narration. Reordering the select list breaks those
            // reads. The ifnull defaults give the later trim() calls '' or 'No' instead of null.
            // The LEFT JOIN makes RecAMT 0 when there is no receipt.
            Cursor cr=db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2," +
                    "ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT," +
                    "ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                    "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber " +
                    " from SalesMaster " +
                    " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId " +
                    "where sm._id =? and sm.CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});
            // Column positions used below: 1 ItemName, 2 HSN, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8
            // IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
            // SecondUnit, 22 MUNOD, 23 ALTUNOD, 26-28 XField/XQty/XCount, 31 ConvQty, 33 AConvQty,
            // 35 RateUnit. IncRate adds IGST+CESS percent unless rates are already inclusive. For
            // example, rate 100 with IGST 5 and CESS 1 gives 106.00. The tiny added constant
            // pushes a value stored just under a .5 boundary over it before round(). Unit decimals
            // default to 3.
            Cursor crDetails=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
                    "round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," +
                    "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode" +
                    ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty" +
                    ",ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails " +
                    "sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",new String[]{String.valueOf(ID)});

            Cursor crTax;

            // The ledger rows come from one of two tables, depending on the taxSeprate permission.
            String taxSeprate=(permissions.taxSeprate==1)?"SalesLedgerDetails2":"SalesLedgerDetails";
            // "Amount>0 OR Amount<0" drops rows whose amount is zero, and also rows where it is
            // NULL.
            Cursor crLedger=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+taxSeprate+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

            // Column 0 is the taxable sum and is printed as "Taxable Amt" or "Sub Total". Column 1
            // adds VAT, CESS and excise and is printed only when I0 is true.
            Cursor crTot=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal " +
                    " from SalesDetails where MID=?",new String[]{String.valueOf(ID)});

            if(cr!=null)
            {
                if(cr.getCount()>0)
                {
                    builder.delete(0,builder.length());
                    // crCompany is read by position from its first row: 3 name, 4-7 address and
                    // PIN, 8-9 and 16/18 combined lines, 10, and 12 tax number.
                    crCompany.moveToPosition(0);cr.moveToPosition(0);
                    String mode;
                    // An empty SalesMode is treated as a credit sale throughout the rest of the
                    // method.
                    if(cr.getString(cr.getColumnIndexOrThrow("SalesMode")).length()>0)
                        mode=cr.getString(cr.getColumnIndexOrThrow("SalesMode"));
                    else
                        mode="Credit";

                    int RecId=cr.getInt(cr.getColumnIndexOrThrow("RecId"));
                    double recAmt=cr.getDouble(cr.getColumnIndexOrThrow("RecAMT"));
                    SAQRString=cr.getString(cr.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    if(dbUtils.D1())
                    {
                        if (logoimg != null && dbUtils.O().length() > 0) {
                            try {
                                // A failure while printing the logo is only logged, and the
                                // receipt continues without it.
                                printfManager.printBitmap(logoimg, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    printfManager.feedLines(1); //Change line
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1,1, 16);

                    if(crCompany.getString(4).trim().length()>0)
                        builder.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        builder.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        builder.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        builder.append("PIN "+crCompany.getString(7)+"\n");

                    // The two parts are joined with a comma and empty ones are skipped. "A" and
                    // "B" give "A,B"; only "B" gives "B".
                    String city="";
                    if(crCompany.getString(16).trim().length()>0)
                        city=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0)
                    {
                        if(city.trim().length()>0)
                            city=city+","+crCompany.getString(18).trim();
                        else
                            city=crCompany.getString(18).trim();
                    }
                    if(city.trim().length()>0)
                        builder.append(city+"\n");

                    String state="";
                    if(crCompany.getString(8).trim().length()>0)
                        state=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0)
                    {
                        if(state.trim().length()>0)
                            state=state+","+crCompany.getString(9).trim();
                        else
                            state=crCompany.getString(9).trim();
                    }
                    if(state.trim().length()>0)
                        builder.append(state+"\n");

                    if(crCompany.getString(10).trim().length()>0)
                        builder.append(crCompany.getString(10).trim()+"\n");

                    if(crCompany.getString(12).trim().length()>0)
                        builder.append((permissions.gstTax==1)?"GSTIN "+crCompany.getString(12).trim()+"\n":"TRN "+crCompany.getString(12).trim()+"\n");

                    builder.append("\n");
                    printfManager.printStyledText(builder.toString(),1,0,0);
                    builder.delete(0,builder.length());

                    // "INVOICE" when gstTax is 1000 or S4 holds. Otherwise, if x4 is false, W4(ID)
                    // chooses between "TAX INVOICE" and "BILL OF SUPPLY".
                    String type = (permissions.gstTax == 1000 || dbUtils.S4()) ?
                            "INVOICE" : (!dbUtils.x4()) ?
                            (dbUtils.W4(ID) ? "TAX INVOICE" : "BILL OF SUPPLY") : "INVOICE";
                    printfManager.printStyledText(type+"\n",1,0,0);
                    if (dbUtils.C2() && mode.equals("Credit")) {
                        // A credit voucher is labelled a cash sale when a receipt is linked and
                        // covers the voucher amount. Amount 500 with 500 received gives "(cash
                        // sale)"; with 400 received it gives "(credit sale)".
                        String title = (RecId > 0 && cr.getDouble(3) <= recAmt) ? "(cash sale)" : "(credit sale)";
                        printfManager.printStyledText(title+"\n",1,0,0);
                    }

                    builder.delete(0,builder.length());

                    // The marker is right-aligned in 42 columns and printed only when E3 reports a
                    // value above zero.
                    if(dbUtils.z1() && printMaxLimit>0 && dbUtils.E3(Type,ID)>0)
                        builder.append(String.format("%42s","(Copy)")+"\n");

                    builder.append(seperator);

                    builder.append("NO."+cr.getString(0)+"\n");
                    // 24 left-aligned plus 24 right-aligned gives one 48-column line.
                    builder.append(String.format("%-24s","DATE "+cr.getString(1)));
                    builder.append(String.format("%24s","TIME "+cr.getString(2))+"\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s","Customer : "));
                    printfManager.printStyledText(builder.toString(),0,0,0);
                    builder.delete(0,builder.length());
                    // For the party "Cash", the name entered on the voucher is printed instead
                    // when one exists.
                    builder.append((cr.getString(5).trim().equals("Cash") && cr.getString(14).trim().length()>0)?cr.getString(14).trim()+"\n":cr.getString(5) + "\n");

                    printfManager.printStyledText(builder.toString(),0,8,10);

                    builder.delete(0,builder.length());

                    if(cr.getString(6).trim().length()>0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(6)+"\n");
                    }
                    if(cr.getString(7).trim().length()>0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(7)+"\n");
                    }
                    if(cr.getString(8).trim().length()>0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(8)+"\n");
                    }
                    if(cr.getString(11).trim().length()>0) {
                        builder.append(String.format("%-10s", (permissions.gstTax==1)?"GSTIN ":"TRN "));
                        builder.append(cr.getString(11)+"\n");
                    }
                    builder.append(seperator);

                    builder.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));

                    builder.append(String.format("%-5s","Sln"));
                    if(permissions.gstTax==1000 || dbUtils.S4())
                        builder.append(String.format("%-43s","ItemName")+"\n");
                    else
                        builder.append(String.format("%-43s","ItemName-HSN")+"\n");
                    if(dbUtils.J3()){
                        builder.append(String.format("%7s",dbUtils.H3()));
                        builder.append(String.format("%7s",dbUtils.I3())+"\n");
                    }
                    // Column widths 7+6+13+5+17 = 48 must match the item rows below. String.format
                    // pads but never truncates, so a longer value shifts the rest of its line to
                    // the right.
                    builder.append(String.format("%7s","Qty"));
                    if(permissions.gstTax==1000 || dbUtils.S4())
                        builder.append(String.format("%6s","Unit"));
                    else
                        builder.append(String.format("%6s","Tax"));
                    builder.append(String.format("%13s", (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.I0() && !dbUtils.g2()) ? "Inc.Rate" : "Rate"));
                    builder.append(String.format("%5s","Disc"));
                    builder.append(String.format("%17s","Amount")+"\n");

                    if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4())
                    {
                        builder.append(String.format("%7s", ""));
                        builder.append(String.format("%6s",""));
                        builder.append(String.format("%13s","Inc.Rate"));
                        builder.append(String.format("%5s",""));
                        builder.append(String.format("%17s","Inc.Amount")+"\n");
                    }


                    builder.append(seperator);
                    printfManager.printStyledText(builder.toString(),0,0,0);
                    builder.delete(0,builder.length());

                    // The first pass numbers only rows with a sold quantity. A row holding only a
                    // free quantity gets no serial number, but it sets hasFreeItems so the second
                    // pass lists it.
                    boolean hasFreeItems=false;int SLN=0;
                    for(int j=0;j<crDetails.getCount();j++)
                    {
                        crDetails.moveToPosition(j);
                        if(crDetails.getDouble(4)>0)
                            hasFreeItems=true;
                        if(crDetails.getDouble(3)>0)
                        {
                            SLN++;
                            builder.append(String.format("%-5s",""+SLN));
                            if(permissions.gstTax==1000 || dbUtils.S4())
                                builder.append(String.format("%-43s",""+crDetails.getString(1))+"\n");
                            else
                                builder.append(String.format("%-43s",""+crDetails.getString(1)+"-"+crDetails.getString(2))+"\n");
                            if(dbUtils.J3()&& crDetails.getString(26).trim().length()>0){
                                builder.append((crDetails.getDouble(27)>0)?String.format("%7s",crDetails.getDouble(27)):"-");
                                builder.append(((crDetails.getDouble(28)>0)?String.format("%7s",crDetails.getDouble(28)):"-")+"\n");
                            }
                            // Decimals follow the unit: ALTUNOD when the row's unit matches the
                            // item's second unit, MUNOD otherwise. With 3 decimals, qty 2 prints
                            // as "  2.000".
                            int nod=crDetails.getInt(22);
                            if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                nod=crDetails.getInt(23);
                            builder.append(String.format("%7s",String.format("%."+nod+"f",crDetails.getDouble(3))));
                            if(permissions.gstTax==1000 || dbUtils.S4())
                                builder.append(String.format("%6s",crDetails.getString(5)));
                            else
                                builder.append(String.format("%6s",MRApplication.decimal.format(crDetails.getDouble(8))));
                            double rate=crDetails.getDouble(6),amt=crDetails.getDouble(17);

                            // In inclusive-rate mode the rate shown is IncRate. The amount is
                            // InTotalAmt when a discount was entered, otherwise qty times IncRate.
                            // For example, qty 2 at 106.00 shows 212.00.
                            if(permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.I0() && !dbUtils.g2()) {
                                rate = crDetails.getDouble(18);
                                amt = (crDetails.getDouble(14) > 0) ? crDetails.getDouble(19) :
                                        crDetails.getDouble(3) * rate;
                            }
                            builder.append(String.format("%13s",String.format("%."+currencyNOD+"f",rate)));
                            builder.append(String.format("%5s",MRApplication.decimal.format(crDetails.getDouble(10))));
                            builder.append(String.format("%17s",String.format("%."+currencyNOD+"f",amt))+"\n");

                            if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4())
                            {
                                // The quantity used is ConvQty when the rate unit is the first
                                // unit, AConvQty otherwise. A zero quantity leaves iRate at 0, so
                                // there is no division by zero.
                                double rqty=crDetails.getString(35).equals(crDetails.getString(20))?
                                        crDetails.getDouble(31):crDetails.getDouble(33),iRate=0;
                                if(rqty>0)
                                    iRate=dbUtils.c5(crDetails.getDouble(19)/rqty,currencyNOD);
                                builder.append(String.format("%7s", ""));
                                builder.append(String.format("%6s",""));
                                builder.append(String.format("%13s",String.format("%."+currencyNOD+"f",iRate)));
                                builder.append(String.format("%5s",""));
                                builder.append(String.format("%17s",String.format("%."+currencyNOD+"f",crDetails.getDouble(19)))+"\n");

                            }

                        }
                    }
                    if(hasFreeItems)
                    {
                        builder.append("*Free Items\n");
                        // The second pass lists only free quantities, marked "**". Their rate,
                        // discount and amount columns stay blank but keep the 48-column width.
                        for(int j=0;j<crDetails.getCount();j++)
                        {
                            crDetails.moveToPosition(j);
                            if(crDetails.getDouble(4)>0)
                            {
                                builder.append(String.format("%-5s","**"));
                                builder.append(String.format("%-43s",""+crDetails.getString(1))+"\n");
                                int nod=crDetails.getInt(22);
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                    nod=crDetails.getInt(23);
                                builder.append(String.format("%7s",String.format("%."+nod+"f",crDetails.getDouble(4))));
                                builder.append(String.format("%6s",""));
                                builder.append(String.format("%13s",""));
                                builder.append(String.format("%5s",""));
                                builder.append(String.format("%17s","")+"\n");
                            }
                        }
                    }
                    builder.append(seperator);
                    printfManager.printStyledText(builder.toString(),0,0,0);
                    builder.delete(0,builder.length());
                    // crDetails is closed only after both passes, because each pass walks it from
                    // the start.
                    crDetails.close();

                    crTot.moveToPosition(0);
                    {
                        if (dbUtils.I0())
                        {
                            builder.append(String.format("%-6s", ""));
                            builder.append(String.format("%-12s", "Sub Total"));
                            builder.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTot.getDouble(1))) + "\n");
                            builder.append(seperator);
                            printfManager.printStyledText(builder.toString(), 0, 0, 0);
                            builder.delete(0, builder.length());
                        }
                    }

                    // 6+12+8+22 = 48 columns, with the colon at column 26.
                    if(permissions.gstTax==1000 || dbUtils.S4()) {
                        builder.append(String.format("%-6s", ""));
                        builder.append(String.format("%-12s", "Sub Total"));
                    }else
                    {
                        builder.append(String.format("%-6s", ""));
                        builder.append(String.format("%-12s", "Taxable Amt"));
                    }
                    builder.append(String.format("%8s", ":"));
                    builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTot.getDouble(0))) + "\n");
                    crTot.close();

                    // Each nonzero ledger line, such as a charge or a tax, is printed under the
                    // taxable amount in the same layout.
                    for (int i=0;i<crLedger.getCount();i++) {
                        crLedger.moveToPosition(i);
                        builder.append(String.format("%-6s", ""));
                        builder.append(String.format("%-12s", crLedger.getString(0).trim()));
                        builder.append(String.format("%8s", ":"));
                        builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();
                    printfManager.printStyledText( builder.toString(),0,0,0);
                    builder.delete(0,builder.length());

                    builder.append(String.format("%-6s", ""));
                    builder.append(String.format("%-12s","Total"));
                    // The total printed is the voucher's stored amount, not a sum of the lines
                    // above.
                    builder.append(String.format("%30s",String.format("%."+currencyNOD+"f", cr.getDouble(3)))+"\n");


                    if(dbUtils.t())
                    {
                        builder.append(seperator);
                        builder.append("Amount(in words) : "+dbUtils.I() +" "+ EnglishNumberToWords.convert(cr.getDouble(3))+"\n");
                        builder.append(seperator);
                    }

                    printfManager.printStyledText( builder.toString(),0,8,12);
                    builder.delete(0,builder.length());

                    if(permissions.gstTax!=1000 && !dbUtils.S4()) {
                        if (dbUtils.T0())
                        {
                            // Only lines with IGST above zero are summarised, in one group per
                            // rate combination. Columns: 0 taxable sum, 1 CGST, 2 SGST, 3 CGST
                            // amount, 4 SGST amount, 5 IGST amount, 6 IGST rate. Tax is rounded
                            // per line before summing, so a summary amount can differ slightly
                            // from rounding the group total once.
                            crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.T()});
                            if (crTax != null)
                            {
                                if (crTax.getCount() > 0)
                                {
                                    builder.append(String.format(seperator));
                                    builder.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    builder.append(String.format("%-10s", "Tax.Par"));
                                    builder.append(String.format("%19s", "Value"));
                                    builder.append(String.format("%19s", "Amount") + "\n");
                                    for (int i=0;i<crTax.getCount();i++) {
                                        crTax.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            // When o1 is true for this party, name and mode, the
                                            // group prints as a CGST and an SGST row, each showing
                                            // the full taxable value. Otherwise it prints as a
                                            // single IGST row.
                                            if (dbUtils.o1(cr.getInt(4), cr.getString(5), mode)) {
                                                builder.append(String.format("%-10s", "CGST@" + crTax.getDouble(1) + "%"));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");
                                                builder.append(String.format("%-10s", "SGST@" + crTax.getDouble(2) + "%"));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                            } else {
                                                builder.append(String.format("%-10s", "IGST@" + crTax.getDouble(6) + "%"));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            // Without GST the IGST column holds the rate and
                                            // amount, labelled VAT.
                                            builder.append(String.format("%-10s", "VAT@" + crTax.getDouble(6) + "%"));
                                            builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }

                                    }
                                    printfManager.printStyledText( builder.toString(),0,0,0);
                                    builder.delete(0,builder.length());

                                }
                                crTax.close();
                            }
                        }
                    }

                    // Payment mode is printed only for non-credit sales, and "Account" is shown as
                    // "Card".
                    if (!mode.equals("Credit")) {
                        String rmode = cr.getString(cr.getColumnIndexOrThrow("RMode"));
                        if(rmode.length()>0) {
                            builder.append(String.format(seperator));
                            builder.append("Payment Mode :" + ((rmode.equals("Account")) ? "Card" : rmode) + "\n");
                            printfManager.printStyledText( builder.toString(),0,0,0);
                            builder.delete(0,builder.length());
                        }

                    }

                    if (dbUtils.Z0() && cr.getString(cr.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {

                        builder.append(String.format(seperator));
                        builder.append("LPO NO :" + cr.getString(cr.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        builder.append("LPO DATE :" + cr.getString(cr.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        printfManager.printStyledText( builder.toString(),0,0,0);
                        builder.delete(0,builder.length());
                    }

                    if(dbUtils.R1()) {

                        printfManager.feedLines(1); //Change line
                        builder.append(String.format("%-12s","Prev.Balance"));
                        builder.append(String.format("%6s",":"));
                        // A balance is printed without its sign, with the cr text for negative and
                        // dr for positive. Zero gets no suffix.
                        double preBal = dbUtils.m(cr.getInt(4), Type, ID);
                        double closingBal = dbUtils.a(cr.getInt(4),Type,ID);
                        if (preBal < 0)
                            builder.append(String.format("%30s", String.format("%." + currencyNOD + "f", preBal * -1) + " " + getResources().getString(R.string.cr))+"\n");
                        else if (preBal > 0)
                            builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", preBal) + " " + getResources().getString(R.string.dr))+"\n");
                        else
                            builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", preBal))+"\n");

                        if(mode.equals("Credit"))
                        {
                          builder.append(String.format("%-12s","Sales AMT"));
                          builder.append(String.format("%6s",":"));
                          builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", cr.getDouble(3)) + " " + getResources().getString(R.string.cr))+"\n");
                          // On a credit sale with a linked receipt, the received amount is added
                          // to the closing balance before it is printed. -300 with 100 received
                          // prints "200.00" with the cr text.
                          if (RecId > 0) {
                              builder.append(String.format("%-12s","Received AMT"));
                              builder.append(String.format("%6s",":"));
                              builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", recAmt) + " " + getResources().getString(R.string.dr))+"\n");
                              closingBal += recAmt;
                          }
                        }

                        builder.append(String.format("%-12s","Balance"));
                        builder.append(String.format("%6s",":"));

                        if (closingBal < 0)
                            builder.append(String.format("%30s", String.format("%." + currencyNOD + "f", closingBal * -1) + " " + getResources().getString(R.string.cr))+"\n");
                        else if (closingBal > 0)
                            builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", closingBal) + " " + getResources().getString(R.string.dr))+"\n");
                        else
                            builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", closingBal))+"\n");

                        printfManager.printStyledText( builder.toString(),0,0,0);
                        builder.delete(0,builder.length());
                    }

                    if (dbUtils.K1() && cr.getString(16).trim().length() > 0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : "+cr.getString(16).trim()+"\n", 0,0,0);

                    }

                    String footerNote=dbUtils.C3("SALES",cr.getString(15));
                    if(footerNote.length()>0) {
                        printfManager.feedLines(1);
                        // The footer is cut into 48-character pieces, one printed line each.
                        List<String> line = Utils.splitEqually(footerNote.trim(), (3 * 16));
                        for (int j=0;j<line.size();j++) {
                            printfManager.printStyledText(line.get(j)+"\n", 0,0,0);
                        }
                    }

                    if(dbUtils.M2())
                    {
                        printfManager.feedLines(1);
                        builder.append(String.format("%-24s","S.MAN :"+dbUtils.D2()));
                        builder.append(String.format("%-24s","R.NAME:")+"\n");

                        builder.append(String.format("%-24s","Mob:"+dbUtils.E2()));
                        builder.append(String.format("%-24s","Mob:")+"\n");

                        builder.append(String.format("%-24s","SIGN:"));
                        builder.append(String.format("%-24s","SIGN:")+"\n");

                        printfManager.printStyledText( builder.toString(),0,0,0);
                        builder.delete(0,builder.length());
                    }

                    // The e-invoice QR and IRN are printed only when IEI is 1, the voucher is
                    // flagged "Yes", and an IRN is stored.
                    if(permissions.IEI==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
                        Bitmap qrcodeImg = Utils.getQrCode(INDEIQREncryptedData);

                        printfManager.feedLines(1); //Change line
                        try {
                            printfManager.printBitmap(qrcodeImg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        builder.append("IRN NUMBER\n");
                        builder.append(INDEIIRNNumber);
                        printfManager.printStyledText(builder.toString(),1,0,0);
                        builder.delete(0,builder.length());

                    }

                    // Only one of these QR codes is printed. The voucher's own sales QR takes
                    // precedence over the UPI one.
                    if (Type.equals("SALES") && dbUtils.h() && SAQRString.length() > 0) {
                        Bitmap qrcodeImg = Utils.getQrCode(SAQRString);

                        printfManager.feedLines(1); //Change line
                        try {
                            printfManager.printBitmap(qrcodeImg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else if (dbUtils.q3() && dbUtils.X4()) {
                        // The UPI text comes from the upiQR string resource, with two of its
                        // arguments left empty.
                        Bitmap qrCode = Utils.getQrCode(getString(R.string.upiQR,
                                dbUtils.Z4(), dbUtils.a5(), "", "",
                                dbUtils.Y4().toUpperCase()));

                        printfManager.feedLines(1);
                        try {
                            printfManager.printBitmap(qrCode, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    if(dbUtils.e2()){
                        printfManager.feedLines(1); //Change line
                        printfManager.printStyledText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 1,1, 12);
                    }


                }

                cr.close();
            }



        }catch (Exception e)
        {
            tvMessage.setText(e.toString());
            return -110; // Code For General errors
        }
        return 0;
    }


}
