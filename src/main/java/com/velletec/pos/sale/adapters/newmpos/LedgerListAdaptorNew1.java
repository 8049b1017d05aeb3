/*
 * Shows ledger rows with per-row visit and edit actions in a RecyclerView by wrapping a
 * CursorAdapter that inflates and binds each row. onCreateViewHolder gets a row view from the
 * wrapped adapter, builds a ViewHolder and stores it as a tag; onBindViewHolder moves the shared
 * cursor to the position and calls bindView, which reads the tag, copies the row into a DataHolder
 * and fills the views. Whole-row clicks and button actions all go to one
 * OnOutstandingDetailsListner, and button handlers capture each bind's DataHolder. visitStatus is
 * only read in setOnOutstandingDetailsListner, so rows bound before that call hide the visit
 * field.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

public class LedgerListAdaptorNew1 extends RecyclerView.Adapter<LedgerListAdaptorNew1.ViewHolder> implements View.OnClickListener {
    /**
     * Owns the Cursor and does inflating and binding; created with flags 0, so no content observer
     * is registered and data changes arrive only through changeCursor or changeCursorOnly.
     */
    CursorAdapter mCursorAdapter;
    Context mContext;
    public OnOutstandingDetailsListner mListener;
    /**
     * Number of decimals for the outstanding amount, taken once from the database settings in the
     * constructor.
     */
    private final int currencyNOD;
    /**
     * Zero until setOnOutstandingDetailsListner copies the VISIT feature value; any non-zero value
     * shows the visit field.
     */
    private int visitStatus = 0;
    private final ApplicationPermissions permissions;

    public class DataHolder {
        public int lId;
        public String fullName;
        public String Address1;
        public String Address2;
        public String Address3;
        public String mobile;
        public String phone;
        public double outstanding;
        public String hasLocation = "No";
        public double latitude = 0;
        public double longitude = 0;
        public double accuracy = 0;
        public String tranMode = "";
        public int VisitId = 0;
        public int checkStatus = 0;
        public String GSTIN = "";
    }

    public LedgerListAdaptorNew1(Context cxt, Cursor c) {
        this.mContext = cxt;
        permissions = Utils.getApplicationFeatures();
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        mCursorAdapter = new CursorAdapter(mContext, c, 0) {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View v, Context context, @SuppressLint("RecyclerView") Cursor cursor) {
                // Set in onCreateViewHolder, which always runs before a view is first bound.
                ViewHolder holder = (ViewHolder) v.getTag(R.id.list_row_View_Holder);
                DataHolder dh = new DataHolder();
                // Columns 1 to 16 are read by fixed index, skipping column 0, so the query must
                // keep this column order.
                dh.lId = cursor.getInt(1);
                dh.fullName = cursor.getString(2);
                dh.Address1 = cursor.getString(3);
                dh.Address2 = cursor.getString(4);
                dh.Address3 = cursor.getString(5);
                dh.mobile = cursor.getString(6);
                dh.phone = cursor.getString(7);
                dh.outstanding = cursor.getDouble(8);
                dh.hasLocation = cursor.getString(9);
                dh.latitude = cursor.getDouble(10);
                dh.longitude = cursor.getDouble(11);
                dh.accuracy = cursor.getDouble(12);
                dh.tranMode = cursor.getString(13);
                dh.VisitId = cursor.getInt(14);
                dh.checkStatus = cursor.getInt(15);
                dh.GSTIN = cursor.getString(16);
                // Saved on the row so onClick can pass the row's data to onItemClick without the
                // cursor.
                v.setTag(R.id.list_item_data_holder, dh);
                holder.txtfullname.setText(dh.fullName);
                holder.txtAddress1.setText(dh.Address1);

                String longstr;

                String showNumber = "";
                // Mobile is shown when it has non-blank text, otherwise phone; both, like GSTIN,
                // must be non-null because trim or toUpperCase is called on them.
                if (dh.mobile.trim().length() > 0) {
                    showNumber = dh.mobile;
                } else {
                    showNumber = dh.phone;
                }
                //noinspection ConstantConditions
                longstr = showNumber.trim();
                holder.txtPhone.setText(longstr);
                holder.tvGSTIN.setText(dh.GSTIN.toUpperCase());
                // A blank GSTIN hides the label with GONE so it takes no space.
                if (dh.GSTIN.trim().isEmpty()) {
                    holder.tvGSTIN.setVisibility(View.GONE);
                } else {
                    holder.tvGSTIN.setVisibility(View.VISIBLE);
                }
                // Negative balances are shown as positive in the error colour: with currencyNOD 2,
                // -150.5 becomes the tranMode text, a space and "150.50". A zero balance drops the
                // tranMode prefix and shows "0.00".
                if (dh.outstanding < 0) {
                    holder.txtOutStanding.setText(dh.tranMode + " " + String.format("%." + currencyNOD + "f", (dh.outstanding * -1)));
                    holder.txtOutStanding.setTextColor(context.getResources().getColor(R.color.error));
                } else if (dh.outstanding > 0) {
                    holder.txtOutStanding.setText(dh.tranMode + " " + String.format("%." + currencyNOD + "f", dh.outstanding));
                    holder.txtOutStanding.setTextColor(context.getResources().getColor(R.color.textColor));
                } else {
                    holder.txtOutStanding.setText(String.format("%." + currencyNOD + "f", dh.outstanding));
                    holder.txtOutStanding.setTextColor(context.getResources().getColor(R.color.textColor));
                }


                // INVISIBLE keeps the phone field's space in the layout, unlike GONE.
                if (dh.mobile.trim().length() <= 0 && dh.phone.trim().length() <= 0) {
                    holder.txtPhone.setVisibility(View.INVISIBLE);
                } else {
                    holder.txtPhone.setVisibility(View.VISIBLE);
                }

                // The check-in button is hidden on every bind, whatever the row's data.
                holder.btnCheckIn.setVisibility(View.GONE);
                if (visitStatus == 0) {
                    holder.visitField.setVisibility(View.GONE);
                } else {
                    holder.visitField.setVisibility(View.VISIBLE);
                }
                // A row with a positive VisitId hides Skip; zero or a negative id shows it.
                if (dh.VisitId > 0) {
                    holder.btnSkip.setVisibility(View.GONE);
                } else {
                    holder.btnSkip.setVisibility(View.VISIBLE);
                }
                // Handlers are replaced on each bind and capture the final dh, so a recycled row
                // reports the row it was last bound to.
                holder.txtOutStanding.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.OnActionOutStanding(dh.lId);
                        }
                    }
                });

                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NonConstantResourceId")
                    public void onClick(View v) {
                        // The popup is anchored to the edit button; returning true marks every
                        // menu click as handled, and ids other than the two cases do nothing.
                        PopupMenu popupMenu = new PopupMenu(context, holder.btnEdit);
                        popupMenu.getMenuInflater().inflate(R.menu.map_pop_menu, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.mapViewEdit:
                                        if (mListener != null) {
                                            mListener.onActionEditParty(dh.lId);
                                        }
                                        break;
                                    case R.id.mapView:
                                        if (mListener != null) {
                                            mListener.onMapViewOpen(dh);
                                        }
                                        break;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });
                holder.btnCheckIn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onActionVisitLedger(dh);
                        }
                    }
                });
                holder.btnSkip.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onActionSkipLedger(dh);
                        }
                    }
                });

            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View v = inflater.inflate(R.layout.item_ledger_list_new, parent, false);
                return v;
            }
        };
    }

    /**
     * CursorAdapter.changeCursor closes the previous cursor; the notify then makes the
     * RecyclerView re-read the count and rebind visible rows.
     */
    public void changeCursor(Cursor cs) {
        this.mCursorAdapter.changeCursor(cs);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying the RecyclerView, so the caller must send its own notify
     * call before the list shows the new data.
     */
    public void changeCursorOnly(Cursor cs) {
        this.mCursorAdapter.changeCursor(cs);
    }

    @Override
    public int getItemCount() {
        // The wrapped adapter returns 0 when it has no valid cursor, so an empty or missing cursor
        // gives an empty list.
        return this.mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View view) {
        // Reads the DataHolder that bindView tagged on the row; nothing happens when no listener
        // is set.
        DataHolder dh = (DataHolder) view.getTag(R.id.list_item_data_holder);
        if (mListener != null) {
            mListener.onItemClick(dh);
        }
    }

    /**
     * Callbacks fire only while a listener is set; the id methods receive lId, the others the
     * whole DataHolder.
     */
    public interface OnOutstandingDetailsListner {
        void onItemClick(DataHolder dh);

        void OnActionOutStanding(int id);

        void onActionEditParty(int id);

        void onActionVisitLedger(DataHolder dh);

        void onActionSkipLedger(DataHolder dh);

        void onMapViewOpen(DataHolder dh);
    }

    /**
     * Besides storing the listener, this reads the VISIT feature once; rows already bound keep
     * their old visit-field visibility until bound again.
     */
    public void setOnOutstandingDetailsListner(OnOutstandingDetailsListner listener) {
        this.mListener = listener;
        visitStatus = Utils.getApplicationFeatures().VISIT;
    }

    @Override
    public void onBindViewHolder(@NonNull LedgerListAdaptorNew1.ViewHolder holder, int position) {
        // bindView reads whatever row the shared cursor points at, so this move must come first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }


    @Override
    public LedgerListAdaptorNew1.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder holder = new LedgerListAdaptorNew1.ViewHolder(v);
        // This adapter is the one click listener for every row; the holder tag set next is what
        // bindView reads.
        v.setOnClickListener(this);
        v.setTag(R.id.list_row_View_Holder, holder);
        return holder;
    }

    /**
     * Looks up the row's views once per created view; each id must exist in item_ledger_list_new,
     * or the field is null and bindView fails on it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtfullname;
        TextView txtAddress1;
        TextView txtOutStanding;
        TextView txtPhone;
        TextView btnEdit;
        TextView btnSkip;
        TextView btnCheckIn;
        View visitField;
        TextView tvGSTIN;

        public ViewHolder(View itemView) {
            super(itemView);
            txtfullname = itemView.findViewById(R.id.tvAmt);
            txtAddress1 = itemView.findViewById(R.id.txt_address1);
            txtOutStanding = itemView.findViewById(R.id.txt_outStanding);
            txtPhone = itemView.findViewById(R.id.txt_phone);
            btnEdit = itemView.findViewById(R.id.btn_edit);
            btnSkip = itemView.findViewById(R.id.btn_skip);
            btnCheckIn = itemView.findViewById(R.id.btn_check_in);
            visitField = itemView.findViewById(R.id.llVisitField);
            tvGSTIN = itemView.findViewById(R.id.tvVoucherNo);
        }
    }
}
