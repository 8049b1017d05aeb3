package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.db.schema.BarcodeFormat;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.util.ArrayList;

public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,
		CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {
	private static int currencyNOD = 2;
	private int LID = 0;
	private boolean ledgerIntraSate, ledgerisRegular;

	private ApplicationPermissions permissions;
	private String priceList;
	private double voucherTotalAmt = 0;
	private EditText etCashTendered;
	private TextView tvCashTenderedBalance;

	private void SearchAndAddBarCodeItem(String newText) {
		String barcodeItemCode = newText;
		boolean isBarCode = false;
		double waidtQty = 1, pieceQty = 0;
		double waitPrice = 0;

		BarcodeFormat barcodeFormat = dbUtils.getBarcodeRange();

		// A scale barcode carries the item code and, optionally, an embedded quantity and price
		try{
			// A code is parsed as a scale barcode only when barcode settings are on, its trimmed
			// length equals the format length, and it starts with the prefix. Format start
			// positions are 1-based, so each one is shifted by one.
			if (dbUtils.isBarcodeSettings() && barcodeFormat.totalLength == newText.trim().length() && newText.startsWith(String.valueOf(barcodeFormat.prefix))) {
				barcodeItemCode = Utils.getsplitByposition(newText, barcodeFormat.codeStart - 1, barcodeFormat.codeLength);

				if (barcodeFormat.hasQty) {
					waidtQty = Double.parseDouble(Utils.getsplitByposition(newText, barcodeFormat.qtyStart - 1, barcodeFormat.qtyLength));
				}
				if (barcodeFormat.hasPrice) {
					pieceQty = Double.parseDouble(Utils.getsplitByposition(newText, barcodeFormat.priceStart - 1, barcodeFormat.priceLength));
					// Price digits carry no decimal point, so they are divided by 10^currencyNOD;
					// with currencyNOD 2, the digits "001250" give 12.50.
					waitPrice = dbUtils.roundValue(pieceQty / Math.pow(10, currencyNOD), currencyNOD);
				}
				isBarCode = true;
			}
		}
		catch (Exception ex){
			Utils.showToast("Barcode Not Supported",Toast.LENGTH_LONG);
			return;
		}
		String strRate;
		// The price list value is quoted through sqlEscapeString rather than bound, because this
		// fragment is spliced into the query text.
		String ilp = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=" + DatabaseUtils.sqlEscapeString(String.valueOf(priceList)) + " COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
		if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
			// In SQLite, a bare column next to MAX() comes from the row holding the maximum. So
			// this join yields the rate and discount from the party's latest sale of each item.
			ilp = "LEFT JOIN " + "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from " +
					"SalesDetails" + " sd LEFT JOIN " + "SalesMaster" + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID)" +
					" ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID + "";
		}
		if (dbUtils.getInclusiveRate().equals("No")) {
			String strRateLed = "im.IGST";

			if(permissions.CESS==1) {
				strRateLed = "im.IGST" + "+im.CESS";
			}

			if (dbUtils.isLegacyRounding()) {
				// Exclusive mode builds the tax-inclusive rate in SQL. The tiny addend keeps a
				// half that is stored as ...4999 in binary from rounding down.
				strRate = "round((ip.Rate+(ip.Rate*(" + strRateLed + "+im.KFC)/100))+0.00000000000009," + currencyNOD + ")";
			} else {
				strRate = "round((ip.Rate+(ip.Rate*(" + strRateLed + ")/100))+0.00000000000009," + currencyNOD + ")";
			}
		} else {
			strRate = "ifnull(ip.Rate,0)";
		}

		// RecCount is how many of this party's last three sales contain the item.
		String recChkQuery = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM SalesMaster WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN SalesDetails sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

		String strItems = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit,ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," +
				"" + strRate + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit," +
				"ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.ACLQty,0) ACLQty1," +
				" ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit" +
				" FROM ItemMaster im" +
				" LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=?" +
				" LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE" +
				"  " + ilp + "" + recChkQuery + "" +
				" WHERE " +
				" im.CompanyID=? and " +
				"(im.ItemName like ?" +
				" OR im.ItemCode like ? ) " +
				"  and im.ItemCode=?" +
				" Order by im.ItemName";

		// Bind order must follow the placeholders: cart party, godown, company, two name/code
		// patterns, exact item code. The "%%" patterns match any non-null value, so only the exact
		// ItemCode filters.
		Cursor itemCursor = db.rawQuery(strItems, new String[]{String.valueOf(LID),
				dbUtils.getGodown(),
				dbUtils.getCompanyId(), "%" + ""+ "%","%" + "" + "%",
				barcodeItemCode});
		if (itemCursor != null) {
			if (itemCursor.getCount() > 0) {
				itemCursor.moveToPosition(0);
				// The cart row is replaced, not updated. Its earlier EQty, EFQty, rate and
				// discount are carried forward from the query result read below.
				MRApplication.db.delete("ItemDetailsCart", "PartyID=? and ItemID=? ", new String[]{String.valueOf(LID), String.valueOf(itemCursor.getInt(1))});

				// With free-item schemes, the zero-quantity scheme item row and this item's scheme
				// rows are dropped before schemeManagement() recomputes them.
				if (dbUtils.isFreeItemScheme()) {
					BaseActivity.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",
							new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, itemCursor.getInt(1)))});

					BaseActivity.db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?",
							new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(itemCursor.getInt(1))});
					schemeManagement();
				}
				ArrayList<String> units = new ArrayList<String>();
				units.clear();
				int lid = itemCursor.getInt(1);
				int firstDecimal = itemCursor.getInt(35);
				int secondDecimal = itemCursor.getInt(36);
				double chkRate = itemCursor.getDouble(11);
				double chkDisc = itemCursor.getDouble(16);
				double enterdQty = itemCursor.getDouble(10);
				double efqty = itemCursor.getDouble(20);
				double trate = itemCursor.getDouble(5);
				itemCursor.getDouble(6);
				itemCursor.getDouble(7);
				double tcess = itemCursor.getDouble(8);
				double skfc = itemCursor.getDouble(9);
				double ipl = itemCursor.getDouble(23);
				double conv = itemCursor.getDouble(33);
				double denm = itemCursor.getDouble(34);
				itemCursor.getDouble(48);

				String entdUnit = itemCursor.getString(3);
				itemCursor.getString(itemCursor.getString(12).trim().length() <= 0 ? 3 : 12);
				String unit1 = itemCursor.getString(31),
						unit2 = itemCursor.getString(32),
						unitType = itemCursor.getString(30),
						iplunit = itemCursor.getString(3),
						altUnit = itemCursor.getString(3);
				if (itemCursor.getString(37).trim().length() > 0) {
					iplunit = itemCursor.getString(37);
				}
				if (itemCursor.getString(42).trim().length() > 0) {
					altUnit = itemCursor.getString(42);
				}
				itemCursor.getString(itemCursor.getString(43).trim().length() <= 0 ? 3 : 43);
				itemCursor.getString(itemCursor.getString(44).trim().length() <= 0 ? 3 : 44);

				String rateUnit = iplunit,
						sAltUnit = altUnit;
				if (itemCursor.getString(47).trim().length() > 0) {
					rateUnit = itemCursor.getString(47);
				}
				if (itemCursor.getString(50).trim().length() > 0) {
					sAltUnit = itemCursor.getString(50).trim();
				}
				if (unitType.equals("Simple")) {
					units.clear();
					units.add(unit1);
					// A second unit is offered only when it is non-blank and not "Not Applicable".
					if (unit2.trim().length() > 0 && !unit2.trim().equals("Not Applicable")) {
						units.add(unit2);
					}
				}

				// A scanned quantity is scaled by the item's decimal places before it is added
				double pQty = enterdQty;
				if (isBarCode) {
					// A scanned quantity has no decimal point and is scaled by the item's MUNOD;
					// 1500 with firstDecimal 3 adds 1.5. A typed code adds one whole unit. Both
					// add to the EQty already in the cart.
					pQty = enterdQty + dbUtils.roundValue(waidtQty / Math.pow(10, firstDecimal), firstDecimal);
				} else {
					pQty = enterdQty + waidtQty;
				}

				double altConvQty = 0, eQtyY = 0, fQtyY = 0, aconvqty = 0, aaltConvQty = 0, fQty = 0;
				String qtyStr = "", fqtyStr = "";

				if (unitType.trim().equals("Simple")) {

					if (entdUnit.equalsIgnoreCase(entdUnit)) {
						altConvQty = dbUtils.roundValue(pQty, firstDecimal);
						aconvqty = dbUtils.roundValue(pQty * conv / denm, secondDecimal);
					} else {
						if (conv > 0) {
							altConvQty = dbUtils.roundValue(pQty * denm / conv, firstDecimal);
						} else {
							altConvQty = 0;
						}
						aconvqty = dbUtils.roundValue(pQty, secondDecimal);
					}

					// The display string puts the first-unit quantity first and the second-unit
					// quantity after "=". For conv 12, denm 1 and qty 2, it reads "2.0" unit1
					// "=24.0" unit2. The "=" part is omitted when the second quantity is 0.
					qtyStr = altConvQty + unit1 + (aconvqty > 0 ? "=" + aconvqty + unit2 : "");

					if (sAltUnit.equalsIgnoreCase(entdUnit)) {
						fQtyY = dbUtils.roundValue(efqty, firstDecimal);
						aaltConvQty = dbUtils.roundValue(conv * efqty / denm, secondDecimal);
					} else {
						if (conv > 0) {
							fQtyY = dbUtils.roundValue(efqty * denm / conv, firstDecimal);
						} else {
							fQtyY = 0;
						}
						aaltConvQty = dbUtils.roundValue(efqty, secondDecimal);
						altConvQty = 0;
					}
					fqtyStr = fQtyY + unit1 + (aaltConvQty > 0 ? "=" + aaltConvQty + unit2 : "");
					fQty = efqty;
				}
				// Rates apply to the price-list unit. When that is not the first unit, the row's
				// unit and quantity switch to the second unit.
				if (iplunit.equalsIgnoreCase(unit1)) {
					eQtyY = altConvQty;
				} else {
					unit1 = unit2;
					eQtyY = aconvqty;
				}
				// Rate precedence: a non-zero price embedded in the barcode wins. Otherwise the
				// price list is used when LBR is off, and the party's last billed rate when it is
				// on.
				if (isBarCode && barcodeFormat.hasPrice && waitPrice > 0) {
					chkRate = waitPrice;
				} else if (permissions.LBR == 0) {
					if (priceList.length() > 0) {
						if (!(chkDisc > 0) && dbUtils.isPartyItemLastDis()) {
							chkDisc = MRApplication.dbUtils.getEnteredDiscount(itemCursor.getInt(1), LID, "SALES");
						}
						Cursor c = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + DatabaseUtils.sqlEscapeString(rateUnit) + ") as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)",
								new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(lid), String.valueOf(eQtyY), String.valueOf(eQtyY)});
						if (c != null) {
							if (c.getCount() > 0) {
								c.moveToPosition(0);
								rateUnit = c.getString(2).trim();
								chkRate = c.getDouble(0);
								if (!dbUtils.isPartyItemLastDis()) {
									chkDisc = c.getDouble(1);
								}
							}
							c.close();
						}
					}
				} else {
					// Last rate and discount billed to this party for the item
					Cursor c = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId  from " +
							"SalesDetails" + " sd  LEFT JOIN " + "SalesMaster" + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Where PartyId=? and sd.CompanyId=? and ItemId=?" +
							" Group By sd.CompanyId,sd.ItemID", new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(lid)});

					if (c != null) {
						if (c.getCount() > 0) {
							c.moveToPosition(0);
							// The last billed rate and discount only fill values the cart row did
							// not already hold.
							if (!(chkRate > 0)) {
								chkRate = c.getDouble(3);
							}
							if (!(chkDisc > 0)) {
								if (!dbUtils.isPartyItemLastDis()) {
									chkDisc = c.getDouble(4);
								}
							}

						} else {
							// If the party has never bought the item, the price list is used as a
							// fallback.
							if (priceList.length() > 0) {
								if (!(chkDisc > 0) && dbUtils.isPartyItemLastDis()) {
									chkDisc = MRApplication.dbUtils.getEnteredDiscount(itemCursor.getInt(1), LID, "SALES");
								}
								c.close();
								c = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + DatabaseUtils.sqlEscapeString(rateUnit) + ") as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(lid), String.valueOf(eQtyY), String.valueOf(eQtyY)});
								if (c != null) {
									if (c.getCount() > 0) {
										c.moveToPosition(0);
										rateUnit = c.getString(2).trim();
										chkRate = c.getDouble(0);
										if (!dbUtils.isPartyItemLastDis()) {
											chkDisc = c.getDouble(1);
										}
									}
								}
							}
						}
						c.close();
					} else {
						if (priceList.length() > 0) {
							if (!(chkDisc > 0) && dbUtils.isPartyItemLastDis()) {
								chkDisc = MRApplication.dbUtils.getEnteredDiscount(itemCursor.getInt(1), LID, "SALES");
							}
							Cursor c1 = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + DatabaseUtils.sqlEscapeString(rateUnit) + ") as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(lid), String.valueOf(pQty), String.valueOf(pQty)});
							if (c1 != null) {
								if (c1.getCount() > 0) {
									c1.moveToPosition(0);
									rateUnit = c1.getString(2).trim();
									chkRate = c1.getDouble(0);
									if (!dbUtils.isPartyItemLastDis()) {
										chkDisc = c1.getDouble(1);
									}
								}
								c1.close();
							}
						}
					}
				}

				double spRate = chkRate;

				// Inclusive rates are converted back to the tax-exclusive base rate
				if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
					double taxPerc = trate + tcess;
					// Inclusive rate back to base: rate - rate*tax/(tax+100). For 118 at 18%, that
					// is 118 - 18 = 100.00.
					double brate = MRApplication.dbUtils.roundValue(chkRate - chkRate * taxPerc / (taxPerc + 100), currencyNOD);
					// Legacy intra-state, non-regular ledgers also remove KFC from the inclusive
					// rate.
					if (dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()) {
						double taxPercKfc = taxPerc + skfc;
						brate = MRApplication.dbUtils.roundValue(chkRate - chkRate * taxPercKfc / (taxPercKfc + 100), currencyNOD);
					}
					chkRate = brate;
				}
				double grossAmt = eQtyY * chkRate;
				double erate = MRApplication.dbUtils.roundValue(grossAmt, currencyNOD);
				double discount = chkDisc;
				double dAMT = 0;
				// "Perc" takes chkDisc as a percentage of the rounded gross. Otherwise it is an
				// amount per unit, and the percentage is derived from it: rate 50, qty 2, 5 per
				// unit gives dAMT 10 and 10%.
				if (dbUtils.getItemWiseDiscount().equals("Perc")) {
					discount = chkDisc;
					dAMT = MRApplication.dbUtils.roundValue(erate * chkDisc / 100, currencyNOD);
				} else {
					dAMT = MRApplication.dbUtils.roundValue(chkDisc * eQtyY, currencyNOD);
					// This guard avoids dividing by a zero gross amount.
					if (chkRate > 0 && eQtyY > 0) {
						discount = MRApplication.dbUtils.roundValue(100 * dAMT / grossAmt, currencyNOD);
					} else {
						discount = 0;
					}
				}

				double totAMT = erate - dAMT;

				ContentValues cv = new ContentValues();
				cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
				cv.put("PartyID", LID);
				cv.put("ItemId", lid);
				cv.put("EQty", pQty);
				// ERate keeps the rate as found, before any inclusive-to-base conversion. Rate
				// holds the base rate used for the totals.
				cv.put("ERate", spRate);
				cv.put("Unit", unit1);
				cv.put("Rate", chkRate);
				cv.put("Qty", eQtyY);
				cv.put("Disc", discount);
				cv.put("DiscAmt", dAMT);
				cv.put("TotalAMT", totAMT);
				cv.put("EDisc", chkDisc);
				cv.put("DiscType", dbUtils.getItemWiseDiscount());
				cv.put("EFQty", efqty);
				cv.put("FQty", fQty);
				cv.put("STKNegPermission", "No");
				cv.put("PriceList", priceList);
				cv.put("ServerMId", itemCursor.getInt(29));
				cv.put("IPLRate", ipl);
				cv.put("IPLUnit", iplunit);
				cv.put("ConvQty", altConvQty);
				cv.put("FConvQty", fQtyY);
				cv.put("QtyString", qtyStr);
				cv.put("FQtyString", fqtyStr);
				cv.put("FUnit", altUnit);
				cv.put("AConvQty", aconvqty);
				cv.put("AFConvQty", aaltConvQty);
				cv.put("RateUnit", rateUnit);
				cv.put("SBUnit", entdUnit);
				cv.put("SFUnit", sAltUnit);

				// Exactly one cart row is inserted per scan, and the list is then refreshed.
				MRApplication.db.insert("ItemDetailsCart", null, cv);
				invoiceItemList();
			} else {
				Utils.showToast("No Item Found", Toast.LENGTH_LONG);
			}
			itemCursor.close();
		} else {
			Utils.showToast("No Item Found", Toast.LENGTH_LONG);
		}
		// Focus returns to the barcode field whether or not an item was found.
		setFocusOnBarCode();
	}



	private void UpdateCashTendered() {

		// The balance is left unchanged while the voucher total is zero or negative.
		if (voucherTotalAmt > 0) {

			double cTendered = 0.00;

			// An empty entry, "0" or a lone "." counts as nothing tendered, since "." would fail
			// parseDouble. A negative balance shows a shortfall.
			if (etCashTendered.getText().toString().trim().length() > 0 && !etCashTendered.getText().toString().trim().equals("0") && !etCashTendered.getText().toString().trim().equals(".")){
				cTendered = Double.parseDouble(etCashTendered.getText().toString().trim());
			}
			tvCashTenderedBalance.setText(String.format("%." + currencyNOD + "f", cTendered - voucherTotalAmt));

		}
	}

	private void clearItemCartDetails() {
		// This clears every row of the four cart tables, for all parties and companies.
		BaseActivity.db.delete("ItemDetailsCart", null, null);
		BaseActivity.db.delete("ExtraQtyFieldsCart", null, null);
		BaseActivity.db.delete("SalesSOrderDetailsCart", null, null);
		BaseActivity.db.delete("SchemeDetailsCart", null, null);
	}
}
