package com.belnotra.androidhurricanesapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.SplashActivity;
import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

/**
 * Serves stubs/feed/ on the settings' address for each test, as the README's start command does,
 * and drops the app's singletons afterwards, since one process runs every test.
 */
public abstract class AppTestSupport {
    /** The address and port of the feed stand-in, as the app's settings name them. */
    protected static final String FEED = "http://127.0.0.1:18765";

    protected HttpServer feedServer;
    /** The requests made to each path served with {@link #serve}. */
    protected final Map<String, Integer> requests = new ConcurrentHashMap<>();

    @Before
    public void startFeedServer() throws Exception {
        feedServer = FeedServer.start(HurricanesConfiguration.getInstance().getLandingUrl(), new File("stubs/feed"));
    }

    @After
    public void resetApp() throws Exception {
        feedServer.stop(0);
        Glide.tearDown();
        for (Class<?> type : new Class<?>[]{Presenter.class, HurricanesConfiguration.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Serves the body at the path instead of the file of stubs/feed/, counting its requests. */
    protected void serve(String path, String body) {
        feedServer.createContext(path, exchange -> {
            requests.merge(path, 1, Integer::sum);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    protected static String feedFile(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/feed", name)), StandardCharsets.UTF_8);
    }

    /** The titles of the tabs of a tab host, in order (Robolectric keeps tabs in its shadow). */
    public static List<String> tabTexts(TabHost tabHost) {
        List<String> texts = new ArrayList<>();
        TabHost.TabSpec spec;
        while ((spec = shadowOf(tabHost).getSpecByTag(Integer.toString(texts.size()))) != null) {
            ShadowTabHost.ShadowTabSpec shadowSpec = Shadow.extract(spec);
            texts.add(((TextView) shadowSpec.getIndicatorAsView().findViewById(R.id.tab_view_text)).getText().toString());
        }
        return texts;
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent of the activity that the activity started last, once it has started one. */
    public static Intent nextStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the app at SplashActivity, as the launcher does, and goes on to the landing screen
     * that it starts, once that has drawn the live-stream feed.
     */
    public static ActivityController<HurricanesLandingActivity> launchLanding(Intent splashIntent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        ActivityController<HurricanesLandingActivity> landing = Robolectric.buildActivity(
                HurricanesLandingActivity.class, nextStartedActivity(splash)).setup().visible();
        waitUntil(() -> landing.get().findViewById(R.id.video_layout).getVisibility() == View.VISIBLE);
        return landing;
    }
}
