package com.velletec.pos.sale.printers.tvs;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    private PrintfManagers58 printfManager;

    private String seperator = "";

    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private Bitmap logoimg = null;
    private ApplicationPermissions permissions;

    /**
     * Builds the receipt report from ReceiptMaster and prints it. It returns false only when an
     * exception was caught.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strbuild = new StringBuilder();
        Cursor crPaymentList, crPaymentDetails, crPayModeDetails;
        try {
            String REP_MODE = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LLNAME = getIntent().getStringExtra("LNAME");
            String fDate = getIntent().getStringExtra("FROMDATE");
            String tDate = getIntent().getStringExtra("TODATE");
            String dLName = "";
            // With xRequest 1 the report is limited to one party, matched by PartyID when LID is
            // positive and by name otherwise.
            if (xRequest == 1) {
                if (LID > 0) {
                    dLName = " AND PartyID=" + LID + " ";
                } else {
                    // quotes in the party name are doubled so they stay inside the SQL literal
                    dLName = " AND Party='" + String.valueOf(LLNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                // '%%' matches any non-null text, so rows are only dropped when both VoucherNo and
                // Party are NULL.
                dLName = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            String godownFilter = " ";
            // The godown filter applies only when GSW is 1. The name match ignores case.
            if (permissions.GSW == 1) {
                godownFilter = " AND Godown='" + String.valueOf(dbUtils.getGodownName()).replace("'", "''") + "' COLLATE NOCASE";
            }
            String rFilter1 = " ";
            // Any FILTER value other than these three leaves rFilter1 blank, which includes every
            // mode. A missing FILTER extra makes the switch throw, and the catch below turns that
            // into a false return.
            switch (REP_MODE) {
                case "CASH":
                    rFilter1 = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    rFilter1 = " AND RMode='Cheque' ";
                    break;
                case "UPI":
                    rFilter1 = " AND RMode='UPI' ";
                    break;
            }

            // fDate and tDate are compared as text against date(VoucherDate), which SQLite returns
            // as YYYY-MM-DD. They must use that form to sort correctly. All three queries share
            // this WHERE clause, so the totals, the per-mode groups and the detail rows always
            // cover the same receipts.
            crPayModeDetails = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + dLName + rFilter1 + godownFilter + " ORDER BY pm._id desc", new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            // An aggregate without GROUP BY always returns one row. The columns are 0 amount, 1
            // count (SUM(1)), 2 discount and 3 collected amount.
            crPaymentList = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + dLName + rFilter1 + godownFilter, new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            // One row per RMode. The columns are 0 mode, 1 amount, 2 count, 3 discount and 4
            // collected amount.
            crPaymentDetails = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + dLName + rFilter1 + godownFilter + " GROUP BY RMode ORDER BY RMode", new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            if (crPayModeDetails != null) {
                // When no receipt matches, nothing is printed, yet the method still returns true.
                if (crPayModeDetails.getCount() > 0) {
                    strbuild.delete(0, strbuild.length());
                    // The company column indexes used below depend on crCompany's query order. The
                    // cursor must hold at least one row.
                    crCompany.moveToPosition(0);
                    // The logo needs the setting, a loaded bitmap and a non-empty path. A failed
                    // logo print does not stop the report.
                    if (dbUtils.isLogoPrintEnabled()) {
                        if (logoimg != null) {
                            if (dbUtils.getLogoPath().length() > 0) {
                                try {
                                    printfManager.printBitmap(logoimg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // company header lines, each centred on the 32-column roll
                    int x = printfManager.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                    printfManager.printTabSpace(x);
                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);

                    if (crCompany.getString(4).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }


                    if (crCompany.getString(5).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }


                    if (crCompany.getString(7).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - (("PIN " + crCompany.getString(7)).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }


                    // Columns 16 and 18 are joined with a comma and empty parts are skipped. "A"
                    // and "B" give "A,B", and "A" alone gives "A".
                    String AC = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        AC = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (AC.trim().length() > 0) {
                            AC = AC + "," + crCompany.getString(18).trim();
                        } else {
                            AC = crCompany.getString(18).trim();
                        }
                    }

                    if (AC.trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, AC) - (AC.length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(AC + "\n", 12, true);
                    }
                    // The same joining rule applies to columns 8 and 9.
                    AC = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        AC = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (AC.trim().length() > 0) {
                            AC = AC + "," + crCompany.getString(9).trim();
                        } else {
                            AC = crCompany.getString(9).trim();
                        }
                    }
                    if (AC.trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, AC) - (AC.length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(AC + "\n", 12, true);
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        x = printfManager.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }


                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label is GSTIN when gstTax is 1 and TRN otherwise.
                        x = printfManager.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) - (((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2);
                        printfManager.printTabSpace(x);
                        printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                    }
                    // The excise number prints only when EXCS is 1 and column 39 is not blank.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            x = printfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - (("EXCISE NO:" + crCompany.getString(39)).length() / 2);
                            printfManager.printTabSpace(x);
                            printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                        }

                    }
                    // Header lines go straight to the printer, while the body collects in strbuild
                    // and is sent in one call at the end. As a result, the header always prints
                    // first.
                    strbuild.append("\n");
                    x = printfManager.getTextCenterLeft(32, "RECEIPT REPORT") - ("RECEIPT REPORT".length() / 2);
                    printfManager.printTabSpace(x);
                    printfManager.printf_bold_size("RECEIPT REPORT" + "\n", 12, true);
                    strbuild.append(seperator);
                    strbuild.append("Godown : " + dbUtils.getGodownName() + "\n");
                    strbuild.append("MODE : " + REP_MODE + "\n");
                    // Every layout row adds up to 32 columns, for example 10+8+14 and 11+9+12.
                    // Width formats pad but never truncate, so longer text pushes past the row.
                    strbuild.append(String.format("%-32s", "DATE : " + fDate + " to " + tDate) + "\n");
                    // LLNAME must be non-null here, or the report fails through the catch.
                    if (LLNAME.trim().length() > 0) {
                        strbuild.append(String.format("%-32s", "LNAME : " + LLNAME) + "\n");
                    }
                    strbuild.append(String.format("%-10s", ""));
                    strbuild.append(String.format("%8s", "Count"));
                    strbuild.append(String.format("%14s", "Amount") + "\n");
                    if (dbUtils.isDiscountEnabled()) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(String.format("%11s", "Discount"));
                        strbuild.append(String.format("%11s", "C.Amount") + "\n");
                    }
                    crPaymentList.moveToPosition(0);
                    strbuild.append(String.format("%-10s", "Total"));
                    strbuild.append(String.format("%8s", crPaymentList.getString(1)));
                    // currencyNOD builds the pattern, so with 2 the value 1234.5 prints as
                    // "1234.50".
                    strbuild.append(String.format("%14s", String.format("%." + currencyNOD + "f", crPaymentList.getDouble(0))) + "\n");
                    if (dbUtils.isDiscountEnabled()) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPaymentList.getDouble(2))));
                        strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPaymentList.getDouble(3))) + "\n");
                    }
                    crPaymentList.moveToPosition(1);
                    if (crPaymentDetails != null) {
                        for (int xx = 0; xx < crPaymentDetails.getCount(); xx++) {
                            crPaymentDetails.moveToPosition(xx);
                            strbuild.append(String.format("%-10s", crPaymentDetails.getString(0)));
                            strbuild.append(String.format("%8s", crPaymentDetails.getString(2)));
                            strbuild.append(String.format("%14s", String.format("%." + currencyNOD + "f", crPaymentDetails.getDouble(1))) + "\n");
                            if (dbUtils.isDiscountEnabled()) {
                                strbuild.append(String.format("%-10s", ""));
                                strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPaymentDetails.getDouble(3))));
                                strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPaymentDetails.getDouble(4))) + "\n");
                            }
                        }
                        crPaymentDetails.close();
                    }
                    strbuild.append(seperator);
                    // With a single party every row shares the same party, so the Party column is
                    // dropped and Mode takes the full width.
                    if (xRequest == 1) {
                        strbuild.append(String.format("%-32s", "Mode") + "\n");
                    } else {
                        strbuild.append(String.format("%-26s", "Party"));
                        strbuild.append(String.format("%6s", "Mode") + "\n");
                    }
                    strbuild.append(String.format("%-12s", "DATE"));
                    strbuild.append(String.format("%-20s", "VchNo") + "\n");
                    if (dbUtils.isDiscountEnabled()) {
                        strbuild.append(String.format("%11s", "Amount"));
                        strbuild.append(String.format("%9s", "Disc"));
                        strbuild.append(String.format("%12s", "C.Amount") + "\n");

                    } else {
                        strbuild.append(String.format("%32s", "Amount") + "\n");
                    }
                    strbuild.append(seperator);
                    // Rows come newest first, ordered by descending _id.
                    for (int xx = 0; xx < crPayModeDetails.getCount(); xx++) {
                        crPayModeDetails.moveToPosition(xx);
                        if (xRequest == 1) {
                            strbuild.append(String.format("%-32s", crPayModeDetails.getString(7).trim()) + "\n");
                        } else {
                            strbuild.append(String.format("%-26s", crPayModeDetails.getString(4).trim()));
                            strbuild.append(String.format("%6s", crPayModeDetails.getString(7).trim()) + "\n");
                        }
                        strbuild.append(String.format("%-12s", crPayModeDetails.getString(2).trim()));
                        strbuild.append(String.format("%-20s", crPayModeDetails.getString(3).trim()) + "\n");
                        if (dbUtils.isDiscountEnabled()) {
                            strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(5))));
                            // Detail columns follow the SELECT list: 5 VoucherAmount, 8
                            // RecDiscount, 9 RecCAmt.
                            strbuild.append(String.format("%9s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(8))));
                            strbuild.append(String.format("%12s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(9))) + "\n");
                        } else {
                            strbuild.append(String.format("%32s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(5))) + "\n");
                        }

                    }
                    strbuild.append(seperator);
                    // The body is sent at size 0 without bold, unlike the header lines.
                    printfManager.printf_bold_size(strbuild.toString(), 0, false);
                    strbuild.delete(0, strbuild.length());
                }
                crPayModeDetails.close();
            }
        } catch (Exception ex) {
            // Any failure, including a query or cursor error, shows its text here and returns
            // false.
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }


}
