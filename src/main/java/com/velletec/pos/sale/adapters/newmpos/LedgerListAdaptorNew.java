/*
 * Binds ledger rows from a Cursor into list rows of a CursorAdapter, with per-row buttons that
 * forward actions to one OnOutstandingDetailsListner. newView inflates a row; bindView looks up
 * its views, copies the cursor's current row into a DataHolder, fills the texts and sets which
 * visit controls show. Each bind creates new click handlers that capture that bind's DataHolder,
 * so a reused row view reports the row it currently shows. visitStatus is only read when
 * setOnOutstandingDetailsListner is called, so rows bound before that call hide the visit field.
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

import androidx.appcompat.widget.PopupMenu;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.Utils;

public class LedgerListAdaptorNew extends CursorAdapter {
    public OnOutstandingDetailsListner mListener;
    private final int currencyNOD;
    /**
     * Zero until setOnOutstandingDetailsListner copies the VISIT feature value; any non-zero value
     * shows the visit field.
     */
    private int visitStatus = 0;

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
    }

    public LedgerListAdaptorNew(Context cxt, Cursor c, int flags) {
        // Flags 0 means no content observer is registered, so new data only appears when the
        // cursor is swapped.
        super(cxt, c, 0);
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
    }

    @Override
    public void bindView(View v, Context cxt, @SuppressLint("RecyclerView") Cursor cursor) {
        DataHolder dh = new DataHolder();
        final TextView tvfullname, tvAddress1, tvOutStanding, tvPhone;
        TextView btnEdit, btnSkip, btnCheckIn;
        View visitField;

        // Views are looked up on every bind, as this adapter keeps no view holder.
        tvfullname = v.findViewById(R.id.tvAmt);
        tvAddress1 = v.findViewById(R.id.txt_address1);
        tvOutStanding = v.findViewById(R.id.txt_outStanding);
        tvPhone = v.findViewById(R.id.txt_phone);

        btnEdit = v.findViewById(R.id.btn_edit);
        btnSkip = v.findViewById(R.id.btn_skip);
        btnCheckIn = v.findViewById(R.id.btn_check_in);
        visitField = v.findViewById(R.id.llVisitField);

        // Fixed column indexes 1 to 15 are read, skipping column 0, so the query must return its
        // columns in this order.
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

        // Tagging the row lets its data be read back from the view alone.
        v.setTag(R.id.list_item_data_holder, dh);

        tvfullname.setText(dh.fullName);
        tvAddress1.setText(dh.Address1);

        String longstr;

        String showNumber = "";
        // Mobile is used when it has non-blank text, otherwise phone; both must be non-null since
        // trim is called on them.
        if (dh.mobile.trim().length() > 0) {
            showNumber = dh.mobile;
        } else {
            showNumber = dh.phone;
        }
        //noinspection ConstantConditions
        longstr = showNumber.trim();
        tvPhone.setText(longstr);
        // Zero and positive balances both get the tranMode prefix here; with currencyNOD 2, 0
        // shows the tranMode, a space and "0.00", while -42 shows "42.00" after the prefix in the
        // error colour.
        if (dh.outstanding < 0) {
            tvOutStanding.setText(dh.tranMode + " " + String.format("%." + currencyNOD + "f", (dh.outstanding * -1)));
            tvOutStanding.setTextColor(cxt.getResources().getColor(R.color.error));
        } else {
            tvOutStanding.setText(dh.tranMode + " " + String.format("%." + currencyNOD + "f", dh.outstanding));
            tvOutStanding.setTextColor(cxt.getResources().getColor(R.color.textColor));
        }

        if (dh.mobile.trim().length() <= 0 && dh.phone.trim().length() <= 0) {
            tvPhone.setVisibility(View.INVISIBLE);
        } else {
            tvPhone.setVisibility(View.VISIBLE);
        }

        // The check-in button is hidden on every bind, whatever the row's data.
        btnCheckIn.setVisibility(View.GONE);
        if (visitStatus == 0) {
            visitField.setVisibility(View.GONE);
        } else {
            visitField.setVisibility(View.VISIBLE);
        }
        // A row with a positive VisitId hides Skip; zero or a negative id shows it.
        if (dh.VisitId > 0) {
            btnSkip.setVisibility(View.GONE);
        } else {
            btnSkip.setVisibility(View.VISIBLE);
        }
        // Handlers are replaced on each bind and capture the final dh, so a click reports the row
        // from the latest bind.
        tvOutStanding.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.OnActionOutStanding(dh.lId);
                }
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NonConstantResourceId")
            public void onClick(View view) {
                // The popup is anchored to the edit button; returning true marks every menu click
                // as handled, and ids other than the two cases do nothing.
                PopupMenu popupMenu = new PopupMenu(cxt, btnEdit);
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


        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onActionVisitLedger(dh);
                }
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onActionSkipLedger(dh);
                }
            }
        });
    }

    @Override
    public View newView(Context cxt, Cursor c, ViewGroup parent) {
        return LayoutInflater.from(cxt).inflate(R.layout.item_ledger_list_new, parent, false);
    }

    /**
     * Callbacks fire only while a listener is set; the id methods receive lId, the others the
     * whole DataHolder.
     */
    public interface OnOutstandingDetailsListner {
        void OnActionOutStanding(int id);

        void onActionEditParty(int id);

        void onActionVisitLedger(DataHolder dh);

        void onActionSkipLedger(DataHolder dh);

        void onMapViewOpen(DataHolder dh);
    }

    /**
     * Besides storing the listener, this reads the VISIT feature once; rows already bound keep
     * their old visit-field visibility until they are bound again.
     */
    public void setOnOutstandingDetailsListner(OnOutstandingDetailsListner listener) {
        this.mListener = listener;
        visitStatus = Utils.getApplicationFeatures().VISIT;
    }
}
