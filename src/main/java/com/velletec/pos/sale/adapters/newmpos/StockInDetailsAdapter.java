/*
 * Shows the item lines of an incoming stock journal from a cursor, one row per item with serial
 * number, code, name and quantity with unit. newView inflates the row and tags it with a
 * ViewHolder, and bindView builds a DataHolder of display strings, stores it as a row tag and
 * copies those strings into the views.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;

public class StockInDetailsAdapter extends CursorAdapter {

    public StockInDetailsAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_journal_in_details, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvSln = (TextView) view.findViewById(R.id.tvSln);
        viewHolder.tvCode = (TextView) view.findViewById(R.id.tvCode);
        viewHolder.tvItemName = (TextView) view.findViewById(R.id.tvItemName);
        viewHolder.tvItemQty = (TextView) view.findViewById(R.id.tvItemQty);
        view.setTag(R.id.tag_viewholder, viewHolder);
        return view;
    }

    /**
     * Holds ready-to-show strings, named after the views they fill.
     */
    public class DataHolder {
        String tvSln;
        String tvCode;
        String tvItemName;
        String tvItemQty;
    }

    public class ViewHolder {
        TextView tvSln, tvCode, tvItemName, tvItemQty;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_viewholder);
        final DataHolder dataHolder = new DataHolder();
        // The serial number is read from column 7, not column 0, so the query must keep that
        // column order.
        dataHolder.tvSln = cursor.getString(7);
        dataHolder.tvCode = cursor.getString(2);
        dataHolder.tvItemName = cursor.getString(3);
        // The quantity from column 4 is formatted with the application's shared decimal formatter,
        // then a space and the unit from column 5 are appended.
        dataHolder.tvItemQty = MRApplication.decimal.format(cursor.getDouble(4)) + " " + cursor.getString(5);

        view.setTag(R.id.tag_datadolder, dataHolder);

        viewHolder.tvSln.setText(dataHolder.tvSln);
        viewHolder.tvCode.setText(dataHolder.tvCode);
        viewHolder.tvItemName.setText(dataHolder.tvItemName);
        viewHolder.tvItemQty.setText(dataHolder.tvItemQty);
    }
}
