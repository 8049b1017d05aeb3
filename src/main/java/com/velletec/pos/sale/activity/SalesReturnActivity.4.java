package com.velletec.pos.sale.activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesReturnItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class SalesReturnActivity extends BaseActivity implements
		View.OnClickListener, SalesReturnItemListRecycleAdapter.OnItemDetailsListner, CompoundButton.OnCheckedChangeListener,
		View.OnLongClickListener, AdapterView.OnItemSelectedListener {

	private Cursor cr, cTotal, crBillList;

	private static int currencyNOD = 2;
	private EditText etNarration, etCustomerName;
	private int vchID1;
	private int LID;
	private int RvchID1, SalesId = 0;
	private String RvoucherNO1, voucherNumer = "", prefix = "", suffix = "",
			Rprefix, Rsuffix,RvoucherNumer;
	private String voucherNO1, selectedVchType;
	private String LName, LAddress, LAddress2, LAddress3, Email, GSTIN, State,
			Mobile, ReturnMode,selectedTimeStamp;

	private double voucherTotalAmt;

	private static String VoucherDate = "";
	private View btnSave;
	private boolean ledgerIntraSate, ledgerisRegular;
	private LinkedHashMap<String, Double> ledger = null;
	private String parent;
	private String MailingName = "", PinCode;

	private ApplicationPermissions permissions;

	private UserMenuSettings userMenuSettings;
	private Calendar cal;

	private String priceList;
	private double recAdvamount;
	
	
	// Saves the cart as a sales return, updates stock, ledgers and bill-wise
	// outstanding, and records a replacement stock transfer when needed.
	private void saveSaleOrderEntry() {
		// Blocks a second tap while saving. Only the empty-cart branch re-enables it in this
		// method.
		btnSave.setEnabled(false);
		
		
		
		// Sums the cart lines for this party and company. ifnull makes lines with no total count
		// as zero. The godown join does not filter rows because it is a LEFT JOIN.
		cTotal = db
				.rawQuery(
						"SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM SRItemDetailsCart ic "
								+ "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId "
								+ "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "
								+ " WHERE  ic.PartyID=?  and ic.CompanyID=? ",
						new String[] { dbUtils.C0(), String.valueOf(LID),
								dbUtils.T() });
		
		double cartTotal = 0.0;
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				cartTotal = cTotal.getDouble(0);
			}
			cTotal.close();
		}
		
		// Both flags are taken from the cart before anything is written. isReturn drives numbering
		// and the ReturnMode columns throughout.
		boolean isReturn = hasItemsRTInCart(LID, cartTotal);
		boolean isReplace = hasItemsRPInCart(LID, cartTotal);
		if (hasItemsInCart(LID, cartTotal)) {
			ContentValues values = new ContentValues();
			ContentValues values1 = new ContentValues();
			ContentValues valuesLedger = new ContentValues();
			getCustomerDetails();
			
			String CreatedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(cal.getTime());
			
			// VoucherDate is static, so a value left from an earlier save survives. The user's
			// date is kept only when dbUtils.l() holds and CVD is 1. Every other case stamps the
			// save time.
			if (VoucherDate.trim().length() <= 0) {
				VoucherDate = CreatedTime;
			}
			if (dbUtils.l()) {
				if (userMenuSettings.CVD != 1) {
					VoucherDate = CreatedTime;
				}
			} else {
				VoucherDate = CreatedTime;
			}
			
			// A replace-only entry takes no SALESRETURN number: VchId 0, a "REPLACE/" voucher
			// number and always Credit. Its counter is not advanced below.
			if (isReturn) {
				values.put("VchId", vchID1);
				values.put("VoucherNo", voucherNO1);
				values.put("Prefix",  prefix);
				values.put("Suffix",  suffix);
				values.put("VoucherNumber",  voucherNumer);
				// A ReturnMode of "Yes" means a cash return. Any other value is stored as Credit.
				values.put("ReturnMode", ReturnMode.equals("Yes") ? "Cash"
						: "Credit");
				values.put("VchType", selectedVchType);
			} else {
				values.put("VchId", 0);
				values.put("VoucherNo", "REPLACE/" + RvoucherNumer);
				values.put("Prefix", "");
				values.put("Suffix", "");
				values.put("VoucherNumber", RvoucherNumer);
				values.put("ReturnMode", "Credit");
				values.put("VchType", "B2B");
			}

			values.put("PartyID", LID);
			values.put("Party", LName);
			values.put("Address", LAddress);
			values.put("Address2", LAddress2);
			values.put("Address3", LAddress3);
			values.put("Email", Email);
			values.put("Mob", Mobile);
			values.put("VoucherDate", VoucherDate);
			values.put("VoucherAmount", voucherTotalAmt);
			values.put("Status", 0);
			values.put("PriceList", priceList);
			values.put("Narration", etNarration.getText().toString().trim());
			values.put("Lattitude", 0);
			values.put("Longitude", 0);
			values.put("accuracy", 0);
			values.put("UserID", dbUtils.v3());
			values.put("CompanyId", dbUtils.T());
			// cr must already be an open cursor over the same cart lines. The column indexes used
			// below are fixed to its select order.
			values.put("ItemCount", cr.getCount());
			values.put("GSTIN", GSTIN);
			values.put("State", State);
			values.put("partyParent", parent);
			// Location updates are stopped once a fix is read. Zero coordinates stay in place when
			// no fix is available.
			Location Locatn = MRApplication.locationController
					.getCurrentLocation();
			MRApplication.locationController.removeLocationUpdate();

			if (Locatn != null) {
				values.put("Lattitude", Locatn.getLatitude());
				values.put("Longitude", Locatn.getLongitude());
				values.put("accuracy", Locatn.getAccuracy());
			} else {
				values.put("Lattitude", 0);
				values.put("Longitude", 0);
				values.put("accuracy", 0);
			}
			values.put("Godown", dbUtils.C0());
			values.put("TripId", dbUtils.o3());
			values.put("VisitId", dbUtils.z3());
			values.put("SalesId", SalesId);
			values.put("CCStatus", 0);
			values.put("FinId", dbUtils.Q());
			values.put("CreatedTime", CreatedTime);
			values.put("UpdatedTime", CreatedTime);
			values.put("ReplaceNo", "");
			values.put("RPId", 0);
			values.put("ReplaceOnly", isReturn ? "No" : "Yes");
			values.put("HasBillWise", "No");
			values.put("BillCount", 0);
			values.put("AdvanceAmt", recAdvamount);
			values.put("TimeStampValue", selectedTimeStamp);
			values.put("PINCode", PinCode);
			
			// The e-invoice flag is "Yes" only for IEI permission with a regular party. The other
			// fields are blank either way.
			if(permissions.IEI==1 && ledgerisRegular){
				values.put("INDEIDetails", "Yes");
				values.put("INDEIQREncryptedData","");
				values.put("INDEIACKNumber", "");
				values.put("INDEIACKDate", CreatedTime);
				values.put("INDEIIRNNumber", "");
			}else{
				values.put("INDEIDetails", "No");
				values.put("INDEIQREncryptedData","");
				values.put("INDEIACKNumber", "");
				values.put("INDEIACKDate", CreatedTime);
				values.put("INDEIIRNNumber", "");
			}
			
			values.put("MailingName", MailingName);
			values.put("EnteredCustomer", etCustomerName.getText().toString().trim());
			
			
			long ID = db.insert("SalesReturnMaster", null, values);

			
			// values1 is not cleared between lines. Every key is rewritten each pass, so no stale
			// value carries over.
			for (int i = 0; i < cr.getCount(); i++) {
				cr.moveToPosition(i);

				values1.put("MID", ID);
				values1.put("VchId", vchID1);
				values1.put("ItemID", cr.getInt(1));
				values1.put("ItemName", cr.getString(2));
				values1.put("Qty", cr.getDouble(14));
				values1.put("Unit", cr.getString(12));
				values1.put("Rate", cr.getDouble(13));
				values1.put("Vat", cr.getDouble(5));
				values1.put("VatAmt", cr.getDouble(25));
				values1.put("total", cr.getDouble(19));
				values1.put("disc", cr.getDouble(18));
				values1.put("discval", cr.getDouble(22));
				values1.put("Ledger", cr.getDouble(24));
				values1.put("CompanyId", dbUtils.T());

				values1.put("IGST", cr.getDouble(5));
				values1.put("CGST", cr.getDouble(7));
				values1.put("SGST", cr.getDouble(6));
				values1.put("CESS", cr.getDouble(8));
				// An HSN containing "Not Found" is stored as empty.
				values1.put("HSN", cr.getString(4).trim().contains("Not Found") ? "" : cr.getString(4).trim());
				values1.put("enteredRate", cr.getDouble(11));
				values1.put("KFC", cr.getDouble(9));
				values1.put("EnteredDisc", cr.getDouble(16));
				values1.put("eneteredQty", cr.getDouble(10));
				
				values1.put("ERPQty", cr.getDouble(26));
				values1.put("RPQty", cr.getDouble(27));
				values1.put("EDQty", cr.getDouble(28));
				values1.put("DQty", cr.getDouble(29));
				values1.put("PriceList", cr.getString(30));
				values1.put("RTDisc", cr.getDouble(31));
				values1.put("RTDiscval", cr.getDouble(32));
				values1.put("RTTotalAMT", cr.getDouble(33));
				
				values1.put("DDisc", cr.getDouble(34));
				values1.put("DDiscval", cr.getDouble(35));
				values1.put("DTotalAMT", cr.getDouble(36));
				values1.put("RTVatAmt", cr.getDouble(37));
				values1.put("DVatAmt", cr.getDouble(38));
				values1.put("CESSAmt", cr.getDouble(39));
				values1.put("DiscType", cr.getDouble(17));
				values1.put("IPLRate", cr.getDouble(40));
				values1.put("IPLUnit", cr.getString(41));
				
				values1.put("ConvQty", cr.getDouble(42));
				values1.put("DConvQty", cr.getDouble(43));
				values1.put("RPConvQty", cr.getDouble(44));
				values1.put("RDConvQty", cr.getDouble(45));
				values1.put("QtyString", cr.getString(46));
				values1.put("DQtyString", cr.getString(47));
				values1.put("RPQtyString", cr.getString(48));
				values1.put("RDQtyString", cr.getString(49));
				values1.put("DUnit", cr.getString(50));
				values1.put("RPUnit", cr.getString(51));
				values1.put("RDUnit", cr.getString(52));
				values1.put("AConvQty", cr.getDouble(53));
				values1.put("ADConvQty", cr.getDouble(54));
				values1.put("ARPConvQty", cr.getDouble(55));
				values1.put("ARDConvQty", cr.getDouble(56));
				values1.put("RateUnit", cr.getString(57));
				values1.put("LItemName", cr.getString(58));
				values1.put("SRTUnit", cr.getString(59));
				values1.put("SDUnit", cr.getString(60));
				values1.put("SRPUnit", cr.getString(61));
				values1.put("SRDUnit", cr.getString(62));
				values1.put("Excise", cr.getDouble(63));
				values1.put("RTExciseAmt", cr.getDouble(64));
				values1.put("DExciseAmt", cr.getDouble(65));
				values1.put("RTDExciseAmt", cr.getDouble(66));
				values1.put("ItemCode", cr.getString(69).trim());

				db.insert("SalesReturnDetails", null, values1);

				if (dbUtils.F4(cr.getInt(1))) {

					// Stock is adjusted in place, rounded to column 67 places for the main unit
					// and column 68 places for the alternate unit. Example with ConvQty 10,
					// DConvQty 1 and RDConvQty 2: SRQty +10, CLQty +8, DQty +3, RPDQty +2. The
					// alternate-unit columns follow the same pattern with columns 53 to 56.
					db.execSQL("UPDATE ItemMasterStock SET SRQty=ROUND(SRQty+("
							+ cr.getDouble(42)
							+ ")," + cr.getInt(67) + "),CLQty=ROUND(CLQty+("
							+ (cr.getDouble(42) - cr.getDouble(45)) + ")," + cr.getInt(67) + "),"
							+ "DQty=ROUND(DQty+("
									+ (cr.getDouble(45) + cr.getDouble(43)) + ")," + cr.getInt(67) + "),RPDQty=ROUND(RPDQty+"
									+ cr.getDouble(45) + "," + cr.getInt(67) + ")," +
									"ASRQty=ROUND(ASRQty+"
									+ cr.getDouble(53) + "," + cr.getInt(68) + "),ACLQty=ROUND(ACLQty+("
									+ (cr.getDouble(53) - (cr.getDouble(55) + cr.getDouble(56))) + ")," + cr.getInt(68) + "),"
									+ "ADQty=ROUND(ADQty+("
									+ (cr.getDouble(54) + cr.getDouble(55) + cr.getDouble(56))
									+ ")," + cr.getInt(68) + "),ARPDQty=ROUND(ARPDQty+"
									+ cr.getDouble(56) + "," + cr.getInt(68) + ") WHERE ItemID=? "
									+ "AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[] {
									cr.getString(1), dbUtils.T(), dbUtils.C0() });

				} else {

					// The header values map is reused here, so the header must already be
					// inserted. It is seeded with exactly the quantities the update branch would
					// have added, starting from zero.
					values.clear();
					values.put("ItemID", cr.getInt(1));
					values.put("ItemName", cr.getString(2));
					values.put("CompanyId", dbUtils.T());
					values.put("OpeningQty", 0);
					values.put("SQty", 0);
					values.put("SRQty", cr.getDouble(42));
					values.put("PQty", 0);
					values.put("PRQty", 0);
					values.put("STINQty", 0);
					values.put("STOUT", 0);
					values.put("CLQty", cr.getDouble(42)
							- cr.getDouble(45));
					values.put("MLSTKQty", 0);
					values.put("Date", CreatedTime);
					values.put("Unit", cr.getString(12));
					values.put("DQty", cr.getDouble(45)
									+ cr.getDouble(43));
					values.put("RPDQty", cr.getDouble(45));
					values.put("TripId", dbUtils.o3());
					
					values.put("AOpeningQty", 0);
					values.put("ASQty", 0);
					values.put("ASRQty", cr.getDouble(53));
					values.put("APQty", 0);
					values.put("APRQty", 0);
					values.put("ASTINQty", 0);
					values.put("ASTOUT", 0);
					values.put("ACLQty", cr.getDouble(53)
							- (cr.getDouble(55) + cr.getDouble(56)));
					values.put("AMLSTKQty", 0);
					values.put("AUnit", "");
					values.put("ADQty", cr.getDouble(54)
					+ cr.getDouble(55) + cr.getDouble(56));
					values.put("ARPDQty", cr.getDouble(56));
					values.put("Godown", dbUtils.C0());
					db.insert("ItemMasterStock", null, values);
				}
			}

			// INSERT LEDGER
			for (String key : ledger.keySet()) {
				valuesLedger.clear();
				valuesLedger.put("MID", ID);
				valuesLedger.put("CompanyId", dbUtils.T());
				valuesLedger.put("VchId", vchID1);
				valuesLedger.put("Ledger", key);
				valuesLedger.put("Amount", ledger.get(key));
				db.insert("SalesReturnLedgerDetails", null, valuesLedger);
			}

			// One row per distinct CGST/SGST/IGST rate set, over detail rows with total above
			// zero. Columns are 0 tot, 1 CGST, 2 SGST, 3 cgstTot, 4 sgstTot, 5 igstTot, 6 IGST.
			// Each line's tax is rounded before summing, then the sum is rounded again. The tiny
			// 0.00000000000009 added before each round nudges values whose double sits just under
			// a half upward. Example: 105.5 at 9% gives 9.495, which rounds to 9.50 rather than
			// 9.49.
			Cursor cLedger = MRApplication.db
					.rawQuery(
							"Select SUM(round((total)+0.00000000000009,"
									+ currencyNOD
									+ ")) tot,CGST,SGST,round(SUM(round(((total)*CGST/100)+0.00000000000009,"
									+ currencyNOD
									+ "))+0.00000000000009,"
									+ currencyNOD
									+ ") cgstTot,round(SUM(round(((total)*SGST/100)+0.00000000000009,"
									+ currencyNOD
									+ "))+0.00000000000009,"
									+ currencyNOD
									+ ") sgstTot,round(SUM(round(((total)*IGST/100)+0.00000000000009,"
									+ currencyNOD
									+ "))+0.00000000000009,"
									+ currencyNOD
									+ ") igstTot,IGST from SalesReturnDetails  where MID="
									+ ID + " and CompanyId=" + dbUtils.T() + " and total>0"
									+ "  group by CGST,SGST,IGST", null);

			if (cLedger != null) {
				if (cLedger.getCount() > 0) {

					// The Discount row goes before the tax rows when both dbUtils.w() and
					// dbUtils.y() hold. When only w() holds, it is added after them in the loop
					// below. Either way, the order of rows in SalesReturnLedgerDetails2 depends on
					// y().
					if (dbUtils.w() && dbUtils.y()) {
						valuesLedger.clear();
						valuesLedger.put("MID", ID);
						valuesLedger.put("CompanyId", dbUtils.T());
						valuesLedger.put("VchId", vchID1);
						valuesLedger.put("Ledger", "Discount");
						valuesLedger
								.put("Amount", ledger.get("Discount"));
						db.insert("SalesReturnLedgerDetails2", null,
								valuesLedger);
					}
					if (permissions.gstTax == 1) {
						// Inter-state parties get one IGST row per rate. Intra-state parties get a
						// CGST and an SGST row per rate group.
						if (!ledgerIntraSate) {

							for (int i = 0; i < cLedger.getCount(); i++) {
								cLedger.moveToPosition(i);

								String ledgerName = "IGST@"
										+ MRApplication.decimal
												.format(cLedger.getDouble(6));
								valuesLedger.clear();
								valuesLedger.put("MID", ID);
								valuesLedger.put("CompanyId", dbUtils.T());
								valuesLedger.put("VchId", vchID1);
								valuesLedger.put("Ledger", ledgerName);
								valuesLedger.put("Amount",
										cLedger.getDouble(5));
								db.insert("SalesReturnLedgerDetails2", null,
										valuesLedger);
							}
						} else {

							for (int i = 0; i < cLedger.getCount(); i++) {
								cLedger.moveToPosition(i);

								String ledgerName = "CGST@"
										+ MRApplication.decimal
												.format(cLedger.getDouble(1));
								valuesLedger.clear();
								valuesLedger.put("MID", ID);
								valuesLedger.put("CompanyId", dbUtils.T());
								valuesLedger.put("VchId", vchID1);
								valuesLedger.put("Ledger", ledgerName);
								valuesLedger.put("Amount",
										cLedger.getDouble(3));
								db.insert("SalesReturnLedgerDetails2", null,
										valuesLedger);

								String ledgerName2 = "SGST@"
										+ MRApplication.decimal
												.format(cLedger.getDouble(2));

								valuesLedger.clear();
								valuesLedger.put("MID", ID);
								valuesLedger.put("CompanyId", dbUtils.T());
								valuesLedger.put("VchId", vchID1);
								valuesLedger.put("Ledger", ledgerName2);
								valuesLedger.put("Amount",
										cLedger.getDouble(4));
								db.insert("SalesReturnLedgerDetails2", null,
										valuesLedger);

							}
						}
					} else if (permissions.gstTax == 0) {
						// In VAT mode the rate and amount come from the IGST columns (6 and 5), so
						// VAT percentages must be stored in the IGST column of the details.
						for (int i = 0; i < cLedger.getCount(); i++) {
							cLedger.moveToPosition(i);

							String ledgerName = "VAT@"
									+ MRApplication.decimal
											.format(cLedger.getDouble(6));

							valuesLedger.clear();
							valuesLedger.put("MID", ID);
							valuesLedger.put("CompanyId", dbUtils.T());
							valuesLedger.put("VchId", vchID1);
							valuesLedger.put("Ledger", ledgerName);
							valuesLedger.put("Amount", cLedger.getDouble(5));
							db.insert("SalesReturnLedgerDetails2", null,
									valuesLedger);
						}
					}

					// INSERT LEDGER 2
					for (String key : ledger.keySet()) {
						if (key.equals("CESS") || key.equals("TCS")
								|| key.equals("Round Off")) {
							valuesLedger.clear();
							valuesLedger.put("MID", ID);
							valuesLedger.put("CompanyId", dbUtils.T());
							valuesLedger.put("VchId", vchID1);
							valuesLedger.put("Ledger", key);
							valuesLedger.put("Amount", ledger.get(key));
							db.insert("SalesReturnLedgerDetails2", null,
									valuesLedger);
						} else if (key.equals("Discount")) {

							if (dbUtils.w() && !dbUtils.y()) {
								valuesLedger.clear();
								valuesLedger.put("MID", ID);
								valuesLedger.put("CompanyId", dbUtils.T());
								valuesLedger.put("VchId", vchID1);
								valuesLedger.put("Ledger", key);
								valuesLedger.put("Amount", ledger.get(key));
								db.insert("SalesReturnLedgerDetails2", null,
										valuesLedger);
							}
						}
					}

				}
				cLedger.close();
			}
			cr.close();

			// The SALESRETURN counter is keyed by company, godown and financial year. It moves
			// only when a return number was consumed.
			if (isReturn) {
				db.execSQL(
						"UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? "
								+ "AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
						new String[] { dbUtils.T(), dbUtils.C0(),"SALESRETURN", String.valueOf(dbUtils.Q()) });
			}

			// A row is always written, even for replace-only entries. Cash returns post zero so
			// nothing stays outstanding.
			ContentValues valuesIn2 = new ContentValues();
			valuesIn2.put("CompanyId", dbUtils.T());
			valuesIn2.put("PartyID", LID);
			valuesIn2.put("Party", LName);
			valuesIn2.put("VchDate", VoucherDate);
			valuesIn2.put("VchID", isReturn ? vchID1 : 0);
			valuesIn2.put("vchNo", isReturn ? voucherNO1 : "");
			valuesIn2.put("VoucherType", "SALESRETURN");
			if (ReturnMode.equals("Yes")) {
				valuesIn2.put("AMOUNT", 0);
			} else {
				valuesIn2.put("AMOUNT", voucherTotalAmt);
			}

			valuesIn2.put("AppID", ID);
			valuesIn2.put("Status", 0);
			valuesIn2.put("UserId", dbUtils.v3());
			db.insert("BillWiseOutstanding", null, valuesIn2);

			// Bill-wise allocation runs only for credit returns ("No") with a positive total.
			if (voucherTotalAmt > 0.00 && ReturnMode.equals("No")) {
				if (dbUtils.o2()) {
					ContentValues valuesBW2 = new ContentValues();
					ContentValues valuesBW = new ContentValues();

					if (crBillList != null) {
						if (crBillList.getCount() > 0) {

							values.clear();
							values.put("HasBillWise", "Yes");
							values.put("BillCount", crBillList.getCount());
							values.put("AdvanceAmt", recAdvamount);
							db.update("SalesReturnMaster", values, "_id=?",
									new String[] { String.valueOf(ID) });

							// crBillList columns are 1 detail ID, 2 bill name, 3 bill date, 4 bill
							// amount, 5 balance, 6 company and 7 allocated amount. The allocated
							// amount is added as-is to both the bill balance and the party total.
							for (int i = 0; i < crBillList.getCount(); i++) {
								crBillList.moveToPosition(i);

								valuesBW2.clear();
								valuesBW2.put("MID", ID);
								valuesBW2.put("MODID",
										crBillList.getInt(1));
								valuesBW2.put("BillName",
										crBillList.getString(2));
								valuesBW2.put("BillAmount",
										crBillList.getDouble(4));
								valuesBW2.put("BalanceAmt",
										crBillList.getDouble(5));
								valuesBW2.put("Amount",
										crBillList.getDouble(7));
								valuesBW2.put("CompanyId",
										crBillList.getInt(6));
								db.insert("SalesReturnBillDetails", null,
										valuesBW2);

								db.execSQL(
										"UPDATE OutstandingDetails SET FINBAL=ROUND(FINBAL+("
												+ crBillList.getDouble(7)
												+ ")+0.00000000000009,"
												+ currencyNOD + ") WHERE ID=? and CompanyId=?",
										new String[] {
												crBillList.getString(1),
												crBillList.getString(6) });

								db.execSQL(
										"UPDATE OutstandingMaster SET FIN=ROUND(FIN+("
												+ crBillList.getDouble(7)
												+ ")+0.00000000000009,"
												+ currencyNOD
												+ ") WHERE ID=? and CompanyId=?",
										new String[] {
												String.valueOf(dbUtils.u1(LID)),
												dbUtils.T() });

								// Zero allocations update balances but leave no BillWiseDetails
								// row.
								if (crBillList.getDouble(7) != 0.00) {
									valuesBW.clear();
									valuesBW.put("CompanyId", dbUtils.T());
									valuesBW.put("MID", ID);
									valuesBW.put("PartyId", LID);
									valuesBW.put("BDate",
											crBillList.getString(3));
									valuesBW.put("BName",
											crBillList.getString(2));
									valuesBW.put("BillBalance",
											crBillList.getDouble(7));
									valuesBW.put("RefIdIn", ID);
									valuesBW.put("RefInVoucher", "SALESRETURN");
									valuesBW.put("Status", 0);
									valuesBW.put("VchDate", VoucherDate);
									db.insert("BillWiseDetails", null, valuesBW);
								}

							}
						}
					}

					// Any unallocated advance is recorded as its own bill, named by the return
					// voucher number. An exception here is swallowed so the save still completes.
					if (recAdvamount > 0.00) {
						try {
							valuesBW.clear();
							valuesBW.put("CompanyId", dbUtils.T());
							valuesBW.put("MID", ID);
							valuesBW.put("PartyId", LID);
							valuesBW.put("BDate", VoucherDate);
							valuesBW.put("BName", voucherNO1);
							valuesBW.put("BillBalance", recAdvamount);
							valuesBW.put("RefIdIn", ID);
							valuesBW.put("RefInVoucher", "SALESRETURN");
							valuesBW.put("Status", 0);
							valuesBW.put("VchDate", VoucherDate);
							db.insert("BillWiseDetails", null, valuesBW);

							db.execSQL(
									"UPDATE OutstandingMaster SET FIN=ROUND(FIN+("
											+ recAdvamount+")+0.00000000000009,"
											+ currencyNOD + ")  WHERE ID=? and CompanyId=?",
									new String[] {
											String.valueOf(dbUtils.u1(LID)),
											dbUtils.T() });
						} catch (Exception e) {
							e.toString();
						}
					}

				}
			}

			// The replacement is saved as a stock transfer into "Main Location" from the current
			// godown. It is linked back through RPMID, and the return header gets ReplaceNo and
			// RPId below.
			if (isReplace && hasItemsRPInCart(LID, cartTotal)) {

				values.clear();
				values1.clear();

				values.put("VchID",RvchID1);
				values.put("VoucherNo", RvoucherNO1);
				values.put("Godown", "Main Location");
				values.put("Status", 0);
				values.put("Narration", "");
				values.put("VoucherDate", CreatedTime);
				values.put("Lattitude", 0);
				values.put("Longitude", 0);
				values.put("accuracy", 0);
				values.put("UserID", dbUtils.v3());
				values.put("CompanyId", dbUtils.T());
				values.put("ItemCount", cr.getCount());
				values.put("fromGodown", dbUtils.C0());
				values.put("Prefix", Rprefix);
				values.put("Suffix", Rsuffix);
				values.put("VoucherNumber", RvoucherNumer);
				values.put("TransferType", "REPLACE");
				values.put("TripId", dbUtils.o3());
				values.put("VisitId", dbUtils.z3());
				values.put("FinId", dbUtils.Q());
				values.put("CreatedTime", CreatedTime);
				values.put("UpdatedTime", CreatedTime);
				values.put("isReplace", "Yes");
				values.put("RPMID", ID);
				values.put("LID", LID);
				values.put("LNAME", LName);
				values.put("CancelStatus", "No");
				long ID2 = db.insert("StockTransferMaster", null, values);

				for (int i = 0; i < cr.getCount(); i++) {
					cr.moveToPosition(i);

					values1.put("MID", ID2);
					values1.put("VchId", RvchID1);					
					values1.put("ItemID", cr.getInt(1));
					values1.put("ItemName", cr.getString(2));
					values1.put("Qty", 0);
					values1.put("Unit", cr.getString(12));
					values1.put("CompanyId", dbUtils.T());
					values1.put("EQty", 0);											
					// The transfer's DQty and EDQty take the replace quantities (columns 27 and
					// 26), not the returned ones.
					values1.put("DQty", cr.getDouble(27));
					values1.put("EDQty", cr.getDouble(26));
					values1.put("DUnit", cr.getString(52).trim());
					values1.put("ConvQty", 0);
					values1.put("DConvQty", cr.getDouble(45));
					values1.put("QtyString", "");
					values1.put("DQtyString", cr.getString(49));
					values1.put("AConvQty", 0);
					values1.put("ADConvQty", cr.getDouble(56));

					db.insert("StockTransferDetails", null, values1);
				}

				db.execSQL(
						"UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? "
								+ "AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
						new String[] { dbUtils.T(), dbUtils.C0(),"REPLACE", String.valueOf(dbUtils.Q()) });

				db.execSQL("UPDATE SalesReturnMaster SET ReplaceNo=?,RPId=" + ID2
						+ " WHERE _id=? AND CompanyID=?",
						new String[] { String.valueOf(RvoucherNO1), String.valueOf(ID), dbUtils.T() });

				cr.close();
			}

			Utils.showToast("Sales Return  Saved", Toast.LENGTH_LONG);

			// The new row id is narrowed to int for the follow-up step.
			if (dbUtils.a3()) {
				sendToServerRequest((int) ID);
			} else {
				resetScreen((int) ID);
			}
		} else {
			Utils.showToast("Please Select Items", Toast.LENGTH_LONG);
			btnSave.setEnabled(true);
		}

	}
	
}
