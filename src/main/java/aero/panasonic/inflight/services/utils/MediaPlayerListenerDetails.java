/*
 * Holds the per-player record kept by the media player list: a refId, the callback used to reach
 * the player, a player type, an activation state and a bandwidth status, each with a plain setter
 * or getter.
 */
package aero.panasonic.inflight.services.utils;

class MediaPlayerListenerDetails {

    // activate player value
    protected static final int PLAYER_ACTIVATED = 1;
    /**
     * Player states compared by the list manager and the handler; only PLAYER_ACTIVATED entries
     * are returned as active.
     */
    protected static final int PLAYER_DEACTIVATED = 0;

    // bandwidth allocation status
    protected static final int BANDWIDTH_ALLOCATED = 1;
    /**
     * Bandwidth states; getPlayerTypes reports only BANDWIDTH_ALLOCATED entries.
     */
    protected static final int BANDWIDTH_DEALLOCATED = 0;

    private int mRefId;
    private IMediaPlayerCallback mCallback;

    private int mPlayerType;
    private int mPlayerState;

    private int mBandwidthStatus;


    /**
     * A new record starts deactivated with its bandwidth deallocated; the handler's register step
     * then marks it allocated.
     */
    protected MediaPlayerListenerDetails(int refId, IMediaPlayerCallback callback, int playerType) {
        this.mRefId = refId;
        this.mCallback = callback;
        this.mPlayerType = playerType;
        this.mPlayerState = PLAYER_DEACTIVATED;

        this.mBandwidthStatus = BANDWIDTH_DEALLOCATED;
    }

    protected void addCallback(IMediaPlayerCallback callback) {
        this.mCallback = callback;
    }

    protected void addPlayerType(int playerType) {
        this.mPlayerType = playerType;
    }

    protected void updatePlayerState(int playerState) {
        this.mPlayerState = playerState;
    }

    protected int getRefId() {
        return this.mRefId;
    }

    protected int getPlayerState() {
        return this.mPlayerState;
    }

    protected int getPlayerType() {
        return this.mPlayerType;
    }

    protected void setBandwidthStatus(int status) {
        this.mBandwidthStatus = status;
    }

    protected int getBandwidthStatus() {
        return this.mBandwidthStatus;
    }

    protected IMediaPlayerCallback getCallback() {
        return this.mCallback;
    }
}
