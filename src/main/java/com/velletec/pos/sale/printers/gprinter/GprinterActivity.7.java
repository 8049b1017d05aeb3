package com.velletec.pos.sale.printers.gprinter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.printers.gprinter.EscPrinterCommands.EscPrinter;
import com.velletec.pos.sale.printers.gprinter.EscPrinterCommands.EscPrinter.FontType;
import com.velletec.pos.sale.printers.gprinter.EscPrinterCommands.EscPrinter.ToggleState;
import java.util.Calendar;

/**
 * Screen that prints a voucher to an ESC/POS printer through esc. Every fixed-width line it builds
 * is 48 characters wide, e.g. 24+24, 12+36, 16+12+10+10 and 12+6+30.
 */
public class GprinterActivity extends BaseActivity implements View.OnClickListener {

    private ApplicationPermissions permissions;

    private int ID;
    private String Type;
    private boolean isEstimate;
    private TextView tvMessage;
    /**
     * Must be set before creatReceiptData runs, since every printed line goes through it.
     */
    private EscPrinterCommands.EscPrinter esc = null;

    private String seperator = "";
    private Cursor crCompany=null;
    /**
     * Decimal places for every printed amount. With 2, the pattern becomes "%.2f" and 1234.5
     * prints as "1234.50".
     */
    private int currencyNOD = 2;
    private Bitmap logoimg = null;

    // Builds the receipt text for the voucher with _id == ID and sends it to the printer.
    private boolean creatReceiptData() {
        StringBuilder data = new StringBuilder();
        Cursor m=null;
        try {
            // Column order matters because everything below reads by index: 3 amount, 4 party id,
            // 5 name, 6-8 address, 11 GSTIN, 13 mode, 15-18 cheque and bank details, 19 narration,
            // 20 discount, 21 received amount. Mode is the literal 'Cash' for cash receipts and
            // otherwise the Account value. The row must also match the current company id.
            m = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration," +
                            "Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),
                    dbUtils.getCompanyId()});
            if(m!=null) {
                if(m.getCount()>0) {
                    data.delete(0, data.length());
                    // crCompany must already hold at least one row with columns up to index 39. A
                    // null in any column read with trim() throws, which ends up in the catch and
                    // returns false.
                    crCompany.moveToPosition(0);
                    m.moveToPosition(0);
                    esc.setAlignment(EscPrinter.Alignment.CENTER);
                    if(!isEstimate) {
                        // The logo prints only when the setting is on, the bitmap is loaded and a
                        // logo path is stored. A failure while printing the image is swallowed, so
                        // the text header still prints.
                        if(dbUtils.isPrintLogo() && logoimg!=null && dbUtils.getLogoPath().length()>0) {
                            try {
                                esc.printImage(logoimg, logoimg.getWidth(),0);
                            }catch (Exception e){e.printStackTrace();}
                        } else {
                            esc.setMode((byte)1);
                        }
                        esc.setTextStyle(FontType.FONTB, ToggleState.OFF, ToggleState.ON,ToggleState.ON,ToggleState.OFF);
                        esc.printText(crCompany.getString(3));
                        esc.newLine();
                        esc.setTextStyle(FontType.FONTA, ToggleState.OFF, ToggleState.OFF,ToggleState.OFF,ToggleState.OFF);
                        if (crCompany.getString(4).trim().length() > 0) {
                            esc.printText(crCompany.getString(4));
                            esc.newLine();
                        }
                        if(crCompany.getString(5).trim().length()>0) {
                            esc.printText(crCompany.getString(5));
                            esc.newLine();
                        }
                        if(crCompany.getString(6).trim().length()>0) {
                            esc.printText(crCompany.getString(6));
                            esc.newLine();
                        }
                        if(crCompany.getString(7).trim().length()>0) {
                            esc.printText("PIN " + crCompany.getString(7));
                            esc.newLine();
                        }
                        // Joins the two location fields with a comma and skips whichever is blank.
                        // "X" and "Y" give "X,Y", and "" and "Y" give "Y".
                        String state="";
                        if(crCompany.getString(16).trim().length()>0) {
                            state = crCompany.getString(16).trim();
                        }
                        if(crCompany.getString(18).trim().length()>0) {
                            if(state.trim().length()>0) {
                                state = state + "," + crCompany.getString(18).trim();
                            }else{
                                state = crCompany.getString(18).trim();
                            }
                        }
                        if(state.trim().length()>0) {
                            esc.printText(state);
                            esc.newLine();
                        }
                        // The two phone fields are joined the same way as the state line.
                        String mob = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            mob = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (mob.trim().length() > 0) {
                                mob = mob + "," + crCompany.getString(9).trim();
                            } else {
                                mob = crCompany.getString(9).trim();
                            }
                        }
                        if (mob.trim().length() > 0) {
                            esc.printText(mob);
                            esc.newLine();
                        }
                        if (crCompany.getString(10).trim().length() > 0) {
                            esc.printText(crCompany.getString(10));
                            esc.newLine();
                        }
                        if (crCompany.getString(12).trim().length() > 0) {
                            // The same company column is labelled GSTIN or TRN depending on the
                            // gstTax permission. The customer line at 152 follows the same rule.
                            esc.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                            esc.newLine();
                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            esc.printText("EXCISE NO:" + crCompany.getString(39));
                            esc.newLine();
                        }
                    } else {
                        if(dbUtils.getEstimateTitle().length()>0){
                            esc.setTextStyle(FontType.FONTB, ToggleState.OFF, ToggleState.ON,ToggleState.ON,ToggleState.OFF);
                            esc.printText(dbUtils.getEstimateTitle());
                            esc.newLine();
                            esc.setTextStyle(FontType.FONTA, ToggleState.OFF, ToggleState.OFF,ToggleState.OFF,ToggleState.OFF);
                        }
                    }
                    esc.printText("RECEIPT");
                    esc.newLine();
                    data.delete(0, data.length());

                    // Everything from here to the first printText is collected in data, then sent
                    // as one block.
                    esc.setAlignment(EscPrinter.Alignment.LEFT);
                    data.append(seperator);
                    data.append("NO." + m.getString(0) + "\n");
                    data.append(String.format("%-24s", "DATE " + m.getString(1)));
                    data.append(String.format("%24s", "TIME " + m.getString(2)) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-10s", "Customer : "));
                    data.append(m.getString(5) + "\n");
                    if (m.getString(6).trim().length() > 0) {
                        // Extra address lines are indented by ten spaces so they sit under the
                        // customer name.
                        data.append(String.format("%-10s", ""));
                        data.append(m.getString(6) + "\n");
                    }
                    if (m.getString(7).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(m.getString(7) + "\n");
                    }
                    if (m.getString(8).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(m.getString(8) + "\n");
                    }
                    if (m.getString(11).trim().length() > 0) {
                        data.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        data.append(m.getString(11) + "\n");
                    }
                    data.append(seperator);
                    data.append("Received By : " + m.getString(13) + "\n");
                    // Cheque and bank lines appear for any mode other than Cash or UPI, meaning
                    // any account-based receipt.
                    if (!m.getString(13).trim().equals("Cash") && !m.getString(13).trim().equals("UPI")) {
                        data.append(" Cheque No     : " + m.getString(16) + "\n");
                        data.append(" Cheque Date   : " + m.getString(15) + "\n");
                        data.append(" Bank Name     : " + m.getString(17) + "\n");
                        data.append(" Branch Name   : " + m.getString(18) + "\n");
                    }
                    data.append(seperator);
                    data.append(String.format("%-12s", "Amount"));
                    data.append(String.format("%36s", String.format("%." + currencyNOD + "f", m.getDouble(3))) + "\n");
                    // The discount is printed negated, so 50 shows as "-50.00", followed by the
                    // collected amount from column 21. Both are skipped when the discount is zero
                    // or discounts are disabled.
                    if(dbUtils.isDiscountEnabled() && m.getDouble(20)!=0) {
                        data.append(String.format("%-12s", "Discount"));
                        data.append(String.format("%36s", String.format("%."+currencyNOD+"f", (m.getDouble(20)*-1))) + "\n");
                        data.append(String.format("%-12s", "Coll.Amount"));
                        data.append(String.format("%36s", String.format("%." + currencyNOD + "f", m.getDouble(21))) + "\n");
                    }
                    esc.printText(data.toString());
                    data.delete(0, data.length());
                    if (permissions.BWR == 1 && dbUtils.isPrintBillReferences()) {
                        // Bill references are matched only by MID = ID.
                        Cursor c = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId" +
                                " FROM ReceiptDetails WHERE MID=?",
                                new String[]{String.valueOf(ID)});
                        if (c != null) {
                            if (c.getCount() > 0) {
                                data.append("\n" + String.format("%-12s", "References") + "\n");
                                data.append(String.format("%-16s", "Bill-No"));
                                data.append(String.format("%12s", "B-Amt"));
                                data.append(String.format("%10s", "Pending"));
                                data.append(String.format("%10s", "Collection") + "\n");
                                data.append(seperator);
                                for (int i = 0; i < c.getCount(); i++) {
                                    c.moveToPosition(i);
                                    // Negative values print as their absolute value prefixed by
                                    // one resource string, and positive values by the other. Zero
                                    // has no prefix. The prefix counts toward the column width, so
                                    // long values push the next column over.
                                    if(c.getDouble(4) < 0) {
                                        data.append(String.format("%-16s", c.getString(3).trim()));
                                        data.append(String.format("%12s", getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", c.getDouble(4) * -1)));
                                    } else if(c.getDouble(4) > 0){
                                        data.append(String.format("%-16s", c.getString(3).trim()));
                                        data.append(String.format("%12s", getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", c.getDouble(4))));
                                    } else {
                                        data.append(String.format("%-16s", c.getString(3).trim()));
                                        data.append(String.format("%12s", String.format("%." + currencyNOD + "f", c.getDouble(4))));
                                    }
                                    if(c.getDouble(5) < 0) {
                                        data.append(String.format("%10s", getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", c.getDouble(5) * -1)));
                                    } else if(c.getDouble(5) > 0){
                                        data.append(String.format("%10s", getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", c.getDouble(5))));
                                    } else {
                                        data.append(String.format("%10s", String.format("%." + currencyNOD + "f", c.getDouble(5))));
                                    }

                                    if(c.getDouble(6) < 0) {
                                        data.append(String.format("%10s", getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", c.getDouble(6) * -1)) + "\n");
                                    } else if(c.getDouble(6) > 0){
                                        data.append(String.format("%10s", getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", c.getDouble(6))) + "\n");
                                    } else {
                                        data.append(String.format("%10s", String.format("%." + currencyNOD + "f", c.getDouble(6))) + "\n");
                                    }
                                }
                                data.append(seperator);
                                esc.printText(data.toString());
                                data.delete(0, data.length());
                            }
                            c.close();
                        }
                    }

                    if (dbUtils.isPrintBalance()) {
                        esc.newLine();
                        data.append(String.format("%-12s", "Prev.Balance"));
                        data.append(String.format("%6s", ":"));
                        // Both balances are looked up by the party id from column 4 together with
                        // Type and ID.
                        double bal = dbUtils.getPreviousBalance(m.getInt(4), Type, ID);
                        double blnc = dbUtils.getBalance(m.getInt(4), Type, ID);

                        // Here the resource string follows the number instead of prefixing it. A
                        // bal of -150.5 with 2 decimals shows "150.50 " plus that string,
                        // right-aligned in 30 characters.
                        if(bal < 0){
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (bal * -1)) + " " + getResources().getString(2131886906)) + "\n");
                        } else if(bal > 0){
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (bal)) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (bal))) + "\n");
                        }
                        data.append(String.format("%-12s", "Balance"));
                        data.append(String.format("%6s", ":"));
                        if(blnc < 0){
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (blnc * -1)) + " " + getResources().getString(2131886906)) + "\n");
                        } else if(blnc > 0){
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (blnc)) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (blnc))) + "\n");
                        }
                        esc.printText(data.toString());
                        data.delete(0, data.length());
                    }
                    if (dbUtils.isPrintNarration() && m.getString(19).trim().length() > 0) {
                        esc.newLine();
                        esc.printText("Narration : " + m.getString(19).trim());
                    }
                    if (dbUtils.isPrintSignature()) {
                        data.append("\n");
                        // Two 24-character columns, with the receiver's details on the left and
                        // blank issuer fields on the right.
                        data.append(String.format("%-24s", "Recvd By:" + dbUtils.getReceiverName()));
                        data.append(String.format("%-24s", "Issued By:") + "\n");
                        data.append(String.format("%-24s", "Mob:" + dbUtils.getReceiverMobile()));
                        data.append(String.format("%-24s", "Mob:") + "\n");
                        data.append(String.format("%-24s", "SIGN:"));
                        data.append(String.format("%-24s", "SIGN:") + "\n");
                        esc.printText(data.toString());
                        data.delete(0, data.length());
                    }
                    if (dbUtils.isPrintTimestamp()) {
                        esc.newLine();
                        esc.printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                // A null cursor or a missing voucher still returns true, with nothing or only the
                // header setup sent. Only an exception returns false.
                m.close();
                return true;
            }else {
                return true;
            }
        } catch (final Exception eF){
            // The exception text is shown on screen. The cursor m is not closed on this path.
            tvMessage.setText(eF.toString());
            return false;
        }
    }

}
