/*
 * Builds the report menu grid for this tab and opens the report activity the user taps. onCreate
 * reads the feature permissions, the user menu settings and the fragment arguments. onCreateView
 * then calls setMenus to fill the shared menus list and attaches WorkTogetherAdapter, which reads
 * that list by position, so the list must be built before the adapter is set. A tap starts the
 * item's activity with its trans string under "FROM", and adds LID, LNAME and the XFORM value when
 * XFORM is 1.
 */
package com.velletec.pos.sale.activity.main.sencondTab;

import app.data.AppDataStore;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.DailySummaryActivity;
import com.velletec.pos.sale.activity.DayBookActivity;
import com.velletec.pos.sale.activity.OverDueSummaryReportActivity;
import com.velletec.pos.sale.activity.SalesOrderSummaryActivity;
import com.velletec.pos.sale.activity.SalesSummaryActivity;
import com.velletec.pos.sale.activity.TransactionReportActivity;
import com.velletec.pos.sale.activity.UserRouteMapActivity;
import com.velletec.pos.sale.activity.VisitRegisterReportActivity;
import com.velletec.pos.sale.activity.ordertosales.OrderPendingListReportActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.MenuDataHolder;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class ReportsFragment extends Fragment {
    /**
     * Bundle keys written by the newInstance factories; onCreate reads back only XFORM, LID and
     * LNAME.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_LID = "LID";
    private static final String ARG_LNAME = "LNAME";
    private static final String ARG_REQUEST = "FROM";
    private static final String ARG_XFORM = "XFORM";
    /**
     * Static, so it holds the view model of whichever instance ran onCreate most recently.
     */
    public static SecondViewModel pageViewModel;
    private int index;
    private ApplicationPermissions permission;
    private UserMenuSettings userSettings;
    /**
     * XRequest comes from ARG_XFORM and defaults to 0. When it is 1, clicks forward LID and LNAME.
     * When it is non-zero, several entries are left out of the menu.
     */
    private int XRequest = 0, LID = 0;
    private String LNAME = "";
    private Calendar calendar;
    private AppDataStore dbUtils;
    /**
     * Null until onCreate runs; setMenus refills it, and the adapter indexes into it directly.
     */
    private ArrayList<MenuDataHolder> menus = null;

    /**
     * Sets XFORM to 0, so the full menu is shown and clicks send only the "FROM" extra.
     */
    public static ReportsFragment newInstance(int index) {
        ReportsFragment fragment = new ReportsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        bundle.putInt(ARG_XFORM,0);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Passing xform 1 with a lid and lname makes every report launched from this grid carry those
     * values.
     */
    public static ReportsFragment newInstance(int index, String from, int xform,int lid, String lname) {

        ReportsFragment fragment = new ReportsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        bundle.putInt(ARG_XFORM,xform);
        bundle.putInt(ARG_LID,lid);
        bundle.putString(ARG_LNAME,lname);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Clears the list and appends entries in a fixed order, which becomes the grid order. Most
     * entries need both an application permission flag and a matching user setting equal to 1, and
     * several also need OTHM equal to 1. Clearing first keeps a second onCreateView from
     * duplicating entries. For example, with XRequest 1 the stock transfer, stock request, route
     * map and daily summary entries are skipped.
     */
    private void setMenus() {
        menus.clear();
        if(permission.salesOrder == 1 && userSettings.SO == 1){
            // Sales order reports
            menus.add(new MenuDataHolder(R.string.report_sales_order, R.drawable.ic_report_order, TransactionReportActivity.class, "ORDER"));
            // The summary entry is sent with "STOCKRECEIVE" as its FROM value, the same string the
            // sales summary entry below uses.
            menus.add(new MenuDataHolder(R.string.report_sales_order_summary, R.drawable.ic_report_stock_receive, SalesOrderSummaryActivity.class, "STOCKRECEIVE"));
        }

        if (permission.sales == 1 && userSettings.S == 1) {
            // Sales reports
            menus.add(new MenuDataHolder(R.string.report_sales, R.drawable.ic_report_sales, TransactionReportActivity.class, "SALES"));
            menus.add(new MenuDataHolder(R.string.report_sales_summary, R.drawable.ic_report_stock_receive, SalesSummaryActivity.class, "STOCKRECEIVE"));
        }

        if (permission.receipt == 1 && userSettings.R == 1) {
            // Receipt report
            menus.add(new MenuDataHolder(R.string.report_receipt, R.drawable.ic_report_receipt, TransactionReportActivity.class, "RECEIPT"));
        }

        if (permission.salesReturn == 1 && userSettings.SR == 1) {
            // Sales return report
            menus.add(new MenuDataHolder(R.string.report_sales_return, R.drawable.ic_report_sales_return, TransactionReportActivity.class, "SALESRETURN"));

        }

        if (permission.payment == 1 && userSettings.P == 1) {
            // Payment report
            menus.add(new MenuDataHolder(R.string.report_payment, R.drawable.ic_report_payment, TransactionReportActivity.class, "PAYMENT"));

        }

        // From GRN onward, the stock-type entries are shown only when OTHM is also 1.
        if (permission.GRN == 1 && userSettings.GRV == 1 && userSettings.OTHM == 1) {
            // GRN report
            menus.add(new MenuDataHolder(R.string.report_grn_grv, R.drawable.ic_report_payment, TransactionReportActivity.class, "GRN/GRV"));
        }
        if(permission.stockTransfer == 1 && userSettings.ST == 1 && XRequest == 0 && userSettings.OTHM == 1){
            // Stock transfer report
            menus.add(new MenuDataHolder(R.string.report_stock_transfer, R.drawable.ic_report_stock, TransactionReportActivity.class, "STOCKTRANSFER"));
        }
        if(permission.STR == 1 && userSettings.STR == 1 && XRequest == 0 && userSettings.OTHM == 1){
            // Stock request report
            menus.add(new MenuDataHolder(R.string.report_stock_request, R.drawable.ic_report_stock, TransactionReportActivity.class, "STOCKREQUEST"));

        }
        if(permission.PHS == 1 && userSettings.PS == 1 && userSettings.OTHM == 1){
            // Physical stock report
            menus.add(new MenuDataHolder(R.string.report_physical_stock, R.drawable.ic_report_stock, TransactionReportActivity.class, "PHYSICALSTOCK"));

        }
        if(permission.PRD == 1 && userSettings.PRD == 1 && userSettings.OTHM == 1){
            // Production report
            menus.add(new MenuDataHolder(R.string.report_production, R.drawable.ic_report_stock, TransactionReportActivity.class, "PRODUCTION"));

        }
        if(permission.DLN == 1 && userSettings.DVN == 1 && userSettings.OTHM == 1){
            // Delivery note report
            menus.add(new MenuDataHolder(R.string.report_delivery_note, R.drawable.ic_report_stock, TransactionReportActivity.class, "DELIVERYNOTE"));

        }
        // Gated by the application permission alone; no user setting is checked.
        if(permission.O2S == 1){
            // Order to sale pending report
            menus.add(new MenuDataHolder(R.string.report_order_to_sale_pending, R.drawable.ic_report_stock, OrderPendingListReportActivity.class, "ORDERTOSALEPENDING"));

        }
        // Requires CSL to be 0. A non-zero CSL also switches the grid to 5 columns in
        // onCreateView.
        if(permission.trip == 1 && XRequest == 0 && userSettings.CSL == 0){
            //Add Route Map
            menus.add(new MenuDataHolder(R.string.report_user_route_map, R.drawable.ic_report_stock, UserRouteMapActivity.class, "USERROUTEMAP"));
        }

            // Day book and overdue summary are added whatever the permissions or XRequest are.
            menus.add(new MenuDataHolder(R.string.report_day_book, R.drawable.ic_report_receipt, DayBookActivity.class, "DAYBOOK"));

            menus.add(new MenuDataHolder(R.string.report_overdue_summary, R.drawable.ic_report_receipt, OverDueSummaryReportActivity.class, "OVERDUESUMMARY"));

        // Daily summary is limited to the default mode (XRequest 0).
        if(XRequest == 0){
            menus.add(new MenuDataHolder(R.string.report_daily_summary, R.drawable.ic_report_receipt, DailySummaryActivity.class, "DAILYSUMMARY"));
        }

        if(permission.VISIT == 1 && userSettings.OV == 1) {
            menus.add(new MenuDataHolder(R.string.report_visit_register, R.drawable.ic_report_receipt, VisitRegisterReportActivity.class, "VISITREPORT"));
        }
    }


    /**
     * Permissions and settings are read once here. setMenus uses these copies, so the menu
     * reflects them as they were when the fragment was created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUtils = MRApplication.dbUtils;
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
        menus = new ArrayList<>();
        // Both factories set arguments. Without arguments, XRequest and LID keep 0 and LNAME keeps
        // "".
        if (getArguments() != null) {
            XRequest = getArguments().getInt(ARG_XFORM, 0);
            LID = getArguments().getInt(ARG_LID, 0);
            LNAME = getArguments().getString(ARG_LNAME);
        }
        // Scoped to this fragment, and the index is fixed at 2 whatever section number was passed.
        pageViewModel = new ViewModelProvider(this).get(SecondViewModel.class);
        pageViewModel.setIndex(2);
        index = 2;
        calendar = Calendar.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setMenus runs each time the view is created, before the adapter is attached below.
        View root = inflater.inflate(R.layout.fragment_reports, container, false);
        setMenus();
        // Two columns by default; a non-zero CSL gives five. For example, CSL 1 gives a 5-wide
        // grid.
        int columns = 2;
        if(userSettings.CSL != 0){
            columns = 5;
        }
        GridLayoutManager mLayoutManager=new GridLayoutManager(getActivity(),columns);
        RecyclerView movies = (RecyclerView) root.findViewById(R.id.recyclerView_main_gallery);

        movies.setLayoutManager(mLayoutManager);
        movies.setAdapter(new WorkTogetherAdapter());
        return root;
    }

    /**
     * Works straight off the outer fragment's menus list with no copy; getItemCount is its size.
     */
    class WorkTogetherAdapter extends RecyclerView.Adapter<WorkTogetherAdapter.MyViewHolder> {

        /**
         * The click listener is set once per holder and reads menuDetails, so it acts on whichever
         * entry was bound last.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            MenuDataHolder menuDetails;
            TextView tv;

            MyViewHolder(View view) {
                super(view);
                tv = (TextView) view.findViewById(R.id.tv_adapter_tv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // menuDetails is null until the first bind, so an early tap does nothing.
                        if (menuDetails == null) {
                            return;
                        }
                        // An entry with no activity class is ignored on tap.
                        if (menuDetails.activityClass != null) {

                            Intent intent = new Intent(getActivity(), menuDetails.activityClass);
                            intent.putExtra("FROM", menuDetails.transString);
                            // Only mode 1 forwards the LID and LNAME values; other modes send just
                            // the "FROM" extra.
                            if(XRequest == 1){
                                intent.putExtra("LID",LID);
                                intent.putExtra("LNAME",LNAME);
                                intent.putExtra("XFROM",XRequest);
                            }
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public WorkTogetherAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_report_menu, parent, false);
            WorkTogetherAdapter.MyViewHolder MH = new WorkTogetherAdapter.MyViewHolder(itemView);
            return MH;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // menuDetails is set before the drawing steps because the tint step below reads
            // iconTinColor from it.
            holder.menuDetails = menus.get(position);
            holder.tv.setText(menus.get(position).titleId);
            // The icon goes in the top compound-drawable slot, above the text.
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(menus.get(position).drawableId),null,null);

            // API 23 and up use Context.getColor; older versions use Resources.getColor.
            if(Build.VERSION.SDK_INT>=23)
                holder.tv.setTextColor(getActivity().getColor(menus.get(position).menuTextColor));
            else
                holder.tv.setTextColor(getActivity().getResources().getColor(menus.get(position).menuTextColor));

            // Index 1 of getCompoundDrawables is the top drawable just set. It is wrapped, tinted
            // with the entry's iconTinColor and set back so the tinted copy is drawn.
            Drawable wrappedDrawable = DrawableCompat.wrap(holder.tv.getCompoundDrawables()[1]);
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getActivity(),holder.menuDetails.iconTinColor));
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, wrappedDrawable, null, null);
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }
    }
}
