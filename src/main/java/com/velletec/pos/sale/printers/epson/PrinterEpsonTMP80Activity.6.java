package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * This class builds Epson print jobs for physical stock and production vouchers of the record ID.
 * Each method adds commands to the shared static mPrinter and returns false if any step throws.
 */
public class PrinterEpsonTMP80Activity extends BaseActivity
        implements ReceiveListener, View.OnClickListener {

    private int ID;
    /**
     * mPrinter is static and shared. A null printer makes the first add call throw, which the
     * catch turns into false.
     */
    public static Printer mPrinter = null;
    private TextView tvMessage;
    /**
     * seperator starts empty, so rule lines print nothing until it is set.
     */
    private String seperator = "";
    private Bitmap logoimg = null;

    private Cursor crCompany = null;

    private ApplicationPermissions permissions;

    /**
     * This is the number of decimals for rates, totals and costs in the production print, 2 unless
     * changed.
     */
    private int currencyNOD = 2;

    private boolean creatPhysicalStockData() {
        StringBuilder billStringBuilder = new StringBuilder();
        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // The master row is filtered by _id and CompanyId. The details query below matches
            // only MID.
            Cursor crMaster = db.rawQuery("Select VoucherNo," +
                            "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    billStringBuilder.delete(0, billStringBuilder.length());

                    // crCompany must already hold a row whose columns up to 39 exist. Every field
                    // is read by position.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    // getString returns null for a NULL column, and trim() then throws, ending the
                    // job in the catch below.
                    if (crCompany.getString(4).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        billStringBuilder.append("PIN " + crCompany.getString(7) + "\n");

                    // Phone fields 16 and 18 are joined with a comma, or either prints alone if
                    // the other is blank. For example, "12345" and "67890" print as "12345,67890".
                    String phones = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        phones = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (phones.trim().length() > 0) {
                            phones = phones + "," + crCompany.getString(18).trim();
                        } else {
                            phones = crCompany.getString(18).trim();
                        }
                    }
                    if (phones.trim().length() > 0) billStringBuilder.append(phones + "\n");


                    // Email fields 8 and 9 are joined with the same comma rule as the phones.
                    String email = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        email = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (email.trim().length() > 0) {
                            email = email + "," + crCompany.getString(9).trim();
                        } else {
                            email = crCompany.getString(9).trim();
                        }
                    }
                    if (email.trim().length() > 0) billStringBuilder.append(email + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(10).trim() + "\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number is labelled GSTIN only when gstTax is 1, and TRN for any
                        // other value.
                        billStringBuilder.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    // The excise line needs both EXCS == 1 and a non-blank column 39.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            billStringBuilder.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    billStringBuilder.append("\n");

                    // Text is flushed to the printer before each style, size or alignment change,
                    // since those commands only affect text added after them.
                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    billStringBuilder.append("PHYSICAL STOCK" + "\n");

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    // Nothing is printed between the separator and "NO.", so seperator needs its
                    // own trailing line break to keep them on separate lines.
                    billStringBuilder.append(seperator);

                    billStringBuilder.append("NO." + crMaster.getString(0) + "\n");

                    // The date is left-aligned in 21 characters and the time right-aligned in 21,
                    // making a 42-character line. %s pads but never cuts, so longer values widen
                    // the line.
                    billStringBuilder.append(String.format("%-21s", "DATE " + crMaster.getString(1)));

                    billStringBuilder.append(String.format("%21s", "TIME" + " " + crMaster.getString(2)) + "\n");

                    billStringBuilder.append(seperator);

                    billStringBuilder.append(String.format("%-10s", "Godwon : "));

                    billStringBuilder.append(crMaster.getString(3) + "\n");

                    billStringBuilder.append(String.format("%-15s", "No Of Items : "));
                    // The item count comes from the detail cursor size, not from a stored total.
                    billStringBuilder.append(crDetails.getCount() + "\n");
                    billStringBuilder.append(seperator);

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    billStringBuilder.append(String.format("%-4s", "Sln"));
                    billStringBuilder.append(String.format("%-30s", "ItemName"));
                    billStringBuilder.append(String.format("%9s", "Qty"));
                    billStringBuilder.append(String.format("%5s", "Unit") + "\n");

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    billStringBuilder.append(seperator);

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    for (int i = 0; i < crDetails.getCount(); i++) {

                        crDetails.moveToPosition(i);
                        // Each item takes two lines: serial (4) plus name (44), then 34 spaces,
                        // Qty (9) and Unit (5). Both lines are 48 wide, so quantity and unit land
                        // under their headings.
                        billStringBuilder.append(String.format("%-4s", (i + 1) + ""));
                        billStringBuilder.append(String.format("%-44s", (crDetails.getString(1))) + "\n");
                        billStringBuilder.append(String.format("%34s", ""));
                        // Physical stock quantity uses MRApplication.decimal, not the per-unit
                        // decimal counts used in production.
                        billStringBuilder.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(2))));
                        billStringBuilder.append(String.format("%5s", crDetails.getString(4).trim()) + "\n");

                    }

                    billStringBuilder.append(seperator);

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    crDetails.close();


                    if (dbUtils.K1()) {
                        if (crMaster.getString(4).trim().length() > 0) {
                            // A blank line is fed so the narration does not run into the
                            // separator.
                            mPrinter.addFeedLine(1);
                            mPrinter.addText("Narration : " + crMaster.getString(4).trim());
                        }
                    }

                    // The printed-on stamp uses the device's current time, not the voucher date.
                    if (dbUtils.e2()) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }
                crMaster.close();
            }

            // Returns true whenever nothing throws, even when the voucher is not found and nothing
            // was added.
            return true;

        } catch (Exception e) {
            // Any exception, including a NULL column reaching trim(), stops the job here. It shows
            // its text in tvMessage and returns false. Commands already added to mPrinter are not
            // cleared.
            tvMessage.setText(e.toString());
            return false;
        }
    }

    private boolean creatProductionData() {
        StringBuilder billStringBuilder = new StringBuilder();
        try {
            Cursor crMaster = db.rawQuery("Select VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "Godown,PRDItemID,PRDItemName," +
                    "EPRDQty," + //6
                    "SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate," +//12
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crComponents = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            // NOT BOMItemType='Component' is NULL when the type is NULL, so such rows appear in
            // neither this list nor the component list.
            Cursor crByProducts = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    billStringBuilder.delete(0, billStringBuilder.length());

                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    //set logo
                    PrinterEpsonTMP80Activity.mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // The logo prints only when D1() is true, a bitmap is loaded and O() is
                    // non-empty. An image failure is only logged, so the text part still prints.
                    if (dbUtils.D1() && logoimg != null&&dbUtils.O().length()>0) {
                        try {
                            PrinterEpsonTMP80Activity.mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    PrinterEpsonTMP80Activity.mPrinter.addTextSize(2, 2);
                    PrinterEpsonTMP80Activity.mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    PrinterEpsonTMP80Activity.mPrinter.addText(crCompany.getString(3) + "\n");
                    PrinterEpsonTMP80Activity.mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        billStringBuilder.append("PIN " + crCompany.getString(7) + "\n");

                    String phones = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        phones = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (phones.trim().length() > 0) {
                            phones = phones + "," + crCompany.getString(18).trim();
                        } else {
                            phones = crCompany.getString(18).trim();
                        }
                    }
                    if (phones.trim().length() > 0) billStringBuilder.append(phones + "\n");


                    String email = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        email = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (email.trim().length() > 0) {
                            email = email + "," + crCompany.getString(9).trim();
                        } else {
                            email = crCompany.getString(9).trim();
                        }
                    }
                    if (email.trim().length() > 0) billStringBuilder.append(email + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(10).trim() + "\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        billStringBuilder.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            billStringBuilder.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    billStringBuilder.append("\n");

                    PrinterEpsonTMP80Activity.mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    PrinterEpsonTMP80Activity.mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    billStringBuilder.append("PRODUCTION" + "\n");

                    PrinterEpsonTMP80Activity.mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    PrinterEpsonTMP80Activity.mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    billStringBuilder.append(seperator);

                    billStringBuilder.append("NO." + crMaster.getString(0) + "\n");

                    // Here the date and time each take 24 characters, filling 48.
                    billStringBuilder.append(String.format("%-24s", "DATE " + crMaster.getString(1)));

                    billStringBuilder.append(String.format("%24s", "TIME" + " " + crMaster.getString(2)) + "\n");

                    billStringBuilder.append(seperator);

                    billStringBuilder.append(String.format("%-10s", "Godown : "));

                    billStringBuilder.append(crMaster.getString(3) + "\n");

                    billStringBuilder.append(String.format("%-10s", "Item Name : "));
                    billStringBuilder.append(crMaster.getString(5) + "\n");

                    billStringBuilder.append(String.format("%-10s", "BOM : "));
                    billStringBuilder.append(crMaster.getString(10) + "\n");

                    // decimals follow the unit the production quantity is kept in
                    billStringBuilder.append(String.format("%-10s", "PRD QTY : "));
                    // Decimals come from matching the trimmed PRDUnit against FirstUnit, then
                    // SecondUnit, taking MUNOD or ALTUNOD. Any other unit falls through to TUNOD.
                    // For example, PRDUnit "kg" equal to SecondUnit with ALTUNOD 3 builds "%.3f",
                    // so 12.5 prints as 12.500. Only PRDUnit is trimmed before the comparison.
                    billStringBuilder.append(String.format("%." + ((crMaster.getString(9).trim().equals(crMaster.getString(13))) ? (crMaster.getInt(16)) : ((crMaster.getString(9).trim().equals(crMaster.getString(14))) ? (crMaster.getInt(17)) : (crMaster.getInt(18)))) + "f", crMaster.getDouble(8)) + "\n");
                    billStringBuilder.append(seperator);

                    billStringBuilder.append(String.format("%-10s", "Item Name") + "\n");
                    billStringBuilder.append(String.format("%-7s", "%Cost"));
                    billStringBuilder.append(String.format("%9s", "Qty"));
                    billStringBuilder.append(String.format("%9s", "Rate"));
                    billStringBuilder.append(String.format("%13s", "Total") + "\n");

                    billStringBuilder.append(seperator);
                    billStringBuilder.append("Components" + "\n");
                    billStringBuilder.append(seperator);

                    PrinterEpsonTMP80Activity.mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    for (int i = 0; i < crComponents.getCount(); i++) {
                        crComponents.moveToPosition(i);

                        billStringBuilder.append(String.format("%-48s", crComponents.getString(0)) + "\n");
                        billStringBuilder.append(String.format("%-17s", ""));

                        // The quantity gets the decimals of the unit it is stored in: BOMItemUnit
                        // is matched against FirstUnit, then SecondUnit, using MUNOD, ALTUNOD,
                        // otherwise TUNOD. Rate and total use currencyNOD instead.
                        billStringBuilder.append(String.format("%9s", String.format("%." + ((crComponents.getString(2).trim().equals(crComponents.getString(6))) ? (crComponents.getInt(9)) : ((crComponents.getString(2).trim().equals(crComponents.getString(7))) ? (crComponents.getInt(10)) : (crComponents.getInt(11)))) + "f", crComponents.getDouble(1))));
                        // Rates and totals always use currencyNOD decimals, whatever the unit.
                        billStringBuilder.append(String.format("%9s", String.format("%." + currencyNOD + "f", crComponents.getDouble(3))));
                        billStringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crComponents.getDouble(5))) + "\n");

                    }

                    billStringBuilder.append(seperator);
                    billStringBuilder.append("By_Products/Scraps" + "\n");
                    billStringBuilder.append(seperator);

                    for (int i = 0; i < crByProducts.getCount(); i++) {
                        crByProducts.moveToPosition(i);

                        billStringBuilder.append(String.format("%-48s", crByProducts.getString(0)) + "\n");
                        billStringBuilder.append(String.format("%-10s", ""));

                        // By-product rows put UnitRate in the 7-wide %Cost column after a 10-space
                        // indent. Component rows use a 17-space indent and leave it blank. Both
                        // give 48 characters.
                        billStringBuilder.append(String.format("%7s", MRApplication.decimal.format(crByProducts.getDouble(12))));

                        // This uses the same unit-to-decimals rule as the component quantity.
                        billStringBuilder.append(String.format("%9s", String.format("%." + ((crByProducts.getString(2).trim().equals(crByProducts.getString(6))) ? (crByProducts.getInt(9)) : ((crByProducts.getString(2).trim().equals(crByProducts.getString(7))) ? (crByProducts.getInt(10)) : (crByProducts.getInt(11)))) + "f", crByProducts.getDouble(1))));
                        billStringBuilder.append(String.format("%9s", String.format("%." + currencyNOD + "f", crByProducts.getDouble(3))));
                        billStringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crByProducts.getDouble(5))) + "\n");

                    }

                    billStringBuilder.append(seperator);

                    // The cost summary prints additional, then effective, then total production
                    // cost, each label padded to 20 and value right-aligned in 27.
                    billStringBuilder.append(String.format("%-20s", "Total Add.Cost"));
                    billStringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMaster.getDouble(20))) + "\n");

                    billStringBuilder.append(String.format("%-20s", "Total Effective Cost"));
                    billStringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMaster.getDouble(19))) + "\n\n");

                    billStringBuilder.append(String.format("%-20s", "Total Production Cost"));
                    billStringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMaster.getDouble(21))) + "\n");

                    billStringBuilder.append(String.format("%-20s", "Rate of Primary Item"));
                    // The rate is total production cost divided by PRDQty, e.g. 1250 / 4 = 312.5,
                    // printed as "312.50/kg" with two currency decimals. A zero quantity does not
                    // throw, because this is double division.
                    billStringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", dbUtils.c5((crMaster.getDouble(21) / crMaster.getDouble(8)), currencyNOD)) + "/" + crMaster.getString(9).trim()) + "\n");

                    billStringBuilder.append(seperator);

                    PrinterEpsonTMP80Activity.mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    crComponents.close();
                    crByProducts.close();

                    if (dbUtils.K1()) {
                        if (crMaster.getString(22).trim().length() > 0) {
                            PrinterEpsonTMP80Activity.mPrinter.addFeedLine(1);
                            PrinterEpsonTMP80Activity.mPrinter.addText("Narration : " + crMaster.getString(22).trim() + "\n");
                        }
                    }

                    if (dbUtils.e2()) {
                        PrinterEpsonTMP80Activity.mPrinter.addFeedLine(1);
                        PrinterEpsonTMP80Activity.mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }
                crMaster.close();
            }

            return true;

        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }

    }


}
