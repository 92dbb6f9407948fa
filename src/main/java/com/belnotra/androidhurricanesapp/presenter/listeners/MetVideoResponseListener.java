/*
 * Callback that receives the body text fetched by MetVideoAsyncTask, which may be null.
 */
package com.belnotra.androidhurricanesapp.presenter.listeners;

public interface MetVideoResponseListener {
    void onResponse(String response);
}
