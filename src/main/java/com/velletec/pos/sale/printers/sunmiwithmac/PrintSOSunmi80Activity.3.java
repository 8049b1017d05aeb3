package com.velletec.pos.sale.printers.sunmiwithmac;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds plain-text printouts for a 48-character line: GRN/GRV notes, a ledger statement voucher
 * and a ledger statement report. The text is collected in forcheck. Every row's field widths add
 * up to 48, so a changed width needs an equal change elsewhere in the same row.
 */
public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    /**
     * Holds the finished text. The GRN/GRV and report builders clear it first. The voucher builder
     * only appends to it.
     */
    StringBuilder forcheck = new StringBuilder();
    /**
     * As initialised, this adds nothing to the output. A separator line only prints once this
     * holds its own text, including its newline.
     */
    private String seperator = "";

    private int ID;
    /**
     * Decimal places for money, used to build "%.2f"-style patterns, so 1234.5 prints as
     * "1234.50".
     */
    private int currencyNOD = 2;

    private Cursor crCompany = null;
    private ApplicationPermissions permissions;






    /**
     * Writes the company header, the GRN/GRV header and one two-line entry per item into forcheck.
     * On any exception it shows the exception text in tvMessage and returns false. forcheck has
     * already been cleared by then, so it stays empty.
     */
    private boolean creatGRNGRVData() {
        StringBuilder formBuilder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // The date and time are split into dd-mm-yyyy and HH:MM by SQLite. A blank MailingName
            // falls back to Party.
            Cursor crInvoice = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName=''" +
                    " THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});

            // Detail rows are matched by MID only, not by CompanyId.
            Cursor crItem = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crInvoice != null) {
                if (crInvoice.getCount() > 0) {
                    formBuilder.delete(0, formBuilder.length());
                    // crCompany must already hold at least one row. Its columns are read by fixed
                    // position, here and in the other two builders.
                    crCompany.moveToPosition(0);
                    crInvoice.moveToPosition(0);



                    formBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        formBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }
                    String arr = "";
                    // Joins two optional company fields with a comma, skipping blanks. "A" and "B"
                    // give "A,B". Only "B" gives "B". Both blank prints no line. The same pattern
                    // follows for columns 8 and 9.
                    if (crCompany.getString(16).trim().length() > 0) {
                        arr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (arr.trim().length() > 0) {
                            arr = arr + "," + crCompany.getString(18).trim();
                        } else {
                            arr = crCompany.getString(18).trim();
                        }
                    }
                    if (arr.trim().length() > 0) {
                        formBuilder.append(StringUtils.center(arr, 48) + "\n");
                    }

                    arr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        arr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (arr.trim().length() > 0) {
                            arr = arr + "," + crCompany.getString(9).trim();
                        } else {
                            arr = crCompany.getString(9).trim();
                        }
                    }
                    if (arr.trim().length() > 0) {
                        formBuilder.append(StringUtils.center(arr, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label depends on permissions.gstTax: 1 gives "GSTIN", anything else
                        // gives "TRN".
                        formBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }

                    // The excise line needs both the EXCS permission set to 1 and a non-blank
                    // column 39.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            formBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }

                    formBuilder.append("\n");

                    formBuilder.append(StringUtils.center("GRN/GRV", 48) + "\n");

                    formBuilder.append(seperator);
                    formBuilder.append("NO." + crInvoice.getString(0) + "\n");
                    // Left-aligned date in 24 columns plus right-aligned time in 24 columns fills
                    // one 48-column line.
                    formBuilder.append(String.format("%-24s", "DATE " + crInvoice.getString(1)));
                    formBuilder.append(String.format("%24s", "TIME " + crInvoice.getString(2)) + "\n");
                    formBuilder.append(seperator);

                    formBuilder.append(String.format("%-10s", "Customer : "));
                    formBuilder.append(crInvoice.getString(3) + "\n");

                    formBuilder.append(String.format("%-15s", "No Of Items : "));
                    formBuilder.append(crItem.getCount() + "\n");

                    // Header widths 4+30+7+7 = 48. Each item prints as a serial plus name line
                    // (4+44), then a line of 34 blanks with qty and unit right-aligned under "Qty"
                    // and "Unit".
                    formBuilder.append(String.format("%-4s", "Sln"));
                    formBuilder.append(String.format("%-30s", "ItemName"));
                    formBuilder.append(String.format("%7s", "Qty"));
                    formBuilder.append(String.format("%7s", "Unit") + "\n");

                    formBuilder.append(seperator);

                    for (int i = 0; i < crItem.getCount(); i++) {

                        crItem.moveToPosition(i);

                        formBuilder.append(String.format("%-4s", (i + 1) + ""));
                        // Format widths pad but never truncate. A name longer than its width runs
                        // past 48 columns and the printer wraps it.
                        formBuilder.append(String.format("%-44s", crItem.getString(1)) + "\n");
                        formBuilder.append(String.format("%34s", ""));
                        // The quantity is formatted by MRApplication.decimal, not by currencyNOD.
                        formBuilder.append(String.format("%7s", MRApplication.decimal.format(crItem.getDouble(2))));
                        formBuilder.append(String.format("%7s", crItem.getString(4).trim()) + "\n");
                    }

                    formBuilder.append(seperator);

                    crItem.close();

                    if (dbUtils.K1() == true) {
                        if (crInvoice.getString(4).trim().length() > 0) {
                            formBuilder.append("\n");
                            formBuilder.append("Narration : " + crInvoice.getString(4).trim());
                        }
                    }


                    if (dbUtils.e2() == true) {
                        formBuilder.append("\n");
                        formBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }



                }
                crInvoice.close();
            }

            // Only this point copies the text into forcheck. An exception earlier leaves forcheck
            // untouched.
            forcheck.append(formBuilder);
            formBuilder.delete(0, formBuilder.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints one ledger statement voucher taken from the intent extras. Unlike the other builders
     * it does not clear forcheck, so the text goes after whatever forcheck already holds. With no
     * DATA extra nothing is added, and the method still returns true.
     */
    private boolean creatLSDetailsData() {
        StringBuilder formBuilder = new StringBuilder();
        try {

            Cursor crItem = null, crLedger = null;

            // Both detail queries key on this server id. A missing SERVERID extra queries with 0.
            int pid = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData rowItem = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String LName = getIntent().getStringExtra("LNAME");


            crItem = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(pid)});
            crLedger = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(pid)});

            if (rowItem != null) {

                formBuilder.delete(0, formBuilder.length());
                crCompany.moveToPosition(0);



                formBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                if (crCompany.getString(4).trim().length() > 0) {
                    formBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    formBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    formBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    formBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                }
                String arr = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    arr = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (arr.trim().length() > 0) {
                        arr = arr + "," + crCompany.getString(18).trim();
                    } else {
                        arr = crCompany.getString(18).trim();
                    }
                }
                if (arr.trim().length() > 0) {
                    formBuilder.append(StringUtils.center(arr, 48) + "\n");
                }

                arr = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    arr = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (arr.trim().length() > 0) {
                        arr = arr + "," + crCompany.getString(9).trim();
                    } else {
                        arr = crCompany.getString(9).trim();
                    }
                }
                if (arr.trim().length() > 0) {
                    formBuilder.append(StringUtils.center(arr, 48) + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    formBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                }

                if (crCompany.getString(12).trim().length() > 0) {
                    formBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                }

                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        formBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                }

                formBuilder.append("\n");
                formBuilder.append("LEDGER STATEMENT(" + rowItem.VchTypeMain + ")\n");
                formBuilder.append(seperator);
                formBuilder.append(String.format("%-42s", "VCH.NO : " + rowItem.VchNo) + "\n");
                formBuilder.append(String.format("%-42s", "DATE : " + rowItem.VchDate) + "\n");

                // A missing LNAME extra makes trim() throw. The catch then reports it in tvMessage
                // and returns false.
                if (LName.trim().length() > 0) {
                    formBuilder.append(String.format("%-42s", "Customer : " + LName) + "\n");
                }


                formBuilder.append(seperator);

                // The voucher type is compared by exact, case-sensitive text. Only these three get
                // the ledger Dr/Cr layout; every other type gets the item layout.
                if (rowItem.VchTypeMain.equals("Receipt") || rowItem.VchTypeMain.equals("Payment") || rowItem.VchTypeMain.equals("Journal")) {
                    formBuilder.append(String.format("%-20s", "Ledger"));
                    formBuilder.append(String.format("%14s", "Dr"));
                    formBuilder.append(String.format("%14s", "Cr") + "\n");
                } else {
                    formBuilder.append(String.format("%-48s", "ItemName") + "\n");
                    formBuilder.append(String.format("%-12s", "Qty"));
                    formBuilder.append(String.format("%14s", "RATE"));
                    formBuilder.append(String.format("%8s", "DISC%"));
                    formBuilder.append(String.format("%14s", "TOTAL") + "\n");
                }

                formBuilder.append(seperator);

                double subTotal = 0;

                if (rowItem.VchTypeMain.equals("Receipt") || rowItem.VchTypeMain.equals("Payment") || rowItem.VchTypeMain.equals("Journal")) {
                    for (int j = 0; j < crLedger.getCount(); j++) {

                        crLedger.moveToPosition(j);

                        formBuilder.append(String.format("%-20s", crLedger.getString(0).trim()));
                        // The query returns CrAmount as column 1 and DrAmount as column 2. Reading
                        // 2 before 1 puts Dr under the "Dr" heading.
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(1))) + "\n");

                    }

                    crLedger.close();

                    formBuilder.append(seperator);
                } else {
                    for (int j = 0; j < crItem.getCount(); j++) {

                        crItem.moveToPosition(j);

                        formBuilder.append(String.format("%-48s", crItem.getString(1)) + "\n");
                        // The quantity is a double joined straight to the unit text, so 2 with
                        // "KG" prints "2.0KG", not rounded to currencyNOD.
                        formBuilder.append(String.format("%-12s", crItem.getDouble(2) + crItem.getString(3)));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItem.getDouble(4)) + crItem.getString(5)));
                        // The discount percent also prints in its Java double form, for example
                        // "5.0".
                        formBuilder.append(String.format("%8s", crItem.getDouble(6)));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItem.getDouble(7))) + "\n");

                        // The sub total is the sum of the printed line totals from column 7 only.
                        subTotal = subTotal + (crItem.getDouble(7));

                    }

                    crItem.close();

                    formBuilder.append(seperator);


                    // Widths 20+10+18 = 48, with the colon right-aligned at column 30. The ledger
                    // rows and the total below use the same layout.
                    formBuilder.append(String.format("%-20s", "Sub Total"));
                    formBuilder.append(String.format("%10s", ":"));
                    formBuilder.append(String.format("%18s", String.format("%." + currencyNOD + "f", subTotal)) + "\n");

                    for (int j = 0; j < crLedger.getCount(); j++) {

                        crLedger.moveToPosition(j);

                        formBuilder.append(String.format("%-20s", crLedger.getString(0)));
                        formBuilder.append(String.format("%10s", ":"));
                        // Shows the credit amount, unless it is exactly 0. In that case the debit
                        // amount is shown.
                        formBuilder.append(String.format("%18s", String.format("%." + currencyNOD + "f", (crLedger.getDouble(1) == 0) ? crLedger.getDouble(2) : crLedger.getDouble(1))) + "\n");

                    }

                    formBuilder.append(String.format("%-20s", "Total"));
                    formBuilder.append(String.format("%10s", ":"));
                    // The voucher total follows the same rule: CrAmount unless it is exactly 0,
                    // else DrAmount.
                    formBuilder.append(String.format("%18s", String.format("%." + currencyNOD + "f", (rowItem.CrAmount == 0) ? rowItem.DrAmount : rowItem.CrAmount)) + "\n");

                    crLedger.close();
                }

                if (rowItem.Narration.trim().length() > 0) {
                    formBuilder.append("\n");
                    formBuilder.append("Narration : " + rowItem.Narration.trim() + "\n");
                }
            }
            forcheck.append(formBuilder);
            formBuilder.delete(0, formBuilder.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Prints the ledger statement report for a date range and filter taken from the intent extras.
     * It writes a header, two lines per voucher, then opening, current and closing totals.
     */
    private boolean creatLSReportData() {
        StringBuilder formBuilder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            Cursor crLedger = null, crLedStat = null;

            // A missing FILTER extra is concatenated as the text "null" into the LIKE patterns. An
            // empty filter makes "%%", which matches every non-null VchNo or VchType.
            String FILTR = getIntent().getStringExtra("FILTER");
            String LEDGERNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            // The balances and totals come from the caller, not from the voucher rows printed
            // below.
            double OPENINGBALANCE = getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double CLOSINGBALANCE = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double TOTALCREDIT = getIntent().getDoubleExtra("CRTOTAL", 0);
            double TOTALDEBIT = getIntent().getDoubleExtra("DRTOTAL", 0);

            // Selects the three bound values back as one row. The count check below therefore
            // passes whenever the query succeeds, and this row only gates the header.
            crLedger = db.rawQuery("Select ?,?,?", new String[]{LEDGERNAME, FROMDATE, TODATE});
            // date(VchDate) yields yyyy-mm-dd and is compared as text. FROMDATE and TODATE must
            // use that form for the range to be right. Rows come in VchDate order, so serial
            // numbers follow date order.
            crLedStat = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,"
                    + "PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FROMDATE, TODATE,dbUtils.T(), "%" + FILTR + "%", "%" + FILTR + "%"});
            if (crLedger != null) {
                if (crLedger.getCount() > 0) {
                    formBuilder.delete(0, formBuilder.length());
                    crCompany.moveToPosition(0);
                    crLedger.moveToPosition(0);

                    formBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        formBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }
                    String arr = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        arr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (arr.trim().length() > 0) {
                            arr = arr + "," + crCompany.getString(18).trim();
                        } else {
                            arr = crCompany.getString(18).trim();
                        }
                    }
                    if (arr.trim().length() > 0) {
                        formBuilder.append(StringUtils.center(arr, 48) + "\n");
                    }

                    arr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        arr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (arr.trim().length() > 0) {
                            arr = arr + "," + crCompany.getString(9).trim();
                        } else {
                            arr = crCompany.getString(9).trim();
                        }
                    }
                    if (arr.trim().length() > 0) {
                        formBuilder.append(StringUtils.center(arr, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        formBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            formBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }

                    formBuilder.append("\n");
                    formBuilder.append(StringUtils.center("LEDGER STATEMENT", 48) + "\n");
                    formBuilder.append(seperator);
                    formBuilder.append(String.format("%-48s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");

                    if (LEDGERNAME.trim().length() > 0) {
                        formBuilder.append(String.format("%-48s", "LNAME : " + LEDGERNAME) + "\n");
                    }

                    formBuilder.append(seperator);

                    // Two header lines match the two lines printed per voucher: 4+12+12+20 = 48
                    // and 4+14+14+16 = 48.
                    formBuilder.append(String.format("%-4s", "Sln"));
                    formBuilder.append(String.format("%-12s", "Vch.Date"));
                    formBuilder.append(String.format("%-12s", "Vch.Type"));
                    formBuilder.append(String.format("%-20s", "Vch.No") + "\n");

                    formBuilder.append(String.format("%-4s", ""));
                    formBuilder.append(String.format("%14s", "Dr"));
                    formBuilder.append(String.format("%14s", "Cr"));
                    formBuilder.append(String.format("%16s", "CL.Bal") + "\n");

                    formBuilder.append(seperator);

                    for (int i = 0; i < crLedStat.getCount(); i++) {

                        crLedStat.moveToPosition(i);

                        formBuilder.append(String.format("%-4s", (i + 1) + ""));
                        // Keeps only the text before the first space of VchDate, dropping any time
                        // part.
                        formBuilder.append(String.format("%-12s", crLedStat.getString(4).split(" ")[0]));
                        formBuilder.append(String.format("%-12s", crLedStat.getString(5)));
                        formBuilder.append(String.format("%-20s", crLedStat.getString(6)) + "\n");

                        formBuilder.append(String.format("%-4s", ""));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedStat.getDouble(7))));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedStat.getDouble(8))));
                        // The closing balance column is the stored RunningBalance of each row, not
                        // a sum made here.
                        formBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crLedStat.getDouble(13))) + "\n");

                    }

                    formBuilder.append(seperator);

                    formBuilder.append(String.format("%-20s", "Total"));
                    formBuilder.append(String.format("%14s", "Dr"));
                    formBuilder.append(String.format("%14s", "Cr") + "\n");

                    formBuilder.append(seperator);

                    formBuilder.append(String.format("%-20s", "Opening Balance"));

                    // A negative opening balance goes in the Dr column with its minus sign kept,
                    // for example "-150.00". Zero or positive goes in the Cr column.
                    if (OPENINGBALANCE < 0) {
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", OPENINGBALANCE)));
                        formBuilder.append(String.format("%14s", "") + "\n");
                    } else {
                        formBuilder.append(String.format("%14s", ""));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", OPENINGBALANCE)) + "\n");
                    }

                    formBuilder.append(String.format("%-20s", "Current Total"));
                    formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", TOTALDEBIT)));
                    formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", TOTALCREDIT)) + "\n");


                    formBuilder.append(String.format("%-18s", "Closing Balance"));

                    // A negative closing balance is printed on the left with its sign kept. Zero
                    // or positive is printed in the Cr column.
                    if (CLOSINGBALANCE < 0) {
                        formBuilder.append(String.format("%20s", String.format("%." + currencyNOD + "f", CLOSINGBALANCE)));
                        formBuilder.append(String.format("%14s", "") + "\n");
                    } else {
                        formBuilder.append(String.format("%14s", ""));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", CLOSINGBALANCE)) + "\n");
                    }


                }
                crLedger.close();
            }
            forcheck.append(formBuilder);
            formBuilder.delete(0, formBuilder.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }




}
