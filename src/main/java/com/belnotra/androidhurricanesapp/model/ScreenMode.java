package com.belnotra.androidhurricanesapp.model;

/** Player events posted on the EventBus. */
public enum ScreenMode {
    CC_NOT_PRESENT,
    PLAYKIT_FRAGMENT_CLOSE,
    PLAYKIT_FRAGMENT_ORIENTATION_CHANGED
}
