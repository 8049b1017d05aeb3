/*
 * Shows a searchable list of parties for the current company, each with its outstanding balance
 * summed from BillWiseOutstanding and, when visits are enabled, today's visit status from
 * VisitManagement. refreshListView builds the SQL from the feature flags, the ledger group and the
 * search text, and fillListView runs it and either creates the adapter or swaps in the new cursor.
 * The adapter calls back through the listener methods to open outstanding details, skip a party,
 * register a visit, open the transaction screen or show the party's saved location. Registering a
 * visit sends the visit totals and the current location to the server, stores the returned rows in
 * VisitManagement, then moves to the transaction screen. When the trip feature is on, skipping and
 * visiting both need an active trip first.
 */
package com.velletec.pos.sale.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.google.zxing.integration.android.IntentIntegrator;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.AnyOrientationCaptureActivity;
import com.velletec.pos.sale.activity.CheckOutSkipActivity;
import com.velletec.pos.sale.activity.CreateNewParty;
import com.velletec.pos.sale.activity.LedgerLocationPickerActivity;
import com.velletec.pos.sale.activity.LedgerOutstandingActivity;
import com.velletec.pos.sale.activity.LedgerTransactionActivity;
import com.velletec.pos.sale.adapters.newmpos.LedgerListAdaptorNew1;
import com.velletec.pos.sale.adapters.newmpos.LedgerListAdaptorNew1.DataHolder;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LedgerListFragment extends BaseFragment implements LedgerListAdaptorNew1.OnOutstandingDetailsListner, View.OnClickListener {

    private AppDataStore dbUtils;
    private ApplicationPermissions permissions;
    private View btnAddNew;
    private View btnAddScan;
    private EditText etSearch;
    private RecyclerView listView;
    private UserMenuSettings userMenuSettings;
    /**
     * Company id is bound twice into the list query: once for the outstanding subquery and once
     * for the PartyMaster filter.
     */
    private String CompanyID;
    /**
     * Extra WHERE clause that limits parties to the selected ledger group; it is rebuilt on every
     * refresh and is empty when the group filter is off or the group is All.
     */
    private String ledgerGroup1;
    private String ledgerGroupName;
    private String AppURL = "";
    private SQLiteDatabase db;
    /**
     * Last SQL text built by refreshListView; fillListView expects it to be set and binds its
     * positional arguments to it.
     */
    private String query;
    /**
     * Created on the first fill and kept afterwards, so later refreshes only replace its cursor.
     */
    private LedgerListAdaptorNew1 adapater;
    /**
     * Launcher for the skip screen. A RESULT_OK return reloads the list, and any other result code
     * leaves the list as it is.
     */
    ActivityResultLauncher<Intent> resultForCheckOut = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            int resultCode = result.getResultCode();

            if (resultCode == Activity.RESULT_OK) {
                refreshListView();
            }
        }
    });

    @Override
    public void OnActionOutStanding(int lid) {
        if (lid > 0) {
            Intent ledgerODIntent = new Intent(getActivity(), LedgerOutstandingActivity.class);
            ledgerODIntent.putExtra("LID", lid);
            startActivity(ledgerODIntent);
        }
    }

    @Override
    public void onActionEditParty(int position) {
    }


    @Override
    public void onActionSkipLedger(DataHolder dataHolder) {

        Intent intent = new Intent(getActivity(), CheckOutSkipActivity.class);
        intent.putExtra("REQUEST", "SKIP");
        intent.putExtra("LID", dataHolder.lId);
        intent.putExtra("LNAME", dataHolder.fullName);

        if (Utils.getApplicationFeatures().trip == 1) {
            if (dbUtils.getActiveTripId() > 0) {
                resultForCheckOut.launch(intent);
            } else {
                Utils.showToast("Please Trip Start", Toast.LENGTH_LONG);
            }
        } else {
            resultForCheckOut.launch(intent);
        }
    }

    @Override
    public void onActionVisitLedger(DataHolder dataHolder) {
        if (!Utils.isLocationEnabled()) {
            checkGPSorLocationEnable();
            return;
        }

        if (Utils.getApplicationFeatures().trip == 1) {
            if (dbUtils.getActiveTripId() <= 0) {
                Utils.showToast("Please Trip Start", Toast.LENGTH_LONG);
                return;
            } else {
                visitLedger(dataHolder);
            }
        } else {
            visitLedger(dataHolder);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnAddNew) {
            startActivity(new Intent(getActivity(), CreateNewParty.class));
        } else if (v == btnAddScan) {
            IntentIntegrator builder = new IntentIntegrator(getActivity());
            builder.setCaptureActivity(AnyOrientationCaptureActivity.class);
            builder.setPrompt("Place a barcode inside the rectangle to scan it.");
            builder.setOrientationLocked(true);
            builder.setBeepEnabled(false);
            builder.initiateScan();
        }
    }


    /**
     * Registers a visit for the party with the server and, on success, opens its transaction
     * screen and finishes the host activity. It reads a single location fix and stops location
     * updates straight away, so a null fix ends the attempt with a toast and the user has to tap
     * again. Without a network it only shows the no-network toast.
     */
    private void visitLedger(final DataHolder dataHolder) {
        Location location = MRApplication.locationController.getCurrentLocation();

        // Updates are stopped even when no fix was found.
        MRApplication.locationController.removeLocationUpdate();

        if (location == null) {
            Utils.showToast("Location not found,Please try agin", Toast.LENGTH_LONG);
            return;
        }

        if (Utils.isNetworkAvailable()) {

            showProgressDialog();

            APIRequest request = new APIRequest("");
            request.put("type", "Android_MPOSLedgerVistRegister3");
            request.put("customerId", dbUtils.getCustomerId());
            request.put("userId", dbUtils.getAppUser());

            // TripId is sent as whatever getActiveTripId returns, which may be 0 when trips are off.
            request.put("TripId", String.valueOf(dbUtils.getActiveTripId()));
            request.put("LID", String.valueOf(dataHolder.lId));
            request.put("LedgerName", dataHolder.fullName);
            request.put("CheckStatus", "1");
            request.put("Remarks", "");
            request.put("Active", String.valueOf(1));
            // Each of the five voucher types (ORDER, RECEIPT, SALES, SALESRETURN, PAYMENT) sends a
            // count and an amount read from the local visit figures, converted to strings.
            request.put("OrderCount", String.valueOf(dbUtils.getVisitVoucherCount("ORDER")));
            request.put("OrderValue", String.valueOf(dbUtils.getVisitVoucherAmount("ORDER")));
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

            String address = "";
            Geocoder geocoder;
            List<Address> addresses = null;
            // Reverse geocoding runs on the calling thread before the request is sent. locAddress
            // is put in every branch: it is the first address line of at most one result, or an
            // empty string when geocoding throws or finds nothing.
            geocoder = new Geocoder(MRApplication.mContext, Locale.getDefault());

            try {
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // 1 is the maximum number of results to return
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null) {
                if (addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(0);
                    request.put("locAddress", address);
                } else {
                    request.put("locAddress", "");
                }

            } else {
                request.put("locAddress", "");
            }

            // The endpoint is read from dbUtils at call time, not taken from the AppURL field.
            final Call<APIResponse> apiCall = MRApplication.api.apiCommonRequest(dbUtils.getAppUrl(), request);
            apiCall.enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(@NonNull Call<APIResponse> call, @NonNull Response<APIResponse> response) {
                    // A non-2xx response only hides the progress dialog and shows no message.
                    if (response.isSuccessful()) {
                        if (response.body().d.isSuccess()) {
                            // Only the first result set in DATA is read. Each row is a Gson map
                            // whose keys are used as VisitManagement column names.
                            ArrayList<Object> data = response.body().d.DATA.get(0);
                            if (data != null && data.size() > 0) {
                                for (int i = 0; i < data.size(); i++) {
                                    LinkedTreeMap row = (LinkedTreeMap) data.get(i);
                                    if (row != null && row.size() > 0) {
                                        ContentValues values = new ContentValues();
                                        String column;
                                        for (Object res : row.keySet()) {
                                            switch (res.toString()) {
                                                // Numeric visit columns are normalised through the db helper
                                                case "TripId":
                                                case "VisitId":
                                                case "Active":
                                                case "CheckStatus":
                                                    column = res.toString().trim();
                                                    String valueCol = "";
                                                    if (row.get(res) != null) {
                                                        // A null value is stored as an empty string and is
                                                        // not passed through getIntFromExpression.
                                                        valueCol = String.valueOf(dbUtils.getIntFromExpression(row.get(res).toString().trim()));
                                                    }

                                                    values.put(column, valueCol);
                                                    break;
                                                // Any other key is stored as its trimmed string
                                                // value, with null stored as an empty string, so the
                                                // columns written follow whatever keys the server
                                                // sends.
                                                default:
                                                    column = res.toString().trim();
                                                    String value = "";

                                                    if (row.get(res) != null) {
                                                        value = row.get(res).toString().trim();
                                                    }
                                                    values.put(column, value);
                                                    break;
                                            }
                                        }
                                        // Insert or update is decided by the response-level ID,
                                        // not by a value in the row. If a visit with that id
                                        // exists, the row whose VisitId equals it is updated with
                                        // this row's values; otherwise the values are inserted as
                                        // a new row.
                                        if (dbUtils.hasVisit(response.body().d.getID())) {
                                            db.update("VisitManagement", values, "VisitId=?", new String[]{String.valueOf(response.body().d.getID())});
                                        } else {
                                            db.insert("VisitManagement", null, values);
                                        }

                                    }
                                }
                            }

                            Utils.showToast(response.body().d.getMessage(), Toast.LENGTH_LONG);
                            hideProgressDialog();

                            // The fragment may be detached by the time the reply arrives. The
                            // database writes above still happen in that case, but navigation is
                            // skipped.
                            if (getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), LedgerTransactionActivity.class);
                            intent.putExtra("LID", dataHolder.lId);
                            intent.putExtra("LNAME", dataHolder.fullName);
                            startActivity(intent);
                            // Because the host activity is finished, going back from the
                            // transaction screen does not return to this list.
                            getActivity().finish();
                        } else {
                            hideProgressDialog();
                            Utils.showToast(response.body().d.getMessage(), Toast.LENGTH_LONG);
                        }
                    } else {
                        hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<APIResponse> call, @NonNull Throwable t) {
                    // Network or parsing failures show the throwable's message.
                    hideProgressDialog();
                    Utils.showToast(t.getMessage(), Toast.LENGTH_LONG);
                }
            });
        } else {
            Utils.showNoNetworkToast();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        AppURL = dbUtils.getAppUrl();
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        CompanyID = dbUtils.getCompanyId();
        ledgerGroupName = dbUtils.getLedgerGroupName();

        MRApplication.locationController.findCurrentLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_list, container, false);

        listView = view.findViewById(R.id.listView);
        etSearch = view.findViewById(R.id.etSearch);
        btnAddNew = view.findViewById(R.id.btnAddNew);
        btnAddScan = view.findViewById(R.id.btnAddScan);

        // The add-new button is hidden when the user menu setting PC is 0.
        if (userMenuSettings.PC == 0) {
            btnAddNew.setVisibility(View.GONE);
        }

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The first load happens here, before the search listener is attached, and onResume loads
        // the list again after that.
        refreshListView();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change rebuilds the query and runs it again.
                refreshListView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnAddNew.setOnClickListener(this);
        btnAddScan.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MRApplication.locationController.removeLocationUpdate();
        if (adapater != null) {
            adapater.changeCursor(null);
        }

    }

    @Override
    public void onItemClick(DataHolder dataHolder) {
        Intent intent = new Intent(getActivity(), LedgerTransactionActivity.class);
        intent.putExtra("LID", dataHolder.lId);
        intent.putExtra("LNAME", dataHolder.fullName);
        startActivity(intent);

        if (Utils.getApplicationFeatures().VISIT == 1) {
            getActivity().finish();
        }
    }

    @Override
    public void onMapViewOpen(DataHolder dataHolder) {
        // Only the exact string Yes opens the picker in view mode with the stored coordinates and
        // accuracy; any other value shows a toast.
        if (dataHolder.hasLocation.equals("Yes")) {
            Intent intent = new Intent(getActivity(), LedgerLocationPickerActivity.class);
            intent.putExtra("FROM", "VIEW");
            intent.putExtra("SHOP", dataHolder.fullName);
            intent.putExtra("LATITUDE", dataHolder.latitude);
            intent.putExtra("LONGITUDE", dataHolder.longitude);
            intent.putExtra("ACCURACY", dataHolder.accuracy);
            startActivity(intent);
        } else {
            Utils.showToast("No Location set for Ledger", Toast.LENGTH_LONG);
        }
    }


    private void fillListView() {
        // Binds the arguments in placeholder order: the company id for the outstanding subquery,
        // the company id for PartyMaster, then the search text wrapped in % for the four LIKE
        // tests on Mob, Party, Alias and MailingName. For example, typing ram binds %ram% four
        // times. This text is not trimmed, unlike the text passed to
        // getReplaceSpecialCharacterForSearch.
        final Cursor cursor;
        cursor = MRApplication.db.rawQuery(query, new String[]{CompanyID, CompanyID
                , "%" + etSearch.getText().toString() + "%"
                , "%" + etSearch.getText().toString() + "%"
                , "%" + etSearch.getText().toString() + "%"
                , "%" + etSearch.getText().toString() + "%"

        });
        // The first call creates the adapter and registers this fragment as its listener. Later
        // calls post the cursor swap to the RecyclerView's queue, so it runs on the UI thread
        // after the current pass.
        if (adapater == null) {
            adapater = new LedgerListAdaptorNew1(getActivity(), cursor);
            adapater.setOnOutstandingDetailsListner(this);
            listView.setAdapter(adapater);
        } else {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapater.changeCursor(cursor);
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListView();
    }

    /**
     * The arguments bundle is empty, and the fragment reads nothing from it.
     */
    public static LedgerListFragment newInstance() {
        LedgerListFragment fragment = new LedgerListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the party query from the feature flags and the search text, then loads it. The ledger
     * group filter applies only when LG is 1 and the group is not All. Single quotes in the group
     * name are doubled, so Dealer's Group becomes 'Dealer''s Group' in the IN list.
     */
    private void refreshListView() {
        ledgerGroup1 = "";
        if (permissions.LG == 1 && !ledgerGroupName.equals("All")) {
            ledgerGroup1 = " AND pm.parent in('" + ledgerGroupName.replace("'", "''") + "')";
        }

        String visitQuery = "";
        String visitQuery1 = ",0 as VisitId,0 as CheckStatus ";
        String visitOrderBy = "ifnull(pm.OrderNo,0),pm.Party";

        // With visits on, the join picks the highest VisitId per party among check-ins dated today
        // by SQLite's date(), filtered to dbUtils.getTripId() when trips are on. Sorting by
        // VisitId ascending puts unvisited parties (VisitId 0) first. With visits off, both
        // columns are the constant 0 and the order is OrderNo, then party name.
        if (permissions.VISIT == 1) {
            if (permissions.trip == 1) {
                visitQuery = "LEFT JOIN ( Select MAX(VisitId) VisitId,TripId,LID,CheckInTime,CheckStatus from VisitManagement WHERE TripId=" + dbUtils.getTripId() + " GROUP BY  TripId,Date(CheckInTime),LID) vm on Date(vm.CheckInTime)=date()  and pm.ID=vm.LID ";
            } else {
                visitQuery = "LEFT JOIN ( Select MAX(VisitId) VisitId,TripId,LID,CheckInTime,CheckStatus from VisitManagement GROUP BY  Date(CheckInTime),LID) vm on Date(vm.CheckInTime)=date()  and pm.ID=vm.LID ";
            }
            visitQuery1 = ",ifnull(vm.VisitId,0) as VisitId,ifnull(vm.CheckStatus,0) as CheckStatus ";
            visitOrderBy = "VisitId,ifnull(pm.OrderNo,0),pm.Party";
        }

        String tempAnd = Utils.getReplaceSpecialCharacterForSearch("pm.Party", etSearch.getText().toString().trim());
        // TYPE is Cr for an outstanding sum of zero or more and Dr for a negative one. A party
        // with no outstanding rows gets a null OutStand, which fails the >= test, so it is
        // labelled Dr. Rows with PartyID 0 are left out of the sum, and parties with IsExpense
        // other than No are excluded.
        query = "SELECT pm.ID as _id,pm.ID,pm.Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2" +
                ",ifnull(Address3,'') as Address3,Mob,Phone,bwo.OutStand,hasLocation,latitude,longitude,accuracy" +
                ",CASE WHEN bwo.OutStand>=0 THEN 'Cr' ELSE 'Dr' END as TYPE" + visitQuery1 + ",IFNULL(GSTIN,'') AS GSTIN FROM PartyMaster pm " +
                "LEFT JOIN (SELECT CompanyId,PartyID,SUM(AMOUNT) OutStand FROM BillWiseOutstanding WHERE CompanyId=? and not PartyID=0 GROUP BY CompanyId,PartyID) bwo on pm.ID=bwo.PartyID " + visitQuery + " WHERE pm.CompanyID=? " + ledgerGroup1 +
                " AND (" + tempAnd + " OR pm.Mob like ? OR pm.Party like ? OR pm.Alias like ? OR pm.MailingName like ? ) AND pm.IsExpense='No' " +
                "ORDER BY " + visitOrderBy;

        fillListView();


    }
}
