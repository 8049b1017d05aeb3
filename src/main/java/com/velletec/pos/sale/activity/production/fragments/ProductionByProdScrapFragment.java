/*
 * Lists the ProductionBOMCart rows whose BOMItemType is something other than 'Component', and
 * shows the sum of their TotalAMT in an amount label. onCreate takes the shared database and the
 * currency decimal count from MRApplication. onCreateView binds the list and the label. Every
 * onResume runs refreshBOMDetails, which queries the cart, hands the cursor to the adapter and
 * recomputes the total. The list cursor is kept in a field until onDestroy closes it.
 */
package com.velletec.pos.sale.activity.production.fragments;

import app.data.AppDataStore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.main.PageViewModel;
import com.velletec.pos.sale.adapters.newmpos.ProductionBOMItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import java.util.Calendar;

public class ProductionByProdScrapFragment extends Fragment {

    private PageViewModel pageViewModel;
    /**
     * Bundle key that newInstance writes the tab index under and onCreate reads back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private TextView tvByProductAmt;
    private RecyclerView lvItems;
    private SQLiteDatabase db;
    private Cursor bomCursor;
    private UserMenuSettings userSettings;
    private ApplicationPermissions permission;
    private AppDataStore dbUtils;
    private ProductionBOMItemListRecycleAdapter adapter;
    private Calendar calendar;

    /**
     * Decimal places for amounts, 2 until onCreate loads the configured value; with 3, a sum of
     * 12.5 is shown as "12.500".
     */
    private int currencyNOD = 2;
    private int index;
    public static ProductionByProdScrapFragment newInstance(int index) {
        ProductionByProdScrapFragment fragment = new ProductionByProdScrapFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The first call builds the adapter in "BYPROSCRAP" mode and attaches it. Later calls post
     * changeCursor to the RecyclerView, so the swap runs from the UI thread's message queue.
     * lvItems must already exist, and calling this from onResume, after onCreateView, ensures
     * that.
     */
    private void refreshBOMDetails()
    {
        // In SQLite a NULL BOMItemType makes this NOT test NULL, so such rows are left out here
        // and also from the component query.
        String sql="SELECT * FROM ProductionBOMCart WHERE NOT BOMItemType='Component'";
       bomCursor= db.rawQuery(sql,null);
        if(adapter==null)
        {
            adapter = new ProductionBOMItemListRecycleAdapter(getActivity(), bomCursor,"BYPROSCRAP");
            lvItems.setAdapter(adapter);
        }
        else
        {
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(bomCursor);
                    lvItems.invalidate();
                }
            });
        }

        // The total comes from its own SUM query rather than from bomCursor, so it is current at
        // once even though the cursor swap above is deferred.
        updateTotalField();

    }



    /**
     * SUM over no rows yields one row holding NULL, which getDouble reads as 0. An empty cart
     * therefore shows "0.00" with two decimals.
     */
    private void updateTotalField() {
        tvByProductAmt.setText(String.format("%."+currencyNOD+"f",0.0));
        Cursor cursor=db.rawQuery("SELECT SUM(TotalAMT) FROM ProductionBOMCart WHERE NOT BOMItemType='Component'",null);
        if(cursor!=null)
        {
            if(cursor.getCount()>0)
            {
                cursor.moveToPosition(0);
                tvByProductAmt.setText(String.format("%."+currencyNOD+"f",cursor.getDouble(0)));
            }
            cursor.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db=MRApplication.db;
        dbUtils=MRApplication.dbUtils;

        permission=Utils.getApplicationFeatures();
        userSettings= Utils.getUserSettings();

        currencyNOD=dbUtils.getCurrencyDecimals();
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // Index 2 applies only when no arguments bundle was set, that is, when the fragment was
        // not made through newInstance.
        index = 2;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);

        calendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mpos_production_byproory_scrap_frag, container, false);
        lvItems=(RecyclerView) root.findViewById(R.id.recyclerView1);
        tvByProductAmt=(TextView) root.findViewById(R.id.tvAmount);

        lvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        // When the view is rebuilt but the fragment instance lives on, the existing adapter is
        // reattached here; otherwise onResume creates it.
        if(adapter!=null)
        {
            lvItems.setAdapter(adapter);
        }




        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBOMDetails();
    }

    @Override
    public void onDestroy() {
        if(bomCursor!=null && !bomCursor.isClosed())
        {
            bomCursor.close();
        }
        super.onDestroy();
    }
}
