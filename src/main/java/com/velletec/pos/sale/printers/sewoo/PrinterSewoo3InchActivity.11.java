package com.velletec.pos.sale.printers.sewoo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import escpos.EscPosPrinter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {



    private Cursor crCompany;
    private TextView tvMessage;
    private String Type;

    private int ID,currencyNOD;
    private String seperator;
    private ApplicationPermissions permissions;



    private Bitmap logoimg;
    private EscPosPrinter printfManager;

    /**
     * Prints the sales order whose _id is ID, section by section as it is built. It expects
     * crCompany, printfManager, permissions, currencyNOD and seperator to be set first. It returns
     * true unless an exception occurs. If no master row matches, nothing is printed and it still
     * returns true.
     */
    private boolean creatSalesOrderData(){
        boolean rtValue=true;
        StringBuilder sb=new StringBuilder();
        StringBuilder sbAddress=new StringBuilder();
        rtValue=true;
        try {
            Cursor crMaster=null;
            Cursor crDetails=null;
            Cursor crFooter=null;
            Cursor crGross=null;
            // The address columns are wrapped in ifnull so the trim checks below see an empty
            // string instead of null. Party falls back to the ledger name when MailingName is
            // empty.
            crMaster=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // IncRate adds 0.00000000000009 before rounding so that a rate stored a hair below a
            // half still rounds up. When CommonSettings.InclusiveRate is 'Yes', enteredRate
            // already includes tax. Otherwise IGST+CESS percent is added: enteredRate 100, IGST 5,
            // CESS 1, currencyNOD 2 gives 106.00. The position of each column in this select is
            // read by index below, so reordering columns breaks those reads.
            crDetails=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?",new String[]{String.valueOf(ID)});
            // When taxSeprate is 1, ledger lines are read from the second table. Only rows with a
            // non-zero amount are listed in the footer.
            String ledgerTable="SalesOrderLedgerDetails";
            if(permissions.taxSeprate==1)
                ledgerTable="SalesOrderLedgerDetails2";
            crGross=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgerTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
            // SUM(total) is the pre-tax sum of all detail lines, shown as Sub Total or Taxable
            // Amt.
            crFooter=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",new String[]{String.valueOf(ID)});
            if(crMaster!=null){
                if(crMaster.getCount()>0){
                    sb.delete(0,sb.length());
                    //-------Start Company Address-------
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // The logo prints only when the setting is on, a bitmap is loaded and a path
                    // is stored. An IOException is swallowed so the rest of the receipt still
                    // prints.
                    if(dbUtils.isPrintLogoEnabled() && logoimg!=null) {
                    if(dbUtils.getLogoPath().length()>0){
                        try{
                            printfManager.printBitmap(logoimg,1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }}
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n",1,1,16);
                    if(crCompany.getString(4).trim().length()>0)
                    sb.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                    sb.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                    sb.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                    sb.append("PIN "+crCompany.getString(7)+"\n");
                    sbAddress.delete(0,sbAddress.length());
                    if(crCompany.getString(16).trim().length()>0)
                    sbAddress.append(crCompany.getString(16).trim());
                    // The parts are joined with a comma only when something precedes them, so "A"
                    // and "B" give "A,B", and "B" alone gives "B".
                    if(crCompany.getString(18).trim().length()>0)
                        if(sbAddress.toString().trim().length()>0)
                            sbAddress.append(","+crCompany.getString(18).trim());
                        else
                            sbAddress.append(crCompany.getString(18).trim());
                    if(sbAddress.toString().trim().length()>0)
                        sb.append(sbAddress.toString()+"\n");
                    sbAddress.delete(0,sbAddress.length());
                    if(crCompany.getString(8).trim().length()>0)
                    sbAddress.append(crCompany.getString(8).trim());
                    if(crCompany.getString(9).trim().length()>0)
                        if(sbAddress.toString().trim().length()>0)
                            sbAddress.append(","+crCompany.getString(9).trim());
                        else
                            sbAddress.append(crCompany.getString(9).trim());
                    if(sbAddress.toString().trim().length()>0)
                        sb.append(sbAddress.toString()+"\n");

                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()+"\n");
                    // gstTax 1 labels the tax number GSTIN; any other value labels it TRN.
                    if(crCompany.getString(12).trim().length()>0)
                    sb.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");

                    //------End Company Details--------
                    sb.append("\n");
                    sb.append("SALES ORDER"+"\n");
                    printfManager.printStyledText(sb.toString(),1, 0, 0);
                    sb.delete(0,sb.length());
                    sb.append(seperator);
                    sb.append("NO."+crMaster.getString(0)+"\n");
                    // Every row on this receipt is 48 characters wide (24+24 here, 5+43 for names,
                    // 7+6+13+5+17 for figures, 6+12+8+22 in the footer). If you widen one field,
                    // shrink another so the columns stay aligned.
                    sb.append(String.format("%-24s","DATE "+crMaster.getString(1)));
                    sb.append(String.format("%24s","TIME "+crMaster.getString(2))+"\n");
                    sb.append(seperator);
                    // "Customer : " is 11 characters, so %-10s adds no padding. No newline
                    // follows, so the party name printed next in a different style lands on the
                    // same line.
                    sb.append((String.format("%-10s","Customer : ")));
                    printfManager.printStyledText(sb.toString(),0, 0, 0);
                    sb.delete(0,sb.length());
                    sb.append(crMaster.getString(5)+"\n");
                    printfManager.printStyledText(sb.toString(),0, 8, 10);
                    sb.delete(0,sb.length());

                    if(crMaster.getString(6).trim().length()>0){
                        // The 10-space indent matches the width passed to
                        // getConsigneeAddressDetails below.
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(6)+"\n");
                    }
                    if(crMaster.getString(7).trim().length()>0){
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(7)+"\n");
                    }
                    if(crMaster.getString(8).trim().length()>0){
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(8)+"\n");
                    }

                    if(crMaster.getString(11).trim().length()>0){
                        sb.append(String.format("%-10s",permissions.gstTax==1?"GSTIN ":"TRN "));
                        sb.append(crMaster.getString(11)+"\n");
                    }
                    sb.append(seperator);
                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crMaster, ID, 10,seperator));
                    sb.append(String.format("%-5s","Sln"));
                    // gstTax 1000 or non-tax mode drops the HSN from item names and shows the unit
                    // instead of the tax percent.
                    if(permissions.gstTax==1000 || dbUtils.isNonTaxMode()) {
                        sb.append(String.format("%-43s", "ItemName") + "\n");
                    }else {
                        sb.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    }
                    if(dbUtils.isExtraFieldEnabled()){
                        sb.append(String.format("%7s", dbUtils.getExtraQtyLabel()));
                        sb.append(String.format("%7s", dbUtils.getExtraCountLabel())+"\n");
                    }
                    sb.append(String.format("%7s","Qty"));
                    if(permissions.gstTax!=1000 && !dbUtils.isNonTaxMode())
                        sb.append(String.format("%6s","Tax"));
                    else
                        sb.append(String.format("%6s","Unit"));
                    sb.append(String.format("%13s","Rate"));
                    sb.append(String.format("%5s","Disc"));
                    sb.append(String.format("%17s", "Amount") + "\n");
                    sb.append(seperator);
                    //----------Print Items Details----------
                    boolean FreeItemExists=false;
                    int ItemsCount=0;
                    // The first pass numbers only rows with a positive Qty and notes whether any
                    // row carries a free quantity. A row with Qty 0 but free quantity appears only
                    // in the free-items list.
                    for (int i=0;i<crDetails.getCount();i++){
                        crDetails.moveToPosition(i);
                        if(crDetails.getDouble(4)>0)
                            FreeItemExists=true;
                        if(crDetails.getDouble(3)>0) {
                            ItemsCount=ItemsCount+1;
                            sb.append(String.format("%-5s", ItemsCount+""));
                            if(permissions.gstTax==1000 || dbUtils.isNonTaxMode()){
                                sb.append(String.format("%-43s", (crDetails.getString(1))) + "\n");
                            }else{
                                sb.append(String.format("%-43s", (crDetails.getString(1) + "-" + crDetails.getString(2))) + "\n");
                            }

                            if(dbUtils.isExtraFieldEnabled()) {
                                if (crDetails.getString(26).trim().length() > 0) {

                                    sb.append(crDetails.getDouble(27) > 0 ? String.format("%7s", crDetails.getDouble(27)) : "-");
                                    sb.append((crDetails.getDouble(28) > 0 ? String.format("%7s", crDetails.getDouble(28)) : "-") + "\n");

                                }
                            }
                            // Quantity decimals follow the item's unit. MUNOD applies by default,
                            // and ALTUNOD applies when the line's unit equals SecondUnit. Both
                            // default to 3, so 2 prints as 2.000.
                            int itemUnitNOD=crDetails.getInt(22);
                            if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                itemUnitNOD=crDetails.getInt(23);
                            sb.append(String.format("%7s",String.format("%."+itemUnitNOD+"f",crDetails.getDouble(3))));
                            if(permissions.gstTax==1000 || dbUtils.isNonTaxMode())
                                sb.append(String.format("%6s", crDetails.getString(5)));
                            else
                                sb.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(8))));
                            sb.append(String.format("%13s", String.format("%."+currencyNOD+"f",crDetails.getDouble(6))));

                            sb.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                            sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crDetails.getDouble(17))) + "\n");
                            if(dbUtils.isInclusiveRatePrintEnabled() && permissions.gstTax!=1000 && !dbUtils.isNonTaxMode()){
                                // The rate is derived from the tax-inclusive line total (column
                                // 19) divided by the quantity in the rate's unit. ConvQty is used
                                // when RateUnit equals FirstUnit, otherwise AConvQty. For example,
                                // 212.00 over 2 gives 106.00. A zero quantity leaves the rate at 0
                                // rather than dividing.
                                double totalQty=0,rate=0;
                                if(crDetails.getString(35).equals(crDetails.getString(20)))
                                    totalQty=crDetails.getDouble(31);
                                else
                                    totalQty=crDetails.getDouble(33);
                                if(totalQty>0)
                                    rate=dbUtils.roundTo(crDetails.getDouble(19)/totalQty,currencyNOD);
                                sb.append(String.format("%7s",""));
                                sb.append(String.format("%6s", ""));

                                sb.append(String.format("%13s", String.format("%."+currencyNOD+"f",rate)));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crDetails.getDouble(19))) + "\n");
                            }
                        }
                    }
                    //----------Print Free Items----------
                    if(FreeItemExists){
                        sb.append("*Free Items"+"\n");
                        for (int i=0;i<crDetails.getCount();i++){
                            crDetails.moveToPosition(i);
                            if(crDetails.getDouble(4)>0) {
                                sb.append(String.format("%-5s", "**"));
                                sb.append(String.format("%-43s", (crDetails.getString(1))) + "\n");

                                int itemUnitNOD=crDetails.getInt(22);
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                    itemUnitNOD=crDetails.getInt(23);

                                sb.append(String.format("%7s", String.format("%."+itemUnitNOD+"f",crDetails.getDouble(4))));
                                sb.append(String.format("%6s", ""));
                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%17s", "") + "\n");
                            }
                        }

                    }
                    //----------End Print Free Items-------
                    sb.append(seperator);
                    // Closed only after the free-items pass, which walks the same cursor a second
                    // time.
                    crDetails.close();
                    //----------Print Footer-----------------
                    crFooter.moveToPosition(0);

                    if(permissions.gstTax==1000 || dbUtils.isNonTaxMode()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                    }else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Taxable Amt"));
                    }
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s", String.format("%."+currencyNOD+"f",crFooter.getDouble(0))) + "\n");
                    crFooter.close();

                    for (int i=0;i<crGross.getCount();i++){
                        crGross.moveToPosition(i);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crGross.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%."+currencyNOD+"f",crGross.getDouble(2))) + "\n");
                    }
                    crGross.close();
                    printfManager.printStyledText(sb.toString(),0, 0, 0);
                    sb.delete(0,sb.length());
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // The grand total comes from the master VoucherAmount, not from summing the
                    // printed lines.
                    sb.append(String.format("%30s", String.format("%."+currencyNOD+"f",crMaster.getDouble(3))) + "\n");
                    printfManager.printStyledText(sb.toString(),0, 8, 12);
                    sb.delete(0,sb.length());
                    if(dbUtils.isNarrationPrintEnabled() && crMaster.getString(14).trim().length()>0){
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : "+crMaster.getString(14).trim()+"\n",0, 0, 0);
                    }
                    if(crMaster.getString(15).trim().length()>0){
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Est Delivery Date : "+crMaster.getString(15).trim()+"\n",0, 0, 0);
                    }
                    // The terms text is picked by the voucher type and cut into 48-character lines
                    // to fit the paper.
                    String StTerms=dbUtils.getTermsAndConditions("ORDER",crMaster.getString(13));
                    if(StTerms.length()>0){
                        printfManager.feedLines(1);
                        List<String> DisplayList= Utils.splitEqually(StTerms.trim(),48);
                        for (int StI=0;StI<DisplayList.size();StI++){
                            printfManager.printStyledText(DisplayList.get(StI)+"\n",0, 0, 0);
                        }

                    }
                    if(dbUtils.isPrintedOnEnabled()){
                        printfManager.feedLines(1);
                        // The timestamp is taken from the device clock at print time.
                        printfManager.printStyledText("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n",0, 1, 12);
                    }

                }
                crMaster.close();
            }

        }catch (Exception ex){
            rtValue=false;

            tvMessage.setText(ex.toString());
        }
        return rtValue;
    }


}
