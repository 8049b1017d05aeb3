/*
 * Shows day book voucher rows from a cursor. bindView reads the voucher columns, shows party and
 * date, and prints debit and credit with the app's currency decimals. It also labels and colours
 * the voucher type and shades the row. The parsed row is attached to the view under R.id.Holder2.
 * The text views are looked up on each bind, since no holder is kept.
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

public class DayBookListAdaptor extends CursorAdapter {
    private final Context mContext;
    private final int currencyNOD;

    public DayBookListAdaptor(Context context, Cursor c, int race_id) {
        super(context, c, 0);
        mContext = context;
        // Read once per adapter and used as the precision in "%.Nf", so with 2 a credit of 1200
        // shows as "1200.00".
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DataHolder rH = new DataHolder();
        TextView tvParty, tvCredit, tvDebit, tvDate, tvVoucherType;
        tvParty = (TextView) view.findViewById(R.id.tvParty);
        tvCredit = (TextView) view.findViewById(R.id.tvCredit);
        tvDebit = (TextView) view.findViewById(R.id.tvDebit);

        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvVoucherType = (TextView) view.findViewById(R.id.tvVoucherType);

        // Columns read: 0 id, 2 party, 4 voucher type, 5 AppId, 6 voucher number, 7 date, 8 debit,
        // 9 credit; columns 1 and 3 are skipped.
        rH.id = cursor.getInt(0);
        rH.party = cursor.getString(2);
        rH.voucherType = cursor.getString(4);
        rH.AppId = cursor.getInt(5);
        rH.voucherNo = cursor.getString(6);
        rH.Dr = cursor.getDouble(8);
        rH.Cr = cursor.getDouble(9);
        rH.vchDate = cursor.getString(7);
        view.setTag(R.id.Holder2, rH);

        tvParty.setText(rH.party);
        tvDate.setText(rH.vchDate);
        // A zero or negative amount leaves its cell blank, so a row whose credit is 0 shows only
        // its debit.
        if (rH.Cr > 0) {
            tvCredit.setText(String.format("%." + currencyNOD + "f", rH.Cr));
        } else {
            tvCredit.setText("");
        }
        if (rH.Dr > 0) {
            tvDebit.setText(String.format("%." + currencyNOD + "f", rH.Dr));
        } else {
            tvDebit.setText("");
        }
        // Matches the exact upper-case codes from the database; any other value clears the label
        // text.
        switch (rH.voucherType) {
            case "SALES":
                tvVoucherType.setText("Sales");
                tvVoucherType.setTextColor(mContext.getResources().getColor(R.color.color_green_3));
                break;
            case "SALESRETURN":
                tvVoucherType.setText("Sales Return");
                tvVoucherType.setTextColor(mContext.getResources().getColor(R.color.color_maroon));
                break;
            case "PAYMENT":
                tvVoucherType.setText("Payment");
                tvVoucherType.setTextColor(mContext.getResources().getColor(R.color.color_red_3));
                break;
            case "RECEIPT":
                tvVoucherType.setText("Receipt");
                tvVoucherType.setTextColor(mContext.getResources().getColor(R.color.color_green_2));
                break;
            default:
                tvVoucherType.setText("");
                break;

        }
        // Shading follows the row id, not the list position: id 7 gets light grey and id 8
        // grey-white, so a gap in ids can put two rows of the same colour together. Each branch
        // sets a colour, which also overwrites whatever colour a recycled view had.
        if (rH.id % 2 != 0) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.color_grey_light));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.color_grey_white));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View retView = LayoutInflater.from(context).inflate(R.layout.row_item_daybook, parent, false);
        return retView;
    }

    public class DataHolder {
        public int id;
        public int AppId;
        public String party;
        public String voucherType;
        public double Cr;
        public double Dr;
        public String voucherNo;
        public String vchDate;

    }
}
