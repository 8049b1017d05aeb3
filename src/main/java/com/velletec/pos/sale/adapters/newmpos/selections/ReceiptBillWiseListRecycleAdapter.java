/*
 * Lists bills as checkbox rows and allocates a receipt amount to the bills the user ticks, storing
 * each allocation in the ReceiptBillCart table. A RecyclerView adapter wraps an androidx
 * CursorAdapter. onCreateViewHolder gets the row from its newView, and onBindViewHolder moves the
 * cursor and calls its bindView. Ticking a row runs saveQty and unticking runs removeItem; both
 * write the cart row, may call AdjustBillAmount and notify the listener. balRecAmount is
 * recomputed whenever the cursor is swapped.
 */
package com.velletec.pos.sale.adapters.newmpos.selections;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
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

public class ReceiptBillWiseListRecycleAdapter extends RecyclerView.Adapter<ReceiptBillWiseListRecycleAdapter.ViewHolder> implements View.OnClickListener {
    CursorAdapter mCursorAdapter;
    Context mContext;
    private final float width;


    /**
     * Filters every ReceiptBillCart read and write, together with the company id and bill name. It
     * is also passed as PartyId when AdjustBillAmount reads BillWiseDetails.
     */
    private final int LID;

    /**
     * The receipt amount not yet allocated. saveQty collects a bill's full due only when that due
     * fits in this value. removeItem adds released amounts back, while saveQty leaves this value
     * unchanged until the next changeCursor or changeCursorOnly.
     */
    private double balRecAmount;

    /**
     * The full receipt amount. It is the base for balRecAmount and for the total that
     * AdjustBillAmount spreads.
     */
    private double recAmount;

    /**
     * When UPDATESTATUS is 1 and UPID is positive, AdjustBillAmount leaves out BillWiseDetails
     * rows whose MID equals UPID when it sums bill balances.
     */
    private int UPDATESTATUS;
    private int UPID;

    /**
     * The number of decimal places used in every amount format string. The constructor sets 2 and
     * then replaces it with the value from dbUtils.
     */
    private int currencyNOD;
    private String companyId = "0";

    public ReceiptBillWiseListRecycleAdapter(Context mContext, Cursor c, int lid, double balReceiptAmount, double receiptAmount, int UPDATESTATUS, int UPID) {
        this.UPDATESTATUS = UPDATESTATUS;
        this.UPID = UPID;
        this.currencyNOD = 2;
        this.companyId = "0";

        this.recAmount = receiptAmount;
        this.balRecAmount = balReceiptAmount;
        this.LID = lid;
        this.currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        companyId = MRApplication.dbUtils.getCompanyId();
        this.mContext = mContext;
        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
        width = (float) displaymetrics.widthPixels;
        mCursorAdapter = new CursorAdapter(mContext, c, 0) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(final View view, final Context context, final Cursor cursor) {
                final ViewHolder viewHolder = (ViewHolder) view
                        .getTag(R.id.view_holder);

                final BillwiseReceiptData billData = new BillwiseReceiptData();
                // Unlike the other adapters, this one reads from column 0. The query must return
                // these nine columns in this order.
                billData.id = cursor.getInt(0);
                billData.MOId = cursor.getInt(1);
                billData.BillName = cursor.getString(2);
                billData.BillDate = cursor.getString(3);
                billData.BillAmt = cursor.getDouble(4);
                billData.FinalBalance = cursor.getDouble(5);
                billData.CompanyId = cursor.getInt(6);
                billData.CollectionAmount = cursor.getDouble(7);
                billData.selectStatus = cursor.getInt(8);

                float temp = width;
                view.setTag(R.id.entry, billData);


                viewHolder.tvBillNo.setText(billData.BillName);
                viewHolder.tvBillDate.setText(billData.BillDate);
                // A negative balance shows as the dr_string text plus its absolute value in red. A
                // positive balance shows as cr_string plus the value in green, and zero shows as a
                // bare number. With currencyNOD 2, -150.5 becomes the dr_string text followed by
                // 150.50.
                if (billData.FinalBalance < 0) {
                    viewHolder.tvBillAmount.setText(context.getResources().getString(R.string.dr_string) + " " + String.format("%." + currencyNOD + "f", (billData.FinalBalance * -1)));
                    viewHolder.tvBillAmount.setTextColor(context.getResources().getColor(R.color.AccentRedDR));
                } else if (billData.FinalBalance > 0) {
                    viewHolder.tvBillAmount.setText(context.getResources().getString(R.string.cr_string) + " " + String.format("%." + currencyNOD + "f", billData.FinalBalance));
                    viewHolder.tvBillAmount.setTextColor(context.getResources().getColor(R.color.GREEN_stock_in));
                } else {
                    viewHolder.tvBillAmount.setText(String.format("%." + currencyNOD + "f", billData.FinalBalance));
                    viewHolder.tvBillAmount.setTextColor(context.getResources().getColor(R.color.GREEN_stock_in));


                }


                viewHolder.tvCollection.setText(String.format("%." + currencyNOD + "f", billData.CollectionAmount));


                if (billData.selectStatus == 1) {
                    viewHolder.cbSelect.setChecked(true);
                } else {
                    viewHolder.cbSelect.setChecked(false);
                }
                // A fresh listener per bind captures this row's billData and holder, so a reused
                // view acts on the row it currently shows. The checkbox has already toggled when
                // onClick runs.
                viewHolder.mCLicListner = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (((CheckBox) v).isChecked()) {

                            // If free receipt amount remains, ticking an unselected bill allocates
                            // to it. With nothing free, an unselected debit bill (negative
                            // balance) is unticked again with a toast, and an already selected
                            // debit bill is left unchanged. A bill with a zero or positive balance
                            // is passed to saveQty.
                            if (balRecAmount > 0 && billData.selectStatus == 0) {
                                saveQty(billData, viewHolder);


                            } else if (billData.FinalBalance < 0) {
                                if (billData.selectStatus == 0) {
                                    Utils.showToast("Please Check Receipt Amount", 1);
                                    viewHolder.cbSelect.setChecked(false);
                                }

                            } else {
                                saveQty(billData, viewHolder);
                            }
                        } else {
                            removeItem(billData, viewHolder);
                        }
                    }
                };
                viewHolder.cbSelect.setOnClickListener(viewHolder.mCLicListner);

            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                final View view = LayoutInflater.from(context).inflate(
                        R.layout.new_mpos_activity_billwise_reciept_bill_details_list_row, parent, false);

                return view;
            }
        };
    }

    /**
     * Releases this bill's collection back into balRecAmount, then zeroes and deselects its cart
     * row. It then spreads the receipt again over the remaining selected bills and calls
     * onRemoveItem. For example, balRecAmount 100 with a CollectionAmount of 250 leaves
     * balRecAmount at 350.
     */
    private void removeItem(BillwiseReceiptData billData, ViewHolder viewHolder) {
        balRecAmount = balRecAmount + billData.CollectionAmount;
        billData.CollectionAmount = 0;
        billData.selectStatus = 0;
        viewHolder.tvCollection.setText(String.format("%." + currencyNOD + "f", 0.0));

        ContentValues updateCV = new ContentValues();
        updateCV.put("CollectionAmt", billData.CollectionAmount);
        updateCV.put("CompanyId", billData.CompanyId);
        updateCV.put("selectStatus", billData.selectStatus);
        updateCV.put("BName", billData.BillName);
        MRApplication.db.update("ReceiptBillCart",
                updateCV,
                "CompanyId=? and LID=? AND BName=?",
                new String[]{String.valueOf(billData.CompanyId), String.valueOf(LID), String.valueOf(billData.BillName)});
        AdjustBillAmount();

        if (mListener != null)
            mListener.onRemoveItem();
    }

    /**
     * Collects the bill's due, which is the negated FinalBalance, capped by balRecAmount.
     * FinalBalance -150 with 200 free stores 150, and FinalBalance -300 with 200 free stores 200.
     * FinalBalance 50 with 200 free stores -50, and then AdjustBillAmount runs. The cart row is
     * updated if dbUtils reports one for this LID and bill name, and inserted otherwise.
     */
    private void saveQty(BillwiseReceiptData billData, ViewHolder viewHolder) {

        ContentValues updateCV = new ContentValues();

        if (billData.FinalBalance * -1 <= balRecAmount) {
            updateCV.clear();
            updateCV.put("LID", LID);
            updateCV.put("MODID", billData.MOId);
            updateCV.put("CollectionAmt", billData.FinalBalance * -1);
            updateCV.put("CompanyId", billData.CompanyId);
            updateCV.put("selectStatus", 1);
            updateCV.put("BName", billData.BillName);
            billData.CollectionAmount = billData.FinalBalance * -1;
            billData.selectStatus = 1;

        } else if (balRecAmount < (billData.FinalBalance * -1)) {
            updateCV.clear();
            updateCV.put("LID", LID);
            updateCV.put("MODID", billData.MOId);
            updateCV.put("CollectionAmt", balRecAmount);
            updateCV.put("CompanyId", billData.CompanyId);
            updateCV.put("selectStatus", 1);
            updateCV.put("BName", billData.BillName);
            billData.CollectionAmount = balRecAmount;
            billData.selectStatus = 1;

        }
        if (MRApplication.dbUtils.hasReceiptBill(LID, billData.BillName)) {
            MRApplication.db.update("ReceiptBillCart",
                    updateCV,
                    "CompanyId=? and LID=? AND BName=?",
                    new String[]{String.valueOf(billData.CompanyId), String.valueOf(LID), billData.BillName});
        } else {
            MRApplication.db.insert("ReceiptBillCart", null, updateCV);
        }

        if (billData.FinalBalance > 0) {
            AdjustBillAmount();
        }
        viewHolder.tvCollection.setText(String.format("%." + currencyNOD + "f", billData.CollectionAmount));

        if (mListener != null)
            mListener.onItemQtyEnetered();
    }

    // Spreads the remaining receipt amount again over the selected bills, in cursor order
    private void AdjustBillAmount() {
        double totalAmount = recAmount + (MRApplication.dbUtils.getReceiptCollectionNegative(LID) * -1);


        String up = "";
        if (UPDATESTATUS == 1 && UPID > 0)
            up = " and MID!=" + UPID + " ";

        // Joins each selected cart row that has a positive collection with its bill's BillBalance,
        // summed per company and bill name from BillWiseDetails for this party. The optional up
        // clause drops rows whose MID equals UPID.
        Cursor qResultBillReciptDetails =
                MRApplication.db.rawQuery("SELECT MODID,CollectionAmt,ob.BillBalance,rbc.BName FROM ReceiptBillCart rbc " +
                        "LEFT JOIN " +
                        "(SELECT _id,CASE WHEN bwd.RefInVoucher='TALLY' THEN bwd.ServerODID ELSE 0 END ID,bwd.BName,bwd.BDate,bwd.BillAmt,SUM(BillBalance) BillBalance,bwd.companyId From BillWiseDetails bwd " +
                        "Where bwd.companyId=? and bwd.PartyId=? " + up +
                        " GROUP BY bwd.companyId,bwd.BName) " +
                        "ob on rbc.BName=ob.BName and rbc.CompanyId=ob.CompanyId " +
                        "WHERE rbc.CompanyId=? and rbc.LID=? " +
                        "and rbc.CollectionAmt>0 and rbc.selectStatus=1",
                        new String[]{MRApplication.dbUtils.getCompanyId(), String.valueOf(LID),
                        MRApplication.dbUtils.getCompanyId(), String.valueOf(LID)});

        if (qResultBillReciptDetails != null) {
            ContentValues values = new ContentValues();
            // Each selected bill is first reset to unselected with zero collection. Then, while
            // totalAmount is non-zero, the bill gets the smaller of totalAmount and its negated
            // BillBalance, and the rest carries to the next bill. For example, 500 spread over
            // balances -300 and -400 writes 300 and then 200. Once the total reaches 0, any later
            // bills stay reset and unselected.
            for (int i = 0; i < qResultBillReciptDetails.getCount(); i++) {
                qResultBillReciptDetails.moveToPosition(i);
                values.clear();

                MRApplication.db.execSQL("UPDATE ReceiptBillCart SET selectStatus=0,CollectionAmt=0 WHERE CompanyId=? and LID=? AND BName=?",
                        new String[]{companyId, String.valueOf(LID), qResultBillReciptDetails.getString(3)});

                double balance = 0;
                if (totalAmount != 0) {

                    if (totalAmount != 0 && totalAmount > qResultBillReciptDetails.getDouble(2) * -1) {
                        double total = qResultBillReciptDetails.getDouble(2) * -1;
                        balance = totalAmount - total;
                        totalAmount = total;

                    }

                    values.put("CollectionAmt", totalAmount);
                    values.put("selectStatus", 1);

                    MRApplication.db.update("ReceiptBillCart",
                            values,
                            "CompanyId=? and LID=? AND BName=?",
                            new String[]{companyId, String.valueOf(LID),
                                    qResultBillReciptDetails.getString(3)});

                    totalAmount = balance;

                }
            }
            qResultBillReciptDetails.close();


        }
    }


    /**
     * Recomputes the free amount as recAmount minus the rounded collection stored for LID. It then
     * swaps the cursor, which closes the old one in the wrapped CursorAdapter, and redraws all
     * rows.
     */
    public void changeCursor(Cursor newCursor) {

        balRecAmount = recAmount - MRApplication.dbUtils.getReceiptCollectionRounded(LID);
        mCursorAdapter.changeCursor(newCursor);
        notifyDataSetChanged();
    }

    /**
     * Same as changeCursor but without notifyDataSetChanged, so the caller decides when the list
     * is refreshed.
     */
    public void changeCursorOnly(Cursor newCursor) {
        balRecAmount = recAmount - MRApplication.dbUtils.getReceiptCollectionRounded(LID);
        mCursorAdapter.changeCursor(newCursor);
    }

    @Override
    public int getItemCount() {
        // Delegates to the wrapped adapter, which reports 0 while it has no valid cursor.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View v) {


        if (mListener != null)
            mListener.onItemQtyEnetered();
    }

    public interface OnCartDetailsListner {
        void onItemQtyEnetered();

        void onUpdateTotal();

        void onRemoveItem();
    }

    public OnCartDetailsListner mListener;

    public void setOnCartDetailsListner(OnCartDetailsListner listener) {
        mListener = listener;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bindView reads the cursor's current row, so the cursor must be moved to the position
        // first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v1 = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder viewHolder = new ViewHolder(v1);
        // The holder must be tagged here, because the wrapped newView does not tag it and bindView
        // fetches it from R.id.view_holder.
        v1.setTag(R.id.view_holder, viewHolder);
        return viewHolder;
    }

    /**
     * The found views are cached once per row view. mCLicListner holds the click listener for the
     * row currently bound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBillNo;
        TextView tvBillDate;
        TextView tvBillAmount;
        CheckBox cbSelect;
        View.OnClickListener mCLicListner;
        CompoundButton.OnCheckedChangeListener mchangeListner;
        TextView tvCollection;

        public ViewHolder(View itemview) {
            super(itemview);
            tvBillNo = itemview.findViewById(R.id.tv_BillNo);
            tvBillDate = itemview.findViewById(R.id.tv_bill_Date);
            tvBillAmount = itemview.findViewById(R.id.tv_billAmount);
            cbSelect = itemview.findViewById(R.id.cb_check);

            tvCollection = itemview.findViewById(R.id.tv_collectionAmt);
        }

    }

}
