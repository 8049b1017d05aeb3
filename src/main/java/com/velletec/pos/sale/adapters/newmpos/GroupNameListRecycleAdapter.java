/*
 * Lists group names from a cursor in a RecyclerView using the same wrapped CursorAdapter pattern.
 * onCreateViewHolder inflates the row, tags it with its ViewHolder and makes this adapter its
 * click listener. onBindViewHolder positions the cursor and lets bindView build a GroupDataHolder
 * from columns 1 and 2 and tag it on the view. A click then hands that holder to onGroupItemClick.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.GroupDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class GroupNameListRecycleAdapter extends RecyclerView.Adapter<GroupNameListRecycleAdapter.ViewHolder>
        implements View.OnClickListener {
    Context mContext;
    androidx.cursoradapter.widget.CursorAdapter mCursorAdapter;
    public OnItemDetailsListner mListener;
    private final float width;

    private final ApplicationPermissions permissions;

    /**
     * permissions is read here, and width from the screen metrics, but bindView uses neither.
     */
    public GroupNameListRecycleAdapter(final Context context, final Cursor cursor) {
        this.mContext = context;
        permissions = Utils.getApplicationFeatures();

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        mCursorAdapter = new androidx.cursoradapter.widget.CursorAdapter(mContext, cursor, 0) {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void bindView(View view, Context context, Cursor cursor) {

                // Set only in onCreateViewHolder, so rows must be created there before they are
                // bound.
                ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
                final GroupDataHolder dh = new GroupDataHolder();
                // Column 0 is skipped: column 1 must hold the group id and column 2 the display
                // name.
                dh.id = cursor.getInt(1);
                dh.displayName = cursor.getString(2);

                // A new holder per bind keeps the tag matching the row now shown in this recycled
                // view.
                view.setTag(R.id.data_holder, dh);

                holder.tvDisplayName.setText(dh.displayName);

            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(R.layout.grn_all_group_list_row, parent, false);
            }

        };
    }

    /**
     * Replaces and closes the previous cursor, then refreshes every row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Leaves notification to the caller; without it the RecyclerView keeps its old count.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(final View v) {
        // Reads the holder tagged by the latest bind. A null listener makes the click do nothing.
        final GroupDataHolder dh = (GroupDataHolder) v.getTag(R.id.data_holder);
        if (mListener != null)
            mListener.onGroupItemClick(dh);
    }


    public void setOnItemDetailsListner(OnItemDetailsListner listener) {

        mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Must precede bindView, which reads the cursor's current row.
        mCursorAdapter.getCursor().moveToPosition(position);

        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);

        ViewHolder holder = new ViewHolder(view);
        // Every row shares this adapter as its click listener and is told apart by its tag.
        view.setOnClickListener(this);
        view.setTag(R.id.holder, holder);

        return holder;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDisplayName;

        public ViewHolder(View view) {
            super(view);
            tvDisplayName = (TextView) view.findViewById(R.id.tvdisplay_name);

        }

    }

    public interface OnItemDetailsListner {
        void onGroupItemClick(GroupDataHolder productItem);

    }
}
