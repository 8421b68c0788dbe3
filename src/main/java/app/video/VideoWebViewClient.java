/*
 * Intercepts URLs loaded in the player's WebView and turns app-specific ones into native actions:
 * reloading the index page, playing a video, downloading a zip, or opening an external link. A
 * play link is first matched to a local .mp4 in StorageManager.storageDir, and otherwise resolved
 * to an online URL. On a mobile network, online playback waits for a confirm dialog, and when no
 * URL is found an error dialog is shown. The page lifecycle callbacks show and hide the loading
 * view, and onPageFinished calls the page's setEnableOnline and setELinkOk scripts.
 */
package app.video;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hkst.babaxiong.MainActivity;

import java.io.File;

final class VideoWebViewClient extends WebViewClient {
	final VideoPlayerView player;

    VideoWebViewClient(final VideoPlayerView player) {
        super();
        this.player = player;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The timestamp query makes each reload URL unique, so a cached copy of the index isn't
        // reused.
        if(url.contains("/app/refresh")) {
			view.loadUrl(VideoPlayerView.server+"/android/index_n.html?v="+System.currentTimeMillis());
			return true;
        }

        if(url.contains("/app-play/")) {
            // the last path segment has the form name@source@id
            String[] params = Uri.parse(url).getLastPathSegment().split("@");
            if(params != null) {
                // Play links with fewer than three parts are consumed without any action.
                if(params.length >= 3) {
                    String videoId = params[2];
                    String videoName = params[0];
                    String source = params[1];
                    // getInstance() is called for its side effects before reading storageDir
                    StorageManager.getInstance();
					String filePath = null;
                    // Only a bare file name with no directory part is looked up locally. A name
                    // like a/b goes straight to online resolution.
                    if(new File(videoName).getName().equals(videoName)) {
                        filePath = FileUtils.getFilePath(StorageManager.storageDir, videoName + ".mp4");
                        if(new File(filePath).exists()==false){
                            filePath = null;
                        }
                    }
                    if(filePath == null) {
                        String onlineUrl = null;
                        // The babaxiong source is resolved by video name through getServerUrl. Any
                        // other source is resolved from the video id and source through
                        // getOnlineUrl.
                        if(source.equalsIgnoreCase("babaxiong")) {
                            onlineUrl = player.getServerUrl(videoName);
							Log.d("test", "use serverurl " + onlineUrl);
                            
                        }else{
							onlineUrl = player.getOnlineUrl(videoId, source);
						}
                        if(onlineUrl != null) {
							// On a mobile network, playback waits for the dialog, and only its
							// positive button plays, through ContinuePlayListener.
							if(player.isMobileNetwork()) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(player.getContext());
                                dialogBuilder.setMessage("在线播放会消耗手机套餐流量，建议在WIFI下使用");
                                dialogBuilder.setNegativeButton("取消", new CancelPlayListener(player));
                                dialogBuilder.setPositiveButton("继续播放", new ContinuePlayListener(player, onlineUrl));
                                dialogBuilder.create().show();
                                return true;
                            }
							MainActivity.instance.play(onlineUrl, false);
                            return true;
                        }

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(player.getContext());
                        dialogBuilder.setMessage("当前网络不稳定，请再试一次或者下载到本地播放");
                        dialogBuilder.setNegativeButton("好的", new ErrorDismissListener(player));
                        dialogBuilder.create().show();
                        return true;
                    }

					// true marks a local file path, as opposed to the false passed for online
					// URLs.
					MainActivity.instance.play(filePath, true);
                    return true;
                }
            }

            // Play links that can't be handled still return true, so the WebView doesn't navigate
            // to them.
            return true;
        }

        if(url.contains(".zip")) {
            VideoPlayerView.downloadZip(player, url);
            return true;
        }

        if(url.contains("elink://")) {
            VideoPlayerView.openLink(url.replace("elink://", "http://"));
            return true;
        }

        if (url.contains("elinks://")) {
            VideoPlayerView.openLink(url.replace("elinks://", "https://"));
            return true;
        }

		// Any other URL loads normally in the WebView.
		return false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        VideoPlayerView.onPageReady(player);
        this.player.webView.loadUrl("javascript:setEnableOnline();");
        this.player.webView.loadUrl("javascript:setELinkOk();");
        // The loading view shown in onPageStarted is hidden here, or in onReceivedError when the
        // load fails.
        this.player.loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.player.loadingView.setText("正在加载", true);
        this.player.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        this.player.setError();
        this.player.loadingView.setVisibility(View.INVISIBLE);
    }
}
