package com.velletec.pos.sale.printers.epson;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Builds Epson ePOS2 print commands for receipts into the shared static printer.
 */
public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener, View.OnClickListener {

    private boolean isEstimate;
    private TextView tvMessage;
    private int ID;
    private String Type;
    /**
     * Appended verbatim between sections, so any value given to it needs its own trailing newline.
     */
    private String seperator="";
    private Cursor crCompany=null;
    /**
     * Static, so every instance queues its commands into the same printer object.
     */
    public static Printer mPrinter;
    private ApplicationPermissions permissions;
    private int currencyNOD = 2;

    /**
     * Queues the receipt with this ID, in the current company, as print commands on mPrinter. It
     * returns false only when an exception is thrown. If no receipt row matches, it still returns
     * true, having queued only the centre alignment.
     */
    private boolean creatReceiptData() {
        String method = "";
        String partytype = "TRN ";
        StringBuilder builder = new StringBuilder();

        try {
            mPrinter.addTextAlign(1);
            // Everything below reads columns by position (0 VoucherNo through 21 ReceivedAmt), so
            // adding or reordering a column here shifts every index. Address columns are wrapped
            // in ifnull so the trim() checks further down have a string to work on.
            Cursor crReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                    + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
                    + "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                    + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
                    + "Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,"
                    + "chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            if (crReceipt != null) {
                if (crReceipt.getCount() > 0) {
                    builder.delete(0, builder.length());
                    // crCompany must already hold at least one row. Otherwise the reads below
                    // throw and the method returns false.
                    crCompany.moveToPosition(0);
                    crReceipt.moveToPosition(0);
                    // Estimates replace the whole company block with a single enlarged line,
                    // printed only when it is non-empty.
                    if (!isEstimate) {
                        mPrinter.addTextSize(2, 2);
                        mPrinter.addTextStyle(0, 0, 1, 0);
                        mPrinter.addText(crCompany.getString(3) + "\n");

                        mPrinter.addTextSize(1, 1);
                        if (crCompany.getString(4).trim().length() > 0) {
                            builder.append(crCompany.getString(4) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            builder.append(crCompany.getString(5) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            builder.append(crCompany.getString(6) + "\n");
                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            builder.append("PIN " + crCompany.getString(7) + "\n");
                        }
                        // Joins company columns 16 and 18 with a comma and skips blanks. "A" and
                        // "" gives "A"; "A" and "B" gives "A,B".
                        method = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            method = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (method.trim().length() > 0)
                                method = method + "," + crCompany.getString(18).trim();
                            else
                                method = crCompany.getString(18).trim();
                        }
                        if (method.trim().length() > 0)
                            builder.append(method + "\n");

                        // Same joining for columns 8 and 9.
                        method = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            method = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (method.trim().length() > 0)
                                method = method + "," + crCompany.getString(9).trim();
                            else
                                method = crCompany.getString(9).trim();
                        }
                        if (method.trim().length() > 0)
                            builder.append(method + "\n");

                        method = "";
                        if (crCompany.getString(10).trim().length() > 0)
                            builder.append(crCompany.getString(10).trim() + "\n");

                        // partytype changes to "GSTIN " here and keeps that value for the customer
                        // tax line further down.
                        if (crCompany.getString(12).trim().length() > 0) {
                            if (permissions.gstTax == 1)
                                partytype = "GSTIN ";
                            builder.append(partytype + crCompany.getString(12).trim() + "\n");
                        }
                        builder.append("\n");
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                    } else {
                        if (dbUtils.w0().length() > 0) {
                            mPrinter.addTextSize(2, 2);
                            mPrinter.addTextStyle(0, 0, 1, 0);
                            mPrinter.addText(dbUtils.w0() + "\n");
                        }
                    }
                    // Clears the emphasis set for the header before the title prints.
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    builder.append("RECEIPT\n");
                    mPrinter.addText(builder.toString());
                    builder.delete(0, builder.length());
                    // Only the company header and the RECEIPT title are centred. The body switches
                    // back to alignment 0 from here on.
                    mPrinter.addTextAlign(0);

                    builder.append(seperator);
                    builder.append("NO." + crReceipt.getString(0) + "\n");
                    // The body assumes a 48-column line: 24 for the date on the left plus 24 for
                    // the time on the right. Formatting pads but never cuts, so longer text
                    // overflows the row.
                    builder.append(String.format("%-24s", "DATE " + crReceipt.getString(1)));
                    method = String.format("%24s", "TIME " + crReceipt.getString(2));
                    builder.append(method + "\n");

                    builder.append(seperator);

                    builder.append(String.format("%-10s", "Customer : "));
                    builder.append(crReceipt.getString(5) + "\n");

                    if (crReceipt.getString(6).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crReceipt.getString(6) + "\n");
                    }

                    if (crReceipt.getString(7).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crReceipt.getString(7) + "\n");
                    }

                    if (crReceipt.getString(8).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crReceipt.getString(8) + "\n");
                    }

                    if (crReceipt.getString(11).trim().length() > 0) {
                        if (permissions.gstTax == 1)
                            partytype = "GSTIN ";
                        builder.append(String.format("%-10s", partytype));
                        builder.append(crReceipt.getString(11) + "\n");
                    }

                    builder.append(seperator);
                    mPrinter.addText(builder.toString());
                    builder.delete(0, builder.length());
                    builder.append("Received By : " + crReceipt.getString(13) + "\n");
                    // Mode is 'Cash' for cash receipts and the account name otherwise. Cheque
                    // fields print for every mode except exactly "Cash" or "UPI" after trimming.
                    if (!crReceipt.getString(13).trim().equals("Cash") && !crReceipt.getString(13).trim().equals("UPI")) {
                        builder.append(" Cheque No     : " + crReceipt.getString(16) + "\n");
                        builder.append(" Cheque Date   : " + crReceipt.getString(15) + "\n");
                        builder.append(" Bank Name     : " + crReceipt.getString(17) + "\n");
                        builder.append(" Branch Name   : " + crReceipt.getString(18) + "\n");
                    }
                    builder.append(seperator);
                    mPrinter.addText(builder.toString());
                    builder.delete(0, builder.length());
                    // The label takes 12 columns and the amount 36, right-aligned, which makes 48.
                    builder.append(String.format("%-12s", "Amount"));
                    // currencyNOD sets the decimals of every amount. With 2, 1234.5 prints
                    // "1234.50". With 0, 12.5 rounds half-up to "13".
                    method = String.format("%." + currencyNOD + "f", crReceipt.getDouble(3));
                    builder.append(String.format("%36s", method) + "\n");
                    if (dbUtils.x()) {
                        if (crReceipt.getDouble(20) != 0) {
                            builder.append(String.format("%-12s", "Discount"));
                            // The discount is shown negated, so a stored 50 prints as "-50.00".
                            method = String.format("%." + currencyNOD + "f", crReceipt.getDouble(20) * -1);
                            builder.append(String.format("%36s", method) + "\n");

                            builder.append(String.format("%-12s", "Coll.Amount"));
                            method = String.format("%." + currencyNOD + "f", crReceipt.getDouble(21));
                            builder.append(String.format("%36s", method) + "\n");
                        }
                    }
                    // Amount lines print emphasised.
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(builder.toString());
                    builder.delete(0, builder.length());

                    if (permissions.BWR == 1) {
                        if (dbUtils.n2()) {
                            // Lists the detail rows whose MID equals this receipt's ID.
                            Cursor crReceiptDetail = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                            if (crReceiptDetail != null) {
                                if (crReceiptDetail.getCount() > 0) {
                                    // The references table columns are 16 + 12 + 10 + 10 = 48.
                                    builder.append("\n" + String.format("%-12s", "References") + "\n");
                                    builder.append(String.format("%-16s", "Bill-No"));
                                    builder.append(String.format("%12s", "B-Amt"));
                                    builder.append(String.format("%10s", "Pending"));
                                    builder.append(String.format("%10s", "Collection") + "\n");
                                    builder.append(seperator);
                                    for (int i = 0; i < crReceiptDetail.getCount(); i++) {
                                        crReceiptDetail.moveToPosition(i);
                                        builder.append(String.format("%-16s", crReceiptDetail.getString(3).trim()));
                                        // Negative amounts are printed unsigned with one label, positive ones with the other
                                        if (crReceiptDetail.getDouble(4) < 0) {
                                            method = getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(4) * -1);
                                            builder.append(String.format("%12s", method));
                                        } else if (crReceiptDetail.getDouble(4) > 0) {
                                            method = getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(4));
                                            builder.append(String.format("%12s", method));
                                        } else {
                                            method = String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(4));
                                            builder.append(String.format("%12s", method));
                                        }

                                        // Pending uses the same labelling, in a 10-column field.
                                        if (crReceiptDetail.getDouble(5) < 0) {
                                            method = getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(5) * -1);
                                            builder.append(String.format("%10s", method));
                                        } else if (crReceiptDetail.getDouble(5) > 0) {
                                            method = getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(5));
                                            builder.append(String.format("%10s", method));
                                        } else {
                                            method = String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(5));
                                            builder.append(String.format("%10s", method));
                                        }

                                        // Collection uses the same labelling, and this column ends
                                        // the row.
                                        if (crReceiptDetail.getDouble(6) < 0) {
                                            method = getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(6) * -1);
                                            builder.append(String.format("%10s", method) + "\n");
                                        } else if (crReceiptDetail.getDouble(6) > 0) {
                                            method = getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(6));
                                            builder.append(String.format("%10s", method) + "\n");
                                        } else {
                                            method = String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(6));
                                            builder.append(String.format("%10s", method) + "\n");
                                        }
                                    }
                                    builder.append(seperator);
                                    mPrinter.addText(builder.toString());
                                    builder.delete(0, builder.length());
                                }
                                crReceiptDetail.close();
                            }
                        }
                    }
                    if (dbUtils.R1()) {
                        mPrinter.addFeedLine(2);
                        // The label takes 12 columns, the colon 6 and the value 30, which makes
                        // 48.
                        builder.append(String.format("%-12s", "Prev.Balance"));
                        builder.append(String.format("%6s", ":"));
                        double balance_amount=dbUtils.m(crReceipt.getInt(4), Type, ID);
                        double pending_amount=dbUtils.a(crReceipt.getInt(4), Type, ID);
                        if (balance_amount< 0) {
                            // Here the label follows the amount. In the references table it comes
                            // before it.
                            method = String.format("%." + currencyNOD + "f", balance_amount * -1) + " " + getResources().getString(2131886906);
                            builder.append(String.format("%30s", method) + "\n");
                        } else if (balance_amount > 0) {
                            method = String.format("%." + currencyNOD + "f", balance_amount) + " " + getResources().getString(2131886905);
                            builder.append(String.format("%30s", method) + "\n");
                        } else {
                            method = String.format("%." + currencyNOD + "f", balance_amount);
                            builder.append(String.format("%30s", method) + "\n");
                        }
                        builder.append(String.format("%-12s", "Balance"));
                        builder.append(String.format("%6s", ":"));

                        if (pending_amount < 0) {
                            method = String.format("%." + currencyNOD + "f", pending_amount * -1) + " " + getResources().getString(2131886906);
                            builder.append(String.format("%30s", method) + "\n");
                        } else if (pending_amount > 0) {
                            method = String.format("%." + currencyNOD + "f", pending_amount) + " " + getResources().getString(2131886905);
                            builder.append(String.format("%30s", method) + "\n");
                        } else {
                            method = String.format("%." + currencyNOD + "f", pending_amount);
                            builder.append(String.format("%30s", method) + "\n");
                        }
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                    }
                    if (dbUtils.K1() && crReceipt.getString(19).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crReceipt.getString(19).trim());
                    }
                    if (dbUtils.M2()) {
                        // The leading newline ends the narration line, which is queued without
                        // one.
                        builder.append("\n");
                        // Two 24-column halves hold the receiving side on the left and the issuing
                        // side on the right.
                        builder.append(String.format("%-24s", "Recvd By:" + dbUtils.D2()));
                        builder.append(String.format("%-24s", "Issued By:") + "\n");
                        builder.append(String.format("%-24s", "Mob:" + dbUtils.E2()));
                        builder.append(String.format("%-24s", "Mob:") + "\n");
                        builder.append(String.format("%-24s", "SIGN:"));
                        builder.append(String.format("%-24s", "SIGN:") + "\n");
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        if (dbUtils.e2()) {
                            mPrinter.addFeedLine(1);
                            // Prints the current time in MRApplication.dateFormat, not the voucher
                            // time.
                            mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                        }
                    }
                }
                crReceipt.close();
            }
        } catch (Exception e) {
            // Any failure, whether a cursor read or a printer call, ends here. Commands queued
            // before the failure are not removed from mPrinter.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

}
