package com.velletec.pos.sale.printers.iprintmarveldemo;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Activity that builds plain-text reports into forcheck. Each builder appends its text only after
 * it finishes without an exception. The literal marker "<0x0A>" ends a printed line, and field
 * widths are counted in character columns.
 */
public class BluetoothChat extends BaseActivity implements
        View.OnClickListener {
    /**
     * _id of the StockRequestMaster or StockTransferMaster row to print. It is bound to both the
     * master and the detail query.
     */
    private int ID;
    /**
     * Accumulates report text across calls and is appended to, never cleared, here, so it must be
     * created before any builder runs.
     */
    private StringBuilder forcheck;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    /**
     * Appended between report sections as the divider.
     */
    private String seperator = "";
    /**
     * Company row read by every builder at position 0 through column 39. A null in any column the
     * header trims throws, and the builder then returns false.
     */
    private Cursor crCompany = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Number of decimals for money values such as rate, stock value and total.
     */
    private int currencyNOD;

    /**
     * Builds the item stock report. The extras default to godown view, summary layout and
     * not-only-available stock when absent. Returns false, leaving forcheck unchanged, if any step
     * throws.
     */
    private boolean creatStockItemData() {
        StringBuilder sb = new StringBuilder();
        try {
            boolean Godown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean summary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean availableStocks = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String Filter = getIntent().getStringExtra("FILTER");
            String strRateColumn = "ifnull(im.ClosingRate,0)";
            String strGodownQty = "ifnull(ims.CLQty,0)";
            String strStockFilter =" and ims.CLQty>0 ";
            // By default only rows with positive closing quantity are listed. With L1 set and
            // AVAILABLESTOCK false, the filter is dropped so zero-stock items are listed too.
            if (dbUtils.L1() && !availableStocks) {
                strStockFilter ="";
            }
            // Outside godown view the quantity column and its positive-stock filter switch to
            // MLSTKQty, with M1 as the flag that can drop the filter.
            if (!Godown) {
                strGodownQty = "ifnull(ims.MLSTKQty,0)";
                strStockFilter = " and ims.MLSTKQty>0 ";
                if (dbUtils.M1() && !availableStocks) {
                    strStockFilter = "";
                }
            }
            // With J2 set, the rate is LocalLed when it is positive, otherwise SalesRate.
            if (dbUtils.J2()) {
                strRateColumn = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            // godown is tested in the LEFT JOIN, so items with no stock row still join with
            // quantities defaulted to 0. The stock filter sits in WHERE, though, and removes them
            // again while it is non-empty. Column indexes used below: 2 name, 3 unit, 4 to 8 stock
            // movements, 9 selected quantity, 10 DQty, 11 item decimals (default 3), 12 rate.
            // Filter is placed inside %...%, so any % or _ it holds also act as LIKE wildcards.
            Cursor crItems = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+strGodownQty+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+strRateColumn+" FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=?  AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+ strStockFilter +"  ORDER BY im.ItemName", new String[]{dbUtils.C0(), dbUtils.T(), "%" + Filter + "%", "%" + Filter + "%"});
            // Uses the same joins and filters as the row query, so the total covers exactly the
            // listed items.
            Cursor crItemsSum = MRApplication.db.rawQuery("SELECT SUM("+strGodownQty+"*"+ strRateColumn +") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+ strStockFilter +"  ORDER BY im.ItemName", new String[]{dbUtils.C0(), dbUtils.T(), "%" + Filter + "%", "%" + Filter + "%"});
            // With no matching items nothing is appended, but the method still returns true.
            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "<0x0A>");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "<0x0A>");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "<0x0A>");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "<0x0A>");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    String strAdress = "";
                    // Columns 16 and 18 are joined with a comma, skipping empty ones: "A" and "B"
                    // give "A,B", and only "B" gives "B".
                    if (crCompany.getString(16).trim().length() > 0)
                        strAdress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(18).trim();
                        else
                            strAdress = crCompany.getString(18).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    strAdress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strAdress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(9).trim();
                        else
                            strAdress = crCompany.getString(9).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "<0x0A>");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "<0x0A>");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                    sb.append("<0x0A>");
                    sb.append("ITEM REPORT<0x0A>");
                    sb.append(seperator);
                    // In godown view the name shown is the same C0 value bound to godown=? in the
                    // queries.
                    sb.append("Godown : " + (Godown ? dbUtils.C0() : "Main Location") + "<0x0A>");
                    // Padded to 48 columns with no line end, so the next text starts after a full
                    // 48-column segment.
                    sb.append(String.format("%-48s", "DATE TIME : " + dbUtils.d0()));
                    if (Filter.trim().length() > 0)
                        sb.append("Contains : " + Filter + "<0x0A>");
                    sb.append(seperator);
                    // Widths 5+35+8 make one 48-column segment.
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-35s", "ItemName"));
                    sb.append(String.format("%8s", "Unit"));
                    // Movement columns appear only in godown view without summary. Each group of
                    // six 8-wide columns is 48.
                    if (Godown && !summary) {
                        sb.append(String.format("%8s", "O.STK"));
                        sb.append(String.format("%8s", "S.IN"));
                        sb.append(String.format("%8s", "S.OUT"));
                        sb.append(String.format("%8s", "SALES"));
                        sb.append(String.format("%8s", "S.RT"));
                        sb.append(String.format("%8s", "D.STK") + "<0x0A>");
                        // W0 adds rate and value. 8+12+12+16 is again 48. The same flag also adds
                        // the total line below.
                        if (dbUtils.W0()) {
                            sb.append(String.format("%8s", ""));
                            sb.append(String.format("%12s", "C.STK"));
                            sb.append(String.format("%12s", "RATE"));
                            sb.append(String.format("%16s", "C.VALUE"));
                        } else
                            sb.append(String.format("%48s", "C.STK") + "<0x0A>");
                    } else {
                        // Summary and non-godown layouts show only closing stock, right-aligned in
                        // a 48-column segment.
                        sb.append(String.format("%48s", "C.STK"));
                    }
                    sb.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        sb.append(String.format("%-5s", (i + 1) + ""));
                        sb.append(String.format("%-35s", crItems.getString(2)));
                        sb.append(String.format("%8s", crItems.getString(3)));
                        if (Godown && !summary) {
                            // Quantities use each item's own decimal count. With 3, a quantity of
                            // 2.5 prints "2.500".
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(4))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(5))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(7))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(6))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(8))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(10))));
                            if (dbUtils.W0()) {
                                sb.append(String.format("%8s", ""));
                                sb.append(String.format("%12s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))));
                                sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItems.getDouble(12))));
                                // Value is closing quantity times rate at currency decimals. For
                                // example, 4 × 12.5 with 2 decimals gives "50.00".
                                sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", (crItems.getDouble(9) * crItems.getDouble(12)))));
                                sb.append(seperator);
                            } else {
                                sb.append(String.format("%48s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))) + "<0x0A>");
                                sb.append(seperator);
                            }
                        } else {
                            sb.append(String.format("%48s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))));
                            sb.append(seperator);
                        }
                    }
                    if (dbUtils.W0()) {
                        crItemsSum.moveToPosition(0);
                        // 10+38 = 48 columns.
                        sb.append(String.format("%-10s", "Total"));
                        sb.append(String.format("%38s", String.format("%." + currencyNOD + "f", crItemsSum.getDouble(0))) + "<0x0A>");
                    }
                }
                crItems.close();
            }

            // Appended only here, so text built before an exception never reaches forcheck.
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds the stock request printout for voucher ID. The detail rows are selected by MID alone.
     */
    private boolean creatStockRequestData() {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor crPrinter = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crPrinterItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crPrinter != null) {
                if (crPrinter.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crPrinter.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "<0x0A>");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "<0x0A>");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "<0x0A>");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "<0x0A>");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    String strAdress = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strAdress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(18).trim();
                        else
                            strAdress = crCompany.getString(18).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    strAdress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strAdress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(9).trim();
                        else
                            strAdress = crCompany.getString(9).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "<0x0A>");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "<0x0A>");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                    sb.append("<0x0A>");
                    sb.append("STOCK REQUEST<0x0A>");
                    sb.append(seperator);
                    sb.append("NO." + crPrinter.getString(0) + "<0x0A>");
                    // The date and time halves are 21 columns each, 42 in total.
                    sb.append(String.format("%-21s", "DATE " + crPrinter.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crPrinter.getString(2)) + "<0x0A>");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(crPrinter.getString(3) + "<0x0A>");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    // The item count is taken from the detail cursor before its rows are read.
                    sb.append(crPrinterItems.getCount() + "<0x0A>");
                    sb.append(seperator);
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-26s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "<0x0A>");
                    sb.append(seperator);
                    for (int i = 0; i < crPrinterItems.getCount(); i++) {
                        crPrinterItems.moveToPosition(i);
                        sb.append(String.format("%-4s", (i + 1) + ""));
                        sb.append(String.format("%-44s", crPrinterItems.getString(1)));
                        sb.append(String.format("%30s", ""));
                        sb.append(String.format("%7s", MRApplication.decimal.format(crPrinterItems.getDouble(2))));
                        sb.append(String.format("%5s", crPrinterItems.getString(4).trim()) + "<0x0A>");
                    }
                    sb.append(seperator);
                    crPrinterItems.close();
                    // Narration is printed only when K1 is set and the narration is not blank. It
                    // has no line end of its own.
                    if (dbUtils.K1() && crPrinter.getString(4).trim().length() > 0) {
                        sb.append("<0x0A>");
                        sb.append("Narration : " + crPrinter.getString(4).trim());
                    }
                    // The timestamp comes from the device clock at build time, not from the
                    // voucher.
                    if (dbUtils.e2()) {
                        sb.append("<0x0A>");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
                    }
                }
                crPrinter.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds the stock transfer printout. The title, the destination line and the quantity columns
     * all depend on TransferType (column 5).
     */
    private boolean creatStockTransferData() {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor crPrinter = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crPrinterItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crPrinter != null) {
                if (crPrinter.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crPrinter.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "<0x0A>");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "<0x0A>");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "<0x0A>");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "<0x0A>");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    String strAdress = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strAdress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(18).trim();
                        else
                            strAdress = crCompany.getString(18).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    strAdress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strAdress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(9).trim();
                        else
                            strAdress = crCompany.getString(9).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "<0x0A>");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "<0x0A>");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                    sb.append("<0x0A>");
                    // The title is "STOCK " followed by the transfer type, for example "STOCK
                    // UNLOAD".
                    sb.append("STOCK " + crPrinter.getString(5).trim() + "<0x0A>");
                    sb.append(seperator);
                    sb.append("NO." + crPrinter.getString(0) + "<0x0A>");
                    sb.append(String.format("%-21s", "DATE " + crPrinter.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crPrinter.getString(2)) + "<0x0A>");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(crPrinter.getString(3) + "<0x0A>");
                    // The destination godown (column 6) is left out for UNLOAD, DAMAGETRANSFER and
                    // REPLACE. The match is case-sensitive after trimming.
                    if (!crPrinter.getString(5).trim().equals("UNLOAD") && !crPrinter.getString(5).trim().equals("DAMAGETRANSFER") && !crPrinter.getString(5).trim().equals("REPLACE")) {
                        sb.append(String.format("%-10s", "To Godown : "));
                        sb.append(crPrinter.getString(6) + "<0x0A>");
                    }
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crPrinterItems.getCount() + "<0x0A>");
                    sb.append(seperator);
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-26s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "<0x0A>");
                    sb.append(seperator);
                    for (int i = 0; i < crPrinterItems.getCount(); i++) {
                        crPrinterItems.moveToPosition(i);
                        sb.append(String.format("%-4s", (i + 1) + ""));
                        sb.append(String.format("%-44s", crPrinterItems.getString(1)));
                        sb.append(String.format("%30s", ""));
                        // DAMAGETRANSFER and REPLACE print DQty with DUnit (columns 5 and 7). All
                        // other types print Qty with Unit (columns 2 and 4).
                        if (!crPrinter.getString(5).trim().equals("DAMAGETRANSFER") && !crPrinter.getString(5).trim().equals("REPLACE")) {
                            sb.append(String.format("%7s", MRApplication.decimal.format(crPrinterItems.getDouble(2))));
                            sb.append(String.format("%5s", crPrinterItems.getString(4).trim()) + "<0x0A>");
                        } else {
                            sb.append(String.format("%7s", MRApplication.decimal.format(crPrinterItems.getDouble(5))));
                            sb.append(String.format("%5s", crPrinterItems.getString(7).trim()) + "<0x0A>");
                        }
                    }
                    sb.append(seperator);
                    crPrinterItems.close();
                    if (dbUtils.K1() && crPrinter.getString(4).trim().length() > 0) {
                        sb.append("<0x0A>");
                        sb.append("Narration : " + crPrinter.getString(4).trim());
                    }
                    if (dbUtils.e2()) {
                        sb.append("<0x0A>");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
                    }
                }
                crPrinter.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Asks the user for 300 seconds of discoverability, but only when the adapter is not already
     * connectable and discoverable. mBluetoothAdapter must be non-null.
     */
    private void ensureDiscoverable() {
        Log.d("BluetoothChat", "ensure discoverable");
        if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(
                    BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

}
