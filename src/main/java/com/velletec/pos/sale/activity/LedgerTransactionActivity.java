/*
 * Shows one party's header details, its outstanding balance and today's vouchers, with a grid of
 * tiles that open sales, order, receipt, return, payment, report, outstanding and statement
 * screens for it. onCreate reads the LID and LNAME extras and wires the views. onResume re-queries
 * the party and today's vouchers and rebuilds the tiles, so changes made on child screens appear
 * on return. When the visit feature is on, check-in posts a visit to the server, either plainly or
 * with a camera photo, upserts the returned rows into VisitManagement, and swaps the check-in and
 * manage buttons by getVisitId(). Sales and order tiles can be stopped by billing block rules,
 * which leads to an unblocking request that, on refresh, opens the screen once the rules no longer
 * block.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.LastTransactionListAdaptor;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.MenuDataHolder;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.CompressFile;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import com.velletec.pos.sale.networknew.APIResponseAttach;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.internal.LinkedTreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as click listener for the edit and visit buttons and as long-click listener for the party
 * name, which only gets that listener when LS and HLS are both 1.
 */
public class LedgerTransactionActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Party id from the LID extra, 0 when the extra is absent; with 0, setLedgerDetails skips its
     * query and the header views keep their layout text.
     */
    private int LID;
    /**
     * Party name from the LNAME extra; it is the action bar title, a filter in the voucher query
     * and an extra for every child screen. A missing extra makes it null, replacing the empty
     * default.
     */
    private String LNAME="";
    private TextView tvLedgerName, tvLedgerAddress, tvLedgerContact,tvGSTIN, tvLedgerOutstanding, btnLocation;
    private TextView btnCall,tvVisitTime;
    private ListView lvDayBook;
    private RecyclerView mRecyclerEntryView;
    private View btnEdit,btnVisitManage,btnVisitIN,VisitDetailsField;

    private ApplicationPermissions permission;
    private UserMenuSettings userSettings;
    /**
     * Mobile number if present, else landline, filled by setLedgerDetails; when it is empty the
     * call button shows a toast instead of opening the dialer.
     */
    private String Phone = "";
    /**
     * Copied from the party's hasLocation column; only the exact text Yes lets the location button
     * open the picker.
     */
    private String hasLocation = "No";
    /**
     * Stored coordinates and accuracy of the party, read in setLedgerDetails and passed to the
     * location picker in VIEW mode.
     */
    private double latitude, longitude, accuracy;
    /**
     * Visit id that was open when this screen was created, or 0; the back handler uses it to
     * choose between home and the party list once no visit is open.
     */
    private int initVISITID;

    /**
     * Tiles shown in the grid. setMenus clears and refills it on every resume, and
     * WorkTogetherAdapter reads it directly, so a new adapter is installed after each refill.
     */
    private ArrayList<MenuDataHolder> Entrymenus = null;
    /**
     * Set by the first back press while a visit is open and cleared two seconds later; a second
     * press inside that window finishes the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private LastTransactionListAdaptor LTadaptor;
    /**
     * Cursor currently bound to the voucher list, kept so it can be closed when a later query
     * replaces it.
     */
    private Cursor lastTransCursor;
    private String query;
    /**
     * Decimal places for money text; e.g. 2 builds the pattern %.2f, so 1234.5 is shown as
     * 1234.50.
     */
    private int currencyNOD = 2;

    /**
     * Photo taken for a check-in: set before the camera starts, cleared on cancel, and replaced by
     * its compressed copy just before upload.
     */
    private File imageFile = null ;

    /**
     * Back handling has three outcomes: without the visit feature the screen closes; with an open
     * visit a second press within two seconds is needed; with the feature on and no open visit it
     * goes home, or to the party list with FROM VISIT when no visit was open at creation.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true
    ) {
        @Override
        public void handleOnBackPressed() {
            if (permission.VISIT == 1) {
                if (BaseActivity.dbUtils.getVisitId() > 0) {
                    if (doubleBackToExitPressedOnce) {
                        finish();
                    }
                    doubleBackToExitPressedOnce = true;
                    Utils.showToast("Please click BACK again to exit", 1);

                    // Clears the flag after 2000 ms, so two presses further apart than that each
                    // count as a first press.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                } else {
                    Intent mainIntent = new Intent(LedgerTransactionActivity.this, HomeActivity.class);
                    // initVISITID is 0 only when no visit existed in onCreate, so the user is sent
                    // to LedgerListActivity with FROM VISIT instead of HomeActivity.
                    if (initVISITID == 0) {
                        mainIntent = new Intent(LedgerTransactionActivity.this, LedgerListActivity.class);
                        mainIntent.putExtra("FROM", "VISIT");
                    }
                    startActivity(mainIntent);
                    finish();
                }
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_transaction);
        // Database handles come from the application object; every query and write in this class
        // goes through db.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // permission holds the feature flags and userSettings the per-user switches; together they
        // decide which buttons and tiles appear.
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
        // Read once per creation, so a change to the currency decimals shows here only after the
        // screen is recreated.
        currencyNOD = dbUtils.getCurrencyDecimals();
        // Captured once; onResume formats this same instance for the overdue check, so that check
        // uses the creation time.
        calendar = Calendar.getInstance();
        cvMaster = new ContentValues();
        initVISITID = 0;
        Entrymenus = new ArrayList<>();
        Intent intent = getIntent();
        LID = intent.getIntExtra("LID", 0);
        LNAME = intent.getStringExtra("LNAME");
        // The title comes from the intent before the database row is read; tvLedgerName gets the
        // stored party name later in setLedgerDetails.
        getSupportActionBar().setTitle( LNAME);
        tvLedgerName = findViewById(R.id.tvLedgerName);
        tvLedgerAddress = findViewById(R.id.tvLedgerAddress);
        tvLedgerContact = findViewById(R.id.tvLedgerContact);
        tvLedgerOutstanding = findViewById(R.id.tvLedgerOutstanding);
        btnCall = findViewById(R.id.btnCall);
        btnLocation =  findViewById(R.id.btnLocation);
        lvDayBook = findViewById(R.id.lvDayBook);
        btnEdit = findViewById(R.id.btnEdit);
        VisitDetailsField = findViewById(R.id.VisitDetailsField);
        btnVisitManage = findViewById(R.id.btnVisitManage);
        btnVisitIN = findViewById(R.id.btnVisitIN);
        tvVisitTime = findViewById(R.id.tvVisitTime);
        tvGSTIN = findViewById(R.id.tvGSTINNo);
        // Grid width: 3 columns when CSL is 0, otherwise 5.
        int ColCount = 3;

        if(userSettings.CSL == 0){
            ColCount = 3;
        }else{
            ColCount = 5;
        }
        GridLayoutManager gridManager = new GridLayoutManager(this, ColCount);
        mRecyclerEntryView = findViewById(R.id.mRecyclerEntryView);
        mRecyclerEntryView.setLayoutManager(gridManager);

        // With the visit feature on, one visit button is shown: manage when getVisitId() is above
        // 0, check-in otherwise. INVISIBLE keeps each button's space in the layout.
        if(permission.VISIT == 1){
            VisitDetailsField.setVisibility(View.VISIBLE);
            if (dbUtils.getVisitId() >0) {
                // Records the visit already open at creation, which the back handler later reads.
                initVISITID = dbUtils.getVisitId();
                btnVisitManage.setVisibility(View.VISIBLE);
                btnVisitIN.setVisibility(View.INVISIBLE);
            } else {
                btnVisitManage.setVisibility(View.INVISIBLE);
                btnVisitIN.setVisibility(View.VISIBLE);
            }

        }else{
            VisitDetailsField.setVisibility(View.GONE);
        }

        btnEdit.setOnClickListener(this);
        btnVisitManage.setOnClickListener(this);
        btnVisitIN.setOnClickListener(this);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // ACTION_DIAL only fills the dialer with tel: plus the number; the user still
                // places the call.
                if (Phone.length() > 0) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + Phone));
                    startActivity(callIntent);
                } else {
                    Utils.showToast("Contact.No Not Found", 1);
                }
            }
        });
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than Yes shows a toast; Yes opens LedgerLocationPickerActivity
                // in VIEW mode with the stored coordinates and the party name as SHOP.
                if(!(hasLocation.trim().length() > 0 && hasLocation.equals("Yes"))){
                    Utils.showToast("Ledger Location Not Found", 1);
                }
                else{
                    Intent intent = new Intent(LedgerTransactionActivity.this, LedgerLocationPickerActivity.class);
                    intent.putExtra("FROM", "VIEW");
                    intent.putExtra("SHOP", LNAME);
                    intent.putExtra("LATITUDE", latitude);
                    intent.putExtra("LONGITUDE", longitude);
                    intent.putExtra("ACCURACY", accuracy);
                    startActivity(intent);
                }
            }
        });

        // With HLS 1 the statement is reached by long-pressing the name; with HLS 0 it appears as
        // a tile instead (see setMenus).
        if (permission.LS == 1 && userSettings.HLS == 1) {
            tvLedgerName.setOnLongClickListener(this);
        }

        // Registering with this activity as owner ties the callback to its lifecycle, so it is
        // removed when the activity is destroyed.
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback( this, callback);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ledger_tranaaction, menu);
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // Opens LedgerStatementActivity with the same extras the statement tile sends: FROM
        // LEDGERSTATEMENTTALLY, LID, LNAME and XFROM 1.
        Intent documentIntent = new Intent(LedgerTransactionActivity.this, LedgerStatementActivity.class);
        documentIntent.putExtra("FROM", "LEDGERSTATEMENTTALLY");
        documentIntent.putExtra("LID", LID);
        documentIntent.putExtra("LNAME", LNAME);
        documentIntent.putExtra("XFROM", 1);
        startActivity(documentIntent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_sync) {
            // With network, shows the progress dialog and calls sendAllTransactionstoServer with
            // Yes; without it only a toast appears and the item is still reported as handled.
            if(Utils.isNetworkAvailable()){
                showProgressDialog();
                sendAllTransactionstoServer("Yes");
            }else{
                Utils.showNoNetworkToast();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLedgerDetails();
        fillLastTransListView();
        if (dbUtils.getVisitId() > 0) {
            // The check is given the creation-time calendar, formatted as yyyy-MM-dd HH:mm:ss,
            // together with the value 1.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startdate = dateFormat.format(calendar.getTime());
            if (dbUtils.isVisitOverdue(startdate, 1)) {
                // An overdue visit brings up a dialog that cannot be cancelled and whose only
                // button starts check-out.
                showAlertDialogToVisitFinish();
            }
        }
        checkGPSorLocationEnable(LedgerTransactionActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields found in onCreate.
        if(v == btnEdit){
            Intent i = new Intent(LedgerTransactionActivity.this, CreateNewParty.class);
            i.putExtra("LID", LID);
            i.putExtra("LNAME", LNAME);
            i.putExtra("XFROM", 1);
            startActivity(i);
        } else if (v == btnVisitManage) {
            requestSendForCheckOut();
        } else if(v == btnVisitIN){
            // Disabled at once so repeated taps do not start a second check-in; the error and
            // cancel paths below enable it again.
            btnVisitIN.setEnabled(false);
            // When the trip feature is on, check-in requires a started trip (getActiveTripId() > 0).
            if(permission.trip == 1) {
                if (dbUtils.getActiveTripId() >0) {
                    visitLedger();
                } else {
                    Utils.showToast("Please Trip Start", 1);
                    btnVisitIN.setEnabled(true);
                }
            }else{
                visitLedger();
            }

        }
    }
    /**
     * Check-out result: RESULT_OK opens HomeActivity and closes this screen; any other result
     * leaves the screen as it is.
     */
    ActivityResultLauncher<Intent> resultForCheckOut = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == RESULT_OK){
                        Intent mainIntent = new Intent(LedgerTransactionActivity.this, HomeActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }
            });


    /**
     * Check-out targets the party of the open visit, as given by getVisitLedgerId and
     * getVisitLedgerName, which need not be this screen's LID.
     */
    private void requestSendForCheckOut() {
        Intent checkOutIntent = new Intent(LedgerTransactionActivity.this, CheckOutSkipActivity.class);
        checkOutIntent.putExtra("REQUEST", "CHECKOUT");
        checkOutIntent.putExtra("LID", dbUtils.getVisitLedgerId());
        checkOutIntent.putExtra("LNAME", dbUtils.getVisitLedgerName());
        resultForCheckOut.launch(checkOutIntent);
    }
    /**
     * Rebuilds the tiles, installs a new adapter, shows the visit time and reloads the party row.
     * The query left-joins a per-party sum of BillWiseOutstanding for the company, excluding party
     * 0, so a party with no bills still returns its row with a null OutStand.
     */
    public void setLedgerDetails() {
        setMenus();
        // A fresh adapter each time makes the grid show the list setMenus just refilled.
        mRecyclerEntryView.setAdapter(new WorkTogetherAdapter());
        tvVisitTime.setText(dbUtils.getVisitTime());
        Cursor cursor = null;
        if(LID > 0){
            query = "SELECT ID as _id,ID,pm.Party,ifnull(Address,'') as Address," +
                    "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,ifnull(Mob,'') as Mob,ifnull(Phone,'') as Phone,bwo.OutStand," +
                    "hasLocation,latitude,longitude,accuracy,CASE WHEN bwo.OutStand>=0 THEN 'Cr' ELSE 'Dr' END as TYPE,IFNULL(GSTIN,'') AS GSTIN " +
                    "FROM PartyMaster pm " +
                    "LEFT JOIN " +
                    "(SELECT CompanyId,PartyID,SUM(AMOUNT) OutStand " +
                    "FROM BillWiseOutstanding WHERE CompanyId=? and not PartyID=0 " +
                    "GROUP BY CompanyId,PartyID) bwo on pm.ID=bwo.PartyID  " +
                    "WHERE pm.CompanyID=? AND pm.ID=?  ";
            // The company id is bound twice, once for the subquery and once for the PartyMaster
            // filter, followed by the party id.
            cursor = db.rawQuery(query, new String[]{dbUtils.getCompanyId(),dbUtils.getCompanyId(),String.valueOf(LID)});
        }

        if (cursor != null) {
            // Only the first row is read; with no row the header and the location fields keep
            // their previous values.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                tvLedgerName.setText(cursor.getString(2));
                String address = cursor.getString(3);
                if (cursor.getString(4).trim().length() > 0) {
                    address = address + "\n" + cursor.getString(4).trim();
                }
                if (cursor.getString(5).trim().length() > 0) {
                    address = address + "\n" + cursor.getString(5).trim();
                }
                tvLedgerAddress.setText(address);
                // Mobile wins over landline; both come back as empty strings when unset, so Phone
                // can end up empty.
                if (cursor.getString(6).trim().length() > 0) {
                    Phone = cursor.getString(6).trim();
                } else {
                    Phone = cursor.getString(7).trim();
                }
                tvLedgerContact.setText(Phone);

                double outstanding = cursor.getDouble(8);

                // A negative sum is shown as a positive number after the TYPE label, which the
                // query sets to Dr below zero and Cr otherwise; e.g. -250.5 with 2 decimals shows
                // Dr 250.50 in accent colour, 250.5 shows Cr 250.50 in primary colour, and 0 shows
                // 0.00 with no label.
                if (outstanding < 0) {
                    tvLedgerOutstanding.setText(cursor.getString(13) + " " + String.format("%." + currencyNOD + "f", (outstanding * -1)));
                    tvLedgerOutstanding.setTextColor(getResources().getColor(R.color.colorAccent));
                } else if (outstanding > 0) {
                    tvLedgerOutstanding.setText(cursor.getString(13)+ " " + String.format("%." + currencyNOD + "f", outstanding));
                    tvLedgerOutstanding.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tvLedgerOutstanding.setText(String.format("%." + currencyNOD + "f", outstanding));
                    tvLedgerOutstanding.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                // GSTIN is shown uppercased, and the view is hidden when the value is blank.
                tvGSTIN.setText(cursor.getString(14).trim().toUpperCase());
                if (cursor.getString(14).trim().isEmpty()) {
                    tvGSTIN.setVisibility(View.GONE);
                } else {
                    tvGSTIN.setVisibility(View.VISIBLE);
                }
                // The location fields are kept for the location button and are not shown in the
                // header.
                hasLocation = cursor.getString(9);
                latitude = cursor.getDouble(10);
                longitude = cursor.getDouble(11);
                accuracy = cursor.getDouble(12);
            }
            cursor.close();
        }
    }

    /**
     * Lists today's vouchers for this party that the current user entered, newest first, across
     * sales, receipts, orders, payments and sales returns. Each source table adds its own
     * transType label and exposes VchId as InvNo.
     */
    private void fillLastTransListView() {

        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        // today comes from the device clock as yyyy-MM-dd and is compared with date(VoucherDate),
        // so any time part stored in VoucherDate is ignored.
        String today = dateFormat1.format(Calendar.getInstance().getTime());
        // The order must match the placeholders: company, date, party id, party name, user.
        String[] selectionArgs = new String[]{dbUtils.getCompanyId(), today, String.valueOf(LID), LNAME,dbUtils.getAppUser()};
        // UNION removes rows that are identical in all ten columns; because transType differs by
        // table, only exact repeats within one table can merge.
        String query = "SELECT _id,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,CompanyId,UserID,InvNo,transType FROM  " +
                "(Select _id,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,CompanyId,UserID,VchId as InvNo,'Sales' transType From SalesMaster " +
                "union " +
                "Select _id,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,CompanyId,UserID,VchId as InvNo,'Receipt' transType From ReceiptMaster " +
                "union Select _id,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,CompanyId,UserID,VchId as InvNo,'Order' transType From SalesOrderMaster " +
                "union  Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate,VoucherAmount,CompanyId,UserID,VchId as InvNo,'Payment' transType From PaymentMaster " +
                "union " +
                "Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate,VoucherAmount,CompanyId,UserID,VchId as InvNo,'Sales Return' transType From SalesReturnMaster) " +
                "trans WHERE trans.CompanyId=? and date(trans.VoucherDate)=? and PartyID=? and Party=? and trans.UserId=? Order by VoucherDate desc";
        Cursor cursor = db.rawQuery(query, selectionArgs);
        if (cursor != null) {
            // With rows, the new cursor goes to a new adapter first and the old cursor is closed
            // only after that. With no rows the new cursor is closed and the list keeps whatever
            // adapter it had.
            if (cursor.getCount() > 0) {
                LTadaptor = new LastTransactionListAdaptor(LedgerTransactionActivity.this, cursor, 0);
                lvDayBook.setAdapter(LTadaptor);
                if (lastTransCursor != null) {
                    lastTransCursor.close();
                }
                // This cursor stays open while the list displays it.
                lastTransCursor = cursor;
            } else {
                cursor.close();
            }
        }
    }


    /**
     * Grid adapter over Entrymenus: each cell shows a tile's title with its tinted icon above it,
     * and a tap passes trip, visit and billing block checks before opening the tile's screen.
     */
    class WorkTogetherAdapter extends RecyclerView.Adapter<WorkTogetherAdapter.MyViewHolder> {


        public WorkTogetherAdapter() {

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The holder keeps the bound MenuDataHolder so its click listener, set once in the
            // constructor, acts on whichever tile is currently bound.
            holder.menuDetails = Entrymenus.get(position);
            holder.tv.setText(Entrymenus.get(position).titleId);

            // The icon goes in the top drawable slot, so it sits above the title.
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(Entrymenus.get(position).drawableId), null, null);

            // Context.getColor exists from API 23 (M); older versions use the Resources method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.tv.setTextColor(getColor(Entrymenus.get(position).menuTextColor));
            } else {
                holder.tv.setTextColor(getResources().getColor(Entrymenus.get(position).menuTextColor));
            }

            // Reads back the top drawable set above and tints it with the tile's iconTinColor.
            Drawable drawable = holder.tv.getCompoundDrawables()[1]; // 0 -> left, 1 -> up, 2 -> right, 3 -> bottom
            DrawableCompat.setTint(
                    DrawableCompat.wrap(drawable),
                    ContextCompat.getColor(
                            LedgerTransactionActivity.this,
                            holder.menuDetails.iconTinColor
                            )
            );

        }

        @Override
        public int getItemCount() {
            return Entrymenus.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            MenuDataHolder menuDetails;

            /**
             * The listener is attached once per holder; menuDetails is null until the first bind,
             * so a tap before that does nothing.
             */
            MyViewHolder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tvTitle);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuDetails == null) {
                            return;
                        }
                        // Tiles without an activity class ignore taps. The checks run in order,
                        // trip, then visit check-in, then billing block, and the first that
                        // applies ends the tap.
                        if (menuDetails.activityClass != null) {
                            // A tile whose isTrip is Yes needs getActiveTripId() above 0.
                            if (menuDetails.isTrip.equals("Yes") && dbUtils.getActiveTripId() <= 0) {
                                Utils.showToast("Please start trip", 1);
                            }
                            else if ((permission.VISIT == 1) && (dbUtils.getVisitId()  <= 0) && !(menuDetails.isCheckVisit.equals("No"))) {
                                showAlertDialog2("Please check in for transaction.");
                            } else {
                                // Sales or order is blocked for this ledger by one of the billing block rules
                                if ((menuDetails.transString.equals("SALES") && dbUtils.isBillBlockInSales()&& !dbUtils.isAllowCashSales() && dbUtils.isBillBlocking())&&
                                        ((dbUtils.isOverDueBillsBlocking() && dbUtils.isOverBillCount(LID)) ||
                                        (dbUtils.isCreditLimitBlocking() && dbUtils.isOverCreditLimit(LID, 0)) ||
                                        (dbUtils.isOverDueDaysBlocking() && dbUtils.isOverDue(LID)))
                                        || (menuDetails.transString.equals("ORDER") && dbUtils.isBillBlockInOrder() && dbUtils.isBillBlocking())&&
                                        ((dbUtils.isOverDueBillsBlocking() && dbUtils.isOverBillCount(LID)) ||
                                        (dbUtils.isCreditLimitBlocking() && dbUtils.isOverCreditLimit(LID, 0)) ||
                                        (dbUtils.isOverDueDaysBlocking() && dbUtils.isOverDue(LID)))
                                )
                                {
                                    // A RequestId of 0 labels the second button Request, any other
                                    // value Refresh; the same id is passed to
                                    // sendRequestforApproval.
                                    int RequestId =dbUtils.getUnblockingRequestId(LID);
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(LedgerTransactionActivity.this);
                                    builder.setMessage("Overdue Bill exists for " + LNAME);
                                    builder.setTitle("Billing blocked!");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton((RequestId==0)?"Request":"Refresh", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendRequestforApproval(RequestId,menuDetails.transString,menuDetails.activityClass);
                                        }
                                    });
                                    // Not cancelable, so the dialog closes only through its
                                    // buttons.
                                    builder.setCancelable(false);
                                    builder.create().show();
                                } else {
                                    // Each child screen gets FROM set to the tile's transString,
                                    // plus LID, LNAME and XFROM 1.
                                    Intent mainIntent = new Intent(LedgerTransactionActivity.this, menuDetails.activityClass);
                                    mainIntent.putExtra("FROM", menuDetails.transString);
                                    mainIntent.putExtra("LID", LID);
                                    mainIntent.putExtra("LNAME", LNAME);
                                    mainIntent.putExtra("XFROM", 1);
                                    startActivity(mainIntent);
                                }
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Refills Entrymenus in a fixed order: order, sales, receipt, sales return and payment, each
     * only when both its feature flag and user setting are 1; then reports and outstanding always;
     * then the ledger statement when LS is 1 and HLS is 0. E.g. with only sales and receipt
     * enabled the grid shows sales, receipt, reports, outstanding.
     */
    private void setMenus() {

        Entrymenus.clear();

         int visit = permission.VISIT;
         // Yes when the trip feature is on; the transaction tiles pass it as their last argument.
         String trip = permission.trip==0?"No":"Yes";

        String ORC = "No";

        // The order tile passes ORC where the other transaction tiles pass Yes; it is Yes only
        // when the user's ORC setting is 1.
        if (permission.salesOrder==1 && userSettings.SO==1 ) {
            if(userSettings.ORC == 1){
                ORC = "Yes";
            }else{
                ORC = "No";
            }
            Entrymenus.add(new MenuDataHolder(R.string.txt_order, R.drawable.menu_order_new, SalesOrderActivity.class, "ORDER", ORC,trip ));
        }

        if (permission.sales==1 && userSettings.S ==1  ) {
            // With SRR on the sales tile opens SalesCombinedActivity instead of SalesActivity;
            // both keep transString SALES, so the billing block check applies to either.
            if(permission.SRR ==1){
                Entrymenus.add(new MenuDataHolder(R.string.txt_sales, R.drawable.menu_sales_new, SalesCombinedActivity.class, "SALES", "Yes",trip ));
            }else{
                Entrymenus.add(new MenuDataHolder(R.string.txt_sales, R.drawable.menu_sales_new, SalesActivity.class, "SALES", "Yes",trip ));
            }
        }

        if (permission.receipt==1 && userSettings.R ==1) {
            Entrymenus.add(new MenuDataHolder(R.string.txt_receipt, R.drawable.menu_receipt_new, ReceiptActivity.class, "RECEIPT", "Yes",trip));
        }

        if (permission.salesReturn==1 && userSettings.SR ==1) {
            Entrymenus.add(new MenuDataHolder(R.string.txt_sales_return, R.drawable.menu_sales_return_new, SalesReturnActivity.class, "SALESRETURN", "Yes",trip));
        }
        if (permission.payment==1 && userSettings.P ==1) {
            Entrymenus.add(new MenuDataHolder(R.string.txt_payment, R.drawable.menu_payment_new, PaymentActivity.class, "PAYMENT", "Yes",trip));
        }

        // Reports and outstanding are always added and pass No in both trailing arguments.
        Entrymenus.add(new MenuDataHolder(R.string.txt_reports, R.drawable.menu_payment_new, ReportsActivity.class, "REPORT", "No","No"));
        Entrymenus.add(new MenuDataHolder(R.string.txt_outstanding, R.drawable.menu_outstanding_new, LedgerOutstandingActivity.class, "LEDGEROUTSTANDING", "No","No"));

        if (permission.LS == 1 && userSettings.HLS==0 ) {
            Entrymenus.add(new MenuDataHolder(R.string.txt_ledger_statement, R.drawable.menu_outstanding_new, LedgerStatementActivity.class, "LEDGERSTATEMENTTALLY", "No","No "));
        }


    }


    /**
     * Camera result: RESULT_OK uploads the visit with the photo when imageFile is set;
     * RESULT_CANCELED drops the file reference and enables check-in again. Other codes do nothing.
     */
    ActivityResultLauncher<Intent> requestResponse = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        if (imageFile!=null){
                            SaveVisitEntryWithAttach();
                        }else{
                            Utils.showToast("Error Attachment",1);
                        }

                    }else if(result.getResultCode() == RESULT_CANCELED){
                        imageFile = null ;
                        Utils.showToast("Cancel Attachment",1);
                        btnVisitIN.setEnabled(true);
                    }
                }
            });

    private void visitLedger() {
        // VII == 0: register the visit directly, otherwise take a photo first
        if (Utils.isNetworkAvailable()) {
                if(userSettings.VII==0){
                    sendVisitRequest();
                }else {
                    dispatchTakePictureIntent();
                }

        } else {
            Utils.showNoNetworkToast();
            btnVisitIN.setEnabled(true);
        }
    }


        /**
         * Absolute path of the last file made by createImageFile.
         */
        String currentPhotoPath;

        /**
         * Makes an empty .jpg named from the active trip id and a timestamp to the second, with a
         * random part added by createTempFile, so two photos in the same second still get distinct
         * names.
         */
        private File createImageFile() throws IOException {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = BaseActivity.dbUtils.getActiveTripId()+"_" + timeStamp;
            // App-specific external storage; when this returns null, createTempFile falls back to
            // the default temporary directory.
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            currentPhotoPath = image.getAbsolutePath();
            return image;
        }
    /**
     * Runs only when some app handles ACTION_IMAGE_CAPTURE. The file is shared through the
     * FileProvider authority made from the package name plus .fileprovider and passed as
     * EXTRA_OUTPUT, so the camera writes the full image into it.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.toString();
                Utils.showToast("Error Attachment",1);
                btnVisitIN.setEnabled(true);
            }
            // imageFile is assigned even when creation failed, leaving it null for the result
            // callback to check.
            imageFile = photoFile;
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        MRApplication.mContext.getPackageName() + ".fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result arrives in requestResponse.
                requestResponse.launch(takePictureIntent);
            }
        }
    }

    /**
     * Uploads the check-in as multipart: the compressed photo under the part name attachment plus
     * visit fields passed in order. Location is read once and updates are then stopped; a null
     * location still sends, with 0 coordinates and an empty address, unlike sendVisitRequest.
     */
    private void SaveVisitEntryWithAttach() {
        showProgressDialog();
        Location location = MRApplication.locationController.getCurrentLocation();
        MRApplication.locationController.removeLocationUpdate();

        MultipartBody.Part file = null;
        File file1 = null;
        if(imageFile!=null) {
            file1 = imageFile;
            // The compressed file replaces imageFile, so later reads see the uploaded copy.
            file1= CompressFile.getCompressedImageFile(file1,LedgerTransactionActivity.this);
            imageFile = file1;
            // The whole file is the part body with media type multipart/form-data, and its own
            // name is used as the part's file name.
            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file1);
            file = MultipartBody.Part.createFormData("attachment", file1.getName(), fileRequestBody);


            String Latitudes = "0", Longitudes = "0", Accuracys = "0", locAddress = "";
            String type = "Android_MPOSLedgerVistRegister3";


            if (location != null) {
                Latitudes = String.valueOf(location.getLatitude());
                Longitudes = String.valueOf(location.getLongitude());
                Accuracys = String.valueOf(location.getAccuracy());

                Geocoder geocoder;
                List<Address> addresses = null;
                geocoder = new Geocoder(MRApplication.mContext, Locale.getDefault());
                try {
                    // Reverse geocoding asks for one result on the calling thread; an IOException
                    // leaves addresses null, which gives an empty address.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (addresses != null) {
                    if (addresses.size() > 0) {
                        locAddress = addresses.get(0).getAddressLine(0);
                    } else {
                        locAddress = "";
                    }
                } else {
                    locAddress = "";
                }

            }
            String CustomerId = dbUtils.getCustomerId();
            String UserId = dbUtils.getAppUser();
            String visitTripId=String.valueOf(dbUtils.getActiveTripId());
            String Ledgers = String.valueOf(LID), LedgerName = LNAME;
            String isV2="Yes";
            String visitId1 =  String.valueOf(dbUtils.getVisitId());
            // Arguments are positional and must match the API method's parameter order; isV2 is
            // Yes, and the current visit id, coordinates, address and file come last.
            Call<APIResponseAttach> call = MRApplication.api.apiCreateOtherVisitWithAttachmentNew(dbUtils.getCustomerUrl(),type,CustomerId,UserId,visitTripId,Ledgers,LedgerName,"0","",String.valueOf(1),"REGULAR","","","","","","","","","","","",isV2,
                    visitId1,
                    Latitudes,Longitudes,Accuracys,locAddress,
                    file);
            // Each branch of both callbacks ends by hiding the progress dialog.
            call.enqueue(new Callback<APIResponseAttach>() {
                @Override
                public void onFailure(Call<APIResponseAttach> call, Throwable t) {
                    hideProgressDialog();
                    btnVisitIN.setEnabled(true);
                }

                @Override
                public void onResponse(Call<APIResponseAttach> call, Response<APIResponseAttach> response) {
                    ContentValues cv = new ContentValues();
                    try {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (response.body().isSuccess()) {
                                    // Only the first table of DATA is read. Every row is upserted
                                    // into VisitManagement against the single ID in the response
                                    // body, updating rows with that VisitId if hasVisit,
                                    // otherwise inserting.
                                    ArrayList<Object> tableData = response.body().DATA.get(0);
                                    if(tableData != null) {
                                        if (tableData.size() > 0) {
                                            for (int i = 0; i < tableData.size(); i++) {
                                                LinkedTreeMap rs = (LinkedTreeMap) tableData.get(i);
                                                if(rs != null) {
                                                    if(rs.size() > 0) {
                                                        ContentValues cVal = new ContentValues();
                                                        for (Object c : rs.keySet()) {
                                                            // TripId, VisitId, Active and CheckStatus are
                                                            // trimmed and passed through getIntFromExpression before
                                                            // storing. Other columns are stored as trimmed text.
                                                            // A null value becomes "".
                                                            switch (c.toString()) {
                                                                case "TripId":
                                                                case "VisitId":
                                                                case "Active":
                                                                case "CheckStatus":
                                                                    cVal.put(c.toString().trim(), String.valueOf(rs.get(c) == null ? "" : BaseActivity.dbUtils.getIntFromExpression(rs.get(c).toString().trim())));
                                                                    break;
                                                                default:
                                                                    cVal.put(c.toString().trim(), rs.get(c) == null ? "" : rs.get(c).toString().trim());
                                                                    break;
                                                            }
                                                        }

                                                        if(BaseActivity.dbUtils.hasVisit(response.body().ID)) {
                                                            db.update("VisitManagement", cVal, "VisitId=?", new String[]{String.valueOf(response.body().ID)});
                                                        } else {
                                                            db.insert("VisitManagement", null, cVal);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    Utils.showToast(response.body().getMessage(), 1);
                                    // Button state follows the stored visit: if getVisitId() is
                                    // now above 0, the manage button replaces check-in and the
                                    // visit time is shown.
                                    if (dbUtils.getVisitId() > 0) {
                                        btnVisitIN.setVisibility(View.INVISIBLE);
                                        btnVisitManage.setVisibility(View.VISIBLE);
                                        tvVisitTime.setText(dbUtils.getVisitTime());
                                    } else {
                                        btnVisitIN.setVisibility(View.VISIBLE);
                                        btnVisitManage.setVisibility(View.INVISIBLE);
                                    }
                                    hideProgressDialog();
                                } else {
                                    Utils.showToast(response.body().getMessage(), 1);
                                    btnVisitIN.setEnabled(true);
                                }
                            } else {
                                btnVisitIN.setEnabled(true);
                            }
                        }
                        hideProgressDialog();
                    } catch (Exception e) {
                        hideProgressDialog();

                    }

                }
            });
        }

    }

    /**
     * Registers a check-in without a photo and refuses to send without a current location. The
     * request carries the count and amount of visit vouchers for five types, the current visit id
     * as UID, the coordinates and the first geocoded address line.
     */
    private void sendVisitRequest() {

        Location location = MRApplication.locationController.getCurrentLocation();
        // Location updates are stopped right after reading, whether or not a location was found.
        MRApplication.locationController.removeLocationUpdate();
        if (location == null) {
            Utils.showToast("Location not found,Please try again", 1);
            btnVisitIN.setEnabled(true);
        } else {
            showProgressDialog();


            APIRequest request = new APIRequest("");
            request.put("type", "Android_MPOSLedgerVistRegister3");
            request.put("customerId", dbUtils.getCustomerId());
            request.put("userId", dbUtils.getAppUser());
            request.put("TripId", String.valueOf(dbUtils.getActiveTripId()));
            request.put("LID", String.valueOf(LID));
            request.put("LedgerName", LNAME);
            // CheckStatus and Active are both sent as the text 1.
            request.put("CheckStatus", "1");
            request.put("Remarks", "");
            request.put("Active", String.valueOf(1));
            request.put("OrderCount", String.valueOf(dbUtils.getVisitVoucherCount("ORDER")));
            request.put("OrderValue",String.valueOf( dbUtils.getVisitVoucherAmount("ORDER")));
            request.put("ReceiptCount", String.valueOf(dbUtils.getVisitVoucherCount("RECEIPT")));
            request.put("ReceiptValue", String.valueOf(dbUtils.getVisitVoucherAmount("RECEIPT")));
            request.put("salesCount", String.valueOf(dbUtils.getVisitVoucherCount("SALES")));
            request.put("SalesValue", String.valueOf(dbUtils.getVisitVoucherAmount("SALES")));
            request.put("SRCount", String.valueOf(dbUtils.getVisitVoucherCount("SALESRETURN")));
            request.put("SRValue", String.valueOf(dbUtils.getVisitVoucherAmount("SALESRETURN")));
            request.put("PayCount", String.valueOf(dbUtils.getVisitVoucherCount("PAYMENT")));
            request.put("PayValue", String.valueOf(dbUtils.getVisitVoucherAmount("PAYMENT")));
            request.put("UID", String.valueOf(dbUtils.getVisitId()));
            request.put("Latitude", String.valueOf(location.getLatitude()));
            request.put("Longitude", String.valueOf(location.getLongitude()));
            request.put("Accuracy", String.valueOf(location.getAccuracy()));
            Geocoder geocoder;
            List<Address> addresses = null;
            geocoder = new Geocoder(MRApplication.mContext, Locale.getDefault());
            try {
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null) {
                if (addresses.size() > 0) {
                    request.put("locAddress", addresses.get(0).getAddressLine(0));
                } else {
                    request.put("locAddress", "");
                }
            } else {
                request.put("locAddress", "");
            }

            // Sent through the common endpoint at the customer URL, with the same type value as
            // the photo upload.
            Call<APIResponse> call = MRApplication.api.apiCommonRequest( dbUtils.getCustomerUrl(),request);
            call.enqueue(new Callback<APIResponse>() {
                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    Utils.showToast(t.getMessage(), 1);
                    hideProgressDialog();
                    btnVisitIN.setEnabled(true);
                }

                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    if (response != null) {
                        if (response.isSuccessful()) {
                            // Rows of the first DATA table are upserted into VisitManagement the
                            // same way as in SaveVisitEntryWithAttach, keyed on the response ID.
                            if (response.body().d.isSuccess()) {
                                ArrayList<ArrayList<Object>> responseResult = response.body().d.DATA;
                                ArrayList<Object> tableData = responseResult.get(0);
                                if(tableData != null) {
                                    if (tableData.size() > 0) {
                                        for (int i = 0; i < tableData.size(); i++) {
                                            LinkedTreeMap rs = (LinkedTreeMap) tableData.get(i);
                                            if(rs != null) {
                                                if(rs.size() > 0) {
                                                    ContentValues cVal = new ContentValues();
                                                    for (Object c : rs.keySet()) {
                                                        switch (c.toString()) {
                                                            case "TripId":
                                                            case "VisitId":
                                                            case "Active":
                                                            case "CheckStatus":
                                                                cVal.put(c.toString().trim(), String.valueOf(rs.get(c) == null ? "" : BaseActivity.dbUtils.getIntFromExpression(rs.get(c).toString().trim())));
                                                                break;
                                                            default:
                                                                cVal.put(c.toString().trim(), rs.get(c) == null ? "" : rs.get(c).toString().trim());
                                                                break;
                                                        }
                                                    }

                                                    if(BaseActivity.dbUtils.hasVisit(response.body().d.getID())) {
                                                        db.update("VisitManagement", cVal, "VisitId=?", new String[]{String.valueOf(response.body().d.getID())});
                                                    } else {
                                                        db.insert("VisitManagement", null, cVal);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                Utils.showToast(response.body().d.getMessage(), 1);

                                if (dbUtils.getVisitId() > 0) {
                                    btnVisitIN.setVisibility(View.INVISIBLE);
                                    btnVisitManage.setVisibility(View.VISIBLE);
                                    tvVisitTime.setText(dbUtils.getVisitTime());
                                } else {
                                    btnVisitIN.setVisibility(View.VISIBLE);
                                    btnVisitManage.setVisibility(View.INVISIBLE);
                                }
                                hideProgressDialog();
                            } else {
                                // A server-side refusal shows the server's message and lets the
                                // user try again.
                                Utils.showToast(response.body().d.getMessage(), 1);
                                hideProgressDialog();
                                btnVisitIN.setEnabled(true);
                            }
                        } else {
                            hideProgressDialog();
                            btnVisitIN.setEnabled(true);
                        }
                    }

                }
            });
        }
    }

    /**
     * Sends an unblocking request for this party; RequestId 0 comes from the Request button, any
     * other id from Refresh. Returned rows replace local LedgerUnblockingRequest rows, and a
     * refresh can then open the blocked screen.
     */
    private void sendRequestforApproval(int RequestId, String menuString, Class<? extends Activity> activityClass) {

        if (Utils.isNetworkAvailable()) {
            showProgressDialog();


            APIRequest request = new APIRequest("");
            request.put("type", "Android_MPOS_CreateLedgerUnblockingRequest");
            request.put("customerId", dbUtils.getCustomerId());
            request.put("companyId", dbUtils.getCompanyId());
            request.put("userId", dbUtils.getAppUser());
            request.put("LID", String.valueOf(LID));
            request.put("LName", LNAME);
            // RequestStatus and lastReqId are sent as 0 on every call.
            request.put("RequestStatus",String.valueOf(0));
            request.put("RequestId", String.valueOf(RequestId));
            request.put("lastReqId", String.valueOf(0));

            Call<APIResponse> call = MRApplication.api.apiCommonRequest( dbUtils.getCustomerUrl(),request);
            call.enqueue(new Callback<APIResponse>() {
                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    hideProgressDialog();
                    Utils.showNetworkErrorToast();
                }

                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    if (response != null) {
                        if (response.isSuccessful()) {
                            if (response.body().d.isSuccess()) {
                                Utils.showToast(response.body().d.Message, 1);

                                ArrayList<ArrayList<Object>> responseResult = response.body().d.DATA;
                                ArrayList<Object> tableData = responseResult.get(0);
                                if (tableData != null) {
                                    if (tableData.size() > 0) {
                                        for (int i = 0; i < tableData.size(); i++) {
                                            LinkedTreeMap rs = (LinkedTreeMap) tableData.get(i);
                                            if (rs != null) {
                                                if (rs.size() > 0) {
                                                    ContentValues cVal = new ContentValues();
                                                    // Unlike the visit upserts, every column is stored
                                                    // as trimmed text with no integer conversion.
                                                    for (Object c : rs.keySet()) {
                                                        cVal.put(c.toString().trim(), rs.get(c) == null ? "" : rs.get(c).toString().trim());
                                                    }

                                                    // The delete runs before each row's insert and
                                                    // matches ServerId to the response ID, not to values
                                                    // in the row.
                                                    db.delete("LedgerUnblockingRequest", "ServerId=?",
                                                            new String[]{String.valueOf(response.body().d.ID)});
                                                    db.insert("LedgerUnblockingRequest", null, cVal);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Only a refresh (RequestId != 0) can open the blocked screen,
                                // and only when the block rules the tile checked no longer block
                                // (each is lifted by an approved request).
                                if(RequestId != 0 && !((dbUtils.isOverDueBillsBlocking() && dbUtils.isOverBillCount(LID)) ||
                                        (dbUtils.isCreditLimitBlocking() && dbUtils.isOverCreditLimit(LID, 0)) ||
                                        (dbUtils.isOverDueDaysBlocking() && dbUtils.isOverDue(LID)))){
                                // Same extras as a normal tile tap.
                                Intent mainIntent = new Intent(LedgerTransactionActivity.this, activityClass);
                                mainIntent.putExtra("FROM", menuString);
                                mainIntent.putExtra("LID", LID);
                                mainIntent.putExtra("LNAME", LNAME);
                                mainIntent.putExtra("XFROM", 1);
                                startActivity(mainIntent);
                                }
                            }
                        }
                    }
                    // Reached after every response, successful or not, so the dialog is hidden in
                    // each case.
                    hideProgressDialog();
                }
            });
        } else {
            Utils.showNoNetworkToast();
        }
    }

    /**
     * Shown from onResume when the visit is overdue; OK opens check-out, and because the dialog
     * cannot be cancelled, back does not dismiss it.
     */
    public void showAlertDialogToVisitFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please CheckOut And Continue.");
        builder.setCancelable(false);
        builder.setTitle("Warning");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestSendForCheckOut();
                    }
                });
        builder.setCancelable(false);
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

}
