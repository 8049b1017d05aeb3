package com.velletec.pos.sale.printers.iprintmarveldemo;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Activity that builds plain-text print documents from stored vouchers and appends them to
 * forcheck. Every line ends with the literal text marker "<0x0A>", not a newline character.
 */
public class BluetoothChat extends BaseActivity implements View.OnClickListener {

	
	private int ID;
	
	private StringBuilder forcheck;

	private ApplicationPermissions permissions;

	private TextView tvMessage;

	private String seperator="";

	private Cursor crCompany = null;
	
	private int currencyNOD;

	/**
	 * Builds the physical stock printout for voucher ID and appends it to forcheck. It returns
	 * true even when no master row matches, in which case nothing is appended. Any exception,
	 * including a null text column reaching trim(), is shown in tvMessage and gives false.
	 */
	private boolean creatPhysicalStockData(){
		StringBuilder str= new StringBuilder();
		int i;
		Cursor cr=null, crDetails=null;
		try {
			cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});
			crDetails= db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",new String[]{String.valueOf(ID)});
			if(cr!=null) {
				if(cr.getCount()>0) {
					str.delete(0,str.length());
					// crCompany must already hold at least one row; only its first row is used for
					// the header.
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					str.append(crCompany.getString(3) + "<0x0A>");

					if (crCompany.getString(4).trim().length() > 0)
						str.append(crCompany.getString(4) + "<0x0A>");
					if (crCompany.getString(5).trim().length() > 0)
						str.append(crCompany.getString(5) + "<0x0A>");
					if (crCompany.getString(6).trim().length() > 0)
						str.append(crCompany.getString(6) + "<0x0A>");
					if (crCompany.getString(7).trim().length() > 0)
						str.append("PIN " + crCompany.getString(7) + "<0x0A>");

					String sTemp="";
					if(crCompany.getString(16).trim().length()>0)
						sTemp=crCompany.getString(16).trim();

					// Joins the two fields with a comma and skips empty ones, e.g. "A" and "B"
					// give "A,B", and "" and "B" give "B".
					if(crCompany.getString(18).trim().length()>0) {
						if (sTemp.trim().length() > 0)
							sTemp = sTemp + "," + crCompany.getString(18).trim();
						else
							sTemp = crCompany.getString(18).trim();
					}
					if(sTemp.trim().length()>0)
						str.append(sTemp + "<0x0A>");

					sTemp="";
					if(crCompany.getString(8).trim().length()>0)
						sTemp=crCompany.getString(8).trim();

					if(crCompany.getString(9).trim().length()>0) {
						if (sTemp.trim().length() > 0)
							sTemp = sTemp + "," + crCompany.getString(9).trim();
						else
							sTemp = crCompany.getString(9).trim();
					}
					if(sTemp.trim().length()>0)
						str.append(sTemp + "<0x0A>");

					if (crCompany.getString(10).trim().length() > 0)
						str.append(crCompany.getString(10).trim() + "<0x0A>");

					// The registration label depends only on permissions.gstTax being 1.
					if (crCompany.getString(12).trim().length() > 0)
						str.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "<0x0A>");
					if(permissions.EXCS==1) {
						if (crCompany.getString(39).trim().length() > 0) {
							str.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
						}
					}

					str.append("<0x0A>");
					str.append("PHYSICAL STOCK<0x0A>");
					str.append(seperator);
					str.append("NO." + cr.getString(0) + "<0x0A>");
					// DATE is left-padded to 21 characters and TIME right-aligned to 21, so both
					// share one 42-character line.
					str.append(String.format("%-21s", "DATE " + cr.getString(1)));
					str.append(String.format("%21s", "TIME " + cr.getString(2)) + "<0x0A>");
					str.append(seperator);
					str.append(String.format("%-10s", "Godwon : "));
					str.append(cr.getString(3) + "<0x0A>");
					str.append(String.format("%-15s", "No Of Items : "));
					str.append(crDetails.getCount() + "<0x0A>");

					str.append(seperator);
					str.append(String.format("%-4s", "Sln"));
					str.append(String.format("%-26s", "ItemName"));
					str.append(String.format("%7s", "Qty"));
					str.append(String.format("%5s", "Unit") + "<0x0A>");

					str.append(seperator);
					for (i = 0; i < crDetails.getCount(); i++) {
						crDetails.moveToPosition(i);
						str.append(String.format("%-4s", (i + 1) + ""));
						str.append(String.format("%-44s", crDetails.getString(1)));
						str.append(String.format("%30s", ""));
						str.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
						str.append(String.format("%5s", crDetails.getString(4).trim()) + "<0x0A>");
					}
					str.append(seperator);

					crDetails.close();

					if(dbUtils.K1()) {		//show narration?
						if (cr.getString(4).trim().length()>0) {
							str.append("<0x0A>");
							str.append("Narration : " + cr.getString(4).trim());
						}
					}
					if (dbUtils.e2()) {
						str.append("<0x0A>");
						str.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
					}
				}
				cr.close();
			}

			// Appends rather than replaces, so forcheck accumulates across calls and must be
			// non-null.
			forcheck.append(str);
			str.delete(0,str.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
		return false;
	}

	/**
	 * Builds the production printout for voucher ID. It has the same return and exception rules as
	 * the physical stock version.
	 */
	private boolean creatProductionData(){
		StringBuilder str = new StringBuilder();
		int i;
		Cursor cr = null, crFCompDetails=null, crFComps=null;
		try {
			cr= db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
			// The two detail queries split rows on BOMItemType. Because NOT (NULL = 'Component')
			// is NULL in SQL, rows with a NULL type appear in neither section.
			crFComps = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'",new String[]{String.valueOf(ID)});
			crFCompDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'",new String[]{String.valueOf(ID)});


			if(cr!=null) {
				if(cr.getCount()>0) {
					str.delete(0,str.length());
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					str.append(crCompany.getString(3) + "<0x0A>");

					if (crCompany.getString(4).trim().length() > 0)
						str.append(crCompany.getString(4) + "<0x0A>");
					if (crCompany.getString(5).trim().length() > 0)
						str.append(crCompany.getString(5) + "<0x0A>");
					if (crCompany.getString(6).trim().length() > 0)
						str.append(crCompany.getString(6) + "<0x0A>");
					if (crCompany.getString(7).trim().length() > 0)
						str.append("PIN " + crCompany.getString(7) + "<0x0A>");

					String sTemp="";
					if(crCompany.getString(16).trim().length()>0)
						sTemp=crCompany.getString(16).trim();

					if(crCompany.getString(18).trim().length()>0) {
						if (sTemp.trim().length() > 0)
							sTemp = sTemp + "," + crCompany.getString(18).trim();
						else
							sTemp = crCompany.getString(18).trim();
					}
					if(sTemp.trim().length()>0)
						str.append(sTemp + "<0x0A>");

					sTemp="";
					if(crCompany.getString(8).trim().length()>0)
						sTemp=crCompany.getString(8).trim();

					if(crCompany.getString(9).trim().length()>0) {
						if (sTemp.trim().length() > 0)
							sTemp = sTemp + "," + crCompany.getString(9).trim();
						else
							sTemp = crCompany.getString(9).trim();
					}
					if(sTemp.trim().length()>0)
						str.append(sTemp + "<0x0A>");

					if (crCompany.getString(10).trim().length() > 0)
						str.append(crCompany.getString(10).trim() + "<0x0A>");

					if (crCompany.getString(12).trim().length() > 0)
						str.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "<0x0A>");
					if(permissions.EXCS==1) {
						if (crCompany.getString(39).trim().length() > 0) {
							str.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
						}
					}

					str.append("<0x0A>");
					str.append("PRODUCTION<0x0A>");
					str.append(seperator);
					str.append("NO." + cr.getString(0) + "<0x0A>");
					// Unlike the physical stock layout, DATE and TIME each take their own
					// 32-character line.
					str.append(String.format("%-32s", "DATE " + cr.getString(1)) + "<0x0A>");
					str.append(String.format("%32s", "TIME " + cr.getString(2)) + "<0x0A>");
					str.append(seperator);
					str.append(String.format("%-10s", "Godown : "));
					str.append(cr.getString(3) + "<0x0A>");
					str.append(String.format("%-10s", "Item Name : "));
					str.append(cr.getString(5) + "<0x0A>");
					str.append(String.format("%-10s", "BOM : "));
					str.append(cr.getString(10) + "<0x0A>");
					str.append(String.format("%-10s", "PRD QTY : "));
					// The quantity's decimal places follow the unit it is in. PRDUnit equal to
					// FirstUnit uses MUNOD, equal to SecondUnit uses ALTUNOD, and anything else
					// falls through to TUNOD. For example, with SecondUnit matching and ALTUNOD 2,
					// a quantity of 5 prints "5.00".
					str.append(String.format("%." + (cr.getString(9).trim().equals(cr.getString(13)) ? cr.getInt(16) : (cr.getString(9).trim().equals(cr.getString(14))? cr.getInt(17):cr.getInt(18))) + "f",cr.getDouble(8)) + "<0x0A>");


					str.append(seperator);
					str.append(String.format("%-10s", "Item Name") + "<0x0A>");
					str.append(String.format("%-6s", "%Cost"));
					str.append(String.format("%7s", "Qty"));
					str.append(String.format("%7s", "Rate"));
					str.append(String.format("%12s", "Total") + "<0x0A>");

					str.append(seperator);
					str.append("Components<0x0A>");
					str.append(seperator);
					for (i = 0; i < crFComps.getCount(); i++) {
						crFComps.moveToPosition(i);

						str.append(String.format("%-32s", crFComps.getString(0)) + "<0x0A>");
						str.append(String.format("%-6s", ""));
						// The same unit-to-decimals rule applies, with BOMItemUnit against
						// FirstUnit, SecondUnit and ThirdUnit.
						str.append(String.format("%7s", String.format("%."+(crFComps.getString(2).trim().equals(crFComps.getString(6))?crFComps.getInt(9):(crFComps.getString(2).trim().equals(crFComps.getString(7))?crFComps.getInt(10):crFComps.getInt(11)))+"f", crFComps.getDouble(1))));
						str.append(String.format("%7s", String.format("%."+currencyNOD+"f", crFComps.getDouble(3))));
						str.append(String.format("%12s", String.format("%."+currencyNOD+"f", crFComps.getDouble(5))) + "<0x0A>");
					}
					str.append(seperator);
					str.append("By_Products/Scraps<0x0A>");
					str.append(seperator);
					for (i = 0; i < crFCompDetails.getCount(); i++) {
						crFCompDetails.moveToPosition(i);

						str.append(String.format("%-32s", crFCompDetails.getString(0)) + "<0x0A>");
						// For by-products the %Cost column is filled from UnitRate; for components
						// it is left blank.
						str.append(String.format("%-6s", MRApplication.decimal.format(crFCompDetails.getDouble(12))));
						str.append(String.format("%7s", String.format("%."+((crFCompDetails.getString(2).trim().equals(crFCompDetails.getString(6)))?crFCompDetails.getInt(9):crFCompDetails.getString(2).trim().equals(crFCompDetails.getString(7))?crFCompDetails.getInt(10):crFCompDetails.getInt(11))+"f", crFCompDetails.getDouble(1))));
						str.append(String.format("%7s", String.format("%."+currencyNOD+"f", crFCompDetails.getDouble(3))));
						str.append(String.format("%12s", String.format("%."+currencyNOD+"f", crFCompDetails.getDouble(5))) + "<0x0A>");
					}

					str.append(seperator);
					str.append(String.format("%-10s", "Add.Cost"));
					str.append(String.format("%22s", String.format("%."+currencyNOD+"f", cr.getDouble(20))) + "<0x0A>");
					str.append(String.format("%-10s", "Eff.Cost"));
					str.append(String.format("%22s", String.format("%."+currencyNOD+"f", cr.getDouble(19))) + "<0x0A><0x0A>");

					str.append(String.format("%-10s", "Total.Cost"));
					str.append(String.format("%22s", String.format("%."+currencyNOD+"f", cr.getDouble(21))) + "<0x0A>");

					str.append(String.format("%-10s", "Rate.Item"));
					// The rate per item is total production cost divided by PRDQty, passed through
					// dbUtils.c5 with currencyNOD and suffixed with the unit. For example, 150 / 4
					// with currencyNOD 2 prints "37.50/KG". A PRDQty of 0 gives Infinity or NaN in
					// double division rather than an exception.
					str.append(String.format("%22s", String.format("%."+currencyNOD+"f", dbUtils.c5(cr.getDouble(21)/cr.getDouble(8),currencyNOD)) + "/" + cr.getString(9).trim()) + "<0x0A>");
					str.append(seperator);

					crFComps.close();
					crFCompDetails.close();

					// The narration is shown only when dbUtils.K1() is true and the narration is
					// non-blank.
					if(dbUtils.K1()) {		//show narration?
						if (cr.getString(22).trim().length()>0) {
							str.append("<0x0A>");
							str.append("Narration : " + cr.getString(22).trim() + "<0x0A>");
						}
					}
					if (dbUtils.e2()) {
						str.append("<0x0A>");
						str.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
					}
				}
				cr.close();
			}

			forcheck.append(str);
			str.delete(0,str.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
		return false;
	}
}
