package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener {

    private TextView tvMessage;


    public static Printer mPrinter = null;


    private boolean isEstimate;
    private String Type;
    private int ID;

    /**
     * Appended as a whole line before other text, so a non-empty value must end with its own
     * newline.
     */
    private String seperator = "";
    private Cursor crCompany = null;

    private ApplicationPermissions permissions;
    /**
     * Spliced into "%.Nf" formats throughout, so it must be zero or more. A negative value makes
     * the format invalid and ends in the catch.
     */
    private int currencyNOD = 2;
    private Bitmap logoimg = null;



    /**
     * Adds the receipt for ID to the shared printer buffer but does not send it. crCompany must
     * already be open with the company row at position 0, and mPrinter must exist, or the call
     * ends in the catch below.
     */
    private boolean creatReceiptData() {
        String method = "";
        StringBuilder textData = new StringBuilder();
        String gst = "TRN ";

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            // Fields are read by index, so the column order here is binding: 3 amount, 4 PartyID,
            // 5 party (MailingName, or Party when it is empty), 11 GSTIN, 13 mode ('Cash' or the
            // account name), 15 to 18 cheque and bank, 19 narration, 20 discount, 21 received
            // amount. The address columns are wrapped in ifnull so the trim checks below see ''
            // rather than NULL.
            method = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?";
            Cursor crReceipt=db.rawQuery(method,new String[]{String.valueOf(ID),dbUtils.T()});
            if (crReceipt != null) {
                if (crReceipt.getCount() > 0) {

                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    crReceipt.moveToPosition(0);

                    if(!isEstimate)
                    {
                        // company header with optional logo
                        mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                        // The logo prints only when D1() is set, a bitmap is loaded and O() is
                        // non-empty.
                        if(dbUtils.D1()&&logoimg!=null&&dbUtils.O().length()>0) {
                            // A failed image add is swallowed so the text of the receipt still
                            // prints.
                            try {
                                // color, mode, halftone, brightness, compress
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(),
                                        1, 0, 0, -2.0, 2);
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }

                        }

                        mPrinter.addTextSize(2,2);
                        mPrinter.addTextStyle(0,0,Printer.TRUE,0);
                        mPrinter.addText(crCompany.getString(3)+ "\n");
                        mPrinter.addTextSize(1,1);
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

                        String contact = "";

                        // Joins columns 16 and 18 with a comma, e.g. "a" and "b" give "a,b". A
                        // single value prints alone, and when both are empty no line is printed.
                        if (crCompany.getString(16).trim().length() > 0) {
                            contact = crCompany.getString(16).trim();
                        }

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (contact.trim().length() > 0) {
                                contact = contact + "," + crCompany.getString(18).trim();
                            } else {
                                contact = crCompany.getString(18).trim();
                            }
                        }

                        if (contact.trim().length() > 0) {
                            textData.append(contact + "\n");
                        }

                        contact = "";
                        // Same joining rule for columns 8 and 9.
                        if (crCompany.getString(8).trim().length() > 0) {
                            contact = crCompany.getString(8).trim();
                        }

                        if (crCompany.getString(9).trim().length() > 0) {
                            if (contact.trim().length() > 0) {
                                contact = contact + "," + crCompany.getString(9).trim();
                            } else {
                                contact = crCompany.getString(9).trim();
                            }
                        }

                        if (contact.trim().length() > 0) {
                            textData.append(contact + "\n");
                        }


                        if (crCompany.getString(10).trim().length() > 0) {
                            textData.append(crCompany.getString(10).trim() + "\n");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            // The label starts as "TRN " and switches to "GSTIN " when gstTax is
                            // 1. The change persists, so the customer tax line at 180 uses the
                            // same label.
                            if (permissions.gstTax == 1)
                                gst = "GSTIN ";
                            textData.append(gst + crCompany.getString(12).trim() + "\n");
                        }
                        textData.append("\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }else
                    {
                        // Estimates skip the company block and print only the w0() heading, and
                        // only when it is non-empty.
                        if(dbUtils.w0().length()>0)
                        {
                            mPrinter.addTextSize(2,2);
                            mPrinter.addTextStyle(0,0,Printer.TRUE,0);
                            mPrinter.addText(dbUtils.w0()+ "\n");

                        }
                    }

                    // Bold set at 71 or 143 stays on through the whole header block and is cleared
                    // only here, so every company line prints bold.
                    mPrinter.addTextStyle(0,0,0,0);
                    textData.append("RECEIPT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append("NO."+crReceipt.getString(0)+"\n");

                    // Layout is 42 columns: 21 left-aligned plus 21 right-aligned, e.g. "DATE
                    // dd-mm-yyyy" at the left and "TIME hh:mm" flush right.
                    textData.append(String.format("%-21s", "DATE " + crReceipt.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crReceipt.getString(2)) + "\n");

                    textData.append(seperator);

                    textData.append(String.format("%-10s", "Customer : "));
                    textData.append(crReceipt.getString(5) + "\n");
                    if (crReceipt.getString(6).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crReceipt.getString(6)+ "\n");
                    }
                    if (crReceipt.getString(7).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crReceipt.getString(7)+ "\n");
                    }
                    if (crReceipt.getString(8).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crReceipt.getString(8)+ "\n");
                    }
                    if (crReceipt.getString(11).trim().length() > 0) {
                        if (permissions.gstTax == 1) {
                            gst = "GSTIN ";
                        }
                        textData.append(String.format("%-10s", gst));
                        textData.append(crReceipt.getString(11) + "\n");

                    }


                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    textData.append("Received By : " + crReceipt.getString(13) + "\n");
                    // Cheque details print for any mode other than exactly "Cash" or "UPI" after
                    // trimming. The match is case-sensitive, and because mode is the account name
                    // unless RMode is 'Cash', "UPI" matches only an account with that exact name.
                    if (!crReceipt.getString(13).trim().equals("Cash") && !crReceipt.getString(13).trim().equals("UPI")) {
                        textData.append(" Cheque No     : " + crReceipt.getString(16) + "\n");
                        textData.append(" Cheque Date   : " + crReceipt.getString(15) + "\n");
                        textData.append(" Bank Name     : " + crReceipt.getString(17) + "\n");
                        textData.append(" Branch Name   : " + crReceipt.getString(18) + "\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // A 12-column label plus a 30-column right-aligned value makes 42. With
                    // currencyNOD 2 the inner format is "%.2f", so 1234.5 prints as 1234.50. A
                    // wider value is not cut; it pushes the line past 42.
                    textData.append(String.format("%-12s", "Amount"));
                    textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(3))) + "\n");

                    if (dbUtils.x() && crReceipt.getDouble(20) != 0) {
                        textData.append(String.format("%-12s", "Discount"));
                        // Discount is shown negated, so 50 prints as -50.00. Both lines appear
                        // only when x() holds and the discount is non-zero.
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(20)*-1)) + "\n");
                        textData.append(String.format("%-12s", "Coll.Amount"));
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(21))) + "\n");
                    }
                    // Bold switched on here is never switched off again, so references, balances,
                    // narration, signature rows and the printed-on line all print bold as well.
                    mPrinter.addTextStyle(0,0,Printer.TRUE,0);
                    mPrinter.addText( textData.toString());
                    textData.delete(0, textData.length());


                    if (permissions.BWR == 1 && dbUtils.n2()) {
                        // Rows are matched on MID alone, with no CompanyId condition.
                        Cursor crTemp=db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                        if(crTemp!=null)
                        {
                            if(crTemp.getCount()>0) {
                                textData.append("\n" + String.format("%-12s", "References") + "\n");
                                // The bill number takes its own full line; the three amounts below
                                // it use 16+13+13 = 42 columns.
                                textData.append(String.format("%-42s", "Bill-No") + "\n");
                                textData.append(String.format("%16s", "B-Amt"));
                                textData.append(String.format("%13s", "Pending"));
                                textData.append(String.format("%13s", "Collection") + "\n");
                                textData.append(seperator);
                                for (int i = 0; i < crTemp.getCount(); i++) {
                                    crTemp.moveToPosition(i);
                                    textData.append(String.format("%-42s", crTemp.getString(3).trim()) + "\n");
                                    // The sign selects the marker: a negative value prints the cr
                                    // string before its absolute value, a positive one the dr
                                    // string, and zero a bare number. E.g. -250 with 2 decimals
                                    // gives the cr text followed by 250.00.
                                    if (crTemp.getDouble(4) < 0) {
                                        textData.append(String.format("%16s", getResources().getString(R.string.cr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(4) * -1)));
                                    } else if (crTemp.getDouble(4) > 0) {
                                        textData.append(String.format("%16s", getResources().getString(R.string.dr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(4))));
                                    } else {
                                        textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTemp.getDouble(4))));
                                    }
                                    if (crTemp.getDouble(5) < 0) {
                                        textData.append(String.format("%13s", getResources().getString(R.string.cr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(5) * -1)));
                                    } else if (crTemp.getDouble(5) > 0) {
                                        textData.append(String.format("%13s", getResources().getString(R.string.dr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(5))));
                                    } else {
                                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crTemp.getDouble(5))));
                                    }
                                    if (crTemp.getDouble(6) < 0) {
                                        textData.append(String.format("%13s", getResources().getString(R.string.cr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(6) * -1)) + "\n");
                                    } else if (crTemp.getDouble(6) > 0) {
                                        textData.append(String.format("%13s", getResources().getString(R.string.dr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(6))) + "\n");
                                    } else {
                                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crTemp.getDouble(6))) + "\n");
                                    }

                                }
                                textData.append(seperator);
                                mPrinter.addText(textData.toString());
                                textData.delete(0, textData.length());
                            }

                            crTemp.close();
                        }


                    }


                    if (dbUtils.R1()) {

                        mPrinter.addFeedLine(2);
                        textData.append(String.format("%-12s", "Prev.Balance"));
                        // Both balance helpers take the party ID from column 4 along with the
                        // current Type and ID.
                        double prevbal=dbUtils.m(crReceipt.getInt(4),Type,ID);
                        double bal=dbUtils.a(crReceipt.getInt(4),Type,ID);

                        // Here the cr/dr marker follows the number after a space, unlike the
                        // prefixed markers in the references table.
                        if (prevbal < 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else if (prevbal > 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal)) + "\n");
                        }

                        textData.append(String.format("%-12s", "Balance"));
                        if (bal < 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", bal * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else if (bal > 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", bal) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", bal)) + "\n");
                        }

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    if (dbUtils.K1() && crReceipt.getString(19).trim().length() > 0) {

                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crReceipt.getString(19).trim());
                    }

                    // Two 21-column halves per row keep the receiver and issuer fields side by
                    // side across 42 columns.
                    if (dbUtils.M2()) {
                        textData.append("\n");
                        textData.append(String.format("%-21s", "Recvd By:" + dbUtils.D2()));
                        textData.append(String.format("%-21s", "Issued By:") + "\n");
                        textData.append(String.format("%-21s", "Mob:" + dbUtils.E2()));
                        textData.append(String.format("%-21s", "Mob:") + "\n");
                        textData.append(String.format("%-21s", "SIGN:"));
                        textData.append(String.format("%-21s", "SIGN:") + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }




                    if (dbUtils.e2()) {

                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }

                crReceipt.close();
            }
            // Returns true even when no receipt row matches; the printer buffer then holds only
            // the centre alignment and one feed line. False comes only from an exception.
            return  true;

        } catch (Exception ex) {
            // The exception text is shown in tvMessage in place of printing.
            tvMessage.setText(ex.toString());
            return false;
        }
    }


}
