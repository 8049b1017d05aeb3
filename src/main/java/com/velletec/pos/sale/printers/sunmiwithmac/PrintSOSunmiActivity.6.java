package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
	private ApplicationPermissions permissions;
	private boolean isEstimate;
	private TextView tvMessage;
	StringBuilder forcheck = new StringBuilder();
	private String Type;
	private int ID;
	private Cursor crCompany = null;
    private String seperator = "";
    private int currencyNOD = 2;
    /**
     * Builds the plain-text receipt for receipt ID into forcheck. forcheck is cleared first and
     * filled only after the whole text is built, so any exception leaves it empty. In that case
     * the message goes to tvMessage and false is returned. If no receipt row matches, it returns
     * true with forcheck empty.
     */
    private boolean creatReceiptData() {
        StringBuilder builder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String vTRN ="TRN ";
            // Later reads use column positions, so this select list must keep its order. 0 is
            // VoucherNo, 4 is PartyID, 5 is Party, 6 to 8 are the addresses, 11 is GSTIN, 13 is
            // Mode, 15 to 18 are the cheque fields, 19 is Narration, 20 is Discount and 21 is
            // ReceivedAmt.
            Cursor crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    builder.delete(0, builder.length());
                    // crCompany must already be open with at least one row. Its fields are also
                    // read by fixed column index.
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    if (!isEstimate) {
                        builder.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                        if (crCompany.getString(4).trim().length() > 0) {
                            builder.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            builder.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            builder.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            builder.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                        }
                        String vData = "";
                        // Columns 16 and 18 share one centred line, joined by a comma, and an
                        // empty one is skipped. For example, "A" and "" give "A", while "A" and
                        // "B" give "A,B".
                        if (crCompany.getString(16).trim().length() > 0) {
                            vData = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (vData.trim().length() > 0) {
                                vData = vData + "," + crCompany.getString(18).trim();
                            } else {
                                vData = crCompany.getString(18).trim();
                            }
                        }
                        if (vData.trim().length() > 0) {
                            builder.append(StringUtils.center(vData, 42) + "\n");
                        }
                        vData = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            vData = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (vData.trim().length() > 0) {
                                vData = vData + "," + crCompany.getString(9).trim();
                            } else {
                                vData = crCompany.getString(9).trim();
                            }
                        }
                        if (vData.trim().length() > 0) {
                            builder.append(StringUtils.center(vData, 42) + "\n");
                        }
                        if (crCompany.getString(10).trim().length() > 0) {
                            builder.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                        }
                        if (crCompany.getString(12).trim().length() > 0) {
                            builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : vTRN) + crCompany.getString(12).trim(), 42) + "\n");
                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            builder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                        }
                        builder.append("\n");
                    } else {
                        // An estimate prints only this single heading in place of the company
                        // block.
                        if (dbUtils.w0().length() > 0) {
                            builder.append(StringUtils.center(dbUtils.w0(), 42) + "\n");
                        }
                    }
                    builder.append(StringUtils.center("RECEIPT", 42) + "\n");
                    // seperator is appended as-is, so whatever it holds must carry its own line
                    // break.
                    builder.append(seperator);
                    builder.append("NO." + crSales.getString(0) + "\n");
                    // The 21-wide left field plus the 21-wide right field fill the 42-character
                    // line.
                    builder.append(String.format("%-21s", "DATE " + crSales.getString(1)));
                    builder.append(String.format("%21s", "TIME " + crSales.getString(2)) + "\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s", "Customer : "));
                    builder.append(crSales.getString(5) + "\n");
                    // The address columns come through ifnull, so trim() on them sees "" rather
                    // than null.
                    if (crSales.getString(6).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crSales.getString(8) + "\n");
                    }
                    if (crSales.getString(11).trim().length() > 0) {
                        builder.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : vTRN)));
                        builder.append(crSales.getString(11) + "\n");
                    }
                    builder.append(seperator);
                    builder.append("Received By : " + crSales.getString(13) + "\n");
                    // Mode is the literal 'Cash' for cash receipts and otherwise the account name.
                    // Cheque details print for every mode except "Cash" and "UPI".
                    if(!crSales.getString(13).trim().equals("Cash")&&!crSales.getString(13).trim().equals("UPI")){
                        builder.append(" Cheque No     : " + crSales.getString(16) + "\n");
                        builder.append(" Cheque Date   : " + crSales.getString(15) + "\n");
                        builder.append(" Bank Name     : " + crSales.getString(17) + "\n");
                        builder.append(" Branch Name   : " + crSales.getString(18)+ "\n");

                    }
                    builder.append(seperator);
                    builder.append(String.format("%-12s", "Amount"));
                    // The 12-wide label plus the 30-wide value make 42 characters. With
                    // currencyNOD 2, the format is "%.2f", so 1500 prints as "1500.00".
                    builder.append(String.format("%30s", String.format("%."+currencyNOD+"f", crSales.getDouble(3))) + "\n");
                    if(dbUtils.x()){
                        if(crSales.getDouble(20)!=0){
                            builder.append(String.format("%-12s", "Discount"));
                            // The discount is printed negated, so 50 shows as "-50.00" above the
                            // collected amount.
                            builder.append(String.format("%30s", String.format("%."+currencyNOD+"f", crSales.getDouble(20)*-1)) + "\n");
                            builder.append(String.format("%-12s", "Coll.Amt"));
                            builder.append(String.format("%30s", String.format("%."+currencyNOD+"f", crSales.getDouble(21))) + "\n");

                        }
                    }
                    if (permissions.BWR == 1 && dbUtils.n2()) {
                        Cursor crData = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                        if (crData != null) {
							if (crData.getCount() > 0) {
								builder.append("\n"+String.format("%-12s", "References") + "\n");
								builder.append(String.format("%-42s", "Bill-No")+"\n");
								// The three columns, 16 + 13 + 13, make 42 characters and line up
								// with the value widths in the loop below.
								builder.append(String.format("%16s", "B-Amt"));
								builder.append(String.format("%13s", "Pending"));
								builder.append(String.format("%13s", "Collection")+"\n");
								builder.append(seperator);
                                for (int i = 0; i < crData.getCount(); i++) {
                                    crData.moveToPosition(i);
									builder.append(String.format("%-42s", crData.getString(3).trim()) + "\n");
                                    // The sign becomes a label rather than a minus. A negative
                                    // amount prints the debit string before its absolute value, a
                                    // positive one prints the credit string, and zero prints bare.
                                    // For example, -250.5 becomes the debit string followed by
                                    // "250.50".
                                    if (crData.getDouble(4) < 0) {
										builder.append(String.format("%16s", (getResources().getString(R.string.debit) + String.format("%." + currencyNOD + "f", crData.getDouble(4) * -1))));
                                    } else if (crData.getDouble(4) > 0) {
										builder.append(String.format("%16s", (getResources().getString(R.string.credit )+ String.format("%." + currencyNOD + "f", crData.getDouble(4)))));
                                    } else {
										builder.append(String.format("%16s", (String.format("%." + currencyNOD + "f", crData.getDouble(4)))));
                                    }
                                    if (crData.getDouble(5) < 0) {
										builder.append(String.format("%13s", (getResources().getString(R.string.debit) + String.format("%." + currencyNOD + "f", crData.getDouble(5) * -1))));
                                    } else if (crData.getDouble(5) > 0) {
										builder.append(String.format("%13s", (getResources().getString(R.string.credit) + String.format("%." + currencyNOD + "f", crData.getDouble(5)))));
                                    } else {
										builder.append(String.format("%13s", (String.format("%." + currencyNOD + "f", crData.getDouble(5)))));
                                    }
                                    if (crData.getDouble(6) < 0) {
										builder.append(String.format("%13s", (getResources().getString(R.string.debit )+ String.format("%." + currencyNOD + "f", crData.getDouble(6) * -1))) + "\n");
                                    } else if (crData.getDouble(6) > 0) {
										builder.append(String.format("%13s", (getResources().getString(R.string.credit) + String.format("%." + currencyNOD + "f", crData.getDouble(6)))) + "\n");
                                    } else {
										builder.append(String.format("%13s", (String.format("%." + currencyNOD + "f", crData.getDouble(6)))) + "\n");
                                    }
                                }
								builder.append(seperator);
                            }
                            // crData is closed only after the loop has finished reading it.
                            crData.close();
                        }
                    }
                    if(dbUtils.R1()){
                        builder.append("\n");
                        builder.append(String.format("%-15s", "Prev.Balance"));
                        builder.append(String.format("%1s", ":"));
                        // Both balances are looked up by PartyID (column 4) together with Type and
                        // ID.
                        double vBAL=dbUtils.m(crSales.getInt(4), Type, ID);
                        double vAMT=dbUtils.a(crSales.getInt(4), Type, ID);
                        // Here the label follows the number after a space, unlike the reference
                        // lines above. For example, -80 gives "80.00 " followed by the debit
                        // string, right-aligned in 26 characters. 15 + 1 + 26 = 42.
                        if (vBAL < 0) {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vBAL * -1) + " ") + getResources().getString(R.string.debit))) + "\n");
                        } else if (vBAL > 0) {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vBAL) + " ") + getResources().getString(R.string.credit))) + "\n");
                        } else {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vBAL)))) + "\n");
                        }
                        builder.append(String.format("%-15s", "Balance"));
                        builder.append(String.format("%1s", ":"));
                        if (vAMT < 0) {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vAMT * -1) + " ") + getResources().getString(R.string.debit))) + "\n");
                        } else if (vAMT > 0) {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vAMT) + " ") + getResources().getString(R.string.credit))) + "\n");
                        } else {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vAMT)))) + "\n");
                        }
                    }
                    if(dbUtils.K1()&&crSales.getString(19).trim().length()>0){
                        builder.append("\n");
                        builder.append("Narration : " + crSales.getString(19).trim());
                    }
                    if(dbUtils.M2()){
                        builder.append("\n");
                        // The two signature columns are 21 characters each, for 42 in total.
                        builder.append(String.format("%-21s",("Issuded By:" + dbUtils.D2())));
                        builder.append(String.format("%-21s",("Recvd By:")) + "\n");
                        builder.append(String.format("%-21s",("Mob:" + dbUtils.E2())));
                        builder.append(String.format("%-21s",("Mob:")) + "\n");
                        builder.append(String.format("%-21s",("SIGN:")));
                        builder.append(String.format("%-21s",("SIGN:")) + "\n");
                    }
                    if(dbUtils.e2()) {
                        builder.append("\n");
                        // The timestamp is the time of printing, not the voucher time.
                        builder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crSales.close();
            }
            // Copying into forcheck only at this point keeps a failed build from leaving partial
            // text behind.
            forcheck.append(builder);
            builder.delete(0, builder.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
}
