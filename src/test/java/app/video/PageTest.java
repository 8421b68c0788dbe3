/*
 * Tests the page side of the player: the index load and loading view on start, the refresh link,
 * elink and elinks links opened through a view intent, the error page on a failed load, and which
 * stored videos the ready page is told about.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.io.File;

public class PageTest extends AppTest {

    @Test
    public void startLoadsIndexWithLoadingShownWhileThePageLoads() {
        String index = VideoPlayerView.server + "/android/index_n.html";
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The constructor loaded the index page.
        assertEquals(index, shadowOf(webView).getLastLoadedUrl());
        // The client is driven by hand, as Robolectric's WebView loads no page itself.
        client.onPageStarted(webView, index, null);
        assertEquals(View.VISIBLE, player.loadingView.getVisibility());
        assertEquals("正在加载", player.loadingView.text.getText().toString());
        client.onPageFinished(webView, index);
        assertEquals(View.INVISIBLE, player.loadingView.getVisibility());
        // A finished page is sent this script call.
        assertTrue(loaded.contains("javascript:setELinkOk();"));
    }

    @Test
    public void refreshReloadsTheIndexPage() {
        assertTrue(client.shouldOverrideUrlLoading(webView, VideoPlayerView.server + "/app/refresh"));
        // Refresh loads the index again with a "v" query added to it.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(VideoPlayerView.server + "/android/index_n.html?v="));
    }

    @Test
    public void elinksOpenInTheBrowser() {
        // elink maps to http and elinks to https, with the host and path kept.
        assertTrue(client.shouldOverrideUrlLoading(webView, "elink://news.test/a"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://news.test/a", intent.getDataString());
        client.shouldOverrideUrlLoading(webView, "elinks://news.test/b");
        assertEquals("https://news.test/b", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedPageShowsErrorPageWithRefreshLink() {
        client.onPageStarted(webView, "x", null);
        // -2 with a host lookup text stands in for an unreachable server; the loading view must be
        // hidden after it.
        client.onReceivedError(webView, -2, "host lookup", VideoPlayerView.server);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(VideoPlayerView.server + "/app/refresh"));
        assertEquals(View.INVISIBLE, player.loadingView.getVisibility());
    }

    @Test
    public void readyPageIsToldOnlyStoredVideos() throws Exception {
        // Two names recorded, but only one file created below, so only that one counts.
        StorageManager.getInstance().recordVideo("it's.mp4");
        StorageManager.getInstance().recordVideo("gone.mp4");
        assertTrue(new File(StorageManager.storageDir, "it's.mp4").createNewFile());
        client.onPageFinished(webView, VideoPlayerView.server);
        // The apostrophe reaches the script escaped as \'.
        assertTrue(loaded.contains("javascript:var videostr='it\\'s'; checkState(videostr);"));
        assertFalse(loaded.toString().contains("gone"));
    }
}
