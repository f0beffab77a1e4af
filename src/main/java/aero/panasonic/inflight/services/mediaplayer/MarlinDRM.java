/*
 * Provides DRM playback support through a native DRM runtime. The constructor initializes the
 * runtime once per process. getCapability personalizes the device on first use by downloading a
 * token and handing it to an Engine. createMediaLocation turns a content URL into a local
 * playlist-proxy URL for HLS. The runtime flag and the single proxy are static and shared by every
 * instance, with marlinObjLock guarding the flag checks in the instance methods; close and
 * destroyMediaLocation stop the proxy, and shutDown also stops the runtime.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.drm.Engine;
import com.intertrust.wasabi.media.PlaylistProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class MarlinDRM extends DRMProvider {

    private static String TAG = MarlinDRM.class.getSimpleName();
    /**
     * True only after runtime initialize returned without throwing; cleared by shutdown and
     * shutDown.
     */
    private static Boolean mWasabiInit = false;
    private static volatile Object marlinObjLock = new Object();
    /**
     * At most one proxy exists per process. Each createMediaLocation call stops the previous proxy
     * first, so a URL made earlier stops working.
     */
    private static PlaylistProxy mProxy = null;
    /**
     * Default base for personalization requests, used when the system property in
     * getPersKeyRequest is not set.
     */
    private static final String URL_PRUTIL_BASE = "https://api.service.example/inflight/services/pers";

    /**
     * Only the first successful construction initializes the runtime, in a wasabi directory under
     * the app private path. A failure is logged and leaves the flag false, so the next
     * construction tries again.
     */
    public MarlinDRM() {
        synchronized (marlinObjLock) {
            if (!mWasabiInit) {
                try {
                    Log.d(TAG,"initializing wasabi runtime...");
                    File mFile = new File( DeviceInfo.getAppPrivatePath()+ "/wasabi");
                    // mkdir's result is ignored because the directory may already exist;
                    // isDirectory below is the check that decides.
                    mFile.mkdir();
                    if (!mFile.isDirectory()) {
                        Log.e(TAG, "Could not create wasabi dir...");
                        mWasabiInit = false;
                    } else {
                        Log.v(TAG, "calling wasabi runtime init..." + mFile.getAbsolutePath());
                        com.intertrust.wasabi.Runtime.initialize(mFile.getAbsolutePath());
                        mWasabiInit = true;
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, "Runtime Error: " + e.getLocalizedMessage());
                    mWasabiInit = false;

                } catch (ErrorCodeException e) {
                    Log.e(TAG,"wasabi runtime Error: " + e.getLocalizedMessage());
                    mWasabiInit = false;
                    Log.exception(e);
                } catch (Exception e) {
                    Log.e(TAG,"Java exception while initializing wasabi runtime: " + e.getMessage());
                    mWasabiInit = false;
                    Log.exception(e);
                } catch (VerifyError e) {
                    Log.e(TAG,"Java exception while initializing wasabi runtime: " + e.getMessage());
                    mWasabiInit = false;
                }
            } else {
                Log.d(TAG, "Wasabi runtime is already initialized...");
            }
        }
    }

    /**
     * Lock-protected runtime shutdown that leaves any running proxy untouched.
     */
    private void shutdown() throws ErrorCodeException{
        synchronized (marlinObjLock) {
            if (mWasabiInit) {
                Log.d(TAG, "Shutting down wasabi runtime...");
                com.intertrust.wasabi.Runtime.shutdown();
                mWasabiInit = false;
            }
        }
    }

    @Override
    protected String getCapability() {
        String mCap = DRMFactory.DEVICE_NON_DRM_CAPABILITY;
        synchronized (marlinObjLock) {
            if (!mWasabiInit) {
                Log.e(TAG,"Wasabi runtime are not initialized.");
                return mCap;
            }
        }
        Engine mEngine = null;
        try {
            mEngine = new Engine();
            if (!mEngine.isPersonalized()) {
                String url = getPersKeyRequest();
                // personalize opens its own Engine and checks personalization again, so two
                // engines exist at the same time during this call.
                mCap = personalize(url);
            } else {
                Log.d(TAG, "Device is already personalized...");
                mCap = DRMFactory.DEVICE_DRM_CAPABILITY;
            }
        } catch (ErrorCodeException e) {
            Log.e(TAG,"Error in getting capability "+e.getMessage());
            mCap = DRMFactory.DEVICE_NON_DRM_CAPABILITY;
        }
        finally {
            if (mEngine != null) {
                mEngine.destroy();
            }
        }
        return mCap;
    }

    private void stopProxy() throws ErrorCodeException {
        if (mProxy != null) {
            mProxy.stop();
            mProxy = null;
        }
    }

    @Override
    protected synchronized String createMediaLocation(String url) {
        String mediaLocation = "";
        synchronized (marlinObjLock) {
            if (!mWasabiInit) {
                Log.e(TAG,"wasabi runtime is not initialized.");
                return mediaLocation;
            }
        }
        if (mProxy != null) {
            try {
                Log.d(TAG, "Proxy already running. Stopping it first..");
                stopProxy();
            } catch (ErrorCodeException e) {
                Log.e(TAG, "Failed to stop previous playlist proxy: " + e.getMessage());
                mediaLocation = "";
                return mediaLocation;
            }
        }

        try {
            mProxy = new PlaylistProxy();
            mProxy.start();

            PlaylistProxy.MediaSourceType type = PlaylistProxy.MediaSourceType.HLS;
            PlaylistProxy.MediaSourceParams params = new PlaylistProxy.MediaSourceParams();
            params.durationSeconds = 0;
            params.bitrateBitsPerSecond = 0;
            params.language = "";

            mediaLocation = mProxy.makeUrl(url, type, params);
            Log.v(TAG, "Proxy url created...");
        } catch (ErrorCodeException e) {
            // If start succeeded but makeUrl threw, mProxy stays set, so the next call or
            // destroyMediaLocation stops it.
            Log.e(TAG, "Failed to start playlist proxy: " + e.getMessage());
        }

        return mediaLocation;
    }

    @Override
    protected void destroyMediaLocation(String url) {
        Log.v(TAG, "Destroying proxy...");
        synchronized (marlinObjLock) {
            if (!mWasabiInit) {
                Log.e(TAG,"wasabi runtime is not initialized.");
                return;
            }
        }
        try {
            stopProxy();
        } catch (ErrorCodeException e) {
            Log.e(TAG, "Failed to stop playlist proxy: " + e.getMessage());
        }
    }

    /**
     * Starts from DRM capability and drops to non-DRM on any failure: a null download (a non-200
     * status), an engine error, or any other exception such as network I/O. The token file is
     * wrapped in an offline personalization XML whose Url points at the local file. The file is
     * deleted only after the engine accepts it.
     */
    protected String personalize(String ServerUrl) {
        String capability = DRMFactory.DEVICE_DRM_CAPABILITY;
        Engine mEngine = null;
        boolean error = false;
        try {
            mEngine = new Engine();
            if (!mEngine.isPersonalized()) {
                Log.d(TAG, "Device not personalized");
                File persKey = downloadPersonalizationToken(ServerUrl);
                if (persKey == null) {
                    Log.e(TAG, "Error in downloading personalization key file..");
                    error = true;
                }
                if(!error) {
                    Log.v(TAG, "Personalization File Downloaded " + persKey.getAbsolutePath());
                    String consolidatedToken = "<PersonalizationToken xmlns='http://www.intertrust.com/sushi/schemas/personalization/offline'><Url>file://";
                    consolidatedToken += persKey.getAbsolutePath();
                    consolidatedToken += "</Url><BusinessToken/></PersonalizationToken>";
                    mEngine.personalize(consolidatedToken);
                    boolean success = persKey.delete();
                    Log.i(TAG, "Personalization complete" + success);
                }

            } else {
                Log.d(TAG, "Device already personalized");
            }
        } catch (ErrorCodeException e) {
            Log.e(TAG, e.getLocalizedMessage());
            error = true;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            error = true;
        } finally {
            if (mEngine != null) {
                mEngine.destroy();
            }
        }
        if(error) capability = DRMFactory.DEVICE_NON_DRM_CAPABILITY;
        return capability;
    }

    private static String getPersKeyRequest() {
        // The server's address comes from the setting inflight.personalization.url.
        String Url = System.getProperty("inflight.personalization.url", URL_PRUTIL_BASE) + "?uid="+ DeviceInfo.getMACAddress()+"&device_type=android";
        return Url;
    }

    /**
     * Writes the response body to a.dat in the app private path, overwriting any earlier copy, and
     * returns that file; a non-200 status returns null. Non-emulator builds cast the connection to
     * HttpsURLConnection, so the URL must be https there. The 30 s timeout bounds reads only; no
     * connect timeout is set.
     */
    private File downloadPersonalizationToken(String URL) throws IOException {
        URL url = new URL(URL);
        File tokenFile = null;

        Log.v(TAG, "downloadPersonalizationToken");

        if (!InFlight.IS_EMULATOR_VERSION) {
            Log.d(TAG,"Non-Emulator version");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            int responseCode = conn.getResponseCode();


            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                tokenFile = new File(DeviceInfo.getAppPrivatePath(), "a.dat");
                FileOutputStream out = new FileOutputStream(tokenFile);
                byte[] buf = new byte[1000];
                int c = 0;
                while ((c = in.read(buf)) != -1) {
                    out.write(buf, 0, c);
                }
                out.flush();
                out.close();
                in.close();
            } else {
                Log.e(TAG, "Error ResponseCode " + responseCode);
            }
        } else {
            Log.v(TAG, "Emulator version");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            int responseCode = conn.getResponseCode();


            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                tokenFile = new File(DeviceInfo.getAppPrivatePath(), "a.dat");
                FileOutputStream out = new FileOutputStream(tokenFile);
                byte[] buf = new byte[1000];
                int c = 0;
                while ((c = in.read(buf)) != -1) {
                    out.write(buf, 0, c);
                }
                out.flush();
                out.close();
                in.close();
            } else {
                Log.e(TAG, "Error ResponseCode " + responseCode);
            }
        }
        return tokenFile;
    }

    @Override
    protected void close() {
        Log.v(TAG, "Closing marlin DRM provider....");
        try {
            if (mProxy != null) {
                stopProxy();
            }
        } catch (ErrorCodeException e) {
            Log.exception(e);
        }
    }

    /**
     * Stops the proxy and the runtime for the whole process; the next MarlinDRM construction
     * initializes the runtime again. If stopping the proxy throws, the runtime shutdown is skipped
     * and the flag stays true.
     */
    static protected void shutDown() {
        try {
            if(mProxy != null ) {
                mProxy.stop();
                mProxy = null;
            }
            com.intertrust.wasabi.Runtime.shutdown();
            mWasabiInit = false;
        } catch (ErrorCodeException e) {
            Log.exception(e);
        }
    }
}
