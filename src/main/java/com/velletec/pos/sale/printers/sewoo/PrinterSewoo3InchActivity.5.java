package com.velletec.pos.sale.printers.sewoo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import escpos.EscPosPrinter;
import java.io.IOException;
import java.util.Calendar;

// Builds and prints the physical stock and production receipts from the database and the company record.
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {

   private String seperator;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private EscPosPrinter printfManager;
    private Cursor crCompany;
    private Bitmap logoimg;
    /**
     * ID selects both the master _id and the detail MID. currencyNOD is the number of decimal
     * places for money values.
     */
    private int ID,currencyNOD;



/**
 * Prints the physical stock voucher with _id ID. Returns the printer status if it is not ready, 0
 * once done or when no voucher row exists, and -110 on any exception.
 */
private int creatPhysicalStockData(){
    // The printer status is checked before any query. A nonzero status is returned as-is and
    // nothing is printed.
    printfManager.getStatusDefault();
    if (printfManager.getLastStatus() != 0) {
        return printfManager.getLastStatus();
    }
    StringBuilder strContent = new StringBuilder();

        Cursor crSContent = null,crItemDetails=null;
        try {

            // The master row is matched by both _id and CompanyId, while detail rows are matched
            // by MID alone.
            crSContent = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
            crItemDetails=db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crSContent != null) {
                if (crSContent.getCount() > 0) {
                    strContent.delete(0, strContent.length());
                    // All company header fields are read by column index from the first crCompany
                    // row, so that query's column order must stay fixed.
                    crCompany.moveToPosition(0);
                    // Header Data Printing Commands
                    crSContent.moveToPosition(0);
                    // The logo is printed only when all three conditions hold. An IOException is
                    // only logged, so the receipt continues without the logo.
                    if(dbUtils.D1()&&logoimg!=null&&dbUtils.O().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg,1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n",1, 1,16);
                    if(crCompany.getString(4).trim().length()>0) strContent.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0) strContent.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0) strContent.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0) strContent.append("PIN "+crCompany.getString(7)+"\n");
                    // Joins columns 16 and 18 with a comma and skips empty ones. Example: "A" and
                    // "" give "A", while "A" and "B" give "A,B".
                    String strsl="";
                    if(crCompany.getString(16).trim().length()>0) strsl=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {if(strsl.trim().length()>0) strsl=strsl+","+crCompany.getString(18).trim(); else strsl=crCompany.getString(18).trim();}
                    if(strsl.trim().length()>0) strContent.append(strsl+"\n");

                    strsl="";
                    if(crCompany.getString(8).trim().length()>0) strsl=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {if(strsl.trim().length()>0) strsl=strsl+","+crCompany.getString(9).trim(); else strsl=crCompany.getString(9).trim();}
                    if(strsl.trim().length()>0) strContent.append(strsl+"\n");

                    if(crCompany.getString(10).trim().length()>0) strContent.append(crCompany.getString(10).trim()+"\n");
                    // The label is GSTIN only when gstTax is 1. Any other value prints TRN.
                    if(crCompany.getString(12).trim().length()>0) strContent.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    // The excise number appears only when EXCS is 1 and the value is not blank.
                    if (permissions.EXCS==1&&crCompany.getString(39).trim().length()>0) strContent.append("EXCISE NO :"+crCompany.getString(39).trim()+"\n");

                    strContent.append("\n");
                    strContent.append("PHYSICAL STOCK" + "\n");
                    printfManager.printStyledText(strContent.toString(), 1,0,0);
                    strContent.delete(0, strContent.length());


                    // seperator is appended with no newline after it, so it must carry its own
                    // line break or "NO." joins its line.
                    strContent.append(seperator);
                    strContent.append("NO."+crSContent.getString(0)+"\n");
                    // DATE is left-justified and TIME right-justified in 24 columns each, so both
                    // share one 48-column line.
                    strContent.append(String.format("%-24s",("DATE "+crSContent.getString(1))));
                    strContent.append(String.format("%24s","TIME "+crSContent.getString(2))+"\n");
                    strContent.append(seperator);
                    strContent.append(String.format("%-10s","Godwon : "));
                    strContent.append(crSContent.getString(3)+"\n");
                    strContent.append(String.format("%-15s","No Of Items : "));
                    strContent.append(crItemDetails.getCount()+"\n");
                    // Header widths 4+30+7+7=48 match the two-line item rows below.
                    strContent.append(String.format("%-4s","Sln"));
                    strContent.append(String.format("%-30s","ItemName"));
                    strContent.append(String.format("%7s", "Qty"));
                    strContent.append(String.format("%7s", "Unit") +"\n");
                    strContent.append(seperator);
                    printfManager.printStyledText(strContent.toString(), 0,0,0);
                    strContent.delete(0, strContent.length());
                    for (int i = 0; i < crItemDetails.getCount(); i++) {
                        crItemDetails.moveToPosition(i);
                        strContent.append(String.format("%-4s",(""+(i+1))));
                        // The name line is 4+44=48 wide. The next line starts with 34 blanks (the
                        // 4+30 header widths), so Qty and Unit fall under their headings.
                        // String.format only pads and never cuts, so a longer name runs past the
                        // width.
                        strContent.append(String.format("%-44s",crItemDetails.getString(1))+"\n");
                        strContent.append(String.format("%34s",""));
                        strContent.append(String.format("%7s", MRApplication.decimal.format(crItemDetails.getDouble(2))));
                        strContent.append(String.format("%7s", crItemDetails.getString(4).trim()) + "\n");
                    }
                    strContent.append(seperator);
                    printfManager.printStyledText(strContent.toString(), 0,0,0);
                    strContent.delete(0, strContent.length());
                    // The detail cursor is closed only on this path, after its rows have been
                    // printed.
                    crItemDetails.close();
                    if(dbUtils.K1()&&crSContent.getString(4).trim().length()>0){
                        printfManager.feedLines(1);
                        strContent.append("Narration : "+crSContent.getString(4).trim()+"\n");
                        printfManager.printStyledText(strContent.toString(), 0,0,0);
                        strContent.delete(0,strContent.length());
                    }
                    if(dbUtils.e2()){
                        printfManager.feedLines(1);
                        // The stamp uses the current time at printing, not the voucher date.
                        strContent.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                        printfManager.printStyledText(strContent.toString(), 0,1,12);
                    }
                }
                // When no voucher row matches, nothing is printed and 0 is still returned.
                crSContent.close();
                return 0;
            }
            return 0;
        } catch (Exception e) {
            // Any exception, including one from a printer call, stops the receipt partway through.
            // Whatever was already sent stays printed, and the message is shown in tvMessage.
            tvMessage.setText(e.toString());
            return -110;
        }
}

/**
 * Prints the production voucher with _id ID. Unlike the physical stock receipt, it does not query
 * the printer status first. Returns 0 when done or when no voucher row exists, and -110 on any
 * exception.
 */
private int creatProductionData(){
    StringBuilder strContent = new StringBuilder();

        Cursor crSContent = null,crItemDetails=null,crItemDetails1=null;
        try {

            crSContent = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
            // Rows are split on BOMItemType. Only 'Component' rows are listed as components, and
            // every other type falls under By_Products/Scraps. A row whose BOMItemType is NULL
            // matches neither query, because NOT NULL='Component' is NULL in SQL, so it is printed
            // in neither section.
            crItemDetails=db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            crItemDetails1=db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});
            if (crSContent != null) {
                if (crSContent.getCount() > 0) {
                    strContent.delete(0, strContent.length());
                    crCompany.moveToPosition(0);
                    // Header Data Printing Commands
                    crSContent.moveToPosition(0);
                    crCompany.moveToPosition(0);
                    if(dbUtils.D1()&&logoimg!=null&&dbUtils.O().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg,1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n",1, 1,16);
                    if(crCompany.getString(4).trim().length()>0) strContent.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0) strContent.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0) strContent.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0) strContent.append("PIN "+crCompany.getString(7)+"\n");
                    String strsl="";
                    if(crCompany.getString(16).trim().length()>0) strsl=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {if(strsl.trim().length()>0) strsl=strsl+","+crCompany.getString(18).trim(); else strsl=crCompany.getString(18).trim();}
                    if(strsl.trim().length()>0) strContent.append(strsl+"\n");

                    strsl="";
                    if(crCompany.getString(8).trim().length()>0) strsl=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {if(strsl.trim().length()>0) strsl=strsl+","+crCompany.getString(9).trim(); else strsl=crCompany.getString(9).trim();}
                    if(strsl.trim().length()>0) strContent.append(strsl+"\n");

                    if(crCompany.getString(10).trim().length()>0) strContent.append(crCompany.getString(10).trim()+"\n");
                    if(crCompany.getString(12).trim().length()>0) strContent.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    if (permissions.EXCS==1&&crCompany.getString(39).trim().length()>0) strContent.append("EXCISE NO :"+crCompany.getString(39).trim()+"\n");

                    strContent.append("\n");
                    // The company header is sent before the title, so the title prints as a
                    // separate block.
                    printfManager.printStyledText(strContent.toString(), 1,0,0);
                    strContent.delete(0, strContent.length());

                    strContent.append("PRODUCTION" + "\n");
                    printfManager.printStyledText(strContent.toString(), 1,0,0);
                    strContent.delete(0, strContent.length());


                    strContent.append(seperator);
                    strContent.append("NO."+crSContent.getString(0)+"\n");
                    strContent.append(String.format("%-42s",("DATE "+crSContent.getString(1)))+"\n");
                    strContent.append(String.format("%-42s","TIME "+crSContent.getString(2))+"\n");
                    strContent.append(seperator);
                    strContent.append(String.format("%-10s","Godown : "));
                    strContent.append(crSContent.getString(3)+"\n");
                    strContent.append(String.format("%-10s","Item Name : "));
                    strContent.append(crSContent.getString(5)+"\n");
                    strContent.append(String.format("%-10s","BOM : "));
                    strContent.append(crSContent.getString(10)+"\n");
                    strContent.append(String.format("%-10s","PRD QTY : "));
                    // Decimal places come from the unit PRDUnit matches. FirstUnit uses MUNOD,
                    // SecondUnit uses ALTUNOD, and anything else uses TUNOD. Only PRDUnit is
                    // trimmed before comparing. Example: PRDUnit equal to SecondUnit with ALTUNOD
                    // 2 and PRDQty 5 builds "%.2f" and prints "5.00".
                    strContent.append(String.format("%."+(crSContent.getString(9).trim().equals(crSContent.getString(13))?crSContent.getInt(16):(crSContent.getString(9).trim().equals(crSContent.getString(14))?crSContent.getInt(17):crSContent.getInt(18)))+"f",crSContent.getDouble(8))+"\n");
                    strContent.append(seperator);
                    // Production lines are 42 wide. The name sits on its own line, and
                    // 4+7+9+9+13=42 for the figures below it.
                    strContent.append(String.format("%-42s","Item Name")+"\n");
                    strContent.append(String.format("%-4s",""));
                    strContent.append(String.format("%-7s","%Cost"));
                    strContent.append(String.format("%9s", "Qty"));
                    strContent.append(String.format("%9s", "Rate"));
                    strContent.append(String.format("%13s", "Total") +"\n");
                    strContent.append(seperator);
                    strContent.append("Components" +"\n");
                    strContent.append(seperator);
                    printfManager.printStyledText(strContent.toString(), 0,0,0);
                    strContent.delete(0,strContent.length());
                    for (int i = 0; i < crItemDetails.getCount(); i++) {
                        crItemDetails.moveToPosition(i);
                        strContent.append(String.format("%-42s",crItemDetails.getString(0))+"\n");
                        // 11 blanks equal the 4-wide lead plus the 7-wide %Cost column, so
                        // component rows leave %Cost empty. 11+9+9+13=42 keeps them aligned with
                        // the header.
                        strContent.append(String.format("%-11s",""));
                        strContent.append(String.format("%9s", String.format("%."+(crItemDetails.getString(2).trim().equals(crItemDetails.getString(6))?crItemDetails.getInt(9):(crItemDetails.getString(2).trim().equals(crItemDetails.getString(7))?crItemDetails.getInt(10):crItemDetails.getInt(11)))+"f",crItemDetails.getDouble(1))));
                        // Rate and total use currencyNOD decimal places. The quantity uses the
                        // unit's own places.
                        strContent.append(String.format("%9s", String.format("%."+currencyNOD+"f",crItemDetails.getDouble(3))));
                        strContent.append(String.format("%13s", String.format("%."+currencyNOD+"f",crItemDetails.getDouble(5))) +"\n");
                    }
                    strContent.append(seperator);

                    strContent.append("By_Products/Scraps"+"\n");
                    strContent.append(seperator);
                    for (int i = 0; i < crItemDetails1.getCount(); i++) {
                        crItemDetails1.moveToPosition(i);
                        strContent.append(String.format("%-42s",crItemDetails1.getString(0))+"\n");
                        strContent.append(String.format("%-4s",""));
                        // By-product rows fill the %Cost column from UnitRate: 4+7+9+9+13=42.
                        strContent.append(String.format("%7s", MRApplication.decimal.format(crItemDetails1.getDouble(12))));
                        strContent.append(String.format("%9s", String.format("%."+(crItemDetails1.getString(2).trim().equals(crItemDetails1.getString(6))?crItemDetails1.getInt(9):(crItemDetails1.getString(2).trim().equals(crItemDetails1.getString(7))?crItemDetails1.getInt(10):crItemDetails1.getInt(11)))+"f",crItemDetails1.getDouble(1))));
                        strContent.append(String.format("%9s", String.format("%."+currencyNOD+"f",crItemDetails1.getDouble(3))));
                        strContent.append(String.format("%13s", String.format("%."+currencyNOD+"f",crItemDetails1.getDouble(5))) +"\n");
                    }
                    strContent.append(seperator);

                    strContent.append(String.format("%-20s","Total Add.Cost"));
                    strContent.append(String.format("%22s", String.format("%."+currencyNOD+"f",crSContent.getDouble(20)))+"\n");
                    strContent.append(String.format("%-20s","Total Effective Cost"));
                    // The extra newline leaves a blank line between the cost lines and the
                    // production total.
                    strContent.append(String.format("%22s", String.format("%."+currencyNOD+"f",crSContent.getDouble(19)))+"\n\n");
                    strContent.append(String.format("%-20s","Total Prod.Cost"));
                    strContent.append(String.format("%22s", String.format("%."+currencyNOD+"f",crSContent.getDouble(21)))+"\n");
                    strContent.append(String.format("%-20s","Rate of Item"));
                    // The rate is TotalProductionCost divided by PRDQty, passed through dbUtils.c5
                    // with currencyNOD, then printed with currencyNOD places and the production
                    // unit. Example: 250 over 10 with currencyNOD 2 gives "25.00/" followed by
                    // PRDUnit.
                    strContent.append(String.format("%22s",String.format("%."+currencyNOD+"f",dbUtils.c5((crSContent.getDouble(21)/crSContent.getDouble(8)),currencyNOD))+"/"+crSContent.getString(9).trim())+"\n");
                    strContent.append(seperator);
                    printfManager.printStyledText(strContent.toString(), 0,0,0);
                    strContent.delete(0, strContent.length());
                    crItemDetails.close();
                    crItemDetails1.close();
                    if(dbUtils.K1()&&crSContent.getString(22).trim().length()>0){
                        printfManager.feedLines(1);
                        strContent.append("Narration : "+crSContent.getString(22).trim()+"\n");
                        printfManager.printStyledText(strContent.toString(), 0,0,0);
                        strContent.delete(0,strContent.length());
                    }
                    if(dbUtils.e2()){
                        printfManager.feedLines(1);
                        strContent.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                        printfManager.printStyledText(strContent.toString(), 0,1,12);
                    }
                }
                crSContent.close();
                return 0;
            }
            return 0;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return -110;
        }

}



}
