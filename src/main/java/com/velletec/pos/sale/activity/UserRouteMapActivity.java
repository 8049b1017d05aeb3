/*
 * Shows on a Google map the stored location points of one trip by the current user, chosen first
 * by date and then by trip. onCreate binds the views and requests the map. onMapReady stores the
 * map and calls setDates, which loads today's latest trip through getTripDetails; that in turn
 * calls getRouteRegister to draw one marker per tracked point. Picking a date or a trip updates
 * the static trip state and redraws. The map, views and trip state are static so the static nested
 * date picker and the static query methods can share them, so nothing may query before onMapReady
 * has set mMap.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;

import java.util.Calendar;

public class UserRouteMapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener
{
    private View btnCancel,buttonFields;
    /**
     * Static so the static nested DatePickerFragment and the static loaders can reach them;
     * onCreate points them at the views of the latest instance.
     */
    private static TextView tvTrip, tvDate;
    private static GoogleMap mMap;
    private static LatLng yourHere;
    /**
     * Id of the trip whose points are drawn; onDateSet sets it to 0 until a trip is found for the
     * new date.
     */
    private static int TripID;
    /**
     * Selected day as yyyy-MM-dd, the form SQLite's DATE(startTime) returns, so the trip query can
     * compare the two directly.
     */
    private static String tripDate;
    private static String tripInOUTTime="";

    private final double latitude = 0;
    private final double longitude = 0;
    private final String RequestFrom = "PICK";
    private final String locationString = "You are Here";

    /**
     * Adds one draggable marker per LocationTrackingMaster row for TripID, titled with its
     * TrackTime, then centres the camera at zoom 16 on the last row read. It never clears the map
     * itself, so each caller clears it first to keep routes from mixing.
     */
    private static void getRouteRegister(){
        Cursor cursor = MRApplication.db.rawQuery("SELECT latitude,longitude,accuracy,TrackTime FROM LocationTrackingMaster Where TripId=?", new String[]{ String.valueOf(TripID)});
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                yourHere = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
                mMap.addMarker(
                        new MarkerOptions()
                                .position(yourHere)
                                .title(cursor.getString(3))
                                .draggable(true)
                );
            }
            // yourHere is static and persists across calls, so it is null only until the first
            // point has ever been read.
            if(yourHere!=null) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(yourHere, 16);
                mMap.moveCamera(cu);
            }
            cursor.close();
        }
    }
    /**
     * Takes the highest TripId started on tripDate by the app user, stores its id and label, then
     * draws its route. The label is the start time, " - ", then the end time, or NA when the end
     * time is an empty string.
     */
    private static void getTripDetails() {
        Cursor cursor = db.rawQuery("SELECT TripId,(startTime||' - '||CASE WHEN endTime='' THEN 'NA' ELSE endTime END) as TripName  FROM TripManagement Where DATE(startTime)=? and UserId=? Order by TripId desc", new String[]{tripDate,dbUtils.getAppUser()});
        if (cursor != null) {
            // When no trip matches, TripID and the label keep their earlier values, which is why
            // onDateSet clears them before calling this.
            if(cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                TripID= cursor.getInt(0);
                tripInOUTTime=cursor.getString(1);
                tvTrip.setText(tripInOUTTime);
            }
            cursor.close();
        }
        else {
            TripID=0;
            tripInOUTTime="";
        }
        // Runs even when no trip row was found, querying points for whatever TripID holds.
        getRouteRegister();
    }
    /**
     * Sets tripDate to today and reloads; it must run from onMapReady because it clears and draws
     * on mMap.
     */
    private void setDates(){
        String DATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Calendar months are zero-based, so one is added, and both parts are zero-padded:
            // month index 2 and day 5 give the suffix -03-05.
            DATE = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + (day) : (day));
        } else {
            final Time now = new Time();
            now.setToNow();
            DATE = now.year + "-" + (((now.month + 1) < 10) ? ("0" + (now.month + 1)) : ((now.month + 1))) + "-" + ((now.monthDay < 10) ? ("0" + (now.monthDay)) : ((now.monthDay)));
        }
        tripDate =DATE;
        tvDate.setText(tripDate);
        mMap.clear();
        getTripDetails();
    }
    @Override
    public void onClick(View v) {
        // The date label opens the date picker; the trip label opens a trip chooser limited to
        // tripDate.
        if (v == btnCancel) {
            finish();
        } else if (v == tvDate) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Filter Date");
        }else if (v==tvTrip){
            Intent intent = new Intent(UserRouteMapActivity.this,SelectFieldsActivity.class);
            intent.putExtra("FILTER","TRIP");
            intent.putExtra("DATE",tripDate);
            activityResultforTrip.launch(intent);
        }
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. A RESULT_OK reply tagged FILTER=TRIP supplies the trip ID (0 if absent)
     * and its label.
     */
    ActivityResultLauncher<Intent> activityResultforTrip = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent intent = result.getData();
                if(intent.getStringExtra("FILTER").equals("TRIP")){
                    TripID = intent.getIntExtra("ID", 0);
                    tripInOUTTime=intent.getStringExtra("NAME");
                    tvTrip.setText(tripInOUTTime);
                    // The picked trip's route replaces the one shown.
                    mMap.clear();
                    getRouteRegister();
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_register);
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        MRApplication.locationController.findCurrentLocation();
        btnCancel=findViewById(R.id.tbBtnCancel);
        tvTrip=findViewById(R.id.tvTrip);
        tvDate=findViewById(R.id.tvDate);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // All map work waits for onMapReady, which runs once the map is available.
        mapFragment.getMapAsync(this);

        btnCancel.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        tvTrip.setOnClickListener(this);

    }

    @Override
    public void onMapReady(GoogleMap mapHandle) {
        mMap = mapHandle;
        setDates();
    }

    /**
     * Static, so the framework can re-create it without an outer instance; it reaches the screen
     * only through the activity's static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int year, month, day;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                final Time now = new Time();
                now.setToNow();
                year = now.year;
                month = now.month;
                day = now.monthDay;
            }
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
            DatePicker dp = dpd.getDatePicker();
            // Caps the picker at the current moment, so future dates cannot be chosen.
            dp.setMaxDate(System.currentTimeMillis());
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String DATE = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + (day) : (day));
            tripDate=DATE;
            tvDate.setText(tripDate);
            mMap.clear();
            // Resetting here means a date with no trip leaves TripID at 0 and an empty trip label,
            // because getTripDetails assigns them only when a row is found.
            TripID=0;
            tripInOUTTime="";
            tvTrip.setText(tripInOUTTime);
            getTripDetails();
        }
    }
}
