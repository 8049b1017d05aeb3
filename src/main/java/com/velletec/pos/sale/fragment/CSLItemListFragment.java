/*
 * Shows the cart lines saved for one party in the current company and lets the user remove them.
 * The party id comes in through newInstance as the "LID" argument and is read in onCreate.
 * onCreateView builds the RecyclerView and runs refreshList. That method queries ItemDetailsCart
 * joined with item and stock data, then either creates the adapter or swaps in the new cursor.
 * When a line is removed, the adapter calls onRemoved, which deletes the cart rows and runs
 * refreshList again.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleDisplatAdapter;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class CSLItemListFragment extends BaseFragment implements SalesItemListRecycleDisplatAdapter.OnItemDetailsListner {



    /**
     * Party id used to filter and delete cart rows; stays 0 if the fragment was built without
     * arguments.
     */
    private int LID;
    private SQLiteDatabase db;
    private AppDataStore dbUtils;
    /**
     * Most recent query result; it is replaced on every refresh and closed in onDestroyView.
     */
    private Cursor cursor;
    private RecyclerView lvItems;
    private SalesItemListRecycleDisplatAdapter adapter;

    private View lblDiscField;

    private UserMenuSettings userMenuSettings;

    public static CSLItemListFragment newInstance(int lid) {
        CSLItemListFragment fragment = new CSLItemListFragment();
        Bundle args = new Bundle();
        args.putInt("LID", lid);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs db, dbUtils and lvItems to be set, so it can only run after onCreate and after
     * onCreateView has found the list view.
     */
    private void refreshList() {

        // Items below their minimum rate are sorted to the top through minRateBlock
        cursor = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID," +
                        "im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS," +
                        "KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate," +
                        "ifnull(ic.Unit,'') Unit,ifnull(Rate,0) Rate," +
                        "ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty," +
                        "ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType," +
                        "ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT," +
                        "ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty," +
                        "ifnull(DiscAmt,0) DiscAmt," +
                        "ifnull(ic.STKNegPermission,'No') as STKNegPermission," +
                        "0 as noSTKStatus," +
                        "ifnull(im.LocalLed,0) as minRate," +
                        "CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN " +
                        "ic.ItemID ELSE 0 END as minRateBlock ," +
                        "im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit," +
                        "im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
                        "ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,0) as ConvQty," +
                        "ifnull(ic.FConvQty,0) as FConvQty," +
                        "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty," +
                        "ifnull(ic.RateUnit,'') as RateUnit," +
                        "ifnull(ism.ACLQty,0) as ACLQty1" +
                        " FROM ItemDetailsCart ic LEFT JOIN ItemMaster im " +
                        " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId" +
                        " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
                        " and ic.CompanyId=ism.CompanyId" +

                        " WHERE  ic.PartyID=? AND ic.CompanyID=?" +
                        " Order by minRateBlock desc,im.ItemName", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        // The Runnable runs later on the view's queue, while the cursor field may be reassigned by
        // another refresh before then. This final copy pins the cursor from this query.
        final Cursor newCursor = cursor;



        // On the first call the adapter is built in "SALES" mode and this fragment becomes its
        // item listener. Later calls keep the same adapter and only post a cursor swap.
        if (adapter == null) {
            adapter = new SalesItemListRecycleDisplatAdapter(getActivity(), cursor,"SALES");
            adapter.setOnItemDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to party 0 when the "LID" key is absent.
            LID = getArguments().getInt("LID", 0);
        }
        // Database handles come from application-wide statics; refreshList uses them, so they must
        // be set here before onCreateView runs.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        userMenuSettings = Utils.getUserSettings();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_csl_item_list, container, false);
        lvItems = (RecyclerView) view.findViewById(R.id.listView);
        lvItems.setLayoutManager(new LinearLayoutManager(getActivity()));

        // When the user setting HDSC equals 1, the discount column header is hidden. Any other
        // value leaves it as laid out.
        if (userMenuSettings.HDSC == 1) {
            lblDiscField = view.findViewById(R.id.HeadDiscField);
            lblDiscField.setVisibility(View.GONE);
        }

        // Called only after the layout manager is attached, so the first adapter has a list to
        // render into.
        refreshList();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Only the last cursor assigned is closed here; the check avoids closing it twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroyView();
    }



    /**
     * Clicks on a cart line are accepted but do nothing.
     */
    @Override
    public void onItemClick(SItemListDataHolder holder) {

    }

    @Override
    public void onRemoved(SItemListDataHolder holder) {

        // This deletes the cart rows for this party and item in this company. The requery below
        // then drops the line from the list.
        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemID=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(holder.ItemId)});

        refreshList();
    }
}
