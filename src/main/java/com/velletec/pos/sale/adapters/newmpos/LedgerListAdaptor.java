/*
 * Lists ledgers from a cursor, with name, address, contact number and outstanding balance.
 * bindView reads the columns into a DataHolder stored on the view under R.id.viewholdertemp. It
 * shows the balance as a positive figure prefixed by the row's tranMode text, red when the stored
 * value is negative and green otherwise, and hides the contact field when both numbers are blank.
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

public class LedgerListAdaptor extends CursorAdapter {

    private final int currencyNOD;

    public LedgerListAdaptor(Context context, Cursor c, int flags) {
        super(context, c, 0);
        // Read once at construction and used for every balance shown.
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    public class DataHolder {

        public double outstanding;
        public String tranMode = "";
        public int lId;
        public String fullName;
        public String Address1;
        public String phone;
        public String mobile;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        DataHolder dh = new DataHolder();

        TextView tvPartyName = view.findViewById(R.id.tv_pname1);
        TextView tvLName = view.findViewById(R.id.tv_fullname);
        TextView tvBalance = view.findViewById(R.id.tv_ledgerBalance);
        TextView tvMobile = view.findViewById(R.id.tv_mobile_cell);

        dh.lId = cursor.getInt(1);
        dh.fullName= cursor.getString(2);
        dh.Address1 = cursor.getString(3);
        dh.mobile=cursor.getString(4);
        dh.phone= cursor.getString(5);
        dh.outstanding = cursor.getDouble(6);
        dh.tranMode= cursor.getString(7);



        view.setTag(R.id.viewholdertemp, dh);

        tvPartyName.setText(dh.fullName);
        tvLName.setText(dh.fullName);
        tvLName.setText(dh.Address1);
        // Prefers the mobile number and falls back to phone when mobile is blank. A null in either
        // column throws on trim.
        String mobile = dh.mobile.trim().length() > 0 ? dh.mobile : dh.phone;

        tvMobile.setText(mobile.trim());
        // Example: -250.5 with currencyNOD 2 shows as the tranMode text, a space and 250.50, in
        // red. Zero shows in green.
        if (dh.outstanding < 0.0) {
            tvBalance.setText(dh.tranMode + " " + (String.format("%." + currencyNOD + "f", (dh.outstanding * -1))));
            tvBalance.setTextColor(context.getResources().getColor(R.color.colorSyncRed));
        } else {
            tvBalance.setText(dh.tranMode + " " + (String.format("%." + currencyNOD + "f", dh.outstanding)));
            tvBalance.setTextColor(context.getResources().getColor(R.color.colorGreen));
        }

        // INVISIBLE keeps the field's space in the layout, so rows keep the same height.
        if (dh.mobile.trim().length() <= 0 && dh.phone.trim().length() <= 0) tvMobile.setVisibility(View.INVISIBLE);
        else tvMobile.setVisibility(View.VISIBLE);



    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.ledger_data_item, parent, false);
    }

}
