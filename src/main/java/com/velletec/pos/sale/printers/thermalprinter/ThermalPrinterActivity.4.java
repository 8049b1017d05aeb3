package com.velletec.pos.sale.printers.thermalprinter;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import json.JsonParser;

/**
 * Builds plain-text receipts and reports laid out for 48 printable columns and leaves the text in
 * forcheck. Each builder returns false and shows the exception text in tvMessage when anything
 * inside it throws.
 */
public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    private int ID;
    private ApplicationPermissions permissions;
    /**
     * Collects the finished report text. The order report clears it first, while the two petty
     * expense builders only append to whatever it already holds.
     */
    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * Decimal places for every amount, spliced into the format pattern. With 2, "%.2f" turns 12.5
     * into "12.50".
     */
    private int currencyNOD = 2;
    private boolean isEstimate = false;


    private boolean creatOrderReportData() {
        StringBuilder report = new StringBuilder();
        // Clearing happens before the try, so a failed build leaves forcheck empty rather than
        // holding an earlier report.
        forcheck.delete(0, forcheck.length());
        try {
            String MODE = getIntent().getStringExtra("FILTER");
            int XREQEST = getIntent().getIntExtra("XREQUEST", 0);
            int LEDGERID = getIntent().getIntExtra("LID", 0);
            String LEDGERNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");
            String PARTY = "";
            // Only XREQEST 1 narrows the report to one party: by PartyID when LID is positive,
            // otherwise by exact name. The like '%%' terms match any non-null value, so they drop
            // only rows where both VoucherNo and Party are null.
            if (XREQEST == 1) {
                if (LEDGERID > 0)
                    PARTY = " AND PartyID=" + LEDGERID + " ";
                else
                    // quotes doubled so the name stays inside the SQL literal
                    PARTY = " AND Party='" + String.valueOf(LEDGERNAME).replace("'", "''") + "' AND (VoucherNo like '%"
                            + "" + "%' OR Party like '%" + ""
                            + "%') ";
            } else {
                PARTY = " AND (VoucherNo like '%" + "" + "%' OR Party like '%"
                        + "" + "%') ";
            }
            String GODWON = " ";
            // With GSW set, rows are limited to the godown from dbUtils.C0(), compared
            // case-insensitively. Otherwise GODWON is a single space and adds nothing to the
            // query.
            if (permissions.GSW==1)
                GODWON = " AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") + "' COLLATE NOCASE";
            switch (MODE) {
                case "CASH":
                    break;
                case "CREDIT":
                    break;
            }
            // date() yields YYYY-MM-DD text, so FROMDATE and TODATE must use that form for the
            // string range test to hold, and both bounds are inclusive. In the result, column 2 is
            // the date reformatted as dd-mm-yyyy, 3 the voucher number, 4 the party, 5 the amount
            // and 7 a constant empty Mode.
            Cursor crMaster = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster " + "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + PARTY + "" + GODWON + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            // SUM(1) counts the matching rows. With no GROUP BY the query always yields one row,
            // which is read at position 0 below.
            Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster " + "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + PARTY + "" + GODWON + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + PARTY + "" + GODWON + " ORDER BY _id desc) GROUP BY Unit", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            // When no order matches, nothing is appended to forcheck, yet the method still returns
            // true.
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    report.delete(0, report.length());
                    // crCompany must already be open with the company row first. Columns up to 39
                    // are read from it.
                    crCompany.moveToPosition(0);
                    report.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        report.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    // Columns 16 and 18 share one centered line, joined by a comma when both are
                    // set: "A" and "B" give "A,B". If both are blank the line is left out. Columns
                    // 8 and 9 below follow the same rule.
                    String res = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        res = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if (res.trim().length() > 0)
                            res += "," + crCompany.getString(18).trim();
                        else
                            res = crCompany.getString(18).trim();

                    if (res.trim().length() > 0)
                        report.append(StringUtils.center(res, 48) + "\n");

                    res = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        res = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0)
                        if (res.trim().length() > 0)
                            res += "," + crCompany.getString(9).trim();
                        else
                            res = crCompany.getString(9).trim();

                    if (res.trim().length() > 0)
                        report.append(StringUtils.center(res, 48) + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                    // The tax number label is GSTIN when gstTax is 1 and TRN for any other value.
                    if (crCompany.getString(12).trim().length() > 0)
                        report.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        report.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    report.append("\n");
                    report.append(StringUtils.center("ORDER REPORT", 48) + "\n");
                    report.append(seperator);
                    report.append("Godown : " + dbUtils.C0() + "\n");
                    report.append("MODE : " + MODE + "\n");
                    report.append(String.format("%-42s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");

                    // The LNAME extra must be present, because a null name throws here and the
                    // report fails through the catch.
                    if (LEDGERNAME.trim().length() > 0)
                        report.append(String.format("%-42s", "LNAME : " + LEDGERNAME) + "\n");

                    // Widths 6+15+10+17 make up the 48-column line.
                    report.append(String.format("%-6s", ""));
                    report.append(String.format("%-15s", "Particulars"));
                    report.append(String.format("%10s", "Count"));
                    report.append(String.format("%17s", "Amount") + '\n');
                    crTotal.moveToPosition(0);
                    report.append(String.format("%-6s", ""));
                    report.append(String.format("%-15s", "Total"));
                    report.append(String.format("%10s", crTotal.getString(1)));
                    report.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + '\n');
                    crTotal.moveToPosition(1);
                    report.append(seperator);
                    // With one party chosen, the party name is left out and only Mode fills the
                    // line. Otherwise 40 columns of party plus 8 of mode make 48.
                    if (XREQEST == 1)
                        report.append(String.format("%-42s", "Mode") + '\n');
                    else {
                        report.append(String.format("%-40s", "Party"));
                        report.append(String.format("%8s", "Mode") + '\n');
                    }

                    // Widths 12+21+15 make up the 48 columns.
                    report.append(String.format("%-12s", "DATE"));
                    report.append(String.format("%-21s", "VchNo"));
                    report.append(String.format("%15s", "Amount") + '\n');
                    report.append(seperator);
                    for (int i = 0; i < crMaster.getCount(); i++) {
                        crMaster.moveToPosition(i);
                        if (XREQEST == 1)
                            report.append(String.format("%-42s", crMaster.getString(7).trim()) + '\n');
                        else {
                            report.append(String.format("%-40s", crMaster.getString(4).trim()));
                            report.append(String.format("%8s", crMaster.getString(7).trim()) + '\n');
                        }

                        report.append(String.format("%-12s", crMaster.getString(2).trim()));
                        report.append(String.format("%-21s", crMaster.getString(3).trim()));
                        report.append(String.format("%15s", String.format("%." + currencyNOD + "f", crMaster.getDouble(5))) + '\n');

                    }

                    report.append(seperator);

                }
                crMaster.close();
            }
            // Text reaches forcheck only after the whole report is built, so a failure part way
            // adds none of it.
            forcheck.append(report);
            report.delete(0, report.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatPettyExpenseData() {
        StringBuilder report = new StringBuilder();
        try {

            // Looks up one voucher by the ID field, and only its first row is used.
            Cursor crMaster = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            Cursor crChild = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    report.delete(0, report.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // For an estimate, the full company header is replaced by the single
                    // dbUtils.w0() line, or by nothing when that is empty.
                    if (!isEstimate) {
                        report.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                        if (crCompany.getString(4).trim().length() > 0)
                            report.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                        if (crCompany.getString(5).trim().length() > 0)
                            report.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                        if (crCompany.getString(6).trim().length() > 0)
                            report.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                        if (crCompany.getString(7).trim().length() > 0)
                            report.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                        String res = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            res = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0)
                            if (res.trim().length() > 0)
                                res += "," + crCompany.getString(18).trim();
                            else
                                res = crCompany.getString(18).trim();

                        if (res.trim().length() > 0)
                            report.append(StringUtils.center(res, 48) + "\n");

                        res = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            res = crCompany.getString(8).trim();

                        if (crCompany.getString(9).trim().length() > 0)
                            if (res.trim().length() > 0)
                                res += "," + crCompany.getString(9).trim();
                            else
                                res = crCompany.getString(9).trim();

                        if (res.trim().length() > 0)
                            report.append(StringUtils.center(res, 48) + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            report.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                        if (crCompany.getString(12).trim().length() > 0)
                            report.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                            report.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                        report.append("\n");
                    } else if(dbUtils.w0().length()>0){
                        report.append(StringUtils.center(dbUtils.w0(), 48) + "\n");
                    }

                    report.append(StringUtils.center("PETTY EXPENSE", 48) + "\n");
                    report.append(seperator);

                    report.append("NO." + crMaster.getString(0) + "\n");

                    // Date and time split the 48 columns into two halves of 24.
                    report.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    report.append(String.format("%24s", "TIME " + crMaster.getString(2)) + '\n');
                    report.append(seperator);
                    // Widths 24+8+8+8 make up the 48 columns.
                    report.append(String.format("%-24s", "Particulars"));
                    report.append(String.format("%8s", "F.Qty"));
                    report.append(String.format("%8s", "Mtr.Read"));
                    report.append(String.format("%8s", "Amount") + '\n');
                    report.append(seperator);
                    if (crChild != null) {
                        for (int i = 0; i < crChild.getCount(); i++) {
                            crChild.moveToPosition(i);
                            report.append(String.format("%-24s", crChild.getString(0)));
                            // %s on a double prints its plain Java form, e.g. 12.0 as "12.0", not
                            // rounded to currencyNOD. A value longer than 8 characters widens the
                            // line past 48.
                            report.append(String.format("%8s", crChild.getDouble(3)));
                            report.append(String.format("%8s", crChild.getDouble(2)));

                            report.append(String.format("%8s", String.format("%." + currencyNOD + "f", crChild.getDouble(1))) + '\n');

                        }
                        crChild.close();
                        report.append(seperator);
                    }
                    // Widths 12+36 make up the 48 columns.
                    report.append(String.format("%-12s", "Amount"));
                    report.append(String.format("%36s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + '\n');
                    // The print timestamp is added only when dbUtils.e2() is true.
                    if (dbUtils.e2()) {
                        report.append("\n");
                        report.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            // Appends without clearing, so forcheck keeps any text put in before this call.
            forcheck.append(report);
            report.delete(0, report.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatPettyExpenseReportData() {
        StringBuilder report = new StringBuilder();
        try {

            String MODE = getIntent().getStringExtra("FILTER");
            int XREQEST = getIntent().getIntExtra("XREQUEST", 0);
            int LEDGERID = getIntent().getIntExtra("LID", 0);
            String LEDGERNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            String GODWON = " ";
            if (permissions.GSW==1)
                GODWON = " AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") + "' COLLATE NOCASE";

            // details holds each voucher's lines as a JSON array
            String sql = "SELECT pm._id,pm._id as ID," +
                    "STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo," +
                    "pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm " +
                    "LEFT JOIN " +
                    "(SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM " +
                    "(SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  " +
                    "as jsonObj FROM PettyExpenseDetails GROUP By VchID) a " +
                    "GROUP BY a.VchID) pd " +
                    "ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + GODWON + " ORDER BY _id desc";

            // Column 2 is the dd-mm-yyyy date, 3 the voucher number, 4 the voucher total and 6 the
            // JSON detail array.
            Cursor crMaster = db.rawQuery(sql, new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            // Gives one aggregate row: the expense sum and, through SUM(1), the voucher count,
            // over the same filters as the list query.
            String totalSql = "SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm " +
                    " " + "WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + GODWON;
            Cursor crTotal = db.rawQuery(totalSql, new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    report.delete(0, report.length());
                    crCompany.moveToPosition(0);
                    report.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        report.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    String res = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        res = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if (res.trim().length() > 0)
                            res += "," + crCompany.getString(18).trim();
                        else
                            res = crCompany.getString(18).trim();

                    if (res.trim().length() > 0)
                        report.append(StringUtils.center(res, 48) + "\n");

                    res = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        res = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0)
                        if (res.trim().length() > 0)
                            res += "," + crCompany.getString(9).trim();
                        else
                            res = crCompany.getString(9).trim();

                    if (res.trim().length() > 0)
                        report.append(StringUtils.center(res, 48) + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        report.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        report.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        report.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    report.append("\n");
                    report.append(StringUtils.center("PETTY EXPENSE REPORT", 48) + "\n");
                    report.append(seperator);
                    report.append("Godown : " + dbUtils.C0() + "\n");
                    report.append("MODE : " + MODE + "\n");
                    report.append(String.format("%-42s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    report.append(seperator);

                    report.append(String.format("%-16s", "DATE"));
                    report.append(String.format("%-16s", "VchNo"));
                    report.append(String.format("%16s", "Amount") + '\n');
                    report.append(seperator);
                    for (int i = 0; i < crMaster.getCount(); i++) {
                        crMaster.moveToPosition(i);

                        JsonParser js = new JsonParser();

                        // The anonymous TypeToken subclass keeps the List element type at runtime,
                        // so the parser builds PettyExpenseDetails items.
                        ArrayList<PettyExpenseData.PettyExpenseDetails> details = (ArrayList<PettyExpenseData.PettyExpenseDetails>)
                                js.fromJson(crMaster.getString(6),
                                        new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                                        }.getType());


                        report.append(String.format("%-16s", crMaster.getString(2).trim()));
                        report.append(String.format("%-16s", crMaster.getString(3).trim()) + '\n');
                        // Detail lines start after 16 blank columns so they sit under VchNo and
                        // Amount.
                        for (int j=0; j<details.size();j++) {
                            report.append(String.format("%-16s","" ));
                            report.append(String.format("%-16s", details.get(j).Particulars.trim()));
                            report.append(String.format("%16s", String.format("%." + currencyNOD + "f", details.get(j).Amount)) + '\n');
                        }

                        // Right-aligned to column 48 so it underlines the amount column.
                        report.append(String.format("%48s", Utils.getSeperatorline("=", 10) ));
                        report.append(String.format("%-32s", ""));
                        // Prints the voucher's stored ExpenseAmount, not a sum of the detail
                        // amounts shown above it.
                        report.append(String.format("%16s", String.format("%." + currencyNOD + "f", crMaster.getDouble(4))) + '\n');
                        report.append(seperator);
                    }
                    // The aggregate query yields one row, so this loop writes the totals once.
                    if (crTotal != null) {
                        for (int i = 0; i < crTotal.getCount(); i++) {
                            crTotal.moveToPosition(i);
                            report.append("Total Expense =" + crTotal.getInt(1) + "\n");
                            report.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", crTotal.getDouble(0)) + "\n");
                        }
                        crTotal.close();
                        report.append(seperator);
                    }
                }
                crMaster.close();
            }
            forcheck.append(report);
            report.delete(0, report.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
