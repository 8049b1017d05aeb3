/*
 * Lists expense detail lines from a cursor. newView inflates each row once and keeps its three
 * text views in a ViewHolder tagged on the view. bindView copies columns 0 to 3 into a new
 * DataHolder, tags the view with it under item_data and fills the texts, showing the amount to the
 * currency's number of decimal places.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;

public class ExpenseDetailsListAdapter extends CursorAdapter {

	/**
	 * Starts at 2 and is replaced in the constructor by the currency decimals from the data store.
	 */
	private int currencyNOD = 2;

	public ExpenseDetailsListAdapter(Context context, Cursor c) {
		super(context, c, 0);
		currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag(R.id.view_holder);
		final DataHolder itemData = new DataHolder();

		itemData.Id = cursor.getInt(0);
		itemData.expId = cursor.getInt(1);
		itemData.Particulars = cursor.getString(2);
		itemData.amount = cursor.getDouble(3);

		// Tagging the row with its data lets click handlers read the bound values from the view.
		view.setTag(R.id.item_data, itemData);
		holder.tvParticular.setText(itemData.Particulars);
		holder.tvRemarks.setText(itemData.Remarks);
		// With 3 currency decimals an amount of 12.5 shows as "12.500".
		holder.tvAmount.setText(String.format("%." + currencyNOD + "f", itemData.amount));


	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = LayoutInflater.from(context).inflate(R.layout.item_list_expense_details, parent, false);
		final ViewHolder holder = new ViewHolder();

		holder.tvParticular = view.findViewById(R.id.tv_particular);
		holder.tvRemarks = view.findViewById(R.id.tv_remarks);
		holder.tvAmount = view.findViewById(R.id.tv_amount);


		view.setTag(R.id.view_holder, holder);

		return view;
	}

	/**
	 * Caches the row's text views so bindView can reach them without a lookup on each bind.
	 */
	public class ViewHolder {
		TextView tvParticular;
		TextView tvRemarks;
		TextView tvAmount;

	}

	public class DataHolder {
		public int Id;
		public int expId;
		public String Particulars;
		public String Remarks;
		public double amount;
	}
}
