package com.belnotra.androidhurricanesapp.presenter.listeners;

import com.belnotra.androidhurricanesapp.model.response.LandingResponse;

/**
 * Receives the landing response after a request, or the previous response when the request
 * failed.
 */
public interface LandingResponseListener {
    void onLandingResponse(LandingResponse response);
}
