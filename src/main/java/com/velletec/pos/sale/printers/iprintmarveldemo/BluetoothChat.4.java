package com.velletec.pos.sale.printers.iprintmarveldemo;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;
import java.util.List;

/**
 * Formats order and petty expense data as plain text for printing. Each builder fills a local
 * buffer and copies it into forcheck. Lines end with the literal text <0x0A>, not a newline
 * character.
 */
public class BluetoothChat extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;

    private ApplicationPermissions permissions;
    private int ID;
    /**
     * Decimal places for every amount, inserted into a "%.Nf" pattern.
     */
    private int currencyNOD;


    private Cursor crCompany = null;
    /**
     * Builders only append to this, never clear it.
     */
    private StringBuilder forcheck;

    private boolean isEstimate = false;

    /**
     * Appended as-is between sections, so any line break must be part of its value.
     */
    private String seperator = "";

    private boolean creatOrderReportData() {
        StringBuilder printData = new StringBuilder();
        try {

            String mode = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST",0);
            int LID=getIntent().getIntExtra("LID",0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FromDate = getIntent().getStringExtra("FROMDATE");
            String ToDate = getIntent().getStringExtra("TODATE");

            String strPartyOprs="";
            String strGodown=" ";


            // With xRequest 1 the report covers one party: by PartyID when LID is positive,
            // otherwise by name with single quotes doubled so the name stays one SQL literal. LIKE
            // '%%' matches any non-null value, so that clause only drops rows where both VoucherNo
            // and Party are NULL.
            if (xRequest==1)
            {
                if (LID > 0)
                    strPartyOprs = " AND PartyID=" + LID + " ";
                else
                    strPartyOprs = " AND Party='" + String.valueOf(LNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
            }else
                strPartyOprs = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";

            // When GSW is 1, only rows of the current godown are taken, compared
            // case-insensitively through COLLATE NOCASE.
            if (permissions.GSW == 1)
                strGodown = " AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") + "' COLLATE NOCASE";

            // A null FILTER extra makes this switch throw, which lands in the catch and returns
            // false. The cases themselves change nothing.
            switch (mode)
            {
                case "CASH":
                    break;
                case "CREDIT":
                    break;
            }

            // Only the dates, CompanyID and UserId are bound as parameters. The party and godown
            // filters are spliced in as text, which is why their single quotes are doubled.
            // date(VoucherDate) yields YYYY-MM-DD text compared as a string, so FROMDATE and
            // TODATE must use that format; both bounds are inclusive. Columns read below are 2 for
            // the formatted date, 3 for VoucherNo, 4 for Party, 5 for VoucherAmount and 7 for
            // Mode, which is always an empty string.
            @SuppressLint("Recycle")
            Cursor crDetails = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status," +
                    "'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strPartyOprs + strGodown + " ORDER BY _id desc" ,
                    new String[]{FromDate,ToDate,dbUtils.T(), dbUtils.v3()});

            // SUM(1) counts the matching orders and column 0 holds their total amount. It uses the
            // same filters as crDetails and is read only when crDetails has rows, so the count
            // always matches the listed orders.
            @SuppressLint("Recycle")
            Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strPartyOprs +
                    strGodown + " ORDER BY _id desc", new String[]{FromDate,ToDate,dbUtils.T(), dbUtils.v3()});

            Cursor crQty= db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " +
                    strPartyOprs + strGodown + " ORDER BY _id desc) GROUP BY Unit",new String[]{FromDate,ToDate,dbUtils.T(), dbUtils.v3()});

            if (crDetails != null)
            {
                if (crDetails.getCount() > 0)
                {
                    printData.delete(0, printData.length());

                    // crCompany must already hold a row. Columns 3 to 18 are read unconditionally,
                    // and column 39 only when EXCS is 1.
                    crCompany.moveToPosition(0);


                    printData.append(crCompany.getString(3) + "<0x0A>");

                    if (crCompany.getString(4).trim().length() > 0) {
                        printData.append(crCompany.getString(4) + "<0x0A>");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        printData.append(crCompany.getString(5) + "<0x0A>");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        printData.append(crCompany.getString(6) + "<0x0A>");

                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        printData.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    }
                    // From here on strGodown is reused to hold address lines. Its SQL filter is no
                    // longer needed because all the queries have already run.
                    strGodown = "";

                    // Columns 16 and 18 share one line joined by a comma, so "A" and "B" give
                    // "A,B". If only one is filled it prints alone, and if neither is filled the
                    // line is skipped.
                    if (crCompany.getString(16).trim().length() > 0) {
                        strGodown = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strGodown.trim().length() > 0)
                            strGodown = strGodown + "," + crCompany.getString(18).trim();
                        else
                            strGodown = crCompany.getString(18).trim();
                    }
                    if (strGodown.trim().length() > 0) {
                        printData.append(strGodown + "<0x0A>");
                    }

                    strGodown = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        strGodown = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strGodown.trim().length() > 0)
                            strGodown = strGodown + "," + crCompany.getString(9).trim();
                        else
                            strGodown = crCompany.getString(9).trim();
                    }

                    if (strGodown.trim().length() > 0) {
                        printData.append(strGodown + "<0x0A>");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        printData.append(crCompany.getString(10).trim() + "<0x0A>");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The number in column 12 is labelled GSTIN when gstTax is 1 and TRN
                        // otherwise.
                        if (permissions.gstTax == 1)
                            printData.append("GSTIN " + crCompany.getString(12).trim() + "<0x0A>");
                        else
                            printData.append("TRN " + crCompany.getString(12).trim() + "<0x0A>");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            strGodown = crCompany.getString(39).trim();
                            printData.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                        }
                    }

                    printData.append("<0x0A>");

                    printData.append("ORDER REPORT" + "<0x0A>");

                    printData.append(seperator);

                    printData.append("Godown : " + dbUtils.C0() + "<0x0A>");

                    printData.append("MODE : " + mode + "<0x0A>");
                    // %-42s pads to at least 42 characters but never truncates, so a long label
                    // runs past that width.
                    printData.append(String.format("%-42s", "DATE : " + FromDate + " to " + ToDate) + "<0x0A>");

                    // LNAME must be non-null here; a missing LNAME extra makes trim() throw and
                    // the method return false.
                    if (LNAME.trim().length()>0)
                        printData.append(String.format("%-42s", "LNAME : " + LNAME) + "<0x0A>");

                    // The heading widths total 6+15+10+17 = 48 characters. The Total row below
                    // uses the same widths, so its values line up under Count and Amount.
                    printData.append(String.format("%-6s", ""));
                    printData.append(String.format("%-15s", "Particulars"));
                    printData.append(String.format("%10s", "Count"));
                    printData.append(String.format("%17s",  "Amount"));

                    crTotal.moveToPosition(0);
                    printData.append(String.format("%-6s", ""));
                    printData.append(String.format("%-15s", "Total"));
                    printData.append(String.format("%10s",crTotal.getString(1)));
                    // The amount is rounded to currencyNOD decimals, then right-aligned in 17
                    // columns. With currencyNOD 2, 1234.5 becomes "1234.50" with 10 leading
                    // spaces.
                    printData.append(String.format("%17s",  String.format("%." + currencyNOD + "f", crTotal.getDouble(0))));

                    crTotal.moveToPosition(1);
                    printData.append(seperator);
                    // When one party is selected, the Party column is dropped and Mode gets its
                    // own 42-wide line. Otherwise Party (40) and Mode (8) share a line ahead of
                    // date, number and amount.
                    if (xRequest==1)
                        printData.append(String.format("%-42s",  "Mode" ) + "<0x0A>");
                    else {
                        printData.append(String.format("%-40s", "Party"));
                        printData.append(String.format("%8s",   "Mode"));
                    }
                    // DATE, VchNo and Amount take 12+21+15 = 48 characters, matching the detail
                    // rows in the loop below.
                    printData.append(String.format("%-12s", "DATE"));
                    printData.append(String.format("%-21s", "VchNo"));
                    printData.append(String.format("%15s",  "Amount"));

                    printData.append(seperator);
                    for (int loop = 0;loop < crDetails.getCount();loop++)
                    {
                        crDetails.moveToPosition(loop);
                        if (xRequest==1)
                            printData.append(String.format("%-42s", crDetails.getString(7).trim())+ "<0x0A>");
                        else {
                            printData.append(String.format("%-40s", crDetails.getString(4).trim()));
                            printData.append(String.format("%8s",   crDetails.getString(7).trim()));
                        }
                        printData.append(String.format("%-12s", crDetails.getString(2).trim()));
                        printData.append(String.format("%-21s", crDetails.getString(3).trim()));
                        printData.append(String.format("%15s",  String.format("%." + currencyNOD + "f", crDetails.getDouble(5))));


                    }
                    printData.append(seperator);
                }

                crDetails.close();
            }

            // forcheck is appended only after the whole block succeeds, so an exception never
            // leaves a partial report in it. With no matching orders nothing is added, yet true is
            // still returned.
            forcheck.append(printData);
            printData.delete(0, printData.length());
            return true;

        } catch (Exception ee) {
            // Any failure shows its text in tvMessage, and the caller gets false.
            tvMessage.setText(ee.toString());
        }
        return false;
    }

    /**
     * Prints a single petty expense voucher selected by ID, which must be set before the call.
     * Returns true even when no voucher matches, and in that case nothing is appended.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder printData = new StringBuilder();
        try {
            @SuppressLint("Recycle")
            Cursor  crMaster = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?" ,
                    new String[]{String.valueOf(ID)});

            @SuppressLint("Recycle")
            Cursor crDetails = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?" ,new String[]{String.valueOf(ID)});


            if (crMaster != null)
            {
                if (crMaster.getCount() > 0)
                {
                    printData.delete(0, printData.length());

                    crCompany.moveToPosition(0);

                    crMaster.moveToPosition(0);
                    String strRemarks = "";
                    // For an estimate, the company header is replaced by the value of
                    // dbUtils.w0(), printed only when non-empty.
                    if (!isEstimate) {
                        printData.append(crCompany.getString(3) + "<0x0A>");
                        if (crCompany.getString(4).trim().length() > 0) {
                            printData.append(crCompany.getString(4) + "<0x0A>");
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            printData.append(crCompany.getString(5) + "<0x0A>");
                        }

                        if (crCompany.getString(6).trim().length() > 0) {
                            printData.append(crCompany.getString(6) + "<0x0A>");

                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            printData.append("PIN " + crCompany.getString(7) + "<0x0A>");
                        }

                        if (crCompany.getString(16).trim().length() > 0) {
                            strRemarks = crCompany.getString(16).trim();
                        }

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (strRemarks.trim().length() > 0)
                                strRemarks = strRemarks + "," + crCompany.getString(18).trim();
                            else
                                strRemarks = crCompany.getString(18).trim();
                        }
                        if (strRemarks.trim().length() > 0) {
                            printData.append(strRemarks + "<0x0A>");
                        }

                        strRemarks = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            strRemarks = crCompany.getString(8).trim();
                        }

                        if (crCompany.getString(9).trim().length() > 0) {
                            if (strRemarks.trim().length() > 0)
                                strRemarks = strRemarks + "," + crCompany.getString(9).trim();
                            else
                                strRemarks = crCompany.getString(9).trim();
                        }

                        if (strRemarks.trim().length() > 0) {
                            printData.append(strRemarks + "<0x0A>");
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            printData.append(crCompany.getString(10).trim() + "<0x0A>");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            if (permissions.gstTax == 1)
                                printData.append("GSTIN " + crCompany.getString(12).trim() + "<0x0A>");
                            else
                                printData.append("TRN " + crCompany.getString(12).trim() + "<0x0A>");
                        }

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                strRemarks = crCompany.getString(39).trim();
                                printData.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                            }
                        }

                        printData.append("<0x0A>");
                    }else{
                        if (dbUtils.w0().length() > 0)
                            printData.append(dbUtils.w0() + "<0x0A>");
                    }

                    printData.append("PETTY EXPENSE" + "<0x0A>");
                    printData.append(seperator);
                    printData.append("NO." + crMaster.getString(0) + "<0x0A>");
                    // DATE is left-aligned and TIME right-aligned in 16 columns each, filling one
                    // 32-character line. "TIME 14:05" (10 characters) gets 6 leading spaces.
                    printData.append(String.format("%-16s", "DATE " + crMaster.getString(1)));
                    printData.append(String.format("%16s", "TIME " + crMaster.getString(2)) + "<0x0A>");
                    printData.append(seperator);
                    printData.append(String.format("%-32s", "Particulars") + "<0x0A>");
                    printData.append(String.format("%10s", "F.Qty "));
                    printData.append(String.format("%10s",   "Mtr.Read"));
                    printData.append(String.format("%12s", "Amount ") + "<0x0A>");
                    printData.append(seperator);

                    // With no detail rows, only the headings and the closing separator come before
                    // the amount.
                    if (crDetails!=null) {
                        for (int loop = 0; loop < crDetails.getCount(); loop++) {
                            crDetails.moveToPosition(loop);
                            printData.append(String.format("%-32s", crDetails.getString(0)) + "<0x0A>");
                            // Fuel quantity and meter reading are printed with Double's own
                            // toString, so 12.5 shows as "12.5" and 40 as "40.0". They are not
                            // rounded to currencyNOD decimals like the amount.
                            printData.append(String.format("%10s",  crDetails.getDouble(3)));
                            printData.append(String.format("%10s", crDetails.getDouble(2)));
                            printData.append(String.format("%12s", String.format("%." + currencyNOD + "f", crDetails.getDouble(1))) + "<0x0A>");

                        }

                        crDetails.close();
                        printData.append(seperator);
                    }

                    printData.append(String.format("%-12s", "Amount"));
                    // This total comes from the master row's ExpenseAmount, not from summing the
                    // detail lines printed above.
                    printData.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "<0x0A>");

                    // When dbUtils.e2() is true, a "Printed on" line with the current time is
                    // added, formatted by MRApplication.dateFormat.
                    if (dbUtils.e2()) {
                        printData.append("<0x0A>");
                        printData.append("Printed on " +  MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
                    }
                    forcheck.append(printData);

                    printData.delete(0, printData.length());
                }

                crMaster.close();
            }

            return true;

        } catch (Exception ee) {
            tvMessage.setText(ee.toString());
        }
        return false;
    }

    /**
     * Lists each voucher in the FROMDATE to TODATE range with its detail lines, then the voucher
     * count and total amount.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder printData = new StringBuilder();
        try {
            String mode = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST",0);
            int LID=getIntent().getIntExtra("LID",0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FromDate = getIntent().getStringExtra("FROMDATE");
            String ToDate = getIntent().getStringExtra("TODATE");

            String strGodown=" ";

            if (permissions.GSW == 1)
                strGodown = " AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") + "' COLLATE NOCASE";

            // pd.details holds each voucher's detail lines as a JSON array
            @SuppressLint("Recycle") Cursor  crDetails = db.rawQuery( "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo," +
                    "pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm" +
                    " LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM " +
                    "(SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars" +
                    "||'\",\"Amount\":'||Amount||" +
                    "',\"MeterReading\":'||MeterReading||'," +
                    "\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP " +
                    "By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "
                            + strGodown + " ORDER BY _id desc",
                    new String[]{FromDate,ToDate,dbUtils.T(), dbUtils.v3()});

            // Returns one aggregate row: column 0 is the summed ExpenseAmount and column 1 the
            // voucher count from SUM(1). It uses the same filters as the detail query, so the
            // totals match the listed vouchers.
            Cursor crTotal = db.rawQuery( "SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "
                     + strGodown , new String[]{FromDate,ToDate,dbUtils.T(), dbUtils.v3()});


            if (crDetails != null)
            {
                if (crDetails.getCount() > 0)
                {
                    printData.delete(0, printData.length());

                    crCompany.moveToPosition(0);

                    crDetails.moveToPosition(0);
                    String strRemarks="";
                    if (!isEstimate) {
                        printData.append(crCompany.getString(3) + "<0x0A>");
                        if (crCompany.getString(4).trim().length() > 0) {
                            printData.append(crCompany.getString(4) + "<0x0A>");
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            printData.append(crCompany.getString(5) + "<0x0A>");
                        }

                        if (crCompany.getString(6).trim().length() > 0) {
                            printData.append(crCompany.getString(6) + "<0x0A>");

                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            printData.append("PIN " + crCompany.getString(7) + "<0x0A>");
                        }

                        if (crCompany.getString(16).trim().length() > 0) {
                            strRemarks = crCompany.getString(16).trim();
                        }

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (strRemarks.trim().length() > 0)
                                strRemarks = strRemarks + "," + crCompany.getString(18).trim();
                            else
                                strRemarks = crCompany.getString(18).trim();
                        }
                        if (strRemarks.trim().length() > 0) {
                            printData.append(strRemarks + "<0x0A>");
                        }

                        strRemarks="";
                        if (crCompany.getString(8).trim().length() > 0) {
                            strRemarks = crCompany.getString(8).trim();
                        }

                        if (crCompany.getString(9).trim().length() > 0) {
                            if (strRemarks.trim().length() > 0)
                                strRemarks = strRemarks + "," + crCompany.getString(9).trim();
                            else
                                strRemarks = crCompany.getString(9).trim();
                        }

                        if (strRemarks.trim().length() > 0) {
                            printData.append(strRemarks + "<0x0A>");
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            printData.append(crCompany.getString(10).trim() + "<0x0A>");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            if (permissions.gstTax == 1)
                                printData.append("GSTIN " + crCompany.getString(12).trim() + "<0x0A>");
                            else
                                printData.append("TRN " + crCompany.getString(12).trim() + "<0x0A>");
                        }

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                strRemarks = crCompany.getString(39).trim();
                                printData.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                            }
                        }

                        printData.append("<0x0A>");
                    }else{
                        if (dbUtils.w0().length() > 0)
                            printData.append(dbUtils.w0() + "<0x0A>");
                    }

                    printData.append("PETTY EXPENSE REPORT" + "<0x0A>");
                    printData.append(seperator);
                    printData.append("Godown : " + dbUtils.C0() + "<0x0A>");
                    printData.append(String.format("%-32s" , "DATE : " + FromDate + " to " + ToDate) + "<0x0A>");
                    printData.append(seperator);
                    printData.append(String.format("%-16s", "DATE"));
                    printData.append(String.format("%-16s",  "VchNo") + "<0x0A>");
                    printData.append(String.format("%32s",  "Amount") + "<0x0A>");
                    printData.append(seperator);

                    List<PettyExpenseData.PettyExpenseDetails> details = null;
                    for (int loop = 0;loop < crDetails.getCount();loop++)
                    {
                        crDetails.moveToPosition(loop);
                        // The details JSON is built by string concatenation in SQL, so Particulars
                        // sits between JSON quotes unescaped. A double quote or backslash in it
                        // gives text Gson cannot parse, and the method returns false through the
                        // catch. If Amount, MeterReading or FuelQty is NULL, the || chain for that
                        // line yields NULL and group_concat drops it, so that line is missing from
                        // the list.
                        details = new Gson().fromJson(crDetails.getString(6),
                                new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>(){}.getType());

                        // Column 2 is the dd-mm-yyyy date and column 3 the voucher number. Each
                        // voucher's detail lines follow, then its own ExpenseAmount right-aligned
                        // in 32 columns.
                        printData.append(String.format("%-16s", crDetails.getString(2).trim()));
                        printData.append(String.format("%-16s",  crDetails.getString(3).trim()) + "<0x0A>");

                        // A voucher with no detail rows gets NULL details from the LEFT JOIN. Gson
                        // returns null for null input and size() then throws, so every voucher in
                        // the range needs at least one detail line for the report to print.
                        for (int jloop=0;jloop < details.size();jloop++) {
                            printData.append(String.format("%-16s", details.get(jloop).Particulars.trim()));
                            // Detail amounts use the same currencyNOD rounding, so with
                            // currencyNOD 3, 1.5 prints as "1.500" right-aligned in 16 columns.
                            printData.append(String.format("%16s", String.format("%." + currencyNOD + "f", details.get(jloop).Amount)) + "<0x0A>");
                        }

                        printData.append(String.format("%32s", Utils.getSeperatorline("=",10)));
                        printData.append(String.format("%32s", String.format("%." + currencyNOD + "f", crDetails.getDouble(4))) + "<0x0A>");
                        printData.append( seperator);




                    }

                    if (crTotal!=null) {
                        for (int loop = 0; loop < crTotal.getCount(); loop++) {
                            crTotal.moveToPosition(loop);
                            // This block is reached only when at least one voucher matched, so the
                            // count is at least 1.
                            printData.append( "Total Expense =" + crTotal.getInt(1) + "<0x0A>");
                            printData.append( "Total Expense AMT=" + String.format("%." + currencyNOD + "f", crTotal.getDouble(0))+ "<0x0A>");
                        }
                        crTotal.close();
                        printData.append( seperator);

                    }
                    forcheck.append(printData);
                    printData.delete(0, printData.length());

                }

                crDetails.close();
            }

            return true;

        } catch (Exception ee) {
            tvMessage.setText(ee.toString());
        }
        return false;
    }
}
