/*
 * Lists the bills selected for a receipt from a cursor. newView inflates each row and caches its
 * text views in a ViewHolder stored as a tag. bindView reads the current row into a
 * BillwiseReceiptData and stores it on the view. It then shows the bill number, the date, the
 * balance and the collected amount. The label and colour of the balance depend on its sign.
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
import com.velletec.pos.sale.datatypes.newmpos.BillwiseReceiptData;

public class ReceiptBillSelectedListAdapter extends CursorAdapter {

    /**
     * Decimal places for every amount shown; it starts at 2 and the constructor replaces it with
     * the database's currency setting.
     */
    private int currencyNOD = 2;

    public ReceiptBillSelectedListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);

        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the views at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_row_receipt_bill_selected, parent, false);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.tvBillNo = view.findViewById(R.id.tvBillNo);
        viewHolder.tvBillDate = (TextView) view.findViewById(R.id.tvBillDate);
        viewHolder.tvBillAmount = (TextView) view.findViewById(R.id.tvAmount);
        viewHolder.tvCollection = (TextView) view.findViewById(R.id.tvCollection);

        // Stored under a key id rather than as the plain tag, so bindView must fetch it with the
        // same key.
        view.setTag(R.id.view_holder_key, viewHolder);

        return view;
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Get the data from the cursor.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.view_holder_key);

        BillwiseReceiptData currentItem = new BillwiseReceiptData();

        // Columns are read by position 0 to 8, so the query must return them in this order.
        currentItem.id = cursor.getInt(0);
        currentItem.MOId = cursor.getInt(1);
        currentItem.BillName = cursor.getString(2);
        currentItem.BillDate = cursor.getString(3);
        currentItem.BillAmt = cursor.getDouble(4);
        currentItem.FinalBalance = cursor.getDouble(5);
        currentItem.CompanyId = cursor.getInt(6);
        currentItem.CollectionAmount = cursor.getDouble(7);
        currentItem.selectStatus = cursor.getInt(8);

        // Keeps the parsed bill on the row view, so it can be read back from the view without the
        // cursor.
        view.setTag(R.id.data_holder_key, currentItem);

        holder.tvBillNo.setText(currentItem.BillName);
        holder.tvBillDate.setText(currentItem.BillDate);

        // A negative balance is shown as a positive amount after the collected label, in red. With
        // 2 decimals, -150.5 shows the label followed by "150.50". A positive balance gets the
        // pending label, and zero shows only "0.00", both in the primary colour.
        if (currentItem.FinalBalance < 0) {
            holder.tvBillAmount.setText(context.getResources().getString(R.string.lbl_Collected) + " " + String.format("%." + currencyNOD + "f", currentItem.FinalBalance * -1));
            holder.tvBillAmount.setTextColor(context.getResources().getColor(R.color.color_red));
        } else if (currentItem.FinalBalance > 0) {
            holder.tvBillAmount.setText(context.getResources().getString(R.string.lbl_Pending) + " " + String.format("%." + currencyNOD + "f", currentItem.FinalBalance));
            holder.tvBillAmount.setTextColor(context.getResources().getColor(R.color.PrimaryColor));
        } else {
            holder.tvBillAmount.setText(String.format("%." + currencyNOD + "f", currentItem.FinalBalance));
            holder.tvBillAmount.setTextColor(context.getResources().getColor(R.color.PrimaryColor));
        }
        // The collection amount is shown as stored, with no label or sign handling.
        holder.tvCollection.setText(String.format("%." + currencyNOD + "f", currentItem.CollectionAmount));
    }

    public class ViewHolder {
        TextView tvBillNo, tvBillDate, tvBillAmount, tvCollection;
    }
}
