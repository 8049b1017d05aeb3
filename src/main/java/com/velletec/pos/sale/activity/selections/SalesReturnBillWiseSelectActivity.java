/*
 * Shows a party's bills from BillWiseDetails whose net BillBalance is negative, one row per
 * company and bill name, joined with cart amounts and selection flags from ReceiptBillCart and
 * filtered by the search text. A label shows the "SRAMT" amount minus the party's rounded
 * collection total from dbUtils. That label is recomputed on resume and on each adapter callback,
 * and entry changes also re-query the list. onDestroy clears the cart rows left unselected.
 */
package com.velletec.pos.sale.activity.selections;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.adapters.newmpos.selections.SRBillWiseListRecycleAdapter;

public class SalesReturnBillWiseSelectActivity extends BaseActivity implements SRBillWiseListRecycleAdapter.OnCartDetailsListner {
    private EditText etSearch;
    private Cursor listCursor = null;
    private RecyclerView lvItems;
    private int LID=0;
    /**
     * Amount from the "SRAMT" extra. The label shows amount minus
     * getReceiptCollectionRounded(LID), so 250 with 100 collected gives 150.
     */
    private double amount=0;
    private TextView tvAdvanceAmt;
    private int UPDATESTATUS=0;
    private boolean isupdateAmt=false;
    private int UPID=0;
    private SRBillWiseListRecycleAdapter adapter;


    /**
     * Called from the adapter callbacks. It re-runs the list query so the cart columns show the
     * entry just made.
     */
    private void FillDataBackup2()
    {
        double amt=amount-dbUtils.getReceiptCollectionRounded(LID);

        String whcl="",cond="";
        // The filter is fixed and tests the grouped net. A bill with rows of -300 and +100 nets to
        // -200 and is listed; one netting to 0 or more is not.
        whcl=" WHERE " +"BillBalance" + "<0.0";


        // Rows whose MID equals UPID are excluded only when editing (UPDATESTATUS 1) with a
        // positive UPID. The -1 default set in onCreate skips the exclusion.
        if(UPDATESTATUS==1 && UPID>0)
            cond=" and MID!="+UPID+" ";
        else
            cond=" ";


       // One row per company and bill name. Bills without a cart row still appear through the LEFT
       // JOIN, with CollectionAmt and selectStatus of 0.
       listCursor =db.rawQuery("Select * FROM (SELECT _id,CASE WHEN bwd.RefInVoucher='TALLY' THEN bwd.ServerODID ELSE 0 END ID,bwd.BName,DATE(bwd.BDate)," +
                "bwd.BillAmt,SUM(BillBalance) BillBalance,bwd.companyId,ifnull(rbc.CollectionAmt,0.0) CollectionAmt,ifnull(rbc.selectStatus,0.0) as selectStatus From BillWiseDetails bwd " +
                "LEFT JOIN ReceiptBillCart rbc on bwd.BName=rbc.BName and bwd.CompanyId=rbc.CompanyId " +
                "Where bwd.companyId=? and bwd.PartyId=? and bwd.BName like ? "+cond+" GROUP BY bwd.companyId,bwd.BName)"+whcl,
                new String[]{dbUtils.getCompanyId(), String.valueOf(LID), "%" + etSearch.getText().toString().trim() + "%"});

        if(adapter==null)
        {

            // The adapter gets the party, the remaining amount and the full amount. amt is passed
            // only here; later refreshes keep this adapter and change only its cursor.
            adapter = new SRBillWiseListRecycleAdapter(this, listCursor, LID,amt,amount);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        }
        else
        {
            final Cursor newCursor = listCursor;
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });
        }

    }

    private void FillListView2() {

        double amt=amount-dbUtils.getReceiptCollectionRounded(LID);

        String whcl="",cond="";
        whcl=" WHERE " +"BillBalance" + "<0.0";


        if(UPDATESTATUS==1 && UPID>0)
            cond=" and MID!="+UPID+" ";
        else
            cond=" ";


        listCursor =db.rawQuery("Select * FROM (SELECT _id,CASE WHEN bwd.RefInVoucher='TALLY' THEN bwd.ServerODID ELSE 0 END ID,bwd.BName,DATE(bwd.BDate)," +
                        "bwd.BillAmt,SUM(BillBalance) BillBalance,bwd.companyId,ifnull(rbc.CollectionAmt,0.0) CollectionAmt,ifnull(rbc.selectStatus,0.0) as selectStatus From BillWiseDetails bwd " +
                        "LEFT JOIN ReceiptBillCart rbc on bwd.BName=rbc.BName and bwd.CompanyId=rbc.CompanyId " +
                        "Where bwd.companyId=? and bwd.PartyId=? and bwd.BName like ? "+cond+" GROUP BY bwd.companyId,bwd.BName)"+whcl,
                new String[]{dbUtils.getCompanyId(), String.valueOf(LID), "%" + etSearch.getText().toString().trim() + "%"});

        if(adapter==null)
        {

            adapter = new SRBillWiseListRecycleAdapter(this, listCursor, LID,amt,amount);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        }
        else
        {
            // The final copy binds this query's cursor to the posted Runnable, so a later
            // reassignment of listCursor does not change which cursor it applies.
            final Cursor newCursor = listCursor;
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });
        }

    }

    private void updateTotal()
    {
        double amt=amount-dbUtils.getReceiptCollectionRounded(LID);
        tvAdvanceAmt.setText(String.format("%."+dbUtils.getCurrencyDecimals()+"f",  amt));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msalesreturn_billwise_select_act);

        db=MRApplication.db;
        dbUtils=MRApplication.dbUtils;

        LID=getIntent().getIntExtra("LID",0);
        amount=getIntent().getDoubleExtra("SRAMT",0.0);

        UPDATESTATUS=getIntent().getIntExtra("UPDATESTATUS",0);
        isupdateAmt=getIntent().getBooleanExtra("isUPDATEAMT",false);
        UPID=getIntent().getIntExtra("UPID",-1);


        etSearch=(EditText) findViewById(R.id.etSearch);
        lvItems=(RecyclerView) findViewById(R.id.recyclerView);
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        tvAdvanceAmt=(TextView) findViewById(R.id.tvAdvanceAmt);
        // Must run after the views are bound, since it creates the adapter and attaches it to
        // lvItems.
        FillListView2();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                FillListView2();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Deletes unselected cart rows so that only chosen bills stay in ReceiptBillCart. This
        // runs before the cursor is closed and super is called.
        db.execSQL("DELETE FROM ReceiptBillCart WHERE selectStatus=0");
        if(listCursor!=null && !listCursor.isClosed())
            listCursor.close();

        super.onDestroy();

    }

    @Override
    public void onItemQtyEnetered() {
        FillDataBackup2();
        updateTotal();
    }

    @Override
    public void onRemoveItem() {
        FillDataBackup2();
        updateTotal();
    }

    @Override
    public void onUpdateTotal() {
       updateTotal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTotal();
    }
}
