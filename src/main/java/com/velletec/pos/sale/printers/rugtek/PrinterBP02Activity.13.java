package com.velletec.pos.sale.printers.rugtek;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;

public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private ApplicationPermissions permissions;
    private int currencyNOD = 2;

    /**
     * Builds the sales report text from the intent filters and the database queries into {@code forcheck}.
     */
    private boolean creatSalesReportData() {
        StringBuilder sbTemp = new StringBuilder();
        // forcheck is cleared first so that repeated calls do not stack reports.
        forcheck.delete(0, forcheck.length());
        try {
            String filter = getIntent().getStringExtra("FILTER");
            int requestCode = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerId = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            String query = "";
            String lquery = " ";
            if (requestCode == 1) {
                if (ledgerId > 0) {
                    lquery = " AND PartyID=" + ledgerId + " ";
                } else {
                    // quotes are doubled so the name stays inside the SQL string literal
                    lquery = " AND Party='" + String.valueOf(ledgerName).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                // query is still empty here, so both LIKE patterns become '%%', which keeps every
                // row where VoucherNo or Party is non-null.
                lquery = " AND (VoucherNo like '%" + query + "%' OR Party like '%" + query + "%') ";
            }
            String stkLoc = " ";
            if (permissions.GSW == 1) {
                // COLLATE NOCASE makes the godown match case-insensitive. Quotes are doubled as in
                // the party filter.
                stkLoc = " AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") + "' COLLATE NOCASE";
            }
            String mode = " ";
            // Any value other than CASH or CREDIT leaves the sales mode unrestricted.
            switch (filter) {
                case "CASH":
                    mode = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    mode = " AND SalesMode='Credit' ";
                    break;
            }
            // The order must match the four placeholders: from date, to date, company, user. Both
            // date bounds are inclusive.
            String[] selectionArgs = new String[]{fromDate, toDate, dbUtils.T(), dbUtils.v3()};
            // For 'Cash' sales, the name typed at entry replaces Party unless it is empty. The
            // column positions used below (2 date, 3 number, 4 party, 5 amount, 7 mode) depend on
            // this select list.
            Cursor SM = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lquery + mode + stkLoc + " ORDER BY _id desc", selectionArgs);

            // SUM(1) counts the matching vouchers. Column 0 is the total amount and column 1 the
            // count.
            Cursor SMsum = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lquery + mode + stkLoc + " ORDER BY _id desc",
                    new String[]{fromDate, toDate, dbUtils.T(), dbUtils.v3()});

            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lquery + mode + stkLoc + " ORDER BY _id desc) GROUP BY Unit",
                    new String[]{fromDate, toDate, dbUtils.T(), dbUtils.v3()});

            // This gives one row per sales mode, each with its amount and count, listed under the
            // grand total.
            Cursor SMModesum = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lquery + mode + stkLoc + " GROUP BY SalesMode ORDER BY SalesMode",
                    new String[]{fromDate, toDate, dbUtils.T(), dbUtils.v3()});

            if (SM != null) {

                // The header and body are written only when at least one voucher matches.
                // Otherwise the method returns true with empty output.
                if (SM.getCount() > 0) {
                    sbTemp.delete(0, sbTemp.length());
                    crCompany.moveToPosition(0);
                    sbTemp.append(StringUtils.center((crCompany.getString(3)), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        sbTemp.append(StringUtils.center((crCompany.getString(4)), 42) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbTemp.append(StringUtils.center((crCompany.getString(5)), 42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbTemp.append(StringUtils.center((crCompany.getString(6)), 42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sbTemp.append(StringUtils.center(("PIN " + crCompany.getString(7)), 42) + "\n");
                    }
                    // query is reused here as a scratch string to join two company fields. For
                    // example, "A" and "B" give "A,B", and a single non-blank field is printed
                    // alone.
                    query = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        query = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (query.trim().length() > 0) {
                            query += "," + crCompany.getString(18).trim();
                        } else
                            query = crCompany.getString(18).trim();
                    }
                    if (query.trim().length() > 0) {
                        sbTemp.append(StringUtils.center(query, 42) + "\n");
                    }
                    query = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        query = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (query.trim().length() > 0) {
                            query += "," + crCompany.getString(9).trim();
                        } else
                            query = crCompany.getString(9).trim();
                    }
                    if (query.trim().length() > 0) {
                        sbTemp.append(StringUtils.center(query, 42) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbTemp.append(StringUtils.center((crCompany.getString(10).trim()), 42) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax id label depends on the gstTax permission: GSTIN when it is 1,
                        // TRN otherwise.
                        sbTemp.append(StringUtils.center(((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()), 42) + "\n");
                    }


                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        sbTemp.append(StringUtils.center(("EXCISE NO: " + crCompany.getString(39).trim()), 32) + "\n");
                    }


                    sbTemp.append("\n");
                    sbTemp.append(StringUtils.center(("SALES REPORT"), 42) + "\n");
                    sbTemp.append(seperator);
                    sbTemp.append(("Godown : " + dbUtils.C0()) + "\n");
                    sbTemp.append(("MODE : " + filter) + "\n");
                    sbTemp.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    if (ledgerName.trim().length() > 0) {
                        sbTemp.append(String.format("%-42s", "LNAME : " + ledgerName) + "\n");
                    }

                    // The column widths 10, 15 and 17 add up to the 42-character line used by the
                    // centred header.
                    sbTemp.append(String.format("%-10s", "Part."));
                    sbTemp.append(String.format("%15s", "Count"));
                    sbTemp.append(String.format("%17s", "Amount") + "\n");
                    SMsum.moveToPosition(0);
                    sbTemp.append(String.format("%-10s", "Total"));
                    sbTemp.append(String.format("%15s", SMsum.getString(1)));
                    // The decimal count comes from currencyNOD. For example, with 2, the value
                    // 1234.5 prints as "1234.50", right-aligned in 17 characters.
                    sbTemp.append(String.format("%17s", String.format("%." + currencyNOD + "f", SMsum.getDouble(0))) + "\n");
                    SMsum.moveToPosition(1);
                    if (SMModesum != null) {

                        for (int i = 0; i < SMModesum.getCount(); i++) {
                            SMModesum.moveToPosition(i);
                            sbTemp.append(String.format("%-10s", SMModesum.getString(0)));
                            sbTemp.append(String.format("%15s", SMModesum.getString(2)));
                            sbTemp.append(String.format("%17s", String.format("%." + currencyNOD + "f", SMModesum.getDouble(1))) + "\n");
                        }
                        SMModesum.close();
                    }
                    sbTemp.append(seperator);
                    // A request with code 1 is for a single party, so the party column is dropped
                    // and Mode takes the whole line.
                    if (requestCode == 1) {
                        sbTemp.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        sbTemp.append(String.format("%-34s", "Party"));
                        sbTemp.append(String.format("%8s", "Mode") + "\n");
                    }

                    sbTemp.append(String.format("%-12s", "DATE"));
                    sbTemp.append(String.format("%-20s", "VchNo"));
                    sbTemp.append(String.format("%10s", "Amount") + "\n");
                    sbTemp.append(seperator);

                    for (int i = 0; i < SM.getCount(); i++) {
                        SM.moveToPosition(i);

                        if (requestCode == 1) {
                            sbTemp.append(String.format("%-42s", SM.getString(7).trim()) + "\n");
                        } else {
                            sbTemp.append(String.format("%-34s", SM.getString(4).trim()));
                            sbTemp.append(String.format("%8s", SM.getString(7).trim()) + "\n");
                        }
                        sbTemp.append(String.format("%-12s", SM.getString(2).trim()));
                        // Date (12) and voucher number (30) fill one 42-character line. The amount
                        // follows on its own line, right-aligned.
                        sbTemp.append(String.format("%-30s", SM.getString(3).trim()) + "\n");
                        sbTemp.append(String.format("%42s", String.format("%." + currencyNOD + "f", SM.getDouble(5))) + "\n");
                    }
                    sbTemp.append(seperator);

                }
                SM.close();
            }
            // The text reaches forcheck only after every query and row has been formatted, so an
            // exception leaves forcheck empty rather than partly filled.
            forcheck.append(sbTemp);
            sbTemp.delete(0, sbTemp.length());
        } catch (Exception e) {
            // Any failure, including a missing extra or a column the cursor lacks, is shown on
            // screen and reported as false instead of being thrown.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
}
