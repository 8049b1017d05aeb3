/*
 * Lists the ProductionBOMCart rows whose BOMItemType equals 'Component', and shows the sum of
 * their TotalAMT as the total component cost. onCreate sets up the shared database, the currency
 * decimals and the tab index. onCreateView binds the views. Each onResume calls refreshBOMDetails
 * to re-query the cart, pass the cursor to the adapter and recompute the total. onDestroy closes
 * the cursor still held in bomCursor.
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

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.main.PageViewModel;
import com.velletec.pos.sale.adapters.newmpos.ProductionBOMItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.fragment.BaseFragment;
import com.velletec.pos.sale.helper.Utils;

import java.util.Calendar;

public class ProductionComponentFragment extends BaseFragment {

    private PageViewModel pageViewModel;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private TextView tvTotalComponentCost;
    private RecyclerView lvItems;
    private SQLiteDatabase db;
    /**
     * Latest list cursor; it is reassigned on each refresh and closed in onDestroy.
     */
    private Cursor bomCursor;
    private UserMenuSettings userSettings;
    private ApplicationPermissions permission;
    private AppDataStore dbUtils;
    private ProductionBOMItemListRecycleAdapter adapter;
    private Calendar calendar;

    /**
     * Decimal places for cost figures. With 2, a sum of 7.125 prints as "7.13", because %f rounds
     * half-up.
     */
    private int currencyNOD = 2;
    private int index;
    public static ProductionComponentFragment newInstance(int index) {
        ProductionComponentFragment fragment = new ProductionComponentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Re-reads the component rows every time it runs. The first run creates the adapter in
     * "COMPONENT" mode. Later runs post the cursor swap through lvItems' message queue, so it
     * happens on the UI thread, while the total is refreshed straight away.
     */
    private void refreshBOMDetails()
    {
        String sql="SELECT * FROM ProductionBOMCart WHERE BOMItemType='Component'";
       bomCursor= db.rawQuery(sql,null);
        if(adapter==null)
        {
            adapter = new ProductionBOMItemListRecycleAdapter(getActivity(), bomCursor,"COMPONENT");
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

        updateTotalField();

    }



    private void updateTotalField() {
        // The label is reset to zero first, so it never keeps an old figure if the SUM query
        // returns no row.
        tvTotalComponentCost.setText(String.format("%."+currencyNOD+"f",0.0));
        Cursor cursor=db.rawQuery("SELECT SUM(TotalAMT) FROM ProductionBOMCart WHERE BOMItemType='Component'",null);
        if(cursor!=null)
        {
            if(cursor.getCount()>0)
            {
                cursor.moveToPosition(0);
                tvTotalComponentCost.setText(String.format("%."+currencyNOD+"f",cursor.getDouble(0)));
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
        // Fallback index 1, used when the fragment was created without an arguments bundle.
        index = 1;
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
        View root = inflater.inflate(R.layout.mpos_production_component_frag, container, false);
        lvItems=(RecyclerView) root.findViewById(R.id.recyclerView1);
        tvTotalComponentCost=(TextView) root.findViewById(R.id.tvTotalComponentCost);

        lvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Reattaching covers a rebuilt view whose fragment kept its adapter from an earlier
        // refresh.
        if(adapter!=null)
        {
            lvItems.setAdapter(adapter);
        }




        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up component rows that changed while this screen was not
        // in the foreground.
        refreshBOMDetails();
    }

    @Override
    public void onDestroy() {
        // The isClosed check skips a cursor that is already closed.
        if(bomCursor!=null && !bomCursor.isClosed())
        {
            bomCursor.close();
        }
        super.onDestroy();
    }
}
