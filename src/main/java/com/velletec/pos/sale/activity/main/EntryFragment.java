/*
 * Builds the entry tab as a two-column grid of menu tiles, each opening a transaction screen.
 * onCreate loads the application feature permissions and the user's menu settings. onCreateView
 * turns them into the menus list through setMenus before attaching WorkTogetherAdapter, which
 * reads that list. When visits are enabled, a single visit tile replaces the transaction tiles;
 * the other-entry and other-visit tiles depend only on user settings. Tapping a tile checks for an
 * open trip where required, then starts the tile's activity with its transaction code in the FROM
 * extra.
 */
package com.velletec.pos.sale.activity.main;

import app.data.AppDataStore;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.LedgerListActivity;
import com.velletec.pos.sale.activity.OtherEntryActivity;
import com.velletec.pos.sale.activity.OtherVisitActivity;
import com.velletec.pos.sale.activity.SalesActivity;
import com.velletec.pos.sale.activity.SelectPartyActivity2;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.MenuDataHolder;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class EntryFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the page index.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private PageViewModel pageViewModel;
    /**
     * Page index taken from the arguments, or 1 when no arguments were supplied.
     */
    private int index;

    private ApplicationPermissions permission;
    private UserMenuSettings userSettings;
    /**
     * Tiles shown by the grid, rebuilt by setMenus; the adapter reads this same list rather than a
     * copy.
     */
    private ArrayList<MenuDataHolder> menus = null;
    private AppDataStore dbUtils;

    public static EntryFragment newInstance(int index) {
        EntryFragment fragment = new EntryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Clears and refills menus, so a repeated call after the view is re-created does not duplicate
     * tiles. A tile needs both the feature flag and the user flag at 1. isVisit and isTrip become
     * "Yes" for any nonzero flag; inside the first branch VISIT is 0, so those tiles always get
     * isVisit "No".
     */
    private void setMenus(){
        menus.clear();
        String isTrip,isVisit;
        isVisit=permission.VISIT==0 ? "No" : "Yes";
        isTrip=permission.trip==0 ? "No" : "Yes";
        if(permission.VISIT==0) {

            if (permission.salesOrder==1 && userSettings.SO==1)
                menus.add(new MenuDataHolder(R.string.title_enter_sale_order, R.drawable.ic_sale_order,SelectPartyActivity2.class,"ORDER",isVisit,isTrip));
            // Cash sales goes straight to SalesActivity without a party screen, needs the extra
            // CSL setting, and uses the four-argument constructor with no visit or trip flags.
            if (permission.sales==1 && userSettings.S==1 && userSettings.CSL==1)
                menus.add(new MenuDataHolder(R.string.title_enter_cash___sales, R.drawable.ic_sales,SalesActivity.class,"CASHSALES"));
            if (permission.sales==1 && userSettings.S==1)
                menus.add(new MenuDataHolder(R.string.title_enter_sales, R.drawable.ic_sales,SelectPartyActivity2.class,"SALES",isVisit,isTrip));
            if (permission.receipt==1 && userSettings.R==1)
                menus.add(new MenuDataHolder(R.string.title_enter_receipt, R.drawable.ic_rec,SelectPartyActivity2.class,"RECEIPT",isVisit,isTrip));
            if (permission.salesReturn==1 && userSettings.SR==1)
                menus.add(new MenuDataHolder(R.string.title_sales_return_entry , R.drawable.ic_sales_return,SelectPartyActivity2.class,"SALESRETURN",isVisit,isTrip));
            if (permission.payment==1 && userSettings.P==1)
                menus.add(new MenuDataHolder(R.string.title_enter_payment, R.drawable.ic_payment,SelectPartyActivity2.class,"PAYMENT",isVisit,isTrip));
        }else{
            // Visit mode offers one visit tile leading to the ledger list instead of every
            // transaction tile.
            menus.add(new MenuDataHolder(R.string.title_enter_visit, R.drawable.ic_visit,LedgerListActivity.class,"VISIT"));
        }

        // The other-entry tile never asks for a trip; the other-visits tile asks for one only when
        // the trip feature is on.
        if(userSettings.OTHM==1) menus.add(new MenuDataHolder(R.string.title_other___12_letters, R.drawable.ic_other,OtherEntryActivity.class,"OTHER","No","No"));
        if(userSettings.OV==1) menus.add(new MenuDataHolder(R.string.title_other___visits, R.drawable.ic_other,OtherVisitActivity.class,"OTHERVISIT","No",isTrip));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUtils = MRApplication.dbUtils;
        permission= Utils.getApplicationFeatures();
        userSettings= Utils.getUserSettings();
        menus = new ArrayList<>();

        // The view model is scoped to this fragment and only receives the page index.
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);
        calendar=Calendar.getInstance();
    }
    private Calendar calendar;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_entry, container, false);
        // The list is filled before the adapter is attached, so the first getItemCount already
        // sees every tile.
        setMenus();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        RecyclerView rvworktogether = root.findViewById(R.id.rvworktogether);
        rvworktogether.setLayoutManager(gridLayoutManager);
        WorkTogetherAdapter adapter = new WorkTogetherAdapter();
        rvworktogether.setAdapter(adapter);
        return root;
    }

    /**
     * Binds tiles by position straight from the fragment's menus list, so its count and contents
     * follow that list.
     */
    class WorkTogetherAdapter extends RecyclerView.Adapter<WorkTogetherAdapter.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_work_together, viewGroup, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            myViewHolder.menuDetails=menus.get(i);
            myViewHolder.tv.setText(menus.get(i).titleId);
            myViewHolder.tv.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(menus.get(i).drawableId), null, null);
            // Context.getColor(int) exists from API 23; older releases read the colour through
            // Resources.
            if (Build.VERSION.SDK_INT >= 23)
                myViewHolder.tv.setTextColor(getActivity().getColor(menus.get(i).menuTextColor));
            else
                myViewHolder.tv.setTextColor(getActivity().getResources().getColor(menus.get(i).menuTextColor));

            // Index 1 is the top drawable set above; it is set again in wrapped form and tinted
            // with the tile's iconTinColor through DrawableCompat, which also works on older API
            // levels.
            myViewHolder.tv.setCompoundDrawablesWithIntrinsicBounds(null, DrawableCompat.wrap(myViewHolder.tv.getCompoundDrawables()[1]), null, null);
            DrawableCompat.setTint(DrawableCompat.wrap(myViewHolder.tv.getCompoundDrawables()[1]), ContextCompat.getColor(getActivity(), myViewHolder.menuDetails.iconTinColor));
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }
        /**
         * menuDetails is replaced on every bind, so the listener set once in the constructor acts
         * on the tile currently shown.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            MenuDataHolder menuDetails;
            TextView tv;
            ImageView ivLogo;
            View vwMenu;
            ImageView ivRightArrow;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tvface);
                ivLogo = itemView.findViewById(R.id.ivLogo);
                vwMenu = itemView.findViewById(R.id.vwMenu);
                ivRightArrow = itemView.findViewById(R.id.ivRightArrow);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores a tap that arrives before the holder was first bound.
                        if (menuDetails == null)
                            return;
                        if (menuDetails.activityClass != null) {
                            //check trip
                            if (menuDetails.isTrip.equals("Yes")) {
                                // Tiles flagged isTrip "Yes" need a trip id above zero; otherwise
                                // a toast asks to start a trip and nothing opens.
                                if (dbUtils.getTripId() <= 0) {
                                    Utils.showToast("Please start trip",Toast.LENGTH_LONG);
                                    return;
                                }
                            }
                            Intent intent = new Intent(getActivity(), menuDetails.activityClass);
                            intent.putExtra("FROM", menuDetails.transString);
                            // Cash sales reuses the sales screen: FROM is overwritten to SALES,
                            // and LID 0 with an empty LNAME is passed.
                            if(menuDetails.transString.equals("CASHSALES")){
                                intent.putExtra("FROM", "SALES");
                                intent.putExtra("LID", 0);
                                intent.putExtra("LNAME", "");
                            }
                            if (menuDetails.transString.equals("VISIT")) {
                                // A visit tile opens only when permission.VISIT is exactly 1, and
                                // the host activity is then finished, so going back does not
                                // return to this menu.
                                if (permission.VISIT == 1) {
                                    if (permission.trip == 1) {
                                        startActivity(intent);
                                        getActivity().finish();
                                    } else {
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            } else {
                                startActivity(intent);
                                // Other-visits also finishes the host activity; every other tile
                                // leaves it on the back stack.
                                if (menuDetails.transString.equals("OTHERVISIT")) {
                                    getActivity().finish();
                                }
                            }
                        }
                    }
                });
            }

        }

    }

}
