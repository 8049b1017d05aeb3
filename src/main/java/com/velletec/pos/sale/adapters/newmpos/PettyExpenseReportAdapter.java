/*
 * Shows petty expense vouchers from a cursor, each with a nested list of detail lines. newView
 * inflates the row and caches its child views in a ViewHolder under viewTag. bindView reads the
 * header columns, parses column 6 as a JSON array of detail entries with Gson, and writes the
 * header fields. It then rebuilds the detail lines inside llDetails.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;

import com.google.gson.Gson;

import java.util.List;

public class PettyExpenseReportAdapter extends CursorAdapter {
    private final String Request;
    private int currencyNOD = 2;

    public PettyExpenseReportAdapter(Context context, Cursor cursor, String strRequest) {
        super(context, cursor, 0);
        this.Request = strRequest;
        // Replaces the default of 2 with the configured decimal count used by every amount format
        // below.
        this.currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Depends on newView having set this tag; a view from anywhere else would give a null
        // holder here.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.viewTag);
        PettyExpenseData dh = new PettyExpenseData();
        dh.stId = cursor.getInt(1);
        // Keeps only the text before the first space, so a date followed by a time shows just the
        // date.
        dh.vchDate = cursor.getString(2).split(" ")[0];
        dh.vchNo = cursor.getString(3);
        dh.Amount = cursor.getDouble(4);
        dh.Status = cursor.getInt(5);

        String strDetails1 = cursor.getString(6);
        Gson parser = new Gson();
        // An anonymous TypeToken subclass carries the generic List type so Gson can build
        // PettyExpenseDetails objects rather than untyped maps.
        dh.details = parser.fromJson(strDetails1, new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
        }.getType());

        view.setTag(R.id.tag_DataHolder, dh);
        holder.tvDate.setText(dh.vchDate);
        holder.tvVoucherNo.setText("VCH : " + dh.vchNo);
        holder.tvAmount.setText(String.format("%." + currencyNOD + "f", dh.Amount));
        // Recycled rows still hold the previous voucher's detail lines, so they are cleared before
        // adding this voucher's lines.
        holder.llDetails.removeAllViews();
        // If parsing produced no list, the row shows its header only.
        if (dh.details != null)
            for (int i = 0; i < dh.details.size(); i++) {
                View minView;
                // Each detail line is inflated with no parent and then added to llDetails, giving
                // one child view per entry.
                minView = holder.minFlater.inflate(R.layout.custom_pettycash_list_item, null, false);
                TextView tvAccount = minView.findViewById(R.id.tvAccount);
                TextView tvAmount = minView.findViewById(R.id.tvAmount);
                tvAccount.setText(dh.details.get(i).Particulars);
                tvAmount.setText(String.format("%." + currencyNOD + "f", dh.details.get(i).Amount));
                holder.llDetails.addView(minView);
            }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_pettycash_report_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvDate = view.findViewById(R.id.tvDate);
        holder.tvVoucherNo = view.findViewById(R.id.tvVoucherNo);
        holder.tvAmount = view.findViewById(R.id.tvAmount);
        holder.llDetails = view.findViewById(R.id.llDetails);
        holder.minFlater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view.setTag(R.id.viewTag, holder);
        return view;
    }

    /**
     * Filled once per inflated row in newView so bindView does not search the view tree again.
     */
    public class ViewHolder {
        TextView tvDate, tvVoucherNo, tvAmount;
        LayoutInflater minFlater;
        LinearLayout llDetails;
    }
}
