package com.velletec.pos.sale.printers.sewoo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import escpos.EscPosPrinter;
import java.io.IOException;

public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {

    private String seperator;
    private int currencyNOD;
    private TextView tvMessage;
    private Cursor crCompany;
    private EscPosPrinter printfManager;
    private Bitmap logoimg;
    private ApplicationPermissions permissions;


    /**
     * Builds and prints the receipt report from the intent extras FILTER, XREQUEST, LID, LNAME,
     * FROMDATE and TODATE. It prints the company header, the totals, the per-mode subtotals and
     * one entry per receipt, newest first.
     */
    private boolean creatReceiptReportData() {
        StringBuilder sb = new StringBuilder();
        try {
            String strTemp = "";
            String mode = getIntent().getStringExtra("FILTER");
            int xreq = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String lname = getIntent().getStringExtra("LNAME");
            String fdate = getIntent().getStringExtra("FROMDATE");
            String tdate = getIntent().getStringExtra("TODATE");
            // With XREQUEST=1 the report is limited to one party: by id when LID is positive,
            // otherwise by name. That is why the headings below show only the mode in that case.
            if (xreq == 1) {
                if (lid > 0) {
                    strTemp = " AND PartyID=" + lid + " ";
                } else {
                    // quotes are doubled so the party name cannot break out of the SQL literal
                    strTemp = " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                strTemp = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            // Both pieces start as a single space, so the query still concatenates correctly when
            // no mode or godown filter applies. Any mode other than CASH, CHEQUE or UPI adds no
            // mode filter and lists every mode.
            String strSqlQry = " ",strGodown =" ";
// Godown Work
            if (permissions.GSW ==1) strGodown = " AND Godown='" + dbUtils.C0() + "' COLLATE NOCASE";
// --
            switch (mode) {
                case "CASH":
                    strSqlQry = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    strSqlQry = " AND RMode='Cheque' ";
                    break;
                case "UPI":
                    strSqlQry = " AND RMode='UPI' ";
                    break;
            }
            String mainQry;
            // The column order of this SELECT fixes the indices read below: 2 is the formatted
            // date, 3 the voucher number, 4 the party, 5 the amount, 7 the mode, 8 the discount
            // and 9 the received amount. Reordering the columns silently shifts every printed
            // field.
            mainQry = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strTemp + strSqlQry + strGodown + " ORDER BY pm._id desc";
            // The dates are bound as parameters and compared as text against date(VoucherDate),
            // which SQLite returns as YYYY-MM-DD. FROMDATE and TODATE must use that same form, or
            // the range comparison fails.
            Cursor Crr = db.rawQuery(mainQry, new String[]{fdate, tdate, dbUtils.T(), dbUtils.v3()});
            // This query uses the same filters as the detail query, so the totals cover exactly
            // the listed rows. Column 0 is the amount sum, 1 is the row count (SUM(1)), 2 is the
            // discount and 3 is the received amount.
            Cursor Crrt = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strTemp + strSqlQry + strGodown, new String[]{fdate, tdate,  dbUtils.T(), dbUtils.v3()});
            // This is one row per payment mode, sorted by mode. Column 0 is the mode, 1 the
            // amount, 2 the count, 3 the discount and 4 the received amount; the indices are one
            // higher than in the totals query.
            Cursor Crrth = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strTemp + strSqlQry + strGodown + " GROUP BY RMode ORDER BY RMode", new String[]{fdate, tdate,  dbUtils.T(), dbUtils.v3()});
            if (Crr != null) {
                int iTotalRecords = Crr.getCount();
                if (iTotalRecords > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
// Company header Printing Start
                    if (dbUtils.D1() && logoimg!=null && dbUtils.O().length()>0) {
                    // A failed logo print is only logged, so the text header and report still
                    // print.
                    try {
                        printfManager.printBitmap(logoimg, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                    printfManager.feedLines(1);
                    String address1 = "",outputData = "";
                    // The company name is printed on its own, before the rest of the header, so it
                    // can use a different style from the other header lines.
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);

                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    if (crCompany.getString(16).trim().length() > 0) {
                        address1 = crCompany.getString(16).trim();
                    }
                    // The two parts are joined with a comma only when both are present: "A" and
                    // "B" give "A,B", and "B" alone gives "B".
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address1.trim().length() > 0) {
                            address1 = address1 + "," + crCompany.getString(18).trim();
                        } else {
                            address1 = crCompany.getString(18).trim();
                        }
                    }
                    if (address1.trim().length() > 0) {
                        sb.append(address1 + "\n");
                    }

                    if (crCompany.getString(8).trim().length() > 0) {
                        outputData = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (outputData.trim().length() > 0) {
                            outputData = outputData + "," + crCompany.getString(9).trim();
                        } else {
                            outputData = crCompany.getString(9).trim();
                        }
                    }
                    if (outputData.trim().length() > 0) {
                        sb.append(outputData + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    // tax registration line
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label for the tax registration number depends on permissions.gstTax.
                        sb.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    sb.append("\n");
                    String title = "RECEIPT REPORT";
                    sb.append(title + "\n");

                    // The header is printed as one block, and the buffer is then cleared so the
                    // body starts empty.
                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());
// Company header Printing End


                    sb.append(seperator);

                    sb.append("Godown : " + dbUtils.C0() + "\n");

                    sb.append("MODE : " + mode + "\n");
                    outputData = "DATE : " + fdate + " to " + tdate;
                    sb.append(String.format("%-42s", outputData) + "\n");
                    if (lname.trim().length() > 0) {
                        sb.append(String.format("%-42s", "LNAME : " + lname) + "\n");
                    }

                    // Every row in the report pads to 48 characters (6+15+10+17), and each later
                    // row splits the same width differently. Changing one width misaligns the
                    // columns.
                    sb.append(String.format("%-6s", "")); // sno
                    sb.append(String.format("%-15s", "Particulars")); // particulars
                    sb.append(String.format("%10s", "Count")); // count
                    sb.append(String.format("%17s", "Amount") + "\n"); // amount

                    // When dbUtils.x() returns true, each amount row gets a second line with the
                    // discount and collected amount, padded to the same 48-character width.
                    if (dbUtils.x()) {
                        sb.append(String.format("%-19s", "")); // padding
                        sb.append(String.format("%12s", "Discount")); // discount
                        sb.append(String.format("%17s", "Col.Amount") + "\n"); // collected amount
                    }

                    Crrt.moveToPosition(0);
                    double DiscAmt = 0, colAmt = 0, qAmt = 0;
                    sb.append(String.format("%-6s", "")); // sno
                    sb.append(String.format("%-15s", "Total")); // particulars
                    sb.append(String.format("%10s", Crrt.getString(1))); // count
                    qAmt = Crrt.getDouble(0);
                    // The decimal count comes from currencyNOD. For example, 1234.5 with
                    // currencyNOD=2 prints as "1234.50", right-aligned in 17 characters.
                    sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", qAmt)) + "\n"); // amount
                    if (dbUtils.x()) {
                        DiscAmt = Crrt.getDouble(2);
                        colAmt = Crrt.getDouble(3);
                        sb.append(String.format("%-19s", "")); // padding
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", DiscAmt))); // discount
                        sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", colAmt)) + "\n"); // collected amount
                    }

                    Crrt.moveToPosition(1);
                    if (Crrth != null) {
                        for (int i = 0; i < Crrth.getCount(); i++) {
                            Crrth.moveToPosition(i);

                            sb.append(String.format("%-6s", "")); // sno
                            sb.append(String.format("%-15s", Crrth.getString(0))); // particulars
                            sb.append(String.format("%10s", Crrth.getString(2))); // count
                            sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", Crrth.getDouble(1))) + "\n"); // amount
                            if (dbUtils.x()) {
                                DiscAmt = Crrth.getDouble(3);
                                colAmt = Crrth.getDouble(4);
                                sb.append(String.format("%-19s", "")); // padding
                                sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", DiscAmt))); // discount
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", colAmt)) + "\n"); // collected amount
                            }
                        }
                        Crrth.close();
                    }
                    sb.append(seperator);
                    if (xreq == 1) {
                        sb.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        sb.append(String.format("%-40s", "Party")); // party name
                        sb.append(String.format("%8s", "Mode") + "\n"); // mode
                    }
                    sb.append(String.format("%-12s", "DATE")); // Date
                    sb.append(String.format("%-21s", "VchNo")); // vch no
                    sb.append(String.format("%15s", "Amount") + "\n"); // amount

                    if (dbUtils.x()) {
                        sb.append(String.format("%-18s", "")); // padding
                        sb.append(String.format("%15s", "Discount")); // discount
                        sb.append(String.format("%15s", "C.Amount") + "\n"); // collected amount
                    }
                    sb.append(seperator);
                    for (int i = 0; i < iTotalRecords; i++) {
                        Crr.moveToPosition(i);

                        if (xreq == 1) {
                            sb.append(String.format("%-42s", Crr.getString(7).trim()) + "\n"); // Mode
                        } else {
                            sb.append(String.format("%-40s", Crr.getString(4).trim())); // PArty
                            sb.append(String.format("%8s", Crr.getString(7).trim()) + "\n"); // Mode
                        }

                        sb.append(String.format("%-12s", Crr.getString(2).trim())); // Date
                        sb.append(String.format("%-21s", Crr.getString(3).trim())); // VchNo
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", Crr.getDouble(5))) + "\n"); // Amt
                        if (dbUtils.x()) {
                            DiscAmt = Crr.getDouble(8);
                            colAmt = Crr.getDouble(9);
                            sb.append(String.format("%-18s", "")); // padding
                            sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", DiscAmt))); // discount
                            sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", colAmt)) + "\n"); // collected amount
                        }
                    }
                    sb.append(seperator);
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                Crr.close();
            }
            // This also returns true when no rows match; in that case nothing is printed.
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


}
