package com.velletec.pos.sale.printers.sunmiwithmac;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {

	private Cursor crCompany = null;
	private int ID;
	private String Type;
	private ApplicationPermissions permissions;
	private int currencyNOD = 2;


	private String seperator = "";
	private TextView tvMessage;
	StringBuilder forcheck = new StringBuilder();

	/**
	 * Builds the printable sales order text into forcheck; on error the message is shown in tvMessage.
	 */
	private boolean creatSalesOrderData()
	{
		// Built locally and copied into forcheck only after everything succeeds, so an exception
		// leaves forcheck empty rather than half filled.
		StringBuilder itemdetails = new StringBuilder();
		// Clears any previous output so a failed or empty run never shows an older order.
		forcheck.delete(0, forcheck.length());
		Cursor crSales;
		Cursor crItems;
		Cursor crAmountDetails;
		Cursor crTotal;
		try{

			// Result columns are read by position (0 VoucherNo … 16 HasConsigneeDetails), so
			// inserting or reordering a column shifts every getString/getDouble index below. Party
			// falls back to the Party field when MailingName is empty.
			crSales=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});
			// Item columns are also read by position (e.g. 3 Qty, 4 fQty, 17 total, 19 InTotalAmt,
			// 22/23 MUNOD/ALTUNOD, 35 RateUnit). The tiny +0.00000000000009 nudges values stored
			// just below a half so round() goes up. currencyNOD is spliced into the SQL text, so
			// it must stay a plain int.
			crItems=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",new String[]{String.valueOf(ID)});
			String table = "SalesOrderLedgerDetails";
			// When taxSeprate is 1, ledger lines come from SalesOrderLedgerDetails2 instead.
			if(permissions.taxSeprate==1) {
				table +="2";
			}
			// Keeps only non-zero ledger amounts; rows with Amount 0 or NULL never print.
			crAmountDetails=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+table+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
			crTotal=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",new String[]{String.valueOf(ID)});
			if(crSales!=null)
			{
				if(crSales.getCount()>0)
				{
					itemdetails.delete(0, itemdetails.length());
					boolean hasFreeItems=false;
					// crCompany must already be open with at least one row; its columns are read
					// by fixed index.
					crCompany.moveToPosition(0);
					crSales.moveToPosition(0);

					// 48 is the character width of one printed line; every padded field below adds
					// up to it.
					itemdetails.append(StringUtils.center(crCompany.getString(3),48)+"\n");
					if(crCompany.getString(4).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(crCompany.getString(4),48)+"\n");
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(crCompany.getString(5),48)+"\n");
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(crCompany.getString(6),48)+"\n");
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						itemdetails.append(StringUtils.center("PIN "+crCompany.getString(7),48)+"\n");
					}
					StringBuilder sbld = new StringBuilder();
					// Joins two company fields with a comma, adding the comma only when the first
					// is non-empty.
					if(crCompany.getString(16).trim().length()>0)
					{
						sbld.append(crCompany.getString(16).trim());
					}
					if(crCompany.getString(18).trim().length()>0)
					{
						if(sbld.toString().trim().length()>0)
						{
							sbld.append(","+crCompany.getString(18).trim());
						}
						else
						{
							sbld.append(crCompany.getString(18).trim());
						}

					}
					if(sbld.toString().trim().length()>0)
					{
						itemdetails.append(StringUtils.center(sbld.toString(),48)+"\n");
					}
					sbld = new StringBuilder();
					if(crCompany.getString(8).trim().length()>0)
					{
						sbld.append(crCompany.getString(8).trim());
					}
					if(crCompany.getString(9).trim().length()>0)
					{
						if(sbld.toString().trim().length()>0)
						{
							sbld.append(","+crCompany.getString(9).trim());
						}
						else
						{
							sbld.append(crCompany.getString(9).trim());
						}

					}
					if(sbld.toString().trim().length()>0)
					{
						itemdetails.append(StringUtils.center(sbld.toString(),48)+"\n");
					}
					if(crCompany.getString(10).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(crCompany.getString(10).trim(),48)+"\n");
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(((permissions.gstTax==1)?"GSTIN ":"TRN ")+crCompany.getString(12).trim(),48)+"\n");
					}
					if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0 )
					{
						itemdetails.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48)+"\n");
					}
					itemdetails.append("\n");
					itemdetails.append(StringUtils.center("SALES ORDER",48)+"\n");
					itemdetails.append(seperator);

					itemdetails.append("NO."+crSales.getString(0)+"\n");

					// Two 24-char halves fill one 48-char line.
					itemdetails.append(String.format("%-24s","DATE "+crSales.getString(1)));
					itemdetails.append(String.format("%24s","TIME "+crSales.getString(2))+"\n");

					itemdetails.append(seperator);

					itemdetails.append(String.format("%-10s","Customer : "));
					itemdetails.append(crSales.getString(5)+"\n");
					if(crSales.getString(6).trim().length()>0)
					{
						// Continuation lines are indented 10 spaces under the customer name.
						itemdetails.append(String.format("%-10s",""));
						itemdetails.append(crSales.getString(6)+"\n");
					}
					if(crSales.getString(7).trim().length()>0)
					{
						itemdetails.append(String.format("%-10s",""));
						itemdetails.append(crSales.getString(7)+"\n");
					}
					if(crSales.getString(8).trim().length()>0)
					{
						itemdetails.append(String.format("%-10s",""));
						itemdetails.append(crSales.getString(8)+"\n");
					}
					if(crSales.getString(11).trim().length()>0)
					{
						itemdetails.append(String.format("%-10s",(permissions.gstTax==1)?"GSTIN ":"TRN "));
						itemdetails.append(crSales.getString(11)+"\n");
					}

					itemdetails.append(seperator);
					itemdetails.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSales,ID,10,seperator));

					itemdetails.append(String.format("%-5s","Sln"));

					// This same condition picks the header, each item row and the subtotal label;
					// change all of them together or the columns stop lining up.
					if(permissions.gstTax==1000 || dbUtils.S4())
					{
						itemdetails.append(String.format("%-43s","ItemName")+"\n");
					}
					else
					{
						itemdetails.append(String.format("%-43s","ItemName-HSN")+"\n");
					}
					if(dbUtils.L3())
					{
						itemdetails.append(String.format("%7s",dbUtils.K3()));
						itemdetails.append(String.format("%7s","Count")+"\n");

					}
					// Item row widths 7+6+13+5+17 = 48.
					itemdetails.append(String.format("%7s","Qty"));

					if(permissions.gstTax==1000 || dbUtils.S4())
					{
						itemdetails.append(String.format("%6s","Unit"));
					}
					else
					{
						itemdetails.append(String.format("%6s","Tax"));
					}

					itemdetails.append(String.format("%13s","Rate"));

					itemdetails.append(String.format("%5s","Disc"));
					itemdetails.append(String.format("%17s","Amount")+"\n");
					if(dbUtils.g2() && permissions.gstTax!=1000 && !dbUtils.S4())
					{
						itemdetails.append(String.format("%7s",""));

						itemdetails.append(String.format("%6s",""));

						itemdetails.append(String.format("%13s","Inc.Rate"));

						itemdetails.append(String.format("%5s",""));
						itemdetails.append(String.format("%17s","Inc.Amount")+"\n");
					}

					itemdetails.append(seperator);
					// Rows with Qty <= 0 are skipped but still use up i, so serial numbers can
					// jump (1, 3, …).
					for(int i=0;i<crItems.getCount();i++)
					{
						crItems.moveToPosition(i);
						// Checked before the Qty test, so an item that is free only still reaches
						// the free-items section.
						if(crItems.getDouble(4)>0)
						{
							hasFreeItems=true;
						}
						if(crItems.getDouble(3)>0)
						{

							itemdetails.append(String.format("%-5s",i+1+""));
							if(permissions.gstTax==1000 || dbUtils.S4())
							{
								itemdetails.append(String.format("%-43s",crItems.getString(1))+"\n");
							}
							else
							{
								itemdetails.append(String.format("%-43s",crItems.getString(1)+"-"+crItems.getString(2))+"\n");
							}

							if(dbUtils.A1() && crItems.getString(24).trim().length()>0)
							{
								itemdetails.append(String.format("%-5s",""));
								itemdetails.append(String.format("%-43s",crItems.getString(24).trim())+"\n");

							}
							if(dbUtils.J3() && crItems.getString(26).trim().length()>0)
							{
								itemdetails.append((crItems.getDouble(27)>0)?String.format("%7s",crItems.getDouble(27)):"");
								itemdetails.append(((crItems.getDouble(28)>0)?String.format("%7s",crItems.getDouble(28)):"")+"\n");
							}
							// Decimal places for quantity default to MUNOD; when the row's unit
							// equals SecondUnit, ALTUNOD is used. E.g. Qty 2.5 with 3 places
							// prints "  2.500".
							int NOD = crItems.getInt(22);
							if(crItems.getString(5).trim().equals(crItems.getString(21)))
							{
								NOD = crItems.getInt(23);
							}
							// String.format pads but never truncates, so a value wider than its
							// column pushes the rest of the row right.
							itemdetails.append(String.format("%7s",String.format("%."+NOD+"f", crItems.getDouble(3))));

							if(permissions.gstTax==1000 || dbUtils.S4())
							{
								itemdetails.append(String.format("%6s",crItems.getString(5)));
							}
							else
							{
								itemdetails.append(String.format("%6s",MRApplication.decimal.format(crItems.getDouble(8))));
							}

							itemdetails.append(String.format("%13s",String.format("%."+currencyNOD+"f",crItems.getDouble(6))));

							itemdetails.append(String.format("%5s",MRApplication.decimal.format(crItems.getDouble(10))));

							itemdetails.append(String.format("%17s",String.format("%."+currencyNOD+"f",crItems.getDouble(17)))+"\n");

							if(dbUtils.g2() && permissions.gstTax!=1000 && !dbUtils.S4())
							{
								double InclusiveRate = 0;
								double convQty;
								// The divisor depends on whether RateUnit matches FirstUnit. E.g.
								// InTotalAmt 118.00 over 2 units gives Inc.Rate 59.00.
								if(crItems.getString(35).equals(crItems.getString(20)))
								{
									convQty = crItems.getDouble(31);
								}
								else
								{
									convQty = crItems.getDouble(33);
								}
								// A zero quantity leaves the rate at 0; dividing a double by zero
								// would print Infinity.
								if(convQty>0)
								{
									InclusiveRate = dbUtils.c5(crItems.getDouble(19)/convQty,currencyNOD);
								}

								itemdetails.append(String.format("%7s",""));

								itemdetails.append(String.format("%6s",""));

								itemdetails.append(String.format("%13s",String.format("%."+currencyNOD+"f",InclusiveRate)));

								itemdetails.append(String.format("%5s",""));
								itemdetails.append(String.format("%17s",String.format("%."+currencyNOD+"f",crItems.getDouble(19)))+"\n");
							}


						}


					}
					// A second pass lists only free quantities (fQty), marked "**", with the rate
					// and amount columns blank.
					if(hasFreeItems)
					{
						itemdetails.append("*Free Items\n");
						for(int i=0;i<crItems.getCount();i++)
						{
							crItems.moveToPosition(i);
							if(crItems.getDouble(4)>0)
							{

								itemdetails.append(String.format("%-5s","**"));
								itemdetails.append(String.format("%-43s",crItems.getString(1))+"\n");

								if(dbUtils.A1() && crItems.getString(24).trim().length()>0)
								{
									itemdetails.append(String.format("%-5s",""));
									itemdetails.append(String.format("%-43s",crItems.getString(24).trim())+"\n");

								}
								int NOD = crItems.getInt(22);
								if(crItems.getString(5).trim().equals(crItems.getString(21)))
								{
									NOD = crItems.getInt(23);
								}

								itemdetails.append(String.format("%7s",String.format("%."+NOD+"f", crItems.getDouble(4))));
								itemdetails.append(String.format("%6s",""));

								itemdetails.append(String.format("%13s",""));

								itemdetails.append(String.format("%5s",""));

								itemdetails.append(String.format("%17s","")+"\n");


							}


						}



					}


					itemdetails.append(seperator);
					crItems.close();

					crTotal.moveToPosition(0);
					if(permissions.gstTax==1000 || dbUtils.S4())
					{
						itemdetails.append(String.format("%-6s",""));
						itemdetails.append(String.format("%-12s","Sub Total"));
					}
					else
					{
						itemdetails.append(String.format("%-6s",""));
						itemdetails.append(String.format("%-12s","Taxable Amt"));
					}
					itemdetails.append(String.format("%8s",":"));

					// Subtotal is SUM(total), the amount before tax; label row widths 6+12+8+22 =
					// 48.
					itemdetails.append(String.format("%22s",String.format("%."+currencyNOD+"f",crTotal.getDouble(0)))+"\n");

					crTotal.close();

					for(int i=0;i<crAmountDetails.getCount();i++)
					{
						crAmountDetails.moveToPosition(i);
						itemdetails.append(String.format("%-6s",""));


						// Ledger names longer than 12 characters widen the row instead of being
						// cut.
						itemdetails.append(String.format("%-12s",crAmountDetails.getString(0).trim()));
						itemdetails.append(String.format("%8s",":"));
						itemdetails.append(String.format("%22s",String.format("%."+currencyNOD+"f",crAmountDetails.getDouble(2)))+"\n");

					}
					crAmountDetails.close();

					itemdetails.append(String.format("%-6s",""));
					itemdetails.append(String.format("%-12s","Total"));
					// Total is the master VoucherAmount, not a sum of the lines printed above;
					// widths 6+12+30 = 48.
					itemdetails.append(String.format("%30s",String.format("%."+currencyNOD+"f",crSales.getDouble(3)))+"\n");

					if(dbUtils.K1() && crSales.getString(14).trim().length()>0)
					{
						itemdetails.append("\n");
						itemdetails.append("Narration : "+crSales.getString(14).trim());
					}
					if(crSales.getString(15).trim().length()>0)
					{
						itemdetails.append("\n");
						itemdetails.append("Est Delivery Date : "+crSales.getString(15).trim());
					}
					// Appended only when non-empty; a null result would throw and end the whole
					// print.
					String  ExtraQueryFormat = dbUtils.C3("ORDER",crSales.getString(13));
					if(ExtraQueryFormat.length()>0)
					{
						itemdetails.append("\n");
						itemdetails.append(ExtraQueryFormat);
					}
					if(dbUtils.e2())
					{
						itemdetails.append("\n");
						itemdetails.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}


				}
				crSales.close();
			}


			// If no sales row matched, forcheck stays empty and the method still returns true.
			forcheck.append(itemdetails);
			itemdetails.delete(0, itemdetails.length());
			return true;
		}
		catch(Exception ex)
		{
			// Any failure, including a NULL column reaching trim(), ends here with the message
			// shown and false returned.
			tvMessage.setText(ex.toString());

			return false;
		}
	}

}
