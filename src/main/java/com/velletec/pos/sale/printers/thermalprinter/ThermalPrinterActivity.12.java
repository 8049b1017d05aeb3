package com.velletec.pos.sale.printers.thermalprinter;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;

/**
 * Activity that turns the filtered sales vouchers into fixed-width report text for a 48-column
 * thermal printer.
 */
public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {

    TextView tvMessage;

    private ApplicationPermissions permissions;

    /**
     * Holds the finished report text; it is emptied at the start of every build.
     */
    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";

    private Cursor crCompany = null;

    /**
     * Decimal places for amounts; 2 builds the pattern "%.2f", so 1234.5 prints as "1234.50".
     */
    private int currencyNOD = 2;

    /**
     * Builds the sales report text for the thermal printer and stores it in the forcheck buffer.
     */
    private boolean creatSalesReportData() {

        StringBuilder sb = new StringBuilder();

        // Cleared first so that building again does not append to the previous report.
        forcheck.delete(0, forcheck.length());

        try {

            String mFilter = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID", 0);
            String lName = getIntent().getStringExtra("LNAME");
            String fDate = getIntent().getStringExtra("FROMDATE");
            String tDate = getIntent().getStringExtra("TODATE");

            String mFilterName = "";

            String mFilterSts = " ";
            // XREQUEST 1 limits the report to one party: by PartyID when an id is given, otherwise
            // by name, with single quotes doubled to stay inside the SQL literal.
            if (xRequest == 1) {
                if (ledgerID > 0) {
                    mFilterSts = " AND PartyID=" + ledgerID + " ";
                } else {
                    mFilterSts = " AND Party='" + String.valueOf(lName).replace("'", "''") + "' AND (VoucherNo like '%" + mFilterName + "%' OR Party like '%" + mFilterName + "%') ";
                }
            } else {
                mFilterSts = " AND (VoucherNo like '%" + mFilterName + "%' OR Party like '%" + mFilterName + "%') ";
            }

            String cross_filt = "";
            // With GSW set, only vouchers of the current godown are counted, matched
            // case-insensitively.
            if (permissions.GSW == 1) {
                cross_filt = " AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") + "' COLLATE NOCASE";
            } else {
                cross_filt = " ";
            }

            String mode_sts = " ";
            // A null FILTER throws here and is reported through the catch; any value other than
            // CASH or CREDIT leaves the mode unfiltered.
            switch (mFilter) {
                case "CASH":
                    mode_sts = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    mode_sts = " AND SalesMode='Credit' ";
                    break;
            }

            // Both date bounds are inclusive and compared as text against date(), so FROMDATE and
            // TODATE must be in yyyy-MM-dd form. Cash sales show the entered name when one was
            // typed.
            String query1 = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " ORDER BY _id desc";
            Cursor voucherCursor = db.rawQuery(query1, new String[]{fDate, tDate, (dbUtils.T()), dbUtils.v3()});

            // One aggregate row: column 0 is the total amount, column 1 the voucher count.
            String query1_1 = "SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " ORDER BY _id desc";
            Cursor voucherCursorSUM = db.rawQuery(query1_1, new String[]{fDate, tDate, (dbUtils.T()), dbUtils.v3()});

            String query1_2 = "SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " ORDER BY _id desc) GROUP BY Unit";
            db.rawQuery(query1_2, new String[]{fDate, tDate, (dbUtils.T()), dbUtils.v3()});

            String query2 = "SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,0 as orderv FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " GROUP BY SalesMode ORDER BY SalesMode";
            Cursor voucherCursorMode = db.rawQuery(query2, new String[]{fDate, tDate, (dbUtils.T()), dbUtils.v3()});
            // This variant adds indented child rows that split Cash sales by payment mode. Cash
            // sales with no payment rows fall back to their own mode and full amount. Ordering
            // puts Credit last and each total before its breakdown. The filter placeholders appear
            // twice, hence eight arguments.
            if (Utils.getUserSettings().CD2 == 1 || dbUtils.a2()) {
                String query2_1 = "SELECT * FROM (SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + mFilterSts + mode_sts + cross_filt + " GROUP BY SalesMode UNION SELECT SalesMode,SUM(VoucherAmount),SUM(1),1 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM(SELECT ifnull(PaymentMode,SalesMode) SalesMode,ifnull(Amount,sm.VoucherAmount) as VoucherAmount FROM SalesMaster sm LEFT JOIN SalesPaymentModeDetails spd on sm._id=spd.MID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and sm.CompanyID=? and UserId=? and SalesMode='Cash' " + mFilterSts + mode_sts + cross_filt + ") GROUP BY SalesMode) ORder By orderv,child";
                voucherCursorMode = db.rawQuery(query2_1, new String[]{fDate, tDate, (dbUtils.T()), dbUtils.v3(), fDate, tDate, (dbUtils.T()), dbUtils.v3()});
            }

            // Nothing is printed when no voucher matches, and forcheck stays empty.
            if (voucherCursor != null) {
                if (voucherCursor.getCount() > 0) {

                    sb.delete(0, sb.length());

                    // crCompany must already hold the company row, with columns at the fixed
                    // positions read below.
                    crCompany.moveToPosition(0);

                    // Every line is sized to 48 characters, the printer width.
                    sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }

                    // Joins columns 16 and 18 with a comma, skipping whichever is blank.
                    String gTOS = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        gTOS += crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (gTOS.trim().length() > 0) {
                            gTOS += "," + crCompany.getString(18).trim();
                        } else {
                            gTOS += crCompany.getString(18).trim();
                        }
                    }
                    if (gTOS.trim().length() > 0) {
                        sb.append(StringUtils.center(gTOS, 48) + "\n");
                    }

                    String cSC = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        cSC += crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (cSC.trim().length() > 0) {
                            cSC += "," + crCompany.getString(9).trim();
                        } else {
                            cSC = crCompany.getString(9).trim();
                        }
                    }
                    if (cSC.trim().length() > 0) {
                        sb.append(StringUtils.center(cSC, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    // The tax number label depends on the tax regime: GSTIN when gstTax is 1,
                    // otherwise TRN.
                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }

                    sb.append("\n");

                    sb.append(StringUtils.center("SALES REPORT", 48) + "\n");

                    sb.append(seperator);

                    sb.append("Godown : " + (dbUtils.C0()) + "\n");
                    sb.append("MODE : " + mFilter + "\n");
                    sb.append(String.format("%-48s", "DATE : " + fDate + " to " + tDate) + "\n");
                    if (lName.trim().length() > 0) {
                        sb.append(String.format("%-48s", "LNAME : " + lName) + "\n");
                    }

                    // Summary columns: 6 + 15 + 10 + 17 = 48.
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-15s", "Particulars"));
                    sb.append(String.format("%10s", "Count"));
                    sb.append(String.format("%17s", "Amount") + "\n");

                    voucherCursorSUM.moveToPosition(0);

                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-15s", "Total"));

                    sb.append(String.format("%10s", voucherCursorSUM.getString(1)));
                    sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", voucherCursorSUM.getDouble(0))) + "\n");

                    voucherCursorSUM.moveToPosition(1);

                    if (voucherCursorMode != null) {
                        for (int i = 0; i < voucherCursorMode.getCount(); i++) {
                            voucherCursorMode.moveToPosition(i);
                            sb.append(String.format("%-6s", ""));
                            // Child rows are indented two spaces under their parent line and leave
                            // the count blank.
                            if (voucherCursorMode.getInt(3) == 0) {
                                sb.append(String.format("%-15s", voucherCursorMode.getString(0)));
                                sb.append(String.format("%10s", voucherCursorMode.getString(2)));
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", voucherCursorMode.getDouble(1))) + "\n");
                            } else {
                                sb.append(String.format("%-15s", "  " + voucherCursorMode.getString(0)));
                                sb.append(String.format("%10s", ""));
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", voucherCursorMode.getDouble(1))) + "\n");
                            }
                        }
                        voucherCursorMode.close();
                    }

                    sb.append(seperator);

                    // With a single party selected, the party name is left out and only the mode
                    // heads each voucher.
                    if (xRequest == 1) {
                        sb.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        sb.append(String.format("%-40s", "Party"));
                        sb.append(String.format("%8s", "Mode") + "\n");
                    }
                    // Voucher columns: 12 + 21 + 15 = 48.
                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-21s", "VchNo"));
                    sb.append(String.format("%15s", "Amount") + "\n");

                    sb.append(seperator);

                    // Each voucher takes two lines: party and mode, then date, number and amount.
                    for (int x = 0; x < voucherCursor.getCount(); x++) {
                        voucherCursor.moveToPosition(x);

                        if (xRequest == 1) {
                            sb.append(String.format("%-42s", voucherCursor.getString(7).trim()) + "\n");
                        } else {
                            sb.append(String.format("%-40s", voucherCursor.getString(4).trim()));
                            sb.append(String.format("%8s", voucherCursor.getString(7).trim()) + "\n");
                        }
                        sb.append(String.format("%-12s", voucherCursor.getString(2).trim()));
                        sb.append(String.format("%-21s", voucherCursor.getString(3).trim()));
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", voucherCursor.getDouble(5))) + "\n");
                    }

                    sb.append(seperator);
                }
                voucherCursor.close();
            }

            // Copied only after the whole text is built, so a failure part way leaves forcheck
            // empty.
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

        return true;

    }
}
