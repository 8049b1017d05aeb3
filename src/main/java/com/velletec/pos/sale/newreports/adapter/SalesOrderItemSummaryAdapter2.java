/*
 * Lists SalesOrderItemReportData records as rows of name, quantity with unit, and total amount.
 * The number of decimal places comes from dbUtils.getCurrencyDecimals when the adapter is built,
 * replacing the default of 2. Rows are recycled: getView inflates a layout only when it is given
 * no view, keeps the three text views in a ViewHolder stored as a tag, and refills them for each
 * position.
 */
package com.velletec.pos.sale.newreports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.newreports.dataType.SalesOrderItemReportData;

import java.util.ArrayList;

public class SalesOrderItemSummaryAdapter2 extends BaseAdapter {
    private final Context context;
    private final ArrayList<SalesOrderItemReportData> data;
    private int currencyNOD=2;

    public SalesOrderItemSummaryAdapter2(ArrayList<SalesOrderItemReportData> data, Context context) {
        this.data = data;
        this.context = context;
        // For example 3 makes the format %.3f, so a Total of 12.5 shows as 12.500.
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the record's own ID rather than its position.
        return data.get(position).ID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            // This a new view we inflate the new layout
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dfr_item_issue_row, null);
            holder.tvItemName = (TextView) view.findViewById(R.id.textViewGIDetailsItemName);
            holder.tvQty = (TextView) view.findViewById(R.id.textViewGIDetailsItemQty);
            holder.tvAmt = (TextView) view.findViewById(R.id.textViewGIDetailsItemAmt);

            // Stored under R.id.holder so that recycled views skip the findViewById calls.
            view.setTag(R.id.holder, holder);
        } else {

            // here we get the holder back , you must not do a inflate the view
            // if it has already been done
            // Skip all the expensive inflation steps.
            holder = (ViewHolder) view.getTag(R.id.holder);
        }
        // Each row view also carries its current record under tagDFRItemIssue, reset on every bind
        // so a recycled view never points at the record of an earlier position.
        view.setTag(R.id.tagDFRItemIssue, data.get(position));

        holder.tvItemName.setText(data.get(position).ItemName);
        holder.tvQty.setText(data.get(position).qty + " " + data.get(position).Unit);
        holder.tvAmt.setText("Amt : " + String.format("%." + currencyNOD + "f", data.get(position).Total));
        return (view);
    }

    @Override
    public SalesOrderItemReportData getItem(int position) {
        return data.get(position);
    }

    public class ViewHolder {
        TextView tvItemName;
        TextView tvQty;
        TextView tvAmt;
    }
}
