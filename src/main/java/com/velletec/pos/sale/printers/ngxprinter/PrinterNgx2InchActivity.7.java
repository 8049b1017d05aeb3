package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import app.printer.bluetooth.BluetoothPrinter;

public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A single shared printer instance, so text added here joins whatever that instance is already
     * holding.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private Typeface tf;

    private TextView tvMessage;
    private String seperator = "";

    private Cursor crCompany = null;


    /**
     * Number of decimal places used in every amount format string below.
     */
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;


    /**
     * Builds and sends a receipt report to the shared printer. It prints the company header, then
     * totals overall and per mode, then one block per receipt, with filters taken from the intent
     * extras.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strBuilder = new StringBuilder();

        String searchWord = "";
        int XRequest, PartyID;
        String Party, FDate, TDate, StWise, mstWhere;
        try {
            String ModeF = getIntent().getStringExtra("FILTER");
            XRequest = getIntent().getIntExtra("XREQUEST", 0);

            PartyID = getIntent().getIntExtra("LID", 0);
            Party = getIntent().getStringExtra("LNAME");
            FDate = getIntent().getStringExtra("FROMDATE");
            TDate = getIntent().getStringExtra("TODATE");

            StWise = "";

            // Quotes are doubled so the values stay inside their SQL string literals
            if (XRequest == 1) {
                if (PartyID > 0)
                    StWise = " AND PartyID=" + PartyID + " ";
                else
                    StWise = " AND Party='" + String.valueOf(Party).replace("'", "''") + "'" + " AND (VoucherNo like '%" + searchWord + "%' OR Party like '%" + searchWord + "%') ";
            } else
                StWise = " AND (VoucherNo like '%" + searchWord + "%' OR Party like '%" + searchWord + "%') ";

            // The godown filter applies only when GSW is 1. NOCASE makes the name match
            // case-insensitive.
            if (permissions.GSW == 1)
                mstWhere = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            else
                mstWhere = " ";

            String modeWhere;
            // A missing FILTER extra makes ModeF null, and a switch on a null string throws, which
            // ends in the catch below. Any other value applies no mode filter.
            switch (ModeF) {
                case "CASH":
                    modeWhere = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    modeWhere = " AND RMode='Cheque' ";
                    break;
                case "UPI":
                    modeWhere = " AND RMode='UPI' ";
                    break;
                default:
                    modeWhere = " ";
                    break;
            }

            // Rows are read by position further down (2 date, 3 voucher no, 4 party, 5 amount, 7
            // mode, 8 discount, 9 collected), so reordering this column list shifts every printed
            // field.
            String Qry = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount," +
                    "Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " +
                    StWise + modeWhere + mstWhere + " ORDER BY pm._id desc";

            // Dates are compared as text against date(VoucherDate), so FROMDATE and TODATE must
            // use the same year-month-day form for the range to hold. Both ends are inclusive.
            Cursor crItemMaster = db.rawQuery(Qry, new String[]{FDate, TDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            // Takes the same filters as the detail query, so its figures match the listed rows.
            // Columns: 0 amount, 1 row count from SUM(1), 2 discount, 3 collected amount.
            Cursor crTotals = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " +
                    StWise + modeWhere + mstWhere, new String[]{FDate, TDate, dbUtils.getCompanyId(), dbUtils.getUserId()});


            // One row per receipt mode. The leading RMode shifts the sums by one against the
            // totals query: 0 mode, 1 amount, 2 count, 3 discount, 4 collected.
            Cursor crModeTotals = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " +
                    StWise + modeWhere + mstWhere + " GROUP BY RMode ORDER BY RMode", new String[]{FDate, TDate, dbUtils.getCompanyId(), dbUtils.getUserId()});

            // When no receipts match, nothing is printed but the method still reports success.
            if (crItemMaster != null) {
                if (crItemMaster.getCount() > 0) {
                    //  Print Request
                    strBuilder.delete(0, strBuilder.length());//clear

                    // Company details are read by column position. Columns 16/18 and 8/9 are each
                    // joined with a comma, and a part that is blank after trimming is skipped
                    // along with its line.
                    crCompany.moveToPosition(0);

                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    strBuilder.delete(0, strBuilder.length());
                    if (crCompany.getString(4).trim().length() > 0)
                        strBuilder.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        strBuilder.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        strBuilder.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        strBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    String gstaddress = "";

                    if (crCompany.getString(16).trim().length() > 0)
                        gstaddress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if (gstaddress.trim().length() > 0)
                            gstaddress += "," + crCompany.getString(18).trim();
                        else
                            gstaddress = crCompany.getString(18).trim();
                    if (gstaddress.trim().length() > 0)
                        strBuilder.append(gstaddress + "\n");

                    String state = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        state = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if (state.trim().length() > 0)
                            state += "," + crCompany.getString(9).trim();
                        else
                            state = crCompany.getString(9).trim();
                    if (state.trim().length() > 0)
                        strBuilder.append(state + "\n");




                    if (crCompany.getString(10).trim().length() > 0)
                        strBuilder.append(crCompany.getString(10).trim() + "\n");

                    //  Tin No
                    if (crCompany.getString(12).trim().length() > 0)
                        strBuilder.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    //  Excise No
                    if ((permissions.EXCS == 1)) {
                        if ((crCompany.getString(39).trim().length() > 0))
                            strBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    //  print header
                    strBuilder.append("\n");
                    strBuilder.append("RECEIPT REPORT" + "\n");
                    // The style switches only after the company name, so only the name prints at
                    // size 24 in bold and everything after it at 20 in normal weight.
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    strBuilder.delete(0, strBuilder.length());//clear
                    strBuilder.append(seperator);


                    strBuilder.append("Godown : " + dbUtils.getGodown() + "\n");
                    strBuilder.append("MODE : " + ModeF + "\n");
                    // Every report row pads to 42 characters: 15+10+17 and 10+16+16 in the
                    // summary, and 34+8, 12+18+12 and 18+12+12 in the detail.
                    strBuilder.append(String.format("%-" + 42 + "s", "DATE : " + FDate + " to " + TDate) + "\n");
                    if (Party.trim().length() > 0)
                        strBuilder.append(String.format("%-" + 42 + "s", "LNAME : " + Party) + "\n");

                    strBuilder.append(String.format("%-" + 15 + "s", "Particulars"));
                    strBuilder.append(String.format("%" + 10 + "s", "Count"));
                    strBuilder.append(String.format("%" + 17 + "s", "Amount") + "\n");

                    // Discount and collected amounts get a second line under each row only when
                    // discounts are enabled. Their header line follows the same rule, so the two
                    // stay aligned.
                    if (dbUtils.isDiscountEnabled()) {
                        strBuilder.append(String.format("%-" + 10 + "s", ""));
                        strBuilder.append(String.format("%16s", "Discount") + "");
                        strBuilder.append(String.format("%16s", "C.Amount") + "\n");
                    }

                    // The totals query always returns exactly one row. It is reached only when the
                    // detail query found rows, so the sums here are never NULL.
                    crTotals.moveToPosition(0);
                    strBuilder.append(String.format("%-" + 15 + "s", "Total"));
                    strBuilder.append(String.format("%" + 10 + "s", crTotals.getString(1)));
                    // The precision comes from currencyNOD, so 2 builds "%.2f" and 1234.5 prints
                    // as "1234.50", right-aligned in 17 characters.
                    strBuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");

                    if (dbUtils.isDiscountEnabled()) {
                        strBuilder.append(String.format("%-" + 10 + "s", ""));
                        strBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTotals.getDouble(2))));
                        strBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTotals.getDouble(3))) + "\n");
                    }

                    crTotals.moveToPosition(1);

                    if (crModeTotals != null) {
                        for (int i = 0; i < crModeTotals.getCount(); i++) {
                            crModeTotals.moveToPosition(i);

                            strBuilder.append(String.format("%-" + 15 + "s", crModeTotals.getString(0)));
                            strBuilder.append(String.format("%" + 10 + "s", crModeTotals.getString(2)));
                            strBuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", crModeTotals.getDouble(1))) + "\n");

                            if (dbUtils.isDiscountEnabled()) {
                                strBuilder.append(String.format("%-" + 10 + "s", ""));
                                strBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crModeTotals.getDouble(3))));
                                strBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crModeTotals.getDouble(4))) + "\n");
                            }
                        }
                        crModeTotals.close();
                    }



                    strBuilder.append(seperator);

                    // With XRequest 1 the rows all belong to one party, so the party column is
                    // left out and only the mode is printed. The headers here must keep the same
                    // layout as the row lines in the loop.
                    if (XRequest == 1)
                        strBuilder.append(String.format("%-" + 34 + "s", "Mode") + "\n");
                    else {
                        strBuilder.append(String.format("%-" + 34 + "s", "Party"));
                        strBuilder.append(String.format("%" + 8 + "s", "Mode") + "\n");
                    }

                    strBuilder.append(String.format("%-" + 12 + "s", "DATE"));
                    strBuilder.append(String.format("%-" + 18 + "s", "VchNo"));
                    strBuilder.append(String.format("%" + 12 + "s", "Amount") + "\n");

                    if (dbUtils.isDiscountEnabled()) {
                        strBuilder.append(String.format("%-" + 18 + "s", ""));
                        strBuilder.append(String.format("%12s", "Disc."));
                        strBuilder.append(String.format("%12s", "C.Amt") + "\n");
                    }


                    strBuilder.append(seperator);
                    for (int i = 0; i < crItemMaster.getCount(); i++) {
                        crItemMaster.moveToPosition(i);

                        if (XRequest == 1) {
                            strBuilder.append(String.format("%-" + 34 + "s", crItemMaster.getString(7).trim()) + "\n");
                        } else {
                            strBuilder.append(String.format("%-" + 34 + "s", crItemMaster.getString(4).trim()));
                            strBuilder.append(String.format("%" + 8 + "s", crItemMaster.getString(7).trim()) + "\n");
                        }

                        strBuilder.append(String.format("%-" + 12 + "s", crItemMaster.getString(2).trim()));
                        strBuilder.append(String.format("%-" + 18 + "s", crItemMaster.getString(3).trim()));
                        strBuilder.append(String.format("%" + 12 + "s", String.format("%." + currencyNOD + "f", crItemMaster.getDouble(5))) + "\n");

                        if (dbUtils.isDiscountEnabled()) {
                            strBuilder.append(String.format("%-" + 18 + "s", ""));
                            strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItemMaster.getDouble(8))));
                            strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItemMaster.getDouble(9))) + "\n");
                        }
                    }

                    strBuilder.append(seperator);

                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    strBuilder.delete(0, strBuilder.length());//clear
                }
                crItemMaster.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a missing intent extra or a null database column, is shown as
            // text in tvMessage and returns false instead of printing.
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
