package com.velletec.pos.sale.printers.sunmiwithmac;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;

public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    private ApplicationPermissions permissions;

    StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;

    /**
     * Builds the sales report as 48-column receipt text in forcheck. Returns false and shows the
     * exception text in tvMessage on any failure. With no matching vouchers it still returns true,
     * leaving forcheck empty.
     */
    private boolean creatSalesReportData() {
        StringBuilder s = new StringBuilder();
        // Clears output from an earlier call so repeated prints do not accumulate.
        forcheck.delete(0, forcheck.length());
        try {
            String filter = getIntent().getStringExtra("FILTER");
            int xrequest = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String lname = getIntent().getStringExtra("LNAME");
            String fromdate = getIntent().getStringExtra("FROMDATE");
            String todate = getIntent().getStringExtra("TODATE");

            String qry = "";
            String tmpf = "";
            String tmpt = "";

            String tmplnamequery = " ";
            // XREQUEST 1 narrows the report to one party: by PartyID when LID is positive,
            // otherwise by the LNAME text.
            if (xrequest == 1) {
                if (lid > 0) {
                    tmplnamequery = " AND PartyID=" + lid + " ";
                } else {
                    tmpf = "";
                    tmpt = "";
                    // quotes doubled so the party name stays a single SQL literal
                    tmplnamequery = " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%" + tmpt + "%' OR Party like '%" + tmpf + "%') ";
                }
            } else {
                tmpf = "";
                tmpt = "";
                // With tmpt and tmpf empty, both LIKE patterns are '%%', so this matches every row
                // whose VoucherNo or Party is not null.
                tmplnamequery = " AND (VoucherNo like '%" + tmpt + "%' OR Party like '%" + tmpf + "%') ";
            }


            String gNameQuery = " ";
            if (permissions.GSW == 1) {
                gNameQuery = " AND Godown='" + BaseActivity.dbUtils.C0() + "' COLLATE NOCASE";
            }

            String cashCredit = " ";
            // A null FILTER throws here and ends in the catch. Any value other than CASH or CREDIT
            // adds no mode condition.
            switch (filter) {
                case "CASH":
                    cashCredit = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    cashCredit = " AND SalesMode='Credit' ";
                    break;
            }


            // Placeholders bind in this order: from date, to date, company, user. A cash sale
            // shows EnteredName when one was typed, else the party.
            qry = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                    + " ORDER BY _id desc";


            Cursor cr = db.rawQuery(qry, new String[]{fromdate, todate, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});

            // SUM(1) counts the matching vouchers. Column 0 is the amount total and column 1 is
            // the count.
            String selectquery = "SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                    + " ORDER BY _id desc";
            Cursor crsum = db.rawQuery(selectquery, new String[]{fromdate, todate, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});


            String selectquery2 = "SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                    + " ORDER BY _id desc) GROUP BY Unit";
            db.rawQuery(selectquery2, new String[]{fromdate, todate, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});

            // The child value 0 marks these rows as per-mode totals.
            String selectquery3 = "SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,0 as orderv FROM SalesMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                    + " GROUP BY SalesMode ORDER BY SalesMode";
            Cursor crsummode = db.rawQuery(selectquery3, new String[]{fromdate, todate, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});

            // The UNION adds child rows that split Cash sales by PaymentMode. A sale with no
            // payment detail rows keeps its whole VoucherAmount under its own SalesMode. Sorting
            // on orderv then child lists Credit last, with each parent ahead of its children. The
            // WHERE clause appears twice, so eight arguments are bound.
            if (Utils.getUserSettings().CD2 == 1 || BaseActivity.dbUtils.a2()) {
                selectquery3 = "SELECT * FROM (SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM SalesMaster WHERE " +
                        " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                        + " GROUP BY SalesMode UNION SELECT SalesMode,SUM(VoucherAmount),SUM(1),1 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM(SELECT ifnull(PaymentMode,SalesMode) SalesMode,ifnull(Amount,sm.VoucherAmount) as VoucherAmount FROM SalesMaster sm LEFT JOIN SalesPaymentModeDetails spd on sm._id=spd.MID WHERE " +
                        " date(VoucherDate)>=? and date(VoucherDate)<=? and sm.CompanyID=? and UserId=? and SalesMode='Cash' "
                        + tmplnamequery + cashCredit + gNameQuery + ") GROUP BY SalesMode) ORder By orderv,child";
                crsummode = db.rawQuery(selectquery3, new String[]{fromdate, todate, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3(), fromdate, todate, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});
            }


            if (cr != null) {

                if (cr.getCount() > 0) {
                    s.delete(0, s.length());
                    // The crCompany row must already be loaded. A null column here throws on trim
                    // and fails the whole report.
                    crCompany.moveToPosition(0);
                    s.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        s.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        s.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        s.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        s.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }


                    // Joins two address parts with a comma and skips empty ones. For example,
                    // "Main St" and "Town" give "Main St,Town", and "" with "Town" gives "Town".
                    String adr = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        adr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (adr.trim().length() > 0) {
                            adr = adr + "," + crCompany.getString(18).trim();
                        } else {
                            adr = crCompany.getString(18).trim();
                        }
                    }
                    if (adr.trim().length() > 0) {
                        s.append(StringUtils.center(adr, 48) + "\n");
                    }

                    adr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        adr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (adr.trim().length() > 0) {
                            adr = adr + "," + crCompany.getString(9).trim();
                        } else {
                            adr = crCompany.getString(9).trim();
                        }
                    }
                    if (adr.trim().length() > 0) {
                        s.append(StringUtils.center(adr, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        s.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax ID label depends on gstTax: GSTIN when it is 1, otherwise TRN.
                        s.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            s.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }
                    s.append("\n");

                    s.append(StringUtils.center("SALES REPORT", 48) + "\n");
                    s.append(seperator);

                    s.append("Godown : " + BaseActivity.dbUtils.C0() + "\n");
                    s.append("MODE : " + filter + "\n");
                    s.append(String.format("%-48s", ("DATE : " + fromdate + " to " + todate)) + "\n");
                    if (lname.trim().length() > 0)
                        s.append(String.format("%-48s", ("LNAME : " + lname)) + "\n");
                    // 6+15+10+17 = 48 columns, matching the centring width. Format widths only
                    // pad; longer values are not cut and widen the line.
                    s.append(String.format("%-6s", ""));
                    s.append(String.format("%-15s", ("Particulars")));
                    s.append(String.format("%10s", ("Count")));
                    s.append(String.format("%17s", ("Amount")) + "\n");

                    crsum.moveToPosition(0);
                    s.append(String.format("%-6s", ""));
                    s.append(String.format("%-15s", ("Total")));
                    s.append(String.format("%10s", crsum.getString(1)));
                    // The precision comes from currencyNOD. With 2, a total of 1234.5 prints as
                    // "1234.50", right-aligned in 17 columns.
                    s.append(String.format("%17s", String.format("%." + currencyNOD + "f", crsum.getDouble(0))) + "\n");

                    crsum.moveToPosition(1);
                    if (crsummode != null) {
                        for (int i = 0; i < crsummode.getCount(); i++) {
                            crsummode.moveToPosition(i);
                            s.append(String.format("%-6s", ""));
                            // Child rows are indented two spaces and leave the count column blank,
                            // since their count is not printed.
                            if (crsummode.getInt(3) == 0) {
                                s.append(String.format("%-15s", crsummode.getString(0)));
                                s.append(String.format("%10s", crsummode.getString(2)));
                                s.append(String.format("%17s", String.format("%." + currencyNOD + "f", crsummode.getDouble(1))) + "\n");
                            } else {
                                s.append(String.format("%-15s", "  " + crsummode.getString(0)));
                                s.append(String.format("%10s", ""));
                                s.append(String.format("%17s", String.format("%." + currencyNOD + "f", crsummode.getDouble(1))) + "\n");
                            }
                        }

                        crsummode.close();
                    }

                    s.append(seperator);
                    // For a single-party report the party line holds only the mode. Otherwise the
                    // party takes 40 columns and the mode 8.
                    if (xrequest == 1) {
                        s.append(String.format("%-42s", ("Mode")) + "\n");
                    } else {
                        s.append(String.format("%-40s", ("Party")));
                        s.append(String.format("%8s", ("Mode")) + "\n");
                    }

                    // 12+21+15 = 48 columns per voucher line, matching the header widths above.
                    s.append(String.format("%-12s", ("DATE")));
                    s.append(String.format("%-21s", ("VchNo")));
                    s.append(String.format("%15s", ("Amount")) + "\n");
                    s.append(seperator);

                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        if (xrequest == 1) {
                            s.append(String.format("%-42s", (cr.getString(7).trim())) + "\n");
                        } else {
                            s.append(String.format("%-40s", (cr.getString(4).trim())));
                            s.append(String.format("%8s", (cr.getString(7).trim())) + "\n");
                        }
                        s.append(String.format("%-12s", (cr.getString(2).trim())));
                        s.append(String.format("%-21s", (cr.getString(3).trim())));
                        s.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr.getDouble(5))) + "\n");
                    }
                    s.append(seperator);

                }
                cr.close();
            }
            // forcheck receives the finished text. It stays empty when the query returned no rows.
            forcheck.append(s);

            s.delete(0, s.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
