/*
 * Shows cursor rows as upper-cased checkboxes and reports each tap to an optional listener as a
 * select or unselect of that row's name. A row is checked when its name appears in the
 * categoryFilter list passed to the constructor. bindView builds a DataHolder from columns 1 and
 * 2, tags it under R.id.entry and attaches a fresh click listener. The adapter never changes
 * categoryFilter, so after a rebind the checked state comes only from that list.
 */
package com.velletec.pos.sale.adapters.newmpos.selections;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;

import com.velletec.pos.sale.R;

import java.util.ArrayList;

public class ListViewSingleRowItemWithCheckBoxAdapter extends CursorAdapter {
    private ArrayList<String> categoryFilter;

    /**
     * May be null, in which case taps are ignored. It is set through setOnCartDetailsListner.
     */
    public OnCartDetailsListner mListener;

    public ListViewSingleRowItemWithCheckBoxAdapter(Context context, Cursor c, ArrayList<String> categoryFilter) {
        super(context, c, 0);
        this.categoryFilter = categoryFilter;
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.new_mpos_item_single_row_with_label, parent, false);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvDisplayName = view.findViewById(R.id.tv_item_text_name);
        viewHolder.tvDisplayName.setAllCaps(true);
        view.setTag(R.id.view_holder, viewHolder);

        return view;
    }


    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view
                .getTag(R.id.view_holder);

        final DataHolder dh = new DataHolder();
        dh.id = cursor.getInt(1);
        dh.displayName = cursor.getString(2);

        // Matching is by exact display name through List.contains, not by id.
        dh.status = categoryFilter.contains(dh.displayName);

        view.setTag(R.id.entry, dh);

        viewHolder.tvDisplayName.setText(dh.displayName);
        viewHolder.tvDisplayName.setChecked(dh.status);


        // A new listener replaces the old one on each bind, so a reused view reports the name of
        // the row now bound. The checkbox has already toggled when onClick runs, so isChecked
        // gives the new state. Checked calls onItemSelect; unchecked calls onItemUnSelect.
        viewHolder.tvDisplayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.tvDisplayName.isChecked()) {
                    if (mListener != null)
                        mListener.onItemSelect(dh.displayName);
                } else {
                    if (mListener != null)
                        mListener.onItemUnSelect(dh.displayName);
                }

            }
        });
    }


    public class ViewHolder {
        CheckBox tvDisplayName;
    }

    public class DataHolder {
        public int id;
        public String displayName;
        public boolean status = false;
    }

    public interface OnCartDetailsListner {
        void onItemSelect(String DisplayName);

        void onItemUnSelect(String DisplayName);
    }

    public void setOnCartDetailsListner(OnCartDetailsListner listener) {
        mListener = listener;
    }

}
