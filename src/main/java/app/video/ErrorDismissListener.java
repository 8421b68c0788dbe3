package app.video;

/**
 * Button of the unstable network dialog: dismisses it like CancelPlayListener, nothing is played.
 */
final class ErrorDismissListener extends CancelPlayListener {

    ErrorDismissListener(final VideoPlayerView player) {
        super(player);
    }
}
