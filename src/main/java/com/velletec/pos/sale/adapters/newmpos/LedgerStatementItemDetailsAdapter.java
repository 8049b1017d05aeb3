/*
 * Binds item lines of a voucher into list rows: name, quantity, unit, rate, discount, amount and
 * two optional extra-quantity fields. The constructor reads the currency decimal count and a
 * shared DecimalFormat. newView inflates the row and caches its views in a ViewHolder tag.
 * bindView copies fixed cursor columns into a DataHolder, tags the view with it, formats each
 * field, and shows or hides the extra-quantity block according to hasXQtyEntry.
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

import java.text.DecimalFormat;

public class LedgerStatementItemDetailsAdapter extends CursorAdapter {

    /**
     * Overwritten in the constructor, so the 2 applies only during field initialisation.
     */
    private int currencyNOD = 2;
    private final DecimalFormat decimalFormat;

    public LedgerStatementItemDetailsAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        // Discounts go through this shared formatter rather than a fixed "%.Nf" pattern like the
        // other amounts.
        decimalFormat = MRApplication.decimal;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        //Get Views
        ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG_ViewHolder);

        //Data Holder
        DataHolder data = new DataHolder();
        // Columns 1 to 9 are read in order; column 0 is not used for display.
        data.ItemName = cursor.getString(1);
        data.Qty = cursor.getDouble(2);
        data.Unit = cursor.getString(3);
        data.Rate = cursor.getDouble(4);
        data.RateUnit = cursor.getString(5);
        data.DiscPer = cursor.getDouble(6);
        data.Amount = cursor.getDouble(7);
        data.XQty = cursor.getDouble(8);
        data.XCount = cursor.getDouble(9);

        //Store Data Holder
        view.setTag(R.id.TAG_DATA, data);

        holder.tvItemName.setText(data.ItemName);
        holder.tvQtyUnit.setText(data.Unit);
        // Quantity always shows three decimals (2.5 becomes "2.500"), while rate and total follow
        // the currency decimals.
        holder.tvQty.setText(String.format("%.3f" ,  data.Qty));
        holder.tvRate.setText(String.format("%." + currencyNOD + "f" ,  data.Rate));
        holder.tvRateUnit.setText(data.RateUnit);
        holder.tvTotal.setText(String.format("%." + currencyNOD + "f" ,  data.Amount));
        holder.tvDisc.setText(decimalFormat.format(data.DiscPer));
        // Values of zero or less show an empty cell. Positive values go through String.valueOf, so
        // 3.0 shows as "3.0", not rounded to a fixed width.
        holder.tvXQty.setText( data.XQty>0? String.valueOf(data.XQty):"" );
        holder.tvXCount.setText( data.XCount>0? String.valueOf(data.XCount):"" );

        // Queried on every bind, so each row follows the current setting when it is rebound. GONE
        // removes the block from layout entirely.
        if(MRApplication.dbUtils.hasXQtyEntry()){
            holder.XField.setVisibility(View.VISIBLE);
        }else{
            holder.XField.setVisibility(View.GONE);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.ledger_statement_item_details_list_row, viewGroup, false);

        //Get Views
        ViewHolder holder = new ViewHolder();

        // Lookups run once per inflated row; bindView then works only through the holder.
        holder.tvItemName = (TextView) view.findViewById(R.id.tvItemName);
        holder.tvQty = (TextView) view.findViewById(R.id.tvQty);
        holder.tvRate = (TextView) view.findViewById(R.id.tvRate);
        holder.tvQtyUnit = (TextView) view.findViewById(R.id.tvQtyUnit);
        holder.tvRateUnit = (TextView) view.findViewById(R.id.tvRateUnit);
        holder.tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        holder.tvDisc = (TextView) view.findViewById(R.id.tvDisc);
        holder.XField = view.findViewById(R.id.XField);
        holder.tvXQty = (TextView) view.findViewById(R.id.tvXField);
        holder.tvXCount = (TextView) view.findViewById(R.id.tvXCountField);

        //Set ViewHolder as Tag
        view.setTag(R.id.TAG_ViewHolder, holder);
        return view;
    }

    public class DataHolder{
        public String ItemName;
        public double Qty;
        public String Unit;
        public double Rate;
        public String RateUnit;
        public double DiscPer;
        public double Amount;
        public double XQty;
        public double XCount;

        /**
         * Zero defaults, overwritten by bindView from columns 8 and 9.
         */
        public DataHolder(){XQty = XCount = 0;}
    }

    public class ViewHolder {
        TextView tvItemName;
        TextView tvQty;
        TextView tvRate;
        TextView tvQtyUnit;
        TextView tvRateUnit;
        TextView tvTotal;
        TextView tvDisc;
        View XField;
        TextView tvXQty;
        TextView tvXCount;
    }

}
