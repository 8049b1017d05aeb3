package com.velletec.pos.sale.printers.ngxprinter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import app.printer.bluetooth.BluetoothPrinter;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import j1.e_2;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lays out petty expense vouchers and reports as text for a 3-inch printer. Every text line is
 * built to 42 columns, for example 21+21, 18+8+8+8 or 14+14+14.
 */
public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener {
    private ApplicationPermissions permissions;
    private int ID;
    private boolean isEstimate;
    /**
     * One shared static printer instance, so both print methods queue their text on the same
     * object.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private TextView tvMessage;
    private Typeface tf;
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;

    /**
     * Prints one voucher, the PettyExpenseMaster row whose _id equals ID, with its detail rows. It
     * returns true even when no master row matches and nothing is printed. It returns false only
     * when an exception is caught, and then shows that exception in tvMessage.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder sb = new StringBuilder();
        try {
            TextPaint textPaint;
            Cursor crRM = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            Cursor cr = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});

            if (crRM != null) {
                if (crRM.getCount() > 0) {
                    sb.delete(0, sb.length());
                    String info;
                    // crCompany must already hold at least one row. Columns are read by position,
                    // so the column order of that cursor is part of this layout. A NULL text
                    // column makes trim() throw, and the whole print ends in the catch.
                    crCompany.moveToPosition(0);
                    crRM.moveToPosition(0);
                    textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    // In estimate mode the company block is replaced by the estimate title, and
                    // nothing is printed when that title is empty.
                    if (!isEstimate) {
                        mBtp.printLine("\n");
                        mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                        sb.delete(0, sb.length());

                        if (crCompany.getString(4).trim().length() > 0)
                            sb.append(crCompany.getString(4) + "\n");
                        if (crCompany.getString(5).trim().length() > 0)
                            sb.append(crCompany.getString(5) + "\n");
                        if (crCompany.getString(6).trim().length() > 0)
                            sb.append(crCompany.getString(6) + "\n");
                        if (crCompany.getString(7).trim().length() > 0)
                            sb.append("PIN " + crCompany.getString(7) + "\n");
                        // Columns 16 and 18 are joined with a comma and empty parts are skipped.
                        // "A" and "B" give "A,B", only "B" gives "B", and two empty values add no
                        // line.
                        info = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            info = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (info.trim().length() > 0)
                                info = info + "," + crCompany.getString(18).trim();
                            else
                                info = crCompany.getString(18).trim();
                        }
                        if (info.trim().length() > 0)
                            sb.append(info + "\n");
                        info = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            info = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (info.trim().length() > 0)
                                info = info + "," + crCompany.getString(9).trim();
                            else
                                info = crCompany.getString(9).trim();
                        }
                        if (info.trim().length() > 0)
                            sb.append(info + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            sb.append(crCompany.getString(10).trim() + "\n");
                        if (crCompany.getString(12).trim().length() > 0) {
                            // The same column is labelled GSTIN when gstTax is 1, otherwise TRN.
                            sb.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");

                    } else if (dbUtils.getEstimateTitle().length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.addText(dbUtils.getEstimateTitle() + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                        sb.delete(0, sb.length());
                    }

                    // The address lines gathered above are still in sb. They are printed with the
                    // title in the smaller normal font below, not in the bold header font.
                    sb.append("\n");

                    sb.append("PETTY EXPENSE\n");

                    // textPaint is shared, so every later addText uses size 20 normal until the
                    // bold switch for the total.
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    sb.append("NO." + crRM.getString(0) + "\n");
                    // 21 + 21 = 42 columns, with date on the left and time on the right. Widths
                    // are minimums, so longer values push the rest of the line over and nothing is
                    // cut.
                    sb.append(String.format("%-21s", "DATE " + crRM.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crRM.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-18s", "Particulars"));
                    sb.append(String.format("%8s", "Fuel Qty"));
                    sb.append(String.format("%8s", "Metr.Read"));
                    sb.append(String.format("%8s", "Amount") + "\n");
                    sb.append(seperator);
                    if (cr != null) {
                        for (int i = 0; i < cr.getCount(); i++) {
                            cr.moveToPosition(i);
                            sb.append(String.format("%-18s", cr.getString(0)));
                            // A double formatted with %s prints in Double.toString form, so 12.5
                            // prints as "12.5" and not "12.50".
                            sb.append(String.format("%8s", cr.getDouble(3)));
                            sb.append(String.format("%8s", cr.getDouble(2)));
                            // currencyNOD sets the decimal places. With 2, an amount of 150 prints
                            // as "150.00".
                            sb.append(String.format("%8s", String.format("%." + currencyNOD + "f", cr.getDouble(1))) + "\n");
                        }
                        cr.close();
                        sb.append(seperator);
                    }

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());


                    sb.append(String.format("%-8s", "Amount"));
                    // The voucher total is an 8-column label plus a 24-column right-aligned
                    // amount, printed in bold.
                    sb.append(String.format("%24s", String.format("%." + currencyNOD + "f", crRM.getDouble(3))) + "\n");
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                    if (dbUtils.isPrintTimeEnabled()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crRM.close();
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return false;
    }

    /**
     * Prints every voucher of the current company and user whose date lies between the FROMDATE
     * and TODATE extras. When godown switching is on, only the current godown is included. It
     * returns true even when no voucher matches.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder sb = new StringBuilder();
        try {
            TextPaint textPaint;
            String mode = getIntent().getStringExtra("FILTER");
            int lID = getIntent().getIntExtra("XREQUEST", 0);
            int Lid = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");
            // date(VoucherDate) gives 'YYYY-MM-DD' text, and the comparison is done on that text.
            // The date extras must use the same form for the range to work.
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");

            String gfilter = "";
            String[] args;
            // args is shared by both queries below. Its order (from, to, company, user, then
            // godown) must match the placeholder order in both WHERE clauses.
            if (permissions.GSW == 1) {
                // godown is bound as a parameter, not written into the SQL
                gfilter = " AND Godown=? COLLATE NOCASE";
                args = new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId(), String.valueOf(dbUtils.getGodownName())};
            } else {
                args = new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId()};
            }

            // Result columns are 0 _id, 1 ID, 2 date, 3 VoucherNo, 4 ExpenseAmount, 5 Status, 6
            // details. The indices used in the loop depend on this order. details is a JSON array
            // of the voucher's detail rows, such as
            // [{"Particulars":"Fuel","Amount":100,"MeterReading":0,"FuelQty":5}]. With LEFT JOIN,
            // a voucher with no detail rows gets a NULL details value.
            String query = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details "
                    + "FROM PettyExpenseMaster pm "
                    + "LEFT JOIN ("
                    + "SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM "
                    + "(SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj "
                    + "FROM PettyExpenseDetails "
                    + "GROUP By VchID) a GROUP BY a.VchID"
                    + ") pd ON pm._id=pd.vchID "
                    + "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + gfilter
                    + " ORDER BY _id desc";

            Cursor cr = db.rawQuery(query, args);

            // An aggregate without GROUP BY always gives exactly one row, so the loop below runs
            // once. SUM(1) counts the matching vouchers.
            Cursor crRM = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + gfilter, args);

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    String info;
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    if (!isEstimate) {
                        mBtp.printLine("\n");
                        mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                        sb.delete(0, sb.length());

                        if (crCompany.getString(4).trim().length() > 0)
                            sb.append(crCompany.getString(4) + "\n");
                        if (crCompany.getString(5).trim().length() > 0)
                            sb.append(crCompany.getString(5) + "\n");
                        if (crCompany.getString(6).trim().length() > 0)
                            sb.append(crCompany.getString(6) + "\n");
                        if (crCompany.getString(7).trim().length() > 0)
                            sb.append("PIN " + crCompany.getString(7) + "\n");
                        info = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            info = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (info.trim().length() > 0)
                                info = info + "," + crCompany.getString(18).trim();
                            else
                                info = crCompany.getString(18).trim();
                        }
                        if (info.trim().length() > 0)
                            sb.append(info + "\n");
                        info = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            info = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (info.trim().length() > 0)
                                info = info + "," + crCompany.getString(9).trim();
                            else
                                info = crCompany.getString(9).trim();
                        }
                        if (info.trim().length() > 0)
                            sb.append(info + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            sb.append(crCompany.getString(10).trim() + "\n");
                        if (crCompany.getString(12).trim().length() > 0) {
                            sb.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    } else if (dbUtils.getEstimateTitle().length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.addText(dbUtils.getEstimateTitle() + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                        sb.delete(0, sb.length());
                    }
                    sb.append("\n");
                    sb.append("PETTY EXPENSE REPORT\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    // The godown name is printed even when godown filtering is off.
                    sb.append("Godown : " + dbUtils.getGodownName() + "\n");
                    sb.append("MODE : " + mode + "\n");
                    sb.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-14s", "DATE"));
                    sb.append(String.format("%-14s", "VchNo"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        // TypeToken keeps the generic List element type, which erasure would
                        // otherwise drop, so the JSON is read into PettyExpenseDetails objects.
                        Type typeDetail = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType();
                        ArrayList<PettyExpenseData.PettyExpenseDetails> arPettyExpenseDetails =
                                (ArrayList<PettyExpenseData.PettyExpenseDetails>) new e_2().j(cr.getString(6), typeDetail);
                        sb.append(String.format("%-14s", cr.getString(2).trim()));
                        sb.append(String.format("%-14s", cr.getString(3).trim()) + "\n");

                        for (int j = 0; j < arPettyExpenseDetails.size(); j++) {
                            // Detail lines leave the first 14 columns blank, so particulars sit
                            // under VchNo and amounts under Amount.
                            sb.append(String.format("%-14s", ""));
                            sb.append(String.format("%-14s", arPettyExpenseDetails.get(j).Particulars.trim()));
                            sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", arPettyExpenseDetails.get(j).Amount)) + "\n");
                        }
                        // Right-aligned to 42 columns, so the underline ends under the amount
                        // column.
                        sb.append(String.format("%42s", Utils.getSeperatorline("=", 10)));
                        // 28 blank columns plus a 14-column amount put the voucher total under the
                        // Amount heading.
                        sb.append(String.format("%-28s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", cr.getDouble(4))) + "\n");
                        sb.append(seperator);
                    }
                    if (crRM != null) {
                        for (int i = 0; i < crRM.getCount(); i++) {
                            crRM.moveToPosition(i);
                            sb.append("Total Expense =" + crRM.getInt(1) + "\n");
                            sb.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", crRM.getDouble(0)) + "\n");
                        }
                        crRM.close();
                        sb.append(seperator);
                    }

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                }
                cr.close();
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return false;
    }
}
