package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Locale;

public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {


	private TextView tvMessage;


	private StringBuilder headingstr=new StringBuilder();
	private StringBuilder forcheck = new StringBuilder();
	private  String seperator="";

	private ApplicationPermissions permissions;
	private  Cursor crCompany=null;



	private String Type;


	private int currencyNOD=2;

    private int ID;


	/**
	 * Builds an estimate printout: heading text goes into headingstr and the body into forcheck.
	 * Both are only appended to, so a second call adds to the earlier text. Returns false when
	 * anything throws, after showing the exception on tvMessage.
	 */
	private boolean creatEstimateSalesData(){
		StringBuilder sb=new StringBuilder();
		boolean right=true;
		int masterId=0,receiptMasterId=0,salesreturnMasterId=0;
		// Without SRR, ID is the SalesMaster id and no receipt or return is printed.
		masterId=ID;
		boolean isHideKeyWord = dbUtils.isEstHideKeyWord();
		// The keyword is trimmed and upper-cased because the query strips it from
		// upper(sd.ItemName), and replace() matches case exactly.
		String keyWord = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
		try {
			Cursor crMaster,crDetails, crLedger, crTotal,receiptCur,salesReturnCur;
			try {
				// With SRR, ID is a CombinedEntryMaster id. SMID, RTMID and RECMID replace the ids
				// below, and a value of 0 skips that section.
				if (permissions.SRR==1) {
					Cursor combinedCursor = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
					if (combinedCursor != null) {
						if (combinedCursor.getCount() > 0) {
							combinedCursor.moveToPosition(0);
							combinedCursor.getInt(0);
							masterId = combinedCursor.getInt(1);
							salesreturnMasterId = combinedCursor.getInt(2);
							receiptMasterId = combinedCursor.getInt(3);
						}
						combinedCursor.close();
					}
				}
			} catch (Exception e) {
				right=false;
				throw e;
			}

			try {
				// defaults used when no sales voucher was printed
				double totalAmount = 0;
				String custType = "Credit";
				int customerId = 0;
				if (masterId > 0) {
					String itemname ="sd.ItemName" ;
					if(isHideKeyWord)
						itemname = "replace(upper(sd.ItemName),?,'')" ;

					StringBuilder query = new StringBuilder();
					query.append("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,");
					query.append("STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,");
					query.append("PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,");
					query.append("ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,");
					query.append("Email,Mob,GSTIN,State,SalesMode,EnteredName ");
					query.append("from SalesMaster  ");
					query.append("where _id =? and CompanyId=?");

					crMaster = db.rawQuery(query.toString(),new String[]{String.valueOf(masterId),dbUtils.getCompanyId()});

					StringBuilder sdbQuery = new StringBuilder();
					sdbQuery.append("Select sd.ItemID,");
					sdbQuery.append(itemname);
					sdbQuery.append(",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,");
					sdbQuery.append("sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,");
					sdbQuery.append("sd.total,");
					// The tiny addend lets a value stored just under a half still round up. An
					// exclusive rate is grossed up by IGST+CESS, e.g. 100 at 18% + 0 gives 118.00.
					sdbQuery.append("CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,");
					sdbQuery.append(currencyNOD);
					sdbQuery.append(") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,");
					sdbQuery.append(currencyNOD);
					sdbQuery.append(") END as IncRate,");
					sdbQuery.append("(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,");
					sdbQuery.append("ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,");
					sdbQuery.append("ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,");
					sdbQuery.append("im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),");
					sdbQuery.append("ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),");
					sdbQuery.append("ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,");
					sdbQuery.append("ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,");
					sdbQuery.append("ifnull(RateUnit,sd.Unit) as RateUnit ");
					sdbQuery.append(" from SalesDetails sd ");
					sdbQuery.append("LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId ");
					sdbQuery.append(" LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId ");
					sdbQuery.append("where MID=?");
					// The keyword must come first because its placeholder sits in the select list,
					// before MID=?.
					String[] detailArgs = isHideKeyWord
							? new String[]{keyWord, String.valueOf(masterId)}
							: new String[]{String.valueOf(masterId)};
					crDetails = db.rawQuery(sdbQuery.toString(), detailArgs);


					query = new StringBuilder();
					query.append("Select Ledger,ifnull(Rate,0) as Rate,Amount from ");
					query.append(permissions.taxSeprate == 1 ? "SalesLedgerDetails2":"SalesLedgerDetails").append(" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ");

					crLedger = db.rawQuery(query.toString(),new String[]{String.valueOf(masterId)});


					String sql = "Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?";
					crTotal = db.rawQuery(sql,new String[]{String.valueOf(masterId)});

					// crDetails columns used below: 1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc, 18
					// IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 XField, 27
					// XQty, 28 XCount.
					if(crMaster!=null){
						if(crMaster.getCount()>0){
							// crCompany must already hold a row here.
							crCompany.moveToPosition(0);
							crMaster.moveToPosition(0);
							if(dbUtils.getCompanyName2().length()>0)
								sb.append(dbUtils.getCompanyName2()+"\n");
							sb.append(dbUtils.getEstPrintLabel()+"\n");

							// Only the company name and estimate label go to the heading. The body
							// restarts from the separator.
							headingstr.append(sb);
							sb.delete(0, sb.length());
							sb.append(seperator);

							// right marks whether a bill number or date line was printed. The
							// separator after them is added only in that case.
							if(dbUtils.isEstBillNo())
								sb.append("NO." + crMaster.getString(0) +"\n");
							else
								right=false;

							if(dbUtils.isEstBillDate()) {
								// 29 + 28 columns make the 57-column width shared by the item rows
								// (16+5+15+5+16) and the totals (30+1+26).
								sb.append(String.format("%-29s","DATE " + crMaster.getString(1))).append(String.format("%28s","TIME " + crMaster.getString(2)) + "\n");
								right=true;
							}



							//customer information
							if(right){
								right=false;
								sb.append(seperator);
							}

							if(dbUtils.isEstPrintWithCustDetails()){
								sb.append(String.format("%-10s","Customer : "));
								// A "Cash" party prints the name typed at entry when one exists.
								String customerName = crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length()>0?
										crMaster.getString(14).trim() :  crMaster.getString(5) ;
								sb.append(customerName+"\n");

								if(crMaster.getString(6).trim().length()>0) {
									sb.append(String.format("%-10s",""));
									sb.append(crMaster.getString(6)+"\n");
								}

								if(crMaster.getString(7).trim().length()>0) {
									sb.append(String.format("%-10s",""));
									sb.append(crMaster.getString(7)+"\n");
								}

								if(crMaster.getString(8).trim().length()>0) {
									sb.append(String.format("%-10s",""));
									sb.append(crMaster.getString(8)+"\n");
								}
								if(crMaster.getString(11).trim().length()>0){
									String place = "GSTIN ";
									if(permissions.gstTax!=1) place = "TRN ";
									sb.append(String.format("%-10s",place));
									sb.append(crMaster.getString(11)+"\n");
								}

								sb.append(seperator);
							}

							sb.append(new StringBuilder().append(String.format("%-57s", "ItemName")).append("\n").toString());

							if(dbUtils.isXQtyEntry()){
								String XCount = dbUtils.getXFieldUnit();
								sb.append(String.format("%7s",XCount));
								sb.append(String.format("%7s","Count") + "\n");
							}
							sb.append(String.format("%16s","Qty")).append(String.format("%5s",  "Unit")).append(String.format("%15s", "Rate")).append(String.format("%5s", "Disc")).append(String.format("%16s", "Amount") + "\n");
							sb.append(seperator);
							boolean ISfreeItem=false;
							// First pass prints only rows with Qty > 0 and notes whether any row
							// has a free quantity. A row with both appears in both sections, and
							// one with neither never prints.
							for(int k= 0;k<crDetails.getCount();k++) {
								crDetails.moveToPosition(k);
								if(crDetails.getDouble(4) > 0){
									ISfreeItem=true;
								}

								if(crDetails.getDouble(3)>0){


									sb.append(new StringBuilder().append(String.format("%-57s", crDetails.getString(1))).append("\n").toString());

									// Column 27 prints under the XField unit heading and column 28
									// under "Count". A zero value leaves its column empty.
									if(dbUtils.isXFieldInPrint() && crDetails.getString(26).trim().length()>0){
										String XCount = crDetails.getDouble(27)>0 ? String.format("%7s",crDetails.getDouble(27)) : "";
										sb.append(XCount);

										String XQty =crDetails.getDouble(28)>0 ? String.format("%7s",crDetails.getDouble(28)) : "" ;
										sb.append(new StringBuilder().append(XQty).append("\n").toString());
									}



									// Quantity decimals come from MUNOD, or ALTUNOD when the row's
									// unit is the item's second unit. Both default to 3, so 1.5
									// prints as 1.500.
									String NumberOfDecimal = "%."+crDetails.getInt(22)+"f";
									if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
										NumberOfDecimal = "%."+crDetails.getInt(23)+"f";
									sb.append(String.format("%16s",String.format(  NumberOfDecimal,crDetails.getDouble(3))));
									sb.append(String.format("%5s",  crDetails.getString(5)));
									sb.append(String.format("%15s", String.format("%."+ currencyNOD +"f",crDetails.getDouble(18))));
									sb.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
									sb.append(new StringBuilder().append(String.format("%16s", String.format("%."+ currencyNOD +"f",crDetails.getDouble(19)))).append("\n").toString());

								}

							}

							if(ISfreeItem){
								sb.append("*Free Items\n");
								// Free items show only their quantity. The rate, discount and
								// amount columns stay blank.
								for(int f= 0;f<crDetails.getCount();f++) {
									crDetails.moveToPosition(f);

									if(crDetails.getDouble(4) > 0){

										sb.append(new StringBuilder().append(String.format("%-57s", crDetails.getString(1))).append("\n").toString());

										String NumberOfDecimal = "%."+crDetails.getInt(22)+"f";
										if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
											NumberOfDecimal = "%."+crDetails.getInt(23)+"f";
										sb.append(String.format("%16s",String.format(  NumberOfDecimal,crDetails.getDouble(4)) ));

										sb.append(String.format("%5s",  ""));
										sb.append(String.format("%15s", ""));
										sb.append(new StringBuilder().append(String.format("%5s","")).append("\n").toString());
									}
								}
							}

							sb.append(seperator);
							crDetails.close();


							// This sum adds ExciseAmt, which the per-row amount in column 19 does
							// not include.
							crTotal.moveToPosition(0);
							sb.append(String.format("%-30s","S.Total"));
							sb.append(String.format("%1s",":"));
							sb.append(String.format("%26s",String.format("%."+ currencyNOD +"f",crTotal.getDouble(0))) + "\n");
							double amount = crTotal.getDouble(0);
							crTotal.close();

							// Only nonzero Discount ledger rows are listed. Each is added to the
							// running amount.
							for(int i=0;i<crLedger.getCount();i++){
								crLedger.moveToPosition(i);
								sb.append(String.format("%-30s",crLedger.getString(0).trim()));
								sb.append(String.format("%1s",":"));
								sb.append(new StringBuilder().append(String.format("%26s",String.format("%."+ currencyNOD +"f",crLedger.getDouble(2)))).append("\n").toString());
								amount+=crLedger.getDouble(2);
							}

							// Round off is whatever the voucher amount differs from subtotal plus
							// discounts, e.g. 500 − 499.60 = 0.40.
							double difference= crMaster.getDouble(3) - amount ;
							if(difference!=0){
								sb.append(String.format("%-30s","Round off"));
								sb.append(String.format("%1s",":"));
								double diffValue = difference;
								sb.append(new StringBuilder().append(String.format("%26s",String.format("%."+ currencyNOD +"f",diffValue))).append("\n").toString());

							}
							crLedger.close();

							sb.append(String.format("%-30s","Total"));
							sb.append(String.format("%26s",String.format("%."+ currencyNOD +"f",crMaster.getDouble(3))) + "\n");

							totalAmount = crMaster.getDouble(3);
							custType = crMaster.getString(13).trim();
							customerId = crMaster.getInt(4);
						}
						crMaster.close();
					}
				}


				double salesreturnAmount=0;
				if(salesreturnMasterId>0){
					salesReturnCur = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(salesreturnMasterId),dbUtils.getCompanyId()});


					if(salesReturnCur!=null){
						if(salesReturnCur.getCount()>0){

							sb.delete(0, sb.length());
							crCompany.moveToPosition(0);
							salesReturnCur.moveToPosition(0);

							salesreturnAmount=salesReturnCur.getDouble(3);
						}
						salesReturnCur.close();
					}
				}


				double receiptAmount=0;
				if(receiptMasterId>0){
					receiptCur = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster where _id =? and CompanyId=?",new String[]{String.valueOf(receiptMasterId),dbUtils.getCompanyId()});


					if(receiptCur!=null){
						if(receiptCur.getCount()>0){

							sb.delete(0, sb.length());
							crCompany.moveToPosition(0);
							receiptCur.moveToPosition(0);

							receiptAmount=receiptCur.getDouble(3);
						}
						receiptCur.close();
					}
				}





				if(dbUtils.isOutstandingInPrint()){
					sb.append( seperator);

					sb.append(String.format("%-30s","Prev.Balance"));
					sb.append(String.format("%1s",":"));

					// Negative balances print as positive with rowerPlus, positive ones with
					// rowerMinus.
					double outString = dbUtils.getOutstandingBeforeBill(customerId, Type, masterId);
					if(outString<0){
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",outString * -1 ) + " " + getResources().getString(R.string.rowerPlus)) + "\n");
					}else if(outString>0){
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",outString ) + " " + getResources().getString(R.string.rowerMinus)) + "\n");
					}else{
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",outString )) + "\n");
					}

					if(masterId>0){
						sb.append(String.format("%-30s","Sales AMT"));
						sb.append(String.format("%1s",":"));

						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",totalAmount ) + " " + getResources().getString(R.string.rowerPlus)) + "\n");

						// Each voucher's outstanding call overwrites outString. The balance
						// therefore comes from the last one present in the order sales, receipt,
						// return, so keep that order.
						outString = dbUtils.getOutstandingThroughBill(customerId, "SALES", masterId);
						// A non-credit sale without a receipt shows its mode as a paid line, e.g.
						// "Cash AMT".
						if(!custType.equals("Credit") && receiptMasterId<=0){
							sb.append(String.format("%-30s",custType + " AMT"));
							sb.append(String.format("%1s",":"));
							sb.append(String.format("%26s",String.format("%."+currencyNOD+"f", totalAmount)) + "\n");
						}
					}else{
						// With no sales voucher the balance stays 0 unless a receipt or return
						// sets it.
						outString = 0;
					}

					if(receiptMasterId>0){
						sb.append(String.format("%-30s","Receipt AMT"));
						sb.append(String.format("%1s",":"));
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",receiptAmount ) + " " + getResources().getString(R.string.rowerMinus)) + "\n");
						outString = dbUtils.getOutstandingThroughBill(customerId, "RECEIPT", receiptMasterId);
					}


					if(salesreturnMasterId>0){
						sb.append(String.format("%-30s","SReturn AMT"));
						sb.append(String.format("%1s",":"));
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",salesreturnAmount ) + " " + getResources().getString(R.string.rowerMinus)) + "\n");
						outString = dbUtils.getOutstandingThroughBill(customerId, "SALESRETURN", salesreturnMasterId);
					}

					sb.append(String.format("%-30s","Balance"));
					sb.append(String.format("%1s",":"));
					if(outString<0){
						sb.append(String.format("%26s",getResources().getString(R.string.rowerPlus) + " " + String.format("%."+currencyNOD+"f",outString * -1)) + "\n");
					}else if(outString>0){
						sb.append(String.format("%26s",getResources().getString(R.string.rowerMinus) + " " + String.format("%."+currencyNOD+"f",outString)) + "\n");
					}else{
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",outString )) + "\n");
					}
					sb.append( seperator);
				}
				// The body reaches forcheck only here. Anything cleared from sb before this point
				// is not printed.
				forcheck.append(sb);
				sb.delete(0, sb.length());
				right = true ;
			} catch (Exception e) {
				right=false;
				throw e;
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			right=false;
		}



		return right;
	}


}
