/*
 * Shows company rows from a cursor: newView inflates a plain row layout, and bindView reads
 * columns 0 to 6, builds one address string, fills four text views and attaches the row's values
 * to the view. No view holder is kept, so each bind looks up its text views again.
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

public class CompanyListAdaptor extends CursorAdapter {

    public CompanyListAdaptor(Context context, Cursor c, int race_id) {
        super(context, c, 0);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DataHolder rH = new DataHolder();
        TextView tvCmpId, tvCompanyDisplayName, tvAddress, tvMobile;
        tvCmpId = (TextView) view.findViewById(R.id.tvCmpId);
        tvCompanyDisplayName = (TextView) view.findViewById(R.id.tvCompanyDisplayName);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvMobile = (TextView) view.findViewById(R.id.tvMobile);

        // Column order is fixed: 0 Id, 1 CmpId, 2 company name, 3 to 5 address parts, 6 mobile.
        rH.Id = cursor.getInt(0);
        rH.CmpId = cursor.getInt(1);
        rH.CompanyName = cursor.getString(2);
        rH.Address = "";
        // Parts 4 and 5 are added only when part 3 is non-empty, each behind a comma. For "12 Main
        // St", "" and "Town" the result is "12 Main St,Town", while an empty part 3 leaves the
        // whole address empty.
        if (cursor.getString(3).trim().length() > 0) {
            rH.Address += cursor.getString(3).trim();
            if (cursor.getString(4).trim().length() > 0) {
                rH.Address += "," + cursor.getString(4).trim();
            }
            if (cursor.getString(5).trim().length() > 0) {
                rH.Address += "," + cursor.getString(5).trim();
            }
        }
        rH.Mobile = cursor.getString(6);

        // Keeps the parsed row on the view under R.id.Holder2, so its values can be read back from
        // the view later.
        view.setTag(R.id.Holder2, rH);

        tvCmpId.setText(String.valueOf(rH.CmpId));
        tvCompanyDisplayName.setText(rH.CompanyName);
        tvAddress.setText(rH.Address);
        tvMobile.setText(rH.Mobile);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View retView = LayoutInflater.from(context).inflate(R.layout.row_item_dash_cmp_array, parent, false);
        return retView;
    }

    public class DataHolder {
        public int Id;
        public int CmpId;
        public String CompanyName;
        public String Address;
        public String Mobile;


    }
}
