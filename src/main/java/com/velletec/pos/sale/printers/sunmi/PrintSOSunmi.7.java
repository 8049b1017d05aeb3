package com.velletec.pos.sale.printers.sunmi;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;

public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    StringBuilder forcheck = new StringBuilder();
    private ApplicationPermissions permissions;
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;

    /**
     * Builds the receipt report text for the date range, mode and party passed in the intent
     * and stores it in {@link #forcheck}.
     */
    private boolean creatReceiptReportData() {
        String tmp = "", sqry;
        int pandt;
        StringBuilder data = new StringBuilder();
        // The report is cleared first, so each call replaces the previous text and a failed call
        // leaves it empty.
        forcheck.delete(0, forcheck.length());
        try {
            String filter = getIntent().getStringExtra("FILTER");
            int xrequest = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String pFROM = "";
            String pTO = "";

            pFROM = getIntent().getStringExtra("FROMDATE");
            pTO = getIntent().getStringExtra("TODATE");

            String NameFilter = "";
            if (xrequest == 1) {
                if (LID > 0) {
                    // A positive LID filters by id alone and ignores LNAME.
                    NameFilter = " AND PartyID=" + LID + " ";
                } else {
                    // quotes in the party name are doubled so the SQL literal stays intact
                    NameFilter = " AND Party='" + (LNAME == null ? null : LNAME.replace("'", "''")) + "' AND (VoucherNo like '%" + tmp + "%' OR Party like '%" + tmp + "%') ";
                }
            } else {
                // tmp is still empty here, so both LIKE patterns are '%%'. They exclude only rows
                // where VoucherNo and Party are both NULL.
                NameFilter = " AND (VoucherNo like '%" + tmp + "%' OR Party like '%" + tmp + "%') ";
            }

            String GodownFilter = "";
            if (permissions.GSW == 1) {
                GodownFilter = " AND Godown='" + dbUtils.C0() + "' COLLATE NOCASE";
            } else {
                GodownFilter = " ";
            }
            String pmode = "";
            // The match is case-sensitive, and any other value applies no mode restriction. A
            // missing FILTER extra makes the switch throw, which the catch reports.
            switch (filter) {
                case "UPI":
                    pmode = " AND RMode='UPI' ";
                    break;
                case "CASH":
                    pmode = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    pmode = " AND RMode='Cheque' ";
                    break;
                default:
                    pmode = " ";
                    break;
            }

            // The same NameFilter, pmode and GodownFilter strings are appended to all three
            // queries and must stay identical. Columns read below by index are 2 date, 3 voucher
            // no, 4 party, 5 amount, 7 mode, 8 discount and 9 collected.
            sqry = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + NameFilter + pmode + GodownFilter + " ORDER BY pm._id desc";
            // date() yields YYYY-MM-DD text, so FROMDATE and TODATE must be in that form for the
            // text comparison to bound the range. Both ends are inclusive.
            Cursor cr = db.rawQuery(sqry, new String[]{pFROM, pTO, dbUtils.T(), dbUtils.v3()});
            // No GROUP BY here, so this cursor always has exactly one row, even when nothing
            // matches. Its columns are 0 total amount, 1 row count from SUM(1), 2 discount total
            // and 3 collected total.
            sqry = "SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + NameFilter + pmode + GodownFilter;
            Cursor cr1 = db.rawQuery(sqry, new String[]{pFROM, pTO, dbUtils.T(), dbUtils.v3()});

            // The filters match the two queries above, so the per-mode counts and amounts add up
            // to the Total line. Columns are 0 mode, 1 amount, 2 count, 3 discount and 4
            // collected.
            sqry = "SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + NameFilter + pmode + GodownFilter + " GROUP BY RMode ORDER BY RMode";
            Cursor cr2 = db.rawQuery(sqry, new String[]{pFROM, pTO, dbUtils.T(), dbUtils.v3()});

            // The printable line is 32 characters wide.
            pandt = 32;

            // The header and both sections are written only when at least one receipt matches.
            // Otherwise forcheck ends up empty and the method still returns true.
            if (cr != null) {
                if (cr.getCount() > 0) {
                    data.delete(0, data.length());
                    // crCompany must already be open with its company row at position 0. Fields
                    // are read by column index.
                    crCompany.moveToPosition(0);
                    tmp = crCompany.getString(3);
                    tmp = StringUtils.center(tmp, 32);
                    data.append(tmp + "\n");
                    tmp = "";
                    if (crCompany.getString(4).trim().length() > 0) {
                        tmp = crCompany.getString(4);
                        tmp = StringUtils.center(tmp, pandt);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    if (crCompany.getString(5).trim().length() > 0) {
                        tmp = crCompany.getString(5);
                        tmp = StringUtils.center(tmp, pandt);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    if (crCompany.getString(6).trim().length() > 0) {
                        tmp = crCompany.getString(6);
                        tmp = StringUtils.center(tmp, pandt);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    if (crCompany.getString(7).trim().length() > 0) {
                        tmp = "PIN " + crCompany.getString(7);
                        tmp = StringUtils.center(tmp, pandt);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    String flAddress = "";
                    // The two parts are joined with a comma only when both are non-empty, so "A"
                    // and "B" give "A,B" and "A" alone stays "A".
                    if (crCompany.getString(16).trim().length() > 0) {
                        flAddress = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (flAddress.trim().length() > 0) {
                            flAddress += "," + crCompany.getString(18).trim();
                        } else {
                            flAddress = crCompany.getString(18).trim();
                        }
                    }

                    if (flAddress.trim().length() > 0) {
                        tmp = StringUtils.center(flAddress, 32);
                        data.append(tmp + "\n");
                    }

                    flAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        flAddress = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (flAddress.trim().length() > 0) {
                            flAddress += "," + crCompany.getString(9).trim();
                        } else {
                            flAddress = crCompany.getString(9).trim();
                        }
                    }

                    if (flAddress.trim().length() > 0) {
                        tmp = StringUtils.center(flAddress, 32);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    flAddress = "";
                    if (crCompany.getString(10).trim().length() > 0) {
                        flAddress = crCompany.getString(10).trim();
                        tmp = StringUtils.center(flAddress, 32);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    if (crCompany.getString(12).trim().length() > 0) {
                        tmp = StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32);
                        data.append(tmp + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        tmp = "EXCISE NO: " + crCompany.getString(39).trim();
                        tmp = StringUtils.center(tmp, 32);
                        data.append(tmp + "\n");
                    }

                    data.append("\n");
                    tmp = "RECEIPT REPORT";
                    tmp = StringUtils.center(tmp, 32);
                    data.append(tmp + "\n");

                    data.append(seperator);

                    data.append("Godown : " + dbUtils.C0() + "\n");
                    data.append("MODE : " + filter + "\n");
                    tmp = "DATE : " + pFROM + " to " + pTO;
                    // %-32s pads to 32 characters but does not truncate, so a longer date line
                    // wraps on paper.
                    tmp = String.format("%-32s", tmp);
                    data.append(tmp + "\n");
                    // LNAME must be present in the intent, because a null value throws here and
                    // the catch reports it.
                    if (LNAME.trim().length() > 0) {
                        tmp = "LNAME : " + LNAME;
                        tmp = String.format("%-32s", tmp);
                        data.append(tmp + "\n");
                    }

                    // 7 + 10 + 15 = 32, so the summary columns fill one printed line.
                    tmp = String.format("%-7s", "Part.");
                    data.append(tmp);
                    tmp = String.format("%10s", "Count");
                    data.append(tmp);
                    tmp = String.format("%15s", "Amount");
                    data.append(tmp + "\n");

                    // When dbUtils.x() is true, every amount line gets a second line holding
                    // discount and collected amount.
                    if (dbUtils.x()) {
                        tmp = String.format("%-7s", "");
                        data.append(tmp);
                        tmp = String.format("%10s", "Discount");
                        data.append(tmp);
                        tmp = String.format("%15s", "Col.Amount");
                        data.append(tmp + "\n");
                    }

                    cr1.moveToPosition(0);

                    tmp = String.format("%-7s", "Total");
                    data.append(tmp);
                    tmp = String.format("%10s", cr1.getString(1));
                    data.append(tmp);
                    // With currencyNOD 2, an amount of 1234.5 prints as "1234.50", right-aligned
                    // in 15 characters.
                    tmp = String.format("%15s", String.format("%." + currencyNOD + "f", cr1.getDouble(0)));
                    data.append(tmp + "\n");

                    if (dbUtils.x()) {
                        tmp = String.format("%-7s", "");
                        data.append(tmp);
                        tmp = String.format("%10s", String.format("%." + currencyNOD + "f", cr1.getDouble(2)));
                        data.append(tmp);
                        tmp = String.format("%15s", String.format("%." + currencyNOD + "f", cr1.getDouble(3)));
                        data.append(tmp + "\n");
                    }

                    cr1.moveToPosition(1);
                    if (cr2 != null) {
                        for (int i = 0; i < cr2.getCount(); i++) {
                            cr2.moveToPosition(i);
                            tmp = String.format("%-7s", cr2.getString(0));
                            data.append(tmp);
                            tmp = String.format("%10s", cr2.getString(2));
                            data.append(tmp);
                            tmp = String.format("%15s", String.format("%." + currencyNOD + "f", cr2.getDouble(1)));
                            data.append(tmp + "\n");

                            if (dbUtils.x()) {
                                tmp = String.format("%-7s", "");
                                data.append(tmp);
                                tmp = String.format("%10s", String.format("%." + currencyNOD + "f", cr2.getDouble(3)));
                                data.append(tmp);
                                tmp = String.format("%15s", String.format("%." + currencyNOD + "f", cr2.getDouble(4)));
                                data.append(tmp + "\n");
                            }
                        }
                        cr2.close();
                    }

                    data.append(seperator);

                    if (xrequest == 1) {
                        tmp = String.format("%-32s", "Mode");
                        data.append(tmp + "\n");
                    } else {
                        // 24 + 8 = 32, party on the left and mode on the right.
                        tmp = String.format("%-24s", "Party");
                        data.append(tmp);
                        tmp = String.format("%8s", "Mode");
                        data.append(tmp + "\n");
                    }

                    tmp = String.format("%-12s", "DATE");
                    data.append(tmp);
                    tmp = String.format("%-20s", "VchNo");
                    data.append(tmp + "\n");
                    if (dbUtils.x()) {
                        tmp = String.format("%-11s", "Amount");
                        data.append(tmp);
                        tmp = String.format("%9s", "Disc");
                        data.append(tmp);
                        tmp = String.format("%11s", "C.Amount");
                        data.append(tmp + "\n");
                    } else {
                        tmp = String.format("%32s", "Amount");
                        data.append(tmp + "\n");
                    }
                    data.append(seperator);

                    // Rows come out newest first, since the query orders by _id descending.
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);

                        if (xrequest == 1) {
                            tmp = String.format("%-32s", cr.getString(7).trim());
                            data.append(tmp + "\n");
                        } else {
                            tmp = String.format("%-24s", cr.getString(4).trim());
                            data.append(tmp);
                            tmp = String.format("%8s", cr.getString(7).trim());
                            data.append(tmp + "\n");
                        }

                        tmp = String.format("%-12s", cr.getString(2).trim());
                        data.append(tmp);
                        tmp = String.format("%-20s", cr.getString(3).trim());
                        data.append(tmp + "\n");

                        if (dbUtils.x()) {
                            tmp = String.format("%-11s", String.format("%." + currencyNOD + "f", cr.getDouble(5)));
                            data.append(tmp);
                            tmp = String.format("%9s", String.format("%." + currencyNOD + "f", cr.getDouble(8)));
                            data.append(tmp);
                            tmp = String.format("%11s", String.format("%." + currencyNOD + "f", cr.getDouble(9)));
                            data.append(tmp + "\n");
                        } else {
                            tmp = String.format("%32s", String.format("%." + currencyNOD + "f", cr.getDouble(5)));
                            data.append(tmp + "\n");
                        }
                    }
                    data.append(seperator);
                }
                cr.close();
            }
            forcheck.append(data);
            data.delete(0, data.length());
            return true;
        } catch (Exception e) {
            // Any failure, including a missing extra, is shown to the user and reported as false.
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
