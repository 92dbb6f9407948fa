package com.belnotra.androidhurricanesapp.view;

public class Constants {
    /** Font files in the app's assets. */
    public static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    public static final String ROBOTO_BLACK = "fonts/Roboto-Black.ttf";
    public static final String DROID_SERIF_BOLD_ITALIC = "fonts/DroidSerif-BoldItalic.ttf";

    /** The tag of the live stream player fragment and its back stack entry. */
    public static final String VIDEO_FRAGMENT = "VideoFragment";

    /** The preference key of the count of plays that the pre-roll frequency applies to. */
    public static final String PRE_ROLL_COUNT = "PreRollCount";

    /** Set when the app starts, so the app may ask for the device's location. */
    public static boolean locationAccessFlag = false;
}
