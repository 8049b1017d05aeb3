package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;

public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {

    private ApplicationPermissions permissions;
    private TextView tvMessage;
    StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;

    private boolean creatSalesReportData() {
        StringBuilder printData2 = new StringBuilder();
        // forcheck is cleared first so a failed run leaves it empty instead of holding an older
        // report.
        forcheck.delete(0, forcheck.length());
        try {
            String sqlp = " ";
            String FILTER = getIntent().getStringExtra("FILTER");
            int XREQUEST = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            String sqlr = "";
            // With XREQUEST 1 the report is for one party: by PartyID when LID is positive,
            // otherwise by exact party name.
            if (XREQUEST == 1) {
                if (LID > 0) {
                    sqlr = " AND PartyID=" + LID + " ";
                } else {
                    // single quotes doubled so the party name stays a SQL string literal
                    String escapedName = LNAME == null ? null : LNAME.replace("'", "''");
                    sqlr = " AND Party='" + escapedName + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
                }
            } else {
                sqlr = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }

            String godownString = " ";
            if (permissions.GSW == 1)
                godownString = " AND Godown='" + dbUtils.C0() + "' COLLATE NOCASE";

            // A null FILTER throws here and the method returns false. Any value other than CASH or
            // CREDIT leaves sqlp blank, so all sales modes are included.
            switch (FILTER) {
                case "CASH":
                    sqlp = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    sqlp = " AND SalesMode='Credit' ";
                    break;
            }

            // sqlr, sqlp and godownString are appended in the same order to every query, so the
            // totals and mode rows describe exactly the vouchers listed. Columns by index: 2 date
            // as dd-mm-yyyy, 3 VoucherNo, 4 Party, 5 VoucherAmount, 7 Mode.
            Cursor cr = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount," +
                    "Status,SalesMode as Mode FROM SalesMaster " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});

            // SUM(1) counts the matching vouchers. This row is only read when cr has rows, so
            // neither sum is null there.
            Cursor crfotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});

            Cursor crItemWise = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " ORDER BY _id desc) GROUP BY Unit", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});

            Cursor crModeWise = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,0 as orderv FROM SalesMaster " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " " +
                    "GROUP BY SalesMode ORDER BY SalesMode", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            if (Utils.getUserSettings().CD2 == 1 || dbUtils.a2()) {
                // When CD2 or a2 is set, Cash sales are also split by payment mode. Rows with
                // child=0 are per-mode totals and child=1 rows are payment-mode breakdowns.
                // Ordering by orderv then child puts Credit last and each group's total before its
                // breakdown. A Cash sale with no payment rows counts its whole VoucherAmount under
                // 'Cash'.
                crModeWise = db.rawQuery("SELECT * FROM (SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " GROUP BY SalesMode UNION SELECT SalesMode,SUM(VoucherAmount),SUM(1),1 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM(SELECT ifnull(PaymentMode,SalesMode) SalesMode,ifnull(Amount,sm.VoucherAmount) as VoucherAmount FROM SalesMaster sm LEFT JOIN SalesPaymentModeDetails spd on sm._id=spd.MID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and sm.CompanyID=? and UserId=? and SalesMode='Cash' " + sqlr + sqlp + godownString + ") GROUP BY SalesMode) ORder By orderv,child", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3(), FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            }

            if (cr != null) {
                if (cr.getCount() > 0) {
                    printData2.delete(0, printData2.length());
                    // crCompany must already be loaded with at least 40 columns, since index 39 is
                    // read. A null column makes trim() throw, which ends the method with false.
                    crCompany.moveToPosition(0);
                    // Every line is padded or centred to 48 characters, the width used for 80mm
                    // paper.
                    printData2.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printData2.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printData2.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printData2.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printData2.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    String s = "";
                    // Two optional fields are joined on one line with a comma, and an empty one is
                    // skipped. For example, "A" and "" prints "A", while "A" and "B" prints "A,B".
                    if (crCompany.getString(16).trim().length() > 0)
                        s = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        s = s.trim().length() > 0 ? s + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                    if (s.trim().length() > 0)
                        printData2.append(StringUtils.center(s, 48) + "\n");

                    s = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        s = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        s = s.trim().length() > 0 ? s + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                    if (s.trim().length() > 0)
                        printData2.append(StringUtils.center(s, 48) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        printData2.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        printData2.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printData2.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    printData2.append("\n");
                    printData2.append(StringUtils.center("SALES REPORT", 48) + "\n");
                    printData2.append(seperator);

                    printData2.append("Godown : " + dbUtils.C0() + "\n");
                    printData2.append("MODE : " + FILTER + "\n");
                    printData2.append(String.format("%-" + 48 + "s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    // LNAME must not be null here. A null makes this throw and the method returns
                    // false.
                    if (LNAME.trim().length() > 0)
                        printData2.append(String.format("%-" + 48 + "s", "LNAME : " + LNAME) + "\n");
                    // Column widths 6+15+10+17 add up to the 48-character line.
                    printData2.append(String.format("%-6s", ""));
                    printData2.append(String.format("%-15s", "Particulars"));
                    printData2.append(String.format("%10s", "Count"));
                    printData2.append(String.format("%17s", "Amount") + "\n");
                    crfotal.moveToPosition(0);
                    printData2.append(String.format("%-6s", ""));
                    printData2.append(String.format("%-15s", "Total"));
                    printData2.append(String.format("%10s", crfotal.getString(1)));
                    // currencyNOD sets the decimals. For example, 2 prints 1234.5 as 1234.50.
                    printData2.append(String.format("%17s", String.format("%." + currencyNOD + "f", crfotal.getDouble(0))) + "\n");

                    crfotal.moveToPosition(1);
                    if (crModeWise != null) {
                        for (int i = 0; i < crModeWise.getCount(); i++) {
                            crModeWise.moveToPosition(i);
                            // Breakdown rows are indented by two spaces and print no count. Both
                            // kinds are 15+10+17=42 characters, without the 6-character lead of
                            // the total line.
                            if (crModeWise.getInt(3) == 0) {
                                printData2.append(String.format("%-" + 15 + "s", crModeWise.getString(0)));
                                printData2.append(String.format("%10s", crModeWise.getString(2)));
                                printData2.append(String.format("%17s", String.format("%." + currencyNOD + "f", crModeWise.getDouble(1))) + "\n");
                            } else {
                                printData2.append(String.format("%-" + 15 + "s", "  " + crModeWise.getString(0)));
                                printData2.append(String.format("%10s", ""));
                                printData2.append(String.format("%17s", String.format("%." + currencyNOD + "f", crModeWise.getDouble(1))) + "\n");
                            }
                        }
                        crModeWise.close();
                    }
                    printData2.append(seperator);
                    if (XREQUEST == 1) {
                        printData2.append(String.format("%-" + 42 + "s", "Mode") + "\n");
                    } else {
                        // 40+8 and 12+21+15 below each add up to 48, so every voucher takes two
                        // printed lines.
                        printData2.append(String.format("%-" + 40 + "s", "Party"));
                        printData2.append(String.format("%8s", "Mode") + "\n");
                    }
                    printData2.append(String.format("%-" + 12 + "s", "DATE"));
                    printData2.append(String.format("%-" + 21 + "s", "VchNo"));
                    printData2.append(String.format("%" + 15 + "s", "Amount") + "\n");

                    printData2.append(seperator);
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        if (XREQUEST == 1) {
                            printData2.append(String.format("%-" + 42 + "s", cr.getString(7).trim()) + "\n");
                        } else {
                            printData2.append(String.format("%-" + 40 + "s", cr.getString(4).trim()));
                            printData2.append(String.format("%8s", cr.getString(7).trim()) + "\n");
                        }
                        printData2.append(String.format("%-" + 12 + "s", cr.getString(2).trim()));
                        printData2.append(String.format("%-" + 21 + "s", cr.getString(3).trim()));
                        printData2.append(String.format("%" + 15 + "s", String.format("%." + currencyNOD + "f", cr.getDouble(5))) + "\n");
                    }
                    printData2.append(seperator);
                }
                cr.close();
            }
            // When no voucher matches, forcheck stays empty but the method still returns true.
            forcheck.append(printData2);
            printData2.delete(0, printData2.length());
            return true;
        } catch (Exception e) {
            // The exception text is shown to the user, and false tells the caller there is nothing
            // to print.
            tvMessage.setText(e.toString());
        }
        return false;
    }
}
