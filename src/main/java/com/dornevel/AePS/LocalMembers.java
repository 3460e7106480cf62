/*
 * Settles the location permission first, then reads a cached fix and passes it to AepsMain. If the
 * permission is already held it goes straight on. Otherwise it asks once and carries on from the
 * result callback whatever the answer, because openAepsMain checks the permission again.
 */
package com.dornevel.AePS;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Opens AepsMain with the device's last known location as the "lat" and "lon" extras (null when
 * there is none or the permission is refused), then finishes.
 */
public class LocalMembers extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasLocationPermission()) {
            openAepsMain();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code and any grant result; a refusal gives null coordinates instead
        // of stopping the flow.
        openAepsMain();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void openAepsMain() {
        String lat = null, lon = null;
        if (hasLocationPermission()) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only enabled providers are asked, in the order returned, and the first one with a
            // cached fix wins; no new fix is requested.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // Coordinates are passed as decimal strings, e.g. 12.5 becomes "12.5".
                    lat = String.valueOf(location.getLatitude());
                    lon = String.valueOf(location.getLongitude());
                    break;
                }
            }
        }
        startActivity(new Intent(this, AepsMain.class).putExtra("lat", lat).putExtra("lon", lon));
        // Finishing keeps this pass-through screen off the back stack.
        finish();
    }
}
