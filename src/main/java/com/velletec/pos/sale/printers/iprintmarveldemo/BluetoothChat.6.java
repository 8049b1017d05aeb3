package com.velletec.pos.sale.printers.iprintmarveldemo;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Activity that builds the printable text of one receipt voucher, looked up by ID and company, and
 * collects it in forcheck.
 */
public class BluetoothChat extends BaseActivity implements View.OnClickListener {

	private ApplicationPermissions permissions=null;

	private String Type;
	private int ID;
	private Cursor crCompany=null;
	private int currencyNOD;
	private TextView tvMessage;
	private String seperator="";

	private StringBuilder forcheck;

	/**
	 * Appends the receipt text to forcheck and returns true, even when no ReceiptMaster row
	 * matches (then nothing is appended). Any exception, such as trim() on a NULL column, shows
	 * its text in tvMessage and returns false. crCompany must already hold a row.
	 */
	private boolean creatReceiptData() {
		Cursor cr;

		StringBuilder strReceiptData=new StringBuilder();

		try{

			// Party falls back to Party only when MailingName is the empty string. Mode is 'Cash'
			// for cash receipts and the Account name otherwise.
			cr=db.rawQuery( "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
					"PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
					"ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate," +
					"chqno,Bankname,Brname,Narration,Discount,ReceivedAmt " +
					"from ReceiptMaster where _id =? and CompanyId=?" , new String[] { String.valueOf(ID),dbUtils.T() });

			if (cr!=null){
				if (cr.getCount()>0){
					strReceiptData.delete(0, strReceiptData.length());

					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					//Company Details
					strReceiptData.append(crCompany.getString(3) + "<0x0A>");
					if(crCompany.getString(4).trim().length()>0){
						strReceiptData.append(crCompany.getString(4) + "<0x0A>");
					}
					if(crCompany.getString(5).trim().length()>0){
						strReceiptData.append(crCompany.getString(5) + "<0x0A>");
					}
					if(crCompany.getString(6).trim().length()>0){
						strReceiptData.append(crCompany.getString(6) + "<0x0A>");
					}
					if(crCompany.getString(7).trim().length()>0){
						strReceiptData.append("PIN " + crCompany.getString(7) + "<0x0A>");
					}
					String strCompanyContact="";
					// Columns 16 and 18 are joined with a comma only when both are non-blank, e.g.
					// "98450,22334".
					if(crCompany.getString(16).trim().length()>0){
						strCompanyContact=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if (strCompanyContact.trim().length()>0){
							strCompanyContact=strCompanyContact + "," +  crCompany.getString(18).trim();
						}else{
							strCompanyContact=crCompany.getString(18).trim();
						}
					}
					if (strCompanyContact.trim().length()>0){
						strReceiptData.append(strCompanyContact + "<0x0A>");
					}

					String strCompanyEmail="";
					if(crCompany.getString(8).trim().length()>0){
						strCompanyEmail=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if (strCompanyEmail.trim().length()>0){
							strCompanyEmail=strCompanyEmail + "," +  crCompany.getString(9).trim();
						}else{
							strCompanyEmail=crCompany.getString(9).trim();
						}
					}
					if (strCompanyEmail.trim().length()>0){
						strReceiptData.append(strCompanyEmail + "<0x0A>");
					}

					if(crCompany.getString(10).trim().length()>0){
						strReceiptData.append(crCompany.getString(10).trim() + "<0x0A>");
					}

					if(crCompany.getString(12).trim().length()>0){
						if (permissions.gstTax==1){
							strReceiptData.append("GSTIN ");
						}else{
							strReceiptData.append("TRN ");
						}
						strReceiptData.append(crCompany.getString(12).trim()+ "<0x0A>");
					}

					if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
						strReceiptData.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");
					}

					strReceiptData.append("<0x0A>");


					strReceiptData.append("RECEIPT<0x0A>");
					strReceiptData.append(seperator);
					//V.No with Dt
					strReceiptData.append("NO." + cr.getString(0) + "<0x0A>");

					// DATE and TIME share one 48-column line (24 left-aligned plus 24
					// right-aligned), and no token is appended before seperator.
					strReceiptData.append(String.format("%-24s","DATE " + cr.getString(1)));
					strReceiptData.append(String.format("%24s","TIME " + cr.getString(2)));

					strReceiptData.append(seperator);

					//Party Name
					strReceiptData.append(String.format("%-10s","Customer : "));
					strReceiptData.append(cr.getString(5)+ "<0x0A>");

					if(cr.getString(6).trim().length()>0){
						strReceiptData.append(String.format("%-10s",""));
						strReceiptData.append(cr.getString(6)+ "<0x0A>");
					}

					if(cr.getString(7).trim().length()>0){
						strReceiptData.append(String.format("%-10s",""));
						strReceiptData.append(cr.getString(7)+ "<0x0A>");
					}

					if(cr.getString(8).trim().length()>0){
						strReceiptData.append(String.format("%-10s",""));
						strReceiptData.append(cr.getString(8)+ "<0x0A>");
					}

					if(cr.getString(11).trim().length()>0){
						String strGstinn="TRN ";
						if (permissions.gstTax==1){
							strGstinn="GSTIN ";
						}
						strReceiptData.append(String.format("%-10s",strGstinn));
						strReceiptData.append(cr.getString(11)+ "<0x0A>");
					}


					strReceiptData.append(seperator);

					strReceiptData.append("Received By : " +cr.getString(13) + "<0x0A>");
					// Cheque lines appear for any mode other than exactly "Cash" or "UPI" after
					// trimming, so a bank Account name prints them.
					if(!cr.getString(13).trim().equals("Cash")&& !cr.getString(13).trim().equals("UPI")){
						strReceiptData.append(" Cheque No     : "+cr.getString(16) + "<0x0A>");
						strReceiptData.append(" Cheque Date   : "+cr.getString(15) + "<0x0A>");
						strReceiptData.append(" Bank Name     : "+cr.getString(17) + "<0x0A>");
						strReceiptData.append(" Branch Name   : "+cr.getString(18) + "<0x0A>");
					}

					strReceiptData.append(seperator);

					// The label and value fill 48 columns. With currencyNOD=2, 1234.5 prints as
					// "1234.50", right-aligned in 36 columns.
					strReceiptData.append(String.format("%-12s","Amount"));
					strReceiptData.append(String.format("%36s",String.format("%."  + currencyNOD + "f",cr.getDouble(3))));

					//Show Collection amount
					if (dbUtils.x()&& cr.getDouble(20)!=0){
						strReceiptData.append(String.format("%-12s", "Discount"));
						// The discount is printed negated, so 50 prints as "-50.00".
						strReceiptData.append(String.format("%36s",String.format("%."  + currencyNOD + "f", (cr.getDouble(20) * -1.00))));
						strReceiptData.append(String.format("%-12s", "Coll.Amount"));
						strReceiptData.append(String.format("%36s",String.format("%."  + currencyNOD + "f",cr.getDouble(21))));

					}

					if(permissions.BWR == 1 && dbUtils.n2()){
						Cursor crMasterData;
						// These detail rows are matched by MID alone, with no CompanyId filter.
						crMasterData=db.rawQuery( "SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM " +
								"ReceiptDetails WHERE MID=?" , new String[] { String.valueOf(ID)});

						if (crMasterData!=null){
							if(crMasterData.getCount()>0){
								// Header widths 16+13+13 add up to the 42 columns used for
								// "Bill-No", so each bill row lines up under them.
								strReceiptData.append(String.format("%-12s","References") + "<0x0A>");
								strReceiptData.append(String.format("%-42s", "Bill-No") + "<0x0A>");
								strReceiptData.append(String.format("%16s","B-Amt"));
								strReceiptData.append(String.format("%13s", "Pending"));
								strReceiptData.append(String.format("%13s", "Collection") + "<0x0A>");
								strReceiptData.append(seperator);
								//Bill Wise Details
								for (int j=0;j<crMasterData.getCount();j++){
									crMasterData.moveToPosition(j);

									strReceiptData.append(String.format("%-32s", crMasterData.getString(3).trim() )+ "<0x0A>");
									// Negative amounts print as their absolute value with one
									// resource prefix and positive ones with the other. Zero gets
									// no prefix. With currencyNOD=2, -250 prints that prefix
									// followed by "250.00".
									if (crMasterData.getDouble(4)<0){
										strReceiptData.append(String.format("%16s", this.getResources().getString(2131886906) + String.format("%."  + currencyNOD + "f",(crMasterData.getDouble(4) * -1.00))));
									}else if (crMasterData.getDouble(4)>0){
										strReceiptData.append(String.format("%16s", this.getResources().getString(2131886905) + String.format("%."  + currencyNOD + "f",	crMasterData.getDouble(4))));
									}else{
										strReceiptData.append(String.format("%16s", String.format("%."  + currencyNOD + "f",crMasterData.getDouble(4))));
									}


									if (crMasterData.getDouble(5)<0){
										strReceiptData.append(String.format("%13s", this.getResources().getString(2131886906) + String.format("%."  + currencyNOD + "f", (crMasterData.getDouble(5) * -1.00))));
									}else if (crMasterData.getDouble(5)>0){
										strReceiptData.append(String.format("%13s", this.getResources().getString(2131886905) + String.format("%."  + currencyNOD + "f", crMasterData.getDouble(5))));
									}else{
										strReceiptData.append(String.format("%13s", String.format("%."  + currencyNOD + "f",crMasterData.getDouble(5))));
									}

									if (crMasterData.getDouble(6)<0){
										strReceiptData.append(String.format("%13s", this.getResources().getString(2131886906) + String.format("%."  + currencyNOD + "f", (crMasterData.getDouble(6) * -1.00)))+ "<0x0A>");
									}else if (crMasterData.getDouble(6)>0){
										strReceiptData.append(String.format("%13s", this.getResources().getString(2131886905) +String.format("%."  + currencyNOD + "f", crMasterData.getDouble(6))) + "<0x0A>");
									}else{
										strReceiptData.append(String.format("%13s", String.format("%."  + currencyNOD + "f",crMasterData.getDouble(6))) + "<0x0A>");
									}
								}
								strReceiptData.append(seperator);
							}
							crMasterData.close();
						}

					}

					if (dbUtils.R1()){
						strReceiptData.append("<0x0A>");
						strReceiptData.append(String.format("%-12s","Prev.Balance"));
						strReceiptData.append(String.format("%5s",":"));
						// Both balances are looked up from the PartyID column (4), Type and ID.
						// The sign picks which resource string is appended after the value.
						double pb=dbUtils.m(cr.getInt(4),Type,ID);
						double cb=dbUtils.a(cr.getInt(4),Type,ID);
						// Each balance line is 12+5+30 = 47 columns, with the suffix inside the
						// 30-column field.
						if (pb<0){
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f",(pb * -1.00)) + " " + this.getResources().getString(2131886906)) + "<0x0A>");
						}else if (pb>0){
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", pb) + " " + this.getResources().getString(2131886905)) + "<0x0A>");
						}else{
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", pb)) + "<0x0A>");
						}

						strReceiptData.append(String.format("%-12s","Balance"));
						strReceiptData.append(String.format("%5s",":"));

						if (cb<0){
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", (cb * -1.00)) + " " + this.getResources().getString(2131886906)) + "<0x0A>");
						}else if (cb>0){
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", cb) + " " + this.getResources().getString(2131886905)) + "<0x0A>");
						}else{
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", cb)) + "<0x0A>");
						}

					}


					if (dbUtils.K1()){
						if (cr.getString(19).trim().length()>0){
							strReceiptData.append("<0x0A>");
							strReceiptData.append("Narration : " + cr.getString(19).trim());
						}

					}
					if (dbUtils.e2()){
						strReceiptData.append("<0x0A>");
						strReceiptData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
					}
				}
				cr.close();
			}
			// The text is appended to forcheck, not assigned, so repeated calls accumulate.
			forcheck.append(strReceiptData);
			strReceiptData.delete(0, strReceiptData.length());
			return true;
		}catch(Exception e){
			tvMessage.setText(e.toString());
			return false;
		}
	}
}
