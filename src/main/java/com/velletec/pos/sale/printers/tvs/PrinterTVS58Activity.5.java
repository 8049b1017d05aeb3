package com.velletec.pos.sale.printers.tvs;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import json.JsonParser;
import java.util.Calendar;
import java.util.List;

/**
 * Prints a petty expense voucher or a petty expense report on a 32-column layout through
 * PrintfManagers58; the 32 passed to every centring call and the format widths that add up to 32
 * all assume this width.
 */
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {

    private PrintfManagers58 printfManager;

    private String seperator = "";

    private int ID;

    private boolean isEstimate;

    private ApplicationPermissions permissions;


    private TextView tvMessage;

    private Cursor crCompany = null;


    /**
     * Number of decimal places used for every printed amount.
     */
    private int currencyNOD = 2;


    private Bitmap logoimg = null;


    private boolean creatPettyExpenseData() {
        StringBuilder printer = new StringBuilder();
        try {
            // The date and time are formatted in SQL as dd-mm-yyyy and HH:MM, so the strings print
            // as they come with no parsing in Java.
            Cursor pmcr = db.rawQuery(
                    "SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",
                    new String[]{String.valueOf(ID)});

            Cursor pdcr = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",
                    new String[]{String.valueOf(ID)});

            // If the voucher row is missing, nothing is printed, but the method still returns
            // true.
            if (pmcr != null) {
                if (pmcr.getCount() > 0) {
                    printer.delete(0, printer.length());

                    int Tab;
                    // crCompany must already be open with at least one row. Any exception here is
                    // caught below, shown in tvMessage, and turns into a false return.
                    crCompany.moveToPosition(0);

                    pmcr.moveToPosition(0);
                    // In estimate mode the estimate title replaces the whole company header.
                    if (!isEstimate) {
                        // The logo prints only when the setting is on, a bitmap is loaded and a
                        // logo path is set. A print failure is caught so the text still prints.
                        if (dbUtils.isLogoPrintEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                            try {
                                printfManager.printBitmap(logoimg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Integer division rounds the half-length down, so a 9-character name
                        // subtracts 4 from the centre position.
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(3) + "\n", 18, true);

                        if (crCompany.getString(4).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                        }


                        if (crCompany.getString(6).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - (("PIN " + crCompany.getString(7)).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                        }

                        // Joins the two fields with a comma and skips whichever is blank: "A" and
                        // "B" give "A,B", and only "B" gives "B".
                        String CompanyAddress1 = "";
                        if (crCompany.getString(16).trim().length() > 0) {
                            CompanyAddress1 = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (CompanyAddress1.trim().length() > 0)
                                CompanyAddress1 = CompanyAddress1 + "," + crCompany.getString(18).trim();
                            else
                                CompanyAddress1 = crCompany.getString(18).trim();
                        }

                        if (CompanyAddress1.trim().length() > 0) {


                            Tab = printfManager.getTextCenterLeft(32, CompanyAddress1) - (CompanyAddress1.length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(CompanyAddress1 + "\n", 12, true);
                        }

                        String CompanyAddress2 = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            CompanyAddress2 = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (CompanyAddress2.trim().length() > 0)
                                CompanyAddress2 = CompanyAddress2 + "," + crCompany.getString(9).trim();
                            else
                                CompanyAddress2 = crCompany.getString(9).trim();
                        }
                        if (CompanyAddress2.trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, CompanyAddress2) - (CompanyAddress2.length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(CompanyAddress2 + "\n", 12, true);
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            // The label depends on gstTax: 1 prints "GSTIN ", any other value
                            // prints "TRN ". The label counts toward the length used for centring.
                            Tab = printfManager.getTextCenterLeft(32, ((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)) - (((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                        }
                        // The excise number prints only when EXCS is 1 and the field is not blank.
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                        }
                        // This newline sits in the buffer and only goes out when the buffer is
                        // printed after the line items. Lines printed directly before that come
                        // first.
                        printer.append("\n");
                    } else {
                        if (dbUtils.getEstimateTitle().length() > 0) {
                            Tab = printfManager.getTextCenterLeft(32, dbUtils.getEstimateTitle()) - (dbUtils.getEstimateTitle().length() / 2);
                            printfManager.printTabSpace(Tab);
                            printfManager.printf_bold_size(dbUtils.getEstimateTitle() + "\n", 18, true);
                        }
                    }

                    String vryName = "PETTY EXPENSE";


                    Tab = printfManager.getTextCenterLeft(32, vryName) - (vryName.length() / 2);
                    printfManager.printTabSpace(Tab);
                    printfManager.printf_bold_size(vryName + "\n", 12, true);


                    printer.append(seperator);

                    printer.append("NO." + pmcr.getString(0) + "\n");
                    // 16 + 16 fill one 32-character line. String.format pads but never truncates,
                    // so a longer date or time pushes the line past 32.
                    printer.append(String.format("%-16s", "DATE " + pmcr.getString(1)));
                    printer.append(String.format("%16s", "TIME " + pmcr.getString(2)+""));
                    printer.append("\n");

                    printer.append(seperator);

                    printer.append(String.format("%-32s", "Particulars") + "\n");


                    // 10 + 10 + 12 = 32 columns. The columns in the rows below must keep the same
                    // widths.
                    printer.append(String.format("%10s", "F.Qty "));
                    printer.append(String.format("%10s", "Mtr.Read"));
                    printer.append(String.format("%12s", "Amount ") + "\n");
                    printer.append(seperator);


                    if (pdcr != null) {
                        for (int cs1i = 0; cs1i < pdcr.getCount(); cs1i++) {
                            pdcr.moveToPosition(cs1i);
                            printer.append(String.format("%-32s", pdcr.getString(0)) + "\n");
                            // By select order, index 3 is FuelQty and index 2 is MeterReading,
                            // matching the F.Qty and Mtr.Read headers. These print with Double's
                            // default text, for example 12.5 as "12.5", not rounded to
                            // currencyNOD.
                            printer.append(String.format("%10s", pdcr.getDouble(3)));
                            printer.append(String.format("%10s", pdcr.getDouble(2)));
                            // The format is built at run time; with currencyNOD 2 it is "%.2f", so
                            // 1234.5 prints as "1234.50".
                            printer.append(String.format("%12s", (String.format("%." + currencyNOD + "f", pdcr.getDouble(1)))) + "\n");
                        }
                        pdcr.close();
                        printer.append(seperator);
                    }

                    // The body goes out in one non-bold call, and the buffer is cleared so the
                    // bold total below prints on its own.
                    printfManager.printf_bold_size(printer.toString(), 12, false);
                    printer.delete(0, printer.length());

                    // 12 + 20 = 32, so the voucher total sits flush right.
                    printer.append(String.format("%-12s", "Amount"));
                    printer.append(String.format("%20s", (String.format("%." + currencyNOD + "f", pmcr.getDouble(3)))) + "\n");
                    printfManager.printf_bold_size(printer.toString(), 12, true);
                    printer.delete(0, printer.length());

                    if (dbUtils.isPrintedOnEnabled()) {

                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);

                    }

                }

                pmcr.close();
            }

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatPettyExpenseReportData() {
        StringBuilder printer = new StringBuilder();
        try {
            String filtermode = getIntent().getStringExtra("FILTER");
            int xrequestCode = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");
            // fromDate and todate are compared as text against date(VoucherDate), which gives
            // YYYY-MM-DD, so they must use that form. Both ends of the range are inclusive.
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String todate = getIntent().getStringExtra("TODATE");
            String Detailswhr = " ";
            String godown = null;

            // Detailswhr is appended after the UserId condition, so godown has to be the last bind
            // argument. The argument arrays below hold 4 or 5 values to match, and both queries
            // have to change together.
            if (permissions.GSW == 1) {
                Detailswhr = " AND Godown=? COLLATE NOCASE";
                godown = BaseActivity.dbUtils.getGodown();
            }


            // details holds the expense lines of each voucher as a JSON array
            Cursor ccr;
            // Builds each voucher's lines into one JSON array string in SQL: the inner query joins
            // that voucher's detail objects with commas, and the outer query wraps them as
            // "[{...},{...}]". Amount, MeterReading and FuelQty go in unquoted, so they parse as
            // JSON numbers. Because of the LEFT JOIN, a voucher with no detail rows gets a null
            // details column.
            ccr = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm "
                            + "LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID "
                            + "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "
                            + Detailswhr + " ORDER BY _id desc",
                    godown == null
                            ? new String[]{fromDate, todate, dbUtils.getCompanyId(), dbUtils.getUserId()}
                            : new String[]{fromDate, todate, dbUtils.getCompanyId(), dbUtils.getUserId(), godown});

            // An aggregate with no GROUP BY always returns exactly one row, so the totals loop
            // below runs once. SUM(1) counts the matching vouchers.
            Cursor scr = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "
                            + Detailswhr,
                    godown == null
                            ? new String[]{fromDate, todate, dbUtils.getCompanyId(), dbUtils.getUserId()}
                            : new String[]{fromDate, todate, dbUtils.getCompanyId(), dbUtils.getUserId(), godown});


            // With no vouchers in range, nothing is printed, including the totals, and the method
            // returns true.
            if (ccr != null) {
                if (ccr.getCount() > 0) {
                    printer.delete(0, printer.length());

                    int Tab;
                    crCompany.moveToPosition(0);


                    if (dbUtils.isLogoPrintEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    Tab = printfManager.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                    printfManager.printTabSpace(Tab);
                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 18, true);

                    if (crCompany.getString(4).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }


                    if (crCompany.getString(5).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }


                    if (crCompany.getString(6).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - (("PIN " + crCompany.getString(7)).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }
                    String CompanyAddress1 = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        CompanyAddress1 = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CompanyAddress1.trim().length() > 0)
                            CompanyAddress1 = CompanyAddress1 + "," + crCompany.getString(18).trim();
                        else
                            CompanyAddress1 = crCompany.getString(18).trim();
                    }
                    if (CompanyAddress1.trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, CompanyAddress1) - (CompanyAddress1.length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(CompanyAddress1 + "\n", 12, true);
                    }


                    String CompanyAddress2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CompanyAddress2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CompanyAddress2.trim().length() > 0)
                            CompanyAddress2 = CompanyAddress2 + "," + crCompany.getString(9).trim();
                        else
                            CompanyAddress2 = crCompany.getString(9).trim();
                    }
                    if (CompanyAddress2.trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, CompanyAddress2) - (CompanyAddress2.length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(CompanyAddress2 + "\n", 12, true);
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, ((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)) - (((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        Tab = printfManager.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                        printfManager.printTabSpace(Tab);
                        printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                    }

                    printer.append("\n");

                    String vryName = "PETTY EXPENSE REPORT";


                    Tab = printfManager.getTextCenterLeft(32, vryName) - (vryName.length() / 2);
                    printfManager.printTabSpace(Tab);
                    printfManager.printf_bold_size(vryName + "\n", 12, true);

                    printer.append(seperator);
                    // The godown line prints even when GSW is not 1, in which case the query does
                    // not filter by godown.
                    printer.append("Godown : " + dbUtils.getGodown() + "\n");
                    printer.append("MODE : " + filtermode + "\n");
                    printer.append(String.format("%-32s", "DATE : " + fromDate + " to " + todate) + "\n");
                    printer.append(seperator);

                    printer.append(String.format("%-16s", "DATE"));
                    printer.append(String.format("%-16s", "VchNo") + "\n");
                    printer.append(String.format("%32s", "Amount") + "\n");
                    printer.append(seperator);

                    List<PettyExpenseData.PettyExpenseDetails> spettyitems;

                    for (int cs1i = 0; cs1i < ccr.getCount(); cs1i++) {
                        ccr.moveToPosition(cs1i);
                        // The details string of each row is parsed into a list of lines before
                        // that voucher is printed.
                        spettyitems = new JsonParser().fromJson(ccr.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType());
                        printer.append(String.format("%-16s", ccr.getString(2).trim()));
                        printer.append(String.format("%-16s", ccr.getString(3).trim()) + "\n");

                        for (int itemIndex = 0; itemIndex < spettyitems.size(); itemIndex++) {
                            printer.append(String.format("%-16s", spettyitems.get(itemIndex).Particulars.trim()));
                            printer.append(String.format("%16s", (String.format("%." + currencyNOD + "f", spettyitems.get(itemIndex).Amount))) + "\n");
                        }
                        // Right-aligns the separator to column 32 so it lines up under the amount
                        // column.
                        printer.append(String.format("%32s", Utils.getSeperatorline("=", 10)));
                        // This is the master ExpenseAmount, not a sum of the parsed lines.
                        printer.append(String.format("%32s", String.format("%." + currencyNOD + "f", ccr.getDouble(4))) + "\n");
                        printer.append(seperator);
                    }

                    if (scr != null) {
                        for (int cs1i = 0; cs1i < scr.getCount(); cs1i++) {
                            scr.moveToPosition(cs1i);
                            printer.append("Total Expense =" + scr.getInt(1) + "\n");
                            printer.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", scr.getDouble(0)) + "\n");
                        }
                        scr.close();
                        printer.append(seperator);
                    }

                    // The whole report body is sent in one non-bold call after the header has been
                    // printed directly.
                    printfManager.printf_bold_size(printer.toString(), 12, false);
                    printer.delete(0, printer.length());

                }
                ccr.close();
            }

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


}
