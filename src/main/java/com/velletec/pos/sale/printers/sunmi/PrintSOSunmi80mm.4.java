package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import json.JsonParser;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds receipt and report text for an 80mm printer, where every line is laid out to a width of
 * 48 characters. The text is collected in forcheck.
 */
public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener{


    private boolean isEstimate;

    /**
     * Holds the rendered text. creatOrderReportData empties it before building, but the two petty
     * expense builders only append to it, so whatever is already there stays in front.
     */
    StringBuilder forcheck = new StringBuilder();
    private int ID;
    private String seperator = "";
    private Cursor crCompany = null;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    /**
     * Decimal places for amounts, used to build the format string: with 2 the format is "%.2f", so
     * 1234.5 prints as "1234.50".
     */
    private int currencyNOD = 2;

    /**
     * Builds the order report for the date range and party given in the intent extras. Any
     * exception is shown in tvMessage and the method returns false. When no orders match, it
     * returns true with nothing appended.
     */
    private boolean creatOrderReportData() {
        StringBuilder renderData = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {
            String Filter = getIntent().getStringExtra("FILTER");
            int XMode = getIntent().getIntExtra("XREQUEST", 0);
            int cPartyID = getIntent().getIntExtra("LID", 0);
            String cPartyName = getIntent().getStringExtra("LNAME");

            String strFrom = getIntent().getStringExtra("FROMDATE");
            String strTo = getIntent().getStringExtra("TODATE");
            String PTYQRY="";
            if(XMode == 1){
                if(cPartyID>0){
                    // A positive party ID filters by ID. Otherwise the filter is on the party
                    // name, quoted by sqlEscapeString. A missing LNAME extra becomes the text
                    // 'null' through String.valueOf.
                    PTYQRY=" AND PartyID="+cPartyID+" ";
                }else{
                    PTYQRY=" AND Party="+ DatabaseUtils.sqlEscapeString(String.valueOf(cPartyName)) +" AND (VoucherNo like '%%' OR Party like '%%') ";

                }

            }else{
                PTYQRY=" AND (VoucherNo like '%%' OR Party like '%%') ";
            }

            String ssGSW="";
            if(permissions.GSW ==1) {
                // Limits rows to the current godown with a case-insensitive match. The else branch
                // leaves a single space so the concatenated SQL still reads cleanly before ORDER
                // BY.
                ssGSW = " AND Godown="+DatabaseUtils.sqlEscapeString(String.valueOf(dbUtils.C0()))+" COLLATE NOCASE";
            }else{
                ssGSW = " ";
            }


            // both filters share the same queries below
            switch (Filter){
            case "CASH":
                break;
            case "CREDIT":
                break;
            }

            // Column order matters because rows are read by index below: 2 is the date as
            // dd-mm-yyyy, 3 is VoucherNo, 4 is Party, 5 is VoucherAmount and 7 is Mode, which is
            // always an empty string. The date parameters are compared as text against date(), so
            // they must be in YYYY-MM-DD form.
            Cursor Cr = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
                    "FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=?" +
                    " and CompanyID=? and UserId=? " +PTYQRY+ ssGSW + " ORDER BY _id desc",
                    new String[]{strFrom,strTo,dbUtils.T(),dbUtils.v3()});
            // SUM(1) counts the matching orders. Over zero rows both sums are NULL, but this
            // cursor is only read once Cr has at least one row.
            Cursor Cr4 = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? " +
                    "and CompanyID=? and UserId=? " +PTYQRY + ssGSW + " ORDER BY _id desc",
                    new String[]{strFrom,strTo,dbUtils.T(),dbUtils.v3()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (" +
                    "SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? " +
                    "and date(VoucherDate)<=? " +
                    "and CompanyID=? and UserId=? " +
                    PTYQRY + ssGSW + " ORDER BY _id desc" +
                    ") GROUP BY Unit",new String[]{strFrom,strTo,dbUtils.T(),dbUtils.v3()});

            if (Cr != null) {
                if (Cr.getCount() > 0) {
                    renderData.delete(0, renderData.length());

                    // crCompany must already be open with a row 0 and at least 40 columns, since
                    // index 39 is read. A NULL column makes trim throw, which ends in the catch.
                    crCompany.moveToPosition(0);
                    // StringUtils.center pads to the 48-character printer width.
                    renderData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        renderData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }


                    // Joins two address columns with a comma and skips empty ones. "A" and "B"
                    // give "A,B", and only "B" gives "B".
                    String CuAdd = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        CuAdd = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(18).trim();
                        } else {
                            CuAdd = crCompany.getString(18).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    CuAdd = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CuAdd = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(9).trim();
                        } else {
                            CuAdd = crCompany.getString(9).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The same tax number column is labelled GSTIN or TRN depending on the
                        // gstTax permission.
                        renderData.append(StringUtils.center((permissions.gstTax==1? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        renderData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    renderData.append("\n");
                    renderData.append(StringUtils.center("ORDER REPORT", 48) + "\n");
                    renderData.append(seperator);
                    renderData.append("Godown : " + dbUtils.C0() + "\n");
                    renderData.append("MODE : " + Filter + "\n");
                    renderData.append(String.format("%-42s", "DATE : " + strFrom + " to " + strTo) + "\n");
                    if (cPartyName.trim().length() > 0) {
                        renderData.append(String.format("%-42s", "LNAME : " + cPartyName) + "\n");
                    }


                    // The header columns add up to the line width: 6 + 15 (48-33) + 10 + 17
                    // (48-(15+10+6)) = 48.
                    renderData.append(String.format("%-6s", ""));
                    renderData.append(String.format("%-" + (48 - 33) + "s", "Particulars"));
                    renderData.append(String.format("%10s", "Count"));
                    renderData.append(String.format("%1$" + (48 - ((48 - 33) + 10 + 6)) + "s", "Amount") + "\n");


                    Cr4.moveToPosition(0);
                    renderData.append(String.format("%-6s", ""));
                    renderData.append(String.format("%-" + (48 - 33) + "s", "Total"));
                    // The count comes from SUM(1) in Cr4.
                    renderData.append(String.format("%10s", Cr4.getString(1)));
                    renderData.append(String.format("%1$" + (48 - ((48 - 33) + 10 + 6)) + "s", String.format("%." + currencyNOD + "f", Cr4.getDouble(0))) + "\n");

                    Cr4.moveToPosition(1);
                    renderData.append(seperator);
                    if (XMode == 1) {
                        renderData.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        // 40 + 8 = 48 characters.
                        renderData.append(String.format("%-40s", "Party"));
                        renderData.append(String.format("%8s", "Mode") + "\n");
                    }
                    // 12 + 21 + 15 = 48. The widths are minimums only, so a longer voucher number
                    // pushes the line past 48 characters.
                    renderData.append(String.format("%-12s", "DATE"));
                    renderData.append(String.format("%-21s", "VchNo"));
                    renderData.append(String.format("%15s", "Amount") + "\n");
                    renderData.append(seperator);

                    for (int p = 0; p < Cr.getCount(); p++) {
                        Cr.moveToPosition(p);
                        if (XMode == 1) {
                            // Column 7 is the constant empty Mode, so this prints a blank padded
                            // line.
                            renderData.append(String.format("%-42s", Cr.getString(7).trim()) + "\n");
                        } else {
                            renderData.append(String.format("%-40s", Cr.getString(4).trim()));
                            renderData.append(String.format("%8s", Cr.getString(7).trim()) + "\n");
                        }

                        // A dd-mm-yyyy date is 10 characters and fits in 12.
                        renderData.append(String.format("%-" + 12 + "s", Cr.getString(2).trim()));
                        renderData.append(String.format("%-21s", Cr.getString(3).trim()));
                        renderData.append(String.format("%15s", String.format("%." + currencyNOD + "f", Cr.getDouble(5))) + "\n");

                    }
                    renderData.append(seperator);
                }
                Cr.close();
            }

            forcheck.append(renderData);
            renderData.delete(0, renderData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Builds the slip for the single petty expense voucher whose _id is in ID, so ID must be set
     * before this is called.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder renderData = new StringBuilder();
        try {

            // Column indexes used below: 0 is the number, 1 the date, 2 the time (HH:MM), 3 the
            // total and 4 the status.
            Cursor MCr = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            Cursor Cr1 = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});


            if (MCr != null) {
                if (MCr.getCount() > 0) {
                    renderData.delete(0, renderData.length());
                    crCompany.moveToPosition(0);
                    MCr.moveToPosition(0);
                // For an estimate, the company header is replaced by the single w0 line, or by
                // nothing when w0 is empty.
                if(!isEstimate) {
                    renderData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        renderData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }


                    String CuAdd = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        CuAdd = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(18).trim();
                        } else {
                            CuAdd = crCompany.getString(18).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    CuAdd = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CuAdd = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(9).trim();
                        } else {
                            CuAdd = crCompany.getString(9).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        renderData.append(StringUtils.center((permissions.gstTax==1? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        renderData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    renderData.append("\n");
                }else if(dbUtils.w0().length()>0){
                    renderData.append(StringUtils.center(dbUtils.w0(), 48) + "\n");
                }


                renderData.append(StringUtils.center("PETTY EXPENSE", 48) + "\n");
                renderData.append(seperator);

                renderData.append("NO." + MCr.getString(0) + "\n");
                // Date on the left and time on the right, 24 + 24 = 48 characters.
                renderData.append(String.format("%-24s", "DATE " + MCr.getString(1)));
                renderData.append(String.format("%24s", "TIME " + MCr.getString(2))+"\n");

                renderData.append(seperator);

                // 24 + 8 + 8 + 8 = 48 characters.
                renderData.append(String.format("%-24s", "Particulars"));
                renderData.append(String.format("%8s", "F.Qty"));
                renderData.append(String.format("%8s", "Mtr.Read"));
                renderData.append(String.format("%8s", "Amount") +"\n");
                renderData.append(seperator);

                if (Cr1 != null) {
                    for (int p = 0; p < Cr1.getCount(); p++) {
                        Cr1.moveToPosition(p);

                        renderData.append(String.format("%-24s", Cr1.getString(0)));
                        // Fuel quantity and meter reading are formatted with Double.toString
                        // rather than currencyNOD. For example, 12.5 prints as "    12.5", and a
                        // NULL column prints as 0.0.
                        renderData.append(String.format("%8s", Cr1.getDouble(3)));
                        renderData.append(String.format("%8s", Cr1.getDouble(2)));
                        renderData.append(String.format("%8s", String.format("%." + currencyNOD + "f", Cr1.getDouble(1))) +"\n");

                    }
                    Cr1.close();
                    renderData.append(seperator);
                }

                renderData.append(String.format("%-12s", "Amount"));
                // 12 + 36 = 48 characters, with the voucher total right-aligned.
                renderData.append(String.format("%36s", String.format("%." + currencyNOD + "f", MCr.getDouble(3)))+"\n");

                // The print timestamp is added only when e2() is true.
                if (dbUtils.e2()) {
                    renderData.append("\n");
                    renderData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }



                }
                MCr.close();
            }

            forcheck.append(renderData);
            renderData.delete(0, renderData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Builds the petty expense report over the date range in the intent extras. Each voucher is
     * listed with its detail lines, followed by the grand totals.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder renderData = new StringBuilder();
        try {

            String Filter = getIntent().getStringExtra("FILTER");
            getIntent().getIntExtra("XREQUEST", 0);
            getIntent().getIntExtra("LID", 0);
            getIntent().getStringExtra("LNAME");

            String strFrom = getIntent().getStringExtra("FROMDATE");
            String strTo = getIntent().getStringExtra("TODATE");

            String ssGSW="";
            if(permissions.GSW ==1) {
                ssGSW = " AND Godown="+DatabaseUtils.sqlEscapeString(String.valueOf(dbUtils.C0()))+" COLLATE NOCASE";
            }else{
                ssGSW = " ";
            }

            // The LEFT JOIN gives each voucher a JSON array of its detail lines, built in SQL by
            // string concatenation. For example, two lines give
            // [{"Particulars":"Fuel","Amount":500,"MeterReading":0,"FuelQty":10},{...}]. A voucher
            // with no detail lines gets NULL. Particulars goes into the text unescaped, so the
            // array only parses when it holds no double quote or backslash. A NULL in any
            // concatenated column makes that line's object NULL.
            Cursor Cr1 = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details " +
                    "FROM PettyExpenseMaster pm " +
                    "LEFT JOIN " +
                    "(" +
                    "SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (" +
                    "SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}') " +
                    " as jsonObj FROM PettyExpenseDetails GROUP By VchID)" +
                    " a GROUP BY a.VchID)" +
                    " pd ON pm._id=pd.vchID" +
                    " WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + ssGSW + " ORDER BY _id desc", new String[]{strFrom, strTo,dbUtils.T(),dbUtils.v3()});

            // SUM(1) is the number of vouchers and SUM(ExpenseAmount) is their total, over the
            // same filters as the list.
            Cursor TCr = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + ssGSW, new String[]{strFrom, strTo,dbUtils.T(),dbUtils.v3()});

            if (Cr1 != null) {
                if (Cr1.getCount() > 0) {
                    renderData.delete(0, renderData.length());
                    // The same company header layout as the order report, with the same 40-column
                    // requirement on crCompany.
                    crCompany.moveToPosition(0);

                    renderData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        renderData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }


                    String CuAdd = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        CuAdd = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(18).trim();
                        } else {
                            CuAdd = crCompany.getString(18).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    CuAdd = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CuAdd = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(9).trim();
                        } else {
                            CuAdd = crCompany.getString(9).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        renderData.append(StringUtils.center((permissions.gstTax==1? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        renderData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    renderData.append("\n");

                    renderData.append(StringUtils.center("PETTY EXPENSE REPORT", 48) + "\n");

                    renderData.append(seperator);
                    renderData.append("Godown : " + dbUtils.C0() + "\n");
                    renderData.append("MODE : " + Filter + "\n");
                    renderData.append(String.format("%-42s", "DATE : " + strFrom + " to " + strTo) + "\n");

                    renderData.append(seperator);
                    // 16 + 16 + 16 = 48 characters.
                    renderData.append(String.format("%-16s", "DATE"));
                    renderData.append(String.format("%-16s", "VchNo"));
                    renderData.append(String.format("%16s", "Amount")+"\n");
                    renderData.append(seperator);

                    for (int p = 0; p < Cr1.getCount(); p++) {
                        Cr1.moveToPosition(p);
                        // details column holds the expense lines as a JSON array
                        ArrayList<PettyExpenseData.PettyExpenseDetails> dtl = new JsonParser().fromJson(Cr1.getString(6), new com.google.gson.reflect.TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType());


                        // The voucher line carries the date and number. The amount is printed
                        // after the detail lines as the voucher subtotal.
                        renderData.append(String.format("%-16s", Cr1.getString(2).trim()));
                        renderData.append(String.format("%-16s", Cr1.getString(3).trim())+"\n");
                        // Detail lines are indented one 16-character column so they sit under
                        // VchNo and Amount.
                        for(int x=0;x<dtl.size();x++) {
                            renderData.append(String.format("%-16s", ""));
                            renderData.append(String.format("%-16s", dtl.get(x).Particulars.trim()));
                            renderData.append(String.format("%16s", String.format("%." + currencyNOD + "f", dtl.get(x).Amount))+"\n");
                        }

                        // Right-aligns the "=" rule to the 48-character edge, under the amount
                        // column.
                        renderData.append(String.format("%48s",Utils.getSeperatorline("=",10)));
                        // 32 spaces push the subtotal into the last 16 columns.
                        renderData.append(String.format("%-32s",""));
                        renderData.append(String.format("%16s", String.format("%." + currencyNOD + "f", Cr1.getDouble(4)))+"\n");
                        renderData.append(seperator);

                    }
                    if (TCr != null) {
                        for (int p = 0; p < TCr.getCount(); p++) {
                            TCr.moveToPosition(p);
                            // These totals come from TCr, not from summing the lines printed
                            // above.
                            renderData.append("Total Expense ="+TCr.getInt(1)+"\n");
                            renderData.append("Total Expense AMT="+ String.format("%." + currencyNOD + "f", TCr.getDouble(0))+"\n");
                        }
                        TCr.close();
                        renderData.append(seperator);
                    }

                }
                Cr1.close();
            }

            forcheck.append(renderData);
            renderData.delete(0, renderData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
