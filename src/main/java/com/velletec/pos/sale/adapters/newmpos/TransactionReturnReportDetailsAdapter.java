/*
 * Shows the line items of a return transaction from a cursor, one row per product. newView
 * inflates the row and caches its TextViews in a ViewHolder under R.id.Ht. bindView copies the
 * cursor columns into a DataHolder, keeps it on the view under R.id.MD and writes the texts. The
 * sold, returned and damaged quantities all share the unit from column 7.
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

public class TransactionReturnReportDetailsAdapter extends CursorAdapter {

    /**
     * Replaced in the constructor by the stored setting and used as the number of decimals for
     * Rate and Total.
     */
    private int currencyNOD = 2;

    public TransactionReturnReportDetailsAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.transactionreturnproductlayout, parent, false);
        ViewHolder h1 = new ViewHolder();
        h1.tvSln = v.findViewById(R.id.tvSln);
        h1.tvCode = v.findViewById(R.id.tvCode);
        h1.tvItemName = v.findViewById(R.id.tvItemName);
        h1.tvItemQty = v.findViewById(R.id.tvItemQty);
        h1.tvItemRTQty = v.findViewById(R.id.tvItemRTQty);
        h1.tvItemDamQty=v.findViewById(R.id.tvItemDamQty);
        h1.tvRate = v.findViewById(R.id.tvRate);
        h1.tvTotal = v.findViewById(R.id.tvTotal);

        // bindView reads the holder back from this key, so every row it binds must come from
        // newView.
        v.setTag(R.id.Ht,h1);

        return v;
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder h1 = (ViewHolder) view.getTag(R.id.Ht);
        DataHolder dinv = new DataHolder();
        // Extract properties from cursor

        dinv.tvSln=cursor.getString(10);
        // The query's column order is fixed here: column 10 is the serial, 2 the code, 3 the name,
        // 4 to 6 the quantities, 8 the rate and 9 the total.
        dinv.tvCode=cursor.getString(2);
        dinv.tvItemName=cursor.getString(3);
        // Each quantity gets a space and the unit from column 7, so "3" and "PCS" show as "3 PCS".
        dinv.tvItemQty=cursor.getString(4)+" "+cursor.getString(7);
        dinv.tvItemRTQty=cursor.getString(5)+" "+cursor.getString(7);
        dinv.tvItemDamQty=cursor.getString(6)+" "+cursor.getString(7);
        dinv.tvRate=cursor.getDouble(8);
        dinv.tvTotal=cursor.getDouble(9);

        view.setTag(R.id.MD,dinv);

        // Populate fields with extracted properties
        h1.tvSln.setText(dinv.tvSln);
        h1.tvCode.setText(dinv.tvCode);
        h1.tvItemName.setText(dinv.tvItemName);
        h1.tvItemQty.setText(dinv.tvItemQty);
        h1.tvItemRTQty.setText(dinv.tvItemRTQty);
        h1.tvItemDamQty.setText(dinv.tvItemDamQty);
        // With currencyNOD 2, a rate of 7.5 shows as "7.50".
        h1.tvRate.setText(String.format("%." + currencyNOD + "f",dinv.tvRate));
        h1.tvTotal.setText(String.format("%." + currencyNOD + "f",dinv.tvTotal));
    }
    public class ViewHolder {
        TextView tvSln, tvCode, tvItemName, tvItemQty,tvItemRTQty,tvItemDamQty,tvRate,tvTotal;

    }
    /**
     * One row's values, stored on its view under R.id.MD so that code holding the view can read
     * them.
     */
    public class DataHolder {
        String tvSln, tvCode, tvItemName, tvItemQty,tvItemRTQty,tvItemDamQty;
        Double tvRate,tvTotal;
    }

}
