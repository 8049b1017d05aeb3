/*
 * Shows a party's bills from BillWiseDetails, one row per company and bill name carrying the net
 * BillBalance, joined with any amount and selection flag held for that bill in ReceiptBillCart.
 * The search box narrows the list by bill name. The adapter reports entry changes through the
 * OnCartDetailsListner callbacks, which re-query the list and refresh a label holding the receipt
 * amount minus the party's rounded collection total. onDestroy deletes unselected cart rows. db
 * and dbUtils are inherited from BaseActivity and are set in onCreate before any query.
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
import com.velletec.pos.sale.adapters.newmpos.selections.ReceiptBillWiseListRecycleAdapter;

public class ReceiptBillWiseSelectActivity extends BaseActivity implements ReceiptBillWiseListRecycleAdapter.OnCartDetailsListner {
    private EditText etSearch;
    private Cursor listCursor = null;
    private RecyclerView lvItems;
    private int LID=0;
    private double amount=0;
    private TextView tvAdvanceAmt;
    /**
     * 1 marks an update of an existing entry. Together with a UPID above 0, it excludes bill rows
     * whose MID equals UPID. UPID defaults to -1 when the extra is absent, and the exclusion is
     * then skipped.
     */
    private int UPDATESTATUS=0;
    private boolean isupdateAmt=false;
    private int UPID=0;
    private ReceiptBillWiseListRecycleAdapter adapter;


    /**
     * Runs the same query as FillListView2. The adapter callbacks call it after an entry changes,
     * so the joined CollectionAmt and selectStatus columns show the cart's current values.
     */
    private void FillDataBackup2()
    {
        // Remaining amount: a RECAMT of 1000 with 400 already collected gives 600. It reaches the
        // adapter only when the adapter is first built.
        double amt=amount-dbUtils.getReceiptCollectionRounded(LID);

        String whcl="",cond="";
        // With this setting on, any bill whose net balance is nonzero is listed; otherwise only
        // bills with a negative net. The test sits on the outer select, so it checks the grouped
        // SUM: rows of -500 and +500 for one bill net to 0, and that bill drops out.
        if(dbUtils.isCrDrRefInReceipt()) {
            whcl=" WHERE " +"BillBalance" + "!=0.0";
        }
        else {
            whcl=" WHERE " +"BillBalance" + "<0.0";
        }


        if(UPDATESTATUS==1 && UPID>0)
            cond=" and MID!="+UPID+" ";
        else
            cond=" ";


       // GROUP BY turns each company and bill name into one row. The LEFT JOIN keeps bills that
       // have no cart row, and their CollectionAmt and selectStatus then default to 0. The trimmed
       // search text is wrapped in %, so it matches anywhere in BName, and an empty box matches
       // every bill.
       listCursor =db.rawQuery("Select * FROM (SELECT _id,CASE WHEN bwd.RefInVoucher='TALLY' THEN bwd.ServerODID ELSE 0 END ID,bwd.BName,DATE(bwd.BDate)," +
                "bwd.BillAmt,SUM(BillBalance) BillBalance,bwd.companyId,ifnull(rbc.CollectionAmt,0.0) CollectionAmt,ifnull(rbc.selectStatus,0.0) as selectStatus From BillWiseDetails bwd " +
                "LEFT JOIN ReceiptBillCart rbc on bwd.BName=rbc.BName and bwd.CompanyId=rbc.CompanyId " +
                "Where bwd.companyId=? and bwd.PartyId=? and bwd.BName like ? "+cond+" GROUP BY bwd.companyId,bwd.BName)"+whcl,
                new String[]{dbUtils.getCompanyId(), String.valueOf(LID), "%" + etSearch.getText().toString().trim() + "%"});

        if(adapter==null)
        {

            adapter = new ReceiptBillWiseListRecycleAdapter(this, listCursor, LID,amt,amount,UPDATESTATUS,UPID);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        }
        else
        {
            // Copying into a final local lets the posted Runnable apply this query's cursor even
            // if a later call reassigns listCursor before it runs.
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
        if(dbUtils.isCrDrRefInReceipt()) {
            whcl=" WHERE " +"BillBalance" + "!=0.0";
        }
        else {
            whcl=" WHERE " +"BillBalance" + "<0.0";
        }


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

            adapter = new ReceiptBillWiseListRecycleAdapter(this, listCursor, LID,amt,amount,UPDATESTATUS,UPID);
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

    private void updateTotal()
    {
        double amt=amount-dbUtils.getReceiptCollectionRounded(LID);
        tvAdvanceAmt.setText(String.format("%."+dbUtils.getCurrencyDecimals()+"f",  amt));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreceipt_billwise_select_act);

        db=MRApplication.db;
        dbUtils=MRApplication.dbUtils;

        LID=getIntent().getIntExtra("LID",0);
        amount=getIntent().getDoubleExtra("RECAMT",0.0);

        UPDATESTATUS=getIntent().getIntExtra("UPDATESTATUS",0);
        isupdateAmt=getIntent().getBooleanExtra("isUPDATEAMT",false);
        UPID=getIntent().getIntExtra("UPID",-1);


        etSearch=(EditText) findViewById(R.id.etSearch);
        lvItems=(RecyclerView) findViewById(R.id.recyclerView);
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        tvAdvanceAmt=(TextView) findViewById(R.id.tvAdvanceAmt);
        // The first fill creates the adapter, so it must follow the binding of etSearch and
        // lvItems above.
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
        // Removing rows with selectStatus 0 leaves only the selected bills' rows in
        // ReceiptBillCart. This runs before the cursor is closed.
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
       // Only the label changes here; the list is not re-queried.
       updateTotal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTotal();
    }
}
