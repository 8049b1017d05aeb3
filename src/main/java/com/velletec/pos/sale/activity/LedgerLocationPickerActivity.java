/*
 * Shows a Google map with one marker at a ledger's position and, in "PICK" mode, lets the user
 * move that marker and return its coordinates. onCreate reads the FROM, LATITUDE, LONGITUDE and
 * SHOP extras and sets yourHere when the latitude is non-zero, then requests the map
 * asynchronously. onMapReady puts the marker at yourHere or, if that is unset, at the location
 * controller's current fix. In pick mode, a long-press or the end of a marker drag replaces
 * yourHere, and Save returns it; in other modes the buttons are hidden and the marker is titled
 * with the SHOP extra.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.Utils;

public class LedgerLocationPickerActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener{
    private View btnCancel;
    private View btnSave;
    private View buttonFields;
    private GoogleMap mMap;
    /**
     * Chosen position. It stays null until it is set from the extras, the current fix, a
     * long-press or a drag, and Save refuses to return while it is null.
     */
    private LatLng yourHere = null;
    /**
     * A latitude of 0 is the default when the extra is absent, and it also counts as "no location
     * passed".
     */
    private double latitude=0;
    private double longitude=0;
    /**
     * Only "PICK" shows the buttons and allows long-press and dragging; onCreate overwrites this
     * value from the FROM extra.
     */
    private String RequestFrom="PICK";

    /**
     * Title shown on the marker: "You are Here" in pick mode, or the SHOP extra otherwise.
     */
    private String locationString="You are Here";

    @Override
    public void onClick(View view) {
        if(view==btnCancel) {
            this.finish();
        }else if(view==btnSave){
            // ACCURACY is always sent as 0, whatever the source of yourHere.
            if(yourHere!=null) {
                Intent mIntent = new Intent();
                mIntent.putExtra("LATITUDE", yourHere.latitude);
                mIntent.putExtra("LONGITUDE", yourHere.longitude);
                mIntent.putExtra("ACCURACY", 0);
                setResult(Activity.RESULT_OK, mIntent);
                this.finish();
            }else{
                Utils.showToast("No Location Found",Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_map_picker);

        // Asks the location controller for a fix before the map loads, so getCurrentLocation may
        // already have one when onMapReady or a null long-press reads it.
        MRApplication.locationController.findCurrentLocation();

        btnCancel=findViewById(R.id.btnCancel);
        btnSave=findViewById(R.id.btnSave);
        buttonFields=findViewById(R.id.button_view);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ledger_map);

        RequestFrom=getIntent().getStringExtra("FROM");
        latitude=getIntent().getDoubleExtra("LATITUDE",0);
        longitude=getIntent().getDoubleExtra("LONGITUDE",0);

        if(RequestFrom.equals("PICK")){
            buttonFields.setVisibility(View.VISIBLE);
            locationString="You are Here";
        }else{
            buttonFields.setVisibility(View.GONE);
            locationString=getIntent().getStringExtra("SHOP");
        }

        // Only the latitude is tested, so a point exactly on the equator is treated as missing and
        // the current fix is used instead.
        if(latitude!=0) {
            yourHere = new LatLng(latitude, longitude);
        }

        // onMapReady runs later, after the fields above are set; mMap stays null until then.
        mapFragment.getMapAsync(this);


        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

        // Outside pick mode, the marker stays where the caller placed it.
        if(!RequestFrom.equals("PICK")){
            return;
        }

        yourHere=latLng;

        // The null branch falls back to the current fix and does not clear any marker already on
        // the map.
        if(latLng==null) {
            Location location = MRApplication.locationController.getCurrentLocation();
            if (location!=null && location.getLatitude()!=0) {
                // Location updates are stopped once a fix with a non-zero latitude is taken.
                MRApplication.locationController.removeLocationUpdate();
                yourHere = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.addMarker(new MarkerOptions().position(yourHere).title(locationString).draggable(true));
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(yourHere, 16);
                mMap.moveCamera(center);

            }else{
                Utils.showToast("Location Lost",Toast.LENGTH_LONG);
            }

        }else {
            // Clearing first removes the old marker, so only the new one is shown.
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(yourHere).title(locationString).draggable(true));
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(yourHere, 16);
            mMap.moveCamera(center);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap=googleMap;

        if(yourHere==null) {
            Location location = MRApplication.locationController.getCurrentLocation();
            if (location!=null && location.getLatitude()!=0) {
                MRApplication.locationController.removeLocationUpdate();
                yourHere = new LatLng(location.getLatitude(), location.getLongitude());
                MarkerOptions markerOptions=new MarkerOptions().position(yourHere).title(locationString);
                // The marker is draggable only in pick mode, which matches the long-press guard.
                markerOptions.draggable(RequestFrom.equals("PICK"));
                mMap.addMarker(markerOptions);
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(yourHere, 16);
                mMap.moveCamera(center);

            }else{
                Utils.showToast("Location Lost",Toast.LENGTH_LONG);
            }

        }else {
            MarkerOptions markerOptions=new MarkerOptions().position(yourHere).title(locationString);
            markerOptions.draggable(RequestFrom.equals("PICK"));
            mMap.addMarker(markerOptions);
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(yourHere, 16);
            mMap.moveCamera(center);
        }

        // Both listeners are registered only after mMap is assigned, because their handlers draw
        // on it.
        mMap.setOnMapLongClickListener(this);
        mMap.setOnMarkerDragListener(this);
    }



    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Only the end of a drag updates yourHere; the other two drag callbacks do nothing.
        yourHere=marker.getPosition();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }
    }
