/*
 * Fills a list with the given USB devices, one row per device showing its product name, product id
 * and vendor id. getView inflates a row only when no recycled view is given and keeps the row's
 * text view in a holder stored as the view's tag.
 */
package com.velletec.pos.sale.adapters.newmpos.selections;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.R;

import java.util.List;

public class UsbDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private List<UsbDevice> mList;
    private LayoutInflater mInflater;

    public UsbDeviceAdapter(Context context, List<UsbDevice> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across list changes.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its holder tagged only when there is no view to reuse;
        // otherwise the tagged holder is read back.
        if (convertView == null) {
            // Inflated with a null root, so the layout's own root layout params are not applied.
            convertView = mInflater.inflate(R.layout.adapter_listitem_newmpos_printer_selection, null);
            holder = new ViewHolder();
            holder.tvText = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UsbDevice device = mList.get(position);

        // A device with no product name shows "null" on the first line, since Java string
        // concatenation turns null into that text.
        holder.tvText.setText(device.getProductName() + "\n" + "ProductID" + ":" + device.getProductId() + "\n" + "VendoID" + ":" + device.getVendorId() + "\n");
        return convertView;
    }

    private class ViewHolder {
        TextView tvText;
    }


}
