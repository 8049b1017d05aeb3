package com.velletec.pos.sale.printers.gprinter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;
import escpos.EscPrinter;
import json.JsonConverter;

/**
 * Builds ESC/POS print jobs for a petty expense voucher and a petty expense report. Before either
 * builder runs, esc, crCompany, permissions, tvMessage and seperator must already be set, and
 * crCompany must hold at least one row.
 */
public class GprinterActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    private ApplicationPermissions permissions;
    private Cursor crCompany = null;
    private int ID;
    private EscPrinter esc = null;
    private Bitmap logoimg = null;
    private String seperator = "";
    private int currencyNOD = 2;

    /**
     * Prints one voucher, picked by ID, with its detail lines. Returns false only when an
     * exception is thrown; the exception text is then shown in tvMessage.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder printData = new StringBuilder();
        try {
            Cursor cr = null;
            cr = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM " +
                    "PettyExpenseMaster rm " +
                    " WHERE rm._id=?", new String[]{String.valueOf(ID)});
            // Detail rows are matched by VchID, the master row's _id, so both queries bind the
            // same ID.
            Cursor crChild = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    printData.delete(0, printData.length());
                    // Company header fields are read from row 0 by column index. If crCompany has
                    // no rows, getString throws and the method returns false.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    // Alignment for commands which prints data
                    esc.selectAlignment(EscPrinter.Alignment.CENTER);
                    // Check and print Logo
                    if (dbUtils.isLogoEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            esc.addBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLines((byte) 1);
                    }
                    // The company name is printed in font B with the second and third toggles on.
                    // The next call resets every mode to font A, so later lines do not inherit the
                    // header style.
                    esc.selectPrintModes(EscPrinter.FontType.FONTB, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.printAndLineFeed();
                    esc.selectPrintModes(EscPrinter.FontType.FONTA, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF);
                    // A NULL column makes getString return null and trim() throw, which fails the
                    // whole print. Empty company fields must therefore be stored as "" to be
                    // skipped.
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.addText(crCompany.getString(6));
                        esc.printAndLineFeed();
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.addText("PIN " + crCompany.getString(7));
                        esc.printAndLineFeed();
                    }
                    // Columns 16 and 18 share one line, joined by a comma only when both are
                    // non-blank. For example, "A" and "B" print as "A,B", and "" and "B" print as
                    // "B".
                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address = address + "," + crCompany.getString(18).trim();
                        } else {
                            address = crCompany.getString(18).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        esc.addText(address);
                        esc.printAndLineFeed();
                    }
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address = address + "," + crCompany.getString(9).trim();
                        } else {
                            address = crCompany.getString(9).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        esc.addText(address);
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.printAndLineFeed();
                    }
                    // The label for column 12 depends only on gstTax: 1 prints "GSTIN ", anything
                    // else prints "TRN ".
                    if (crCompany.getString(12).trim().length() > 0) {
                        String gsttrndata = "TRN ";
                        if (permissions.gstTax == 1) {
                            gsttrndata = "GSTIN ";
                        }
                        esc.addText(gsttrndata + crCompany.getString(12));
                        esc.printAndLineFeed();
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            esc.addText("EXCISE NO:" + crCompany.getString(39));
                            esc.printAndLineFeed();
                        }
                    }
                    esc.addText("PETTY EXPENSE");
                    esc.printAndLineFeed();
                    printData.delete(0, printData.length());
                    // The body is laid out with space padding, so it must be left aligned or the
                    // columns shift.
                    esc.selectAlignment(EscPrinter.Alignment.LEFT);
                    printData.append(seperator);
                    printData.append("NO." + cr.getString(0) + "\n");
                    // Date and time each take 24 characters, giving a 48-character line.
                    printData.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    printData.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    printData.append(seperator);
                    // The table columns are 24+8+8+8 = 48 characters. %s pads but never truncates,
                    // so a longer value pushes the rest of the row right.
                    printData.append(String.format("%-24s", "Particulars"));
                    printData.append(String.format("%8s", "F.Qty "));
                    printData.append(String.format("%8s", "Metr.R"));
                    printData.append(String.format("%8s", "Amount") + "\n");
                    printData.append(seperator);
                    if (crChild != null) {
                        for (int i = 0; i < crChild.getCount(); i++) {
                            crChild.moveToPosition(i);
                            printData.append(String.format("%-24s", crChild.getString(0)));
                            // Fuel quantity (column 3) comes before meter reading (column 2) to
                            // match the header order. The doubles print via their default text,
                            // for example "5.0".
                            printData.append(String.format("%8s", crChild.getDouble(3)));
                            printData.append(String.format("%8s", crChild.getDouble(2)));
                            // With currencyNOD = 2 the pattern becomes "%.2f", so 12.5 prints as
                            // "12.50" right-aligned in 8 characters.
                            printData.append(String.format("%8s", String.format("%." + currencyNOD + "f", crChild.getDouble(1))) + "\n");
                        }
                        crChild.close();
                        printData.append(seperator);
                    }
                    printData.append(String.format("%-8s", "Amount"));
                    printData.append(String.format("%40s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    if (dbUtils.isPrintedOnEnabled()) {
                        printData.append("\n");
                        printData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                cr.close();
            }
            // If no voucher matches ID, printData stays empty; a bare line feed is still sent and
            // true is returned.
            esc.addText(printData.toString());
            esc.printAndLineFeed();
            printData.delete(0, printData.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints every voucher for the company and user between the FROMDATE and TODATE extras, with
     * detail lines, per-voucher totals and a grand total. It returns false only on an exception.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder printData = new StringBuilder();
        try {
            Cursor cr = null;
            String dataLine = "";
            String mode = getIntent().getStringExtra("FILTER");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            String[] args;

            // The godown filter is bound as a parameter, after the four fixed ones
            if (permissions.GSW == 1) {
                dataLine = " AND Godown=? COLLATE NOCASE";
                // Both queries append dataLine and share args, so the number of placeholders and
                // args must stay equal: four without the godown filter, five with it.
                args = new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId(), String.valueOf(dbUtils.getGodown())};
            } else {
                dataLine = " ";
                args = new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId()};
            }
            // Each voucher's details are folded into a JSON array string in column 6. Vouchers
            // without details still appear because of the LEFT JOIN. date() yields YYYY-MM-DD, so
            // fromDate and toDate must use that format for the text comparison to hold. Rows come
            // highest _id first.
            cr = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm" +
                    " LEFT JOIN " +
                    "(SELECT " +
                    " vchID,'['||group_Concat(jsonObj)||']' as details " +
                    "FROM" +
                    " (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj " +
                    "FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID" +
                    ") pd " +
                    "ON pm._id=pd.vchID " +
                    "WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "
                    + dataLine + " ORDER BY _id desc", args);

            // An aggregate with no GROUP BY always returns exactly one row. SUM(1) counts the
            // matching vouchers.
            Cursor cr1 = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm " +
                    " WHERE " +
                    "date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "
                    + dataLine, args);

            if (cr != null) {
                if (cr.getCount() > 0) {
                    printData.delete(0, printData.length());
                    // Same precondition as the voucher print: crCompany must have a row, and its
                    // text columns must not be NULL.
                    crCompany.moveToPosition(0);
                    // Alignment for commands which prints data
                    esc.selectAlignment(EscPrinter.Alignment.CENTER);
                    // Check and print Logo
                    if (dbUtils.isLogoEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            esc.addBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLines((byte) 1);
                    }
                    esc.selectPrintModes(EscPrinter.FontType.FONTB, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.printAndLineFeed();
                    esc.selectPrintModes(EscPrinter.FontType.FONTA, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF);
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.addText(crCompany.getString(6));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.addText("PIN " + crCompany.getString(7));
                        esc.printAndLineFeed();
                    }
                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address = address + "," + crCompany.getString(18).trim();
                        } else {
                            address = crCompany.getString(18).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        esc.addText(address);
                        esc.printAndLineFeed();
                    }
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address = address + "," + crCompany.getString(9).trim();
                        } else {
                            address = crCompany.getString(9).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        esc.addText(address);
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        String gsttrndata = "TRN ";
                        if (permissions.gstTax == 1) {
                            gsttrndata = "GSTIN ";
                        }
                        esc.addText(gsttrndata + crCompany.getString(12));
                        esc.printAndLineFeed();
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            esc.addText("EXCISE NO:" + crCompany.getString(39));
                            esc.printAndLineFeed();
                        }
                    }
                    esc.addText("PETTY EXPENSE REPORT");
                    esc.printAndLineFeed();
                    printData.delete(0, printData.length());
                    esc.selectAlignment(EscPrinter.Alignment.LEFT);
                    printData.append(seperator);
                    // The godown is printed even when the GSW filter is off and the query does not
                    // filter on it.
                    printData.append("Godown : " + dbUtils.getGodown() + "\n");
                    // A missing FILTER extra prints as "null".
                    printData.append("MODE : " + mode + "\n");
                    printData.append(String.format("%-48s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    printData.append(seperator);
                    // Three 16-character columns make the 48-character line.
                    printData.append(String.format("%-16s", "DATE"));
                    printData.append(String.format("%-16s", "VchNo"));
                    printData.append(String.format("%16s", "Amount") + "\n");
                    printData.append(seperator);
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        JsonConverter parser = new JsonConverter();
                        Type listType = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType();
                        // Column 6 holds the JSON array built by the query, parsed into detail
                        // objects.
                        List<PettyExpenseData.PettyExpenseDetails> InvDetails = parser.fromJson(cr.getString(6), listType);
                        printData.append(String.format("%-16s", cr.getString(2).trim()));
                        printData.append(String.format("%-16s", cr.getString(3).trim()) + "\n");
                        // Detail rows leave the date column blank and put particulars under VchNo
                        // and the amount under Amount.
                        for (int j = 0; j < InvDetails.size(); j++) {
                            printData.append(String.format("%-16s", ""));
                            printData.append(String.format("%-16s", InvDetails.get(j).Particulars.trim()));
                            printData.append(String.format("%16s", String.format("%." + currencyNOD + "f", InvDetails.get(j).Amount)) + "\n");
                        }
                        printData.append(String.format("%48s", Utils.getSeperatorline("=", 10)));
                        // 32 spaces followed by the 16-character amount place the voucher total
                        // under the Amount column.
                        printData.append(String.format("%-32s", ""));
                        printData.append(String.format("%16s", String.format("%." + currencyNOD + "f", cr.getDouble(4))) + "\n");
                        printData.append(seperator);
                    }
                    if (cr1 != null) {
                        // This runs once, because the aggregate query returns a single row.
                        for (int i = 0; i < cr1.getCount(); i++) {
                            cr1.moveToPosition(i);
                            printData.append("Total Expense =" + cr1.getInt(1) + "\n");
                            printData.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", cr1.getDouble(0)) + "\n");
                        }
                        cr1.close();
                        printData.append(seperator);
                    }
                }
                cr.close();
            }
            esc.addText(printData.toString());
            printData.delete(0, printData.length());
            // Unlike the voucher print, the report ends with a feed of one line rather than
            // printAndLineFeed.
            esc.feedLines((byte) 1);
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
