/*
 * Shows the entered items of a sale-type dialog as RecyclerView rows, each with an image, by
 * wrapping a CursorAdapter that creates and binds the row views while this class supplies the
 * RecyclerView plumbing. onCreateViewHolder inflates a row through the wrapped adapter and tags it
 * with its ViewHolder. onBindViewHolder moves the shared cursor to the row and calls bindView,
 * which copies that row into a new SItemListDataHolder, tags the view with it and fills the texts.
 * Row taps and the clear button pass that holder to the OnCartDetailsListner, but only when the
 * same permission test passes. Display settings are read once in the constructor into static
 * fields that the ViewHolder constructor also reads.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

/**
 * The adapter registers itself as the click listener of every row view, so onClick below handles
 * taps on whole rows.
 */
public class DialogEntryItemWithImageListRecycleAdapter extends RecyclerView.Adapter<DialogEntryItemWithImageListRecycleAdapter.ViewHolder> implements View.OnClickListener {

	/**
	 * Does the cursor handling, view inflation and binding; the RecyclerView methods below only
	 * delegate to it.
	 */
	private final CursorAdapter mCursorAdapter;
	private final Context mContext;

	private final boolean ledgerIntraSate;
	private final int LID;
	private final boolean ledgerisRegular;
	private final String taxType;
	private final String priceList;

	private final float width;
	/**
	 * These static fields are shared by every instance, and each constructor call overwrites them
	 * with its own values.
	 */
	private static String transaction;

	private static int currencyNOD = 2;
	private static UserMenuSettings userSettings;

	private static ApplicationPermissions permissions;

	private static boolean showAlias;
	private static boolean showCode;
	private final AppDataStore dbUtils;

	public DialogEntryItemWithImageListRecycleAdapter(Context context, Cursor c, int LID, boolean ledgerintra, boolean ledgerisRegular, String taxType, String priceList, String transactionType) {
		ledgerIntraSate = ledgerintra;
		this.ledgerisRegular = ledgerisRegular;
		this.LID = LID;
		this.taxType = taxType;
		this.priceList = priceList;
		transaction = transactionType;
		dbUtils = MRApplication.dbUtils;
		currencyNOD = dbUtils.getCurrencyDecimals();
		userSettings = Utils.getUserSettings();
		permissions = Utils.getApplicationFeatures();
		mContext = context;
		showAlias = dbUtils.isShowItemAlias();
		showCode = dbUtils.isShowItemCode();
		width = context.getResources().getDisplayMetrics().widthPixels;
		// Flags 0 turn off auto-requery and the content observer, so new data reaches the list
		// only through changeCursor or changeCursorOnly.
		mCursorAdapter = new CursorAdapter(context, c, 0) {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public void bindView(View view, Context context, Cursor cursor) {
				final ViewHolder holder = (ViewHolder) view.getTag(R.id.view_holder);
				final SItemListDataHolder itemData = new SItemListDataHolder();

				// Columns are read by fixed index, not by name, so the query behind the cursor
				// must keep exactly this column order; column 0 is not read, and the order is not
				// sequential (DiscAmt comes from 22, TotalAMT from 19).
				itemData.ItemId = cursor.getInt(1);
				// Appends the item id and ".jpg" to the url the new holder starts with, so item 42
				// gives that url followed by "42.jpg".
				itemData.url = itemData.url + itemData.ItemId + ".jpg";//jpg
				itemData.ItemName = cursor.getString(2);

				itemData.Unit = cursor.getString(3);
				itemData.HSN = cursor.getString(4);
				itemData.IGST = cursor.getDouble(5);
				itemData.SGST = cursor.getDouble(6);
				itemData.CGST = cursor.getDouble(7);
				itemData.CESS = cursor.getDouble(8);
				itemData.KFCESS = cursor.getDouble(9);

				itemData.EQty = cursor.getDouble(10);
				itemData.ERate = cursor.getDouble(11);
				// A blank or all-space selected unit falls back to the base unit in column 3; the
				// other unit fields below use the same blank test.
				itemData.SelectedUnit = cursor.getString(12).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(12);
				itemData.Rate = cursor.getDouble(13);
				itemData.Qty = cursor.getDouble(14);

				itemData.ClosingStock = cursor.getDouble(15);

				itemData.EDisc = cursor.getDouble(16);
				// A blank discount type falls back to the item-wise discount setting from the data
				// store.
				itemData.DiscType = cursor.getString(17).trim().length() <= 0 ? MRApplication.dbUtils.getItemWiseDiscount() : cursor.getString(17).trim();
				itemData.Disc = cursor.getDouble(18);

				itemData.DiscAmt = cursor.getDouble(22);
				itemData.TotalAMT = cursor.getDouble(19);

				itemData.EFQty = cursor.getDouble(20);
				itemData.FQty = cursor.getDouble(21);
				itemData.AddDiscAmt = 0;

				itemData.ipRate = cursor.getDouble(23);
				itemData.ipDiscount = cursor.getDouble(24);
				itemData.STKNegPermission = cursor.getString(25).trim();
				itemData.minRate = cursor.getDouble(26);
				itemData.RecItemStatus = cursor.getInt(27);
				itemData.SalesRate = cursor.getDouble(28);
				itemData.RefServerMId = cursor.getInt(29);

				itemData.UnitType = cursor.getString(30);
				itemData.FirstUnit = cursor.getString(31);
				itemData.SecondUnit = cursor.getString(32);
				itemData.Conversion = cursor.getDouble(33);
				itemData.Denom = cursor.getDouble(34);
				itemData.MUNOD = cursor.getInt(35);
				itemData.ALTUNOD = cursor.getInt(36);


				itemData.ipUnit = cursor.getString(37).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(37);

				itemData.ConvQty = cursor.getDouble(38);
				itemData.FConvQty = cursor.getDouble(39);
				itemData.QtyString = cursor.getString(40);
				itemData.FQtyString = cursor.getString(41);
				itemData.FUnit = cursor.getString(42).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(42);

				itemData.SRUnit = cursor.getString(43).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(43);
				itemData.MRUnit = cursor.getString(44).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(44);
				itemData.AConvQty = cursor.getDouble(45);
				itemData.AFConvQty = cursor.getDouble(46);
				// Falls back to ipUnit, which has already fallen back to column 3, so a row with
				// blank columns 37 and 47 shows the rate per base unit.
				itemData.RateUnit = cursor.getString(47).trim().length() <= 0 ? itemData.ipUnit : cursor.getString(47);
				itemData.AClosingStock = cursor.getDouble(48);
				itemData.SBUnit = cursor.getString(49).trim().length() <= 0 ? itemData.SelectedUnit : cursor.getString(49);
				itemData.SFUnit = cursor.getString(50).trim().length() <= 0 ? itemData.SelectedUnit : cursor.getString(50);

				itemData.ThirdUnit = cursor.getString(51);
				itemData.TUNOD = cursor.getInt(52);
				itemData.TURelatedto = cursor.getString(53).trim().length() <= 0 ? itemData.FirstUnit : cursor.getString(53);
				itemData.TConversion = cursor.getDouble(54);
				itemData.TDenom = cursor.getDouble(55);
				itemData.TConvQty = cursor.getDouble(56);
				itemData.TFConvQty = cursor.getDouble(57);
				itemData.Excise = cursor.getDouble(58);
				itemData.ItemCode = cursor.getString(59).trim();
				// alias falls back to column 61 when column 60 is blank
				itemData.Alias = cursor.getString(cursor.getString(60).trim().isEmpty() ? 61 : 60).trim();

				// Only "Simple" items get a unit list: the first unit, then the second and third
				// units when they are non-blank and not "Not Applicable".
				if (itemData.UnitType.equals("Simple")) {
					itemData.ArrayOfUnits.clear();
					itemData.ArrayOfUnits.add(itemData.FirstUnit);
					if (itemData.SecondUnit.trim().length() > 0 && !itemData.SecondUnit.trim().equals("Not Applicable")) {
						itemData.ArrayOfUnits.add(itemData.SecondUnit);
					}
					if (itemData.ThirdUnit.trim().length() > 0 && !itemData.ThirdUnit.trim().equals("Not Applicable")) {
						itemData.ArrayOfUnits.add(itemData.ThirdUnit);
					}
				}

				float width = DialogEntryItemWithImageListRecycleAdapter.this.width;

				view.setTag(R.id.item_data, itemData);
				// NO_CACHE stops Picasso from reading or writing its memory cache, so each bind
				// loads the image again; the placeholder stays until the load finishes or if it
				// fails.
				Picasso.get().load(itemData.url).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.ic_default_noimage).into(holder.ivItemImage);

				// Its lasting effect is the row highlight for a non-zero entered quantity;
				// rateField visibility is set again below, where free quantity also counts.
				if (itemData.EQty > 0) {
					holder.rateField.setVisibility(View.VISIBLE);
					view.setBackgroundColor(context.getResources().getColor(R.color.directdeliveryselection));
				} else {
					holder.rateField.setVisibility(View.GONE);
					view.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				if (itemData.RecItemStatus > 0) {
					holder.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fire, 0, 0, 0);
				} else {
					holder.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				holder.tvDisplayName.setText(itemData.ItemName);
				// Alias and code visibility are set again on every bind, because a recycled view
				// may have been hidden for an earlier row with an empty value.
				if (itemData.Alias.isEmpty()) {
					holder.tvItemAlias.setVisibility(View.GONE);
				} else {
					holder.tvItemAlias.setVisibility(showAlias ? View.VISIBLE : View.GONE);
					holder.tvItemAlias.setText(itemData.Alias);
				}
				if (itemData.ItemCode.isEmpty()) {
					holder.tvItemCode.setVisibility(View.GONE);
				} else {
					holder.tvItemCode.setVisibility(showCode ? View.VISIBLE : View.GONE);
					holder.tvItemCode.setText(itemData.ItemCode);
				}

				// With ClosingStock 12, FirstUnit "Box", SecondUnit "Pcs" and AClosingStock 144
				// the label reads "CL.ST : 12 Box (144 Pcs)", with the numbers formatted by
				// MRApplication.decimal; the bracketed part is left out when the second unit is
				// blank or "Not Applicable".
				final String Stock = MRApplication.decimal.format(itemData.ClosingStock) + " " + itemData.FirstUnit + (itemData.SecondUnit.trim().length() > 0 && !itemData.SecondUnit.trim().equals("Not Applicable") ? " (" + MRApplication.decimal.format(itemData.AClosingStock) + " " + itemData.SecondUnit + ")" : "");
				holder.tvBalanceStock.setText("CL.ST : " + Stock);

				// The format string is built from the unit's decimal count, so MUNOD 3 gives
				// "%.3f" and a quantity of 2.5 prints "2.500 Box".
				holder.tvQty.setText(String.format("%." + itemData.MUNOD + "f", itemData.ConvQty) + " " + itemData.FirstUnit);
				holder.tvAltQty.setText("(" + String.format("%." + itemData.ALTUNOD + "f", itemData.AConvQty) + " " + itemData.SecondUnit + ")");
				// Free and total quantities are written only when free quantity is enabled,
				// matching the ViewHolder, which shows those fields only then; the total is billed
				// plus free, so 10 + 2 with MUNOD 2 prints "12.00 Box".
				if (permissions.freeQty == 1) {
					holder.tvFreeQty.setText(String.format("%." + itemData.MUNOD + "f", itemData.FConvQty) + " " + itemData.FirstUnit);
					holder.tvAltFreeQty.setText("(" + String.format("%." + itemData.ALTUNOD + "f", itemData.AFConvQty) + " " + itemData.SecondUnit + ")");
					holder.tvActualQty.setText(String.format("%." + itemData.MUNOD + "f", (itemData.ConvQty + itemData.FConvQty)) + " " + itemData.FirstUnit);
					holder.tvActualAQty.setText("(" + String.format("%." + itemData.ALTUNOD + "f", (itemData.AConvQty + itemData.AFConvQty)) + " " + itemData.SecondUnit + ")");
				}
				// A zero or negative rate shows a bare "0"; otherwise, with 2 currency decimals, a
				// rate of 45 per Box shows "45.00/Box".
				holder.tvRate.setText(itemData.Rate > 0 ? String.format("%." + DialogEntryItemWithImageListRecycleAdapter.currencyNOD + "f", itemData.Rate) + "/" + itemData.RateUnit : "0");
				holder.tvDisc.setText((itemData.Disc > 0 ? String.format("%." + DialogEntryItemWithImageListRecycleAdapter.currencyNOD + "f", itemData.Disc) : "0") + "%");
				holder.tvTotal.setText(String.format("%." + DialogEntryItemWithImageListRecycleAdapter.currencyNOD + "f", itemData.TotalAMT));
				// This test decides the final rateField visibility: a row with only free quantity
				// still shows the rate and the clear button.
				if (itemData.EQty > 0 || itemData.EFQty > 0) {
					holder.btnClear.setVisibility(View.VISIBLE);
					holder.rateField.setVisibility(View.VISIBLE);
				} else {
					holder.btnClear.setVisibility(View.GONE);
					holder.rateField.setVisibility(View.GONE);
				}
				// A new listener is attached on every bind, capturing this row's holder, so a
				// recycled button always removes the row it was last bound to.
				holder.btnClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View vi) {
						// Removal is allowed when O2S is 0, when SVDU is 1 or when the row has no
						// RefServerMId; the row tap in onClick uses the same test.
						if (permissions.O2S == 0 || userSettings.SVDU == 1 || itemData.RefServerMId == 0) {
							if (mListener != null) {
								mListener.onRemoveItem(itemData);
							}
						}
					}
				});

			}

			@Override
			public View newView(Context context, Cursor c, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.item_dialogentryitemwithimage_listview, parent, false);
			}
		};
	}

	/**
	 * CursorAdapter.changeCursor closes the previous cursor, and notifyDataSetChanged makes the
	 * RecyclerView rebind all visible rows from the new one.
	 */
	public void changeCursor(Cursor cursor) {
		mCursorAdapter.changeCursor(cursor);
		notifyDataSetChanged();
	}

	/**
	 * Swaps the cursor without notifying, so the visible rows keep their old content until the
	 * caller sends its own notification.
	 */
	public void changeCursorOnly(Cursor cursor) {
		mCursorAdapter.changeCursor(cursor);
	}

	@Override
	public int getItemCount() {
		// The wrapped adapter reports 0 when it has no cursor, so an empty or missing cursor gives
		// an empty list.
		return mCursorAdapter.getCount();
	}

	@Override
	public void onClick(View v) {
		// Reads the holder that bindView stored under item_data, so it always reflects the row's
		// most recent bind.
		final SItemListDataHolder holder = (SItemListDataHolder) v.getTag(R.id.item_data);
		if (permissions.O2S == 0 || userSettings.SVDU == 1 || holder.RefServerMId == 0) {
			if (mListener != null) {
				mListener.onItemClick(holder);
			}
		}
	}

	public void setOnCartDetailsListner(OnCartDetailsListner listener) {
		this.mListener = listener;
	}

	public interface OnCartDetailsListner {
		void onItemClick(SItemListDataHolder itemData);

		void onRemoveItem(SItemListDataHolder itemData);
	}

	/**
	 * The cursor is shared by all rows and bindView reads columns at its current position, so it
	 * must be moved to this row first.
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		mCursorAdapter.getCursor().moveToPosition(position);
		mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The wrapped newView only inflates, so the ViewHolder is created here and stored under
		// view_holder, where bindView looks for it.
		final View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
		final ViewHolder holder = new ViewHolder(view);
		view.setOnClickListener(this);
		view.setTag(R.id.view_holder, holder);

		return holder;
	}

	/**
	 * Stays null until setOnCartDetailsListner is called, and taps and clear clicks are ignored
	 * while it is null.
	 */
	public OnCartDetailsListner mListener;

	// Provide a reference to the views for each data item
	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvOrderNo;
		TextView tvDisplayName,
				tvBalanceStock,
				tvQty, tvFreeQty, tvActualAQty;
		TextView tvAltQty, tvAltFreeQty, tvActualQty;
		TextView tvRate, tvDisc, tvTotal;

		View btnClear;
		View rateField;
		TextView tvItemAlias, tvItemCode;
		ImageView ivItemImage;
		View FreeQtyPermissionFields, ActualQtyPermissionFields;

		/**
		 * Runs once per inflated row and reads the static settings the adapter constructor loaded,
		 * so stock visibility and the free and actual quantity groups are fixed when the view is
		 * created and bindView does not change them.
		 */
		public ViewHolder(View v) {
			super(v);
			tvOrderNo = v.findViewById(R.id.tv_dxn_orderno);

			tvDisplayName = v.findViewById(R.id.tv_item_name);
			tvBalanceStock = v.findViewById(R.id.tv_balancestock);
			tvQty = v.findViewById(R.id.tv_qty);
			tvFreeQty = v.findViewById(R.id.tv_freeqty);
			tvActualAQty = v.findViewById(R.id.tv_totalqty_aqty);

			tvAltQty = v.findViewById(R.id.tv_aqty);
			tvAltFreeQty = v.findViewById(R.id.tv_altfreeqty);
			tvActualQty = v.findViewById(R.id.tv_totalqty);

			tvRate = v.findViewById(R.id.tv_rate);
			tvDisc = v.findViewById(R.id.tv_disc_p);
			tvTotal = v.findViewById(R.id.tv_total);
			btnClear = v.findViewById(R.id.btn_clear);
			rateField = v.findViewById(R.id.rate_field);

			tvItemAlias = v.findViewById(R.id.tv_item_alias);
			tvItemCode = v.findViewById(R.id.tv_item_code);
			ivItemImage = v.findViewById(R.id.pic_image);
			FreeQtyPermissionFields = v.findViewById(R.id.field_free_qty);
			ActualQtyPermissionFields = v.findViewById(R.id.field_actual_qty);

			if (userSettings.HCSK == 1) {
				tvBalanceStock.setVisibility(View.GONE);
			} else {
				tvBalanceStock.setVisibility(View.VISIBLE);
			}
			if (showAlias) {
				tvItemAlias.setVisibility(View.VISIBLE);
			} else {
				tvItemAlias.setVisibility(View.GONE);
			}
			if (showCode) {
				tvItemCode.setVisibility(View.VISIBLE);
			} else {
				tvItemCode.setVisibility(View.GONE);
			}
			if(permissions.freeQty==1){
				FreeQtyPermissionFields.setVisibility(View.VISIBLE);
				ActualQtyPermissionFields.setVisibility(View.VISIBLE);
			}else{
				FreeQtyPermissionFields.setVisibility(View.GONE);
				ActualQtyPermissionFields.setVisibility(View.GONE);
			}
		}
	}


}
