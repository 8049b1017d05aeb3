package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {
    private Cursor crCompany = null;

    private int currencyNOD = 2;
    private StringBuilder forcheck = new StringBuilder();
    private StringBuilder headingstr = new StringBuilder();
    private ApplicationPermissions permissions;
    private String seperator = "";
    private TextView tvMessage;

    /**
     * Builds the receipt report text from the intent extras. The company header is appended to
     * headingstr and the body to forcheck, so both grow on each call. An exception shows its text
     * in tvMessage and makes the method return false.
     */
    private boolean creatReceiptReportData() {
        StringBuilder builder = new StringBuilder();
        String message = "";
        try {
            String filter = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            String strLWFilter = "";
            // Only an xRequest of 1 limits the report to one ledger. A positive LID matches by id,
            // otherwise LNAME is matched by name.
            if (xRequest == 1) {
                if (ledgerID > 0) {
                    strLWFilter = " AND PartyID=" + ledgerID + " ";
                } else {
                    // quotes are doubled so the name stays inside the SQL string literal
                    strLWFilter = " AND Party='" + String.valueOf(ledgerName).replace("'", "''") + "' AND (VoucherNo like '%" + message + "%' OR Party like '%" + message + "%') ";
                }
            } else {
                // With message empty the pattern is '%%', which matches every non-null VoucherNo
                // or Party.
                strLWFilter = " AND (VoucherNo like '%" + message + "%' OR Party like '%" + message + "%') ";
            }
            String godownFilter = " ";
            if (this.permissions.GSW == 1) {
                // Applied only when GSW is 1. The godown name is compared case-insensitively.
                godownFilter = " AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") + "' COLLATE NOCASE";
            }
            String modeFilter = " ";
            // maps the FILTER extra to the receipt mode stored in RMode
            char modeIndex = 65535;
            // The hash only narrows the choice. equals() still has to confirm the match, so a
            // colliding string is not mistaken for a mode.
            switch (filter.hashCode()) {
                case 84238:
                    if (filter.equals("UPI")) {
                        modeIndex = 2;
                        break;
                    }
                    break;
                case 2061107:
                    if (filter.equals("CASH")) {
                        modeIndex = 0;
                        break;
                    }
                    break;
                case 1986782753:
                    if (filter.equals("CHEQUE")) {
                        modeIndex = 1;
                        break;
                    }
                    break;
            }
            switch (modeIndex) {
                case 0:
                    modeFilter = " AND RMode='Cash' ";
                    break;
                case 1:
                    modeFilter = " AND RMode='Cheque' ";
                    break;
                case 2:
                    modeFilter = " AND RMode='UPI' ";
                    break;
            }
            // All three queries share one WHERE clause, so the totals always cover exactly the
            // listed rows. The date bounds are inclusive and are compared as text against date()'s
            // YYYY-MM-DD output, so FROMDATE and TODATE must use that format. Column order matters
            // because rows are read by index: 2 is the dd-mm-yyyy date, 3 VoucherNo, 4 party, 5
            // amount, 7 mode, 8 discount and 9 received amount.
            Cursor crData = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strLWFilter + modeFilter + godownFilter + " ORDER BY pm._id desc", new String[]{fromDate, toDate, dbUtils.T(), dbUtils.v3()});
            // The aggregate query returns a single row. SUM(1) yields the row count at index 1,
            // between the amount (0) and the discount (2) and collected (3) totals.
            Cursor crSum = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strLWFilter + modeFilter + godownFilter, new String[]{fromDate, toDate, dbUtils.T(), dbUtils.v3()});
            // Returns one row per RMode with the same column layout as crSum, shifted right by one
            // for the mode name.
            Cursor crSums = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strLWFilter + modeFilter + godownFilter + " GROUP BY RMode ORDER BY RMode", new String[]{fromDate, toDate, dbUtils.T(), dbUtils.v3()});
            if (crData != null) {
                // The header, totals and rows are built only when some receipt matches. With no
                // match nothing is added to forcheck, yet the method still returns true.
                if (crData.getCount() > 0) {
                    builder.delete(0, builder.length());
                    // crCompany must already hold at least one row, and the indexes 3 to 39 follow
                    // its query. A null column throws at trim().
                    this.crCompany.moveToPosition(0);
                    builder.append(this.crCompany.getString(3) + "\n");
                    if (this.crCompany.getString(4).trim().length() > 0) {
                        builder.append(this.crCompany.getString(4) + "\n");
                    }
                    if (this.crCompany.getString(5).trim().length() > 0) {
                        builder.append(this.crCompany.getString(5) + "\n");
                    }
                    if (this.crCompany.getString(6).trim().length() > 0) {
                        builder.append(this.crCompany.getString(6) + "\n");
                    }
                    if (this.crCompany.getString(7).trim().length() > 0) {
                        builder.append("PIN " + this.crCompany.getString(7) + "\n");
                    }
                    // Each address line joins two columns with a comma and skips whichever is
                    // blank. Two blank columns print no line.
                    String strAddress = "";
                    if (this.crCompany.getString(16).trim().length() > 0) {
                        strAddress = this.crCompany.getString(16).trim();
                    }
                    if (this.crCompany.getString(18).trim().length() > 0) {
                        if (strAddress.trim().length() > 0) {
                            strAddress = strAddress + "," + this.crCompany.getString(18).trim();
                        } else {
                            strAddress = this.crCompany.getString(18).trim();
                        }
                    }
                    if (strAddress.trim().length() > 0) {
                        builder.append(strAddress + "\n");
                    }
                    strAddress = "";
                    if (this.crCompany.getString(8).trim().length() > 0) {
                        strAddress = this.crCompany.getString(8).trim();
                    }
                    if (this.crCompany.getString(9).trim().length() > 0) {
                        if (strAddress.trim().length() > 0) {
                            strAddress = strAddress + "," + this.crCompany.getString(9).trim();
                        } else {
                            strAddress = this.crCompany.getString(9).trim();
                        }
                    }
                    if (strAddress.trim().length() > 0) {
                        builder.append(strAddress + "\n");
                    }
                    if (this.crCompany.getString(10).trim().length() > 0) {
                        builder.append(this.crCompany.getString(10).trim() + "\n");
                    }
                    if (this.crCompany.getString(12).trim().length() > 0) {
                        // gstTax chooses the label printed before the tax number.
                        builder.append((this.permissions.gstTax == 1 ? "GSTIN " : "TRN ") + this.crCompany.getString(12).trim() + "\n");
                    }
                    if (this.permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                        builder.append("EXCISE NO: " + this.crCompany.getString(39).trim() + "\n");
                    }
                    builder.append("\n");
                    builder.append("RECEIPT REPORT\n");
                    // The header is kept apart from the body, and builder is cleared so the body
                    // starts empty.
                    this.headingstr.append(builder);
                    builder.delete(0, builder.length());
                    builder.append(this.seperator);
                    builder.append("Godown : " + dbUtils.C0() + "\n");
                    builder.append("MODE : " + filter + "\n");
                    builder.append(String.format("%-57s", new Object[]{"DATE : " + fromDate + " to " + toDate}) + "\n");
                    // LNAME must be present even when empty, because trim() is called on it.
                    if (ledgerName.trim().length() > 0) {
                        builder.append(String.format("%-57s", new Object[]{"LNAME : " + ledgerName}) + "\n");
                    }
                    // With x() set, the summary columns are 7+6+13+10+12 = 48 wide. Otherwise they
                    // are 15+20+22 = 57, the width of the padded lines above.
                    if (dbUtils.x()) {
                        builder.append(String.format("%-7s", new Object[]{"Part."}));
                        builder.append(String.format("%6s", new Object[]{"Count"}));
                        builder.append(String.format("%13s", new Object[]{"Amount"}));
                        builder.append(String.format("%10s", new Object[]{"Count"}));
                        builder.append(String.format("%12s", new Object[]{"Amount"}) + "\n");
                    } else {
                        builder.append(String.format("%-15s", new Object[]{"Part."}));
                        builder.append(String.format("%20s", new Object[]{"Count"}));
                        builder.append(String.format("%22s", new Object[]{"Amount"}) + "\n");
                    }
                    // Position 0 is the only aggregate row.
                    crSum.moveToPosition(0);
                    if (dbUtils.x()) {
                        builder.append(String.format("%-7s", new Object[]{"Total"}));
                        builder.append(String.format("%6s", new Object[]{crSum.getString(1)}));
                        // The format is built at run time from currencyNOD. For example, 2 gives
                        // "%.2f", so 1234.5 prints as "1234.50".
                        builder.append(String.format("%13s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSum.getDouble(0))})}));
                        builder.append(String.format("%10s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSum.getDouble(2))})}));
                        builder.append(String.format("%12s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSum.getDouble(3))})}) + "\n");
                    } else {
                        builder.append(String.format("%-15s", new Object[]{"Total"}));
                        builder.append(String.format("%20s", new Object[]{crSum.getString(1)}));
                        builder.append(String.format("%22s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSum.getDouble(0))})}) + "\n");
                    }
                    crSum.moveToPosition(1);
                    if (crSums != null) {
                        // Prints one summary line per receipt mode, sorted by RMode.
                        for (int i = 0; i < crSums.getCount(); i++) {
                            crSums.moveToPosition(i);
                            if (dbUtils.x()) {
                                builder.append(String.format("%-7s", new Object[]{crSums.getString(0)}));
                                builder.append(String.format("%6s", new Object[]{crSums.getString(2)}));
                                builder.append(String.format("%13s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSums.getDouble(1))})}));
                                builder.append(String.format("%10s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSums.getDouble(3))})}));
                                builder.append(String.format("%12s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSums.getDouble(4))})}) + "\n");
                            } else {
                                builder.append(String.format("%-15s", new Object[]{crSums.getString(0)}));
                                builder.append(String.format("%20s", new Object[]{crSums.getString(2)}));
                                builder.append(String.format("%22s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSums.getDouble(1))})}) + "\n");
                            }
                        }
                        crSums.close();
                    }
                    builder.append(this.seperator);
                    // When the report covers a single ledger, the party column is left out and
                    // only the mode is printed.
                    if (xRequest == 1) {
                        builder.append(String.format("%-57s", new Object[]{"Mode"}) + "\n");
                    } else {
                        builder.append(String.format("%-49s", new Object[]{"Party"}));
                        builder.append(String.format("%8s", new Object[]{"Mode"}) + "\n");
                    }
                    builder.append(String.format("%-17s", new Object[]{"DATE"}));
                    builder.append(String.format("%-25s", new Object[]{"VchNo"}));
                    if (dbUtils.x()) {
                        builder.append(String.format("%19s", new Object[]{"Amount"}));
                        builder.append(String.format("%19s", new Object[]{"Discount"}));
                        builder.append(String.format("%19s", new Object[]{"C.Amount"}) + "\n");
                    } else {
                        builder.append(String.format("%15s", new Object[]{"Amount"}) + "\n");
                    }
                    builder.append(this.seperator);
                    // Each receipt takes one line for the party or mode, one for the date and
                    // voucher number, and one for its amounts.
                    for (int i2 = 0; i2 < crData.getCount(); i2++) {
                        crData.moveToPosition(i2);
                        if (xRequest == 1) {
                            builder.append(String.format("%-57s", new Object[]{crData.getString(7).trim()}) + "\n");
                        } else {
                            builder.append(String.format("%-49s", new Object[]{crData.getString(4).trim()}));
                            builder.append(String.format("%8s", new Object[]{crData.getString(7).trim()}) + "\n");
                        }
                        builder.append(String.format("%-17s", new Object[]{crData.getString(2).trim()}));
                        builder.append(String.format("%-30s", new Object[]{crData.getString(3).trim()}) + "\n");
                        if (dbUtils.x()) {
                            builder.append(String.format("%19s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crData.getDouble(5))})}));
                            builder.append(String.format("%19s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crData.getDouble(8))})}));
                            builder.append(String.format("%19s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crData.getDouble(9))})}) + "\n");
                        } else {
                            // The amount is right-aligned across the full 57-column line.
                            builder.append(String.format("%57s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crData.getDouble(5))})}) + "\n");
                        }
                    }
                    builder.append(this.seperator);
                }
                crData.close();
            }
            // The body goes to forcheck and builder is emptied for reuse.
            this.forcheck.append(builder);
            builder.delete(0, builder.length());
            return true;
        } catch (Exception fe) {
            this.tvMessage.setText("" + fe.toString());
            return false;
        }
    }
}
