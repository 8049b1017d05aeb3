/*
 * Lists scheme offers for the current company's cart. Each row pairs a cart item whose converted
 * quantity reaches its scheme threshold with the discount item it earns, and shows that item's
 * available stock and whether a scheme entry is already in SchemeDetailsCart. Intent extras read
 * in onCreate choose the stock columns (REQUEST) and a saved document whose quantities are added
 * back into stock (MASTERID). onResume calls refreshListView, and the adapter's add/remove
 * callbacks call FillDataBackup. Both run the same query, create the adapter on first use and
 * afterwards post a cursor swap to the list.
 */
package com.velletec.pos.sale.activity.selections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.adapters.newmpos.selections.SchemeSelectionListRecycleAdapter;

public class SchemeSelectionActivity extends BaseActivity implements SchemeSelectionListRecycleAdapter.OnCartDetailsListner, View.OnClickListener {

    private View btnApply;
    private View btnCancel;
    /**
     * Cursor from the most recent query; each reload overwrites it, and the adapter is handed the
     * new one.
     */
    private Cursor cr;
    private EditText etSearch;
    private RecyclerView lvItems;
    /**
     * Stays null until the first query; this null check decides between creating the adapter and
     * swapping its cursor.
     */
    private SchemeSelectionListRecycleAdapter adapter = null;
    /**
     * Read from the LID extra and passed to the adapter constructor; later reloads keep the
     * adapter built with the first value.
     */
    private int LID = 0;
    private boolean isUpdate = false;
    /**
     * Saved document id from the MASTERID extra; above 0, its detail rows are joined in and their
     * quantities are counted back into stock.
     */
    private int masterId = 0;
    /**
     * Compared with "ORDER" to choose the order stock columns and SalesOrderDetails; any other
     * value keeps the sales columns.
     */
    private String Request = "SALES";


    private void FillDataBackup() {

        // Stays an empty join unless a saved document is being edited; the stock expressions below
        // reference sd only in that case.
        String joinStock = " ";
        // Available stock of the discount item is its closing quantity less the converted and free
        // quantities already in the cart for it, e.g. CLQty 50, cart ConvQty 5 and FConvQty 1 give
        // 44.
        String stock = "(ifnull(ims.CLQty,0)-ifnull(ic2.ConvQty,0)-ifnull(ic2.FConvQty,0))";
        String Astock = "(ims.ACLQty-ifnull(ic2.AConvQty,0)-ifnull(ic2.AFConvQty,0))";
        // When editing document masterId, its own lines for the discount item are added back
        // before the cart is subtracted: with sd ConvQty 4 the example becomes (50+4)-5-1 = 48.
        if (masterId > 0) {
            joinStock = " LEFT JOIN SalesDetails sd on im.ItemDiscount=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterId + " ";

            stock = "((ifnull(ims.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0))-ifnull(ic2.ConvQty,0)-ifnull(ic2.FConvQty,0)) ";
            Astock = "((ifnull(ims.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0))-ifnull(ic2.AConvQty,0)-ifnull(ic2.AFConvQty,0)) ";
        }

        // Orders replace every choice above, reading MLSTKQty/AMLSTKQty and SalesOrderDetails
        // instead of CLQty/ACLQty and SalesDetails.
        if (Request.equals("ORDER")) {
            if (masterId > 0) {
                joinStock = " LEFT JOIN SalesOrderDetails sd on im.ItemDiscount=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterId + " ";
                stock = "((ifnull(ims.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0))-ifnull(ic2.ConvQty,0)-ifnull(ic2.FConvQty,0)) ";
                Astock = "((ifnull(ims.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0))-ifnull(ic2.AConvQty,0)-ifnull(ic2.AFConvQty,0)) ";
            } else {
                stock = "(ifnull(ims.MLSTKQty,0)-ifnull(ic2.ConvQty,0)-ifnull(ic2.FConvQty,0))";
                Astock = "(ims.AMLSTKQty-ifnull(ic2.AConvQty,0)-ifnull(ic2.AFConvQty,0))";
            }
        }
        // Every row gets a constant _id of 0. The inner join on ItemDetailsCart keeps only cart
        // items whose ConvQty reaches SchemeQty. SchemeAppliedQty is cast to an integer, e.g.
        // ConvQty 25, SchemeQty 10 and ItemDiscQty 1 give 2. Selected is 1 when SchemeDetailsCart
        // has a row for the item, and Unit falls back to the scheme's ItemDiscUnit.
        String domainQuery = "Select 0 as _id," +
                "ic.itemID,ic.ConvQty,ic.FConvQty,ic.AConvQty,ic.AFConvQty,im3.FirstUnit,im3.SecondUnit," +
                "im.SchemeApplicable,im.ItemDiscount,im.SchemeQty,im.SchemeUnit,im.ItemDiscQty,im.ItemDiscUnit," +
                "CAST((ic.ConvQty/im.SchemeQty*im.ItemDiscQty) as INTEGER) SchemeAppliedQty," +
                "im2.ItemName," + stock + " as CLQTY," + Astock + " as ACLQTY," +
                "CASE WHEN ifnull(sdc.SchemeFor,0)>0 THEN 1 ELSE 0 END as Selected," +
                "im.ItemName as ForItem," +
                "ifnull(im3.Conversion,0) as Conversion,ifnull(im3.Denom,1) as Denom," +
                "ifnull(im3.MUNOD,3) as MUNOD,ifnull(im3.ALTUNOD,3) as ALTUNOD," +
                "ifnull(im3.UnitType,'Simple') as UnitType," +
                "ifnull(sdc.EQty,0) as EQty,ifnull(sdc.Qty,0) as Qty,ifnull(sdc.Unit,im.ItemDiscUnit) as Unit from ItemMaster im " +
                "JOIN ItemDetailsCart ic on im.companyId=ic.companyId and im.ID=ic.ItemID and ic.ConvQty>=im.SchemeQty " +
                "LEFT JOIN ItemMaster im2 on  im2.companyId=ic.companyId and im2.ID=im.ItemDiscount and ic.ConvQty>=im2.SchemeQty " +
                "LEFT JOIN ItemMasterStock ims on im.companyId=ims.companyId and im.ItemDiscount=ims.ItemID " +
                "LEFT JOIN ItemDetailsCart ic2 on ims.companyId=ic2.companyId and ims.ItemID=ic2.ItemID " +
                "LEFT JOIN SchemeDetailsCart as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.SchemeFor " +
                "LEFT JOIN ItemMaster im3 on im.companyId=im3.companyId and im.ItemDiscount=im3.ID " +
                joinStock +
                "WHERE im.SchemeApplicable='Yes' and im.companyId=?";


        // The company id is bound as a parameter, while masterId is concatenated into the join
        // text.
        cr = db.rawQuery(domainQuery, new String[]{dbUtils.getCompanyId()});
        // The first load creates the adapter, registers this activity for its add/remove callbacks
        // and attaches it; later loads reuse it.
        if (adapter == null) {
            adapter = new SchemeSelectionListRecycleAdapter(this, cr, LID);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            // Each runnable hands over the cursor queried by its own reload, so every cursor
            // passes through changeCursor in turn.
            final Cursor newCursor = cr;
            // The swap runs on a later pass of the main thread's message queue instead of inside
            // the current call.
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });
        }

    }

    /**
     * Runs the same query as FillDataBackup and updates the adapter the same way; onResume uses
     * this method, while the adapter callbacks use the other.
     */
    private void refreshListView() {

        String joinStock = " ";
        String stock = "(ifnull(ims.CLQty,0)-ifnull(ic2.ConvQty,0)-ifnull(ic2.FConvQty,0))";
        String Astock = "(ims.ACLQty-ifnull(ic2.AConvQty,0)-ifnull(ic2.AFConvQty,0))";
        if (masterId > 0) {
            joinStock = " LEFT JOIN SalesDetails sd on im.ItemDiscount=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterId + " ";

            stock = "((ifnull(ims.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0))-ifnull(ic2.ConvQty,0)-ifnull(ic2.FConvQty,0)) ";
            Astock = "((ifnull(ims.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0))-ifnull(ic2.AConvQty,0)-ifnull(ic2.AFConvQty,0)) ";
        }

        if (Request.equals("ORDER")) {
            if (masterId > 0) {
                joinStock = " LEFT JOIN SalesOrderDetails sd on im.ItemDiscount=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterId + " ";
                stock = "((ifnull(ims.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0))-ifnull(ic2.ConvQty,0)-ifnull(ic2.FConvQty,0)) ";
                Astock = "((ifnull(ims.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0))-ifnull(ic2.AConvQty,0)-ifnull(ic2.AFConvQty,0)) ";
            } else {
                stock = "(ifnull(ims.MLSTKQty,0)-ifnull(ic2.ConvQty,0)-ifnull(ic2.FConvQty,0))";
                Astock = "(ims.AMLSTKQty-ifnull(ic2.AConvQty,0)-ifnull(ic2.AFConvQty,0))";
            }
        }
        // Same columns and joins as in FillDataBackup, so the adapter reads one row layout
        // whichever method loaded it.
        String domainQuery = "Select 0 as _id," +
                "ic.itemID,ic.ConvQty,ic.FConvQty,ic.AConvQty,ic.AFConvQty,im3.FirstUnit,im3.SecondUnit," +
                "im.SchemeApplicable,im.ItemDiscount,im.SchemeQty,im.SchemeUnit,im.ItemDiscQty,im.ItemDiscUnit," +
                "CAST((ic.ConvQty/im.SchemeQty*im.ItemDiscQty) as INTEGER) SchemeAppliedQty," +
                "im2.ItemName," + stock + " as CLQTY," + Astock + " as ACLQTY," +
                "CASE WHEN ifnull(sdc.SchemeFor,0)>0 THEN 1 ELSE 0 END as Selected," +
                "im.ItemName as ForItem," +
                "ifnull(im3.Conversion,0) as Conversion,ifnull(im3.Denom,1) as Denom," +
                "ifnull(im3.MUNOD,3) as MUNOD,ifnull(im3.ALTUNOD,3) as ALTUNOD," +
                "ifnull(im3.UnitType,'Simple') as UnitType," +
                "ifnull(sdc.EQty,0) as EQty,ifnull(sdc.Qty,0) as Qty,ifnull(sdc.Unit,im.ItemDiscUnit) as Unit from ItemMaster im " +
                "JOIN ItemDetailsCart ic on im.companyId=ic.companyId and im.ID=ic.ItemID and ic.ConvQty>=im.SchemeQty " +
                "LEFT JOIN ItemMaster im2 on  im2.companyId=ic.companyId and im2.ID=im.ItemDiscount and ic.ConvQty>=im2.SchemeQty " +
                "LEFT JOIN ItemMasterStock ims on im.companyId=ims.companyId and im.ItemDiscount=ims.ItemID " +
                "LEFT JOIN ItemDetailsCart ic2 on ims.companyId=ic2.companyId and ims.ItemID=ic2.ItemID " +
                "LEFT JOIN SchemeDetailsCart sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.SchemeFor " +
                "LEFT JOIN ItemMaster im3 on im.companyId=im3.companyId and im.ItemDiscount=im3.ID " +
                joinStock +
                "WHERE im.SchemeApplicable='Yes' and im.companyId=?";


        cr = db.rawQuery(domainQuery, new String[]{dbUtils.getCompanyId()});
        if (adapter == null) {
            adapter = new SchemeSelectionListRecycleAdapter(this, cr, LID);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            final Cursor newCursor = cr;
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });
        }
    }

    @Override
    public void onAddSelectionEnetered() {
        // Reloads after the adapter reports an added scheme, so Selected and the stock columns
        // reflect the cart change.
        FillDataBackup();
    }

    @Override
    public void onClick(View v) {
        // The cancel button is the only view given this listener; finish closes the screen without
        // setting a result.
        if (v == btnCancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list_scheme);
        // db and dbUtils come from the application object and must be set before onResume runs the
        // first query.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        LID = getIntent().getIntExtra("LID", 0);
        // REQUEST replaces the "SALES" default; the query compares it with "ORDER".
        Request = getIntent().getStringExtra("REQUEST");
        // ISUPDATE defaults to true when the extra is absent.
        isUpdate = getIntent().getBooleanExtra("ISUPDATE", true);
        masterId = getIntent().getIntExtra("MASTERID", 0);
        etSearch = (EditText) findViewById(R.id.searchedittext);
        btnCancel = findViewById(R.id.btnCancel);
        btnApply = findViewById(R.id.btnApply);
        lvItems = (RecyclerView) findViewById(R.id.listview);
        // The RecyclerView gets its layout manager here, before onResume attaches the adapter.
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onRemoveSelection() {
        // Reloads after a scheme is removed, the same as after an add.
        FillDataBackup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requeries on every resume, so cart changes made while another screen was open show up
        // here.
        refreshListView();
    }
}
