package com.velletec.pos.sale.adapters.ordertosales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.OrdertoSalesDataHolder;

public class OrderPendingListAdapter extends CursorAdapter {

    private OnOrderDetailsListner mListener;
    /**
     * Number of decimals used for amounts. It starts at 2 and the constructor replaces it with the
     * value from dbUtils.
     */
    private int currencyNOD=2;

    public OrderPendingListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_adapter_context);

        // Expects nine columns in this order: id, server id, android id, party id, party name,
        // voucher number, amount, date, selected id.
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
        // Builds the format from the decimal count, so 3 decimals gives "%.3f", and an amount of
        // 1234.5 shows as "1234.500".
        viewHolder.tvAmount.setText(String.format("%."+currencyNOD+"f", dh.vchAmount));
        // A positive selected id marks the order as already chosen.
        viewHolder.cbSelect.setChecked(dh.selectedId > 0);

        viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checking hands over the whole row holder, while unchecking passes only the
                // server id. With no listener set, the click changes only the checkbox.
                if(viewHolder.cbSelect.isChecked()){

                    if(mListener!=null){
                        mListener.onOrderSelectEnetered(dh);
                    }
                }else {

                    if(mListener!=null){
                        mListener.onRemoveItem(dh.serverId);
                    }
                }


            }
        });

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v= LayoutInflater.from(context).inflate(R.layout.mpos_order_pending_list_layout,viewGroup,false);
        ViewHolder viewHolder =new ViewHolder();

        viewHolder.tvVoucherNo = (TextView) v.findViewById(R.id.tvVoucherNo);
        viewHolder.tvPartyName = (TextView) v.findViewById(R.id.tvPartyName);
        viewHolder.tvAmount = (TextView) v.findViewById(R.id.tvAmount);
        viewHolder.tvVoucherDate = (TextView) v.findViewById(R.id.tvVoucherDate);
        viewHolder.cbSelect = (CheckBox) v.findViewById(R.id._cbselect);

        // bindView reads this tag back, so views must come from this newView.
        v.setTag(R.id.tag_adapter_context, viewHolder);
        return v;


    }

    public interface OnOrderDetailsListner {
        void onOrderSelectEnetered(OrdertoSalesDataHolder holder);
        void onRemoveItem(int orderId);
    }
    public void setOnOrderDetailsListner(OnOrderDetailsListner listner) {
        this.mListener = listner;
    }



    public class ViewHolder {
        TextView tvVoucherNo,tvPartyName,tvAmount,tvVoucherDate;
        CheckBox cbSelect;
    }
}
