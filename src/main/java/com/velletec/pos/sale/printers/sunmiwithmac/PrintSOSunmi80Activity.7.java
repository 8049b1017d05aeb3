package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;

public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {
    StringBuilder forcheck = new StringBuilder();
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private String seperator = "";

    /*
     * Builds the printable receipt report text from the intent extras and the
     * receipt queries into forcheck.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strData = new StringBuilder();
        // This clears the previous report so repeated calls do not append to old text.
        forcheck.delete(0, forcheck.length());
        try {
            String strPMode = getIntent().getStringExtra("FILTER");
            int PartyFilterType = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String PartyName = getIntent().getStringExtra("LNAME");
            String strFilter1, strFilter2;
            if (PartyFilterType == 1) {
                // A positive LID filters by party id; otherwise the party is matched by name.
                // Doubling quotes keeps a name such as O'Neil inside the SQL literal as O''Neil.
                if (LID > 0)
                    strFilter1 = " AND PartyID=" + LID + " ";
                else
                    strFilter1 = " AND Party='" + String.valueOf(PartyName).replace("'", "''") + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            } else {
                strFilter1 = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            if (permissions.GSW == 1) {
                // With GSW equal to 1, rows are limited to the godown from dbUtils.C0(), compared
                // without regard to case.
                strFilter2 = " AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") + "' COLLATE NOCASE";
            } else {
                strFilter2 = " ";
            }

            String strPModeWhere;
            // This maps the FILTER keys to the stored RMode spelling; any other key adds no mode
            // condition. A null FILTER makes this switch throw, and the catch below reports it.
            switch (strPMode) {
                case "UPI":
                    strPModeWhere = " AND RMode='UPI' ";
                    break;
                case "CASH":
                    strPModeWhere = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    strPModeWhere = " AND RMode='Cheque' ";
                    break;
                default:
                    strPModeWhere = " ";
                    break;
            }

            String FromD = getIntent().getStringExtra("FROMDATE");
            String ToD = getIntent().getStringExtra("TODATE");

            // Rows come back newest first by _id. date(VoucherDate) yields YYYY-MM-DD text, so
            // FROMDATE and TODATE must be in that form for the text comparison to order correctly.
            Cursor crdata = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode," +
                    "ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and " +
                    "date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strFilter1 + strPModeWhere + strFilter2 + " ORDER BY pm._id desc", new String[]{FromD, ToD, dbUtils.T(), dbUtils.v3()});


            // This uses the same WHERE clauses as the detail query, so the totals cover exactly
            // the listed rows. SUM(1) is the row count, read back from column 1.
            Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strFilter1 + strPModeWhere + strFilter2, new String[]{FromD, ToD, dbUtils.T(), dbUtils.v3()});
            Cursor crTGroup = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strFilter1 + strPModeWhere + strFilter2 + " GROUP BY RMode ORDER BY RMode", new String[]{FromD, ToD, dbUtils.T(), dbUtils.v3()});

            if (crdata != null) {
                // The header and body are written only when rows exist. With no rows, forcheck
                // stays empty but the method still returns true.
                if (crdata.getCount() > 0) {
                    strData.delete(0, strData.length());


                    // crCompany must already be open with at least one row. Its fields are read by
                    // fixed column index.
                    crCompany.moveToPosition(0);
                    strData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        strData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        strData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        strData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        strData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    // Columns 16 and 18 are joined with a comma, and empty parts are skipped: "A"
                    // and "B" give "A,B", while an empty 16 and "B" give "B".
                    String strAd = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strAd = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if (strAd.trim().length() > 0)
                            strAd = strAd + "," + crCompany.getString(18).trim();
                        else
                            strAd = crCompany.getString(18).trim();
                    if (strAd.trim().length() > 0)
                        strData.append(StringUtils.center(strAd, 48) + "\n");
                    strAd = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strAd = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if (strAd.trim().length() > 0)
                            strAd = strAd + "," + crCompany.getString(9).trim();
                        else
                            strAd = crCompany.getString(9).trim();
                    if (strAd.trim().length() > 0)
                        strData.append(StringUtils.center(strAd, 48) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        strData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        strData.append(StringUtils.center(((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()), 48) + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        strData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    strData.append("\n");

                    strData.append(StringUtils.center("RECEIPT REPORT", 48) + "\n");

                    strData.append(seperator);
                    strData.append("Godown : " + dbUtils.C0() + "\n");
                    strData.append("MODE : " + strPMode + "\n");
                    // %-42s pads to 42 characters but does not cut longer text, so a long line can
                    // wrap on the 48-column paper.
                    strData.append(String.format(("%-42s"), "DATE : " + FromD + " to " + ToD) + "\n");
                    if (PartyName.trim().length() > 0)
                        strData.append(String.format(("%-42s"), "LNAME : " + PartyName) + "\n");
                    // The column widths add up to the 48-character line: 6+15+10+17 = 48.
                    strData.append(String.format(("%-6s"), ""));
                    strData.append(String.format(("%-15s"), "Particulars"));
                    strData.append(String.format(("%10s"), "Count"));
                    strData.append(String.format(("%17s"), "Amount") + "\n");
                    if (dbUtils.x()) {
                        strData.append(String.format(("%-6s"), ""));
                        strData.append(String.format(("%-15s"), ""));
                        strData.append(String.format(("%10s"), "Discount"));
                        strData.append(String.format(("%17s"), "Col.Amount") + "\n");
                    }

                    crTotal.moveToPosition(0);
                    strData.append(String.format(("%-6s"), ""));
                    strData.append(String.format(("%-15s"), "Total"));
                    strData.append(String.format(("%10s"), crTotal.getString(1)));
                    // currencyNOD sets the decimal places. With 2, a total of 1234.5 prints as
                    // "1234.50", right-aligned in 17 columns.
                    strData.append(String.format(("%17s"), String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    if (dbUtils.x()) {
                        // The 21-space pad stands in for the 6- and 15-wide columns above it.
                        strData.append(String.format(("%-21s"), ""));
                        strData.append(String.format(("%10s"), String.format("%." + currencyNOD + "f", crTotal.getDouble(2))));
                        strData.append(String.format(("%17s"), String.format("%." + currencyNOD + "f", crTotal.getDouble(3))) + "\n");
                    }

                    crTotal.moveToPosition(1);
                    if (crTGroup != null) {
                        // This prints one line per RMode, in mode-name order, with the same layout
                        // as the Total line.
                        for (int i = 0; i < crTGroup.getCount(); i++) {
                            crTGroup.moveToPosition(i);
                            strData.append(String.format(("%-6s"), ""));
                            strData.append(String.format(("%-15s"), crTGroup.getString(0)));
                            strData.append(String.format(("%10s"), crTGroup.getString(2)));
                            strData.append(String.format(("%17s"), String.format("%." + currencyNOD + "f", crTGroup.getDouble(1))) + "\n");
                            if (dbUtils.x()) {
                                strData.append(String.format(("%-21s"), ""));
                                strData.append(String.format(("%10s"), String.format("%." + currencyNOD + "f", crTGroup.getDouble(3))));
                                strData.append(String.format(("%17s"), String.format("%." + currencyNOD + "f", crTGroup.getDouble(4))) + "\n");
                            }
                        }
                        crTGroup.close();
                    }


                    strData.append(seperator);

                    // When PartyFilterType is 1, the rows are filtered to one party, so only Mode
                    // is shown and the Party column is dropped. Otherwise the widths are 40+8 =
                    // 48.
                    if (PartyFilterType == 1) {
                        strData.append(String.format(("%-42s"), "Mode") + "\n");
                    } else {
                        strData.append(String.format(("%-40s"), "Party"));
                        strData.append(String.format(("%8s"), "Mode") + "\n");
                    }
                    // 12+21+15 = 48. The discount line below uses 12+15+21 = 48.
                    strData.append(String.format(("%-12s"), "DATE"));
                    strData.append(String.format(("%-21s"), "VchNo"));
                    strData.append(String.format(("%15s"), "Amount") + "\n");
                    if (dbUtils.x()) {
                        strData.append(String.format(("%-12s"), ""));
                        strData.append(String.format(("%15s"), "Discount"));
                        strData.append(String.format(("%21s"), "Col.Amount") + "\n");
                    }
                    strData.append(seperator);
                    // crdata columns: 2 is the date as dd-mm-yyyy, 3 is VoucherNo, 4 is the party,
                    // 5 is the amount, 7 is the mode, 8 is the discount and 9 is the collected
                    // amount. Columns 0 and 1 both hold _id.
                    for (int i = 0; i < crdata.getCount(); i++) {
                        crdata.moveToPosition(i);

                        if (PartyFilterType == 1) {
                            strData.append(String.format(("%-42s"), crdata.getString(7).trim()) + "\n");
                        } else {
                            strData.append(String.format(("%-40s"), crdata.getString(4).trim()));
                            strData.append(String.format(("%8s"), crdata.getString(7).trim()) + "\n");
                        }
                        strData.append(String.format(("%-12s"), crdata.getString(2).trim()));
                        strData.append(String.format(("%-21s"), crdata.getString(3).trim()));
                        strData.append(String.format(("%15s"), String.format("%." + currencyNOD + "f", crdata.getDouble(5))) + "\n");
                        if (dbUtils.x()) {
                            strData.append(String.format(("%-12s"), ""));
                            strData.append(String.format(("%15s"), String.format("%." + currencyNOD + "f", crdata.getDouble(8))));
                            strData.append(String.format(("%21s"), String.format("%." + currencyNOD + "f", crdata.getDouble(9))) + "\n");
                        }
                    }
                    strData.append(seperator);
                }
                crdata.close();
            }
            // The text is copied into forcheck only after the whole report is built, so an
            // exception leaves forcheck empty.
            forcheck.append(strData);
            strData.delete(0, strData.length());

            return true;
        } catch (Exception ex) {

            // Any failure, such as a missing extra or a missing company row, is shown in tvMessage
            // and makes the method return false.
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
