package com.wsi.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WSI map SDK's map view, which is not served (a map renderer). It keeps its
 * camera (latitude, longitude, zoom), its layer and the tropical overlay flag, and draws a plain
 * solid background with the layer name and the camera.
 */
public class WSIMapView extends View {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mLayer = "";
    private double mLatitude;
    private double mLongitude;
    private float mZoom;
    private boolean mTropicalOverlay;

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLayer(String layer) {
        mLayer = layer;
        invalidate();
    }

    public void setCamera(double latitude, double longitude, float zoom) {
        mLatitude = latitude;
        mLongitude = longitude;
        mZoom = zoom;
        invalidate();
    }

    public void setTropicalOverlay(boolean tropicalOverlay) {
        mTropicalOverlay = tropicalOverlay;
        invalidate();
    }

    public String getLayer() {
        return mLayer;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getZoom() {
        return mZoom;
    }

    public boolean isTropicalOverlay() {
        return mTropicalOverlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mTropicalOverlay ? Color.rgb(0, 105, 92) : Color.rgb(21, 101, 192));
        float line = mTextPaint.getTextSize() * 1.5f;
        canvas.drawText(mLayer + (mTropicalOverlay ? " + tropical" : ""), line, line, mTextPaint);
        canvas.drawText(String.format("%.2f, %.2f  zoom %.0f", mLatitude, mLongitude, mZoom), line, 2 * line, mTextPaint);
    }
}
