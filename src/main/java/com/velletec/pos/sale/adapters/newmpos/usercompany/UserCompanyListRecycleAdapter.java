/*
 * Shows a cursor of companies or godowns in a RecyclerView, each row with a checkbox, and writes
 * every tick or untick straight into a temporary mapping table for one user. A support-library
 * CursorAdapter supplies the row layout and binding, while the RecyclerView callbacks position its
 * cursor and hand it the recycled item view. The ViewHolder reaches the binding code as a view
 * tag. The constructor's typeRequest picks the table that both write paths use.
 */
package com.velletec.pos.sale.adapters.newmpos.usercompany;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.UserCompanyMappingDataHolder;

public class UserCompanyListRecycleAdapter extends RecyclerView.Adapter<UserCompanyListRecycleAdapter.ViewHolder>{

    Context mContext;
    androidx.cursoradapter.widget.CursorAdapter mCursorAdapter;
    public OnItemDetailsListner mListener;
    /**
     * Written into every inserted or updated mapping row as UserId.
     */
    private final int userId;
    /**
     * Compared in switch statements, so it must not be null, or both write paths throw. Any value
     * other than "GODOWN" uses the company table.
     */
    private String typeRequest;

    public UserCompanyListRecycleAdapter(Context mContext, Cursor mdata, int userId,String typeRequest) {
        this.mContext = mContext;
        this.userId=userId;
        this.typeRequest=typeRequest;
        // Flag 0 means no auto-requery and no content observer. The RecyclerView methods below
        // call newView and bindView themselves instead of going through getView.
        mCursorAdapter = new androidx.cursoradapter.widget.CursorAdapter(mContext, mdata, 0) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                // Set by onCreateViewHolder, so bindView only works on views created there.
                final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_adapter_context);

                // Expects column order id, company id, name, check status. The holder is rebuilt
                // on each bind, so the CheckStatus changes made by the click handlers last only
                // until the row is bound again.
                final UserCompanyMappingDataHolder dh =new UserCompanyMappingDataHolder();
                dh.id=cursor.getInt(0);
                dh.CompanyId=cursor.getInt(1);
                dh.CompanyName=cursor.getString(2);
                dh.CheckStatus=cursor.getInt(3);
                view.setTag(R.id.tag_adapter_data, dh);

                viewHolder.tvCompanyId.setText(String.valueOf(dh.CompanyId));
                viewHolder.tvCompanyName.setText(dh.CompanyName);
                viewHolder.cbSelect.setChecked(dh.CheckStatus>0);

                viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The click listener runs after the checkbox has toggled, so isChecked is
                        // already the new state.
                        if(viewHolder.cbSelect.isChecked()){
                            addCompanyFromList(dh);
                        }else{
                            removeCompanyFromList(dh);
                        }

                    }
                });

            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                return LayoutInflater.from(context).inflate(R.layout.mpos_user_company_list, viewGroup, false);
            }

        };

    }

    /**
     * Writes a mapping row for the ticked item. A zero CheckStatus inserts a new row; any other
     * value updates rows matching the CompanyId. For example, CompanyId 12 first inserts and sets
     * CheckStatus to 12, so a second tick of the same bound row updates instead of inserting.
     */
    private void addCompanyFromList(UserCompanyMappingDataHolder dh) {

        ContentValues values = new ContentValues();
        values.put("ServerId", 0);
        values.put("CompanyId", dh.CompanyId);
        values.put("UserId", userId);

        String tableName="UserCompanyMappingTemp";

        switch (typeRequest){
            case "COMPANY":
                tableName = "UserCompanyMappingTemp";
                break;

            case "GODOWN":
                // Godown rows also store the display name, taken from the CompanyName field.
                values.put("GodownName", dh.CompanyName);
                tableName = "UserGodownMappingTemp";
                break;
        }

        if (dh.CheckStatus == 0) {
            MRApplication.db.insert(tableName, null, values);
            dh.CheckStatus = dh.CompanyId;

        } else {
            MRApplication.db.update(tableName, values, "CompanyId=?", new String[]{String.valueOf(dh.CompanyId)});
            dh.CheckStatus = dh.CompanyId;
        }

    }

    /**
     * Deletes by CompanyId. In godown mode the delete also matches GodownName, so only that named
     * row for the company is removed. CheckStatus is then cleared, so a later tick inserts again.
     */
    private void removeCompanyFromList(UserCompanyMappingDataHolder dh) {

        String tableName="UserCompanyMappingTemp";
        String condition="";
        String[] args=new String[] { String.valueOf(dh.CompanyId) };

        switch (typeRequest){
            case "COMPANY":
                tableName = "UserCompanyMappingTemp";
                break;

            case "GODOWN":
                condition=" AND GodownName=?";
                args=new String[] { String.valueOf(dh.CompanyId), String.valueOf(dh.CompanyName) };
                tableName = "UserGodownMappingTemp";
                break;
        }

        MRApplication.db.delete(tableName, "CompanyId=?"+condition,
                args);
        dh.CheckStatus = 0;

    }

    public void changeCursor(Cursor newcursor) {
        mCursorAdapter.changeCursor(newcursor);
        notifyDataSetChanged();
    }
    /**
     * Swaps the cursor without notifyDataSetChanged, so the RecyclerView is not told that the rows
     * changed.
     */
    public void changeCursorOnly(Cursor newcursor) {
        mCursorAdapter.changeCursor(newcursor);
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCompanyId,tvCompanyName;
        CheckBox cbSelect;


        public ViewHolder(View view) {
            super(view);

            tvCompanyId = (TextView) view.findViewById(R.id.tvCompanyId);
            tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
            cbSelect = (CheckBox) view.findViewById(R.id._cbselect);

        }

    }

    @Override
    public int getItemCount() {
        // The row count comes from the CursorAdapter, which reports 0 while it has no valid
        // cursor.
        return mCursorAdapter.getCount();
    }

    public interface OnItemDetailsListner {
        void onItemClick(UserCompanyMappingDataHolder companyDataHolder);

    }

    public void setOnItemDetailsListner(OnItemDetailsListner listner) {
        this.mListener = listner;
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The shared cursor has to be moved to the row before bindView reads columns 0 to 3 from
        // it.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());



    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder viewHolder = new ViewHolder(itemView);
        itemView.setTag(R.id.tag_adapter_context, viewHolder);
        return viewHolder;
    }

}
