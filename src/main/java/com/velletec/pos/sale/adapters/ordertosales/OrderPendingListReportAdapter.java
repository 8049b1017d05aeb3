package com.velletec.pos.sale.adapters.ordertosales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.OrdertoSalesDataHolder;

public class OrderPendingListReportAdapter extends CursorAdapter {

    /**
     * Amount decimals. The default of 2 is replaced in the constructor by the value from dbUtils.
     */
    private int currencyNOD=2;

    public OrderPendingListReportAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_adapter_context);

        // Column order matches the selectable list: id, server id, android id, party id, party
        // name, voucher number, amount, date, selected id.
        final OrdertoSalesDataHolder dh =new OrdertoSalesDataHolder();
        dh.id=cursor.getInt(0);
        dh.serverId=cursor.getInt(1);
        dh.AndroidId=cursor.getInt(2);
        dh.PartyId=cursor.getInt(3);
        dh.PartyName=cursor.getString(4);
        dh.vchNo=cursor.getString(5);
        dh.vchAmount=cursor.getDouble(6);
        dh.vchDate=cursor.getString(7);
        dh.selectedId=cursor.getInt(8);


        view.setTag(R.id.tag_adapter_data, dh);

        viewHolder.tvVoucherNo.setText(dh.vchNo);
        viewHolder.tvPartyName.setText(dh.PartyName);
        viewHolder.tvVoucherDate.setText(dh.vchDate);
        // Decimal count is built into the pattern, so 2 decimals gives "%.2f" and 10 shows as
        // "10.00".
        viewHolder.tvAmount.setText(String.format("%."+currencyNOD+"f", dh.vchAmount));
        // Column 8 sets the source label: the first text when it is positive, otherwise
        // "(Device)".
        viewHolder.tvSource.setText(dh.selectedId>0? "(Tally)":"(Device)");

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v= LayoutInflater.from(context).inflate(R.layout.mpos_order_pending_list_report,viewGroup,false);
        ViewHolder viewHolder =new ViewHolder();

        viewHolder.tvVoucherNo = (TextView) v.findViewById(R.id.tvVoucherNo);
        viewHolder.tvPartyName = (TextView) v.findViewById(R.id.tvPartyName);
        viewHolder.tvAmount = (TextView) v.findViewById(R.id.tvAmount);
        viewHolder.tvVoucherDate = (TextView) v.findViewById(R.id.tvVoucherDate);
        viewHolder.tvSource = (TextView) v.findViewById(R.id.tvSource);

        v.setTag(R.id.tag_adapter_context, viewHolder);
        return v;


    }


    public class ViewHolder {
        TextView tvVoucherNo,tvPartyName,tvAmount,tvVoucherDate,tvSource;
    }
}
