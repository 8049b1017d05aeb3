package com.velletec.pos.sale.printers.sunmi;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds the plain-text body of a receipt voucher for a 48-character-wide print line. The result
 * is left in forcheck.
 */
public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener
{
    private TextView tvMessage;
    /**
     * seperator is appended as-is between sections, with text following it directly. A non-empty
     * value must therefore end with its own line break.
     */
    private String Type, seperator = "";
    /**
     * currencyNOD is pasted into each "%.Nf" pattern below. With the default 2, 1234.5 prints as
     * "1234.50".
     */
    private int ID, currencyNOD = 2;
    private boolean isEstimate = false;
    private ApplicationPermissions permissions;
    /**
     * Holds the text of the last receipt built. It is emptied at the start of every
     * creatReceiptData call.
     */
    StringBuilder forcheck = new StringBuilder();
    private Cursor crCompany = null;

    /**
     * Reads the ReceiptMaster row with _id = ID for the current company and renders it. Returns
     * true even when no row matches, leaving forcheck empty. Returns false only after an
     * exception, whose text is shown in tvMessage.
     */
    private boolean creatReceiptData()
    {
        String fieldTRN = "TRN ";
        StringBuilder builder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try
        {
            // Every index read from cursor below follows this select order: 0 VoucherNo, 1 date, 2
            // time, 3 VoucherAmount, 4 PartyID, 5 Party, 6-8 address lines, 11 GSTIN, 13 Mode, 15
            // chqdate, 16 chqno, 17 Bankname, 18 Brname, 19 Narration, 20 Discount, 21
            // ReceivedAmt. Inserting or reordering a column shifts all of them.
            Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address," +
                            "ifnull(Address2,'') as Address2," +
                            "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                            "Case When RMode='Cash' then 'Cash' Else Account End as Mode," +
                            "Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    builder.delete(0, builder.length());
                    // crCompany must already be open with at least one row. Its columns are also
                    // read by index.
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);
                    // Estimates skip the company header. They print only the dbUtils.w0() line,
                    // and only when it is non-empty.
                    if (!isEstimate)
                    {
                        // Centered lines are padded to 48. The fixed-width fields below also sum
                        // to 48, for example 24+24 and 12+36.
                        builder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                        if (crCompany.getString(4).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                        }
                        if (crCompany.getString(7).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(("PIN " + crCompany.getString(7)), 48) + "\n");
                        }
                        // Joins company columns 16 and 18 with a comma, skipping empty ones so no
                        // stray comma appears. "A" and "B" give "A,B"; "" and "B" give "B".
                        String strAdd = "";
                        if (crCompany.getString(16).trim().length() > 0)
                        {
                            strAdd = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0)
                        {
                            if (strAdd.trim().length() > 0)
                            {
                                strAdd = strAdd + "," + crCompany.getString(18).trim();
                            } else
                            {
                                strAdd = crCompany.getString(18).trim();
                            }
                        }
                        if (strAdd.trim().length() > 0)
                        {
                            builder.append(StringUtils.center(strAdd, 48) + "\n");
                        }
                        // Same joining rule for company columns 8 and 9.
                        strAdd = "";
                        if (crCompany.getString(8).trim().length() > 0)
                        {
                            strAdd = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0)
                        {
                            if (strAdd.trim().length() > 0)
                            {
                                strAdd = strAdd + "," + crCompany.getString(9).trim();
                            } else
                            {
                                strAdd = crCompany.getString(9).trim();
                            }
                        }
                        if (strAdd.trim().length() > 0)
                        {
                            builder.append(StringUtils.center(strAdd, 48) + "\n");
                        }
                        if (crCompany.getString(10).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                        }
                        if (crCompany.getString(12).trim().length() > 0)
                        {
                            // The label is "GSTIN " when permissions.gstTax is 1 and "TRN "
                            // otherwise.
                            builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                        }
                        if (permissions.EXCS == 1)
                        {
                            if (crCompany.getString(39).trim().length() > 0)
                            {
                                builder.append(StringUtils.center(("EXCISE NO: " + crCompany.getString(39).trim()), 48) + "\n");
                            }
                        }
                        builder.append("\n");
                    } else
                    {
                        if (dbUtils.w0().length() > 0)
                        {
                            builder.append(StringUtils.center(dbUtils.w0(), 48) + "\n");
                        }
                    }
                    builder.append(StringUtils.center("RECEIPT", 48) + "\n");
                    builder.append(seperator);
                    builder.append("NO." + cursor.getString(0) + "\n");
                    // Date is left-aligned in 24 columns and time right-aligned in 24, filling one
                    // 48-column line.
                    builder.append(String.format("%-24s", ("DATE " + cursor.getString(1))));
                    builder.append(String.format("%24s", ("TIME " + cursor.getString(2))) + "\n");
                    builder.append(seperator);
                    // %-10s only sets a minimum width. The 11-character label is printed whole,
                    // while continuation lines below are indented by 10 spaces.
                    builder.append(String.format("%-10s", ("Customer : ")));
                    builder.append(cursor.getString(5) + "\n");
                    // Address columns come through ifnull as '', so these trim() calls always see
                    // a string.
                    if (cursor.getString(6).trim().length() > 0)
                    {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cursor.getString(6) + "\n");
                    }
                    if (cursor.getString(7).trim().length() > 0)
                    {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cursor.getString(7) + "\n");
                    }
                    if (cursor.getString(8).trim().length() > 0)
                    {
                        builder.append(String.format("%-10s", ""));     //10--space
                        builder.append(cursor.getString(8) + "\n");
                    }
                    if (cursor.getString(11).trim().length() > 0)//GSTIN
                    {
                        builder.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : fieldTRN)));     //10--space
                        builder.append(cursor.getString(11) + "\n");
                    }
                    builder.append(seperator);
                    builder.append("Received By : " + cursor.getString(13) + "\n");
                    // Mode is 'Cash' only for RMode 'Cash'; otherwise it is the Account name.
                    // Cheque lines are therefore printed for every account not named "Cash" or
                    // "UPI".
                    if (!cursor.getString(13).trim().equals("Cash") && !(cursor.getString(13).trim().equals("UPI")))
                    {
                        builder.append(" Cheque No     : " + cursor.getString(16) + "\n");
                        builder.append(" Cheque Date   : " + cursor.getString(15) + "\n");
                        builder.append(" Bank Name     : " + cursor.getString(17) + "\n");
                        builder.append(" Branch Name   : " + cursor.getString(18) + "\n");
                    }
                    builder.append(seperator);
                    builder.append(String.format("%-12s", ("Amount")));
                    // The label takes 12 columns and the value is right-aligned in 36.
                    builder.append(String.format("%36s", (String.format("%." + currencyNOD + "f", cursor.getDouble(3)))) + "\n");
                    // Show discount and collected amount
                    if (dbUtils.x())
                    {
                        // Exact comparison with zero. The discount is printed negated, so 50 shows
                        // as "-50.00".
                        if (cursor.getDouble(20) != 0)
                        {
                            builder.append(String.format("%-12s", ("Discount")));
                            builder.append(String.format("%36s", (String.format("%." + currencyNOD + "f", (cursor.getDouble(20) * -1)))) + "\n");
                            builder.append(String.format("%-12s", ("Coll.Amount")));
                            builder.append(String.format("%36s", (String.format("%." + currencyNOD + "f", (cursor.getDouble(21))))) + "\n");
                        }
                    }
                    if ((permissions.BWR == 1) && dbUtils.n2())
                    // Show Bill Wise Details
                    {
                        // Detail rows are tied to this receipt through MID = ID.
                        Cursor crList = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?",
                                new String[]{String.valueOf(ID)});
                        if (crList != null)
                        {
                            if (crList.getCount() > 0)
                            {
                                builder.append("\n" + String.format("%-12s", "References") + "\n");
                                builder.append(String.format("%-16s", "Bill-No"));      //16+12+10+10 = 48
                                builder.append(String.format("%12s", "B-Amt"));
                                builder.append(String.format("%10s", "Pending"));
                                builder.append(String.format("%10s", "Collection") + "\n");
                                builder.append(seperator);
                                for (int i = 0; i < crList.getCount(); i++)
                                {
                                    crList.moveToPosition(i);
                                    builder.append(String.format("%-16s", (crList.getString(3).trim())));    //16
                                    // Negative amounts print as their absolute value prefixed by
                                    // resource string 2131886906. Positive amounts use 2131886905,
                                    // and zero has no prefix. %s never truncates, so a value wider
                                    // than its column pushes the following columns right.
                                    if (crList.getDouble(4) < 0)
                                    {
                                        builder.append(String.format("%12s", (getResources().getString(2131886906) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(4) * -1)))));  // 12
                                    } else if (crList.getDouble(4) > 0)
                                    {
                                        builder.append(String.format("%12s", (getResources().getString(2131886905) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(4))))));  // 12
                                    } else
                                    {
                                        builder.append(String.format("%12s", (String.format("%." + currencyNOD + "f", (crList.getDouble(4))))));
                                    }
                                    if (crList.getDouble(5) < 0)
                                    {
                                        builder.append(String.format("%10s", (getResources().getString(2131886906) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(5) * -1)))));
                                    } else if (crList.getDouble(5) > 0)
                                    {
                                        builder.append(String.format("%10s", (getResources().getString(2131886905) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(5))))));
                                    } else
                                    {
                                        builder.append(String.format("%10s", (String.format("%." + currencyNOD + "f", (crList.getDouble(5))))));
                                    }
                                    if (crList.getDouble(6) < 0)
                                    {
                                        builder.append(String.format("%10s", (getResources().getString(2131886906) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(6) * -1)))) + "\n");
                                    } else if (crList.getDouble(6) > 0)
                                    {
                                        builder.append(String.format("%10s", (getResources().getString(2131886905) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(6))))) + "\n");
                                    } else
                                    {
                                        builder.append(String.format("%10s", (String.format("%." + currencyNOD + "f", (crList.getDouble(6))))) + "\n");
                                    }
                                }
                                builder.append(seperator);
                            }
                            crList.close();
                        }
                    }
                    //Show Pending Balance
                    if (dbUtils.R1())
                    {
                        builder.append("\n");
                        builder.append(String.format("%-12s", "Prev.Balance"));
                        // Balance lines use 12 + 6 + 30 = 48 columns. Unlike the bill list, the
                        // sign text follows the number here.
                        builder.append(String.format("%6s", ":"));
                        double pBal = 0.0, CurBal = 0.0;
                        // Both balances are looked up by the party id from column 4 together with
                        // Type and ID.
                        pBal = dbUtils.m(cursor.getInt(4), Type, ID);
                        CurBal = dbUtils.a(cursor.getInt(4), Type, ID);
                        if (pBal < 0)
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (pBal * -1)) + " " + getResources().getString(2131886906))) + "\n");
                        } else if (pBal > 0)
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (pBal)) + " " + getResources().getString(2131886905))) + "\n");
                        } else
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (pBal)))) + "\n");
                        }
                        builder.append(String.format("%-12s", "Balance"));
                        builder.append(String.format("%6s", ":"));
                        if (CurBal < 0)
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (CurBal * -1)) + " " + getResources().getString(2131886906))) + "\n");
                        } else if (CurBal > 0)
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (CurBal)) + " " + getResources().getString(2131886905))) + "\n");
                        } else
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (CurBal)))) + "\n");
                        }
                    }
                    //Show Narration
                    if (dbUtils.K1())
                    {
                        if (cursor.getString(19).trim().length() > 0)
                        {
                            builder.append("\n");
                            // No line break follows the narration. It ends only when a later
                            // section starts with "\n".
                            builder.append("Narration : " + cursor.getString(19).trim());
                        }
                    }
                    if (dbUtils.M2())
                    {
                        builder.append("\n");
                        // Two 24-column halves side by side, one per party signing.
                        builder.append(String.format("%-24s", ("Recvd By:" + dbUtils.D2())));   //24
                        builder.append(String.format("%-24s", ("Issued By:")) + "\n");
                        builder.append(String.format("%-24s", ("Mob:" + dbUtils.E2())));   //24
                        builder.append(String.format("%-24s", ("Mob:")) + "\n");
                        builder.append(String.format("%-24s", "SIGN:"));
                        builder.append(String.format("%-24s", ("SIGN:")) + "\n");
                    }
                    if (dbUtils.e2())
                    {
                        builder.append("\n");
                        // Uses the device clock at print time, not the voucher date.
                        builder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cursor.close();
            }
            // forcheck receives the text only here. Any earlier exception leaves it empty.
            forcheck.append(builder);
            builder.delete(0, builder.length());
        } catch (Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }
}
