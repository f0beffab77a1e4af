/*
 * A frame layout that hosts a media-control skin and keeps its buttons, seek bar, volume bar, time
 * labels and overlays in step with one media player, chosen by player id. Setup runs in order:
 * initializeReferences creates the handlers and starts the system service, initializeViews builds
 * the widgets the skin fetches through the getters, registerListener subscribes to local
 * broadcasts and volume settings, and createCustomWidgetsView attaches the skin root to this view.
 * Player broadcasts drive the update methods, which post every widget change to a main-looper
 * handler. Showing and hiding are timed by a MessageHandler cycling FADE_OUT and SHOW_PROGRESS
 * messages. unInitialize and removeMediaControlWidget undo the registrations.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.mediaplayer.IInFlightCallback;
import aero.panasonic.inflight.services.mediaplayer.InFlight;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentActions;
import aero.panasonic.inflight.services.mediaplayer.InFlightIntentExtras;
import aero.panasonic.inflight.services.mediaplayer.InFlightServices;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1;
import aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1Events;
import aero.panasonic.inflight.services.systemevents.SystemV1;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.SystemV1Events;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

/**
 * Implements IInFlightCallback so that the InFlight instance made in initializeReferences can hand
 * back the system service through InFlightInitServiceComplete.
 */
public class CustomSkinView extends FrameLayout implements IInFlightCallback
{

	private static String TAG = CustomSkinView.class.getSimpleName();
	private Context							mContext;
	/**
	 * mShowing is set true by showForever, showAutohide and showOverlay and false by hide,
	 * FADE_OUT and the touch listener; setProgress and the SHOW_PROGRESS loop do nothing while it
	 * is false. mDragging is true while the user holds the progress thumb, which also stops both.
	 */
	private boolean							mShowing, mDragging;
	/**
	 * When false, a touch always shows the controls with no fade; show() sets it from the sign of
	 * its timeout, and the delay setters set it true.
	 */
	private boolean							isFadeEnabled;
	private BroadcastReceiver				mLocalBroadcastReceiver							= null;
	private static final int				SHOW_PROGRESS									= 2;
	/**
	 * Both timeouts are in milliseconds and stay -1 until setAutohideDelay or setOverlayTimeout
	 * runs; setAutohideDelay(5) stores 5000.
	 */
	private int								mAutohideTimeout								= -1;
	private int								mOverlayTimeout									= -1;
	/**
	 * Always this view once initializeReferences has run; addAnchorView adds the skin root to it.
	 */
	private ViewGroup						mAnchor;
	private ImageButton						mPlayButton;
	private ImageButton						mPauseButton;
	private ImageButton						mPrevButton;
	private ImageButton						mNextButton;
	private ImageButton						mFfwdButton;
	private ImageButton						mRewButton;
	private ImageButton						mFullscreenEntryButton;
	private ImageButton						mFullscreenExitButton;
	private ImageButton						mVolumeIndicatorButton;
	private ImageButton						mStopButton;
	private ImageButton						mHyperlinkButton;
	private ImageButton						mSubtitle;
	private ImageButton						mSoundTrack;
	private SeekBar							mProgress;
	private SeekBar							mVolumeBar;
	private ImageView						mPlayOverlayButton;
	private ImageView						mBufferingOverlayButton;
	private TextView						mCurrentTime;
	private TextView						mSeparator;
	private TextView						mEndTime;
	private TextView						mRemainingTime;
	private String							mPlayerId;
	private MediaPlayerV1					mPlayer;
	private InFlight						mInflight;
	private SystemV1						mSystemV1;
	/**
	 * Last non-negative timeout passed to showAutohide or showOverlay; FULL_SCREEN_CHANGE reuses
	 * it.
	 */
	private int								mShowTimeout;
	/**
	 * mIsSeeking follows the SEEKING and SEEKED events; while it is true setProgress keeps the
	 * bar's own position instead of the event time.
	 */
	private boolean							mIsSeeking, mVolumeBarDragging;
	/**
	 * Null before initializeReferences and after unInitialize, so every use is guarded and the
	 * show paths simply skip scheduling when it is absent.
	 */
	private Handler							mHandler										= null;
	/**
	 * These flags are read only by disableUnsupportedButtons, which disables the matching button
	 * when one is false.
	 */
	private boolean							canPause										= true;
	private boolean							canSeekBackward									= true;
	private boolean							canSeekForward									= true;
	/**
	 * Count and index come from the playlist events. Left at -1 each, updatePrevNext disables both
	 * buttons: -1 < -2 is false for next and -1 > 0 is false for previous.
	 */
	private int mPlayListCount = -1;
	private int								mCurrentIndex = -1;
	/**
	 * Main-looper handler; widget changes from the update methods, show and hide are posted here.
	 */
	private Handler							mUpdateWidgetHandler;
	/**
	 * Milliseconds, as stringForTime reads it. setProgress fetches it lazily while it is zero or
	 * less, and DURATION_CHANGE refreshes it.
	 */
	private long							mDuration;
	/**
	 * stringForTime clears this builder before each format because the Formatter appends into it.
	 */
	StringBuilder							mFormatBuilder;
	Formatter								mFormatter;
	private View							mParentView;
	private VolumeContentObserver      	volumeContentObserver;
	private ContentResolver 			mContentResolver;
	/**
	 * Set by WAITING and cleared by CAN_PLAY; updateBufferingOverlay reads it to pick the
	 * buffering image's visibility.
	 */
	private boolean 					isBuffering;
	private IJsCallbacks 				mWebview;
	/**
	 * Checked on the STOP event: when true the player is hidden instead of the controls being
	 * refreshed, and the flag is cleared.
	 */
	private boolean              		isHide;
	private SoundIndicatorView          soundIndicator;
	private WidgetSoundIndicator 		mSoundWidget;
	/**
	 * Skin root returned by the skin manager or given to addConfigureGuiWidget; show, hide and
	 * most update methods do nothing while it is null, and unInitialize clears it.
	 */
	private View                        mRoot;
	private Avod 						mAvod;
	private boolean         			mIsInitialized      							 = false;
	/**
	 * Guards the receiver registration in registerListener; both teardown methods reset it.
	 */
	private boolean						mReceiversRegistered 							= false;
	private SkinManager     			mSkinManager;
	
	public CustomSkinView(Context context)
	{
		super(context);
		// Widgets, the broadcast manager and the content resolver all use the application context,
		// not the context passed in.
		mContext = context.getApplicationContext();
	}

	public CustomSkinView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context.getApplicationContext();
	}

	public CustomSkinView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		mContext = context.getApplicationContext();
	}

	/**
	 * Must run before initializeViews, which posts to mUpdateWidgetHandler and reads the maximum
	 * volume from the given object.
	 */
	protected void initializeReferences(Avod avod, SkinManager skinManager, IJsCallbacks webview, String playerId)
	{
		mSkinManager = skinManager;
		mAvod = avod;
		mWebview = webview;
		mPlayerId = playerId;
		mAnchor = this;
		// The main-looper handler survives repeated calls, while the message handler below is
		// rebuilt every time.
		if (mUpdateWidgetHandler == null) {
    		mUpdateWidgetHandler = new Handler (Looper.getMainLooper());
		}
		// MessageHandler uses the looper of the calling thread; it gets the main handler so its
		// progress refresh still reaches the widgets on the main thread.
		mHandler = new MessageHandler(this, mUpdateWidgetHandler);

		mInflight = new InFlight();
		// This view is the callback, so the service object comes back through
		// InFlightInitServiceComplete and is stored in mSystemV1.
		mInflight.initService(ShellAppV1.getParentActivity(),
				InFlightServices.SYSTEM_V1_SERVICE.getServiceName(), mPlayerId, this);

		Log.v(TAG, "Before setting touch listener in Custom Widgets: " +touchListener);
		setOnTouchListener(touchListener);
		Log.v(TAG, "mAnchor in custom widgets contructor: " +mAnchor);
		Log.v(TAG, "mUpdateWidgetHandler in custom widgets constructor: " +mUpdateWidgetHandler);
	}

	/**
	 * The argument is not read. Either positive timeout selects show(mAutohideTimeout); otherwise
	 * show(0) keeps the controls up with no fade.
	 */
	protected void updateRoot(CustomSkinView skinView) {
		if (mAutohideTimeout > 0 || mOverlayTimeout > 0)
			show(mAutohideTimeout);
		else
			show(0);

		Log.v(TAG, "mRoot after getting view by Id is : " + mRoot);

	}

	/**
	 * Calling again while a receiver exists registers nothing new, and the volume observer is
	 * likewise created only once.
	 */
	protected void registerListener()
	{
		if (mLocalBroadcastReceiver == null)
		{
			mLocalBroadcastReceiver = new MyBroadcastReceiver();
			if (!mReceiversRegistered) {
				Log.v(TAG, "Registering reciever. " + mLocalBroadcastReceiver);
				// One receiver instance takes both media-player and system events; onReceive then
				// filters them by player id.
				LocalBroadcastManager.getInstance(mContext).registerReceiver((mLocalBroadcastReceiver),
						new IntentFilter(InFlightIntentActions.ACTION_MEDIAPLAYER_EVENT.getIntentAction()));
				LocalBroadcastManager.getInstance(mContext).registerReceiver((mLocalBroadcastReceiver),
						new IntentFilter(InFlightIntentActions.ACTION_SYSTEM_EVENT.getIntentAction()));
			}
		}
		if (volumeContentObserver == null)
			registerVolumeObserver();
	}

	/**
	 * Widgets are built in code; the skin obtains them through the getters below. Most click
	 * handlers end with show(mAutohideTimeout) so each press restarts the fade-out timer.
	 */
	protected void initializeViews()
	{
		Log.v(TAG, "InItialize in Custom mwidgets: ");
		mPlayButton = new ImageButton(mContext);
		mPlayButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Play and pause both toggle through doPauseResume; updatePausePlay keeps only one
				// of the two visible.
				doPauseResume();
				show(mAutohideTimeout);
			}
		});
		mPauseButton = new ImageButton(mContext);
		mPauseButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				doPauseResume();
				show(mAutohideTimeout);
			}
		});
		mPrevButton = new ImageButton(mContext);
		mPrevButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// A failing previous call is logged and the controls are still refreshed
				// afterwards.
				try {
					if (mPlayer != null) {
						mPlayer.playlistPlayPrevious();
					}
				} 
				catch (Exception e) {Log.exception(e);}

				updateControls();
			}
		});
		mNextButton = new ImageButton(mContext);
		mNextButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Unlike previous, updateControls sits inside the try, so it is skipped when
				// playlistPlayNext throws.
				try {
				    if (mPlayer != null) {
						mPlayer.playlistPlayNext();
					}
					updateControls();
				} 
				catch (Exception e) {Log.e(TAG, "Play exception"); }
			}
		});

		mFullscreenEntryButton = new ImageButton(mContext);
		mFullscreenEntryButton.setVisibility(View.VISIBLE);
		mFullscreenEntryButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The swap here is local; updateFullScreen later aligns the two buttons with the
				// player's isFullScreen state.
				if (mPlayer != null)
				{
					mPlayer.requestFullScreen();
					mFullscreenEntryButton.setVisibility(View.GONE);
					mFullscreenExitButton.setVisibility(View.VISIBLE);
				}
			}
		});

		mFullscreenExitButton = new ImageButton(mContext);
		mFullscreenExitButton.setVisibility(View.GONE);
		mFullscreenExitButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (mPlayer != null)
				{
					mPlayer.cancelFullScreen();
					mFullscreenEntryButton.setVisibility(View.VISIBLE);
					mFullscreenExitButton.setVisibility(View.GONE);
				}
			}
		});
		
		mVolumeIndicatorButton = new ImageButton(mContext);
		mPlayOverlayButton = new ImageView(mContext);
		mPlayOverlayButton.setVisibility(View.GONE);
		mPlayOverlayButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				doPauseResume();
				showOverlay(mOverlayTimeout);
			}
		});
		
		mBufferingOverlayButton = new ImageView(mContext);
		mBufferingOverlayButton.setVisibility(View.GONE);
		mBufferingOverlayButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showOverlay(mOverlayTimeout);
			}
		});
		mHyperlinkButton = new ImageButton(mContext);
		// Handed to the skin through getSoundIndicatorView and refreshed after each volume change
		// below.
		soundIndicator = new SoundIndicatorView(mContext);
		soundIndicator.setAvod(mAvod);
		mProgress = new SeekBar(mContext);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStartTrackingTouch(SeekBar bar)
			{
					// Removing SHOW_PROGRESS stops the periodic refresh from moving the thumb
					// under the finger, and removing FADE_OUT keeps the controls up during the
					// drag.
					mDragging = true;
					Log.v(TAG, "mDragging : " +mDragging);
					if (mHandler != null) {
						mHandler.removeMessages(SHOW_PROGRESS);
						mHandler.removeMessages(FADE_OUT);
					}
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
			{
			}
			
			public void onStopTrackingTouch(SeekBar bar)
			{
				if (mPlayer != null) {
						mDragging = false;
						// The bar's maximum is the duration, so progress is a position in
						// milliseconds. With duration 600000 and a drop at 150000 the labels read
						// "02:30" and "07:30".
						final int newposition = bar.getProgress();
				        Log.v(TAG, "mDragging : " +mDragging);
				        mUpdateWidgetHandler.post(new Runnable()
				        {
				            @Override
				            public void run()
				            {
				            	try {mPlayer.seek(newposition);} 
								catch (Exception e) {Log.exception(e);}
				            	if (mCurrentTime != null)
				            		mCurrentTime.setText(stringForTime(newposition));
				            	if (mRemainingTime != null)
				            		mRemainingTime.setText(stringForTime((int)(mDuration-newposition)));
				            }
				        });
						// Restarts the fade-out that onStartTrackingTouch cancelled.
						showAutohide(mAutohideTimeout);
			
				}
			}
		});
		
		mVolumeBar = new SeekBar(mContext);
		// The maximum is the truncated maximum volume, so progress equals the volume fraction
		// times that maximum: a fraction of 0.4 with a maximum of 15 gives 6.
		mVolumeBar.setMax((int)mAvod.getMaxVolume());
	
		mUpdateWidgetHandler.post(new Runnable()
        {
            @Override
            public void run() 
            {
            	mVolumeBar.setProgress((int)(mAvod.getVolume("")*mAvod.getMaxVolume()));
            }
		});
		mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			public void onStartTrackingTouch(SeekBar volumeBar)
			{
				mVolumeBarDragging = true;
				if (mHandler != null)
				    mHandler.removeMessages(SHOW_PROGRESS);
			}

			// Runs for every progress change, including setProgress calls from broadcasts and
			// sendVolumeChangeEvent, since fromuser is not checked; with a player set it writes
			// the level back to the volume and restarts the fade.
			public void onProgressChanged(final SeekBar bar, int progress, boolean fromuser)
			{
				if (mPlayer != null) {
					mVolumeBarDragging = false;
					mUpdateWidgetHandler.post(new Runnable()
		            {
		                @Override
		                public void run()
		                {
		                	// The bar position divided by the maximum volume gives the level
		                	// passed to setVolume.
		                	int newposition = bar.getProgress();
		                    Log.v(TAG, "Setting volume to :" +newposition/mAvod.getMaxVolume());
		                    mAvod.setVolume("",newposition/mAvod.getMaxVolume());
			    			soundIndicator.setSoundIndicatorAsset();
		                }
		            });
					showAutohide(mAutohideTimeout);
				}
			}

		
			public void onStopTrackingTouch(SeekBar volumeBar)
			{
			}
		});
		mStopButton = new ImageButton(mContext);
		mStopButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				doStop();
				show(mAutohideTimeout);
			}
		});
		
		mSubtitle = new ImageButton(mContext);
		mSubtitle.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showSubtitle();
				show(mAutohideTimeout);
			}
		});

		mSoundTrack = new ImageButton(mContext);
		mSoundTrack.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showSoundTrack();
				show(mAutohideTimeout);
			}
		});

		mEndTime = new TextView(mContext);
		mCurrentTime = new TextView(mContext);
		mRemainingTime = new TextView(mContext);
		mFormatBuilder = new StringBuilder();
		// Uses the default locale; the Formatter writes into mFormatBuilder, which stringForTime
		// resets per call.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}
	
	private void registerVolumeObserver()
    {
		// The plain Handler is bound to the calling thread's looper, and the observer watches all
		// of Settings.System, descendants included.
		volumeContentObserver = new VolumeContentObserver(mContext, new Handler(), this);
	    mContentResolver =  mContext.getContentResolver();
	     
	    if (mContentResolver != null) {
	    		mContentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, 
					volumeContentObserver);
	    }
	}

	/**
	 * The update methods test their fields on the calling thread and only then post the visibility
	 * change to the main handler; the play overlay shows while the player is paused.
	 */
	private void updatePlayOverlay()
	{
		if(mRoot != null && mPlayOverlayButton != null && mPlayer != null)
		{
			mUpdateWidgetHandler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					if (mPlayer.paused())
					{
						mPlayOverlayButton.setVisibility(View.VISIBLE);
					}
					else
					{
						mPlayOverlayButton.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	/**
	 * The buffering image follows isBuffering at the time the runnable runs, not when it was
	 * posted.
	 */
	private void updateBufferingOverlay()
	{
		if(mRoot != null && mBufferingOverlayButton != null && mPlayer != null)
		{
			mUpdateWidgetHandler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					if (isBuffering)
					{
						mBufferingOverlayButton.setVisibility(View.VISIBLE);
					}
					else
					{
						mBufferingOverlayButton.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Exactly one of play and pause is visible: play while paused, pause while playing.
	 */
	private void updatePausePlay()
	{
		if (mRoot != null && mPauseButton != null && mPlayer != null)
		{
			mUpdateWidgetHandler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					if (mPlayer.paused())
					{
						mPlayButton.setVisibility(View.VISIBLE);
						mPauseButton.setVisibility(View.GONE);
					}
					else
					{
						mPlayButton.setVisibility(View.GONE);
						mPauseButton.setVisibility(View.VISIBLE);
					}
				
				}
			});
		}
	}
	/**
	 * Shows the exit button in full screen and the entry button otherwise.
	 */
	private void updateFullScreen()
	{
		if (mRoot != null && mPlayer != null)
		{
			mUpdateWidgetHandler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					if (mPlayer.isFullScreen())
					{
						mFullscreenExitButton.setVisibility(View.VISIBLE);
						mFullscreenEntryButton.setVisibility(View.GONE);
					}
					else
					{
						mFullscreenEntryButton.setVisibility(View.VISIBLE);
						mFullscreenExitButton.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * These getters let the skin place the widgets built in initializeViews; they return null
	 * before that runs.
	 */
	protected ImageButton getPlayButton()
	{
		return mPlayButton;
	}
	protected ImageButton getPauseButton()
	{
		return mPauseButton;
	}
	protected ImageButton getPreviousButton()
	{
		return mPrevButton;
	}
	protected ImageButton getNextButton()
	{
		return mNextButton;
	}
	protected ImageButton getStopButton()
	{
		return mStopButton;
	}
	protected ImageButton getFullScreenEntryButton()
	{
		return mFullscreenEntryButton;
	}
	protected ImageButton getFullScreenExitButton()
	{
		return mFullscreenExitButton;
	}
	protected ImageButton getVolumeIndicator()
	{
		return mVolumeIndicatorButton;
	}
	protected ProgressBar getVolumeBar()
	{
		return mVolumeBar;
	}
	protected ProgressBar getProgressBar()
	{
		return mProgress;
	}
	protected TextView getCurrentTimeLabel()
	{
		return mCurrentTime;
	}
	protected View getRemainingTimeLabel()
	{
		return mRemainingTime;
	}
	protected TextView getDurationTimeLabel()
	{
		return mEndTime;
	}
	protected ImageButton getHyperLinkButton()
	{
		return mHyperlinkButton;
	}
	protected ImageView getPlayOverlayButton()
	{
		return mPlayOverlayButton;
	}
	protected ImageView getBufferingOverlayButton()
	{
		return mBufferingOverlayButton;
	}
	protected SoundIndicatorView getSoundIndicatorView(WidgetSoundIndicator widgetSoundIndicator)
	{
		// Besides returning the indicator, this records the widget that asked for it.
		mSoundWidget=widgetSoundIndicator;
		return soundIndicator;
	}
	protected ImageButton getSubtitleButton()
	{
		return mSubtitle;
	}
	protected ImageButton getSoundTrackButton()
	{
		return mSoundTrack;
	}
	/**
	 * The timeout only selects the mode: zero or less shows with no fade, and a positive value
	 * schedules fades with the stored timeouts, so show(5000) with an autohide of 3000 fades after
	 * 3000.
	 */
	public void show(final int timeout)
	{
		Log.d(TAG, "mRoot is :" +mRoot);
		mUpdateWidgetHandler.post(new Runnable()
        {
            @Override
            public void run() 
            {
            	if(mRoot != null)
            	{
            		mRoot.setVisibility(View.VISIBLE);
            		setVisibility(View.VISIBLE);
            		Log.d(TAG, "Show in sec :" + timeout);
            		if (timeout <= 0)
					{	
            			isFadeEnabled = false;
            			showForever();
					}
            		else
					{	
						isFadeEnabled= true;
						showAutohide(mAutohideTimeout);
						showOverlay(mOverlayTimeout);
					}	
            	}
            	else
            	{
            		Log.d(TAG, "mRoot is null");
            	}
            }
        });
	}
	
	/**
	 * One SHOW_PROGRESS now and another after 1000 ms start the refresh loop, and any pending
	 * FADE_OUT is dropped so the controls stay up.
	 */
	private void showForever()
	{
		Log.v(TAG, "showForever() called" +mRoot);
		if (!mShowing)
		{
			disableUnsupportedButtons();
			mShowing = true;
		}
		updateControls(); // Update the status buttons
		if (mHandler != null)
		{
		    mHandler.sendEmptyMessage(SHOW_PROGRESS);
			Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
	
			// Cancel any pending fade out and keep refreshing the progress
			mHandler.removeMessages(FADE_OUT, null);
			mHandler.sendMessageDelayed(msg, 1000); 
		}
	}
	/**
	 * A timeout of 0 schedules no new fade and leaves any pending one in place; a nonzero timeout
	 * replaces the pending fade.
	 */
	private void showAutohide(int timeout)
	{
		Log.v(TAG, "showAutohide() called" +mRoot);
		if (timeout >= 0)
			mShowTimeout = timeout;
		if (!mShowing)
		{
			disableUnsupportedButtons();
			mShowing = true;
		}
		updateControls();
		if (mHandler != null)
		{
		    mHandler.sendEmptyMessage(SHOW_PROGRESS);
			Message msg = mHandler.obtainMessage(FADE_OUT);
	
			if (timeout != 0)
			{
			    // A non-zero timeout reschedules the fade out
				mHandler.removeMessages(FADE_OUT, null);
				mHandler.sendMessageDelayed(msg, timeout); 
			}
		}
	}
	/**
	 * Same scheduling as showAutohide, plus a refresh of the play and buffering overlay images;
	 * the overlay clicks call it directly.
	 */
	public void showOverlay(int timeout)
	{
		if (timeout >= 0)
			mShowTimeout = timeout;

		if (!mShowing)
		{
			disableUnsupportedButtons();
			mShowing = true;
		}
		updateControls(); // Update the status buttons
		updatePlayOverlay();
		updateBufferingOverlay();
		if (mHandler != null)
		{
		    mHandler.sendEmptyMessage(SHOW_PROGRESS);
			Message msg = mHandler.obtainMessage(FADE_OUT);
	
			if (timeout != 0)
			{
				mHandler.removeMessages(FADE_OUT, null);
				mHandler.sendMessageDelayed(msg, timeout); 
			}
		}
	}
	
	/**
	 * Hides only the skin root, not this view, and stops the refresh loop; a pending FADE_OUT is
	 * left queued. IllegalArgumentException from the view calls is only logged.
	 */
	public void hide()
	{
		mUpdateWidgetHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
		        try
				{
					if(mRoot != null)
					{
						mRoot.setVisibility(View.GONE);
						if (mHandler != null) {
							mHandler.removeMessages(SHOW_PROGRESS);
						}
						mShowing = false;
					}
				}
				catch (IllegalArgumentException ex)
				{
					Log.w(TAG, "already removed");
				}
            }
        });
	}

	/**
	 * Unlike unInitialize, this keeps the message handler, the skin root and the system event
	 * subscription, so the widget can be shown again without initializeReferences.
	 */
	public void removeMediaControlWidget() {
		hide();
		Log.d(TAG, "Unregistering listener while removeMediaControlWidget() " +mLocalBroadcastReceiver);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLocalBroadcastReceiver);
		mLocalBroadcastReceiver = null;
		if (volumeContentObserver != null) {
			mContentResolver.unregisterContentObserver(volumeContentObserver);
			volumeContentObserver = null;
		}
		mReceiversRegistered = false;
		mIsInitialized = false;
	}

	/**
	 * Shows the controls but returns false, so the trackball event is still offered to other
	 * handlers.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent ev)
	{
		show(mAutohideTimeout);
		return false;
	}
	/**
	 * Next is enabled while a later item exists and previous while the index is above zero: with 3
	 * items at index 2, next is disabled and previous enabled.
	 */
	protected void updatePrevNext()
	{
		if (mPlayer != null && mNextButton != null && mPrevButton != null)
		{
			mUpdateWidgetHandler.post(new Runnable()
	        {
	            @Override
	            public void run()
	            {
					if (mCurrentIndex < mPlayListCount-1) {
						mNextButton.setEnabled(true);
						mNextButton.setClickable(true);
					}
					else{
						mNextButton.setEnabled(false);
						mNextButton.setClickable(false);
					}
					
					if (mCurrentIndex > 0) {
						 mPrevButton.setEnabled(true);
						 mPrevButton.setClickable(true);
					}
					else {
						mPrevButton.setEnabled(false);
						mPrevButton.setClickable(false);
					}
	            }
	        });
		}
	}
	/**
	 * Always returns true, so every key is consumed here, even with no player set.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (mPlayer != null)
		{
			int keyCode = event.getKeyCode();
			// Only the first down event counts, so key repeats from a held key and key-up events
			// do not toggle playback twice.
			final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)
			{
				if (uniqueDown)
				{
					doPauseResume();
					show(mAutohideTimeout);
					if (mPauseButton != null)
					    mPauseButton.requestFocus();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
			{
				if (uniqueDown)
				{
					try {mPlayer.play();} 
					catch (Exception e) {Log.exception(e);}
					updatePausePlay();
					show(mAutohideTimeout);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
			{
				if (uniqueDown)
				{
					try {mPlayer.pause();} 
					catch (Exception e) {Log.exception(e);}
					updatePausePlay();
					show(mAutohideTimeout);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
			{
				if (uniqueDown)
				{
					try {mPlayer.stop();} 
					catch (Exception e) {Log.exception(e);}
					updatePausePlay();
					show(mAutohideTimeout);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
			{
				// Volume keys are consumed without action
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
			{
				if (uniqueDown)
				{
					hide();
				}
			}
			else
			{
				// Any other key just brings the controls back and restarts the fade timer.
				show(mAutohideTimeout);
			}
		}
		return true;
	}
	/**
	 * Sets the enabled state of the transport buttons and progress bar only, then disables again
	 * whatever the capability flags forbid.
	 */
	public void setEnabled(boolean enabled)
	{

		if (mPauseButton != null)
		    mPauseButton.setEnabled(enabled);
		if (mFfwdButton != null)
		    mFfwdButton.setEnabled(enabled);
		if (mRewButton != null)
		    mRewButton.setEnabled(enabled);
		if (mNextButton != null)
		    mNextButton.setEnabled(enabled);
		if (mPrevButton != null)
		    mPrevButton.setEnabled(enabled);

		if (mProgress != null)
		    mProgress.setEnabled(enabled);
		disableUnsupportedButtons();
	}
	private void disableUnsupportedButtons()
	{
		if (mPlayer != null)
		{
			try
			{
				// IncompatibleClassChangeError is caught and ignored, leaving the buttons as they
				// were.
				if (mPauseButton != null && !canPause)
				{
				    mPauseButton.setEnabled(false);
				}
				if (mRewButton != null && !canSeekBackward)
				{
				    mRewButton.setEnabled(false);
				}
				if (mFfwdButton != null && !canSeekForward)
				{
				    mFfwdButton.setEnabled(false);
				}
			}
			catch (IncompatibleClassChangeError ex)
			{
			}
		}
	}

    /**
     * Needs initializeReferences first for the skin manager. Subscribing to DECOMPRESSION and PA
     * happens only if the system service has already arrived; unInitialize unsubscribes the same
     * two events.
     */
    public View createCustomWidgetsView()
    {
		mRoot = mSkinManager.getplayerSkin(mContext, mAvod, this, mWebview);
		Log.v(TAG, "createCustomWidgetsView called: " +mRoot);
		addAnchorView();
		if (mSystemV1 != null) {
  			ArrayList<SystemV1Events> sysEventsList = new ArrayList<SystemV1Events>();
			sysEventsList.add(SystemV1Events.DECOMPRESSION);
			sysEventsList.add(SystemV1Events.PA);
			mSystemV1.subscribe(sysEventsList);
		}
		return mRoot;
	}

	/**
	 * Posted to the main thread. The root is detached from any previous parent first, because
	 * addView throws IllegalStateException for a view that already has one; it then fills this
	 * view with bottom gravity.
	 */
	private void addAnchorView()
	{
		mUpdateWidgetHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				frameParams.gravity = Gravity.BOTTOM;
				if (mRoot != null)
				{
					if (mRoot.getParent() != null) {
						Log.v(TAG, "addAnchorView called. Removing mRoot from parent: ");
						((ViewGroup)(mRoot.getParent())).removeView(mRoot);
					}
					if (mAnchor != null) {
						Log.v(TAG, "addAnchorView called. Adding mRoot to parent: ");
						mAnchor.addView(mRoot, frameParams);
					}
					// Uses the same timeout choice as updateRoot once the root is attached.
					if (mAutohideTimeout > 0 || mOverlayTimeout > 0)
						show(mAutohideTimeout);
					else
						show(0);
				}
				else
				{
					Log.d(TAG, "addAnchorView called. mRoot is null");
				}
			}
		});
	}

	/**
	 * Replaces the skin root and reattaches it through the same path as createCustomWidgetsView.
	 */
	protected void addConfigureGuiWidget(View skinView) {
	    Log.v(TAG, "addConfigureGuiWidget called. Adding new mRoot to parent: ");
		mRoot = skinView;
		addAnchorView();
	}

	/**
	 * Always returns 0. Nothing changes without a player, during a drag, or while the controls are
	 * hidden.
	 */
	private long setProgress(int time)
	{
		if (mPlayer == null || mDragging || !mShowing)
			return 0;
		
		long position = 0;

		// The duration is fetched lazily, and the bar maximum is set only when that duration is
		// nonzero.
		if (mDuration <= 0)
		{
			mDuration = mPlayer.getDuration();
			if (mProgress != null)
			    if (mDuration != 0)
			       mProgress.setMax((int)mDuration);
		}


		if (mProgress != null && mDuration > 0)
		{
			// While seeking, the bar keeps its own position so incoming times do not move it; a
			// negative time leaves position at 0.
			if (!mIsSeeking)
			{
			    if (time >= 0)
			    	position = time;
			}
			else
				position = mProgress.getProgress();		
			Log.d(TAG, "Progress : " +position +" getMaxProgress: " +mProgress.getMax() +" isSeeking: " +mIsSeeking +" mRoot " +mRoot);
			mProgress.setProgress((int)position);
		
		}

		if (mEndTime != null) {
			mEndTime.setText(stringForTime((int)mDuration));
		}

		if (mCurrentTime != null){
			mCurrentTime.setText(stringForTime((int)position));
		}
			
		// Remaining is duration minus position, both in milliseconds: duration 600000 and position
		// 150000 show "07:30".
		if (mRemainingTime != null) {
			mRemainingTime.setText(stringForTime((int)(mDuration-position)));
		}
		else {
			mRemainingTime.setText(stringForTime(0));
		}
		
		
		return 0;
	}
	/**
	 * The argument is in milliseconds: 3725000 gives "1:02:05" and 125000 gives "02:05". The hour
	 * field appears only from an hour up.
	 */
	private String stringForTime(int timeMs)
	{
		// Integer division drops partial seconds, so 125999 ms shows as "02:05".
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Each helper posts its own runnable, so the five changes reach the main thread in this order.
	 */
	private void updateControls()
	{
		updatePausePlay();
		updateStop();
		updateFullScreen();
		updateSeekBar();
		updatePrevNext();
	}

	private void updateStop()
	{
		if (mRoot != null && mStopButton != null && mPlayer != null)
		{
			mUpdateWidgetHandler.post(new Runnable()
	        {
	            @Override
	            public void run() 
	            {
	            	mStopButton.setEnabled(true);
	            }
			});
	    }
    }
	
	/**
	 * Only makes the progress bar visible and redraws it; the position itself comes from
	 * setProgress.
	 */
	private void updateSeekBar()
    {
		Log.v(TAG, "updateSeekBar: IsSeeking : "+ mIsSeeking +" mRoot: " +mRoot);
		if (mRoot != null)
		{
			mUpdateWidgetHandler.post(new Runnable()
	        {
	            @Override
	            public void run() 
	            {
            		mProgress.setVisibility(View.VISIBLE);
            		mProgress.invalidate();
	            }
			});
	    }
    }
	
	private void doPauseResume()
	{
		if (mPlayer != null)
		{
			// The action follows the player's current paused state, not the button pressed.
			if (!mPlayer.paused())
			{		
				try {mPlayer.pause();} 
				catch (Exception e) {Log.exception(e);}
			}
			else
			{
				try {mPlayer.play();} 
				catch (Exception e) {Log.exception(e);}
			}
		}
	}

	private void doStop()
	{
		if (mPlayer != null)
		{
			try {mPlayer.stop();} 
			catch (Exception e) {Log.exception(e);}
		}
	}
	
	/**
	 * Builds parallel arrays of labels and codes in map order; the checked row is the entry whose
	 * key equals the current code, a null key matching a null code, and -1 checks none. An empty
	 * map disables the button with no dialog; a null map does nothing.
	 */
	private void showSubtitle() {
		AlertDialog.Builder subtitleDialog = new AlertDialog.Builder(ShellAppV1.getParentActivity());
		subtitleDialog.setTitle("Subtitle");
		
		 Map<String, String> subtitle = mAvod.getSubtitleList(mPlayerId);
		 
		 if (subtitle != null) {
			 if (subtitle.size() > 0) {
				 mSubtitle.setEnabled(true);
				 int textCount = subtitle.size();
				 Log.v(TAG, "size " +textCount);
				 final String textArray[] = new String[textCount];
				 final String textNameArray[] = new String[textCount];
				 int checkedItem = -1;
				 int i = 0;
				 
				 String currentSubtitleCode = null;
				 if (mPlayer != null)
					currentSubtitleCode = mPlayer.getSubtitle();
			
				 for (Map.Entry<String, String> entry : subtitle.entrySet()) {
				     
				     if (currentSubtitleCode == null && entry.getKey() == null) {
				    	 checkedItem = i;
				     }
				     else if (currentSubtitleCode != null && currentSubtitleCode.equals(entry.getKey())) {
				    	 checkedItem = i;
				     }
				     
				     textArray[i] = entry.getValue();
				     textNameArray[i] = entry.getKey();
				     i++;
				 }
				 subtitleDialog.setSingleChoiceItems(textArray, checkedItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mPlayer != null) {
							Log.v(TAG, "Selected Multi-Text " +textArray[which]);
							// The code at the same index as the chosen label is passed to the
							// player.
							mPlayer.setSubtitle(textNameArray[which]);
						}
						dialog.dismiss();
					}
				    });

				 subtitleDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					 }
				 });

				 subtitleDialog.show();
			 }
			 else {
				 mSubtitle.setEnabled(false);
			 }
		 } 
	}
	
	/**
	 * Same dialog as subtitles, but the checked row starts at 0, so the first track is checked
	 * when no key matches; a null or empty current code sets -1 on every pass, checking none.
	 */
	private void showSoundTrack() {
		AlertDialog.Builder soundtrackDialog = new AlertDialog.Builder(ShellAppV1.getParentActivity());
		soundtrackDialog.setTitle("Audio");
		
		 Map<String, String> soundtrack = mAvod.getSoundtrackList(mPlayerId);
		

		 if (soundtrack != null) {
			 if (soundtrack.size() > 0) {
				 mSoundTrack.setEnabled(true);
				 int textCount = soundtrack.size();
				 Log.v(TAG, "size " +textCount);
				 final String textArray[] = new String[textCount];
				 final String textNameArray[] = new String[textCount];
				 int checkedItem = 0;
				 int i = 0;
				 
				 String currentSoundtrackCode = null;
				 if (mPlayer != null)
					currentSoundtrackCode = mPlayer.getSoundTrack();
				 
				 for (Map.Entry<String, String> entry : soundtrack.entrySet()) {
				     Log.v(TAG, "Key = " + entry.getKey() + ", Value = " + entry.getValue());
				     
				     if (currentSoundtrackCode == null || currentSoundtrackCode.isEmpty()) {
				    	 checkedItem = -1;
				     }
				     else if (currentSoundtrackCode.equals(entry.getKey())) {
				    	 checkedItem = i;
				     }
				     
				     textArray[i] = entry.getValue();
				     textNameArray[i] = entry.getKey();
				     i++;
				 }
				 soundtrackDialog.setSingleChoiceItems(textArray, checkedItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mPlayer != null) {
							Log.v(TAG, "Selected Multi-Sound " +textArray[which]);
							mPlayer.setSoundTrack(textNameArray[which]);
						}
						dialog.dismiss();
					}
				    });

				 soundtrackDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					 }
				 });

				 soundtrackDialog.show();
			 }
			 else {
				 mSoundTrack.setEnabled(false);
			 }
		 } 
	}
	public void setAutohideDelay(int fadetime)
	{
		isFadeEnabled = true;
		// Seconds become milliseconds: 4 gives 4000.
		mAutohideTimeout = fadetime*1000;
	}
	
	public void setOverlayTimeout(int fadetime)
	{
		isFadeEnabled = true;
		mOverlayTimeout = fadetime*1000;
	}
	/**
	 * Full teardown: receivers, queued messages, the message handler, the volume observer and the
	 * system subscription go, and mRoot is cleared so later show and update calls do nothing until
	 * the view is set up again.
	 */
	protected void unInitialize()
	{
		Log.d(TAG, "Unregistering Listener in Custom widgets: " +this);
		if (mLocalBroadcastReceiver != null) {
			try {
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver((mLocalBroadcastReceiver));
				mReceiversRegistered = false;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mLocalBroadcastReceiver = null;
		
		if (mHandler != null) {
			// Removing all callbacks and messages ends both the fade-out timer and the refresh
			// loop before the handler reference is dropped.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (volumeContentObserver != null) {
			mContentResolver.unregisterContentObserver(volumeContentObserver);
			volumeContentObserver = null;
		}
		mReceiversRegistered = false;
		mIsInitialized = false;
		if (mSystemV1 != null) {
  			ArrayList<SystemV1Events> sysEventsList = new ArrayList<SystemV1Events>();
			sysEventsList.add(SystemV1Events.DECOMPRESSION);
			sysEventsList.add(SystemV1Events.PA);
			Log.v(TAG, "Unsubscribing the events");
			mSystemV1.unSubscribe(sysEventsList);
		}
		mSystemV1 = null;
		mRoot = null;
	}
	
	/**
	 * Events are told apart by their name extra, and only those whose instance id matches
	 * mPlayerId, ignoring case, are handled.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
			String eventName = intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName());
			String intentID = intent.getStringExtra(InFlightIntentExtras.SERVICE_INSTANCE_ID.getKeyName());
			if (intentID.equalsIgnoreCase(mPlayerId))
			{
				Log.i(TAG, "Event recieved " +eventName +" PlayerId  : " +intentID +" Custom View: " +this);
				if (eventName.equals(MediaPlayerV1Events.PAUSE.toString()) || eventName.equals(MediaPlayerV1Events.PLAYING.toString())) {		
					updatePausePlay();
				}
				else if (eventName.equals(MediaPlayerV1Events.DURATION_CHANGE.toString())) {
					if (mPlayer != null) {
						mDuration = mPlayer.getDuration();
					}
					// A new duration resets the bar's maximum and also resyncs the volume bar from
					// the current volume.
					mProgress.setMax((int)mDuration);
					mVolumeBar.setProgress((int)(mAvod.getVolume("")*mAvod.getMaxVolume()));
				}
				else if (eventName.equals(MediaPlayerV1Events.TIME_UPDATE.toString())) {
					Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
					// The current time is read in milliseconds, defaulting to 0 when the extra is
					// absent.
					long time = data.getLong(InFlightIntentExtras.CURRENT_TIME.getKeyName(), 0);
					if(getVisibility() == View.VISIBLE)
						updatePausePlay();
					setProgress((int)time);
				}
				else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_CHANGE.toString())) {
					if (mPlayer != null) {
						if (mPlayer.playlistGetInfo() != null) {
							// Storing the new count and index before updatePrevNext lets it enable
							// the buttons for the new position.
							mPlayListCount = mPlayer.playlistGetInfo().size();
							mCurrentIndex = mPlayer.playlistGetCurrentItemIndex();		
							updatePrevNext();
							updatePausePlay();
							setProgress(0);
							// The bar is cleared to maximum 0 and waits for a DURATION_CHANGE to
							// set a new maximum.
							mProgress.setMax(0);
						}
					}
				}
				else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE.toString())) {
					if (mPlayer != null) {
						if (mPlayer.playlistGetInfo() != null) {
							mPlayListCount = mPlayer.playlistGetInfo().size();
							mCurrentIndex = mPlayer.playlistGetCurrentItemIndex();		
							updatePrevNext();
							setProgress(0);
							updatePausePlay();
						}
					}
				}
				else if (eventName.equals(MediaPlayerV1Events.SEEKING.toString())){
					mIsSeeking = true;
				}
				else if (eventName.equals(MediaPlayerV1Events.SEEKED.toString())){
					mIsSeeking = false;
				}
				else if (eventName.equals(MediaPlayerV1Events.CAN_PLAY.toString()))
				{
					mBufferingOverlayButton.setVisibility(View.GONE);
					isBuffering = false;
				}
				else if (eventName.equals(MediaPlayerV1Events.CAN_PLAY_THROUGH.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.FULL_SCREEN_CHANGE.toString()))
				{
					show(mShowTimeout);
				}
				else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE.toString()))
				{
					updatePrevNext();
				}
				else if (eventName.equals(MediaPlayerV1Events.STOP.toString()))
				{
					// When isHide is set, a stop hides the player instead of resetting the
					// controls.
					if (isHide)
					{
					  if (mPlayer != null)
					    mPlayer.hide();
					  isHide = false;
					}
					else
					{
				      updatePausePlay();
				      setProgress(0);
					}
				}
				else if (eventName.equals(MediaPlayerV1Events.STALLED.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_END.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.READY.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.ERROR.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.WARNING.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.LOAD_START.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.LOADED_DATA.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.LOADED_META_DATA.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.WAITING.toString()))
				{
					// The buffering image is changed directly here and the flag also set, so later
					// overlay refreshes agree with it.
					mBufferingOverlayButton.setVisibility(View.VISIBLE);
					isBuffering = true;
				}
				else if (eventName.equals(MediaPlayerV1Events.BUFFERING.toString()))
				{
					
				}
				else if (eventName.equals(MediaPlayerV1Events.VOLUME_CHANGE.toString()))
				{
					Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
					final int volumeLevel = data.getInt(InFlightIntentExtras.VOLUME_LEVEL.getKeyName(), 0);
					Log.i(TAG, "Event recieved " +eventName +", volume level: " +volumeLevel);
					mUpdateWidgetHandler.post(new Runnable()
					{
						@Override
						public void run() 
						{
							// The level from the event is used as a bar position, the same scale
							// as the volume bar's maximum.
							mVolumeBar.setProgress(volumeLevel);
						}
				 	});
				}
				else if (eventName.equals(MediaPlayerV1Events.PLAY.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.SEEK_RANGE_CHANGE.toString()))
				{
					Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
					long seekRange = data.getLong(InFlightIntentExtras.SEEK_RANGE_INFO.getKeyName(), 0);
					// A seek range of 0 enables the progress bar; -1 or any positive value
					// disables it.
					if (seekRange == 0) {
						mProgress.setEnabled(true);
					}
					else if (seekRange == -1) {
						mProgress.setEnabled(false);
					}
					else if (seekRange > 0) {
						mProgress.setEnabled(false);
					}
				}
				else if (eventName.equals(MediaPlayerV1Events.CAN_SEEK.toString()))
				{
					mProgress.setEnabled(true);
				}
				else if (eventName.equals(MediaPlayerV1Events.EMPTIED.toString()))
				{
				}
				else if (eventName.equals(MediaPlayerV1Events.SUBTITLE_CHANGE.toString()))
				{	
				}
				else if (eventName.equals(MediaPlayerV1Events.SOUNDTRACK_CHANGE.toString()))
				{	
				}
				else if (eventName.equals(SystemV1Events.getSystemV1EventName(SystemV1Events.PA)))
				{
					Bundle data = intent.getBundleExtra(InFlightIntentExtras.EVENT_DATA.getKeyName());
					Log.d(TAG ,"PA_STATE ");
					Log.d(TAG, "getState(): " +data.getInt(InFlightIntentExtras.STATE.getKeyName()));
					// PA state 1 keeps the controls up with no fade; any other state goes back to
					// the autohide timer.
					if (data.getInt(InFlightIntentExtras.STATE.getKeyName()) == 1) {
						
						Log.i(TAG, "Calling show() from PA");
						show(0);
					}
					else {
						show(mAutohideTimeout);
					}
				}
			}
	    }
	}
	
	/**
	 * Reacts only to ACTION_DOWN and returns true, so every touch on this view is consumed. With
	 * fading off it shows for good; otherwise each tap toggles between hide and show with the
	 * autohide timeout.
	 */
	OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                	Log.v(TAG, "onTouch: setControlWidgetsView called : " +mShowing);
                    if (!isFadeEnabled)
                    {
                    	show(0);
                    }
                    else if (mShowing)
                    {
                    	hide();
            			mShowing = false;
                    }
                    else {
                        if (!mShowing)
                        {
                        	show(mAutohideTimeout);
                        	mShowing = true;
                        }
                    }
                }
            return true;
        }
    };
    
	 /**
	  * Setting a player refreshes all controls at once; null just detaches it, and most methods
	  * then do nothing.
	  */
	 public void setMediaPlayer(MediaPlayerV1 mediaPlayerV1) {
		Log.v(TAG, "setMediaPlayer for customView " +mediaPlayerV1);
	    mPlayer = mediaPlayerV1;
	    if (mPlayer != null)
	    	updateControls();
	 }

	/**
	 * Posted to the main thread; moving the volume bar also triggers its change listener, which
	 * writes the level back while a player is set.
	 */
	protected void sendVolumeChangeEvent(final int currentVolume) {
		mUpdateWidgetHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.i(TAG, "Event recieved VOLUME_CHANGE, volume level: " +currentVolume);
				mAvod.sendVolumeChangeEvent(currentVolume);
				mVolumeBar.setProgress(currentVolume);
			}
		});
	}

	/**
	 * The argument only picks the mode through show(): zero or less keeps the controls up, and a
	 * positive value fades with the stored timeouts.
	 */
	public void setWidgetAutohideDelay(int fadeSteps) {
		isFadeEnabled = false; 
	    show(fadeSteps);
	}
	
    /**
     * The two message codes differ (FADE_OUT 1, SHOW_PROGRESS 2), so each kind can be removed
     * without touching the other.
     */
    private static final int	FADE_OUT			= 1;
	/**
	 * Static and holding only a weak reference, so queued messages do not keep the view alive;
	 * messages are dropped once the view is gone or has no player.
	 */
	private static class MessageHandler extends Handler 
	{
		private final WeakReference<CustomSkinView> mView;
		private final Handler mMainHandler; 

		MessageHandler(CustomSkinView view, Handler mainHandler) 
		{
			mView = new WeakReference<CustomSkinView>(view);
			mMainHandler = mainHandler;
		}
		@Override
		public void handleMessage(Message msg) {
			final CustomSkinView view = mView.get();
			if (view == null || view.mPlayer == null) 
				return;
			switch (msg.what) {
			case FADE_OUT:
				Log.d(TAG,"Inside HandleMessage() FADE_OUT:, view: " +view
					 +"Player: " +String.valueOf(view.mPlayer));
				view.hide();
				view.mShowing = false;
				break;
			case SHOW_PROGRESS:
				Log.d(TAG,"Inside HandleMessage() SHOW_PROGRESS:, view: " +view
					 +"Player: " +String.valueOf(view.mPlayer));
				// The refresh runs on the main handler and feeds the bar's own position back into
				// setProgress, which redraws the time labels.
				mMainHandler.post(new Runnable()
		        {
		            @Override
		            public void run()
		            {
		            	if (view.mProgress != null)
                        	view.setProgress(view.mProgress.getProgress());
		            }
				});
				
				// The loop reschedules itself every 1000 ms only while the controls show, no drag
				// is active and the player is playing.
				if (!view.mDragging && view.mShowing && !view.mPlayer.paused()) {
						msg = obtainMessage(SHOW_PROGRESS);
						sendMessageDelayed(msg, 1000);
				}
				break;
			}
		}
	}

	@Override
	public void InFlightInitServiceComplete(Object service, String serviceName) {
		// Only the system service name is stored; callbacks for other services are ignored.
		if (serviceName.equals(InFlightServices.SYSTEM_V1_SERVICE.getServiceName()))
		{
			mSystemV1=(SystemV1) service;	
		}
	}
}
