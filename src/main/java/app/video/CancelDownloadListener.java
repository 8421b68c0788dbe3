/*
 * Passes a cancel callback on to the owner's download task, interrupting the task's thread if it
 * is running.
 */
package app.video;

final class CancelDownloadListener implements CancelCallback {
    final VideoDownloadListener owner;

    CancelDownloadListener(final VideoDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
        this.owner.downloadTask.cancel(true); 
    }
}
