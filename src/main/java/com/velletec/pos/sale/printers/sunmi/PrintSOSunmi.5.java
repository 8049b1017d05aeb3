package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Activity that builds plain-text receipts, 32 characters wide, for a physical stock voucher or a
 * production voucher. The text is collected in forcheck.
 */
public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {

    //region Variable declaration
    private int ID;
    private ApplicationPermissions permissions;

    private TextView tvMessage;


    private String seperator="";

    private Cursor crCompany=null;

    /**
     * Number of decimal places for money values. With 2, "%.2f" prints 12.5 as "12.50".
     */
    private int currencyNOD=2;


    /**
     * Holds the text of the most recently built receipt. The builders append to it rather than
     * returning the text.
     */
    StringBuilder forcheck = new StringBuilder();
    //endregion




    private boolean creatPhysicalStockData() {
        StringBuilder sb = new StringBuilder("");
        boolean result;
        // Clears earlier output so this receipt replaces it. On an exception the buffer stays
        // empty.
        forcheck.delete(0,forcheck.length());
        try {
            // The master row must match both the current ID and the company. SQLite formats the
            // dates; if VoucherDate is not in a format it recognises, STRFTIME returns NULL and
            // the receipt prints "DATE null".
            Cursor crPhysicalStockMaster = db.rawQuery("Select " +
                    "VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "fromGodown," +
                    "Narration " +
                    " from PhysicalStockMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // Detail rows are matched by MID alone. The CompanyId check applies only to the master
            // row.
            Cursor crPhysicalStockDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crPhysicalStockMaster != null) {
                if (crPhysicalStockMaster.getCount() > 0) {
                    sb.delete(0, sb.length());

                    // crCompany must be non-null and hold at least one row. Otherwise the
                    // exception is caught, its text goes to tvMessage and the method returns
                    // false.
                    crCompany.moveToPosition(0);
                    crPhysicalStockMaster.moveToPosition(0);

                    //region Header
                    sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    // Any NULL company column makes trim() throw, which ends the whole receipt in
                    // the catch block.
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");

                    String contact_details = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        contact_details = crCompany.getString(16).trim();
                    }

                    // Joins the two contact fields with a comma, so "A" and "B" print as "A,B".
                    // Either one alone prints without a comma.
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (contact_details.trim().length() > 0)
                            contact_details += "," + crCompany.getString(18).trim();
                        else
                            contact_details = crCompany.getString(18).trim();
                    }

                    if (contact_details.trim().length() > 0)
                        sb.append(StringUtils.center(contact_details, 32) + "\n");

                    String emailWeb = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        emailWeb = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (emailWeb.trim().length() > 0)
                            emailWeb += "," + crCompany.getString(9).trim();
                        else
                            emailWeb = crCompany.getString(9).trim();
                    }
                    if (emailWeb.trim().length() > 0)
                        sb.append(StringUtils.center(emailWeb, 32) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number is labelled GSTIN when gstTax is 1 and TRN for any other
                        // value.
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                    }

                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        sb.append(StringUtils.center("EXCISE NO: "+ crCompany.getString(39).trim(), 32)  + "\n");

                    //endregion

                    //region Common Header
                    sb.append("\n");
                    sb.append(StringUtils.center("PHYSICAL STOCK", 32) + "\n");
                    // seperator is appended with no newline of its own. With its initial empty
                    // value it adds nothing.
                    sb.append(seperator);
                    sb.append("NO." + crPhysicalStockMaster.getString(0) + "\n");
                    // The date is left-aligned in 16 columns and the time right-aligned in 16,
                    // filling one 32-column line.
                    sb.append(String.format("%-16s", "DATE " + crPhysicalStockMaster.getString(1)));
                    sb.append(String.format("%16s", "TIME " + crPhysicalStockMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-" + "10s", "Godwon : "));
                    sb.append(crPhysicalStockMaster.getString(3) + "\n");
                    sb.append(String.format("%-" + "15s", "No Of Items : "));
                    // Counts every detail row found for MID, so this prints 0 when there are none.
                    sb.append(crPhysicalStockDetails.getCount() + "\n");
                    //endregion

                    //region Details Header
                    sb.append(String.format("%-" + "4s", "Sln"));
                    sb.append(String.format("%-18s", "ItemName"));
                    sb.append(String.format("%5s", "Qty"));
                    // Header widths 4+18+5+5 add up to 32.
                    sb.append(String.format("%5s", "Unit") + "\n");
                    sb.append(seperator);
                    //endregion

                    //region Details
                    for (int i = 0; i < crPhysicalStockDetails.getCount(); i++) {
                        crPhysicalStockDetails.moveToPosition(i);

                        sb.append(String.format("%-" + "4s", "" + (i + 1)));
                        // "%-28s" pads but never cuts. Names longer than 28 characters run past
                        // the 32-column width.
                        sb.append(String.format("%-28s", crPhysicalStockDetails.getString(1)) + "\n");
                        // The 22 blanks equal the Sln and ItemName header widths (4+18), so
                        // quantity and unit line up under Qty and Unit.
                        sb.append(String.format("%22s", ""));
                        sb.append(String.format("%5s", MRApplication.decimal.format(crPhysicalStockDetails.getDouble(2))));
                        sb.append(String.format("%5s", crPhysicalStockDetails.getString(4).trim() )+"\n");
                    }

                    sb.append(seperator);

                    crPhysicalStockDetails.close();
                    //endregion

                    //region Footer

                        if (dbUtils.K1() && crPhysicalStockMaster.getString(4).trim().length() > 0) {
                            sb.append("\n");
                            sb.append("Narration : " + crPhysicalStockMaster.getString(4).trim());
                        }

                        if (dbUtils.e2()) {
                            sb.append("\n");
                            sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                        }

                    //endregion

                }
                crPhysicalStockMaster.close();
            }
            // Also true when no master row matched. In that case nothing is appended and forcheck
            // stays empty.
            result = true;
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            result = false;
        }
        return result;
    }

    private boolean creatProductionData() {
        StringBuilder sb = new StringBuilder("");
        boolean result;
        try {
            Cursor crProductionMaster = db.rawQuery("Select " +
                    "VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "Godown," +
                    "PRDItemID," +
                    "PRDItemName," +
                    "EPRDQty," +
                    "SelectedUnit," +
                    "PRDQty," +
                    "PRDUnit," +
                    "BOMName," +
                    "BatchName," +
                    "ExpiryDate," +
                    "FirstUnit," +
                    "SecondUnit," +
                    "ThirdUnit," +
                    "MUNOD," +
                    "ALTUNOD," +
                    "TUNOD," +
                    "EffectiveCost," +
                    "AdditionalCost," +
                    "TotalProductionCost," +
                    "Narration" +
                    " from ProductionMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // Components and the non-component list are split on BOMItemType. A row whose type is
            // NULL matches neither "= 'Component'" nor "NOT ... = 'Component'", so it is printed
            // in neither section.
            Cursor crProductionComponentsDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate," +
                    "BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD," +
                    "ALTUNOD,TUNOD,UnitRate from ProductionDetails " +
                    " where MID=?" +
                    " and BOMItemType='Component'", new String[]{String.valueOf(ID)});

            Cursor crProductionScrapsDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate," +
                    "BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD," +
                    "ALTUNOD,TUNOD,UnitRate from ProductionDetails " +
                    " where MID=?" +
                    " and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});

            if (crProductionMaster != null) {
                if (crProductionMaster.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crProductionMaster.moveToPosition(0);

                    crCompany.moveToPosition(0);

                    //region Header
                    sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");

                    String contact_details = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        contact_details = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (contact_details.trim().length() > 0)
                            contact_details += "," + crCompany.getString(18).trim();
                        else
                            contact_details = crCompany.getString(18).trim();
                    }

                    if (contact_details.trim().length() > 0)
                        sb.append(StringUtils.center(contact_details, 32) + "\n");

                    String emailWeb = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        emailWeb = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (emailWeb.trim().length() > 0)
                            emailWeb += "," + crCompany.getString(9).trim();
                        else
                            emailWeb = crCompany.getString(9).trim();
                    }
                    if (emailWeb.trim().length() > 0)
                        sb.append(StringUtils.center(emailWeb, 32) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                    }

                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        sb.append(StringUtils.center("EXCISE NO: "+ crCompany.getString(39).trim(), 32)  + "\n");

                    //endregion

                    //region Common Header
                    sb.append("\n");
                    sb.append(StringUtils.center("PRODUCTION", 32) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crProductionMaster.getString(0) + "\n");
                    // Here the date and time each take a full 32-column line, left- and
                    // right-aligned respectively.
                    sb.append(String.format("%-" + "32s", "DATE " + crProductionMaster.getString(1)) + "\n");
                    sb.append(String.format("%" + "32s", "TIME " + crProductionMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-" + "10s", "Godown : "));
                    sb.append(crProductionMaster.getString(3) + "\n");
                    // "%-10s" only pads, so labels longer than 10 characters print in full with no
                    // padding.
                    sb.append(String.format("%-" + "10s", "Item Name : "));
                    sb.append(crProductionMaster.getString(5) + "\n");
                    sb.append(String.format("%-" + "10s", "BOM : "));
                    sb.append(crProductionMaster.getString(10) + "\n");
                    sb.append(String.format("%-" + "10s", "PRD QTY : "));
                    // decimal places follow the unit (first, second or third) the quantity is kept in
                    sb.append(String.format("%." + ((crProductionMaster.getString(9).trim().equals(crProductionMaster.getString(13))) ? crProductionMaster.getInt(16) : ((crProductionMaster.getString(9).trim().equals(crProductionMaster.getString(14))) ? crProductionMaster.getInt(17) : crProductionMaster.getInt(18))) + "f", crProductionMaster.getDouble(8)) + "\n");

                    sb.append(seperator);
                    //endregion

                    //region Details Header
                    sb.append(String.format("%-"+"10s","Item Name") + "\n");
                    // "%Cost" is passed as the argument, not the format string, so its % sign
                    // prints literally.
                    sb.append(String.format("%-6s","%Cost"));
                    sb.append(String.format("%7s","Qty"));
                    sb.append(String.format("%7s","Rate"));
                    // Column widths 6+7+7+12 add up to 32.
                    sb.append(String.format("%12s","Total")+"\n");
                    sb.append(seperator);
                    //endregion

                 //region Details - Components
                    sb.append("Components\n");
                    sb.append(seperator);
                    for (int i = 0; i < crProductionComponentsDetails.getCount(); i++) {
                        crProductionComponentsDetails.moveToPosition(i);

                        sb.append(String.format("%-32s", crProductionComponentsDetails.getString(0)) + "\n");

                        // Component rows leave the 6-column %Cost slot blank. Scrap rows fill it
                        // with UnitRate.
                        sb.append(String.format("%-6s",""));
                        // Decimal places come from MUNOD, ALTUNOD or TUNOD, depending on which of
                        // FirstUnit or SecondUnit the trimmed BOMItemUnit equals; any other unit
                        // uses TUNOD. For example, a first-unit quantity of 2.5 with MUNOD 3
                        // prints "2.500". Only BOMItemUnit is trimmed before the comparison.
                        sb.append(String.format("%7s",String.format("%."+((crProductionComponentsDetails.getString(2).trim().equals(crProductionComponentsDetails.getString(6))) ? crProductionComponentsDetails.getInt(9) : ((crProductionComponentsDetails.getString(2).trim().equals(crProductionComponentsDetails.getString(7))) ? crProductionComponentsDetails.getInt(10) : crProductionComponentsDetails.getInt(11)))+"f", crProductionComponentsDetails.getDouble(1))));
                        sb.append(String.format("%7s",String.format("%."+currencyNOD+"f", crProductionComponentsDetails.getDouble(3))));
                        sb.append(String.format("%12s",String.format("%."+currencyNOD+"f", crProductionComponentsDetails.getDouble(5)))+"\n");
                    }
                    sb.append(seperator);
                    //endregion

                    //region Details - By-products and scraps
                    sb.append("By_Products/Scraps\n");
                    sb.append(seperator);
                    for (int i = 0; i < crProductionScrapsDetails.getCount(); i++) {
                        crProductionScrapsDetails.moveToPosition(i);

                        sb.append(String.format("%-32s", crProductionScrapsDetails.getString(0)) + "\n");

                        // Column 12 is UnitRate. It is printed under the %Cost heading.
                        sb.append(String.format("%-6s", MRApplication.decimal.format(crProductionScrapsDetails.getDouble(12))));
                        // Uses the same unit-based choice of decimal places as the components.
                        sb.append(String.format("%7s",String.format("%."+((crProductionScrapsDetails.getString(2).trim().equals(crProductionScrapsDetails.getString(6))) ? crProductionScrapsDetails.getInt(9) : ((crProductionScrapsDetails.getString(2).trim().equals(crProductionScrapsDetails.getString(7))) ? crProductionScrapsDetails.getInt(10) : crProductionScrapsDetails.getInt(11)))+"f", crProductionScrapsDetails.getDouble(1))));
                        sb.append(String.format("%7s",String.format("%."+currencyNOD+"f", crProductionScrapsDetails.getDouble(3))));
                        sb.append(String.format("%12s",String.format("%."+currencyNOD+"f", crProductionScrapsDetails.getDouble(5)))+"\n");
                    }
                    sb.append(seperator);
                    //endregion

                    //region Details - Footer
                    sb.append(String.format("%-10s", "Add.Cost"));
                    // Columns 20, 19 and 21 are AdditionalCost, EffectiveCost and
                    // TotalProductionCost, in the order of the select list.
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crProductionMaster.getDouble(20)))+"\n");

                    sb.append(String.format("%-10s", "Eff.Cost"));
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crProductionMaster.getDouble(19)))+"\n\n");

                    sb.append(String.format("%-10s", "Total.Cost"));
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crProductionMaster.getDouble(21)))+"\n");

                    sb.append(String.format("%-10s", "Rate.Item"));
                    // TotalProductionCost is divided by PRDQty and passed through dbUtils.c5. The
                    // result is formatted to currencyNOD places and followed by "/" and the
                    // trimmed PRDUnit, all right-aligned in 22 columns.
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", dbUtils.c5(crProductionMaster.getDouble(21)/crProductionMaster.getDouble(8),currencyNOD))+"/"+crProductionMaster.getString(9).trim())+"\n");

                    sb.append(seperator);
                    crProductionComponentsDetails.close();
                    crProductionScrapsDetails.close();
                    //endregion


                    //region Footer

                    if (dbUtils.K1() && crProductionMaster.getString(22).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + crProductionMaster.getString(22).trim() + "\n");
                    }

                    if (dbUtils.e2()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                    //endregion

                }
                crProductionMaster.close();
            }
            result = true;
            // Appends to whatever forcheck already holds. This method does not clear it first.
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            // Any failure, including a NULL column reaching trim(), is reported as the exception
            // text in tvMessage.
            tvMessage.setText(e.toString());
            result = false;
        }
        return result;
    }


}
