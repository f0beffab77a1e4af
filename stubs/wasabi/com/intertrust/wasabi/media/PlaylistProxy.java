/*
 * Stand-in for the Marlin DRM playlist proxy (com.intertrust.wasabi.media.PlaylistProxy), which
 * cannot be had. Written from its one caller, the SDK's MarlinDRM. The real proxy serves
 * protected media, decrypted, on a local URL; this one decrypts nothing and gives back the
 * media URL itself, which the player plays as it is.
 */
package com.intertrust.wasabi.media;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.Runtime;

public class PlaylistProxy {

    public enum MediaSourceType {
        HLS
    }

    public static class MediaSourceParams {
        public long durationSeconds;
        public long bitrateBitsPerSecond;
        public String language;
    }

    private boolean mStarted;

    public PlaylistProxy() throws ErrorCodeException {
        if (Runtime.getDataPath() == null) {
            throw new ErrorCodeException("Runtime not initialized");
        }
    }

    public void start() throws ErrorCodeException {
        mStarted = true;
    }

    public void stop() throws ErrorCodeException {
        if (!mStarted) {
            throw new ErrorCodeException("Proxy not started");
        }
        mStarted = false;
    }

    /**
     * @return the URL the player plays for the media: here the media URL itself
     */
    public String makeUrl(String url, MediaSourceType type, MediaSourceParams params) throws ErrorCodeException {
        if (!mStarted) {
            throw new ErrorCodeException("Proxy not started");
        }
        if (url == null || url.isEmpty()) {
            throw new ErrorCodeException("No media URL");
        }
        return url;
    }
}
