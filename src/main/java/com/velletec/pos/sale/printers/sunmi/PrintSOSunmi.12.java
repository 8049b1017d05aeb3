package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;

public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {

    StringBuilder forcheck = new StringBuilder();

    private String seperator = "";

    private ApplicationPermissions permissions;

    private TextView tvMessage;

    private Cursor crCompany = null;

    private int currencyNOD = 2;

    /**
     * Builds the sales report as 32-column text into forcheck. Returns false and shows the
     * exception text in tvMessage if any step throws, including a null FILTER or LNAME extra.
     */
    private boolean creatSalesReportData() {
        StringBuilder sb = new StringBuilder();
        // Cleared first so that a repeated call replaces the earlier report instead of appending
        // to it.
        forcheck.delete(0, forcheck.length());
        try {
            String FilterType = getIntent().getStringExtra("FILTER");
            int xRequestCode = getIntent().getIntExtra("XREQUEST", 0);
            int xLID = getIntent().getIntExtra("LID", 0);
            String xLName = getIntent().getStringExtra("LNAME");

            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");
            String strfilter = " ";
            String strfilterredy = "";

            // Request code 1 limits the report to one party: by PartyID when LID is positive,
            // otherwise by the exact party name.
            if (xRequestCode == 1) {
                if (xLID > 0)
                    strfilterredy = " AND PartyID=" + xLID + " ";
                else
                    // Quotes are doubled so the name stays a single SQL literal
                    strfilterredy = " AND Party='" + String.valueOf(xLName).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
            } else {
                // LIKE '%%' matches any non-null value, so this keeps every voucher except those
                // where both VoucherNo and Party are NULL.
                strfilterredy = " AND (VoucherNo like '%" + "" + "%' OR Party like " + "'%" + "" + "%') ";
            }

            String strfilterredy2 = " ";
            // When GSW is 1, only the current godown is reported, compared case-insensitively.
            if (permissions.GSW == 1) {
                strfilterredy2 = " AND Godown=" + "'" + String.valueOf(BaseActivity.dbUtils.C0()).replace("'", "''") + "'" + " COLLATE NOCASE";
            }

            // Any FILTER value other than CASH or CREDIT leaves strfilter blank, so both modes are
            // included.
            switch (FilterType) {
                case "CASH":
                    strfilter = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    strfilter = " AND SalesMode='Credit' ";
                    break;
            }

            // All four queries share the same filter fragments and the same four bound parameters
            // in the same order. date() yields YYYY-MM-DD text, so FROMDATE and TODATE must use
            // that form for the range to compare correctly. For Cash sales, a non-empty
            // EnteredName is shown in place of the party.
            Cursor crlist = BaseActivity.db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='" + "Cash" + "' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode " +
                            "FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strfilterredy + strfilter + strfilterredy2 +
                            " ORDER BY _id desc",
                    new String[]{FROMDATE, TODATE, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});

            // SUM(1) counts the matching vouchers. Row 0 is read only when crlist has rows, so
            // these sums are not NULL there.
            Cursor crLID = BaseActivity.db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strfilterredy + strfilter + strfilterredy2 +
                            " ORDER BY _id desc",
                    new String[]{FROMDATE, TODATE, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});

            // Free quantity is added to the sold quantity, with one row for each unit.
            Cursor crQty = BaseActivity.db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strfilterredy + strfilter + strfilterredy2 + " ORDER BY _id desc) GROUP BY Unit",
                    new String[]{FROMDATE, TODATE, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});

            Cursor crMode = BaseActivity.db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strfilterredy + strfilter + strfilterredy2 +
                            " GROUP BY SalesMode ORDER BY SalesMode",
                    new String[]{FROMDATE, TODATE, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});

            // When no voucher matches, nothing is printed, forcheck stays empty and the method
            // still returns true.
            if (crlist != null) {
                if (crlist.getCount() > 0) {

                    sb.delete(0,sb.length());

                    // Print Company Details
                    crCompany.moveToPosition(0);
                    // 32 is the print width that every line is centred or padded to.
                    sb.append(StringUtils.center(crCompany.getString(3),32)+"\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4),32)+"\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5),32)+"\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6),32)+"\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7),32)+"\n");
                    String strDetails = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strDetails = crCompany.getString(16).trim();

                    // Columns 16 and 18 share one line, joined by a comma, e.g. "A" and "B" give
                    // "A,B".
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strDetails.trim().length() > 0)
                            strDetails += "," + crCompany.getString(18).trim();
                        else
                            strDetails = crCompany.getString(18).trim();
                    }

                    if (strDetails.trim().length() > 0)
                        sb.append(StringUtils.center(strDetails,32)+"\n");

                    strDetails = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strDetails = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strDetails.trim().length() > 0)
                            strDetails += "," + crCompany.getString(9).trim();
                        else
                            strDetails = crCompany.getString(9).trim();
                    }

                    if (strDetails.trim().length() > 0)
                        sb.append(StringUtils.center(strDetails,32)+"\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),32)+"\n");

//                        GSTIN
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(),32)+"\n");

//                        Excise No
                    if (permissions.EXCS == 1)
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(),32)+"\n");

                    sb.append("\n");

                    sb.append(StringUtils.center("SALES REPORT",32)+"\n");

                    sb.append(seperator);

                    sb.append("Godown : " + BaseActivity.dbUtils.C0() + "\n");
                    sb.append("MODE : " + FilterType + "\n");

                    // %-32s pads short text but does not cut longer text, so a long range wraps on
                    // the paper.
                    sb.append(String.format("%-32s","DATE : " + FROMDATE + " to " + TODATE)+ "\n");


                    if (xLName.trim().length() > 0)
                        sb.append(String.format("%-32s","LNAME : " + xLName) + "\n");

                    // The column widths add up to the line width: 7 + 10 + 15 = 32.
                    sb.append(String.format("%-7s","Part."));
                    sb.append(String.format("%10s","Count"));
                    sb.append(String.format("%15s","Amount")+"\n");

                    crLID.moveToPosition(0);
                    sb.append(String.format("%-7s","Total"));
                    sb.append(String.format("%10s",crLID.getString(1)));
                    // The amount has currencyNOD decimals. With 2, a value of 1234.5 prints as
                    // "1234.50", right-aligned in 15 columns.
                    sb.append(String.format("%15s",String.format("%." + currencyNOD + "f", crLID.getDouble(0)))+ "\n");

                    crLID.moveToPosition(1);

                    if (crMode != null) {
                        for (int x = 0; x < crMode.getCount(); x++) {
                            crMode.moveToPosition(x);
                            sb.append(String.format("%-7s",crMode.getString(0)));
                            sb.append(String.format("%10s",crMode.getString(2)));
                            sb.append(String.format("%15s",String.format("%." + currencyNOD + "f",crMode.getDouble(1)))+"\n");

                        }
                        crMode.close();
                    }

                    sb.append(seperator);

                    // With request code 1 the party is fixed by the filter, so each voucher shows
                    // only its mode.
                    if (xRequestCode == 1)
                        sb.append(String.format("%-32s", "Mode") + "\n");
                    else {
                        // 24 + 8 = 32 columns.
                        sb.append(String.format("%-24s", "Party"));
                        sb.append(String.format("%8s", "Mode")+"\n");
                    }

                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-20s", "VchNo")+"\n");

                    sb.append(String.format("%32s", "Amount")+"\n");

                    sb.append(seperator);


                    // Voucher list
                    for (int x = 0; x < crlist.getCount(); x++) {

                        crlist.moveToPosition(x);

                        if (xRequestCode == 1)
                            sb.append(String.format("%-32s", crlist.getString(7).trim()) + "\n");
                        else {
                            sb.append(String.format("%-24s", crlist.getString(4).trim()));
                            sb.append(String.format("%8s", crlist.getString(7).trim()) + "\n");
                        }

                        // STRFTIME gives dd-mm-yyyy, which is 10 characters, padded to 12 before
                        // the voucher number.
                        sb.append(String.format("%-12s", crlist.getString(2).trim()));
                        sb.append(String.format("%-2s", crlist.getString(3).trim()) + "\n");

                        sb.append(String.format("%32s", String.format("%." + currencyNOD + "f", crlist.getDouble(5))) + "\n");

                    }


                    sb.append(seperator);

                }
                crlist.close();
            }

            forcheck.append(sb);
            sb.delete(0, sb.length());

            return true;
        } catch (Exception ce) {
            tvMessage.setText(ce.toString());
            return false;
        }
    }
}
