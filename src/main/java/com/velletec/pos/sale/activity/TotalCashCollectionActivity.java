/*
 * Reconciles the cash a user is holding against what the local tables say should be held. It sums
 * the cash sales, receipts, returns, payments and expenses not yet tied to a collection. It lists
 * every active currency denomination with the counts entered in a cart table. On a confirmed save
 * it writes a collection master and its denomination detail rows, stamps the source records with
 * the new master id and empties the cart. The cart is cleared in onCreate. onResume rebuilds the
 * summary, which then reloads the denomination list and its total. An upload can run on a
 * background executor, and only the dialog handling comes back to the main thread.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.CurrencyListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.ItemCashReceivedRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.CashCollectionDataHolder;
import com.velletec.pos.sale.datatypes.newmpos.CurrencyDenomDataHolder;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Response;

public class TotalCashCollectionActivity  extends BaseActivity implements ItemCashReceivedRecycleAdapter.OnCashReceivedDetailsListner, CurrencyListRecycleAdapter.OnCartCurrencyDetailsListner,View.OnClickListener{

    private ItemCashReceivedRecycleAdapter adapter;
    private Cursor bannerSummaryCursor,cdlis;
    private RecyclerView worklist,DenominationList;
    private GridLayoutManager manager=null;
    private GridLayoutManager manager2=null;
    /**
     * Number of decimal places used in the "%.Nf" format strings. It starts at 2 and is replaced
     * in onCreate by dbUtils.getCurrencyDecimals(), so with 3 the format becomes "%.3f".
     */
    private int currencyNOD=2;
    private TextView tvTotalCIH,tvTotalCurrency;
    /**
     * Signed cash-in-hand total, rebuilt from zero on each setBannerNotifications call.
     */
    private double totalCIH;

    private CurrencyListRecycleAdapter denomAdapter;
    private Cursor curTotal;



    /**
     * Sum of cart TotalAmount from the last updateTotal call. onClick stores this value as the
     * master TotalAmount without querying it again.
     */
    private double currencyTotalAMT;
    private CheckBox chConfirmed;
    private View btnSave;
    private ApplicationPermissions permissions;



    /**
     * The LEFT JOIN keeps every active denomination even when it has no cart row, so these rows
     * show count 0 and amount 0. The first call creates and attaches the adapter. Later calls swap
     * the cursor inside a Runnable posted to the list's UI queue.
     */
    private void currencyList() {
        cdlis= db.rawQuery("Select " +
                "cdm._id," +
                "cdm.ServerID," +
                "cdm.CurrencyDName," +
                "cdm.DisplayName," +
                "cdm.CurrencyDValue," +
                "ifnull(ccdc.CurrencyCount,0) as CurrencyCount," +
                "ifnull(ccdc.TotalAmount,0) as TotalAmount " +
                " FROM CurrencyDenominationMaster cdm " +
                " LEFT JOIN CashCollectionDetailsCart ccdc ON cdm.ServerID=ccdc.CurrencyDID " +
                " WHERE cdm.Active='Yes' " +
                "ORDER BY cdm.CurrencyDOrder",new String[]{});


        if (denomAdapter==null){
            denomAdapter=new CurrencyListRecycleAdapter(this,cdlis);
            denomAdapter.setOnCartCurrencyDetailsListner(this);
            DenominationList.setAdapter(denomAdapter);
        }else{
            DenominationList.post(new Runnable() {
                @Override
                public void run() {
                    denomAdapter.changeCursor(cdlis);
                    DenominationList.invalidate();
                }
            });
        }
        updateTotal();
    }

    /**
     * Runs the same query as currencyList but only swaps the cursor through changeCursorOnly,
     * synchronously. It never creates the adapter, so before the first currencyList call only the
     * total is refreshed.
     */
    private void currencyListBackup() {
        cdlis= db.rawQuery("Select " +
                "cdm._id," +
                "cdm.ServerID," +
                "cdm.CurrencyDName," +
                "cdm.DisplayName," +
                "cdm.CurrencyDValue," +
                "ifnull(ccdc.CurrencyCount,0) as CurrencyCount," +
                "ifnull(ccdc.TotalAmount,0) as TotalAmount " +
                " FROM CurrencyDenominationMaster cdm " +
                " LEFT JOIN CashCollectionDetailsCart ccdc ON cdm.ServerID=ccdc.CurrencyDID " +
                " WHERE cdm.Active='Yes' " +
                "ORDER BY cdm.CurrencyDOrder",new String[]{});

        if (denomAdapter!=null){
            denomAdapter.changeCursorOnly(cdlis);
        }
        updateTotal();
    }

    /**
     * Blocks on a network call, so it must run off the main thread, as sendCashCollectionToServerX
     * arranges. The query filters on both _id=sid and Status=0, so it yields at most one row, and
     * an already uploaded master gives false. It returns true only when the HTTP call succeeds and
     * the body reports success. An IOException or any other outcome gives false.
     */
    private boolean doSendCashCollectionX(int sid){

        Cursor c = null,cc;
        try {
            c = MRApplication.db.rawQuery("SELECT  _id as AndroidId,UserID,TripID,CollectDate,TotalAmount,Remarks,DenomCount  FROM CashCollectionMaster WHERE Status=0  and _id=? Order by _id", new String[]{String.valueOf(sid)});
            if (c != null) {

                if (c.getCount() > 0) {
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToPosition(i);
                        ArrayList<Map<String, String>> mapDetails = new ArrayList<Map<String, String>>();
                        APIRequest jPayMaster = new APIRequest("");
                        jPayMaster.put("type", "Android_CreateCashCollection");
                        jPayMaster.put("customerId", MRApplication.dbUtils.getCustomerId());

                        cc = db.rawQuery("SELECT  _id as ID,MID,CurrencyDID,CurrencyDName,CurrencyDValue,CurrencyCount,TotalAmount  FROM CashCollectionDetails WHERE MID=?", new String[]{c.getString(0)});
                        // Copies every master column into the request under its column alias,
                        // turning SQL NULL into "". For example, the alias AndroidId carries the
                        // local _id as a string.
                        for (String key : c.getColumnNames()) {
                            jPayMaster.put(key, c.getString(c.getColumnIndexOrThrow(key)) == null ? "" : c.getString(c.getColumnIndexOrThrow(key)));
                        }

                        mapDetails.clear();
                        if (cc != null) {
                            if (cc.getCount() > 0) {
                                for (int j = 0; j < cc.getCount(); j++) {
                                    cc.moveToPosition(j);
                                    Map<String, String> map = new LinkedHashMap<String, String>();
                                    for (String ccNames : cc.getColumnNames()) {
                                        switch (ccNames) {
                                            case "TotalAmount":
                                                // TotalAmount is formatted through
                                                // MRApplication.decimal rather than sent as the raw
                                                // text. All other detail columns go out as cursor
                                                // strings.
                                                map.put(ccNames, MRApplication.decimal.format(cc.getDouble(cc.getColumnIndexOrThrow(ccNames))));
                                                break;
                                            default:
                                                map.put(ccNames, cc.getString(cc.getColumnIndexOrThrow(ccNames)));
                                                break;
                                        }
                                    }
                                    mapDetails.add(map);
                                }
                            }

                            cc.close();
                        }

                        // The details travel as one JSON string holding an array of objects, one
                        // object per denomination row.
                        jPayMaster.put("denomDetails", new Gson().toJson(mapDetails));

                        //SEND SERVER
                        Call<APIResponse> response = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), jPayMaster);
                        Response<APIResponse> resposne = response.execute();
                        if (resposne != null && resposne.isSuccessful()) {
                            APIResponse receipt = resposne.body();
                            if (receipt != null && receipt.d.isSuccess()) {
                                // The row marked as uploaded is the one whose _id equals the ID
                                // the server returns, not necessarily sid.
                                MRApplication.db.execSQL("UPDATE CashCollectionMaster SET Status=1 WHERE _id=?", new String[]{String.valueOf(receipt.d.ID)});
                                return true;
                            }
                        }
                    }
                }
                c.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return false;
    }

    /**
     * Hides the progress dialog that sendCashCollectionToServerX showed, whatever the upload
     * outcome.
     */
    private void onSendCashCollectionXPostExecute(boolean result) {
       hideProgressDialog();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button. Yes starts the upload for
     * sid. No only dismisses, which leaves the master at Status=0.
     */
    private void sendToServerRequest(final int sid) {
        AlertDialog.Builder alterbox = new AlertDialog.Builder(this);
        alterbox.setMessage("Entry Saved,Do you want to Upload Cash Collection?");
        alterbox.setTitle("Alert");
        alterbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alterbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                sendCashCollectionToServerX(sid);
            }
        });
        alterbox.setCancelable(false);
        alterbox.create().show();
    }

    private void setBannerNotifications() {
        totalCIH=0;
        // Five UNION ALL rows each carry a sign in multipleValue: +1 for sales and receipts, -1
        // for returns, payments and expenses. Only records with CCStatus=0 count, meaning records
        // not yet stamped with a collection id. Receipts subtract their discount. The five array
        // entries bind the five ? placeholders in order.
        bannerSummaryCursor = db.rawQuery("SELECT 1 as _id,'Total Cash sales' as title,ifnull(SUM(VoucherAmount),0) TOTAMT,1 as multipleValue FROM SalesMaster WHERE (SalesMode='Cash' and RMode='Cash') and CompanyId=? And CCStatus=0 UNION ALL SELECT 1 as _id,'Total Cash Receipt' as title,ifnull(SUM(VoucherAmount-ifnull(Discount,0)),0) TOTAMT,1 as multipleValue FROM ReceiptMaster WHERE RMode='Cash' and CompanyId=? And CCStatus=0 UNION ALL SELECT 1 as _id,'Total Cash Return' as title,ifnull(SUM(VoucherAmount),0) TOTAMT,-1 as multipleValue FROM SalesReturnMaster WHERE ReturnMode='Cash' and CompanyId=? And CCStatus=0 UNION ALL SELECT 1 as _id,'Total Cash Payment' as title,ifnull(SUM(VoucherAmount),0) TOTAMT,-1 as multipleValue FROM PaymentMaster WHERE RMode='Cash' and CompanyId=? And CCStatus=0 UNION ALL SELECT 1 as _id,'Total Expenses' as title,ifnull(SUM(ExpenseAmount),0) TOTAMT,-1 as multipleValue FROM PettyExpenseMaster WHERE  CompanyId=? And CCStatus=0 ",new String[]{dbUtils.getCompanyId(),dbUtils.getCompanyId(),dbUtils.getCompanyId(),dbUtils.getCompanyId(),dbUtils.getCompanyId()});
        if (adapter == null) {
            adapter = new ItemCashReceivedRecycleAdapter(this, bannerSummaryCursor);
            adapter.setOnCashReceivedDetailsListner(this);
            worklist.setAdapter(adapter);
        } else {
            worklist.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(bannerSummaryCursor);
                    worklist.invalidate();
                }
            });
        }

        if(bannerSummaryCursor!=null) {
            for (int lp = 0; lp < bannerSummaryCursor.getCount(); lp++) {
                bannerSummaryCursor.moveToPosition(lp);
                // Adds the sign times the amount. For example, sales 1000, receipts 200, returns
                // 50, payments 100 and expenses 30 give 1000 + 200 - 50 - 100 - 30 = 1020.
                totalCIH=totalCIH+(bannerSummaryCursor.getInt(3)*bannerSummaryCursor.getDouble(2));

            }
        }

        tvTotalCIH.setText( String.format("%."+currencyNOD +"f", totalCIH));
        // Chains on to reload the denominations, which in turn calls updateTotal.
        currencyList();
    }


    /**
     * A SUM with no GROUP BY returns a single row even when the cart is empty. The getCount check
     * guards the read.
     */
    private void updateTotal() {
        currencyTotalAMT=0;
        curTotal= db.rawQuery("Select " +
                "SUM(ifnull(TotalAmount,0)) as TotalAmount " +
                " FROM CashCollectionDetailsCart ",new String[]{});

        if(curTotal!=null){
            if(curTotal.getCount()>0){
                curTotal.moveToPosition(0);
                currencyTotalAMT=curTotal.getDouble(0);
                tvTotalCurrency.setText(String.format("%." + currencyNOD + "f", currencyTotalAMT));
            }

            curTotal.close();
        }
    }

    @Override
    public void onClick(View v) {
        // Saving requires the confirmation checkbox. Every branch that does not save unchecks it,
        // so the user must confirm again.
        if(v==btnSave){
            if(chConfirmed.isChecked()){

                //SAVE DATA
                String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                // Reads from the cart side, so only entered denominations with a positive amount
                // come back. The indices used below are 1 ServerID, 2 CurrencyDName, 4
                // CurrencyDValue, 5 CurrencyCount and 6 TotalAmount.
                Cursor cdl= db.rawQuery("Select " +
                        "cdm._id," +
                        "cdm.ServerID," +
                        "cdm.CurrencyDName," +
                        "cdm.DisplayName," +
                        "cdm.CurrencyDValue," +
                        "ifnull(ccdc.CurrencyCount,0) as CurrencyCount," +
                        "ifnull(ccdc.TotalAmount,0) as TotalAmount " +
                        " FROM CashCollectionDetailsCart ccdc " +
                        " LEFT JOIN CurrencyDenominationMaster cdm ON ccdc.CurrencyDID=cdm.ServerID " +
                        " WHERE ccdc.TotalAmount>0 ",new String[]{});
                if(cdl!=null){
                    if(cdl.getCount()>0){

                        ContentValues cv = new ContentValues();
                        ContentValues cSales = new ContentValues();
                        ContentValues detailscontentvalues = new ContentValues();
                        //INSERT MASTER
                        cv.clear();
                        cv.put("UserID", dbUtils.getAppUser());
                        cv.put("TripID", dbUtils.getActiveTripId());
                        cv.put("CollectDate", strTime);
                        cv.put("TotalAmount", currencyTotalAMT);
                        cv.put("Remarks", "");
                        // DenomCount is the number of cart lines with a positive amount, for
                        // example 3 when three denominations were counted.
                        cv.put("DenomCount", cdl.getCount());
                        // Status 0 marks the master as not uploaded. This is the value
                        // doSendCashCollectionX selects on.
                        cv.put("Status",0);
                        cv.put("CreatedTime", strTime);
                        cv.put("UpdatedTime", strTime);
                        // The new row id links the detail rows through MID and stamps the source
                        // records.
                        long catMID = db.insert("CashCollectionMaster", null, cv);
                        //INSERT DENOM DETAILS
                        for (int z = 0; z < cdl.getCount(); z++) {
                            cdl.moveToPosition(z);
                            detailscontentvalues.clear();
                            detailscontentvalues.put("MID", catMID);
                            detailscontentvalues.put("CurrencyDID", cdl.getInt(1));
                            detailscontentvalues.put("CurrencyDName", cdl.getString(2));
                            detailscontentvalues.put("CurrencyDValue", cdl.getDouble(4));
                            detailscontentvalues.put("CurrencyCount", cdl.getInt(5));
                            detailscontentvalues.put("TotalAmount", cdl.getDouble(6));

                            db.insert("CashCollectionDetails", null, detailscontentvalues);
                        }

                        //UPDATE SALES/RECEIPT/RETURN/PAYMENT/EXPENSES
                        cSales.clear();
                        // CCStatus takes the master id. The WHERE clauses below repeat the summary
                        // query's filters, so exactly the records that were totaled get stamped
                        // and drop out of the next summary.
                        cSales.put("CCStatus", catMID);
                        db.update("SalesMaster", cSales, "(SalesMode='Cash' and RMode='Cash') and CompanyId=? and CCStatus=0", new String[]{dbUtils.getCompanyId()});
                        db.update("ReceiptMaster", cSales, "RMode='Cash' and CompanyId=? and CCStatus=0", new String[]{dbUtils.getCompanyId()});
                        db.update("SalesReturnMaster", cSales, "ReturnMode='Cash' and CompanyId=? and CCStatus=0", new String[]{dbUtils.getCompanyId()});
                        db.update("PaymentMaster", cSales, "RMode='Cash' and CompanyId=? and CCStatus=0", new String[]{dbUtils.getCompanyId()});
                        db.update("PettyExpenseMaster", cSales, "CompanyId=? and CCStatus=0", new String[]{dbUtils.getCompanyId()});
                        //CLEAR CART
                        db.delete("CashCollectionDetailsCart", null, null);

                        // Refreshing here shows the stamped records gone from the summary and an
                        // empty denomination list.
                        setBannerNotifications();
                        chConfirmed.setChecked(false);
                        // The sync setting chooses between offering an upload of the new master
                        // and just confirming with a toast.
                        if (dbUtils.isSyncAlert() == true) {
                            sendToServerRequest((int) catMID);
                        } else {
                            Utils.showToast("Cash Collection saved Successfully", 1);
                        }

                    }else{
                        Utils.showToast("No Entries Found", 1);
                        chConfirmed.setChecked(false);
                    }
                    cdl.close();
                }else{
                    Utils.showToast("No Entries Found", 1);
                    chConfirmed.setChecked(false);
                }
            }else{
                Utils.showToast("Please Confirme entry", 1);
                chConfirmed.setChecked(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_cash_collection_page);
        getSupportActionBar().setTitle("Cash Collection");
        // db and dbUtils must be set before any query. The summary itself loads in onResume, which
        // runs after onCreate.
        db = MRApplication.db;
        dbUtils=MRApplication.dbUtils;
        permissions= Utils.getApplicationFeatures();
        currencyNOD=dbUtils.getCurrencyDecimals();
        worklist = (RecyclerView) findViewById(R.id.recycler_view);
        tvTotalCIH=(TextView)findViewById(R.id.tvTotalCIH);
        DenominationList = (RecyclerView) findViewById(R.id.lstDenomList);
        tvTotalCurrency=(TextView)findViewById(R.id.tvTotalCurrency);
        chConfirmed=(CheckBox)findViewById(R.id.chConfirmed);
        btnSave=findViewById(R.id.btnSave);

        manager = new GridLayoutManager(this, 1);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        worklist.setLayoutManager(manager);

        manager2 = new GridLayoutManager(this, 1);
        manager2.setOrientation(GridLayoutManager.VERTICAL);
        DenominationList.setLayoutManager(manager2);

        //CLEAR CART
        db.delete("CashCollectionDetailsCart",null,null);
        btnSave.setOnClickListener(this);


    }

    /**
     * Clicking a summary row does nothing.
     */
    @Override
    public void onItemClick(CashCollectionDataHolder dh) {

    }

    @Override
    public void onItemQtyEnetered(CurrencyDenomDataHolder dh) {
        currencyListBackup();
    }

    @Override
    public void onRemoveItem(CurrencyDenomDataHolder dh) {
        currencyListBackup();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setBannerNotifications();
    }


    /**
     * Shows progress on the calling thread and runs the upload on executorService. The result is
     * handed back through mainHandler so the dialog is dismissed on the main thread.
     */
    public void sendCashCollectionToServerX(int sid) {
        showProgressDialog("Uploading......");
        executorService.submit(() -> {
            boolean result = doSendCashCollectionX(sid);
            mainHandler.post(() -> {
                onSendCashCollectionXPostExecute(result);
            });
        });
    }
}
