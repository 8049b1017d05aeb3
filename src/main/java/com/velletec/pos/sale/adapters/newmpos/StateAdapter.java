/*
 * Shows state names from a cursor in an AdapterView row layout. newView inflates the row and tags
 * it with a ViewHolder, and bindView fills the name and tags the row with a DataHolder that keeps
 * the state code and name for selection handlers.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.R;

public class StateAdapter extends CursorAdapter {

    public StateAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_state, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvDisplayName = (TextView) view.findViewById(R.id.tvDisplayName);

        view.setTag(R.id.tag_viewholder, viewHolder);
        return view;
    }

    public class DataHolder {
        public int stateCode;
        public String stateName;
    }

    public class ViewHolder {
        TextView tvDisplayName;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_viewholder);
        final DataHolder dataHolder = new DataHolder();
        // The code comes from column 3 and the name from column 2, so the query's column order
        // must match.
        dataHolder.stateCode = cursor.getInt(3);
        dataHolder.stateName = cursor.getString(2);

        viewHolder.tvDisplayName.setText(dataHolder.stateName);

        // A click or selection handler can read the code back from this tag.
        view.setTag(R.id.tag_datadolder, dataHolder);
    }
}
