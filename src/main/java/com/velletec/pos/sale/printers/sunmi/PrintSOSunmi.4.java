package com.velletec.pos.sale.printers.sunmi;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import json.JsonParser;
import java.util.Calendar;
import java.util.List;

/**
 * Builds plain-text report and voucher layouts for a 32-column Sunmi receipt printer into
 * forcheck.
 */
public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;

    /**
     * Company details cursor. Every method moves it to row 0 and reads fixed column indexes, so it
     * must be open before these run. Columns 4 to 10, 12, 16, 18 and 39 are each printed only when
     * not blank.
     */
    private Cursor crCompany = null;
    private ApplicationPermissions permissions;
    /**
     * Number of decimals for amounts. With 2, 12.5 prints as "12.50".
     */
    private int currencyNOD = 2;

    private int ID;
    private boolean isEstimate;

    //Report Variable
    StringBuilder forcheck = new StringBuilder();
    /**
     * Appended verbatim between sections. It adds no newline of its own.
     */
    private String seperator = "";

    /**
     * Prints every petty expense voucher in the FROMDATE..TODATE range for this company and user,
     * with their detail lines and a grand total. It returns true even when no vouchers match, in
     * which case nothing is appended.
     */
    private boolean creatPettyExpenseReportData() {

        StringBuilder printData = new StringBuilder();
        try {
            String filterName = getIntent().getStringExtra("FILTER");
            int xrequest = getIntent().getIntExtra("XREQUEST", 0);

            int iid = getIntent().getIntExtra("LID", 0);
            String partyName = getIntent().getStringExtra("LNAME");
            String SdateTime = getIntent().getStringExtra("FROMDATE");
            String EdateTime = getIntent().getStringExtra("TODATE");

            String whr = "";
            if (permissions.GSW == 1) {
                // Doubling single quotes keeps the godown name inside the SQL string literal.
                // COLLATE NOCASE makes the match ignore letter case.
                whr = whr + " AND Godown='" + String.valueOf(dbUtils.getGodownName()).replace("'", "''") + "' COLLATE NOCASE";
            }

            // The subqueries turn each voucher's detail rows into one JSON array string, e.g.
            // [{"Particulars":"Fuel","Amount":50,"MeterReading":1200,"FuelQty":4}]. The inner
            // level joins the objects with commas per VchID, and the outer level wraps them in
            // brackets. The LEFT JOIN keeps vouchers that have no detail rows.
            String query = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details" +
                    " FROM PettyExpenseMaster pm LEFT JOIN (SELECT " +
                    " vchID,'['||group_Concat(jsonObj)||']' as details " +
                    " FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj " +
                    " FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + whr + " ORDER BY _id desc";

            // date(VoucherDate) yields YYYY-MM-DD text and is compared as text, so FROMDATE and
            // TODATE must be in that form for the range to work.
            Cursor dr = db.rawQuery(query, new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getUserId()});
            // SUM(1) counts the matching vouchers. This uses the same filters as the row query, so
            // its totals agree with the printed rows.
            Cursor dsum = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + whr,
                    new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getUserId()});

            if (dr != null) {
                // The header and rows are only built when at least one voucher matched.
                if (dr.getCount() > 0) {
                    printData.delete(0, printData.length());
                    //Company
                    crCompany.moveToPosition(0);
                    printData.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printData.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                    }

                    String cAddress = "";
                    // Columns 16 and 18 are joined with a comma onto one line, and either may be
                    // blank alone.
                    if (crCompany.getString(16).trim().length() > 0) {
                        cAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (cAddress.trim().length() > 0) {
                            cAddress = cAddress + "," + crCompany.getString(18).trim();
                        } else {
                            cAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (cAddress.trim().length() > 0) {
                        printData.append(StringUtils.center(cAddress, 32) + "\n");
                    }
                    cAddress = "";
                    // Columns 8 and 9 share one line the same way.
                    if (crCompany.getString(8).trim().length() > 0) {
                        cAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (cAddress.trim().length() > 0) {
                            cAddress = cAddress + "," + crCompany.getString(9).trim();
                        } else {
                            cAddress = crCompany.getString(9).trim();
                        }
                    }
                    if (cAddress.trim().length() > 0) {
                        printData.append(StringUtils.center(cAddress, 32) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // Column 12 is labelled GSTIN when gstTax is 1 and TRN otherwise.
                        printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                    }

                    // The excise number is printed only when EXCS is on and the column is not
                    // blank.
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        printData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    printData.append("\n");

                    //Title
                    printData.append(StringUtils.center("PETTY EXPENSE REPORT", 32) + "\n");
                    printData.append(seperator);

                    printData.append("Godown : " + dbUtils.getGodownName() + "\n");
                    printData.append("MODE : " + filterName + "\n");
                    printData.append(String.format("%-32s", "DATE : " + SdateTime + " to " + EdateTime) + "\n");

                    //Heading
                    printData.append(seperator);

                    // The two 16-character columns fill the 32-character width. The amount then
                    // goes right-aligned on its own line.
                    printData.append(String.format("%-16s", "DATE"));
                    printData.append(String.format("%-16s", "VchNo") + "\n");
                    printData.append(String.format("%32s", "Amount") + "\n");
                    printData.append(seperator);

                    //Single Row
                    for (int i = 0; i < dr.getCount(); i++) {
                        dr.moveToPosition(i);
                        // Column 6 is the JSON text built by the query. Its keys must match the
                        // field names of PettyExpenseDetails for the parser to fill them.
                        List<PettyExpenseData.PettyExpenseDetails> prodData = new JsonParser().fromJson(dr.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType());

                        // Column 2 is the date formatted dd-mm-yyyy by STRFTIME, and column 3 is
                        // VoucherNo.
                        printData.append(String.format("%-16s", dr.getString(2).trim()));
                        printData.append(String.format("%-16s", dr.getString(3).trim()) + "\n");

                        for (int i1 = 0; i1 < prodData.size(); i1++) {
                            printData.append(String.format("%-16s", prodData.get(i1).Particulars.trim()));
                            // Particulars on the left half and the amount right-aligned in the
                            // right half, e.g. "Fuel" then "50.00" padded to 16.
                            printData.append(String.format("%16s", String.format("%." + currencyNOD + "f", prodData.get(i1).Amount)) + "\n");
                        }

                        // A short rule right-aligned over the voucher total that follows.
                        printData.append(String.format("%32s", Utils.getSeperatorline("=", 10)));
                        // Column 4 is the voucher's ExpenseAmount, right-aligned to column 32.
                        printData.append(String.format("%32s", String.format("%." + currencyNOD + "f", dr.getDouble(4))) + "\n");

                        printData.append(seperator);

                    }

                    if (dsum != null) {
                        for (int i = 0; i < dsum.getCount(); i++) {
                            dsum.moveToPosition(i);
                            // Column 1 is the voucher count, and column 0 is the summed amount.
                            printData.append("Total Expense =" + dsum.getInt(1) + "\n");
                            printData.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", dsum.getDouble(0)) + "\n");
                        }
                        dsum.close();
                        printData.append(seperator);
                    }
                }
                dr.close();
            }

            // forcheck is only appended to after the whole text was built, so a failure part way
            // adds nothing from this call.
            forcheck.append(printData);
            printData.delete(0, printData.length());

            return true;
        } catch (Exception e) {
            // Any failure, including a null column read through trim() or a null crCompany, ends
            // up here. The exception text is shown and false is returned.
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints sales orders in the date range, either for one party (XREQUEST 1) or for all parties.
     * It shows a count and amount total before the rows.
     */
    private boolean creatOrderReportData() {

        StringBuilder printData = new StringBuilder();
        // This report clears forcheck first, so it replaces any earlier output. The petty expense
        // methods only append to it.
        forcheck.delete(0, forcheck.length());
        try {
            String filterName = getIntent().getStringExtra("FILTER");
            int xrequest = getIntent().getIntExtra("XREQUEST", 0);

            int iid = getIntent().getIntExtra("LID", 0);
            String partyName = getIntent().getStringExtra("LNAME");
            String SdateTime = getIntent().getStringExtra("FROMDATE");
            String EdateTime = getIntent().getStringExtra("TODATE");

            String whr = "";
            // XREQUEST 1 limits the report to one party, by PartyID when LID is positive.
            if (xrequest == 1) {
                if (iid > 0) {
                    whr = " AND PartyID=" + iid + " ";
                } else {
                    // Used when no party id was given: it matches the party by name instead, with
                    // quotes doubled so the name stays inside the SQL literal.
                    whr = " AND Party='" + String.valueOf(partyName).replace("'", "''") + "' AND (VoucherNo like '%" + "%' OR Party like '%" + "%') ";
                }

            } else {
                // LIKE '%%' matches any non-null text, so this only drops orders where both
                // VoucherNo and Party are null.
                whr = whr + " AND (VoucherNo like '%" + "%' OR Party like '%" + "%') ";
            }

            if (permissions.GSW == 1) {
                whr = whr + " AND Godown='" + String.valueOf(dbUtils.getGodownName()).replace("'", "''") + "' COLLATE NOCASE";
            }

            // No extra condition for either mode; a missing filter fails here
            switch (filterName) {
                case "CASH":
                    break;
                case "CREDIT":
                    break;
            }

            // Mode is always selected as an empty string, so the Mode column prints blank.
            String query = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode" +
                    " FROM SalesOrderMaster" +
                    " WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + whr + " ORDER BY _id desc";

            Cursor dr = db.rawQuery(query, new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getUserId()});
            Cursor dsum = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + whr + " ORDER BY _id desc",
                    new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getUserId()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + whr + " ORDER BY _id desc) GROUP BY Unit", new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getUserId()});
            if (dr != null) {
                if (dr.getCount() > 0) {
                    printData.delete(0, printData.length());
                    //Company
                    crCompany.moveToPosition(0);
                    printData.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printData.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                    }

                    String cAddress = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        cAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (cAddress.trim().length() > 0) {
                            cAddress = cAddress + "," + crCompany.getString(18).trim();
                        } else {
                            cAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (cAddress.trim().length() > 0) {
                        printData.append(StringUtils.center(cAddress, 32) + "\n");
                    }
                    cAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        cAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (cAddress.trim().length() > 0) {
                            cAddress = cAddress + "," + crCompany.getString(9).trim();
                        } else {
                            cAddress = crCompany.getString(9).trim();
                        }
                    }
                    if (cAddress.trim().length() > 0) {
                        printData.append(StringUtils.center(cAddress, 32) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        printData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    printData.append("\n");

                    //Title
                    printData.append(StringUtils.center("ORDER REPORT", 32) + "\n");

                    printData.append(seperator);

                    //Header
                    printData.append("Godown : " + dbUtils.getGodownName() + "\n");
                    printData.append("MODE : " + filterName + "\n");
                    printData.append(String.format("%-32s", "DATE : " + SdateTime + " to " + EdateTime) + "\n");
                    // A null LNAME throws here and is reported by the catch.
                    if (partyName.trim().length() > 0) {
                        printData.append(String.format("%-32s", "LNAME : " + partyName) + "\n");
                    }

                    //Heading
                    printData.append(String.format("%-7s", "Part."));
                    // The widths 7 + 10 + 15 add up to the 32-character line.
                    printData.append(String.format("%10s", "Count"));
                    printData.append(String.format("%15s", "Amount") + "\n");


                    // An aggregate query always returns exactly one row. Because dr already has
                    // rows under the same filter, the sums here are not null.
                    dsum.moveToPosition(0);
                    //Row1-col
                    printData.append(String.format("%-7s", "Total"));
                    // Column 1 is the voucher count from SUM(1).
                    printData.append(String.format("%10s", dsum.getString(1)));
                    printData.append(String.format("%15s", String.format("%." + currencyNOD + "f", dsum.getDouble(0))) + "\n");

                    dsum.moveToPosition(1);
                    printData.append(seperator);

                    // In single-party mode the party column is left out and only Mode is printed.
                    // Otherwise 24 + 8 characters hold Party and Mode.
                    if (xrequest == 1) {
                        printData.append(String.format("%-32s", "Mode") + "\n");
                    } else {
                        printData.append(String.format("%-24s", "Party"));
                        printData.append(String.format("%8s", "Mode") + "\n");
                    }

                    // 12 + 20 characters, enough for a dd-mm-yyyy date and the voucher number.
                    printData.append(String.format("%-12s", "DATE"));
                    printData.append(String.format("%-20s", "VchNo") + "\n");
                    printData.append(String.format("%32s", "Amount") + "\n");
                    printData.append(seperator);

                    //Single Row
                    for (int i = 0; i < dr.getCount(); i++) {
                        dr.moveToPosition(i);

                        if (xrequest == 1) {
                            printData.append(String.format("%-32s", dr.getString(7).trim()) + "\n");
                        } else {
                            printData.append(String.format("%-24s", dr.getString(4).trim()));
                            printData.append(String.format("%8s", dr.getString(7).trim()) + "\n");
                        }

                        printData.append(String.format("%-12s", dr.getString(2).trim()));
                        printData.append(String.format("%-20s", dr.getString(3).trim()) + "\n");
                        // Column 5 is VoucherAmount.
                        printData.append(String.format("%32s", String.format("%." + currencyNOD + "f", dr.getDouble(5))) + "\n");

                    }

                    printData.append(seperator);
                }
                dr.close();
            }

            forcheck.append(printData);
            printData.delete(0, printData.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints one petty expense voucher, selected by ID, with its detail lines. If the voucher is
     * not found, nothing is appended and true is still returned.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder printData = new StringBuilder();
        try {
            String query = "SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?";
            Cursor dr = db.rawQuery(query, new String[]{String.valueOf(ID)});

            // Column order: 0 Particulars, 1 Amount, 2 MeterReading, 3 FuelQty.
            Cursor drDetails = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});

            if (dr != null) {
                if (dr.getCount() > 0) {
                    printData.delete(0, printData.length());

                    //Company
                    crCompany.moveToPosition(0);

                    dr.moveToPosition(0);

                    // Estimates replace the full company block with the estimate header, and only
                    // when that header is set.
                    if (!isEstimate) {
                        printData.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                        if (crCompany.getString(4).trim().length() > 0) {
                            printData.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            printData.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            printData.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            printData.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                        }

                        String cAddress = "";
                        if (crCompany.getString(16).trim().length() > 0) {
                            cAddress = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (cAddress.trim().length() > 0) {
                                cAddress = cAddress + "," + crCompany.getString(18).trim();
                            } else {
                                cAddress = crCompany.getString(18).trim();
                            }
                        }
                        if (cAddress.trim().length() > 0) {
                            printData.append(StringUtils.center(cAddress, 32) + "\n");
                        }
                        cAddress = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            cAddress = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (cAddress.trim().length() > 0) {
                                cAddress = cAddress + "," + crCompany.getString(9).trim();
                            } else {
                                cAddress = crCompany.getString(9).trim();
                            }
                        }
                        if (cAddress.trim().length() > 0) {
                            printData.append(StringUtils.center(cAddress, 32) + "\n");
                        }
                        if (crCompany.getString(10).trim().length() > 0) {
                            printData.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                        }

                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            printData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                        }

                        printData.append("\n");
                    } else {
                        if (dbUtils.getEstimateHeader().length() > 0) {
                            printData.append(StringUtils.center(dbUtils.getEstimateHeader(), 32) + "\n");
                        }
                    }

                    //Title
                    printData.append(StringUtils.center("PETTY EXPENSE", 32) + "\n");
                    printData.append(seperator);
                    //Header
                    printData.append("NO." + dr.getString(0) + "\n");
                    // "DATE " plus a dd-mm-yyyy date is 15 characters and fits the 16-character
                    // half. Time is HH:MM.
                    printData.append(String.format("%-16s", "DATE " + dr.getString(1)));
                    printData.append(String.format("%16s", "TIME " + dr.getString(2)) + "\n");
                    printData.append(seperator);
                    printData.append(String.format("%-32s", "Particulars") + "\n");
                    // The widths 10 + 10 + 12 add up to 32 and line up with the detail row below.
                    printData.append(String.format("%10s", "F.Qty "));
                    printData.append(String.format("%10s", "Mtr.Read"));
                    printData.append(String.format("%12s", "Amount ") + "\n");

                    printData.append(seperator);

                    if (drDetails != null) {
                        for (int j = 0; j < drDetails.getCount(); j++) {
                            drDetails.moveToPosition(j);

                            printData.append(String.format("%-32s", drDetails.getString(0)) + "\n");
                            // Fuel quantity and meter reading print in Double.toString form (5
                            // prints as "5.0"), not rounded to currencyNOD.
                            printData.append(String.format("%10s", drDetails.getDouble(3)));
                            printData.append(String.format("%10s", drDetails.getDouble(2)));
                            printData.append(String.format("%12s", String.format("%." + currencyNOD + "f", drDetails.getDouble(1))) + "\n");
                        }
                        drDetails.close();

                        printData.append(seperator);
                    }

                    //Total
                    printData.append(String.format("%-12s", "Amount"));
                    // Column 3 is the voucher's ExpenseAmount.
                    printData.append(String.format("%20s", String.format("%." + currencyNOD + "f", dr.getDouble(3))) + "\n");

                    // The print timestamp is added only when the setting is on. It uses the
                    // device's current time.
                    if (dbUtils.isPrintDateEnabled()) {
                        //footer
                        printData.append("\n");
                        printData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                dr.close();
            }

            forcheck.append(printData);
            printData.delete(0, printData.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
