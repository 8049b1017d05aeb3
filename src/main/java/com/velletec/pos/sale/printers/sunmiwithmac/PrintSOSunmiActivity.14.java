package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds plain-text printouts laid out for a 42-column line; each builder leaves its result in
 * forcheck.
 */
public class PrintSOSunmiActivity extends BaseActivity implements
        View.OnClickListener {

    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private String Type;
    private String seperator ="";
    private int ID;
    /**
     * Holds the text from the last build; each builder clears it first and only appends at the
     * very end, so after an exception or an empty result it is empty.
     */
    StringBuilder forcheck=new StringBuilder();
    private Cursor crCompany=null;
    private int currencyNOD=2;
    private String RTINDEIDetails="No",RTINDEIQREncryptedData="",RTINDEIIRNNumber="";


    /**
     * Builds the sales return slip for the record ID. Returns true even when no matching row
     * exists, with forcheck left empty. Returns false on any exception, after showing it in
     * tvMessage.
     */
    private boolean creatSalesReturnData() {
        StringBuilder sb = new StringBuilder();
        String str_trns_lbl_tax_no = "TRN ";
        forcheck.delete(0, forcheck.length());

        try {
            // Later code reads this cursor by position: 0 number, 1 date, 2 time, 3 amount, 4
            // party id, 5 party, 6-8 address lines, 11 GSTIN, 13 narration. Reordering the select
            // list shifts what gets printed. The address columns pass through ifnull, so the
            // trim() calls below always get a string.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            // Read by position below: 1 item name, 3 return qty including DQty, 4 RPQty, 6 rate,
            // 17 line total before tax, 22 local item name.
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});
            db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});
            // The taxSeprate permission decides which ledger table supplies the extra lines under
            // the subtotal.
            String strLedgerDetails=(permissions.taxSeprate==1)?"SalesReturnLedgerDetails2":"SalesReturnLedgerDetails";
            // Keeps only rows with a non-zero amount; both zero and NULL amounts fail this test.
            Cursor crLedrs = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+strLedgerDetails+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the pre-tax subtotal printed as S.Total. The grand total printed later
            // comes from the master row instead.
            Cursor crAmt = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold at least one row here. It starts out null, and
                    // using it unset throws, which ends up in the catch below.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    // The columns are ifnull-wrapped in the query, so trim() never sees null. The
                    // values stay in the fields after this method returns.
                    RTINDEIDetails=cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData=cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber=cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    //PRINTING COMPANY SECTION START
                    sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    String strTmpCont = "";
                    // Joins the two company contact fields with a comma, skipping empty ones: "A"
                    // and "B" give "A,B"; only "B" gives "B".
                    if (crCompany.getString(16).trim().length() > 0)
                        strTmpCont = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        strTmpCont = (strTmpCont.trim().length() > 0) ? strTmpCont + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                    if (strTmpCont.trim().length() > 0)
                        sb.append(StringUtils.center(strTmpCont, 42) + "\n");
                    strTmpCont = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strTmpCont = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        strTmpCont = (strTmpCont.trim().length() > 0) ? strTmpCont + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                    if (strTmpCont.trim().length() > 0)
                        sb.append(StringUtils.center(strTmpCont, 42) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : str_trns_lbl_tax_no) + crCompany.getString(12).trim(), 42) + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                    //PRINTING COMPANY SECTION END
                    sb.append("\n");
                    sb.append(StringUtils.center("SALES RETURN", 42) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + cr.getString(0) + "\n");
                    // 21 left-aligned columns plus 21 right-aligned columns fill the 42-column
                    // line.
                    sb.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    if(dbUtils.K2()){
                        sb.append( "MODE :" + cr.getString(cr.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }
                    sb.append(seperator);
                    // The label is 11 characters, so the width of 10 adds no padding. The
                    // continuation lines below are indented by 10 spaces.
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr.getString(5) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", (permissions.gstTax == 1) ? "GSTIN " : str_trns_lbl_tax_no));
                        sb.append(cr.getString(11) + "\n");
                    }
                    sb.append(seperator);



                    sb.append(String.format("%-42s","ItemName")+"\n");
                    // The four header widths 9+9+10+14 add up to 42. When the RP.Qty column is
                    // off, the first 9 columns stay blank so the return quantity keeps its
                    // position.
                    if(dbUtils.r2()){
                        sb.append(String.format("%9s","RTQty"));
                        sb.append(String.format("%9s","RP.Qty"));
                    }else{
                        sb.append(String.format("%9s",""));
                        sb.append(String.format("%9s","RTQty"));
                    }
                    sb.append(String.format("%10s", "Rate"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        sb.append(String.format("%-42s", crDetails.getString(1))+"\n");
                        // A second name line appears only when the local item name is not blank.
                        if (dbUtils.A1()) {
                            if(!crDetails.getString(22).trim().isEmpty())
                                sb.append(String.format("%-42s", crDetails.getString(22).trim())+"\n");
                        }
                        if(dbUtils.r2()){
                            sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        }else{
                            sb.append(String.format("%9s", ""));
                            sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        }
                        // The pattern is built at run time: with currencyNOD=2 it becomes "%.2f",
                        // so 12.5 prints as "12.50".
                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crDetails.getDouble(6))));
                        sb.append(String.format("%14s", String.format("%."+currencyNOD+"f", crDetails.getDouble(17)))+"\n");
                    }
                    sb.append(seperator);
                    crDetails.close();

                    crAmt.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        sb.append(String.format("%-20s", "S.Total"));
                    } else {
                        sb.append(String.format("%-20s", "S.Total"));
                    }
                    // 20 columns of label plus a 1-column colon plus 21 columns of value give 42.
                    sb.append(String.format("%1s", ":"));
                    sb.append(String.format("%21s", String.format("%."+currencyNOD+"f", crAmt.getDouble(0))) + "\n");
                    crAmt.close();
                    for (int i = 0; i < crLedrs.getCount(); i++) {
                        crLedrs.moveToPosition(i);
                        sb.append(String.format("%-20s", crLedrs.getString(0).trim()));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%."+currencyNOD+"f", crLedrs.getDouble(2))) + "\n");
                    }
                    crLedrs.close();

                    sb.append(String.format("%-20s", "Total"));
                    // The grand total is the stored voucher amount, not the sum of the lines
                    // above.
                    sb.append(String.format("%22s", String.format("%."+currencyNOD+"f", cr.getDouble(3))) + "\n");



                    // The sign sets the suffix: a negative balance prints as its absolute value
                    // with the Cr string, a positive one with the Dr string, and zero without a
                    // suffix. For example, -150 with 2 decimals prints "150.00" followed by the Cr
                    // string.
                    if (dbUtils.R1()) {
                        sb.append("\n");
                        sb.append(String.format("%-15s", "Prev.Balance"));
                        sb.append(String.format("%1s", ":"));
                        double dbBal=dbUtils.m(cr.getInt(4),Type,ID);
                        double dbCBal=dbUtils.a(cr.getInt(4),Type,ID);
                        if (dbBal < 0)
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", (dbBal * -1))+" "+getResources().getString(R.string.Cr)) + "\n");
                        else if (dbBal > 0)
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", (dbBal))+" "+getResources().getString(R.string.Dr)) + "\n");
                        else
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", dbBal)) + "\n");
                        sb.append(String.format("%-15s", "Balance"));
                        sb.append(String.format("%1s", ":"));
                        if (dbCBal < 0)
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", (-1 * dbCBal))+" "+getResources().getString(R.string.Cr)) + "\n");
                        else if (dbCBal > 0)
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", (dbCBal))+" "+getResources().getString(R.string.Dr)) + "\n");
                        else
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", dbCBal)) + "\n");
                    }
                    if (dbUtils.K1()) {
                        if (cr.getString(13).trim().length() > 0) {
                            sb.append("\n");
                            sb.append("Narration : " + cr.getString(13).trim());
                        }
                    }
                    if (dbUtils.e2()){
                        sb.append("\n");
                        sb.append( "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                cr.close();
            }
            // Empty when no sales return row matched.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Builds the item stock report. Its filters and options come from the intent extras; its
     * success and failure handling is the same as for the sales return slip.
     */
    private boolean creatStockItemData() {
        StringBuilder sb=new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try{
            // Defaults when an extra is absent: godown stock and summary layout are on,
            // available-stock-only is off.
            boolean isGodown = (getIntent().hasExtra("ISGODOWN"))
                    ? getIntent().getBooleanExtra("ISGODOWN", true) : true;
            boolean isGodownSummary = (getIntent().hasExtra("ISGODOWNSUMMARY"))
                    ? getIntent().getBooleanExtra("ISGODOWNSUMMARY", true) : true;
            boolean isAvailableStock = (getIntent().hasExtra("AVAILABLESTOCK"))
                    ? getIntent().getBooleanExtra("AVAILABLESTOCK", false) : false;
            String searchText = getIntent().getStringExtra("FILTER");

            String strQty="ifnull(ims.CLQty,0)",strRate="ifnull(im.ClosingRate,0)";
            // With L1 on and available-stock-only off, items with zero or negative stock are
            // listed as well. Otherwise only items with positive godown stock are listed. Because
            // this filter sits in WHERE, it also drops items that have no stock row.
            String strCondition=(dbUtils.L1() && !isAvailableStock)?"":" and ims.CLQty>0 ";
            // Main location mode reads the main-stock quantity column in place of the godown
            // closing quantity.
            if(!isGodown){
                strQty="ifnull(ims.MLSTKQty,0)";
                // otherwise the condition built for the godown stock is kept
                if(!dbUtils.M1() || isAvailableStock)
                    strCondition=" and ims.MLSTKQty>0 ";
            }
            // Uses the item's LocalLed value when it is positive, otherwise the sales rate.
            if(dbUtils.J2())
                strRate="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            // The godown is matched case-insensitively inside the join, so an item with no stock
            // row for this godown still appears, with zero quantities, unless strCondition removes
            // it. The filter is wrapped in % wildcards and matches anywhere in the name or the
            // code. Column 11 holds the item's decimal places, 3 when unset.
            Cursor crItem = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+strQty+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+strRate+" FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    +" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strCondition+" "
                    +" ORDER BY im.ItemName",new String[]{dbUtils.C0(),dbUtils.T(),"%"+searchText+"%","%"+searchText+"%"});
            // Uses the same joins and filters as crItem, so the total covers exactly the listed
            // items. The ORDER BY has no effect on a single aggregate row.
            Cursor crTotal = MRApplication.db.rawQuery("SELECT SUM("+strQty+"*"+strRate+") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON "
                    +"im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    +" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strCondition+" "
                    +" ORDER BY im.ItemName",new String[]{dbUtils.C0(),dbUtils.T(),"%"+searchText+"%","%"+searchText+"%"});
            if (crItem != null) {
                if (crItem.getCount() > 0) {
                    sb.delete(0,sb.length());
                    crCompany.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3), 42) +"\n");
                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append(StringUtils.center("PIN "+crCompany.getString(7),42)+"\n");

                    String strTmpCont="";
                    if(crCompany.getString(16).trim().length()>0)
                        strTmpCont=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0)
                        strTmpCont=(strTmpCont.trim().length()>0)?strTmpCont+","+crCompany.getString(18).trim():crCompany.getString(18).trim();
                    if(strTmpCont.trim().length()>0)
                        sb.append(StringUtils.center(strTmpCont,42)+"\n");

                    strTmpCont="";
                    if(crCompany.getString(8).trim().length()>0)
                        strTmpCont=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0)
                        strTmpCont=(strTmpCont.trim().length()>0)?strTmpCont+","+crCompany.getString(9).trim():crCompany.getString(9).trim();
                    if(strTmpCont.trim().length()>0)
                        sb.append(StringUtils.center(strTmpCont,42)+"\n");

                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");

                    if(crCompany.getString(12).trim().length()>0)
                        sb.append(StringUtils.center(((permissions.gstTax==1)?"GSTIN ":"TRN ")+crCompany.getString(12).trim(),42)+"\n");
                    if(permissions.EXCS==1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
                    }

                    sb.append("\n");
                    sb.append(StringUtils.center("ITEM REPORT",42)+"\n");
                    sb.append(seperator);
                    sb.append("Godown : "+((isGodown)?dbUtils.C0():"Main Location") +"\n");
                    sb.append(String.format("%-42s" ,"DATE TIME : "+dbUtils.d0())+"\n");
                    if(searchText.trim().length()>0)
                        sb.append("Contains : " + searchText+ "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-5s","Sln"));
                    sb.append(String.format("%-37s","ItemName")+"\n");
                    // The detailed layout uses two lines per item and applies only to godown stock
                    // outside summary mode. Every other case prints just the closing quantity.
                    if(isGodown && !isGodownSummary){
                        sb.append(String.format("%12s", "O.STK"));
                        sb.append(String.format("%10s", "S.IN"));
                        sb.append(String.format("%10s", "S.OUT"));
                        sb.append(String.format("%10s", "SALES")+"\n");
                        sb.append(String.format("%10s",""));
                        sb.append(String.format("%10s", "S.RT"));
                        sb.append(String.format("%10s", "D.RT"));
                        sb.append(String.format("%12s", "C.STK") +"\n");
                    }else {
                        sb.append(String.format("%42s", "C.STK")+"\n");
                    }
                    sb.append(seperator);

                    for (int i = 0; i < crItem.getCount(); i++) {
                        crItem.moveToPosition(i);
                        sb.append(String.format("%-5s" ,""+(i+1)));
                        sb.append(String.format("%-37s" ,crItem.getString(2))+"\n");
                        if(isGodown && !isGodownSummary){
                            // Each item uses its own decimal places: with 3, the pattern is "%.3f"
                            // and 2.5 prints as "2.500".
                            sb.append(String.format("%12s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(4))));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(5))));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(7))));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(6)))+"\n");
                            sb.append(String.format("%10s",""));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(8))));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(10))));
                            sb.append(String.format("%12s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(9)))+"\n");
                            sb.append(seperator);
                        }else{
                            sb.append(String.format("%42s", String .format("%."+crItem.getInt(11)+"f", crItem.getDouble(9)))+"\n");
                            sb.append(seperator);
                        }
                    }
                    // The stock value total is printed only when W0 is on. It is formatted with
                    // the currency decimals, not the item decimals.
                    if(dbUtils.W0()) {
                        crTotal.moveToPosition(0);
                        sb.append(String.format("%-10s", "Total"));
                        sb.append(String.format("%32s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    }
                }
                crItem.close();
            }
            // Empty when no item matched the filter.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


}
