/*
 * Shows one storm tab as a single list row holding a map image, an HTML text panel and, on the
 * Forecast Cone tab, a storm-surge image. getView walks the tab's nodes. An image node is drawn
 * from the presenter's disk cache when a valid entry exists under mBitmapKey. Otherwise a Volley
 * download starts, and its result comes back through onResponse or onImageDownloaded, which share
 * the isImageDownloading flag under the adapter's lock. Tapping the map or zoom button opens
 * MagnifierActivity with the current key and the image node's loop images, and release drops the
 * references when the row is no longer shown.
 */
package com.belnotra.androidhurricanesapp.model.adapters.storms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.model.response.StormNodes;
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;
import com.belnotra.androidhurricanesapp.view.MagnifierActivity;

import java.util.List;

/**
 * The adapter is also the listener passed to every download it starts, so each result and error
 * reports back to this same instance.
 */
public class StormsTabAdapter extends BaseAdapter implements DownloadImageTaskListener, ImageLoader.ImageListener {

    /**
     * UI elements
     */
    private LayoutInflater mLayoutInflater = null;
    /**
     * Both click handlers cast this to Activity, so the context given to the constructor must be
     * an Activity.
     */
    private Context mContext = null;
    /**
     * Opens the magnifier for the downloaded map image.
     */
    private View.OnClickListener mOnClickListener = v -> {
        Log.v("BelnoTra", "StormsTabAdapter : OnClickListener() START");
        // The analytics event is sent only when a tracker exists; the magnifier opens either way.
        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logEvent("Maps", "Zoomed", null, 0L);
        }
        Log.v("BelnoTra", "Analytics sendEvent : eventCategory = Maps , eventAction = Zoomed");
        Intent intent = new Intent(this.mContext, MagnifierActivity.class);
        intent.putExtra("BitmapKey", this.mBitmapKey);
        // Cleared first so that a tab with no image node does not carry over loop images from an
        // earlier tap; with several image nodes, the last one wins.
        this.mPresenter.setLoopImages(null);
        StormTabs response = this.mStormTabResponse;
        if (null != response) {
            List<StormNodes> nodesList = response.getstormNodes();
            if (null != nodesList && !nodesList.isEmpty()) {
                for (StormNodes node : nodesList) {
                    Object object = node.getStormNodeType();
                    if (object instanceof String && ((String) object).equalsIgnoreCase("image")) {
                        this.mPresenter.setLoopImages(node.getLoopImages());
                    }
                }
            }
        }
        this.mContext.startActivity(intent);
        ((Activity) this.mContext).overridePendingTransition(0, 0);
        Log.v("BelnoTra", "StormsTabAdapter : OnClickListener() END");
    };
    private Presenter mPresenter = null;
    private StormTabs mStormTabResponse = null;
    private String mBitmapKey = null;
    private boolean isImageDownloading = false;
    private Activity mActivity = null;
    private ViewHolder mViewHolder = null;


    /**
     * Requested decode size for downloaded maps, taken from the screen in the constructor.
     */
    private int mReqWidth = 0, mReqHeight = 0;
    /**
     * constructor
     */
    public StormsTabAdapter(Context context , Activity activity) { // init everything
        Log.v("BelnoTra", "StormsTabAdapter : Constructor() START");
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mPresenter = Presenter.getInstance(mContext);
        this.mActivity = activity;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A 1080x2340 screen gives a request of 1080 wide by 1170 high.
        mReqHeight = (displayMetrics.heightPixels / 2);
        mReqWidth  = displayMetrics.widthPixels;
    }

    /**
     * Does not call notifyDataSetChanged, so the new data shows on the next getView.
     */
    public void setResponse(StormTabs nodes, String bitmapKey){
        this.mStormTabResponse = nodes;
        this.mBitmapKey        = bitmapKey;
    }
    @Override
    public int getCount() {
        Log.v("BelnoTra", "StormsTabAdapter : getCount() START");
        // Always one row; the tab's nodes are all drawn inside that row.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the same response for any position.
        return mStormTabResponse;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Log.v("BelnoTra", "StormsTabAdapter : getView() START");

        if (null == view) {
                Log.v("BelnoTra", "StormsTabAdapter : convert view is null, so inflating it");
                mViewHolder = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.hurricane_watch_item_layout, null);
                mViewHolder.sMap = view.findViewById(R.id.hurricane_tab_map);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                // width*9 is evaluated before the division, so only the final result is truncated:
                // 1080 gives 9720/16 = 607.
                int height = width * 9/16;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                Log.v("BelnoTra", "StromsTabAdapter set map width = " + width + " , height = " + height);
                mViewHolder.sMap.setLayoutParams(params);
                mViewHolder.sWebView = view.findViewById(R.id.hurricane_tab_web_view);
                HurricaneUtility.setLayerType(mViewHolder.sWebView);
                mViewHolder.sZoomButton = view.findViewById(R.id.hurricane_tab_magnifier_button);
                mViewHolder.stormSurgeImage = view.findViewById(R.id.hurricane_storm_surge);
                // store this in a holder, so that you  don't need a do findViewById() all the time.
                view.setTag(mViewHolder);
            } else {
                Log.v("BelnoTra", "StormsTabAdapter : convert view is available, so reusing it");
                mViewHolder = (ViewHolder) view.getTag();
        }

        if (null != mStormTabResponse) {
            Log.v("BelnoTra", "StromsTabAdapter : response is available");
            List<StormNodes> nodesList = mStormTabResponse.getstormNodes();

            // The tab name is compared ignoring case and must be non-null whenever a surge source
            // is set, or equalsIgnoreCase throws.
            if(!TextUtils.isEmpty(mStormTabResponse.getStormSurgeSrc()) && mStormTabResponse.getStormTabName().equalsIgnoreCase("Forecast Cone")) {

                mViewHolder.stormSurgeImage.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(mStormTabResponse.getStormSurgeSrc()).fitCenter().into(mViewHolder.stormSurgeImage);
                try {
                    mViewHolder.stormSurgeImage.setOnClickListener(v -> {

                        Intent intent = new Intent(mContext, MagnifierActivity.class);
                        // The surge URL itself is passed as the key, and the flag marks it as the
                        // surge image; loop images are cleared so none are shown with it.
                        intent.putExtra("BitmapKey", mStormTabResponse.getStormSurgeSrc());
                        intent.putExtra("isSurgeImage" , true);
                        mPresenter.setLoopImages(null);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(0, 0);
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else
                mViewHolder.stormSurgeImage.setVisibility(View.GONE);

            if (null != nodesList && !nodesList.isEmpty()) {

                // Node order matters: an image node hides the web view and a text node shows it,
                // so with both present the later node decides. The image node does this only when
                // no download is running.
                for (StormNodes node : nodesList) {
                    Object object = node.getStormNodeType();
                    if (object instanceof String && ((String) object).equalsIgnoreCase("image")) {
                        synchronized (this){
                            // Only one download runs at a time. The flag is cleared in
                            // onImageDownloaded, onErrorResponse and an onResponse with a bitmap;
                            // if none of them runs, later binds show neither the cached map nor
                            // start a new download.
                            if (!isImageDownloading) {
                                // The lookup uses mBitmapKey, set by setResponse or onResponse,
                                // and not the node's source, so a cached map is found only when
                                // that key names it.
                                DiskCache.CacheData cacheData = mPresenter.getBitmapFromCache(mBitmapKey);
                                if (null != cacheData && null != cacheData.mBitmap && cacheData.isValid) {
                                    mViewHolder.sMap.setImageBitmap(cacheData.mBitmap);
                                    mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                                    mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                                    mViewHolder.sMap.setOnClickListener(mOnClickListener);
                                } else {
                                    // Clicks are removed while the placeholder shows, so the
                                    // magnifier cannot open before a bitmap exists.
                                    mViewHolder.sMap.setImageResource(R.drawable.loading);
                                    mViewHolder.sZoomButton.setOnClickListener(null);
                                    mViewHolder.sMap.setOnClickListener(null);
                                    mViewHolder.sZoomButton.setVisibility(View.GONE);
                                    String[] locationSpecifier = { node.getStormNodeSrc()}; // pass the source. it will be used as a key as well
                                    // Set first, as a bitmap from the loader's memory cache
                                    // arrives within the call and clears it.
                                    isImageDownloading = true;
                                    mPresenter.downloadImageBitmapThroughVolley(locationSpecifier, this, mReqWidth, mReqHeight);
                                }
                                // The holder keeps the view reference, so later binds don't need
                                // the original layout id.
                                mViewHolder.sMap.setId(position);
                                mViewHolder.sWebView.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if (object instanceof String && ((String) object).equalsIgnoreCase("text")) {
                        mViewHolder.sWebView.setVisibility(View.VISIBLE);
                        // The relative href resolves against the base URL given to
                        // loadDataWithBaseURL, so the stylesheet is read from the app's assets.
                        String style = "<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />";
                        String nodeText = node.getStormNodeText();
                        // The node text passes through HurricaneUtility.UTCtoLocalTimeZone before
                        // display.
                        String stormNodeText = HurricaneUtility.UTCtoLocalTimeZone(nodeText);

                        // Uses the same surge condition as the surge image, so the heading appears
                        // only when that image is shown.
                        if(!TextUtils.isEmpty(mStormTabResponse.getStormSurgeSrc()) && mStormTabResponse.getStormTabName().equalsIgnoreCase("Forecast Cone"))
                            stormNodeText = stormNodeText + "<h1>Storm Surge Forecast</h1>";

                        String storm = style + stormNodeText;
                        mViewHolder.sWebView.getSettings().setJavaScriptEnabled(true);
                        mViewHolder.sWebView.loadDataWithBaseURL("file:///android_asset/", storm, "text/html", "utf-8", null);
                    }
                }
            }
        }
        Log.v("BelnoTra", "StormsTabAdapter : getView() END");
        return view;
    }

    /**
     * Replaces only the response; mBitmapKey keeps its previous value.
     */
    public void updateAdapter(StormTabs response){
        Log.v("BelnoTra" , "StormsTabAdapter : update() START");
        this.mStormTabResponse = response;
        Log.v("BelnoTra" , "StormsTabAdapter : update() END");
    }
    /**
     * Image download sucess.
     */
    @Override
    public void onImageDownloaded(Object object) {
        Log.v("BelnoTra" , "StormsTabAdapter : onImageDownloaded() START");
        synchronized (this) {
            // The argument must be a UserData holding the map and zoom views, or the cast throws.
            // The bitmap drawn comes from the cache under mBitmapKey, not from the argument.
            ImageView map = (ImageView) ((UserData) object).mMap;
            ImageButton zoomButton = (ImageButton) ((UserData) object).mZoomButton;

            // After release the presenter is null, so nothing is drawn, but the flag is still
            // cleared.
            DiskCache.CacheData cacheData =  mPresenter != null ? mPresenter.getBitmapFromCache(mBitmapKey) : null;
            Bitmap bitmap = cacheData != null ? cacheData.mBitmap : null;
            if (null != bitmap && null != map && null != zoomButton) {
                map.setImageBitmap(bitmap);
                zoomButton.setVisibility(View.VISIBLE);
                map.setOnClickListener(mOnClickListener);
            }
            isImageDownloading = false;
        }
        Log.v("BelnoTra" , "StormsTabAdapter : onImageDownloaded() END");
    }
    /**
     * Image download failed
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        synchronized (this) {
            Log.e("BelnoTra", error.getMessage(), error.getCause());
            isImageDownloading = false;
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        synchronized (this) {
            // An immediate callback without a bitmap only marks the start of a download and is
            // ignored; a bitmap, immediate from the loader's memory cache or delivered later,
            // clears the flag and is shown.
            if (!isImmediate || null != response.getBitmap()) {
                isImageDownloading = false;
                // Draws into mViewHolder, the holder of the most recently bound row; with a single
                // row, that row holds the map.
                if (null != mViewHolder && null != mViewHolder.sMap && null != response.getBitmap()) {
                    mViewHolder.sMap.setImageBitmap(response.getBitmap());
                    mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                    mViewHolder.sMap.setOnClickListener(mOnClickListener);
                    mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                    // The request URL becomes the new key, so later cache lookups and the
                    // magnifier use the downloaded map.
                    mBitmapKey = response.getRequestUrl();
                }
            }
            return;
        }
    }

    /**
     * After this, getView and the click handlers must not run, because the inflater, context and
     * presenter are null.
     */
    public void release() {
        Log.v("BelnoTra", "StormsTabAdapter : release() START");
        this.mLayoutInflater    = null;
        this.mContext           = null;
        this.mOnClickListener   = null;
        this.mPresenter         = null;
        this.mStormTabResponse  = null; // make this null. Because its based on response, not on view.
        Log.v("BelnoTra", "StormsTabAdapter : release() END");
    }

    /**
     * UI holder Pattern
     */
    private static class ViewHolder {
        private ImageView sMap;
        private WebView sWebView;
        private ImageButton sZoomButton;
        private ImageView stormSurgeImage;
    }

    /**
     * User data for image downloading.
     */
    private class UserData {
        /**
         * Read back in onImageDownloaded as the map to draw into and the zoom button to show.
         */
        private View mMap, mZoomButton;
    }

}
