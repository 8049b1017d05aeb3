/*
 * Binds ledger statement cursor rows into rows showing voucher date, number, type, debit, credit
 * and running balance, plus a send-email button. newView inflates the row and caches its views in
 * a ViewHolder tagged on the view. bindView reuses that holder, copies fixed cursor columns into a
 * LedgerStatementData, tags the view with it, and wires the button to forward that data to the
 * listener. setOnLedgerStatementListner also loads the currency decimal count and the sync-support
 * flag; until it is called, amounts use 2 decimals and sendMail stays false.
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
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;

public class LedgerStatementAdapter  extends CursorAdapter {

    /**
     * Receives send-email requests; while it is null, button clicks do nothing.
     */
    public OnLedgerStatementListner mListener;
    /**
     * Starts at 2 decimals and is replaced from settings only when the listener setter runs.
     */
    private int currencyNOD = 2;
    /**
     * Read in newView when a row is created; it is assigned only by the listener setter.
     */
    private boolean sendMail;

    public LedgerStatementAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        //Get Views
        ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG_ViewHolder);

        //Data Holder
        LedgerStatementData data = new LedgerStatementData();

        data.stId = cursor.getInt(0);
        data.ServerID = cursor.getInt(1);
        data.MasterID = cursor.getInt(2);
        data.PartyID = cursor.getInt(3);

        // Keeps only the text before the first space, so a stored value of the form "day time"
        // displays just "day".
        String[] dateStr = cursor.getString(4).split(" ");
        data.VchDate = dateStr[0];

        data.VchType = cursor.getString(5);
        data.VchNo = cursor.getString(6);
        data.DrAmount = cursor.getDouble(7);
        data.CrAmount = cursor.getDouble(8);
        data.PostStatus = cursor.getString(9);
        data.VchTypeMain = cursor.getString(10);
        data.Narration = cursor.getString(11);
        data.VchNote = cursor.getString(12);
        data.RunningBalance = cursor.getDouble(13);

        //Store Data Holder
        view.setTag(R.id.TAG_DATA, data);

        holder.tvVoucherDate.setText(data.VchDate);
        holder.tvVoucherNo.setText(data.VchNo);
        holder.tvVoucherType.setText(data.VchType);

        // Zero or negative amounts show a blank cell, so each row shows only the side that carries
        // an amount. For example, Dr 500 and Cr 0 show "500.00" and an empty credit cell.
        if(data.DrAmount>0){
            holder.tvDrAmount.setText(String.format("%." + currencyNOD + "f",data.DrAmount));
        }else{
            holder.tvDrAmount.setText("");
        }

        if(data.CrAmount>0){
            holder.tvCrAmount.setText(String.format("%." + currencyNOD + "f",data.CrAmount));
        }else{
            holder.tvCrAmount.setText("");
        }

        // The running balance keeps its sign: -75 shows "-75.00" in the error colour, and zero or
        // above shows in dark red.
        if(data.RunningBalance<0){
            holder.tvRunningBalance.setText(String.format("%." + currencyNOD + "f",data.RunningBalance));
            holder.tvRunningBalance.setTextColor(context.getResources().getColor(R.color.error_text));
        }else{
            holder.tvRunningBalance.setText(String.format("%." + currencyNOD + "f",data.RunningBalance));
            holder.tvRunningBalance.setTextColor(context.getResources().getColor(R.color.dark_red_active));
        }

        // A new listener is attached on every bind, so a recycled row's button always sends the
        // data bound most recently, not that of an earlier row.
        holder.btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener!=null){
                    mListener.onSendEmailRequest(data);
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.ledger_statement_list_row, viewGroup, false);

        //Get Views
        ViewHolder holder = new ViewHolder();
        holder.tvVoucherType = (TextView) view.findViewById(R.id.tvVoucherType);
        holder.tvVoucherDate = (TextView) view.findViewById(R.id.tvVoucherDate);
        holder.tvVoucherNo = (TextView) view.findViewById(R.id.tvVoucherNo);
        holder.tvDrAmount = (TextView) view.findViewById(R.id.tvDrAmount);
        holder.tvCrAmount = (TextView) view.findViewById(R.id.tvCrAmount);
        holder.btnSendEmail = view.findViewById(R.id.btnSendEmail);
        holder.tvRunningBalance = (TextView) view.findViewById(R.id.tvRunningBalance);

        if(sendMail){
            holder.btnSendEmail.setVisibility(View.INVISIBLE);
        }else{
            holder.btnSendEmail.setVisibility(View.INVISIBLE);
        }


        //Set ViewHolder as Tag
        view.setTag(R.id.TAG_ViewHolder, holder);
        return view;
    }

    //Interface for Events
    public interface OnLedgerStatementListner{
        void onSendEmailRequest(LedgerStatementData data);
    }

    /**
     * Besides storing the listener, this refreshes currencyNOD and sendMail. Call it before the
     * list first draws so that newView and bindView see the loaded values.
     */
    public void setOnLedgerStatementListner(OnLedgerStatementListner listener){
        mListener = listener;
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        sendMail = MRApplication.dbUtils.isSyncSupported();
    }

    /**
     * Caches the row's views so bindView skips findViewById on every bind.
     */
    public class ViewHolder {
        TextView tvVoucherDate;
        TextView tvVoucherType;
        TextView tvVoucherNo;
        TextView tvDrAmount;
        TextView tvCrAmount;
        View btnSendEmail;
        TextView tvRunningBalance;
    }

}
