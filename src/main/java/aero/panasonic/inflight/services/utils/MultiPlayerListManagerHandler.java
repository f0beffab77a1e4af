/*
 * Handles messages that coordinate several media players so that one at a time is active, working
 * on the shared registry held in the owning thread's mMediaPlayerList. Register adds an entry and
 * marks its bandwidth allocated, unregister removes it, and the bandwidth message marks it
 * deallocated. Activation takes two steps: the deactivate-others message tells every other active
 * player to deactivate and remembers the requester, and a later activate message marks that
 * remembered player active and notifies it. If no other player was active, the requester is
 * activated at once. A player whose callback throws RemoteException is dropped from the registry.
 */
package aero.panasonic.inflight.services.utils;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

class MultiPlayerListManagerHandler extends Handler {

    private static final String LOGTAG = MultiPlayerListManagerHandler.class.getName();
    private MultiPlayerListManagerThread mMultiPlayerThread = null;
    /**
     * Same list object as the registry's, so removing through its iterator removes the entry from
     * the manager itself.
     */
    private ArrayList<MediaPlayerListenerDetails> mMediaPlayerDetails;

    /**
     * The refId saved by the deactivate-others message and read by the later activate message,
     * which does not read msg.arg1.
     */
    private int mPlayerToActivateRefId;

    protected final static int MSG_MEDIAPLAYER_THREAD_BASE = 4000;
    /**
     * Codes 4001 to 4005; arg1 carries the player's refId in the register, deactivate-others,
     * unregister and bandwidth messages.
     */
    protected final static int MSG_REGISTER_MEDIAPLAYER_CLIENT = MSG_MEDIAPLAYER_THREAD_BASE + 1;
    protected final static int MSG_DEACTIVATE_OTHER_MEDIAPLAYER_CLIENT = MSG_MEDIAPLAYER_THREAD_BASE + 2;
    protected final static int MSG_UNREGISTER_MEDIAPLAYER_CLIENT = MSG_MEDIAPLAYER_THREAD_BASE + 3;
    protected final static int MSG_ACTIVATE_CURRENT_MEDIAPLAYER_CLIENT = MSG_MEDIAPLAYER_THREAD_BASE + 4;
    protected final static int MSG_UPDATE_MEDIAPLAYER_CLIENT_BW = MSG_MEDIAPLAYER_THREAD_BASE + 5;


    MultiPlayerListManagerHandler(MultiPlayerListManagerThread multiPlayerThread) {
        this.mMultiPlayerThread = multiPlayerThread;
    }

    @Override
    public void handleMessage(Message msg) {
        IMediaPlayerCallback callback;
        switch (msg.what) {

            // arg1 is the refId, arg2 the player type and obj the callback; the bandwidth update
            // right after this makes both new and existing entries allocated.
            case MSG_REGISTER_MEDIAPLAYER_CLIENT: {
                Log.v(LOGTAG, "Received MSG_REGISTER_MEDIAPLAYER_CLIENT");
                callback = (IMediaPlayerCallback) msg.obj;
                Log.v(LOGTAG, "Callback received is: " + callback);
                Log.v(LOGTAG, "Registering Mediacontroller: " + msg.arg1);
                mMultiPlayerThread.mMediaPlayerList.addMediaPlayer(msg.arg1, msg.arg2, callback);
                mMultiPlayerThread.mMediaPlayerList.updateBandWidthStatus(msg.arg1, MediaPlayerListenerDetails.BANDWIDTH_ALLOCATED);
            }
            break;

            case MSG_DEACTIVATE_OTHER_MEDIAPLAYER_CLIENT: {
                Log.d(LOGTAG, "Received MSG_DEACTIVATE_OTHER_MEDIAPLAYER_CLIENT");
                boolean otherPlayerExists = false;

                mMediaPlayerDetails = mMultiPlayerThread.mMediaPlayerList.getListenerDetails();

                if (mMediaPlayerDetails != null) {
                    Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();

                    while (it.hasNext()) {
                        MediaPlayerListenerDetails mediaplayer = it.next();
                        Log.v(LOGTAG, "mediaplayer.getRefId(): " + mediaplayer.getRefId());
                        Log.v(LOGTAG, "msg.arg1: " + msg.arg1);

                        Log.v(LOGTAG, "mediaplayer.getPlayerState(): " + mediaplayer.getPlayerState());

                        // Another player that is still active is marked deactivated and told to
                        // deactivate; one successful call is enough to defer the requester's
                        // activation.
                        if (mediaplayer.getRefId() != msg.arg1 && mediaplayer.getPlayerState() == MediaPlayerListenerDetails.PLAYER_ACTIVATED) {
                            Log.d(LOGTAG, "Send deactivate player ");

                            try {
                                mMultiPlayerThread.mMediaPlayerList.updatePlayerState(mediaplayer.getRefId(), MediaPlayerListenerDetails.PLAYER_DEACTIVATED);

                                Log.v(LOGTAG, "VIEWPORT: Deactivate sent to: " + mediaplayer.getCallback());
                                Log.d(LOGTAG, "VIEWPORT: Deactivate sent to: " + mediaplayer.getRefId());
                                Log.d(LOGTAG, "VIEWPORT: Deactivate sent to: " + mediaplayer.getPlayerType());
                                mediaplayer.getCallback().deactivatePlayer();
                                otherPlayerExists = true;
                            } catch (RemoteException e) {
                                Log.exception(e);
                                Log.v(LOGTAG, "Removing MediaPlayer " + mediaplayer.getRefId());
                                // A player that cannot be reached is dropped from the registry
                                // through the iterator.
                                it.remove();
                            }
                        } else {
                            // Runs for the requester and for inactive entries alike, so the
                            // requester is remembered whenever at least one entry reaches this
                            // branch; for example, with 9 active and 7 requesting, 9 is
                            // deactivated and 7 is saved.
                            mPlayerToActivateRefId = msg.arg1;
                        }
                    }
                }

                // No other player had to be told to deactivate, so the requester is activated here
                // without waiting for the activate message.
                if(otherPlayerExists == false) {
                    Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();
                    while (it.hasNext()) {
                        MediaPlayerListenerDetails mediaplayer = it.next();
                        Log.v(LOGTAG, "mediaplayer.getRefId(): " + mediaplayer.getRefId());
                        Log.v(LOGTAG, "msg.arg1: " + msg.arg1);
                        if (mediaplayer.getRefId() == msg.arg1) {
                            // activate player immediately as there are no other player exists.
                            Log.d(LOGTAG, "Send activate player done");

                            try {
                                mMultiPlayerThread.mMediaPlayerList.updatePlayerState(mediaplayer.getRefId(), MediaPlayerListenerDetails.PLAYER_ACTIVATED);

                                Log.v(LOGTAG, "VIEWPORT: activate sent to: " + mediaplayer.getCallback());
                                Log.d(LOGTAG, "VIEWPORT: activate sent to: " + mediaplayer.getRefId());
                                Log.d(LOGTAG, "VIEWPORT: activate sent to: " + mediaplayer.getPlayerType());
                                mediaplayer.getCallback().activatePlayerDone();
                            } catch (RemoteException e) {
                                Log.v(LOGTAG, "Removing MediaPlayer " + mediaplayer.getRefId());
                                it.remove();
                                Log.exception(e);
                            }
                        }
                    }
                }
            }
            break;

            case MSG_UNREGISTER_MEDIAPLAYER_CLIENT: {
                Log.v(LOGTAG, "Received MSG_UNREGISTER_MEDIAPLAYER_CLIENT: " + msg.arg1);
                mMultiPlayerThread.mMediaPlayerList.removeMediaPlayer(msg.arg1);
            }
            break;

            // Second step of activation: marks the remembered refId active and sends
            // activatePlayerDone; continuing the example above, 7 becomes activated.
            case MSG_ACTIVATE_CURRENT_MEDIAPLAYER_CLIENT: {
                Log.d(LOGTAG, "Received MSG_ACTIVATE_CURRENT_MEDIAPLAYER_CLIENT");
                mMediaPlayerDetails = mMultiPlayerThread.mMediaPlayerList.getListenerDetails();
                if (mMediaPlayerDetails != null) {
                    Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();

                    while (it.hasNext()) {
                        MediaPlayerListenerDetails mediaplayer = it.next();

                        // Compares with mPlayerToActivateRefId, not msg.arg1; if no refId was ever
                        // saved, the field holds its default of 0.
                        if (mediaplayer.getRefId() == mPlayerToActivateRefId) {

                            Log.v(LOGTAG, "Send activate player done");

                            try {
                                mMultiPlayerThread.mMediaPlayerList.updatePlayerState(mediaplayer.getRefId(), MediaPlayerListenerDetails.PLAYER_ACTIVATED);

                                Log.v(LOGTAG, "VIEWPORT: activate done sent to: " + mediaplayer.getCallback());
                                Log.d(LOGTAG, "VIEWPORT: activate done sent to: " + mediaplayer.getRefId());
                                Log.d(LOGTAG, "VIEWPORT: activate done sent to: " + mediaplayer.getPlayerType());
                                // check if callback is null
                                if(mediaplayer.getCallback() != null)
                                    mediaplayer.getCallback().activatePlayerDone();
                            } catch (RemoteException e) {
                                Log.exception(e);
                                Log.v(LOGTAG, "Removing MediaPlayer " + mediaplayer.getRefId());
                                it.remove();
                            }
                        }
                    }
                }
            }
            break;

            // Marks arg1's bandwidth deallocated so that getPlayerTypes stops listing it; its
            // player state is left as it is.
            case MSG_UPDATE_MEDIAPLAYER_CLIENT_BW: {
                Log.v(LOGTAG, "Received MSG_UPDATE_MEDIAPLAYER_CLIENT_BW for: " + msg.arg1);
                mMultiPlayerThread.mMediaPlayerList.updateBandWidthStatus(msg.arg1, MediaPlayerListenerDetails.BANDWIDTH_DEALLOCATED);
            }
            break;

            default: {
                // Unknown codes are only logged.
                Log.d(LOGTAG, "Received Unknown msg");
            }
        }
    }
}
