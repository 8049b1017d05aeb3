package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Set;

public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,
        TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner,
        View.OnFocusChangeListener, View.OnLongClickListener {

    private SQLiteDatabase db;
    private Cursor cr,cTotal;

    private EditText etCustomerName,etReference,etNarration,etAddDisc;

    private static String VoucherDate="";
    private LinkedHashMap<String,Double> ledger=null;

    private double voucherTotalAmt,voucherTotalTaxAmt;
    private View btnSave;


    private String priceList,selectedTimeStamp;

    private static int currencyNOD=2;

    private EditText etCardNo,etCardAmount;

    private int vchID1,vchID2;
    private String voucherNO1,voucherNO2;

    private String RefStatus;
    private boolean ledgerIntraSate;

    private ApplicationPermissions permissions;
    private UserMenuSettings userSettings;

    private String parent;

    private EditText etBankName,etUReference,etUPIAmount;

    private String selectedsalesMode,selectedVchType,selectedAddDiscMode;

    private EditText etCashAmount,etCashTendered;

    private AppDataStore dbUtils;

    private Calendar cal;
    private int HOLDID;

    private ReceiptDetails receipt=null;
    private double receiveAmt;
    private int LID;
    private String LName,LAddress,LAddress2,LAddress3,Mobile,Email,State,GSTIN,PinCode;
    private String MailingName = "";

    private String prefix = "", suffix = "", voucherNumer = "";
    private String prefix1 = "", suffix1 = "", voucherNumer1 = "";

    private void saveSaleEntry(){
        // The button stays disabled while the sale is written, so a second tap cannot save the
        // cart twice. Each early return turns it back on. The successful path leaves it off and
        // hands over to resetScreen.
        btnSave.setEnabled(false);
        String where="ic.PartyID=?";

        // The filter column and the cart table switch on the same condition. Both forms take LID
        // as their value, so the same argument list fits either.
        if (dbUtils.isXQtyEntry() || permissions.MPLG==1){
            where="ic.LID=?";
        }

        String tableName = "ItemDetailsCart";
        if (dbUtils.isXQtyEntry() || permissions.MPLG==1) {
            tableName = "ExtraQtyFieldsCart";
        }
        // Empty text, "0" and "." count as no payment. Other text is parsed, so "0.00" gives 0.0,
        // which the check below also treats as no payment.
        double cardAmt=etCardAmount.getText().toString().trim().length()>0 && !etCardAmount.getText().toString().trim().equals("0") && !etCardAmount.getText().toString().trim().equals(".")?Double.parseDouble(etCardAmount.getText().toString().trim()):0;
        double upiAmt=etUPIAmount.getText().toString().trim().length()>0 && !etUPIAmount.getText().toString().trim().equals("0") && !etUPIAmount.getText().toString().trim().equals(".")?Double.parseDouble(etUPIAmount.getText().toString().trim()):0;
        double cashAmt=etCashAmount.getText().toString().trim().length()>0 && !etCashAmount.getText().toString().trim().equals("0") && !etCashAmount.getText().toString().trim().equals(".")?Double.parseDouble(etCashAmount.getText().toString().trim()):0;
        // Any total of zero or more needs at least one positive payment amount, in cash or credit
        // mode alike. Only a negative total skips this check.
        if(voucherTotalAmt>=0 && cashAmt<=0 && upiAmt<=0 && cardAmt<=0){
            Utils.showToast("Payment details not completed",1);
            btnSave.setEnabled(true);
            return;
        }

        double subTotal=0;
        // Arguments bind in placeholder order: the godown in the stock join first, then LID for
        // the WHERE filter, then the company.
        cTotal= db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM "+tableName+" ic "
                        + " LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId" +
                        " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                        " WHERE  "+where+"  and ic.CompanyID=? ",
                new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
        // subTotal stays 0 when the cursor is null or has no row, and hasItemsInCart then decides
        // with that value.
        if(cTotal!=null){
            if(cTotal.getCount()>0){
                cTotal.moveToPosition(0);
                subTotal=cTotal.getDouble(0);
            }
            cTotal.close();
        }

        // This cursor is kept open and its count is checked again after the sale rows are written.
        // RefStatus changes here only when active sales-order links exist.
        Cursor cSO = db.rawQuery("SELECT ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active='Yes'",new String[]{});
        if(cSO!=null && cSO.getCount()>0){
            RefStatus="Yes";
        }

        if(hasItemsInCart(LID,subTotal)){
            ContentValues cv=new ContentValues();
            ContentValues cvDet=new ContentValues();
            ContentValues cvLed=new ContentValues();
            getCustomerDetails();
            // currentDate is taken once, so VoucherDate (when not kept), CreatedTime and
            // UpdatedTime all carry the same timestamp.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate=formatter.format(cal.getTime());
            // A voucher date set earlier survives only when date change is enabled and the user
            // setting CVD is 1. Every other case replaces it with now. VoucherDate is static, so a
            // kept date is shared by every instance of this fragment.
            VoucherDate=VoucherDate.trim().length()>0?VoucherDate:currentDate;
            if(dbUtils.isChangeVchDate())
            {
                if(userSettings.CVD==1){
                }else{
                    VoucherDate=currentDate;
                }
            }else{
                VoucherDate=currentDate;
            }
            cv.put("VchId",vchID1);
            cv.put("VoucherNo",voucherNO1);
            cv.put("PartyID", LID);
            cv.put("Party",LName);
            cv.put("Address",LAddress);
            cv.put("Address2",LAddress2);
            cv.put("Address3",LAddress3);
            cv.put("Email",Email);
            cv.put("Mob",Mobile);
            cv.put("VoucherDate",VoucherDate);
            cv.put("VoucherAmount",voucherTotalAmt);
            cv.put("Status",0);
            cv.put("PriceList",priceList);
            cv.put("Narration",etNarration.getText().toString().trim());
            cv.put("UserID",dbUtils.getAppUser());
            cv.put("CompanyId",dbUtils.getCompanyId());
            // cr is the cart cursor. It is read by column index in the detail loop and must stay
            // open until it is closed after the sales-order step.
            cv.put("ItemCount",cr.getCount());
            cv.put("GSTIN",GSTIN);
            cv.put("State",State);
            // selectedsalesMode "Yes" means a cash sale. The same flag decides RMode, whether
            // payment rows are written, and the bill-wise amount.
            cv.put("SalesMode",selectedsalesMode.equals("Yes")?"Cash":"Credit");
            cv.put("EnteredName",etCustomerName.getText().toString().trim());
            cv.put("addDiscType",selectedAddDiscMode);
            // An additional-discount entry of only "." is stored as an empty string.
            cv.put("addDiscEntered",etAddDisc.getText().toString().trim().length()>0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("")?etAddDisc.getText().toString().trim():"");
            cv.put("partyParent",parent);
            cv.put("VchType",selectedVchType);
            cv.put("InvNo",vchID1);
            cv.put("ReceiptNo","");
            cv.put("RecId",0);
            // The location is read before updates are stopped. With no fix, latitude, longitude
            // and accuracy are all stored as 0.
            Location location=MRApplication.locationController.getCurrentLocation();
            MRApplication.locationController.removeLocationUpdate();
            if(location!=null){
                cv.put("Lattitude",location.getLatitude());
                cv.put("Longitude",location.getLongitude());
                cv.put("accuracy",location.getAccuracy());
            }else{
                cv.put("Lattitude",0);
                cv.put("Longitude",0);
                cv.put("accuracy",0);
            }
            cv.put("Prefix", prefix);
            cv.put("Suffix", suffix);
            cv.put("VoucherNumber", voucherNumer);
            cv.put("Godown",dbUtils.getGodown());
            cv.put("TripId",dbUtils.getActiveTripColumn1());
            cv.put("VisitId",dbUtils.getVisitId());
            cv.put("CreatedTime",currentDate);
            cv.put("UpdatedTime",currentDate);
            if(selectedsalesMode.equals("Yes")){
                cv.put("RMode","POS");
                cv.put("CardNo","");
                cv.put("BankName","");
                cv.put("PayReference","");
            }else{
                cv.put("RMode","");
                cv.put("CardNo","");
                cv.put("BankName","");
                cv.put("PayReference","");
            }
            cv.put("CCStatus",0);
            cv.put("FinId",dbUtils.getFinId());
            // Any RefStatus other than "Yes" is stored as "No". The reference number and ids are
            // blank or 0 in both cases.
            if(RefStatus.equals("Yes")){
                cv.put("RefStatus",RefStatus);
                cv.put("RefVchNumber","");
                cv.put("RefServerId",0);
                cv.put("RefAndroidId",0);
            }else{
                cv.put("RefStatus","No");
                cv.put("RefVchNumber","");
                cv.put("RefServerId",0);
                cv.put("RefAndroidId",0);
            }
            // Cash tendered is stored only when the CSL setting is 1, and uses the same parsing
            // rule as the payment amounts.
            if(userSettings.CSL==1){
                cv.put("CashTendered",etCashTendered.getText().toString().trim().length()>0 && !etCashTendered.getText().toString().trim().equals("0") && !etCashTendered.getText().toString().trim().equals(".")?Double.parseDouble(etCashTendered.getText().toString().trim()):0);
            }else{
                cv.put("CashTendered",0);
            }
            // The QR string is built from VoucherDate after the date rules above, so it carries
            // the same date as the saved master row.
            if(dbUtils.hasGstin()){
                cv.put("SAQREncryptedData",Utils.getSAQrCodeString(dbUtils,VoucherDate,voucherTotalAmt,voucherTotalTaxAmt));
            }else{
                cv.put("SAQREncryptedData","");
            }
            cv.put("LPONO","");
            cv.put("LPODATE","");
            cv.put("TimeStampValue",selectedTimeStamp);
            cv.put("PINCode",PinCode);
            cv.put("MailingName",MailingName);
            // mid is the new SalesMaster row id. It keys every detail, scheme, ledger, payment,
            // bill-wise and receipt link written below. db.insert returns -1 when no row is
            // written.
            long mid=db.insert("SalesMaster",null, cv);
            // A completed sale removes any pending unblocking request for this party.
            db.delete("LedgerUnblockingRequest","LID=?",new String[]{String.valueOf(LID)});
            for(int i=0;i<cr.getCount();i++){
                cr.moveToPosition(i);
                cvDet.clear();
                cvDet.put("MID",mid);
                cvDet.put("VchId",vchID1);
                cvDet.put("ItemID",cr.getInt(1));
                cvDet.put("ItemName",cr.getString(2));
                // Quantities with extra parts are combined. For example, column 20 = 2 and column
                // 40 = 1 give enteredFQty 3, while SEQty below keeps the 1 on its own.
                cvDet.put("Qty",cr.getDouble(14));
                cvDet.put("Unit",cr.getString(12));
                cvDet.put("Rate",cr.getDouble(13));
                cvDet.put("Vat",cr.getDouble(5));
                cvDet.put("VatAmt",cr.getDouble(25));
                cvDet.put("total",cr.getDouble(19));
                cvDet.put("disc",cr.getDouble(18));
                cvDet.put("discval",cr.getDouble(22));
                cvDet.put("Ledger",cr.getDouble(24));
                cvDet.put("CompanyId",dbUtils.getCompanyId());
                cvDet.put("IGST",cr.getDouble(5));
                cvDet.put("CGST",cr.getDouble(7));
                cvDet.put("SGST",cr.getDouble(6));
                cvDet.put("CESS",cr.getDouble(8));
                // The "Not Found" HSN placeholder is stored as empty.
                cvDet.put("HSN",cr.getString(4).trim().contains("Not Found")?"":cr.getString(4).trim());
                cvDet.put("enteredRate",cr.getDouble(11));
                cvDet.put("KFC",cr.getDouble(9));
                cvDet.put("EnteredDisc",cr.getDouble(16));
                cvDet.put("adddiscVal",cr.getDouble(23));
                cvDet.put("eneteredQty",cr.getDouble(10));
                cvDet.put("enteredFQty",cr.getDouble(20)+cr.getDouble(40));
                cvDet.put("fQty",cr.getDouble(21)+cr.getDouble(41));
                cvDet.put("CESSAmt",cr.getDouble(26));
                cvDet.put("DiscType",cr.getString(17));
                cvDet.put("PriceList",cr.getString(27));
                cvDet.put("RefServerMId",cr.getInt(28));
                cvDet.put("IPLRate",cr.getDouble(29));
                cvDet.put("IPLUnit",cr.getString(30));
                cvDet.put("ConvQty",cr.getDouble(31));
                cvDet.put("FConvQty",cr.getDouble(32)+cr.getDouble(42));
                cvDet.put("QtyString",cr.getString(33));
                cvDet.put("FQtyString",cr.getString(34));
                cvDet.put("FUnit",cr.getString(35));
                cvDet.put("AConvQty",cr.getDouble(36));
                cvDet.put("AFConvQty",cr.getDouble(37)+cr.getDouble(43));
                cvDet.put("RateUnit",cr.getString(38));
                cvDet.put("LItemName",cr.getString(39));
                cvDet.put("SEQty",cr.getDouble(40));
                cvDet.put("SQty",cr.getDouble(41));
                cvDet.put("SConvQty",cr.getDouble(42));
                cvDet.put("SAConvQty",cr.getDouble(43));
                cvDet.put("XID",cr.getInt(44));
                cvDet.put("XField",cr.getString(45));
                cvDet.put("XQty",cr.getDouble(46));
                cvDet.put("XCount",cr.getDouble(47));
                cvDet.put("SBUnit",cr.getString(48));
                cvDet.put("SFUnit",cr.getString(49));
                cvDet.put("TConvQty",cr.getDouble(50));
                cvDet.put("TFConvQty",cr.getDouble(51));
                cvDet.put("XBarcode",cr.getString(52));
                cvDet.put("XBarUnit",cr.getString(53));
                cvDet.put("XBarPrice",cr.getDouble(54));
                cvDet.put("XBarPriceType",cr.getString(55));
                cvDet.put("Excise",cr.getDouble(56));
                cvDet.put("ExciseAmt",cr.getDouble(57));
                cvDet.put("ItemCode",cr.getString(58).trim());
                // The detail row is written before stock moves. The amount moved is ConvQty +
                // FConvQty + SConvQty, so 10 + 2 + 1 adds 13 to SQty and takes 13 from CLQty. The
                // A* columns use columns 36, 37 and 43 the same way. The values are spliced into
                // the SQL as Java double text.
                db.insert("SalesDetails", null, cvDet);

                // Move the sold quantity from closing stock to sold stock
                db.execSQL("UPDATE ItemMasterStock SET SQty=SQty+"+(cr.getDouble(31)+cr.getDouble(32)+cr.getDouble(42))+",CLQty=CLQty-"+(cr.getDouble(31)+cr.getDouble(32)+cr.getDouble(42))+",ASQty=ASQty+"+(cr.getDouble(36)+cr.getDouble(37)+cr.getDouble(43))+",ACLQty=ACLQty-"+(cr.getDouble(36)+cr.getDouble(37)+cr.getDouble(43))+" WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                        new String[]{cr.getString(1),dbUtils.getCompanyId(),dbUtils.getGodown()});
            }

            // Scheme rows are copied by PartyID whichever cart table was used above.
            if(dbUtils.isFreeItemScheme()){
                Cursor cScheme= db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty FROM SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
                if(cScheme!=null){
                    for(int i=0;i<cScheme.getCount();i++){
                        cScheme.moveToPosition(i);
                        cvDet.clear();
                        cvDet.put("MID",mid);
                        cvDet.put("VchId",vchID1);
                        cvDet.put("CompanyId",cScheme.getInt(0));
                        cvDet.put("SchemeFor",cScheme.getInt(1));
                        cvDet.put("ItemId",cScheme.getInt(2));
                        cvDet.put("DiscType",cScheme.getString(3).trim());
                        cvDet.put("EDisc",cScheme.getDouble(4));
                        cvDet.put("DiscAmt",cScheme.getDouble(5));
                        cvDet.put("EQty",cScheme.getDouble(6));
                        cvDet.put("Qty",cScheme.getDouble(7));
                        cvDet.put("Unit",cScheme.getString(8).trim());
                        cvDet.put("ConvQty",cScheme.getDouble(9));
                        cvDet.put("AConvQty",cScheme.getDouble(10));
                        db.insert("SalesSchemeDetails", null, cvDet);
                    }
                    cScheme.close();
                }
            }

            // Every ledger key goes to SalesLedgerDetails, in the map's insertion order. The same
            // key set is filtered again for SalesLedgerDetails2.
            Set<String> keys=ledger.keySet();
            for(String key:keys){
                cvLed.clear();
                cvLed.put("MID",mid);
                cvLed.put("CompanyId", dbUtils.getCompanyId());
                cvLed.put("VchId",vchID1);
                cvLed.put("Ledger", key);
                cvLed.put("Amount",ledger.get(key));
                db.insert("SalesLedgerDetails",null, cvLed);
            }

            // Tax totals of the saved lines, grouped by tax rate
            Cursor cTaxTotal = db.rawQuery("Select SUM(round((total-adddiscVal)+0.00000000000009,"+currencyNOD+")) tot,CGST,SGST,"
                            + "round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") cgstTot,"
                            + "round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") sgstTot,"
                            + "round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") igstTot,IGST,"
                            + "0 as TCSTot1,0 as TCStot2"
                            + " from SalesDetails "
                            + " where MID="+mid+" and CompanyId="+dbUtils.getCompanyId()+" and total>0 "
                            + " group by CGST,SGST,IGST"
                    ,null);
            // Columns are 0 total, 1 CGST rate, 2 SGST rate, 3 CGST amount, 4 SGST amount, 5 IGST
            // amount, 6 IGST rate, with one row per rate combination. Each line is rounded before
            // summing, and the sum is rounded again. The 0.00000000000009 nudge makes a value
            // stored just below a half round up, for example 2.675 to 2.68 at two places. Only
            // lines with total > 0 count. When no line qualifies, no SalesLedgerDetails2 rows are
            // written at all.
            if(cTaxTotal!=null){
                if(cTaxTotal.getCount()>0){

                    // Item-wise additional discount is written here, ahead of the tax rows.
                    // Bill-level discount is written in the key loop further down, so "Discount"
                    // appears at most once.
                    if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()){
                        cvLed.clear();
                        cvLed.put("MID",mid);
                        cvLed.put("CompanyId", dbUtils.getCompanyId());
                        cvLed.put("VchId",vchID1);
                        cvLed.put("Ledger", "Discount");
                        cvLed.put("Amount",ledger.get("Discount"));
                        db.insert("SalesLedgerDetails2",null, cvLed);
                    }

                    // Interstate gives one IGST row per rate. Intrastate gives a CGST and an SGST
                    // row per rate group. A gstTax value other than 0 or 1 writes no tax rows.
                    if(permissions.gstTax==1){
                        if(!ledgerIntraSate){
                            for(int i=0;i<cTaxTotal.getCount();i++){
                                cTaxTotal.moveToPosition(i);
                                String led="IGST@"+MRApplication.decimal.format(cTaxTotal.getDouble(6));
                                cvLed.clear();
                                cvLed.put("MID",mid);
                                cvLed.put("CompanyId", dbUtils.getCompanyId());
                                cvLed.put("VchId",vchID1);
                                cvLed.put("Ledger", led);
                                cvLed.put("Amount",cTaxTotal.getDouble(5));
                                db.insert("SalesLedgerDetails2",null, cvLed);
                            }
                        }else{
                            for(int i=0;i<cTaxTotal.getCount();i++){
                                cTaxTotal.moveToPosition(i);
                                String led="CGST@"+MRApplication.decimal.format(cTaxTotal.getDouble(1));
                                cvLed.clear();
                                cvLed.put("MID",mid);
                                cvLed.put("CompanyId", dbUtils.getCompanyId());
                                cvLed.put("VchId",vchID1);
                                cvLed.put("Ledger", led);
                                cvLed.put("Amount",cTaxTotal.getDouble(3));
                                db.insert("SalesLedgerDetails2",null, cvLed);

                                led="SGST@"+MRApplication.decimal.format(cTaxTotal.getDouble(2));
                                cvLed.clear();
                                cvLed.put("MID",mid);
                                cvLed.put("CompanyId", dbUtils.getCompanyId());
                                cvLed.put("VchId",vchID1);
                                cvLed.put("Ledger", led);
                                cvLed.put("Amount",cTaxTotal.getDouble(4));
                                db.insert("SalesLedgerDetails2",null, cvLed);
                            }
                        }
                    }else if(permissions.gstTax==0){
                        // VAT rows take their rate and amount from the IGST columns of the query.
                        for(int i=0;i<cTaxTotal.getCount();i++){
                            cTaxTotal.moveToPosition(i);
                            String led="VAT@"+MRApplication.decimal.format(cTaxTotal.getDouble(6));
                            cvLed.clear();
                            cvLed.put("MID",mid);
                            cvLed.put("CompanyId", dbUtils.getCompanyId());
                            cvLed.put("VchId",vchID1);
                            cvLed.put("Ledger", led);
                            cvLed.put("Amount",cTaxTotal.getDouble(5));
                            db.insert("SalesLedgerDetails2",null, cvLed);
                        }
                    }

                    // Besides the tax rows, only CESS, TCS, Round Off and bill-level Discount
                    // reach SalesLedgerDetails2.
                    for(String key:keys){
                        if(key.equals("CESS") || key.equals("TCS") || key.equals("Round Off")){
                            cvLed.clear();
                            cvLed.put("MID",mid);
                            cvLed.put("CompanyId", dbUtils.getCompanyId());
                            cvLed.put("VchId",vchID1);
                            cvLed.put("Ledger", key);
                            cvLed.put("Amount",ledger.get(key));
                            db.insert("SalesLedgerDetails2",null, cvLed);
                        }else if(key.equals("Discount")){
                            if(dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()){
                                cvLed.clear();
                                cvLed.put("MID",mid);
                                cvLed.put("CompanyId", dbUtils.getCompanyId());
                                cvLed.put("VchId",vchID1);
                                cvLed.put("Ledger", key);
                                cvLed.put("Amount",ledger.get(key));
                                db.insert("SalesLedgerDetails2",null, cvLed);
                            }
                        }
                    }
                }
                cTaxTotal.close();
            }

            // Payment rows are written only for cash sales, one per positive amount, in the order
            // Cash, Card, UPI. Card uses etReference and UPI uses etUReference.
            if((voucherTotalAmt>=0) && (selectedsalesMode.equals("Yes") && (cashAmt>0 || upiAmt>0 || cardAmt>0) )){
                ContentValues cvPay= new ContentValues();
                if(cashAmt>0){
                    cvPay.clear();
                    cvPay.put("MID",mid);
                    cvPay.put("VchId",vchID1);
                    cvPay.put("CompanyId",dbUtils.getCompanyId());
                    cvPay.put("PaymentMode","Cash");
                    cvPay.put("Amount",cashAmt);
                    cvPay.put("BankName","");
                    cvPay.put("CardNo","");
                    cvPay.put("Reference","");
                    db.insert("SalesPaymentModeDetails",null, cvPay);
                }
                if(cardAmt>0){
                    cvPay.clear();
                    cvPay.put("MID",mid);
                    cvPay.put("VchId",vchID1);
                    cvPay.put("CompanyId",dbUtils.getCompanyId());
                    cvPay.put("PaymentMode","Card");
                    cvPay.put("Amount",cardAmt);
                    cvPay.put("BankName",etBankName.getText().toString().trim());
                    cvPay.put("CardNo",etCardNo.getText().toString().trim());
                    cvPay.put("Reference",etReference.getText().toString().trim());
                    db.insert("SalesPaymentModeDetails",null, cvPay);
                }
                if(upiAmt>0){
                    cvPay.clear();
                    cvPay.put("MID",mid);
                    cvPay.put("VchId",vchID1);
                    cvPay.put("CompanyId",dbUtils.getCompanyId());
                    cvPay.put("PaymentMode","UPI");
                    cvPay.put("Amount",upiAmt);
                    cvPay.put("BankName","");
                    cvPay.put("CardNo","");
                    cvPay.put("Reference",etUReference.getText().toString().trim());
                    db.insert("SalesPaymentModeDetails",null, cvPay);
                }
            }

            // The link rows are copied with the new mid before the pending orders are marked. Both
            // statements select the same Active='Yes' set.
            if(RefStatus.equals("Yes")  && cSO!=null){
                if(cSO.getCount()>0){
                    db.execSQL("Insert into SalesSOrderDetails (MID,VchId,ServerID,AndroidId,VchNumber)"
                                    + "SELECT "+mid+" as MID,"+vchID1+" as VchId,ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active=?",
                            new String[]{"Yes"});

                    db.execSQL("UPDATE OrderToSalesPendingMaster SET SOtoSStatus='Yes' WHERE CompanyID=? AND ServerID in (SELECT ServerID FROM SalesSOrderDetailsCart WHERE Active='Yes')",new String[]{dbUtils.getCompanyId()});
                }
                cSO.close();
            }

            // cr is read for the last time above. Nothing after this point may touch it.
            cr.close();

            // B2B sales advance the "SALES" counter and all other types advance "SALESB2C". This
            // happens only after the sale rows are written.
            if(selectedVchType.equals("B2B")){
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                        new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),"SALES", String.valueOf(dbUtils.getFinId())});
            }else{
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                        new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),"SALESB2C", String.valueOf(dbUtils.getFinId())});
            }

            ContentValues cvBillWise=new ContentValues();
            cvBillWise.put("CompanyId",dbUtils.getCompanyId());
            cvBillWise.put("PartyID",LID);
            cvBillWise.put("Party",LName);
            cvBillWise.put("VchDate",VoucherDate);
            cvBillWise.put("VchID",vchID1);
            cvBillWise.put("vchNo",voucherNO1);
            cvBillWise.put("VoucherType","SALES");
            // A cash sale leaves 0 outstanding. A credit sale records the total as negative, so
            // 1250.5 is stored as -1250.5.
            if(selectedsalesMode.equals("Yes")){
                cvBillWise.put("AMOUNT",0);
            }else{
                cvBillWise.put("AMOUNT",voucherTotalAmt*(-1));
            }
            cvBillWise.put("AppID",mid);
            cvBillWise.put("Status",0);
            cvBillWise.put("UserId",dbUtils.getAppUser());
            db.insert("BillWiseOutstanding",null, cvBillWise);

            // This branch runs only for mode "No" with a positive total. A mode other than "Yes"
            // or "No" is labelled Credit but skips it. For example, FIN 500 with total 1250.5
            // becomes ROUND(500 + (-1250.5) + nudge, 2) = -750.5.
            if(dbUtils.isNewSaleInReference()){
                if(selectedsalesMode.equals("No") && voucherTotalAmt>0){
                    ContentValues cvRef=new ContentValues();
                    cvRef.put("CompanyId",dbUtils.getCompanyId());
                    cvRef.put("MID",mid);
                    cvRef.put("PartyId",LID);
                    cvRef.put("BDate",VoucherDate);
                    cvRef.put("BName",voucherNO1);
                    cvRef.put("BillBalance",voucherTotalAmt*(-1));
                    cvRef.put("RefIdIn",0);
                    cvRef.put("RefInVoucher","SALES");
                    cvRef.put("Status",0);
                    cvRef.put("VchDate",VoucherDate);
                    db.insert("BillWiseDetails",null, cvRef);

                    String out="FIN";

                    db.execSQL("UPDATE OutstandingMaster SET "+out+"=ROUND("+out+"+("+(voucherTotalAmt*(-1))+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?",
                            new String[]{String.valueOf(dbUtils.getOutstandingId(LID)),dbUtils.getCompanyId()});
                }
            }

            // Drop the held bill this sale was recalled from
            if(HOLDID>0){
                // The hold master is matched by _id and its detail tables by MID.
                db.delete("SalesHoldMaster","_id=?",new String[]{String.valueOf(HOLDID)});
                db.delete("SalesHoldDetails","MID=?",new String[]{String.valueOf(HOLDID)});
                db.delete("SalesHoldExtraItemQtyDetails","MID=?",new String[]{String.valueOf(HOLDID)});
            }



            // The sale is reported saved before the receipt step. A receipt failure then shows a
            // second toast, and the sale rows stay written.
            Utils.showToast("Sales Saved",1);

            // Only the receipt step is guarded. Any exception becomes a toast, and resetScreen
            // still runs afterwards.
            try{

                // receiveAmt only decides whether a receipt is written. Every stored amount comes
                // from receipt.amount.
                if(receiveAmt>0){
                    ContentValues cvRec=new ContentValues();
                    cvRec.put("VchId",receipt.invoiceNo);
                    cvRec.put("VoucherNo",receipt.voucherNo);
                    cvRec.put("VoucherDate",VoucherDate);
                    cvRec.put("PartyID",LID);
                    cvRec.put("Party",LName);
                    cvRec.put("Address",LAddress);
                    cvRec.put("Address2",LAddress2);
                    cvRec.put("Address3",LAddress3);
                    cvRec.put("RMode",receipt.receieptMode);
                    cvRec.put("Account",receipt.account);
                    cvRec.put("chqdate",receipt.chequeDate);
                    cvRec.put("chqno",receipt.chequeNo);
                    cvRec.put("Bankname",receipt.bankName);
                    cvRec.put("Brname",receipt.branchName);
                    cvRec.put("VoucherAmount",receipt.amount);
                    cvRec.put("Status",0);
                    cvRec.put("Narration","");
                    cvRec.put("lattitude",0);
                    cvRec.put("longitude",0);
                    cvRec.put("accuracy",0);
                    cvRec.put("UserID",dbUtils.getAppUser());
                    cvRec.put("CompanyId",dbUtils.getCompanyId());
                    cvRec.put("GSTIN",GSTIN);
                    cvRec.put("State",State);
                    cvRec.put("partyParent",parent);
                    cvRec.put("salesID",mid);

                    cvRec.put("Prefix", prefix1);
                    cvRec.put("Suffix", suffix1);
                    cvRec.put("VoucherNumber", voucherNumer1);
                    cvRec.put("Godown",dbUtils.getGodown());
                    cvRec.put("TripId",dbUtils.getActiveTripColumn1());
                    cvRec.put("VisitId",dbUtils.getVisitId());
                    cvRec.put("HasBillWise","No");
                    cvRec.put("BillCount",0);
                    cvRec.put("AdvanceAmt",0);
                    // AdvanceAmt keeps 0 unless the setting is on and the receipt exceeds the
                    // sale, so a total of 900 with a receipt of 1000 gives 100.
                    if(dbUtils.isArAdvanceAmt()){
                        if(voucherTotalAmt<receipt.amount){
                            cvRec.put("AdvanceAmt",receipt.amount-voucherTotalAmt);
                        }
                    }
                    cvRec.put("CCStatus",0);
                    cvRec.put("FinId",dbUtils.getFinId());
                    cvRec.put("EntryVchMId",mid);
                    cvRec.put("Discount",0);
                    cvRec.put("ReceivedAmt",receipt.amount);
                    cvRec.put("DiscountType",receipt.discType);
                    cvRec.put("EDiscount",0);
                    cvRec.put("CreatedTime",currentDate);
                    cvRec.put("UpdatedTime",currentDate);
                    cvRec.put("HasCostCenter","No");
                    cvRec.put("CostCenterMode","SINGLE");
                    cvRec.put("CostCenter","");
                    cvRec.put("PINCode",PinCode);
                    cvRec.put("MailingName",MailingName);
                    // id1 links back to the sale through salesID and EntryVchMId here, and through
                    // RecId on SalesMaster below.
                    long id1=db.insert("ReceiptMaster", null, cvRec);

                    db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                            new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),"RECEIPT",String.valueOf(dbUtils.getFinId())});

                    // ReceiptNo is bound as a parameter, while the RecId row id is spliced into
                    // the SQL.
                    db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId="+id1+" WHERE _id=? AND CompanyID=?",
                            new Object[]{voucherNO2,String.valueOf(mid),dbUtils.getCompanyId()});

                    // cvRec is cleared first, so the update changes only HasBillWise and
                    // BillCount. BalanceAmt is 0 when the receipt covers the bill. Otherwise it is
                    // the negative shortfall, for example 600 against 1000 gives -400.
                    if(permissions.BWR==1){
                        cvRec.clear();
                        cvRec.put("HasBillWise","Yes");
                        cvRec.put("BillCount",1);
                        db.update("ReceiptMaster",cvRec,"_id=? and CompanyId=?",new String[]{String.valueOf(id1),dbUtils.getCompanyId()});

                        ContentValues cvRD = new ContentValues();
                        cvRD.clear();
                        cvRD.put("MID", id1);
                        cvRD.put("MODID", 0);
                        cvRD.put("BillName", voucherNO1);
                        cvRD.put("BillAmount", voucherTotalAmt);
                        cvRD.put("BalanceAmt", receipt.amount>=voucherTotalAmt?0:receipt.amount-voucherTotalAmt);
                        cvRD.put("Amount", receipt.amount);
                        cvRD.put("CompanyId", dbUtils.getCompanyId());
                        db.insert("ReceiptDetails", null, cvRD);
                    }

                    // The receipt's outstanding entry is positive, offsetting the negative entry
                    // of a credit sale.
                    cvBillWise.clear();
                    cvBillWise.put("CompanyId",dbUtils.getCompanyId());
                    cvBillWise.put("PartyID",LID);
                    cvBillWise.put("Party",LName);
                    cvBillWise.put("VchDate",VoucherDate);
                    cvBillWise.put("VchID",vchID2);
                    cvBillWise.put("vchNo",voucherNO2);
                    cvBillWise.put("VoucherType","RECEIPT");
                    cvBillWise.put("AMOUNT",receipt.amount);
                    cvBillWise.put("AppID",id1);
                    cvBillWise.put("Status",0);
                    cvBillWise.put("UserId",dbUtils.getAppUser());
                    db.insert("BillWiseOutstanding",null, cvBillWise);

                    // Unlike the sale branch, this runs for any positive total, cash or credit. It
                    // raises FIN by the receipt amount, so -750.5 plus 600 gives -150.5.
                    if(dbUtils.isNewSaleInReference()){
                        if(voucherTotalAmt>0){
                            ContentValues cvRef=new ContentValues();
                            cvRef.put("CompanyId",dbUtils.getCompanyId());
                            cvRef.put("MID",id1);
                            cvRef.put("PartyId",LID);
                            cvRef.put("BDate",VoucherDate);
                            cvRef.put("BName",voucherNO1);
                            cvRef.put("BillBalance",receipt.amount);
                            cvRef.put("RefIdIn",id1);
                            cvRef.put("RefInVoucher","RECEIPT");
                            cvRef.put("Status",0);
                            cvRef.put("VchDate",VoucherDate);
                            db.insert("BillWiseDetails",null, cvRef);

                            String out="FIN";

                            db.execSQL("UPDATE OutstandingMaster SET "+out+"=ROUND("+out+"+("+(receipt.amount)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?",
                                    new String[]{String.valueOf(dbUtils.getOutstandingId(LID)),dbUtils.getCompanyId()});
                        }
                    }

                    // The check uses the mobile stored for LID, but the message goes to Mobile.
                    // Outstanding is read after the FIN updates above, so it already includes this
                    // receipt.
                    if(permissions.RSMS==1 && dbUtils.getPartyMobile(LID).length()>0){
                        ContentValues cv1=new ContentValues();
                        cv1.put("CustomerID",dbUtils.getRegistrationId());
                        cv1.put("UserId",dbUtils.getAppUser());
                        cv1.put("UserName",dbUtils.getLoginField2());
                        cv1.put("TYPE","RECEIPT");
                        cv1.put("VchNo",receipt.voucherNo);
                        cv1.put("Amount",receipt.amount);
                        cv1.put("DATE",VoucherDate);
                        cv1.put("Outstanding",dbUtils.getOutstandingSum(LID,LName));
                        cv1.put("LID", LID);
                        cv1.put("LName",LName);
                        cv1.put("Narration","");
                        cv1.put("CompanyId",dbUtils.getCompanyId());
                        cv1.put("CompanyName",dbUtils.getCompanyName());
                        cv1.put("PStatus",0);
                        cv1.put("TransactionMode",receipt.receieptMode);
                        cv1.put("ToNumber",Mobile);
                        db.insert("SMSRegisterMaster",null,cv1);
                    }

                }

            }catch(Exception e){
                Utils.showToast(e.toString(),1);
            }


            // mid is cast to int for resetScreen.
            resetScreen((int) mid,"ENTRY");

        }else{
            Utils.showToast("Please Select Items",1);
            btnSave.setEnabled(true);
        }
    }
}
