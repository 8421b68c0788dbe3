/*
 * Base for the app tests: before each test it starts a loopback HTTP server on a free port, points
 * VideoPlayerView.server at it, builds MainActivity through Robolectric and picks out the player,
 * its WebView and its web client. A WebView shadow records each loadUrl call in a static list so
 * tests can check what script the page was sent. Subclasses add responses with serve and wait for
 * background work with waitFor.
 */
package app.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hkst.babaxiong.MainActivity;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its host does, with a loopback server in place of the app's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {
    // every URL the WebView was asked to load, javascript: calls included
    static final List<String> loaded = new ArrayList<>();
    HttpServer server;
    MainActivity activity;
    VideoPlayerView player;
    WebView webView;
    WebViewClient client;

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Records the URL first, then lets the normal shadow keep track of it as the last loaded
         * URL.
         */
        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the system pick a free port, read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets a handler that blocks, such as a slow download, leave other requests
        // served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Must come before the activity is built, since the player loads the index from server in
        // its constructor.
        VideoPlayerView.server = "http://127.0.0.1:" + server.getAddress().getPort();
        // The list is static, so entries from an earlier test are cleared here.
        loaded.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity's content is the player itself, so it is the content frame's first child.
        player = (VideoPlayerView) content().getChildAt(0);
        webView = player.webView;
        client = webView.getWebViewClient();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    void serve(String path, int status, byte[] body) {
        serve(path, exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    void serve(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /**
     * Polls up to 500 times 20 ms, about 10 seconds, running the main looper each time so results
     * posted from background threads are handled; it fails if the condition never holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
