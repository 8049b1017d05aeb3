package com.velletec.pos.sale.printers.iprintmarveldemo;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

/**
 * Activity that builds the receipt report text from ReceiptMaster rows. The result is collected in
 * forcheck.
 */
public class BluetoothChat extends BaseActivity implements View.OnClickListener {

    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD;
    private StringBuilder forcheck;

    /**
     * Reads the report range and filters from the intent extras. On success it appends the report
     * to forcheck and returns true, appending nothing when no receipt matches. Any exception puts
     * its text in tvMessage and returns false.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strCreatData = new StringBuilder();
        try {
            String lsMode, strWhere, strGodown = " ";
            String lsFilter = getIntent().getStringExtra("FILTER");
            int liXRequest = getIntent().getIntExtra("XREQUEST", 0);
            int liLID = getIntent().getIntExtra("LID", 0);
            String lsLName = getIntent().getStringExtra("LNAME");
            String lsFromDate = getIntent().getStringExtra("FROMDATE");
            String lsToDate = getIntent().getStringExtra("TODATE");

            // XREQUEST 1 is a single-ledger report. It filters by PartyID when LID is positive,
            // otherwise by the escaped ledger name. Detail rows then print only the mode, not the
            // party.
            if (liXRequest ==  1) {
                if (liLID > 0)
                    strWhere = " AND PartyID="+ liLID+" ";
                else
                    // quotes in the ledger name are escaped for the SQL literal
                    strWhere = " AND Party='" + String.valueOf(lsLName).replace("'", "''") + "' AND (VoucherNo like '%"  + "%' OR Party like '%"  + "%') ";
            } else {
                strWhere = " AND (VoucherNo like '%"  + "%' OR Party like '%"  + "%') ";
            }
            // With GSW 1, only the current godown is included, matched case-insensitively.
            if (permissions.GSW == 1)
                strGodown = " AND Godown='" + dbUtils.C0() + "' COLLATE NOCASE";
            // CASH, CHEQUE and UPI restrict RMode. Any other value applies no mode filter. A
            // missing FILTER extra makes the switch throw, which ends in a false return.
            switch (lsFilter) {
                case "CASH":
                    lsMode =  " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    lsMode =  " AND RMode='Cheque' ";
                    break;
                case "UPI":
                    lsMode =  " AND RMode='UPI' ";
                    break;
                default:
                    lsMode = " ";
                    break;
            }

            // All three queries share the same WHERE tail, so the totals match the listed rows.
            // date(VoucherDate) yields yyyy-mm-dd text, so FROMDATE and TODATE must use that form
            // to compare correctly. The detail loop reads columns by position: 2 date, 3 voucher
            // number, 4 party, 5 amount, 7 mode, 8 discount, 9 collected. Reordering the select
            // list shifts those reads.
            Cursor crRec = db.rawQuery(
                    "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strWhere + lsMode + strGodown + " ORDER BY pm._id desc",
                    new String[]{lsFromDate, lsToDate, dbUtils.T(), dbUtils.v3()});

            // SUM(1) counts the rows: 0 is amount, 1 is count, 2 is discount, 3 is collected. An
            // aggregate without GROUP BY always returns exactly one row, so position 0 exists.
            Cursor crTot = BaseActivity.db.rawQuery(
                    "SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strWhere + lsMode + strGodown,
                    new String[]{lsFromDate, lsToDate, dbUtils.T(), dbUtils.v3()});

            // One row per mode, ordered by mode name: 0 mode, 1 amount, 2 count, 3 discount, 4
            // collected.
            Cursor crTotMode = db.rawQuery(
                    "SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strWhere + lsMode + strGodown + " GROUP BY RMode ORDER BY RMode",
                    new String[]{lsFromDate, lsToDate, dbUtils.T(), dbUtils.v3()});

            if (crRec != null) {

                // The header and every section are written only when at least one receipt matches.
                if (crRec.getCount() > 0) {
                    strCreatData.delete(0, strCreatData.length());
                    // The company cursor is read by fixed column positions and must already hold a
                    // row. A null column makes trim() throw, which ends in a false return.
                    crCompany.moveToPosition(0);
                    strCreatData.append(crCompany.getString(3) + "<0x0A>");
                    if (crCompany.getString(4).trim().length() > 0) strCreatData.append(crCompany.getString(4) + "<0x0A>");
                    if (crCompany.getString(5).trim().length() > 0) strCreatData.append(crCompany.getString(5) + "<0x0A>");
                    if (crCompany.getString(6).trim().length() > 0) strCreatData.append(crCompany.getString(6) + "<0x0A>");
                    if (crCompany.getString(7).trim().length() > 0) strCreatData.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    String strMobile = "";
                    // Both phone columns are joined with a comma only when both are filled, e.g.
                    // "A" and "B" give "A,B". Either one alone prints without the comma.
                    if (crCompany.getString(16).trim().length() > 0) strMobile = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strMobile.trim().length() > 0)
                            strMobile = strMobile + "," + crCompany.getString(18).trim();
                        else
                            strMobile = crCompany.getString(18).trim();
                    }
                    if (strMobile.trim().length() > 0) strCreatData.append(strMobile + "<0x0A>");

                    String strGST = "";
                    if (crCompany.getString(8).trim().length() > 0) strGST = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strGST.trim().length() > 0)
                            strGST = strGST + "," + crCompany.getString(9).trim();
                        else
                            strGST = crCompany.getString(9).trim();
                    }

                    if (strGST.trim().length() > 0) strCreatData.append(strGST + "<0x0A>");
                    if (crCompany.getString(10).trim().length() > 0) strCreatData.append(crCompany.getString(10).trim() + "<0x0A>");
                    // The tax-number label follows the gstTax setting.
                    if (crCompany.getString(12).trim().length() > 0) strCreatData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "<0x0A>");

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            strCreatData.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                    }

                    strCreatData.append("<0x0A>");

                    strCreatData.append("RECEIPT REPORT<0x0A>");
                    strCreatData.append(seperator);

                    strCreatData.append("Godown : " + dbUtils.C0() + "<0x0A>");
                    strCreatData.append("MODE : " + lsFilter + "<0x0A>");
                    // %-42s pads to at least 42 characters. Longer text is not cut.
                    strCreatData.append(String.format("%-42s", "DATE : " + lsFromDate + " to " + lsToDate) + "<0x0A>");
                    if (lsLName.trim().length() > 0)
                        strCreatData.append(String.format("%-42s", "LNAME : " + lsLName) + "<0x0A>");


                    // Summary columns are 6 + 15 + 10 + 17 = 48 characters wide.
                    strCreatData.append(String.format("%-6s", ""));
                    strCreatData.append(String.format("%-15s", "Particulars"));
                    strCreatData.append(String.format("%10s", "Count"));
                    strCreatData.append(String.format("%17s", "Amount") + "\n");
                    if (dbUtils.x()) {
                        strCreatData.append(String.format("%-6s", ""));
                        strCreatData.append(String.format("%-15s", ""));
                        strCreatData.append(String.format("%10s", "Discount"));
                        strCreatData.append(String.format("%17s", "Col.Amount") + "\n");
                    }

                    crTot.moveToPosition(0);
                    strCreatData.append(String.format("%-6s", ""));
                    strCreatData.append(String.format("%-15s", "Total"));
                    strCreatData.append(String.format("%10s", crTot.getString(1)));
                    // currencyNOD sets the decimal places. With 2, a total of 1234.5 prints as
                    // "1234.50", right-aligned in 17 characters.
                    strCreatData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTot.getDouble(0))) + "\n");
                    if (dbUtils.x()) {
                        // 21 blanks cover the first two columns, so the discount lines up under
                        // Count.
                        strCreatData.append(String.format("%-21s", ""));
                        strCreatData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crTot.getDouble(2))));
                        strCreatData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTot.getDouble(3))) + "\n");
                        if (dbUtils.x()) {
                            strCreatData.append(String.format("%-21s", ""));
                            strCreatData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crTotMode.getDouble(3))));
                            strCreatData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotMode.getDouble(4))) + "\n");
                        }
                    }
                    crTot.moveToPosition(1);
                    if (crTotMode != null) {
                        for (int i = 0; i < crTotMode.getCount(); i++) {
                            crTotMode.moveToPosition(i);
                            strCreatData.append(String.format("%-6s", ""));
                            strCreatData.append(String.format("%-15s", crTotMode.getString(0)));
                            strCreatData.append(String.format("%10s", crTotMode.getString(2)));
                            strCreatData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotMode.getDouble(1))));
                            if (dbUtils.x()) {
                                strCreatData.append(String.format("%-12s", ""));
                                strCreatData.append(String.format("%15s", "Discount"));
                                strCreatData.append(String.format("%21s", "Col.Amount") + "\n");
                            }
                        }
                        crTotMode.close();
                    }

                    strCreatData.append(seperator);
                    if (liXRequest == 1) {
                        strCreatData.append(String.format("%-42s", "Mode") + "<0x0A>");
                    } else {
                        strCreatData.append(String.format("%-40s", "Party"));
                        strCreatData.append(String.format("%8s", "Mode"));
                    }
                    // Detail columns are 12 + 21 + 15 characters, followed by 12 + 15 + 21 when
                    // the extra amounts are shown.
                    strCreatData.append(String.format("%-12s", "DATE"));
                    strCreatData.append(String.format("%-21s", "VchNo"));
                    strCreatData.append(String.format("%15s", "Amount"));

                    if (dbUtils.x()) {
                        strCreatData.append(String.format("%-12s", ""));
                        strCreatData.append(String.format("%15s", "Discount"));
                        strCreatData.append(String.format("%21s", "Col.Amount") + "\n");
                    }
                    strCreatData.append(seperator);
                    for (int i = 0; i < crRec.getCount(); i++) {
                        crRec.moveToPosition(i);
                        if (liXRequest == 1) {
                            strCreatData.append(String.format("%-42s", crRec.getString(7).trim()) + "<0x0A>");
                        } else {
                            strCreatData.append(String.format("%-40s", crRec.getString(4).trim()));
                            strCreatData.append(String.format("%8s", crRec.getString(7).trim()));
                        }
                        strCreatData.append(String.format("%-12s", crRec.getString(2).trim()));
                        strCreatData.append(String.format("%-21s", crRec.getString(3).trim()));
                        strCreatData.append(String.format("%15s", String.format("%." + currencyNOD + "f", crRec.getDouble(5))));

                        if (dbUtils.x()) {
                            strCreatData.append(String.format("%-12s", ""));
                            strCreatData.append(String.format("%15s", String.format("%." + currencyNOD + "f", crRec.getDouble(8))));
                            strCreatData.append(String.format("%21s", String.format("%." + currencyNOD + "f", crRec.getDouble(9))) + "\n");
                        }
                    }
                    strCreatData.append(seperator);

                }
                crRec.close();
            }
            // The finished text goes into forcheck, so forcheck must be created before this runs.
            // The local builder is then emptied.
            forcheck.append(strCreatData);
            strCreatData.delete(0, strCreatData.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }

        return true;
    }

}
