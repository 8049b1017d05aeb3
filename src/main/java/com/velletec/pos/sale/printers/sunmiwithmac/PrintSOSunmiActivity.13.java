package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;

/**
 * Formats a sales report for a 42-character-wide printer line.
 */
public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
    private ApplicationPermissions permissions;
    StringBuilder forcheck=new StringBuilder();

	private String seperator = "";
    private Cursor crCompany = null;

    private int currencyNOD = 2;

    private TextView tvMessage;

    /**
     * Builds the 42-column sales report text into forcheck from the filters passed in the intent.
     * Returns false only when an exception occurs.
     */
    private boolean creatSalesReportData() {
        StringBuilder PrintSOHeader = new StringBuilder();
        // Clearing the buffer keeps a repeated call from appending a second report.
        forcheck.delete(0,forcheck.length());
        try {
            String Filter = getIntent().getStringExtra("FILTER");
            int X = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");
            // The filters default to a single space so that concatenating an unused filter still
            // leaves a valid WHERE clause.
            String FilterPartyEx = " ";
            String FilterMode = " ";
            String GSW = " ";
            // When X is 1, rows are limited to one party: by PartyID when LID is positive,
            // otherwise by the party name.
            if (X == 1) {
                if (LID > 0)
                    FilterPartyEx = " AND PartyID=" + LID + " ";
                else
                    // quotes in the party name are escaped for the SQL literal
                    FilterPartyEx = " AND Party='" + (LNAME == null ? null : LNAME.replace("'", "''")) + "' " + "AND (VoucherNo like '%%' OR Party like '%%') ";
            } else
                FilterPartyEx = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";

            if (permissions.GSW == 1) {
                GSW = " AND Godown='" + dbUtils.C0() + "' COLLATE NOCASE";
            }
            // A null FILTER makes the switch throw, which the catch turns into a false return. Any
            // value other than CASH or CREDIT adds no mode filter.
            switch (Filter) {
                case "CASH":
                    FilterMode = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    FilterMode = " AND SalesMode='Credit' ";
                    break;
                default:
                    break;
            }
            // Every query reuses the same WHERE fragments, so totals, per-mode rows and detail
            // rows cover the same sales. The dates, company and user are bound as parameters, and
            // date() compares only the date part of VoucherDate.
            String query = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode" + " FROM SalesMaster WHERE " + " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + FilterPartyEx + FilterMode + GSW + " ORDER BY _id desc";
            Cursor crSO = db.rawQuery(query, new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            // SUM(1) yields the row count. This cursor is read only when crSO has rows, so its
            // sums are never NULL here.
            Cursor crSOTOTL = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE " + " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + FilterPartyEx + FilterMode + GSW + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            String queryTotalQty = "SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE " + " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + FilterPartyEx + FilterMode + GSW + " ORDER BY _id desc)" + " GROUP BY Unit";
            db.rawQuery(queryTotalQty, new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            // This gives one row per SalesMode, in alphabetical order, printed under the Total
            // row.
            Cursor crSOLIST = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) " + "FROM SalesMaster WHERE " + " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + FilterPartyEx + FilterMode + GSW + " GROUP BY SalesMode ORDER BY SalesMode", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            if (crSO != null) {
                if (crSO.getCount() > 0) {
                    PrintSOHeader.delete(0, PrintSOHeader.length());
                    String Str = "";
                    // crCompany must already hold the company row. Its columns are read by fixed
                    // position, so they must match the query that loaded it.
                    crCompany.moveToPosition(0);
                    PrintSOHeader.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    if (crCompany.getString(16).trim().length() > 0)
                        Str = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Str.trim().length() > 0)
                            Str = Str + "," + crCompany.getString(18).trim();
                        else
                            Str = crCompany.getString(18).trim();
                    }
                    if (Str.trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(Str, 42) + "\n");
                    Str = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        Str = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Str.trim().length() > 0)
                            Str = Str + "," + crCompany.getString(9).trim();
                        else
                            Str = crCompany.getString(9).trim();
                    }
                    if (Str.trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(Str, 42) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    // The tax number is labelled GSTIN or TRN depending on permissions.gstTax.
                    if (crCompany.getString(12).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");//Gstin No.
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");//Excise No
                    PrintSOHeader.append("\n");
                    PrintSOHeader.append(StringUtils.center("SALES REPORT", 42) + "\n");
                    PrintSOHeader.append(seperator);
                    PrintSOHeader.append("Godown : " + dbUtils.C0() + "\n");
                    PrintSOHeader.append("MODE : " + Filter + "\n");
                    PrintSOHeader.append(String.format("%-42s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    if (LNAME.trim().length() > 0)
                        PrintSOHeader.append(String.format("%-42s", "LNAME : " + LNAME) + "\n");
                    // The summary columns are 10+15+17 wide, filling the 42-character line.
                    PrintSOHeader.append(String.format("%-10s", "Part."));
                    PrintSOHeader.append(String.format("%15s", "Count"));
                    PrintSOHeader.append(String.format("%17s", "Amount") + "\n");
                    crSOTOTL.moveToPosition(0);
                    PrintSOHeader.append(String.format("%-10s", "Total"));
                    PrintSOHeader.append(String.format("%15s", crSOTOTL.getString(1)));
                    // The decimals follow currencyNOD. With 2 the format is "%.2f", so 1234.5
                    // prints as 1234.50.
                    PrintSOHeader.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSOTOTL.getDouble(0))) + "\n");
                    crSOTOTL.moveToPosition(1);
                    if (crSOLIST != null) {
                        for (int j = 0; j < crSOLIST.getCount(); j++) {
                            crSOLIST.moveToPosition(j);
                            PrintSOHeader.append(String.format("%-10s", crSOLIST.getString(0)));
                            PrintSOHeader.append(String.format("%15s", crSOLIST.getString(2)));
                            PrintSOHeader.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSOLIST.getDouble(1))) + "\n");
                        }
                        crSOLIST.close();
                    }
                    PrintSOHeader.append(seperator);
                    // With a single party selected, the party column is dropped and only Mode is
                    // printed.
                    if (X == 1)
                        PrintSOHeader.append(String.format("%-42s", "Mode") + "\n");
                    else {
                        // 34+8 columns make up one 42-character line.
                        PrintSOHeader.append(String.format("%-34s", "Party"));
                        PrintSOHeader.append(String.format("%8s", "Mode") + "\n");
                    }
                    PrintSOHeader.append(String.format("%-12s", "DATE"));
                    PrintSOHeader.append(String.format("%-20s", "VchNo"));
                    PrintSOHeader.append(String.format("%10s", "Amount") + "\n");
                    PrintSOHeader.append(seperator);
                    // Each sale prints three lines: party and mode, then date and voucher number,
                    // then the amount right-aligned to 42 columns.
                    for (int j = 0; j < crSO.getCount(); j++) {
                        crSO.moveToPosition(j);
                        if (X == 1)
                            PrintSOHeader.append(String.format("%-42s", crSO.getString(7).trim()) + "\n");
                        else {
                            // %-34s pads but never truncates, so a longer party name pushes Mode
                            // past column 42.
                            PrintSOHeader.append(String.format("%-34s", crSO.getString(4).trim()));
                            PrintSOHeader.append(String.format("%8s", crSO.getString(7).trim()) + "\n");
                        }
                        PrintSOHeader.append(String.format("%-12s", crSO.getString(2).trim()));
                        PrintSOHeader.append(String.format("%-30s", crSO.getString(3).trim()) + "\n");
                        PrintSOHeader.append(String.format("%42s", String.format("%." + currencyNOD + "f", crSO.getDouble(5))) + "\n");
                    }
                    PrintSOHeader.append(seperator);
                }
                crSO.close();
            }
            // When no sales match, forcheck stays empty, yet the method still returns true.
            forcheck.append(PrintSOHeader);
            PrintSOHeader.delete(0,PrintSOHeader.length());
        } catch (Exception ex) {
            // Any failure, including a missing intent extra or a NULL column, is shown as
            // exception text and reported as false.
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

}
