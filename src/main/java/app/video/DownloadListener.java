package app.video;

/**
 * Receives the stages of a FileDownloadTask on the UI thread.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress, int fileSize);

    void onComplete(String videoName);

    void onError(String videoName);

    void onCancelled();
}
