/*
 * Lists incoming stock journal vouchers from a cursor with date, voucher number, item count,
 * source and status. newView inflates the row and tags it with a ViewHolder. bindView reads the
 * row into a StockInData, stores it as a row tag for click handlers and fills the views. The
 * status text and its colour are chosen from the status value.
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
import com.velletec.pos.sale.datatypes.newmpos.StockInData;

public class StockJournalInAdapter extends CursorAdapter {

    public StockJournalInAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_stock_journal_in, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
        viewHolder.tvVoucherNo = (TextView) view.findViewById(R.id.tvVoucherNo);
        viewHolder.tvItemCount = (TextView) view.findViewById(R.id.tvItemCount);
        viewHolder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        viewHolder.tvFrom = (TextView) view.findViewById(R.id.tvFrom);

        view.setTag(R.id.tag_viewholder, viewHolder);
        return view;
    }

    public class ViewHolder {
        TextView tvDate, tvVoucherNo, tvItemCount, tvStatus, tvFrom;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_viewholder);
        final StockInData inData = new StockInData();
        inData.id = cursor.getInt(0);
        inData.stId = cursor.getInt(1);
        // Keeps only the text before the first space, so a date-time value shows just its date
        // part; a value with no space is kept whole.
        inData.vchDate = cursor.getString(2).split(" ")[0];
        inData.vchNo = cursor.getString(3);
        inData.itemCount = cursor.getInt(4);
        inData.Status = cursor.getInt(5);
        inData.FromRoute = cursor.getString(6);
        inData.ServerId = cursor.getInt(7);

        // Stored so a click handler can get the voucher's ids and status from the row view.
        view.setTag(R.id.tag_datadolder, inData);

        viewHolder.tvDate.setText(inData.vchDate);
        viewHolder.tvVoucherNo.setText("# " + inData.vchNo);
        viewHolder.tvItemCount.setText("Items : " + inData.itemCount);
        viewHolder.tvFrom.setText("Source : " + inData.FromRoute);
        // Only a status of 0 counts as pending and is shown in red; any other value shows
        // "Completed" in green.
        if (inData.Status == 0) {
            viewHolder.tvStatus.setText("Pending");
            viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.theme_red));
        } else {
            viewHolder.tvStatus.setText("Completed");
            viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.theme_green2));
        }
    }
}
