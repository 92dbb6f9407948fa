/*
 * Static helpers with no shared state apart from the compiled time pattern. They check the screen
 * size, size ad banners, set how a WebView draws, check location providers and permissions, and
 * rewrite UTC times inside text into local time.
 */
package com.belnotra.androidhurricanesapp.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.belnotra.androidhurricanesapp.R;
import com.google.android.gms.ads.AdSize;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HurricaneUtility {
    /**
     * Matches four digits and " UTC" as whole words: group 1 is the hour 00–23 and group 2 the
     * minute 00–59, so "2500 UTC" or "1260 UTC" stay as written.
     */
    private static final Pattern UTC_TIME = Pattern.compile("\\b([01]\\d|2[0-3])([0-5]\\d) UTC\\b");
    private static final int BANNER_HEIGHT_DP = 50;

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static int convertPixelsToDp(int pixels, Context context) {
        // Divides by the display density and rounds, e.g. 300 px at density 2.0 gives 150 dp, and
        // 100 px at 1.5 gives 66.67, which rounds to 67.
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }

    /** A banner as wide as the given width in dp, or as wide as the screen before a width is known. */
    public static AdSize getCustomAdSize(int widthDp) {
        return new AdSize(widthDp > 0 ? widthDp : AdSize.FULL_WIDTH, BANNER_HEIGHT_DP);
    }

    /** Draws the WebView in software, as views inside scrolling lists need. */
    public static void setLayerType(WebView webView) {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static boolean isLocationProvidersAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isPermissionGranted(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rewrites each time written as "HHmm UTC" into the device's local time zone, for example
     * "1500 UTC" into "11:00 AM EDT", taking today's date for the zone's offset.
     */
    public static String UTCtoLocalTimeZone(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HHmm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Keeps the first 11 characters, the date and its trailing space, so appending a matched
        // "1500" gives a string in the same "yyyy-MM-dd HHmm" form that utc parses.
        String today = utc.format(new Date()).substring(0, 11);
        // No zone is set on this format, so it prints in the device's default time zone.
        SimpleDateFormat local = new SimpleDateFormat("h:mm a z", Locale.US);
        Matcher matcher = UTC_TIME.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            try {
                Date time = utc.parse(today + matcher.group(1) + matcher.group(2));
                matcher.appendReplacement(result, local.format(time));
            } catch (Exception e) {
                // If parsing fails, the matched text is put back unchanged.
                matcher.appendReplacement(result, matcher.group());
            }
        }
        // Copies the text after the last match; text with no match comes back as it was.
        matcher.appendTail(result);
        return result.toString();
    }
}
