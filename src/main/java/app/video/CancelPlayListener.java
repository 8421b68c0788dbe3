package app.video;

import android.content.DialogInterface;

/**
 * Negative button of the mobile data warning: nothing is played.
 */
class CancelPlayListener implements DialogInterface.OnClickListener {
	final VideoPlayerView player;

    CancelPlayListener(final VideoPlayerView player) {
        this.player = player;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
