/*
 * Keeps an in-memory registry of media players keyed by an integer refId, each entry holding its
 * callback, player type, player state and bandwidth status. Every method is synchronized on the
 * manager, and each lookup walks the list in insertion order comparing refIds. Entries are added
 * or refreshed by addMediaPlayer, changed in place by the update methods and dropped by
 * removeMediaPlayer. The read methods build new lists, either of entries with an activated player
 * or of the type names of entries that hold bandwidth.
 */
package aero.panasonic.inflight.services.utils;

import java.util.ArrayList;
import java.util.Iterator;

class MediaPlayerListManager {

    // Object Identifier for logging
    private static final String LOGTAG = MediaPlayerListManager.class.getName();

    /**
     * Shared list of entries; getListenerDetails hands out this same list, so changes made through
     * that reference change the registry.
     */
    private ArrayList<MediaPlayerListenerDetails> mMediaPlayerDetails;

    protected MediaPlayerListManager() {
        mMediaPlayerDetails = new ArrayList<MediaPlayerListenerDetails>();
    }


    /**
     * Adds an entry for refId, or, if one already exists, only marks its bandwidth allocated.
     */
    protected synchronized void addMediaPlayer(int refId, int mediaPlayerType, IMediaPlayerCallback callback) {
        MediaPlayerListenerDetails mediaControllerDetails;

        boolean isAddedEntry = false;
        if (mMediaPlayerDetails != null) {
            android.util.Log.v(LOGTAG, "Listener details size: " + mMediaPlayerDetails.size());

            Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();

            while (it.hasNext()) {
                MediaPlayerListenerDetails mediaplayer = it.next();
                if (mediaplayer == null) {
                    android.util.Log.v(LOGTAG, "Create new entry");
                    mediaControllerDetails = new MediaPlayerListenerDetails(refId, callback, mediaPlayerType);
                    if (mMediaPlayerDetails != null) {
                        mMediaPlayerDetails.add(mediaControllerDetails);
                    }
                    isAddedEntry = true;
                } else if (mediaplayer.getRefId() == refId) {
                    android.util.Log.v(LOGTAG, "MediaPlayer Already exists");
                    mediaplayer.setBandwidthStatus(MediaPlayerListenerDetails.BANDWIDTH_ALLOCATED);
                    isAddedEntry = true;
                    break;
                }
            }

            // No match was found, so a new entry goes at the end of the list, starting deactivated
            // and with bandwidth deallocated, as the constructor sets them.
            if (!isAddedEntry) {
                android.util.Log.v(LOGTAG, "Create new entry 1");
                mediaControllerDetails = new MediaPlayerListenerDetails(refId, callback, mediaPlayerType);
                if (mMediaPlayerDetails != null) {
                    mMediaPlayerDetails.add(mediaControllerDetails);
                }
            }

            android.util.Log.v(LOGTAG, "Listener details size: " + mMediaPlayerDetails.size());
        }
    }


    /**
     * Sets the type on every entry with this refId, since the loop does not stop at the first
     * match.
     */
    protected synchronized void addMediaPlayerType(int refId, int playerType) {
        if (mMediaPlayerDetails != null) {
            Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();

            while (it.hasNext()) {
                MediaPlayerListenerDetails mediaplayer = it.next();
                if (mediaplayer.getRefId() == refId) {
                    mediaplayer.addPlayerType(playerType);
                }
            }
        }

    }

    /**
     * Records the position of the first match and removes it after the loop, so the list is not
     * changed while the iterator walks it; an unknown refId leaves the list as it is.
     */
    protected synchronized void removeMediaPlayer(int refId) {
        int index = 0;
        int indexPosToRemove = -1;
        if (mMediaPlayerDetails != null) {
            Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();

            while (it.hasNext()) {
                MediaPlayerListenerDetails mediaplayer = it.next();
                if (mediaplayer.getRefId() == refId) {
                    android.util.Log.v(LOGTAG, "Remove mediaPlayer details");
                    indexPosToRemove = index;
                    break;
                }
                index++;
            }

            if (indexPosToRemove >= 0) {
                // indexPosToRemove is an int, so this calls remove by position rather than remove
                // by object.
                mMediaPlayerDetails.remove(indexPosToRemove);
            }
        }
    }

    /**
     * Updates every entry with this refId; an unknown refId changes nothing.
     */
    protected synchronized void updatePlayerState(int refId, int playerState) {
        if (mMediaPlayerDetails != null) {
            Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();

            while (it.hasNext()) {
                MediaPlayerListenerDetails mediaplayer = it.next();
                if (mediaplayer.getRefId() == refId) {
                    android.util.Log.v(LOGTAG, "Updating player state from: " + mediaplayer.getPlayerState() + "to: " + playerState);
                    mediaplayer.updatePlayerState(playerState);
                }
            }
        }
    }

    /**
     * Same matching as updatePlayerState, but for the bandwidth status, for example
     * BANDWIDTH_ALLOCATED after registration or BANDWIDTH_DEALLOCATED when the handler releases a
     * player.
     */
    protected synchronized void updateBandWidthStatus(int refId, int bwStatus) {
        if (mMediaPlayerDetails != null) {
            Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();

            while (it.hasNext()) {
                MediaPlayerListenerDetails mediaplayer = it.next();
                if (mediaplayer.getRefId() == refId) {
                    android.util.Log.v(LOGTAG, "Updating bandwidth state from: " + mediaplayer.getBandwidthStatus() + "to: " + bwStatus);

                    mediaplayer.setBandwidthStatus(bwStatus);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; callers that iterate it do so after this method's lock
     * has been released.
     */
    protected synchronized ArrayList<MediaPlayerListenerDetails> getListenerDetails() {
        return mMediaPlayerDetails;
    }

    /**
     * Lists type names of entries with bandwidth allocated. Entries with other RefIds always
     * count; the caller's own entry counts only when includeOwnEntry is true. Types 1 to 4 map to
     * aod, vod, tv and radio, and any other type is skipped. With entries (7, type 2) and (9,
     * type 3), both allocated, refId 7 gives ["tv"] with includeOwnEntry false and ["vod", "tv"]
     * with includeOwnEntry true.
     */
    protected synchronized ArrayList<String> getPlayerTypes(int refId, boolean includeOwnEntry) {
        // A fresh list is built on each call, so an empty registry, or one with no allocated
        // entries, yields an empty list rather than null.
        ArrayList<String> result = new ArrayList<String>();

        if (mMediaPlayerDetails != null) {
            Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();

            while (it.hasNext()) {
                MediaPlayerListenerDetails mediaplayer = it.next();
                // Null entries are skipped here.
                if (mediaplayer != null) {
                    android.util.Log.v(LOGTAG, "mediaplayer.getRefId(): " + mediaplayer.getRefId());
                    android.util.Log.v(LOGTAG, "refId: " + refId);

                    android.util.Log.v(LOGTAG, "WGC: mediaplayer.getBandwidthStatus() " + mediaplayer.getBandwidthStatus());

                    if (mediaplayer.getRefId() != refId) {
                        if (mediaplayer.getBandwidthStatus() == MediaPlayerListenerDetails.BANDWIDTH_ALLOCATED) {
                            android.util.Log.v(LOGTAG, "Added: " + mediaplayer.getPlayerType());

                            if (mediaplayer.getPlayerType() == 1) {
                                result.add("aod");
                            } else if (mediaplayer.getPlayerType() == 2) {
                                result.add("vod");
                            } else if (mediaplayer.getPlayerType() == 3) {
                                result.add("tv");
                            } else if (mediaplayer.getPlayerType() == 4) {
                                result.add("radio");
                            }
                        }
                    } else if (mediaplayer.getRefId() == refId && includeOwnEntry == true) {
                        if (mediaplayer.getBandwidthStatus() == MediaPlayerListenerDetails.BANDWIDTH_ALLOCATED) {
                            android.util.Log.v(LOGTAG, "Added: " + mediaplayer.getPlayerType());

                            if (mediaplayer.getPlayerType() == 1) {
                                result.add("aod");
                            } else if (mediaplayer.getPlayerType() == 2) {
                                result.add("vod");
                            } else if (mediaplayer.getPlayerType() == 3) {
                                result.add("tv");
                            } else if (mediaplayer.getPlayerType() == 4) {
                                result.add("radio");
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    protected synchronized ArrayList<MediaPlayerListenerDetails> getActivePlayerDetails() {
        // The result is a new list, but its entries are the same objects the registry holds, so
        // changing them changes the registry.
        ArrayList<MediaPlayerListenerDetails> result = new ArrayList<MediaPlayerListenerDetails>();

        if (mMediaPlayerDetails != null) {
            Iterator<MediaPlayerListenerDetails> it = mMediaPlayerDetails.iterator();

            while (it.hasNext()) {
                MediaPlayerListenerDetails mediaplayer = it.next();
                // Only PLAYER_ACTIVATED entries count; for example, of entries in states 1, 0 and
                // 1, the first and third are returned.
                if (mediaplayer.getPlayerState() == MediaPlayerListenerDetails.PLAYER_ACTIVATED) {
                    result.add(mediaplayer);
                }
            }
        }
        return result;
    }
}
