/*
 * Shows one row per transaction in a report list, taking the rows from a database cursor. The
 * constructor reads the report kind, the currencyNOD setting and the application permissions once,
 * and they then stay fixed for the adapter's life. newView inflates a row and caches its child
 * views in a ViewHolder stored under the R.id.Ht tag. bindView reads columns 1 to 12 into a
 * TransData and keeps it on the view under R.id.MD. It then picks labels, badge colours and which
 * parts are visible from Request, the row's values and stored settings.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.TransData;
import com.velletec.pos.sale.helper.Utils;

public class TransReportAdapter extends CursorAdapter {

    /**
     * Picks which of three label sets bindView uses; those checks trim it first, but the RECEIPT
     * check compares it untrimmed and ignoring case.
     */
    private final String Request;
    /**
     * Used as the precision in built format strings: a value of 3 gives "%.3f", so an Amount of
     * 12.5 shows as "12.500".
     */
    private int currencyNOD=2;
    private ApplicationPermissions permissions;

    public TransReportAdapter(Context context, Cursor cursor,String Request) {
        super(context, cursor, 0);
        this.Request=Request;
        // Read once here, so a changed decimal setting or permission only shows up in a new
        // adapter.
        this.currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        this.permissions = Utils.getApplicationFeatures();
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.transreportlayout, parent, false);
        ViewHolder h1 = new ViewHolder();
        h1.tvDate = v.findViewById(R.id.tvDate);
        h1.tvVoucherNo = v.findViewById(R.id.tvVoucherNo);
        h1.tvParty = v.findViewById(R.id.tvParty);
        h1.tvAmount = v.findViewById(R.id.tvAmount);
        h1.tvMode = v.findViewById(R.id.tvMode);
        h1.tvPMode=v.findViewById(R.id.tvPMode);
        h1.IvSyncStatus=v.findViewById(R.id.IvSyncStatus);
        h1.btnEInvoice=v.findViewById(R.id.btnEInvoice);
        h1.vwReceiptDiscCollection=v.findViewById(R.id.vwReceiptDiscCollection);
        h1.tvCollection=v.findViewById(R.id.tvCollection);

        // A keyed tag leaves the R.id.MD key free for the row's data, and bindView reuses the
        // cached views without searching for them again.
        v.setTag(R.id.Ht,h1);

        return v;
    }
    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Works only for views made by newView, because only they carry the R.id.Ht tag.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.Ht);
        TransData tHolder = new TransData();
        tHolder.stId=cursor.getInt(1);
        // Keeps only the text before the first space, so a stored value "day time" shows as "day";
        // a value without a space is kept whole.
        tHolder.vchDate=cursor.getString(2).split(" ")[0];
        tHolder.vchNo=cursor.getString(3);
        tHolder.PartyName=cursor.getString(4);
        tHolder.Amount=cursor.getDouble(5);
        tHolder.Status=cursor.getInt(6);
        // Columns 7 to 10 must hold non-null text, because trim is called on each value read.
        tHolder.TransMode=cursor.getString(7).trim();
        tHolder.PaymentMode=cursor.getString(8).trim();
        tHolder.INDEIDetails=cursor.getString(9).trim();
        tHolder.INDEIIRNNumber=cursor.getString(10).trim();
        tHolder.recdiscount=cursor.getDouble(11);
        tHolder.recCollectionAmt=cursor.getDouble(12);

        // Puts the row's record on its view so that code holding the view can read the transaction
        // without the cursor.
        view.setTag(R.id.MD,tHolder);

        holder.tvDate.setText(tHolder.vchDate);
        holder.tvVoucherNo.setText("VCH : "+tHolder.vchNo);

        // Stock-type reports label the party as the destination and show Amount as an item count
        // instead of money.
        if (Request.trim().equals("STOCKTRANSFER") || Request.trim().equals("STOCKREQUEST")||Request.trim().equals("GRN/GRV")||Request.trim().equals("PHYSICALSTOCK")){
            holder.tvParty.setText("DEST : "+tHolder.PartyName);
            holder.tvAmount.setText("Items : "+String.format("%." + currencyNOD + "f",tHolder.Amount));
            // Only these four transfer modes get a coloured badge; an empty mode gets a blank
            // white badge.
            if (tHolder.TransMode.length()>0){
                switch (tHolder.TransMode){
                    case "TRANSFER":
                        holder.tvMode.setBackground(context.getDrawable(R.drawable.round_dr_small));
                        break;
                    case "UNLOAD":
                        holder.tvMode.setBackground(context.getDrawable(R.drawable.round_blue_small));
                        break;
                    case "DAMAGETRANSFER":
                        holder.tvMode.setBackground(context.getDrawable(R.drawable.round_green_small));
                        break;
                    case "REPLACE":
                        holder.tvMode.setBackground(context.getDrawable(R.drawable.round_voilet_small));
                        break;
                }
                holder.tvMode.setText(tHolder.TransMode);
            }else{
                holder.tvMode.setBackground(context.getDrawable(R.drawable.round_white_smal));
                holder.tvMode.setText("");
            }

                // Stock reports have no payment mode, so its badge is cleared and hidden.
                holder.tvPMode.setBackground(context.getDrawable(R.drawable.round_white_smal));
                holder.tvPMode.setText("");
                holder.tvPMode.setVisibility(View.GONE);

        }else if (Request.trim().equals("PRODUCTION")){
            holder.tvParty.setText(tHolder.PartyName);
            holder.tvAmount.setText("PRDN Qty : "+String.format("%." + currencyNOD + "f",tHolder.Amount));
            // Rows are recycled, so this branch sets the mode badge back to visible and blank in
            // case an earlier row filled it.
            holder.tvMode.setVisibility(View.VISIBLE);
            holder.tvMode.setBackground(context.getDrawable(R.drawable.round_white_smal));
            holder.tvMode.setText("");
            holder.tvPMode.setBackground(context.getDrawable(R.drawable.round_white_smal));
            holder.tvPMode.setText("");
            holder.tvPMode.setVisibility(View.GONE);
        }else{
            holder.tvParty.setText(tHolder.PartyName);
            holder.tvAmount.setText("AMT : "+String.format("%." + currencyNOD + "f",tHolder.Amount));
            holder.tvMode.setVisibility(View.VISIBLE);
            // Cash and Return/Replace share a badge, as do Credit and Cheque; any other non-empty
            // mode gets the white badge.
            if (tHolder.TransMode.length()>0){
                switch (tHolder.TransMode){
                    case "Cash":
                    case "Return/Replace":
                        holder.tvMode.setBackground(context.getDrawable(R.drawable.round_dr_small));
                        break;
                    case "UPI":
                        holder.tvMode.setBackground(context.getDrawable(R.drawable.round_green_small));
                        break;
                    case "Credit":
                    case "Cheque":
                        holder.tvMode.setBackground(context.getDrawable(R.drawable.round_blue_small));
                        break;
                    default:
                        holder.tvMode.setBackground(context.getDrawable(R.drawable.round_white_smal));
                        break;
                }
                holder.tvMode.setText(tHolder.TransMode);
            }else{
                holder.tvMode.setBackground(context.getDrawable(R.drawable.round_white_smal));
                holder.tvMode.setText("");
            }

            // The payment badge shows only for a non-empty mode, and only POS, UPI, Account and
            // Cash change its background.
            if (tHolder.PaymentMode.length()>0){
                holder.tvPMode.setVisibility(View.VISIBLE);
                switch (tHolder.PaymentMode){
                    case "POS":
                    case "UPI":
                    case "Account":
                    case "Cash":
                        holder.tvPMode.setBackground(context.getDrawable(R.drawable.round_pmode_small));
                        break;
                }
                holder.tvPMode.setText(tHolder.PaymentMode);
            }else{
                holder.tvPMode.setBackground(context.getDrawable(R.drawable.round_white_smal));
                holder.tvPMode.setText("");
                holder.tvPMode.setVisibility(View.GONE);
            }
        }
        // A Status of 0 shows the unsynced icon; any other value shows the synced one.
        if (tHolder.Status==0){
            holder.IvSyncStatus.setImageDrawable(context.getDrawable(R.drawable.unsynceddata));
        }else{
            holder.IvSyncStatus.setImageDrawable(context.getDrawable(R.drawable.syncedata));
        }
        // Shown only for RECEIPT reports when the stored setting is on; with currencyNOD 2, a
        // discount of 5 and a collection of 100 show "5.00/100.00".
        if (Request.equalsIgnoreCase("RECEIPT")&&MRApplication.dbUtils.isAddDiscInReceipt()){
            holder.vwReceiptDiscCollection.setVisibility(View.VISIBLE);
            holder.tvCollection.setText(String.format("%." + currencyNOD + "f",tHolder.recdiscount)+"/"+String.format("%." + currencyNOD + "f",tHolder.recCollectionAmt));
        }else
            holder.vwReceiptDiscCollection.setVisibility(View.GONE);


        // The e-invoice button appears only when permission IEI is 1 and INDEIDetails is exactly
        // "Yes"; a blank IRN gives the cancel icon and any other IRN gives the tick.
        if(this.permissions.IEI == 1 && tHolder.INDEIDetails.equals("Yes")){
            holder.btnEInvoice.setVisibility(View.VISIBLE);
            if(tHolder.INDEIIRNNumber.trim().isEmpty()) {
                holder.btnEInvoice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_invoice_cancel,0,0,0) ;
            }
            else {
                holder.btnEInvoice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_invoice_tick,0,0,0) ;
            }
        }else {
            holder.btnEInvoice.setVisibility(View.GONE);
        }
    }
    /**
     * Holds the row's child views, found once in newView, so that bindView can fill them without a
     * lookup.
     */
    public class ViewHolder {

        TextView tvDate;
        TextView tvVoucherNo, tvParty, tvAmount, tvMode,tvPMode,btnEInvoice,tvCollection;
        ImageView IvSyncStatus;
        View vwReceiptDiscCollection;
    }
}
