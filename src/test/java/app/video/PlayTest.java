/*
 * Tests what follows a play link of the form server + "/app-play/" + name@source@id: a stored file
 * plays from its path, the app's own source streams by name, other sources play the URL the
 * server's JSON gives, mobile data asks first, and a failed lookup shows a dialog and plays
 * nothing. network sets the active connection type, and played returns the VideoView's shadow only
 * when a video has replaced the page.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

public class PlayTest extends AppTest {

    void network(int type) {
        // Sets the active network as connected with the given type, which isMobileNetwork reads.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    boolean open(String video) {
        return client.shouldOverrideUrlLoading(webView, VideoPlayerView.server + "/app-play/" + video);
    }

    ShadowVideoView played() {
        // Null while the player, not a VideoView, is the content.
        return content().getChildAt(0) instanceof VideoView ? shadowOf((VideoView) content().getChildAt(0)) : null;
    }

    void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs queued main-thread work so the button's effects are in place before the test checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedVideoPlaysFromItsFileAndBackReturnsToThePage() throws Exception {
        StorageManager.getInstance();
        File file = new File(StorageManager.storageDir, "film.mp4");
        assertTrue(file.createNewFile());
        // A stored file is played even though the source and id name no stream.
        assertTrue(open("film@elsewhere@7"));
        assertEquals(file.getPath(), played().getVideoPath());
        // Back stops the video and shows the same player again.
        activity.onBackPressed();
        assertEquals(player, content().getChildAt(0));
    }

    @Test
    public void ownServerStreamsTheVideoByName() {
        network(ConnectivityManager.TYPE_WIFI);
        open("my film@babaxiong@1");
        assertEquals(VideoPlayerView.server + "/video/my%20film.mp4", played().getVideoURIString());
    }

    @Test
    public void mobileDataAsksBeforeStreaming() {
        network(ConnectivityManager.TYPE_MOBILE);
        open("clip@babaxiong@1");
        // The negative button only closes the dialog, so no VideoView appears.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(played());
        open("clip@babaxiong@1");
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button streams the video by its name from the server.
        assertEquals(VideoPlayerView.server + "/video/clip.mp4", played().getVideoURIString());
    }

    @Test
    public void otherSourcePlaysTheUrlTheServerGives() {
        network(ConnectivityManager.TYPE_WIFI);
        // A source other than the app's own is looked up as /api/<source>/<id>.json and its "url"
        // is played.
        serve("/api/tube/42.json", 200, "{\"url\":\"http://cdn.test/42.mp4\"}".getBytes());
        open("clip@tube@42");
        assertEquals("http://cdn.test/42.mp4", played().getVideoURIString());
    }

    @Test
    public void serverErrorShowsUnstableNetworkAndPlaysNothing() {
        network(ConnectivityManager.TYPE_WIFI);
        // A 500 reply gives no URL, so the unstable network dialog shows instead of a video.
        serve("/api/tube/43.json", 500, "{}".getBytes());
        open("clip@tube@43");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("当前网络不稳定"));
        click(AlertDialog.BUTTON_NEGATIVE);
        // The button closes the dialog and no VideoView is shown.
        assertTrue(!dialog.isShowing() && played() == null);
    }
}
