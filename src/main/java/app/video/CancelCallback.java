package app.video;

/**
 * Called when the user cancels the running download.
 */
interface CancelCallback {
    void onCancel();
}
