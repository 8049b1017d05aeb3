package com.velletec.pos.sale.newreports.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;

/**
 * Binds rows of the item summary query by column position: 1 ItemName, 3 qty, 4 Unit, 5 amt.
 * Reordering the SELECT breaks this.
 */
public class SalesOrderItemSummaryAdapter extends CursorAdapter {
    private int currencyNOD=2;

    public SalesOrderItemSummaryAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        // dbUtils.getCurrencyDecimals() replaces the default of 2 decimal places.
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvItemName = view.findViewById(R.id.textViewGIDetailsItemName);
        TextView tvQty = view.findViewById(R.id.textViewGIDetailsItemQty);
        TextView tvAmt = view.findViewById(R.id.textViewGIDetailsItemAmt);

        String itemName = cursor.getString(1);
        String qty = cursor.getString(3);
        String unit = cursor.getString(4);
        String amt = cursor.getString(5);

        tvItemName.setText(itemName);
        tvQty.setText("Qty :" + qty + " " + unit);
        // For example, with 2 digits an amt of "12.5" shows as "Amt : 12.50". The decimal
        // separator follows the default locale.
        tvAmt.setText("Amt : " + String.format( "%." + currencyNOD + "f",Double.parseDouble(amt) ) );
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.dfr_item_issue_row, parent, false);
    }

}
