package com.velletec.pos.sale.printers.sunmiwithmac;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds 48-column plain-text vouchers for an 80 mm printer. Each builder puts its text into
 * forcheck and reports success as a boolean.
 */
public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {


    private int ID;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    /**
     * Holds the text built by the last builder call. Nothing is written here until a voucher is
     * fully built.
     */
    StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;

    /**
     * Decimal places for rates and money totals on the production voucher.
     */
    private int currencyNOD = 2;


    /**
     * Expects ID to be set and crCompany to be open with at least 40 columns. Returns true even
     * when no master row matches, leaving forcheck empty.
     */
    private boolean creatPhysicalStockData() {

        StringBuilder stringBuilder = new StringBuilder();

        // Clears forcheck so only this voucher ends up in it.
        forcheck.delete(0, forcheck.length());

        try {
            Cursor crMainData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            if (crMainData != null) {
                if (crMainData.getCount() > 0) {
                    stringBuilder.delete(0, stringBuilder.length());

                    // Cursors start before the first row, so each must be positioned before any
                    // getString call.
                    crCompany.moveToPosition(0);
                    crMainData.moveToPosition(0);
                    // 48 is the line width; every row layout below adds up to 48 characters.
                    stringBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    // A NULL in any of these columns makes trim throw, so the catch shows the
                    // error and returns false.
                    if (crCompany.getString(4).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        stringBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    // Joins columns 16 and 18 with a comma and skips blanks. For example, "A" and
                    // "B" give "A,B", while "" and "B" give "B".
                    String csz = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        csz = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (csz.trim().length() > 0)
                            csz = csz + "," + crCompany.getString(18).trim();
                        else
                            csz = crCompany.getString(18).trim();
                    }

                    if (csz.trim().length() > 0) stringBuilder.append(StringUtils.center(csz, 48) + "\n");

                    csz = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        csz = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (csz.trim().length() > 0)
                            csz = csz + "," + crCompany.getString(9).trim();
                        else
                            csz = crCompany.getString(9).trim();
                    }
                    if (csz.trim().length() > 0) stringBuilder.append(StringUtils.center(csz, 48) + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    // The same number is labelled GSTIN when gstTax is 1, and TRN otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(permissions.gstTax == 1 ? ("GSTIN " + crCompany.getString(12).trim()) : ("TRN " + crCompany.getString(12).trim()), 48) + "\n");
                    if (permissions.EXCS == 1)
                        if (crCompany.getString(39).trim().length() > 0)
                            stringBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");


                    stringBuilder.append("\n");
                    stringBuilder.append(StringUtils.center("PHYSICAL STOCK", 48) + "\n");
                    stringBuilder.append(seperator);

                    stringBuilder.append("NO." + crMainData.getString(0) + "\n");
                    // DATE is left-aligned and TIME right-aligned, each in 24 characters, so
                    // together they fill one 48-column line.
                    stringBuilder.append(String.format("%-24s", "DATE " + crMainData.getString(1)));
                    stringBuilder.append(String.format("%24s", "TIME " + crMainData.getString(2)) + "\n");
                    stringBuilder.append(seperator);

                    stringBuilder.append(String.format("%-10s", "Godwon : "));
                    stringBuilder.append(crMainData.getString(3) + "\n");

                    // "No Of Items : " is 14 characters, padded to 15.
                    stringBuilder.append(String.format("%-15s", "No Of Items : "));
                    stringBuilder.append(crDetails.getCount() + "\n");

                    // Header widths are 4+30+7+7 = 48.
                    stringBuilder.append(String.format("%-4s", "Sln"));
                    stringBuilder.append(String.format("%-30s", "ItemName"));
                    stringBuilder.append(String.format("%7s", "Qty"));
                    stringBuilder.append(String.format("%7s", "Unit") + "\n");
                    stringBuilder.append(seperator);
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // Each item takes two lines. The first holds the serial (4) and the name
                        // padded to 44. Padding does not cut longer names, so those run past 48.
                        stringBuilder.append(String.format("%-4s", "" + (i + 1)));
                        stringBuilder.append(String.format("%-44s", crDetails.getString(1)) + "\n");
                        // 34 spaces (4+30) put the quantity under "Qty" and the unit under "Unit".
                        stringBuilder.append(String.format("%34s", ""));
                        stringBuilder.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
                        stringBuilder.append(String.format("%7s", crDetails.getString(4).trim()) + "\n");
                    }
                    stringBuilder.append(seperator);

                    crDetails.close();

                    // Narration prints only when dbUtils.K1() is true and the text is not blank.
                    if (dbUtils.K1())
                        if (crMainData.getString(4).trim().length() > 0) {
                            stringBuilder.append("\n");
                            stringBuilder.append("Narration : " + crMainData.getString(4).trim());
                        }
                    if (dbUtils.e2()) {
                        stringBuilder.append("\n");
                        stringBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                crMainData.close();
            }

            // Appended only after the whole voucher is built. If an exception is thrown partway,
            // none of the partial text reaches forcheck.
            forcheck.append(stringBuilder);
            stringBuilder.delete(0, stringBuilder.length());

            return true;
        } catch (Exception e) {
            // The exception text is shown in place of the voucher.
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Unlike the physical-stock builder, this one does not clear forcheck first, so any text
     * already there stays in front.
     */
    private boolean creatProductionData() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Cursor crMainData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit," +
                    "MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            // Component rows are those typed 'Component'. In SQL, NOT on a NULL type is not true,
            // so a row with a NULL BOMItemType appears in neither list.
            Cursor crDetailsComponent = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails " +
                    " where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            Cursor crDetailsByProduct = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails " +
                    " where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});

            if (crMainData != null) {
                if (crMainData.getCount() > 0) {
                    stringBuilder.delete(0, stringBuilder.length());

                    crCompany.moveToPosition(0);
                    crMainData.moveToPosition(0);
                    crCompany.moveToPosition(0);
                    stringBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        stringBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String csz = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        csz = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (csz.trim().length() > 0)
                            csz = csz + "," + crCompany.getString(18).trim();
                        else
                            csz = crCompany.getString(18).trim();
                    }
                    if (csz.trim().length() > 0) stringBuilder.append(StringUtils.center(csz, 48) + "\n");

                    csz = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        csz = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (csz.trim().length() > 0)
                            csz = csz + "," + crCompany.getString(9).trim();
                        else
                            csz = crCompany.getString(9).trim();
                    }
                    if (csz.trim().length() > 0) stringBuilder.append(StringUtils.center(csz, 48) + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(permissions.gstTax == 1 ? ("GSTIN " + crCompany.getString(12).trim()) : ("TRN " + crCompany.getString(12).trim()), 48) + "\n");
                    if (permissions.EXCS == 1)
                        if (crCompany.getString(39).trim().length() > 0)
                            stringBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    stringBuilder.append("\n");
                    stringBuilder.append(StringUtils.center("PRODUCTION", 48) + "\n");
                    stringBuilder.append(seperator);

                    stringBuilder.append("NO." + crMainData.getString(0) + "\n");
                    stringBuilder.append(String.format("%-24s", "DATE " + crMainData.getString(1)));
                    stringBuilder.append(String.format("%24s", "TIME " + crMainData.getString(2)) + "\n");
                    stringBuilder.append(seperator);

                    stringBuilder.append(String.format("%-10s", "Godown : "));
                    stringBuilder.append(crMainData.getString(3) + "\n");

                    // "Item Name : " is 12 characters. %-10s pads but never truncates, so this
                    // label stays 12 wide.
                    stringBuilder.append(String.format("%-10s", "Item Name : "));
                    stringBuilder.append(crMainData.getString(5) + "\n");

                    stringBuilder.append(String.format("%-10s", "BOM : "));
                    stringBuilder.append(crMainData.getString(10) + "\n");

                    stringBuilder.append(String.format("%-10s", "PRD QTY : "));

                    // Decimal places follow the unit the quantity was produced in
                    int units = crMainData.getString(9).trim().equals(crMainData.getString(13)) ? crMainData.getInt(16) :
                            crMainData.getString(9).trim().equals(crMainData.getString(14)) ? crMainData.getInt(17) : crMainData.getInt(18);
                    // Example: with units = 3, a quantity of 12.5 prints as "12.500".
                    stringBuilder.append(String.format("%." + units + "f", crMainData.getDouble(8)) + "\n");
                    stringBuilder.append(seperator);

                    // Header widths are 10+7+9+9+13 = 48.
                    stringBuilder.append(String.format("%-10s", "Item Name"));
                    stringBuilder.append(String.format("%-7s", "%Cost"));
                    stringBuilder.append(String.format("%9s", "Qty"));
                    stringBuilder.append(String.format("%9s", "Rate"));
                    stringBuilder.append(String.format("%13s", "Total") + "\n");
                    stringBuilder.append(seperator);

                    stringBuilder.append("Components" + "\n");
                    stringBuilder.append(seperator);

                    for (int i = 0; i < crDetailsComponent.getCount(); i++) {
                        crDetailsComponent.moveToPosition(i);
                        // The name gets its own line. The 17 spaces skip the Item Name and %Cost
                        // columns (10+7), so the quantity lines up under "Qty".
                        stringBuilder.append(String.format("%-48s", crDetailsComponent.getString(0)) + "\n");
                        stringBuilder.append(String.format("%-17s", ""));
                        // Columns 6 and 7 are the first and second unit names, and 9, 10 and 11
                        // are their decimal counts. Any other unit uses the third count.
                        int unitQ = crDetailsComponent.getString(2).trim().equals(crDetailsComponent.getString(6)) ? crDetailsComponent.getInt(9) :
                                crDetailsComponent.getString(2).trim().equals(crDetailsComponent.getString(7)) ? crDetailsComponent.getInt(10) : crDetailsComponent.getInt(11);
                        stringBuilder.append(String.format("%9s", String.format("%." + unitQ + "f", crDetailsComponent.getDouble(1))));
                        // Rate and total use currencyNOD places, regardless of the unit.
                        stringBuilder.append(String.format("%9s", String.format("%." + currencyNOD + "f", crDetailsComponent.getDouble(3))));
                        stringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetailsComponent.getDouble(5))) + "\n");

                    }
                    stringBuilder.append(seperator);
                    stringBuilder.append("By_Products/Scraps" + "\n");
                    stringBuilder.append(seperator);
                    for (int i = 0; i < crDetailsByProduct.getCount(); i++) {
                        crDetailsByProduct.moveToPosition(i);
                        stringBuilder.append(String.format("%-48s", crDetailsByProduct.getString(0)) + "\n");
                        // 10 spaces skip the Item Name column. UnitRate then fills the 7-wide
                        // %Cost column.
                        stringBuilder.append(String.format("%-10s", ""));
                        stringBuilder.append(String.format("%-7s", MRApplication.decimal.format(crDetailsByProduct.getDouble(12))));
                        int unitQ = crDetailsByProduct.getString(2).trim().equals(crDetailsByProduct.getString(6)) ? crDetailsByProduct.getInt(9) :
                                crDetailsByProduct.getString(2).trim().equals(crDetailsByProduct.getString(7)) ? crDetailsByProduct.getInt(10) : crDetailsByProduct.getInt(11);
                        stringBuilder.append(String.format("%9s", String.format("%." + unitQ + "f", crDetailsByProduct.getDouble(1))));
                        stringBuilder.append(String.format("%9s", String.format("%." + currencyNOD + "f", crDetailsByProduct.getDouble(3))));
                        stringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetailsByProduct.getDouble(5))) + "\n");

                    }

                    stringBuilder.append(seperator);
                    // Label 20 plus value 27 gives 47 columns. "Total Production Cost" is 21
                    // characters, so that row reaches 48.
                    stringBuilder.append(String.format("%-20s", "Total Add.Cost"));
                    stringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMainData.getDouble(20))) + "\n");
                    stringBuilder.append(String.format("%-20s", "Total Eff.Cost"));
                    stringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMainData.getDouble(19))) + "\n");
                    stringBuilder.append("\n");
                    stringBuilder.append(String.format("%-20s", "Total Production Cost"));
                    stringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMainData.getDouble(21))) + "\n");
                    stringBuilder.append(String.format("%-20s", "Rate.Item"));
                    // Cost per produced unit is total production cost divided by PRDQty. For
                    // example, 250.00 / 4 gives 62.50, printed with the produced unit after a
                    // slash. Double division by zero does not throw.
                    stringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", dbUtils.c5(crMainData.getDouble(21) / crMainData.getDouble(8), currencyNOD)) + "/" + crMainData.getString(9).trim()) + "\n");
                    stringBuilder.append(seperator);


                    crDetailsComponent.close();
                    crDetailsByProduct.close();

                    // Narration comes from column 22 and prints only when dbUtils.K1() is true and
                    // the text is not blank.
                    if (dbUtils.K1())
                        if (crMainData.getString(22).trim().length() > 0) {
                            stringBuilder.append("\n");
                            stringBuilder.append("Narration : " + crMainData.getString(22).trim() + "\n");
                        }
                    // The print timestamp is added only when dbUtils.e2() is true.
                    if (dbUtils.e2()) {
                        stringBuilder.append("\n");
                        stringBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMainData.close();
            }

            forcheck.append(stringBuilder);
            stringBuilder.delete(0, stringBuilder.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
