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
 * Builds 48-character-per-line print text for item stock reports, stock requests and stock
 * transfers into forcheck.
 */
public class PrintSOSunmi80mm extends BaseActivity implements
		View.OnClickListener {
	
	private Cursor crCompany =null;
	/**
	 * Appended with no newline of its own, so any value given must end in one to keep the next
	 * line separate.
	 */
	private String seperator ="";
	/**
	 * _id of the voucher master row; detail rows are matched on MID with this same value.
	 */
	private int ID;
	private TextView tvMessage;
	
	/**
	 * Holds the most recently built print text; each builder clears it first.
	 */
	StringBuilder forcheck =new StringBuilder();
	
	
	private ApplicationPermissions permissions;
	/**
	 * Money amounts use this many decimals; item quantities use their own count.
	 */
	private int currencyNOD =2;


	/**
	 * Builds the item stock report from the ISGODOWN, ISGODOWNSUMMARY, AVAILABLESTOCK and FILTER
	 * intent extras. Returns false and shows the exception text when anything throws. Returns true
	 * with forcheck empty when no item matches.
	 */
	private boolean creatStockItemData()
	{
		StringBuilder print =new StringBuilder();
		forcheck.delete(0,forcheck.length());
		try
		{
			boolean isGodown =getIntent().getBooleanExtra("ISGODOWN", true);
			boolean isGodownSumary =getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
			boolean availableStock =getIntent().getBooleanExtra("AVAILABLESTOCK", false);
			// FILTER is matched as a substring of name or code, and an empty string gives "%%",
			// listing every item. It is expected non-null: null would become the pattern "%null%"
			// and then throw at filter.trim().
			String filter =getIntent().getStringExtra("FILTER");
			String rate ="ifnull(im.ClosingRate,0)";
			String clsStk ="ifnull(ims.CLQty,0)";
			// This positive-quantity condition is spliced into the WHERE text of both queries. It
			// applies when L1() is false or AVAILABLESTOCK is set.
			String filterSql =(!dbUtils.L1()||availableStock)?" and ims.CLQty>0 ":"";
			if(!isGodown)
			{
				clsStk ="ifnull(ims.MLSTKQty,0)";
				// When M1() is true and AVAILABLESTOCK is false, filterSql keeps whatever was set
				// above, which may still test CLQty rather than MLSTKQty.
				if(!dbUtils.M1()||availableStock)
				{
					filterSql =" and ims.MLSTKQty>0 ";
				}
			}
			if(dbUtils.J2())
			{
				rate ="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
			}
			
			// Columns are read by position below: 2 name, 3 unit, 4 opening, 5 STIN, 6 SQty, 7
			// SRQty, 8 STOUT, 9 closing stock, 10 DQty, 11 quantity decimals (3 when null), 12
			// rate. The select list order must not change. Items with no stock row for this godown
			// still appear with zeros unless filterSql is set, because a NULL quantity never
			// passes "> 0".
			Cursor crItems =MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+
					clsStk+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+rate+" FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "+
					" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+filterSql+"  ORDER BY im.ItemName"
					,new String[]{dbUtils.C0(),dbUtils.T(),"%"+filter+"%","%"+filter+"%"});
			// Uses the same join, parameters and filter as crItems, so the printed total covers
			// exactly the listed rows. ORDER BY has no effect on this single-row sum.
			Cursor crAmtItems =MRApplication.db.rawQuery("SELECT SUM("+clsStk+"*"+rate+") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "+
					" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+filterSql+"  ORDER BY im.ItemName"
					,new String[]{dbUtils.C0(),dbUtils.T(),"%"+filter+"%","%"+filter+"%"});
			if(crItems!=null)
			{
				if(crItems.getCount()>0)
				{
					print.delete(0, print.length());
					
					// Only row 0 of crCompany is read, so it must be loaded before any builder
					// runs. Each getString(...).trim() below throws on a NULL column, which fails
					// the whole print.
					crCompany.moveToPosition(0);
					print.append(StringUtils.center(crCompany.getString(3), 48)+"\n");//Company Name
					
					if(crCompany.getString(4).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(4)	, 48)+"\n");//Street1
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(5)	, 48)+"\n");//Street2
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(6)	, 48)+"\n");//City
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						print.append(StringUtils.center("PIN "+crCompany.getString(7)	, 48)+"\n");//PIN
					}
					
					String city =(crCompany.getString(16).trim().length()>0)?crCompany.getString(16).trim():"";//Country
					// Joins country and state with a comma, dropping empty parts: "X" and "Y" give
					// "X,Y", and a state alone gives "Y".
					city =(crCompany.getString(18).trim().length()>0)?(city.trim().length()>0)?city+","+crCompany.getString(18).trim():crCompany.getString(18).trim():city;//State
					if(city.trim().length()>0)
					{
						print.append(StringUtils.center(city, 48)+"\n");//Country State
					}
					String contacts =(crCompany.getString(8).trim().length()>0)?crCompany.getString(8).trim():"";//Phone
					// Same rule for phone and mobile: both present give "phone,mobile", and either
					// alone prints by itself.
					contacts =(crCompany.getString(9).trim().length()>0)?(contacts.trim().length()>0)?contacts+","+crCompany.getString(9).trim():crCompany.getString(9).trim():contacts;//Mobile
					if(contacts.trim().length()>0)
					{
						print.append(StringUtils.center(contacts, 48)+"\n");//contacts
					}
					if(crCompany.getString(10).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(10).trim()	, 48)+"\n");//E-Mail
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						print.append(StringUtils.center((permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()	, 48)+"\n");
					}
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
					{
						print.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim()	, 48)+"\n");
					}
					print.append("\n");
					
					print.append(StringUtils.center("ITEM REPORT"	, 48)+"\n");
					print.append(seperator);
					print.append("Godown : "+(isGodown ? dbUtils.C0() : "Main Location")+"\n");//for display Godown Name
					print.append(String.format("%-48s", "DATE TIME : "+dbUtils.d0())+"\n");
					if(filter.trim().length()>0)
					{
						print.append("Contains : "+filter+"\n");
					}
					print.append(seperator);
					// Header widths 5 + 35 + 8 make one 48-character line. %-35s pads but never
					// truncates, so a longer item name pushes the unit past column 48.
					print.append(String.format("%-5s", "Sln"));
					print.append(String.format("%-35s", "ItemName"));
					print.append(String.format("%8s", "Unit")+"\n");
					
					// Movement columns print only for a godown report that is not a summary; every
					// other case prints closing stock alone, right-aligned at 48.
					if(isGodown && !isGodownSumary)
					{
						print.append(String.format("%8s", "O.STK"));
						print.append(String.format("%8s", "S.IN"));
						print.append(String.format("%8s", "S.OUT"));
						print.append(String.format("%8s", "SALES"));
						print.append(String.format("%8s", "S.RT"));
						print.append(String.format("%8s", "D.STK")+"\n");
						
						if(dbUtils.W0())
						{
							// 8 + 12 + 12 + 16 = 48, matching the six 8-wide columns above.
							print.append(String.format("%8s", ""));
							print.append(String.format("%12s", "C.STK"));
							print.append(String.format("%12s", "RATE"));
							print.append(String.format("%16s", "C.VALUE")+"\n");
						}
						else
						{
							print.append(String.format("%48s", "C.STK")+"\n");
						}
					}
					else
					{
						print.append(String.format("%48s", "C.STK")+"\n");
					}
					
					print.append(seperator);
					for(int i=0;i<crItems.getCount();i++)
					{
						crItems.moveToPosition(i);
						
						print.append(String.format("%-5s", (i+1)+""));
						print.append(String.format("%-35s", crItems.getString(2)));
						print.append(String.format("%8s", crItems.getString(3))+"\n");
						
						if(isGodown && !isGodownSumary)
						{
							// Quantities use each item's own decimal count from column 11, e.g.
							// 12.5 with 3 gives "12.500"; money uses currencyNOD instead.
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(4))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(5))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(7))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(6))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(8))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(10)))+"\n");
							
							if(dbUtils.W0())
							{
								print.append(String.format("%8s", ""));
								print.append(String.format("%12s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(9))));
								print.append(String.format("%12s", String.format("%."+currencyNOD+"f", crItems.getDouble(12))));
								// Closing value is computed per row as stock times rate, e.g. 4 ×
								// 12.50 prints "50.00" with two currency decimals.
								print.append(String.format("%16s", String.format("%."+currencyNOD+"f", crItems.getDouble(9)*crItems.getDouble(12)))+"\n");
								print.append(seperator);
							}
							else
							{
								print.append(String.format("%48s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(9)))+"\n");
								print.append(seperator);
							}
						}
						else
						{
							print.append(String.format("%48s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(9)))+"\n");
							print.append(seperator);
						}
					}
					
					// The total prints under the same W0() condition as the value column; 10 + 38
					// keeps it at 48 characters.
					if(dbUtils.W0())
					{
						crAmtItems.moveToPosition(0);
						print.append(String.format("%-10s", "Total"));
						print.append(String.format("%38s", String.format("%."+currencyNOD+"f", crAmtItems.getDouble(0)))+"\n");
					}
					
				}
				crItems.close();

			}
			// forcheck is filled only after the whole text is built, so a failure part way leaves
			// it empty instead of holding a partial print.
			forcheck.append(print);
			print.delete(0, print.length());
		}
		catch(Exception e)
		{
			// The exception text replaces the on-screen message; the caller only sees false.
			tvMessage.setText(""+e.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the stock request voucher for ID. Details are selected by MID alone, while the master
	 * must also belong to company T(). With no master row the result is true and forcheck is
	 * empty.
	 */
	private boolean creatStockRequestData()
	{
		StringBuilder print =new StringBuilder();
		forcheck.delete(0,forcheck.length());
		try
		{
			// STRFTIME gives dd-mm-yyyy and HH:MM. A VoucherDate that SQLite cannot parse yields
			// NULL and prints as "DATE null".
			Cursor crMaster =db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster "+
					" where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
			Cursor crDetails =db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails "+
					" where MID=?", new String[]{String.valueOf(ID)});
			if(crMaster!=null)
			{
				if(crMaster.getCount()>0)
				{
					print.delete(0, print.length());
					
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);
					
					print.append(StringUtils.center(crCompany.getString(3), 48)+"\n");//Company Name
					if(crCompany.getString(4).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(4)	, 48)+"\n");//Street1
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(5)	, 48)+"\n");//Street2
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(6)	, 48)+"\n");//City
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						print.append(StringUtils.center("PIN "+crCompany.getString(7)	, 48)+"\n");//PIN
					}
					
					String city =(crCompany.getString(16).trim().length()>0)?crCompany.getString(16).trim():"";//Country
					city =(crCompany.getString(18).trim().length()>0)?(city.trim().length()>0)?city+","+crCompany.getString(18).trim():crCompany.getString(18).trim():city;//State
					if(city.trim().length()>0)
					{
						print.append(StringUtils.center(city, 48)+"\n");//Country State
					}
					String contacts =(crCompany.getString(8).trim().length()>0)?crCompany.getString(8).trim():"";//Phone
					contacts =(crCompany.getString(9).trim().length()>0)?(contacts.trim().length()>0)?contacts+","+crCompany.getString(9).trim():crCompany.getString(9).trim():contacts;//Mobile
					if(contacts.trim().length()>0)
					{
						print.append(StringUtils.center(contacts, 48)+"\n");//contacts
					}
					if(crCompany.getString(10).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(10).trim()	, 48)+"\n");//E-Mail
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						print.append(StringUtils.center((permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()	, 48)+"\n");
					}
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
					{
						print.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim()	, 48)+"\n");
					}
					print.append("\n");
					
					print.append(String.format("STOCK REQUEST"	, 48)+"\n");
					print.append(seperator);
					
					print.append("NO."+crMaster.getString(0)+"\n");//Voucher number, date & time
					print.append(String.format("%-24s", "DATE "+crMaster.getString(1)));
					print.append(String.format("%24s", "TIME "+crMaster.getString(2))+"\n");
					print.append(seperator);
					
					print.append(String.format("%-10s", "Godwon : "));
					print.append(crMaster.getString(3)+"\n");//GodownNname
					
					print.append(String.format("%-15s", "No Of Items : "));
					print.append(crDetails.getCount()+"\n");
					
					// 4 + 30 + 7 + 7 = 48. Each item takes two lines: the name padded to 44 after
					// the serial, then 34 blanks so quantity and unit fall under their headers.
					print.append(String.format("%-4s", "Sln"));
					print.append(String.format("%-30s", "ItemName"));
					print.append(String.format("%7s", "Qty"));
					print.append(String.format("%7s", "Unit")+"\n");
					
					print.append(seperator);
					
					for(int i=0;i<crDetails.getCount();i++)
					{
						crDetails.moveToPosition(i);
						
						print.append(String.format("%-4s", (i+1)+""));
						print.append(String.format("%-44s", crDetails.getString(1))+"\n");
						print.append(String.format("%34s", ""));
						// Quantity goes through the shared MRApplication.decimal formatter rather
						// than a per-item decimal count.
						print.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
						print.append(String.format("%7s", crDetails.getString(4).trim())+"\n");
						
					}
					print.append(seperator);
					crDetails.close();
					
					// Narration has no trailing newline, which is why the "Printed on" block
					// starts with one.
					if(dbUtils.K1() && crMaster.getString(4).trim().length()>0)
					{
						print.append("\n");
						print.append("Narration : "+crMaster.getString(4).trim());
					}
					if(dbUtils.e2())
					{
						print.append("\n");
						print.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");//for display Current Date & Time
					}
				}
				crMaster.close();
			}
			forcheck.append(print);
			print.delete(0, print.length());
		}
		catch(Exception e)
		{
			tvMessage.setText(""+e.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the stock transfer voucher for ID, with the same header and empty-result rules as the
	 * stock request.
	 */
	private boolean creatStockTransferData()
	{
		StringBuilder print =new StringBuilder();
		forcheck.delete(0,forcheck.length());
		try
		{
			Cursor crMaster =db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,"+
					"TransferType,Godown from StockTransferMaster "+
					" where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
			Cursor crDetails =db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails "+
					" where MID=?", new String[]{String.valueOf(ID)});
			if(crMaster!=null)
			{
				if(crMaster.getCount()>0)
				{
					print.delete(0, print.length());
					
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);
					
					print.append(StringUtils.center(crCompany.getString(3), 48)+"\n");//Company Name
					if(crCompany.getString(4).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(4)	, 48)+"\n");//Street1
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(5)	, 48)+"\n");//Street2
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(6)	, 48)+"\n");//City
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						print.append(StringUtils.center("PIN "+crCompany.getString(7)	, 48)+"\n");//PIN
					}
					
					String city =(crCompany.getString(16).trim().length()>0)?crCompany.getString(16).trim():"";//Country
					city =(crCompany.getString(18).trim().length()>0)?(city.trim().length()>0)?city+","+crCompany.getString(18).trim():crCompany.getString(18).trim():city;//State
					if(city.trim().length()>0)
					{
						print.append(StringUtils.center(city, 48)+"\n");//Country State
					}
					String contacts =(crCompany.getString(8).trim().length()>0)?crCompany.getString(8).trim():"";//Phone
					contacts =(crCompany.getString(9).trim().length()>0)?(contacts.trim().length()>0)?contacts+","+crCompany.getString(9).trim():crCompany.getString(9).trim():contacts;//Mobile
					if(contacts.trim().length()>0)
					{
						print.append(StringUtils.center(contacts, 48)+"\n");//contacts
					}
					if(crCompany.getString(10).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(10).trim()	, 48)+"\n");//E-Mail
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						print.append(StringUtils.center((permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()	, 48)+"\n");
					}
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
					{
						print.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim()	, 48)+"\n");
					}
					print.append("\n");
					
					// TransferType both titles the print and picks the layout below. Comparisons
					// are exact and case-sensitive after trimming.
					print.append(StringUtils.center("STOCK "+crMaster.getString(5).trim(), 48)+"\n");//transfer type title
					print.append(seperator);
					
					print.append("NO."+crMaster.getString(0)+"\n");//Voucher number, date & time
					print.append(String.format("%-24s", "DATE "+crMaster.getString(1)));
					print.append(String.format("%24s", "TIME "+crMaster.getString(2))+"\n");
					
					print.append(seperator);
					
					print.append(String.format("%-10s", "Godwon : "));
					print.append(crMaster.getString(3)+"\n");//GodownNname
					
					// UNLOAD, DAMAGETRANSFER and REPLACE print no destination godown line.
					if(!crMaster.getString(5).trim().equals("UNLOAD") && !crMaster.getString(5).trim().equals("DAMAGETRANSFER")&&
							!crMaster.getString(5).trim().equals("REPLACE"))
					{
						print.append(String.format("%-10s", "To Godown : "));
						print.append(crMaster.getString(6)+"\n");//To Godwon
					}
					
					print.append(String.format("%-15s", "No Of Items : "));
					print.append(crDetails.getCount()+"\n");
					
					print.append(String.format("%-4s", "Sln"));
					print.append(String.format("%-30s", "ItemName"));
					print.append(String.format("%7s", "Qty"));
					print.append(String.format("%7s", "Unit")+"\n");
					
					print.append(seperator);
					
					for(int i=0;i<crDetails.getCount();i++)
					{
						crDetails.moveToPosition(i);
						
						print.append(String.format("%-4s", (i+1)+""));
						print.append(String.format("%-44s", crDetails.getString(1))+"\n");
						print.append(String.format("%34s", ""));
						// DAMAGETRANSFER and REPLACE print DQty and DUnit (columns 5 and 7)
						// instead of Qty and Unit.
						if(!crMaster.getString(5).trim().equals("DAMAGETRANSFER")&&!crMaster.getString(5).trim().equals("REPLACE"))
						{
							print.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
							print.append(String.format("%7s", crDetails.getString(4).trim())+"\n");
						}
						else
						{
							print.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(5))));
							print.append(String.format("%7s", crDetails.getString(7).trim())+"\n");
						}
						
					}
					print.append(seperator);
					crDetails.close();
					
					if(dbUtils.K1() && crMaster.getString(4).trim().length()>0)
					{
						print.append("\n");
						print.append("Narration : "+crMaster.getString(4).trim());
					}
					if(dbUtils.e2())
					{
						print.append("\n");
						print.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");//for display Current Date & Time
					}
				}
				crMaster.close();
			}
			forcheck.append(print);
			print.delete(0, print.length());
		}
		catch(Exception e)
		{
			tvMessage.setText(""+e.toString());
			return false;
		}
		return true;
	}
	
	
}
