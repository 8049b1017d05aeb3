package com.velletec.pos.sale.printers.thermalprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {
    private int ID;
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";



    /**
     * Rebuilds forcheck as the physical stock voucher for ID in a 48-column layout. Returns false
     * and shows the exception text in tvMessage on any failure. If no master row matches ID and
     * the company, forcheck is left empty and the method still returns true.
     */
    private boolean creatPhysicalStockData() {
        StringBuilder buff = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        Cursor crItems;
        Cursor cr;
        try {

            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    buff.delete(0, buff.length());
                    // crCompany must already hold a row with at least 40 columns, since indexes 3
                    // to 39 are read. A NULL in any column read here makes trim() throw, which the
                    // catch turns into a false return.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    buff.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        buff.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");


                    String Contact = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        Contact = crCompany.getString(16).trim();

                    // Columns 16 and 18 are joined with a comma only when both are non-blank, e.g.
                    // "A" and "B" give "A,B". Columns 8 and 9 below follow the same rule.
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Contact.trim().length() > 0) {
                            Contact = Contact + "," + crCompany.getString(18).trim();
                        } else {
                            Contact = crCompany.getString(18).trim();
                        }

                    }

                    if (Contact.trim().length() > 0)
                        buff.append(StringUtils.center(Contact, 48) + "\n");


                    String Contact1 = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        Contact1 = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Contact1.trim().length() > 0) {
                            Contact1 = Contact1 + "," + crCompany.getString(9).trim();
                        } else {
                            Contact1 = crCompany.getString(9).trim();
                        }

                    }

                    if (Contact1.trim().length() > 0)
                        buff.append(StringUtils.center(Contact1, 48) + "\n");


                    //E-Mail
                    if (crCompany.getString(10).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    //GSTNO/TRN
                    if (crCompany.getString(12).trim().length() > 0)
                        buff.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");


                    // The excise number prints only when permissions.EXCS is 1 and the field is
                    // non-blank.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            buff.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    buff.append("\n");
                    buff.append(StringUtils.center("PHYSICAL STOCK", 48) + "\n");
                    buff.append(seperator);
                    buff.append("NO." + cr.getString(0) + "\n");
                    // Date is left-aligned and time right-aligned, each in 24 columns (24 + 24 =
                    // 48).
                    buff.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    buff.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    buff.append(seperator);
                    buff.append(String.format("%-10s", "Godwon : "));
                    buff.append(cr.getString(3) + "\n");
                    buff.append(String.format("%-15s", "No Of Items : "));
                    buff.append(crItems.getCount() + "\n");
                    // The header columns add up to the 48-column line: 4 + 30 + 7 + 7.
                    buff.append(String.format("%-4s", "Sln"));
                    buff.append(String.format("%-30s", "ItemName"));
                    buff.append(String.format("%7s", "Qty"));
                    buff.append(String.format("%7s", "Unit") + "\n");
                    buff.append(seperator);

                    // The query has no ORDER BY, so serial numbers follow the order SQLite returns
                    // rows in.
                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        buff.append(String.format("%-4s", "" + (i + 1)));
                        // Each item takes two lines. The first has a 4-wide serial and a 44-wide
                        // name (4 + 44 = 48). The second pads 34 so that Qty and Unit (7 + 7) sit
                        // under the header columns. Widths are minimums, so a longer name runs
                        // past 48.
                        buff.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        buff.append(String.format("%34s", ""));
                        // Quantity here goes through MRApplication.decimal and not through
                        // per-unit decimals as in the production voucher.
                        buff.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        buff.append(String.format("%7s", crItems.getString(4).trim()) + "\n");

                    }
                    buff.append(seperator);

                    crItems.close();


                    // Narration is printed only when dbUtils.K1() is true and the narration is
                    // non-blank.
                    if (dbUtils.K1()) {
                        if (cr.getString(4).trim().length() > 0) {
                            buff.append("\n");
                            buff.append("Narration : " + cr.getString(4).trim());
                        }
                    }


                    // The print timestamp is added only when dbUtils.e2() is true.
                    if (dbUtils.e2()) {
                        buff.append("\n");
                        buff.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cr.close();
            }
            forcheck.append(buff);
            // Clearing buff does not affect forcheck, because append copies the characters.
            buff.delete(0, buff.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;

        }
        return true;
    }

    /**
     * Appends the production voucher for ID to forcheck using the same 48-column layout. Unlike
     * creatPhysicalStockData, forcheck is not cleared first, so this text follows whatever it
     * already holds.
     */
    private boolean creatProductionData() {
        StringBuilder buff = new StringBuilder();
        Cursor crItems;
        Cursor crbyProduct;
        Cursor cr;
        try {
            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            crItems = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            // A row whose BOMItemType is NULL matches neither this query nor the 'Component' one,
            // because NOT applied to NULL is still NULL in SQL, so it appears in neither list.
            crbyProduct = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});
            if (cr != null) {

                if (cr.getCount() > 0) {
                    buff.delete(0, buff.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    crCompany.moveToPosition(0);
                    buff.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        buff.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    String Contact = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        Contact = crCompany.getString(16).trim();

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Contact.trim().length() > 0) {
                            Contact = Contact + "," + crCompany.getString(18).trim();
                        } else {
                            Contact = crCompany.getString(18).trim();
                        }

                    }

                    if (Contact.trim().length() > 0)
                        buff.append(StringUtils.center(Contact, 48) + "\n");


                    String Contact1 = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        Contact1 = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Contact1.trim().length() > 0) {
                            Contact1 = Contact1 + "," + crCompany.getString(9).trim();
                        } else {
                            Contact1 = crCompany.getString(9).trim();
                        }

                    }

                    if (Contact1.trim().length() > 0)
                        buff.append(StringUtils.center(Contact1, 48) + "\n");

                    //E-Mail
                    if (crCompany.getString(10).trim().length() > 0)
                        buff.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    //GSTNO/TRN
                    if (crCompany.getString(12).trim().length() > 0)
                        buff.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");


                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            buff.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    buff.append("\n");
                    buff.append(StringUtils.center("PRODUCTION", 48) + "\n");
                    buff.append(seperator);
                    buff.append("NO." + cr.getString(0) + "\n");
                    buff.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    buff.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    buff.append(seperator);
                    buff.append(String.format("%-10s", "Godown : "));
                    buff.append(cr.getString(3) + "\n");
                    // "Item Name : " is 12 characters, so "%-10s" adds no padding. Width is only a
                    // minimum and never truncates.
                    buff.append(String.format("%-10s", "Item Name : "));
                    buff.append(cr.getString(5) + "\n");
                    buff.append(String.format("%-10s", "BOM : "));
                    buff.append(cr.getString(10) + "\n");
                    buff.append(String.format("%-10s", "PRD QTY : "));
                    // decimal places of the unit the quantity is given in
                    int NOD;
                    // PRDUnit is trimmed but the unit columns are not, so a unit matches only if
                    // the stored unit has no surrounding spaces. Any unit that matches neither the
                    // first nor the second unit uses the third unit's decimals.
                    if (cr.getString(9).trim().equals(cr.getString(13))) {
                        NOD = cr.getInt(16);
                    } else if (cr.getString(9).trim().equals(cr.getString(14))) {
                        NOD = cr.getInt(17);
                    } else {
                        NOD = cr.getInt(18);
                    }
                    // NOD becomes part of the format string, e.g. NOD 3 gives "%.3f" and 2.5
                    // prints as "2.500".
                    buff.append(String.format("%." + NOD + "f", cr.getDouble(8)) + "\n");
                    buff.append(seperator);
                    // The header totals 10 + 7 + 9 + 9 + 13 = 48.
                    buff.append(String.format("%-10s", "Item Name"));
                    buff.append(String.format("%-7s", "%Cost"));
                    buff.append(String.format("%9s", "Qty"));
                    buff.append(String.format("%9s", "Rate"));
                    buff.append(String.format("%13s", "Total") + "\n");
                    buff.append(seperator);
                    buff.append("Components" + "\n");
                    buff.append(seperator);


                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        buff.append(String.format("%-48s", crItems.getString(0)) + "\n");
                        // A 17-column indent stands in for the Item Name and %Cost columns, so
                        // Qty, Rate and Total (9 + 9 + 13) line up under the header.
                        buff.append(String.format("%-17s", ""));

                        if (crItems.getString(2).trim().equals(crItems.getString(6))) {
                            NOD = crItems.getInt(9);
                        } else if (crItems.getString(2).trim().equals(crItems.getString(7))) {
                            NOD = crItems.getInt(10);
                        } else {
                            NOD = crItems.getInt(11);
                        }
                        buff.append(String.format("%9s", String.format("%." + NOD + "f", crItems.getDouble(1))));
                        // Rate and total use currencyNOD decimals, e.g. with 2, 12.5 prints as
                        // "12.50".
                        buff.append(String.format("%9s", String.format("%." + currencyNOD + "f", crItems.getDouble(3))));
                        buff.append(String.format("%13s", String.format("%." + currencyNOD + "f", crItems.getDouble(5))) + "\n");
                    }
                    buff.append(seperator);
                    buff.append("By_Products/Scraps" + "\n");
                    buff.append(seperator);
                    for (int i = 0; i < crbyProduct.getCount(); i++) {
                        crbyProduct.moveToPosition(i);
                        buff.append(String.format("%-48s", crbyProduct.getString(0)) + "\n");
                        // For by-products the %Cost column holds UnitRate, so the row is 10 + 7 +
                        // 9 + 9 + 13 = 48 like the header.
                        buff.append(String.format("%-10s", ""));
                        buff.append(String.format("%-7s", MRApplication.decimal.format(crbyProduct.getDouble(12))));
                        if (crbyProduct.getString(2).trim().equals(crbyProduct.getString(6))) {
                            NOD = crbyProduct.getInt(9);
                        } else if (crbyProduct.getString(2).trim().equals(crbyProduct.getString(7))) {
                            NOD = crbyProduct.getInt(10);
                        } else {
                            NOD = crbyProduct.getInt(11);
                        }
                        buff.append(String.format("%9s", String.format("%." + NOD + "f", crbyProduct.getDouble(1))));
                        buff.append(String.format("%9s", String.format("%." + currencyNOD + "f", crbyProduct.getDouble(3))));
                        buff.append(String.format("%13s", String.format("%." + currencyNOD + "f", crbyProduct.getDouble(5))) + "\n");
                    }
                    buff.append(seperator);
                    // The 20-wide label plus the 27-wide amount fills 47 columns. Only "Total
                    // Production Cost" (21 characters) reaches 48.
                    buff.append(String.format("%-20s", "Total Add.Cost"));
                    buff.append(String.format("%27s", String.format("%." + currencyNOD + "f", cr.getDouble(20))) + "\n");

                    buff.append(String.format("%-20s", "Total Eff.Cost"));
                    buff.append(String.format("%27s", String.format("%." + currencyNOD + "f", cr.getDouble(19))) + "\n\n");

                    buff.append(String.format("%-20s", "Total Production Cost"));
                    buff.append(String.format("%27s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                    buff.append(String.format("%-20s", "Rate.Item"));
                    // Rate per item is total production cost divided by PRD QTY, then passed to
                    // dbUtils.c5 with currencyNOD, e.g. 500 / 4 gives "125.00/" followed by the
                    // unit. A PRD QTY of zero gives Infinity or NaN in double arithmetic rather
                    // than an exception.
                    buff.append(String.format("%27s", String.format("%." + currencyNOD + "f", dbUtils.c5((cr.getDouble(21) / cr.getDouble(8)), currencyNOD)) + "/" + cr.getString(9).trim()) + "\n");

                    buff.append(seperator);
                    crItems.close();
                    crbyProduct.close();

                    if (dbUtils.K1()) {
                        if (cr.getString(22).trim().length() > 0) {
                            buff.append("\n");
                            buff.append("Narration : " + cr.getString(22).trim() + "\n");
                        }
                    }


                    if (dbUtils.e2()) {
                        buff.append("\n");
                        buff.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            forcheck.append(buff);
            buff.delete(0, buff.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;

        }
        return true;
    }
}
