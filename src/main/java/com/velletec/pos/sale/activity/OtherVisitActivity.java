/*
 * Shows the company's additional visit categories as a three-column grid of tiles, each of which
 * opens OtherVisitEntryActivity. On every resume it downloads the category rows when a network is
 * available and swaps them into the local AdditionalVisitCategoryMaster table. Whether the
 * download succeeds or not, setMenus then rebuilds the tile list from that table. Without a
 * network, the grid is rebuilt straight from the stored rows. The menus list is shared by the
 * activity and its inner adapter, and setMenus replaces the adapter each time it refills the list.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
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
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherVisitActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private ArrayList<MenuDataHolder> menus = null;
    private ApplicationPermissions permission;
    private UserMenuSettings userSettings;
    /**
     * Back navigation mode 0 opens HomeActivity explicitly before closing, while any other mode
     * only finishes and returns to whatever screen lies beneath.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (dbUtils.getBackNavigationMode() == 0) {
                Intent intent = new Intent(OtherVisitActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }else{
                finish();
            }
        }
    };

    /**
     * The response's DATA must hold at least two result sets. Set 0 gives one row whose
     * insertString is the insert template. Set 1 gives rows whose insertValues fragments are
     * joined with commas, so fragments "a" and "b" become "a,b".
     */
    private void getVisitCategoryMenu() {
        showProgressDialog();
        APIRequest request = new APIRequest("");
        request.put("type", "Android_MPOS_GetAdditionalVisitCategoryNew");
        request.put("customerId", dbUtils.getCustomerId());
        request.put("companyId", dbUtils.getCompanyId());

        Call<APIResponse> call = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                Utils.showNetworkErrorToast();
                hideProgressDialog();
            }

            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {

                // Every outcome except a network failure reaches setMenus below, including an HTTP
                // error or isSuccess false, so the grid still shows the stored categories.
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().d.isSuccess()) {
                        ArrayList<Object> top = response.body().d.DATA.get(0);
                        ArrayList<Object> bottom = response.body().d.DATA.get(1);

                        String insertString = "";
                        if (top != null && top.size() > 0) {
                            LinkedTreeMap row = (LinkedTreeMap) top.get(0);
                            insertString = (String) row.get("insertString");
                        }
                        String insertValues = "";
                        if (bottom != null && bottom.size() > 0) {
                            LinkedTreeMap row;
                            for (int i = 0; i < bottom.size(); i++) {
                                row = (LinkedTreeMap) bottom.get(i);
                                // The first non-blank fragment is added without a leading comma,
                                // so the joined text never starts with one.
                                if (insertValues.trim().length() > 0) {
                                    insertValues += "," + row.get("insertValues");
                                } else {
                                    insertValues += (String) row.get("insertValues");
                                }
                            }
                            // The delete and insert share one transaction, so a failed insert
                            // rolls the delete back and the old categories survive.
                            db.beginTransaction();
                            try {
                                db.delete("AdditionalVisitCategoryMaster", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
                                Utils.insertServerRows(db, "AdditionalVisitCategoryMaster", insertString, insertValues);
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                // setTransactionSuccessful is skipped on this path, so
                                // endTransaction rolls everything back.
                                Utils.showToast("Unable to load visit categories", Toast.LENGTH_LONG);
                            } finally {
                                db.endTransaction();
                            }

                        } else {
                            // An empty second result set clears this company's categories, leaving
                            // the grid empty.
                            db.delete("AdditionalVisitCategoryMaster", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
                        }
                    }
                }
                setMenus();
                hideProgressDialog();
            }
        });
    }

    /**
     * Clears menus and refills it from the local table, ordered by MenuOrder, for the current
     * company. A fresh adapter is then attached instead of notifying the old one.
     */
    private void setMenus() {
        menus.clear();
        String isTrip, byVisitMark;
        int isAllowVisit;
        isAllowVisit = permission.VISIT;
        // A trip flag of 0 maps to "No" and any other value to "Yes". The same value is copied
        // onto every tile and checked when the tile is clicked.
        isTrip = permission.trip == 0 ? "No" : "Yes";
        byVisitMark = "No";
        Cursor cursor = db.rawQuery("SELECT ServerID,VisitCategoryName,ByVisitMark FROM AdditionalVisitCategoryMaster WHERE CompanyId=? ORDER BY MenuOrder", new String[]{dbUtils.getCompanyId()});
        if (cursor != null) {
            // For each row, the category name and ByVisitMark column are trimmed and passed
            // together with the integer ServerID; a null name or mark would throw here.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                menus.add(new MenuDataHolder(
                        cursor.getString(1).trim(), R.drawable.ic_location, OtherVisitEntryActivity.class,
                        cursor.getInt(0), byVisitMark, isTrip,cursor.getString(2).trim()
                ));
            }
            cursor.close();
        }
        WorkTogetherAdapter adapter = new WorkTogetherAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_other_visit);
        getSupportActionBar().setTitle("OTHER VISIT");
        // The database and settings helpers come from the application object and must be set
        // before onResume queries them.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
        menus = new ArrayList<>();
        mRecyclerView = findViewById(R.id.mRecyclerView);
        // Show the visit categories in a three-column grid
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        getOnBackPressedDispatcher().addCallback(OtherVisitActivity.this, callback);

    }

    /**
     * Runs on every resume, so returning from an entry screen refreshes the categories.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isNetworkAvailable()) {
            getVisitCategoryMenu();
        } else {
            setMenus();
        }
    }

    /**
     * Reads the outer menus list directly, so positions always match the list that setMenus last
     * filled.
     */
    class WorkTogetherAdapter extends RecyclerView.Adapter<WorkTogetherAdapter.MyViewHolder> {

        @NonNull
        @Override
        public WorkTogetherAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View listItem = layoutInflater.inflate(R.layout.summary_report_adapter, parent, false);

            WorkTogetherAdapter.MyViewHolder myViewHolder = new WorkTogetherAdapter.MyViewHolder(listItem);
            return myViewHolder;
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull WorkTogetherAdapter.MyViewHolder holder, int position) {

            // The holder keeps the bound item because its click listener is created once and must
            // act on whichever row it currently shows.
            holder.menuDetails = menus.get(position);   // Holding all details Pojo object in recyclerview item view
            holder.tv.setText(menus.get(position).titleNameString);  // Setting menu name to the item text view
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(menus.get(position).drawableId), null, null);    // Setting drawable top side of the text view

            // On API 23 and above use Context#getColor, otherwise the older Resources#getColor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.tv.setTextColor(getColor(menus.get(position).menuTextColor));
            } else {
                holder.tv.setTextColor(getResources().getColor(menus.get(position).menuTextColor));
            }
            // Index 1 is the top drawable set just above; wrapping it lets the tint be applied.
            Drawable wrappedDrawable = DrawableCompat.wrap(holder.tv.getCompoundDrawables()[1]);    // Selecting top drawable from the text view
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(OtherVisitActivity.this, holder.menuDetails.iconTinColor));
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, wrappedDrawable, null, null);
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            // Class object for text view and menu details fields
            TextView tv;
            MenuDataHolder menuDetails;

            /**
             * The listener reads menuDetails only at click time, so a recycled holder launches the
             * row it is currently bound to.
             */
            MyViewHolder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.txtMenuName);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Ignore clicks before the item has been bound
                        if (menuDetails == null) {
                            return;
                        }
                        if (menuDetails.activityClass != null) {

                            // When trips are enabled, a tile opens only if an active trip id above
                            // 0 exists; otherwise a toast asks the user to start one.
                            if (menuDetails.isTrip.equals("Yes")) {
                                if (dbUtils.getActiveTripId() <= 0) {
                                    Utils.showToast("Please start trip", Toast.LENGTH_LONG);
                                    return;
                                }
                            }

                            // MENUID carries the menu id of the tapped category to the entry
                            // screen.
                            Intent appLaunchIntent = new Intent(getAdapter().getActivity(), menuDetails.activityClass);
                            appLaunchIntent.putExtra("MENUID", menuDetails.menuId);      // This id is like reference id of any menu
                            startActivity(appLaunchIntent);
                            // When the tile's ByVisitMark is true, this screen closes after
                            // launching, so back leaves the entry screen without returning here.
                            if (menuDetails.ByVisitMark) {
                                getAdapter().getActivity().finish();
                            }
                        }
                    }
                });
            }

            private WorkTogetherAdapter getAdapter() {
                return WorkTogetherAdapter.this;
            }
        }

        private OtherVisitActivity getActivity() {
            return OtherVisitActivity.this;
        }
    }
}
