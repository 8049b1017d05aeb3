package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;

/**
 * Prints a GRN/GRV voucher or a ledger statement on the shared Bluetooth printer. The body uses a
 * 42-column layout at text size 20, and every padded column set below adds up to 42.
 */
public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener {

    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private int ID;
    private ApplicationPermissions permissions;
    private Typeface tf;
    private TextView tvMessage;
    /**
     * Printed between sections. While it stays empty, the sections run together with no divider
     * line.
     */
    private String seperator = "";
    /**
     * Both print methods read row 0 of this cursor by fixed column index and never check it for
     * null. It must be open and hold the company row before either method runs.
     */
    private Cursor crCompany = null;
    /**
     * Digits after the decimal point for money. It is spliced into a format string at run time, so
     * 2 gives "%.2f" and 12.5 prints as "12.50".
     */
    private int currencyNOD = 2;

    /**
     * Returns true when the master query finds no row; nothing is printed in that case. Any
     * exception puts its text in tvMessage and returns false.
     */
    private boolean creatGRNGRVData(){
        StringBuilder strBuilder = new StringBuilder();
        Cursor crItems = null, crMaster = null;
        try {
            crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party " +
                    "ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),dbUtils.T()});

            crItems = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit " +
                    "from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {

                if (crMaster.getCount() > 0) {
                    strBuilder.delete(0,strBuilder.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24f);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3)+"\n", Layout.Alignment.ALIGN_CENTER,paint);
                    mBtp.addText(strBuilder.toString(),Layout.Alignment.ALIGN_CENTER,paint);

                    strBuilder.delete(0,strBuilder.length());
                    // A NULL company column makes trim() throw. The exception is caught below and
                    // the print stops partway.
                    if (crCompany.getString(4).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(4) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        strBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    // Joins the two phone fields with a comma when both are filled. "111" and
                    // "222" give "111,222", and a single value prints alone.
                    String phNo = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        phNo = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (phNo.trim().length() > 0) {
                            phNo = phNo + "," + crCompany.getString(18).trim();
                        } else {
                            phNo = crCompany.getString(18).trim();
                        }
                    }
                    if (phNo.trim().length() > 0){
                        strBuilder.append(phNo + "\n");
                    }

                    phNo = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        phNo = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0){
                        if (phNo.trim().length()>0){
                            phNo = phNo + "," + crCompany.getString(9).trim();
                        }else{
                            phNo = crCompany.getString(9).trim();
                        }
                    }

                    if (phNo.trim().length() > 0){
                        strBuilder.append(phNo + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The same company field is labelled GSTIN when gstTax is 1 and TRN for
                        // any other value.
                        if (permissions.gstTax == 1)
                            strBuilder.append("GSTIN " + crCompany.getString(12).trim() + "\n");
                        else
                            strBuilder.append("TRN " + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS ==1 ){
                        if (crCompany.getString(39).trim().length() > 0) {
                            strBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    strBuilder.append("\n");
                    strBuilder.append("GRN/GRV" + "\n");
                    // From here on the paint is size 20 normal. It is also used for the item table
                    // and the totals.
                    paint.setTextSize(20f);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(strBuilder.toString(),Layout.Alignment.ALIGN_CENTER,paint);

                    strBuilder.delete(0,strBuilder.length());

                    strBuilder.append(seperator);
                    strBuilder.append("NO." + crMaster.getString(0) + "\n");
                    // 21 left-aligned plus 21 right-aligned makes 42 columns. A value longer than
                    // its width is not cut and pushes the line past 42.
                    strBuilder.append(String.format("%-21s","DATE " + crMaster.getString(1)));
                    strBuilder.append(String.format("%21s","TIME " + crMaster.getString(2))+"\n");
                    strBuilder.append(seperator);
                    strBuilder.append("NO." + crMaster.getString(0) + "\n");
                    strBuilder.append(String.format("%-21s","DATE " + crMaster.getString(1)));
                    strBuilder.append(String.format("%21s","TIME " + crMaster.getString(2))+"\n");
                    strBuilder.append(seperator);
                    strBuilder.append(String.format("%-10s","Customer : "));
                    strBuilder.append(crMaster.getString(3) + "\n");
                    strBuilder.append(String.format("%-15s","No Of Items : "));
                    // The item count is the number of detail rows, taken before the loop moves the
                    // cursor.
                    strBuilder.append(crItems.getCount()+"\n");
                    // Header widths are 4+26+7+5 = 42. Each item row below matches them.
                    strBuilder.append(String.format("%-4s","Sln"));
                    strBuilder.append(String.format("%-26s","ItemName"));
                    strBuilder.append(String.format("%7s","Qty"));
                    strBuilder.append(String.format("%5s","Unit") + "\n");
                    strBuilder.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        // An item takes two printed lines. The first holds the serial number (4)
                        // and the name padded to 38. The second holds 30 blanks, so Qty (7) and
                        // Unit (5) fall under their headers at column 30.
                        strBuilder.append(String.format("%-4s", "" + (i + 1)));
                        strBuilder.append(String.format("%-38s",crItems.getString(1)) + "\n");
                        strBuilder.append(String.format("%30s",""));
                        // Prints the Qty column, not eneteredQty.
                        strBuilder.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        strBuilder.append(String.format("%5s",crItems.getString(4).trim()) + "\n");
                    }
                    strBuilder.append(seperator);
                    crItems.close();
                    mBtp.addText(strBuilder.toString(),Layout.Alignment.ALIGN_NORMAL,paint);
                    strBuilder.delete(0,strBuilder.length());
                    // The narration is printed as separate lines after the main block. It appears
                    // only when dbUtils.K1() is true and the narration is not blank.
                    if (dbUtils.K1()){
                        if (crMaster.getString(4).trim().length()>0){
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + crMaster.getString(4).trim());
                        }
                    }
                    // The print-time stamp uses the device clock, not the voucher date.
                    if (dbUtils.e2()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
            return true;
        } catch (Exception e) {
            // The exception text is the only error feedback shown.
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Reads SERVERID (default 0), DATA and LNAME from the launching intent. Returns true without
     * printing when DATA is absent. A missing LNAME or a null VchTypeMain or Narration makes
     * trim() or equals() throw, which is reported through tvMessage.
     */
    private boolean creatLSDetailsData(){
        StringBuilder strBuilder = new StringBuilder();
        Cursor crItems = null, crMaster = null;
        try {
            // This local ID hides the ID field. Both queries here use the intent's SERVERID.
            int ID = getIntent().getIntExtra("SERVERID",0);
            LedgerStatementData LedgerData = (LedgerStatementData)getIntent().getSerializableExtra("DATA");
            String ledgerName =  getIntent().getStringExtra("LNAME");

            crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount," +
                    "ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE " +
                    "ServerMID=? ", new String[]{String.valueOf(ID)});

            crMaster = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE " +
                    "ServerMID=? ", new String[]{String.valueOf(ID)});

            if (LedgerData != null) {

                    strBuilder.delete(0,strBuilder.length());
                    crCompany.moveToPosition(0);

                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24f);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);

                    strBuilder.delete(0, strBuilder.length());
                    if (crCompany.getString(4).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(4) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        strBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    String phNo = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        phNo = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (phNo.trim().length() > 0) {
                            phNo = phNo + "," + crCompany.getString(18).trim();
                        } else {
                            phNo = crCompany.getString(18).trim();
                        }
                    }
                    if (phNo.trim().length() > 0) {
                        strBuilder.append(phNo + "\n");
                    }

                    phNo = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        phNo = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (phNo.trim().length() > 0) {
                            phNo = phNo + "," + crCompany.getString(9).trim();
                        } else {
                            phNo = crCompany.getString(9).trim();
                        }
                    }

                    if (phNo.trim().length() > 0) {
                        strBuilder.append(phNo + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        if (permissions.gstTax == 1)
                            strBuilder.append("GSTIN " + crCompany.getString(12).trim() + "\n");
                        else
                            strBuilder.append("TRN " + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            strBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }


                    strBuilder.append("LEDGER STATEMENT(" + LedgerData.VchTypeMain + ")\n");
                    paint.setTextSize(20f);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);

                    strBuilder.delete(0, strBuilder.length());
                    strBuilder.append(seperator);
                    strBuilder.append(String.format("%-42s", "VCH.NO : " + LedgerData.VchNo) + "\n");
                    strBuilder.append(String.format("%-42s", "DATE : " + LedgerData.VchDate) + "\n");
                    if (ledgerName.trim().length() > 0) {
                        strBuilder.append(String.format("%-42s", "Customer : " + ledgerName) + "\n");
                    }
                    strBuilder.append(seperator);
                    // The match is exact and case-sensitive. Receipt, Payment and Journal print
                    // one ledger row per entry with Dr/Cr columns. Every other type prints the
                    // item table followed by the ledger lines as totals.
                    if (LedgerData.VchTypeMain.equals("Receipt") || LedgerData.VchTypeMain.equals("Payment") || LedgerData.VchTypeMain.equals("Journal")) {
                        strBuilder.append(String.format("%-20s", "Ledger"));
                        // Widths are 20+11+11 = 42.
                        strBuilder.append(String.format("%11s", "Dr"));
                        strBuilder.append(String.format("%11s", "Cr") + "\n");
                    } else {
                        strBuilder.append(String.format("%-42s", "ItemName") + "\n");
                        // The item row's second line uses widths 10+12+8+12 = 42. The name goes
                        // alone on the first line.
                        strBuilder.append(String.format("%-10s", "Qty"));
                        strBuilder.append(String.format("%12s", "RATE"));
                        strBuilder.append(String.format("%8s", "DISC%"));
                        strBuilder.append(String.format("%12s", "TOTAL") + "\n");
                    }
                    strBuilder.append(seperator);

                    if (LedgerData.VchTypeMain.equals("Receipt") || LedgerData.VchTypeMain.equals("Payment") || LedgerData.VchTypeMain.equals("Journal")) {
                        for (int i = 0; i < crMaster.getCount(); i++) {
                            crMaster.moveToPosition(i);
                            strBuilder.append(String.format("%-20s", crMaster.getString(0).trim()));
                            // Column 2 (DrAmount) goes under Dr and column 1 (CrAmount) under Cr,
                            // which is the reverse of their order in the query.
                            strBuilder.append(String.format("%11s", String.format("%." + currencyNOD + "f", crMaster.getDouble(2))));
                            strBuilder.append((String.format("%11s", String.format("%." + currencyNOD + "f", crMaster.getDouble(1)))) + "\n");
                        }
                        crMaster.close();
                        strBuilder.append(seperator);
                    } else {
                        double SubTotal = 0;
                        for (int i = 0; i < crItems.getCount(); i++) {
                            crItems.moveToPosition(i);
                            strBuilder.append(String.format("%-42s", crItems.getString(1)) + "\n");
                            // The quantity is a raw double glued to the unit, so 2 and "KG" print
                            // as "2.0KG". It does not use currencyNOD.
                            strBuilder.append(String.format("%-10s", (crItems.getDouble(2) + crItems.getString(3))));
                            strBuilder.append(String.format("%12s", (String.format("%." + currencyNOD + "f", crItems.getDouble(4))) + crItems.getString(5)));
                            // DiscPer prints through Double.toString, so 5 shows as "5.0".
                            strBuilder.append(String.format("%8s", crItems.getDouble(6)));
                            strBuilder.append((String.format("%12s", String.format("%." + currencyNOD + "f", crItems.getDouble(7)))) + "\n");
                            // The sub total is summed from the printed item amounts. It does not
                            // come from the stored voucher totals.
                            SubTotal += crItems.getDouble(7);
                        }
                        crItems.close();
                        strBuilder.append(seperator);
                        // Widths are 14+10+18 = 42, which right-aligns the amount at the edge.
                        strBuilder.append(String.format("%-14s", "Sub Total"));
                        strBuilder.append(String.format("%10s", ":"));
                        strBuilder.append((String.format("%18s", String.format("%." + currencyNOD + "f", SubTotal))) + "\n");

                        for (int i = 0; i < crMaster.getCount(); i++) {
                            crMaster.moveToPosition(i);
                            strBuilder.append(String.format("%-14s", crMaster.getString(0)));
                            strBuilder.append(String.format("%10s", ":"));
                            // Shows CrAmount unless it is exactly 0, then DrAmount. Cr 0 with Dr
                            // 18.5 prints "18.50" when currencyNOD is 2.
                            strBuilder.append((String.format("%18s", String.format("%." + currencyNOD + "f", crMaster.getDouble(1) == 0 ? crMaster.getDouble(2) : crMaster.getDouble(1)))) + "\n");
                        }
                        strBuilder.append(String.format("%-14s", "Total"));
                        strBuilder.append(String.format("%10s", ":"));
                        // The grand total follows the same Cr-else-Dr rule using the voucher's own
                        // amounts. It is not checked against the sub total.
                        strBuilder.append((String.format("%18s", String.format("%." + currencyNOD + "f", LedgerData.CrAmount == 0 ? LedgerData.DrAmount : LedgerData.CrAmount))) + "\n");

                        crMaster.close();
                    }
                // The narration is added to the same block, so it prints in the body style after
                // the totals.
                if (LedgerData.Narration.trim().length()>0) {
                    strBuilder.append("\n");
                    strBuilder.append("Narration : " + LedgerData.Narration.trim() + "\n");
                }
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    strBuilder.delete(0, strBuilder.length());
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
