/*
 * Gives static helpers for the coarse location permission and for one-off location fixes. The
 * permission methods check and request through PermissionHelper under one request code, and
 * permissionResult recognises the answer when it comes back. currentAddress and currentLocation
 * each start low-power updates and remove their callback on the first result, so each call
 * delivers at most one fix; currentAddress also reverse-geocodes that fix into an Address. Callers
 * are expected to hold the permission first, since SuppressLint only silences the lint check.
 */
package com.draratro.axnmobile.ui.fragments.registration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.draratro.axnmobile.SonyMobileApplication;

import java.io.IOException;
import java.util.List;

public class LocationHandler {

    /**
     * permissionResult matches answers by this code, so it should differ from the other request
     * codes used by the same activity or fragment.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 2;


    /**
     * Returns true when the permission is already granted; otherwise it starts a request and
     * returns false, and the answer arrives later.
     */
    public static boolean permission(AppCompatActivity activity) {
        return PermissionHelper.checkAndRequestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE);
    }


    public static boolean permission(Fragment fragment) {
        return PermissionHelper.checkAndRequestPermission(fragment, Manifest.permission.ACCESS_COARSE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE);
    }


    /**
     * Only the first result is read because a single permission is requested; an empty array, as
     * given for a cancelled request, yields false.
     */
    public static boolean permissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE
                && (grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        return false;
    }


    @SuppressLint("MissingPermission")
    public static void currentAddress(final Context context, final AddressCallback addressCallback) {

        // With a null Looper, callbacks run on the calling thread's looper, so that thread needs
        // one.
        fusedLocationClient(context)
                .requestLocationUpdates(locationRequest(), new LocationCallback(){
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // Removal is matched by this callback instance, so a fresh client still
                        // stops these updates after the first result.
                        fusedLocationClient(context).removeLocationUpdates(this);

                        Location location = locationResult.getLastLocation();
                        // When there is no fix, no geocoder address or an IOException, the
                        // callback is never called and the caller gets no signal.
                        if (location == null)
                            return;
                        try {
                            Geocoder geocoder = new Geocoder(SonyMobileApplication.getContext());
                            // Asks for at most one address for the fix.
                            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            if (addresses != null && addresses.size() != 0) {
                                // return the current address for the location.
                                addressCallback.onAddressResult(addresses.get(0));
                            }
                        } catch (IOException e) {
                            // just return, we will have no address for location then.
                            e.printStackTrace();
                        }
                    }
                }, null);
    }


    @SuppressLint("MissingPermission")
    public static void currentLocation(final Activity activity, final LocationCallback locationCallback) {
        fusedLocationClient(activity)
                .requestLocationUpdates(locationRequest(), new LocationCallback(){
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // The caller sees the result before updates are removed.
                        locationCallback.onLocationResult(locationResult);
                        fusedLocationClient(activity).removeLocationUpdates(this);
                    }
                }, null);
    }


    private static FusedLocationProviderClient fusedLocationClient(Context context){
        return LocationServices.getFusedLocationProviderClient(context);
    }


    private static LocationRequest locationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Updates every 2000 ms, accepted as often as every 1000 ms, at low-power, coarse
        // accuracy.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        return locationRequest;
    }


    /**
     * Called only when geocoding produces at least one address.
     */
    public interface AddressCallback {

        void onAddressResult(Address address);
    }
}
