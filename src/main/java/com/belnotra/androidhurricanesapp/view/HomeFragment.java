/*
 * Shows the hurricane landing screen: a sorted storm list, up to three tropics tabs with maps or
 * HTML text, a live-stream thumbnail that starts an HLS player, banner and native ads, and in-app
 * message cards. Data comes from the Presenter's cached landing response and the configuration's
 * live-stream JSON, and is rendered through onLandingResponse and setLiveStreamVideos;
 * swipe-to-refresh and refresh(uri) send a new request with this fragment as the listener. onStart
 * and onStop store a timestamp and a minimum interval on the Presenter, and together these decide
 * whether returning to the screen fetches new data or reuses the cached data. Playing video takes
 * audio focus, keeps the screen on and adds the player fragment to the back stack;
 * closeVideoPlayer reverses these steps. Between onResume and onStop, a handler reposts a runnable
 * every minute to refresh content cards.
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;
import com.belnotra.androidhurricanesapp.DIAPlayer.HLSPlayerFragment;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ScreenMode;
import com.belnotra.androidhurricanesapp.model.adapters.InAppMessagesAdapter;
import com.belnotra.androidhurricanesapp.model.adapters.StormItemListAdapter;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.LiveStream;
import com.belnotra.androidhurricanesapp.model.response.PageNodeResponse;
import com.belnotra.androidhurricanesapp.model.response.PageTabResponse;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.model.wLivestream.Asset;
import com.belnotra.androidhurricanesapp.model.wLivestream.WLivestream;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.LandingResponseListener;
import com.belnotra.androidhurricanesapp.utils.HurricaneAdUtil;
import com.belnotra.androidhurricanesapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Passes itself as the listener to Presenter.sendApiRequest, so results come back through
 * onLandingResponse and onErrorResponse. It also passes itself as the image listener to
 * downloadImageBitmapThroughVolley.
 */
public class HomeFragment extends Fragment implements LandingResponseListener, ImageLoader.ImageListener {

    /**
     * Reassigned on each onCreateView.
     */
    public RecyclerView stormRecyclerView;
    /**
     * Stays null until handleIntent assigns the shared Presenter instance. onStart, onStop,
     * onWeatherUpdate and the rendering methods all dereference it, so handleIntent must run
     * before them.
     */
    private Presenter mPresenter = null;
    private List<RelativeLayout> mStormViews = new ArrayList<>();
    /**
     * Shown only when the landing response's live-stream flag reads "true".
     */
    private RelativeLayout mLiveStreamBarView = null;
    /**
     * Container that the player fragment is added to. Its size is changed when entering and
     * leaving full screen.
     */
    private FrameLayout videoFrameLayout;
    private LiveStream mLiveStream = null;
    private TextView watchLiveTextView;
    /**
     * Wraps the live-stream thumbnail. It is visible only when the live-stream JSON has at least
     * one asset, or while a player is open.
     */
    private RelativeLayout videoHolderLayout;
    /**
     * Assigned whenever playback is requested. removeAudioFocusAndScreenOff uses a non-null value
     * here as its sign that focus was requested.
     */
    private AudioManager audioManager;
    /**
     * Ends up holding an image URL, taken from a view's plain tag, which is sent to
     * MagnifierActivity as the "BitmapKey" extra.
     */
    private String mBitmapKey;
    /**
     * Set by initialiseHLSPlayer and never cleared here, so a non-null value does not mean the
     * player is attached; callers also check isAdded.
     */
    public HLSPlayerFragment hlsPlayerFragment;
    /**
     * Top ad container, hidden while video is full screen.
     */
    private LinearLayout adParent;
    private SwipeRefreshLayout mSwipeContainer;
    /** One listener for every play, so that removeAudioFocusAndScreenOff can abandon its focus. */
    private final AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> {
    };
    /**
     * Read from the application object in onStart. The value "from-widget-app" makes
     * onLandingResponse redirect to a storm page or to the soft-landing screen.
     */
    private String navigationSource;
    /**
     * isOnCreated is set by handleIntent so that the first onStart after creation does not request
     * data again; onStart then resets it. isRefresh comes from the "refresh" argument.
     */
    private boolean isOnCreated = false, isRefresh;
    /**
     * Inflated only once and reused on later onCreateView calls, so the rendered content and click
     * listeners survive the view being recreated.
     */
    private View view;
    String lastMessageId = "";

    /**
     * Replaced by the activity's content-card list each time checkAndParseInAppMessage runs.
     */
    private List<BrazeContentCard> messageList = new ArrayList<>();
    private Runnable runnableInAppMessage;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * message-refresh runnable runs on that thread.
     */
    private final Handler handlerInAppMessage = new Handler();

    /**
     * Sorted storm list from the latest non-null landing response; isStormPresent searches it.
     */
    private List<StormResponse> stormResponses;

    {
        // Refreshes the content cards once a minute while the fragment is started
        runnableInAppMessage = new Runnable() {
            // Fetches content cards through the activity, rebuilds the message list when a
            // Carnival key is configured, then reposts itself. The first run comes 100 ms after
            // onResume; later runs come every 60,000 ms until onStop removes the callback.
            @Override
            public void run() {
               ((HurricanesLandingActivity)requireActivity()).fetchContentCards();

                if (!TextUtils.isEmpty(HurricanesConfiguration.getInstance().getCarnivalSDKKey())) {
                    checkAndParseInAppMessage(view);
                }
                // Reposting itself keeps the cycle going, so at most one run is pending. That is
                // why the single removeCallbacks call in onStop is enough to stop it.
                handlerInAppMessage.postDelayed(this, 60000);
            }
        };
    }

    /**
     * Fragments must have a public no-argument constructor, because the framework uses it when
     * recreating the fragment.
     */
    public HomeFragment() {
    }

    /*
     * Returns a new HomeFragment instance
     */
    public static HomeFragment newInstance() {
        // An empty Bundle makes getArguments non-null but sets neither "refresh" nor "uri", so
        // handleIntent renders cached data instead of sending a request.
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is available once super.onAttach has run, so its window can be styled
        // here, before any view is created.
        Window window = Objects.requireNonNull(requireActivity().getWindow());
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(requireActivity(), R.color.nav_bar_bg_color));
        // setSystemUiVisibility replaces the whole flag set, so any other system UI flags set
        // earlier are cleared.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }


    /**
     * Re-renders the live stream, the cached landing response and the message cards, then hides
     * the progress bar that refresh() shows. mPresenter and view must already be set.
     */
    public void onWeatherUpdate() {
        setLiveStreamVideos(HurricanesConfiguration.getInstance().getLiveStreamResponse(), true);

        LandingResponse response = mPresenter.getLandingResponse();
        onLandingResponse(response);
        checkAndParseInAppMessage(view);

        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    private void displayTropics() {
        try {
            // A null tropics response or tab list throws here; the catch below swallows it, and
            // the tropics layout is left as it was.
            int tabCount = mPresenter.getTropicsResponse().getPageTabs().size();
            LinearLayout linearLayout = view.findViewById(R.id.tropicsLayout);
            linearLayout.setVisibility(View.VISIBLE);

            // The layout has exactly three tab slots, so tabCount is expected to be three or
            // fewer. A larger count throws an index exception after the first three slots are
            // filled, and the catch swallows it, so the ad slots below are not filled.
            View tabView[] = new View[3];
            tabView[0] = linearLayout.findViewById(R.id.layout_tab_1);
            tabView[1] = linearLayout.findViewById(R.id.layout_tab_2);
            tabView[2] = linearLayout.findViewById(R.id.layout_tab_3);

            for (int count = 0; count < tabCount; count++) {
                setTropicsTabData(tabView[count], count);
            }

            // Both ad slots are filled after the tabs. setAdview replaces any earlier ad in a
            // slot, so each landing response leaves one ad per slot.
            setAdview(linearLayout.findViewById(R.id.adLayout), linearLayout.findViewById(R.id.ad_divider));
            setAdview(linearLayout.findViewById(R.id.adLayoutSatellite), linearLayout.findViewById(R.id.ad_1_divider));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills one tab view from the Presenter's "Tropics" page tab at index count. Image nodes load
     * a map and wire the zoom click; text nodes load HTML into the WebView. Any exception is
     * logged and leaves the tab partly filled.
     */
    private void setTropicsTabData(View view, int count) {
        try {

            ImageView imageView = view.findViewById(R.id.hurricane_tab_map);
            DisplayMetrics metrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The map spans the screen width at a 16:9 aspect ratio
            int width = metrics.widthPixels;
            // The map is as wide as the screen, with a height of width × 9 / 16 in integer
            // division. For example, a width of 1080 gives 9720 / 16 = 607.5, truncated to 607
            // pixels.
            int height = width * 9 / 16;
            RelativeLayout.LayoutParams mapLayoutParams = new RelativeLayout.LayoutParams(width, height);
            Log.v("BelnoTra", "PageTabAdapter set map width = " + width + " , height = " + height);
            imageView.setLayoutParams(mapLayoutParams);

            WebView webView = view.findViewById(R.id.hurricane_tab_web_view);
            HurricaneUtility.setLayerType(webView);

            ImageButton magnifierButton = view.findViewById(R.id.hurricane_tab_magnifier_button);

            TextView mTabTextView = view.findViewById(R.id.tab_title);
            mTabTextView.setVisibility(View.VISIBLE);
            String tabTitle = mPresenter.getPageTabText("Tropics", count);
            mTabTextView.setText(tabTitle);

            PageTabResponse response = mPresenter.getPageTabResponse("Tropics", count);
            if (response != null) {
                Log.v("BelnoTra", "PageTabAdapter : response is available");

                List<PageNodeResponse> pageNodeResponses = response.getPageTabNodes();
                // A tab with no nodes keeps only its title; the map and WebView keep their layout
                // defaults.
                if (pageNodeResponses != null && !pageNodeResponses.isEmpty()) {

                    for (PageNodeResponse pageNodeResponse : pageNodeResponses) {
                        Object nodeType = pageNodeResponse.getNodeType();
                        // The node type is an untyped Object, so only String types that match
                        // "image" or "text" (in any letter case) are rendered, and any other node
                        // is skipped.
                        if (nodeType instanceof String) {
                            if (((String) nodeType).equalsIgnoreCase("image")) {
                                synchronized (this) {
                                    mBitmapKey = "Tropics" + "_" + count;

                                    // Shows a placeholder until Glide replaces it with the loaded
                                    // map.
                                    imageView.setImageResource(R.drawable.loading);
                                    magnifierButton.setVisibility(View.VISIBLE);

                                    // Wrapped in an array because downloadImageBitmapThroughVolley
                                    // takes an array of sources.
                                    String imgNodeSource[] = {pageNodeResponse.getNodeSrc()};

                                    Glide.with(requireActivity())
                                            .load(imgNodeSource[0])
                                            .centerInside()
                                            .into(imageView);

                                    mBitmapKey = imgNodeSource[0];
                                    // The tab index is kept as a keyed tag, which the click
                                    // listener reads back to pick the tab from getPageTabs().
                                    imageView.setTag(R.id.hurricane_tab_map, count);
                                    magnifierButton.setTag(R.id.hurricane_tab_map, count);
                                    // The plain, unkeyed tag holds the image URL, which onClick
                                    // casts back to a String for the BitmapKey extra. The keyed
                                    // tag above is stored separately, so the two do not overwrite
                                    // each other.
                                    imageView.setTag(imgNodeSource[0]);
                                    magnifierButton.setTag(imgNodeSource[0]);
                                    magnifierButton.setOnClickListener(mOnClickListener);
                                    imageView.setOnClickListener(mOnClickListener);

                                    // Requests the bitmap at full screen width and half screen
                                    // height; for a 1080 × 2340 display that is 1080 × 1170. The
                                    // result is delivered to this fragment's onResponse.
                                    mPresenter.downloadImageBitmapThroughVolley(imgNodeSource, this, metrics.widthPixels, (metrics.heightPixels / 2));
                                }
                            } else if (((String) nodeType).equalsIgnoreCase("text")) {
                                webView.setVisibility(View.VISIBLE);
                                String cssString = "<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />";
                                String htmlFinalString = cssString + pageNodeResponse.getNodeText();
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.loadDataWithBaseURL("file:///android_asset/", htmlFinalString, "text/html", "utf-8", null);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by each tab's map image and magnifier button. Both views carry the same two tags, so
     * either one opens the magnifier for its tab.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analytics is logged only when a tracker has been configured.
            if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logEvent("Maps", "Zoomed", null, 0L);
            }
            mBitmapKey = (String) v.getTag();

            Intent intent = new Intent(requireContext(), MagnifierActivity.class);
            intent.putExtra("BitmapKey", mBitmapKey);
            // Clears loop images first, so a tab without an image node does not pass on the loop
            // images of a tab opened earlier.
            mPresenter.setLoopImages(null);

            // The keyed tag is the tab index written in setTropicsTabData.
            int count = (Integer) v.getTag(R.id.hurricane_tab_map);
            // Uses the index from the keyed tag to find the tab again. If the tab has several
            // image nodes, the last one's loop images are the ones kept.
            PageTabResponse pageTabResponse = mPresenter.getTropicsResponse().getPageTabs().get(count);
            if (pageTabResponse != null) {
                List<PageNodeResponse> pageNodeResponses = pageTabResponse.getPageTabNodes();
                if (pageNodeResponses != null && !pageNodeResponses.isEmpty()) {

                    for (PageNodeResponse pageNodeResponse : pageNodeResponses) {
                        Object nodeType = pageNodeResponse.getNodeType();
                        if (nodeType instanceof String) {
                            if (((String) nodeType).equalsIgnoreCase("image")) {
                                mPresenter.setLoopImages(pageNodeResponse.getLoopImages());
                            }
                        }
                    }
                }
            }
            requireActivity().startActivity(intent);
            // Passing zero for both animations opens the magnifier without a transition.
            requireActivity().overridePendingTransition(0, 0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null)
            isRefresh = args.getBoolean("refresh", false);

        // Inflates only the first time. The findViewById calls below still run every time, so that
        // the fields and the new layout manager are attached to the cached view.
        if (view == null)
            view = inflater.inflate(R.layout.home_fragment, container, false);

        final LinearLayoutManager homeLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        // Lets the layout manager prefetch up to six storm rows when the list is nested inside the
        // scroll view.
        homeLayoutManager.setInitialPrefetchItemCount(6);
        videoFrameLayout = view.findViewById(R.id.met_video_container);
        watchLiveTextView = view.findViewById(R.id.watchLiveTextView);
        videoHolderLayout = view.findViewById(R.id.video_layout);
        stormRecyclerView = view.findViewById(R.id.stormRecyclerView);
        stormRecyclerView.setLayoutManager(homeLayoutManager);
        mLiveStreamBarView = view.findViewById(R.id.landing_stream_bar_layout);
        LinearLayout mRootLayout = view.findViewById(R.id.activity_main_root_layout);
        adParent = view.findViewById(R.id.adLayout);

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // When offline, the spinner stops at once. Otherwise a request is sent with this fragment
        // as the listener, and onLandingResponse stops the spinner when the result arrives.
        mSwipeContainer.setOnRefreshListener(() -> {
            if (!mPresenter.isNetworkAvailable()) {
                mSwipeContainer.setRefreshing(false);
            } else {
                mPresenter.sendApiRequest(HomeFragment.this, true, null, requireActivity());

                mPresenter.hideProgress();
            }
        });

        mSwipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // handleIntent must come first because it assigns mPresenter, which onWeatherUpdate uses.
        // When no refresh is asked for, the cached data is rendered twice: once in handleIntent
        // and again in onWeatherUpdate.
        handleIntent(getArguments());
        onWeatherUpdate();

        return view;
    }

    @Override
    public void onResume() {
        // Starts the minute-by-minute content-card cycle shortly after the fragment becomes
        // visible; onStop cancels it.
        handlerInAppMessage.postDelayed(runnableInAppMessage, 100);
        // Loads the native ad for the home slot into the fragment's view each time the fragment
        // resumes.
        new HurricaneAdUtil().loadCustomNativeAds2(getContext(), HurricaneAdUtil.NATIVE_HOME_CURRENT, view);
        super.onResume();
    }

    /**
     * Uses the activity's content-card list directly. A null or empty list hides the message
     * RecyclerView; otherwise a new adapter is built on every call. Exceptions, such as a null
     * view, are logged and leave the list as it was.
     */
    void checkAndParseInAppMessage(View view) {
        try {
            messageList = ((HurricanesLandingActivity) requireActivity()).contentCardArrayList;
            RecyclerView inAppMessageList = view.findViewById(R.id.in_app_message_list);
            InAppMessagesAdapter inAppMessagesAdapter;
            if ( messageList!= null && messageList.size() > 0) {
                inAppMessageList.setVisibility(View.VISIBLE);
                inAppMessageList.setLayoutManager(new LinearLayoutManager(requireContext()));
                inAppMessagesAdapter = new InAppMessagesAdapter(requireActivity(), messageList);
                inAppMessageList.setVisibility(View.VISIBLE);
                inAppMessageList.setAdapter(inAppMessagesAdapter);
            } else {
                inAppMessageList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the shared Presenter and points it at this fragment's context. A network request is
     * sent only when isRefresh is true and a "uri" argument exists; otherwise the cached landing
     * and live-stream data are rendered.
     */
    public void handleIntent(Bundle bundle) {
        Log.v("BelnoTra", "MainActivity : handleIntent() START");

        String uri = null;
        if (bundle != null)
            uri = bundle.getString("uri");

        mPresenter = Presenter.getInstance(requireActivity());
        mPresenter.setContext(requireContext());
        isOnCreated = true;

        if (isRefresh && uri != null)
            mPresenter.sendApiRequest(HomeFragment.this, false, uri, requireActivity());
        else {
            onLandingResponse(mPresenter.getLandingResponse());
            onLiveStreamResponse(HurricanesConfiguration.getInstance().getLiveStreamResponse());
        }
    }

    /**
     * Runs the parsing in a zero-delay post on a new Handler bound to the calling thread, so it
     * happens after the current message finishes. Null or invalid JSON throws inside the try
     * block, so the holder keeps its visibility, while the progress bar has already been hidden.
     */
    public void setLiveStreamVideos(String livestreamresponse, boolean isWeatherUpdate) {

        new Handler().postDelayed(() -> {
            try {
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                JSONObject jsonObj = new JSONObject(livestreamresponse);
                Gson gson = new Gson();
                WLivestream oWLiveStreamobj = gson.fromJson(jsonObj.toString(), WLivestream.class);
                // Only the first asset is used. A parsed object with an empty asset list hides the
                // video holder.
                if (oWLiveStreamobj != null && oWLiveStreamobj.getAssets().size() > 0) {
                    ArrayList<Asset> aWlsCollection = new ArrayList<>();
                    aWlsCollection.add(oWLiveStreamobj.getAssets().get(0));
                    videoHolderLayout.setVisibility(View.VISIBLE);

                    Asset asset = aWlsCollection.get(0);
                    String imageUrl = asset.getImage();
                    String webCamTitle = asset.getTitle();
                    ImageView videoThumbImageView = view.findViewById(R.id.videoThumbImageView);

                    Utils.setImageAspectRatio(requireActivity(), videoThumbImageView);
                    Glide.with(requireContext()).load(imageUrl).centerInside()
                            .into(videoThumbImageView);

                    // The click listener is replaced on every call, so it always plays the asset
                    // from the latest parse.
                    view.findViewById(R.id.playIconImageView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Asset asset = aWlsCollection.get(0);
                            String videoURL = asset.getUrl();
                            String webCamTitle = asset.getTitle();
                            // The URL must contain "m4v" or "m3u8" anywhere in it. For example,
                            // ".../live.m3u8" plays, while ".../clip.mp4" shows the "not
                            // supported" toast.
                            if (!TextUtils.isEmpty(videoURL) && (videoURL.contains("m4v") || videoURL.contains("m3u8")))
                                addVideoPlayer(videoURL, true, false, true, "", webCamTitle);
                            else
                                Toast.makeText(requireContext(), "Video URI not supported", Toast.LENGTH_SHORT).show();

                        }
                    });
                    if (!TextUtils.isEmpty(webCamTitle) && webCamTitle != null) {
                        TextView webCamTitleTV = view.findViewById(R.id.watchLiveTextView);
                        webCamTitleTV.setText(webCamTitle);
                    }
                } else {
                    videoHolderLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0L);
    }

    /**
     * Requests media audio focus with the shared listener and passes the URL on to the activity's
     * initialiseHLSPlayer only if focus is granted; otherwise it shows a toast and starts no
     * player.
     */
    private void addVideoPlayer(String videoURL, boolean autoloadvideo, boolean isLive, boolean isHLS, String mediaURL, String webCamTitle) {

        audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        int result = Objects.requireNonNull(audioManager).requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            ((HurricanesLandingActivity) requireContext()).initialiseHLSPlayer(videoURL, isLive, isHLS, mediaURL, webCamTitle);
        } else {
            Toast.makeText(requireContext(), R.string.unable_to_play_video, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts a fresh 350 × 250 ad into adLayout and requests it. The second parameter is a divider
     * that is shown only after the ad loads. It shadows the field view, which is why
     * HomeFragment.this.view is written out further down.
     */
    private void setAdview(LinearLayout adLayout, View view) {
        adLayout.setVisibility(View.VISIBLE);
        AdManagerAdView mAdView = new AdManagerAdView(requireContext());
        mAdView.setAdSizes(new AdSize(350, 250));

        mAdView.setAdUnitId(HurricanesConfiguration.getInstance().getmAdTag());
        mAdView.setForegroundGravity(Gravity.CENTER);
        AdManagerAdRequest.Builder adRequest = new AdManagerAdRequest.Builder();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Clearing the slot first stops repeated calls, one per landing response, from stacking
        // several ads in the same container.
        adLayout.removeAllViews();
        adLayout.addView(mAdView, layoutParams);

        adRequest.addCustomTargeting("pos", "Display0");
        mAdView.loadAd(adRequest.build());

        mAdView.setAdListener(new AdListener() {
            // A single params object, shared by both callbacks, replaces adLayout's layout params.
            // The gravity is centre-vertical when loading fails and centre-horizontal when it
            // succeeds.
            private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                params.gravity = Gravity.CENTER_VERTICAL;
                adLayout.setLayoutParams(params);

                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    Log.d("HurricaneLandingActivity", "onAdFailedToLoad: error code: " + error.getMessage());
                }
            }

            @Override
            public void onAdLoaded() {
                params.gravity = Gravity.CENTER_HORIZONTAL;
                adLayout.setLayoutParams(params);
                super.onAdLoaded();
                view.setVisibility(View.VISIBLE);
                // Matches only the storm-list slot, adLayout1. The padding view is revealed only
                // when that slot's ad loads.
                if (adLayout.getId() == HomeFragment.this.view.findViewById(R.id.adLayout1).getId()) {
                    HomeFragment.this.view.findViewById(R.id.padding).setVisibility(View.VISIBLE);
                }
                Log.d("HurricaneLandingActivity", "onAdLoaded: ");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers for EventBus events, which onStop unregisters, so ScreenMode events arrive only
     * while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        navigationSource = HurricanesApplication.getInstance().getNavigationSource();

        mPresenter.setContext(requireContext());

        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logScreen("Landing Page");
        }
        Log.v("BelnoTra", "Analytics sendView = Landing Page");

        // Time since the timestamp last set by onStop, or by the previous onStart.
        long timeElapsed = System.currentTimeMillis() - mPresenter.getAppMinimizedAt();

        // Skipped on the first onStart after handleIntent, because that path has already rendered
        // or requested data. On later starts, any open player is closed and released before the
        // data is refreshed.
        if (!isOnCreated) {
            if (hlsPlayerFragment != null) {
                closeVideoPlayer();
                hlsPlayerFragment.releaseVideoPlayer();
            }


            // onStop sets the interval to 2000 ms. For example, returning after 5 s gives 5000 >
            // 2000, so a new request is sent; returning after 1 s renders the cached response
            // instead.
            if (timeElapsed > mPresenter.getLandingRequestMinTimeInterval()) {
                mPresenter.sendApiRequest(HomeFragment.this, true, null, requireActivity());

            } else {
                onLandingResponse(mPresenter.getLandingResponse());
            }
        }
        isOnCreated = false;
        mPresenter.setAppMinimized(false);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        // After a start, the minimum interval goes back to 300,000 ms (five minutes) until the
        // next onStop shortens it.
        mPresenter.setLandingRequestMinTimeInterval(300000L);
    }


    /**
     * Parses the same live-stream JSON as setLiveStreamVideos, but runs at once and starts the
     * first asset's playback instead of showing a thumbnail. The same "m4v" or "m3u8" rule
     * applies, and parse errors are logged.
     */
    public void autoplayLiveStream() {
        try {
            JSONObject jsonObj = new JSONObject(HurricanesConfiguration.getInstance().getLiveStreamResponse());
            Gson gson = new Gson();
            WLivestream oWLiveStreamobj = gson.fromJson(jsonObj.toString(), WLivestream.class);
            if (oWLiveStreamobj != null && oWLiveStreamobj.getAssets().size() > 0) {
                ArrayList<Asset> aWlsCollection = new ArrayList<>();
                aWlsCollection.add(oWLiveStreamobj.getAssets().get(0));

                Asset asset = aWlsCollection.get(0);
                String videoURL = asset.getUrl();
                String title = asset.getTitle();
                if (!TextUtils.isEmpty(videoURL) && (videoURL.contains("m4v") || videoURL.contains("m3u8")))
                    addVideoPlayer(videoURL, true, false, true, "", title);
                else
                    Toast.makeText(requireContext(), "Video URI not supported", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Unregisters to balance the register call in onStart.
        EventBus.getDefault().unregister(this);
        mPresenter.setLocationDialogToBeShown(true);
        if (hlsPlayerFragment != null && hlsPlayerFragment.isAdded())
            hlsPlayerFragment.releaseVideoPlayer();

        mPresenter.setAppMinimized(true);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        // Shortens the reuse window so that a quick return to the screen still fetches fresh data
        // if more than two seconds have passed.
        mPresenter.setLandingRequestMinTimeInterval(2000L);
        // Ends the content-card cycle started in onResume.
        handlerInAppMessage.removeCallbacks(runnableInAppMessage);
        super.onStop();
    }

    /**
     * Sizes the player to the given width and the real display height; getRealMetrics includes the
     * system bars. A touch listener that returns true consumes every touch on the scroll view, so
     * the page cannot scroll, and swipe-to-refresh is switched off while full screen.
     */
    public void setVideoToFullScreen(int width) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, displayMetrics.heightPixels);
        view.findViewById(R.id.playerHolder).setLayoutParams(layoutParams);
        videoFrameLayout.setLayoutParams(layoutParams);
        videoFrameLayout.setForegroundGravity(Gravity.CENTER);
        view.findViewById(R.id.scroll_view).setOnTouchListener((v, event) -> true);
        view.findViewById(R.id.adaptiveAdHolderSponsor).setVisibility(View.GONE);
        view.findViewById(R.id.shadow).setVisibility(View.GONE);
        mSwipeContainer.setRefreshing(false);
        mSwipeContainer.setEnabled(false);
        adParent.setVisibility(View.GONE);

        ((HurricanesLandingActivity) requireActivity()).toggleBottomNavigationVisibility(false);
    }

    /**
     * Restores the player to full display width and the height from the met_video_height
     * dimension. It lets the scroll view take touches again, turns swipe-to-refresh back on and
     * reloads the native ad.
     */
    public void resetVideoFullScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        int videoViewHeight = (int) getResources().getDimension(R.dimen.met_video_height);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, videoViewHeight);
        view.findViewById(R.id.playerHolder).setLayoutParams(layoutParams);
        videoFrameLayout.setLayoutParams(layoutParams);
        view.findViewById(R.id.scroll_view).setOnTouchListener((v, event) -> false);
        mSwipeContainer.setEnabled(true);
        view.findViewById(R.id.adaptiveAdHolderSponsor).setVisibility(View.GONE);
        view.findViewById(R.id.shadow).setVisibility(View.VISIBLE);

        new HurricaneAdUtil().loadCustomNativeAds2(getContext(), HurricaneAdUtil.NATIVE_HOME_CURRENT, view);

        ((HurricanesLandingActivity) requireActivity()).toggleBottomNavigationVisibility(true);
    }

    /**
     * Acts only when the player is attached and still registered under its tag. If the player is
     * full screen, it only leaves full screen and pins the video. Otherwise it tears the player
     * down: it re-renders the thumbnail, releases the player, gives up audio focus and pops the
     * back stack.
     */
    public void closeVideoPlayer() {
        if (hlsPlayerFragment != null && hlsPlayerFragment.isAdded() && requireActivity().getSupportFragmentManager().findFragmentByTag(Constants.VIDEO_FRAGMENT) != null) {
            if (hlsPlayerFragment.isVideoFullScreen()) {
                resetVideoFullScreen();

                hlsPlayerFragment.setVideoToPinnedState(videoFrameLayout, null, (View) view.getParent());
            } else {

                setLiveStreamVideos(HurricanesConfiguration.getInstance().getLiveStreamResponse(), false);

                hlsPlayerFragment.releaseVideoPlayer();
                removeAudioFocusAndScreenOff();
                // Pops the top back stack entry, which initialiseHLSPlayer adds together with the
                // player fragment.
                requireActivity().getSupportFragmentManager().popBackStack();
                // Locks the screen to portrait once playback ends, so the layout does not stay
                // rotated from full-screen viewing.
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoFrameLayout.setVisibility(View.GONE);
                videoHolderLayout.setVisibility(View.GONE);
                // Brings back the layout that initialiseHLSPlayer hid when it opened the player.
                view.findViewById(R.id.kalturaLayout).setVisibility(View.VISIBLE);

                ((NestedScrollView) view.findViewById(R.id.scroll_view)).smoothScrollTo(0, 0);
            }

            ((HurricanesLandingActivity) requireActivity()).toggleBottomNavigationVisibility(true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Re-renders the live-stream thumbnail from freshly received JSON.
     */
    public void onLiveStreamResponse(String liveStreamResponseJson) {
        setLiveStreamVideos(liveStreamResponseJson, true);
    }

    /**
     * Hides the storm section, then shows it again only when the sorted list is non-empty. Tropics
     * and the live-stream bar are refreshed for any non-null response. The widget redirect below
     * runs even for a null response; any exception is logged and stops the remaining steps.
     */
    @Override
    public void onLandingResponse(LandingResponse response) {

        try {
            mSwipeContainer.setRefreshing(false);

            for (RelativeLayout cView : mStormViews)
                cView.setVisibility(View.GONE);
            // The storm list and its count are shown again below only while there are storms.
            view.findViewById(R.id.weather_storm_list_layout).setVisibility(View.GONE);

            if (response != null) {
                stormResponses = response.getStormResponse();
                // Puts storms that match the station first; a null list stays null.
                stormResponses = sortStormResponse(stormResponses);
                response.getNotifications();
                mLiveStream = response.getLivestream();
                if (stormResponses != null && !stormResponses.isEmpty()) {
                    TextView countStorm = view.findViewById(R.id.storm_count_text);
                    countStorm.setVisibility(View.VISIBLE);
                    if (stormResponses.size() > 0) {
                        countStorm.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.count_text_divider).setVisibility(View.VISIBLE);
                        countStorm.setText(requireActivity().getString(R.string.currently));
                    }

                    // The storm-list ad slot is filled only when there is at least one storm.
                    setAdview(view.findViewById(R.id.adLayout1), view.findViewById(R.id.ad_divider1));


                    StormItemListAdapter recyclerViewAdapter = new StormItemListAdapter(requireActivity(), stormResponses);
                    stormRecyclerView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.weather_storm_list_layout).setVisibility(View.VISIBLE);
                    stormRecyclerView.setAdapter(recyclerViewAdapter);


                }
                displayTropics();

                // The flag is compared as text, so only "true", in any letter case, shows the bar.
                if ((mLiveStream != null) && (mLiveStream.getLiveStreamActive().equalsIgnoreCase("true"))) {
                    if (mLiveStreamBarView != null)
                        mLiveStreamBarView.setVisibility(View.VISIBLE);
                } else {
                    mLiveStreamBarView.setVisibility(View.GONE);
                }
            }

            if (navigationSource != null && navigationSource.equalsIgnoreCase("from-widget-app")) {
                // The application-level source is reset before redirecting, so the widget path
                // runs only once.
                HurricanesApplication.getInstance().setNavigationSource("from-app");
                String stormId = HurricanesApplication.getInstance().getStormId();
                Intent widgetIntent;
                // A storm ID found in the current list opens that storm's page; any other ID opens
                // the soft-landing screen in mode 1. Both intents clear the task, so the current
                // activity stack is finished.
                if (isStormPresent(stormId)) {
                    widgetIntent = new Intent(requireActivity(), HurricanesPageActivity.class);
                    widgetIntent.putExtra("StormId", stormId);
                    widgetIntent.putExtra("PageName", "Storms");
                    widgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    widgetIntent = new Intent(requireActivity(), SoftLandingActivity.class);
                    widgetIntent.putExtra("SoftLandingMode", 1);
                    widgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(widgetIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the list into storms whose priority list contains the cached landing response's
     * station call letters, followed by all the others, keeping the original order in each group.
     * For example, [A with priority [X], B with no priority, C with priority [station]] becomes
     * [C, A, B]. A null list throws inside the try block, so the input, null, is returned.
     */
    private List<StormResponse> sortStormResponse(List<StormResponse> stormResponses) {
        List<StormResponse> sortedStormResponses = new ArrayList<>();
        List<StormResponse> tempStormResponses = new ArrayList<>();

        try {
            for (StormResponse cStormResponse : stormResponses) {
                if ((cStormResponse.getPriority() != null) && (cStormResponse.getPriority().size() > 0)) {
                    if (cStormResponse.getPriority().contains(mPresenter.getLandingResponse().getStationCallLetters())) {
                        sortedStormResponses.add(cStormResponse);
                    } else {
                        tempStormResponses.add(cStormResponse);
                    }
                } else {
                    tempStormResponses.add(cStormResponse);
                }
            }

            if (tempStormResponses.size() > 0) {
                sortedStormResponses.addAll(tempStormResponses);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return stormResponses;
        }

        return sortedStormResponses;
    }

    /**
     * Matches IDs ignoring letter case and returns false when no storm matches.
     */
    private boolean isStormPresent(String stormId) {
        for (StormResponse cStormResponse : stormResponses) {
            if (cStormResponse.getId().equalsIgnoreCase(stormId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Back closes the player when one is attached; otherwise it finishes the host activity.
     */
    public void onBackPressed() {
        if (hlsPlayerFragment != null && hlsPlayerFragment.isAdded())
            closeVideoPlayer();
        else
            requireActivity().finish();
    }

    public void initialiseHLSPlayer(String uRL, boolean autoloadvideo, boolean isHLS, String mediaURL, String webCamTitle) {
        watchLiveTextView.setText(webCamTitle);
        if (hlsPlayerFragment != null) {
            // Tapping the same URL again restarts the current player and returns early, without
            // asking for audio focus again.
            if (hlsPlayerFragment.isSameVideo(uRL)) {
                hlsPlayerFragment.restartVideo();
                return;
            } else {
                // A different URL tears the old player down completely before the new one is
                // created.
                closeVideoPlayer();
                hlsPlayerFragment.releaseVideoPlayer();
                removeAudioFocusAndScreenOff();
            }
        }

        videoFrameLayout.setVisibility(View.VISIBLE);
        videoHolderLayout.setVisibility(View.VISIBLE);
        // Hidden while the player is shown; closeVideoPlayer makes it visible again.
        view.findViewById(R.id.kalturaLayout).setVisibility(View.GONE);

        audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        int result = Objects.requireNonNull(audioManager).requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hlsPlayerFragment = HLSPlayerFragment.newInstance("", "", uRL, " ", " ", autoloadvideo, isHLS);
            // The screen stays on until removeAudioFocusAndScreenOff clears this flag.
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.met_video_container, hlsPlayerFragment, Constants.VIDEO_FRAGMENT);
            // The back-stack entry added here is the one closeVideoPlayer pops.
            transaction.addToBackStack(Constants.VIDEO_FRAGMENT);
            transaction.show(hlsPlayerFragment);
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // has been saved, but the transaction can then be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        } else {
            Toast.makeText(requireActivity(), R.string.unable_to_play_video, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles player events posted on the default EventBus. A close event goes through
     * closeVideoPlayer; an orientation change leaves full screen and pins the video only if the
     * player is currently full screen.
     */
    @Subscribe
    public void onEvent(ScreenMode event) {
        switch (event) {
            case PLAYKIT_FRAGMENT_CLOSE:
                closeVideoPlayer();
                break;
            case PLAYKIT_FRAGMENT_ORIENTATION_CHANGED:
                if (hlsPlayerFragment.isVideoFullScreen()) {
                    resetVideoFullScreen();
                    hlsPlayerFragment.setVideoToPinnedState(videoFrameLayout, null, (View) view.getParent());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the keep-screen-on flag and abandons audio focus, using the same listener instance
     * that the focus was requested with.
     */
    private void removeAudioFocusAndScreenOff() {
        if (audioManager != null && onAudioFocusChangeListener != null) {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
    }


    /**
     * Shows the progress bar and sends a request for the given URI, but only once handleIntent has
     * assigned the Presenter. The result comes back through onLandingResponse; exceptions, such as
     * a view that is not yet inflated, are logged.
     */
    public void refresh(String uri) {
        try {
            if (mPresenter != null) {
                view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                mPresenter.sendApiRequest(this, true, uri, requireActivity());
                mPresenter.hideProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
