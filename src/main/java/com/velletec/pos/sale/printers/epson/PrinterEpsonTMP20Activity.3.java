package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;

public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener {
    private TextView tvMessage;
    private int ID = 0;
    public static Printer mPrinter;
    private String seperator = "";
    private int currencyNOD = 2;
    private Cursor crCompany = null;
    private ApplicationPermissions permissions;
    private Bitmap logoimg=null;
/**
 * Queues a goods receive note for record ID and company T() into mPrinter's buffer; nothing is
 * sent here. Returns false after any exception, with the message shown in tvMessage.
 */
private boolean creatGRNGRVData() {
    StringBuilder textData = new StringBuilder();
    try {

        mPrinter.addTextAlign(Printer.ALIGN_CENTER);
        // The master row is filtered by company, but the detail rows are matched by MID alone.
        Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
        Cursor crItem = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});


        if (crMaster != null) {
            if (crMaster.getCount() > 0) {
                textData.delete(0, textData.length());
                // Company fields are read by fixed column index (3 to 18, and 39), so this depends
                // on the company cursor's column order. It also assumes the cursor holds at least
                // one row.
                crCompany.moveToPosition(0);
                crMaster.moveToPosition(0);

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                // The logo needs the D1 flag, a loaded bitmap and a non-empty O(). An image
                // failure is swallowed so the text receipt still prints.
                if (dbUtils.D1() && logoimg != null && dbUtils.O().length()> 0) {
                    try {
                        mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                // The company name prints double width and height in bold; size goes back to 1x1
                // before the address lines.
                mPrinter.addTextSize(2, 2);
                mPrinter.addTextStyle(0, 0, Printer.TRUE,  0);
                mPrinter.addText(crCompany.getString(3) + "\n");
                mPrinter.addTextSize(1, 1);
                // getString(...).trim() on a null column throws; the outer catch then reports it
                // in tvMessage and the whole method returns false.
                if (crCompany.getString(4).trim().length() > 0) {
                    textData.append(crCompany.getString(4) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    textData.append(crCompany.getString(5) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    textData.append(crCompany.getString(6) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    textData.append("PIN " + crCompany.getString(7) + "\n");
                }

                // Fields 16 and 18 are joined with a comma, e.g. "A" and "B" give "A,B". Either
                // one alone prints without a comma, and if both are blank the line is omitted.
                String csZipCP = "";

                if (crCompany.getString(16).trim().length() > 0) {
                    csZipCP = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (csZipCP.trim().length() > 0) {
                        csZipCP = csZipCP + "," + crCompany.getString(18).trim();
                    } else {
                        csZipCP = crCompany.getString(18).trim();
                    }

                }
                if (csZipCP.trim().length() > 0) {
                    textData.append(csZipCP + "\n");
                }
                // Fields 8 and 9 are joined the same way as the line above.
                String csLinesCP = "";

                if (crCompany.getString(8).trim().length() > 0) {
                    csLinesCP = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (csLinesCP.trim().length() > 0) {
                        csLinesCP = csLinesCP + "," + crCompany.getString(9).trim();
                    } else {
                        csLinesCP = crCompany.getString(9).trim();
                    }
                }
                if (csLinesCP.trim().length() > 0) {
                    textData.append(csLinesCP + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    textData.append(crCompany.getString(10).trim() + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {

                    textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                }

                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                    textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                }
                textData.append("\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                // Bold is turned off before the document title.
                mPrinter.addTextStyle(0, 0, Printer.FALSE,  0);
                textData.append("GRN/GRV" + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_LEFT);


                // The layout assumes 42 columns: date 21 plus time 21. Format widths pad but never
                // truncate, so longer values push past 42 and wrap on paper.
                textData.append(seperator);
                textData.append("NO." + crMaster.getString(0) + "\n");
                textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                textData.append(String.format("%21s", "TIME " + crMaster.getString(2))+ "\n");

                textData.append(seperator);
                // "Customer : " is 11 characters, longer than the width of 10, so no padding is
                // added.
                textData.append(String.format("%-10s", "Customer : "));
                textData.append(crMaster.getString(3) + "\n");

                textData.append(String.format("%-15s", "No Of Items : "));
                textData.append(crItem.getCount() + "\n");

                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextStyle(0, 0, Printer.TRUE, 0);
                mPrinter.addTextSize(1, 1);
                // Header widths are 4+26+7+5 = 42. Item rows follow below: a 4-column number plus
                // a 38-column name, then 30 blanks, 7 for qty and 5 for unit.
                textData.append(String.format("%-4s", "Sln") );
                textData.append(String.format("%-26s", "ItemName"));
                textData.append(String.format("%7s", "Qty"));
                textData.append(String.format("%5s", "Unit")+"\n");


                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextStyle(0, 0, Printer.FALSE,  0);
                mPrinter.addTextSize(1, 1);
                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                for (int i = 0; i < crItem.getCount(); i++) {
                    crItem.moveToPosition(i);
                    textData.append(String.format("%-4s", (i + 1) + ""));
                    textData.append(String.format("%-38s", crItem.getString(1))+"\n");
                    textData.append(String.format("%30s", ""));
                    textData.append(String.format("%7s", MRApplication.decimal.format(crItem.getDouble(2))));
                    textData.append(String.format("%5s", crItem.getString(4).trim())+"\n");

                }

                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                crItem.close();
                // Narration prints only when K1() is on and the text is not blank.
                if (dbUtils.K1() && crMaster.getString(4).trim().length() > 0) {
                    mPrinter.addFeedLine(1);
                    mPrinter.addText("Narration : " + crMaster.getString(4).trim());
                }
                // The print timestamp is added only when e2() is on.
                if (dbUtils.e2()) {
                    mPrinter.addFeedLine(1);
                    mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                }
            }
            crMaster.close();
        }
        // Also returns true when no master row matches; then only the alignment command has been
        // queued.
        return true;
    } catch (Exception e) {
        tvMessage.setText(e.toString());
        return false;
    }
}

/**
 * Queues a ledger statement built from the intent extras SERVERID (default 0), DATA and LNAME. If
 * DATA is missing nothing is queued, yet the method still returns true. A missing LNAME throws at
 * the customer check and returns false.
 */
private boolean creatLSDetailsData() {
        StringBuilder textData = new StringBuilder();
        try {

            int ServerID = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData ledData = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String ledName = getIntent().getStringExtra("LNAME");
            Cursor crLSData = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(ServerID)});
        Cursor crLLData = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(ServerID)});

            if (ledData != null) {
                textData.delete(0, textData.length());
                crCompany.moveToPosition(0);

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                if (dbUtils.D1() && logoimg != null && dbUtils.O().length()> 0) {
                    try {
                        mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                mPrinter.addTextSize(2, 2);
                mPrinter.addTextStyle(0, 0, Printer.TRUE,  0);
                mPrinter.addText(crCompany.getString(3) + "\n");
                mPrinter.addTextSize(1, 1);
                if (crCompany.getString(4).trim().length() > 0) {
                    textData.append(crCompany.getString(4) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    textData.append(crCompany.getString(5) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    textData.append(crCompany.getString(6) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    textData.append("PIN " + crCompany.getString(7) + "\n");
                }

                String csZipCP = "";

                if (crCompany.getString(16).trim().length() > 0) {
                    csZipCP = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (csZipCP.trim().length() > 0) {
                        csZipCP = csZipCP + "," + crCompany.getString(18).trim();
                    } else {
                        csZipCP = crCompany.getString(18).trim();
                    }

                }
                if (csZipCP.trim().length() > 0) {
                    textData.append(csZipCP + "\n");
                }
                String csLinesCP = "";

                if (crCompany.getString(8).trim().length() > 0) {
                    csLinesCP = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (csLinesCP.trim().length() > 0) {
                        csLinesCP = csLinesCP + "," + crCompany.getString(9).trim();
                    } else {
                        csLinesCP = crCompany.getString(9).trim();
                    }
                }
                if (csLinesCP.trim().length() > 0) {
                    textData.append(csLinesCP + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    textData.append(crCompany.getString(10).trim() + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {

                    textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                }

                textData.append("\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                mPrinter.addTextStyle(0, 0, Printer.FALSE,  0);
                // The title carries the voucher type, e.g. "LEDGER STATEMENT(Sales)".
                textData.append("LEDGER STATEMENT(" + ledData.VchTypeMain + ")" + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_LEFT);


                textData.append(seperator);
                textData.append(String.format("%-42s", "VCH.NO : " + ledData.VchNo) + "\n");
                textData.append(String.format("%-42s", "DATE : " +  ledData.VchDate ));
                textData.append("\n");
                if (ledName.trim().length() > 0) {
                    textData.append(String.format("%-42s", "Customer : " +  ledName ));

                    textData.append("\n");
                }

                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());


                // Only "Receipt", "Payment" and "Journal" (exact, case-sensitive match) get the
                // ledger Dr/Cr layout; every other voucher type gets the item layout. The same
                // test is repeated below, so both conditions must be changed together.
                if ((!ledData.VchTypeMain.equals("Receipt"))
                        && (!ledData.VchTypeMain.equals("Payment"))
                        && (!ledData.VchTypeMain.equals("Journal"))) {
                    // Item header widths are 10+12+8+12 = 42.
                    textData.append(String.format("%-42s", "ItemName") + "\n");
                    textData.append(String.format("%-10s", "Qty"));
                    textData.append(String.format("%12s", "RATE" ));
                    textData.append(String.format("%8s", "DISC%"));
                    textData.append(String.format("%12s", "TOTAL")+"\n");

                } else {
                    // Ledger header widths are 20+11+11 = 42.
                    textData.append(String.format("%-20s", "Ledger"));
                    textData.append(String.format("%11s", "Dr"));
                    textData.append(String.format("%11s", "Cr")+"\n");

                }
                textData.append(seperator);

                if ((!ledData.VchTypeMain.equals("Receipt"))
                        && (!ledData.VchTypeMain.equals("Payment"))
                        && (!ledData.VchTypeMain.equals("Journal"))) {


                    double amt = 0;
                    for (int i = 0; i < crLSData.getCount(); i++) {
                        crLSData.moveToPosition(i);
                        textData.append(String.format("%-42s", crLSData.getString(1))+"\n");
                        // Qty uses the default double text, not currencyNOD, so 2 with unit "Nos"
                        // prints "2.0Nos".
                        textData.append(String.format("%-10s", (crLSData.getDouble(2) + crLSData.getString(3))));
                        // The format pattern is built at runtime; with currencyNOD 2 it becomes
                        // "%.2f", so 12.5 prints "12.50", followed by the rate unit.
                        textData.append(String.format("%12s", (String.format("%."+currencyNOD+"f", crLSData.getDouble(4)) + crLSData.getString(5))));
                        // The discount is also printed as a raw double, e.g. 5.0.
                        textData.append(String.format("%8s", (crLSData.getDouble(6))));
                        textData.append(String.format("%12s", (String.format("%."+currencyNOD+"f", crLSData.getDouble(7))))+"\n");
                        // Sums the Amount column only; this is what Sub Total prints.
                        amt = amt + crLSData.getDouble(7);
                    }
                    crLSData.close();
                    textData.append(seperator);
                    // Total rows use 14+10+18 = 42, with the amount right-aligned.
                    textData.append(String.format("%-14s", "Sub Total"));
                    textData.append(String.format("%10s", ":"));
                    textData.append(String.format("%18s", (String.format("%."+currencyNOD+"f", amt)))+"\n");
                    for (int i = 0; i < crLLData.getCount(); i++) {
                        crLLData.moveToPosition(i);
                        textData.append(String.format("%-14s", (crLLData.getString(0))));
                        textData.append(String.format("%10s", (":")));
                        // Each ledger line shows the credit amount unless it is zero, then the
                        // debit. A row with both zero prints 0.00.
                        textData.append(String.format("%18s", (String.format("%."+currencyNOD+"f", ((crLLData.getDouble(1) == 0) ? crLLData.getDouble(2) : crLLData.getDouble(1))))) +"\n");

                    }

                    textData.append(String.format("%-14s", "Total"));
                    textData.append(String.format("%10s", ":"));
                    // The total comes from ledData, not from the summed rows, so it can differ
                    // from Sub Total plus the ledger lines.
                    textData.append(String.format("%18s", (String.format("%."+currencyNOD+"f", ((ledData.CrAmount == 0) ? ledData.DrAmount : ledData.CrAmount))))+"\n");


                    crLLData.close();


                } else {

                    for (int i = 0; i < crLLData.getCount(); i++) {
                        crLLData.moveToPosition(i);
                        textData.append(String.format("%-20s", (crLLData.getString(0).trim())));
                        // Column 2 is DrAmount and column 1 is CrAmount in the query, so Dr prints
                        // before Cr here.
                        textData.append(String.format("%11s", (String.format("%."+currencyNOD+"f", (crLLData.getDouble(2))))));
                        textData.append(String.format("%11s", (String.format("%."+currencyNOD+"f", crLLData.getDouble(1)))) +"\n");

                    }
                    crLLData.close();


                    textData.append(seperator);

                }

            // Narration is added under both layouts; a null Narration throws here.
            if (ledData.Narration.trim().length() > 0) {
                textData.append("\n");
                textData.append("Narration : " + ledData.Narration.trim()+"\n");
            }
            // Everything still buffered, including the narration, goes out in a single addText.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
