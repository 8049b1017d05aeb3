package com.velletec.pos.sale.activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SalesActivity extends BaseActivity  implements View.OnClickListener, AdapterView.OnItemSelectedListener,SalesItemListRecycleAdapter.OnItemDetailsListner,XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener ,TextView.OnEditorActionListener, View.OnFocusChangeListener,View.OnLongClickListener
{
    /**
     * Static, so it is shared by every instance of this screen.
     */
    private static String VoucherDate = "";
    private static LedgerConsigneeAddressData consigneeData;
    private static EditText etLPONODate;

    private String Email,GSTIN,LAddress,LAddress2,LAddress3,LName,Mobile,PinCode,State;
    private int LID;

    private View btnSave;
    private Calendar cal;
    private CheckBox chConfirmed;
    private EditText etAddDisc,etCashTendered,etCustomerName,etLPONO,etNarration;
    private Switch swColectionMode;

    private boolean ledgerIntraSate;
    private boolean ledgerisRegular;

    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;

    private String priceList;
    private double receiveAmt;

    private int vchID1,vchID2;
    private String voucherNO1,voucherNO2;
    private double voucherTotalAmt,voucherTotalTaxAmt;

    private ReceiptDetails receipt = null;
    private LinkedHashMap<String,Double> ledger = null;
    private Cursor cTotal;
    private Cursor cr;
    private String MailingName = "";

    /**
     * Decimal places used by the SQL ROUND calls below.
     */
    private static int currencyNOD = 2;

    private String prefix = "",suffix = "",voucherNumer = "",prefix1 = "",suffix1 = "",voucherNumer1 = "";

    private String selectedVchType;

    private String RefStatus;
    private String PMode,BankName,CardNo,BReference,UReference;

    private String selectedsalesMode;

    private String parent;

    private double cashAmount,cardAmount,upiAmount;

    private String selectedTimeStamp;

    private String selectedAddDiscMode;



    /**
     * Turns the current cart into a saved sale. It writes the master and detail rows, stock
     * changes, ledger and tax postings, outstanding entries and an optional receipt.
     */
    private void saveSaleEntry()
    {
        double restrictTotal = 0;
        // Disabled first so a second tap cannot save the cart twice. It is re-enabled only when
        // the cart is empty.
        btnSave.setEnabled(false);

        String filter,tableName;
        // Picks the cart table and its party column. Both are filtered by the same LID value.
        if(!dbUtils.L3() && permissions.MPLG!=1)
        {
            tableName = "ItemDetailsCart";
            filter = "ic.PartyID=?";
        }
        else
        {
            tableName = "ExtraQtyFieldsCart";
            filter = "ic.LID=?";
        }
        // Bind order follows the placeholders: godown (in the stock join) comes before LID and
        // company (in the WHERE). The LEFT JOINs keep cart rows that have no master or stock row.
        // SUM over no rows yields NULL, which getDouble reads as 0.
        cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal " +
                "FROM "+tableName+" ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId " +
                "AND godown=? COLLATE NOCASE  " +
                "WHERE  "+filter+"  and ic.CompanyID=? ", new String[]{dbUtils.C0(),String.valueOf(LID),dbUtils.T()});
        if(cTotal!=null)
        {
            if(cTotal.getCount()>0)
            {
                cTotal.moveToPosition(0);
                restrictTotal = cTotal.getDouble(0);
            }
            cTotal.close();
        }

        // Kept open until the order-reference copy further down, which checks its row count again.
        // RefStatus becomes "Yes" only when active order rows exist. Otherwise it keeps whatever
        // value it already held.
        Cursor c = db.rawQuery("SELECT ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active='Yes'", new String[]{});
        if(c!=null) {
            if (c.getCount() > 0) {
                RefStatus = "Yes";
            }
        }
        if(hasItemsInCart(LID,restrictTotal))
        {
            ContentValues values = new ContentValues();
            ContentValues details = new ContentValues();
            ContentValues details2 = new ContentValues();

            // The cart cursor cr is read right after this call. Its row count becomes ItemCount
            // and the length of the detail loop.
            getCustomerDetails();

            int size=cr.getCount();

            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            // VoucherDate is static, so a date set earlier survives across screens. A set date is
            // kept only when l() holds, CVD is 1 and N0() is "Yes". Every other path replaces it
            // with the current timestamp.
            if(VoucherDate.trim().length()<=0)
            {
                VoucherDate = timeStamp;
            }
            if(dbUtils.l())
            {
                if(userMenuSettings.CVD==1 && dbUtils.N0().equals("Yes")){}
                else VoucherDate = timeStamp;
            }
            else VoucherDate = timeStamp;

            values.put("VchId",vchID1);
            values.put("VoucherNo",voucherNO1);
            values.put("PartyID",LID);
            values.put("Party",LName);
            values.put("Address",LAddress);
            values.put("Address2",LAddress2);
            values.put("Address3",LAddress3);
            values.put("Email",Email);
            values.put("Mob",Mobile);

            values.put("VoucherDate",VoucherDate);
            values.put("VoucherAmount",voucherTotalAmt);
            values.put("Status",0);
            values.put("PriceList",priceList);
            values.put("Narration",etNarration.getText().toString().trim());
            values.put("UserID",dbUtils.v3());
            values.put("CompanyId",dbUtils.T());
            values.put("ItemCount",size);
            values.put("GSTIN",GSTIN);
            values.put("State",State);
            values.put("SalesMode",(selectedsalesMode.equals("Yes"))?"Cash":"Credit");

            values.put("EnteredName",etCustomerName.getText().toString().trim());
            values.put("addDiscType",selectedAddDiscMode);

            // An empty entry or a lone "." is stored as an empty string, not as a number.
            values.put("addDiscEntered",
                    ((!etAddDisc.getText().toString().trim().isEmpty() &&
                        !etAddDisc.getText().toString().trim().equals(".")) &&
                            !etAddDisc.getText().toString().trim().equals("")?
                            etAddDisc.getText().toString().trim():""));
            //parent
            values.put("partyParent",parent);
            //voucher type
            values.put("VchType",selectedVchType);
            //Invoice No
            values.put("InvNo",vchID1);
            values.put("ReceiptNo","");
            values.put("RecId",0);
            //Gps location
            Location location = MRApplication.locationController.getCurrentLocation();
            //remove update request
            MRApplication.locationController.removeLocationUpdate();
            // With no fix available, latitude, longitude and accuracy are stored as 0.
            if(location!=null)
            {
                values.put("Lattitude",location.getLatitude());
                values.put("Longitude",location.getLongitude());
                values.put("accuracy",location.getAccuracy());
            }
            else
            {
                values.put("Lattitude",0);
                values.put("Longitude",0);
                values.put("accuracy",0);
            }
            //Prefix ,Suffix
            values.put("Prefix",prefix);
            values.put("Suffix",suffix);
            values.put("VoucherNumber",voucherNumer);

            values.put("Godown",dbUtils.C0());
            values.put("TripId",dbUtils.o3());
            values.put("VisitId",dbUtils.z3());

            values.put("CreatedTime",timeStamp);
            values.put("UpdatedTime",timeStamp);

            // For a cash sale without a2(), RMode is PMode only when the collection switch is on,
            // else "Cash". The reference is UReference for UPI and BReference otherwise. With
            // a2(), the sale is marked "POS" and the split goes to SalesPaymentModeDetails below.
            // Credit sales leave all payment fields blank.
            if(selectedsalesMode.equals("Yes"))
            {
                if(!dbUtils.a2()) {
                    values.put("RMode", (swColectionMode.isChecked()) ? PMode : "Cash");
                    values.put("CardNo", CardNo);
                    values.put("BankName", BankName);
                    values.put("PayReference", (PMode.trim().equals("UPI")) ? UReference : BReference);
                }
                else{

                    values.put("RMode", "POS");
                    values.put("CardNo", "");
                    values.put("BankName", "");
                    values.put("PayReference", "");
                }

            }
            else
            {
                values.put("RMode", "");
                values.put("CardNo", "");
                values.put("BankName", "");
                values.put("PayReference", "");
            }

            values.put("CCStatus",0);
            values.put("FinId",dbUtils.Q());

            // Both branches write the same reference columns. Only RefStatus differs, and it is
            // "No" whenever it is not "Yes".
            if(RefStatus.equals("Yes"))
            {
                values.put("RefStatus",RefStatus);
                values.put("RefVchNumber","");
                values.put("RefServerId",0);
                values.put("RefAndroidId",0);

            }
            else
            {
                values.put("RefStatus","No");
                values.put("RefVchNumber","");
                values.put("RefServerId",0);
                values.put("RefAndroidId",0);
            }
            if(userMenuSettings.CSL==1)
            {
                // Only when CSL is 1. An empty entry, "0" or "." is stored as 0.
                values.put("CashTendered",
                        (!etCashTendered.getText().toString().trim().isEmpty() &&
                        !etCashTendered.getText().toString().trim().equals("0") &&
                                !etCashTendered.getText().toString().trim().equals("."))?
                        Double.parseDouble(etCashTendered.getText().toString().trim()):0);
            }
            else
                values.put("CashTendered",0);

            if(dbUtils.h()) {

                // Uses the settled VoucherDate and the voucher totals, so it must stay after the
                // date logic above.
                values.put("SAQREncryptedData"
                        , Utils.getSAQrCodeString(dbUtils, VoucherDate,voucherTotalAmt,voucherTotalTaxAmt));
            }
            else
                values.put("SAQREncryptedData","");

            if(dbUtils.a1()) {

                values.put("LPONO", etLPONO.getText().toString().trim());
                values.put("LPODATE", etLPONODate.getText().toString().trim());
            }
            else
            {
                values.put("LPONO", "");
                values.put("LPODATE", "");
            }

            values.put("TimeStampValue",selectedTimeStamp);

            // INDEIACKDate is the save timestamp in both branches.
            if(permissions.IEI==1 && ledgerisRegular) {
                values.put("INDEIDetails", "Yes");
                values.put("INDEIQREncryptedData", "");
                values.put("INDEIACKNumber", "");
                values.put("INDEIACKDate", timeStamp);
                values.put("INDEIIRNNumber", "");
            }
            else
            {
                values.put("INDEIDetails", "No");
                values.put("INDEIQREncryptedData", "");
                values.put("INDEIACKNumber", "");
                values.put("INDEIACKDate", timeStamp);
                values.put("INDEIIRNNumber", "");
            }

            // The same three conditions gate the SalesConsigneeAddressDetails insert further down.
            // Keep the two in step so the flag matches whether that row exists.
            if(permissions.CA==1)
            {
                if(consigneeData!=null)
                {
                    if(!consigneeData.ConsigneeName.isEmpty())
                        values.put("HasConsigneeDetails", "Yes");
                    else
                        values.put("HasConsigneeDetails", "No");
                }
                else
                    values.put("HasConsigneeDetails", "No");
            }
            else
                values.put("HasConsigneeDetails", "No");

            values.put("PINCode",PinCode);
            values.put("MailingName",MailingName);

            // The new row ID is the MID key for every child row written below.
            // SQLiteDatabase.insert returns -1 when the row is not written.
            long MID = db.insert("SalesMaster",null,values);
            // A saved sale drops any pending unblocking request for this party.
            db.delete("LedgerUnblockingRequest","LID=?",new String[]{String.valueOf(LID)});


            // Each detail row reads the cart cursor by column index, so these indexes must keep
            // matching that query's column order. Free quantities add the extra columns:
            // enteredFQty = col 20 + col 40, so 2 entered free plus SEQty 1 stores 3.
            for(int i = 0;i<size;i++)
            {
                cr.moveToPosition(i);
                details.clear();
                details.put("MID",MID);
                details.put("VchId",vchID1);
                details.put("ItemID",cr.getInt(1));
                details.put("ItemName",cr.getString(2));
                details.put("Qty",cr.getDouble(14));
                details.put("Unit",cr.getString(12));
                details.put("Rate",cr.getDouble(13));
                details.put("Vat",cr.getDouble(5));
                details.put("VatAmt",cr.getDouble(25));
                details.put("total",cr.getDouble(19));
                details.put("disc",cr.getDouble(18));
                details.put("discval",cr.getDouble(22));
                details.put("Ledger",cr.getDouble(24));
                details.put("CompanyId",dbUtils.T());

                details.put("IGST",cr.getDouble(5));
                details.put("CGST",cr.getDouble(7));
                details.put("SGST",cr.getDouble(6));
                details.put("CESS",cr.getDouble(8));
                // The "Not Found" HSN placeholder is stored as empty.
                details.put("HSN",cr.getString(4).trim().contains("Not Found")?"":cr.getString(4).trim());
                details.put("enteredRate",cr.getDouble(11));
                details.put("KFC",cr.getDouble(9));
                details.put("EnteredDisc",cr.getDouble(16));
                details.put("adddiscVal",cr.getDouble(23));
                details.put("eneteredQty",cr.getDouble(10));

                details.put("enteredFQty",cr.getDouble(20)+cr.getDouble(40));
                details.put("fQty",cr.getDouble(21)+cr.getDouble(41));

                details.put("CESSAmt",cr.getDouble(26));
                details.put("DiscType",cr.getString(17));
                details.put("PriceList",cr.getString(27));
                details.put("RefServerMId",cr.getInt(28));
                details.put("IPLRate",cr.getDouble(29));
                details.put("IPLUnit",cr.getString(30));
                details.put("ConvQty",cr.getDouble(31));
                details.put("FConvQty",cr.getDouble(32)+cr.getDouble(42));
                details.put("QtyString",cr.getString(33));
                details.put("FQtyString",cr.getString(34));
                details.put("FUnit",cr.getString(35));
                details.put("AConvQty",cr.getDouble(36));
                details.put("AFConvQty",cr.getDouble(37)+cr.getDouble(43));
                details.put("RateUnit",cr.getString(38));
                details.put("LItemName",cr.getString(39));
                details.put("SEQty",cr.getDouble(40));
                details.put("SQty",cr.getDouble(41));
                details.put("SConvQty",cr.getDouble(42));
                details.put("SAConvQty",cr.getDouble(43));
                details.put("XID",cr.getInt(44));
                details.put("XField",cr.getString(45));
                details.put("XQty",cr.getDouble(46));
                details.put("XCount",cr.getDouble(47));
                details.put("SBUnit",cr.getString(48));
                details.put("SFUnit",cr.getString(49));
                details.put("TConvQty",cr.getDouble(50));
                details.put("TFConvQty",cr.getDouble(51));

                details.put("XBarcode","");
                details.put("XBarUnit","");
                details.put("XBarPrice",0);
                details.put("XBarPriceType","");

                details.put("Excise",cr.getDouble(52));
                details.put("ExciseAmt",cr.getDouble(53));
                details.put("XFField",cr.getString(56));
                details.put("XFQty",cr.getDouble(57));
                details.put("XFCount",cr.getDouble(58));
                details.put("ItemCode",cr.getString(59).trim());



                db.insert("SalesDetails",null,details);

                // Stock moves by the whole sold quantity: ConvQty + FConvQty + SConvQty (columns
                // 31, 32, 42), added to SQty and taken from CLQty, rounded to the places in column
                // 54. The alternate unit does the same with 36, 37, 43 and column 55. Example:
                // ConvQty 5, FConvQty 1, SConvQty 0 gives SQty +6 and CLQty -6. Only the row for
                // this item, company and godown changes, with godown matched case-insensitively.
                // If no stock row exists, nothing is updated.
                db.execSQL("UPDATE ItemMasterStock " +
                                "SET SQty=ROUND(SQty+" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ","+cr.getInt(54)+")," +
                                "CLQty=ROUND(CLQty-(" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ")," + cr.getInt(54) + ")," +
                                "ASQty=ROUND(ASQty+" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + ","+cr.getInt(55)+")," +
                                "ACLQty=ROUND(ACLQty-(" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + ")," + cr.getInt(55) + ")" +
                                " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE "
                        ,new String[]{cr.getString(1),dbUtils.T(),dbUtils.C0()});
            }
            if(dbUtils.G3())
            {
                // Builds one row per item for this voucher, summing quantities and amounts over
                // its SalesDetails rows. Columns not summed come from whichever row of the group
                // SQLite picks. The INSERT has no column list, so this SELECT must match
                // SalesXFSingleDetails column for column, in order.
                db.execSQL("Insert into SalesXFSingleDetails " +
                        "Select " +
                        "MID,VchId,ItemID,ItemName,SUM(Qty) as Qty,Unit,Rate,Vat," +
                        "Sum(VatAmt) as VatAmt," +
                        "SUM(total) as total,disc,SUM(discval) as discval,Ledger,companyId,IGST,CGST,SGST,CESS,HSN,enteredRate,KFC," +
                        "EnteredDisc,adddiscVal,SUM(eneteredQty) as eneteredQty,SUM(enteredFQty) " +
                        "as enteredFQty,SUM(fQty) as fQty,SUM(CESSAmt) as CESSAmt,DiscType," +
                        "PriceList,0 as RefServerMId,IPLRate,IPLUnit,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty," +
                        "'' as QtyString,'' as FQtyString,FUnit,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty," +
                        "RateUnit,LItemName,SUM(SEQty) as SEQty,SUM(SQty) as SQty,SUM(SConvQty) as SConvQty,SUM(SAConvQty) as SAConvQty," +
                        "0 as XID,'' as XField,SUM(XQty) as  XQty,SUM(XCount) as XCount,SBUnit,SFUnit,SUM(TConvQty) as TConvQty" +
                        ",SUM(TFConvQty) as TFConvQty,XBarcode,XBarUnit,XBarPrice,XBarPriceType,Excise,SUM(ExciseAmt) as ExciseAmt" +
                        ",'' as XFField,SUM(XFQty) as  XFQty,SUM(XFCount) as XFCount" +
                        ",ifnull(ItemCode,'') as ItemCode " +
                        "FROM SalesDetails " +
                        "WHERE MID=? and CompanyId=? " +
                        "GROUP BY MID,CompanyId,ItemId"
                        ,new String[]{String.valueOf(MID),dbUtils.T()});
            }


            if(dbUtils.A0())
            {
                Cursor c1 = db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty " +
                        "FROM SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID),dbUtils.T()});
                if(c1!=null)
                {
                    for(int i = 0;i<c1.getCount();i++)
                    {
                        c1.moveToPosition(i);
                        details.clear();
                        details.put("MID",MID);
                        details.put("VchId",vchID1);
                        details.put("CompanyId",c1.getInt(0));
                        details.put("SchemeFor",c1.getInt(1));
                        details.put("ItemId",c1.getInt(2));
                        details.put("DiscType",c1.getString(3).trim());
                        details.put("EDisc",c1.getDouble(4));
                        details.put("DiscAmt",c1.getDouble(5));
                        details.put("EQty",c1.getDouble(6));
                        details.put("Qty",c1.getDouble(7));
                        details.put("Unit",c1.getString(8).trim());
                        details.put("ConvQty",c1.getDouble(9));
                        details.put("AConvQty",c1.getDouble(10));
                        db.insert("SalesSchemeDetails",null,details);
                    }
                    c1.close();
                }
            }

            // Every ledger entry is written in the map's insertion order.
            Iterator iterator = ledger.keySet().iterator();
            while(iterator.hasNext())
            {
                String key = (String) iterator.next();
                details2.clear();
                details2.put("MID",MID);
                details2.put("CompanyId",dbUtils.T());
                details2.put("VchId",vchID1);
                details2.put("Ledger",key);
                details2.put("Amount",ledger.get(key));
                db.insert("SalesLedgerDetails",null,details2);
            }

            // Taxable totals and tax amounts per tax rate
            Cursor cTax = db.rawQuery("Select SUM(round((total-adddiscVal)+0.00000000000009,"+currencyNOD+")) tot,CGST,SGST," +
                    "round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") cgstTot," +
                    "round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") sgstTot," +
                    "round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") igstTot," +
                    "IGST,0 as TCSTot1,0 as TCStot2 from SalesDetails  where MID="+MID+" and CompanyId="+dbUtils.T()+" and total>0  group by CGST,SGST,IGST", null);
            if(cTax!=null)
            {
                if(cTax.getCount()>0)
                {
                    // Discount reaches SalesLedgerDetails2 at most once. With w() and y() it is
                    // written here, before the tax rows. With w() and not y() it is written in the
                    // loop below, after them.
                    if(dbUtils.w()&& dbUtils.y())
                    {
                        details2.clear();
                        details2.put("MID",MID);
                        details2.put("CompanyId",dbUtils.T());
                        details2.put("VchId",vchID1);
                        details2.put("Ledger","Discount");
                        details2.put("Amount",ledger.get("Discount"));
                        db.insert("SalesLedgerDetails2",null,details2);
                    }

                    if (permissions.gstTax == 1) {

                        // Inter-state parties get one IGST ledger row per rate. Intra-state
                        // parties get a CGST and an SGST row per rate.
                        if (!ledgerIntraSate) {
                            // IGST@ENTRIES

                            for(int i=0;i<cTax.getCount();i++)
                            {
                                cTax.moveToPosition(i);
                                String tax = "IGST@" + MRApplication.decimal.format(cTax.getDouble(6));

                                details2.clear();
                                details2.put("MID", MID);
                                details2.put("CompanyId", dbUtils.T());
                                details2.put("VchId", vchID1);
                                details2.put("Ledger", tax);
                                details2.put("Amount", cTax.getDouble(5));
                                db.insert("SalesLedgerDetails2", null, details2);

                            }
                        } else {
                            //CGST, SGST@ Entries
                            String cgst,sgst;



                            for(int i=0;i<cTax.getCount();i++)
                            {
                                cTax.moveToPosition(i);
                                cgst = "CGST@"+MRApplication.decimal.format(cTax.getDouble(1));

                                details2.clear();
                                details2.put("MID",MID);
                                details2.put("CompanyId",dbUtils.T());
                                details2.put("VchId",vchID1);
                                details2.put("Ledger",cgst);
                                details2.put("Amount",cTax.getDouble(3));
                                db.insert("SalesLedgerDetails2",null,details2);

                                //SGST@ FOR INTRA
                                sgst = "SGST@"+MRApplication.decimal.format(cTax.getDouble(2));

                                details2.clear();
                                details2.put("MID",MID);
                                details2.put("CompanyId",dbUtils.T());
                                details2.put("VchId",vchID1);
                                details2.put("Ledger",sgst);
                                details2.put("Amount",cTax.getDouble(4));
                                db.insert("SalesLedgerDetails2",null,details2);
                            }
                        }

                    } else if (permissions.gstTax == 0) {

                        // The VAT ledger takes its rate and amount from the IGST columns. The
                        // detail loop fills IGST from the same cart column as Vat.
                        for(int i=0;i<cTax.getCount();i++)
                        {
                            cTax.moveToPosition(i);
                            String tax = "VAT@" + MRApplication.decimal.format(cTax.getDouble(6));

                            details2.clear();
                            details2.put("MID", MID);
                            details2.put("CompanyId", dbUtils.T());
                            details2.put("VchId", vchID1);
                            details2.put("Ledger", tax);
                            details2.put("Amount", cTax.getDouble(5));
                            db.insert("SalesLedgerDetails2", null, details2);
                        }

                    }

                    Iterator iterator2 = ledger.keySet().iterator();
                    while(iterator2.hasNext())
                    {
                        String key = (String) iterator2.next();
                        // CESS, TCS and Round Off are always posted. Every other key is skipped,
                        // except Discount in the w()-and-not-y() case.
                        if(!key.equals("CESS") && !key.equals("TCS") && !key.equals("Round Off"))
                        {
                                if((key.equals("Discount") && dbUtils.w())
                                        && !dbUtils.y()) {
                                    details2.clear();
                                    details2.put("MID", MID);
                                    details2.put("CompanyId", dbUtils.T());
                                    details2.put("VchId", vchID1);
                                    details2.put("Ledger", key);
                                    details2.put("Amount", ledger.get(key));
                                    db.insert("SalesLedgerDetails2", null, details2);
                                }
                        }
                        else
                        {
                            details2.clear();
                            details2.put("MID",MID);
                            details2.put("CompanyId",dbUtils.T());
                            details2.put("VchId",vchID1);
                            details2.put("Ledger",key);
                            details2.put("Amount",ledger.get(key));
                            db.insert("SalesLedgerDetails2",null,details2);
                        }

                    }
                }
                cTax.close();
            }

            cr.close();


            if(permissions.CA==1)
            {
                if(consigneeData!=null) {

                    if (!consigneeData.ConsigneeName.isEmpty()) {
                        ContentValues values1 = new ContentValues();
                        values1.put("MID", MID);
                        values1.put("VchId", vchID1);
                        values1.put("CompanyId", dbUtils.T());
                        values1.put("ConsigneeName", consigneeData.ConsigneeName.trim());
                        values1.put("Address1", consigneeData.Address1.trim());
                        values1.put("Address2", consigneeData.Address2.trim());
                        values1.put("Address3", consigneeData.Address3.trim());
                        values1.put("City", consigneeData.City);
                        values1.put("Country", consigneeData.Country);
                        values1.put("State", consigneeData.State);
                        values1.put("PinCode", consigneeData.PinCode);
                        values1.put("Email", consigneeData.Email);
                        values1.put("ContactNo", consigneeData.ContactNo);
                        values1.put("GSTIN", consigneeData.GSTIN);

                        db.insert("SalesConsigneeAddressDetails", null, values1);
                    }
                }
            }

            // Links the active orders to this sale and marks them as converted in the pending
            // list.
            if(RefStatus.equals("Yes"))
            {

                if(c!=null)
                {
                    if(c.getCount()>0)
                    {
                        db.execSQL("Insert into SalesSOrderDetails (MID,VchId,ServerID,AndroidId,VchNumber)" +
                                "SELECT "+MID+" as MID,"+vchID1+" as VchId,ServerID,AndroidId,VchNumber " +
                                "FROM SalesSOrderDetailsCart WHERE Active=?",new String[]{"Yes"});

                        db.execSQL("UPDATE OrderToSalesPendingMaster " +
                                        "SET SOtoSStatus='"+"Yes"+"' " +
                                        "WHERE CompanyID=? AND ServerID in " +
                                        "(SELECT ServerID FROM SalesSOrderDetailsCart" +
                                        " WHERE Active='Yes')",
                                new String[]{dbUtils.T()});
                    }
                    c.close();
                }
            }

            // Split payments are written only for cash sales under a2(). Each mode with a zero
            // amount is skipped.
            if((this.voucherTotalAmt>=0 && selectedsalesMode.equals("Yes")) && dbUtils.a2())
            {
                if(cashAmount>0 || upiAmount>0 || cardAmount>0)
                {
                    ContentValues cv2 = new ContentValues();
                    if(cashAmount>0)
                    {
                        cv2.clear();
                        cv2.put("MID", MID);
                        cv2.put("VchId", vchID1);
                        cv2.put("CompanyId", dbUtils.T());
                        cv2.put("PaymentMode", "Cash");
                        cv2.put("Amount", cashAmount);
                        cv2.put("BankName", "");
                        cv2.put("CardNo", "");
                        cv2.put("Reference", "");

                        db.insert("SalesPaymentModeDetails", null, cv2);
                    }

                    if(cardAmount>0)
                    {
                        cv2.clear();
                        cv2.put("MID", MID);
                        cv2.put("VchId", vchID1);
                        cv2.put("CompanyId", dbUtils.T());
                        cv2.put("PaymentMode", "Card");
                        cv2.put("Amount", cardAmount);
                        cv2.put("BankName", BankName.trim());
                        cv2.put("CardNo", CardNo.trim());
                        cv2.put("Reference", BReference.trim());

                        db.insert("SalesPaymentModeDetails", null, cv2);
                    }

                    if(upiAmount>0)
                    {
                        cv2.clear();
                        cv2.put("MID", MID);
                        cv2.put("VchId", vchID1);
                        cv2.put("CompanyId", dbUtils.T());
                        cv2.put("PaymentMode", "UPI");
                        cv2.put("Amount", upiAmount);
                        cv2.put("BankName", "");
                        cv2.put("CardNo", "");
                        cv2.put("Reference", UReference.trim());

                        db.insert("SalesPaymentModeDetails", null, cv2);
                    }
                }
            }


            // Advances the voucher counter for the next entry, so it must run exactly once per
            // saved voucher. B2B sales count under "SALES"; all others count under "SALESB2C".
            if(selectedVchType.equals("B2B")) {

                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 " +
                                "WHERE CompanyID=? AND Godown=? COLLATE NOCASE " +
                                "AND (VoucherType=?) " +
                                "AND FinId=?",
                        new String[]{dbUtils.T(), dbUtils.C0(), "SALES",String.valueOf(dbUtils.Q())});
            }
            else
            {
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 " +
                                "WHERE CompanyID=? AND Godown=? COLLATE NOCASE " +
                                "AND (VoucherType=?) " +
                                "AND FinId=?",
                        new String[]{dbUtils.T(), dbUtils.C0(), "SALESB2C",String.valueOf(dbUtils.Q())});
            }
            // Insert into billwiseOutstanding

            ContentValues values1 = new ContentValues();
            values1.put("CompanyId",dbUtils.T());
            values1.put("PartyID",LID);
            values1.put("Party",LName);
            values1.put("VchDate",VoucherDate);
            values1.put("VchID",vchID1);
            values1.put("vchNo",voucherNO1);
            values1.put("VoucherType","SALES");

            // A cash sale leaves nothing outstanding. A credit sale is stored as a negative
            // balance, e.g. a total of 250.00 gives -250.00.
            if(selectedsalesMode.equals("Yes"))
                values1.put("AMOUNT",0);
            else
                values1.put("AMOUNT",voucherTotalAmt*-1);

            values1.put("AppID",MID);
            values1.put("Status",0);
            values1.put("UserId",dbUtils.v3());
            db.insert("BillWiseOutstanding",null, values1);

            // Insert Into BillWiseDetails

            if(dbUtils.O1()) {
                // Bill-wise entries apply only to credit sales with a positive total. FIN moves by
                // minus the total, rounded to currencyNOD places.
                if ((selectedsalesMode.equals("No")) && voucherTotalAmt > 0) {

                    values1.clear();
                    values1.put("CompanyId", dbUtils.T());
                    values1.put("MID", MID);
                    values1.put("PartyId", LID);
                    values1.put("BDate", VoucherDate);
                    values1.put("BName", voucherNO1);
                    values1.put("BillBalance", voucherTotalAmt * -1);
                    values1.put("RefIdIn", 0);
                    values1.put("RefInVoucher", "SALES");
                    values1.put("Status", 0);
                    values1.put("VchDate", VoucherDate);
                    values1.put("ServerODID", 0);
                    values1.put("BillAmt", voucherTotalAmt * -1);

                    db.insert("BillWiseDetails", null, values1);

                    // Insert Into OutstandingMaster
                    db.execSQL("UPDATE OutstandingMaster" +
                                    " SET FIN=ROUND(FIN+(" + this.voucherTotalAmt * -1.0 + ")+0.00000000000009,"+currencyNOD+")" +
                                    " WHERE ID=? and CompanyId=?",
                            new String[]{String.valueOf(dbUtils.u1(LID)), dbUtils.T()});

                }
            }
            // An exception in the receipt part is only shown as a toast. The sale rows already
            // written stay, and the method still reports the sale as saved.
            try {
                if(receiveAmt>0) {
                    ContentValues values2 = new ContentValues();
                    values2.put("VchId", receipt.invoiceNo);
                    values2.put("VoucherNo", receipt.voucherNo);
                    values2.put("VoucherDate", VoucherDate);
                    values2.put("PartyID", LID);
                    values2.put("Party", LName);
                    values2.put("Address", LAddress);
                    values2.put("Address2", LAddress2);
                    values2.put("Address3", LAddress3);
                    values2.put("RMode", receipt.receieptMode);
                    values2.put("Account", receipt.account);
                    values2.put("chqdate", receipt.chequeDate);
                    values2.put("chqno", receipt.chequeNo);
                    values2.put("Bankname", receipt.bankName);
                    values2.put("Brname", receipt.branchName);
                    values2.put("VoucherAmount", receipt.amount);
                    values2.put("Status", 0);
                    values2.put("Narration", "");
                    values2.put("lattitude", 0);
                    values2.put("longitude", 0);
                    values2.put("accuracy", 0);
                    values2.put("UserID", dbUtils.v3());
                    values2.put("CompanyId", dbUtils.T());
                    values2.put("GSTIN", GSTIN);
                    values2.put("State", State);
                    values2.put("partyParent", parent);
                    values2.put("salesID", MID);
                    values2.put("Prefix", prefix1);
                    values2.put("Suffix", suffix1);
                    values2.put("VoucherNumber", voucherNumer1);
                    values2.put("Godown", dbUtils.C0());
                    values2.put("TripId", dbUtils.o3());
                    values2.put("VisitId", dbUtils.z3());
                    values2.put("HasBillWise", "No");
                    values2.put("BillCount", 0);
                    values2.put("AdvanceAmt", 0);

                    // Any overpayment is recorded as advance, e.g. total 900 and received 1000
                    // give AdvanceAmt 100.
                    if(dbUtils.m2())
                    {
                        if(voucherTotalAmt<receipt.amount)
                        {
                            values2.put("AdvanceAmt",receipt.amount-voucherTotalAmt);
                        }
                    }

                    values2.put("CCStatus", 0);
                    values2.put("FinId", dbUtils.Q());
                    values2.put("EntryVchMId", MID);
                    values2.put("Discount", 0);
                    values2.put("ReceivedAmt", receipt.amount);
                    values2.put("DiscountType", receipt.discType);
                    values2.put("EDiscount", 0);
                    values2.put("CreatedTime", timeStamp);
                    values2.put("UpdatedTime", timeStamp);

                    //PIN CODE
                    values2.put("PINCode",PinCode);

                    values2.put("HasCostCenter","No");
                    values2.put("CostCenterMode","SINGLE");
                    values2.put("CostCenter","");

                    values.put("MailingName",MailingName);

                    long MID2 = db.insert("ReceiptMaster", null, values2);

                    // Update Voucher No
                    db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 " +
                                    "WHERE CompanyID=? AND Godown=? COLLATE NOCASE " +
                                    "AND (VoucherType=?) " +
                                    "AND FinId=?",
                            new String[]{dbUtils.T(), dbUtils.C0(), "RECEIPT",String.valueOf(dbUtils.Q())});

                    // Update Sales Table
                    db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId=" + MID2
                            + " WHERE _id=? AND CompanyID=?", new String[]{voucherNO2, String.valueOf(MID), dbUtils.T()});

                    // Marks the receipt as bill-wise against this one sale bill and records the
                    // allocation.
                    if (permissions.BWR == 1) {
                        values2.clear();
                        values2.put("HasBillWise", "Yes");
                        values2.put("BillCount", 1);

                        db.update("ReceiptMaster", values2, "_id=? and CompanyId=?"
                                , new String[]{String.valueOf(MID2), dbUtils.T()});

                        // Insert into ReceiptDetails
                        values2 = new ContentValues();
                        values2.clear();
                        values2.put("MID", MID2);
                        values2.put("MODID", 0);
                        values2.put("BillName", voucherNO1);
                        values2.put("BillAmount", voucherTotalAmt * -1);
                        values2.put("BalanceAmt", voucherTotalAmt * -1);
                        values2.put("Amount", receipt.amount);
                        values2.put("CompanyId", dbUtils.T());

                        db.insert("ReceiptDetails", null, values2);
                    }

                    // Insert into billwiseOutstanding
                    values1.clear();
                    // The receipt's positive amount offsets the sale's negative outstanding.
                    values1.put("CompanyId", dbUtils.T());
                    values1.put("PartyID", LID);
                    values1.put("Party", LName);
                    values1.put("VchDate", VoucherDate);
                    values1.put("VchID", vchID2);
                    values1.put("vchNo", voucherNO2);
                    values1.put("VoucherType", "RECEIPT");
                    values1.put("AMOUNT", receipt.amount);
                    values1.put("AppID", MID2);
                    values1.put("Status", 0);
                    values1.put("UserId", dbUtils.v3());
                    db.insert("BillWiseOutstanding", null, values1);

                    // Insert Into BillWiseDetails

                    if(dbUtils.O1()) {
                        if (voucherTotalAmt > 0) {
                            values1.clear();
                            values1.put("CompanyId", dbUtils.T());
                            values1.put("MID", MID2);
                            values1.put("PartyId", LID);
                            values1.put("BDate", VoucherDate);
                            values1.put("BName", voucherNO1);
                            values1.put("BillBalance", receipt.amount);
                            values1.put("RefIdIn", MID2);
                            values1.put("RefInVoucher", "RECEIPT");
                            values1.put("Status", 0);
                            values1.put("VchDate", VoucherDate);
                            values1.put("ServerODID", 0);
                            values1.put("BillAmt", 0);

                            db.insert("BillWiseDetails", null, values1);

                            // Insert Into OutstandingMaster
                            db.execSQL("UPDATE OutstandingMaster" +
                                            " SET FIN=ROUND(FIN+("+receipt.amount+")+0.00000000000009,"+currencyNOD+")" +
                                            " WHERE ID=? and CompanyId=?",
                                    new String[]{String.valueOf(dbUtils.u1(LID)), dbUtils.T()});

                        }
                    }

                    // An SMS entry is queued only when s1 returns a non-empty value for the party.
                    if (permissions.RSMS == 1) {
                        if(!dbUtils.s1(LID).isEmpty()) {
                            ContentValues vSMS = new ContentValues();
                            vSMS.put("CustomerID",dbUtils.g0());
                            vSMS.put("UserId", dbUtils.v3());
                            vSMS.put("UserName", dbUtils.C1());
                            vSMS.put("TYPE", "RECEIPT");
                            vSMS.put("VchNo", receipt.voucherNo);
                            vSMS.put("Amount", receipt.amount);
                            vSMS.put("DATE", VoucherDate);
                            vSMS.put("Outstanding", dbUtils.v1(LID,LName));
                            vSMS.put("LID", LID);
                            vSMS.put("LName", LName);
                            vSMS.put("Narration", "");
                            vSMS.put("CompanyId", dbUtils.T());
                            vSMS.put("CompanyName", dbUtils.V());
                            vSMS.put("PStatus", 0);
                            vSMS.put("TransactionMode", receipt.receieptMode);
                            vSMS.put("ToNumber", Mobile);
                            db.insert("SMSRegisterMaster", null, vSMS);
                        }
                    }
                }
            }catch (Exception e)
            {
                Utils.showToast(e.toString(),1);
            }
            Utils.showToast("Sales Saved",1);

            // With a3(), the new voucher is sent to the server; otherwise the screen is reset.
            if(dbUtils.a3()) {
                sendToServerRequest((int) MID);
            }
            else {
                resetScreen((int) MID);
            }
        }
        else
        {
            // Unchecking confirmation makes the user confirm again before the next attempt.
            Utils.showToast("Please Select Items",1);
            btnSave.setEnabled(true);
            chConfirmed.setChecked(false);
        }
    }
}
