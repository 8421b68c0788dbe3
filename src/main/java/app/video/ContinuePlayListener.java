/*
 * Handles the positive button of the mobile-data warning dialog: it closes the dialog, then plays
 * the stored online URL with the false flag that online playback uses.
 */
package app.video;

import android.content.DialogInterface;

import com.hkst.babaxiong.MainActivity;

final class ContinuePlayListener implements DialogInterface.OnClickListener {
	final VideoPlayerView player;
	final String url;

    ContinuePlayListener(final VideoPlayerView player, final String url) {
        this.player = player;
		this.url = url;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
		MainActivity.instance.play(url, false);
    }
}
