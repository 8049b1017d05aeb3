package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesReturnItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Screen for entering and editing sales returns with an optional replacement stock transfer. It
 * handles its own clicks, checks, long clicks, spinner selections and item-detail callbacks.
 */
public class SalesReturnActivity extends BaseActivity implements View.OnClickListener,
		SalesReturnItemListRecycleAdapter.OnItemDetailsListner, CompoundButton.OnCheckedChangeListener,
		View.OnLongClickListener, AdapterView.OnItemSelectedListener{
	
	/**
	 * Ledger name to amount. Insertion order decides the order of the ledger rows.
	 */
	private LinkedHashMap<String, Double> ledger = null;

	private int vchID1, RvchID1;
	private String voucherNO1 ,RvoucherNO1;
	private String Rprefix, Rsuffix, RvoucherNumer;
	private String ReturnMode;
	private double voucherTotalAmt;
	private boolean ledgerisRegular, ledgerIntraSate;
	/**
	 * Decimal places used when rounding money amounts in the SQL below.
	 */
	private static int currencyNOD = 2;
	
	private String prefix = "";
	private String suffix = "";
	private String voucherNumer = "";
	private String MailingName = "";
	private int UPID = 0, SalesId = 0;
	private Cursor cTotal;
	private Cursor cr;
	private String parent;	
	private View btnSave;
	private String oldVchRPOnly;
	private int oldRPId;
	private ApplicationPermissions permissions;
	private UserMenuSettings userMenuSettings;
	private Cursor ccrDetailsOld;
	private double recAdvamount;
	private Cursor crBillList;
	/**
	 * Static, so the value outlives this activity instance until the save path overwrites it.
	 */
	private static String VoucherDate = "";
	private String vdate;
	private Calendar cal;
	private EditText etCustomerName;
	private EditText etNarration;
	private int LID;
	private String LName;
	private String LAddress, LAddress2, LAddress3;
	private String Email;
	private String Mobile;
	private String GSTIN;
	private String State;
	private String PinCode;
	private String priceList;
	private String selectedTimeStamp;
	private String selectedVchType;
	
	// Saves edits to an existing sales return: rewrites its master, item and ledger rows,
	// re-applies stock and outstanding balances and updates the linked replacement transfer.
	private void saveUpdateSaleOrderEntry() {

		// Disabled to block a second save while this one runs. It is re-enabled only on the
		// validation failures.
		btnSave.setEnabled(false);

		cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM SRItemDetailsCart ic LEFT JOIN "+
				"ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN "+
				"ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  ic.PartyID=?  and ic.CompanyID=? ", new String[] { dbUtils.C0(),String.valueOf(LID),dbUtils.T() });
		double subtotal = 0;
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				subtotal = cTotal.getDouble(0);
			}
			cTotal.close();
		}
		boolean hasItemsRT=hasItemsRTInCart(LID,subtotal);
		boolean hasItemsRP=hasItemsRPInCart(LID,subtotal);
		// A voucher saved with return items must keep at least one. A replace-only voucher may be
		// saved with none.
		if(oldVchRPOnly.equals("No")&&!hasItemsRT){
			Utils.showToast("Please Enter Valid return Entries",1);
			btnSave.setEnabled(true);
			return;
		}
		if(hasItemsInCart(LID,subtotal)){
			ContentValues cvRTmaster= new ContentValues();
			ContentValues cvRTDetails= new ContentValues();
			ContentValues cvRTLedger= new ContentValues();
			getCustomerDetails();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// One timestamp serves UpdatedTime, the new stock row Date and the transfer times.
			String time = format.format(cal.getTime());
			// VoucherDate falls back to vdate when blank. The entered date survives only when
			// dbUtils.l() holds and CVD is 1.
			if(VoucherDate.trim().length()<=0){
				VoucherDate=vdate;
			}
			if(!(dbUtils.l()&&userMenuSettings.CVD==1)){
				VoucherDate=vdate;
			}
			if(hasItemsRT){
				cvRTmaster.put("VchId",vchID1);
				cvRTmaster.put("VoucherNo",voucherNO1);
				cvRTmaster.put("Prefix",prefix);
				cvRTmaster.put("Suffix",suffix);
				cvRTmaster.put("VoucherNumber",voucherNumer);
				cvRTmaster.put("ReturnMode",ReturnMode.equals("Yes")?"Cash":"Credit");
				cvRTmaster.put("VchType",selectedVchType);
			}else{
				// A replace-only return has no return number: VchId 0, credit mode, B2B, and the
				// replacement number stored as "REPLACE/" plus RvoucherNumer.
				cvRTmaster.put("VchId",0);
				cvRTmaster.put("VoucherNo","REPLACE/"+RvoucherNumer);
				cvRTmaster.put("Prefix","");
				cvRTmaster.put("Suffix","");
				cvRTmaster.put("VoucherNumber",RvoucherNumer);
				cvRTmaster.put("ReturnMode","Credit");
				cvRTmaster.put("VchType","B2B");
			}
			cvRTmaster.put("PartyID",LID);
			cvRTmaster.put("Party",LName);
			cvRTmaster.put("Address", LAddress);
			cvRTmaster.put("Address2", LAddress2);
			cvRTmaster.put("Address3", LAddress3);
			cvRTmaster.put("Email", Email);
			cvRTmaster.put("Mob", Mobile);
			cvRTmaster.put("VoucherDate", VoucherDate);
			cvRTmaster.put("VoucherAmount", voucherTotalAmt);
			cvRTmaster.put("Status",0);
			cvRTmaster.put("PriceList", priceList);
			cvRTmaster.put("Narration", etNarration.getText().toString().trim());
			cvRTmaster.put("UserID", dbUtils.v3());
			cvRTmaster.put("CompanyId", dbUtils.T());
			// ItemCount is the number of cart rows in cr, which must still be open here.
			cvRTmaster.put("ItemCount", cr.getCount());
			cvRTmaster.put("GSTIN", GSTIN);
			cvRTmaster.put("State", State);
			cvRTmaster.put("partyParent",parent);
			cvRTmaster.put("SalesId", SalesId);
			cvRTmaster.put("UpdatedTime",time);
			cvRTmaster.put("ReplaceOnly",hasItemsRT?"No":"Yes");
			cvRTmaster.put("HasBillWise","No");
			cvRTmaster.put("BillCount",0);
			cvRTmaster.put("AdvanceAmt",recAdvamount);
			cvRTmaster.put("TimeStampValue",selectedTimeStamp);
			cvRTmaster.put("PINCode",PinCode);
			// Both branches blank the e-invoice fields. Only INDEIDetails differs: "Yes" when IEI
			// is 1 and the party is regular.
			if(permissions.IEI==1&&ledgerisRegular){
				cvRTmaster.put("INDEIDetails","Yes");
				cvRTmaster.put("INDEIQREncryptedData","");
				cvRTmaster.put("INDEIACKNumber","");
				cvRTmaster.put("INDEIACKDate",time);
				cvRTmaster.put("INDEIIRNNumber","");
			}else{
				cvRTmaster.put("INDEIDetails","No");
				cvRTmaster.put("INDEIQREncryptedData","");
				cvRTmaster.put("INDEIACKNumber","");
				cvRTmaster.put("INDEIACKDate",time);
				cvRTmaster.put("INDEIIRNNumber","");
			}
			cvRTmaster.put("MailingName", MailingName);
			cvRTmaster.put("EnteredCustomer", etCustomerName.getText().toString().trim());
			db.update("SalesReturnMaster", cvRTmaster, "_id=? AND CompanyId=?", new String[] { String.valueOf(UPID),dbUtils.T() });

			// Reverse the stock effect of the previously saved return lines
			Cursor cr1=db.rawQuery("SELECT ItemID,ConvQty,RDConvQty,DConvQty,ifnull(AConvQty,0) AConvQty,ifnull(ADConvQty,0) ADConvQty,ifnull(ARPConvQty,0) ARPConvQty,ifnull(ARDConvQty,0) ARDConvQty,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) ALTUNOD FROM SalesReturnDetails sd LEFT JOIN ItemMaster im ON sd.ItemId=im.ID and sd.CompanyId=im.CompanyId WHERE MID=?",new String[] { String.valueOf(UPID)});
			if(cr1!=null){
				for(int j=0;j<cr1.getCount();j++){
					cr1.moveToPosition(j);
					// Undoes the stock posted for each previously saved line, subtracting the same
					// column formulas the insert path adds, rounded to the item's MUNOD or ALTUNOD
					// places. Example: ConvQty 5, RDConvQty 2, DConvQty 1 lowers SRQty by 5, CLQty
					// by 3, DQty by 3 and RPDQty by 2.
					db.execSQL("UPDATE ItemMasterStock SET SRQty=ROUND(SRQty-("+cr1.getDouble(1)+"),"+cr1.getInt(8)+"),CLQty=ROUND(CLQty-("+(cr1.getDouble(1)-cr1.getDouble(2))+"),"+cr1.getInt(8)+"),DQty=ROUND(DQty-("+(cr1.getDouble(2)+cr1.getDouble(3))+"),"+cr1.getInt(8)+"),RPDQty=ROUND(RPDQty-("+cr1.getDouble(2)+"),"+cr1.getInt(8)+"),ASRQty=ROUND(ASRQty-"+cr1.getDouble(4)+","+cr1.getInt(9)+"),ACLQty=ROUND(ACLQty-("+(cr1.getDouble(4)-(cr1.getDouble(6)+cr1.getDouble(7)))+"),"+cr1.getInt(9)+"),ADQty=ROUND(ADQty-("+(cr1.getDouble(5)+cr1.getDouble(6)+cr1.getDouble(7))+"),"+cr1.getInt(9)+") WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[] { (cr1.getString(0)), dbUtils.T(), dbUtils.C0() });

				}
				cr1.close();
			}
			// Details and both ledger tables are rebuilt from scratch for this MID. Every row
			// written below comes only from the cart and the ledger map.
			db.delete("SalesReturnDetails", "MID=?", new String[]{String.valueOf(UPID)});
			db.delete("SalesReturnLedgerDetails", "MID=?", new String[]{String.valueOf(UPID)});
			db.delete("SalesReturnLedgerDetails2", "MID=?", new String[]{String.valueOf(UPID)});
			// cvRTDetails is not cleared between rows. Each pass puts the same keys, so a key put
			// only on some rows would carry over to later ones.
			for (int j = 0; j < cr.getCount(); j++) {
				cr.moveToPosition(j);
				cvRTDetails.put("MID",UPID);
				if(hasItemsRT){
					cvRTDetails.put("VchId", vchID1);
				}else{
					cvRTDetails.put("VchId", 0);
				}
				// These column positions follow the query that fills cr. Shifting a column there
				// breaks every index in this loop and in the replacement loop.
				cvRTDetails.put("ItemID", cr.getInt(1));
				cvRTDetails.put("ItemName", cr.getString(2));
				cvRTDetails.put("Qty", cr.getDouble(14));
				cvRTDetails.put("Unit", cr.getString(12));
				cvRTDetails.put("Rate", cr.getDouble(13));
				cvRTDetails.put("Vat",cr.getDouble(5));
				cvRTDetails.put("VatAmt",cr.getDouble(25));
				cvRTDetails.put("total", cr.getDouble(19));
				cvRTDetails.put("disc", cr.getDouble(18));
				cvRTDetails.put("discval", cr.getDouble(22));
				cvRTDetails.put("Ledger", cr.getDouble(24));
				cvRTDetails.put("CompanyId", dbUtils.T());
				cvRTDetails.put("IGST",cr.getDouble(5));
				cvRTDetails.put("CGST", cr.getDouble(7));
				cvRTDetails.put("SGST", cr.getDouble(6));
				cvRTDetails.put("CESS", cr.getDouble(8));
				// An HSN value containing "Not Found" is stored as empty.
				cvRTDetails.put("HSN", (cr.getString(4).trim().contains("Not Found")?"":cr.getString(4)).trim());
				cvRTDetails.put("enteredRate", cr.getDouble(11));
				cvRTDetails.put("KFC",cr.getDouble(9));
				cvRTDetails.put("EnteredDisc",cr.getDouble(16));
				cvRTDetails.put("eneteredQty",cr.getDouble(10));
				cvRTDetails.put("ERPQty", cr.getDouble(26));
				cvRTDetails.put("RPQty", cr.getDouble(27));
				cvRTDetails.put("EDQty", cr.getDouble(28));
				cvRTDetails.put("DQty", cr.getDouble(29));
				cvRTDetails.put("PriceList", cr.getString(30));
				cvRTDetails.put("RTDisc", cr.getDouble(31));
				cvRTDetails.put("RTDiscval", cr.getDouble(32));
				cvRTDetails.put("RTTotalAMT", cr.getDouble(33));
				cvRTDetails.put("DDisc", cr.getDouble(34));
				cvRTDetails.put("DDiscval", cr.getDouble(35));
				cvRTDetails.put("DTotalAMT", cr.getDouble(36));
				cvRTDetails.put("RTVatAmt", cr.getDouble(37));
				cvRTDetails.put("DVatAmt", cr.getDouble(38));
				cvRTDetails.put("CESSAmt", cr.getDouble(39));
				cvRTDetails.put("DiscType", cr.getDouble(17));
				cvRTDetails.put("IPLRate", cr.getDouble(40));
				cvRTDetails.put("IPLUnit", cr.getString(41));
				cvRTDetails.put("ConvQty", cr.getDouble(42));
				cvRTDetails.put("DConvQty", cr.getDouble(43));
				cvRTDetails.put("RPConvQty", cr.getDouble(44));
				cvRTDetails.put("RDConvQty", cr.getDouble(45));
				cvRTDetails.put("QtyString", cr.getString(46));
				cvRTDetails.put("DQtyString", cr.getString(47));
				cvRTDetails.put("RPQtyString", cr.getString(48));
				cvRTDetails.put("RDQtyString", cr.getString(49));
				cvRTDetails.put("DUnit", cr.getString(50));
				cvRTDetails.put("RPUnit", cr.getString(51));
				cvRTDetails.put("RDUnit", cr.getString(52));
				cvRTDetails.put("AConvQty", cr.getDouble(53));
				cvRTDetails.put("ADConvQty", cr.getDouble(54));
				cvRTDetails.put("ARPConvQty", cr.getDouble(55));
				cvRTDetails.put("ARDConvQty", cr.getDouble(56));
				cvRTDetails.put("RateUnit", cr.getString(57));
				cvRTDetails.put("LItemName", cr.getString(58));
				cvRTDetails.put("SRTUnit", cr.getString(59));
				cvRTDetails.put("SDUnit", cr.getString(60));
				cvRTDetails.put("SRPUnit", cr.getString(61));
				cvRTDetails.put("SRDUnit", cr.getString(62));
				cvRTDetails.put("Excise", cr.getDouble(63));
				cvRTDetails.put("RTExciseAmt", cr.getDouble(64));
				cvRTDetails.put("DExciseAmt", cr.getDouble(65));
				cvRTDetails.put("RTDExciseAmt", cr.getDouble(66));
				cvRTDetails.put("ItemCode", cr.getString(69).trim());
				db.insert("SalesReturnDetails", null, cvRTDetails);
				if(dbUtils.F4(cr.getInt(1))){
					// Adds each new line to the existing stock row. Example: ConvQty 5, RDConvQty
					// 2, DConvQty 1, AConvQty 4, ADConvQty 1, ARPConvQty 1, ARDConvQty 1 add 5 to
					// SRQty, 3 to CLQty, 3 to DQty, 2 to RPDQty, 4 to ASRQty, 2 to ACLQty, 3 to
					// ADQty and 1 to ARPDQty.
					db.execSQL("UPDATE ItemMasterStock SET SRQty=ROUND(SRQty+("+cr.getDouble(42)+"),"+cr.getInt(67)+"),CLQty=ROUND(CLQty+("+(cr.getDouble(42)-cr.getDouble(45))+"),"+cr.getInt(67)+"),DQty=ROUND(DQty+("+(cr.getDouble(45)+cr.getDouble(43))+"),"+cr.getInt(67)+"),RPDQty=ROUND(RPDQty+"+cr.getDouble(45)+","+cr.getInt(67)+"),ASRQty=ROUND(ASRQty+"+cr.getDouble(53)+","+cr.getInt(68)+"),ACLQty=ROUND(ACLQty+("+(cr.getDouble(53)-(cr.getDouble(55)+cr.getDouble(56)))+"),"+cr.getInt(68)+"),ADQty=ROUND(ADQty+("+(cr.getDouble(54)+cr.getDouble(55)+cr.getDouble(56))+"),"+cr.getInt(68)+"),ARPDQty=ROUND(ARPDQty+"+cr.getDouble(56)+","+cr.getInt(68)+") WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[] {(cr.getString(1)),dbUtils.T(),dbUtils.C0()});
				}else{
					// There is no stock row for this item and godown, so one is created with every
					// other movement at zero and the same quantities the update branch would add.
					// cvRTmaster can be reused here because the master row is already written.
					cvRTmaster.clear();
					cvRTmaster.put("ItemID", cr.getInt(1));
					cvRTmaster.put("ItemName", cr.getString(2));
					cvRTmaster.put("CompanyId", dbUtils.T());
					cvRTmaster.put("OpeningQty", 0);
					cvRTmaster.put("SQty", 0);
					cvRTmaster.put("SRQty", cr.getDouble(42));
					cvRTmaster.put("PQty", 0);
					cvRTmaster.put("PRQty", 0);
					cvRTmaster.put("STINQty", 0);
					cvRTmaster.put("STOUT", 0);
					cvRTmaster.put("CLQty", (double)cr.getDouble(42)-cr.getDouble(45));
					cvRTmaster.put("MLSTKQty", 0);
					cvRTmaster.put("Date", time);
					cvRTmaster.put("Unit", cr.getString(12));
					cvRTmaster.put("DQty", cr.getDouble(43)+cr.getDouble(45));
					cvRTmaster.put("RPDQty", cr.getDouble(45));
					cvRTmaster.put("AOpeningQty", 0);
					cvRTmaster.put("ASQty", 0);
					cvRTmaster.put("ASRQty", cr.getDouble(53));
					cvRTmaster.put("APQty", 0);
					cvRTmaster.put("APRQty", 0);
					cvRTmaster.put("ASTINQty", 0);
					cvRTmaster.put("ASTOUT", 0);
					cvRTmaster.put("ACLQty", (double)cr.getDouble(53)-(cr.getDouble(55)+cr.getDouble(56)));
					cvRTmaster.put("AMLSTKQty", 0);
					cvRTmaster.put("AUnit", "");
					cvRTmaster.put("ADQty", cr.getDouble(54)+cr.getDouble(55)+cr.getDouble(56));
					cvRTmaster.put("ARPDQty", cr.getDouble(56));
					cvRTmaster.put("Godown", dbUtils.C0());
					db.insert("ItemMasterStock", null, cvRTmaster);
				}

			}
			// One SalesReturnLedgerDetails row per ledger entry, in map insertion order. The
			// ledger map starts null and must be filled before saving.
			for (String key : ledger.keySet()) {
				cvRTLedger.clear();
				cvRTLedger.put("MID",UPID);
				cvRTLedger.put("CompanyId",dbUtils.T());
				if(hasItemsRT){
					cvRTLedger.put("VchId", vchID1);
				}else{
					cvRTLedger.put("VchId", 0);
				}
				cvRTLedger.put("Ledger",key);
				cvRTLedger.put("Amount",ledger.get(key));
				db.insert("SalesReturnLedgerDetails", null, cvRTLedger);
			}
			// Tax is rounded per line, then each group sum is rounded again, with one group per
			// distinct CGST/SGST/IGST combination. Only lines with a total above zero count. The
			// tiny addend makes a value like 9.045, stored just below the half, still round to
			// 9.05.
			Cursor crsub = MRApplication.db.rawQuery("Select SUM(round((total)+0.00000000000009,"+currencyNOD+")) tot,CGST,SGST,round(SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") cgstTot,round(SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") sgstTot,round(SUM(round(((total)*IGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") igstTot,IGST from SalesReturnDetails  where MID="+UPID+" and CompanyId="+dbUtils.T()+" and total>0  group by CGST,SGST,IGST", null);
			if (crsub != null) {
				// Rows in SalesReturnLedgerDetails2 are written only when at least one line has a
				// positive total.
				if (crsub.getCount() > 0 ) {
					// Discount reaches SalesReturnLedgerDetails2 at most once. It is written here
					// when w() and y() both hold, otherwise in the loop below only when w() holds
					// and y() does not. If the map has no "Discount" key, the Amount is null.
					if(dbUtils.w()&&dbUtils.y()){
						cvRTLedger.clear();
						cvRTLedger.put("MID",UPID);
						cvRTLedger.put("CompanyId",dbUtils.T());
						if(hasItemsRT){
							cvRTLedger.put("VchId", vchID1);
						}else{
							cvRTLedger.put("VchId", 0);
						}
						cvRTLedger.put("Ledger","Discount");
						cvRTLedger.put("Amount",ledger.get("Discount"));
						db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
					}
					// With gstTax 1, each rate group gives a CGST and an SGST row for intra-state
					// parties, or one IGST row otherwise. With gstTax 0, VAT rows are named and
					// valued from the IGST columns. Any other value writes no tax rows.
					if (permissions.gstTax==1) {
						if (ledgerIntraSate) {

							for (int i = 0; i < crsub.getCount(); i++) {
								crsub.moveToPosition(i);
								String cgst = "CGST@"
										+ MRApplication.decimal.format(crsub.getDouble(1));
								String sgst = "SGST@"
										+ MRApplication.decimal.format(crsub.getDouble(2));
								cvRTLedger.clear();
								cvRTLedger.put("MID",UPID);
								cvRTLedger.put("CompanyId",dbUtils.T());
								if(hasItemsRT){
									cvRTLedger.put("VchId", vchID1);
								}else{
									cvRTLedger.put("VchId", 0);
								}
								cvRTLedger.put("Ledger",cgst);
								cvRTLedger.put("Amount",crsub.getDouble(3));
								db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
								cvRTLedger.clear();
								cvRTLedger.put("MID",UPID);
								cvRTLedger.put("CompanyId",dbUtils.T());
								if(hasItemsRT){
									cvRTLedger.put("VchId", vchID1);
								}else{
									cvRTLedger.put("VchId", 0);
								}
								cvRTLedger.put("Ledger",sgst);
								cvRTLedger.put("Amount",crsub.getDouble(4));
								db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);

							}
						} else {
							for (int i = 0; i < crsub.getCount(); i++) {
								crsub.moveToPosition(i);
								String Igst = "IGST@"
										+ MRApplication.decimal.format(crsub.getDouble(6));
								cvRTLedger.clear();
								cvRTLedger.put("MID",UPID);
								cvRTLedger.put("CompanyId",dbUtils.T());
								if(hasItemsRT){
									cvRTLedger.put("VchId", vchID1);
								}else{
									cvRTLedger.put("VchId", 0);
								}
								cvRTLedger.put("Ledger",Igst);
								cvRTLedger.put("Amount",crsub.getDouble(5));
								db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
							}
						}
					}else if (permissions.gstTax==0) {
						for (int i = 0; i < crsub.getCount(); i++) {  // For VAT
							crsub.moveToPosition(i);
							String Igst = "VAT@"
									+ MRApplication.decimal.format(crsub.getDouble(6));
							cvRTLedger.clear();
							cvRTLedger.put("MID",UPID);
							cvRTLedger.put("CompanyId",dbUtils.T());
							if(hasItemsRT){
								cvRTLedger.put("VchId", vchID1);
							}else{
								cvRTLedger.put("VchId", 0);
							}
							cvRTLedger.put("Ledger",Igst);
							cvRTLedger.put("Amount",crsub.getDouble(5));
							db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
						}
					}
					for (String key : ledger.keySet()) { //cess, round off and discount
						if(key.equals("CESS")||key.equals("Round Off")){
							cvRTLedger.clear();
							cvRTLedger.put("MID",UPID);
							cvRTLedger.put("CompanyId",dbUtils.T());
							if(hasItemsRT){
								cvRTLedger.put("VchId", vchID1);
							}else{
								cvRTLedger.put("VchId", 0);
							}
							cvRTLedger.put("Ledger",key);
							cvRTLedger.put("Amount",ledger.get(key));
							db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
						}else if(key.equals("Discount")&&dbUtils.w()&&!dbUtils.y()){
							cvRTLedger.clear();
							cvRTLedger.put("MID",UPID);
							cvRTLedger.put("CompanyId",dbUtils.T());
							if(hasItemsRT){
								cvRTLedger.put("VchId", vchID1);
							}else{
								cvRTLedger.put("VchId", 0);
							}
							cvRTLedger.put("Ledger",key);
							cvRTLedger.put("Amount",ledger.get(key));
							db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
						}
					}
				}
				crsub.close();
			}
			cr.close();

			// A replace-only voucher was saved with VchId 0 and no return number. Once it gains
			// return items it takes vchID1 and voucherNO1, so the SALESRETURN counter advances
			// exactly then.
			if(oldVchRPOnly.equals("Yes")&&hasItemsRT){
				db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[] { dbUtils.T(), dbUtils.C0(),"SALESRETURN",String.valueOf(dbUtils.Q())});
			}
			ContentValues mcv = new ContentValues();
			mcv.put("CompanyId", dbUtils.T());
			mcv.put("PartyID", LID);
			mcv.put("Party", LName);
			mcv.put("VchDate", VoucherDate);
			mcv.put("VchID", hasItemsRT?vchID1:0);
			mcv.put("vchNo", hasItemsRT?voucherNO1:"");
			mcv.put("VoucherType", "SALESRETURN");
			// A cash return ("Yes") leaves nothing outstanding, so its amount is 0. A credit
			// return carries the full voucher total.
			if (ReturnMode.equals("Yes")) {
				mcv.put("AMOUNT", 0);
			} else {
				mcv.put("AMOUNT", voucherTotalAmt);
			}
			mcv.put("AppID", UPID);
			mcv.put("Status", 0);
			mcv.put("UserId", dbUtils.v3());
			db.update("BillWiseOutstanding", mcv,"APPID=? AND CompanyId=? AND VoucherType=?", new String[]{String.valueOf(UPID),dbUtils.T(),"SALESRETURN"});

			// Old bill allocations are subtracted from the bill and party balances before their
			// rows are deleted and the new ones added, so a re-save does not count them twice. A
			// bill's FINBAL is adjusted only when its ID is positive; the party's FIN always is.
			if(dbUtils.o2()){// Bill Wise Updation
				if (ccrDetailsOld != null) {
					for (int i = 0; i < ccrDetailsOld.getCount(); i++) {
						ccrDetailsOld.moveToPosition(i);
						if(ccrDetailsOld.getInt(0)>0){
							db.execSQL("UPDATE OutstandingDetails SET FINBAL=ROUND(FINBAL-("+ccrDetailsOld.getDouble(1)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=? ", new String[] { ccrDetailsOld.getString(0),ccrDetailsOld.getString(2) });
						}
						db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-("+ccrDetailsOld.getDouble(1)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=? ",new String[] { String.valueOf(dbUtils.u1(LID)),dbUtils.T() });

					}
					db.delete("SalesReturnBillDetails", "MID=? and CompanyId=?", new String[] { String.valueOf(UPID),dbUtils.T() });
					db.delete("BillWiseDetails", "MID=? and CompanyId=?", new String[] { String.valueOf(UPID),dbUtils.T() });
					ccrDetailsOld.close();
				}
				// Only credit returns with a positive total allocate against bills or record an
				// advance.
				if(voucherTotalAmt>0&&ReturnMode.equals("No")){
					ContentValues cv=new ContentValues();
					ContentValues cvbd=new ContentValues();	
					if (crBillList!= null&&crBillList.getCount() > 0) {
						cvRTmaster.clear();
						cvRTmaster.put("HasBillWise","Yes");
						cvRTmaster.put("BillCount",crBillList.getCount());
						cvRTmaster.put("AdvanceAmt",recAdvamount);
						db.update("SalesReturnMaster", cvRTmaster, "_id=?", new String[] { String.valueOf(UPID)});
						for (int i = 0; i < crBillList.getCount(); i++) {
							crBillList.moveToPosition(i);
							cv.clear();	
							cv.put("MID",UPID);
							cv.put("MODID",crBillList.getInt(1));
							cv.put("BillName",crBillList.getString(2));
							cv.put("BillAmount",crBillList.getDouble(4));
							cv.put("BalanceAmt",crBillList.getDouble(5));	
							cv.put("Amount",crBillList.getDouble(7));
							cv.put("CompanyId",crBillList.getInt(6));
							db.insert("SalesReturnBillDetails", null, cv);
							db.execSQL("UPDATE OutstandingDetails SET FINBAL=ROUND(FINBAL+("+crBillList.getDouble(7)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?", new String[] { crBillList.getString(1),crBillList.getString(6) });
							db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+("+crBillList.getDouble(7)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?", new String[] { String.valueOf(dbUtils.u1(LID)),dbUtils.T() });
							// A zero allocation still gets a SalesReturnBillDetails row, but no
							// BillWiseDetails row.
							if(crBillList.getDouble(7)!=0){
								cvbd.clear();
								cvbd.put("CompanyId", dbUtils.T());
								cvbd.put("MID", UPID);
								cvbd.put("PartyId", LID);
								cvbd.put("BDate", VoucherDate);
								cvbd.put("BName", crBillList.getString(2));
								cvbd.put("BillBalance", crBillList.getDouble(7));
								cvbd.put("RefIdIn", UPID);
								cvbd.put("RefInVoucher","SALESRETURN"); 
								cvbd.put("Status", 0);
								cvbd.put("VchDate", VoucherDate);
								db.insert("BillWiseDetails", null, cvbd);
							}
						}
					}
					// The advance is recorded as a bill named by the return number. It raises only
					// the party's FIN, not any bill's FINBAL.
					if(recAdvamount>0){
						cvbd.clear();
						cvbd.put("CompanyId", dbUtils.T());
						cvbd.put("MID", UPID);
						cvbd.put("PartyId", LID);
						cvbd.put("BDate", VoucherDate);
						cvbd.put("BName", voucherNO1);
						cvbd.put("BillBalance", recAdvamount);
						cvbd.put("RefIdIn", UPID);
						cvbd.put("RefInVoucher","SALESRETURN"); 
						cvbd.put("Status", 0);
						cvbd.put("VchDate", VoucherDate);
						db.insert("BillWiseDetails", null, cvbd);
						db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+("+recAdvamount+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?", new String[] { String.valueOf(dbUtils.u1(LID)),dbUtils.T() });
					}
				}

			}

			if(hasItemsRP){
				if(hasItemsRPInCart(LID,subtotal)){
					cvRTmaster.clear();
					cvRTDetails.clear();
					cvRTmaster.put("VchID", RvchID1);
					cvRTmaster.put("VoucherNo", RvoucherNO1);
					cvRTmaster.put("Godown", "Main Location");
					cvRTmaster.put("Status",0);
					cvRTmaster.put("Narration", "");
					cvRTmaster.put("VoucherDate", VoucherDate);
					cvRTmaster.put("Lattitude", 0);
					cvRTmaster.put("Longitude",0);
					cvRTmaster.put("accuracy", 0);
					cvRTmaster.put("UserID", dbUtils.v3());
					cvRTmaster.put("CompanyId", dbUtils.T());
					cvRTmaster.put("ItemCount", cr.getCount());
					cvRTmaster.put("fromGodown", dbUtils.C0());
					cvRTmaster.put("Prefix", Rprefix);
					cvRTmaster.put("Suffix",Rsuffix);
					cvRTmaster.put("VoucherNumber",RvoucherNumer);
					cvRTmaster.put("TransferType", "REPLACE");
					cvRTmaster.put("TripId", dbUtils.o3());
					cvRTmaster.put("VisitId", dbUtils.z3());
					cvRTmaster.put("FinId", dbUtils.Q());
					// CreatedTime is set only on first insert, so a re-save keeps the original.
					if(oldRPId<=0)
						cvRTmaster.put("CreatedTime", time);
					cvRTmaster.put("UpdatedTime", time);
					cvRTmaster.put("isReplace", "Yes");
					cvRTmaster.put("RPMID", UPID);
					cvRTmaster.put("LID", LID);
					cvRTmaster.put("LNAME", LName);
					cvRTmaster.put("CancelStatus", "No");
					// mid is the existing transfer id, or the row id returned by insert, which is
					// -1 if the insert fails.
					long mid=oldRPId;
					if(oldRPId<=0){
						mid = db.insert("StockTransferMaster", null,cvRTmaster);	
					}else{
						db.update("StockTransferMaster", cvRTmaster,"_id=? and CompanyId=?",new String[]{String.valueOf(oldRPId),dbUtils.T()});
						db.delete("StockTransferDetails", "MID=?",new String[]{String.valueOf(oldRPId)});
					}
					for (int j = 0; j < cr.getCount(); j++) {
						cr.moveToPosition(j);
						cvRTDetails.put("MID", mid);
						cvRTDetails.put("VchId",RvchID1);
						cvRTDetails.put("ItemID", cr.getInt(1));
						cvRTDetails.put("ItemName", cr.getString(2));
						// Transfer lines carry only the replacement side. The issue quantities are
						// zero, and DQty and DConvQty take the cart's replacement columns.
						cvRTDetails.put("Qty", 0);
						cvRTDetails.put("Unit", cr.getString(12));
						cvRTDetails.put("CompanyId", dbUtils.T());
						cvRTDetails.put("EQty",0);
						cvRTDetails.put("DQty", cr.getDouble(27));
						cvRTDetails.put("EDQty", cr.getDouble(26));
						cvRTDetails.put("DUnit", cr.getString(52).trim());
						cvRTDetails.put("ConvQty", 0);
						cvRTDetails.put("DConvQty", cr.getDouble(45));
						cvRTDetails.put("QtyString", "");
						cvRTDetails.put("DQtyString",cr.getString(49));
						cvRTDetails.put("AConvQty", 0);
						cvRTDetails.put("ADConvQty", cr.getDouble(56));
						db.insert("StockTransferDetails", null, cvRTDetails);
					}
					// Only a newly created transfer consumes a REPLACE number and is linked back
					// through ReplaceNo and RPId. An existing link stays as it was.
					if(oldRPId<=0){
						db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[] { dbUtils.T(), dbUtils.C0(),"REPLACE",String.valueOf(dbUtils.Q())});
						db.execSQL("UPDATE SalesReturnMaster SET ReplaceNo=?,RPId="+mid+" WHERE _id=? AND CompanyID=?", new String[] { RvoucherNO1,String.valueOf(UPID),dbUtils.T() });
					}
					cr.close();
				}
			}else if(oldRPId>0){
				cvRTmaster.clear();
				cvRTDetails.clear();
				cvRTmaster.put("UpdatedTime", time);
				cvRTmaster.put("CancelStatus", "Yes");
				db.update("StockTransferMaster", cvRTmaster,"_id=? and CompanyId=?",new String[]{String.valueOf(oldRPId),dbUtils.T()});
				db.delete("StockTransferDetails", "MID=?",new String[]{String.valueOf(oldRPId)});
				cvRTDetails.put("MID",oldRPId);
				cvRTDetails.put("VchId",RvchID1);
				cvRTDetails.put("ItemID", 0);
				cvRTDetails.put("ItemName", "No Name");
				cvRTDetails.put("Qty", 0);
				cvRTDetails.put("Unit", "");
				cvRTDetails.put("CompanyId", dbUtils.T());
				cvRTDetails.put("EQty",0);
				cvRTDetails.put("DQty", 0);
				cvRTDetails.put("EDQty", 0);
				cvRTDetails.put("DUnit", 0);
				cvRTDetails.put("ConvQty", 0);
				cvRTDetails.put("DConvQty", 0);
				cvRTDetails.put("QtyString", "");
				cvRTDetails.put("DQtyString","");
				cvRTDetails.put("AConvQty", 0);
				cvRTDetails.put("ADConvQty", 0);
				db.insert("StockTransferDetails", null, cvRTDetails);
			}
			Utils.showToast("Sales Return  Updated Successfully", 1);
			// After saving, either sendToServerRequest or resetScreen runs for UPID, depending on
			// dbUtils.a3().
			if(dbUtils.a3()){
				sendToServerRequest(UPID);
			}
			else{
				resetScreen(UPID);
			}
		} else {
			Utils.showToast("Please Select Items",1);
			btnSave.setEnabled(true);
			return;
		}

	}
}
