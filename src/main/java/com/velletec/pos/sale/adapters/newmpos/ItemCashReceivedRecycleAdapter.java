/*
 * Lists cash collection titles with amounts from a cursor in a RecyclerView through a wrapped
 * CursorAdapter. bindView reads the title and amount from columns 1 and 2 into a
 * CashCollectionDataHolder and tags the view with it. Rows respond only to a long press, which
 * passes that holder to onItemClick. The listener is handed to each ViewHolder when it is created,
 * so setOnCashReceivedDetailsListner has to run before rows are first created.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.CashCollectionDataHolder;

public class ItemCashReceivedRecycleAdapter extends RecyclerView.Adapter<ItemCashReceivedRecycleAdapter.ViewHolder> {

    private final Context mContext;
    androidx.cursoradapter.widget.CursorAdapter mCursorAdapter;
    public OnCashReceivedDetailsListner mListener;
    private final float width;

    /**
     * Overwritten in the constructor by the stored currency decimals; 2 is only the initial value.
     */
    private int currencyNOD = 2;
    private int LID;

    public ItemCashReceivedRecycleAdapter(final Context context, final Cursor cursor) {

        mContext = context;
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;

        mCursorAdapter = new androidx.cursoradapter.widget.CursorAdapter(context, cursor, 0) {
            @Override
            public void bindView(View view,
                                 Context context,
                                 Cursor cursor) {

                // Tagged in onCreateViewHolder; binding a view created elsewhere would find no
                // holder.
                ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);

                final CashCollectionDataHolder dh = new CashCollectionDataHolder();
                dh.collectionTitle = cursor.getString(1);
                dh.amount = cursor.getDouble(2);

                final float parent_width = width;

                view.setTag(R.id.data_holder, dh);

                holder.tvTitle.setText(dh.collectionTitle);
                // Formats with the currency decimals; for example, 12.5 with currencyNOD 2 shows
                // "12.50". String.format uses the default locale, so the decimal separator can
                // vary.
                holder.tvAmount.setText(String.format("%." + currencyNOD + "f", dh.amount));

            }

            @Override
            public View newView(Context context, Cursor cursor,
                                ViewGroup viewGroup) {

                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.cash_collection_item_row, viewGroup, false);
                return view;
            }

        };
    }

    /**
     * Closes the previous cursor and redraws all rows.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying; the caller must refresh the list.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // 0 when no valid cursor is set.
        return mCursorAdapter.getCount();
    }

    /**
     * Affects only ViewHolders created after this call, because each holder captures the listener
     * when it is constructed.
     */
    public void setOnCashReceivedDetailsListner(OnCashReceivedDetailsListner listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mCursorAdapter.getCursor().moveToPosition(position);
        // Binds whatever row the cursor was just moved to; these two steps must stay together.
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        // The current mListener is captured here; if it is still null, long presses on this row do
        // nothing for its lifetime.
        ViewHolder holder = new ViewHolder(view, mListener);
        view.setTag(R.id.holder, holder);
        return holder;
    }

    public interface OnCashReceivedDetailsListner {

        void onItemClick(CashCollectionDataHolder productItem);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAmount;
        TextView tvTitle;

        public ViewHolder(View view, final OnCashReceivedDetailsListner mListner) {
            super(view);
            tvTitle = view.findViewById(R.id.tvtitle);
            tvAmount = view.findViewById(R.id.tvamount);

            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    // The holder set by the latest bindView, so it matches the row the user
                    // pressed.
                    final CashCollectionDataHolder dh = (CashCollectionDataHolder) view.getTag(R.id.data_holder);

                    if (mListner != null)
                        mListner.onItemClick(dh);

                    // Returning true marks the long press as handled even when no listener is set.
                    return true;
                }
            });
        }

    }
}
