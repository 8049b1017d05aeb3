package com.velletec.pos.sale.printers.gprinter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GprinterActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tvMessage;
    private EscPrinterCommands.EscPrinter esc=null;
    private String seperator= "";

    private Cursor crCompany=null;

    private ApplicationPermissions permissions;
    /**
     * Number of decimal places for every printed amount.
     */
    private int currencyNOD=2;

    private Bitmap logoimg=null;
    /**
     * Prints a ledger statement from the intent extras: the company header, one two-line entry per
     * voucher, then opening, current and closing totals. Any exception is shown in tvMessage and
     * gives false. esc, crCompany and db must be ready before this is called.
     */
    private boolean creatLSReportData() {
        String sql;
        StringBuilder sbSUB= new StringBuilder();
        int sln=0;
        Cursor crTemp;
        try {
            String mode=getIntent().getStringExtra("FILTER");
            String partyname =getIntent().getStringExtra("LNAME");
            String fromdate=getIntent().getStringExtra("FROMDATE");
            String todate=getIntent().getStringExtra("TODATE");
            double opB=getIntent().getDoubleExtra("OPENINGBAL",0);
            getIntent().getDoubleExtra("CURRENTBAL",0);
            double cBal=getIntent().getDoubleExtra("CLOSINGBAL",0);
            double currCR=getIntent().getDoubleExtra("CRTOTAL",0);
            double currDR=getIntent().getDoubleExtra("DRTOTAL",0);

            // One-row cursor holding the party name and the date range
            sql="Select ?,?,?";
            // This one-row select always returns exactly one row, so the block below runs even
            // when the ledger query finds no entries; the header and totals then print with an
            // empty body.
            crTemp=db.rawQuery(sql,new String[]{String.valueOf(partyname),String.valueOf(fromdate),String.valueOf(todate)});

            // date() reduces VchDate to its YYYY-MM-DD part and compares it as text, so FROMDATE
            // and TODATE must use that same form; both ends are inclusive. The same FILTER text is
            // matched against both VchNo and VchType, and a null FILTER becomes the text "%null%".
            final Cursor cr= db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate" ,new String[]{fromdate,todate,dbUtils.getCompanyId(),"%"+mode+"%","%"+mode+"%"});
            if (crTemp!=null) {
                if (crTemp.getCount() > 0) {
                    sbSUB.delete(0, sbSUB.length());

                    // Company columns are read by position. getString returns null for a NULL
                    // column, and the trim() after it then throws, so the catch below ends the
                    // whole report with false.
                    crCompany.moveToPosition(0);
                    crTemp.moveToPosition(0);

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                    // The logo prints only when logo printing is enabled, the bitmap is loaded and
                    // a logo path is set. An image failure is swallowed so the text header still
                    // prints. Without a logo, one blank line takes its place.
                    if (dbUtils.isLogoPrintEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            esc.printImage(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception ignore) {ignore.printStackTrace();}
                    } else {
                        esc.feedLines((byte) 1);
                    }

                    // The company name uses font B with some style toggles turned on. The next
                    // call returns to font A with every toggle off, so the address lines are not
                    // styled.
                    esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTB,EscPrinterCommands.EscPrinter.ToggleState.OFF,EscPrinterCommands.EscPrinter.ToggleState.ON,EscPrinterCommands.EscPrinter.ToggleState.ON,EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    esc.printText(crCompany.getString(3));
                    esc.newLine();
                    esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTA,EscPrinterCommands.EscPrinter.ToggleState.OFF,EscPrinterCommands.EscPrinter.ToggleState.OFF,EscPrinterCommands.EscPrinter.ToggleState.OFF,EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    if (crCompany.getString(4).trim().length() >0){
                        esc.printText(crCompany.getString(4));
                        esc.newLine();
                    }
                    if (crCompany.getString(5).trim().length() >0){
                        esc.printText(crCompany.getString(5));
                        esc.newLine();
                    }
                    if (crCompany.getString(6).trim().length() >0){
                        esc.printText(crCompany.getString(6));
                        esc.newLine();
                    }
                    if (crCompany.getString(7).trim().length() >0){
                        esc.printText("PIN " + crCompany.getString(7));
                        esc.newLine();
                    }

                    // Here sql holds printable text, not a query. Columns 16 and 18 are joined
                    // with a comma and blank parts are skipped. For example, "A" and "B" give
                    // "A,B", and "" and "B" give "B".
                    sql="";
                    if (crCompany.getString(16).trim().length() >0){
                        sql = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() >0){
                        if (sql.trim().length() > 0){
                            sql += "," + crCompany.getString(18).trim();
                        } else {
                            sql = crCompany.getString(18).trim();
                        }
                    }
                    if (sql.trim().length() >0){
                        esc.printText(sql);
                        esc.newLine();
                    }

                    sql="";
                    if (crCompany.getString(8).trim().length() >0){
                        sql = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() >0){
                        if (sql.trim().length() > 0){
                            sql += "," + crCompany.getString(9).trim();
                        } else {
                            sql = crCompany.getString(9).trim();
                        }
                    }
                    if (sql.trim().length() >0){
                        esc.printText(sql);
                        esc.newLine();
                    }

                    if (crCompany.getString(10).trim().length() >0){
                        esc.printText(crCompany.getString(10));
                        esc.newLine();
                    }
                    if (crCompany.getString(12).trim().length() >0){
                        // The tax label depends on gstTax; the number printed is the same column
                        // either way.
                        esc.printText((permissions.gstTax==1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                        esc.newLine();
                    }


                    // Column 39 is read only when EXCS is 1, so the company cursor needs that many
                    // columns only in that case.
                    if(permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            esc.printText("EXCISE NO:" + crCompany.getString(39));
                            esc.newLine();
                        }
                    }

                    sbSUB.append("LEDGER STATEMENT\n");
                    // trim() drops the trailing newline because newLine() follows.
                    esc.printText(sbSUB.toString().trim());
                    esc.newLine();
                    sbSUB.delete(0, sbSUB.length());
                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);

                    sbSUB.append(this.seperator);
                    // Ledger lines are 42 characters wide: the header rows are 4+12+10+16 and
                    // 4+12+12+14, and the totals row is 18+12+12. Padding never truncates, so
                    // longer text overflows the line.
                    sbSUB.append(String.format("%-42s", "DATE : " + fromdate + " to " + todate) + "\n");
                    if (partyname.trim().length() > 0) {
                        sbSUB.append(String.format("%-42s", "LNAME : " + partyname) + "\n");
                    }
                    sbSUB.append(this.seperator);
                    esc.printText(sbSUB.toString().trim());

                    sbSUB.delete(0, sbSUB.length());
                    sbSUB.append(String.format("%-4s", "Sln"));
                    sbSUB.append(String.format("%-12s", "Vch.Date"));
                    sbSUB.append(String.format("%-10s", "Vch.Type"));
                    sbSUB.append(String.format("%-16s", "Vch.No") + "\n");
                    sbSUB.append(String.format("%-4s", ""));
                    sbSUB.append(String.format("%12s", "Dr"));
                    sbSUB.append(String.format("%12s", "Cr"));
                    sbSUB.append(String.format("%14s", "CL.Bal") + "\n");
                    sbSUB.append(this.seperator);
                    esc.printText(sbSUB.toString().trim());

                    sbSUB.delete(0, sbSUB.length());

                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        sln += 1;

                        sbSUB.append(String.format("%-4s", sln));
                        // Only the text before the first space is kept, which drops any time part
                        // of VchDate.
                        sbSUB.append(String.format("%-12s", cr.getString(4).split(" ")[0]));
                        sbSUB.append(String.format("%-10s", cr.getString(5)));
                        sbSUB.append(String.format("%-16s", cr.getString(6)) + "\n");
                        sbSUB.append(String.format("%-4s", ""));
                        // currencyNOD builds the inner pattern. With 2 it is "%.2f", so 1234.5
                        // becomes "1234.50", right-aligned in 12 characters. Longer numbers are
                        // not cut and push the line wider.
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", cr.getDouble(7))));
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", cr.getDouble(8))));
                        // Column 13 is RunningBalance, printed as the closing balance after each
                        // voucher in date order.
                        sbSUB.append(String.format("%14s", String.format("%." + currencyNOD + "f", cr.getDouble(13))) + "\n");
                    }

                    sbSUB.append(this.seperator);
                    esc.printText(sbSUB.toString().trim());
                    sbSUB.delete(0, sbSUB.length());
                    sbSUB.append(String.format("%-18s", "Total"));
                    sbSUB.append(String.format("%12s", "Dr"));
                    sbSUB.append(String.format("%12s", "Cr") + "\n");
                    sbSUB.append(this.seperator);
                    sbSUB.append(String.format("%-18s", "Opening Balance"));
                    // A negative opening balance goes under Dr and a zero or positive one under
                    // Cr. For example, -150 with two decimals prints "-150.00" in the Dr column.
                    if (opB < 0) {
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", opB)));
                        sbSUB.append(String.format("%12s", "") + "\n");
                    } else {
                        sbSUB.append(String.format("%12s", ""));
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", opB)) + "\n");
                    }
                    sbSUB.append(String.format("%-18s", "Current Total"));
                    sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", currDR)));
                    sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", currCR)) + "\n");

                    sbSUB.append(String.format("%-18s", "Closing Balance"));
                    // Closing balance uses the same sign rule as the opening balance.
                    if (cBal < 0) {
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", cBal)));
                        sbSUB.append(String.format("%12s", "") + "\n");
                    } else {
                        sbSUB.append(String.format("%12s", ""));
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", cBal)) + "\n");
                    }

                    esc.printText(sbSUB.toString().trim());
                    sbSUB.delete(0, sbSUB.length());
                    cr.close();
                }
                crTemp.close();
            }
            // One line is fed after every ledger run, even when nothing else printed.
            esc.feedLines((byte) 1);
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Prints an order report for the intent's date range, optionally narrowed to one party and to
     * the current godown. It gives true even when no orders match, in which case nothing is
     * printed. Any exception is shown in tvMessage and gives false.
     */
    private boolean creatOrderReportData() {
        Cursor cr;
        String sql;
        StringBuilder sbSUB= new StringBuilder();
        try {
                String mode = getIntent().getStringExtra("FILTER");
                final int xrequest = getIntent().getIntExtra("XREQUEST", 0);
                final int lid = getIntent().getIntExtra("LID", 0);
                String partyname = getIntent().getStringExtra("LNAME");
                String fromdate = getIntent().getStringExtra("FROMDATE");
                String todate = getIntent().getStringExtra("TODATE");
                String sqlpry;
                // Values bound to the placeholders of the party and godown filters, in order
                List<String> filterArgs = new ArrayList<>();
                // With XREQUEST 1, a positive LID filters by PartyID directly; otherwise the party
                // name from LNAME is bound instead.
                if (xrequest == 1) {
                    if (lid > 0) {
                        sqlpry = " AND PartyID=" + lid + " ";
                    } else {
                        // LIKE '%%' matches any non-NULL text, so this clause drops only rows
                        // where both VoucherNo and Party are NULL. Only the party name is a real
                        // filter here.
                        sqlpry = " AND Party=? AND (VoucherNo like '%%' OR Party like '%%') ";
                        filterArgs.add(String.valueOf(partyname));
                    }
                } else {
                    // Joining the empty strings gives LIKE '%%', so this branch filters by nothing
                    // beyond excluding rows where both columns are NULL.
                    sqlpry = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
                }

                String sqlgodown=" ";
                if (permissions.GSW == 1) {
                    sqlgodown = " AND Godown=? COLLATE NOCASE";
                    // The godown value must come after any party name, because sqlgodown is
                    // appended after sqlpry in each query.
                    filterArgs.add(String.valueOf(dbUtils.getGodown()));
                }

                // Cash and credit share one query; a missing mode fails here
                switch (mode) {
                    case "CASH":
                        break;
                    case "CREDIT":
                        break;
                }

                // These four values bind the four placeholders before sqlpry, and filterArgs
                // follows them. The same array feeds all three queries below, so every query must
                // keep this placeholder order.
                List<String> args = new ArrayList<>(Arrays.asList(fromdate, todate, dbUtils.getCompanyId(), dbUtils.getUserId()));
                args.addAll(filterArgs);
                String[] selectionArgs = args.toArray(new String[0]);

                // Mode is always the empty string, so the Mode column prints blank. The STRFTIME
                // result is 10 characters, for example "05-01-2024", which fits the 12-wide DATE
                // column. Rows are listed newest _id first.
                sql= "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlpry + sqlgodown + " ORDER BY _id desc";
                cr = db.rawQuery(sql, selectionArgs);


                // SUM(1) counts the matched rows. SUM gives NULL when no rows match, but this
                // cursor is only read after cr has at least one row.
                sql= "SELECT SUM(VoucherAmount),SUM(1)" + " FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlpry + sqlgodown  + " ORDER BY _id desc";
                final Cursor RSUM = db.rawQuery(sql,selectionArgs);

                sql="SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlpry + sqlgodown  + " ORDER BY _id desc) GROUP BY Unit";
                db.rawQuery(sql, selectionArgs);

                if (cr != null) {
                    if (cr.getCount() > 0) {
                        sbSUB.delete(0, sbSUB.length());

                        crCompany.moveToPosition(0);

                        esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                        if (dbUtils.isLogoPrintEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                            try {
                                esc.printImage(logoimg, logoimg.getWidth(), 0);
                            } catch (Exception ignore) {ignore.printStackTrace();}
                        } else {
                            esc.feedLines((byte) 1);
                        }

                        esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                        esc.printText(crCompany.getString(3));
                        esc.newLine();
                        esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                        if (crCompany.getString(4).trim().length() > 0) {
                            esc.printText(crCompany.getString(4));
                            esc.newLine();
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            esc.printText(crCompany.getString(5));
                            esc.newLine();
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            esc.printText(crCompany.getString(6));
                            esc.newLine();
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            esc.printText("PIN " + crCompany.getString(7));
                            esc.newLine();
                        }

                        sql = "";
                        if (crCompany.getString(16).trim().length() > 0) {
                            sql = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (sql.trim().length() > 0) {
                                sql += "," + crCompany.getString(18).trim();
                            } else {
                                sql = crCompany.getString(18).trim();
                            }
                        }
                        if (sql.trim().length() > 0) {
                            esc.printText(sql);
                            esc.newLine();
                        }

                        sql = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            sql = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (sql.trim().length() > 0) {
                                sql += "," + crCompany.getString(9).trim();
                            } else {
                                sql = crCompany.getString(9).trim();
                            }
                        }
                        if (sql.trim().length() > 0) {
                            esc.printText(sql);
                            esc.newLine();
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            esc.printText(crCompany.getString(10));
                            esc.newLine();
                        }
                        if (crCompany.getString(12).trim().length() > 0) {
                            esc.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                            esc.newLine();
                        }


                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                esc.printText("EXCISE NO:" + crCompany.getString(39));
                                esc.newLine();
                            }
                        }

                        esc.printText("ORDER REPORT");
                        esc.newLine();
                        sbSUB.delete(0, sbSUB.length());
                        esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);

                        sbSUB.append(this.seperator);
                        sbSUB.append("Godown : " + dbUtils.getGodown() + "\n");
                        sbSUB.append("MODE : " + mode + "\n");
                        sbSUB.append(String.format("%-42s", "DATE : " + fromdate + " to " + todate) + "\n");
                        if (partyname.trim().length() > 0) {
                            sbSUB.append(String.format("%-42s", "LNAME : " + partyname) + "\n");
                        }
                        // Order report lines are 48 characters wide: 6+15+10+17 here, 40+8 for the
                        // party row, and 12+21+15 for the voucher row.
                        sbSUB.append(String.format("%-6s", ""));
                        sbSUB.append(String.format("%-15s", "Particulars"));
                        sbSUB.append(String.format("%10s", "Count"));
                        sbSUB.append(String.format("%17s", "Amount") + "\n");
                        RSUM.moveToPosition(0);
                        sbSUB.append(String.format("%-6s", ""));
                        sbSUB.append(String.format("%-15s", "Total"));
                        // The count is read as text, so it prints without decimals.
                        sbSUB.append(String.format("%10s", RSUM.getString(1)));
                        sbSUB.append(String.format("%17s", String.format("%." + currencyNOD + "f", RSUM.getDouble(0))) + "\n");
                        RSUM.moveToPosition(1);

                        sbSUB.append(this.seperator);
                        // With XREQUEST 1 the party line is left out, since every row is for the
                        // same party.
                        if (xrequest == 1) {
                            sbSUB.append(String.format("%-42s", "Mode") + "\n");
                        } else {
                            sbSUB.append(String.format("%-40s", "Party"));
                            sbSUB.append(String.format("%8s", "Mode") + "\n");
                        }
                        sbSUB.append(String.format("%-12s", "DATE"));
                        sbSUB.append(String.format("%-21s", "VchNo"));
                        sbSUB.append(String.format("%15s", "Amount") + "\n");
                        sbSUB.append(this.seperator);

                        for (int i = 0; i < cr.getCount(); i++) {
                            cr.moveToPosition(i);
                            if (xrequest == 1) {
                                sbSUB.append(String.format("%-42s", cr.getString(7).trim()) + "\n");
                            } else {
                                sbSUB.append(String.format("%-40s", cr.getString(4).trim()));
                                sbSUB.append(String.format("%8s", cr.getString(7).trim()) + "\n");
                            }
                            sbSUB.append(String.format("%-12s", cr.getString(2).trim()));
                            sbSUB.append(String.format("%-21s", cr.getString(3).trim()));
                            sbSUB.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr.getDouble(5))) + "\n");
                        }

                        sbSUB.append(this.seperator);
                        esc.printText(sbSUB.toString());
                        sbSUB.delete(0, sbSUB.length());


                    }
                    cr.close();
                }
                return true;

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
