/*
 * Lists users from a cursor: columns 0 to 3 give the id, full name, user name and password, each
 * shown in its own TextView. Each row's values are also kept on the view under the R.id.MD tag.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.R;

public class UserListAdaptor extends CursorAdapter {


    public UserListAdaptor(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // No view holder is cached, so bindView looks up the four TextViews again on every bind.
        return LayoutInflater.from(context).inflate(R.layout.userslistlayout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        DataHolder holder=new DataHolder();

        TextView tvId=(TextView)view.findViewById(R.id.tvId);
        TextView tvFullName=(TextView)view.findViewById(R.id.tvFullName);
        TextView tvUserName=(TextView)view.findViewById(R.id.tvUserName);
        TextView tvPassword=(TextView)view.findViewById(R.id.tvPassword);

        holder.uId=cursor.getInt(0);
        holder.fullName=cursor.getString(1);
        holder.userName=cursor.getString(2);
        holder.password=cursor.getString(3);
        // Stores the user's record on the row so that code holding the view can read it without
        // the cursor.
        view.setTag(R.id.MD,holder);

        // Converted to text first, because setText with an int would treat it as a resource id.
        tvId.setText(String.valueOf(holder.uId));
        tvFullName.setText(holder.fullName);
        tvUserName.setText(holder.userName);
        tvPassword.setText(holder.password);
    }
    public class DataHolder {
        public String fullName, userName, password;
        public int uId;

    }
}
