/*
 * Lists petty expense lines by category, with fuel quantity, meter reading, amount and remarks.
 * newView inflates the row and caches its text views in a ViewHolder under viewTag. bindView reads
 * columns 0 to 5 into a DataHolder, tags it on the view and writes the fields.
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

public class PettyExpenseReportsDetailsCategoryAdapter extends CursorAdapter {
    int currencyNOD = 2;

    public PettyExpenseReportsDetailsCategoryAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        // Amounts use this decimal count; the fuel quantity and meter reading do not.
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder tag = (ViewHolder) view.getTag(R.id.viewTag);
        DataHolder dh = new DataHolder();
        // Columns are read by position, 0 to 5, so the query must return them in this order.
        dh.Id = cursor.getInt(0);
        dh.Particulars = cursor.getString(1);
        dh.Amount = cursor.getDouble(2);
        dh.MeterReading = cursor.getDouble(3);
        dh.FuelQty = cursor.getDouble(4);
        dh.Remarks = cursor.getString(5);
        view.setTag(R.id.tag_DataHolder, dh);

        tag.tvCategory.setText(dh.Particulars);
        // String.valueOf uses Java's default double text, so 12 shows as "12.0" and 10000000 shows
        // as "1.0E7", unlike the fixed-decimal amount.
        tag.tvFuelQty.setText(String.valueOf(dh.FuelQty));
        tag.tvMeterReading.setText(String.valueOf(dh.MeterReading));
        tag.tvAmount.setText(String.format("%." + currencyNOD + "f", dh.Amount));
        tag.tvRemarks.setText(dh.Remarks);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.newmpos_custom_pettycash_report_category_details_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvCategory = view.findViewById(R.id.tvCategory);
        holder.tvFuelQty = view.findViewById(R.id.tvFuelQty);
        holder.tvMeterReading = view.findViewById(R.id.tvMeterReading);
        holder.tvAmount = view.findViewById(R.id.tvAmount);
        holder.tvRemarks = view.findViewById(R.id.tvRemarks);
        view.setTag(R.id.viewTag, holder);
        return view;
    }

    /**
     * Tagged on each row view so that code holding the view can read the row's values back.
     */
    public class DataHolder {
        public int Id;

        public String Particulars;

        public double Amount;

        public double MeterReading;

        public double FuelQty;

        public String Remarks;
    }

    public class ViewHolder {
        TextView tvCategory, tvFuelQty, tvMeterReading, tvAmount, tvRemarks;
    }
}
