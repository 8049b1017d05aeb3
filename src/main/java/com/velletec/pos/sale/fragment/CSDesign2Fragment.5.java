package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmi80Activity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Sales entry screen for one party, given by LID and LName. Cart rows live in ItemDetailsCart and
 * ExtraQtyFieldsCart and are keyed by party and company, so every cart read or delete here filters
 * on both.
 */
public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener, View.OnLongClickListener {

    private AppDataStore dbUtils;
    private SQLiteDatabase db;
    private UserMenuSettings userSettings;
    private EditText  etBankName,etNarration, etAddDisc,etCustomerName;
    private static TextView tvDate;
    private Calendar cal;
    private Spinner spinnerSalesMode,spinnerVchType,spinnerDiscMode  ;
    private TextView tvPriceList;
    private LinkedHashMap<String, Double> ledger = null;
    private Cursor c;

    private SItemListRecycleDesign2Adapter adapter;
    private final String [] cashSale={"Yes","No"};
    private final String [] vchType={"B2B","B2C"};
    private final String [] discMode={"Amt","Per"};

    private ArrayAdapter<String> adapterSMode,adapterVchType,adapterDiscMode;
    private String selectedsalesMode,ledgerGSTN,reqSVchDetail,selectedAddDiscMode,selectedVchType,priceList,taxType;
    private boolean ledgerIntraSate,ledgerisRegular;
    private double closingBalance,openingBalance,closingSalesBalance,voucherTotalAmt,voucherTotalTaxAmt;
    private static boolean isRoundOff=true;
    /**
     * Decimal places used when rounding tax-inclusive rates in the item query.
     */
    private static int currencyNOD=2;
    private OnFragmentListner mListener;
    private ReceiptDetails receipt=null;
    private ApplicationPermissions permissions;
    private int vchID2,LID,HOLDID;
    private String voucherNO2,LName,BankName;
    private View vchTypeView,salesModeView,cashTenderedField,AutoReceiptView,POSCollectionView,addDiscField ;
    private boolean ledgerisTCSApplicable;
    private String ledgerPAN;
    ActivityResultLauncher<Intent> activityResultforBank;

    public interface OnFragmentListner {
        void onSalesSaved(int id);
        void onTrigerHold(int id);
    }

    private void invoiceItemListBackup()
    {
        boolean isSale=vchType.equals("SALES")?true:false;

        String whereCond=" AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String CLField="ifnull(ism.CLQty,0)",  ACLField="ifnull(ism.ACLQty,0)",dTableName="SalesDetails",mTableName="SalesMaster";
        if (isSale) {
            if (  dbUtils.isNegativeStock()) {
                whereCond="";
            }
        } else if (vchType.equals("SALEORDER")) {
            if ( dbUtils.isOrderNegStk()) {
                whereCond="";
            }
            CLField="ifnull(ism.MLSTKQty,0)";
            ACLField="ifnull(ism.AMLSTKQty,0)";
            dTableName="SalesOrderDetails";mTableName="SalesOrderMaster";
        } else {
            whereCond="";
        }


        String lEntries;
        lEntries=" LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='"+priceList+"'"+
                " and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) "  ;
        if (Utils.getApplicationFeatures().LBR==1 && LID>0) {
            String subQry="(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from "+dTableName+" sd" +
                    " LEFT JOIN "+mTableName+" sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID)";
            // With a single MAX, SQLite takes the bare columns from the row holding MAX(sd.MID).
            // Rate, Discount and Unit therefore come from the item's highest-MID detail row, and
            // the join keeps that row only when its PartyId equals LID.
            lEntries ="LEFT JOIN "+subQry+" ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId="+LID;
        }


        String ipRate="ifnull(ip.Rate,0)";
        if (dbUtils.getInclusiveRate().equals("No")) {
            String IGST="im.IGST";
            if (permissions.CESS==1) {
                IGST=IGST+"+im.CESS";

            }
            if(dbUtils.isLegacyRounding()) {
                IGST=IGST+"+im.KFC";

            }
            // When rates are not tax-inclusive, the price-list rate is grossed up by IGST, plus
            // CESS and KFC when those are enabled. It is then rounded to currencyNOD places. The
            // tiny addend pushes binary values that sit just below a half upward before rounding.
            // Example: Rate 100, IGST 18, CESS 1 gives 100 + 100*19/100 = 119.00. With no price
            // row, ip.Rate is null and this expression yields null, not 0.
            ipRate="round((ip.Rate+(ip.Rate*("+IGST+")/100))+0.00000000000009,"+currencyNOD+")";
        }

        String recCountJoin;

        // RecCount is the number of this party's last three vouchers, by descending _id, that
        // contain the item. Items in none of them get 0 through the outer ifnull.
        recCountJoin=" LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM "+mTableName+
                " WHERE companyId="+dbUtils.getCompanyId()+" and PartyID="+LID+"  Order By _id desc limit 3) smm" +
                " LEFT JOIN "+dTableName+" sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID " +
                " GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";




        String barcodeFields;

        // Both branches return the same four column names. This keeps the cursor shape the same
        // whether or not multiple barcodes are on.
        if (userSettings.CD2 == 1 && dbUtils.isMultipleBarcode())
        {
            barcodeFields =
                    "ifnull(ic.XBarcode,'') as XBarcode," +
                            "ifnull(ic.XBarUnit,'') as XBarUnit," +
                            "ifnull(ic.XBarPrice,0) as XBarPrice," +
                            "ifnull(ic.XBarPriceType,'No') as XBarPriceType ";
        }
        else
        {
            barcodeFields =
                    "'' as XBarcode," +
                            "'' as XBarUnit," +
                            "0 as XBarPrice," +
                            "'No' as XBarPriceType ";
        }



        // The three bind values fill the placeholders in order: godown, company, party. Only items
        // already in the cart appear, because the query starts from ItemDetailsCart. Rows with no
        // ItemMaster match drop out, because the WHERE clause tests im.CompanyID.
        c = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC," +
                "ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                "ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty,"+CLField+" CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'"+dbUtils.getItemWiseDiscount()+"') DiscType," +
                "ifnull(ic.Disc,0) Disc,ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt,"+ipRate+" ipRate," +
                "ifnull(ip.Discount,0) "+"ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount," +
                "im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId " +
                ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit," +
                "ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit," +
                "ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty," +
                "ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit,"+ACLField+" ACLQty1," +
                "ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit " +
                ",ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto," +
                "ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom," +
                "ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty," +

                barcodeFields +



                 " FROM ItemDetailsCart ic" +
                " LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                " LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId " +
                " AND godown=? COLLATE NOCASE  "+lEntries+recCountJoin
                +
                " WHERE  im.CompanyID=? and  ic.PartyID=? "+whereCond+"  " +
                 "Order by im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(),String.valueOf(LID)});

        // The adapter may not exist yet. The cursor stays in c so it can be handed over later.
        if(adapter!=null)
        {
            adapter.changeCursorOnly(c);
        }

    }


    /**
     * The arguments are read back under the keys "LID" and "LNAME".
     */
    public static CSDesign2Fragment newInstance(int LID, String LName) {
        CSDesign2Fragment fragment = new CSDesign2Fragment();
        Bundle args = new Bundle();
        args.putInt("LID", LID);
        args.putString("LNAME", LName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * LID, LName, HOLDID and BankName must be set before this runs. LName, ledgerGSTN and BankName
     * are dereferenced directly, so none may be null.
     */
    private void newsalesEntryScreen() {

        // Date Related

        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));


        selectedVchType="B2B";
        reqSVchDetail="SALES";
        selectedAddDiscMode="Amt";
        selectedsalesMode=dbUtils.getDefaultCashSale();

        //For Cash Sales Automatically added the information.
        if (LID==0 && LName.equals("Cash")) {
            selectedsalesMode="Yes";
            if (dbUtils.isSalesVchType()) {
                selectedVchType="B2C";
            }
        }

        // LinkedHashMap keeps insertion order, so the order of the put calls below sets the order
        // of the ledger lines: item-wise Discount, EXCISE, the tax heads, CESS, bill-wise
        // Discount, TCS and then Round Off. Moving a put moves that line.
        ledger=new LinkedHashMap<>();
        ledgerIntraSate=dbUtils.isPartyStateValid(LID,LName, "Cash");
        ledgerisRegular=dbUtils.hasPartyGstin(LID,LName);
        priceList=dbUtils.getPriceList(LID,LName,Utils.getdefaultPrice());
        ledgerGSTN=dbUtils.getPartyGstin(LID,LName);
        ledgerisTCSApplicable=dbUtils.isPartyTcsApplicable(LID,LName);
        ledgerPAN=dbUtils.getPanNumber(LID,LName);


        taxType="NA";
        taxType=Utils.gettaxType().trim();
        tvPriceList.setText(priceList);


        // Voucher Type Related Settings
        if (dbUtils.isSalesVchType()) {
            adapterVchType = new ArrayAdapter<>(getActivity(), R.layout.drop_down_hint_title, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);

            if (LID == 0 && !LName.isEmpty() && LName.equals("Cash")) {
                spinnerVchType.setEnabled(false);
            }  else {


                // For a named party, the voucher type follows the GSTIN: B2B when one is present,
                // otherwise B2C.
                if (!ledgerGSTN.trim().isEmpty()) {
                    selectedVchType="B2B";
                } else {
                    selectedVchType="B2C";
                }

                spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType,selectedVchType));
            }
        } else {
            vchTypeView.setVisibility(View.GONE);
        }


        // Cash Sales Settings
        if (dbUtils.isCashSale()) {
            adapterSMode = new ArrayAdapter<>(getActivity(), R.layout.drop_down_hint_title, cashSale);
            spinnerSalesMode.setAdapter(adapterSMode);
            spinnerSalesMode.setSelection(Utils.getPositionOfArrayString(cashSale,selectedsalesMode));

            salesModeView.setVisibility(View.VISIBLE);
            if (LID>0) {
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);

                if (permissions.AR==1) {
                    AutoReceiptView.setVisibility(View.VISIBLE);
                    POSCollectionView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);
                }

            } else if (LID==0 && !LName.isEmpty() && !LName.equals("Cash")) {

                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);

                AutoReceiptView.setVisibility(View.GONE);
                POSCollectionView.setVisibility(View.VISIBLE);

            } else {
                etCustomerName.setText("");
                etCustomerName.setEnabled(true);
                spinnerSalesMode.setEnabled(false);
                AutoReceiptView.setVisibility(View.GONE);
                POSCollectionView.setVisibility(View.VISIBLE);

                if (dbUtils.isSalesVchType()) {
                    if (ledgerGSTN.trim().length() > 0) {
                        selectedVchType = "B2B";
                    } else {
                        selectedVchType = "B2C";
                    }
                    spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType,selectedVchType));
                    spinnerVchType.setEnabled(false);
                }
            }
        } else {
            salesModeView.setVisibility(View.GONE);
            if (permissions.AR==1) {
                AutoReceiptView.setVisibility(View.VISIBLE);
            } else {
                AutoReceiptView.setVisibility(View.GONE);
            }

            POSCollectionView.setVisibility(View.GONE);
            cashTenderedField.setVisibility(View.GONE);

        }

        // Additional Disc and Additional Disc Item Wise
        if (dbUtils.isAdditionalDisc()) {

            adapterDiscMode  = new ArrayAdapter<>(getActivity(), R.layout.drop_down_hint_title, discMode);
            spinnerDiscMode.setAdapter(adapterDiscMode);
            addDiscField.setVisibility(View.VISIBLE);

        } else {
            addDiscField.setVisibility(View.GONE);
        }


        if (dbUtils.isAdditionalDisc()) {
            if (dbUtils.isAddDiscItemWise()) {
                ledger.put("Discount", 0.0);

            }
        }

        if (permissions.EXCS==1) ledger.put("EXCISE", 0.0);

        if (taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.0);
                ledger.put("CGST", 0.0);
                if (!ledgerisRegular) {
                    if (dbUtils.isLegacyRounding()) {
                        ledger.put("KFCESS", 0.0);
                    }
                }
            } else {
                ledger.put("IGST", 0.0);
            }
        } else if (taxType.equals("VAT")) {
            ledger.put("VAT", 0.0);
        }

        if (permissions.CESS==1) ledger.put("CESS", 0.0);



        if (dbUtils.isAdditionalDisc()) {
            if (!dbUtils.isAddDiscItemWise()) {
                ledger.put("Discount", 0.0);
            }
        }


        // Tcs Settings
        if(ledgerisTCSApplicable) ledger.put("TCS", 0.0);
        if (isRoundOff) ledger.put("Round Off", 0.0);

        setVoucherDetails();

        //Hold Datas
        if (HOLDID>0) {

           // This local cursor shadows the field c, so the item-list cursor held by the fragment
           // is not replaced. It is closed once the hold data has been read.
           Cursor c= db.rawQuery("SELECT * FROM SalesHoldMaster WHERE _id=?",new String[]{String.valueOf(HOLDID)});

            if (c!=null) {
                if(c.getCount()>0) {
                    c.moveToPosition(0);
                    // The columns are read by position from SELECT *, so this depends on the
                    // column order of SalesHoldMaster.
                    etCustomerName.setText(c.getString(14).trim());
                    tvPriceList.setText(c.getString(8).trim());
                    etNarration.setText(c.getString(9).trim());

                    if (dbUtils.isAdditionalDisc()) {
                        spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode,c.getString(15).trim()));
                        etAddDisc.setText(MRApplication.decimal.format(c.getDouble(16)));
                    }

                    // Held rows are copied back into the live cart. Which cart is used depends on
                    // isXQtyEntry. INSERT ... SELECT maps by position, so the select list must
                    // follow the target table's column order. The ifnull calls replace nulls in
                    // the held rows with the cart's defaults.
                    if (!dbUtils.isXQtyEntry()) {
                        db.execSQL("Insert into ItemDetailsCart SELECT CompanyId,PartyID,ItemId,EQty,Unit,ERate,Rate,Qty,DiscType,EDisc,Disc,DiscAmt,TotalAMT," +
                                        "EFQty,FQty,PriceList,STKNegPermission,ServerMId,IPLRate,IPLUnit,ConvQty,FConvQty,QtyString," +
                                        "FQtyString,FUnit,AConvQty,AFConvQty,RateUnit,SBUnit,SFUnit,ifnull(TConvQty,0),ifnull(TFConvQty,0)," +
                                        "ifnull(XBarcode,''),ifnull(XBarUnit,''),ifnull(XBarPrice,0),ifnull(XBarPriceType,'No') " +
                                        "FROM SalesHoldDetails  WHERE MID=?",
                                new String[]{String.valueOf(HOLDID)});
                    } else {
                        db.execSQL("Insert into ExtraQtyFieldsCart SELECT CompanyId,LID,ItemID,XField,XQty,XCount,PriceList,IPLRate," +
                                "IPLUnit,EQty,Qty,ConvQty,AConvQty,QtyString,BUnit,EFQty,FQty,FConvQty,AFConvQty,FQtyString,FUnit," +
                                "ERate,Rate,RateUnit,DiscType,EDisc,Disc,DiscAmt," +
                                        "TotalAmt,SBUnit,SFUnit,ifnull(TConvQty,0),ifnull(TFConvQty,0),ifnull(TConvQty,0),ifnull(TFConvQty,0)," +
                                        "ifnull(TConvQty,0),ifnull(TFConvQty,0),ifnull(XBarcode,''),ifnull(XBarUnit,''),ifnull(XBarPrice,0)," +
                                                "ifnull(XBarPriceType,'No') FROM SalesHoldExtraItemQtyDetails WHERE MID=?",
                                new String[]{String.valueOf(HOLDID)});
                    }

                }

                c.close();
            }
        }

        receipt=new ReceiptDetails();
        receipt.invoiceNo=vchID2;
        receipt.voucherNo=voucherNO2;
        receipt.receieptMode="Cash";

        // The party's outstanding amount is taken as the opening balance. The closing figures and
        // totals restart at zero for the new voucher.
        openingBalance=dbUtils.getOutstandingSum(LID,LName);
        closingSalesBalance=0;
        closingBalance=0;
        voucherTotalAmt=0;voucherTotalTaxAmt=0;

        // A blank BankName falls back to the stored default bank.
        etBankName.setText(BankName.trim().length()>0?BankName.trim():dbUtils.getBankDefault());
    }




    /**
     * Both carts for this party and company are cleared first, so the next entry starts empty
     * whichever branch follows. A HOLD skips printing and reports back at once.
     */
    private void resetScreen(int id,String action) {
        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
        db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});

        if (!action.equals("HOLD")) {

            boolean isXClass = dbUtils.getPrinterEnabled().equals("Yes") ? true : false;
            Intent iK = null;
            if (isXClass) {

                // With the printer enabled, only device id "10" opens a print status screen. Any
                // other id goes straight to onSalesSaved.
                switch (dbUtils.getDeviceServerId()) {
                    case  "10" :
                        iK = new Intent(getActivity(), PrintSOSunmi80Activity.class); // Mobile Sunmi Thermal Printing Status Screen
                        break;
                }

                if (iK != null) {
                    iK.putExtra("TYPE", "SALES");
                    iK.putExtra("ID", id);
                    iK.putExtra("FROM", "ENTRY");
                    iK.putExtra("COUNTER2", true);
                    activityResultforBank.launch(iK);
                } else {
                    if (mListener != null) mListener.onSalesSaved(id);
                }

            } else {

                // With the printer disabled, only device id "23" opens the RP82 status screen.
                // Every other id reports the save directly.
                switch (dbUtils.getDeviceServerId()) {
                    case   "23" :
                        iK = new Intent(getActivity(), PrinterRP82Activity.class); // Mobile Rugtek Thermal Printing Status Screen
                        break;
                }

                if (iK != null) {
                    iK.putExtra("TYPE", "SALES");
                    iK.putExtra("ID", id);
                    iK.putExtra("FROM", "ENTRY");
                    iK.putExtra("COUNTER2", true);
                    activityResultforBank.launch(iK);
                } else {
                    if (mListener != null) mListener.onSalesSaved(id);
                }

            }
        } else {
            if (mListener != null) mListener.onSalesSaved(id);
        }
    }

}
