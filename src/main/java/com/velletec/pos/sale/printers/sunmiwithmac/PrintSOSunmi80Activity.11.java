package com.velletec.pos.sale.printers.sunmiwithmac;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Sunmi 80mm printing of sales orders. The receipt text is built into {@link #forcheck}.
 */
public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {

    private int ID;
    private String Type;
    StringBuilder forcheck = new StringBuilder();
    private ApplicationPermissions permissions;
    private String seperator ="";
    private Cursor crCompany=null;
    private int currencyNOD=2;

    private TextView tvMessage;

    /**
     * Builds the 48-column sales order receipt for the voucher with _id ID into forcheck. It
     * returns false and shows the exception text in tvMessage if anything throws. If no master row
     * matches, forcheck is left empty and it still returns true.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        StringBuilder sb = new StringBuilder();
        String strFooter;
        int CSL=0;
        forcheck.delete(0, forcheck.length());
        try{
            // Read by position too: 3 VoucherAmount, 5 Party, 6-8 address lines, 11 GSTIN, 13
            // VchType, 14 Narration, 15 DeliveryDat. An empty MailingName falls back to Party. A
            // null HasConsigneeDetails becomes 'No'.
            Cursor crVoucherMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                    + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,"
                    + "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDat,"
                    + "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails"
                    +" from SalesOrderMaster  where _id =? and CompanyId=?",new String[] {String.valueOf(ID),dbUtils.T()});
            // Later reads use column positions, so keep this column order: 1 ItemName, 3 Qty, 4
            // fQty, 5 Unit, 6 Rate, 7 Vat, 11 VatAmt, 17 total, 19 InTotalAmt, 21 SecondUnit, 22
            // MUNOD, 23 ALTUNOD, 24 LItemName, 25 ItemCode, 26-28 XField/XQty/XCount. IncRate adds
            // a tiny offset before round() so a value stored just under a half rounds up at
            // currencyNOD places.
            Cursor crDetails=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,"
                    + "sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
                    + "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,"
                    + "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,"
                    + "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"
                    + "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"
                    + "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
                    +" from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId "
                    + " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +" where MID=?",new String[] {String.valueOf(ID)});
            // taxSeprate 1 reads the second ledger table. Any other value reads the default one.
            String ledgertable=permissions.taxSeprate==1?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails";
            // The nonzero test drops zero-amount ledgers and also rows whose Amount is NULL, since
            // both comparisons are false for NULL.
            Cursor crLedgers=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgertable+" where MID=? and (Amount>0 OR Amount<0)",new String[] {String.valueOf(ID)});
            Cursor crAmount=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal "+" from SalesOrderDetails where MID=?",new String[] {String.valueOf(ID)});
            if (crVoucherMaster != null) {
                if (crVoucherMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold the company row before this runs. A null in any
                    // company column used below makes trim() throw, which is caught at the end, so
                    // the method returns false.
                    crCompany.moveToPosition(0);
                    crVoucherMaster.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append(StringUtils.center("PIN "+crCompany.getString(7), 48) + "\n");
                    // Joins columns 16 and 18 with a comma onto one centred line. "A" and "B"
                    // print as "A,B". If one is empty only the other prints. If both are empty no
                    // line is added.
                    strFooter="";
                    if (crCompany.getString(16).trim().length()>0)
                        strFooter=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length()>0)
                    {
                        if (strFooter.trim().length()>0)
                            strFooter=strFooter+","+crCompany.getString(18).trim();
                        else
                            strFooter=crCompany.getString(18).trim();
                    }
                    if (strFooter.trim().length()>0)
                        sb.append(StringUtils.center(strFooter, 48) + "\n");
                    strFooter="";
                    if (crCompany.getString(8).trim().length()>0)
                        strFooter=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0)
                    {
                        if (strFooter.trim().length()>0)
                            strFooter=strFooter+","+crCompany.getString(9).trim();
                        else
                            strFooter=crCompany.getString(9).trim();
                    }
                    if (strFooter.trim().length()>0)
                        sb.append(StringUtils.center(strFooter, 48) + "\n");
                    if (crCompany.getString(10).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),48) + "\n");
                    if(crCompany.getString(12).trim().length()>0)
                        sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim(), 48) + "\n");
                    if(permissions.EXCS==1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    sb.append("\n");
                    sb.append(StringUtils.center("SALES ORDER", 48) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crVoucherMaster.getString(0) + "\n");
                    // The 24 left-aligned and 24 right-aligned columns fill one 48-column line
                    // with the date at the left edge and the time at the right. Longer text is not
                    // cut, so the line wraps on paper.
                    sb.append(String.format("%-24s", "DATE " + crVoucherMaster.getString(1)));
                    sb.append(String.format("%24s", "TIME " + crVoucherMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    // "Customer : " is 11 characters, so %-10s adds no padding. The address lines
                    // below are indented 10, one column left of where the name starts.
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crVoucherMaster.getString(5) + "\n");
                    if(crVoucherMaster.getString(6).trim().length()>0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crVoucherMaster.getString(6) + "\n");
                    }
                    if(crVoucherMaster.getString(7).trim().length()>0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crVoucherMaster.getString(7) + "\n");
                    }
                    if(crVoucherMaster.getString(8).trim().length()>0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crVoucherMaster.getString(8) + "\n");
                    }
                    if(crVoucherMaster.getString(11).trim().length()>0)
                    {
                        sb.append(String.format("%-10s",permissions.gstTax==1?"GSTIN ":"TRN "));
                        sb.append(crVoucherMaster.getString(11) + "\n");
                    }
                    sb.append(seperator);
                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crVoucherMaster,ID,10,seperator));
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName-Barcode")+"\n");
                    if(dbUtils.L3()) {
                        sb.append(String.format("%10s", dbUtils.K3()));
                        sb.append(String.format("%10s", "Count")+"\n");
                    }
                    // 10+11+13+5+9 = 48 columns. The Total heading sits alone on the next line,
                    // right-aligned to 48, to match the two-line item rows.
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%13s", "Gross AMT"));
                    sb.append(String.format("%5s", "Tax%"));
                    sb.append(String.format("%9s", "TaxAMT")+"\n");
                    sb.append(String.format("%48s", "Total")+"\n");
                    sb.append(seperator);
                    // First pass over the items only decides whether the Free Items section is
                    // printed at all: any row with fQty above 0.
                    boolean isFreeItems=false;
                    for(int c = 0; c< crDetails.getCount(); c++) {
                        crDetails.moveToPosition(c);
                        if(crDetails.getDouble(4)>0)
                        {
                            isFreeItems=true;
                        }
                    }
                    int sno=0;
                    for(int c = 0; c< crDetails.getCount(); c++) {
                        crDetails.moveToPosition(c);
                        // Rows with Qty 0 or less are left out here, and sno counts only printed
                        // rows. An item that is entirely free therefore appears only in the free
                        // section.
                        if(crDetails.getDouble(3)>0) {
                            sno++;
                            //Row 1
                            sb.append(String.format("%-5s", ""+sno));
                            sb.append(String.format("%-43s", crDetails.getString(1) + "-" + crDetails.getString(25))+"\n");
                            //Row 2
                            if(dbUtils.A1()) {
                                if(crDetails.getString(24).trim().length()>0)
                                {
                                    sb.append(String.format("%-5s",""));
                                    sb.append(String.format("%-43s", crDetails.getString(24).trim())+"\n");
                                }
                            }
                            if(dbUtils.J3()) {
                                if(crDetails.getString(26).trim().length()>0)
                                {
                                    // %s on a double prints Double.toString, so 2 shows as "2.0",
                                    // not in the receipt's decimal format.
                                    sb.append(crDetails.getDouble(27)>0?String.format("%10s",crDetails.getDouble(27)):"");
                                    sb.append((crDetails.getDouble(28)>0?String.format("%10s",crDetails.getDouble(28)):"")+"\n");
                                }
                            }
                            //Row 3
                            sb.append(String.format("%10s", MRApplication.decimal.format(crDetails.getDouble(3))+" "+crDetails.getString(5)));
                            double rate=crDetails.getDouble(6);
                            double gross=crDetails.getDouble(17);
                            // The precision is built into the format string. With currencyNOD 2,
                            // "%.2f" prints 12.5 as "12.50".
                            sb.append(String.format("%11s", String.format("%."+currencyNOD+"f",rate)));
                            sb.append(String.format("%13s", String.format("%."+currencyNOD+"f",gross)));
                            sb.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(7))));
                            sb.append(String.format("%9s", String.format("%."+currencyNOD+"f",crDetails.getDouble(11)))+"\n");
                            // InTotalAmt is total+VatAmt+CESSAmt, so this line differs from the
                            // gross column by the tax.
                            sb.append(String.format("%48s", String.format("%."+currencyNOD+"f",crDetails.getDouble(19)))+"\n");
                        }
                    }
                    if(isFreeItems) {
                        sb.append("*Free Items" + "\n");
                        for(int c = 0; c< crDetails.getCount(); c++) {
                            crDetails.moveToPosition(c);
                            if(crDetails.getDouble(4)>0) {
                                //Row 1
                                sb.append(String.format("%-5s", "**"));
                                sb.append(String.format("%-43s", crDetails.getString(1))+ "\n");
                                //Row 2
                                if(dbUtils.A1()) {
                                    if(crDetails.getString(24).trim().length()>0)
                                    {
                                        sb.append(String.format("%-5s",""));
                                        sb.append(String.format("%-43s", crDetails.getString(24).trim())+"\n");
                                    }
                                }
                                // Quantity decimals: main unit by default, alternate unit when the row uses the second unit
                                CSL=crDetails.getInt(22);
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                    CSL=crDetails.getInt(23);
                                sb.append(String.format("%10s",String.format("%."+CSL+"f",crDetails.getDouble(4))+" "+crDetails.getString(5)));
                                sb.append(String.format("%11s", ""));
                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%9s","")+"\n");
                            }
                        }
                    }
                    sb.append(seperator);
                    crDetails.close();
                    crAmount.moveToPosition(0);
                    // Only the label changes. The amount is SUM(total) from crAmount column 0
                    // either way.
                    if (permissions.gstTax==1000 || dbUtils.S4()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s","Sub Total"));
                    }
                    else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s","Taxable Amt"));
                    }
                    // 6+12+8+22 = 48 columns. The Total line below uses 6+12+30 with no colon so
                    // its amount ends at the same right edge.
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crAmount.getDouble(0)))+"\n");
                    crAmount.close();
                    for (int c=0;c<crLedgers.getCount();c++){
                        crLedgers.moveToPosition(c);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s",crLedgers.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crLedgers.getDouble(2)))+"\n");
                    }
                    crLedgers.close();
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s","Total"));
                    // Prints the stored VoucherAmount as it is. It is not summed from the subtotal
                    // and ledger lines above.
                    sb.append(String.format("%30s",String.format("%."+currencyNOD+"f", crVoucherMaster.getDouble(3)))+"\n");
                    if(dbUtils.K1()){
                        if(crVoucherMaster.getString(14).trim().length()>0){
                            sb.append("\n");
                            sb.append("Narration : "+crVoucherMaster.getString(14).trim());}}
                    if(crVoucherMaster.getString(15).trim().length()>0){
                        sb.append("\n");
                        sb.append("Est Delivery Date : "+crVoucherMaster.getString(15).trim());}
                    strFooter=dbUtils.C3("ORDER",crVoucherMaster.getString(13));
                    if(strFooter.length()>0)
                    {
                        sb.append("\n");
                        sb.append(strFooter);
                    }
                    if(dbUtils.e2())
                    {
                        sb.append("\n");
                        // Stamps the time of printing, not the voucher date.
                        sb.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crVoucherMaster.close();
            }

            // sb is copied into forcheck only here, so a throw anywhere above leaves forcheck
            // empty from the clear at the start.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        }
        catch(Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
    /**
     * Builds a short item-and-quantity list for the same voucher into forcheck, with no company
     * header, rates or totals. On failure it returns false and shows the exception text in
     * tvMessage.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try{
            Cursor crVoucherMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                    + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,"
                    + "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate"
                    +" from SalesOrderMaster  where _id =? and CompanyId=?",new String[] {String.valueOf(ID),dbUtils.T()});
            Cursor crDetails=db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total"
                    +" from SalesOrderDetails  where MID=?",new String[] {String.valueOf(ID)});
            if (crVoucherMaster != null)
            {
                if (crVoucherMaster.getCount() > 0)
                {
                    sb.delete(0, sb.length());
                    crVoucherMaster.moveToPosition(0);
                    sb.append("\n");
                    sb.append(StringUtils.center("SALES ORDER", 32) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crVoucherMaster.getString(0) + "\n");
                    sb.append(String.format("%-24s", "DATE " + crVoucherMaster.getString(1)));
                    sb.append(String.format("%24s", "TIME " + crVoucherMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crVoucherMaster.getString(5) + "\n");
                    sb.append(seperator);
                    // 5+36+7 = 48 columns. Names longer than 36 characters push the quantity to
                    // the right.
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-36s", "ItemName"));
                    sb.append(String.format("%7s", "Qty") + "\n");
                    sb.append(seperator);
                    for (int c = 0; c < crDetails.getCount(); c++)
                    {
                        crDetails.moveToPosition(c);
                        // Numbers every detail row, including ones with zero quantity, unlike the
                        // full receipt.
                        sb.append(String.format("%-5s", "" + (c + 1)));
                        sb.append(String.format("%-36s", crDetails.getString(1)));
                        // Prints ordered plus free quantity as one figure. Qty 3 and fQty 1 print
                        // as 4.
                        sb.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3) + crDetails.getDouble(4))) + "\n");
                    }
                    sb.append(seperator);
                    crDetails.close();
                }
                crVoucherMaster.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        }
        catch(Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
