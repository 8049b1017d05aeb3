package com.velletec.pos.sale.printers.sewoo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.io.IOException;
import java.util.Calendar;

public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvMessage;
    private escpos.EscPosPrinter printfManager;

    private Cursor crCompany;
    private String seperator;




    private int ID;
    private Bitmap logoimg;
    private int currencyNOD;
    private ApplicationPermissions permissions;


    /**
     * Prints a goods receive note for record ID. Returns the printer's nonzero status, -110 if any
     * step throws, or 0 otherwise.
     */
    private int creatGRNGRVData() {
        // The status is read before anything is built, so a printer reporting a nonzero status
        // gets no output at all.
        printfManager.getStatusDefault();
        if(printfManager.getLastStatus() != 0)
        {
            return printfManager.getLastStatus();
        }
        StringBuilder sb=new StringBuilder();
        try {
            // The party falls back to Party when MailingName is empty. The date and time come from
            // the same VoucherDate value, for example "05-03-2024" and "14:30".
            Cursor crNew=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),dbUtils.T()});
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crNew != null) {
                // When no master row matches ID, nothing is printed and the method still returns
                // 0.
                if (crNew.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // Company fields are read by column index from the first row of crCompany, so
                    // the column order of that cursor must stay fixed.
                    crCompany.moveToPosition(0);
                    crNew.moveToPosition(0);




                    if(dbUtils.D1() && logoimg!=null && dbUtils.O().length()>0)
                    {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            printfManager.printBitmap(logoimg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    // The company name is printed on its own in a separate styled call. The
                    // address block below is collected into sb and printed in one call.
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n", 1, 1, 16);

                    // Each address field gets its own line only when it is not blank. This keeps
                    // empty fields from leaving blank lines.
                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(crCompany.getString(4)  +  "\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(crCompany.getString(5)  +  "\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(crCompany.getString(6)  +  "\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append("PIN "+crCompany.getString(7) + "\n");
                    // Columns 16 and 18 share one line. "A" and "B" give "A,B", either alone
                    // prints without a comma, and both blank drops the line.
                    String strState = "";
                    if(crCompany.getString(16).trim().length()>0)
                        strState=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if(strState.trim().length()>0 )
                            strState += "," + crCompany.getString(18).trim();
                        else
                            strState = crCompany.getString(18).trim();
                    }
                    if(strState.trim().length()>0)
                        sb.append(strState + "\n");
                    // Columns 8 and 9 are joined by the same rule as the state line.
                    String strCountry = "";
                    if(crCompany.getString(8).trim().length()>0)
                        strCountry=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if(strCountry.trim().length()>0 )
                            strCountry += "," + crCompany.getString(9).trim();
                        else
                            strCountry = crCompany.getString(9).trim();
                    }
                    if(strCountry.trim().length()>0)
                        sb.append(strCountry + "\n");
                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()  +  "\n");
                    // The tax number label depends on permissions.gstTax: 1 gives "GSTIN",
                    // anything else gives "TRN".
                    if(crCompany.getString(12).trim().length()>0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()  +  "\n");
                    if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
                        sb.append("EXCISE NO :"+crCompany.getString(39).trim() +  "\n");
                    sb.append("\n");
                    sb.append("GRN/GRV" +  "\n");
                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." +crNew.getString(0) + "\n");
                    // The date is left-padded to 24 and the time right-padded to 24, filling a
                    // 48-column line. %s never truncates, so a longer value widens the line.
                    sb.append(String.format("%-24s", "DATE " + crNew.getString(1)));
                    sb.append(String.format("%24s", "TIME " + crNew.getString(2)) + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crNew.getString(3) + "\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crItems.getCount() + "\n");

                    // The header widths total 4+30+7+7 = 48 columns.
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-30s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%7s", "Unit") + "\n");
                    sb.append(seperator);
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        // Each item takes two lines. The first is the serial number and name (4+44
                        // = 48). The second is 34 blanks plus qty and unit (7+7), so both end at
                        // columns 41 and 48, under the "Qty" and "Unit" headers.
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        sb.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        sb.append(String.format("%34s", ""));
                        // The quantity is formatted with MRApplication.decimal, not currencyNOD.
                        sb.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sb.append(String.format("%7s", crItems.getString(4).trim()) + "\n");

                    }
                    sb.append(seperator);
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                    crItems.close();




                    // The narration line is printed only when the text is not blank.
                    if(dbUtils.K1() && crNew.getString(4).trim().length()>0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText(
                                "Narration" + " : " + crNew.getString(4).trim() + "\n", 0, 0, 0);
                    }
                    if(dbUtils.e2()) {
                        printfManager.feedLines(1);
                        // This prints the current device time, not the voucher time.
                        printfManager.printStyledText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
                    }
                }
                crNew.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            // -110 marks an exception, and the exception text is shown in tvMessage.
            return -110;
        }
        return 0;
    }
    /**
     * Prints a ledger statement from intent extras. SERVERID defaults to 0, DATA holds the
     * voucher, and LNAME holds the customer name. The return codes match creatGRNGRVData.
     */
    private int creatLSDetailsData() {
        printfManager.getStatusDefault();
        if(printfManager.getLastStatus() != 0)
        {
            return printfManager.getLastStatus();
        }
        StringBuilder sb=new StringBuilder();
        try {

            int ServerMID=getIntent().getIntExtra("SERVERID",0);
            LedgerStatementData dartaObject=(LedgerStatementData)getIntent().getSerializableExtra("DATA");
            String LName=getIntent().getStringExtra("LNAME");

            Cursor crNew = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ",
                    new String[]{String.valueOf(ServerMID)});
            Cursor crLedgers = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ",
                    new String[]{String.valueOf(ServerMID)});
            // Without a DATA extra, every section is skipped, and sb is still sent to the printer
            // empty.
            if (dartaObject != null) {
                sb.delete(0, sb.length());
                crCompany.moveToPosition(0);

                if(dbUtils.D1() && logoimg!=null && dbUtils.O().length()>0)
                {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        printfManager.printBitmap(logoimg, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                printfManager.feedLines(1);
                printfManager.printStyledText(crCompany.getString(3)+"\r\n", 1, 1, 16);

                if(crCompany.getString(4).trim().length()>0)
                    sb.append(crCompany.getString(4)  +  "\n");
                if(crCompany.getString(5).trim().length()>0)
                    sb.append(crCompany.getString(5)  +  "\n");
                if(crCompany.getString(6).trim().length()>0)
                    sb.append(crCompany.getString(6)  +  "\n");
                if(crCompany.getString(7).trim().length()>0)
                    sb.append("PIN "+crCompany.getString(7) + "\n");
                String strState = "";
                if(crCompany.getString(16).trim().length()>0)
                    strState=crCompany.getString(16).trim();
                if(crCompany.getString(18).trim().length()>0) {
                    if(strState.trim().length()>0 )
                        strState += "," + crCompany.getString(18).trim();
                    else
                        strState = crCompany.getString(18).trim();
                }
                if(strState.trim().length()>0)
                    sb.append(strState + "\n");
                String strCountry = "";
                if(crCompany.getString(8).trim().length()>0)
                    strCountry=crCompany.getString(8).trim();
                if(crCompany.getString(9).trim().length()>0) {
                    if(strCountry.trim().length()>0 )
                        strCountry += "," + crCompany.getString(9).trim();
                    else
                        strCountry = crCompany.getString(9).trim();
                }
                if(strCountry.trim().length()>0)
                    sb.append(strCountry + "\n");
                if(crCompany.getString(10).trim().length()>0)
                    sb.append(crCompany.getString(10).trim()  +  "\n");
                if(crCompany.getString(12).trim().length()>0)
                    sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()  +  "\n");
                sb.append("\n");

                printfManager.printStyledText(sb.toString(), 1, 0, 0);
                sb.delete(0, sb.length());





                // The title carries the voucher type, for example "LEDGER STATEMENT(Receipt)".
                sb.append("LEDGER STATEMENT(" + dartaObject.VchTypeMain + ")\n");
                printfManager.printStyledText(sb.toString(), 1, 0, 0);
                sb.delete(0, sb.length());


                sb.append(seperator);
                // This layout uses a 42-column width, unlike the 48 columns of the GRN print.
                sb.append(String.format("%-42s", "VCH.NO : " + dartaObject.VchNo)  + "\n");
                sb.append(String.format("%42s", "DATE : " + dartaObject.VchDate)  + "\n");


                if(LName.trim().length()>0)
                    sb.append(String.format("%-42s", "Customer : " + LName)  + "\n");

                sb.append(seperator);


                // The match is exact and case-sensitive. Only these three types get the ledger
                // table, and every other type gets the item table.
                if(dartaObject.VchTypeMain.equals("Receipt") || dartaObject.VchTypeMain.equals("Payment") || dartaObject.VchTypeMain.equals("Journal")) {
                    // The header widths total 14+14+14 = 42 columns.
                    sb.append(String.format("%-14s", "Ledger"));
                    sb.append(String.format("%14s", "Dr"));
                    sb.append(String.format("%14s", "Cr") + "\n");
                } else {
                    sb.append(String.format("%-42s", "ItemName") + "\n");
                    // The item figures line totals 10+12+8+12 = 42 columns, below a full-width
                    // name line.
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%12s", "RATE"));
                    sb.append(String.format("%8s", "DISC%"));
                    sb.append(String.format("%12s", "TOTAL") + "\n");
                }
                sb.append(seperator);
                if(dartaObject.VchTypeMain.equals("Receipt") || dartaObject.VchTypeMain.equals("Payment") || dartaObject.VchTypeMain.equals("Journal")) {
                    for (int i = 0; i < crLedgers.getCount(); i++) {
                        crLedgers.moveToPosition(i);
                        sb.append(String.format("%-14s", crLedgers.getString(0).trim()));
                        // The Dr column takes DrAmount (index 2) and the Cr column takes CrAmount
                        // (index 1), matching the header order. With currencyNOD 2, 1234.5 prints
                        // as "1234.50".
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(2))));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1))) + "\n");
                    }
                    crLedgers.close();
                    sb.append(seperator);
                } else {
                    double subTotal = 0.0;
                    for (int i = 0; i < crNew.getCount(); i++) {
                        crNew.moveToPosition(i);
                        sb.append(String.format("%-42s", crNew.getString(1)) + "\n");
                        // The quantity is the raw double joined to the unit, so 2.0 and "KG" print
                        // as "2.0KG".
                        sb.append(String.format("%10s", crNew.getDouble(2) + crNew.getString(3)));
                        // The rate is rounded to currencyNOD places and followed by RateUnit.
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crNew.getDouble(4)) + crNew.getString(5)));
                        sb.append(String.format("%8s", crNew.getDouble(6)));
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crNew.getDouble(7))) + "\n");
                        // The subtotal is the sum of the unrounded Amount values of the rows
                        // printed above.
                        subTotal += crNew.getDouble(7);
                    }
                    crNew.close();
                    sb.append(seperator);
                    sb.append(String.format("%-20s", "Sub Total"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", subTotal)) + "\n");


                    for (int i = 0; i < crLedgers.getCount(); i++) {
                        crLedgers.moveToPosition(i);
                        sb.append(String.format("%-20s", crLedgers.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // Each ledger shows CrAmount, or DrAmount when CrAmount is zero.
                        sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1) == 0 ? crLedgers.getDouble(2) : crLedgers.getDouble(1))) + "\n");
                    }
                    sb.append(String.format("%-20s", "Total"));
                    sb.append(String.format("%12s", ":"));
                    // The total follows the same rule, using the voucher's own amounts instead of
                    // summing rows.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", dartaObject.CrAmount == 0 ? dartaObject.DrAmount : dartaObject.CrAmount)) + "\n");
                    crLedgers.close();
                }
                if(dartaObject.Narration.trim().length()>0) {
                    sb.append("\n");
                    sb.append("Narration : " + dartaObject.Narration.trim()  + "\n");
                }
            }
            // Anything left in sb, including the table and narration, goes out in this final call.
            printfManager.printStyledText(sb.toString(), 0, 0, 0);
            sb.delete(0, sb.length());


        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return -110;
        }
        return 0;
    }
}
