package com.belnotra.androidhurricanesapp.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnotra.androidhurricanesapp.AppTestSupport;
import com.belnotra.androidhurricanesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest extends AppTestSupport {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String stormHeader(Activity landing, int position) {
        RecyclerView storms = landing.findViewById(R.id.stormRecyclerView);
        return ((TextView) storms.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.storm_header)).getText().toString();
    }

    @Test
    public void splashLeadsToTheLandingScreenWithTheStationsStormFirstAndTheLiveStream() {
        HurricanesLandingActivity landing = launchLanding(null);

        assertEquals("Hurricane Ernesto", stormHeader(landing, 0));
        assertEquals("Tropical Storm Francine", stormHeader(landing, 1));
        assertEquals("Hurricane Ernesto coverage", text(landing, R.id.watchLiveTextView));
    }
}
