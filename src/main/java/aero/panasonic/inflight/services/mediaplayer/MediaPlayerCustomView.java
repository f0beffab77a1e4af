package aero.panasonic.inflight.services.mediaplayer;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view the media player occupies in the caller's layout. It holds the player's anchor view,
 * which holds the video display and the control widgets.
 */
class MediaPlayerCustomView extends FrameLayout {

    MediaPlayerCustomView(Context context) {
        super(context);
    }
}
