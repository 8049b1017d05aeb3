package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.velletec.pos.sale.R;

/**
 * Spinner adapter for countries. It uses the androidx CursorAdapter, where the other spinner
 * adapters use the framework one. Column 0 is not read, and columns 1 to 5 fill the DataHolder
 * fields in declared order.
 */
public class CountryAdapter extends CursorAdapter {

    public CountryAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_spinner, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvDisplayName = (TextView) view.findViewById(R.id.DisplayName);
        view.setTag(R.id.Holder, viewHolder);
        return view;
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Relies on the holder that newView stored under R.id.Holder.
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.Holder);
        DataHolder dataHolder = new DataHolder();
        dataHolder.countryId = cursor.getInt(1);
        dataHolder.countryName = cursor.getString(2);
        dataHolder.MainCurrency = cursor.getString(3);
        dataHolder.DecimalCurrency = cursor.getString(4);
        dataHolder.CurrencyNOD = cursor.getInt(5);
        // Only the name is shown. The currency fields travel with the view under Holder2 for
        // whoever reads the selection.
        view.setTag(R.id.Holder2, dataHolder);
        viewHolder.tvDisplayName.setText(dataHolder.countryName);

    }

    public class ViewHolder {
        TextView tvDisplayName;
    }

    public class DataHolder {
        public int countryId;
        public String countryName;
        public String MainCurrency;
        public String DecimalCurrency;
        public int CurrencyNOD;
    }
}
