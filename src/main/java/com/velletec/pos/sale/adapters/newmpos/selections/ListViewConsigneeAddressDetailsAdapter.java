/*
 * Binds each row of a consignee-address cursor to a list row that shows a name, up to three
 * address lines and an optional tax number. newView inflates the row once and stores a ViewHolder
 * under R.id.view_holder. bindView fetches that holder and copies columns 1 to 12 into a
 * LedgerConsigneeAddressData. It then tags that record onto the view under R.id.entry and fills
 * the text views. The visibility of the second and third address lines and of the tax line is set
 * again on every bind, because rows are reused.
 */
package com.velletec.pos.sale.adapters.newmpos.selections;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.helper.Utils;

public class ListViewConsigneeAddressDetailsAdapter extends CursorAdapter {



    /**
     * Feature settings read once in the constructor; in bindView their gstTax value decides
     * whether the tax number appears and with which prefix.
     */
    private ApplicationPermissions permissions;


    public ListViewConsigneeAddressDetailsAdapter(Context context, Cursor c) {
        super(context, c, 0);
        permissions = Utils.getApplicationFeatures();
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.new_mpos_activity_ledger_address_row, parent, false);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtfullname = view.findViewById(R.id.customer_name);
        viewHolder.txtfullname.setAllCaps(true);
        viewHolder.txtAddress1 = view.findViewById(R.id.customer_address);
        viewHolder.txtAddress2 = view.findViewById(R.id.customer_address_two);
        viewHolder.txtAddress3 = view.findViewById(R.id.customer_address_three);
        viewHolder.txtGSTIN = view.findViewById(R.id.customer_gstin_no);
        // The holder is kept as a keyed tag so bindView, which only receives the reused view, can
        // reach the text views without calling findViewById again.
        view.setTag(R.id.view_holder, viewHolder);

        return view;
    }


    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view
                .getTag(R.id.view_holder);

        LedgerConsigneeAddressData entry = new LedgerConsigneeAddressData();
        // Column 0 is not read, and the fields start at index 1, so the query's column order must
        // match these indexes. City, Country, State, PinCode, Email and ContactNo are stored on
        // the entry but are not displayed.
        entry.ServerId = cursor.getInt(1);
        entry.ConsigneeName = cursor.getString(2);
        entry.Address1 = cursor.getString(3);
        entry.Address2 = cursor.getString(4);
        entry.Address3 = cursor.getString(5);
        entry.City = cursor.getString(6);
        entry.Country = cursor.getString(7);
        entry.State = cursor.getString(8);
        entry.PinCode = cursor.getString(9);
        entry.Email = cursor.getString(10);
        entry.ContactNo = cursor.getString(11);
        entry.GSTIN = cursor.getString(12);
        view.setTag(R.id.entry, entry);


        viewHolder.txtfullname.setText(entry.ConsigneeName);
        viewHolder.txtAddress1.setText(entry.Address1);

        // Both branches set visibility explicitly, because a reused row may still be GONE from an
        // earlier bind. Address2 and Address3 must be non-null here, since isEmpty is called on
        // them.
        if (entry.Address2.isEmpty()) {
            viewHolder.txtAddress2.setVisibility(View.GONE);
        } else {
            viewHolder.txtAddress2.setVisibility(View.VISIBLE);
        }
        if (entry.Address3.isEmpty()) {
            viewHolder.txtAddress3.setVisibility(View.GONE);
        } else {
            viewHolder.txtAddress3.setVisibility(View.VISIBLE);
        }

        // The tax line shows only when gstTax is not 1000 and GSTIN is non-empty. A gstTax of 1
        // gives the prefix "GSTIN :", and any other value gives "TRN :". For example, gstTax 1
        // with GSTIN X1 shows "GSTIN :X1".
        if (permissions.gstTax != 1000 && !entry.GSTIN.isEmpty()) {
            viewHolder.txtGSTIN.setVisibility(View.VISIBLE);
            viewHolder.txtGSTIN.setText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + entry.GSTIN);
        } else {
            viewHolder.txtGSTIN.setVisibility(View.GONE);
        }
        viewHolder.txtAddress2.setText(entry.Address2);
        viewHolder.txtAddress3.setText(entry.Address3);
    }


    public class ViewHolder {
        TextView txtfullname;
        TextView txtAddress1;
        TextView txtAddress2;
        TextView txtAddress3;
        TextView txtGSTIN;

    }
}
