/*
 * Builds a synchronisation screen with two vertical lists that share one row layout: four
 * master-data rows and one pending-transaction row. onCreate fills both lists through setMenus,
 * then attaches MenuDataAdapter to the first RecyclerView and PendingMenuDataAdapter to the
 * second. Each adapter reads its list by position when binding. Tapping a row reads the bound
 * SyncMenuDataHolder, checks its transType and chooses an inherited sync method by the row's title
 * string id. The lists are activity fields, so they must exist before setMenus runs and before
 * either adapter is queried.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.SyncMenuDataHolder;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class SynchronisationMenuActivity extends BaseActivity {

    /**
     * Loaded once in onCreate from Utils.getApplicationFeatures.
     */
    private ApplicationPermissions permission;
    private UserMenuSettings userSettings;
    /**
     * Rows of the master-data list, in display order. It is null until onCreate creates it, so
     * neither setMenus nor MenuDataAdapter may run before that.
     */
    private ArrayList<SyncMenuDataHolder> menus = null;
    /**
     * Rows of the pending-transaction list shown by PendingMenuDataAdapter, with the same
     * lifecycle as menus.
     */
    private ArrayList<SyncMenuDataHolder> menus2 = null;

    /**
     * Rebuilds both lists from scratch. Clearing first means a second call leaves one copy of each
     * row, not duplicates. Every row gets the same grey background, black text and icon tint, so
     * rows differ only in title, icon and transType. The click handlers test the transType string,
     * so a row added here with any other value is shown but does nothing when tapped.
     */
    private void setMenus() {
        menus.clear();
        menus.add(new SyncMenuDataHolder(R.string.tool_menu_gstapi, R.drawable.ic_feed_black_24dp, null, "MASTER", R.color.btn_grey_color, R.color.black, R.color.sync_menu_icon_tint));
        menus.add(new SyncMenuDataHolder(R.string.tool_menu_item, R.drawable.ic_shopping_cart_black_24dp, null, "MASTER", R.color.btn_grey_color, R.color.black, R.color.sync_menu_icon_tint));
        menus.add(new SyncMenuDataHolder(R.string.tool_menu_item_price, R.drawable.ic_format_list_bulleted_black_24dp, null, "MASTER", R.color.btn_grey_color, R.color.black, R.color.sync_menu_icon_tint));
        menus.add(new SyncMenuDataHolder(R.string.tool_menu_other_master, R.drawable.ic_perm_data_setting_black_24dp, null, "MASTER", R.color.btn_grey_color, R.color.black, R.color.sync_menu_icon_tint));

        menus2.clear();
        menus2.add(new SyncMenuDataHolder(R.string.tool_menu_send_all_transactions_2_server, R.drawable.ic_cloud_upload_black_24dp, null, "PENDING", R.color.btn_grey_color, R.color.black, R.color.sync_menu_icon_tint));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronisation_menu);
        // This class does not declare db, dbUtils, calendar, cvMaster or the two flags, so they
        // are BaseActivity fields, set here before any menu action can use them.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
        calendar = Calendar.getInstance();
        cvMaster = new ContentValues();
        hasparty = false;
        hasItemDetails = false;
        // The lists are created before setMenus because it calls clear on them, which would throw
        // on null.
        menus = new ArrayList<>();
        menus2 = new ArrayList<>();
        setMenus();

        // A LayoutManager can be attached to only one RecyclerView, hence the fresh instance for
        // the second list below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView rv = (RecyclerView) findViewById(R.id.my_recycler_view);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(new MenuDataAdapter());

        layoutManager = new LinearLayoutManager(this);
        rv = (RecyclerView) findViewById(R.id.my_recycler_view2);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(new PendingMenuDataAdapter());



    }

    /**
     * Adapter for the master-data list. It reads the activity's menus field directly, so any later
     * change to that list has to be reported to this adapter before the RecyclerView shows it.
     */
    class MenuDataAdapter extends RecyclerView.Adapter<MenuDataAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            SyncMenuDataHolder menuDetails;
            TextView tv;
            View vwMenu;

            MyViewHolder(View view) {
                super(view);
                tv = (TextView) view.findViewById(R.id.textView);
                vwMenu = view.findViewById(R.id.vwMenu);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // menuDetails is set only in onBindViewHolder, so a click before the first
                        // bind is ignored.
                        if (menuDetails == null) return;
                        // Only MASTER rows are handled here. Within them the title string id picks
                        // the call, and a title with no case does nothing. For example, the row
                        // built with tool_menu_item_price calls getItemPriceMasterNew(0, 1), while
                        // the other three pass a single argument of 1.
                        if (menuDetails.transType.equals("MASTER")) {

                            switch (menuDetails.titleId) {
                                case R.string.tool_menu_gstapi:
                                    getOtherMastersForLedger(1);
                                    break;

                                case R.string.tool_menu_item:
                                    getOtherMastersForItem(1);
                                    break;

                                case R.string.tool_menu_item_price:
                                    getItemPriceMasterNew(0, 1);
                                    break;

                                case R.string.tool_menu_other_master:
                                    getOtherMasters(1);
                                    break;
                            }
                        }
                        return;



                    }
                });

            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_data, parent, false);
            return new MyViewHolder(v);
        }


        @Override
        public int getItemCount() {
            return menus.size();
        }

        /**
         * Sets the title and icon, colours the text and background, then reads the icon back from
         * the TextView's left slot, wraps it with DrawableCompat and tints it. The icon has to be
         * assigned first, because index 0 of getCompoundDrawables is the left drawable just set.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            holder.menuDetails = menus.get(position);
            holder.tv.setText(menus.get(position).titleId);
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(getDrawable(holder.menuDetails.drawableId), null, null, null);

            // Context.getColor exists only from API 23. Older devices fall back to
            // Resources.getColor with the same colour resource id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.tv.setTextColor(MRApplication.mContext.getColor(holder.menuDetails.menuTextColor));
                holder.vwMenu.setBackgroundColor(MRApplication.mContext.getColor(holder.menuDetails.backgroundColor));
            } else {
                holder.tv.setTextColor(getResources().getColor(holder.menuDetails.menuTextColor));
                holder.vwMenu.setBackgroundColor(getResources().getColor(holder.menuDetails.backgroundColor));
            }


            // Wrapping lets DrawableCompat apply the tint on every API level. The wrapped drawable
            // must be set back on the TextView, or the tint would not appear.
            Drawable normalDrawable = holder.tv.getCompoundDrawables()[0];
            Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(SynchronisationMenuActivity.this, holder.menuDetails.iconTinColor));
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(wrapDrawable, null, null, null);

        }
    }


    /**
     * Mirror of MenuDataAdapter, bound to menus2. Only its list and its click check differ.
     */
    class PendingMenuDataAdapter extends RecyclerView.Adapter<PendingMenuDataAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            SyncMenuDataHolder menuDetails;
            TextView tv;
            View vwMenu;

            MyViewHolder(View view) {
                super(view);
                tv = (TextView) view.findViewById(R.id.textView);
                vwMenu = view.findViewById(R.id.vwMenu);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (menuDetails == null) return;
                        // Only PENDING rows react. The single case sends all transactions through
                        // the inherited sendAllTransactionstoServer with the argument "No"; any
                        // other title falls through and does nothing.
                        if (menuDetails.transType.equals("PENDING")) {

                            switch (menuDetails.titleId) {
                                case R.string.tool_menu_send_all_transactions_2_server:
                                    sendAllTransactionstoServer("No");
                                    break;
                            }
                        }
                        return;



                    }
                });

            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_data, parent, false);
            return new MyViewHolder(v);
        }


        @Override
        public int getItemCount() {
            return menus2.size();
        }

        /**
         * Same binding steps as MenuDataAdapter.onBindViewHolder, reading menus2 instead of menus.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            holder.menuDetails = menus2.get(position);
            holder.tv.setText(menus2.get(position).titleId);
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(getDrawable(holder.menuDetails.drawableId), null, null, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.tv.setTextColor(MRApplication.mContext.getColor(holder.menuDetails.menuTextColor));
                holder.vwMenu.setBackgroundColor(MRApplication.mContext.getColor(holder.menuDetails.backgroundColor));
            } else {
                holder.tv.setTextColor(getResources().getColor(holder.menuDetails.menuTextColor));
                holder.vwMenu.setBackgroundColor(getResources().getColor(holder.menuDetails.backgroundColor));
            }


            Drawable normalDrawable = holder.tv.getCompoundDrawables()[0];
            Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(SynchronisationMenuActivity.this, holder.menuDetails.iconTinColor));
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(wrapDrawable, null, null, null);

        }
    }
}
