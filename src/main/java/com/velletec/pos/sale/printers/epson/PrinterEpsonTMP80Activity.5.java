package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import json.JsonParser;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener , View.OnClickListener {

	private TextView tvMessage;
	private Cursor crCompany = null;
	/**
	 * Decimal places used in every "%.Nf" amount format.
	 */
	private int currencyNOD=2;
	private ApplicationPermissions permissions;
	private int ID;
	private String seperator = "";
	/**
	 * Static, so one printer object is shared by every instance of this activity.
	 */
	public static Printer mPrinter;

	/**
	 * Adds one petty expense voucher, selected by ID, to the printer buffer. Returns false and
	 * shows the exception text on any failure. Returns true even when no voucher matches, and then
	 * nothing is added. Expects crCompany, permissions and mPrinter to be set before the call.
	 */
	private boolean creatPettyExpenseData() {
		StringBuilder textData = new StringBuilder();
		try {
			Cursor crPettyExpense = db.rawQuery("SELECT rm.VoucherNo" +
							",STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate" +
							",STRFTIME('%H:%M',VoucherDate) as VoucherTime" +
							",rm.ExpenseAmount,rm.Status " +
							"FROM PettyExpenseMaster rm  WHERE rm._id=?",
					new String[]{String.valueOf(ID)});
			Cursor crPettyExpenseDetails = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks " +
					"from PettyExpenseDetails WHERE VchID=?",new String[]{String.valueOf(ID)});

			if (crPettyExpense != null) {
				if (crPettyExpense.getCount() > 0) {
					// textData is a scratch buffer. Each block is sent with addText and cleared
					// before the next style or alignment change, so that change applies only to
					// the text after it.
					textData.delete(0, textData.length());
					//Company
					crCompany.moveToPosition(0);
					// Only the first master row is printed.
					crPettyExpense.moveToPosition(0);
					mPrinter.addTextAlign(Printer.ALIGN_CENTER);
					mPrinter.addTextSize(2,2);
					mPrinter.addTextStyle(0, 0, Printer.TRUE , 0);
					mPrinter.addText(crCompany.getString(3)+"\n");//company
					mPrinter.addTextSize(1, 1);
					// Blank company fields are skipped so no empty lines are printed. A null one
					// makes trim throw, and the method returns false.
					if(crCompany.getString(4).trim().length()>0)
						textData.append(crCompany.getString(4)+"\n");
					if(crCompany.getString(5).trim().length()>0)
						textData.append(crCompany.getString(5)+"\n");
					if(crCompany.getString(6).trim().length()>0)
						textData.append(crCompany.getString(6)+"\n");
					if(crCompany.getString(7).trim().length()>0)
						textData.append("PIN "+crCompany.getString(7)+"\n");
					String strAdd="";
					// Columns 16 and 18 are joined with a comma only when both are non-blank: "A"
					// and "B" give "A,B", "" and "B" give "B".
					if(crCompany.getString(16).trim().length()>0)
						strAdd=crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length()>0)
						if(strAdd.trim().length()>0)
							strAdd=strAdd+","+crCompany.getString(18).trim();
						else
							strAdd=crCompany.getString(18).trim();
					if(strAdd.trim().length()>0)
						textData.append(strAdd+"\n");
					strAdd="";
					if(crCompany.getString(8).trim().length()>0)
						strAdd=crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length()>0)
						if(strAdd.trim().length()>0)
							strAdd=strAdd+","+crCompany.getString(9).trim();
						else
							strAdd=crCompany.getString(9).trim();
					if(strAdd.trim().length()>0)
						textData.append(strAdd+"\n");
					if(crCompany.getString(10).trim().length()>0)
						textData.append(crCompany.getString(10).trim()+"\n");
					if (crCompany.getString(12).trim().length() > 0)
						textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
								+ crCompany.getString(12).trim() + "\n");
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
					textData.append("\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextStyle(0, 0, 0, 0);
					textData.append("PETTY EXPENSE"+"\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextAlign(Printer.ALIGN_LEFT);
					textData.append(seperator);
					textData.append("NO." + crPettyExpense.getString(0)+"\n");

					// Date is left-aligned in 24 columns and time right-aligned in 24, so together
					// they fill one 48-column line.
					String _vchDate=String.format("%-24s","DATE "+crPettyExpense.getString(1));
					textData.append(_vchDate);
					String _vchTime=String.format("%24s","TIME "+crPettyExpense.getString(2));
					textData.append(_vchTime+"\n");

					textData.append(seperator);
					// Header widths 24+8+8+8 make a 48-column line, matching the detail rows
					// below.
					textData.append(String.format("%-24s","Particulars"));
					textData.append(String.format("%8s","F.Qty "));
					textData.append(String.format("%8s","Metr.R"));
					textData.append(String.format("%8s","Amount")+"\n");

					textData.append(seperator);

					if (crPettyExpenseDetails != null) {
						for (int i1 = 0; i1 < crPettyExpenseDetails.getCount(); i1++) {
							crPettyExpenseDetails.moveToPosition(i1);
							String _particularsItem = String.format("%-24s", crPettyExpenseDetails.getString(0));
							textData.append(_particularsItem);

							// %8s on a double prints its default Double text, e.g. 12.5 gives "
							// 12.5", with no rounding to currencyNOD; wider values are not cut and
							// push later columns right.
							String _fqty=String.format("%8s", crPettyExpenseDetails.getDouble(3));
							textData.append(_fqty);

							String _mr=String.format("%8s", crPettyExpenseDetails.getDouble(2));
							textData.append(_mr);

							// The inner format rounds to currencyNOD decimals and the outer one
							// right-aligns to 8 columns: 1234.5 with 2 decimals gives " 1234.50".
							String _quantity = String.format("%8s",String.format("%."+currencyNOD+"f",crPettyExpenseDetails.getDouble(1)));
							textData.append(_quantity + "\n");
						}
						crPettyExpenseDetails.close();
						textData.append(seperator);
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}
					mPrinter.addTextStyle(0, 0, Printer.TRUE, 0);
					textData.delete(0, textData.length());

					// 8 plus 40 columns keep the label and the right-aligned amount on one
					// 48-column line.
					textData.append(String.format("%-8s", "Amount"));

					String _billAmount = String.format("%40s",String.format("%."+currencyNOD+"f",crPettyExpense.getDouble(3)));
					textData.append(_billAmount+"\n");


					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					if (dbUtils.isPrintDateEnabled()) {
						mPrinter.addFeedLine(1);
						mPrinter.addText("Printed on " +MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}
				}

				crPettyExpense.close();
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Adds a petty expense report for the date range in the intent extras to the printer buffer.
	 * FILTER is only printed as text. Returns true with nothing added when no voucher matches.
	 */
	private boolean creatPettyExpenseReportData() {
		StringBuilder textData = new StringBuilder();

		try {
			String filter=getIntent().getStringExtra("FILTER");
			// FROMDATE and TODATE bound date(VoucherDate) inclusively at both ends.
			String LorryName=getIntent().getStringExtra("FROMDATE");
			String Booking=getIntent().getStringExtra("TODATE");

			String gSW="";
			String[] queryArgs;

			// Both queries below share gSW and queryArgs, so the Godown placeholder and its fifth
			// argument must be added or left out together, or the argument count will not match.
			if(permissions.GSW==1){
				 gSW=" AND Godown=? COLLATE NOCASE";
				 queryArgs=new String[]{LorryName,Booking,dbUtils.getCompanyId(),dbUtils.getUserId(),String.valueOf(dbUtils.getGodown())};

			}else {
				gSW = " ";
				queryArgs=new String[]{LorryName,Booking,dbUtils.getCompanyId(),dbUtils.getUserId()};
			}
			// details column holds the voucher's lines as a JSON array
			Cursor crPettyExpenseDetails = db.rawQuery("SELECT pm._id,pm._id as ID" +
							",STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo" +
							",pm.ExpenseAmount,pm.Status,pd.details " +
							"FROM PettyExpenseMaster pm " +

					"LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM " +
					"(SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj " +
					"FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID " +

							"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "  + gSW +
							" ORDER BY _id desc",
					queryArgs);

			// SUM(1) counts the matching vouchers. The filter and arguments match the list query,
			// so the totals agree with the printed rows.
			Cursor crPettyExpenseTotal = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + gSW,
					queryArgs);

			if (crPettyExpenseDetails != null) {
				if (crPettyExpenseDetails.getCount() > 0) {
					textData.delete(0, textData.length());
					//Company
					crCompany.moveToPosition(0);

					mPrinter.addTextSize(2,2);
					mPrinter.addTextStyle(0, 0, Printer.TRUE , 0);
					mPrinter.addText(crCompany.getString(3)+"\n");//company
					mPrinter.addTextSize(1, 1);
					if(crCompany.getString(4).trim().length()>0)
						textData.append(crCompany.getString(4)+"\n");
					if(crCompany.getString(5).trim().length()>0)
						textData.append(crCompany.getString(5)+"\n");
					if(crCompany.getString(6).trim().length()>0)
						textData.append(crCompany.getString(6)+"\n");
					if(crCompany.getString(7).trim().length()>0)
						textData.append("PIN "+crCompany.getString(7)+"\n");
					String strAdd="";
					if(crCompany.getString(16).trim().length()>0)
						strAdd=crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length()>0)
						if(strAdd.trim().length()>0)
							strAdd=strAdd+","+crCompany.getString(18).trim();
						else
							strAdd=crCompany.getString(18).trim();
					if(strAdd.trim().length()>0)
						textData.append(strAdd+"\n");
					strAdd="";
					if(crCompany.getString(8).trim().length()>0)
						strAdd=crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length()>0)
						if(strAdd.trim().length()>0)
							strAdd=strAdd+","+crCompany.getString(9).trim();
						else
							strAdd=crCompany.getString(9).trim();
					if(strAdd.trim().length()>0)
						textData.append(strAdd+"\n");
					if(crCompany.getString(10).trim().length()>0)
						textData.append(crCompany.getString(10).trim()+"\n");
					if (crCompany.getString(12).trim().length() > 0)
						textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
								+ crCompany.getString(12).trim() + "\n");
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
					textData.append("\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextStyle(0, 0, 0, 0);
					textData.append("\n");
					textData.append("PETTY EXPENSE REPORT"+"\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextAlign(Printer.ALIGN_LEFT);
					textData.append(seperator);
					textData.append("Godown : " + dbUtils.getGodown()+"\n");
					textData.append("MODE : "+filter+"\n");
					textData.append(String.format("%-48s","DATE : "+LorryName+" to "+Booking)+"\n");
					textData.append(seperator);
					textData.append(String.format("%-16s","DATE"));
					textData.append(String.format("%-16s","VchNo"));
					textData.append(String.format("%16s","Amount")+"\n");
					textData.append(seperator);
					for (int cpos = 0; cpos < crPettyExpenseDetails.getCount(); cpos++) {

						crPettyExpenseDetails.moveToPosition(cpos);
						ArrayList<PettyExpenseData.PettyExpenseDetails> _jDetails = (ArrayList<PettyExpenseData.PettyExpenseDetails>) new JsonParser().fromJson(crPettyExpenseDetails.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
						}.getType());

						// Index 2 is the formatted date and 3 the voucher number; 0 and 1 both
						// hold _id.
						textData.append(String.format("%-16s",crPettyExpenseDetails.getString(2).trim()));
						textData.append(String.format("%-16s",crPettyExpenseDetails.getString(3).trim())+"\n");
						for (int i1 = 0; i1 < _jDetails.size(); i1++) {
							// The 16-space indent places each line's particulars under the VchNo
							// column.
							textData.append(String.format("%-16s",""));
							textData.append(String.format("%-16s", _jDetails.get(i1).Particulars.trim()));
							textData.append(String.format("%16s",String.format("%."+currencyNOD+"f",_jDetails.get(i1).Amount))+"\n");
						}
						// Right-aligned to 48 so the rule sits over the amount column.
						textData.append(String.format("%48s", Utils.getSeperatorline("=",10)));
						textData.append(String.format("%-32s",""));
						// 32 blank columns plus 16 for the voucher total fill the 48-column line.
						textData.append(String.format("%16s",String.format("%."+currencyNOD+"f",crPettyExpenseDetails.getDouble(4)))+"\n");
						textData.append(seperator);
					}
					if (crPettyExpenseTotal != null) {
						for (int i = 0; i < crPettyExpenseTotal.getCount(); i++)  {

							crPettyExpenseTotal.moveToPosition(i);
							// Index 1 is the SUM(1) voucher count and index 0 the amount sum.
							textData.append("Total Expense =" + crPettyExpenseTotal.getInt(1) + "\n");
							textData.append("Total Expense AMT=" + String.format("%."+currencyNOD+"f",crPettyExpenseTotal.getDouble(0))+"\n");
						}

						crPettyExpenseTotal.close();
						textData.append(seperator);
					}

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
				}

				crPettyExpenseDetails.close();
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

		return true;
	}

}
