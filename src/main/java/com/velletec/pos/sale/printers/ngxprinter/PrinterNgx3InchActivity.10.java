package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener {
	private Cursor crCompany=null;

    private String seperator = "";
    private ApplicationPermissions permissions;

    private int currencyNOD= 2;
    private Typeface tf;
    private TextView tvMessage;

    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

    /**
     * Builds the sales report text from the intent extras and the database and sends it to the printer.
     */
    private boolean creatSalesReportData() {
        try {

            StringBuilder sb = new StringBuilder();
            String lname, fromdate, todate, sql, filter, mode, stockSql, lpar = "";
            int xreq = 0, lid = 0;

            filter = this.getIntent().getStringExtra("FILTER");//CASH/CREDIT
            xreq = this.getIntent().getIntExtra("XREQUEST", 0);
            lid = this.getIntent().getIntExtra("LID", 0);
            lname = this.getIntent().getStringExtra("LNAME");
            fromdate = this.getIntent().getStringExtra("FROMDATE");
            todate = this.getIntent().getStringExtra("TODATE");

            // With XREQUEST 1 the report is limited to one party: by PartyID when LID is positive,
            // otherwise by party name. Single quotes in the name are doubled so it stays one SQL
            // string literal. Without XREQUEST 1, only the VoucherNo/Party LIKE clause is added.
            lpar = (xreq == 1) ? ((lid > 0) ? " AND PartyID=" + lid + " " : " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%" + lpar + "%' OR Party like '%" + lpar + "%') ") : " AND (VoucherNo like '%" + lpar + "%' OR Party like '%" + lpar + "%') ";
            // When GSW is 1, only vouchers of the current godown count. The godown name is
            // quote-escaped and compared case-insensitively.
            sql = (permissions.GSW == 1) ? " AND Godown='" + String.valueOf(this.dbUtils.getGodownName()).replace("'", "''") + "' COLLATE NOCASE" : " ";

            // A null FILTER makes the switch throw NullPointerException, which the catch below
            // reports. Any value other than CASH or CREDIT adds no mode condition.
            switch (filter) {
                case "CASH":
                    mode = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    mode = " AND SalesMode='Credit' ";
                    break;
                default:
                    mode = " ";
            }

            // The same lpar, mode and sql fragments follow the base WHERE in every query, so the
            // rows, the totals and the per-mode groups cover the same vouchers. Dates, company and
            // user stay bound parameters.
            Cursor crData = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lpar + mode + sql + " ORDER BY _id desc",
                    new String[]{fromdate, todate, this.dbUtils.getCompanyId(), this.dbUtils.getUserId()});

            // SUM(1) counts the matching vouchers; column 1 is printed as the Total count.
            Cursor crAmount = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lpar + mode + sql + " ORDER BY _id desc",
                    new String[]{fromdate, todate, this.dbUtils.getCompanyId(), this.dbUtils.getUserId()});

            stockSql = "SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lpar + mode + sql + " ORDER BY _id desc) GROUP BY Unit";
            db.rawQuery(stockSql,new String[]{fromdate, todate, this.dbUtils.getCompanyId(), this.dbUtils.getUserId()});

            Cursor crGroup = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lpar + mode + sql + " GROUP BY SalesMode ORDER BY SalesMode",
                    new String[]{fromdate, todate, this.dbUtils.getCompanyId(), this.dbUtils.getUserId()});

            if (crData != null) {
                if ((crData.getCount() > 0)) {
                    sb.delete(0, sb.length());
                    // crCompany must already be open with at least one row; the header reads its
                    // first row by column index.
                    crCompany.moveToPosition(0);

                    TextPaint mRight = new TextPaint();
                    mRight.setTypeface(Typeface.create(this.tf, Typeface.BOLD));
                    mRight.setTextSize(24);
                    mRight.setColor(Color.BLACK);

                    mBtp.printText("\n");
                    mBtp.printStyledText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, mRight);
                    mBtp.printStyledText(sb.toString(), Layout.Alignment.ALIGN_CENTER, mRight);

                    sb.delete(0, sb.length());

                    // Address parts in columns 4 to 7 are printed only when non-blank. A NULL
                    // column makes trim throw, and the catch reports it.
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");

                    // sql is reused as a scratch string to join columns 16 and 18 with a comma.
                    // For example, "A" and "B" give "A,B", and if one is blank only the other is
                    // printed.
                    sql = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        sql = crCompany.getString(16).trim();

                    if (crCompany.getString(18).trim().length() > 0)
                        sql = (sql.trim().length() > 0) ? sql + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();

                    if (sql.trim().length() > 0)
                        sb.append(sql + "\n");

                    sql = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        sql = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0)
                        sql = (sql.trim().length() > 0) ? sql + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();

                    if (sql.trim().length() > 0)
                        sb.append(sql + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");

                    // Column 12 is labelled GSTIN when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(permissions.gstTax == 1 ? "GSTIN " + crCompany.getString(12).trim() + "\n" : "TRN " + crCompany.getString(12).trim() + "\n");

                    if (permissions.EXCS == 1)
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");

                    sb.append("\n");

                    sb.append("SALES REPORT\n");
                    // The rest of the report uses size 20 in normal weight; only the company name
                    // is bold at 24.
                    mRight.setTextSize(20);
                    mRight.setTypeface(Typeface.create(this.tf, Typeface.NORMAL));
                    mBtp.printStyledText(sb.toString(), Layout.Alignment.ALIGN_CENTER, mRight);

                    sb.delete(0, sb.length());
                    sb.append(this.seperator);
                    sb.append("Godown : " + this.dbUtils.getGodownName() + "\n");
                    sb.append("MODE : " + filter + "\n");
                    sb.append(String.format("%-42s", "DATE : " + fromdate + " to " + todate) + "\n");
                    if (lname.trim().length() > 0)
                        sb.append(String.format("%-42s", "LNAME : " + lname) + "\n");
                    // Every table line is padded to 42 characters, for example 15 + 10 + 17 here,
                    // 34 + 8 for Party/Mode, and 12 + 18 + 12 for Date/VchNo/Amount. Changing one
                    // width needs the others adjusted to keep the columns aligned.
                    sb.append(String.format("%-15s", "Particulars"));
                    sb.append(String.format("%10s", "Count"));
                    sb.append(String.format("%17s", "Amount") + "\n");

                    crAmount.moveToPosition(0);//Total
                    sb.append(String.format("%-15s", "Total"));
                    sb.append(String.format("%10s", crAmount.getString(1)));
                    // Amounts use currencyNOD decimals; with 2, a total of 1234.5 prints as
                    // "1234.50", right-aligned in 17 columns.
                    sb.append(String.format("%17s", String.format("%." + this.currencyNOD + "f", crAmount.getDouble(0))) + "\n");

                    crAmount.moveToPosition(1);

                    if (crGroup != null) {
                        for (int i = 0; i < crGroup.getCount(); i++) {
                            crGroup.moveToPosition(i);
                            sb.append(String.format("%-15s", crGroup.getString(0)));
                            sb.append(String.format("%10s", crGroup.getString(2)));
                            sb.append(String.format("%17s", String.format("%." + this.currencyNOD + "f", crGroup.getDouble(1))) + "\n");
                        }
                        crGroup.close();
                    }

                    sb.append(this.seperator);
                    if (xreq == 1)
                        sb.append(String.format("%-34s", "Mode") + "\n");
                    else {
                        sb.append(String.format("%-34s", "Party"));
                        sb.append(String.format("%8s", "Mode") + "\n");
                    }
                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-18s", "VchNo"));
                    sb.append(String.format("%12s", "Amount") + "\n");
                    sb.append(this.seperator);

                    for (int i = 0; i < crData.getCount(); i++) {
                        crData.moveToPosition(i);
                        // When XREQUEST is 1 every row belongs to the one filtered party, so only
                        // the mode is printed on the first line.
                        if (xreq == 1)
                            sb.append(String.format("%-34s", crData.getString(7).trim()) + "\n");
                        else {
                            sb.append(String.format("%-34s", crData.getString(4).trim()));
                            sb.append(String.format("%8s", crData.getString(7).trim()) + "\n");
                        }
                        sb.append(String.format("%-12s", crData.getString(2).trim()));
                        sb.append(String.format("%-18s", crData.getString(3).trim()));
                        sb.append(String.format("%12s", String.format("%." + this.currencyNOD + "f", crData.getDouble(5))) + "\n");
                    }
                    sb.append(this.seperator);

                    mBtp.printStyledText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, mRight);
                    sb.delete(0, sb.length());
                }
                crData.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing intent extra or a NULL company column, is shown in
            // tvMessage and the method returns false.
            this.tvMessage.setText(e.toString());
            return false;
        }
    }
}
