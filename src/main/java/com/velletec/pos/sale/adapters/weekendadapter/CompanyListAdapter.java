package com.velletec.pos.sale.adapters.weekendadapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.R;

public class CompanyListAdapter extends CursorAdapter {

    /**
     * Compared with column 0 of each row. If no row matches, no row shows the mark.
     */
    int selectedCompany=0;

    public CompanyListAdapter(Context context, Cursor cursor,int selectedCompany) {
        super(context, cursor, 0);
        this.selectedCompany=selectedCompany;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        DataHolder dh=new DataHolder();

        // Views are looked up on every bind, since no holder is cached on the view.
        TextView txtWeekName=(TextView)view.findViewById(R.id.txtWeekName);
        View vwSelectedMark=view.findViewById(R.id.vwSelectedMark);

        dh.id=cursor.getInt(0);
        dh.weekName=cursor.getString(1);
        dh.dayallocation=cursor.getString(2);

        view.setTag(R.id.myCombobox, dh);

        if(dh.id==selectedCompany){
            vwSelectedMark.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so unselected rows take up no space for the mark.
            vwSelectedMark.setVisibility(View.GONE);
        }

        txtWeekName.setText(dh.weekName);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.weekend_company_list, viewGroup, false);
    }

    public class DataHolder{
        public int id;
        public String weekName,dayallocation;
    }


}
