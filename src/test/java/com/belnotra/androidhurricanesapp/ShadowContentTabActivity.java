package com.belnotra.androidhurricanesapp;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's own TabActivity shadow hands out a new TabHost that is not on screen; on a device
 * getTabHost() returns the TabHost of the content view, as this shadow does.
 */
@Implements(TabActivity.class)
public class ShadowContentTabActivity extends ShadowActivityGroup {
    @RealObject
    private TabActivity tabActivity;

    @Implementation
    protected TabHost getTabHost() {
        return tabActivity.findViewById(android.R.id.tabhost);
    }

    @Implementation
    protected TabWidget getTabWidget() {
        return getTabHost().getTabWidget();
    }
}
