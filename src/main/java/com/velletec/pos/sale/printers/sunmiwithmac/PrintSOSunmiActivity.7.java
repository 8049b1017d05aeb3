package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;

public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    private String seperator = "";

    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;
     StringBuilder forcheck = new StringBuilder();

    /**
     * Builds the receipt report as 42-column text into forcheck. Any exception, including a
     * missing extra or company row, is shown in tvMessage and returns false.
     */
    private boolean creatReceiptReportData() {
        StringBuilder line1 = new StringBuilder();
        // Cleared first so a repeated call does not append to the previous report.
        forcheck.delete(0, forcheck.length());
        try {
            final String filter = getIntent().getStringExtra("FILTER");
            final int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            final int xLedger = getIntent().getIntExtra("LID", 0);
            final String xLedgerName = getIntent().getStringExtra("LNAME");

            final String pFromDate = getIntent().getStringExtra("FROMDATE");
            final String pToDate = getIntent().getStringExtra("TODATE");
            String selLedger = "", filterKey = "";

            // With XREQUEST 1 the report covers one party: by PartyID when LID is positive,
            // otherwise by name. The name is passed through sqlEscapeString so quotes in it cannot
            // break the literal.
            if (xRequest == 1) {
                if (xLedger > 0) {
                    selLedger = " AND PartyID=" + xLedger + " ";
                } else
                    selLedger = " AND Party=" + DatabaseUtils.sqlEscapeString(String.valueOf(xLedgerName)) + " AND (VoucherNo like '%%' OR Party like '%%') ";
            } else
                selLedger = " AND (VoucherNo like '%" + filterKey + "%' OR Party like '%" + filterKey + "%') ";

            String seldept = "";
            // Restricts rows to the current godown. COLLATE NOCASE makes that comparison ignore
            // case.
            if (permissions.GSW == 1)
                seldept = " AND Godown='" + dbUtils.C0() + "' COLLATE NOCASE";
            else
                seldept = " ";

            String where = "";
            // A missing FILTER extra makes this switch throw, which the catch below reports.
            // Unknown values add no mode condition.
            switch (filter) {
                case "UPI":
                    where = " AND RMode='UPI' ";
                    break;
                case "CASH":
                    where = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    where = " AND RMode='Cheque' ";
                    break;

                default:
                    where = " ";
                    break;
            }
            // The list, total and per-mode queries must share the same condition fragments and the
            // same four bind values in the same order. Otherwise the totals stop matching the
            // listed rows.
            String query = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt " +
                    "FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + selLedger + where + seldept + " ORDER BY pm._id desc";
            // SUM(1) is the row count, read below as the Count column.
            String queryTotal = "SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + selLedger + where + seldept;
            String queryByMode = "SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + selLedger + where + seldept + " GROUP BY RMode ORDER BY RMode";

            SQLiteDatabase database = db;
            Cursor userCursor = database.rawQuery(query, new String[]{pFromDate, pToDate, dbUtils.T(), dbUtils.v3()});
            Cursor crTotal = db.rawQuery(queryTotal, new String[]{pFromDate, pToDate, dbUtils.T(), dbUtils.v3()});
            Cursor crByModeTotal = db.rawQuery(queryByMode, new String[]{pFromDate, pToDate, dbUtils.T(), dbUtils.v3()});

            if (userCursor != null) {
                // The header, totals and rows are written only when at least one receipt matches.
                // With none, forcheck stays empty but the method still returns true.
                if (userCursor.getCount() > 0) {

                    line1.delete(0, line1.length());
                    // Company fields are read by column position. A null in any checked column
                    // makes trim() throw.
                    crCompany.moveToPosition(0);

                    // 42 is the line width used throughout the report.
                    line1.append((StringUtils.center(crCompany.getString(3), 42)) + '\n');
                    if (crCompany.getString(4).trim().length() > 0)
                        line1.append((StringUtils.center(crCompany.getString(4), 42)) + '\n');
                    if (crCompany.getString(5).trim().length() > 0)
                        line1.append((StringUtils.center(crCompany.getString(5), 42)) + '\n');
                    if (crCompany.getString(6).trim().length() > 0)
                        line1.append((StringUtils.center(crCompany.getString(6), 42)) + '\n');
                    if (crCompany.getString(7).trim().length() > 0)
                        line1.append((StringUtils.center("PIN " + crCompany.getString(7), 42)) + '\n');
                    String msgStr = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        msgStr = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (msgStr.trim().length() > 0)
                            msgStr = msgStr + "," + crCompany.getString(18).trim();
                        else
                            msgStr = crCompany.getString(18).trim();
                    }
                    if (msgStr.trim().length() > 0)
                        line1.append((StringUtils.center(msgStr, 42)) + '\n');

                    msgStr = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        msgStr = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (msgStr.trim().length() > 0)
                            msgStr = msgStr + "," + crCompany.getString(9).trim();
                        else
                            msgStr = crCompany.getString(9).trim();
                    }
                    if (msgStr.trim().length() > 0)
                        line1.append((StringUtils.center(msgStr, 42)) + '\n');

                    if (crCompany.getString(10).trim().length() > 0)
                        line1.append((StringUtils.center(crCompany.getString(10).trim(), 42)) + '\n');

                    if (crCompany.getString(12).trim().length() > 0)
                        line1.append((StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42)) + '\n');
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        line1.append((StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32)) + '\n');
                    line1.append("\n");
                    line1.append(StringUtils.center("RECEIPT REPORT",42)+"\n");
                    line1.append(seperator);
                    line1.append("Godown : "+dbUtils.C0()+"\n");
                    line1.append("MODE : "+filter+"\n");
                    line1.append(String.format("%-42s", "DATE : " + pFromDate + " to " + pToDate)+"\n");
                    if(xLedgerName.trim().length()>0)
                        line1.append(String.format("%-42s", "LNAME : " + xLedgerName)+"\n");
                    // Columns are 10 + 15 + 17 = 42 wide.
                    line1.append(String.format("%-10s", "Part."));
                    line1.append(String.format("%15s", "Count"));
                    line1.append(String.format("%17s", "Amount")+"\n");
                    if(dbUtils.x()){
                        // Blank 15 + 10 + 17 = 42, so discount and collected amount sit under
                        // Count and Amount.
                        line1.append(String.format("%-15s", ""));
                        line1.append(String.format("%10s", "Discount"));
                        line1.append(String.format("%17s", "Col.Amount")+"\n");
                    }
                    crTotal.moveToPosition(0);
                    line1.append(String.format("%-10s", "Total"));
                    line1.append(String.format("%15s",  crTotal.getString(1)));
                    // The inner format fixes the decimals. For example, with currencyNOD 2, 1234.5
                    // becomes "1234.50", then is right-aligned in 17 columns.
                    line1.append(String.format("%17s",String.format("%."+currencyNOD+"f", crTotal.getDouble(0)))+"\n");
                    if(dbUtils.x()) {
                        line1.append(String.format("%-15s", ""));
                        line1.append(String.format("%10s", String.format("%." + currencyNOD + "f", crTotal.getDouble(2))));
                        line1.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotal.getDouble(3))) + "\n");
                    }
                    crTotal.moveToPosition(1);
                    if (crByModeTotal != null) {
                        // One line group per RMode, in RMode order, using the same column layout
                        // as the Total row.
                        for (int i = 0; i < crByModeTotal.getCount(); i++) {
                            crByModeTotal.moveToPosition(i);
                            line1.append(String.format("%-10s", crByModeTotal.getString(0)));
                            line1.append(String.format("%15s", crByModeTotal.getString(2)));
                            line1.append(String.format("%17s",String.format("%."+currencyNOD+"f", crByModeTotal.getDouble(1)))+"\n");
                            if(dbUtils.x()){
                                line1.append(String.format("%-15s", ""));
                                line1.append(String.format("%10s", String.format("%." + currencyNOD + "f", crByModeTotal.getDouble(3))));
                                line1.append(String.format("%17s", String.format("%." + currencyNOD + "f", crByModeTotal.getDouble(4))) + "\n");
                            }

                        }
                        crByModeTotal.close();
                    }
                    line1.append(seperator);
                    // With one party selected, the party name is already in the header, so only
                    // the mode is shown per receipt.
                    if (xRequest == 1)
                        line1.append(String.format("%-42s", "Mode") + "\n");
                    else{
                        line1.append(String.format("%-34s", "Party"));
                        line1.append(String.format("%8s", "Mode")+"\n");
                    }
                    // 12 + 20 + 10 = 42. With the extra amounts it is 12 + 20 plus 10 blanks, then
                    // 18 + 12 + 12 = 42 on a second line.
                    line1.append(String.format("%-12s", "DATE"));
                    line1.append(String.format("%-20s", "VchNo"));
                    if(dbUtils.x()){
                        line1.append(String.format("%10s", "")+ "\n");
                        line1.append(String.format("%-18s", "Amount"));
                        line1.append(String.format("%12s", "Discount"));
                        line1.append(String.format("%12s", "Col.Amount")+ "\n");
                    }
                    else
                        line1.append(String.format("%10s", "Amount")+ "\n");

                    line1.append(seperator);

                    // Uses the query's column order: 2 formatted date, 3 voucher number, 4 party,
                    // 5 amount, 7 mode, 8 discount, 9 collected amount.
                    for (int i = 0; i < userCursor.getCount(); i++) {
                        userCursor.moveToPosition(i);
                        if (xRequest == 1)
                            line1.append(String.format("%-42s", userCursor.getString(7).trim()) + "\n");
                        else {
                            line1.append(String.format("%-34s", userCursor.getString(4).trim()));
                            line1.append(String.format("%8s",userCursor.getString(7).trim())+"\n");
                        }
                        line1.append(String.format("%-12s", userCursor.getString(2).trim()));
                        // Padding widths never truncate, so a voucher number longer than 30
                        // characters runs past 42 columns.
                        line1.append(String.format("%-30s",userCursor.getString(3).trim()) + "\n");
                        if(dbUtils.x()) {
                            line1.append(String.format("%-18s", String.format("%." + currencyNOD + "f", userCursor.getDouble(5))));
                            line1.append(String.format("%12s", String.format("%." + currencyNOD + "f", userCursor.getDouble(8))));
                            line1.append(String.format("%12s",String.format("%." + currencyNOD + "f", userCursor.getDouble(9))) + "\n");
                        }
                        else
                            line1.append(String.format("%42s",String.format("%."+currencyNOD+"f", userCursor.getDouble(5))) + "\n");
                    }
                    line1.append(seperator);
                }
                userCursor.close();
            }
            // The finished text is copied into forcheck before line1 is cleared.
            forcheck.append(line1);

            line1.delete(0, line1.length());

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
