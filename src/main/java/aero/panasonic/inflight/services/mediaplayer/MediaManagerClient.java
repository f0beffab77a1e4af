/*
 * A process-wide client that binds to an IFE service over AIDL, turns media load, stop,
 * reallocation and lookup calls into request data on a queue that a worker thread drains, and
 * sends the JSON replies back to the requesting controller on the main thread. Callers must call
 * initInstance before getInstance; updateRefCount and remove count users, and the last remove
 * unbinds and drops the singleton. A load sent before the service connects is kept in fields and
 * sent again from onServiceConnected. Replies are parsed into an overall bandwidth code and a
 * lookup code for each location, which become complete, warning or error 800 callbacks. Most
 * methods guard shared state with objLock.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.IIFEServiceAPI;
import aero.panasonic.inflight.services.utils.Log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media Manager class for abstracting the interaction with media manager
 */
final class MediaManagerClient {

    private static String TAG = MediaManagerClient.class.getSimpleName();

    //Response Keys
    private static final String MM_TAG_SEEK_DELAY = "seek_delay";
    /**
     * JSON keys read from media manager replies in ParseMediaManagerResponse; a bandwidth or
     * lookup code equal to MM_SUCCESS (200) means success, and any other value is a failure.
     */
    private static final String MM_TAG_LOOKUP_CODE = "lookup_code";
    private static final String MM_TAG_MEDIA_URI = "media_uri";
    private static final String MM_TAG_MEDIA_URL = "media_url";
    private static final String MM_TAG_PARENT_MEDIA_URIS = "parent_uri";
    private static final String MM_TAG_MEDIA_URL_LIST = "media_url_list";
    private static final String MM_TAG_BW_CODE = "bandwidth_allocation_code";
    private static final String MM_TAG_LOCATIONS = "locations";
    private static final String MM_TAG_BT = "bt";
    private static final int MM_SUCCESS = 200;
    private static final String MM_TAG_PPV_TOKEN="ppv_token";

    /**
     * Keys of the query maps that the send methods and onServiceConnected build and that
     * postMessageInQueue reads back.
     */
    public static final String MM_TAG_MEDIA_URIS = "media_uris";
    public static final String MM_TAG_MEDIA_TYPES = "media_types";
    public static final String MM_TAG_REGISTERED_INSTANCES = "registered_instances";

    /**
     * Shared with the QueueWorker; producers add to it and call notify while holding its monitor.
     */
    private RequestQueue mReqQueue;
    private QueueWorker mQueueWorker;

    //Single ton instance
    private static MediaManagerClient INSTANCE = null;

    /**
     * Null until onServiceConnected and set back to null on disconnect; the send methods test it
     * to choose between posting a request and binding again.
     */
    private IIFEServiceAPI mService=null;
    private Context mAppContext = null;

    //Temp
    private String mCurrentMediaUri = null;
    /**
     * The URIs, types, controller, request type and PPV token of the last load are kept so that a
     * load arriving before the service connects can be sent again from onServiceConnected; the
     * URIs and types also feed later stop requests.
     */
    private String mCurrentURIType = null;
    private MediaManagerController mMMControllerRef = null;

    private int mReqType = 0;

    private String mPPVToken = null;
    private Intent mServiceIntent;
    /**
     * Raised under objLock by getJobId, so the first id is 1; 0 is what the send methods return
     * when nothing was queued.
     */
    private Integer mJobId = 0;

    /**
     * One lock for the singleton, the reference count, the job counter and the saved load fields;
     * Java monitors are reentrant, so methods that hold it can call others that take it again.
     */
    private static volatile Object objLock = new Object();

    /**
     * Instance id of the last load, passed as the first id to getPlayerTypes by later stop
     * requests and by the replayed load.
     */
    private int mLastMediaControllerRefId=0;

    /**
     * Set when a successful reply has at least one location with a non-200 code, and cleared after
     * the warning callback or when no location succeeded, so it does not carry over into the next
     * reply.
     */
    private Boolean lookupWarning = false;

    private Handler mMainHandler = null;

    /**
     * Set only when a load finds no service; onServiceConnected clears it and replays the saved
     * load.
     */
    private boolean mIsLoadInProgress = false;

    /**
     * Controller of the most recently posted request, written in postMessageInQueue.
     */
    private MediaManagerController mCurrentMCRef = null;

    /**
     * Number of users counted by updateRefCount minus calls to remove; reaching zero releases the
     * client.
     */
    private int mRefCount = 0;

    /**
     * Becomes true only in onServiceConnected, not when bindService is called, and guards both
     * unbind calls so the connection is unbound once.
     */
    private boolean isServiceBound;


    /**
     * Private; built only through initInstance, which already holds objLock.
     */
    private MediaManagerClient(Context appContext) {
        super();

        Log.v(TAG, "MediaManagerClient constructor called");
        synchronized (objLock) {
            // Under initInstance this check always sees null, because INSTANCE is assigned only
            // after the constructor returns.
            if (INSTANCE != null) {
                Log.d(TAG, "Instance already created..");
                return;
            }
        }

        mAppContext = appContext;
        // The action string is used by bindToIfeService to find which package hosts the service.
        mServiceIntent = new Intent("aero.panasonic.inflight.services.mediaplayer.MediaPlayerListManager");

        Log.v(TAG, "CRASH: Initializing Handler");
        // A handler on the main looper lets sendResponse deliver controller callbacks on the main
        // thread, whatever thread the reply came from.
        mMainHandler = new Handler(Looper.getMainLooper());

        // bind to the service
        bindToIfeService();

        // The worker is created but not started here; postMessageInQueue starts a new one whenever
        // the current worker is not alive.
        mReqQueue = new RequestQueue();
        mQueueWorker = new QueueWorker(mReqQueue);
        mJobId = 0;
    }

    /**
     * Binds to the first package that resolves the intent action, or to this app's own package
     * when none does, always using the same service class name. Called from the constructor and
     * again whenever a send finds mService null.
     */
    private void bindToIfeService() {
        PackageManager pkgManager = mAppContext.getPackageManager();
        List<ResolveInfo> intentServices = pkgManager.queryIntentServices(mServiceIntent, 0);
        if (intentServices != null && !intentServices.isEmpty()) {
            // get component information from ResolveInfo
            ResolveInfo info = intentServices.get(0);
            if (info != null) {
                String pkgName = info.serviceInfo.packageName;
                Log.v(TAG, "IFERemoteService Running off " + pkgName);

                //Changing the IFE Service component. So that it can be run from local or remote server
                mServiceIntent.setComponent(new ComponentName(pkgName, "aero.panasonic.inflight.services.utils.IFEService"));
            }
        } else
            mServiceIntent.setComponent(new ComponentName(mAppContext.getPackageName(), "aero.panasonic.inflight.services.utils.IFEService"));

        // BIND_AUTO_CREATE starts the service if it is not running; each call binds again with the
        // same mConnection, whose callback stores the new binder.
        mAppContext.bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
    }

    /**
     * Only the first call builds the client; later calls keep the existing instance and ignore
     * their context until the last remove clears it.
     */
    protected static void initInstance(Context appContext) {
        synchronized (objLock) {
            if (INSTANCE == null) {

                Log.v(TAG, "Instance is null; Creating new MediaManagerClient");
                INSTANCE = new MediaManagerClient(appContext);
            }
        }
    }

    /**
     * Returns null before initInstance and after the last remove.
     */
    protected static MediaManagerClient getInstance() {
        synchronized (objLock) {
            return INSTANCE;
        }
    }

    protected void updateRefCount() {

        synchronized (objLock) {
            mRefCount = mRefCount + 1;
            Log.d(TAG, "Reference count in update is: " + mRefCount);
        }
    }

    protected void remove() {

        synchronized (objLock) {
            mRefCount = mRefCount - 1;
            Log.d(TAG, "Reference count in remove is: " + mRefCount);
            // When the last user leaves, the service is unbound and the handler, worker and
            // singleton are dropped, so the next initInstance builds a fresh client. A remove
            // without a matching updateRefCount pushes the count below zero, where this branch is
            // never reached.
            if (mRefCount == 0) {
                Log.v(TAG, "MediaManagerClient calling unbindService");

                if(isServiceBound) {

                    mAppContext.unbindService(mConnection);
                    isServiceBound = false;
                }
                mAppContext = null;

                mServiceIntent = null;

                Log.v(TAG, "CRASH: Hanlder becoming null");
                mMainHandler = null;
                mQueueWorker = null;
                INSTANCE = null;
            }
        }
    }

    /**
     * Pre-increment gives 1, 2, 3 and so on, so each queued request gets a distinct id.
     */
    protected int getJobId() {
        synchronized (objLock) {

            mJobId++;
            return mJobId;
        }
    }

    /**
     * Saves all arguments first so they survive a replay. When connected, it asks the service for
     * the active player types, joins them with commas (["a","b"] becomes "a,b") and returns the
     * job id from postMessageInQueue. When not connected, it marks the load pending, binds again
     * and returns 0. Any exception from the remote call, the cast or the join is logged, and 0 is
     * returned.
     */
    protected int sendMediaLoadRequest(String mediaUris,
                                         String mediaTypes,
                                         MediaManagerController mmRef,
                                         int reqType, int instanceId,String PPVToken) {
        synchronized (objLock) {

            int status = 0;
            try {
                //Assigning Temp data
                mCurrentMediaUri = mediaUris;
                mCurrentURIType = mediaTypes;
                mMMControllerRef = mmRef;
                mReqType = reqType;
                mPPVToken = PPVToken;

                //Creating params HashMap
                HashMap<String, Object> postDataParams = new HashMap<>();

                ArrayList<String> activePlayers;

                //If active player available then send media load in Instance Started

                Log.v(TAG, "Getting Registered Instances: " + mService);

                mLastMediaControllerRefId = instanceId;
                if (mService != null) {
                    //Getting Registered Instances
                    Log.v(TAG, "Getting Registered Instances: " + mLastMediaControllerRefId);
                        // mLastMediaControllerRefId was just set to instanceId, so both id
                        // arguments are the same here; false is the flag this load passes, whereas
                        // stop passes true.
                        activePlayers = (ArrayList<String>) mService.getPlayerTypes(mLastMediaControllerRefId, instanceId, false);
                    String registeredInstances = TextUtils.join(",", activePlayers);
                    Log.v(TAG, "Registered Instances: " + registeredInstances);

                    postDataParams.put(MM_TAG_MEDIA_URIS, mCurrentMediaUri);
                    postDataParams.put(MM_TAG_MEDIA_TYPES, mCurrentURIType);
                    postDataParams.put(MM_TAG_REGISTERED_INSTANCES, registeredInstances);
                    // The token may be null; postMessageInQueue checks for null before reading it.
                    postDataParams.put(MM_TAG_PPV_TOKEN,PPVToken);

                    Log.v(TAG, "Send MediaLoadRequest PPVToken present: " + (PPVToken != null));
                    status = postMessageInQueue(mMMControllerRef, mReqType, postDataParams);
                }
                else
                {
                    mLastMediaControllerRefId = instanceId;
                    // Only loads are remembered; onServiceConnected replays this request with the
                    // fields saved above.
                    mIsLoadInProgress = true;
                    bindToIfeService();
                }
            } catch (Exception e) {

                Log.exception(e);
            }

      return status;
        }
    }

    /**
     * Uses the instance id saved by the last load as the first id. When not connected, it binds
     * again and returns 0, and unlike a load the stop is not replayed after connection.
     */
    protected int sendMediaStopRequest(String mediaTypes,
                                         MediaManagerController mmRef,
                                         int reqType, int instanceId) {
        synchronized (objLock) {

            int status = 0;
            try {
                //Creating params HashMap
                HashMap<String, Object> postDataParams = new HashMap<>();
                ArrayList<String> activePlayers;


                //Getting Registered Instances

                if (mService != null) {
                    Log.v(TAG, "Getting Registered Instances: " + mLastMediaControllerRefId);
                    Log.v(TAG, "Getting Registered Instances: " );
                        activePlayers = (ArrayList<String>) mService.getPlayerTypes(mLastMediaControllerRefId, instanceId, true);

                    String registeredInstances;
                    // With no active players, the types of the last load are sent as the
                    // registered instances, so a stop still names something to release.
                    if(activePlayers.size()==0)
                        registeredInstances=mCurrentURIType;
                    else

                       registeredInstances = TextUtils.join(",", activePlayers);



                    Log.v(TAG, "Registered Instances: " + registeredInstances);
                    //Get the media uris
                    postDataParams.put(MM_TAG_MEDIA_URIS, mCurrentMediaUri);
                    postDataParams.put(MM_TAG_MEDIA_TYPES, mediaTypes);
                    postDataParams.put(MM_TAG_REGISTERED_INSTANCES, registeredInstances);

                    Log.v(TAG, "Send MediaStopRequest: " + reqType);
                    Log.v(TAG, "Send MediaStopReques fort: " + mmRef);

                    status = postMessageInQueue(mmRef, reqType, postDataParams);
                }
                else
                {
                    status=0;
                    bindToIfeService();
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        return status;

        }
    }

    /**
     * @param ref         - Reference to caller Subscriber
     * @param reqType     - Media manager request type
     * @param queryParams - Query parameters in form of HashMap
     */
    protected int postMessageInQueue(MediaManagerController ref,
                                       int reqType, HashMap<String, Object> queryParams) {
        // Returns -1 for a null map without using a job id. Otherwise it takes the next id, builds
        // request data for the type, queues it and returns the id, even when the type is unknown
        // and the data is null.
        if (queryParams == null) {
            Log.d(TAG, "Null query params");
            return -1;
        }

        String Url = "";

        MediaManagerRequestData data = null;

        // Taken before objLock is entered here, but getJobId locks on its own, so ids stay unique
        // across threads.
        int jobId = getJobId();

        String PPVToken = null;

        synchronized (objLock) {
            // Only a present token is converted; a null entry leaves the request without a PPV
            // token.
            if (queryParams.get(MM_TAG_PPV_TOKEN) != null) {
                Log.v(TAG, "PPVToken received");
                PPVToken = queryParams.get(MM_TAG_PPV_TOKEN).toString();
            }
            // Each type reads only the keys it needs, and those keys must hold non-null values or
            // toString throws. Load and realloc need URIs, types and instances; stop needs types
            // and instances; lookup needs URIs and types. Any other type queues null data.
            if (reqType == MediaManagerRequestType.MEDIA_MANAGER_REQ_LOAD || reqType == MediaManagerRequestType.MEDIA_MANAGER_REQ_REALLOC)
                data = new MediaManagerRequestData(jobId, reqType, queryParams.get(MM_TAG_MEDIA_URIS).toString(), queryParams.get(MM_TAG_MEDIA_TYPES).toString(), queryParams.get(MM_TAG_REGISTERED_INSTANCES).toString(), PPVToken);
            else if (reqType == MediaManagerRequestType.MEDIA_MANAGER_REQ_STOP)
                data = new MediaManagerRequestData(jobId, reqType, null, queryParams.get(MM_TAG_MEDIA_TYPES).toString(), queryParams.get(MM_TAG_REGISTERED_INSTANCES).toString(),null);
            else if (reqType == MediaManagerRequestType.MEDIA_MANAGER_REQ_LOOKUP)
                data = new MediaManagerRequestData(jobId, reqType, queryParams.get(MM_TAG_MEDIA_URIS).toString(), queryParams.get(MM_TAG_MEDIA_TYPES).toString(), null,null);

            Log.v(TAG, "Obtaining lock for the queue ");
            //put the msg to the queue
            synchronized (mReqQueue) {
                Log.v(TAG, "Put the msg to the queue: " + Url);

                //Add request data in MM queue
                mCurrentMCRef = ref;
                Log.v(TAG, "Current job id is: " + jobId);
                Log.v(TAG, "Current job added for: " + ref);
                Log.v(TAG, "Current job reqType for: " + reqType);
                // The item is added before notify, so a worker woken by it finds the new request.
                mReqQueue.add(ref, reqType, data);

                Log.v(TAG, "Notifying queue: " + mReqQueue);
                mReqQueue.notify();

                //Check if thread alive then just return if thread is available
                //else create new thread and start the thread

                if (mQueueWorker != null) {
                    // A finished Java thread cannot be started again, so a worker that is no
                    // longer alive is replaced with a new QueueWorker on the same queue.
                    if (!mQueueWorker.mIsThreadAlive) {
                        Log.d(TAG, "Thread not alive. Start the thread");
                        mQueueWorker = null;
                        mQueueWorker = new QueueWorker(mReqQueue);
                        mQueueWorker.start();
                    }
                } else {
                    // A null worker, as left by the last remove, is also replaced and started.
                    mQueueWorker = new QueueWorker(mReqQueue);
                    mQueueWorker.start();
                }
            }//syn

        }
        return jobId;
    }

    /**
     * Returns at once; the reply is processed later on the main thread. It must be called before
     * the last remove, which clears mMainHandler.
     */
    protected void sendResponse(final String res, final MediaManagerController callerRef, final Integer requestType, final Integer responseJobId) {
        synchronized (objLock) {

            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "Job id of the response is: " + String.valueOf(responseJobId));
                    Log.v(TAG, "mMainHandler : " + String.valueOf(mMainHandler));
                    Log.v(TAG, "callerRef : " + String.valueOf(callerRef));
                    processMediaManagerResponse(res, callerRef, requestType, responseJobId);
                }
            });
        }
    }

    protected void processMediaManagerResponse(String res, MediaManagerController callerRef, Integer requestType, Integer responseJobId) {

        synchronized (objLock) {

            // callerRef is used here without the null check the other branch has, so a null
            // caller with a null response throws.
            if (res == null) {
                Log.e(TAG, "media manager response is null");
                new MediaManagerClient.mediaManagerResponse().bwCode = 800;
                Log.d(TAG, "Null response from media manager..");
                // A null reply is reported as error 800 with no failed items.
                callerRef.MediaLookUpError(800, null, responseJobId);

            } else {

                // Parsing returns null when the bandwidth code is missing or the JSON is invalid;
                // that also ends as error 800.
                MediaManagerClient.mediaManagerResponse response = ParseMediaManagerResponse(res);
                Log.d(TAG, "Got response from media manager...");

                if (callerRef == null) {
                    Log.d(TAG, "No valid callback reference available. ");
                } else if (response == null) {
                    Log.d(TAG, "Null response from media manager..");
                    callerRef.MediaLookUpError(800, null, responseJobId);
                } else {

                    ArrayList<MediaItem> failedUrlData = new ArrayList<>();
                    ArrayList<MediaItem> data = new ArrayList<>();
                    // A non-200 overall code fails every location, whatever its own lookup code,
                    // and passes that overall code to the caller.
                    if (response.bwCode != MM_SUCCESS) {

                        //Some kind of error. send callback to publisher.
                        Log.d(TAG, "Error from media manager...." + response.bwCode);
                        for (int i = 0; i < response.mediaList.size(); i++) {
                            Log.d(TAG, "Lookup code: " + response.mediaList.get(i).lookupCode);
                            failedUrlData.add(response.mediaList.get(i).mediaInfo);
                        }
                        callerRef.MediaLookUpError(response.bwCode, failedUrlData, responseJobId);
                    } else {

                        // Splits locations by their own code. For codes 200, 404, 200 the data
                        // list holds two items and the failed list one, so the caller gets a
                        // warning naming one URI and then the completion with two items.
                        for (int i = 0; i < response.mediaList.size(); i++) {
                            if (response.mediaList.get(i).lookupCode == MM_SUCCESS) {
                                Log.v(TAG, "Temp : Added item to the list");
                                data.add(response.mediaList.get(i).mediaInfo);
                            } else {
                                //Some kind of warning for this request
                                lookupWarning = true;
                                failedUrlData.add(response.mediaList.get(i).mediaInfo);
                            }
                        }//for

                        if (data.size() > 0) {

                            //The response is as expected return the proper response as per request type
                            if (lookupWarning) {
                                ArrayList<String> failedURLList = new ArrayList<String>();
                                for (MediaItem media : failedUrlData) {
                                    failedURLList.add(media.getMediaUri());
                                }
                                // The warning carries only the URIs of the failed items and is
                                // always sent before the completion callback.
                                callerRef.MediaLookUpWarning(failedURLList, responseJobId);
                                lookupWarning = false;
                            }

                            Log.v(TAG, "Temp : data size greater than 0: " + MediaManagerRequestType.getRequestString(requestType));
                            // Stop is not handled here, so a deallocation that returns
                            // successful locations only logs.
                            switch (requestType) {
                                // Only load and lookup hand the successful items to the caller;
                                // reallocation reports just the job id.
                                case MediaManagerRequestType.MEDIA_MANAGER_REQ_LOAD:
                                    Log.v(TAG, "Calling mediaLoadcomplete");
                                    callerRef.MediaLoadComplete(data, responseJobId);
                                    break;
                                case MediaManagerRequestType.MEDIA_MANAGER_REQ_REALLOC:
                                    callerRef.BWReallocComplete(responseJobId);
                                    break;
                                case MediaManagerRequestType.MEDIA_MANAGER_REQ_LOOKUP:
                                    callerRef.MediaLookUpComplete(data, responseJobId);
                                    break;
                                default:
                                    Log.d(TAG, "Invalid request type for media manager request " + requestType);
                            }
                        } else {
                            // Cleared here too, because no warning is sent when nothing succeeded.
                            lookupWarning = false;
                            // A deallocation is expected to return no usable locations, so an
                            // empty result counts as success for a stop only.
                            if (requestType == MediaManagerRequestType.MEDIA_MANAGER_REQ_STOP) {
                                Log.d(TAG, "callerRef " + callerRef);
                                callerRef.BWDeallocComplete(responseJobId);
                            } else {
                                //No data returned
                                Log.d(TAG, "No valid locations returned from media manager..");
                                // A load, reallocation or lookup with no successful location is
                                // reported as error 800, even when the overall code was 200.
                                callerRef.MediaLookUpError(800, null, responseJobId);
                            }
                        }
                    }
                }//else if
            }
        }//sync
    }

    /**
     * Expects an object with bandwidth_allocation_code and an optional locations array. A missing
     * required key inside any location throws JSONException, so the whole reply becomes null, not
     * a partial result.
     */
    private MediaManagerClient.mediaManagerResponse ParseMediaManagerResponse(String response) {

        synchronized (objLock) {

            try {
                // Malformed text throws JSONException, which is caught below and turned into a
                // null result.
                JSONObject jResponse = new JSONObject(response);

                MediaManagerClient.mediaManagerResponse data = new MediaManagerClient.mediaManagerResponse();

                // Without an overall code the reply cannot be judged, so null is returned and the
                // caller gets error 800.
                if (jResponse.has(MM_TAG_BW_CODE)) {
                    data.bwCode = jResponse.getInt(MM_TAG_BW_CODE);
                } else {
                    Log.d(TAG, "No b/w code returned from media manager..");
                    return null;
                }


                // A missing or empty locations array still returns a response with an empty list.
                // With code 200 this ends as error 800 for most request types, or as deallocation
                // complete for a stop.
                if (jResponse.has(MM_TAG_LOCATIONS)) {
                    JSONArray jLocations = jResponse.getJSONArray(MM_TAG_LOCATIONS);
                    int urlLocationCount = jLocations.length();
                    if (urlLocationCount > 0) {

                        for (int i = 0; i < urlLocationCount; i++) {

                            JSONObject jLocation = jLocations.getJSONObject(i);

                            //Valid lookup code then parse the mediaurl
                            int lookupCode = jLocation.getInt(MM_TAG_LOOKUP_CODE);

                            // Every location, failed or not, is added in reply order; its code
                            // replaces the default 800.
                            MediaManagerClient.mediaUrlInfo info = new MediaManagerClient.mediaUrlInfo();
                            info.lookupCode = lookupCode;
                            // A successful location requires media_url, bt, media_uri and
                            // parent_uri; a failed one requires only media_uri.
                            if (lookupCode == MM_SUCCESS) {

                                String murl = jLocation.getString(MM_TAG_MEDIA_URL);
                                ArrayList<MediaItem> subMediaItems = new ArrayList<>();

                                String bt = jLocation.getString(MM_TAG_BT);
                                // The capability starts as non-DRM and is reused by the sub-item
                                // loop below, so after the loop it holds the last sub-item's
                                // value.
                                String cap = DRMFactory.DEVICE_NON_DRM_CAPABILITY;

                                // The sub-item list is optional; each entry must have media_url,
                                // bt and seek_delay.
                                if (jLocation.has(MM_TAG_MEDIA_URL_LIST)) {

                                    JSONArray jMediaUrlList = jLocation.getJSONArray(MM_TAG_MEDIA_URL_LIST);
                                    if (jMediaUrlList != null) {

                                        for (int j = 0; j < jMediaUrlList.length(); j++) {

                                            JSONObject mediaObject = jMediaUrlList.getJSONObject(j);
                                            String subItemUrl = mediaObject.getString(MM_TAG_MEDIA_URL);
                                            String subItemBt = mediaObject.getString(MM_TAG_BT);
                                            int seekDelay = mediaObject.getInt(MM_TAG_SEEK_DELAY);

                                            // A bt value of exactly "1" marks DRM; any other
                                            // string means non-DRM.
                                            if (subItemBt.compareTo("1") == 0)
                                                cap = DRMFactory.DEVICE_DRM_CAPABILITY;
                                            else
                                                cap = DRMFactory.DEVICE_NON_DRM_CAPABILITY;

                                            // Sub-items carry only a URL, a capability and a seek
                                            // delay, with no URI or parent.
                                            MediaItem subItem = new MediaItem(null, subItemUrl, null, cap, null);
                                            Log.v(TAG, "Seek delay is: " + seekDelay);
                                            subItem.setSeekDelay(seekDelay);
                                            subMediaItems.add(subItem);

                                        }
                                    }
                                }
                                // The location's own bt can only raise the capability to DRM. If
                                // its bt is "0" and the last sub-item's bt is "1", the location
                                // still ends with DRM capability.
                                if (bt.compareTo("1") == 0)
                                    cap = DRMFactory.DEVICE_DRM_CAPABILITY;

                                String muri = jLocation.getString(MM_TAG_MEDIA_URI);
                                String mparenturi = jLocation.getString(MM_TAG_PARENT_MEDIA_URIS);

                                info.mediaInfo = new MediaItem(muri, murl, mparenturi, cap,null);
                                // A location without media_url_list gets an empty sub-item list.
                                info.mediaInfo.setSubItems(subMediaItems);

                                Log.d(TAG, "Got media location for " + muri + " location: " + murl + " capability " + bt);
                            } else {

                                // Failed locations keep their URI so warnings and errors can name
                                // it; URL and parent are empty strings.
                                String muri = jLocation.getString(MM_TAG_MEDIA_URI);
                                // 415: unsupported media type
                                if (lookupCode==415)
                                    info.mediaInfo = new MediaItem(muri, "", "", "none",null);
                                else
                                    info.mediaInfo = new MediaItem(muri, "", "", "",null);


                                Log.d(TAG, "Error in media manager lookup for : " + muri + " code: " + lookupCode);
                            }
                            data.mediaList.add(info);
                        }//for

                        if (data.mediaList.size() == 0)
                            Log.d(TAG, "No location data returned...");

                        return data;
                    } else {
                        Log.d(TAG, "No location data returned from media manager..");
                        return data;
                    }
                } else {
                    Log.d(TAG, "No location data returned from media manager..");
                    return data;
                }

            } catch (JSONException e) {
                // After logging, control falls through to return null.
                Log.e(TAG, "Json error " + e.getMessage());
            }
            return null;
        }

    }

    //Service Connection
    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Following the pattern of accessing the IIFEService via an interface defined in .aidl
            Log.d(TAG, "Service connected");
            // Android calls this on the main thread; the AIDL stub wraps the binder so the remote
            // service can be called through IIFEServiceAPI.
            mService = IIFEServiceAPI.Stub.asInterface(service);

            isServiceBound = true;
            //Now check if load in progress

            if (mIsLoadInProgress) {
                // The flag is cleared before the replay, so a later reconnect does not send the
                // same load twice.
                mIsLoadInProgress = false;
                //Preparing Hash map
                HashMap<String, Object> queryParamMap = new HashMap<>();

                // Starts empty so that a RemoteException leaves an empty list, which joins to an
                // empty instance string.
                ArrayList<String> activePlayers = new ArrayList<>();

                //Getting Registered Instances
                Log.d(TAG, "Getting Registered Instances: ");
                try {
                    // -1 is passed as the second id, since the original request's instance id is
                    // not saved apart from mLastMediaControllerRefId.
                    activePlayers = (ArrayList<String>) mService.getPlayerTypes(mLastMediaControllerRefId, -1, false);
                } catch (RemoteException e) {
                    Log.exception(e);
                }

                Log.d(TAG, "Size of list is: " + activePlayers.size());
                String registeredInstances = TextUtils.join(",", activePlayers);

                Log.d(TAG, "Registered Instances: " + registeredInstances);
                queryParamMap.put(MediaManagerClient.MM_TAG_MEDIA_URIS, mCurrentMediaUri);
                queryParamMap.put(MediaManagerClient.MM_TAG_MEDIA_TYPES, mCurrentURIType);
                queryParamMap.put(MediaManagerClient.MM_TAG_REGISTERED_INSTANCES, registeredInstances);
                queryParamMap.put(MediaManagerClient.MM_TAG_PPV_TOKEN,mPPVToken);

                Log.d(TAG, "Send MediaLoadRequest in service connection");
                // The job id returned here is discarded, and the original sendMediaLoadRequest
                // returned 0, so the controller only sees the id in its callback.
                postMessageInQueue(mMMControllerRef, mReqType, queryParamMap);
            }
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "IFEService stopped unexpectedly");
            Log.d(TAG, "MediaManagerClient calling unbindService");

            // Unbinding drops the binding, so a restarted service does not reconnect on its own;
            // the next send sees mService null and calls bindToIfeService.
            if(mAppContext != null && mConnection != null && isServiceBound) {

                mAppContext.unbindService(mConnection);
                isServiceBound = false;
            }
            mService = null;

        }
    };

    /**
     * Parsed data for one location; the parser always replaces the default 800 code and sets
     * mediaInfo.
     */
    private static class mediaUrlInfo {
        MediaItem mediaInfo;
        int lookupCode = 800;
    }

    /**
     * The default 800 marks an error, but the parser either sets the code from the reply or
     * returns null.
     */
    private static class mediaManagerResponse {

        int bwCode = 800; //Some error
        ArrayList<MediaManagerClient.mediaUrlInfo> mediaList = new ArrayList<MediaManagerClient.mediaUrlInfo>();

    }
}
