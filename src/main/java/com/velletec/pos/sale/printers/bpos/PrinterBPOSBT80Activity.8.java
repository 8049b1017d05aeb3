package com.velletec.pos.sale.printers.bpos;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import printing.ThermalPrinter;

public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;
    private Bitmap logoimg = null;
    private ThermalPrinter printer;
    private TextView tvMessage;

    /**
     * Prints the receipt report for the date range, party and mode given in the intent extras.
     * Returns true even when no rows match, and prints nothing then. Returns false after showing
     * the exception text if anything throws.
     */
    private boolean creatReceiptReportData() {
        String MODE;
        StringBuilder printPack = new StringBuilder();
        try {
            String pmode = getIntent().getStringExtra("FILTER");
            String LNAME = getIntent().getStringExtra("LNAME");
            int LID = getIntent().getIntExtra("LID", 0);
            int XREQUEST = getIntent().getIntExtra("XREQUEST", 0);
            String fDate = getIntent().getStringExtra("FROMDATE");
            String tDate = getIntent().getStringExtra("TODATE");
            String purthcondition = "";
            if (XREQUEST == 1) {
                if (LID > 0) {
                    purthcondition = " AND PartyID=" + LID + " ";
                } else {
                    // With no party id, the party is matched by name, with single quotes doubled
                    // for the SQL literal. LIKE '%%' matches any non-null value, so the OR only
                    // drops rows where both columns are NULL.
                    purthcondition = " AND Party='" + String.valueOf(LNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                purthcondition = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            String godownCon = " ";
            if (this.permissions.GSW == 1) {
                // Restricts rows to the current godown, compared case-insensitively.
                godownCon = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }
            // Map the payment-mode filter to an index: CASH = 0, CHEQUE = 1, UPI = 2
            int modeIndex = -1;
            // Each case constant must equal pmode.hashCode() of the string tested inside it, and
            // equals() guards against hash collisions. Renaming a mode means changing both. A null
            // FILTER throws here and ends in the catch.
            switch (pmode.hashCode()) {
                case 84238:
                    if (pmode.equals("UPI")) {
                        modeIndex = 2;
                    }
                    break;
                case 2061107:
                    if (pmode.equals("CASH")) {
                        modeIndex = 0;
                    }
                    break;
                case 1986782753:
                    if (pmode.equals("CHEQUE")) {
                        modeIndex = 1;
                    }
                    break;
            }
            String modeCon = " ";
            // Any filter other than the three known modes leaves modeCon blank, so every mode is
            // reported.
            switch (modeIndex) {
                case 0:
                    MODE = "Cash";
                    modeCon = " AND RMode='" + MODE + "' ";
                    break;
                case 1:
                    MODE = "Cheque";
                    modeCon = " AND RMode='" + MODE + "' ";
                    break;
                case 2:
                    MODE = "UPI";
                    modeCon = " AND RMode='" + MODE + "' ";
                    break;
                default:
                    MODE = "";
                    break;
            }
            // The detail loop reads columns by index: 2 date as dd-mm-yyyy, 3 voucher number, 4
            // party, 5 amount, 7 mode, 8 discount, 9 collected. date() yields YYYY-MM-DD and the
            // comparison is textual, so fDate and tDate must use that form.
            Cursor crswdata = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + purthcondition + modeCon + godownCon + " ORDER BY pm._id desc", new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            // SUM(1) is the row count. Totals columns are 0 amount, 1 count, 2 discount, 3
            // collected.
            String SUM = " SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt ";
            Cursor crtotaldata = db.rawQuery("SELECT " + SUM + " FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + purthcondition + modeCon + godownCon, new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            // The leading RMode shifts every SUM column by one: 1 amount, 2 count, 3 discount, 4
            // collected.
            Cursor crtotaldatamode = db.rawQuery("SELECT RMode, " + SUM + " FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + purthcondition + modeCon + godownCon + " GROUP BY RMode ORDER BY RMode", new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            if (crswdata != null && crswdata.getCount() > 0) {
                printPack.delete(0, printPack.length());
                // Company fields are read by column index. A NULL in any column that is trimmed
                // throws, and the whole report aborts through the catch.
                this.crCompany.moveToPosition(0);
                if (dbUtils.isLogoPrintEnabled() && this.logoimg != null) {
                    if (dbUtils.getLogoPath().length() > 0) {
                        // A logo failure is only logged, so the text of the report still prints.
                        try {
                            this.printer.printImage(this.logoimg, 1, 384).lineFeed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                this.printer.printText(this.crCompany.getString(3), 1, 8, 16).feedLines(1);
                if (this.crCompany.getString(4).trim().length() > 0) {
                    this.printer.printText(this.crCompany.getString(4), 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(5).trim().length() > 0) {
                    this.printer.printText(this.crCompany.getString(5), 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(6).trim().length() > 0) {
                    this.printer.printText(this.crCompany.getString(6), 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(7).trim().length() > 0) {
                    this.printer.printText("PIN " + this.crCompany.getString(7), 1, 0, 0).feedLines(1);
                }
                // Joins the two parts with a comma, e.g. "Main Rd" and "Kochi" give "Main
                // Rd,Kochi". If only one part is present, it is used alone.
                String address = "";
                if (this.crCompany.getString(16).trim().length() > 0) {
                    address = this.crCompany.getString(16).trim();
                }
                if (this.crCompany.getString(18).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address = address + "," + this.crCompany.getString(18).trim();
                    } else {
                        address = this.crCompany.getString(18).trim();
                    }
                }
                if (address.trim().length() > 0) {
                    this.printer.printText(address, 1, 0, 0).feedLines(1);
                }
                address = "";
                if (this.crCompany.getString(8).trim().length() > 0) {
                    address = this.crCompany.getString(8).trim();
                }
                if (this.crCompany.getString(9).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address = address + "," + this.crCompany.getString(9).trim();
                    } else {
                        address = this.crCompany.getString(9).trim();
                    }
                }
                if (address.trim().length() > 0) {
                    this.printer.printText(address, 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(10).trim().length() > 0) {
                    this.printer.printText(this.crCompany.getString(10), 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(12).trim().length() > 0) {
                    String str2;
                    ThermalPrinter j = this.printer;
                    StringBuilder stringBuilder = new StringBuilder();
                    // The same company column is labelled GSTIN or TRN depending on the tax
                    // setting.
                    if (this.permissions.gstTax == 1) {
                        str2 = "GSTIN ";
                    } else {
                        str2 = "TRN ";
                    }
                    stringBuilder.append(str2);
                    stringBuilder.append(this.crCompany.getString(12));
                    j.printText(stringBuilder.toString(), 1, 0, 0).feedLines(1);
                }
                if (this.permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                    this.printer.printText("EXCISE NO:" + this.crCompany.getString(39), 1, 0, 0).feedLines(1);
                }
                // The header lines above go straight to the printer. Everything from here is
                // buffered in printPack and sent as one block at the end, after "RECEIPT REPORT".
                printPack.append("\n");
                this.printer.printText("RECEIPT REPORT", 1, 0, 0).feedLines(1);
                printPack.append(this.seperator);
                printPack.append("Godown : " + dbUtils.getGodown() + "\n");
                printPack.append("MODE : " + pmode + "\n");
                printPack.append(String.format("%-42s", new Object[]{"DATE : " + fDate + " to " + tDate}) + "\n");
                // A null LNAME extra throws here.
                if (LNAME.trim().length() > 0) {
                    printPack.append(String.format("%-42s", new Object[]{"LNAME : " + LNAME}) + "\n");
                }
                // Each row is 48 characters wide: 6+15+10+17 here, 19+12+17 for discount rows,
                // 12+21+15 and 18+15+15 for detail rows, and 40+8 for the party line.
                printPack.append(String.format("%-6s", new Object[]{""}));
                printPack.append(String.format("%-15s", new Object[]{"Particulars"}));
                printPack.append(String.format("%10s", new Object[]{"Count"}));
                printPack.append(String.format("%17s", new Object[]{"Amount"}) + "\n");
                if (dbUtils.isReceiptDiscountShown()) {
                    printPack.append(String.format("%-19s", new Object[]{""}));
                    printPack.append(String.format("%12s", new Object[]{"Discount"}));
                    printPack.append(String.format("%17s", new Object[]{"Col.Amount"}) + "\n");
                }
                crtotaldata.moveToPosition(0);
                printPack.append(String.format("%-6s", new Object[]{""}));
                printPack.append(String.format("%-15s", new Object[]{"Total"}));
                printPack.append(String.format("%10s", new Object[]{crtotaldata.getString(1)}));
                // currencyNOD builds the pattern, e.g. 2 gives "%.2f", so 1234.5 prints as
                // "1234.50".
                printPack.append(String.format("%17s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldata.getDouble(0))})}) + "\n");
                if (dbUtils.isReceiptDiscountShown()) {
                    printPack.append(String.format("%-19s", new Object[]{""}));
                    printPack.append(String.format("%12s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldata.getDouble(2))})}));
                    printPack.append(String.format("%17s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldata.getDouble(3))})}) + "\n");
                }
                crtotaldata.moveToPosition(1);
                if (crtotaldatamode != null) {
                    for (int i = 0; i < crtotaldatamode.getCount(); i++) {
                        crtotaldatamode.moveToPosition(i);
                        printPack.append(String.format("%-6s", new Object[]{""}));
                        printPack.append(String.format("%-15s", new Object[]{crtotaldatamode.getString(0)}));
                        printPack.append(String.format("%10s", new Object[]{crtotaldatamode.getString(2)}));
                        printPack.append(String.format("%17s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldatamode.getDouble(1))})}) + "\n");
                        if (dbUtils.isReceiptDiscountShown()) {
                            printPack.append(String.format("%-19s", new Object[]{""}));
                            printPack.append(String.format("%12s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldatamode.getDouble(3))})}));
                            printPack.append(String.format("%17s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldatamode.getDouble(4))})}) + "\n");
                        }
                    }
                    crtotaldatamode.close();
                }
                printPack.append(this.seperator);
                // A single-party request drops the party column and prints only the mode on the
                // first line of each entry.
                if (XREQUEST == 1) {
                    printPack.append(String.format("%-42s", new Object[]{"Mode"}) + "\n");
                } else {
                    printPack.append(String.format("%-40s", new Object[]{"Party"}));
                    printPack.append(String.format("%8s", new Object[]{"Mode"}) + "\n");
                }
                printPack.append(String.format("%-12s", new Object[]{"DATE"}));
                printPack.append(String.format("%-21s", new Object[]{"VchNo"}));
                printPack.append(String.format("%15s", new Object[]{"Amount"}) + "\n");
                if (dbUtils.isReceiptDiscountShown()) {
                    printPack.append(String.format("%-18s", new Object[]{""}));
                    printPack.append(String.format("%15s", new Object[]{"Discount"}));
                    printPack.append(String.format("%15s", new Object[]{"C.Amount"}) + "\n");
                }
                printPack.append(this.seperator);
                for (int j2 = 0; j2 < crswdata.getCount(); j2++) {
                    crswdata.moveToPosition(j2);
                    if (XREQUEST == 1) {
                        printPack.append(String.format("%-42s", new Object[]{crswdata.getString(7).trim()}) + "\n");
                    } else {
                        printPack.append(String.format("%-40s", new Object[]{crswdata.getString(4).trim()}));
                        printPack.append(String.format("%8s", new Object[]{crswdata.getString(7).trim()}) + "\n");
                    }
                    printPack.append(String.format("%-12s", new Object[]{crswdata.getString(2).trim()}));
                    printPack.append(String.format("%-21s", new Object[]{crswdata.getString(3).trim()}));
                    printPack.append(String.format("%15s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crswdata.getDouble(5))})}) + "\n");
                    if (dbUtils.isReceiptDiscountShown()) {
                        printPack.append(String.format("%-18s", new Object[]{""}));
                        printPack.append(String.format("%15s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crswdata.getDouble(8))})}));
                        printPack.append(String.format("%15s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crswdata.getDouble(9))})}) + "\n");
                    }
                }
                printPack.append(this.seperator);
                // trim() removes the leading newline appended before the buffer started, so the
                // block begins with the separator.
                this.printer.printText(printPack.toString().trim(), 0, 0, 0).feedLines(1);
                printPack.delete(0, printPack.length());
            }
            if (crswdata != null) {
                crswdata.close();
            }
            return true;
        } catch (Exception e2) {
            this.tvMessage.setText(e2.toString());
            return false;
        }
    }
}
