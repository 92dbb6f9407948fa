package com.belnotra.androidhurricanesapp.presenter.listeners;

/** Told when an image download has finished. */
public interface DownloadImageTaskListener {
    void onImageDownloaded(Object object);
}
