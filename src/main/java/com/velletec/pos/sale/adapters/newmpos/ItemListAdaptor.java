/*
 * Shows one stock statement row per cursor row in a plain ListView CursorAdapter. newView inflates
 * the row layout and bindView looks up its text views, reads columns 1 to 12 into a DataHolder,
 * tags the view with it and writes the quantities and unit. The currency decimals and the MRP
 * display flag are read once from dbUtils in the constructor and then used on every bind.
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

public class ItemListAdaptor extends CursorAdapter {

    private final int currencyNOD;
    private boolean showMRP = false;

    /**
     * The flags argument is ignored and 0 is always passed to super, so the adapter does not
     * register a content observer. Decimals and the MRP flag are read only once, here.
     */
    public ItemListAdaptor(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        showMRP = MRApplication.dbUtils.isItemMrp();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.pay_later_item_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        DataHolder dh = new DataHolder();

        // With no view holder, every bind looks up these eleven views again.
        TextView tvDisplayName = view.findViewById(R.id.tvdisplay_name);
        TextView tvOpStock = view.findViewById(R.id.tvopStock);
        TextView tvSStock = view.findViewById((R.id.tvsStock));
        TextView tvSRStock = view.findViewById((R.id.tvrsStock));
        TextView tvCLStock = view.findViewById((R.id.tvclStock));
        TextView tvStINStock = view.findViewById((R.id.tvstinStock));
        TextView tvStOutStock = view.findViewById((R.id.tvstoutStock));
        TextView tvDStock = view.findViewById((R.id.tvdStock));
        TextView tvUnit = view.findViewById((R.id.tvunit));
        View statementDividerView = view.findViewById(R.id.statementDividerView);
        TextView tvMRP = view.findViewById(R.id.tvMRP);

        // Column 0 is skipped; columns 1 to 12 must follow exactly this order in the query.
        dh.itemId = cursor.getInt(1);
        dh.fullName = cursor.getString(2);
        dh.munit = cursor.getString(3);
        dh.opStk = cursor.getDouble(4);
        dh.STINStk = cursor.getDouble(5);
        dh.SStk = cursor.getDouble(6);
        dh.SRStk = cursor.getDouble(7);
        dh.STOUTStk = cursor.getDouble(8);
        dh.DStk = cursor.getDouble(9);
        dh.CLStk = cursor.getDouble(10);
        dh.isStkSummary = cursor.getInt(11);
        dh.MRP = cursor.getDouble(12);

        view.setTag(R.id.data_holder, dh);
        // The divider is hidden only when isStkSummary is exactly 1 and shown for every other
        // value, including 0.
        if(dh.isStkSummary == 1){
            statementDividerView.setVisibility(View.GONE);
        }else{
            statementDividerView.setVisibility(View.VISIBLE);
        }

        // The MRP field is toggled on each bind because recycled rows keep their previous
        // visibility.
        if (showMRP)
            tvMRP.setVisibility(View.VISIBLE);
        else
            tvMRP.setVisibility(View.GONE);

        tvDisplayName.setText(dh.fullName);
        tvUnit.setText(dh.munit);
        // Quantities always use three decimals; for example, 4 shows as "4.000".
        tvOpStock.setText(String.format("%.3f", dh.opStk));
        tvStINStock.setText(String.format("%.3f", dh.STINStk));
        tvSStock.setText(String.format("%.3f", dh.SStk));
        tvSRStock.setText(String.format("%.3f", dh.SRStk));
        tvStOutStock.setText(String.format("%.3f", dh.STOUTStk));
        tvCLStock.setText(String.format("%.3f", dh.CLStk));
        tvDStock.setText(String.format("%.3f", dh.DStk));
        // An MRP of zero or less shows "MRP : NA", while 12.5 with two currency decimals shows
        // "MRP : 12.50". The text is set even when the field is hidden.
        tvMRP.setText("MRP : " + (dh.MRP > 0 ? String.format("%." + currencyNOD + "f", dh.MRP) : "NA"));
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to its adapter. One instance
     * is created per bind and tagged on the row view.
     */
    public class DataHolder {
        public int itemId;
        public String fullName;
        public String munit;

        public double opStk;
        public double STINStk;
        public double SStk;
        public double SRStk;
        public double STOUTStk;
        public double CLStk;
        public double DStk;
        public int isStkSummary = 0;
        public double MRP = 0.0;

    }

}
