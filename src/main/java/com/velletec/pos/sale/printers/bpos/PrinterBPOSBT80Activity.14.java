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

public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {

    private int ID;
    private ThermalPrinter printer;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    /**
     * Appended as the divider between report sections. It is empty by default, so no divider lines
     * print unless it is set.
     */
    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * Decimal places used for rates, values and totals.
     */
    private int currencyNOD = 2;
    private Bitmap logoimg = null;

    /**
     * Prints a company header followed by the filtered stock list for a godown or the main
     * location. It returns true even when no item matches, in which case nothing is printed. On
     * any exception it shows the message in tvMessage and returns false.
     */
    private boolean creatStockItemData() {
        StringBuilder builder = new StringBuilder();
        try {
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean availableStockOnly = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String filter = getIntent().getStringExtra("FILTER");
            // Hides zero-stock rows unless the settings allow them for godowns and the caller did
            // not ask for available stock only.
            String filterValues = (dbUtils.showZeroStockInGodown() && !availableStockOnly) ? "" : " and ims.CLQty>0 ";
            String additionalQry1;
            String additionalQry2;
            // The main-location report reads MLSTKQty instead of CLQty. The filter is replaced
            // only when main location hides zero stock or available stock only is requested.
            // Otherwise the godown filter chosen above stays.
            if (!isGodown) {
                additionalQry1 = "ifnull(ims.MLSTKQty,0)";
                if (!dbUtils.showZeroStockInMainLocation() || availableStockOnly) {
                    filterValues = " and ims.MLSTKQty>0 ";
                }
            } else {
                additionalQry1 = "ifnull(ims.CLQty,0)";
            }
            // When this setting is on, the rate is LocalLed if it is positive and SalesRate
            // otherwise. When it is off, the rate is ClosingRate.
            if (dbUtils.useSalesRateForStockValue())
                additionalQry2 = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            else {
                additionalQry2 = "ifnull(im.ClosingRate,0)";
            }
            // Values are read back by column position: 2 name, 3 unit, 4 to 8 and 10 stock
            // movements, 9 closing quantity for the chosen location, 11 quantity decimals (3 when
            // MUNOD is null) and 12 rate. Adding or reordering selected columns shifts every index
            // used in the print loop.
            Cursor crItems = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"
                    + additionalQry1 + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + additionalQry2
                    + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
                    + filterValues + "  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + filter + "%", "%" + filter + "%"});
            // Uses the same join, filter and quantity-times-rate expressions as the item query, so
            // the printed total covers exactly the listed rows. It returns a single aggregate row,
            // so the ORDER BY does not change the result.
            Cursor valuesCursor = MRApplication.db.rawQuery("SELECT SUM(" + additionalQry1 + "*" + additionalQry2
                    + ") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
                    + filterValues + "  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + filter + "%", "%" + filter + "%"});
            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    builder.delete(0, builder.length());
                    // crCompany must already be open with at least one row. Header fields are
                    // taken by fixed column index, and getString(...).trim() throws on a null
                    // column. Any exception is caught below, so the report then fails as a whole.
                    crCompany.moveToPosition(0);
                    if (dbUtils.isPrintLogoEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            // The logo is sent with print() before the text is queued. A logo
                            // failure is only logged so that the text report still prints.
                            printer.addImage(logoimg, 1, 384).print();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The company name passes 8 and 16 as its last two arguments, while every
                    // other header line passes 0 and 0.
                    printer.addText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.addText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.addText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.addText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.addText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);
                    }
                    // filterValues is reused here as scratch text to join columns 16 and 18 with a
                    // comma, skipping blanks. For example, "A" and "B" give "A,B", and only "B"
                    // gives "B".
                    filterValues = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        filterValues = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (filterValues.trim().length() > 0)
                            filterValues = filterValues + "," + crCompany.getString(18).trim();
                        else
                            filterValues = crCompany.getString(18).trim();
                    }
                    if (filterValues.trim().length() > 0)
                        printer.addText(filterValues, 1, 0, 0).feedLines(1);
                    filterValues = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        filterValues = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (filterValues.trim().length() > 0)
                            filterValues = filterValues + "," + crCompany.getString(9).trim();
                        else
                            filterValues = crCompany.getString(9).trim();
                    }
                    if (filterValues.trim().length() > 0)
                        printer.addText(filterValues, 1, 0, 0).feedLines(1);
                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.addText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                    }
                    // The label is GSTIN when gstTax is 1 and TRN otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        printer.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);
                    // Column 39 is printed only when the EXCS permission is 1.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            printer.addText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                        }
                    }
                    builder.append("\n");
                    printer.addText("ITEM REPORT", 1, 0, 0).feedLines(1);
                    builder.append(seperator);
                    builder.append("Godown : " + (isGodown ? dbUtils.getGodown() : "Main Location") + "\n");
                    // Every report line is laid out for 48 characters, for example 5+35+8 or six
                    // columns of 8. String.format pads but never truncates, so a longer item name
                    // or unit widens that line.
                    builder.append(String.format("%-48s", "DATE TIME : " + dbUtils.getCurrentDateTime()) + "\n");
                    if (filter.trim().length() > 0)
                        builder.append("Contains : " + filter + "\n");
                    builder.append(seperator);
                    builder.append(String.format("%-5s", "Sln"));
                    builder.append(String.format("%-35s", "ItemName"));
                    builder.append(String.format("%8s", "Unit") + "\n");
                    if (isGodown && !isGodownSummary) {
                        builder.append(String.format("%8s", "O.STK"));
                        builder.append(String.format("%8s", "S.IN"));
                        builder.append(String.format("%8s", "S.OUT"));
                        builder.append(String.format("%8s", "SALES"));
                        builder.append(String.format("%8s", "S.RT"));
                        builder.append(String.format("%8s", "D.STK") + "\n");
                        if (dbUtils.isStockValueShown()) {
                            builder.append(String.format("%8s", ""));
                            builder.append(String.format("%12s", "C.STK"));
                            builder.append(String.format("%12s", "RATE"));
                            builder.append(String.format("%16s", "C.VALUE") + "\n");
                        } else {
                            builder.append(String.format("%48s", "C.STK") + "\n");
                        }
                    } else {
                        builder.append(String.format("%48s", "C.STK") + "\n");
                    }
                    builder.append(seperator);
                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        builder.append(String.format("%-5s", "" + (i + 1)));
                        builder.append(String.format("%-35s", crItems.getString(2)));
                        builder.append(String.format("%8s", crItems.getString(3)) + "\n");
                        if (isGodown && !isGodownSummary) {
                            // Quantities use each item's own decimal count from column 11, while
                            // rate and value use currencyNOD.
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(4))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(5))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(7))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(6))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(8))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(10))) + "\n");
                            if (dbUtils.isStockValueShown()) {
                                builder.append(String.format("%8s", ""));
                                builder.append(String.format("%12s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))));
                                builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItems.getDouble(12))));
                                // The row value is computed here from closing quantity times rate
                                // and rounded to currency decimals. For example, 2.5 units at 40
                                // with currencyNOD 2 prints "100.00".
                                builder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crItems.getDouble(9) * crItems.getDouble(12))) + "\n");
                                builder.append(seperator);
                            } else {
                                builder.append(String.format("%48s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))) + "\n");
                                builder.append(seperator);
                            }
                        } else {
                            builder.append(String.format("%48s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))) + "\n");
                            builder.append(seperator);
                        }
                    }
                    // The total comes from the SQL sum of unrounded products, so it can differ in
                    // the last digit from adding up the rounded row values. It is printed whenever
                    // stock value is enabled, including the summary layout where row values are
                    // not shown.
                    if (dbUtils.isStockValueShown()) {
                        valuesCursor.moveToPosition(0);
                        builder.append(String.format("%-10s", "Total"));
                        builder.append(String.format("%38s", String.format("%." + currencyNOD + "f", valuesCursor.getDouble(0))) + "\n");
                    }
                    // trim() drops the leading newline and any trailing padding. The body is sent
                    // with first argument 0, while header lines use 1.
                    printer.addText(builder.toString().trim(), 0, 0, 0).feedLines(1);
                    builder.delete(0, builder.length());
                }
                crItems.close();
            }
        } catch (Exception e) {
            // Cursors opened before the exception are not closed on this path.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints the stock request whose _id is ID, preceded by the company header. It returns true
     * without printing when no matching request exists for the current company. On any exception
     * it shows the message and returns false.
     */
    private boolean creatStockRequestData() {
        StringBuilder builder = new StringBuilder();
        try {
            // crName columns are 0 voucher number, 1 date as dd-mm-yyyy, 2 time as HH:MM, 3
            // fromGodown and 4 narration.
            Cursor crName = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{ID + "", dbUtils.getCompanyId()});
            // Detail rows are matched by MID only. Columns 1 name, 2 quantity and 4 unit are
            // printed.
            Cursor items = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{ID + ""});
            if (crName != null) {
                if (crName.getCount() > 0) {
                    builder.delete(0, builder.length());
                    crCompany.moveToPosition(0);
                    crName.moveToPosition(0);
                    if (dbUtils.isPrintLogoEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            printer.addImage(logoimg, 1, 384).print();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    printer.addText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.addText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.addText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.addText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.addText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);
                    }
                    String filterValues = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        filterValues = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (filterValues.trim().length() > 0)
                            filterValues = filterValues + "," + crCompany.getString(18).trim();
                        else
                            filterValues = crCompany.getString(18).trim();
                    }
                    if (filterValues.trim().length() > 0)
                        printer.addText(filterValues, 1, 0, 0).feedLines(1);
                    filterValues = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        filterValues = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (filterValues.trim().length() > 0)
                            filterValues = filterValues + "," + crCompany.getString(9).trim();
                        else
                            filterValues = crCompany.getString(9).trim();
                    }
                    if (filterValues.trim().length() > 0)
                        printer.addText(filterValues, 1, 0, 0).feedLines(1);
                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.addText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(12).trim().length() > 0)
                        printer.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            printer.addText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                        }
                    }
                    builder.append("\n");
                    printer.addText("STOCK REQUEST", 1, 0, 0).feedLines(1);
                    // The header text goes straight to the printer, so the builder is cleared
                    // before the body is built.
                    builder.delete(0, builder.length());
                    builder.append(seperator);
                    builder.append("NO." + crName.getString(0) + "\n");
                    builder.append(String.format("%-24s", "DATE " + crName.getString(1)));
                    builder.append(String.format("%24s", "TIME " + crName.getString(2)) + "\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s", "Godwon : "));
                    builder.append(crName.getString(3) + "\n");
                    builder.append(String.format("%-15s", "No Of Items : "));
                    builder.append(items.getCount() + "\n");

                    builder.append(String.format("%-4s", "Sln"));
                    builder.append(String.format("%-30s", "ItemName"));
                    builder.append(String.format("%7s", "Qty"));
                    builder.append(String.format("%7s", "Unit") + "\n");
                    builder.append(seperator);
                    for (int i = 0; i < items.getCount(); i++) {
                        items.moveToPosition(i);
                        builder.append(String.format("%-4s", "" + (i + 1)));
                        // The item name takes a full line. Quantity and unit follow on the next
                        // line after 34 spaces, so they line up under the Qty and Unit headers
                        // (4+30+7+7).
                        builder.append(String.format("%-44s", items.getString(1)) + "\n");
                        builder.append(String.format("%34s", ""));
                        // The quantity is formatted with the shared MRApplication.decimal
                        // formatter, not a per-item decimal count.
                        builder.append(String.format("%7s", MRApplication.decimal.format(items.getDouble(2))));
                        builder.append(String.format("%7s", items.getString(4).trim()) + "\n");
                    }
                    builder.append(seperator);
                    printer.addText(builder.toString().trim(), 0, 0, 0).feedLines(1);
                    builder.delete(0, builder.length());
                    // items is closed only when the request header row exists.
                    items.close();
                    // Narration and print time are added after the body only when their settings
                    // are enabled, and narration only when it is not blank.
                    if (dbUtils.isPrintNarrationEnabled() && crName.getString(4).trim().length() > 0) {
                        printer.feedLines(1)
                                .addText("Narration : " + crName.getString(4).trim(), 0, 0, 0)
                                .feedLines(1);
                    }
                    if (dbUtils.isPrintTimeEnabled()) {
                        printer.feedLines(1)
                                .addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()),
                                        0, 0, 0)
                                .feedLines(1);
                    }
                }
                crName.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
}
