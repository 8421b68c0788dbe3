/*
 * Tests the zip download path end to end against the loopback server: a link the web client claims
 * starts a download, shown in the progress view, and the test waits for the view to hide again.
 * They check unpacking, recording and page calls on success, the page's error call for a cut zip,
 * and that cancel drops a running download and lets the next start, while a second link meanwhile
 * is ignored.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadTest extends AppTest {

    /**
     * One entry of 4000 zero bytes with level 0, so the zip is a little over 4000 bytes and its
     * halves and the first 2048 bytes cut it mid-entry.
     */
    static byte[] zip(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(new byte[4000]);
        }
        return bytes.toByteArray();
    }

    void download(String path) {
        // The client must claim the link itself rather than let the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, VideoPlayerView.server + path));
    }

    boolean ended() {
        // The progress view goes back to INVISIBLE when a download ends.
        return player.progressView.getVisibility() == View.INVISIBLE;
    }

    File stored(String name) {
        return new File(activity.getFilesDir(), name);
    }

    @Test
    public void zipIsUnpackedRecordedAndThePageTold() throws Exception {
        // The "/dl/" context also answers any path under it, so each zip name below gets this
        // body.
        serve("/dl/", 200, zip("my clip.mp4"));
        download("/dl/my%20clip.zip");
        assertEquals(View.VISIBLE, player.progressView.getVisibility());
        // The title is the decoded name without ".zip".
        assertEquals("my clip", player.progressView.title.getText().toString());
        waitFor(this::ended);
        assertTrue(stored("my clip.mp4").exists());
        // Only the unpacked entry stays; the downloaded zip is gone.
        assertFalse(stored("my clip.zip").exists());
        assertTrue(StorageManager.getInstance().getVideos().contains("my clip.mp4"));
        assertTrue(loaded.contains("javascript:var videostr='my clip'; checkState(videostr);"));
    }

    @Test
    public void cutOffZipTellsThePageOfTheError() throws Exception {
        byte[] whole = zip("bad.mp4");
        // Half the bytes leave no readable zip, so the check fails and nothing is unpacked.
        serve("/dl/", 200, Arrays.copyOf(whole, whole.length / 2));
        download("/dl/bad.zip");
        waitFor(this::ended);
        assertTrue(loaded.contains("javascript:var downloaderrstr='bad'; setDownloadError(downloaderrstr);"));
        assertFalse(stored("bad.mp4").exists());
    }

    @Test
    public void cancelEndsTheDownloadAndAllowsTheNext() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        byte[] whole = zip("slow.mp4");
        // Sends the first 2048 bytes, then holds the rest until the latch is released, keeping the
        // download running for the test.
        serve("/dl/", exchange -> {
            exchange.sendResponseHeaders(200, whole.length);
            OutputStream body = exchange.getResponseBody();
            body.write(whole, 0, 2048);
            body.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
                body.write(whole, 2048, whole.length - 2048);
            } catch (Exception e) {
                // the client is gone
            }
            exchange.close();
        });
        download("/dl/slow.zip");
        // Progress above 0 shows the download has started and is mid-transfer.
        waitFor(() -> player.progressView.bar.getProgress() > 0);
        // A link during a running download is ignored, so the title still shows the first one.
        download("/dl/other.zip");
        assertEquals("slow", player.progressView.title.getText().toString());
        player.progressView.cancel.performClick();
        // Released only after cancel, so the cancelled download gets no chance to finish first.
        release.countDown();
        waitFor(this::ended);
        // Neither a success nor an error call naming "slow" reached the page.
        assertFalse(loaded.toString().contains("slow"));
        // The latch is already released, so this download gets the whole zip and ends.
        download("/dl/next.zip");
        assertEquals("next", player.progressView.title.getText().toString());
        waitFor(this::ended);
    }
}
