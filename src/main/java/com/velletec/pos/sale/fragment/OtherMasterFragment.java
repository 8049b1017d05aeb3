/*
 * Shows a two-column grid of menu tiles, built in onCreateView; tapping a tile starts the activity
 * named by its entry. setMenus fills the list with a single entry, for the expense category list.
 * The adapter reads the shared menus field directly, so the list must be filled before the adapter
 * is attached.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.CreateExpenseCategoryListActivity;
import com.velletec.pos.sale.activity.main.PageViewModel;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.MenuDataHolder;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class OtherMasterFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private PageViewModel pageViewModel;
    private Calendar calendar;
    private AppDataStore dbUtils;
    private ApplicationPermissions permission;
    private UserMenuSettings userSettings;
    private int index;
    /**
     * Created in onCreate and refilled in onCreateView. The adapter reads it by index, so it is
     * null until onCreate has run.
     */
    private ArrayList<MenuDataHolder> menus = null;

    public static OtherMasterFragment newInstance() {
        OtherMasterFragment fragment = new OtherMasterFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    /**
     * Adapter over the outer menus list, with no copy of its own, so changes to menus show after a
     * rebind.
     */
    class WorkTogetherAdapter extends RecyclerView.Adapter<WorkTogetherAdapter.MyViewHolder> {

        @Override
        public int getItemCount() {
            return menus.size();
        }

        /**
         * Sets the title and top icon from the menu entry and colours the text, then wraps the top
         * drawable and tints it with iconTinColor. getCompoundDrawables()[1] is the top slot, so
         * the icon must already be set there before the tint step runs.
         */
        @Override
        public void onBindViewHolder(@NonNull WorkTogetherAdapter.MyViewHolder holder, int position) {
            holder.menuDetails = menus.get(position);
            holder.tv.setText(menus.get(position).titleId);
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(menus.get(position).drawableId), null, null);

            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(menus.get(position).drawableId), null, null);

            // Context.getColor exists from API 23 (M) onwards; older versions use the Resources
            // call instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.tv.setTextColor(getActivity().getColor(menus.get(position).menuTextColor));
            } else {
                holder.tv.setTextColor(getActivity().getResources().getColor(menus.get(position).menuTextColor));
            }
            // Tint the top compound drawable with the menu's icon colour
            Drawable wrapDrawable = DrawableCompat.wrap(holder.tv.getCompoundDrawables()[1]);
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getActivity(), holder.menuDetails.iconTinColor));
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, wrapDrawable, null, null);

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_custom_item, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            MenuDataHolder menuDetails;

            /**
             * The click listener reads menuDetails when the tile is clicked, so it acts on the
             * entry the holder was last bound to. A holder that is not yet bound, or an entry with
             * no activity class, does nothing.
             */
            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.view);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuDetails == null)
                            return;

                        if (menuDetails.activityClass != null) {
                            Intent intent = new Intent(getActivity(), menuDetails.activityClass);
                            startActivity(intent);
                            return;
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the list before adding, so repeated onCreateView calls, for example on returning from
     * the back stack, do not duplicate the tile.
     */
    private void setMenus() {
        menus.clear();
        menus.add(new MenuDataHolder(R.string.title_menu_expensecategory, R.drawable.ic_rs_outline, CreateExpenseCategoryListActivity.class, "EXPENSECATEGORY"));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUtils = MRApplication.dbUtils;
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
        menus = new ArrayList<>();
        calendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_worktogether, container, false);

        setMenus();

        // Two tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        RecyclerView rv = root.findViewById(R.id.rv_main);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(new WorkTogetherAdapter());

        return root;
    }


}
