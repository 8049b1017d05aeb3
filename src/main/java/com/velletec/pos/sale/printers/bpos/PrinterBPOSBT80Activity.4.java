package com.velletec.pos.sale.printers.bpos;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import printing.ThermalPrinter;

public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {

    private ThermalPrinter printer;


    private TextView tvMessage;

    private String seperator = "";
    /**
     * Both reports read row 0 of this cursor for the header, using columns 3 to 18 and 39, so it
     * must be open before either method runs.
     */
    private Cursor crCompany = null;

    private int currencyNOD = 2;

    private ApplicationPermissions permissions;

    private Bitmap logoimg = null;


    /**
     * This prints the ledger statement from the intent extras. It returns false only when an
     * exception occurs, and then shows that exception in tvMessage. If the info cursor is null or
     * empty, nothing is printed and it still returns true.
     */
    private boolean creatLSReportData() {


        StringBuilder xx = new StringBuilder();

        try {


            String sMode = getIntent().getStringExtra("FILTER");
            String sLName = this.getIntent().getStringExtra("LNAME");
            String sFDate = this.getIntent().getStringExtra("FROMDATE");
            String sTDate = this.getIntent().getStringExtra("TODATE");
            double dOpening = this.getIntent().getDoubleExtra("OPENINGBAL", 0.0);
            double dCurrent = this.getIntent().getDoubleExtra("CURRENTBAL", 0.0);
            double dClosing = this.getIntent().getDoubleExtra("CLOSINGBAL", 0.0);
            double dCurrentCr = this.getIntent().getDoubleExtra("CRTOTAL", 0.0);
            double dCurrentDr = this.getIntent().getDoubleExtra("DRTOTAL", 0.0);

            // Selecting only bound parameters yields exactly one row, so the getCount() check
            // below passes whenever the query runs.
            Cursor crLinfo = db.rawQuery("Select ?,?,?",
                    new String[]{String.valueOf(sLName), String.valueOf(sFDate), String.valueOf(sTDate)});


            // date() compares only the date part, so both ends of the range are inclusive and
            // entries later in the day on TODATE still match. FILTER is wrapped in % on both
            // sides, so it matches any part of VchNo or VchType.
            Cursor crData = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and " +
                            "CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",
                    new String[]{sFDate, sTDate, dbUtils.getCompanyId(), "%" + sMode + "%", "%" + sMode + "%"});


            if (crLinfo != null) {

                if (crLinfo.getCount() > 0) {


                    xx.delete(0, xx.length());


                    crCompany.moveToPosition(0);
                    crLinfo.moveToPosition(0);

                    if (dbUtils.isLogoPrintEnabled()) {
                        // The logo prints only when enabled, loaded and backed by a non-empty
                        // path. A failure while printing it is logged and the text still prints.
                        if (logoimg != null && dbUtils.getLogoPath().length() > 0) {
                            try {
                                printer.printImage(logoimg, 1, 384).print();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }


                    // Only the company name line passes non-zero values for the last two
                    // arguments. Every other header line passes 0, 0.
                    printer.printText(crCompany.getString(3), 1, 8, 16).feed(1);


                    // Each company column read here must be non-null. trim() on null throws, and
                    // the outer catch then ends the report and returns false.
                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.printText(crCompany.getString(4), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.printText(crCompany.getString(5), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.printText(crCompany.getString(6), 1, 0, 0).feed(1);
                    }


                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feed(1);

                    }

                    String cmpAddr = "";

                    // This joins two fields with a comma and skips empty ones. For example, "A"
                    // and "B" give "A,B", "" and "B" give "B", and "A" and "" give "A".
                    cmpAddr = (crCompany.getString(16).trim().length() > 0) ? crCompany.getString(16).trim() : "";

                    cmpAddr = (crCompany.getString(18).trim().length() > 0) ? (cmpAddr.trim().length() > 0) ?
                            cmpAddr + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : cmpAddr;

                    if (cmpAddr.trim().length() > 0) {

                        printer.printText(cmpAddr, 1, 0, 0).feed(1);
                    }

                    cmpAddr = "";

                    cmpAddr = (crCompany.getString(8).trim().length() > 0) ? crCompany.getString(8).trim() : "";

                    cmpAddr = (crCompany.getString(9).trim().length() > 0) ? (cmpAddr.trim().length() > 0) ?
                            cmpAddr + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : cmpAddr;

                    if (cmpAddr.trim().length() > 0) {
                        printer.printText(cmpAddr, 1, 0, 0).feed(1);
                    }


                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.printText(crCompany.getString(10), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number label depends on the gstTax permission.
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feed(1);
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {

                        printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feed(1);

                    }


                    xx.append("LEDGER STATEMENT\n");

                    // trim() also strips the padding and the trailing newline of the first and
                    // last lines before printing.
                    printer.printText(xx.toString().trim(), 1, 0, 0).feed(1);

                    xx.delete(0, xx.length());


                    xx.append(seperator);
                    xx.append(String.format("%-42s", "DATE : " + sFDate + " to " + sTDate) + "\n");
                    if (sLName.trim().length() > 0) {
                        xx.append(String.format("%-42s", "LNAME : " + sLName) + "\n");
                    }
                    xx.append(seperator);
                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);


                    xx.delete(0, xx.length());

                    // Each of the two header lines totals 42 characters (4+12+10+16 and
                    // 4+12+12+14), and the data rows below use the same widths.
                    xx.append(String.format("%-4s", "Sln"));
                    xx.append(String.format("%-12s", "Vch.Date"));
                    xx.append(String.format("%-10s", "Vch.Type"));
                    xx.append(String.format("%-16s", "Vch.No") + "\n");
                    xx.append(String.format("%-4s", ""));
                    xx.append(String.format("%12s", "Dr"));
                    xx.append(String.format("%12s", "Cr"));
                    xx.append(String.format("%14s", "CL.Bal") + "\n");
                    xx.append(seperator);
                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);

                    xx.delete(0, xx.length());


                    for (int i = 0; i < crData.getCount(); i++) {

                        crData.moveToPosition(i);


                        xx.append(String.format("%-4s", ((i + 1))));
                        // Only the text before the first space is kept, which drops any time part
                        // of VchDate.
                        xx.append(String.format("%-12s", crData.getString(4).split(" ")[0]));
                        xx.append(String.format("%-10s", crData.getString(5)));
                        xx.append(String.format("%-16s", crData.getString(6)) + "\n");

                        xx.append(String.format("%-4s", ""));
                        // currencyNOD sets the decimal places, and the result is right-aligned to
                        // 12 characters. For example, with 2, 1234.5 becomes "1234.50". The
                        // decimal mark follows the default locale of String.format.
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", crData.getDouble(7))));
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", crData.getDouble(8))));
                        xx.append(String.format("%14s", String.format("%." + currencyNOD + "f", crData.getDouble(13))) + "\n");

                    }
                    xx.append(seperator);
                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);

                    xx.delete(0, xx.length());

                    // The totals block is 42 characters wide: 18 for the label plus 12 each for Dr
                    // and Cr.
                    xx.append(String.format("%-18s", "Total"));
                    xx.append(String.format("%12s", "Dr"));
                    xx.append(String.format("%12s", "Cr") + "\n");
                    xx.append(seperator);

                    xx.append(String.format("%-18s", "Opening Balance"));
                    // A negative opening balance goes under Dr with its minus sign kept, and zero
                    // or positive goes under Cr. For example, -150 with two decimals prints
                    // "-150.00" in the Dr column.
                    if (dOpening < 0) {
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dOpening)));
                        xx.append(String.format("%12s", "") + "\n");
                    } else {
                        xx.append(String.format("%12s", ""));
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dOpening)) + "\n");
                    }
                    xx.append(String.format("%-18s", "Current Total"));
                    xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dCurrentDr)));
                    xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dCurrentCr)) + "\n");

                    xx.append(String.format("%-18s", "Closing Balance"));
                    if (dClosing < 0) {
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dClosing)));
                        xx.append(String.format("%12s", "") + "\n");
                    } else {
                        xx.append(String.format("%12s", ""));
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dClosing)) + "\n");
                    }

                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);

                    xx.delete(0, xx.length());


                    // crData is closed only when the info cursor has a row.
                    crData.close();
                }

                crLinfo.close();
            }
            return true;
        } catch (Exception e) {

            tvMessage.setText(e.toString());

        }
        return false;
    }


    /**
     * This prints the order report. FILTER must be present, because switching on a null string
     * throws and the method returns false. It returns true when there are no orders, printing
     * nothing.
     */
    private boolean creatOrderReportData() {


        StringBuilder xx = new StringBuilder();

        try {

            String sMode = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);

            int lid = getIntent().getIntExtra("LID", 0);
            String sLName = this.getIntent().getStringExtra("LNAME");

            String sFDate = this.getIntent().getStringExtra("FROMDATE");
            String sTDate = this.getIntent().getStringExtra("TODATE");

            String fLName = "";
            String gsw = " ";

            // A single-party request filters by PartyID when lid is positive, and otherwise by the
            // exact party name.
            if (xRequest == 1) {
                if (lid > 0) {
                    fLName = " AND PartyID=" + lid + " ";
                } else {
                    // single quotes are doubled so the name stays inside the SQL literal
                    fLName = " AND Party='" + String.valueOf(sLName).replace("'", "''") + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
                }
            } else {
                // LIKE '%%' matches every non-null value, so this clause only drops rows where
                // both VoucherNo and Party are NULL.
                fLName = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }

            // The godown match ignores case.
            if (permissions.GSW == 1) {
                gsw = " AND Godown='" + dbUtils.getGodown() + "' COLLATE NOCASE";
            }


            switch (sMode) {

                case ("CASH"):
                    break;

                case ("CREDIT"):
                    break;

            }


            // Mode is always selected as an empty string, so the Mode column prints blank. The
            // newest orders come first.
            Cursor crData = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + fLName + gsw + " ORDER BY _id desc", new String[]{sFDate, sTDate, dbUtils.getCompanyId(), dbUtils.getUserId()});

            // SUM(1) counts the matching orders. The same fLName and gsw clauses go into all three
            // queries, so the count and total agree with the listed rows.
            Cursor crTDATA = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE " +
                            " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + fLName + gsw + " ORDER BY _id desc",
                    new String[]{sFDate, sTDate, dbUtils.getCompanyId(), dbUtils.getUserId()});

            Cursor crTData = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails " +
                            "WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + fLName + gsw + " ORDER BY _id desc)" +
                            " GROUP BY Unit",
                    new String[]{sFDate, sTDate, dbUtils.getCompanyId(), dbUtils.getUserId()});


            if (crData != null) {
                if (crData.getCount() > 0) {


                    xx.delete(0, xx.length());


                    crCompany.moveToPosition(0);

                    if (dbUtils.isLogoPrintEnabled()) {
                        if (logoimg != null && dbUtils.getLogoPath().length() > 0) {
                            try {
                                printer.printImage(logoimg, 1, 384).print();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    printer.printText(crCompany.getString(3), 1, 8, 16).feed(1);

                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.printText(crCompany.getString(4), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.printText(crCompany.getString(5), 1, 0, 0).feed(1);
                    }


                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.printText(crCompany.getString(6), 1, 0, 0).feed(1);
                    }


                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feed(1);
                    }

                    String cmpAddr = "";

                    cmpAddr = (crCompany.getString(16).trim().length() > 0) ? crCompany.getString(16).trim() : "";

                    cmpAddr = (crCompany.getString(18).trim().length() > 0) ? (cmpAddr.trim().length() > 0) ?
                            cmpAddr + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : cmpAddr;

                    if (cmpAddr.trim().length() > 0) {
                        printer.printText(cmpAddr, 1, 0, 0).feed(1);
                    }

                    cmpAddr = "";

                    cmpAddr = (crCompany.getString(8).trim().length() > 0) ? crCompany.getString(8).trim() : "";

                    cmpAddr = (crCompany.getString(9).trim().length() > 0) ? (cmpAddr.trim().length() > 0) ? cmpAddr + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : cmpAddr;

                    if (cmpAddr.trim().length() > 0) {
                        printer.printText(cmpAddr, 1, 0, 0).feed(1);
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.printText(crCompany.getString(10), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feed(1);
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {

                        printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feed(1);

                    }

                    xx.append("\n");

                    printer.printText("ORDER REPORT", 1, 0, 0).feed(1);


                    xx.append(seperator);

                    xx.append("Godown : " + dbUtils.getGodown() + "\n");
                    xx.append("MODE : " + sMode + "\n");

                    xx.append(String.format("%-42s", "DATE : " + sFDate + " to " + sTDate) + "\n");
                    if (sLName.trim().length() > 0) {
                        xx.append(String.format("%-42s", "LNAME : " + sLName) + "\n");
                    }
                    xx.append(String.format("%-6s", ""));
                    xx.append(String.format("%-15s", "Particulars"));
                    xx.append(String.format("%10s", "Count"));
                    xx.append(String.format("%17s", "Amount") + "\n");

                    // An aggregate query with no GROUP BY returns one row. Because orders exist at
                    // this point, the SUM values are not NULL.
                    crTDATA.moveToPosition(0);


                    xx.append(String.format("%-6s", ""));
                    xx.append(String.format("%-15s", "Total"));
                    xx.append(String.format("%10s", crTDATA.getString(1)));
                    xx.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTDATA.getDouble(0))) + "\n");


                    crTDATA.moveToPosition(1);

                    xx.append(seperator);


                    // In the single-party request every row shares the party, so its column is
                    // left out. Each row prints on two lines of 48 characters: 40+8 and 12+21+15.
                    if (xRequest == 1) {
                        xx.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        xx.append(String.format("%-40s", "Party"));
                        xx.append(String.format("%8s", "Mode") + "\n");
                    }
                    xx.append(String.format("%-12s", "DATE"));
                    xx.append(String.format("%-21s", "VchNo"));
                    xx.append(String.format("%15s", "Amount") + "\n");


                    xx.append(seperator);

                    for (int i = 0; i < crData.getCount(); i++) {

                        crData.moveToPosition(i);


                        if (xRequest == 1) {

                            xx.append(String.format("%-42s", crData.getString(7).trim()) + "\n");
                        } else {

                            xx.append(String.format("%-40s", crData.getString(4).trim()));
                            xx.append(String.format("%8s", crData.getString(7).trim()) + "\n");
                        }

                        xx.append(String.format("%-12s", crData.getString(2).trim()));
                        xx.append(String.format("%-21s", crData.getString(3).trim()));
                        xx.append(String.format("%15s", String.format("%." + currencyNOD + "f", crData.getDouble(5))) + "\n");
                    }
                    xx.append(seperator);

                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);

                    xx.delete(0, xx.length());
                }

                // crData is closed whether or not any rows were printed.
                crData.close();
            }
            return true;
        } catch (Exception e) {

            tvMessage.setText(e.toString());

        }
        return false;
    }

}
