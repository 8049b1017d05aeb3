/*
 * Lists past vouchers from a cursor, showing party, voucher number, date, amount and a voucher
 * type label coloured by type. newView inflates each row and saves the type label's default
 * colours in its tag. bindView reads the row's columns into a DataHolder, stores it on the view
 * under R.id.viewholdertemp and fills the texts. The default case of the colour switch restores
 * the saved colours, so a recycled row does not keep a colour from an earlier binding.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;

public class LastTransactionListAdaptor extends CursorAdapter {
    private final Context mContext;
    private final int currencyNOD;

    public LastTransactionListAdaptor(Context context, Cursor c, int flags) {
        // The flags argument is ignored. The adapter always passes 0, so it neither requeries nor
        // observes the cursor.
        super(context, c, 0);
        this.mContext = context;
        // Read once, so a later change to the currency setting needs a new adapter.
        this.currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    /**
     * A per-row snapshot attached to the view, letting click handlers read the voucher's ids and
     * type without the cursor.
     */
    public class DataHolder {
        public int id;
        public int AppId;
        public int PartyID;
        public int CompanyId;
        public String vchDate;
        public String party;
        public String vchNo;
        public String voucherType;
        public double AMT;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        DataHolder dh = new DataHolder();

        TextView tvPartyName = view.findViewById(R.id.partyName);
        TextView tvVchNo = view.findViewById(R.id.vchNo);
        TextView tvAmt = view.findViewById(R.id.et_total);
        TextView tvDate = view.findViewById(R.id.vchDate);
        TextView tvMode = view.findViewById(R.id.Mode);

        dh.id = cursor.getInt(0); // ID is first column
        dh.PartyID= cursor.getInt(2);
        dh.party = cursor.getString(3);
        dh.voucherType=cursor.getString(9);
        dh.AppId=cursor.getInt(8);
        dh.vchNo = cursor.getString(1);
        dh.AMT = cursor.getDouble(5);
        dh.CompanyId = cursor.getInt(6);
        dh.vchDate= cursor.getString(4);



        view.setTag(R.id.viewholdertemp, dh);


        tvPartyName.setText(dh.party);
        tvDate.setText(dh.vchDate);
        // A zero or negative amount leaves the field blank. Otherwise, with currencyNOD 2, 1234.5
        // shows as 1234.50.
        if(dh.AMT>0) {
            tvAmt.setText(String.format("%." + currencyNOD + "f", (dh.AMT)));
        }else{
            tvAmt.setText("");
        }
        tvVchNo.setText(dh.vchNo);
        // A voucher type outside these cases shows in the layout's default colour. A null type
        // throws.
        switch (dh.voucherType) {
            case "Sales":
                tvMode.setText(dh.voucherType);
                tvMode.setTextColor(mContext.getResources().getColor(R.color.colorSyncGreen));
                break;
            case "Receipt":
                tvMode.setText(dh.voucherType);
                tvMode.setTextColor(mContext.getResources().getColor(R.color.colorPrint));
                break;
            case "Payment":
                tvMode.setText(dh.voucherType);
                tvMode.setTextColor(mContext.getResources().getColor(R.color.material_green_100));
                break;
            case "Order":
                tvMode.setText(dh.voucherType);
                tvMode.setTextColor(mContext.getResources().getColor(R.color.colorOrder));
                break;
            case "Sales Return":
                tvMode.setText(dh.voucherType);
                tvMode.setTextColor(mContext.getResources().getColor(R.color.colorSyncRed));
                break;
            default:
                tvMode.setText(dh.voucherType);
                tvMode.setTextColor((ColorStateList) tvMode.getTag());
                break;
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.last_transation_data_list, parent, false);
        TextView tvMode = v.findViewById(R.id.Mode);
        // Saves the label's original ColorStateList before any binding changes the colour, for the
        // default case in bindView.
        tvMode.setTag(tvMode.getTextColors());
        return v;
    }

}
