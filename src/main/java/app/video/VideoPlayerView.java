/*
 * The app's root view: a JavaScript WebView showing the server's index page, a centered
 * LoadingView over it and a DownloadProgressView pinned to the bottom, hidden until a download
 * runs. The web client built here calls back into the helpers: getServerUrl and getOnlineUrl find
 * what to stream, isMobileNetwork decides when to ask first, downloadZip starts a FileDownloadTask
 * whose listener later calls finishDownload, setError replaces the page, and onPageReady tells the
 * page which videos are stored. The server field is static so tests can point it at another host
 * before the view is built.
 */
package app.video;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.hkst.babaxiong.MainActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The video page in a WebView, with the loading view over it and the download progress below.
 */
public final class VideoPlayerView extends FrameLayout {
	// the app's server
	static String server = "http://appweb.example";
	final WebView webView;
	final LoadingView loadingView;
	final DownloadProgressView progressView;
	// the running download, or null
	FileDownloadTask downloadTask;

    public VideoPlayerView(final Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new VideoWebViewClient(this));
        addView(webView);
        loadingView = new LoadingView(context);
        // Added after the WebView, so it is drawn over the page.
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressView = new DownloadProgressView(context);
        // INVISIBLE keeps its space in the layout; tests take INVISIBLE again as the sign a
        // download has ended.
        progressView.setVisibility(INVISIBLE);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Built from server at construction time, so any change to server must happen before this
        // view exists.
        webView.loadUrl(server + "/android/index_n.html");
    }

    String getServerUrl(String name) {
        // The name is URL-encoded; e.g. "my film" gives server + "/video/my%20film.mp4".
        return server + "/video/" + Uri.encode(name) + ".mp4";
    }

    // asks the server for the video's url; null when it gives none in time
    String getOnlineUrl(String id, String source) {
        try {
            // not execute(): that would wait behind a running download
            JSONObject json = (JSONObject) new JsonFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    server + "/api/" + source + "/" + id + ".json").get(10, TimeUnit.SECONDS);
            // A reply with no "url" key yields null too.
            return json == null ? null : json.optString("url", null);
        } catch (Exception e) {
            return null;
        }
    }

    boolean isMobileNetwork() {
        NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only a mobile connection counts; no active network returns false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // one download at a time: a link while one runs is ignored
    static void downloadZip(VideoPlayerView player, String url) {
        if (player.downloadTask != null) {
            return;
        }
        // The URL's last segment is decoded and loses ".zip"; e.g. ".../my%20clip.zip" gives "my
        // clip", stored as "my clip.zip" in the files folder.
        String name = FileUtils.getDisplayName(url).replaceAll("\\.zip$", "");
        FileDownloadTask task = new FileDownloadTask(player.getContext(), url,
                FileUtils.getFilePath(player.getContext(), name + ".zip"), name);
        // Makes the task check the zip with FileVerifier before reporting success.
        task.verify = true;
        task.listeners.add(new VideoDownloadListener(player, url, task));
        // Stored before execute so a link clicked while this runs meets the check above.
        player.downloadTask = task;
        task.execute();
    }

    void finishDownload() {
        // Called when a download ends, so the next link can start one.
        downloadTask = null;
    }

    static void openLink(String url) {
        MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    void setError() {
        // The error page's base URL is the server, and its refresh link points to server +
        // "/app/refresh", which the web client reloads into the index page.
        webView.loadDataWithBaseURL(server, "<html><body><p>页面加载失败，请检查网络后重试。</p><a href=\"" + server
                + "/app/refresh\">刷新</a></body></html>", "text/html", "UTF-8", null);
    }

    // tells the page each recorded video whose file is still stored
    static void onPageReady(VideoPlayerView player) {
        // Names whose file has since been removed are skipped, so the page only hears of files on
        // disk.
        for (String name : StorageManager.getInstance().getVideos()) {
            if (new File(FileUtils.getFilePath(player.getContext(), name)).exists()) {
                // ".mp4" is dropped and quotes are escaped for the script; e.g. "it's.mp4" is sent
                // as 'it\'s'.
                String video = VideoDownloadListener.escapeJs(name.replaceAll("\\.mp4$", ""));
                player.webView.loadUrl("javascript:var videostr='" + video + "'; checkState(videostr);");
            }
        }
    }
}
