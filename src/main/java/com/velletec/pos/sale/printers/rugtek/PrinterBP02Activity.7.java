package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

/**
 * Activity that builds receipt report text laid out for 42-character printer lines.
 */
public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener{
    private StringBuilder forcheck = new StringBuilder();

    private TextView tvMessage;
    private String seperator = "";
    private Cursor crCompany =null;
    private ApplicationPermissions permissions;
    private int currencyNOD = 2;
    //------------------------------------------------------------------------------------
//Receipt voucher
private boolean creatReceiptReportData() {
    String tpartyfilter="", tmodefilter="",tsgodownfilter="";

    StringBuilder sb = new StringBuilder();
    // Cleared first so a repeated call never appends to an earlier report; it stays empty after a
    // failure or when no voucher matches.
    forcheck.delete(0, forcheck.length());
    try {
        String tFilter = getIntent().getStringExtra("FILTER");
        int tXRequest = getIntent().getIntExtra("XREQUEST",0);
        int tPartyID = getIntent().getIntExtra("LID",0);
        String tLedgerName = getIntent().getStringExtra("LNAME");
        String fromdate = getIntent().getStringExtra("FROMDATE");
        String todate = getIntent().getStringExtra("TODATE");

        if (tXRequest == 1) {
            if (tPartyID>0) {
                tpartyfilter = " AND PartyID=" + tPartyID + " ";
            } else {
                // quotes are doubled so names like O'Brien do not break the SQL literal
                tpartyfilter = " AND Party='" + String.valueOf(tLedgerName).replace("'", "''") + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
        } else {
            // LIKE '%%' matches any non-null value, so only rows where both VoucherNo and Party
            // are NULL drop out.
            tpartyfilter =" AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
        }
        if (permissions.GSW == 1) {
            // Godown is compared case-insensitively, with quotes doubled as for the party name.
            tsgodownfilter = " AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") + "' COLLATE NOCASE";
        } else {
            tsgodownfilter = " ";
        }
        // A missing FILTER extra makes this switch throw, which the catch turns into a false
        // return.
        switch (tFilter) {
            case "CASH":
                tmodefilter = " AND RMode='Cash' ";
                break;
            case "CHEQUE":
                tmodefilter = " AND RMode='Cheque' ";
                break;
            case "UPI":
                tmodefilter = " AND RMode='UPI' ";
                break;
            default:
                tmodefilter = " ";
                break;
        }

        // The list, total and per-mode queries share the same filter strings so the totals and
        // mode breakdown always add up to the listed vouchers.
        Cursor crVoucher = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm " +
                " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+tpartyfilter+tmodefilter+tsgodownfilter+" ORDER BY pm._id desc",
                new String[]{fromdate, todate, dbUtils.T(), dbUtils.v3()});
        // SUM(1) gives the row count in column 1; it is read only after crVoucher has rows, so it
        // is never NULL there.
        Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+tpartyfilter+tmodefilter+tsgodownfilter,
                new String[]{fromdate, todate, dbUtils.T(), dbUtils.v3()});
        Cursor crMSum = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+tpartyfilter+tmodefilter+tsgodownfilter +" GROUP BY RMode ORDER BY RMode",
                new String[]{fromdate, todate, dbUtils.T(), dbUtils.v3()});
        if (crVoucher != null) {
            if (crVoucher.getCount() > 0) {
                sb.delete(0, sb.length());
                // crCompany must already hold a row; a NULL in any column read below fails on
                // trim() and ends in the catch.
                crCompany.moveToPosition(0);
                sb.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(3), 42) + "\n");
                if (crCompany.getString(4).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(4), 42) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(5), 42) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(6), 42) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center( "PIN " + crCompany.getString(7), 42) + "\n");
                }
                // Joins columns 16 and 18 with a comma, skipping blanks: "A" and "B" give "A,B",
                // only "B" gives "B".
                String taddress = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    taddress = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (taddress.trim().length() > 0)
                        taddress = taddress + "," + crCompany.getString(18).trim();
                    else taddress = crCompany.getString(18).trim();
                }
                if (taddress.trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center(taddress, 42) + "\n");
                }
                taddress = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    taddress = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (taddress.trim().length() > 0)
                        taddress = taddress + "," + crCompany.getString(9).trim();
                    else taddress = crCompany.getString(9).trim();
                }
                if (taddress.trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center( taddress, 42) + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center( crCompany.getString(10).trim(), 42) + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {
                    // The tax number label depends on permissions.gstTax: GSTIN when it is 1, TRN
                    // otherwise.
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                }
                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0)
                        sb.append(com.velletec.pos.sale.helper.StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                }
                sb.append("\n");
                sb.append(com.velletec.pos.sale.helper.StringUtils.center("RECEIPT REPORT", 42) + "\n");
                sb.append(seperator);
                {
                    sb.append("Godown : " + dbUtils.C0() + "\n");
                    sb.append("MODE : " + tFilter + "\n");
                    sb.append(String.format("%-42s", "DATE : " + fromdate + " to " + todate) + "\n");
                    // A missing LNAME extra fails here and ends in the catch.
                    if (tLedgerName.trim().length() > 0){
                        sb.append(String.format("%-42s", "LNAME : " + tLedgerName) + "\n");
                    }
                    // Widths 10 + 15 + 17 add up to the 42-character line.
                    sb.append(String.format("%-10s", "Part."));
                    sb.append(String.format("%15s", "Count"));
                    sb.append(String.format("%17s", "Amount") + "\n");
                    // When dbUtils.x() is true, each amount line is followed by a discount and
                    // collected-amount line.
                    if (dbUtils.x()) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(String.format("%15s", "Discount"));
                        sb.append(String.format("%17s", "Col.Amount") + "\n");
                    }
                    crTotal.moveToPosition(0);
                    sb.append(String.format("%-10s", "Total"));
                    sb.append(String.format("%15s", crTotal.getString(1)));
                    // currencyNOD sets the decimals: with 2, 1234.5 prints as "1234.50".
                    sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    if (dbUtils.x()) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", crTotal.getDouble(2))));
                        sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotal.getDouble(3))) + "\n");
                    }
                    crTotal.moveToPosition(1);
                    if (crMSum != null) {
                        for (int i = 0; i < crMSum.getCount(); i++) {
                            crMSum.moveToPosition(i);
                            sb.append(String.format("%-10s", crMSum.getString(0)));
                            sb.append(String.format("%15s", crMSum.getString(2)));
                            sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crMSum.getDouble(1))) + "\n");
                            if (dbUtils.x()) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", crMSum.getDouble(3))));
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crMSum.getDouble(4))) + "\n");
                            }
                        }
                        crMSum.close();
                    }
                    sb.append(seperator);
                    if (tXRequest==1) {
                        sb.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        // 34 + 8 = 42; the party column appears only when the report is not
                        // limited to one party.
                        sb.append(String.format("%-34s", "Party"));
                        sb.append(String.format("%8s", "Mode") + "\n");
                    }
                    // 12 + 20 + 10 = 42; with dbUtils.x() the amounts move to a second line of
                    // three 14-character columns.
                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-20s", "VchNo"));
                    if (dbUtils.x()) {
                        sb.append(String.format("%10s", "") + "\n");
                        sb.append(String.format("%-14s", "Amount"));
                        sb.append(String.format("%14s", "Discount"));
                        sb.append(String.format("%14s", "Col.Amount") + "\n");
                    } else {
                        sb.append(String.format("%10s", "Amount") + "\n");
                    }
                    sb.append(seperator);
                    for (int x = 0; x < crVoucher.getCount(); x++) {
                        crVoucher.moveToPosition(x);
                        // With XREQUEST 1 all rows belong to one party, so the mode takes the full
                        // line instead.
                        if (tXRequest==1) {
                            sb.append(String.format("%-42s", crVoucher.getString(7).trim()) + "\n");
                        } else {
                            sb.append(String.format("%-34s", crVoucher.getString(4).trim()));
                            sb.append(String.format("%8s", crVoucher.getString(7).trim()) + "\n");
                        }
                        sb.append(String.format("%-12s", crVoucher.getString(2).trim()));
                        // 12 + 30 completes the 42-character date and voucher number line.
                        sb.append(String.format("%-30s", crVoucher.getString(3).trim()) + "\n");
                        if (dbUtils.x()) {
                            sb.append(String.format("%-14s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(5))));
                            sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(8))));
                            sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(9))) + "\n");
                        } else {
                            sb.append(String.format("%42s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(5))) + "\n");
                        }
                    }
                    sb.append(seperator);
                }
            }
            crVoucher.close();
        }
        forcheck.append(sb);
        sb.delete(0, sb.length());
        return true;
    }catch (Exception ex) {
        tvMessage.setText(ex.toString());
        return false;
    }
}
}
