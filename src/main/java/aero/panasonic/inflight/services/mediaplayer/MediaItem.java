/*
 * Holds one playable media entry (URI, plain URL, parent URI, capability string, soundtrack,
 * subtitle, seek delay) plus an optional list of sub-items walked with a cursor. The cursor starts
 * at -1, so getNextSubItem has to advance it before getCurrentSubItem points at an element.
 * getMediaUrl lazily obtains a DRMProvider from DRMFactory for the capability and asks it for a
 * location. removeMediaUrl and removeMediaItem later release that location and the provider.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import java.util.ArrayList;

/*
 * Specific class for DRM type media 
 */

class MediaItem{
    private DRMProvider mDrmObj = null;
    private ArrayList<MediaItem> mSubItems;
    private int mCurrentSubItemIndex;
    private String mCapability;
    private String mMediaURI;
    private String mMediaURL;
    private String mMediaParentURI;
    private String mSoundTrack = null;
    private String mSubtitle = null;
    private String TAG = MediaItem.class.getSimpleName();
    private int mSeekDelay;//this field is used to specify different seek delay for various media items.
    
    protected MediaItem( String mediaUri, String mediaUrl, String parentMediaUri, String capability, String soundTrack) {
        // -1 means no sub-item chosen yet; with three sub-items, three getNextSubItem calls move
        // it to 0, 1 and 2, and a fourth returns null.
        mCurrentSubItemIndex = -1;
        
        mMediaURI = mediaUri;
        mMediaURL = mediaUrl;
        mMediaParentURI = parentMediaUri;
        mCapability = capability;
        mSoundTrack = soundTrack;
    }
    
    protected int getCurrentSubItemIndex() {
        return mCurrentSubItemIndex;
    }
    
    protected MediaItem getCurrentSubItem(){
        return mSubItems.get(mCurrentSubItemIndex);
    }

    
    protected boolean hasNextSubItem() {
        boolean hasNextSubItem = false;
        
        // True only while the cursor sits below the last index; a null list gives false.
        if ((mSubItems != null) && (mCurrentSubItemIndex < ((mSubItems).size() - 1)))
        {
            hasNextSubItem = true;
        }
        return hasNextSubItem;
    }
    
    protected MediaItem getNextSubItem() {
        MediaItem subItem = null;
        
        if (hasNextSubItem()) {
            // The cursor moves only when a next item exists, so a null return leaves the position
            // unchanged.
            mCurrentSubItemIndex++;
            subItem = mSubItems.get(mCurrentSubItemIndex);
        }
        
        return subItem;
    }
    
    protected MediaItem getPreviousSubItem()
    {
        MediaItem subItem = null;
        // Steps back only from index 1 or above, so the cursor never goes below 0; at 0 or -1 it
        // returns null without moving.
        if((mSubItems != null) && (mCurrentSubItemIndex > 0) && (mCurrentSubItemIndex < (mSubItems).size()))
        {
            mCurrentSubItemIndex--;
            subItem = mSubItems.get(mCurrentSubItemIndex);
        }
        return subItem;
    }
    
    protected void setSubItems(ArrayList<MediaItem> subItems) {
        mSubItems = subItems;
    }

    protected ArrayList<MediaItem> getSubItems() {
        return mSubItems;
    }

    protected String getMediaUrl() {
        String url;
        
        // Create instance only if it's not created earlier. 
        if (mDrmObj == null ){
            // The provider is created once and reused until removeMediaItem clears it; a null
            // result is retried on the next call.
            mDrmObj = DRMFactory.getDRMProvider(mCapability);
        }
        
        
        // Retrieve location from DRM provider.
        if( mDrmObj == null){// Failed to create DRM provider object. 
            Log.e(TAG, "Failed to get DRM provider object." );
            // Callers get an empty string rather than null when no provider exists.
            url = "";
        } else {
            url = mDrmObj.createMediaLocation(mMediaURL);

        }
        return url;
    }
    
    protected void setSeekDelay(int seekDelay) {
        mSeekDelay = seekDelay;
    }
    
    protected int getSeekDelay() {
        return mSeekDelay;
    }
    
    protected String getSimpleMediaUrl() {
        return mMediaURL;
    }

    protected String getMediaUri() {
        return mMediaURI;
    }

    protected String getParentMediaUri() {
        return mMediaParentURI;
    }
    
    protected String getCapability() {
        return mCapability;
    }
    
    protected void removeMediaUrl() {
        if ( mDrmObj != null ){
            // Does nothing if getMediaUrl was never called, since no provider exists then.
            mDrmObj.destroyMediaLocation(mMediaURL);
        }
    }
    
    protected String getSoundTrack() {
        return mSoundTrack;
    }
    
    protected void setSoundTrack(String newCode) {
        mSoundTrack = newCode;
    }
    
    protected String getSubtitle() {
        return mSubtitle;
    }
    
    protected void setSubtitle(String subtitleCode) {
        mSubtitle = subtitleCode;
    }

    protected void removeMediaItem()
    {
        if(mDrmObj != null){
            // Clearing the field lets a later getMediaUrl obtain a fresh provider.
            mDrmObj.close();
            mDrmObj = null;
        }
    }
}
