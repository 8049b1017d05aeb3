/*
 * Lists bills from a cursor in a RecyclerView, one checkbox per bill, and stores the amount
 * collected against each ticked bill in the ReceiptBillCart table, keyed by company, LID and bill
 * name. A wrapped CursorAdapter inflates and binds the rows, and onCreateViewHolder and
 * onBindViewHolder drive it by position. Ticking a bill calls saveQty, which assigns either the
 * bill's full due amount or whatever receipt amount is left; unticking calls removeItem. These may
 * call AdjustBillAmount to spread the receipt total over the selected bills again, then notify the
 * registered listener. balRecAmount, the receipt amount still unassigned, is shared by all rows
 * and is recomputed from the database in changeCursor and changeCursorOnly.
 */
package com.velletec.pos.sale.adapters.newmpos.selections;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.BillwiseReceiptData;
import com.velletec.pos.sale.helper.Utils;

public class SRBillWiseListRecycleAdapter extends RecyclerView.Adapter<SRBillWiseListRecycleAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Read once in the constructor, so the reset UPDATE in AdjustBillAmount uses this cached value
     * while its SELECT calls getCompanyId() again.
     */
    private String companyId ="0";

    /**
     * Digits after the decimal point in every "%.Nf" format; the constructor replaces it with the
     * configured currency decimals.
     */
    private int currencyNOD = 2;
    CursorAdapter mCursorAdapter;
    Context mContext;
    private final float width;
    /**
     * recAmount is the receipt total fixed at construction. balRecAmount is the part not yet
     * assigned: removeItem raises it, and a cursor change recomputes it as recAmount minus the
     * rounded stored collection.
     */
    private double recAmount,balRecAmount;
    /**
     * Ties the cart rows to this receipt and appears in every query and write below.
     */
    private final int LID;


    /**
     * TotAmount seeds recAmount and balAmount seeds balRecAmount; c must supply columns 0 to 8 in
     * the order bindView reads them.
     */
    public SRBillWiseListRecycleAdapter(Context context, Cursor c, int LID,double balAmount, double TotAmount) {
        this.recAmount = TotAmount;
        this.balRecAmount = balAmount;
        this.LID = LID;
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        companyId = MRApplication.dbUtils.getCompanyId();

        mContext = context;

        width = context.getResources().getDisplayMetrics().widthPixels;
        // Only this adapter's cursor, newView and bindView are used; it never builds its own list.
        mCursorAdapter = new CursorAdapter(mContext, c,0) {
            // The newView method is used to inflate a new view and return it,
            // you don't bind any data to the view at this point.
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.item_bill_wise_list, parent, false);
            }

            // The bindView method is used to bind all data to a given view
            // such as setting the text on a TextView.
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Find fields to populate in inflated template
                ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.view_holder_tag);
                // Extract properties from cursor
                BillwiseReceiptData receipt = new BillwiseReceiptData();
                // Columns are read by index, so the cursor's query must return them in this exact
                // order.
                receipt.id = cursor.getInt(0);
                receipt.MOId = cursor.getInt(1);
                receipt.BillName = cursor.getString(2);
                receipt.BillDate = cursor.getString(3);
                receipt.BillAmt = cursor.getDouble(4);
                receipt.FinalBalance = cursor.getDouble(5);
                receipt.CompanyId = cursor.getInt(6);

                receipt.CollectionAmount = cursor.getDouble(7);
                receipt.selectStatus = cursor.getInt(8);

                float width = SRBillWiseListRecycleAdapter.this.width;
                // Populate fields with extracted properties
                view.setTag(R.id.view_tag, receipt);
                viewHolder.tvBillNo.setText(receipt.BillName);
                viewHolder.tvBillDate.setText(receipt.BillDate);

                // A negative balance is shown as its absolute value with the curAdv label in red,
                // a positive one with curBal in green, and zero bare; with 2 decimals, -150.5
                // shows as "150.50" after the label.
                if (receipt.FinalBalance < 0) {
                    viewHolder.tvBillAmount.setText(context.getResources().getString(R.string.curAdv) + " " + String.format("%." + currencyNOD + "f", receipt.FinalBalance * -1.0));
                    viewHolder.tvBillAmount.setTextColor(context.getResources().getColor(R.color.red));
                } else if (receipt.FinalBalance > 0) {
                    viewHolder.tvBillAmount.setText(context.getResources().getString(R.string.curBal) + " " + String.format("%." + currencyNOD + "f", receipt.FinalBalance));
                    viewHolder.tvBillAmount.setTextColor(context.getResources().getColor(R.color.green_toll));
                } else {
                    viewHolder.tvBillAmount.setText(String.format("%." + currencyNOD + "f", receipt.FinalBalance));
                    viewHolder.tvBillAmount.setTextColor(context.getResources().getColor(R.color.green_toll));
                }
                viewHolder.tvCollection.setText(String.format("%." + currencyNOD + "f", receipt.CollectionAmount));
                // setChecked does not fire an OnClickListener, so rebinding a row never writes to
                // the database.
                viewHolder.cbSelect.setChecked(receipt.selectStatus == 1);


                // A new listener is made on each bind so that it captures this row's receipt and
                // holder, and it replaces the listener left on a recycled view.
                View.OnClickListener clListner = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(((CheckBox)v).isChecked()){
                            // If receipt amount is left and the bill is not yet selected, it is
                            // saved. If nothing is left, an unselected bill with a negative
                            // balance is refused and unticked. A bill whose balance is zero or
                            // positive is saved anyway. A negative-balance bill that is already
                            // selected is left unchanged.
                            if(balRecAmount > 0 && receipt.selectStatus == 0) {
                                saveQty(receipt, viewHolder);
                            }else{
                                if(receipt.FinalBalance < 0){
                                    if(receipt.selectStatus == 0) {
                                        Utils.showToast("Please Check Credit note Amount", 1);
                                        viewHolder.cbSelect.setChecked(false);
                                    }
                                }else{
                                    saveQty(receipt, viewHolder);
                                }

                            }
                        } else{
                            // Unticking returns this bill's collection to balRecAmount and clears
                            // its row.
                            removeItem(receipt, viewHolder);
                        }
                    }
                };
                viewHolder.mCLicListner = clListner;
                viewHolder.cbSelect.setOnClickListener(clListner);
            }
        };
    }

    /**
     * Clears every selected cart row with a positive collection, then fills those rows again in
     * the order the query returns them, taking each bill's due amount from the remaining total
     * until the total runs out.
     */
    private void AdjustBillAmount(){
        double tbal = 0.0;

        // The amount to spread is recAmount minus the value from
        // getReceiptCollectionNegative(LID).
        tbal  = recAmount + (MRApplication.dbUtils.getReceiptCollectionNegative(LID)*-1.0);
        // Each selected cart row is joined to the BillBalance of bills with the same name, summed
        // per company and bill name within this party.
        String query = "SELECT MODID,CollectionAmt,ob.BillBalance,rbc.BName FROM ReceiptBillCart rbc LEFT JOIN (Select _id,CASE WHEN bwd.RefInVoucher='TALLY' THEN bwd.ServerODID ELSE 0 END ID,bwd.BName,bwd.BDate,bwd.BillAmt,SUM(BillBalance) BillBalance,bwd.companyId From BillWiseDetails bwd Where bwd.companyId=? and bwd.PartyId=? GROUP BY bwd.companyId,bwd.BName) ob on rbc.BName=ob.BName and rbc.CompanyId=ob.CompanyId WHERE rbc.CompanyId=? and rbc.LID=? and rbc.CollectionAmt>0 and rbc.selectStatus=1";
        Cursor cursor = MRApplication.db.rawQuery(query, new String[]{MRApplication.dbUtils.getCompanyId(), String.valueOf(LID),MRApplication.dbUtils.getCompanyId(), String.valueOf(LID)});
        if (cursor != null) {
            ContentValues values = new ContentValues();
            for (int i = 0; i< cursor.getCount();i++) {
                cursor.moveToPosition(i);
                values.clear();
                // The reset runs for every row, so any row reached after tbal hits zero stays
                // unselected with a zero collection.
                MRApplication.db.execSQL("UPDATE ReceiptBillCart SET selectStatus=0,CollectionAmt=0 WHERE CompanyId=? and LID=? AND BName=? ",new String[]{companyId, String.valueOf(LID), cursor.getString(3)});
                if(tbal != 0) {
                    double BillBal = 0.0;
                    // Amount left over for the following bills
                    double BillAmt = 0.0;
                    // Example: tbal 1000 with balances -400 and -800. The first bill gets 400 and
                    // 600 carries over; 600 is not above 800, so the second bill gets 600 and
                    // nothing carries over.
                    if (tbal != 0 && tbal > (cursor.getDouble(2) * -1.0)) {
                        BillBal = (cursor.getDouble(2) * -1.0);
                        BillAmt = (tbal - BillBal);
                        tbal = BillBal;
                    }

                    // When tbal does not exceed the bill's due amount, all of tbal goes to this
                    // bill and BillAmt stays 0, which ends the spreading.
                    values.put("CollectionAmt", tbal);
                    values.put("selectStatus", 1);
                    MRApplication.db.update("ReceiptBillCart", values, "CompanyId=? and LID=? AND BName=? ",new String[]{companyId, String.valueOf(LID), cursor.getString(3)});
                    tbal = BillAmt;
                }
            }
            cursor.close();
        }

    }

    /**
     * Reverses one bill's selection both in memory and in its cart row, then spreads the receipt
     * total again.
     */
    private void removeItem(BillwiseReceiptData receipt, ViewHolder viewHolder) {
        ContentValues values = new ContentValues();
        balRecAmount = balRecAmount + receipt.CollectionAmount;
        receipt.CollectionAmount = 0.0;
        receipt.selectStatus = 0;
        viewHolder.tvCollection.setText(String.format("%." + currencyNOD + "f", 0.0));
        values.put("CollectionAmt", receipt.CollectionAmount);
        values.put("CompanyId", receipt.CompanyId);
        values.put("selectStatus", receipt.selectStatus);
        values.put("BName", receipt.BillName);

        // The row is matched by the bill's own company id, not the cached companyId field.
        MRApplication.db.update("ReceiptBillCart", values, "CompanyId=? and LID=? AND BName=? ",new String[]{String.valueOf(receipt.CompanyId), String.valueOf(LID),String.valueOf(receipt.BillName)});
        AdjustBillAmount();
        if (mListener != null) {
            mListener.onRemoveItem();
        }

    }
    /**
     * The amount due on a bill is -FinalBalance. The bill is given that full amount, or only
     * balRecAmount when less than that remains, and the assigned amount is also written to the
     * receipt object so that removeItem can give it back.
     */
    private void saveQty(BillwiseReceiptData receipt, ViewHolder viewHolder){
        ContentValues values = new ContentValues();
        // Example: FinalBalance -200 with 300 remaining gives a collection of 200.
        if((receipt.FinalBalance * -1.0) <= balRecAmount){
            values.clear();
            values.put("LID", LID);
            values.put("MODID", receipt.MOId);
            values.put("CollectionAmt", receipt.FinalBalance*-1.0);
            values.put("CompanyId", receipt.CompanyId);
            values.put("selectStatus", 1);
            values.put("BName", receipt.BillName);
            receipt.CollectionAmount = receipt.FinalBalance * -1.0;
            receipt.selectStatus = 1;
        } else if(balRecAmount < (receipt.FinalBalance * -1.0) ){
            values.clear();
            values.put("LID", LID);
            values.put("MODID", receipt.MOId);
            values.put("CollectionAmt", balRecAmount);
            values.put("CompanyId", receipt.CompanyId);
            values.put("selectStatus", 1);
            values.put("BName", receipt.BillName);
            receipt.CollectionAmount = balRecAmount;
            receipt.selectStatus = 1;
        }

        // The row is updated when dbUtils.hasReceiptBill returns true for this LID and bill name, otherwise
        // inserted. balRecAmount is not reduced here; it is recomputed in changeCursor and
        // changeCursorOnly.
        if(MRApplication.dbUtils.hasReceiptBill(LID,receipt.BillName)){
            MRApplication.db.update("ReceiptBillCart", values, "CompanyId=? and LID=? AND BName=? ",new String[]{String.valueOf(receipt.CompanyId), String.valueOf(LID),receipt.BillName});
        } else
            MRApplication.db.insert("ReceiptBillCart", null, values);
        // Only a positive FinalBalance, which stores a negative collection, makes the total spread
        // again across the selected bills.
        if(receipt.FinalBalance > 0)
            AdjustBillAmount();
        viewHolder.tvCollection.setText(String.format("%." + currencyNOD + "f", receipt.CollectionAmount));
        if (mListener != null) {
            mListener.onItemQtyEnetered();
        }
    }


    /**
     * balRecAmount is recomputed before the swap, so rows bound after the refresh see the new
     * remaining amount; CursorAdapter.changeCursor also closes the old cursor.
     */
    public void changeCursor(Cursor cursor) {
        balRecAmount = recAmount - MRApplication.dbUtils.getReceiptCollectionRounded(LID);
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Same update as changeCursor but without notifyDataSetChanged, so the caller decides when the
     * list redraws.
     */
    public void changeCursorOnly(Cursor cursor) {
        balRecAmount = recAmount - MRApplication.dbUtils.getReceiptCollectionRounded(LID);
        mCursorAdapter.changeCursor(cursor);
    }


    @Override
    public int getItemCount() {
        // The item count comes from the wrapped cursor, so it is 0 when the cursor is null.
        return mCursorAdapter.getCount();
    }

    // Define listener member variable
    public OnCartDetailsListner mListener;

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onItemQtyEnetered();
        }
    }

    /**
     * saveQty and onClick call onItemQtyEnetered, and removeItem calls onRemoveItem.
     */
    public interface OnCartDetailsListner {
        void onItemQtyEnetered();

        void onRemoveItem();

        void onUpdateTotal();
    }

    // Define the method that allows the parent activity or fragment to define the listener
    public void setOnCartDetailsListner(OnCartDetailsListner listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // bindView reads the cursor's current row, so the cursor must be moved to this position
        // first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(viewHolder.itemView, mContext, mCursorAdapter.getCursor());
    }

    /**
     * Holds the row's views and the click listener last attached by bindView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBillNo,tvBillDate,tvBillAmount,tvCollection;
        CheckBox cbSelect;
        CompoundButton.OnCheckedChangeListener mchangeListner;
        View.OnClickListener mCLicListner;

        public ViewHolder(View itemView) {
            super(itemView);
            tvBillNo = (TextView) itemView.findViewById(R.id.tv_tag_1);
            tvBillDate = (TextView) itemView.findViewById(R.id.tv_tag_2);
            tvBillAmount = (TextView) itemView.findViewById(R.id.tv_tag_3);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_select);
            tvCollection = (TextView) itemView.findViewById(R.id.tv_tag_6);

        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder holder = new ViewHolder(view);
        // bindView looks up the holder through this tag, so without it bindView would receive
        // null.
        view.setTag(R.id.view_holder_tag, holder);
        return holder;
    }

}
