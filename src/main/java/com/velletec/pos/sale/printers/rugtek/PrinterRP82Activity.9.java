package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;

    private int ID;
    private String Type;

    private StringBuilder headingstr = new StringBuilder();
    private StringBuilder forcheck = new StringBuilder();

    private Cursor crCompany = null;
    private ApplicationPermissions permissions=null;
    private String seperator="";
    /**
     * Decimal places for money. It is spliced into SQL round() calls and format patterns, so it
     * must stay a non-negative integer.
     */
    private int currencyNOD=2;
    /**
     * The copy marker is printed only when this is above 0.
     */
    private int printMaxLimit=0;

    private String SAQRString="";

    private String INDEIDetails="No",INDEIQREncryptedData ="",INDEIIRNNumber="";

    /**
     * Builds the printable text of a sale receipt: the company heading goes to
     * headingstr, the voucher body to forcheck.
     */
    private boolean creatSalesData()
    {
        StringBuilder p1collector = new StringBuilder();
        try {
            // Header fields are also read by position (3 voucher amount, 4 party id, 5 party, 6-8
            // address, 11 GSTIN, 14 entered name, 15 VchType, 16 narration). The ifnull defaults
            // let the trim() and length() calls below run on sales with no receipt, LPO or
            // e-invoice data.
            Cursor c1 = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
            // Fields are read by position further down (1 name, 2 HSN, 3 qty, 4 free qty, 5 unit,
            // 8 IGST, 18 IncRate, 19 InTotalAmt, 22/23 MUNOD/ALTUNOD, 31/33 converted quantities,
            // 35 RateUnit), so reordering this select list silently shifts every column. The
            // +0.00000000000009 lifts halves that the double holds just below .5: 2.675 is stored
            // as 2.67499…, so without it the value would not round up to 2.68. With InclusiveRate
            // 'Yes' the entered rate already holds tax; otherwise rate 100 with IGST 5 and CESS 1
            // gives IncRate 106.00.
            Cursor c2 = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            String SQry="";
            // Amount>0 OR Amount<0 drops both zero and NULL amounts, since a comparison with NULL
            // is never true.
            if(permissions.taxSeprate==1) //Separate
            {
                SQry="Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails2 where MID=? and (Amount>0 OR Amount<0)";
            }
            else //Normal
            {
                SQry = "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails where MID=? and (Amount>0 OR Amount<0)";
            }
            Cursor c3 = db.rawQuery(SQry, new String[]{String.valueOf(ID)});
            // Column 0 is the tax-exclusive line total and column 1 also adds VAT, CESS and
            // excise. SUM over no rows gives NULL, which the cursor returns as 0.0.
            Cursor c4 = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            // With no header row nothing is built, and the method still returns true with an empty
            // body appended.
            if (c1 != null) {
                if (c1.getCount() > 0) {
                    p1collector.delete( 0, p1collector.length() );
                    // crCompany must already be open with at least one row. Its columns 3 to 39
                    // are read by position.
                    crCompany.moveToPosition(0);
                    String SM = "";
                    c1.moveToPosition(0);
                    // An empty sales mode is treated as a credit sale. This matters for the
                    // receipt label, payment mode and balance blocks below.
                    if (c1.getString(c1.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        SM = c1.getString(c1.getColumnIndexOrThrow("SalesMode"));
                    else
                        SM = "Credit";

                    // Without a linked receipt, ifnull makes these 0, so the RecId > 0 checks
                    // below skip receipt handling.
                    int RecId = c1.getInt(c1.getColumnIndexOrThrow("RecId"));
                    double RecAMT = c1.getDouble(c1.getColumnIndexOrThrow("RecAMT"));

                    // Copied into fields so the values outlive this method. They are trimmed, and
                    // the ifnull defaults mean they are never null.
                    SAQRString = c1.getString(c1.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails = c1.getString(c1.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = c1.getString(c1.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = c1.getString(c1.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    p1collector.append(crCompany.getString(3)+"\n");
                    if(crCompany.getString(4).trim().length()>0)
                    {p1collector.append(crCompany.getString(4)+"\n");}
                    if(crCompany.getString(5).trim().length()>0)
                    {p1collector.append(crCompany.getString(5)+"\n");}
                    if(crCompany.getString(6).trim().length()>0)
                    {p1collector.append(crCompany.getString(6)+"\n");}
                    if(crCompany.getString(7).trim().length()>0)
                    {p1collector.append("PIN "+crCompany.getString(7)+"\n");}


                    // The two parts are joined with a comma only when both are non-blank: "A" and
                    // "B" give "A,B", "" and "B" give "B", and two blanks add no line.
                    String Address = "";
                    Address = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                    Address += crCompany.getString(18).trim().length() > 0 ? Address.trim().length() > 0 ? "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : "";
                    Address = Address.trim().length() > 0 ? Address + "\n" : "";
                    p1collector.append(Address);

                    String cAddress = "";
                    cAddress = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                    cAddress += crCompany.getString(9).trim().length() > 0 ? cAddress.trim().length() > 0 ? "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : "";
                    cAddress = cAddress.trim().length() > 0 ? cAddress + "\n" : "";
                    p1collector.append(cAddress);

                    if (crCompany.getString(10).trim().length() > 0)
                        p1collector.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        p1collector.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        p1collector.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    p1collector.append("\n");

                    // The title is INVOICE when gstTax is 1000 or S4() holds. Otherwise it is TAX
                    // INVOICE or BILL OF SUPPLY by W4(ID) while x4() is false, and INVOICE when
                    // x4() is true.
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        p1collector.append("INVOICE\n");
                    } else if(!dbUtils.x4()) {
                        if (dbUtils.W4(ID)) {
                            p1collector.append("TAX INVOICE\n");
                        } else {
                            p1collector.append("BILL OF SUPPLY\n");
                        }
                    }else {
                        p1collector.append("INVOICE\n");
                    }
                    // A credit-mode sale is labelled cash when a linked receipt covers the voucher
                    // amount. Amount 500 with a receipt of 500 gives "(cash sale)"; with a receipt
                    // of 300 it gives "(credit sale)".
                    if(dbUtils.C2() && SM.equals("Credit")){
                        if(RecId>0 && c1.getDouble(3)<=RecAMT)
                        {
                            p1collector.append("(cash sale)\n");
                        }
                        else
                        {
                            p1collector.append("(credit sale)\n");
                        }
                    }

                    // "(Copy)" is right-aligned in 42 characters. It prints only when a print
                    // limit is set and E3 returns more than 0.
                    if(dbUtils.z1() && printMaxLimit>0 && dbUtils.E3(Type, ID)>0)
                        p1collector.append(String.format("%42s","(Copy)")+"\n");

                    // The heading ends here. p1collector is emptied and reused for the body.
                    headingstr.append(p1collector);
                    p1collector.delete(0, p1collector.length());

                    p1collector.append(seperator);
                    p1collector.append("NO." + c1.getString(0) + "\n");
                    p1collector.append(String.format("%-29s", "DATE " + c1.getString(1)));
                    p1collector.append(String.format("%28s", "TIME " + c1.getString(2)) + "\n");
                    p1collector.append(seperator);

                    p1collector.append(String.format("%-10s", "Customer : "));
                    // A walk-in "Cash" party is shown under the entered name when one was typed.
                    p1collector.append((c1.getString(5).trim().equals("Cash") && c1.getString(14).trim().length() > 0 ? c1.getString(14).trim() : c1.getString(5)) + "\n");
                    if (c1.getString(6).trim().length() > 0) {
                        p1collector.append(String.format("%-10s", ""));
                        p1collector.append(c1.getString(6) + "\n");
                    }
                    if (c1.getString(7).trim().length() > 0) {
                        p1collector.append(String.format("%-10s", ""));
                        p1collector.append(c1.getString(7) + "\n");
                    }
                    if (c1.getString(8).trim().length() > 0) {
                        p1collector.append(String.format("%-10s", ""));
                        p1collector.append(c1.getString(8) + "\n");
                    }
                    if (c1.getString(11).trim().length() > 0) {
                        p1collector.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        p1collector.append(c1.getString(11) + "\n");
                    }
                    p1collector.append(seperator);

                    p1collector.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,c1,ID,10,seperator));

                    p1collector.append(String.format("%-57s", "ItemName(HSN)") + "\n");
                    if(dbUtils.J3()) {
                        p1collector.append(String.format("%7s", dbUtils.H3()));
                        p1collector.append(String.format("%7s", dbUtils.I3()) + "\n");
                    }
                    // Item columns are 16+5+15+5+16 = 57 characters, the same row width as 29+28
                    // and 30+27 used elsewhere. The extra inclusive-rate header below reuses these
                    // widths so its values line up.
                    p1collector.append(String.format("%16s", "Qty"));
                    String NINCRate="Rate";
                    if(permissions.gstTax==1000 || dbUtils.S4()) {
                        p1collector.append(String.format("%5s", "Unit"));
                    }else{
                        p1collector.append(String.format("%5s", "Tax"));
                        if(dbUtils.I0() && !dbUtils.g2()){NINCRate="Inc.Rate";}
                    }
                    p1collector.append(String.format("%15s", NINCRate));
                    p1collector.append(String.format("%5s", "Disc"));
                    p1collector.append(String.format("%16s", "Amount") + "\n");

                    if(dbUtils.g2() && permissions.gstTax!=1000 && !dbUtils.S4()) {
                        p1collector.append(String.format("%16s", ""));
                        p1collector.append(String.format("%5s", ""));
                        p1collector.append(String.format("%15s","Inc.Rate"));
                        p1collector.append(String.format("%5s", ""));
                        p1collector.append(String.format("%16s","Inc.Amount")+"\n");
                    }
                    p1collector.append(seperator);

                    // A line with qty > 0 is listed here and a line with free qty > 0 under Free
                    // Items, so a line with both appears twice. Lines with neither are never
                    // printed.
                    boolean flag = false;
                    for (int j = 0; j < c2.getCount(); j++) {
                        c2.moveToPosition(j);

                        if (c2.getDouble(4) > 0) {
                            flag = true;
                        }
                        if (c2.getDouble(3) > 0) {
                            p1collector.append(String.format("%-57s", c2.getString(1) + (c2.getString(2).length() > 0 ? "(" + c2.getString(2) + ")" : "")) + "\n");
                            if (dbUtils.A1() && c2.getString(24).trim().length() > 0) {
                                p1collector.append(String.format("%-57s", c2.getString(24).trim()) + "\n");
                            }
                            if(dbUtils.J3() && c2.getString(22).trim().length()>0){
                                p1collector.append(String.format("%7s",c2.getDouble(23)));
                                p1collector.append(String.format("%7s",c2.getDouble(24))+"\n");
                            }
                            // Quantity decimals come from MUNOD, or ALTUNOD when the line unit is
                            // the item's second unit. Both default to 3, so qty 2.5 prints as
                            // 2.500.
                            int NOD = c2.getInt(22);
                            if (c2.getString(5).trim().equals(c2.getString(21))) {
                                NOD = c2.getInt(23);
                            }
                            p1collector.append(String.format("%16s", String.format("%." + NOD + "f", c2.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                p1collector.append(String.format("%5s", c2.getString(5)));
                            } else {
                                // Widths in String.format are minimums only. A tax text longer
                                // than 5 characters, such as "12.5%", is not cut and pushes the
                                // rest of the row right.
                                p1collector.append(String.format("%5s", MRApplication.decimal.format(c2.getDouble(8)) + "%"));
                            }

                            // By default the row shows the tax-exclusive rate and line total. In
                            // inclusive mode the amount is qty × IncRate, e.g. 3 × 106 = 318.00.
                            // When an entered discount exists the stored inclusive total is used
                            // instead, because qty × rate would leave the discount out.
                            double retRate=c2.getDouble(6) ,retAmt= c2.getDouble(17);;
                            if(permissions.gstTax!=1000 && !dbUtils.S4() && dbUtils.I0() && !dbUtils.g2())
                            {
                                retRate=c2.getDouble(18);
                                retAmt=c2.getDouble(14)>0?c2.getDouble(19):(c2.getDouble(3)*retRate);
                            }
                            p1collector.append(String.format("%15s", String.format("%." + currencyNOD + "f", retRate)));
                            p1collector.append(String.format("%5s", MRApplication.decimal.format(c2.getDouble(10)) + "%"));
                            p1collector.append(String.format("%16s", String.format("%." + currencyNOD + "f", retAmt)) + "\n");

                            // The second row divides the inclusive total by the converted quantity
                            // that matches the rate unit: ConvQty when RateUnit is the first unit,
                            // AConvQty otherwise. QTY of 0 leaves INCRT at 0 instead of dividing
                            // by zero. For example, 318 over 3 gives 106.00.
                            if(dbUtils.g2() && permissions.gstTax!=1000 && !dbUtils.S4()) {
                                double QTY=0,INCRT=0;
                                if(c2.getString(35).equals(c2.getString(20))) //PRIMARY
                                {
                                    QTY=c2.getDouble(31);
                                }else{
                                    QTY=c2.getDouble(33);
                                }
                                if(QTY>0){
                                    INCRT=dbUtils.c5(c2.getDouble(19)/QTY,currencyNOD);
                                }
                                p1collector.append(String.format("%16s", ""));
                                p1collector.append(String.format("%5s", ""));
                                p1collector.append(String.format("%15s", String.format("%." + currencyNOD + "f", INCRT)));
                                p1collector.append(String.format("%5s",""));
                                p1collector.append(String.format("%16s", String.format("%." + currencyNOD + "f", c2.getDouble(19)))+"\n");
                            }
                        }
                    }

                    if (flag) {
                        p1collector.append("*Free Items" + "\n");
                        for (int k = 0; k < c2.getCount(); k++) {
                            c2.moveToPosition(k);
                            if (c2.getDouble(4) > 0) {
                                p1collector.append(String.format("%-57s", c2.getString(1) + (c2.getString(2).length() > 0 ? "(" + c2.getString(2) + ")" : "")) + "\n");
                                if (dbUtils.A1() && c2.getString(24).trim().length() > 0) {
                                    p1collector.append(String.format("%-57s", c2.getString(24).trim()) + "\n");
                                }
                                int NOD = c2.getInt(22);
                                if (c2.getString(5).trim().equals(c2.getString(21))) {
                                    NOD = c2.getInt(23);
                                }
                                p1collector.append(String.format("%16s", String.format("%." + NOD + "f", c2.getDouble(4))));

                                p1collector.append(String.format("%5s", ""));
                                p1collector.append(String.format("%16s", ""));
                                p1collector.append(String.format("%5s", "") + "\n");
                            }
                        }
                    }
                    p1collector.append(seperator);
                    c2.close();

                    c4.moveToPosition(0);
                    // Sub Total is the tax-inclusive sum. S.Total below is the tax-exclusive sum,
                    // and Total is the stored voucher amount, not recomputed from the lines.
                    if (dbUtils.I0()) {
                        p1collector.append(String.format("%-30s", "Sub Total"));
                        p1collector.append(String.format("%27s", String.format("%." + currencyNOD + "f", c4.getDouble(1))) + "\n");
                        p1collector.append(seperator);
                    }

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        p1collector.append(String.format("%-30s", "S.Total"));
                    } else {
                        p1collector.append(String.format("%-30s", "S.Total"));
                    }
                    p1collector.append(String.format("%1s", ":"));
                    p1collector.append(String.format("%26s", String.format("%." + currencyNOD + "f", c4.getDouble(0))) + "\n");
                    c4.close();

                    for (int k = 0; k < c3.getCount(); k++) {
                        c3.moveToPosition(k);
                        p1collector.append(String.format("%-30s", c3.getString(0).trim()));
                        p1collector.append(String.format("%1s", ":"));
                        p1collector.append(String.format("%26s", String.format("%." + currencyNOD + "f", c3.getDouble(2))) + "\n");
                    }
                    c3.close();

                    p1collector.append(String.format("%-30s", "Total"));
                    p1collector.append(String.format("%27s", String.format("%." + currencyNOD + "f", c1.getDouble(3))) + "\n");
                    if (dbUtils.t()) {
                        p1collector.append(seperator);
                        p1collector.append("Amount(in words) : " + dbUtils.I()+ " " + EnglishNumberToWords.convert(c1.getDouble(3)) + "\n");
                    }

                    if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.T0()) {
                        // Tax is rounded per line before SUM, so the summary can differ from tax
                        // on the summed value. Two lines of 0.50 at 5% give 0.03 + 0.03 = 0.06,
                        // while 1.00 at 5% gives 0.05. Only lines with IGST > 0 are listed, one
                        // row per distinct CGST/SGST/IGST rate set.
                        Cursor ctax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID),dbUtils.T()});
                        if (ctax != null) {
                            if (ctax.getCount() > 0) {
                                // The separator goes through String.format here, so it must not
                                // contain a % sign, or the call throws or mangles the text.
                                p1collector.append(String.format(seperator));
                                p1collector.append(String.format("%-15s", "TAX SUMMARY") + "\n");

                                p1collector.append(String.format("%-14s", "Tax.Par"));
                                p1collector.append(String.format("%20s", "Value"));
                                p1collector.append(String.format("%20s", "Amount") + "\n");

                                for (int i = 0; i < ctax.getCount(); i++) {
                                    ctax.moveToPosition(i);
                                    if(permissions.gstTax==1)
                                    {
                                        // Under GST, o1 decides between a CGST/SGST pair and a
                                        // single IGST row. Both halves of the pair show the full
                                        // taxable value.
                                        if(dbUtils.o1(c1.getInt(4), c1.getString(5), SM))
                                        {
                                            p1collector.append(String.format("%-14s", "CGST@" + ctax.getDouble(1) + "%"));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(0))));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(3))) + "\n");

                                            p1collector.append(String.format("%-14s", "SGST@" + ctax.getDouble(2) + "%"));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(0))));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(4))) + "\n");
                                        }
                                        else
                                        {
                                            p1collector.append(String.format("%-14s", "IGST@" + ctax.getDouble(6) + "%"));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(0))));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(5))) + "\n");
                                        }
                                    }
                                    else {
                                        p1collector.append(String.format("%-14s", "VAT@" + ctax.getDouble(6) + "%"));
                                        p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(0))));
                                        p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(5))) + "\n");
                                    }
                                }
                            }
                            ctax.close();
                        }
                    }
                    // Payment mode is shown only for non-credit sales, and "Account" prints as
                    // "Card".
                    if (!SM.equals("Credit")) {
                        String paymentMode = c1.getString(c1.getColumnIndexOrThrow("RMode"));
                        if (paymentMode.length() > 0) {
                            p1collector.append(String.format(seperator));
                            p1collector.append(String.format("%-30s", "Pay. Mode"));
                            p1collector.append(String.format("%-27s", (paymentMode.equals("Account") ? "Card" : paymentMode)) + "\n");
                        }
                    }

                    if(dbUtils.Z0() && c1.getString(c1.getColumnIndexOrThrow("LPONO")).trim().length()>0)
                    {
                        p1collector.append(String.format(seperator));
                        p1collector.append("LPO NO :"+c1.getString(c1.getColumnIndexOrThrow("LPONO")).trim()+"\n");
                        p1collector.append("LPO DATE :"+c1.getString(c1.getColumnIndexOrThrow("LPODATE")).trim()+"\n");
                    }

                    // Balances print as a magnitude plus one of two resource suffixes chosen by
                    // sign, and zero gets no suffix. For a credit sale the receipt amount is added
                    // back, so TBal −1200 with a 200 receipt prints as 1000.
                    if (dbUtils.R1()) {
                        p1collector.append("\n");
                        p1collector.append(String.format("%-20s", "Prev.Balance"));
                        p1collector.append(String.format("%1s", ":"));
                        double PBal = dbUtils.m(c1.getInt(4), Type, ID);
                        double TBal = dbUtils.a(c1.getInt(4), Type, ID);

                        if (PBal < 0) {
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", (PBal * -1.00)) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (PBal > 0)
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", PBal) + " " + getResources().getString(2131886905)) + "\n");
                        else
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", PBal)) + "\n");

                        if (SM.equals("Credit")) {
                            p1collector.append(String.format("%-20s", "Sales AMT"));
                            p1collector.append(String.format("%1s", ":"));
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", c1.getDouble(3)) + " " + getResources().getString(2131886906)) + "\n");

                            if (RecId > 0) {
                                p1collector.append(String.format("%-20s", "Rec.AMT"));
                                p1collector.append(String.format("%1s", ":"));
                                p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", RecAMT) + " " + getResources().getString(2131886905)) + "\n");
                                TBal += RecAMT;
                            }
                        }
                        p1collector.append(String.format("%-20s", "Balance"));
                        p1collector.append(String.format("%1s", ":"));
                        if (TBal < 0)
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", (TBal * -1.00)) + " " + getResources().getString(2131886906)) + "\n");
                        else if (TBal > 0)
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", TBal) + " " + getResources().getString(2131886905)) + "\n");
                        else
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", TBal)) + "\n");
                    }

                    if (dbUtils.K1() && c1.getString(16).trim().length() > 0) {
                        p1collector.append("\n");
                        p1collector.append("Narration : " + c1.getString(16).trim());
                    }

                    String mText = dbUtils.C3("SALES", c1.getString(15));
                    if (mText.length() > 0) {
                        p1collector.append("\n");
                        p1collector.append(mText);
                    }

                    if (dbUtils.M2()) {
                        p1collector.append("\n");
                        p1collector.append(String.format("%-29s", "S.MAN :" + dbUtils.D2()));
                        p1collector.append(String.format("%-28s", "R.NAME:") + "\n");
                        p1collector.append(String.format("%-29s", "Mob:" + dbUtils.E2()));
                        p1collector.append(String.format("%-28s", "Mob:") + "\n");
                        p1collector.append(String.format("%-29s", "SIGN:"));
                        p1collector.append(String.format("%-28s", "SIGN:") + "\n");
                    }
                    if (dbUtils.e2()) {
                        p1collector.append("\n");
                        p1collector.append("Printed on " + (MRApplication.dateFormat.format(Calendar.getInstance().getTime())) + "\n");
                    }
                }
                c1.close();
            }
            forcheck.append(p1collector);
            p1collector.delete( 0, p1collector.length() );
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
