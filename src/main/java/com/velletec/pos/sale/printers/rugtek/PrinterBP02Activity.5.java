package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds plain-text slips laid out for a 42-column printer line and collects the result in
 * forcheck.
 */
public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener{

    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private int ID;

    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;



    /**
     * Builds the physical-stock slip into forcheck, replacing anything it held. On any exception
     * it shows the exception text in tvMessage and returns false. If no voucher matches ID and the
     * current company, it still returns true, leaving forcheck empty.
     */
    private boolean creatPhysicalStockData(){
        Cursor cursor,crItems;
        StringBuilder sb=new StringBuilder();
        // Cleared first so a repeated build never carries text left over from an earlier one.
        forcheck.delete(0,forcheck.length());
        try{
            cursor= BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID),BaseActivity.dbUtils.T()});
            crItems= BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            if (cursor!=null) {
                if(cursor.getCount() > 0) {
                    sb.delete(0,sb.length());
                    // crCompany must already hold the company row. A null or empty cursor throws
                    // here, which ends in the catch and a false result.
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3),42)+"\n");
                    if(crCompany.getString(4).trim().length()>0 )
                        sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append(StringUtils.center("PIN "+crCompany.getString(7),42)+"\n");
                    String addr="";
                    // Columns 16 and 18 share one line. They are joined by a comma when both are
                    // filled, e.g. "A" and "B" give "A,B". A single value prints alone, and no
                    // line is printed when both are blank.
                    if(crCompany.getString(16).trim().length()>0)
                        addr= crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0){
                        if(addr.trim().length()>0)
                            addr=addr+","+crCompany.getString(18).trim();
                        else
                            addr=crCompany.getString(18).trim();
                    }
                    if(addr.trim().length()>0)
                        sb.append(StringUtils.center(addr,42)+"\n");
                    addr="";
                    if(crCompany.getString(8).trim().length()>0)
                        addr= crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0){
                        if(addr.trim().length()>0)
                            addr=addr+","+crCompany.getString(9).trim();
                        else
                            addr=crCompany.getString(9).trim();
                    }
                    if(addr.trim().length()>0)
                        sb.append(StringUtils.center(addr,42)+"\n");
                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    // The tax number is labelled GSTIN when permissions.gstTax is 1, and TRN for
                    // any other value.
                    if(crCompany.getString(12).trim().length()>0)
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");

                    if(permissions.EXCS==1)
                        if(crCompany.getString(39).trim().length()>0)
                            sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
                    sb.append("\n");

                    sb.append(StringUtils.center("PHYSICAL STOCK",42)+"\n");

                    // seperator is appended without a newline of its own. Its value has to end in
                    // one, or the next text continues on the same line.
                    sb.append(seperator);
                    sb.append("NO." + cursor.getString(0)+"\n");
                    // 21 left-aligned plus 21 right-aligned columns fill the 42-column width.
                    sb.append(String.format("%-21s", "DATE " + cursor.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cursor.getString(2)) + "\n");
                    sb.append(seperator);
                    // The width in %-Ns is only a minimum. A longer label or value prints in full
                    // and is never cut, which pushes the rest of the line past 42 columns.
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(cursor.getString(3)+"\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(String.valueOf(crItems.getCount()) + "\n");
                    sb.append(seperator);
                    // Header widths 4+23+10+5 sum to 42 and line up with the item rows below.
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-23s","ItemName"));
                    sb.append(String.format("%10s","Qty"));
                    sb.append(String.format("%5s","Unit")+"\n");
                    sb.append(seperator);
                    for(int i = 0; i<crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        // Each item takes two lines. The first holds the serial number and name in
                        // 4+38 columns. The second has 27 blank columns so quantity (10) and unit
                        // (5) sit under their headers.
                        sb.append(String.format("%-4s","" + (i + 1)));
                        sb.append(String.format("%-38s",crItems.getString(1))+"\n");
                        sb.append(String.format("%27s",""));
                        // Quantity is formatted with MRApplication.decimal, not with a decimal
                        // count chosen per unit.
                        sb.append(String.format("%10s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sb.append(String.format("%5s", crItems.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);
                    crItems.close();
                    //Narration
                    if(BaseActivity.dbUtils.K1()){
                        // Narration prints only when dbUtils.K1() returns true and the narration
                        // is not blank.
                        if(cursor.getString(4).trim().length()>0) {
                            sb.append("\n");
                            sb.append("Narration : " + cursor.getString(4).trim());
                        }
                    }

                    // This footer, stamped with the device's current time, is added only when
                    // dbUtils.e2() returns true.
                    if(BaseActivity.dbUtils.e2())
                        sb.append("\n" + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                }
                cursor.close();
            }
            forcheck.append(sb);
            sb.delete(0,sb.length());
            return true;
        }catch(Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
    /**
     * Builds a production slip with the same header and footer rules. This builder does not clear
     * forcheck, so the slip is appended to whatever forcheck already holds. Exceptions are
     * reported the same way.
     */
    private boolean creatProductionData(){
        Cursor cursor,crMaterial,crOther;
        StringBuilder sb=new StringBuilder();
        try{
            cursor= db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate," +
                            "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,"+ // 13,14,15,16,17,18
                            "EffectiveCost,AdditionalCost,TotalProductionCost,Narration " + // 19,20,21,22
                            "from ProductionMaster " +
                            " where _id =? and CompanyId=?", new String[]{String.valueOf(ID),BaseActivity.dbUtils.T()});
            // The index comments on the right are what the getString/getInt positions below depend
            // on. Reordering the select list shifts them.
            crMaterial= db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,"+  // 0,1,2,3,4,5
                            "FirstUnit,SecondUnit,ThirdUnit,"+ // 6,7,8
                            "MUNOD,ALTUNOD,TUNOD,UnitRate " +  // 9,10,11,12
                            "from ProductionDetails " +
                            " where MID=? and BOMItemType='Component'"
                    , new String[]{String.valueOf(ID)});
            // NOT BOMItemType='Component' is not true for a NULL type, so rows whose type is NULL
            // appear in neither list.
            crOther= db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,"+ // 0,1,2,3,4,5
                            "FirstUnit,SecondUnit,ThirdUnit,"+  // 6,7,8
                            "MUNOD,ALTUNOD,TUNOD,UnitRate " +  // 9,10,11,12
                            "from ProductionDetails " +
                            " where MID=? and NOT BOMItemType='Component'"
                    , new String[]{String.valueOf(ID)});
            if (cursor!=null) {
                if(cursor.getCount() > 0) {
                    sb.delete(0,sb.length());
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);

                    crCompany.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3),42)+"\n");
                    if(crCompany.getString(4).trim().length()>0 )
                        sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append(StringUtils.center("PIN "+crCompany.getString(7),42)+"\n");
                    String addr="";
                    if(crCompany.getString(16).trim().length()>0)
                        addr= crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0){
                        if(addr.trim().length()>0)
                            addr=addr+","+crCompany.getString(18).trim();
                        else
                            addr=crCompany.getString(18).trim();
                    }
                    if(addr.trim().length()>0)
                        sb.append(StringUtils.center(addr,42)+"\n");
                    addr="";
                    if(crCompany.getString(8).trim().length()>0)
                        addr= crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0){
                        if(addr.trim().length()>0)
                            addr=addr+","+crCompany.getString(9).trim();
                        else
                            addr=crCompany.getString(9).trim();
                    }
                    if(addr.trim().length()>0)
                        sb.append(StringUtils.center(addr,42)+"\n");
                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    if(crCompany.getString(12).trim().length()>0)
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");

                    if(permissions.EXCS==1)
                        if(crCompany.getString(39).trim().length()>0)
                            sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
                    sb.append("\n");

                    sb.append(StringUtils.center("PRODUCTION",42)+"\n");

                    sb.append(seperator);
                    sb.append("NO." + cursor.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + cursor.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cursor.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godown : "));
                    sb.append(cursor.getString(3)+"\n");
                    sb.append(String.format("%-10s", "Item Name : "));
                    sb.append(cursor.getString(5)+"\n");
                    sb.append(String.format("%-10s", "BOM : "));
                    sb.append(cursor.getString(10)+"\n");
                    sb.append(String.format("%-10s", "PRD QTY : "));
                    // Decimal places follow the unit the quantity is in. If PRDUnit matches
                    // FirstUnit, MUNOD is used; if it matches SecondUnit, ALTUNOD; anything else
                    // uses TUNOD. For example, unit "KG" equal to FirstUnit, with MUNOD 3 and
                    // PRDQty 2.5, prints "2.500".
                    sb.append(String.format("%." + (cursor.getString(9).trim().equals(cursor.getString(13)) ? cursor.getInt(16) : cursor.getString(9).trim().equals(cursor.getString(14)) ? cursor.getInt(17) : cursor.getInt(18)) + "f", cursor.getDouble(8)) + "\n");

                    //Bill Items
                    sb.append(seperator);
                    // 4+7+9+9+13 = 42 columns. The second line of every material row uses the same
                    // widths.
                    sb.append(String.format("%-4s","Item"));
                    sb.append(String.format("%-7s"," %Cost"));
                    sb.append(String.format("%9s","Qty"));
                    sb.append(String.format("%9s","Rate"));
                    sb.append(String.format("%13s","Total")+"\n");

                    sb.append(seperator);

                    sb.append("Components\n");
                    sb.append(seperator);
                    for(int i = 0; i < crMaterial.getCount(); i++) {
                        crMaterial.moveToPosition(i);
                        sb.append(String.format("%-42s",crMaterial.getString(0)) + "\n");
                        // Components leave the %Cost column blank; the 11 spaces cover both Item
                        // and %Cost.
                        sb.append(String.format("%-11s", ""));
                        sb.append(String.format("%9s", String.format("%." + (crMaterial.getString(2).trim().equals(crMaterial.getString(6)) ? crMaterial.getInt(9) : crMaterial.getString(2).trim().equals(crMaterial.getString(7)) ? crMaterial.getInt(10) : crMaterial.getInt(11)) + "f", crMaterial.getDouble(1))));
                        // Money values use currencyNOD decimal places, which is 2 unless changed.
                        sb.append(String.format("%9s", String.format("%." + currencyNOD + "f", crMaterial.getDouble(3))));
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crMaterial.getDouble(5))) + "\n");
                    }

                    sb.append(seperator);
                    sb.append("By_Products/Scraps\n");
                    sb.append(seperator);
                    for(int i = 0; i < crOther.getCount(); i++) {
                        crOther.moveToPosition(i);
                        sb.append(String.format("%-42s",crOther.getString(0)) + "\n");
                        // By-products show UnitRate (column 12) in the 7-wide %Cost column, after
                        // 4 blank columns.
                        sb.append(String.format("%-4s", ""));
                        sb.append(String.format("%-7s", MRApplication.decimal.format(crOther.getDouble(12))));
                        sb.append(String.format("%9s", String.format("%." + (crOther.getString(2).trim().equals(crOther.getString(6)) ? crOther.getInt(9) : crOther.getString(2).trim().equals(crOther.getString(7)) ? crOther.getInt(10) : crOther.getInt(11)) + "f", crOther.getDouble(1))));
                        sb.append(String.format("%9s", String.format("%." + currencyNOD + "f", crOther.getDouble(3))));
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crOther.getDouble(5))) + "\n");
                    }

                    sb.append(seperator);
                    // Each cost line pads the label to 20 columns and right-aligns the amount in
                    // 22, for 42 in total.
                    sb.append(String.format("%-20s","Add.Cost"));
                    sb.append(String.format("%22s",String.format("%." + currencyNOD + "f", cursor.getDouble(20))) + "\n");
                    sb.append(String.format("%-20s","Eff.Cost"));
                    sb.append(String.format("%22s",String.format("%." + currencyNOD + "f", cursor.getDouble(19))) + "\n\n");
                    sb.append(String.format("%-20s","Total.Cost"));
                    sb.append(String.format("%22s",String.format("%." + currencyNOD + "f", cursor.getDouble(21))) + "\n");
                    sb.append(String.format("%-20s","Rate.Item"));
                    // The rate per unit is TotalProductionCost / PRDQty, passed through dbUtils.c5
                    // with currencyNOD and labelled with the production unit. For example, 150
                    // over 4 at 2 places gives "37.50/KG". A zero quantity gives an infinite or
                    // NaN double rather than an exception.
                    sb.append(String.format("%22s",( String.format("%." + currencyNOD + "f", BaseActivity.dbUtils.c5(cursor.getDouble(21)/cursor.getDouble(8),currencyNOD))+ "/" + cursor.getString(9).trim())) + "\n");
                    sb.append(seperator);

                    crMaterial.close();
                    crOther.close();
                    if(BaseActivity.dbUtils.K1()){
                        if(cursor.getString(22).trim().length()>0) {
                            sb.append("\n");
                            sb.append("Narration : " + cursor.getString(22).trim()+"\n");
                        }
                    }

                    if(BaseActivity.dbUtils.e2())
                        sb.append("\n" + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                }
                cursor.close();
            }
            forcheck.append(sb);
            sb.delete(0,sb.length());
            return true;
        }catch(Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
