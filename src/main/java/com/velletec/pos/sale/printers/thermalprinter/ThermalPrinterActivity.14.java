package com.velletec.pos.sale.printers.thermalprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds plain-text printouts for a 48-character-wide thermal printer. Each creat method clears
 * forcheck first and refills it only after the whole text is built. On an exception the method
 * returns false with forcheck left empty and the message shown in tvMessage.
 */
public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {
    private int ID;
    private TextView tvMessage;

    private Cursor crCompany = null;

    private ApplicationPermissions permissions;

    /**
     * Decimal places for the rate, value and total columns. Quantities use each item's own MUNOD
     * instead.
     */
    private int currencyNOD = 2;

    private String seperator = "";
    /**
     * Holds the text of the last report built. It is cleared at the start of every builder, so a
     * failed or empty run never leaves an earlier report behind.
     */
    private StringBuilder forcheck = new StringBuilder();

    /**
     * Item stock report. Intent extras default to ISGODOWN true, ISGODOWNSUMMARY true and
     * AVAILABLESTOCK false. FILTER is expected to be non-null, because it is trimmed when the
     * header is printed. Returns true even when no item matches, with forcheck left empty.
     */
    private boolean creatStockItemData() {
        StringBuilder Strbuld = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            Cursor dt;
            boolean ISGODOWN = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean ISGODOWNSUMMARY = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean AVAILABLESTOCK = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String FILTER = getIntent().getStringExtra("FILTER");

            String FLT = "";
            String RATE = "ifnull(im.ClosingRate,0)";
            String strStock = "ifnull(ims.CLQty,0)";
            // When dbUtils.L1() is true, only the AVAILABLESTOCK extra turns on the
            // positive-closing-stock condition. Otherwise the condition always applies.
            if (dbUtils.L1()) {
                if (AVAILABLESTOCK) {
                    FLT = " and ims.CLQty>0 ";
                }
            } else {
                FLT = " and ims.CLQty>0 ";
            }
            // The main location reads MLSTKQty instead of CLQty. Under the same rule keyed on
            // dbUtils.M1(), an MLSTKQty condition replaces the CLQty one rather than adding to it.
            if (!ISGODOWN) {
                strStock = "ifnull(ims.MLSTKQty,0)";
                if (dbUtils.M1()) {
                    if (AVAILABLESTOCK) {
                        FLT = " and ims.MLSTKQty>0 ";
                    }
                } else {
                    FLT = " and ims.MLSTKQty>0 ";
                }
            }

            // With dbUtils.J2(), LocalLed is used as the rate when it is above zero, and SalesRate
            // otherwise. For example, LocalLed 0 and SalesRate 12.5 give 12.5. Without J2() the
            // rate is ClosingRate.
            if (dbUtils.J2())
                RATE = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";

            // The printing code reads these columns by position: 2 name, 3 unit, 4 opening, 5
            // stock in, 6 SQty, 7 SRQty, 8 STOUT, 9 stock, 10 DQty, 11 decimals (3 when null) and
            // 12 rate. Inserting or reordering columns shifts every index below.
            String strQuery = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),";
            strQuery = strQuery + "ifnull(ims.STOUT,0)," + strStock + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + RATE + " FROM ItemMaster im";
            // The godown test sits in the ON clause, so items with no stock row for that godown
            // still appear, with zero quantities. An active FLT condition in WHERE drops them,
            // because their ims columns are null.
            strQuery = strQuery + " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE ";
            strQuery = strQuery + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + FLT + " ";
            strQuery = strQuery + " ORDER BY im.ItemName";
            // The bind values follow the placeholder order: godown, company, then the same
            // contains-pattern for name and code. An empty FILTER gives '%%', which matches every
            // non-null name or code.
            dt = MRApplication.db.rawQuery(strQuery, new String[]{dbUtils.C0(), dbUtils.T(), "%" + FILTER + "%", "%" + FILTER + "%"});

            Cursor crSummary;
            // Uses the same join and filters as the list, so the total covers exactly the printed
            // rows. For example, 4 × 12.50 plus 2 × 3.00 totals 56.00.
            String strSummary = "SELECT SUM(" + strStock + "*" + RATE + ") FROM ItemMaster im";
            strSummary = strSummary + " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE ";
            strSummary = strSummary + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + FLT + " ";
            strSummary = strSummary + " ORDER BY im.ItemName";
            crSummary = MRApplication.db.rawQuery(strSummary, new String[]{dbUtils.C0(), dbUtils.T(), "%" + FILTER + "%", "%" + FILTER + "%"});

            if (dt != null) {
                if (dt.getCount() > 0) {
                    Strbuld.delete(0, Strbuld.length());

                    // crCompany must already be opened with at least one row before any builder
                    // runs. It starts out null.
                    crCompany.moveToPosition(0);
                    // Lines are centred to the 48-character paper width used throughout.
                    Strbuld.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        Strbuld.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    // Joins columns 16 and 18 with a comma and skips blank parts. For example, "A"
                    // and "B" give "A,B", and only "B" gives "B".
                    String Addline = "";
                    if (crCompany.getString(16).trim().length() > 0) Addline = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(18).trim();
                        else
                            Addline = crCompany.getString(18).trim();
                    }
                    if (Addline.trim().length() > 0) Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    Addline = "";
                    if (crCompany.getString(8).trim().length() > 0) Addline = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(9).trim();
                        else
                            Addline = crCompany.getString(9).trim();
                    }
                    if (Addline.trim().length() > 0)
                        Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    // Column 12 is prefixed "GSTIN " when permissions.gstTax is 1, and "TRN "
                    // otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        Strbuld.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        Strbuld.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    Strbuld.append("\n");
                    Strbuld.append(StringUtils.center("ITEM REPORT", 48) + "\n");
                    Strbuld.append(seperator);
                    // Shows dbUtils.C0(), the value bound as the godown, for godown reports, and
                    // "Main Location" otherwise.
                    Strbuld.append("Godown : " + (ISGODOWN ? dbUtils.C0() : "Main Location") + "\n");
                    Strbuld.append(String.format("%-48s", "DATE TIME : " + dbUtils.d0()) + "\n");
                    if (FILTER.trim().length() > 0)
                        Strbuld.append("Contains : " + FILTER + "\n");
                    Strbuld.append(seperator);
                    // The column widths add up to the paper width: 5 + 35 + 8, then 8 × 6, then 8
                    // + 12 + 12 + 16.
                    Strbuld.append(String.format("%-5s", "Sln"));
                    Strbuld.append(String.format("%-35s", "ItemName"));
                    Strbuld.append(String.format("%8s", "Unit") + "\n");
                    if (ISGODOWN) {
                        if (!ISGODOWNSUMMARY) {
                            Strbuld.append(String.format("%8s", "O.STK"));
                            Strbuld.append(String.format("%8s", "S.IN"));
                            Strbuld.append(String.format("%8s", "S.OUT"));
                            Strbuld.append(String.format("%8s", "SALES"));
                            Strbuld.append(String.format("%8s", "S.RT"));
                            Strbuld.append(String.format("%8s", "D.STK") + "\n");
                            if (dbUtils.W0()) {
                                Strbuld.append(String.format("%8s", ""));
                                Strbuld.append(String.format("%12s", "C.STK"));
                                Strbuld.append(String.format("%12s", "RATE"));
                                Strbuld.append(String.format("%16s", "C.VALUE") + "\n");
                            } else {
                                Strbuld.append(String.format("%48s", "C.STK") + "\n");
                            }
                        } else {
                            Strbuld.append(String.format("%48s", "C.STK") + "\n");
                        }
                    } else {
                        Strbuld.append(String.format("%48s", "C.STK") + "\n");
                    }
                    Strbuld.append(seperator);
                    for (int c = 0; c < dt.getCount(); c++) {
                        dt.moveToPosition(c);
                        Strbuld.append(String.format("%-5s", "" + (c + 1)));
                        // %-35s pads but does not truncate, so a longer name pushes the unit past
                        // column 48.
                        Strbuld.append(String.format("%-35s", dt.getString(2)));
                        Strbuld.append(String.format("%8s", dt.getString(3)) + "\n");
                        if (ISGODOWN) {
                            if (!ISGODOWNSUMMARY) {
                                // Quantities use the item's MUNOD precision. For example, MUNOD 2
                                // prints 5.0 as "5.00", right-aligned in 8.
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(4))));
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(5))));
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(7))));
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(6))));
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(8))));
                                Strbuld.append(String.format("%8s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(10))) + "\n");
                                if (dbUtils.W0()) {
                                    Strbuld.append(String.format("%8s", ""));
                                    Strbuld.append(String.format("%12s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(9))));
                                    Strbuld.append(String.format("%12s", String.format("%." + currencyNOD + "f", dt.getDouble(12))));
                                    // The value is stock × rate at currencyNOD decimals. For
                                    // example, 4 × 12.5 prints "50.00".
                                    Strbuld.append(String.format("%16s", String.format("%." + currencyNOD + "f", dt.getDouble(9) * dt.getDouble(12))) + "\n");
                                    Strbuld.append(seperator);
                                } else {
                                    Strbuld.append(String.format("%48s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(9))) + "\n");
                                    Strbuld.append(seperator);
                                }
                            } else {
                                Strbuld.append(String.format("%48s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(9))) + "\n");
                                Strbuld.append(seperator);
                            }
                        } else {
                            Strbuld.append(String.format("%48s", String.format("%." + dt.getInt(11) + "f", dt.getDouble(9))) + "\n");
                            Strbuld.append(seperator);
                        }
                    }
                    // The total is printed under the same dbUtils.W0() condition that adds the
                    // rate and value columns.
                    if (dbUtils.W0()) {
                        crSummary.moveToPosition(0);
                        Strbuld.append(String.format("%-10s", "Total"));
                        Strbuld.append(String.format("%32s", String.format("%." + currencyNOD + "f", crSummary.getDouble(0))) + "\n");
                    }
                }
                dt.close();
            }
            forcheck.append(Strbuld);
            Strbuld.delete(0, Strbuld.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Stock request slip for voucher ID. The header is matched on ID and company, and the detail
     * lines on MID only.
     */
    private boolean creatStockRequestData() {
        StringBuilder Strbuld = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // VoucherDate is split into dd-mm-yyyy and HH:MM text for the header.
            Cursor dt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (dt != null) {
                if (dt.getCount() > 0) {
                    Strbuld.delete(0, Strbuld.length());

                    // Only the first header row is used.
                    crCompany.moveToPosition(0);dt.moveToPosition(0);

                    Strbuld.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        Strbuld.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String Addline = "";
                    if (crCompany.getString(16).trim().length() > 0) Addline = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(18).trim();
                        else
                            Addline = crCompany.getString(18).trim();
                    }
                    if (Addline.trim().length() > 0) Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    Addline = "";
                    if (crCompany.getString(8).trim().length() > 0) Addline = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(9).trim();
                        else
                            Addline = crCompany.getString(9).trim();
                    }
                    if (Addline.trim().length() > 0)
                        Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        Strbuld.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        Strbuld.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    Strbuld.append("\n");
                    Strbuld.append(StringUtils.center("STOCK REQUEST", 48) + "\n");
                    Strbuld.append(seperator);
                    Strbuld.append("NO." + dt.getString(0) + "\n");
                    // Date is left-aligned and time right-aligned, each in half of the 48 columns.
                    Strbuld.append(String.format("%-24s", "DATE " + dt.getString(1)));
                    Strbuld.append(String.format("%24s", "TIME " + dt.getString(2)) + "\n");

                    Strbuld.append(seperator);
                    Strbuld.append(String.format("%-10s", "Godwon : "));
                    Strbuld.append(dt.getString(3) + "\n");

                    Strbuld.append(String.format("%-15s", "No Of Items : "));
                    Strbuld.append(crItems.getCount() + "\n");

                    // The header is 4 + 30 + 7 + 7 = 48. Each item then takes two lines: the name
                    // on one, and quantity and unit on the next, indented 34 so they sit under the
                    // Qty and Unit headings.
                    Strbuld.append(String.format("%-4s", "Sln"));
                    Strbuld.append(String.format("%-30s", "ItemName"));
                    Strbuld.append(String.format("%7s", "Qty"));
                    Strbuld.append(String.format("%7s", "Unit") + "\n");
                    Strbuld.append(seperator);

                    for (int c = 0; c < crItems.getCount(); c++) {
                        crItems.moveToPosition(c);
                        Strbuld.append(String.format("%-4s", "" + (c + 1)));
                        Strbuld.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        Strbuld.append(String.format("%34s", ""));
                        Strbuld.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        Strbuld.append(String.format("%7s", crItems.getString(4).trim()) + "\n");
                    }
                    Strbuld.append(seperator);
                    crItems.close();
                    // The narration line has no trailing newline. The "Printed on" line supplies
                    // its own leading one.
                    if (dbUtils.K1() && dt.getString(4).trim().length() > 0)
                    {
                        Strbuld.append("\n");
                        Strbuld.append("Narration : " + dt.getString(4).trim());
                    }

                    if (dbUtils.e2())
                        Strbuld.append(("\n") + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
                dt.close();
            }
            forcheck.append(Strbuld);
            Strbuld.delete(0, Strbuld.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Stock transfer slip for voucher ID. TransferType (column 5) supplies the title and decides
     * which quantity columns and lines are printed.
     */
    private boolean creatStockTransferData() {
        StringBuilder Strbuld = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            Cursor dt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // Columns 5 (DQty) and 7 (DUnit) are read only for damage transfers and replacements.
            // Other types use 2 (Qty) and 4 (Unit).
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit  from StockTransferDetails where MID=?", new String[]{String.valueOf(ID)});

            if (dt != null) {
                if (dt.getCount() > 0) {
                    Strbuld.delete(0, Strbuld.length());

                    crCompany.moveToPosition(0);dt.moveToPosition(0);

                    Strbuld.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        Strbuld.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String Addline = "";
                    if (crCompany.getString(16).trim().length() > 0) Addline = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(18).trim();
                        else
                            Addline = crCompany.getString(18).trim();
                    }
                    if (Addline.trim().length() > 0)
                        Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    Addline = "";
                    if (crCompany.getString(8).trim().length() > 0) Addline = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Addline.trim().length() > 0)
                            Addline = Addline + "," + crCompany.getString(9).trim();
                        else
                            Addline = crCompany.getString(9).trim();
                    }
                    if (Addline.trim().length() > 0)
                        Strbuld.append(StringUtils.center(Addline, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        Strbuld.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        Strbuld.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        Strbuld.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    Strbuld.append("\n");
                    Strbuld.append(StringUtils.center("STOCK " + dt.getString(5).trim(), 48) + "\n");
                    Strbuld.append(seperator);
                    Strbuld.append("NO." + dt.getString(0) + "\n");
                    Strbuld.append(String.format("%-24s", "DATE " + dt.getString(1)));
                    Strbuld.append(String.format("%24s", "TIME " + dt.getString(2)) + "\n");

                    Strbuld.append(seperator);
                    Strbuld.append(String.format("%-10s", "Godwon : "));
                    Strbuld.append(dt.getString(3) + "\n");
                    // UNLOAD, DAMAGETRANSFER and REPLACE print no destination. The match is exact
                    // and case-sensitive after trimming.
                    if (!dt.getString(5).trim().equals("UNLOAD") && !dt.getString(5).trim().equals("DAMAGETRANSFER") && !dt.getString(5).trim().equals("REPLACE")) {
                        Strbuld.append(String.format("%-10s", "To Godown : "));
                        Strbuld.append(dt.getString(6) + "\n");
                    }
                    Strbuld.append(String.format("%-15s", "No Of Items : "));
                    Strbuld.append(crItems.getCount() + "\n");
                    Strbuld.append(String.format("%-4s", "Sln"));
                    Strbuld.append(String.format("%-30s", "ItemName"));
                    Strbuld.append(String.format("%7s", "Qty"));
                    Strbuld.append(String.format("%7s", "Unit") + "\n");
                    Strbuld.append(seperator);

                    for (int c = 0; c < crItems.getCount(); c++) {
                        crItems.moveToPosition(c);
                        Strbuld.append(String.format("%-4s", "" + (c + 1)));
                        Strbuld.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        Strbuld.append(String.format("%34s", ""));
                        // Damage transfers and replacements print the damaged quantity and unit
                        if (dt.getString(5).trim().equals("DAMAGETRANSFER") || dt.getString(5).trim().equals("REPLACE")) {
                            Strbuld.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(5))));
                            Strbuld.append(String.format("%7s", crItems.getString(7).trim()) + "\n");
                        } else {
                            Strbuld.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                            Strbuld.append(String.format("%7s", crItems.getString(4).trim()) + "\n");
                        }
                    }
                    Strbuld.append(seperator);
                    crItems.close();

                    if (dbUtils.K1() && dt.getString(4).trim().length() > 0)
                    {
                        Strbuld.append("\n");
                        Strbuld.append("Narration : " + dt.getString(4).trim());
                    }
                    if (dbUtils.e2())
                        Strbuld.append(("\n") + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
                dt.close();
            }
            forcheck.append(Strbuld);
            Strbuld.delete(0, Strbuld.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
