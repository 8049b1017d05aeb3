package com.velletec.pos.sale.printers.bpos;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;
import printing.ThermalPrinter;

// Builds and prints the physical stock and production vouchers on the receipt printer.
public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    private int ID;
    private ThermalPrinter printer;
    private Cursor crCompany = null;
    private Bitmap logoimg = null;
    private String seperator = "" ;
    /**
     * Decimal places used for rates and amounts.
     */
    private int currencyNOD =2;
    private ApplicationPermissions permissions;

    /**
     * Prints the physical stock voucher with id ID: company header, voucher number, date and time,
     * godown, then one two-line entry per item. Returns false only when an exception is caught.
     */
    private boolean creatPhysicalStockData(){
        StringBuilder receipt = new StringBuilder();
        Cursor crPhysicalMaster = null;
        Cursor crPhysicalDetails = null;

        try {
            crPhysicalMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Detail rows are matched only by MID. The company filter applies to the master query.
            crPhysicalDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",new String[]{String.valueOf(ID)});

            // When no master row matches the id and company, nothing is printed and the method
            // still returns true.
            if (crPhysicalMaster != null) {
                if (crPhysicalMaster.getCount() > 0) {
                    receipt.delete(0, receipt.length());
                    // Company fields are read by column index from the first row of crCompany,
                    // which must already hold at least one row.
                    crCompany.moveToPosition(0);
                    crPhysicalMaster.moveToPosition(0);

                    // Logo printing failures are only logged, so the text of the receipt still
                    // prints without the logo.
                    if (dbUtils.isPrintLogoEnabled() && logoimg!=null && dbUtils.getLogoPath().length()>0){
                        try {
                            printer.printImage(logoimg,1,384).newLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    printer.printText(crCompany.getString(3),1,8,16).feedLines(1);
                    if (crCompany.getString(4).trim().length()>0)printer.printText(crCompany.getString(4),1,0,0).feedLines(1);
                    if (crCompany.getString(5).trim().length()>0)printer.printText(crCompany.getString(5),1,0,0).feedLines(1);
                    if (crCompany.getString(6).trim().length()>0)printer.printText(crCompany.getString(6),1,0,0).feedLines(1);
                    if (crCompany.getString(7).trim().length()>0)printer.printText("PIN "+crCompany.getString(7),1,0,0).feedLines(1);
                    String location="";
                    if (crCompany.getString(16).trim().length()>0) location=crCompany.getString(16).trim();
                    // Joins the two location parts with a comma only when both are non-blank. For
                    // example, "A" and "B" give "A,B", and only "B" gives "B".
                    if (crCompany.getString(18).trim().length()>0) location=location.trim().length()>0?location+","+crCompany.getString(18).trim():crCompany.getString(18).trim();
                    if (location.trim().length()>0)printer.printText(location,1,0,0).feedLines(1);
                    String contact="";
                    if (crCompany.getString(8).trim().length()>0) contact=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0) contact=contact.trim().length()>0?contact+","+crCompany.getString(9).trim():crCompany.getString(9).trim();
                    if (contact.trim().length()>0)printer.printText(contact,1,0,0).feedLines(1);
                    if (crCompany.getString(10).trim().length()>0)printer.printText(crCompany.getString(10),1,0,0).feedLines(1);
                    // gstTax 1 labels the tax number GSTIN; any other value labels it TRN.
                    if (crCompany.getString(12).trim().length()>0)printer.printText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12),1,0,0).feedLines(1);//GSTIN/TRN

                    // Excise number prints only when EXCS is 1 and the value is non-blank.
                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)printer.printText("EXCISE NO:"+crCompany.getString(39),1,0,0).feedLines(1);

//tittle
                    receipt.append("\n");
                    printer.printText("PHYSICAL STOCK",1,0,0).feedLines(1);

//Voucher No,Date,Time
                    receipt.delete(0, receipt.length());
                    receipt.append(seperator);
                    receipt.append("NO." +crPhysicalMaster.getString(0)+"\n");
                    // DATE is left-aligned and TIME right-aligned, each padded to 24 columns,
                    // which gives a 48-column line.
                    receipt.append(String.format("%-24s",("DATE "+crPhysicalMaster.getString(1))));
                    receipt.append(String.format("%24s",("TIME "+crPhysicalMaster.getString(2)))+"\n");
                    receipt.append(seperator);
                    // %-10s only pads and never truncates, so a longer label such as "Item Name :
                    // " prints in full.
                    receipt.append(String.format("%-10s","Godwon : "));
                    receipt.append(crPhysicalMaster.getString(3)+"\n");

                    receipt.append(String.format("%-15s","No Of Items : "));
                    receipt.append(crPhysicalDetails.getCount()+"\n");


                    receipt.append(String.format("%-4s","Sln"));
                    receipt.append(String.format("%-30s","ItemName"));
                    receipt.append(String.format("%7s","Qty"));
                    // Header widths total 48 (4+30+7+7), the same width as the DATE/TIME line.
                    receipt.append(String.format("%7s","Unit")+"\n");
                    receipt.append(seperator);
                    // trim() drops the final newline and any leading or trailing blanks, and
                    // feedLines(1) then ends the block.
                    printer.printText(receipt.toString().trim(),0,0,0).feedLines(1);
                    receipt.delete(0, receipt.length());



                    for (int pk1 = 0; pk1 < crPhysicalDetails.getCount(); pk1++) {
                        crPhysicalDetails.moveToPosition(pk1);

                        receipt.append(String.format("%-4s",""+(pk1+1)));
                        receipt.append(String.format("%-44s",crPhysicalDetails.getString(1))+"\n");
                        // 34 spaces put quantity and unit under the Qty and Unit headers: 34+7+7 =
                        // 48.
                        receipt.append(String.format("%34s",""));
                        receipt.append(String.format("%7s",MRApplication.decimal.format(crPhysicalDetails.getDouble(2))));
                        receipt.append(String.format("%7s",crPhysicalDetails.getString(4).trim())+"\n");
                    }

                    receipt.append(seperator);
                    printer.printText(receipt.toString().trim(),0,0,0).feedLines(1);

                    receipt.delete(0, receipt.length());

                    crPhysicalDetails.close();

                    // Narration prints only when enabled in settings and non-blank after trimming.
                    if (dbUtils.isPrintNarrationEnabled() && crPhysicalMaster.getString(4).trim().length()>0){
                        printer.feedLines(1).printText("Narration : "+crPhysicalMaster.getString(4).trim(),0,0,0).feedLines(1);
                    }
//Printed On
                    if(dbUtils.isPrintedOnEnabled()){
                        // Uses the device's current time at printing, not the voucher date.
                        printer.feedLines(1).printText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()),0,0,0).feedLines(1);
                    }

                }
                crPhysicalMaster.close();
            }
        }
        catch (Exception e) {
            tvMessage.setText(e.toString());
            return  false;
        }
        return true;
    }

    /**
     * Prints the production voucher with id ID: header, produced item and quantity, components,
     * by-products or scraps, cost totals and the per-unit rate. Returns false only when an
     * exception is caught.
     */
    private boolean creatProductionData(){
        StringBuilder receipt = new StringBuilder();
        Cursor crPrdMaster = null;
        Cursor crPrdComponentDetails = null;
        Cursor crPrdByproductDetails = null;

        try {

            crPrdMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            crPrdComponentDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'",new String[]{String.valueOf(ID)});
            // By-products are every detail row whose type is not 'Component'. A row with a NULL
            // BOMItemType makes this SQL condition NULL, so it appears in neither list.
            crPrdByproductDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'",new String[]{String.valueOf(ID)});

            if (crPrdMaster != null) {
                if (crPrdMaster.getCount() > 0) {
                    receipt.delete(0, receipt.length());
                    crCompany.moveToPosition(0);
                    crPrdMaster.moveToPosition(0);

                    if (dbUtils.isPrintLogoEnabled() && logoimg!=null && dbUtils.getLogoPath().length()>0){
                        try {
                            printer.printImage(logoimg,1,384).newLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    printer.printText(crCompany.getString(3),1,8,16).feedLines(1);
                    if (crCompany.getString(4).trim().length()>0)printer.printText(crCompany.getString(4),1,0,0).feedLines(1);
                    if (crCompany.getString(5).trim().length()>0)printer.printText(crCompany.getString(5),1,0,0).feedLines(1);
                    if (crCompany.getString(6).trim().length()>0)printer.printText(crCompany.getString(6),1,0,0).feedLines(1);
                    if (crCompany.getString(7).trim().length()>0)printer.printText("PIN "+crCompany.getString(7),1,0,0).feedLines(1);
                    String location="";
                    if (crCompany.getString(16).trim().length()>0) location=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length()>0) location=location.trim().length()>0?location+","+crCompany.getString(18).trim():crCompany.getString(18).trim();
                    if (location.trim().length()>0)printer.printText(location,1,0,0).feedLines(1);
                    String contact="";
                    if (crCompany.getString(8).trim().length()>0) contact=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0) contact=contact.trim().length()>0?contact+","+crCompany.getString(9).trim():crCompany.getString(9).trim();
                    if (contact.trim().length()>0)printer.printText(contact,1,0,0).feedLines(1);
                    if (crCompany.getString(10).trim().length()>0)printer.printText(crCompany.getString(10),1,0,0).feedLines(1);
                    if (crCompany.getString(12).trim().length()>0)printer.printText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12),1,0,0).feedLines(1);//GSTIN/TRN

                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)printer.printText("EXCISE NO:"+crCompany.getString(39),1,0,0).feedLines(1);


                    //tittle
                    receipt.append("\n");
                    printer.printText("PRODUCTION",1,0,0).feedLines(1);

                    //Voucher No,Date,Time
                    receipt.delete(0, receipt.length());
                    receipt.append(seperator);
                    receipt.append("NO." +crPrdMaster.getString(0)+"\n");
                    receipt.append(String.format("%-24s",("DATE "+crPrdMaster.getString(1))));
                    receipt.append(String.format("%24s",("TIME "+crPrdMaster.getString(2)))+"\n");
                    receipt.append(seperator);
                    receipt.append(String.format("%-10s","Godown : "));
                    receipt.append(crPrdMaster.getString(3)+"\n");

                    receipt.append(String.format("%-10s","Item Name : "));
                    receipt.append(crPrdMaster.getString(5)+"\n");

                    receipt.append(String.format("%-10s","BOM : "));
                    receipt.append(crPrdMaster.getString(10)+"\n");

                    receipt.append(String.format("%-10s","PRD QTY : "));
                    // Decimal places for the produced quantity follow its unit: if PRDUnit matches
                    // FirstUnit, MUNOD is used; if it matches SecondUnit, ALTUNOD; otherwise
                    // TUNOD. Only PRDUnit is trimmed, so the match is exact. For example, unit
                    // "KG" equal to FirstUnit with MUNOD 3 gives "%.3f", and 12.5 prints as
                    // "12.500".
                    receipt.append(String.format("%."+(crPrdMaster.getString(9).trim().equals(crPrdMaster.getString(13))?crPrdMaster.getInt(16):(crPrdMaster.getString(9).trim().equals(crPrdMaster.getString(14))?crPrdMaster.getInt(17):crPrdMaster.getInt(18)))+"f",crPrdMaster.getDouble(8))+"\n");

                    receipt.append(seperator);

                    receipt.append(String.format("%-10s","Item Name"));
                    receipt.append(String.format("%-7s","%Cost"));
                    receipt.append(String.format("%9s","Qty"));
                    receipt.append(String.format("%9s","Rate"));
                    // Header widths total 48 (10+7+9+9+13), matching the row layout below.
                    receipt.append(String.format("%13s","Total")+"\n");

                    receipt.append(seperator);
                    receipt.append("Components\n");
                    receipt.append(seperator);
                    printer.printText(receipt.toString().trim(),0,0,0).feedLines(1);
                    receipt.delete(0, receipt.length());


                    for (int pk = 0; pk < crPrdComponentDetails.getCount(); pk++) {
                        crPrdComponentDetails.moveToPosition(pk);

                        receipt.append(String.format("%-48s",(crPrdComponentDetails.getString(0)))+"\n");
                        // 17 blank columns skip the Item Name and %Cost headers, so Qty, Rate and
                        // Total line up: 17+9+9+13 = 48.
                        receipt.append(String.format("%-17s",""));

                        // Same unit-based precision rule for each component quantity. BOMItemUnit
                        // is compared with FirstUnit or SecondUnit to pick MUNOD or ALTUNOD,
                        // falling back to TUNOD. The result is right-aligned in 9 columns.
                        receipt.append(String.format("%9s",(String.format("%."+(crPrdComponentDetails.getString(2).trim().equals(crPrdComponentDetails.getString(6))?crPrdComponentDetails.getInt(9):(crPrdComponentDetails.getString(2).trim().equals(crPrdComponentDetails.getString(7))?crPrdComponentDetails.getInt(10):crPrdComponentDetails.getInt(11)))+"f",crPrdComponentDetails.getDouble(1)))));
                        receipt.append(String.format("%9s",String.format("%."+currencyNOD+"f",crPrdComponentDetails.getDouble(3))));
                        receipt.append(String.format("%13s",String.format("%."+currencyNOD+"f",crPrdComponentDetails.getDouble(5)))+"\n");
                    }
                    receipt.append(seperator);
                    receipt.append("By_Products/Scraps\n");
                    receipt.append(seperator);

                    for (int pk = 0; pk < crPrdByproductDetails.getCount(); pk++) {
                        crPrdByproductDetails.moveToPosition(pk);

                        receipt.append(String.format("%-48s",(crPrdByproductDetails.getString(0)))+"\n");
                        receipt.append(String.format("%-10s",""));

                        // The by-product row fills the 7-column %Cost slot with UnitRate.
                        // Component rows leave that slot blank.
                        receipt.append(String.format("%7s",MRApplication.decimal.format(crPrdByproductDetails.getDouble(12))));
                        // Same unit-based precision rule as for components, applied to by-product
                        // quantities.
                        receipt.append(String.format("%9s",(String.format("%."+(crPrdByproductDetails.getString(2).trim().equals(crPrdByproductDetails.getString(6))?crPrdByproductDetails.getInt(9):(crPrdByproductDetails.getString(2).trim().equals(crPrdByproductDetails.getString(7))?crPrdByproductDetails.getInt(10):crPrdByproductDetails.getInt(11)))+"f",crPrdByproductDetails.getDouble(1)))));
                        receipt.append(String.format("%9s",String.format("%."+currencyNOD+"f",crPrdByproductDetails.getDouble(3))));
                        receipt.append(String.format("%13s",String.format("%."+currencyNOD+"f",crPrdByproductDetails.getDouble(5)))+"\n");
                    }

                    receipt.append(seperator);

                    // Cost totals use a 20-column label and a 27-column right-aligned amount.
                    receipt.append(String.format("%-20s","Total Add.Cost"));
                    receipt.append(String.format("%27s",String.format("%."+currencyNOD+"f",crPrdMaster.getDouble(20)))+"\n");

                    receipt.append(String.format("%-20s","Total Effective Cost"));
                    receipt.append(String.format("%27s",String.format("%."+currencyNOD+"f",crPrdMaster.getDouble(19)))+"\n\n");

                    receipt.append(String.format("%-20s","Total Production Cost"));
                    receipt.append(String.format("%27s",String.format("%."+currencyNOD+"f",crPrdMaster.getDouble(21)))+"\n");

                    receipt.append(String.format("%-20s","Rate of Primary Item"));
                    // Per-unit rate is total production cost divided by produced quantity, rounded
                    // to currencyNOD places and suffixed with the production unit. For example,
                    // 250.00 / 4 gives "62.50/KG", right-aligned in 27 columns.
                    receipt.append(String.format("%27s",String.format("%."+currencyNOD+"f",dbUtils.roundOff((crPrdMaster.getDouble(21)/crPrdMaster.getDouble(8)),currencyNOD)) +"/"+crPrdMaster.getString(9).trim())+"\n");

                    receipt.append(seperator);
                    printer.printText(receipt.toString().trim(),0,0,0).feedLines(1);

                    receipt.delete(0, receipt.length());


                    crPrdComponentDetails.close();
                    crPrdByproductDetails.close();

                    if (dbUtils.isPrintNarrationEnabled() && crPrdMaster.getString(22).trim().length()>0){
                        printer.feedLines(1).printText("Narration : "+crPrdMaster.getString(22).trim(),0,0,0).feedLines(1);
                    }
//Printed On
                    if(dbUtils.isPrintedOnEnabled()){
                        printer.feedLines(1).printText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()),0,0,0).feedLines(1);
                    }

                }
                crPrdMaster.close();
            }
        }
        catch (Exception e) {
            tvMessage.setText(e.toString());
            return  false;
        }
        return true;
    }
}
