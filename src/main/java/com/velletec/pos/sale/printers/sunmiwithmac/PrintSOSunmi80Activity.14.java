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
 * Builds plain-text documents 48 characters wide into forcheck, one builder per document type.
 * Each builder returns false after putting the exception text into tvMessage.
 */
public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the last built document. Each builder clears it before its try block and appends only
     * at the end, so after an exception it is empty rather than half filled.
     */
    StringBuilder forcheck = new StringBuilder();

    private TextView tvMessage;
    /**
     * Appended wherever a rule line belongs. As initialised it adds nothing.
     */
    private String seperator = "";
    /**
     * Must hold at least one row before any builder runs. Only row 0 is read, by fixed column
     * index, from 3 up to 39.
     */
    private Cursor crCompany = null;
    /**
     * The _id of the master row read by the request and transfer builders.
     */
    private int ID;
    /**
     * Decimal places for rates and money values; quantities use per-item or MRApplication.decimal
     * formatting.
     */
    private int currencyNOD = 2;

    private ApplicationPermissions permissions;

    private boolean creatStockItemData() {
        Cursor crItemReport;
        Cursor crFooter;
        StringBuilder printTxt = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean availableStock = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            // The filter is wrapped as %filter% for both name and code. An empty filter therefore
            // matches every item, and a missing extra fails at trim() below.
            String filter = getIntent().getStringExtra("FILTER");
            String clStock;
            // By default only rows with positive closing quantity are listed.
            String where = " and ims.CLQty>0 ";
            String rate = "ifnull(im.ClosingRate,0)";
            // Zero-stock items are only listed when the setting allows it and "available stock" is off
            if (dbUtils.L1()) {
                clStock = "ifnull(ims.CLQty,0)";
                if (!availableStock)
                    where = "";
            } else {
                clStock = "ifnull(ims.CLQty,0)";
            }
            // The main-location report reads MLSTKQty. Only MLSTKQty > 0 rows are kept unless M1()
            // is true and availableStock is false.
            if (!isGodown) {
                clStock = "ifnull(ims.MLSTKQty,0)";
                if (!dbUtils.M1() || availableStock)
                    where = " and ims.MLSTKQty>0 ";
            }
            // When J2() is true, a positive LocalLed wins over SalesRate. A zero or NULL LocalLed
            // falls back to SalesRate.
            if (dbUtils.J2()) {
                rate = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            // Columns are read back by index, so keep this order: 2 ItemName, 3 Unit, 4
            // OpeningQty, 5 STINQty, 6 SQty, 7 SRQty, 8 STOUT, 9 the chosen closing stock, 10
            // DQty, 11 decimals (3 when MUNOD is null), 12 rate. The godown test sits in the LEFT
            // JOIN's ON clause, so an item with no stock row still appears with zero quantities.
            // It is only dropped when the where clause tests ims.CLQty or ims.MLSTKQty, because
            // NULL > 0 is not true.
            crItemReport = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),"
                    + "ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"
                    + clStock + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + rate +
                    " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId" +
                    " AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + where + "  ORDER BY im.ItemName",
                    new String[]{dbUtils.C0(), dbUtils.T(),
                            "%" + filter + "%", "%" + filter + "%"});
            // Sums closing stock times rate under the same joins, bindings and where clause as the
            // item query, so the total covers exactly the printed rows. For example, 2.5 at 40
            // plus 1 at 10 gives 110.00.
            crFooter = MRApplication.db.rawQuery("SELECT SUM(" + clStock + "*" + rate + ")" +
                    " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId" +
                    " AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
                    + where + "  ORDER BY im.ItemName",
                    new String[]{dbUtils.C0(), dbUtils.T(),
                            "%" + filter + "%", "%" + filter + "%"});
            if (crItemReport != null) {
                // An empty result produces no text, but the method still returns true.
                if (crItemReport.getCount() > 0) {
                    printTxt.delete(0, printTxt.length());
                    // This company header block repeats in all three builders; keep them in step.
                    // Each line is centred to 48 columns and skipped when blank.
                    crCompany.moveToPosition(0);
                    printTxt.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printTxt.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String city = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        city = crCompany.getString(16).trim();
                    // Joins the two parts with a comma only when both are present. For example,
                    // "A" and "B" give "A,B", while "" and "B" give "B".
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (city.trim().length() > 0)
                            city += "," + crCompany.getString(18).trim();
                        else
                            city = crCompany.getString(18).trim();
                    }
                    if (city.trim().length() > 0)
                        printTxt.append(StringUtils.center(city, 48) + "\n");
                    String phoneMobile = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        phoneMobile = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (phoneMobile.trim().length() > 0)
                            phoneMobile += "," + crCompany.getString(9).trim();
                        else
                            phoneMobile = crCompany.getString(9).trim();
                    }
                    if (phoneMobile.trim().length() > 0)
                        printTxt.append(StringUtils.center(phoneMobile, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    // The prefix is GSTIN only when gstTax is 1; any other value prints TRN.
                    if (crCompany.getString(12).trim().length() > 0)
                        printTxt.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 48) + "\n");
                    // Printed only when EXCS is 1 and column 39 is not blank.
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printTxt.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    printTxt.append("\n");
                    printTxt.append(StringUtils.center("ITEM REPORT", 48) + "\n");
                    printTxt.append(seperator);
                    printTxt.append("Godown : " + (isGodown == true ? dbUtils.C0() : "Main Location") + "\n");
                    printTxt.append(String.format("%-48s", "DATE TIME : " + dbUtils.d0()) + "\n");
                    if (filter.trim().length() > 0)
                        printTxt.append("Contains : " + filter + "\n");
                    printTxt.append(seperator);
                    // The header widths add to 48: 5 + 35 + 8.
                    printTxt.append(String.format("%-5s", "Sln"));
                    printTxt.append(String.format("%-35s", "ItemName"));
                    printTxt.append(String.format("%8s", "Unit") + "\n");
                    // The six per-movement columns (6 × 8 = 48) appear only for a godown report
                    // that is not a summary. Every other mode prints just the closing stock.
                    if (isGodown && !isGodownSummary) {
                        printTxt.append(String.format("%8s", "O.STK"));
                        printTxt.append(String.format("%8s", "S.IN"));
                        printTxt.append(String.format("%8s", "S.OUT"));
                        printTxt.append(String.format("%8s", "SALES"));
                        printTxt.append(String.format("%8s", "S.RT"));
                        printTxt.append(String.format("%8s", "D.STK") + "\n");
                        if (dbUtils.W0()) {
                            printTxt.append(String.format("%8s", ""));
                            // 8 + 12 + 12 + 16 = 48, matching the value row widths below.
                            printTxt.append(String.format("%12s", "C.STK"));
                            printTxt.append(String.format("%12s", "RATE"));
                            printTxt.append(String.format("%16s", "C.VALUE") + "\n");
                        } else {
                            printTxt.append(String.format("%48s", "C.STK") + "\n");
                        }
                    } else {
                        printTxt.append(String.format("%48s", "C.STK") + "\n");
                    }
                    printTxt.append(seperator);
                    int sln = 0;
                    while (sln < crItemReport.getCount()) {
                        crItemReport.moveToPosition(sln);
                        sln++;
                        printTxt.append(String.format("%-5s", "" + sln));
                        printTxt.append(String.format("%-35s", crItemReport.getString(2)));
                        printTxt.append(String.format("%8s", crItemReport.getString(3)) + "\n");
                        if (isGodown && !isGodownSummary) {
                            // Quantities use the item's own decimal count from column 11. For
                            // example, a value of 3 builds "%.3f", so 12.5 prints as 12.500.
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(4))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(5))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(7))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(6))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(8))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(10))) + "\n");
                            if (dbUtils.W0()) {
                                printTxt.append(String.format("%8s", ""));
                                printTxt.append(String.format("%12s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(9))));
                                // Rate and value use currencyNOD instead of the item's decimals.
                                printTxt.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItemReport.getDouble(12))));
                                // The value is computed here from column 9 times column 12. For
                                // example, 2.500 × 40.00 prints 100.00.
                                printTxt.append(String.format("%16s", String.format("%." + currencyNOD + "f", (crItemReport.getDouble(9) * crItemReport.getDouble(12)))) + "\n");
                                printTxt.append(seperator);
                            } else {
                                printTxt.append(String.format("%48s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(9))) + "\n");
                                printTxt.append(seperator);
                            }
                        } else {
                            printTxt.append(String.format("%48s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(9))) + "\n");
                            printTxt.append(seperator);
                        }
                    }
                    // The total uses the same W0() test as the value column, so it never appears
                    // without rates. Its width is 10 + 32 = 42 columns.
                    if (dbUtils.W0()) {
                        crFooter.moveToPosition(0);
                        printTxt.append(String.format("%-10s", "Total"));
                        printTxt.append(String.format("%32s", String.format("%." + currencyNOD + "f", crFooter.getDouble(0))) + "\n");
                    }
                }
                crItemReport.close();
            }
            // The text is copied in one step, so forcheck gets either the whole report or nothing.
            forcheck.append(printTxt);
            printTxt.delete(0, printTxt.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    private boolean creatStockRequestData() {
        Cursor crItemReport, crHeader;
        StringBuilder printTxt = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Header columns are 0 VoucherNo, 1 date as dd-mm-yyyy, 2 time as HH:MM, 3 fromGodown,
            // 4 Narration. The row must match both ID and the company.
            crHeader = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                    + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster "
                    + " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            // Detail rows are matched by MID alone. Columns 1, 2 and 4 are printed.
            crItemReport = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crHeader != null) {
                // With no matching header, nothing is printed, even if detail rows exist, and the
                // method still returns true.
                if (crHeader.getCount() > 0) {
                    printTxt.delete(0, printTxt.length());
                    crCompany.moveToPosition(0);
                    crHeader.moveToPosition(0);
                    printTxt.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printTxt.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String city = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        city = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (city.trim().length() > 0)
                            city += "," + crCompany.getString(18).trim();
                        else
                            city = crCompany.getString(18).trim();
                    }
                    if (city.trim().length() > 0)
                        printTxt.append(StringUtils.center(city, 48) + "\n");
                    String phoneMobile = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        phoneMobile = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (phoneMobile.trim().length() > 0)
                            phoneMobile += "," + crCompany.getString(9).trim();
                        else
                            phoneMobile = crCompany.getString(9).trim();
                    }
                    if (phoneMobile.trim().length() > 0)
                        printTxt.append(StringUtils.center(phoneMobile, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        printTxt.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printTxt.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    printTxt.append("\n");
                    printTxt.append(StringUtils.center("STOCK REQUEST", 48) + "\n");
                    printTxt.append(seperator);
                    printTxt.append("NO." + crHeader.getString(0) + "\n");
                    printTxt.append(String.format("%-24s", "DATE " + crHeader.getString(1)));
                    printTxt.append(String.format("%24s", "TIME " + crHeader.getString(2)) + "\n");
                    printTxt.append(seperator);
                    printTxt.append(String.format("%-10s", "Godwon : "));
                    printTxt.append(crHeader.getString(3) + "\n");
                    printTxt.append(String.format("%-15s", "No Of Items : "));
                    // The count is taken from the detail cursor before the loop moves through it.
                    printTxt.append(crItemReport.getCount() + "\n");
                    printTxt.append(String.format("%-4s", "Sln"));
                    printTxt.append(String.format("%-30s", "ItemName"));
                    printTxt.append(String.format("%7s", "Qty"));
                    printTxt.append(String.format("%7s", "Unit") + "\n");
                    printTxt.append(seperator);
                    int sln = 0;
                    while (sln < crItemReport.getCount()) {
                        crItemReport.moveToPosition(sln);
                        sln++;
                        printTxt.append(String.format("%-4s", "" + sln));
                        // Each item takes two lines. The first is a 4-column serial plus the name
                        // padded to 44. %-44s pads but does not cut, so longer names run past 48
                        // columns. The second line is 34 spaces, then 7 for quantity and 7 for
                        // unit.
                        printTxt.append(String.format("%-44s", crItemReport.getString(1)) + "\n");
                        printTxt.append(String.format("%34s", ""));
                        printTxt.append(String.format("%7s", MRApplication.decimal.format(crItemReport.getDouble(2))));
                        printTxt.append(String.format("%7s", crItemReport.getString(4).trim()) + "\n");
                    }
                    printTxt.append(seperator);
                    crItemReport.close();
                    // Narration has no trailing newline, so the printed-on line starts with its
                    // own newline.
                    if (dbUtils.K1() && crHeader.getString(4).trim().length() > 0) {
                        printTxt.append("\n");
                        printTxt.append("Narration : " + crHeader.getString(4).trim());
                    }
                    if (dbUtils.e2()) {
                        printTxt.append("\n");
                        printTxt.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crHeader.close();
            }
            forcheck.append(printTxt);
            printTxt.delete(0, printTxt.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Same layout as the stock request. The title comes from TransferType, and some types swap in
     * the damaged quantity.
     */
    private boolean creatStockTransferData() {
        Cursor crItemReport, crHeader;
        StringBuilder printTxt = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Adds column 5 TransferType, which also picks the title and rows, and column 6, the
            // destination godown.
            crHeader = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                            + "fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            // Columns 5 DQty and 7 DUnit are used only for damage and replace transfers.
            crItemReport = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit  from StockTransferDetails where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crHeader != null) {
                if (crHeader.getCount() > 0) {
                    printTxt.delete(0, printTxt.length());
                    crCompany.moveToPosition(0);
                    crHeader.moveToPosition(0);
                    printTxt.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printTxt.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String city = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        city = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (city.trim().length() > 0)
                            city += "," + crCompany.getString(18).trim();
                        else
                            city = crCompany.getString(18).trim();
                    }
                    if (city.trim().length() > 0)
                        printTxt.append(StringUtils.center(city, 48) + "\n");
                    String phoneMobile = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        phoneMobile = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (phoneMobile.trim().length() > 0)
                            phoneMobile += "," + crCompany.getString(9).trim();
                        else
                            phoneMobile = crCompany.getString(9).trim();
                    }
                    if (phoneMobile.trim().length() > 0)
                        printTxt.append(StringUtils.center(phoneMobile, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        printTxt.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printTxt.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    printTxt.append("\n");
                    // The title is "STOCK " followed by the trimmed TransferType, such as "STOCK
                    // UNLOAD".
                    printTxt.append(StringUtils.center("STOCK " + crHeader.getString(5).trim(), 48) + "\n");
                    printTxt.append(seperator);
                    printTxt.append("NO." + crHeader.getString(0) + "\n");
                    printTxt.append(String.format("%-24s", "DATE " + crHeader.getString(1)));
                    printTxt.append(String.format("%24s", "TIME " + crHeader.getString(2)) + "\n");
                    printTxt.append(seperator);
                    printTxt.append(String.format("%-10s", "Godwon : "));
                    printTxt.append(crHeader.getString(3) + "\n");
                    // The comparison is exact and case-sensitive after trimming. Only these three
                    // spellings hide the destination godown line.
                    if (!crHeader.getString(5).trim().equals("UNLOAD")
                            && !crHeader.getString(5).trim().equals("DAMAGETRANSFER")
                            && !crHeader.getString(5).trim().equals("REPLACE")) {
                        printTxt.append(String.format("%-10s", "To Godown : "));
                        printTxt.append(crHeader.getString(6) + "\n");
                    }
                    printTxt.append(String.format("%-15s", "No Of Items : "));
                    printTxt.append(crItemReport.getCount() + "\n");
                    printTxt.append(String.format("%-4s", "Sln"));
                    printTxt.append(String.format("%-30s", "ItemName"));
                    printTxt.append(String.format("%7s", "Qty"));
                    printTxt.append(String.format("%7s", "Unit") + "\n");
                    printTxt.append(seperator);
                    int sln = 0;
                    while (sln < crItemReport.getCount()) {
                        crItemReport.moveToPosition(sln);
                        sln++;
                        printTxt.append(String.format("%-4s", "" + sln));
                        printTxt.append(String.format("%-44s", crItemReport.getString(1)) + "\n");
                        printTxt.append(String.format("%34s", ""));
                        // Damage transfers and replacements print the damaged quantity and unit
                        if (crHeader.getString(5).trim().equals("DAMAGETRANSFER")
                                || crHeader.getString(5).trim().equals("REPLACE")) {
                            printTxt.append(String.format("%7s", MRApplication.decimal.format(crItemReport.getDouble(5))));
                            printTxt.append(String.format("%7s", crItemReport.getString(7).trim()) + "\n");
                        } else {
                            printTxt.append(String.format("%7s", MRApplication.decimal.format(crItemReport.getDouble(2))));
                            printTxt.append(String.format("%7s", crItemReport.getString(4).trim()) + "\n");
                        }
                    }
                    printTxt.append(seperator);
                    crItemReport.close();
                    if (dbUtils.K1() && crHeader.getString(4).trim().length() > 0) {
                        printTxt.append("\n");
                        printTxt.append("Narration : " + crHeader.getString(4).trim());
                    }
                    if (dbUtils.e2()) {
                        printTxt.append("\n");
                        printTxt.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crHeader.close();
            }
            forcheck.append(printTxt);
            printTxt.delete(0, printTxt.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
