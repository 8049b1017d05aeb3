/*
 * Binds each cursor row to a single upper-cased text line. newView inflates the row and keeps its
 * text view in a ViewHolder tagged under R.id.view_holder. bindView reads the id from column 1 and
 * the name from column 2 into a DataHolder. It stores that DataHolder on the view under
 * R.id.entry, where code holding the row view can read the bound id and name.
 */
package com.velletec.pos.sale.adapters.newmpos.selections;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.R;

public class ListViewSingleRowItemAdapter extends CursorAdapter {


    public ListViewSingleRowItemAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.new_mpos_item_single_row, parent, false);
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

        DataHolder dh = new DataHolder();
        dh.id = cursor.getInt(1);
        dh.displayName = cursor.getString(2);

        view.setTag(R.id.entry, dh);

        viewHolder.tvDisplayName.setText(dh.displayName);
    }


    public class ViewHolder {
        TextView tvDisplayName;
    }

    /**
     * A plain record of the row's id and display name, kept on the row view as the R.id.entry tag.
     */
    public class DataHolder {
        public int id;
        public String displayName;
    }
}
