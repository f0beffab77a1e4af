/*
 * Declares what every media player control widget must do as a FrameLayout: show and hide itself
 * (optionally with a timeout), handle key, touch and trackball input, set up accessibility data,
 * accept previous/next click listeners, and bind to a MediaPlayerV1 and an anchor View. The
 * constructors only pass the context and attributes to FrameLayout; all behaviour comes from
 * subclasses.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

/**
 * This class is used as base class for media player control widgets. Subclasses provide
 * their own implementation of each method in this class.
 *
 */
public abstract class BaseMediaPlayerControlWidgets extends FrameLayout{

    public BaseMediaPlayerControlWidgets(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BaseMediaPlayerControlWidgets(Context context) {
        super(context);
    }
    public BaseMediaPlayerControlWidgets(Context context, boolean useFastForward) {
        super(context);
    }
    public abstract void hide();
    public abstract boolean isShowing();
    /**
     * These inherited View callbacks are declared again as abstract, so each concrete widget must
     * supply its own key, touch and trackball handling instead of using the FrameLayout defaults.
     */
    public abstract boolean dispatchKeyEvent(KeyEvent event);
    public abstract boolean onTouchEvent(MotionEvent event);
    public abstract boolean onTrackballEvent(MotionEvent ev);
    public abstract void setEnabled(boolean enabled);
    public abstract void onFinishInflate();
    public abstract void setPrevNextListeners(OnClickListener next, OnClickListener prev);
    protected abstract void setMediaPlayer(MediaPlayerV1 player);
    protected abstract void setAnchorView(View view);
    public abstract void removeMediaControlWidget();
    public abstract void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent);
    public abstract void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo);
    public abstract void show();
    public abstract void show(int timeout);
}
