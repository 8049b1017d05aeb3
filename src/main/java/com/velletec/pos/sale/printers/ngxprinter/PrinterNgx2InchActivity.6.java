package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so every instance of this activity shares this one object.
     */
    public static g2.b_2 mBtp = g2.b_2.INSTANCE;
    private String Type;
    private int ID;
    private boolean isEstimate;
    /**
     * Appended between sections; while empty, no divider rows appear.
     */
    private String seperator="";
    private Typeface tf;
    private TextView tvMessage;
    private ApplicationPermissions permissions;
    /**
     * Decimal places used in every "%.Nf" amount format; defaults to 2.
     */
    private int currencyNOD=2;
    private Cursor crCompany=null;
    /**
     * Builds the physical stock slip for voucher ID of the current company. It returns false with
     * the exception text shown in tvMessage, and returns true without output when no master row
     * matches.
     */
    private boolean creatPhysicalStockData(){
        String a1="";
        StringBuilder buffer = new StringBuilder();
        Cursor crMaster,crDetails;
        int Sln=0;
        try {
            // STRFTIME splits VoucherDate into separate dd-mm-yyyy and HH:MM strings for the DATE
            // and TIME fields.
            crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            crDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",new String[]{String.valueOf(ID)});
            if(crMaster!=null) {
                if (crMaster.getCount() > 0) {
                    buffer.delete(0, buffer.length());
                    // crCompany must already hold a non-empty company row; it starts out null. Any
                    // failure here, including trim() on a NULL column, lands in the catch.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    //TEXT FONT
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    mBtp.q("\n");
                    mBtp.r(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);

                    buffer.delete(0,buffer.length());
                    if(crCompany.getString(4).trim().length()>0)
                        buffer.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        buffer.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        buffer.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        buffer.append("PIN "+crCompany.getString(7)+"\n");
                    a1 = "";
                    // Joins columns 16 and 18 with a comma and skips either one when it is blank,
                    // e.g. "A" and "B" give "A,B", and only "B" gives "B".
                    if(crCompany.getString(16).trim().length()>0)
                        a1 = crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if (a1.trim().length() > 0)
                            a1 = a1 + "," + crCompany.getString(18).trim();
                        else
                            a1 = crCompany.getString(18).trim();
                    }
                    if(a1.trim().length()>0)
                        buffer.append(a1+"\n");
                    a1 = "";
                    // Same comma join for columns 8 and 9.
                    if(crCompany.getString(8).trim().length()>0)
                        a1 = crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if (a1.trim().length() > 0)
                            a1 = a1 + "," + crCompany.getString(9).trim();
                        else
                            a1 = crCompany.getString(9).trim();
                    }
                    if(a1.trim().length()>0)
                        buffer.append(a1+"\n");
                    if(crCompany.getString(10).trim().length()>0)
                        buffer.append(crCompany.getString(10).trim()+"\n");
                    if(crCompany.getString(12).trim().length()>0) {
                        // The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
                        buffer.append((permissions.gstTax==1 ? "GSTIN " : "TRN ") +crCompany.getString(12).trim() + "\n");
                    }
                    // The nested if has no braces. The excise line needs both EXCS equal to 1 and
                    // a non-blank column 39.
                    if(permissions.EXCS==1)
                        if(crCompany.getString(39).trim().length()>0)
                            buffer.append("EXCISE NO: "+crCompany.getString(39).trim() + "\n");
                    buffer.append("\n");
                    buffer.append("PHYSICAL STOCK\n");
                    // The same paint object is reused for every r call, so the size and weight
                    // must change before the address block is passed on at 95.
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    buffer.delete(0, buffer.length());
                    buffer.append(seperator);
                    buffer.append("NO."+crMaster.getString(0)+"\n");
                    // Date is left-aligned in 21 columns and time right-aligned in 21, filling one
                    // 42-character row.
                    buffer.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    buffer.append(String.format("%21s","TIME "+crMaster.getString(2))+"\n");
                    buffer.append(seperator);
                    buffer.append("NO."+crMaster.getString(0)+"\n");
                    buffer.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    buffer.append(String.format("%21s","TIME "+crMaster.getString(2))+"\n");
                    buffer.append(seperator);
                    // The label is padded to 10 columns and the godown name follows directly.
                    buffer.append(String.format("%-10s","Godwon : "));
                    buffer.append(crMaster.getString(3)+"\n");
                    buffer.append(String.format("%-15s","No Of Items : "));
                    // The item count is the number of detail rows, not the sum of quantities.
                    buffer.append(crDetails.getCount()+"\n");
                    buffer.append(String.format("%-4s","Sln"));
                    buffer.append(String.format("%-26s","ItemName"));
                    buffer.append(String.format("%7s","Qty"));
                    buffer.append(String.format("%5s","Unit")+"\n");
                    buffer.append(seperator);
                    // Sln starts at 1 and rises by one per detail row.
                    for(int i=0;i<crDetails.getCount();i++){
                        Sln=Sln+1;
                        crDetails.moveToPosition(i);
                        // Each item takes two 42-character rows: serial number (4) plus name (38),
                        // then 30 spaces plus quantity (7) and unit (5). Widths pad but never
                        // truncate, so a name longer than 38 characters pushes that row past 42.
                        buffer.append(String.format("%-4s","" + Sln)); // SLno
                        buffer.append(String.format("%-38s",crDetails.getString(1))+"\n"); // Item-Name
                        buffer.append(String.format("%30s", ""));
                        buffer.append(String.format("%7s",MRApplication.decimal.format(crDetails.getDouble(2)))); // Qty
                        buffer.append(String.format("%5s",crDetails.getString(4).trim())+"\n");
                    }
                    buffer.append(seperator);
                    crDetails.close();
                    mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    buffer.delete(0, buffer.length());
                    // Narration is printed only when the setting is on and the trimmed text is
                    // non-empty.
                    if(dbUtils.printNarration()) {
                        if (crMaster.getString(4).trim().length() > 0) {
                            mBtp.q("\n");
                            mBtp.q("Narration : "+crMaster.getString(4).trim());
                        }
                    }
                    // The timestamp is the device time at printing, not the voucher time.
                    if(dbUtils.printTimestamp()){
                        mBtp.q("\n");
                        mBtp.q("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }
    /**
     * Builds the receipt slip for voucher ID of the current company. When isEstimate is set, the
     * company header is replaced by the estimate title. It returns false with the exception text
     * in tvMessage on any failure.
     */
    private boolean creatReceiptData(){
        String a1="";
        StringBuilder buffer = new StringBuilder();
        Cursor crMaster, crDetails;
        try {
            crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
                    "PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno," +
                    "Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            if(crMaster!=null) {
                if (crMaster.getCount() > 0) {
                    buffer.delete(0, buffer.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    //TEXT FONT
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    // Estimates skip the company name and address. The title is printed only when
                    // getEstimateTitle() is non-empty.
                    if(!isEstimate) {
                        //Top-Space
                        mBtp.q("\n");
                        mBtp.r(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                        mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                        buffer.delete(0,buffer.length());
                        if (crCompany.getString(4).trim().length() > 0)
                            buffer.append(crCompany.getString(4) + "\n");
                        if (crCompany.getString(5).trim().length() > 0)
                            buffer.append(crCompany.getString(5) + "\n");
                        if (crCompany.getString(6).trim().length() > 0)
                            buffer.append(crCompany.getString(6) + "\n");
                        if (crCompany.getString(7).trim().length() > 0)
                            buffer.append("PIN " + crCompany.getString(7) + "\n");
                        a1 = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            a1 = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (a1.trim().length() > 0)
                                a1 = a1 + "," + crCompany.getString(18).trim();
                            else
                                a1 = crCompany.getString(18).trim();
                        }
                        if (a1.trim().length() > 0)
                            buffer.append(a1 + "\n");
                        a1 = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            a1 = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (a1.trim().length() > 0)
                                a1 = a1 + "," + crCompany.getString(9).trim();
                            else
                                a1 = crCompany.getString(9).trim();
                        }
                        if (a1.trim().length() > 0)
                            buffer.append(a1 + "\n");
                        if (crCompany.getString(10).trim().length() > 0)
                            buffer.append(crCompany.getString(10).trim() + "\n");
                        if (crCompany.getString(12).trim().length() > 0) {
                            buffer.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                        }
                        if (permissions.EXCS == 1)
                            if (crCompany.getString(39).trim().length() > 0) {
                                buffer.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                            }
                    }else {
                        if (dbUtils.getEstimateTitle().length() > 0) {
                            mBtp.q("\n");
                            mBtp.r(dbUtils.getEstimateTitle() + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                            mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                            buffer.delete(0, buffer.length());
                        }
                    }
                    //Receipt-No
                    buffer.append("\n");
                    buffer.append("RECEIPT\n");
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    buffer.delete(0, buffer.length());
                    buffer.append(seperator);
                    buffer.append("NO."+crMaster.getString(0)+"\n");
                    buffer.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    buffer.append(String.format("%21s","TIME "+crMaster.getString(2))+"\n");
                    buffer.append(seperator);
                    // "Customer : " is 11 characters, longer than its 10-column pad, so it is not
                    // cut. The address lines below are indented by 10 spaces.
                    buffer.append(String.format("%-10s","Customer : "));
                    buffer.append(crMaster.getString(5)+"\n");
                    if(crMaster.getString(6).trim().length()>0){
                        buffer.append(String.format("%-10s",""));
                        buffer.append(crMaster.getString(6)+"\n");
                    }
                    if(crMaster.getString(7).trim().length()>0){
                        buffer.append(String.format("%-10s",""));
                        buffer.append(crMaster.getString(7)+"\n");
                    }
                    if(crMaster.getString(8).trim().length()>0){
                        buffer.append(String.format("%-10s",""));
                        buffer.append(crMaster.getString(8)+"\n");
                    }
                    // Reuses the gstTax rule to label the party's tax number.
                    if(crMaster.getString(11).trim().length()>0) {
                        buffer.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        buffer.append(crMaster.getString(11) + "\n");
                    }
                    buffer.append(seperator);
                    buffer.append("Received By : "+crMaster.getString(13)+"\n");
                    // Column 13 holds 'Cash' for cash receipts and the account name otherwise.
                    // Cheque details are added for every mode except "Cash" and "UPI".
                    if (!crMaster.getString(13).trim().equals("Cash") && !crMaster.getString(13).trim().equals("UPI")) {
                        buffer.append(" Cheque No     : "+crMaster.getString(16)+"\n");
                        buffer.append(" Cheque Date   : "+crMaster.getString(15)+"\n");
                        buffer.append(" Bank Name     : "+crMaster.getString(17)+"\n");
                        buffer.append(" Branch Name   : "+crMaster.getString(18)+"\n");
                    }
                    buffer.append(seperator);
                    mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    buffer.delete(0, buffer.length());
                    buffer.append(String.format("%-12s", "Amount"));
                    // currencyNOD sets the decimal places of the format, e.g. 2 turns 1234.5 into
                    // "1234.50", which is then right-aligned in 30 columns after the 12-column
                    // label.
                    buffer.append(String.format("%30s",String.format("%." + currencyNOD + "f", crMaster.getDouble(3)))+"\n");
                    // The discount and collected amount lines appear only when the setting is on
                    // and the discount is non-zero. Coll.Amount comes from ReceivedAmt.
                    if(dbUtils.printReceiptDiscount() && crMaster.getDouble(20)!=0) {
                        buffer.append(String.format("%-12s", "Discount"));
                        // The discount is negated so a stored discount of 50 prints as "-50.00"
                        // beneath the amount.
                        buffer.append(String.format("%30s",String.format("%." + currencyNOD + "f", crMaster.getDouble(20)*-1.0))+"\n");
                        buffer.append(String.format("%-12s", "Coll.Amount"));
                        buffer.append(String.format("%30s",String.format("%." + currencyNOD + "f", crMaster.getDouble(21)))+"\n");
                    }
                    // The paint stays bold from here on. Only the references block resets it to
                    // normal, so the balance block comes out bold whenever no references were
                    // printed.
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    buffer.delete(0, buffer.length());
                    // Bill references need both the BWR permission and the printBillReferences
                    // setting.
                    if (permissions.BWR == 1 && dbUtils.printBillReferences()) {
                        crDetails = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount," +
                                "CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                        if (crDetails != null) {
                            if (crDetails.getCount() > 0) {
                                buffer.append("\n"+String.format("%-12s","References")+"\n");
                                // The bill number gets its own 32-column row, followed by bill
                                // amount (12), pending (10) and collection (10) on the next.
                                buffer.append(String.format("%-32s","Bill-No")+"\n");
                                buffer.append(String.format("%12s","B-Amt"));
                                buffer.append(String.format("%10s","Pending"));
                                buffer.append(String.format("%10s","Collection")+"\n");
                                buffer.append(seperator);
                                for(int i=0;i<crDetails.getCount();i++){

                                    crDetails.moveToPosition(i);
                                    buffer.append(String.format("%-32s",crDetails.getString(3).trim())+"\n");
                                    // Negative amounts print as their absolute value behind the
                                    // sp_AmtDr prefix, positive ones behind sp_AmtCr, and zero
                                    // bare. The prefix counts toward the 12 or 10 column width.
                                    if(crDetails.getDouble(4)<0)
                                        buffer.append(String.format("%12s",getResources().getString(R.string.sp_AmtDr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(4)*-1.0)));
                                    else if(crDetails.getDouble(4)>0)
                                        buffer.append(String.format("%12s",getResources().getString(R.string.sp_AmtCr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(4))));
                                    else
                                        buffer.append(String.format("%12s",String.format("%." + currencyNOD + "f", crDetails.getDouble(4))));
                                    if(crDetails.getDouble(5)<0)
                                        buffer.append(String.format("%10s",getResources().getString(R.string.sp_AmtDr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(5)*-1.0)));
                                    else if(crDetails.getDouble(5)>0)
                                        buffer.append(String.format("%10s",getResources().getString(R.string.sp_AmtCr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(5))));
                                    else
                                        buffer.append(String.format("%10s",String.format("%." + currencyNOD + "f", crDetails.getDouble(5))));
                                    if(crDetails.getDouble(6)<0)
                                        buffer.append(String.format("%10s",getResources().getString(R.string.sp_AmtDr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(6)*-1.0))+"\n");
                                    else if(crDetails.getDouble(6)>0)
                                        buffer.append(String.format("%10s",getResources().getString(R.string.sp_AmtCr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(6)))+"\n");
                                    else
                                        buffer.append(String.format("%10s",String.format("%." + currencyNOD + "f", crDetails.getDouble(6)))+"\n");
                                }
                                buffer.append(seperator);
                                paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                                mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                                buffer.delete(0, buffer.length());
                            }
                            crDetails.close();
                        }
                    }
                    if(dbUtils.printBalance()) {
                        buffer.append("\n");
                        buffer.append(String.format("%-12s", "Prev.Balance"));
                        // Both balances are looked up by the party ID in column 4, together with
                        // Type and ID.
                        double op = dbUtils.getPreviousBalance(crMaster.getInt(4), Type, ID);
                        double cl = dbUtils.getCurrentBalance(crMaster.getInt(4), Type, ID);
                        // The balances follow the same sign rule as the bill references, but the
                        // Dr or Cr text goes after the amount, separated by a space.
                        if (op < 0) {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", op * -1.0) + " " + getResources().getString(R.string.sp_AmtDr)) + "\n");
                        } else if (op > 0) {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", op) + " " + getResources().getString(R.string.sp_AmtCr)) + "\n");
                        } else {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", op)) + "\n");
                        }
                        buffer.append(String.format("%-12s", "Balance"));
                        if (cl < 0) {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", -1 * cl) + " " + getResources().getString(R.string.sp_AmtDr)) + "\n");
                        } else if (cl > 0) {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", cl) + " " + getResources().getString(R.string.sp_AmtCr)) + "\n");
                        } else {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", cl)) + "\n");
                        }
                        mBtp.r(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                        buffer.delete(0, buffer.length());
                    }
                    // Same narration rule, using column 19 of the receipt.
                    if(dbUtils.printNarration()) {
                        if (crMaster.getString(19).trim().length() > 0) {
                            mBtp.q("\n");
                            mBtp.q("Narration : "+crMaster.getString(19).trim());
                        }
                    }
                    if(dbUtils.printSignature()){
                        buffer.append("\n");
                        // Two 21-column signature columns: the receiver's name and mobile on the
                        // left, blank "Issued By" fields on the right.
                        buffer.append(String.format("%-21s", "Revd By:"+dbUtils.getReceiverName()));
                        buffer.append(String.format("%-21s", "Issued By:")+"\n");
                        buffer.append(String.format("%-21s", "Mob:"+dbUtils.getReceiverMobile()));
                        buffer.append(String.format("%-21s", "Mob:")+"\n");
                        buffer.append(String.format("%-21s", "SIGN:"));
                        buffer.append(String.format("%-21s", "SIGN:")+"\n");
                        mBtp.q(buffer.toString());
                        buffer.delete(0, buffer.length());
                    }
                    if(dbUtils.printTimestamp()){
                        mBtp.q("\n");
                        mBtp.q("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }
}
