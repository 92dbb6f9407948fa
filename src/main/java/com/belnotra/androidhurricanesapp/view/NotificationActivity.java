/*
 * Shows the first in-app notification the presenter holds: its banner, time, text and image, with
 * a banner ad below and a back button that closes the screen. The image is used from the
 * presenter's disk cache when an entry for the image URL holds a valid bitmap. Otherwise it is
 * requested through Volley, with this activity as the listener, so the result arrives in
 * onResponse or onImageDownloaded. The ad view is built in code, added to the ad container, and
 * shown or hidden by its listener. onStart and onUserLeaveHint write the minimized flag, the
 * timestamp and the landing-request interval on the shared presenter, which other screens read.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.model.response.Notification;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;

import java.util.List;

public class NotificationActivity extends Activity implements DownloadImageTaskListener, ImageLoader.ImageListener {
    /**
     * Written by the cache path in onCreate and by both download callbacks; onResponse checks it
     * for null before use.
     */
    private ImageView mNotificationImageView = null;
    private Presenter mPresenter = null;

    /**
     * The fixed key onImageDownloaded reads from the disk cache, unlike onCreate, which looks up
     * the notification's URL.
     */
    private static final String CACHE_KEY = "notification_image";
    private HurricanesConfiguration mHurricaneConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        this.mHurricaneConfig = HurricanesConfiguration.getInstance();
        // isTablet comes from resources, so this branch follows the resource qualifiers. The bar
        // height is 50 dp converted to pixels, e.g. density 2.0 gives 100 px. FIT_XY stretches the
        // image to fill that height.
        if(this.getResources().getBoolean(R.bool.isTablet)){
            ImageView brandingImage = findViewById(R.id.branding_bar_image);
            if(brandingImage!=null){
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                final RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) brandingImage
                        .getLayoutParams();
                imageParams.height = (int) (50.0f * metrics.density);
                brandingImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        TextView header = findViewById(R.id.notification_header);
        TextView time = findViewById(R.id.notification_time);
        TextView text = findViewById(R.id.notification_text);
        mNotificationImageView = findViewById(R.id.notification_image);

        Typeface type = Typeface.createFromAsset(getAssets(),Constants.ROBOTO_REGULAR);
        Typeface typeBlack = Typeface.createFromAsset(getAssets(),Constants.ROBOTO_BLACK);
        Typeface droidSerifBoldItalic = Typeface.createFromAsset(getAssets(),Constants.DROID_SERIF_BOLD_ITALIC);

        header.setTypeface(type);
        time.setTypeface(typeBlack);
        text.setTypeface(droidSerifBoldItalic);

        mPresenter = Presenter.getInstance(this);
        // Only the first notification is shown; a null or empty list leaves the layout's default
        // texts and no image.
        List<Notification> notificationList = mPresenter.getInAppNotification();

        if (notificationList != null && !notificationList.isEmpty()) {
            Notification notification = notificationList.get(0);

            // Each field is optional on its own, and a null value keeps the layout's text for that
            // view. Example: timesince "2 hours ago" becomes prefix + " 2 HOURS AGO " + suffix.
            if (notification.getTimesince() != null) {
                time.setText(getString(R.string.notification_time_prefix) + " " + notification.getTimesince().toUpperCase() + " " + getString(R.string.notification_time_suffix));
            }

            if (notification.getText() != null) {
                text.setText(notification.getText());
            }

            if (notification.getBanner() != null) {
                header.setText(notification.getBanner());
            }

            if (notification.getImage() != null) {
                // Downloads are cached under their URL, so only this notification's own image is
                // taken from the cache.
                final DiskCache.CacheData notificationBitmap = mPresenter.getBitmapFromCache(notification.getImage());
                // The cached entry is used only when it exists, has a bitmap and is flagged valid;
                // any other case falls through to a download.
                if (notificationBitmap != null && notificationBitmap.mBitmap != null && notificationBitmap.isValid) {
                    mNotificationImageView.setImageBitmap(notificationBitmap.mBitmap);
                } else {
                    View map = mNotificationImageView;
                    UserData mUserData = new UserData();
                    mUserData.mMap = map;
                    String imageURLs[] = {notification.getImage()};
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screenHeight = metrics.heightPixels;
                    // The height hint is half the screen height, e.g. 1920 px gives 960, while the
                    // width hint is the full screen width.
                    screenHeight = (screenHeight) / 2;

                    int width = metrics.widthPixels;
                    // This activity is passed as the callback target, so results come back through
                    // the listener methods below.
                    mPresenter.downloadImageBitmapThroughVolley(imageURLs, this, width, screenHeight);
                }
            }
        }

        findViewById(R.id.notification_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This must be set before initializeAdViewSettings, which adds the ad view to this
        // container.
        adParent = findViewById(R.id.adLayout);
        initializeAdViewSettings();
    }

    private LinearLayout adParent;
    private AdView adView;
    /**
     * Static, so it holds the result of the latest ad load by any instance of this activity.
     */
    public static boolean failedToReceiveAd;


    /**
     * The ad view is created in code with weight 1, centred in the container, and loads at once.
     * Visibility is then left to the listener.
     */
    private void initializeAdViewSettings(){
        LinearLayout.LayoutParams adParentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        adParentParams.weight = 1.0f;
        adParentParams.gravity = Gravity.CENTER_HORIZONTAL;
        adView = new AdView(this);
        adView.setLayoutParams(adParentParams);
        adView.setAdUnitId(mHurricaneConfig.getmAdTag());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(listener);
        adParent.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * A failed load hides the container as well, so it takes no layout space; a later successful
     * load shows both again.
     */
    private AdListener listener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            if(adParent!=null){
                adParent.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
            failedToReceiveAd = true;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(adParent!=null){
                adParent.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
            failedToReceiveAd = false;
        }
    };

    @Override
    public void onImageDownloaded(Object obj) {
        // obj must be a UserData, or this cast throws ClassCastException.
        final UserData user = (UserData) obj;
        View view = user.mMap;
        ImageView imageView = (ImageView) view;
        // A null presenter, a missing entry or a null bitmap leaves the image view unchanged.
        final DiskCache.CacheData cacheData = mPresenter != null ? mPresenter.
                getBitmapFromCache(CACHE_KEY) : null;
        final Bitmap bitmap = cacheData != null ? cacheData.mBitmap : null;
        if (bitmap != null && view != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
        // Only logged; the image view keeps whatever it showed before.
        Log.e("BelnoTra", volleyerror.getMessage(), volleyerror.getCause());
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // A bitmap is applied whether it arrives later or at once from the loader's memory cache
        // during the request call itself. A null bitmap leaves the current image in place.
        synchronized (this) {
            if (mNotificationImageView != null) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    mNotificationImageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    private class UserData {
        private View mMap;
    }

    @Override
    public void onStart(){
        super.onStart();
        if(HurricanesConfiguration.getInstance().getGaTracker() != null){
            HurricanesConfiguration.getInstance().getGaTracker().logScreen("Notification");
        }
        // Coming back into view marks the app as not minimized and sets the interval to 300000 ms,
        // five minutes. onUserLeaveHint sets 2000 ms instead.
        mPresenter.setAppMinimized(false);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(300000L);
    }

    @Override
    public void onUserLeaveHint(){
        super.onUserLeaveHint();
        // Called when the user leaves by their own action, e.g. pressing Home. The timestamp is
        // what other screens compare against the interval in their onStart.
        mPresenter.setAppMinimized(true);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(2000L);
    }

    @Override
    public void onStop(){
        super.onStop();
        mPresenter.isAppMinimized();
    }

    @Override
    protected void onDestroy() {
        // adView is always created in onCreate, so it is non-null here. It is destroyed before
        // super.onDestroy.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        int id = item.getItemId();

        // Each handled item returns true to consume the click; any other item goes to the
        // superclass.
        if (id == R.id.home) {
            finish();
            return true;
        }
        if(id ==  R.id.refresh){
            return true;
        }
        if(id == R.id.settings){
            Intent intent = new Intent(getApplicationContext(), AlertSettingsActivity.class); 
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
