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
import java.util.Calendar;

// Activity that prints reports on a 3-inch printer.
public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener{
    private int ID;
    private TextView tvMessage;
    private String seperator="";
    private Cursor crCompany=null;
    private ApplicationPermissions permissions;
    /**
     * One shared printer instance serves every report on this screen.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private Typeface tf;
    /**
     * Decimal places for money fields; quantities use each item's own setting.
     */
    private int currencyNOD=2;
    /**
     * Prints the item stock report for the current company, optionally filtered by name or code.
     * Returns false only when an exception was caught.
     */
    private boolean creatStockItemData(){
        StringBuilder sb=new StringBuilder();
        try {
            Cursor cr;
            Cursor crVal;
            boolean isGodown=getIntent().getBooleanExtra("ISGODOWN",true);
            boolean godownSummary=getIntent().getBooleanExtra("ISGODOWNSUMMARY",true);
            boolean availableStock=getIntent().getBooleanExtra("AVAILABLESTOCK",false);
            String contains = getIntent().getStringExtra("FILTER");
            String clRate="ifnull(im.ClosingRate,0)";
            // With the show-zero-stock setting on and AVAILABLESTOCK false, no quantity filter
            // applies; otherwise only rows with a positive godown closing quantity are kept.
            String where=dbUtils.isShowZeroStock() && ! availableStock ?"":" and ims.CLQty>0 ";
            String stk="ifnull(ims.CLQty,0)";
            if (!isGodown){
                // Otherwise the godown filter above stays in place
                if (!dbUtils.isShowZeroMainStock() || availableStock)
                    where=" and ims.MLSTKQty>0 ";
                // Main-location mode reads MLSTKQty, so column 9 of the row query and the stock in
                // the value total both switch to it.
                stk="ifnull(ims.MLSTKQty,0)";

            }
            if (dbUtils.isValueAtSalesRate()){
                // At sales rate, LocalLed is used when positive, else SalesRate; for example,
                // LocalLed 0 and SalesRate 40 give 40.
                clRate="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }

            // Column positions used below: 2 name, 3 unit, 4 opening, 5 stock in, 6 SQty, 7 SRQty,
            // 8 STOUT, 9 closing stock, 10 DQty, 11 quantity decimals (3 when null) and 12 rate.
            cr = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0)," +
                    "ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+stk+"" +
                    ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+clRate+" FROM ItemMaster im" +
                    " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    +" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+where+"" +
                    "  ORDER BY im.ItemName",new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+contains+"%","%"+contains+"%"});
            // Uses the same joins, parameters and filter as the row query, so the printed total
            // covers exactly the listed items; it returns a single row.
            crVal = MRApplication.db.rawQuery("SELECT SUM("+stk+"*"+clRate+") FROM ItemMaster im" +
                    " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    +" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+where+"" +
                    "  ORDER BY im.ItemName",new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+contains+"%","%"+contains+"%"});

            if (cr != null) {
                // With no matching items nothing is printed, yet the method still reports success.
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // The company header reads row 0 of crCompany at fixed column positions, and
                    // every field shown must be non-null for trim().
                    crCompany.moveToPosition(0);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    mBtp.printText("\n");
                    mBtp.printStyledText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                    mBtp.printStyledText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    String loc = "";
                    // Columns 16 and 18 are joined with a comma and blanks are skipped; for
                    // example, "A" and "B" give "A,B", while only "B" gives "B".
                    if (crCompany.getString(16).trim().length() > 0)
                        loc = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (loc.trim().length() > 0)
                            loc += "," + crCompany.getString(18).trim();
                        else
                            loc = crCompany.getString(18).trim();
                    }
                    if (loc.trim().length() > 0)
                        sb.append(loc + "\n");
                    loc = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        loc = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (loc.trim().length() > 0)
                            loc += "," + crCompany.getString(9).trim();
                        else
                            loc = crCompany.getString(9).trim();
                    }
                    if (loc.trim().length() > 0)
                        sb.append(loc + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    // The tax number label follows the tax mode: GSTIN when gstTax is 1, otherwise
                    // TRN.
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("ITEM REPORT" + "\n");
                    // From here the same paint, at size 20 and normal weight, is reused for the
                    // left-aligned body.
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.printStyledText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append(isGodown ? "Godown : " + dbUtils.getGodown() + "\n" : "Godown : Main Location" + "\n");
                    // Report lines are 42 characters wide. The headers add up to that: 4+30+8, six
                    // fields of 7, and 8+10+10+14.
                    sb.append(String.format("%-42s", "DATE TIME : " + dbUtils.getCurrentDateTime()) + "\n");
                    // FILTER is read without a null check; a null value throws here and is
                    // reported through the catch.
                    if (contains.trim().length()>0)
                        sb.append("Contains : "+ contains + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-30s", "ItemName"));
                    sb.append(String.format("%8s", "Unit") + "\n");
                    // Movement columns appear only for a godown report that is not a summary.
                    // Every other case prints just the right-aligned closing stock.
                    if (isGodown && !godownSummary) {
                        sb.append(String.format("%7s", "O.STK"));
                        sb.append(String.format("%7s", "S.IN"));
                        sb.append(String.format("%7s", "S.OUT"));
                        sb.append(String.format("%7s", "SALES"));
                        sb.append(String.format("%7s", "S.RT"));
                        sb.append(String.format("%7s", "D.STK") + "\n");
                        if (dbUtils.isShowStockValue()) {
                            sb.append(String.format("%8s", ""));
                            sb.append(String.format("%10s", "C.STK"));
                            sb.append(String.format("%10s", "RATE"));
                            sb.append(String.format("%14s", "CL.Value") + "\n");
                        } else
                            sb.append(String.format("%42s", "C.STK") + "\n");

                    }else {
                        sb.append(String.format("%42s", "C.STK") + "\n");
                    }

                    sb.append(seperator);
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        sb.append(String.format("%-4s", (i + 1)+""));
                        sb.append(String.format("%-30s", cr.getString(2)));
                        sb.append(String.format("%8s", cr.getString(3)) + "\n");
                        if (isGodown && !godownSummary) {
                            // Quantity decimals come per item from column 11; a value of 2 builds
                            // "%.2f", so 12.5 prints as 12.50. The width is a minimum, so longer
                            // numbers push the row past 42 characters.
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(4))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(5))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(7))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(6))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(8))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(10))) + "\n");

                            if (dbUtils.isShowStockValue()) {
                                sb.append(String.format("%8s", ""));
                                sb.append(String.format("%10s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(9))));
                                sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", cr.getDouble(12))));
                                // Line value is closing stock times rate, in currency decimals;
                                // for example, 2.5 × 40 prints as 100.00 in a 14-wide field.
                                sb.append(String.format("%14s", String.format("%."+currencyNOD+"f", cr.getDouble(9) * cr.getDouble(12))) + "\n");
                                sb.append(seperator);
                            } else {
                                sb.append(String.format("%42s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(9))) + "\n");
                                sb.append(seperator);
                            }
                        }else {
                            sb.append(String.format("%42s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(9))) + "\n");
                            sb.append(seperator);
                        }
                    }
                    // The total prints whenever the stock value setting is on, including summary
                    // layouts whose rows show no value.
                    if (dbUtils.isShowStockValue()){
                        crVal.moveToPosition(0);
                        sb.append(String.format("%-10s", "Total"));
                        sb.append(String.format("%32s", String.format("%."+currencyNOD+"f", crVal.getDouble(0))) + "\n");
                    }
                    mBtp.printStyledText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                }
                cr.close();

            }

        } catch (Exception e) {
            // Any exception, including a printer failure, ends the report here. Anything already
            // sent to the printer stays printed, and the message shows on screen.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
    /**
     * Prints the stock request with _id equal to ID for the current company. Nothing is printed
     * and true is returned when no such request exists.
     */
    private boolean creatStockRequestData(){
        StringBuilder sb=new StringBuilder();
        try {
            Cursor cr;
            Cursor crItems;
            // Columns: 0 voucher number, 1 date as dd-mm-yyyy, 2 time as HH:MM, 3 source godown, 4
            // narration.
            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                    " where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Detail lines are selected by master id only and printed in the order the query
            // returns them.
            crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails " +
                    " where MID=?",new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    mBtp.printText("\n");
                    mBtp.printStyledText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                    mBtp.printStyledText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    String loc = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        loc = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (loc.trim().length() > 0)
                            loc += "," + crCompany.getString(18).trim();
                        else
                            loc = crCompany.getString(18).trim();
                    }
                    if (loc.trim().length() > 0)
                        sb.append(loc + "\n");
                    loc = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        loc = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (loc.trim().length() > 0)
                            loc += "," + crCompany.getString(9).trim();
                        else
                            loc = crCompany.getString(9).trim();
                    }
                    if (loc.trim().length() > 0)
                        sb.append(loc + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("STOCk REQUEST" + "\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.printStyledText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    sb.append("NO."+cr.getString(0)+ "\n");
                    // Date is left-aligned and time right-aligned in two 21-wide halves of the
                    // 42-character line.
                    sb.append(String.format("%-21s", "DATE "+cr.getString(1)));
                    sb.append(String.format("%21s", "TIME "+cr.getString(2))+"\n");
                    sb.append(seperator);
                    sb.append("NO."+cr.getString(0)+ "\n");
                    sb.append(String.format("%-21s", "DATE "+cr.getString(1)));
                    sb.append(String.format("%21s", "TIME "+cr.getString(2))+"\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(cr.getString(3)+ "\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crItems.getCount()+ "\n");
                    // Header widths 4+26+7+5 total 42. Each item then takes two lines: the name
                    // after the serial number, then 30 blanks so quantity and unit fall under
                    // their headers.
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-26s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit")+"\n");
                    sb.append(seperator);
                    for (int i=0;i<crItems.getCount();i++){
                        crItems.moveToPosition(i);
                        sb.append(String.format("%-4s", (i+1)+""));
                        sb.append(String.format("%-38s", crItems.getString(1))+"\n");
                        sb.append(String.format("%30s",""));
                        sb.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sb.append(String.format("%5s",crItems.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);
                    crItems.close();

                    mBtp.printStyledText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                    // Narration prints after the body, only when the setting is on and the text is
                    // not blank.
                    if (dbUtils.isPrintNarration()){
                        if (cr.getString(4).trim().length()>0){
                            mBtp.printText("\n");
                            mBtp.printText("Narration : "+cr.getString(4).trim());
                        }
                    }
                    // The print timestamp is the device's current time, not the voucher time.
                    if (dbUtils.isPrintPrintTime()) {
                        mBtp.printText("\n");
                        mBtp.printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }
                cr.close();
            }

        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

}
