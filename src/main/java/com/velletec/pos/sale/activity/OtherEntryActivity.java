/*
 * Builds a three-column grid of shortcut tiles that open the stock, expense, cash-collection,
 * order-approval, goods-receipt, production and delivery-note screens. setMenus fills the menus
 * list once in onCreate from the application permission flags and the user's menu settings. The
 * inner adapter binds each MenuDataHolder to a tile and opens its activity on tap, passing the
 * entry's transaction string as "FROM". An entry flagged as needing a trip cannot be opened until
 * a trip has been started.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.MenuDataHolder;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import app.data.AppDataStore;

import java.util.ArrayList;

public class OtherEntryActivity extends AppCompatActivity {

    private UserMenuSettings userSettings;
    private AppDataStore dbUtils;
    private ApplicationPermissions permission;

    /**
     * Tiles appear in the order setMenus adds them.
     */
    private  ArrayList<MenuDataHolder> menus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_entry);

        dbUtils = MRApplication.dbUtils;
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();

        menus = new ArrayList<>();

        setMenus();

        // Three tiles per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        RecyclerView view = findViewById(R.id.rvMenu);
        view.setLayoutManager(manager);
        view.setAdapter(new WorkTogetherAdapter());
    }

    class WorkTogetherAdapter extends RecyclerView.Adapter<WorkTogetherAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sirp_menu_cell2, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The entry is stored on the holder so the click listener set up in the constructor
            // knows which tile was tapped.
            holder.menuDetails = menus.get(position);
            holder.tv.setText(menus.get(position).titleId);
            // The icon is drawn above the text; index 1 of getCompoundDrawables is that top
            // drawable, which is tinted below.
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null,getDrawable(menus.get(position).drawableId),null,null);
            // From API 23 on, the colour is resolved against the activity theme; older versions
            // use the single-argument call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder.tv.setTextColor(getResources().getColor(menus.get(position).menuTextColor,getTheme()));
            else
                holder.tv.setTextColor(getResources().getColor(menus.get(position).menuTextColor));
            Drawable drawable = holder.tv.getCompoundDrawables()[1];
            // The drawable is wrapped before setTint and set back on the view, so the tile shows
            // the entry's iconTinColor.
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(wrappedDrawable,ContextCompat.getColor(OtherEntryActivity.this,holder.menuDetails.iconTinColor));
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null,wrappedDrawable,null,null);
        }

        @Override
        public int getItemCount() { return menus.size(); }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv;
            MenuDataHolder menuDetails;

            MyViewHolder(View view) {
                super(view);
                tv = view.findViewById(R.id.tv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A holder that has not been bound yet has no entry, so a tap on it does
                        // nothing.
                        if (menuDetails == null)
                            return;

                        if(menuDetails.activityClass != null){
                            // isTrip comes from setMenus; a "Yes" entry opens only while dbUtils
                            // reports a trip id above 0.
                            if(menuDetails.isTrip.equals("Yes")){
                                if(dbUtils.getTripId() <= 0){
                                    Utils.showToast("Please start trip", Toast.LENGTH_LONG);
                                    return;
                                }
                            }

                            Intent intent =new Intent(OtherEntryActivity.this, menuDetails.activityClass);
                            // Target screens read "FROM" to pick their mode; SelectPartyActivity2
                            // is opened for both "GRN/GRV" and "DELIVERYNOTE".
                            intent.putExtra("FROM",menuDetails.transString);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @SuppressLint("NewApi")
    private void setMenus(){
        menus.clear();

        // The visit flag is "Yes" whenever the VISIT permission is non-zero.
        String visitFlag = permission.VISIT == 0 ? "No" : "Yes";
        // Trip gating needs a non-zero trip permission and a CSL setting other than 1; for
        // example, trip 1 with CSL 0 gives "Yes", and trip 1 with CSL 1 gives "No".
        String isTrip = permission.trip == 0 ? "No" : (userSettings.CSL == 1 ? "No" : "Yes");

        //Stock Transfer
        if(permission.stockTransfer == 1 && userSettings.ST == 1) {
            menus.add(new MenuDataHolder(R.string.stock_transfer, R.drawable.stock_transfer_ico, StockTransferActivity.class, "STOCKTRANSFER", visitFlag, isTrip));

            if(userSettings.UST == 1)
                menus.add(new MenuDataHolder(R.string.stock_unload, R.drawable.stock_transfer_ico, StockUnloadActivity.class, "STOCKUNLOAD", visitFlag, isTrip));

            if(userSettings.DST == 1)
                menus.add(new MenuDataHolder(R.string.stock_damage_transfer, R.drawable.stock_transfer_ico, StockDamageTransferActivity.class, "STOCKDAMAGETRANSFER", visitFlag, isTrip));
        }

        //stock request
        if(permission.STR == 1 && userSettings.STR == 1)
            menus.add(new MenuDataHolder(R.string.stock_request, R.drawable.stock_request_ico, StockRequestActivity.class, "STOCKREQUEST", visitFlag,  isTrip));

        if(permission.PHS == 1 && userSettings.PS == 1)
            menus.add(new MenuDataHolder(R.string.physical_stock, R.drawable.stock_request_ico, PhysicalStockActivity.class, "PHYSICALSTOCK",  visitFlag, isTrip));

        //Stock Receive
        menus.add(new MenuDataHolder(R.string.stock_receive, R.drawable.stock_receive_ico, StockReceiveActivity.class, "STOCKRECEIVE", visitFlag, isTrip));

        //expense entry
        menus.add(new MenuDataHolder(R.string.expense_entry, R.drawable.expense_entry_ico, PettyExpenseActivity.class, "EXPENSEENTRY", visitFlag, isTrip));

        //CashCollectionFromCustomer
        menus.add(new MenuDataHolder(R.string.cash_collection, R.drawable.cash_collection_ico, TotalCashCollectionActivity.class, "CASHCOLLECTION", "No", "No"));

        // Order approval needs the company-level flag from dbUtils as well as the user's OA
        // setting.
        if(dbUtils.isOrderApproval() && userSettings.OA == 1)
            menus.add(new MenuDataHolder(R.string.order_approval, R.drawable.stock_request_ico, OrderApprovalActivity.class, "ORDERAPPROVAL", visitFlag, isTrip));

        if(permission.GRN == 1 && userSettings.GRV == 1)
            menus.add(new MenuDataHolder(R.string.grn_grv, R.drawable.grn_grv_ico, SelectPartyActivity2.class, "GRN/GRV", visitFlag, isTrip));

        // Production and delivery note pass "No" flags, so a missing trip never blocks them.
        if(permission.PRD == 1 && userSettings.PRD == 1)
            menus.add(new MenuDataHolder(R.string.production, R.drawable.stock_request_ico, ProductionNewActivity.class, "PRODUCTION", "No", "No"));

        if(permission.DLN == 1 && userSettings.DVN == 1)
            menus.add(new MenuDataHolder(R.string.delivery_note, R.drawable.stock_request_ico, SelectPartyActivity2.class, "DELIVERYNOTE", "No", "No"));
    }
}
