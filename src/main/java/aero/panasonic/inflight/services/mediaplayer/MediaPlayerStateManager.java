package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

/**
 * Player state of one media controller, and which API call each state allows.
 * <p>
 * Player states: 4001 created, 4002 initialized (service bound), 4003 loading, 4004 ready,
 * 4005 prepared, 4006 playing, 4007 buffering, 4008 completed, 4009 paused, 4010 stopped,
 * 4011 locked, 4015 stalled. Active states: 4016 activated, 4017 deactivated, 4018
 * deactivating, 4019 activating.
 * <p>
 * A lock (PA, decompression, network loss) makes the current state read 4011 until it is
 * unlocked. States set while locked are kept and become current on unlock, except the pause
 * the lock itself causes, so a player that was playing reads playing again and can resume.
 * <p>
 * API ids for ifValidAPICall: 0 initialize, 1 load, 2 play, 3 pause, 4 seek, 5 stop, 10
 * remove, 11 playlist play, 12 show.
 */
class MediaPlayerStateManager {

	private static final String TAG = MediaPlayerStateManager.class.getSimpleName();

	private int mCurrentState;
	private int mPreviousState;
	private int mActiveState;
	private boolean mIsLocked;
	/**
	 * While locked: the state the unlock returns to.
	 */
	private int mStateBeforeLock;

	MediaPlayerStateManager() {
		initialize();
	}

	/**
	 * Back to created (4001, also as previous state), deactivated and unlocked.
	 */
	synchronized void initialize() {
		mCurrentState = 4001;
		mPreviousState = 4001;
		mActiveState = 4017;
		mIsLocked = false;
		mStateBeforeLock = 4001;
	}

	/**
	 * Same as initialize: the player is back to created.
	 */
	synchronized void remove() {
		initialize();
	}

	synchronized int getMPCurrentState() {
		return mIsLocked ? 4011 : mCurrentState;
	}

	/**
	 * @return the state before the last change; a lock counts as a change to 4011
	 */
	synchronized int getMPPreviousState() {
		return mPreviousState;
	}

	synchronized void setMPCurrentState(int state) {
		if (mIsLocked) {
			// A pause while locked is the lock's own; the state to return to is kept.
			if (state != 4009) {
				mPreviousState = mStateBeforeLock;
				mStateBeforeLock = state;
			}
			Log.v(TAG, "Locked. State on unlock: " + mStateBeforeLock);
		} else {
			mPreviousState = mCurrentState;
			mCurrentState = state;
			Log.v(TAG, "State: " + mPreviousState + " -> " + mCurrentState);
		}
	}

	synchronized int getMPActiveState() {
		return mActiveState;
	}

	synchronized void setMPActiveState(int state) {
		mActiveState = state;
	}

	/**
	 * Activating or deactivated becomes activated; deactivating or activated becomes
	 * deactivated.
	 */
	synchronized void toggleMPActiveState() {
		if (mActiveState == 4019 || mActiveState == 4017) {
			mActiveState = 4016;
		} else if (mActiveState == 4018 || mActiveState == 4016) {
			mActiveState = 4017;
		}
		Log.v(TAG, "Active state: " + mActiveState);
	}

	/**
	 * A second lock while locked changes nothing.
	 */
	synchronized void setStateLocked() {
		if (!mIsLocked) {
			mStateBeforeLock = mCurrentState;
			mPreviousState = mCurrentState;
			mIsLocked = true;
			Log.v(TAG, "Locked at state " + mStateBeforeLock);
		}
	}

	synchronized void setStateUnlocked() {
		if (mIsLocked) {
			mIsLocked = false;
			mPreviousState = 4011;
			mCurrentState = mStateBeforeLock;
			Log.v(TAG, "Unlocked to state " + mCurrentState);
		}
	}

	/**
	 * Initialize only when created; load from initialized on; play, stop and playlist play once
	 * media is loaded; pause and seek while there is playback; remove always; show once
	 * initialized. A locked player allows only remove and show.
	 */
	synchronized boolean ifValidAPICall(int api) {
		int state = getMPCurrentState();
		boolean valid = false;
		switch (api) {
		case 0:
			valid = (state == 4001);
			break;
		case 1:
			valid = (state >= 4002 && state != 4011);
			break;
		case 2:
		case 5:
		case 11:
			valid = (state >= 4004 && state != 4011);
			break;
		case 3:
		case 4:
			valid = (state == 4005 || state == 4006 || state == 4007
					|| state == 4009 || state == 4015);
			break;
		case 10:
			valid = true;
			break;
		case 12:
			valid = (state >= 4002);
			break;
		default:
			break;
		}
		if (!valid) {
			Log.d(TAG, "API " + api + " not allowed in state " + state);
		}
		return valid;
	}
}
