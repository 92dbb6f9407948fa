package com.belnotra.androidhurricanesapp.model;

import android.content.Context;

import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.tasks.MetVideoAsyncTask;

/** Loads the landing feed before the landing screen starts. */
public class ContentLoader {

    /**
     * Fetches and parses the landing feed, blocking the calling background thread, and gives it
     * to the presenter. A failed fetch leaves the presenter's response as it was.
     */
    public static void getStormsResponse(Context context) {
        try {
            String json = new MetVideoAsyncTask(null).execute(HurricanesConfiguration.getInstance().getLandingUrl()).get();
            LandingResponse response = Presenter.parseLandingResponse(json);
            if (response != null) {
                Presenter.getInstance(context).setLandingResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
