package aero.panasonic.inflight.services.mediaplayer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

/**
 * Services Player Playlist Manager for Video/Audio.
 *
 * All of the following operations are performed by this class:<br>
 * <ul>
 * <li>Perform operations on playlist items</li>
 * <li>Shuffle, Repeat all, Repeat one and Normal modes of playback</li>
 * <li>Add media items to the playlist</li>
 * <li>Update sound track, subtitle language from set of available codes</li>
 * <li>Event listeners to notify addition or removal of medias from playlist</li>
 * </ul>
 * 
 */

class PlayListManager {

    private static final String TAG = PlayListManager.class.getSimpleName();
    
    /**
     * index of the first item in the playlist.
     */
    protected static int FIRST_ITEM_INDEX = 0;
    
    /**
     * denotes no media is being played.
     */
    private static int NONE_PLAYING = -1;
    /**
     * holds the index of the playing item in playlist.
     */
    private int mCurrentItemIndex;
    /**
     * to hold the repeat mode of playlist.
     */
    private int mRepeatMode;
    /**
     * to hold the shuffle state of the playlist.
     */
    private boolean mShuffleMode;
    /**
     * to be used in shuffling of media items.
     */
    private Vector<Integer> mShuffledMediaListIndices;
    /**
     * to hold the index of the new item to be added in the playlist.
     */
    private int mIndexPositionToAddMedia;
    /**
     * to hold the media URI of the latest item added to the playlist.
     */
    private String mLatestMediaURIAdded;
    /**
     * to hold the position of the current item in the shuffled list.
     */
    private int mShuffleCurrentIndex = NONE_PLAYING;
    /**
     * to hold the event listeners on the playlist.
     */
    private ArrayList<IPlayListEventListener> mPlayListEventListeners = new ArrayList<IPlayListEventListener>();
    /**
     * to hold the media items in the playlist.
     */
    private Vector<MediaItem> mMediaListInfo = new Vector<MediaItem>();
    
    protected PlayListManager() {
    }
    
    /**
     * initialize the playlist.
     * 
     */
    protected void initialize() {
        Log.v(TAG,"initialize");
        // Nothing counts as playing until items are added.
        mCurrentItemIndex=NONE_PLAYING;
        mRepeatMode=0;
        mShuffleMode=false;
        mIndexPositionToAddMedia=FIRST_ITEM_INDEX;
    }
    
    /**
     * removes the playlist.
     *
     */
    protected void remove() {
        
        mLatestMediaURIAdded = null;
        // Listeners are dropped before the items are released, so none of them hears about this
        // teardown.
        mPlayListEventListeners.clear();
        for (MediaItem mediaItem : mMediaListInfo) {
            // Each item is released before the list is emptied.
            mediaItem.removeMediaItem();
        }
        
        mMediaListInfo.clear();
        if (mShuffledMediaListIndices != null) {
            mShuffledMediaListIndices.clear();
            mShuffledMediaListIndices = null;
        }
        
    }
    
    /**
     * returns the index of current playing item.
     *
     * @return current item index
     */
    protected int playlistGetCurrentItemIndex()
    {
        Log.v(TAG,"Returning mCurrentItemIndex: " + mCurrentItemIndex);
        return mCurrentItemIndex;
    }
    
    protected MediaItem playlistGetInfo(int i)
    {
        Log.v(TAG,"Index for which to get mediaURI: " + i);
        MediaItem item = null;
        // Returns null for an out-of-range index or an empty slot.
        if (isValidIndex(i))
        {
            MediaItem  mediaItem = mMediaListInfo.get(i);
            if (mediaItem != null)
            {
                item = mediaItem;
                Log.v(TAG,"Returning Media Item for uri " + item.getMediaUri());                
            }
        }
        return item;
    }
    
    protected ArrayList<String> playlistGetInfo(String key)
    {
        ArrayList<String> resultArrayList = new ArrayList<String>();
        
        Log.v(TAG,"Key is: " + key );
        // An unknown key yields an empty list. A null key throws NullPointerException.
        if (key.equals("mediaURL"))
        {
            for (MediaItem mediaItem : mMediaListInfo)
            {
                if (mediaItem != null)
                {
                    resultArrayList.add(mediaItem.getSimpleMediaUrl());
                }
            }
        }
        else if (key.equals("mediaURI"))
        {
            for (MediaItem mediaItem : mMediaListInfo)
            {
                if (mediaItem != null)
                {
                    resultArrayList.add(mediaItem.getMediaUri());
                }
            }
        }
        else if (key.equals("mediaParentURI"))
        {
            for (MediaItem mediaItem : mMediaListInfo)
            {
                if (mediaItem != null)
                {
                    resultArrayList.add(mediaItem.getParentMediaUri());
                }
            }
        }       
        Log.v(TAG,"ArrayList is:");
        for (String value : resultArrayList)
        {
            Log.v(TAG,"value  is:" + value);
        }
        return resultArrayList;
    }
    
    protected int isMediaURIExists(String mediaURI)
    {
        int result = -1;
        int i = 0;
      Log.v(TAG,"mediaURI is:" + mediaURI);
      // Returns the last matching position, or -1 when there is none. The position counts only
      // non-null items.
      for (MediaItem mediaItem : mMediaListInfo) {
          if (mediaItem != null) {
              if (mediaItem.getMediaUri().equals(mediaURI)) {
                  result = i;
              }
              i++;
          }
      }
      Log.v(TAG,"Exists is:" + result);
      return result;
    }
    
    protected int playlistGetRepeatMode()
    {
        return mRepeatMode;
    }
    
    protected boolean playlistGetShuffleMode()
    {
        return mShuffleMode;
    }
    
    protected boolean playlistSetCurrentItemIndex(int i)
    {
        boolean result = false;
        
        // Repeat mode 1 keeps the current index whatever i is, notifies no listener and reports
        // success.
        if(mRepeatMode==1)
        {
            mCurrentItemIndex = mCurrentItemIndex;
            result = true;
        }
        else
        {
            if (isValidIndex(i))
            {
                Log.v(TAG,"Setting current item index from: " + mCurrentItemIndex + " to: " + i);
                mCurrentItemIndex = i;
                
                result = true;
                if (mPlayListEventListeners != null)
                {
                    for (IPlayListEventListener iPlayListEventListener : mPlayListEventListeners)
                    {
                        if (iPlayListEventListener != null)
                        {
                            iPlayListEventListener.onPlayListIndexChange();
                        }
                    }
                }
            }
            else
            {
                // An out-of-range index is accepted only in repeat mode 2. In other modes the
                // method returns false and the index is unchanged.
                if (mRepeatMode==2)
                {
                    if (!mShuffleMode)
                    {
                        Log.v(TAG,"currentIndex: " + i);
                        if (i<0)
                        {
                            Log.v(TAG,"currentIndex: " + i);
                            // Wraps below the start to the last item and past the end to 0. With 5
                            // items, i = -1 gives 4 and i = 5 gives 0. The size counts only
                            // non-null items.
                            mCurrentItemIndex = playlistGetInfo("mediaURL").size() - 1;
                            Log.v(TAG,"mCurrentItemIndex: " + mCurrentItemIndex);
                        }
                        else if( i>= playlistGetInfo("mediaURL").size())
                        {
                            Log.v(TAG,"currentIndex: " + i);
                            mCurrentItemIndex = 0;
                            Log.v(TAG,"mCurrentItemIndex: " + mCurrentItemIndex);
                        }
                    }
                    else
                    {
                        if (i<0)
                        {
                            Log.v(TAG,"currentIndex: " + i);
                            // In shuffle mode a negative index wraps to the last shuffled item
                            // index. An index past the end wraps to the first shuffled item
                            // index.
                            mCurrentItemIndex = mShuffledMediaListIndices.get(mShuffledMediaListIndices.size() - 1);
                            Log.v(TAG,"mCurrentItemIndex: " + mCurrentItemIndex);
                        }
                        else if( i>= mMediaListInfo.size())
                        {
                            Log.v(TAG,"currentIndex: " + i);
                            mCurrentItemIndex =        mShuffledMediaListIndices.get(0);
                            Log.v(TAG,"mCurrentItemIndex: " + mCurrentItemIndex);
                        }
                    }
                    result = true;
                    
                    for (IPlayListEventListener iPlayListEventListener : mPlayListEventListeners)
                      {
                          if (iPlayListEventListener != null)
                          {
                              iPlayListEventListener.onPlayListIndexChange();
                          }
                      }
                }
            }
        }
        
        return result;
    }
    
    protected void playlistSetInfo(ArrayList<MediaItem> mediaInfoList) {
        Log.v(TAG,
                "PlaylistMgr playlistSetInfo: " + mMediaListInfo.size() + " mCurrentItemIndex: " + mCurrentItemIndex
                        + " mIndexPositionToAddMedia: " + mIndexPositionToAddMedia);
        
        // The first insert into an empty list makes item 0 current and restarts insertion at the
        // front, overriding any position set earlier.
        if (mMediaListInfo.size() == 0) {
            // Initialize the current index to the first item
            Log.v(TAG, "Setting the current index to first item");
            mCurrentItemIndex = 0;
            mIndexPositionToAddMedia = FIRST_ITEM_INDEX;
        } else if (mediaInfoList != null && mIndexPositionToAddMedia <= mCurrentItemIndex) {
            // Items inserted at or before the current item move it along with them
            mCurrentItemIndex += mediaInfoList.size();
        }
        
        if (mediaInfoList != null) {
            int index = mIndexPositionToAddMedia;
            Log.v(TAG, "Index position to add media: " + index);
            for (MediaItem mediaInfo : mediaInfoList) {
                Log.d(TAG, "Media ITem added: ");                
                // Vector.add(index, e) shifts later items right, so the index must lie in 0..size
                // or the call throws.
                mMediaListInfo.add(index, mediaInfo);
                index++;
            }
        }
        
        // Records the URI of the first item of this batch, at the position where insertion began.
        // If the list is empty and no items were given, Vector.get throws
        // ArrayIndexOutOfBoundsException.
        mLatestMediaURIAdded = mMediaListInfo.get(mIndexPositionToAddMedia).getMediaUri();
        // Later batches are appended at the end unless playlistSetIndexPositionToAdd is called
        // again. For example, with 3 items, position 1 and a batch of 2, the new items sit at 1
        // and 2, the old items at 1 and 2 move to 3 and 4, and the next position becomes 5.
        mIndexPositionToAddMedia = mMediaListInfo.size();
        Log.v(TAG, "After addition mMediaListInfo.size();: " + mMediaListInfo.size());
        Log.v(TAG, "After addition mIndexPositionToAddMedia: " + mIndexPositionToAddMedia);
        
        if (mShuffleMode) {
            shufflePlaylist();
        }
        
        if (mPlayListEventListeners != null) {
            for (IPlayListEventListener iPlayListEventListener : mPlayListEventListeners) {
                iPlayListEventListener.onPlayListChange();
            }
        }
    }
    
    protected String playlistGetLatestMediaURIAdded() {
        Log.v(TAG, "Latest mediaURI added: " + mLatestMediaURIAdded);
        return mLatestMediaURIAdded;
    }
    
    protected void playlistSetIndexPositionToAdd(int i) {
        Log.v(TAG, "Setting the index position to: " + i);
        mIndexPositionToAddMedia = i;
    }
    
    protected void playListSetShuffleMode(boolean mode) {
        mShuffleMode = mode;
        if (mShuffleMode) {
            // Created on first use and kept afterwards. Turning shuffle off only empties it.
            if (mShuffledMediaListIndices == null) {
                mShuffledMediaListIndices = new Vector<Integer>();
            }
            shufflePlaylist();
        } else {
            if (mShuffledMediaListIndices != null) {
                mShuffledMediaListIndices.clear();
 
            }
        }
    }

    protected void playlistSetRepeatMode(int mode) {
        mRepeatMode = mode;
    }

    protected boolean playlistRemoveItemByIndex(int index) {
        boolean result = false;
        if (mMediaListInfo != null) {
            if (isValidIndex(index)) {
                Log.v(TAG, "Removing the item at: " + index);
                result = true;

                mMediaListInfo.remove(index);
                // The current item's removal leaves the next item current, or the new last one
                // when it was the last.
                if (index < mCurrentItemIndex || mCurrentItemIndex == mMediaListInfo.size()) {
                    mCurrentItemIndex--;
                }
                
                // After any removal, the next insertion point moves to the end of the list.
                mIndexPositionToAddMedia = mMediaListInfo.size();
                Log.v(TAG, "Setting the index position to add media to: " + mIndexPositionToAddMedia);

                if (mPlayListEventListeners != null) {
                    for (IPlayListEventListener iPlayListEventListener : mPlayListEventListeners) {
                        iPlayListEventListener.onPlayListChange();
                    }
                }

            } else {
                result = false;
            }

            if (mShuffleMode) {
                shufflePlaylist();
            }
        }

        return result;
    }

    protected void playlistRemoveItemByMediaURI(String mediaURI) {
        int indexPosToBeRemoved = -1;
        int i = 0;
        if (mediaURI != null) {
            if (mMediaListInfo != null) {
                for (MediaItem mediaItem : mMediaListInfo) {
                    if (mediaItem != null) {
                        if (mediaItem.getMediaUri().equals(mediaURI)) {
                            indexPosToBeRemoved = i;
                        }
                    }
                    i++;
                }
                Log.v(TAG, "Index to be removed: " + indexPosToBeRemoved);
                // When no item matches, -1 is passed, so nothing is removed and no change event
                // fires. When several items share the URI, the last one is removed.
                playlistRemoveItemByIndex(indexPosToBeRemoved);
            }

            if (mShuffleMode) {
                shufflePlaylist();
            }
        }

    }

    protected void setOnPlayListEvents(IPlayListEventListener listener) {
        if (mPlayListEventListeners != null) {
            mPlayListEventListeners.add(listener);
        }
    }

    protected int advanceCurrentItemIndex() {
        int currentItemIndex = 0;
        
        if (mRepeatMode != 1 && !mShuffleMode) // Normal play
        {
            // The result can fall outside the list. playlistSetCurrentItemIndex wraps it only in
            // repeat mode 2 and rejects it otherwise.
            currentItemIndex = mCurrentItemIndex + 1;
        } else if (mRepeatMode == 1 && !mShuffleMode) // Repeat one
        {
            currentItemIndex = mCurrentItemIndex;
        } else if (mRepeatMode != 1 && mShuffleMode) // Shuffle
        {
            // The cursor starts at NONE_PLAYING, so the first advance reads shuffled entry 0.
            // Past the last entry the index given is past the list: playlistSetCurrentItemIndex
            // wraps it to shuffled entry 0 in repeat mode 2, where the cursor starts again, and
            // rejects it otherwise.
            mShuffleCurrentIndex += 1;
            if (mShuffleCurrentIndex < mShuffledMediaListIndices.size()) {
                currentItemIndex = mShuffledMediaListIndices.get(mShuffleCurrentIndex);
            } else {
                mShuffleCurrentIndex = (mRepeatMode == 2) ? 0 : mShuffleCurrentIndex - 1;
                currentItemIndex = mMediaListInfo.size();
            }
        } else if (mRepeatMode == 1 && mShuffleMode) // Shuffle Repeat one
        {
            currentItemIndex = mCurrentItemIndex;
        }
        
        return currentItemIndex;
    }
    
    protected int decreaseCurrentItemIndex() {
        int currentItemIndex = 0;
        
        if (mRepeatMode != 1 && !mShuffleMode) // Normal play
        {
            currentItemIndex = mCurrentItemIndex - 1;
        } else if (mRepeatMode == 1 && !mShuffleMode) // Repeat one
        {
            currentItemIndex = mCurrentItemIndex;
        } else if (mRepeatMode != 1 && mShuffleMode) // Shuffle
        {
            // Before the first entry the index given is -1: playlistSetCurrentItemIndex wraps it
            // to the last shuffled entry in repeat mode 2, where the cursor goes too, and rejects
            // it otherwise.
            mShuffleCurrentIndex -= 1;
            if (mShuffleCurrentIndex >= 0) {
                currentItemIndex = mShuffledMediaListIndices.get(mShuffleCurrentIndex);
            } else {
                mShuffleCurrentIndex = (mRepeatMode == 2) ? mShuffledMediaListIndices.size() - 1 : mShuffleCurrentIndex + 1;
                currentItemIndex = -1;
            }
        } else if (mRepeatMode == 1 && mShuffleMode) // Shuffle Repeat one
        {
            currentItemIndex = mCurrentItemIndex;
        }
        
        return currentItemIndex;
    }
    
    protected void flushPlayList() {
        if (mMediaListInfo != null) {
            if (!mMediaListInfo.isEmpty()) {
                mMediaListInfo.clear();
                Log.v(TAG, "In flush playlist");
                // The current index is reset only when the list held items.
                resetCurrentItemIndex();
            }
        }
        
        if (mShuffledMediaListIndices != null ) {
            mShuffledMediaListIndices.clear();
        }
    }
    
    protected boolean isValidIndex(int index) {
        boolean result;
        // Valid indices are 0..size-1, so an empty list has none.
        if (index > -1 && index < mMediaListInfo.size())     
            result = true; 
            else
                result = false;
        return result;
    }
    
    /**
     * resets the mCurrentItemIndex to -1.
     */
    protected void resetCurrentItemIndex() {
        Log.v(TAG, "Reseting the item index");
        mCurrentItemIndex = NONE_PLAYING;
    }
    
    /**
     * updates the sound track with the provided code.
     *
     * @param code language code for soundtrack
     */
    protected void updateSoundTrack(String code) {
        for (MediaItem mediaItem : mMediaListInfo) {
            if (mediaItem != null) {
                mediaItem.setSoundTrack(code);
            }
        }
    }

    /**
     * updates the subtitle with the provided code.
     *
     * @param subtitleCode language code for subtitle
     */
    protected void updateSubtitle(String subtitleCode) {
        for (MediaItem mediaItem : mMediaListInfo) {
            if (mediaItem != null) {
                mediaItem.setSubtitle(subtitleCode);
            }
        }
    }

    /**
     * randomly arranges the media items.
     *
     */
    private void shufflePlaylist() {
        // Relies on the vector that playListSetShuffleMode creates before it first calls this
        // method.
        mShuffledMediaListIndices.clear();
        int randomIndex;
        
        Random random = new Random();
        for (int i = 0; i < mMediaListInfo.size(); i++) {
            do {
                randomIndex = random.nextInt(mMediaListInfo.size());
                // Builds a permutation by drawing until an unused index turns up. With one item
                // the duplicate check is skipped and index 0 is added once. With no items the
                // outer loop never runs and the vector stays empty.
                if (mMediaListInfo.size() > 1) {
                    if (mShuffledMediaListIndices.contains(randomIndex)) {
                        continue;
                    }
                }
                mShuffledMediaListIndices.add(randomIndex);
                break;
            } while (true);
        }
        
        Log.i(TAG, "length of mediaList: " + mMediaListInfo.size() + " length of Shuffled list: " + mShuffledMediaListIndices);

    }
}
