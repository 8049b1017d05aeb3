/*
 * Binds a printer-model cursor to selectable list rows that show a display name, model, printer
 * size and connection type. A check mark appears on the row whose id equals the selected id read
 * from the same cursor row. newView inflates the row and stores a ViewHolder under
 * R.id.view_holder. bindView reads columns 1 to 8 into a PrinterModelDataHolder, tags it on the
 * view under R.id.entry, and sets the texts and the selection marker.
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
import com.velletec.pos.sale.datatypes.newmpos.PrinterModelDataHolder;

public class ListViewPrinterModelSingleRowItemAdapter extends CursorAdapter {


    public ListViewPrinterModelSingleRowItemAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.new_mpos_popup_new_printer_add_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvDisplayName = view.findViewById(R.id.model);
        viewHolder.tvDisplayName.setAllCaps(true);
        viewHolder.tvModel = view.findViewById(R.id.model_name);
        viewHolder.tvPrinterSize = view.findViewById(R.id.printer_size);
        viewHolder.tvConnectionType = view.findViewById(R.id.displan_type_name);
        viewHolder.tvSelection = view.findViewById(R.id.selected_item);
        view.setTag(R.id.view_holder, viewHolder);

        return view;
    }


    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view
                .getTag(R.id.view_holder);

        PrinterModelDataHolder dh = new PrinterModelDataHolder();
        // Column 0 is skipped. Column 8 supplies the selected id that is compared against this
        // row's id below. isDrawer and isSecondScreen are stored on the holder but are not shown.
        dh.id = cursor.getInt(1);
        dh.displayName = cursor.getString(2);
        dh.ModelName = cursor.getString(3);
        dh.PrinterSize = cursor.getString(4);
        dh.connectionType = cursor.getString(5);
        dh.isDrawer = cursor.getString(6);
        dh.isSecondScreen = cursor.getString(7);
        dh.selectedId = cursor.getInt(8);

        view.setTag(R.id.entry, dh);

        viewHolder.tvDisplayName.setText(dh.displayName);

        viewHolder.tvModel.setText(dh.ModelName);
        viewHolder.tvConnectionType.setText(dh.connectionType);
        viewHolder.tvPrinterSize.setText(dh.PrinterSize);

        // A matching row gets the checked drawable and is VISIBLE. Every other row gets the
        // unchecked drawable but is INVISIBLE, which hides the marker while keeping its layout
        // space. For example, a selectedId of 4 marks only the row whose id is 4.
        if (dh.selectedId == dh.id) {
            viewHolder.tvSelection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mpos_check_mark_box, 0, 0, 0);
        } else {
            viewHolder.tvSelection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mpos_unchecked_boxskia, 0, 0, 0);
        }

        if (dh.selectedId == dh.id) {
            viewHolder.tvSelection.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSelection.setVisibility(View.INVISIBLE);
        }

    }


    public class ViewHolder {
        TextView tvDisplayName;
        TextView tvSelection;
        TextView tvModel;
        TextView tvPrinterSize;
        TextView tvConnectionType;
    }
}
