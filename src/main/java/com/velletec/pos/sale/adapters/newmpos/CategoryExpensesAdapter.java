package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.R;

/**
 * Binds each cursor row to a one-line spinner item. Column 0 is not read: column 1 is the id and
 * column 2 the shown name.
 */
public class CategoryExpensesAdapter extends CursorAdapter {

    public CategoryExpensesAdapter(Context context, Cursor c) {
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

        // newView stores the holder under R.id.Holder, so this only works on views made by this
        // adapter's newView.
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.Holder);
        DataHolder dataHolder = new DataHolder();
        dataHolder.EID = cursor.getInt(1);
        dataHolder.ExpenseCategory = cursor.getString(2);
        viewHolder.tvDisplayName.setText(dataHolder.ExpenseCategory);
        // The parsed row goes under a second tag key, so code holding the view can read the chosen
        // category back.
        view.setTag(R.id.Holder2, dataHolder);


    }

    public class ViewHolder {
        TextView tvDisplayName;
    }

    public class DataHolder {
        public String ExpenseCategory;
        public int EID;
    }
}
