/*
 * Shows ledger group names from column 1 of a cursor, one inflated row each. Each view carries a
 * DataHolder with the name under R.id.viewholdertemp for click handlers.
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

public class LedgerGroupAdapter extends CursorAdapter {

    public LedgerGroupAdapter(Context context, Cursor c, int flags) {
        // The flags argument is ignored, and 0 disables requerying and content observation.
        super(context, c, 0);

    }

    public class DataHolder {
        public String ledgerName;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        DataHolder dh = new DataHolder();

        TextView tvPartyName = view.findViewById(R.id.tv_ledgerName);


        dh.ledgerName = cursor.getString(1);

        // Replaced on every bind, so a recycled view always carries the name of its current row.
        view.setTag(R.id.viewholdertemp, dh);

        tvPartyName.setText(dh.ledgerName);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.ledger_group_data_item, parent, false);
    }

}
