package com.velletec.pos.sale.printers.tvs;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Prints one receipt voucher, chosen by ID, through PrintfManagers58 on a 32-column layout.
 * Headings are sent straight to the printer, while body lines are collected in a buffer and
 * flushed in blocks.
 */
public class PrinterTVS58Activity extends BaseActivity implements
        View.OnClickListener {
    private PrintfManagers58 printfManager;
    private TextView tvMessage;
    private String Type;
    private int ID = 0;
    private String seperator = "";

    private Cursor crCompany = null;

    private int currencyNOD = 2;
    private Bitmap logoimg = null;
    private boolean isEstimate = false;
    private ApplicationPermissions permissions;
    /**
     * Returns false only when an exception is thrown, after showing it in tvMessage. Printing goes
     * out step by step, so part of the receipt may already be printed by then. When no
     * ReceiptMaster row matches, nothing is printed and the result is still true. crCompany,
     * permissions and printfManager must be set before this is called.
     */
    private boolean creatReceiptData() {
        String sLeft = "";
        String gLabel = "TRN ";
        StringBuilder buffer = new StringBuilder();
        String sQry = "";
        double prevBal = 0.0;
        double balanceAmt = 0.0;
        String sAmt = "";
        Cursor cr = null;
        Cursor mastCursor = null;
        try {

            sQry = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,"
                    + "State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt"
                    + " from ReceiptMaster where _id =? and CompanyId=?";
            // Every column below is read by its position in this SELECT (0 is VoucherNo, 21 is
            // ReceivedAmt), so adding or reordering columns shifts every getString and getDouble
            // index.
            mastCursor = db.rawQuery(sQry, new String[]{String.valueOf(this.ID),dbUtils.T()});


            // An empty result skips all printing but still closes the cursor and returns true.
            if (mastCursor != null) {
                if (mastCursor.getCount() > 0) {
                    buffer.delete(0, buffer.length());
                    // Only the first company row is used. The header reads its columns by fixed
                    // position (3 to 18, and 39).
                    crCompany.moveToPosition(0);
                    mastCursor.moveToPosition(0);
                    // An estimate skips the logo and the whole company block and prints only the
                    // single w0 line in their place.
                    if (isEstimate == false) {
                        if (dbUtils.D1()) {
                            if(logoimg != null){
                                if(dbUtils.O().length() > 0){
                                    try {
                                        // A failed logo print is only logged, so the text of the
                                        // receipt still prints.
                                        printfManager.printBitmap(logoimg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        // Company header lines are centred on a 32-column line
                        int sIndex = 0;
                        sLeft = "";
                        // Left padding is the centre index minus half the text length, using
                        // integer division. For example, a centre index of 16 and a 10-character
                        // name give 16 - 10/2 = 11 spaces.
                        sIndex = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(3));
                        sLeft = sIndex - (crCompany.getString(3).length() / 2) + "";
                        printfManager.printTabSpace(Integer.parseInt(sLeft));
                        printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);

                        if (crCompany.getString(4).trim().length() > 0) {
                            sIndex = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(4));
                            sLeft = sIndex - (crCompany.getString(4).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            sIndex = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(5));
                            sLeft = sIndex - (crCompany.getString(5).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                        }

                        if (crCompany.getString(6).trim().length() > 0) {
                            sIndex = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(6));
                            sLeft = sIndex - (crCompany.getString(6).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            // The "PIN " prefix is part of the centred text, so it counts toward
                            // the padding.
                            sIndex = PrintfManagers58.getTextCenterLeft(32, "PIN " + crCompany.getString(7));
                            sLeft = sIndex - (("PIN " + crCompany.getString(7)).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                        }

                        String address = "";
                        // Columns 16 and 18 are joined with a comma when both have text. If one is
                        // empty, the other stands alone, and if both are empty the line is
                        // skipped.
                        address = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                        if (crCompany.getString(18).trim().length() > 0) {
                            address = (address.trim().length() > 0) ? address + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                        }
                        if (address.trim().length() > 0) {
                            sIndex = PrintfManagers58.getTextCenterLeft(32, address);
                            sLeft = sIndex - (address.length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(address + "\n", 12, true);
                        }

                        address = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                        if (crCompany.getString(9).trim().length() > 0) {
                            address = (address.trim().length() > 0) ? address + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                        }
                        if (address.trim().length() > 0) {
                            sIndex = PrintfManagers58.getTextCenterLeft(32, address);
                            sLeft = sIndex - (address.length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(address + "\n", 12, true);
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            sIndex = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(10));
                            sLeft = sIndex - (crCompany.getString(10).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            // The tax number is labelled "GSTIN " when gstTax is 1 and "TRN "
                            // otherwise. The label is counted in the centring.
                            sIndex = PrintfManagers58.getTextCenterLeft(32, (permissions.gstTax == 1 ?"GSTIN " :gLabel) + crCompany.getString(12));
                            sLeft = sIndex - (((permissions.gstTax == 1 ?"GSTIN " :gLabel) + crCompany.getString(12)).length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size((permissions.gstTax == 1 ?"GSTIN " :gLabel) + crCompany.getString(12) + "\n", 12, true);
                        }

                        // The excise line needs both EXCS == 1 and a non-empty column 39.
                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                sIndex = PrintfManagers58.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39));
                                sLeft = sIndex - (("EXCISE NO:" + crCompany.getString(39)).length() / 2) + "";
                                printfManager.printTabSpace(Integer.parseInt(sLeft));
                                printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                            }
                        }
                        // This newline waits in the buffer and only prints at the flush after the
                        // title, so it lands below "RECEIPT" rather than above it.
                        buffer.append("\n");
                    } else {
                        if (dbUtils.w0().length() > 0) {
                            int  sIndex = PrintfManagers58.getTextCenterLeft(32, dbUtils.w0());
                            sLeft = sIndex - (dbUtils.w0().length() / 2) + "";
                            printfManager.printTabSpace(Integer.parseInt(sLeft));
                            printfManager.printf_bold_size(dbUtils.w0() + "\n", 12, true);
                        }
                    }
                    // The title prints in both estimate and normal modes.
                    int sIndex = PrintfManagers58.getTextCenterLeft(32, "RECEIPT");
                    sLeft = sIndex - ("RECEIPT".length() / 2) + "";
                    printfManager.printTabSpace(Integer.parseInt(sLeft));
                    printfManager.printf_bold_size("RECEIPT" + "\n", 12, true);
                    buffer.append(seperator);


                    buffer.append("NO." + mastCursor.getString(0) + "\n");
                    buffer.append(String.format("%-16s", "DATE " + mastCursor.getString(1)) + "\n");
                    buffer.append(String.format("%-16s", "TIME " + mastCursor.getString(2)) + "\n");
                    buffer.append(seperator);
                    // "Customer : " is 11 characters, so %-10s adds no padding. The address lines
                    // below are indented by 10 spaces, one less than the label.
                    buffer.append(String.format("%-10s", "Customer : "));
                    buffer.append(mastCursor.getString(5) + "\n");
                    if (mastCursor.getString(6).trim().length() > 0) {
                        buffer.append(String.format("%-10s", ""));
                        buffer.append(mastCursor.getString(6) + "\n");
                    }
                    if (mastCursor.getString(7).trim().length() > 0) {
                        buffer.append(String.format("%-10s", ""));
                        buffer.append(mastCursor.getString(7) + "\n");
                    }
                    if (mastCursor.getString(8).trim().length() > 0) {
                        buffer.append(String.format("%-10s", ""));
                        buffer.append(mastCursor.getString(8) + "\n");
                    }
                    if (mastCursor.getString(11).trim().length() > 0) {
                        buffer.append(String.format("%-10s", permissions.gstTax == 1 ?"GSTIN " :gLabel));
                        buffer.append(mastCursor.getString(11) + "\n");
                    }
                    buffer.append(seperator);

                    buffer.append("Received By : " + mastCursor.getString(13) + "\n");
                    // Cheque fields print for every mode except Cash and UPI. They read chqno
                    // (16), chqdate (15), Bankname (17) and Brname (18).
                    if (!mastCursor.getString(13).trim().equals("Cash") && !mastCursor.getString(13).trim().equals("UPI")){
                        buffer.append(" Cheque No     : " + mastCursor.getString(16) + "\n");
                        buffer.append(" Cheque Date   : " + mastCursor.getString(15) + "\n");
                        buffer.append(" Bank Name     : " + mastCursor.getString(17) + "\n");
                        buffer.append(" Branch Name   : " + mastCursor.getString(18) + "\n");
                    }
                    buffer.append(seperator);

                    buffer.append(String.format("%-12s", "Amount"));
                    // 12 label columns plus 20 right-aligned value columns fill the 32-column
                    // line. With currencyNOD 2, 1234.5 prints as "1234.50".
                    buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", mastCursor.getDouble(3))) + "\n");

                    // The discount is printed negated, so a discount of 50 shows as -50.00. The
                    // collected amount then comes from ReceivedAmt.
                    if(dbUtils.x() && mastCursor.getDouble(20) != 0){
                        buffer.append(String.format("%-12s", "Discount"));
                        buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", mastCursor.getDouble(20)*-1)) + "\n");
                        buffer.append(String.format("%-12s", "Coll.Amount"));
                        buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", mastCursor.getDouble(21))) + "\n");
                    }

                    // This flushes everything from the separator through the amounts as plain
                    // text.
                    printfManager.printf_bold_size(buffer.toString(), 0, false);
                    buffer.delete(0, buffer.length());

                    // The references block needs both BWR == 1 and n2(). Its heading prints only
                    // when at least one detail row exists.
                    if(permissions.BWR == 1) {
                        if(dbUtils.n2()){
                            sQry = "SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?";
                            cr = db.rawQuery(sQry, new String[]{String.valueOf(this.ID)});
                            if (cr != null) {
                                if (cr.getCount() > 0) {
                                    buffer.append("\n" + String.format("%-12s", "References") + "\n");
                                    // The value columns are 12 + 10 + 10 = 32 wide, and the bill
                                    // number gets a line of its own above them.
                                    buffer.append(String.format("%-32s", "Bill-No") + "\n");
                                    buffer.append(String.format("%12s", "B-Amt"));
                                    buffer.append(String.format("%10s", "Pending"));
                                    buffer.append(String.format("%10s", "Collection") + "\n");
                                    buffer.append(seperator);

                                    // 2131886906 / 2131886905: credit / debit labels
                                    for (int i = 0; i < cr.getCount(); i++) {
                                        cr.moveToPosition(i);
                                        buffer.append(String.format("%-32s", cr.getString(3).trim()) + "\n");
                                        // A negative amount prints its magnitude after the credit
                                        // label, a positive one prints after the debit label, and
                                        // zero prints bare. For example, -250 becomes the credit
                                        // label followed by "250.00". The label sits in front of
                                        // the number here, while the balance lines below put it
                                        // after a space.
                                        sAmt = cr.getDouble(4)  < 0 ? getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", cr.getDouble(4) * -1) : (cr.getDouble(4) >  0 ? getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", cr.getDouble(4) ) : String.format("%." + currencyNOD + "f", cr.getDouble(4) ));
                                        buffer.append(String.format("%12s", sAmt));
                                        sAmt = cr.getDouble(5)  < 0 ? getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", cr.getDouble(5) * -1) : (cr.getDouble(5) >  0 ? getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", cr.getDouble(5) ) : String.format("%." + currencyNOD + "f", cr.getDouble(5) ));
                                        buffer.append(String.format("%10s", sAmt));
                                        sAmt = cr.getDouble(6)  < 0 ? getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", cr.getDouble(6) * -1) : (cr.getDouble(6) >  0 ? getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", cr.getDouble(6) ) : String.format("%." + currencyNOD + "f", cr.getDouble(6) ));
                                        buffer.append(String.format("%10s", sAmt) + "\n");
                                    }
                                    buffer.append(seperator);
                                    printfManager.printf_bold_size(buffer.toString(), 0, false);
                                    buffer.delete(0, buffer.length());
                                }
                                cr.close();
                            }
                        }

                    }
                    if (dbUtils.R1()) {
                        printfManager.printfWrap(1);

                        // 10 label columns, a 2-column colon and a 20-column value make up the
                        // 32-column line.
                        buffer.append(String.format("%-10s", "Prev.Bal"));
                        buffer.append(String.format("%2s", ":"));
                        // Both balances are looked up by the party id (column 4, read as int)
                        // together with Type and ID.
                        prevBal = dbUtils.m(mastCursor.getInt(4),Type, ID);
                        balanceAmt = dbUtils.a(mastCursor.getInt(4),Type, ID);
                        // Same sign rule as the reference rows: a negative balance prints its
                        // magnitude with the credit label, a positive one with the debit label,
                        // and zero with no label.
                        if (prevBal < 0) {

                            buffer.append(
                                    String.format(
                                            "%20s",
                                            String.format(
                                                    "%." + currencyNOD
                                                            + "f",
                                                    prevBal * -1)
                                                    + " "
                                                    + getResources().getString(2131886906)) + "\n");
                        } else if (prevBal > 0) {
                            buffer.append(
                                    String.format(
                                            "%20s",
                                            String.format(
                                                    "%." + currencyNOD
                                                            + "f",
                                                    prevBal)
                                                    + " "
                                                    + getResources().getString(2131886905)) + "\n");
                        } else {

                            buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", prevBal)) + "\n");
                        }

                        buffer.append(String.format("%-10s", "Balance"));
                        buffer.append(String.format("%2s", ":"));
                        if (balanceAmt < 0) {

                            buffer.append(
                                    String.format(
                                            "%20s",
                                            String.format(
                                                    "%." + currencyNOD
                                                            + "f",
                                                    balanceAmt * -1)
                                                    + " "
                                                    + getResources().getString(2131886906)) + "\n");
                        } else if (balanceAmt > 0) {
                            buffer.append(
                                    String.format(
                                            "%20s",
                                            String.format(
                                                    "%." + currencyNOD
                                                            + "f",
                                                    balanceAmt)
                                                    + " "
                                                    + getResources().getString(2131886905)) + "\n");
                        } else {

                            buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", balanceAmt)) + "\n");
                        }

                        // The balance lines print at size 14, larger than the size 0 used for the
                        // body above.
                        printfManager.printf_bold_size(buffer.toString(), 14, false);
                        buffer.delete(0, buffer.length());
                    }

                    if (dbUtils.K1()) {
                        // Narration prints only when K1() is on and the trimmed text is not empty.
                        if(mastCursor.getString(19).trim().length() > 0) {
                            printfManager.printf_bold_size("\n", 14, false);
                            printfManager.printf_bold_size("Narration : " + mastCursor.getString(19).trim() + "\n", 14, false);
                        }
                    }

                    if(dbUtils.M2()){
                        printfManager.printfWrap(1);
                        // Two 16-column halves sit side by side to fill 32 columns. A value longer
                        // than 16 characters pushes the right half along instead of being cut.
                        buffer.append(String.format("%-16s","Rcvd.By:" + dbUtils.D2()));
                        buffer.append(String.format("%-16s","Issued By:") + "\n");
                        buffer.append(String.format("%-16s","Mob:" + dbUtils.E2()));
                        buffer.append(String.format("%-16s","Mob:") + "\n");
                        buffer.append(String.format("%-16s","SIGN:") );
                        buffer.append(String.format("%-16s","SIGN:") + "\n");
                        printfManager.printf_bold_size(buffer.toString(), 14, false);
                        buffer.delete(0, buffer.length());
                    }
                    if(dbUtils.e2()){
                        printfManager.printfWrap(1);
                        // The time shown is when the receipt is printed, not the voucher date.
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);
                    }
                }
                mastCursor.close();
            }
        } catch (Exception e) {
            // This also catches a null column value that reaches trim() and a missing crCompany
            // row, since both throw here.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
}
