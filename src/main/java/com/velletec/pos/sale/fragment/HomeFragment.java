/*
 * Shows a home screen with two five-column grids of menu tiles, one for data-entry screens and one
 * for report screens, each tile opening another activity when tapped. onCreate loads the
 * permission and user-setting objects and creates the two empty lists. onCreateView fills both
 * lists through setMenus and attaches one adapter per list, and each adapter reads its list live.
 * onResume then places a banner fragment in a child container. A tap builds an Intent whose "FROM"
 * extra carries the tile's transaction string, unless the visit check stops it first.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.LedgerListActivity;
import com.velletec.pos.sale.activity.OtherEntryActivity;
import com.velletec.pos.sale.activity.SalesActivity;
import com.velletec.pos.sale.activity.SelectPartyActivity2;
import com.velletec.pos.sale.activity.TransactionReportActivity;
import com.velletec.pos.sale.activity.UserRouteMapActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.MenuDataHolder;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;

/**
 * Hosts both tile grids and keeps the shared state their adapters and click handlers read: the
 * permission and settings objects, the store that supplies the current visit id, and the two tile
 * lists.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private AppDataStore dbUtils;
    private View x;

    private RecyclerView mRecyclerEntryView,mRecyclerReportsView;
    /**
     * Both lists are null until onCreate runs, so setMenus and the adapters must only run after
     * it; the adapters hold no copy and read these lists directly.
     */
    private ArrayList<MenuDataHolder> Entrymenus=null;
    private ArrayList<MenuDataHolder> Reportmenus=null;
    private ApplicationPermissions permission;

    private UserMenuSettings userSettings;


    /**
     * Attaches an empty argument Bundle, so getArguments() returns a non-null Bundle for fragments
     * made this way.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A tile is listed only when the matching flag in permission and the matching flag in
     * userSettings both pass, so either side alone can hide it.
     */
    private void setMenus(){
        // Clearing first matters because onCreateView, and so this method, can run again on the
        // same instance when the view is recreated; without it every tile would be appended twice.
        Entrymenus.clear();
        Reportmenus.clear();



        // Example: with permission.VISIT=1 and userSettings.CSL=0, the entry grid gets only the
        // Visit tile, plus Other if OTHM is 1. With CSL=1 the Visit tile is skipped even when
        // VISIT is set, and the individual transaction tiles below are tested instead.
        if(permission.VISIT!=0 && userSettings.CSL!=1)
            Entrymenus.add(new MenuDataHolder(R.string.title_visit, R.drawable.ic_direction_bike_black_24dp, LedgerListActivity.class, "VISIT","No"));
        else{

            if(permission.salesOrder==1 && userSettings.SO==1)
                Entrymenus.add(new MenuDataHolder(R.string.title_order, R.drawable.ic_bookmark_white_24dp, SelectPartyActivity2.class,"ORDER","No"));


            // Cash Sales needs CSL==1 on top of the sales flags, so with CSL=1 and sales enabled
            // both a Cash Sales and a Sales tile appear. Its four-argument constructor passes no
            // "No" flag.
            if(permission.sales==1 &&  userSettings.S==1 && userSettings.CSL==1)
                Entrymenus.add(new MenuDataHolder(R.string.title_cashsales, R.drawable.ic_assessment_white_24dp, SalesActivity.class,"CASHSALES"));



            if(permission.sales==1 && userSettings.S==1)
                Entrymenus.add(new MenuDataHolder(R.string.title_sales, R.drawable.ic_assessment_white_24dp, SelectPartyActivity2.class,"SALES","No"));


            if(permission.receipt==1 && userSettings.R==1)
                Entrymenus.add(new MenuDataHolder(R.string.title_receipt, R.drawable.ic_assignment_ind_white_24dp, SelectPartyActivity2.class, "RECEIPT","No"));


            if(permission.salesReturn==1 && userSettings.SR==1)
                Entrymenus.add(new MenuDataHolder(R.string.title_salesreturn, R.drawable.ic_remove_shopping_cart_white_24dp, SelectPartyActivity2.class,"SALESRETURN","No"));


            if(permission.payment==1 && userSettings.P==1)
                Entrymenus.add(new MenuDataHolder(R.string.title_payment, R.drawable.ic_payment_black_24dp, SelectPartyActivity2.class, "PAYMENT","No"));


        }

        // Other depends only on userSettings.OTHM, with no permission check, and sits outside the
        // else, so it can appear next to the Visit tile.
        if(userSettings.OTHM==1)
        Entrymenus.add(new MenuDataHolder(R.string.title_other, R.drawable.ic_more_horiz_white_24dp, OtherEntryActivity.class, "OTHER","No"));


        // The report tiles below do not depend on the Visit branch, so they show even when the
        // entry grid holds only the Visit tile. Every one except the route map opens
        // TransactionReportActivity, and the transaction string tells that activity which report
        // to show.
        if(permission.salesOrder==1 && userSettings.SO==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_order,R.drawable.ic_bookmark_black_24dp, TransactionReportActivity.class, "ORDER","No"));


        if(permission.sales==1 && userSettings.S==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_sales,R.drawable.ic_assessment_black_24dp, TransactionReportActivity.class, "SALES","No"));

        if(permission.receipt==1 && userSettings.R==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_receipt,R.drawable.ic_assignment_ind_black_24dp, TransactionReportActivity.class, "RECEIPT","No"));


        if(permission.salesReturn==1 && userSettings.SR==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_salesreturn,R.drawable.ic_remove_shopping_cart_black_24dp, TransactionReportActivity.class, "SALESRETURN","No"));


        if(permission.payment==1 && userSettings.P==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_payment,R.drawable.ic_payment_black_24dp, TransactionReportActivity.class, "PAYMENT","No"));


        // The stock-side reports below also require OTHM==1, so turning OTHM off hides them
        // together with the Other entry tile.
        if(permission.GRN==1 && userSettings.GRV==1 && userSettings.OTHM==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_goods_recieve_voucher,R.drawable.ic_payment_black_24dp, TransactionReportActivity.class, "GRN/GRV"));


        if(permission.stockTransfer==1 && userSettings.ST==1 && userSettings.OTHM==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_stocktransfer,R.drawable.ic_stock_transfer, TransactionReportActivity.class, "STOCKTRANSFER","No"));

        if(permission.STR==1 && userSettings.STR==1 && userSettings.OTHM==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_stockrequest,R.drawable.ic_stock_transfer, TransactionReportActivity.class, "STOCKREQUEST"));


        if(permission.PHS==1 && userSettings.PS==1 && userSettings.OTHM==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_physical_stock,R.drawable.ic_stock_transfer, TransactionReportActivity.class, "PHYSICALSTOCK"));


        if(permission.PRD==1 && userSettings.PRD==1 && userSettings.OTHM==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_production_entry,R.drawable.ic_stock_transfer, TransactionReportActivity.class, "PRODUCTION"));

        if(permission.DLN==1 && userSettings.DVN==1 &&  userSettings.OTHM==1)
            Reportmenus.add(new MenuDataHolder(R.string.title_delivery_note,R.drawable.ic_stock_transfer, TransactionReportActivity.class, "DELIVERYNOTE"));

        // The route-map report needs CSL==0 exactly, so any nonzero CSL value hides it.
        if(permission.trip==1 && userSettings.CSL==0)
            Reportmenus.add(new MenuDataHolder(R.string.title_reports_map,R.drawable.ic_stock_transfer, UserRouteMapActivity.class, "USERROUTEMAP","No"));
    }

    /**
     * Uses the child fragment manager, so the banner's lifecycle follows this fragment and not the
     * hosting activity.
     */
    private void setReportsView(){
        final FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever banner is already in the container, so adding a new one on each
        // resume never stacks copies. commit() is asynchronous, so the banner appears on a later
        // main-thread pass.
        transaction.replace(R.id.my_calendar_fragment, BannerFragment.newInstance()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
        dbUtils = MRApplication.dbUtils;
        // Permissions and settings are fetched once here and kept in fields; setMenus and the
        // click handlers all read these same objects.
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
        Entrymenus = new ArrayList<MenuDataHolder>();
        Reportmenus = new ArrayList<MenuDataHolder>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before the adapters are set so that their first getItemCount call already sees
        // the filled lists.
        setMenus();

        // Each RecyclerView needs its own layout manager instance, since one manager cannot be
        // attached to two views.
        GridLayoutManager manager=new GridLayoutManager(getActivity(),5);
        GridLayoutManager managerReports=new GridLayoutManager(getActivity(),5);

        mRecyclerEntryView=(RecyclerView)v.findViewById(R.id.menuview);
        mRecyclerReportsView=(RecyclerView)v.findViewById(R.id.menuview2);
        mRecyclerEntryView.setLayoutManager(manager);
        mRecyclerReportsView.setLayoutManager(managerReports);

        mRecyclerEntryView.setAdapter(new WorkTogetherAdapter());
        mRecyclerReportsView.setAdapter(new WorkTogetherReportsAdapter());

        return v;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning from a launched activity puts a
        // fresh BannerFragment in place.
        setReportsView();

    }

    /**
     * Binds Entrymenus items to tiles. Item count and content come straight from the list, so a
     * change to Entrymenus shows only after a notify call or a new adapter.
     */
    class WorkTogetherAdapter extends RecyclerView.Adapter<WorkTogetherAdapter.MyViewHolder> {


        @Override
        public int getItemCount() {
            return Entrymenus.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            MyViewHolder myViewHolder=holder;

            // The holder stores the bound item so its click listener, set up once in the
            // constructor, launches whatever entry the holder currently shows after recycling.
            myViewHolder.menuDetails=Entrymenus.get(position);
            myViewHolder.tv.setText(Entrymenus.get(position).titleId);
            myViewHolder.tv.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(Entrymenus.get(position).drawableId), null, null);

            // Context.getColor exists only from API 23; older devices fall back to the
            // Resources.getColor overload.
            if (Build.VERSION.SDK_INT >= 23) {
                myViewHolder.tv.setTextColor(getActivity().getColor(Entrymenus.get(position).menuTextColor));
            } else {
                myViewHolder.tv.setTextColor(getActivity().getResources().getColor(Entrymenus.get(position).menuTextColor));
            }

            // Index 1 of getCompoundDrawables() is the top drawable set just above. Wrapping it
            // through DrawableCompat lets the tint work on older API levels, and the wrapped
            // drawable must be set back to take effect.
            Drawable buttonImage = DrawableCompat.wrap(myViewHolder.tv.getCompoundDrawables()[1]);
            DrawableCompat.setTint(buttonImage, ContextCompat.getColor(getActivity(), holder.menuDetails.iconTinColor));
            myViewHolder.tv.setCompoundDrawablesWithIntrinsicBounds(null, buttonImage, null, null);

        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_item_menu, parent, false);

            return new MyViewHolder(itemView);
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            TextView tv;
            MenuDataHolder menuDetails;
            MyViewHolder(View view) {
                super(view);
                tv=view.findViewById(R.id.sbtn);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards a tap that arrives before the holder was first bound, when
                        // menuDetails is still null.
                        if (menuDetails != null) {

                            if(menuDetails.activityClass!=null) {

                                    // Entries that need an open visit are blocked until one is started
                                    if ((permission.VISIT==1 && dbUtils.getVisitId() <= 0 && !menuDetails.isCheckVisit.equals("No")) && userSettings.CSL == 0) {

                                        return;
                                    }
                                Intent intent = new Intent(getActivity(), menuDetails.activityClass);
                                intent.putExtra("FROM",menuDetails.transString);
                                // Cash Sales opens SalesActivity directly, without the
                                // SelectPartyActivity2 step the Sales tile uses. "FROM" is
                                // overwritten to "SALES", and ledger id 0 with the name "Cash" is
                                // supplied instead.
                                if(menuDetails.transString.equals("CASHSALES")){
                                    intent.putExtra("FROM","SALES");
                                    intent.putExtra("LID",0);
                                    intent.putExtra("LNAME","Cash");
                                }

                                // A Visit tap starts the activity only when VISIT is exactly 1 and
                                // CSL exactly 0; otherwise the tap does nothing.
                                if(menuDetails.transString.equals("VISIT")){

                                    if(permission.VISIT==1) {
                                        if(userSettings.CSL==0) {
                                            if(permission.trip!=1) {
                                                startActivity(intent);
                                                // Finishing the hosting activity removes it from the
                                                // back stack, so pressing back from
                                                // LedgerListActivity does not return here.
                                                getActivity().finish();
                                            }else{
                                                startActivity(intent);
                                                getActivity().finish();
                                            }

                                        }
                                    }

                                }else{
                                    // Every non-Visit tile starts its activity without finishing
                                    // the host, so back returns to this screen.
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
            }


        }
    }

    /**
     * Same binding and tinting as the entry adapter, but reading Reportmenus. Taps always launch
     * with the plain transaction string and never finish the host.
     */
    class WorkTogetherReportsAdapter extends RecyclerView.Adapter<WorkTogetherReportsAdapter.MyViewHolder> {


        @Override
        public int getItemCount() {
            return Reportmenus.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            MyViewHolder myViewHolder=holder;

            myViewHolder.menuDetails=Reportmenus.get(position);
            myViewHolder.tv.setText(Reportmenus.get(position).titleId);
            myViewHolder.tv.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(Reportmenus.get(position).drawableId), null, null);

            if (Build.VERSION.SDK_INT >= 23) {
                myViewHolder.tv.setTextColor(getActivity().getColor(Reportmenus.get(position).menuTextColor));
            } else {
                myViewHolder.tv.setTextColor(getActivity().getResources().getColor(Reportmenus.get(position).menuTextColor));
            }

            Drawable buttonImage = DrawableCompat.wrap(myViewHolder.tv.getCompoundDrawables()[1]);
            DrawableCompat.setTint(buttonImage, ContextCompat.getColor(getActivity(), holder.menuDetails.iconTinColor));
            myViewHolder.tv.setCompoundDrawablesWithIntrinsicBounds(null, buttonImage, null, null);

        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_item_menu, parent, false);

            return new MyViewHolder(itemView);
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            TextView tv;
            MenuDataHolder menuDetails;
            MyViewHolder(View view) {
                super(view);
                tv=view.findViewById(R.id.sbtn);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuDetails != null) {

                            if(menuDetails.activityClass!=null) {

                                    // Unlike the entry grid, this visit check ignores CSL, so a
                                    // report tile whose isCheckVisit is not "No" is blocked
                                    // whenever VISIT is 1 and no visit id above zero exists.
                                    if ((permission.VISIT==1 && dbUtils.getVisitId() <= 0 && !menuDetails.isCheckVisit.equals("No"))) {

                                        return;
                                    }
                                Intent intent = new Intent(getActivity(), menuDetails.activityClass);
                                intent.putExtra("FROM",menuDetails.transString);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }


        }
    }


}
