// Stand-in for Google Play services Maps (not on Maven Central) for runs and tests: no map tiles;
// told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
