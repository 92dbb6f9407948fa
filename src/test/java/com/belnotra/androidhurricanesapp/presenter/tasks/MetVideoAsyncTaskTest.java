/*
 * Runs MetVideoAsyncTask against its own loopback HttpServer. /first and /second each answer with
 * their own name, a newline and "body". fetch starts the task, blocks for at most 10 seconds on
 * its result, and then lets the main looper run so the listener's delivery happens. The response
 * field starts at "unset", so that a null result can be told apart from a listener that never ran.
 */
package com.belnotra.androidhurricanesapp.presenter.tasks;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MetVideoAsyncTaskTest {
    private HttpServer server;
    private String response = "unset";
    private Thread responseThread;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system choose a free port; url() reads back the port that was bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String name : new String[]{"first", "second"}) {
            server.createContext("/" + name, exchange -> {
                byte[] body = (name + "\nbody").getBytes(UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void fetch(String... urls) throws Exception {
        new MetVideoAsyncTask(body -> {
            response = body;
            responseThread = Thread.currentThread();
        }).execute(urls).get(10, SECONDS);
        // The listener runs on the main thread, which in Robolectric only happens when the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenerReceivesTheBodyOfTheLastUrlOnTheMainThread() throws Exception {
        fetch(url("/first"), url("/second"));
        // Only the last URL's body is handed on. The expected "secondbody" shows that the line
        // break in "second\nbody" is not kept.
        assertEquals("secondbody", response);
        assertSame(Looper.getMainLooper().getThread(), responseThread);
    }

    @Test
    public void listenerReceivesNullWhenAnyUrlCannotBeFetched() throws Exception {
        // /missing has no context on the server, so it answers 404. The listener gets null even
        // though the later URL would succeed.
        fetch(url("/missing"), url("/second"));
        assertNull(response);
    }
}
