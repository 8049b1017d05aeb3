package com.velletec.pos.sale.printers.tvs;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Prints physical stock and production vouchers for the voucher whose _id is in ID. Layout is
 * fixed to 32-character lines and sent piece by piece through printfManager.
 */
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener{


    private Bitmap logoimg=null;
    private String seperator="";
    private PrintfManagers58 printfManager;
    private    int ID;
    private Cursor crCompany = null;
    private int currencyNOD=2;
    private TextView tvMessage;
    private ApplicationPermissions permissions;

           /**
            * Prints the physical stock voucher for ID. Returns false only when an exception is
            * caught, with its text shown in tvMessage. Output sent before the failure stays
            * printed. When no master row matches ID and the current company, nothing is printed
            * and true is returned.
            */
           private boolean creatPhysicalStockData(){
        StringBuilder builder=new StringBuilder();
        try {
            // The master row is matched on both _id and CompanyId, so an ID from another company
            // yields no rows. The details query filters on MID only.
            Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});

            Cursor cursorDetails=db.rawQuery( "Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",new String[]{String.valueOf(ID)});
            if(cursor!=null){
                if(cursor.getCount()>0){
                    builder.delete(0,builder.length());
                    // crCompany must already hold at least one row. The header reads fixed column
                    // indexes from its first row, and a null or empty cursor ends in the catch
                    // below.
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);
                    if(dbUtils.D1()){
                        // The logo is printed only when dbUtils.D1() is true, a bitmap is loaded
                        // and dbUtils.O() is non-empty. A logo failure is only logged, so the rest
                        // of the voucher still prints.
                        if(logoimg!=null){
                            if(dbUtils.O().length()>0){
                                try {
                                    printfManager.printBitmap(logoimg);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    // Centering is done with leading tabs: the count is getTextCenterLeft for a
                    // 32-column line, less half the text's own length. Every centered line below
                    // repeats this with the exact string that is printed.
                    int spaceSize=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
                    printfManager.printTabSpace(spaceSize);
                    printfManager.printf_bold_size(crCompany.getString(3)+"\n", 12, true);

                    if(crCompany.getString(4).trim().length()>0){
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(4)+"\n", 12, true);

                    }
                    if(crCompany.getString(5).trim().length()>0){
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(5)+"\n", 12, true);

                    }
                    if(crCompany.getString(6).trim().length()>0){
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(6)+"\n", 12, true);

                    }
                    if(crCompany.getString(7).trim().length()>0){
                        // The width is measured on "PIN " plus the value, since that is the text
                        // actually printed.
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-(("PIN "+crCompany.getString(7)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size("PIN "+crCompany.getString(7)+"\n", 12, true);

                    }
                    // Columns 16 and 18 are trimmed and joined with a comma, skipping whichever is
                    // blank. The line is printed only when at least one has text.
                    String Area="";
                    if(crCompany.getString(16).trim().length()>0){
                        Area=crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(Area.trim().length()>0){
                            Area=Area+","+crCompany.getString(18).trim();
                        }else{
                            Area=crCompany.getString(18).trim();
                        }
                    }
                    if(Area.trim().length()>0){
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,Area)-(Area.length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(Area+"\n", 12, true);
                    }
                    // Columns 8 and 9 are joined the same way as Area: trimmed, comma-separated,
                    // with blanks skipped.
                    String district="";
                    if(crCompany.getString(8).trim().length()>0){
                        district=crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(district.trim().length()>0){
                            district=district+","+crCompany.getString(9).trim();
                        }else{
                            district=crCompany.getString(9).trim();
                        }
                    }
                    if(district.trim().length()>0){
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,district)-(district.length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(district+"\n", 12, true);

                    }
                    if(crCompany.getString(10).trim().length()>0){
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(10)+"\n", 12, true);

                    }
                    if(crCompany.getString(12).trim().length()>0){
                        // The label is "GSTIN " when gstTax is 1 and "TRN " otherwise. Centering
                        // is measured on the labelled text.
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12))-(((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)+"\n", 12, true);
                    }
                    // The excise number prints only when EXCS is 1 and column 39 is non-empty.
                    if(permissions.EXCS==1&&crCompany.getString(39).trim().length()>0){
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-(("EXCISE NO:"+crCompany.getString(39)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n", 12, true);
                    }
                    builder.append("\n");
                    // The subtracted 7 is half of "PHYSICAL STOCK" (14 characters). It keeps the
                    // same centering rule as the measured lines above, so changing the title text
                    // means changing this number.
                    spaceSize=PrintfManagers58.getTextCenterLeft(32,"PHYSICAL STOCK")-7;
                    printfManager.printTabSpace(spaceSize);
                    printfManager.printf_bold_size("PHYSICAL STOCK"+"\n", 12, true);

                    builder.delete(0,builder.length());
                    builder.append(seperator);
                    builder.append("NO."+cursor.getString(0)+"\n");
                    // The date is left-aligned in 16 columns and the time right-aligned in 16, so
                    // both share one 32-column line. Longer values push the line past 32 and wrap.
                    builder.append(String.format("%-16s","DATE "+cursor.getString(1)));
                    builder.append(String.format("%16s","TIME "+cursor.getString(2))+"\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s","Godwon : "));
                    builder.append(cursor.getString(3)+"\n");
                    builder.append(String.format("%-15s","No Of Items : "));
                    builder.append(cursorDetails.getCount()+"\n");
                    // The heading widths 4 + 14 + 7 + 7 add up to the 32-column line.
                    builder.append(String.format("%-4s","Sln"));
                    builder.append(String.format("%-14s","ItemName"));
                    builder.append(String.format("%7s","Qty"));
                    builder.append(String.format("%7s","Unit")+"\n");
                    builder.append(seperator);
                    printfManager.printf_bold_size(builder.toString(), 0, false);

                    int posSL=1;
                    builder.delete(0,builder.length());
                    for (int i = 0; i < cursorDetails.getCount(); i++) {
                        cursorDetails.moveToPosition(i);
                        builder.append(String.format("%-4s",""+posSL));
                        builder.append(String.format("%-28s",cursorDetails.getString(1))+"\n");
                        // The 18 blank columns match the header's 4 + 14. This puts the 7-wide
                        // quantity and unit directly under the "Qty" and "Unit" headings on the
                        // second line of each item.
                        builder.append(String.format("%18s",""));
                        // The quantity uses the shared MRApplication.decimal formatter, not the
                        // per-unit decimal places used on production vouchers.
                        builder.append(String.format("%7s", MRApplication.decimal.format(cursorDetails.getDouble(2))));
                        builder.append(String.format("%7s", cursorDetails.getString(4).trim())+"\n");
                        posSL=posSL+1;
                    }
                    builder.append(seperator);
                    printfManager.printf_bold_size(builder.toString(), 0, false);
                    builder.delete(0,builder.length());
                    cursorDetails.close();
                    // The narration prints only when dbUtils.K1() is true and the trimmed
                    // narration is non-empty.
                    if(dbUtils.K1()){
                        if(cursor.getString(4).trim().length()>0){
                            printfManager.printf_bold_size("\n", 14, false);
                            printfManager.printf_bold_size("Narration : "+cursor.getString(4).trim()+"\n", 14, false);
                        }
                    }
                    // The print timestamp comes from the device clock at print time, not from the
                    // voucher date.
                    if(dbUtils.e2()){
                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 12, false);
                    }
                }
                cursor.close();
            } 
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

            /**
             * Prints the production voucher for ID: header, components, by-products/scraps, then
             * the cost summary. Failure handling and the no-row case behave as in
             * creatPhysicalStockData.
             */
            private boolean creatProductionData(){
        StringBuilder builder=new StringBuilder();
        try {
            Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});

            // The filter on BOMItemType splits detail rows into components and everything else. A
            // row whose BOMItemType is NULL fails both the '=' test and the NOT test in SQL, so it
            // is printed in neither section.
            Cursor cursorDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            Cursor cursorscrapsDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});

            if(cursor!=null){
                if(cursor.getCount()>0){
                    builder.delete(0,builder.length());
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);
                    // The logo follows the same conditions as the physical stock voucher, and its
                    // failure is only logged.
                    if(dbUtils.D1()){
                        if(logoimg!=null){
                            if(dbUtils.O().length()>0){
                                try {
                                    printfManager.printBitmap(logoimg);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    int spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
                    printfManager.printTabSpace(spaceSize);
                    printfManager.printf_bold_size(crCompany.getString(3)+"\n", 18, true);

                    if(crCompany.getString(4).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(4)+"\n", 12, true);

                    }
                    if(crCompany.getString(5).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(5)+"\n", 12, true);

                    }
                    if(crCompany.getString(6).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(6)+"\n", 12, true);

                    }
                    if(crCompany.getString(7).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-(("PIN "+crCompany.getString(7)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size("PIN "+crCompany.getString(7)+"\n", 12, true);

                    }
                    String Area="";
                    if(crCompany.getString(16).trim().length()>0){
                        Area=crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(Area.trim().length()>0){
                            Area=Area+","+crCompany.getString(18).trim();
                        }else{
                            Area=crCompany.getString(18).trim();
                        }
                    }
                    if(Area.trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,Area)-(Area.length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(Area+"\n", 12, true);
                    }
                    String district="";
                    if(crCompany.getString(8).trim().length()>0){
                        district=crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(district.trim().length()>0){
                            district=district+","+crCompany.getString(9).trim();
                        }else{
                            district=crCompany.getString(9).trim();
                        }
                    }
                    if(district.trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,district)-(district.length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(district+"\n", 12, true);

                    }
                    if(crCompany.getString(10).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size(crCompany.getString(10)+"\n", 12, true);

                    }
                    if(crCompany.getString(12).trim().length()>0){
                        spaceSize=PrintfManager.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12))-(((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)+"\n", 12, true);
                    }
                    if(permissions.EXCS==1&&crCompany.getString(39).trim().length()>0){
                        spaceSize=PrintfManagers58.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-(("EXCISE NO:"+crCompany.getString(39)).length()/2);
                        printfManager.printTabSpace(spaceSize);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n", 12, true);
                    }
                    builder.append("\n");
                    // The subtracted 5 is half of "PRODUCTION" (10 characters). It must track the
                    // title text, as with the other centered lines.
                    spaceSize=PrintfManager.getTextCenterLeft(32,"PRODUCTION")-5;
                    printfManager.printTabSpace(spaceSize);
                    printfManager.printf_bold_size("PRODUCTION"+"\n", 12, true);
                    builder.delete(0,builder.length());

                    builder.append(seperator);
                    builder.append("NO."+cursor.getString(0)+"\n");
                    // Here date and time each take a full 32-column line, the time right-aligned.
                    builder.append(String.format("%-32s","DATE "+cursor.getString(1))+"\n");
                    builder.append(String.format("%32s","TIME "+cursor.getString(2))+"\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s","Godown : "));
                    builder.append(cursor.getString(3)+"\n");
                    builder.append(String.format("%-10s","Item Name : "));
                    builder.append(cursor.getString(5)+"\n");
                    builder.append(String.format("%-10s","BOM : "));
                    builder.append(cursor.getString(10)+"\n");

                    // decimal places of the unit the quantity is stored in (first, second or third unit)
                    int unitDigit=cursor.getString(9).trim().equals(cursor.getString(13))?cursor.getInt(16): cursor.getString(9).trim().equals(cursor.getString(14))?cursor.getInt(17):cursor.getInt(18);
                    builder.append(String.format("%-10s","PRD QTY : "));
                    // unitDigit is spliced into the format string, so a negative decimal count
                    // from the row makes the pattern invalid. That throws into the catch below,
                    // after the header lines have already been sent to the printer.
                    builder.append(String.format("%."+unitDigit+"f",cursor.getDouble(8))+"\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s","Item Name")+"\n");
                    // The column widths 6 + 7 + 7 + 12 make 32, matching the detail rows below.
                    builder.append(String.format("%-6s", "%Cost"));
                    builder.append(String.format("%7s","Qty"));
                    builder.append(String.format("%7s", "Rate"));
                    builder.append(String.format("%12s", "Total")+"\n");
                    builder.append(seperator);
                    builder.append("Components"+"\n");
                    builder.append(seperator);
                    printfManager.printf_bold_size(builder.toString(), 12, false);

                    builder.delete(0,builder.length());
                    for (int i = 0; i < cursorDetails.getCount(); i++) {
                        cursorDetails.moveToPosition(i);
                        builder.append(String.format("%-32s",cursorDetails.getString(0))+"\n");
                        builder.append(String.format("%-6s",""));
                        // Same unit-decimals rule as the quantity line: a BOMItemUnit matching
                        // FirstUnit uses MUNOD, a match on SecondUnit uses ALTUNOD, and any other
                        // unit falls through to TUNOD.
                        unitDigit=cursorDetails.getString(2).trim().equals(cursorDetails.getString(6))?cursorDetails.getInt(9): cursorDetails.getString(2).trim().equals(cursorDetails.getString(7))?cursorDetails.getInt(10):cursorDetails.getInt(11);
                        builder.append(String.format("%7s",String.format("%."+unitDigit+"f",cursorDetails.getDouble(1))));
                        builder.append(String.format("%7s",String.format("%."+currencyNOD+"f", cursorDetails.getDouble(3))));
                        builder.append(String.format("%12s",String.format("%."+currencyNOD+"f", cursorDetails.getDouble(5)))+"\n");
                    }
                    builder.append(seperator);
                    builder.append("By_Products/Scraps"+"\n");
                    builder.append(seperator);
                    for (int i = 0; i < cursorscrapsDetails.getCount(); i++) {
                        cursorscrapsDetails.moveToPosition(i);
                        builder.append(String.format("%-32s",cursorscrapsDetails.getString(0))+"\n");
                        // By-product and scrap rows fill the 6-wide first column with UnitRate.
                        // Component rows leave it blank.
                        builder.append(String.format("%-6s", MRApplication.decimal.format(cursorscrapsDetails.getDouble(12))));
                        unitDigit=cursorscrapsDetails.getString(2).trim().equals(cursorscrapsDetails.getString(6))?cursorscrapsDetails.getInt(9): cursorscrapsDetails.getString(2).trim().equals(cursorscrapsDetails.getString(7))?cursorscrapsDetails.getInt(10):cursorscrapsDetails.getInt(11);
                        builder.append(String.format("%7s",String.format("%."+unitDigit+"f",cursorscrapsDetails.getDouble(1))));
                        builder.append(String.format("%7s",String.format("%."+currencyNOD+"f", cursorscrapsDetails.getDouble(3))));
                        builder.append(String.format("%12s",String.format("%."+currencyNOD+"f", cursorscrapsDetails.getDouble(5)))+"\n");
                    }
                    builder.append(seperator);

                    // The label and value widths, 10 + 22, fill the 32-column line, so amounts end
                    // at the right margin.
                    builder.append(String.format("%-10s","Add.Cost"));
                    builder.append(String.format("%22s",String.format("%."+currencyNOD+"f",  cursor.getDouble(20)))+"\n");
                    builder.append(String.format("%-10s","Eff.Cost"));
                    builder.append(String.format("%22s",String.format("%."+currencyNOD+"f",  cursor.getDouble(19)))+"\n\n");
                    builder.append(String.format("%-10s","Total.Cost"));
                    builder.append(String.format("%22s",String.format("%."+currencyNOD+"f",  cursor.getDouble(21)))+"\n");
                    builder.append(String.format("%-10s","Rate.Item"));
                    // The rate per item is total production cost divided by the produced quantity,
                    // e.g. 250.00 / 10 gives 25.00 per unit. A zero PRDQty makes this double
                    // division yield Infinity or NaN rather than throw.
                    builder.append(String.format("%22s",String.format("%."+currencyNOD+"f", dbUtils.c5((cursor.getDouble(21)/cursor.getDouble(8)),currencyNOD))+"/"+cursor.getString(9).trim())+"\n");
                    builder.append(seperator);

                    printfManager.printf_bold_size(builder.toString(), 12, false);
                    builder.delete(0,builder.length());
                    cursorDetails.close();
                    cursorscrapsDetails.close();
                    // The narration is column 22 of the master query and prints under the same
                    // dbUtils.K1() condition.
                    if(dbUtils.K1()){
                        if(cursor.getString(22).trim().length()>0){
                            printfManager.printf_bold_size("\n", 14, false);
                            printfManager.printf_bold_size("Narration : "+cursor.getString(22).trim()+"\n", 14, false);
                        }
                    }
                    if(dbUtils.e2()){
                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 12, false);
                    }
                }
                cursor.close();

            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
