package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Builds the print text for one voucher as two parts. The company block and title go into
 * headingstr, and everything below them goes into forcheck. Every row uses a 57-character width.
 */
public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener{
    private TextView tvMessage;
    private int ID;
    private ApplicationPermissions permissions;
    private StringBuilder headingstr = new StringBuilder();
    private StringBuilder forcheck = new StringBuilder();
    /**
     * This is appended as it stands with no newline added, so any value it is given must carry its
     * own line break.
     */
    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * Money columns (rate, amount, costs) are printed with this many decimals.
     */
    private int currencyNOD = 2;
    /**
     * Reads the PhysicalStockMaster row with _id ID and its detail rows, then appends the text to
     * headingstr and forcheck. Returns true even when no master row matches; in that case nothing
     * is appended. Needs crCompany to be open and to hold at least one row.
     */
    private boolean creatPhysicalStockData(){
        StringBuilder str =new  StringBuilder();
        Cursor crPhysicalStockMaster = null;
        Cursor crPhysicalStockDetails = null;
        try{
            String headerQuery = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                    +"fromGodown,Narration"+
                    " from PhysicalStockMaster  where _id =? and CompanyId=?";
            crPhysicalStockMaster = db.rawQuery(headerQuery , new String[]{String.valueOf(ID),dbUtils.T()});
            String bodyQuery ="Select ItemID,ItemName,Qty,EQty,Unit"+
                    " from PhysicalStockDetails  where MID=?";
            crPhysicalStockDetails = db.rawQuery(bodyQuery,new String[]{String.valueOf(ID)});
            if(crPhysicalStockMaster!=null){
                if(crPhysicalStockMaster.getCount()>0){
                    str.delete(0,str.length());
                    {
                        // The crCompany columns are read by position (3 to 39), so the cursor must
                        // sit on row 0 and its select-list order must not change.
                        crCompany.moveToPosition(0);
                        crPhysicalStockMaster.moveToPosition(0);
                    }
                    String companyDetails = "";
                    {
                        str.append(crCompany.getString(3)+"\n");
                        if(crCompany.getString(4).trim().length()>0){
                            str.append(crCompany.getString(4)+"\n");
                        }
                        if(crCompany.getString(5).trim().length()>0){
                            str.append(crCompany.getString(5)+"\n");
                        }
                        if(crCompany.getString(6).trim().length()>0){
                            str.append(crCompany.getString(6)+"\n");
                        }
                        if(crCompany.getString(7).trim().length()>0){
                            str.append("PIN "+crCompany.getString(7)+"\n");
                        }
                        String address ="";
                        // Columns 16 and 18 are joined with a comma, e.g. "A,B". A blank side is
                        // dropped, and no line is printed when both are blank.
                        if(crCompany.getString(16).trim().length()>0){
                            address=crCompany.getString(16).trim();
                        }
                        if(crCompany.getString(18).trim().length()>0){
                            if(address.trim().length()>0){
                                address +=","+crCompany.getString(18).trim();
                            }else{
                                address =crCompany.getString(18).trim();
                            }
                        }
                        if(address.trim().length()>0){
                            str.append(address+"\n");
                        }
                        companyDetails="";
                        if(crCompany.getString(8).trim().length()>0){
                            companyDetails= crCompany.getString(8).trim();
                        }
                        if(crCompany.getString(9).trim().length()>0){
                            if(companyDetails.trim().length()>0){
                                companyDetails+=","+crCompany.getString(9).trim();
                            }else{
                                companyDetails=crCompany.getString(9).trim();
                            }
                        }
                        if(companyDetails.trim().length()>0){
                            str.append(companyDetails+"\n");
                        }
                        if(crCompany.getString(10).trim().length()>0){
                            str.append(crCompany.getString(10).trim()+"\n");
                        }
                        if(crCompany.getString(12).trim().length()>0){
                            // The same column is labelled GSTIN when permissions.gstTax is 1, and
                            // TRN for any other value.
                            str.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                        }
                        if(permissions.EXCS==1){
                            if(crCompany.getString(39).trim().length()>0){
                                str.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
                            }
                        }
                        str.append(""+"\n");
                    }

                    str.append("PHYSICAL STOCK"+"\n");
                    // headingstr and forcheck are appended to, never cleared here, so calling this
                    // twice doubles the text.
                    headingstr.append(str);
                    str.delete(0,str.length());
                    str.append(seperator);
                    str.append("NO."+crPhysicalStockMaster.getString(0)+"\n");
                    // 29 + 28 = 57 characters, the same as the table heading 4 + 27 + 18 + 8.
                    str.append(String.format("%-29s","DATE "+crPhysicalStockMaster.getString(1)));
                    str.append(String.format("%28s","TIME "+crPhysicalStockMaster.getString(2))+"\n");
                    str.append(seperator);
                    // %-10s only pads and never truncates, so a longer label keeps its full
                    // length.
                    str.append(String.format("%-10s","Godwon : "));
                    str.append(crPhysicalStockMaster.getString(3)+"\n");
                    str.append(String.format("%-15s","No Of Items : "));
                    str.append(crPhysicalStockDetails.getCount()+"\n");
                    str.append(seperator);
                    int slno =0;
                    str.append(String.format("%-4s","Sln"));
                    str.append(String.format("%-27s","ItemName"));
                    str.append(String.format("%18s","Qty"));
                    str.append(String.format("%8s","Unit")+"\n");
                    str.append(seperator);
                    // Each item takes two lines. The name is padded to 53 after the serial number.
                    // The second line starts with 31 spaces (4 + 27), so Qty and Unit fall under
                    // their headings.
                    for(int i=0;i<crPhysicalStockDetails.getCount();i++){
                        crPhysicalStockDetails.moveToPosition(i);
                        slno++;
                        str.append(String.format("%-4s",""+slno));
                        str.append(String.format("%-53s",crPhysicalStockDetails.getString(1))+"\n");
                        str.append(String.format("%31s", ""));
                        str.append(String.format("%18s",MRApplication.decimal.format(crPhysicalStockDetails.getDouble(2))));
                        str.append(String.format("%8s",crPhysicalStockDetails.getString(4).trim())+"\n");
                    }
                    str.append(seperator);
                    crPhysicalStockDetails.close();
                    if(dbUtils.K1()){
                        if(crPhysicalStockMaster.getString(4).trim().length()>0){
                            str.append("\n");
                            str.append("Narration : "+ crPhysicalStockMaster.getString(4).trim());
                        }
                    }
                    if(dbUtils.e2()) {
                        str.append("\n");
                        str.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crPhysicalStockMaster.close();
            }
            // This runs even when no master row was found; str is then empty.
            forcheck.append(str);
            str.delete(0, str.length());
            return true;
        }
        catch(Exception ex){
            // Any failure is shown in tvMessage and reported as false. For example, a column read
            // as null makes trim() throw.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Reads the ProductionMaster row with _id ID, its Component rows, and all other detail rows,
     * and appends them to headingstr and forcheck the same way as the physical stock voucher.
     * Returns true when no master row matches.
     */
    private boolean creatProductionData(){
        StringBuilder str =new  StringBuilder();
        Cursor crProductionMaster = null;
        Cursor crProductionDetails  = null;
        Cursor crBP = null;
        try{
            String headerQuery = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                    +"Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,"
                    +"BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,"
                    +"TotalProductionCost,Narration"+
                    " from ProductionMaster  where _id =? and CompanyId=?";
            crProductionMaster = db.rawQuery(headerQuery , new String[]{String.valueOf(ID),dbUtils.T()});
            // Details are split by BOMItemType. A row whose type is NULL matches neither this
            // query nor the NOT query, because the comparison with NULL is never true in SQL, so
            // it is printed in neither list.
            String bodyQuery ="Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,"+
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate"+
                    " from ProductionDetails  where MID=? and BOMItemType='Component'";
            crProductionDetails = db.rawQuery(bodyQuery,new String[]{String.valueOf(ID)});
            bodyQuery ="Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,"+
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate"+
                    " from ProductionDetails  where MID=? and NOT BOMItemType='Component'";
            crBP = db.rawQuery(bodyQuery,new String[]{String.valueOf(ID)});

            if(crProductionMaster!=null){
                if(crProductionMaster.getCount()>0){
                    str.delete(0,str.length());
                    {
                        crCompany.moveToPosition(0);
                        crProductionMaster.moveToPosition(0);
                    }
                    String companyDetails = "";
                    {
                        crCompany.moveToPosition(0);
                        str.append(crCompany.getString(3)+"\n");
                        if(crCompany.getString(4).trim().length()>0){
                            str.append(crCompany.getString(4)+"\n");
                        }
                        if(crCompany.getString(5).trim().length()>0){
                            str.append(crCompany.getString(5)+"\n");
                        }
                        if(crCompany.getString(6).trim().length()>0){
                            str.append(crCompany.getString(6)+"\n");
                        }
                        if(crCompany.getString(7).trim().length()>0){
                            str.append("PIN "+crCompany.getString(7)+"\n");
                        }
                        String address ="";
                        if(crCompany.getString(16).trim().length()>0){
                            address=crCompany.getString(16).trim();
                        }
                        if(crCompany.getString(18).trim().length()>0){
                            if(address.trim().length()>0){
                                address +=","+crCompany.getString(18).trim();
                            }else{
                                address =crCompany.getString(18).trim();
                            }
                        }
                        if(address.trim().length()>0){
                            str.append(address+"\n");
                        }
                        companyDetails="";
                        if(crCompany.getString(8).trim().length()>0){
                            companyDetails= crCompany.getString(8).trim();
                        }
                        if(crCompany.getString(9).trim().length()>0){
                            if(companyDetails.trim().length()>0){
                                companyDetails+=","+crCompany.getString(9).trim();
                            }else{
                                companyDetails=crCompany.getString(9).trim();
                            }
                        }
                        if(companyDetails.trim().length()>0){
                            str.append(companyDetails+"\n");
                        }
                        if(crCompany.getString(10).trim().length()>0){
                            str.append(crCompany.getString(10).trim()+"\n");
                        }
                        if(crCompany.getString(12).trim().length()>0){
                            str.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                        }
                        if(permissions.EXCS==1){
                            if(crCompany.getString(39).trim().length()>0){
                                str.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
                            }
                        }
                        str.append(""+"\n");
                    }

                    str.append("PRODUCTION"+"\n");
                    headingstr.append(str);
                    str.delete(0,str.length());
                    str.append(seperator);
                    str.append("NO."+crProductionMaster.getString(0)+"\n");
                    str.append(String.format("%-28s","DATE "+crProductionMaster.getString(1)));
                    str.append(String.format("%29s","TIME "+crProductionMaster.getString(2))+"\n");
                    str.append(seperator);
                    str.append(String.format("%-10s","Godown : "));
                    str.append(crProductionMaster.getString(3)+"\n");
                    str.append(String.format("%-10s","Item Name : "));
                    str.append(crProductionMaster.getString(5)+"\n");
                    str.append(String.format("%-10s","BOM : "));
                    str.append(crProductionMaster.getString(10)+"\n");
                    str.append(String.format("%-10s","PRD QTY : "));
                    // decimals of the unit the quantity is recorded in
                    int nod ;
                    // PRDUnit is matched against FirstUnit, then SecondUnit. Any other value, even
                    // one matching no unit, takes TUNOD. Only the left side is trimmed. Example:
                    // unit = SecondUnit with ALTUNOD 3 prints 12.5 as "12.500".
                    if(crProductionMaster.getString(9).trim().equals(crProductionMaster.getString(13))){
                        nod = crProductionMaster.getInt(16);
                    }else if(crProductionMaster.getString(9).trim().equals(crProductionMaster.getString(14))){
                        nod = crProductionMaster.getInt(17);
                    }else{
                        nod = crProductionMaster.getInt(18);
                    }
                    str.append(String.format("%."+nod+"f",crProductionMaster.getDouble(8))+"\n");
                    str.append(seperator);
                    str.append(String.format("%-4s","Item"));
                    // The heading row is 4 + 7 + 14 + 14 + 18 = 57 characters.
                    str.append(String.format("%-7s"," %Cost"));
                    str.append(String.format("%14s","Qty"));
                    str.append(String.format("%14s","Rate"));
                    str.append(String.format("%18s","Total")+"\n");
                    str.append(seperator);
                    str.append("Components"+"\n");
                    str.append(seperator);

                    for(int i=0;i<crProductionDetails.getCount();i++){
                        crProductionDetails.moveToPosition(i);
                        str.append(String.format("%-57s",crProductionDetails.getString(0))+"\n");
                        // 11 blanks cover the Item and %Cost columns (4 + 7), because components
                        // print no cost share.
                        str.append(String.format("%-11s",""));
                        if(crProductionDetails.getString(2).trim().equals(crProductionDetails.getString(6))){
                            nod = crProductionDetails.getInt(9);
                        }else if(crProductionDetails.getString(2).trim().equals(crProductionDetails.getString(7))){
                            nod = crProductionDetails.getInt(10);
                        }else{
                            nod = crProductionDetails.getInt(11);
                        }
                        str.append(String.format("%14s",String.format("%."+nod+"f",crProductionDetails.getDouble(1)))); //Qty
                        str.append(String.format("%14s",String.format("%."+currencyNOD+"f",crProductionDetails.getDouble(3)))); //rate
                        str.append(String.format("%18s",String.format("%."+currencyNOD+"f",crProductionDetails.getDouble(5)))+"\n"); //totalamt
                    }
                    str.append(seperator);
                    str.append("By_Products/Scraps"+"\n");
                    str.append(seperator);
                    for(int i=0;i<crBP.getCount();i++){
                        crBP.moveToPosition(i);
                        str.append(String.format("%-57s",crBP.getString(0))+"\n"); //Itemname
                        str.append(String.format("%-4s",""));
                        // By-products fill the %Cost column with UnitRate, in the 7 characters
                        // after a 4-character indent.
                        str.append(String.format("%-7s",MRApplication.decimal.format(crBP.getDouble(12)))); //Cost
                        if(crBP.getString(2).trim().equals(crBP.getString(6))){
                            nod = crBP.getInt(9);
                        }else if(crBP.getString(2).trim().equals(crBP.getString(7))){
                            nod = crBP.getInt(10);
                        }else{
                            nod = crBP.getInt(11);
                        }
                        str.append(String.format("%14s",String.format("%."+nod+"f",crBP.getDouble(1)))); //Qty
                        str.append(String.format("%14s",String.format("%."+currencyNOD+"f",crBP.getDouble(3)))); //Rate
                        str.append(String.format("%18s",String.format("%."+currencyNOD+"f",crBP.getDouble(5)))+"\n"); //Amount
                    }
                    str.append(seperator);
                    str.append(String.format("%-30s","Add.Cost"));
                    // Column 20 is AdditionalCost, 19 is EffectiveCost and 21 is
                    // TotalProductionCost; the print order differs from the select order.
                    str.append(String.format("%27s",String.format("%."+currencyNOD+"f",crProductionMaster.getDouble(20)))+"\n");

                    str.append(String.format("%-30s","Eff.Cost"));
                    str.append(String.format("%27s",String.format("%."+currencyNOD+"f",crProductionMaster.getDouble(19)))+"\n\n");

                    str.append(String.format("%-30s","Total.Cost"));
                    str.append(String.format("%27s",String.format("%."+currencyNOD+"f",crProductionMaster.getDouble(21)))+"\n");

                    str.append(String.format("%-30s","Rate."+"Item"));
                    // Per-unit rate is TotalProductionCost / PRDQty, passed through dbUtils.c5
                    // with currencyNOD. Example: 250 / 4 = 62.50, printed as "62.50/KG". The
                    // division is in double, so a zero PRDQty does not throw here; it gives
                    // Infinity or NaN.
                    double rate = dbUtils.c5(crProductionMaster.getDouble(21)/crProductionMaster.getDouble(8), currencyNOD);
                    str.append(String.format("%27s",String.format("%."+currencyNOD+"f",rate)+"/"+crProductionMaster.getString(9).trim())+"\n");

                    str.append(seperator);
                    crProductionDetails.close();
                    crBP.close();
                    // Narration is printed only when dbUtils.K1() is true and the text is not
                    // blank.
                    if(dbUtils.K1()){
                        if(crProductionMaster.getString(22).trim().length()>0){
                            str.append("\n");
                            str.append("Narration : "+crProductionMaster.getString(22).trim()+"\n");
                        }
                    }
                    // The print time is added only when dbUtils.e2() is true.
                    if(dbUtils.e2()) {
                        str.append("\n");
                        str.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crProductionMaster.close();
            }
            forcheck.append(str);
            str.delete(0, str.length());
            return true;
        }
        catch(Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
