/*
 * Shows a map fragment configured by the intent's "Map_type" extra, with a banner ad underneath,
 * and keeps the map informed of the device location. onCreate passes the map type and both
 * configuration map objects to a WSIMapFragment, loads the ad and builds a Google API client for
 * fused location. onStart may ask the user to turn on location providers and connects the client;
 * onConnected then moves the map to the last known location and starts 30-second fused updates,
 * which reach the fragment through onLocationChanged. onResume and onPause register and unregister
 * both the Presenter's location listener and the fused updates, and onStop disconnects the client.
 * The lifecycle methods also record in the Presenter whether the app was minimized and when.
 */
package com.belnotra.androidhurricanesapp.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.location.CustomLocationManager;

/**
 * Activity class to show Live Map
 */
public class LocalRadarActivity extends FragmentActivity implements CustomLocationManager.LocationUpdateListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private String TAG = "LocalRadarActivity";

    private WSIMapFragment mMapFragment;
    private HurricanesConfiguration mHurricaneConfig;
    private Presenter mPresenter;
    private PublisherAdView adView;
    private LinearLayout adParent;
    private AdSize customAdSize;
    /**
     * Static, so the value is shared by every instance and outlives this activity; here only the
     * ad listener writes it, recording the outcome of the latest load.
     */
    public static boolean failedToReceiveAd = false;

    /**
     * To get Google API Client.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private static final int UPDATE_LATLNG = 1;
    /**
     * Holds "local-radar" or "storm-tracker" for the header text; "storm-tracker" also suppresses
     * the GPS dialog in onStart, and any other value leaves the layout's default header.
     */
    private String mapType;
    private TextView mHeader;

    @Override
    public void onLocationChanged(Location location) {
        // Called by the fused provider after startLocationUpdates registers this activity; it uses
        // a different fragment method than the Presenter path in onLocationUpdate.
        mMapFragment.setCurrentLocationFromSetting(location);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_map_layout);
        try {
            mHurricaneConfig = HurricanesConfiguration.getInstance();

            // An intent without extras, or without this key, throws here or at the equals below.
            // The catch then leaves every later step undone, including the fragment, ad view and
            // API client, and the later callbacks either check for null or catch.
            mapType = getIntent().getExtras().getString("Map_type");
            mMapFragment = WSIMapFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("mapType", mapType);
            bundle.putSerializable("TROPICAL_OBJ", mHurricaneConfig.getTropicalMap());
            bundle.putSerializable("LOCAL_RADAR_OBJ", mHurricaneConfig.getLocalRadarMap());
            mMapFragment.setArguments(bundle);
            // The fragment goes into live_map_web_layout, tagged with its class name.
            addFragment(mMapFragment, R.id.live_map_web_layout, WSIMapFragment.class.getSimpleName());
            // Kept in a field for the location listener calls in onResume and onPause and for the
            // dialog flag in onStart.
            mPresenter = Presenter.getInstance(this);
            adParent = findViewById(R.id.adLayout);
            // Must run after adParent is found and mHurricaneConfig is set, because it adds the ad
            // view to that container and reads the ad unit from the configuration.
            initializeAdViewSettings();
            findViewById(R.id.live_map_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mHeader = findViewById(R.id.hurricane_headerview_header_text);
            // Anything that throws from here on, such as a missing font asset, skips
            // buildGoogleApiClient, and the location client and request stay null.
            Typeface typeface = Typeface.createFromAsset(getAssets(), Constants.ROBOTO_REGULAR);
            mHeader.setTypeface(typeface);
            if(mapType.equals("local-radar")){
                mHeader.setText(R.string.live_map);
            }else if(mapType.equals("storm-tracker")){
                mHeader.setText(R.string.strom_tracker);
            }
            // Built last, after the fragment exists, because its callbacks move the map.
            buildGoogleApiClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To receive current location.
     */
    protected synchronized void buildGoogleApiClient() {
        // The client is only built here; onStart connects it, and the result arrives in
        // onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Both intervals are 30000 ms, so fused updates arrive about every 30 seconds and never
        // faster.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(30000)
                .setFastestInterval(30000);
    }

    /**
     * Add Fragment at run time.
     *
     * @param fragment
     * @param frameId
     * @param fragmentName
     */

    private void addFragment(Fragment fragment, int frameId, String fragmentName) {
        // Uses the framework fragment manager to match the android.app.Fragment parameter; commit
        // only schedules the transaction, so the fragment attaches after onCreate returns.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(frameId, fragment, fragmentName);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Initialize Ad View components and settings.
     */
    private void initializeAdViewSettings() {
        // Wrap-content width and parent height, with weight 1, centred horizontally inside the ad
        // container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER_HORIZONTAL;

        adView = new PublisherAdView(LocalRadarActivity.this);

        adView.setLayoutParams(params);
        adView.setAdUnitId(mHurricaneConfig.getmAdTag());
        // The container spans the screen and is not laid out yet, so the screen width is used.
        customAdSize = HurricaneUtility.getCustomAdSize(HurricaneUtility.convertPixelsToDp(getResources().getDisplayMetrics().widthPixels, this));

        // Tablets get the fixed leaderboard size; other devices get the custom size from the
        // screen width in dp, which is computed in both cases.
        if (HurricaneUtility.isTablet(this)) {
            adView.setAdSizes(AdSize.LEADERBOARD);
        } else {
            adView.setAdSizes(customAdSize);
        }

        adView.setAdListener(listener);

        // The view is added before loading so the listener can show or hide it; it stays in place
        // until the listener reports a result.
        adParent.addView(adView);

        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        PublisherAdRequest request = builder.build();
        // Loading is asynchronous; the outcome arrives in the listener below.
        adView.loadAd(request);
    }

    /**
     * Listening methods for catching Ads events.
     */
    private AdListener listener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // adView is set whenever this runs, because the listener is attached only after adView
            // is created.
            if (adParent != null) {
                // On failure the whole ad strip is hidden so it takes no space.
                adParent.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
            failedToReceiveAd = true;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (adParent != null) {
                Log.d(TAG, "onAdLoaded() called");
                adParent.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
            failedToReceiveAd = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Read before the dialog check below, which needs it.
            boolean isProviderAvailable = HurricaneUtility.isLocationProvidersAvailable(this);

            if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logScreen("Live Map");
            }

            boolean isLocationPermissionGranted = HurricaneUtility.isPermissionGranted(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            // The dialog appears only when all four hold: no location provider is on, the
            // Presenter flag is still true, the map is not the storm tracker, and fine-location
            // permission is granted. For example, with GPS off on the local radar map and
            // permission granted, the first onStart shows it.
            if (!isProviderAvailable && mPresenter.isLocationDialogToBeShown() && !(mapType.equalsIgnoreCase("storm-tracker")) && isLocationPermissionGranted) {
                new AlertDialog.Builder(LocalRadarActivity.this, R.style.CustomAppCompatAlertDialogStyle)
                        .setTitle(R.string.enable_gps_title)
                        .setMessage(getResources().getString(R.string.enable_gps_dialog))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the system settings; when the user comes back, onStart
                                // runs again, but the flag is false by then.
                                enableLocationSettings();

                                if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                                    HurricanesConfiguration.getInstance().getGaTracker().logEvent("GPS Shared", "Allowed", null, 0L);
                                }
                                Log.v("BelnoTra", "Analytics sendEvent : eventCategory = GPS Shared , eventAction = Allowed");
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                                    HurricanesConfiguration.getInstance().getGaTracker().logEvent("GPS Shared", "Rejected", null, 0L);
                                }
                                Log.v("BelnoTra", "Analytics sendEvent : eventCategory = GPS Shared , eventAction = Rejected");
                            }
                        })
                        .show();

                // show does not block, so the flag is cleared as soon as the dialog opens, not
                // after a choice; later onStart calls skip the dialog while it stays false.
                mPresenter.setLocationDialogToBeShown(false);

            }

            
            // This local variable hides the field of the same name for the rest of the method.
            Presenter mPresenter = Presenter.getInstance(LocalRadarActivity.this);

            mPresenter.setAppMinimized(false);
            mPresenter.setAppMinimizedAt(System.currentTimeMillis());
            // The foreground value is 300000 ms (five minutes), compared with 2000 ms set in
            // onUserLeaveHint; a null client from a failed onCreate makes the connect call below
            // throw, and that is caught.
            mPresenter.setLandingRequestMinTimeInterval(300000L);

            //Connection to location services
            mGoogleApiClient.connect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            //Listening location update
            mPresenter.setLocationUpdateListener(this);
            // Pairs with onPause, which clears the listener and disables the manager; while set,
            // the Presenter's updates reach onLocationUpdate.
            mPresenter.enableLocationManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try. This requests updates only if the client is already connected;
        // otherwise onConnected requests them.
        startLocationUpdates();
    }

    /**
     * To update current location
     */
    protected void startLocationUpdates() {
        // Check Permissions Now
        if (ActivityCompat.checkSelfPermission(LocalRadarActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LocalRadarActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Updates are requested only when at least one of fine or coarse location is granted.
            return;
        } else {
            // mLocationRequest is null only if onCreate failed before buildGoogleApiClient, and
            // that check comes first so the null client is never touched; before the client
            // connects nothing is requested, and onConnected calls this again.
            if (mLocationRequest != null && mGoogleApiClient.isConnected()) {
                // Passing this activity as the LocationListener routes each update to
                // onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            //To remove location listening
            mPresenter.setLocationUpdateListener(null);
            // Fused updates can only be removed through a connected client, hence the check; after
            // onStop disconnects there is nothing left to remove.
            mPresenter.disableLocationManager();
            // onResume requests them again.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // A null client here means onCreate failed early.
        super.onStop();
        // onStart connects it again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate stopped early, as for an intent without extras.
        if (adView != null) {
            // Releases the ad view before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * To enable location settings.
     */
    private void enableLocationSettings() {
        // Opens the system screen for turning location providers on.
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            Presenter mPresenter = Presenter.getInstance(LocalRadarActivity.this);
            mPresenter.setAppMinimized(true);
            mPresenter.setAppMinimizedAt(System.currentTimeMillis());
            // Marks the app as minimized at this time with a 2000 ms interval; onStart puts back
            // the foreground values.
            mPresenter.setLandingRequestMinTimeInterval(2000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.home) {
            // Compares against the app's own R.id.home, not android.R.id.home.
            finish();
            return true;
        } else if (id == R.id.refresh) {
            // The refresh item is consumed with no further action.
            return true;
        } else if (id == R.id.settings) {
            Intent settingIntent = new Intent(getApplicationContext(), AlertSettingsActivity.class);
            startActivity(settingIntent);
            return true;
        }

        // Unhandled items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so one back press closes the screen instead of popping the fragment
        // entry added in addFragment.
        finish();
    }

    /***
     *  animate the map when users location changes
     */
    @Override
    public void onLocationUpdate(Location location) {
        try {
            // The location argument is ignored; the map gets the fused client's last known
            // location instead, and an unavailable client or any other failure is caught below.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (lastLocation != null) {
                    // This method also moves the map in onConnected, while fused updates use
                    // setCurrentLocationFromSetting.
                    mMapFragment.getCurrentMapLocation(lastLocation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receive current location.
     *
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Gets the best and most recent location currently available, which may be null
        // in rare cases when a location is not available.
        try {

            // Check Permissions Now
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                // Moves the map once on connect, then asks for periodic updates, which come through
                // onLocationChanged.
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                // The last location can be null right after connecting, and then the map waits for
                // the periodic updates.
                if (lastLocation != null) {
                    mMapFragment.getCurrentMapLocation(lastLocation);
                }
                // Runs only after permission was confirmed above; the client is connected here, so
                // the request goes through.
                startLocationUpdates();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is done when the connection is suspended; the map keeps its last location until
     * updates resume.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * A failed connection is neither retried nor reported, so the map gets no fused location until
     * the next onStart connects again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
