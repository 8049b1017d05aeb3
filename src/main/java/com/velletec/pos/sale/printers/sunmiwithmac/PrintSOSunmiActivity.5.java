package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds plain-text vouchers 42 characters wide into forcheck. Every centred line and column
 * layout below assumes that width.
 */
public class PrintSOSunmiActivity extends BaseActivity implements
		View.OnClickListener {


	private Cursor crCompany = null;
	/**
	 * Decimal places for money columns (rate, totals, costs). Quantities take their decimals from
	 * the unit columns instead.
	 */
	private int currencyNOD = 2;

	private TextView tvMessage;

	private ApplicationPermissions permissions;

	/**
	 * Appended verbatim between sections. No newline is added after it, so any line break must be
	 * part of the value.
	 */
	private String seperator="";

	private int ID;

	/**
	 * Holds the finished text. creatPhysicalStockData clears it first; creatProductionData only
	 * appends to what is already there.
	 */
	StringBuilder forcheck=new StringBuilder();



	/**
	 * Reads the master row by _id and company, and detail rows by MID. Returns true even when no
	 * master row matches, in which case nothing is appended. Any exception is shown in tvMessage
	 * and returns false.
	 */
	private boolean creatPhysicalStockData() {

		StringBuilder strToPrint = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {

			Cursor crVoucherData = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID), dbUtils.T() });

			Cursor crVoucherDetails = db
					.rawQuery(
							"Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",
							new String[] { String.valueOf(ID) });

			if (crVoucherData != null) {

				if (crVoucherData.getCount() > 0) {
					// create Header data

					strToPrint.delete(0, strToPrint.length());

					// crCompany must already hold at least one row. Its fields are read by fixed
					// column index, so the index order must match that query.
					crCompany.moveToPosition(0);
					crVoucherData.moveToPosition(0);

					String strTemp = "";

					strToPrint
							.append(StringUtils.center(
									crCompany.getString(3) , 42)
									+ "\n");

					if (crCompany.getString(4).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(4), 42)
								+ "\n");
					}

					if (crCompany.getString(5).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(5), 42)
								+ "\n");
					}

					if (crCompany.getString(6).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(6), 42)
								+ "\n");
					}

					if (crCompany.getString(7).trim().length() > 0) {
						strToPrint.append(StringUtils.center("PIN "
								+ crCompany.getString(7), 42)
								+ "\n");
					}

					strTemp = "";

					if (crCompany.getString(16).trim().length() > 0) {
						strTemp = crCompany.getString(16).trim();
					}

					// Joins columns 16 and 18 with a comma only when both are non-blank, e.g. "A"
					// and "B" give "A,B", and "" and "B" give "B".
					if (crCompany.getString(18).trim().length() > 0) {
						if (strTemp.trim().length() > 0) {
							strTemp = strTemp + ","
									+ crCompany.getString(18).trim();
						} else {
							strTemp = crCompany.getString(18).trim();
						}
					}

					if (strTemp.trim().length() > 0) {
						strToPrint.append(StringUtils.center(strTemp ,42)+"\n");
					}

					strTemp = "";

					if (crCompany.getString(8).trim().length() > 0) {
						strTemp = crCompany.getString(8).trim();
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if (strTemp.trim().length() > 0) {
							strTemp = strTemp + ","
									+ crCompany.getString(9).trim();
						} else {
							strTemp = crCompany.getString(9).trim();
						}
					}

					if (strTemp.trim().length() > 0) {
						strToPrint.append(StringUtils.center(strTemp	, 42)	+ "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						strToPrint.append(StringUtils.center(crCompany.getString(10).trim()	, 42)	+ "\n");
					}


					if (crCompany.getString(12).trim().length() > 0) {
						// The label depends on the tax mode: GSTIN when gstTax is 1, TRN
						// otherwise.
						strToPrint.append(StringUtils.center((permissions.gstTax ==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()	, 42)
								+ "\n");
					}

					if (permissions.EXCS == 1&& crCompany.getString(39).trim().length() > 0) {
						strToPrint
								.append(StringUtils.center("EXCISE NO: "
										+ crCompany.getString(39).trim(),32)
										+ "\n");

					}

					strToPrint.append("\n");
					strToPrint
							.append(StringUtils.center("PHYSICAL STOCK"	, 42)
									+ "\n");
					strToPrint.append(seperator);



					strToPrint.append("NO."+crVoucherData.getString(0)+"\n");
					// DATE is left-aligned in 21 columns and TIME right-aligned in 21, filling one
					// 42-column line.
					strToPrint.append(String.format("%-21s", "DATE "+crVoucherData.getString(1)));
					strToPrint.append(String.format("%21s", "TIME "+crVoucherData.getString(2))+"\n");

					strToPrint.append(seperator);

					strToPrint.append(String.format("%-10s", "Godwon : "));
					strToPrint.append(crVoucherData.getString(3)+"\n");

					strToPrint.append(String.format("%-15s", "No Of Items : "));
					// Prints the number of detail rows, not the sum of quantities.
					strToPrint.append(+crVoucherDetails.getCount()+"\n");

					strToPrint.append(seperator);

					// Header widths are 4+23+10+5 = 42. Item rows put the name on one line, then
					// indent 27 (4+23) so Qty and Unit sit under their headings.
					strToPrint.append(String.format("%-4s", "Sln"));
					strToPrint.append(String.format("%-23s", "ItemName"));
					strToPrint.append(String.format("%10s", "Qty"));
					strToPrint.append(String.format("%5s", "Unit")+"\n");

					strToPrint.append(seperator);

					for(int i=0;i< crVoucherDetails.getCount();i++)
					{
						crVoucherDetails.moveToPosition(i);

						strToPrint.append(String.format("%-4s", ""+(i+1)));
						// %-38s pads but does not cut, so a name longer than 38 characters runs
						// past the line width.
						strToPrint.append(String.format("%-38s", crVoucherDetails.getString(1))+"\n");

						strToPrint.append(String.format("%27s", ""));
						strToPrint.append(String.format("%10s", MRApplication.decimal.format(crVoucherDetails.getDouble(2))));
						strToPrint.append(String.format("%5s", crVoucherDetails.getString(4).trim())+"\n");

					}

					strToPrint.append(seperator);
					crVoucherDetails.close();

					// print narration
					if (dbUtils.K1()&& crVoucherData.getString(4).trim().length() > 0) {

						strToPrint.append("\n");
						strToPrint.append("Narration : "
								+ crVoucherData.getString(4).trim());

					}

					// print date stamp
					if (dbUtils.e2()) {
						strToPrint.append("\n");
						strToPrint.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance()
										.getTime()) + "\n");
					}
				}

				crVoucherData.close();

			}

			// When no master row was found, strToPrint is still empty here, so forcheck gains
			// nothing.
			forcheck.append(strToPrint);
			strToPrint.delete(0, strToPrint.length());

			return true;
		} catch (Exception e) {

			tvMessage.setText(e.toString());
			return false;
		}
	}
	/**
	 * Components are rows whose BOMItemType is 'Component'; all other types go under
	 * By_Products/Scraps. Rows with a NULL BOMItemType fail both SQL filters and print in neither
	 * section.
	 */
	private boolean creatProductionData() {

		StringBuilder strToPrint = new StringBuilder();

		try {

			Cursor crVoucherData = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID), dbUtils.T() });

			Cursor crComponentDetails = db
					.rawQuery(
							"Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'",
							new String[] { String.valueOf(ID) });

			Cursor crBypodustDetails = db
					.rawQuery(
							"Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'",
							new String[] { String.valueOf(ID) });


			if (crVoucherData != null) {

				if (crVoucherData.getCount() > 0) {
					// create Header data

					strToPrint.delete(0, strToPrint.length());

					crCompany.moveToPosition(0);
					crVoucherData.moveToPosition(0);

					crCompany.moveToPosition(0);

					String strTemp = "";

					strToPrint
							.append(StringUtils.center(
									crCompany.getString(3) , 42)
									+ "\n");

					if (crCompany.getString(4).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(4), 42)
								+ "\n");
					}

					if (crCompany.getString(5).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(5), 42)
								+ "\n");
					}

					if (crCompany.getString(6).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(6), 42)
								+ "\n");
					}

					if (crCompany.getString(7).trim().length() > 0) {
						strToPrint.append(StringUtils.center("PIN "
								+ crCompany.getString(7), 42)
								+ "\n");
					}

					strTemp = "";

					if (crCompany.getString(16).trim().length() > 0) {
						strTemp = crCompany.getString(16).trim();
					}

					if (crCompany.getString(18).trim().length() > 0) {
						if (strTemp.trim().length() > 0) {
							strTemp = strTemp + ","
									+ crCompany.getString(18).trim();
						} else {
							strTemp = crCompany.getString(18).trim();
						}
					}

					if (strTemp.trim().length() > 0) {
						strToPrint.append(StringUtils.center(strTemp ,42)+"\n");
					}

					strTemp = "";

					if (crCompany.getString(8).trim().length() > 0) {
						strTemp = crCompany.getString(8).trim();
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if (strTemp.trim().length() > 0) {
							strTemp = strTemp + ","
									+ crCompany.getString(9).trim();
						} else {
							strTemp = crCompany.getString(9).trim();
						}
					}

					if (strTemp.trim().length() > 0) {
						strToPrint.append(StringUtils.center(strTemp	, 42)	+ "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						strToPrint.append(StringUtils.center(crCompany.getString(10).trim()	, 42)	+ "\n");
					}


					if (crCompany.getString(12).trim().length() > 0) {
						strToPrint.append(StringUtils.center((permissions.gstTax ==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()	, 42)
								+ "\n");
					}

					if (permissions.EXCS == 1&& crCompany.getString(39).trim().length() > 0) {
						strToPrint
								.append(StringUtils.center("EXCISE NO: "
										+ crCompany.getString(39).trim(),32)
										+ "\n");

					}

					strToPrint.append("\n");
					strToPrint
							.append(StringUtils.center("PRODUCTION",42)
									+ "\n");
					strToPrint.append(seperator);

					strToPrint.append("NO."+crVoucherData.getString(0)+"\n");
					strToPrint.append(String.format("%-21s", "DATE "+crVoucherData.getString(1)));
					strToPrint.append(String.format("%21s", "TIME "+crVoucherData.getString(2))+"\n");

					strToPrint.append(seperator);

					strToPrint.append(String.format("%-10s", "Godown : "));
					strToPrint.append(crVoucherData.getString(3)+"\n");

					strToPrint.append(String.format("%-10s", "Item Name : "));
					strToPrint.append(crVoucherData.getString(5)+"\n");

					strToPrint.append(String.format("%-10s", "BOM : "));
					strToPrint.append(crVoucherData.getString(10)+"\n");

					strToPrint.append(String.format("%-10s", "PRD QTY : "));
					// Decimals for the produced quantity come from PRDUnit: MUNOD if it equals
					// FirstUnit, ALTUNOD if it equals SecondUnit, otherwise TUNOD. Only PRDUnit is
					// trimmed before comparing. For example, PRDUnit equal to SecondUnit with
					// ALTUNOD 3 prints 2.5 as "2.500".
					strToPrint.append(
							String.format("%." +(crVoucherData.getString(9).trim().equals(crVoucherData.getString(13))?crVoucherData.getInt(16):
									(crVoucherData.getString(9).trim().equals(crVoucherData.getString(14))?
											crVoucherData.getInt(17):crVoucherData.getInt(18))) + "f",
									crVoucherData.getDouble(8))+"\n");

					strToPrint.append(seperator);

					// Header widths are 4+7+9+9+13 = 42. Component rows leave the Item and %Cost
					// columns blank with an 11-space pad.
					strToPrint.append(String.format("%-4s", "Item"));

					strToPrint.append(String.format("%-7s", " %Cost"));

					strToPrint.append(String.format("%9s", "Qty"));
					strToPrint.append(String.format("%9s", "Rate"));
					strToPrint.append(String.format("%13s", "Total")+"\n");

					strToPrint.append(seperator);

					strToPrint.append("Components\n");

					strToPrint.append(seperator);

					for(int i=0;i< crComponentDetails.getCount();i++)
					{
						crComponentDetails.moveToPosition(i);

						strToPrint.append(String.format("%-42s", crComponentDetails.getString(0))+"\n");

						strToPrint.append(String.format("%-11s", ""));

						// Same unit-to-decimals rule as the produced quantity, using BOMItemUnit
						// against FirstUnit/SecondUnit, with the third unit as the fallback.
						strToPrint.append(String.format("%9s",String.format("%." +(crComponentDetails.getString(2).trim().equals(crComponentDetails.getString(6))?crComponentDetails.getInt(9):
										(crComponentDetails.getString(2).trim().equals(crComponentDetails.getString(7))?
												crComponentDetails.getInt(10):crComponentDetails.getInt(11))) + "f",
								crComponentDetails.getDouble(1))));//Qty

						// Rate and total are right-aligned in 9 and 13 columns with currencyNOD
						// decimals, e.g. 12.5 with 2 decimals gives "    12.50".
						strToPrint.append(String.format("%9s",String.format("%." + currencyNOD + "f",crComponentDetails.getDouble(3))));//Rate

						strToPrint.append(String.format("%13s",String.format("%." + currencyNOD + "f",crComponentDetails.getDouble(5)))+"\n");//Total

					}

					strToPrint.append(seperator);

					strToPrint.append("By_Products/Scraps\n");

					strToPrint.append(seperator);

					for(int i=0;i< crBypodustDetails.getCount();i++)
					{
						crBypodustDetails.moveToPosition(i);

						strToPrint.append(String.format("%-42s", crBypodustDetails.getString(0))+"\n");

						strToPrint.append(String.format("%-4s", ""));

						// %Cost is taken from UnitRate and left-aligned in 7 columns. It is not
						// cut if the value is longer.
						strToPrint.append(String.format("%-7s",MRApplication.decimal.format(crBypodustDetails.getDouble(12))));//% Cost

						strToPrint.append(String.format("%9s",String.format("%." +(crBypodustDetails.getString(2).trim().equals(crBypodustDetails.getString(6))?crBypodustDetails.getInt(9):
										(crBypodustDetails.getString(2).trim().equals(crBypodustDetails.getString(7))?
												crBypodustDetails.getInt(10):crBypodustDetails.getInt(11))) + "f",
								crBypodustDetails.getDouble(1))));//Qty

						strToPrint.append(String.format("%9s",String.format("%." + currencyNOD + "f",crBypodustDetails.getDouble(3))));//Rate

						strToPrint.append(String.format("%13s",String.format("%." + currencyNOD + "f",crBypodustDetails.getDouble(5)))+"\n");//Total

					}


					strToPrint.append(seperator);

					strToPrint.append(String.format("%-20s", "Add.Cost"));
					// Each label is 20 columns wide with its value right-aligned in 22. A blank
					// line separates Eff.Cost from Total.Cost.
					strToPrint.append(String.format("%22s",String.format("%." + currencyNOD + "f",crVoucherData.getDouble(20)))+"\n");

					strToPrint.append(String.format("%-20s", "Eff.Cost"));
					strToPrint.append(String.format("%22s",String.format("%." + currencyNOD + "f",crVoucherData.getDouble(19)))+"\n\n");

					strToPrint.append(String.format("%-20s", "Total.Cost"));
					strToPrint.append(String.format("%22s",String.format("%." + currencyNOD + "f",crVoucherData.getDouble(21)))+"\n");//Total

					strToPrint.append(String.format("%-20s", "Rate.Item"));
					// Cost per produced unit is total production cost divided by PRDQty, rounded
					// through c5, then followed by "/" and the unit. For example, 150.00 / 4 gives
					// "37.50/KG". A zero PRDQty does not throw in this double division.
					strToPrint.append(
							String.format("%22s",
									String.format("%." + currencyNOD + "f",dbUtils.c5(crVoucherData.getDouble(21)/crVoucherData.getDouble(8), currencyNOD))+
											"/"+crVoucherData.getString(9).trim())+"\n");//Rate

					strToPrint.append(seperator);
					crComponentDetails.close();
					crBypodustDetails.close();
					// print narration
					if (dbUtils.K1()&& crVoucherData.getString(22).trim().length() > 0) {

						strToPrint.append("\n");
						strToPrint.append("Narration : "
								+ crVoucherData.getString(22).trim()+"\n");

					}

					// print date stamp
					if (dbUtils.e2()) {
						strToPrint.append("\n");
						strToPrint.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance()
								.getTime()) + "\n");
					}
				}

				crVoucherData.close();

			}

			forcheck.append(strToPrint);
			strToPrint.delete(0, strToPrint.length());

			return true;
		} catch (Exception e) {

			tvMessage.setText(e.toString());
			return false;
		}
	}




}
