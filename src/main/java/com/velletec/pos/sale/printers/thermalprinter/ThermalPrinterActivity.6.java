package com.velletec.pos.sale.printers.thermalprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds the text of a 48-column thermal printout for one receipt. Every centred line uses width
 * 48, and every pair of padded fields adds up to 48 (24+24, 12+36, 12+6+30, 16+12+10+10).
 */
public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {

    private StringBuilder forcheck = new StringBuilder();
    private ApplicationPermissions permissions;

    private boolean isEstimate;

    private TextView tvMessage;
    private int ID;
    private String Type, seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;

    /**
     * Returns true and leaves the text in forcheck, or shows the exception in tvMessage and
     * returns false. forcheck is emptied first, so after a failure it stays empty. When the
     * receipt row is missing or the cursor is null, it also stays empty, but the method still
     * returns true.
     */
    private boolean creatReceiptData() {
        String strPo, strOr;
        Cursor cr, cr2;
        StringBuilder receiptData = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // The Mode column is 'Cash' only when RMode is 'Cash'; otherwise it holds the Account
            // name. The cheque block further down depends on this.
            strPo = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?";
            // Both values are bound through placeholders, so only the receipt with this _id inside
            // the current company is read.
            cr = db.rawQuery(strPo, new String[]{String.valueOf(ID), dbUtils.T()});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    receiptData.delete(0, receiptData.length());
                    // crCompany must already be open with at least one row. A null column value
                    // makes trim() throw, and the catch block turns that into a false result.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    if (!isEstimate) {
                        receiptData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                        if (crCompany.getString(4).trim().length() > 0) {
                            receiptData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            receiptData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            receiptData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            receiptData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                        }
                        // Joins two optional company fields with a comma and skips empty ones. For
                        // example, "A" and "B" give "A,B", while "" and "B" give "B".
                        strOr = "";
                        if (crCompany.getString(16).trim().length() > 0) {
                            strOr = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (strOr.trim().length() > 0) {
                                strOr = strOr + "," + crCompany.getString(18).trim();
                            } else {
                                strOr = crCompany.getString(18).trim();
                            }
                        }
                        if (strOr.trim().length() > 0) {
                            receiptData.append(StringUtils.center(strOr, 48) + "\n");
                        }
                        strOr = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            strOr = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (strOr.trim().length() > 0) {
                                strOr = strOr + "," + crCompany.getString(9).trim();
                            } else {
                                strOr = crCompany.getString(9).trim();
                            }
                        }
                        if (strOr.trim().length() > 0) {
                            receiptData.append(StringUtils.center(strOr, 48) + "\n");
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            receiptData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            receiptData.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                        }
                        if(permissions.EXCS==1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                receiptData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                            }
                        }
                        receiptData.append("\n");
                    } else {
                        // When isEstimate is set, the company header is replaced by this single
                        // line, or by nothing if it is empty.
                        if (dbUtils.w0().length() > 0) {
                            receiptData.append(StringUtils.center(dbUtils.w0(), 48) + "\n");
                        }
                    }
                    receiptData.append(StringUtils.center("RECEIPT", 48) + "\n");
                    // seperator is appended as it stands, with no line break of its own.
                    receiptData.append(seperator);
                    receiptData.append("NO." + cr.getString(0) + "\n");
                    receiptData.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    receiptData.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    receiptData.append(seperator);
                    // Address continuation lines below are indented by 10 spaces to sit under the
                    // customer name.
                    receiptData.append(String.format("%-10s", "Customer : "));
                    receiptData.append(cr.getString(5) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        receiptData.append(String.format("%-10s", ""));
                        receiptData.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        receiptData.append(String.format("%-10s", ""));
                        receiptData.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        receiptData.append(String.format("%-10s", ""));
                        receiptData.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        receiptData.append(String.format("%-10s", (permissions.gstTax == 1) ? "GSTIN " : "TRN "));
                        receiptData.append(cr.getString(11) + "\n");
                    }
                    receiptData.append(seperator);
                    receiptData.append("Received By : " + cr.getString(13) + "\n");
                    // Cheque details are printed for every mode other than Cash or UPI, including
                    // any account name taken from the Mode column.
                    if (!cr.getString(13).trim().equals("Cash") && !cr.getString(13).trim().equals("UPI")) {
                        receiptData.append(" Cheque No     : " + cr.getString(16) + "\n");
                        receiptData.append(" Cheque Date   : " + cr.getString(15) + "\n");
                        receiptData.append(" Bank Name     : " + cr.getString(17) + "\n");
                        receiptData.append(" Branch Name   : " + cr.getString(18) + "\n");
                    }
                    receiptData.append(seperator);
                    receiptData.append(String.format("%-12s", "Amount"));
                    // currencyNOD sets the number of decimals. With 2 decimals, 1234.5 becomes
                    // "1234.50", right-aligned in 36 columns. String.format only pads, so a longer
                    // value pushes the line past 48 columns rather than being cut.
                    receiptData.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    if (dbUtils.x()) {
                        if (cr.getDouble(20) != 0) {
                            receiptData.append(String.format("%-12s", "Discount"));
                            // The discount is shown negated, so a stored 50 prints as "-50.00".
                            // Coll.Amt is printed only when the discount is not zero.
                            receiptData.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(20) * -1)) + "\n");
                            receiptData.append(String.format("%-12s", "Coll.Amt"));
                            receiptData.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                        }
                    }
                    if (permissions.BWR == 1 && dbUtils.n2()) {
                        String z = "SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId " +
                                "FROM ReceiptDetails WHERE MID=?";
                        // The detail rows are linked to the receipt through MID, which equals this
                        // receipt's _id.
                        cr2 = db.rawQuery(z, new String[]{String.valueOf(ID)});
                        if (cr2 != null) {
                            if (cr2.getCount() > 0) {
                                receiptData.append("\n" + String.format("%-12s", "References") + "\n");
                                receiptData.append(String.format("%-16s", "Bill-No"));
                                receiptData.append(String.format("%12s", "B-Amt"));
                                receiptData.append(String.format("%10s", "Pending"));
                                receiptData.append(String.format("%10s", "Collection") + "\n");
                                receiptData.append(seperator);
                                // Each amount column prints the sign as one of two resource-string
                                // prefixes instead of a minus sign. A value of -120 with 2
                                // decimals prints the first prefix followed by "120.00", and zero
                                // prints with no prefix.
                                for (int i = 0; i < cr2.getCount(); i++) {
                                    cr2.moveToPosition(i);
                                    receiptData.append(String.format("%-16s", cr2.getString(3).trim()));
                                    if (cr2.getDouble(4) < 0) {
                                        receiptData.append(String.format("%12s", getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", cr2.getDouble(4) * -1)));
                                    } else if (cr2.getDouble(4) > 0) {
                                        receiptData.append(String.format("%12s", getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", cr2.getDouble(4))));
                                    } else {
                                        receiptData.append(String.format("%12s", String.format("%." + currencyNOD + "f", cr2.getDouble(4))));
                                    }
                                    if (cr2.getDouble(5) < 0) {
                                        receiptData.append(String.format("%10s", getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", cr2.getDouble(5) * -1)));
                                    } else if (cr2.getDouble(5) > 0) {
                                        receiptData.append(String.format("%10s", getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", cr2.getDouble(5))));
                                    } else {
                                        receiptData.append(String.format("%10s", String.format("%." + currencyNOD + "f", cr2.getDouble(5))));
                                    }
                                    if (cr2.getDouble(6) < 0) {
                                        receiptData.append(String.format("%10s", getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", cr2.getDouble(6) * -1)) + "\n");
                                    } else if (cr2.getDouble(6) > 0) {
                                        receiptData.append(String.format("%10s", getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", cr2.getDouble(6))) + "\n");
                                    } else {
                                        receiptData.append(String.format("%10s", String.format("%." + currencyNOD + "f", cr2.getDouble(6))) + "\n");
                                    }
                                }
                                receiptData.append(seperator);
                            }
                            cr2.close();
                        }
                    }
                    if (dbUtils.R1()) {
                        double openingBalance, balance;
                        receiptData.append("\n");
                        receiptData.append(String.format("%-12s", "Prev.Balance"));
                        receiptData.append(String.format("%6s", ":"));
                        // Both balances are looked up by the party id from the receipt row,
                        // together with Type and ID.
                        openingBalance = dbUtils.m(cr.getInt(4), Type, ID);
                        balance = dbUtils.a(cr.getInt(4), Type, ID);
                        if (openingBalance < 0) {
                            // Unlike the reference rows, the resource string here follows the
                            // absolute value after a space, right-aligned in 30 columns.
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openingBalance * -1) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (openingBalance > 0) {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openingBalance) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openingBalance)) + "\n");
                        }
                        receiptData.append(String.format("%-12s", "Balance"));
                        receiptData.append(String.format("%6s", ":"));
                        if (balance < 0) {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance * -1) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (balance > 0) {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            receiptData.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance)) + "\n");
                        }
                    }
                    if (dbUtils.K1()) {
                        if (cr.getString(19).trim().length() > 0) {
                            receiptData.append("\n");
                            // No line break follows the narration, so whatever comes next starts
                            // on the same line unless it begins with its own "\n".
                            receiptData.append("Narration : " + cr.getString(19).trim());
                        }
                    }
                    if (dbUtils.M2()) {
                        receiptData.append("\n");
                        receiptData.append(String.format("%-24s", "Recvd By:" + dbUtils.D2()));
                        receiptData.append(String.format("%-24s", "Issued By:") + "\n");
                        receiptData.append(String.format("%-24s", "Mob:" + dbUtils.E2()));
                        receiptData.append(String.format("%-24s", "Mob:") + "\n");
                        receiptData.append(String.format("%-24s", "SIGN:"));
                        receiptData.append(String.format("%-24s", "SIGN:") + "\n");
                    }
                    if (dbUtils.e2()) {
                        receiptData.append("\n");
                        // This uses the device's current time at printing, not the voucher date.
                        receiptData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            // forcheck is filled only at this point, so the caller sees either the complete text
            // or nothing.
            forcheck.append(receiptData);
            receiptData.delete(0, receiptData.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


}
