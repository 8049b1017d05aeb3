package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import json.JsonParser;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds petty expense slips on the shared Epson printer by queuing text and images into
 * mPrinter's buffer. Nothing here sends the buffer. Each builder returns false and shows the
 * exception text in tvMessage if any step throws.
 */
public class PrinterEpsonTMP20Activity extends BaseActivity  implements View.OnClickListener, ReceiveListener {
    private TextView tvMessage;
    private String seperator = "",seperator_ = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private Bitmap logoimg = null;
    private ApplicationPermissions permissions;
    private int ID = 0;
    /**
     * Static, so every instance shares one printer buffer. Anything queued here goes out with
     * whatever else is already in that buffer.
     */
    public static Printer mPrinter;


    //Petty Expense
    private boolean creatPettyExpenseData() {
        // Despite its name, this is only a scratch string for joining address fields into one
        // line. It is never run as a query.
        String sql="";
        StringBuilder sb = new StringBuilder();
        try {
            Cursor cr = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            Cursor crItems = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must be open and hold a row. Its columns are read without NULL
                    // checks, so a NULL value throws at trim() and the method returns false.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // The logo goes out only when all three conditions hold. An addImage failure
                    // is swallowed so the text slip still prints.
                    if (dbUtils.D1() && logoimg!=null && dbUtils.O().length() >0) {
                        try
                        {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Prints the company name at double width and height with emphasis on. Size is
                    // reset right after so the address lines print at normal size.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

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

                    // Columns 16 and 18 share one line, joined by a comma. For example, "A" and
                    // "B" give "A,B". If only one is non-blank it prints alone, and if both are
                    // blank no line is added.
                    if (crCompany.getString(16).trim().length() > 0) {
                        sql = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (sql.trim().length() > 0) {
                            sql = sql + "," + crCompany.getString(18).trim();
                        } else {
                            sql = crCompany.getString(18).trim();
                        }
                    }
                    if (sql.trim().length() > 0) {
                        sb.append(sql + "\n");
                    }

                    // Reset before reusing the string for columns 8 and 9, which are joined the
                    // same way.
                    sql = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        sql = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (sql.trim().length() > 0) {
                            sql = sql + "," + crCompany.getString(9).trim();
                        } else {
                            sql = crCompany.getString(9).trim();
                        }
                    }
                    if (sql.trim().length() > 0) {
                        sb.append(sql + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number label depends on gstTax: "GSTIN " when it is 1, "TRN "
                        // otherwise.
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }
                    sb.append("\n");
                    // Flush the buffered text before the next style change. Style commands only
                    // affect text added after them.
                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    sb.append("PETTY EXPENSE" + "\n");
                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    sb.append(seperator);

                    sb.append("NO." + cr.getString(0) + "\n");
                    // The layout assumes 42 print columns: 21 left for the date and 21
                    // right-aligned for the time. The header below is 15+9+9+9.
                    sb.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");

                    sb.append(seperator);
                    sb.append(String.format("%-15s", "Particulars"));
                    sb.append(String.format("%9s", "F.Qty "));
                    sb.append(String.format("%9s", "Metr.R"));
                    sb.append(String.format("%9s", "Amount") + "\n");
                    sb.append(seperator);


                    if (crItems != null) {
                        int k = 0;
                        while (k < crItems.getCount()) {
                            crItems.moveToPosition(k);
                            sb.append(String.format("%-15s", crItems.getString(0)));
                            // Column 3 is FuelQty and column 2 is MeterReading, printed with
                            // Double's default text form. Values wider than 9 are not cut and push
                            // the line past 42 columns.
                            sb.append(String.format("%9s", crItems.getDouble(3)));
                            sb.append(String.format("%9s", crItems.getDouble(2)));
                            // Amounts use currencyNOD decimals. With currencyNOD 2, 150.5 prints
                            // as "150.50", right-aligned in 9 columns.
                            sb.append(String.format("%9s", String.format("%." + Integer.toString(currencyNOD) + "f", crItems.getDouble(1))) + "\n");
                            k += 1;
                        }
                        crItems.close();
                        sb.append(seperator);
                        mPrinter.addText(sb.toString());
                        sb.delete(0, sb.length());
                    }

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);


                    sb.delete(0, sb.length());
                    sb.append(String.format("%-8s", "Amount"));
                    // 8+34 keeps the total on the same 42-column width.
                    sb.append(String.format("%34s", String.format("%." + Integer.toString(currencyNOD) + "f", cr.getDouble(3))) + "\n");

                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());

                    if (dbUtils.e2()) {
                        mPrinter.addFeedLine(1);
                        Calendar c = Calendar.getInstance();
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(c.getTime()));
                    }


                }
                cr.close();
            }
            // Returns true even when no voucher matches ID. In that case nothing is queued.
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    private boolean creatPettyExpenseReportData() {
        String sql="";
        StringBuilder sb = new StringBuilder();
        String godownFilter = " ";
        try {
            // FILTER is only printed as the MODE line. It does not take part in either query.
            String status = getIntent().getStringExtra("FILTER");
            String startDate = getIntent().getStringExtra("FROMDATE");
            String endDate = getIntent().getStringExtra("TODATE");
            String[] args;
            // The godown name is bound as the last query argument
            if (permissions.GSW == 1) {
                // NOCASE makes the godown match ignore letter case.
                godownFilter = " AND Godown=? COLLATE NOCASE";
                args = new String[]{startDate, endDate, dbUtils.T(), dbUtils.v3(), dbUtils.C0()};
            } else {
                args = new String[]{startDate, endDate, dbUtils.T(), dbUtils.v3()};
            }
             // Each voucher's details are packed into a JSON array string, for example
             // [{"Particulars":"Fuel","Amount":500.0,"MeterReading":0,"FuelQty":0}]. The LEFT JOIN
             // keeps vouchers that have no detail rows. Newest vouchers come first.
             Cursor cr = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details " +
                    "FROM PettyExpenseMaster pm " +
                    "LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM " +
                    "(SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd " +
                    "ON pm._id=pd.vchID " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + godownFilter + " ORDER BY _id desc", args);

            // One row holding the sum of amounts and the voucher count (SUM(1)) over the same
            // filter as the listing.
            Cursor crSlab = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + godownFilter, args);
            if (cr != null) {
                // When no voucher falls in the range, nothing is queued and the method still
                // returns true.
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    if (dbUtils.D1() && logoimg!=null && dbUtils.O().length() >0) {
                        try
                        {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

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
                        sql = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (sql.trim().length() > 0) {
                            sql = sql + "," + crCompany.getString(18).trim();
                        } else {
                            sql = crCompany.getString(18).trim();
                        }
                    }
                    if (sql.trim().length() > 0) {
                        sb.append(sql + "\n");
                    }

                    sql = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        sql = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (sql.trim().length() > 0) {
                            sql = sql + "," + crCompany.getString(9).trim();
                        } else {
                            sql = crCompany.getString(9).trim();
                        }
                    }
                    if (sql.trim().length() > 0) {
                        sb.append(sql + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }
                    sb.append("\n");
                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    sb.append("\n");
                    sb.append("PETTY EXPENSE REPORT" + "\n");
                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    sb.append(seperator);
                    sb.append("Godown : " +dbUtils.C0() + "\n");
                    sb.append("MODE : " + status + "\n");
                    // Padded to the full 42-column line width.
                    sb.append(String.format("%-42s","DATE : " + startDate + " to " + endDate) + "\n");
                    sb.append(seperator);
                    // Three 14-column fields fill the 42-column line.
                    sb.append(String.format("%-14s", "DATE"));
                    sb.append(String.format("%-14s", "VchNo"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);

                    int k=0;
                    while (k < cr.getCount()) {
                        cr.moveToPosition(k);
                        String json=cr.getString(6);
                        JsonParser parser=new JsonParser();
                        // The TypeToken keeps the element type, so each entry is parsed as
                        // PettyExpenseDetails.
                        List<PettyExpenseData.PettyExpenseDetails>list = (ArrayList<PettyExpenseData.PettyExpenseDetails>) parser.fromJson(json, new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {}.getType());

                        sb.append(String.format("%-14s",cr.getString(2).trim()));
                        sb.append(String.format("%-14s",cr.getString(3).trim())+"\n");
                            for(int i=0;i<list.size();i++) {
                                // A blank 14-column cell so each particular lines up under VchNo
                                // and its amount under Amount.
                                sb.append(String.format("%-14s", ""));
                                sb.append(String.format("%-14s", list.get(i).Particulars.trim()));
                                sb.append(String.format("%14s", String.format("%." + Integer.toString(currencyNOD) + "f", list.get(i).Amount))+"\n");
                            }

                        // Underline placed under the amount column, right-aligned within 42
                        // columns.
                        sb.append(String.format("%42s", Utils.getSeperatorline("=", 10)));
                        // 28 blanks put the voucher total in the last 14-column field, under the
                        // item amounts.
                        sb.append(String.format("%-28s","" ));
                        sb.append(String.format("%14s", String.format("%." + Integer.toString(currencyNOD) + "f", cr.getDouble(4)))+"\n");
                        // Voucher blocks end with seperator_, while sections use seperator.
                        sb.append(seperator_);
                        k += 1;
                    }

                    if (crSlab != null) {
                        k = 0;
                        while (k < crSlab.getCount()) {
                            crSlab.moveToPosition(k);
                            sb.append("Total Expense =" + crSlab.getInt(1) + "\n");
                            sb.append("Total Expense AMT=" + String.format("%." + Integer.toString(currencyNOD) + "f", crSlab.getDouble(0)) + "\n");
                            k += 1;
                        }
                        crSlab.close();
                        sb.append(seperator);
                    }

                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());
                }
                cr.close();
            }
            return true;

        } catch (Exception e) {
            tvMessage.setText(e.toString());

            return false;
        }
    }
}
