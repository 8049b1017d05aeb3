package com.velletec.pos.sale.printers.bpos;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import printing.ThermalPrinter;

/**
 * Prints a sales order or a sales report to the thermal printer as fixed-width text, with each row
 * 48 columns wide.
 */
public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {
	private int ID;
	private ApplicationPermissions permissions;
	private ThermalPrinter printer;
	private TextView tvMessage;
	private String seperator = "";
	private Cursor crCompany = null;
	private int currencyNOD = 2;
	private Bitmap logoimg = null;


	/**
	 * Prints the title on its own, then builds the body in one buffer and prints it in a single
	 * call. If the order has no master row, nothing is printed and true is still returned. Any
	 * exception shows its text in tvMessage and returns false.
	 */
	private boolean creatSalesOrderDetailsData() {
		StringBuilder sb = new StringBuilder();
		try {
			final Cursor crSalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
							"PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
							"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster " +
							" where _id =? and CompanyId=?",
					new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

			final Cursor crSalesDetails = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails " +
					" where MID=?", new String[]{String.valueOf(ID)});
			
			if (crSalesMaster != null) {
				if (crSalesMaster.getCount() > 0) {
					sb.delete(0, sb.length());
					crSalesMaster.moveToPosition(0);
					printer.printText("SALES ORDER",1,0,0).feed(1);
					sb.append(seperator);
					sb.append(("NO." + crSalesMaster.getString(0) + "\n"));
					sb.append(String.format("%-24s", ("DATE " + crSalesMaster.getString(1))));
					sb.append(String.format("%24s", ("TIME " + crSalesMaster.getString(2))) + "\n");
					sb.append(seperator);
					sb.append(String.format("%-10s", "Customer : "));
					sb.append((crSalesMaster.getString(5) + "\n"));
					sb.append(seperator);
					sb.append(String.format("%-5s", "Sln"));
					sb.append(String.format("%-36s", "ItemName"));
					sb.append(String.format("%7s", "Qty") + "\n");
					sb.append(seperator);

					for (int i = 0; i < crSalesDetails.getCount(); i++) {
						crSalesDetails.moveToPosition(i);
						// Lines with Qty of zero or less are skipped, but the serial number still
						// comes from the row position. If the second row is skipped, the printed
						// numbers run 1, 3.
						if (crSalesDetails.getDouble(3) > 0) {
							sb.append(String.format("%-5s", "" + (i + 1)));
							sb.append(String.format("%-36s", crSalesDetails.getString(1)));
							// The printed quantity is Qty plus fQty, so 5 and 1 print as 6. Only
							// Qty decides whether the line is printed.
							sb.append(String.format("%7s", (MRApplication.decimal.format(crSalesDetails.getDouble(3) + crSalesDetails.getDouble(4)))) + "\n");
						}
					}

					sb.append(seperator);
					crSalesDetails.close();
					printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);
					sb.delete(0, sb.length());
				}
				crSalesMaster.close();
			}

			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}

	/**
	 * Reads all filters from intent extras. A missing FILTER extra makes the switch throw, which
	 * ends in the catch and returns false.
	 */
	private boolean creatSalesReportData() {
		StringBuilder sb = new StringBuilder();
		try {
			final String filter = getIntent().getStringExtra("FILTER");
			final int xRequest= getIntent().getIntExtra("XREQUEST", 0);
			final int lid=getIntent().getIntExtra("LID",0);
			final String lname=getIntent().getStringExtra("LNAME");
			final String FROMDATE=getIntent().getStringExtra("FROMDATE");
			final String TODATE=getIntent().getStringExtra("TODATE");
			String queryFilter=" ";
			String modefilter=" ";
			String godownFilter=" ";

			// Quotes are doubled so that names with apostrophes stay inside the SQL literal
			if(xRequest==1){
				if(lid>0){
					queryFilter=" AND PartyID="+lid+" ";
				}else{
					// With an empty search term, this LIKE clause matches every row whose
					// VoucherNo or Party is not null.
					queryFilter=" AND Party='"+String.valueOf(lname).replace("'", "''")+"' AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
				}
			}else{
				queryFilter=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}

			// When GSW is 1, only sales from the current godown are counted, compared without
			// regard to case.
			if(permissions.GSW== 1){godownFilter=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE"; }

			// Any value other than CASH or CREDIT leaves the mode unfiltered.
			switch(filter)
			{
				case "CASH":
					modefilter=" AND SalesMode='Cash' "; break;
				case "CREDIT":
					modefilter=" AND SalesMode='Credit' "; break;
			}

			// The date bounds are inclusive and are compared as text against date(), so FROMDATE
			// and TODATE must be in YYYY-MM-DD form.
			final Cursor cr = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
							"(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+queryFilter+modefilter+godownFilter+
							" ORDER BY _id desc",
					new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getUserId()});

			// SUM(1) counts the matching vouchers for the Total line.
			final Cursor crab = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+queryFilter+modefilter+godownFilter+
							" ORDER BY _id desc",
					new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getUserId()});


			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+queryFilter+modefilter+godownFilter+
							" ORDER BY _id desc) GROUP BY Unit",
					new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getUserId()});

			final Cursor crAcBookg = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+queryFilter+modefilter+godownFilter+
							" GROUP BY SalesMode ORDER BY SalesMode",
					new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getUserId()});


			if (cr != null) {
				if (cr.getCount() > 0) {
					sb.delete(0, sb.length());
					// crCompany must already hold a row, and its columns are read by position.
					crCompany.moveToPosition(0);
					if(dbUtils.isPrintLogo() && logoimg != null && dbUtils.getLogoPath().length() >0){
						try {
							// A failed logo print is only logged, and the rest of the report still
							// prints.
							printer.printImage(logoimg, 1, 384).lineFeed();
						}catch (Exception ex){
							ex.printStackTrace();
						}
					}
					printer.printText(crCompany.getString(3),1,8,16).feed(1);
					if (crCompany.getString(4).trim().length() > 0) {printer.printText(crCompany.getString(4),1,0,0).feed(1);}
					if (crCompany.getString(5).trim().length() > 0) {printer.printText(crCompany.getString(5),1,0,0).feed(1);}
					if (crCompany.getString(6).trim().length() > 0) {printer.printText(crCompany.getString(6),1,0,0).feed(1);}
					if(crCompany.getString(7).trim().length()>0){
						printer.printText("PIN " + crCompany.getString(7),1,0,0).feed(1);
					}
					// Joins two fields with a comma and skips blank ones. "A" and "B" give "A,B",
					// while only "B" gives "B".
					String adr="";
					if(crCompany.getString(16).trim().length()>0){
						adr=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(adr.trim().length()>0){adr+=","+crCompany.getString(18).trim();}else{adr=crCompany.getString(18).trim();}
					}
					if(adr.trim().length()>0){printer.printText(adr,1,0,0).feed(1);}
					adr="";
					if(crCompany.getString(8).trim().length()>0){
						adr=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(adr.trim().length()>0){adr+=","+crCompany.getString(9).trim();}else{adr=crCompany.getString(9).trim();}
					}
					if(adr.trim().length()>0){printer.printText(adr,1,0,0).feed(1);}
					if (crCompany.getString(10).trim().length() > 0) {printer.printText(crCompany.getString(10),1,0,0).feed(1);}
					// The tax id label depends on gstTax.
					if (crCompany.getString(12).trim().length() > 0) {printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12),1,0,0).feed(1);}
					if (permissions.EXCS== 1 && crCompany.getString(39).trim().length() > 0) {printer.printText("EXCISE NO:" + crCompany.getString(39),1,0,0).feed(1);}

					sb.append("\n");
					printer.printText("SALES REPORT", 1, 0, 0).feed(1);

					sb.append(seperator);
					sb.append(("Godown : " + dbUtils.getGodown() + "\n"));
					sb.append(("MODE : "+filter+"\n"));

					String str="DATE"+" : "+FROMDATE+" to "+TODATE;
					sb.append(String.format("%-48s", str) +"\n");

					if (lname.trim().length() > 0) {
						str="LNAME"+" : "+ lname;
						sb.append(String.format("%-48s", str) +"\n");
					}

					// 6 + 15 + 10 + 17 = 48 columns. Java padding never truncates, so longer
					// values push the later columns to the right.
					sb.append(String.format("%-6s", ""));
					sb.append(String.format("%-15s", "Particulars"));
					sb.append(String.format("%10s", "Count"));
					sb.append(String.format("%17s", "Amount") + "\n");

					crab.moveToPosition(0);

					sb.append(String.format("%-6s", ""));
					sb.append(String.format("%-15s", "Total"));
					sb.append(String.format("%10s", crab.getString(1)));
					// The amount is rounded to currencyNOD decimals, so 1234.5 prints as "1234.50"
					// with the default of 2.
					sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crab.getDouble(0))) + "\n");
					crab.moveToPosition(1);
					if (crAcBookg != null) {
						for (int i = 0; i < crAcBookg.getCount(); i++) {
							crAcBookg.moveToPosition(i);
							sb.append(String.format("%-6s", ""));
							sb.append(String.format("%-15s", crAcBookg.getString(0)));
							sb.append(String.format("%10s", crAcBookg.getString(2)));
							sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crAcBookg.getDouble(1))) + "\n");
						}
						crAcBookg.close();
					}
					sb.append(seperator);

					// A single-party report leaves out the Party column, since every row has the
					// same party.
					if(xRequest==1){
						sb.append(String.format("%-42s", "Mode") +"\n");
					}else {
						sb.append(String.format("%-40s", "Party"));
						sb.append(String.format("%8s", "Mode") + "\n");
					}
					sb.append(String.format("%-12s", "DATE"));
					sb.append(String.format("%-21s", "VchNo"));
					sb.append(String.format("%15s", "Amount") + "\n");

					sb.append(seperator);

					// Rows come newest first, ordered by descending _id.
					for (int i = 0; i < cr.getCount(); i++) {
						cr.moveToPosition(i);
						if(xRequest==1){
							sb.append(String.format("%-42s", cr.getString(7).trim()) +"\n");
						}else {
							sb.append(String.format("%-40s", cr.getString(4).trim()));
							sb.append(String.format("%8s", cr.getString(7).trim()) + "\n");
						}
						sb.append(String.format("%-12s", cr.getString(2).trim()));
						sb.append(String.format("%-21s", cr.getString(3).trim()));
						sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr.getDouble(5))) + "\n");
					}

					sb.append(seperator);
					printer.printText(sb.toString().trim(),0,0,0).feed(1);
					sb.delete(0, sb.length());
				}
				cr.close();
			}

			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}
}
