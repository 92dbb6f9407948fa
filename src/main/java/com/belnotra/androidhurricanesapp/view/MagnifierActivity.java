/*
 * Shows one image full screen, taken from the presenter's disk cache or otherwise loaded by Glide
 * from the same key. If the presenter supplies loop images, they cycle on a main-thread timer. The
 * key and image list are read once in onCreate. onStart and onStop start and stop the cycle and
 * set the presenter's visibility flag, so both the flag and the timer are active only while the
 * screen is visible.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows a map image full screen: "BitmapKey" is the presenter's cache key of the image or its
 * URL. When the presenter holds loop images, they play in turn instead. The presenter reports
 * the screen as visible while it is.
 */
public class MagnifierActivity extends Activity {
    /**
     * 500 ms per frame gives two frames per second.
     */
    private static final long LOOP_FRAME_MILLIS = 500L;

    /**
     * Runs frames on the main thread, where Glide's into() and view updates must happen.
     */
    private final Handler mLoopHandler = new Handler(Looper.getMainLooper());
    private ImageView mImageView;
    /**
     * Null or empty means there is no loop, and the static image stays.
     */
    private List<String> mLoopImages;
    /**
     * Index of the next frame to show. It is kept across stop and start, so the loop resumes where
     * it stopped.
     */
    private int mLoopIndex;
    private Presenter mPresenter;

    private final Runnable mNextLoopImage = new Runnable() {
        @Override
        public void run() {
            Glide.with(MagnifierActivity.this).load(mLoopImages.get(mLoopIndex)).fitCenter().into(mImageView);
            // Wraps around; for example, with 3 images the index goes 0, 1, 2, 0.
            mLoopIndex = (mLoopIndex + 1) % mLoopImages.size();
            // Reposts itself, so the loop runs until onStop removes it.
            mLoopHandler.postDelayed(this, LOOP_FRAME_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnifier);
        mImageView = findViewById(R.id.magnifier_image);
        mPresenter = Presenter.getInstance(this);
        mLoopImages = mPresenter.getLoopImages();

        String bitmapKey = getIntent().getStringExtra("BitmapKey");
        DiskCache.CacheData cacheData = mPresenter.getBitmapFromCache(bitmapKey);
        // Falls back to Glide when the key is not cached or its entry holds no bitmap, treating
        // the key as a URL.
        if (cacheData != null && cacheData.mBitmap != null) {
            mImageView.setImageBitmap(cacheData.mBitmap);
        } else {
            Glide.with(this).load(bitmapKey).fitCenter().into(mImageView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.setZoomInActivityVisible(true);
        if (mLoopImages != null && !mLoopImages.isEmpty()) {
            // The first frame replaces the static image at once, and each later frame follows
            // after 500 ms.
            mLoopHandler.post(mNextLoopImage);
        }
    }

    @Override
    protected void onStop() {
        // Cancels any pending frame so that none loads into the stopped screen.
        mLoopHandler.removeCallbacks(mNextLoopImage);
        mPresenter.setZoomInActivityVisible(false);
        super.onStop();
    }
}
