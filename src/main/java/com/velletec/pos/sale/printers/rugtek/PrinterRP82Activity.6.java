package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {

    private StringBuilder headingstr = new StringBuilder(), forcheck = new StringBuilder();
    private String seperator = "";
    private boolean isEstimate;
    private ApplicationPermissions permissions ;
    private String Type;
    private int ID ;
    private Cursor crCompany = null;
    private int currencyNOD = 2 ;
    private TextView tvMessage ;

    /**
     * Builds the receipt text for the ReceiptMaster row with _id ID. The company heading goes into
     * headingstr and the body into forcheck. Both are appended to, not replaced, so earlier
     * content stays. Returns true even when no row matches, with nothing added to forcheck.
     * Returns false only when an exception is thrown; its text is then shown in tvMessage.
     */
    private boolean creatReceiptData()
    {
        String taxid = "TRN ";
        StringBuilder stringBuilder = new StringBuilder();
        try{
            // Address, Address2 and Address3 are wrapped in ifnull so the trim() checks below
            // never see null. Mode is the literal 'Cash' for cash receipts and otherwise the
            // Account name.
            Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email," +
                    "Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt " +
                    "from ReceiptMaster where _id =? and CompanyId=?",new String[]{String.valueOf(this.ID), dbUtils.T()});
            if(cursor != null){
                if(cursor.getCount() > 0){

                    //Create Headings
                    stringBuilder.delete(0, stringBuilder.length());
                    // Company details always come from the first row of crCompany, which must
                    // already be open and positioned on a non-empty result.
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);
                    if (!this.isEstimate) {
                        stringBuilder.append(crCompany.getString(3) + "\n");

                        if (crCompany.getString(4).trim().length() > 0) {
                            stringBuilder.append(crCompany.getString(4) + "\n");
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            stringBuilder.append(crCompany.getString(5) + "\n");
                        }

                        if (crCompany.getString(6).trim().length() > 0) {
                            stringBuilder.append(crCompany.getString(6) + "\n");
                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            stringBuilder.append("PIN " + crCompany.getString(7) + "\n");
                        }

                        // Joins columns 16 and 18 with a comma and skips any part that is blank.
                        // For example, "A" and "B" give "A,B", "" and "B" give "B", and two blanks
                        // add no line at all.
                        String str = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (str.trim().length() > 0) {
                                str = str + "," + crCompany.getString(18).trim();
                            } else {
                                str = crCompany.getString(18).trim();
                            }
                        }
                        if (str.trim().length() > 0) {
                            stringBuilder.append(str + "\n");
                        }

                        // Same comma-join rule as above, applied to columns 8 and 9.
                        String str2 = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (str2.trim().length() > 0) {
                                str2 = str2 + "," + crCompany.getString(9).trim();
                            } else {
                                str2 = crCompany.getString(9).trim();
                            }
                        }
                        if (str2.trim().length() > 0) {
                            stringBuilder.append(str2 + "\n");
                        }

                        String str3 = crCompany.getString(10).trim();
                        if (str3.length() > 0) {
                            stringBuilder.append(str3 + "\n");
                        }
                        if (crCompany.getString(12).trim().length() > 0) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append(permissions.gstTax  == 1 ? "GSTIN " : "TRN ");
                            stringBuilder2.append(crCompany.getString(12).trim());
                            stringBuilder2.append("\n");
                            stringBuilder.append(stringBuilder2.toString());
                        }
                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                stringBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                            }
                        }
                        stringBuilder.append("\n");

                    } else {
                        // Estimate receipts skip the company block and use only this single
                        // optional line.
                        if (dbUtils.w0().length() > 0) {
                            stringBuilder.append(dbUtils.w0() + "\n");
                        }
                    }
                    stringBuilder.append("RECEIPT\n");
                    this.headingstr.append(stringBuilder);
                    // The heading has been copied out, so the builder is cleared for the body
                    // text.
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(this.seperator);
                    stringBuilder.append("NO." + cursor.getString(0) + "\n");
                    // The printable width is 57 columns. Date is left-aligned in 29 and time
                    // right-aligned in 28, so they land at opposite edges. Every paired format
                    // below also adds up to 57: 27+30, 21+18+18 and 20+1+36.
                    stringBuilder.append(String.format("%-29s", new Object[]{"DATE " + cursor.getString(1)}));
                    stringBuilder.append(String.format("%28s", new Object[]{"TIME " + cursor.getString(2)}) + "\n");
                    stringBuilder.append(this.seperator);
                    stringBuilder.append(String.format("%-10s", new Object[]{"Customer : "}));
                    stringBuilder.append(cursor.getString(5) + "\n");
                    if (cursor.getString(6).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", new Object[]{""}));
                        stringBuilder.append(cursor.getString(6) + "\n");
                    }
                    if (cursor.getString(7).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", new Object[]{""}));
                        stringBuilder.append(cursor.getString(7) + "\n");
                    }
                    if (cursor.getString(8).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", new Object[]{""}));
                        stringBuilder.append(cursor.getString(8) + "\n");
                    }
                    if (cursor.getString(11).trim().length() > 0) {
                        StringBuilder stringBuilder2 = new StringBuilder();
                        // The label is "GSTIN " or "TRN ". Padding it to 10 lines the number up
                        // with the address lines above it.
                        stringBuilder2.append(permissions.gstTax == 1 ? "GSTIN " : taxid);
                        taxid = stringBuilder2.toString();
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(String.format("%-10s", new Object[]{taxid}));
                        stringBuilder2.append(cursor.getString(11) + "\n");
                        stringBuilder.append(stringBuilder2.toString());
                    }
                    stringBuilder.append(this.seperator);

                    stringBuilder.append("Received By : "+ cursor.getString(13)+"\n");
                    // Mode equals "Cash" only for cash receipts. For anything else it holds the
                    // account name, so the cheque block is skipped only when that account is
                    // literally named "UPI".
                    if(!cursor.getString(13).trim().equals("Cash")  && !cursor.getString(13).trim().equals("UPI"))
                    {
                        stringBuilder.append(" Cheque No     : "+ cursor.getString(16) + "\n");
                        stringBuilder.append(" Cheque Date   : "+ cursor.getString(15) + "\n");
                        stringBuilder.append(" Bank Name     : "+ cursor.getString(17) + "\n");
                        stringBuilder.append(" Branch Name   : "+ cursor.getString(18) + "\n");
                    }
                    stringBuilder.append(this.seperator);
                    stringBuilder.append(String.format("%-27s", new Object[]{"Amount"}));
                    // currencyNOD sets the decimal places. With 2, the pattern becomes "%.2f" and
                    // 1234.5 prints as "1234.50", right-aligned in 30 columns.
                    stringBuilder.append(String.format("%30s", new Object[]{String.format("%."+currencyNOD+"f",cursor.getDouble(3))})+ "\n");


                    if (dbUtils.x()) {
                        if (cursor.getDouble(20) != 0.0) {
                            stringBuilder.append(String.format("%-27s", new Object[]{"Discount"}));
                            // The discount is printed negated, so a stored 50 appears as -50.00.
                            // Both lines appear only when the discount is non-zero.
                            stringBuilder.append(String.format("%30s", new Object[]{String.format("%."+currencyNOD+"f",cursor.getDouble(20) * -1 )})+ "\n");
                            stringBuilder.append(String.format("%-27s", new Object[]{"Coll.Amt"}));
                            stringBuilder.append(String.format("%30s", new Object[]{String.format("%."+currencyNOD+"f",cursor.getDouble(21))})+ "\n");
                        }
                    }

                    if(permissions.BWR==1 && dbUtils.n2()) {
                        // Reference rows are matched on MID alone, using the same ID as the master
                        // row.
                        Cursor billDetails = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?",
                                new String[]{String.valueOf(this.ID)});
                        if (billDetails != null && billDetails.getCount() > 0) {
                            stringBuilder.append("\n" + String.format("%-12s", new Object[]{"References"}) + "\n");
                            stringBuilder.append(String.format("%-57s", new Object[]{"Bill-No"}) + "\n");
                            stringBuilder.append(String.format("%21s", new Object[]{"B-Amt"}));
                            stringBuilder.append(String.format("%18s", new Object[]{"Pending"}));
                            stringBuilder.append(String.format("%18s", new Object[]{"Collection"}) + "\n");
                            stringBuilder.append(this.seperator);

                            for (int i = 0; i < billDetails.getCount(); i++) {
                                billDetails.moveToPosition(i);

                                stringBuilder.append(String.format("%-57s", new Object[]{billDetails.getString(3).trim()}) + "\n");

                                // Sign rule for each reference amount: a negative value prints as
                                // its absolute value prefixed with balancedr, a positive value is
                                // prefixed with balancecr, and zero prints bare. For example, -200
                                // prints as balancedr followed by 200.00.
                                if (billDetails.getDouble(4) < 0) {
                                    stringBuilder.append(String.format("%21s", new Object[]{getResources().getString(R.string.balancedr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(4) * -1)}));
                                } else if (billDetails.getDouble(4) > 0) {
                                    stringBuilder.append(String.format("%21s", new Object[]{getResources().getString(R.string.balancecr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(4))}));
                                } else {
                                    stringBuilder.append(String.format("%21s", new Object[]{String.format("%." + currencyNOD + "f", billDetails.getDouble(4))}));
                                }

                                // Same sign rule for the pending amount, in an 18-column field.
                                if (billDetails.getDouble(5) < 0) {
                                    stringBuilder.append(String.format("%18s", new Object[]{getResources().getString(R.string.balancedr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(5) * -1)}));
                                } else if (billDetails.getDouble(5) > 0) {
                                    stringBuilder.append(String.format("%18s", new Object[]{getResources().getString(R.string.balancecr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(5))}));
                                } else {
                                    stringBuilder.append(String.format("%18s", new Object[]{String.format("%." + currencyNOD + "f", billDetails.getDouble(5))}));
                                }

                                // Same sign rule for the collected amount. Only this third column
                                // ends the row with a newline.
                                if (billDetails.getDouble(6) < 0) {
                                    stringBuilder.append(String.format("%18s", new Object[]{getResources().getString(R.string.balancedr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(6) * -1)}) + "\n");
                                } else if (billDetails.getDouble(6) > 0) {
                                    stringBuilder.append(String.format("%18s", new Object[]{getResources().getString(R.string.balancecr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(6))}) + "\n");
                                } else {
                                    stringBuilder.append(String.format("%18s", new Object[]{String.format("%." + currencyNOD + "f", billDetails.getDouble(6))}) + "\n");
                                }
                            }
                            stringBuilder.append(this.seperator);
                        }

                        // Closed whether or not it returned rows, but only on the path where the
                        // query was run.
                        if (billDetails != null)
                            billDetails.close();
                    }

                    if (dbUtils.R1()) {
                        stringBuilder.append("\n");
                        stringBuilder.append(String.format("%-20s", new Object[]{"Prev.Balance"}));
                        stringBuilder.append(String.format("%1s", new Object[]{":"}));

                        // Both figures are computed for the receipt's PartyID, column 4, together
                        // with Type and ID.
                        double prevbalance = dbUtils.m(cursor.getInt(4), this.Type, this.ID);
                        double balance = dbUtils.a(cursor.getInt(4), this.Type, this.ID);

                        // Here the balancedr or balancecr label follows the amount instead of
                        // preceding it as in the reference table. Zero again prints without a
                        // label.
                        if (prevbalance < 0) {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", prevbalance * -1) + " " + getResources().getString(R.string.balancedr)}) + "\n");
                        } else if (prevbalance > 0) {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", prevbalance) + " " + getResources().getString(R.string.balancecr)}) + "\n");
                        } else {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", prevbalance)}) + "\n");
                        }

                        stringBuilder.append(String.format("%-20s", new Object[]{"Balance"}));
                        stringBuilder.append(String.format("%1s", new Object[]{":"}));
                        if (balance < 0) {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", balance * -1) + " " + getResources().getString(R.string.balancedr)}) + "\n");
                        } else if (balance > 0) {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", balance) + " " + getResources().getString(R.string.balancecr)}) + "\n");
                        } else {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", balance)}) + "\n");
                        }
                    }

                    if (dbUtils.K1()) {
                        // Narration is appended without a trailing newline. Any later section
                        // starts by adding its own newline.
                        if (cursor.getString(19).trim().length() > 0) {
                            stringBuilder.append("\n");
                            stringBuilder.append("Narration : " + cursor.getString(19).trim());
                        }
                    }

                    if (dbUtils.M2()) {
                        stringBuilder.append("\n");
                        // Two signature columns of 29 and 28 characters: the issuer's details on
                        // the left and blank fields for the recipient on the right.
                        stringBuilder.append(String.format("%-29s", new Object[]{"Issuded By:" + dbUtils.D2()}));
                        stringBuilder.append(String.format("%-28s", new Object[]{"Recvd By:"}) + "\n");
                        stringBuilder.append(String.format("%-29s", new Object[]{"Mob:" + dbUtils.E2()}));
                        stringBuilder.append(String.format("%-28s", new Object[]{"Mob:"}) + "\n");
                        stringBuilder.append(String.format("%-29s", new Object[]{"SIGN:"}));
                        stringBuilder.append(String.format("%-28s", new Object[]{"SIGN:"}) + "\n");
                    }

                    //Printed on
                    if(dbUtils.e2())
                    {
                        stringBuilder.append("\n");
                        stringBuilder.append("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                // Closed only when the query returned a cursor. If an exception is thrown earlier,
                // it is not closed here.
                cursor.close();
            }
            // Appends the body, or an empty string when no row matched, and then clears the local
            // builder.
            this.forcheck.append(stringBuilder);
            stringBuilder.delete(0, stringBuilder.length());
            return true;
        }
        catch (Exception e)
        {
            tvMessage.setText(e.toString());
        }
        return false;
    }

}
