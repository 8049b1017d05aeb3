/*
 * Renders an order summary in which each cursor row is either a group header or an item line, told
 * apart by column 6 (gStatus). newView inflates a layout containing both a group block and an item
 * block and caches all their views in a tagged ViewHolder. bindView fills a SalesOrderSummaryData
 * from fixed columns and tags the view with it. It then sets rate visibility from the user
 * settings, shows one block, hides the other and fills the one shown.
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
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SalesOrderSummaryData;
import com.velletec.pos.sale.helper.Utils;

public class OrderSummaryReportAdapter extends CursorAdapter {

    private int currencyNOD = 2;
    private UserMenuSettings userMenuSettings;


    public OrderSummaryReportAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        // Read once here; every bind formats rates with this many decimals.
        this.currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        userMenuSettings = Utils.getUserSettings();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        //Get Views
        ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG_ViewHolder);

        //Data Holder
        SalesOrderSummaryData data = new SalesOrderSummaryData();
        // Columns 0 to 7 are read in fixed order: id, name, parent, quantity, unit, rate, row
        // kind, free quantity.
        data.id = cursor.getInt(0);
        data.ItemName = cursor.getString(1);
        data.Parent = cursor.getString(2);
        data.SumQty = cursor.getDouble(3);
        data.Unit = cursor.getString(4);
        data.SumRate = cursor.getDouble(5);
        data.gStatus = cursor.getInt(6);
        data.SumfQty = cursor.getDouble(7);

        //Store Data Holder
        view.setTag(R.id.TAG_DATA, data);

        // Settings are fetched on every bind. An SRRate of 1 shows the rate column in both blocks;
        // any other value hides it with GONE, so it takes no space.
        if(Utils.getUserSettings().SRRate==1){
            holder.tvgrpRate.setVisibility(View.VISIBLE);
            holder.tvitmRate.setVisibility(View.VISIBLE);
        }else{
            holder.tvgrpRate.setVisibility(View.GONE);
            holder.tvitmRate.setVisibility(View.GONE);
        }

        // A gStatus of 0 is a group row and 1 is an item row; the block not used is hidden so only
        // one shows.
        if(data.gStatus == 0){

            holder.grpView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);

            holder.tvgrpName.setText(data.ItemName);
            // Quantities always use three decimals (12 becomes "12.000"); rates use the currency
            // decimals.
            holder.tvgrpFQty.setText(String.format("%.3f" ,  data.SumfQty));
            // Cleared on each group bind so a recycled row never keeps a unit from an earlier
            // bind.
            holder.tvgrpUnit.setText("");
            holder.tvgrpQty.setText(String.format("%.3f" ,  data.SumQty));
            holder.tvgrpRate.setText(String.format("%." + currencyNOD + "f" ,  data.SumRate));

        }else if(data.gStatus == 1){

            holder.grpView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);

            holder.tvitmName.setText(data.ItemName);
            holder.tvitmUnit.setText(data.Unit);
            // The same unit text fills both unit views of the item block.
            holder.tvitmUnit2.setText(data.Unit);
            holder.tvitmFQty.setText(String.format("%.3f" ,  data.SumfQty));
            holder.tvitmQty.setText(String.format("%.3f" ,  data.SumQty));
            holder.tvitmRate.setText(String.format("%." + currencyNOD + "f" ,  data.SumRate));

        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_summary_report_list_row, viewGroup, false);

        //Get Views
        ViewHolder holder = new ViewHolder();
        // Both blocks live in one layout, so a recycled view can switch between group and item
        // rows by visibility alone.
        holder.grpView = view.findViewById(R.id.grpView);
        holder.itemView = view.findViewById(R.id.itmView);
        holder.tvgrpName = (TextView) view.findViewById(R.id.tvgrpName);
        holder.tvgrpRate = (TextView) view.findViewById(R.id.tvgrpRate);
        holder.tvgrpUnit = (TextView) view.findViewById(R.id.tvgrpUnit);
        holder.tvgrpQty = (TextView) view.findViewById(R.id.tvgrpQty);

        holder.tvitmName = (TextView) view.findViewById(R.id.tvitmName);
        holder.tvitmRate = (TextView) view.findViewById(R.id.tvitmRate);
        holder.tvitmUnit = (TextView) view.findViewById(R.id.tvitmUnit);
        holder.tvitmQty = (TextView) view.findViewById(R.id.tvitmQty);

        holder.tvgrpFQty = (TextView) view.findViewById(R.id.tvgrpFQty);
        holder.tvitmFQty = (TextView) view.findViewById(R.id.tvitmFQty);
        holder.tvitmUnit2 = (TextView) view.findViewById(R.id.tvitmUnit2);

        //Set ViewHolder as Tag
        view.setTag(R.id.TAG_ViewHolder, holder);
        return view;
    }

    /**
     * Holds the views of both blocks; bindView decides which block is visible.
     */
    public class ViewHolder {

        View grpView;
        View itemView;
        TextView tvgrpName;
        TextView tvgrpRate;
        TextView tvgrpUnit;
        TextView tvgrpQty;

        TextView tvitmName;
        TextView tvitmRate;
        TextView tvitmUnit;
        TextView tvitmQty;

        TextView tvgrpFQty;
        TextView tvitmFQty;
        TextView tvitmUnit2;

    }

}
