/*
 * Links one FileDownloadTask to a VideoPlayerView. On start it shows the progress view with the
 * video's title and a cancel handler, and it forwards each progress update. On completion, error
 * or cancellation it calls finishDownload and hides the view. Completion and error are also
 * reported to the page's JavaScript, with the name escaped for a single-quoted string.
 */
package app.video;

import android.view.View;

import java.io.File;

public final class VideoDownloadListener implements DownloadListener {
	final VideoPlayerView player;
	final String videoName;
	final FileDownloadTask downloadTask;

    VideoDownloadListener(final VideoPlayerView player, final String videoName, final FileDownloadTask task) {
        this.player = player;
		this.videoName = videoName;
		this.downloadTask = task;
    }

    @Override
    public final void onStart() {
		String name = FileUtils.getDisplayName(videoName);
		// Drops the extension, so "clip.mp4" becomes "clip". A name with no dot is kept whole.
		int index = name.lastIndexOf('.');
		if(index>=0){
			name = name.substring(0,index);
		}
		player.progressView.setTitle(name);
		player.progressView.setListener(new CancelDownloadListener(this));
		player.progressView.setVisibility(View.VISIBLE);
		player.progressView.setProgress(0, 0.0);
    }

    @Override
    public final void onProgress(int progress, int fileSize) {
		player.progressView.setProgress(progress,fileSize);
    }

    @Override
    public final void onComplete(String videoNameIn) {
		// The video is recorded and the page told only when the expected name.mp4 file exists
		// under the player's context path.
		if(new File(FileUtils.getFilePath(player.getContext() ,videoNameIn+".mp4")).exists()){
			StorageManager.getInstance().recordVideo(videoNameIn+".mp4");
			player.webView.loadUrl("javascript:var videostr='"+escapeJs(videoNameIn)+"'; checkState(videostr);");
		}
		player.finishDownload();
		player.progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onError(String videoNameIn) {
		player.webView.loadUrl("javascript:var downloaderrstr='"+escapeJs(videoNameIn)+"'; setDownloadError(downloaderrstr);");
		player.finishDownload();
		player.progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onCancelled() {
		player.finishDownload();
		player.progressView.setVisibility(View.INVISIBLE);
    }

    // escapes a value for use inside a single-quoted JavaScript string
    static String escapeJs(String value) {
		// Backslashes are doubled first so the ones added before quotes aren't escaped again: it's
		// becomes it\'s.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
