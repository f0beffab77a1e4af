/*
 * Binds remote clients to two background worker threads. onBind creates or reuses the singleton
 * media player list thread and system events thread, then returns a binder stub. Each stub method
 * packs its call into a Message for one worker's handler and drops the message while that handler
 * is null. Media player callbacks are kept per refId in a RemoteCallbackList subclass, so a dying
 * client process produces the same unregister message as an explicit unregisterPlayer. onBind must
 * run before any stub call, since it creates the threads, handlers and callback list; onDestroy
 * stops both threads and discards their singletons.
 */
package aero.panasonic.inflight.services.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bound service that implements the remote interface of IIFEServiceAPI
 */
public class IFEService extends Service {
	
	private static final String LOGTAG = IFEService.class.getName();   
	/**
	 * Holds callbacks keyed by refId; it is created on the first onBind, kept across later binds,
	 * and killed in onDestroy.
	 */
	private MediaControllerCallbackList  mCallbackList;
    /**
     * Only a bind intent with exactly this action receives the stub; any other action gets null
     * from onBind, though the worker threads are still started.
     */
    static private final String INTENT_MEDIAPLAYER_MANAGER = "aero.panasonic.inflight.services.mediaplayer.MediaPlayerListManager";
	/**
	 * Singleton worker threads, fetched or created in onBind and set to null in onDestroy.
	 */
	private MultiPlayerListManagerThread mMultiPlayerThread = null;
	private SystemEventsProxyThread mSystemEventThread = null;
	/**
	 * Handler on the looper of the thread that constructs this service; both worker singletons
	 * receive it at initInstance.
	 */
	private ServiceMainHandler mMyHandler = new ServiceMainHandler(Looper.myLooper());
	/**
	 * Cached media player handler; every method that sends to it first fetches it again from the
	 * thread while it is still null.
	 */
	private MultiPlayerListManagerHandler mMultiPlayerThreadHandler = null;
	private SystemEventsHandler mSystemEventHandler = null;
	/**
	 * Counts onBind calls; the shown code only increments it and logs it.
	 */
	private int mRefCount = 0;

	/**
	 * Binder calls arrive on binder threads. Most methods here are synchronized on this stub, so
	 * those run one at a time, while deactivatePlayerDone and updatePlayerBWStatus are not
	 * synchronized.
	 */
	private IIFEServiceAPI.Stub myRemoteServiceStub = new IIFEServiceAPI.Stub() {
	
		// refId travels in arg1, playerType in arg2 and the callback in obj; a null callback is
		// still sent to the worker but is not stored in the callback list.
		public synchronized void register(IMediaPlayerCallback callback, int refId, int playerType) {
			Log.v(LOGTAG, "Received init call");
			android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
			Message msg = new Message();
			msg.what = MultiPlayerListManagerHandler.MSG_REGISTER_MEDIAPLAYER_CLIENT;
			msg.arg1 = refId;
			msg.arg2 = playerType;
			android.util.Log.v(LOGTAG, "callback: " + callback);
			msg.obj = callback;
			android.util.Log.v(LOGTAG, "callback: " + msg.obj );
			android.util.Log.v(LOGTAG, "mMultiPlayerThreadHandler: " + mMultiPlayerThreadHandler);
			// The handler cached by onBind may be null; it is looked up again here, and if it is
			// still null the message is dropped.
			if(mMultiPlayerThreadHandler == null)
				mMultiPlayerThreadHandler = (MultiPlayerListManagerHandler) mMultiPlayerThread.getHandler();
			if(mMultiPlayerThreadHandler != null)
				mMultiPlayerThreadHandler.sendMessage(msg);
			// Storing the callback links its process death to an unregister message for this
			// refId, through onCallbackDied.
			if (null != callback)
				mCallbackList.setCallback(refId, callback);
		}

		// Sends the deactivate-others command for refId; the activate-current command is sent
		// separately by deactivatePlayerDone.
		public synchronized void activatePlayer(int refId) {
			Log.d(LOGTAG, "Received activatePlayer call for: " + refId);
			android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
			Message msg = new Message();
			msg.what = MultiPlayerListManagerHandler.MSG_DEACTIVATE_OTHER_MEDIAPLAYER_CLIENT;
			msg.arg1 = refId;
			android.util.Log.v(LOGTAG, "mMultiPlayerThreadHandler: " + mMultiPlayerThreadHandler);
			if(mMultiPlayerThreadHandler == null)
				mMultiPlayerThreadHandler = (MultiPlayerListManagerHandler) mMultiPlayerThread.getHandler();
			if(mMultiPlayerThreadHandler != null)
				mMultiPlayerThreadHandler.sendMessage(msg);
		}
		
		// Queues the unregister message, then setCallback with null removes and unregisters the
		// stored callback, so its later death triggers nothing more.
		public synchronized void unregisterPlayer(int refId) {
			Log.d(LOGTAG, "Received unregisterPlayer call for: " + refId);
			android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
			unregisterMediaController(refId);
			mCallbackList.setCallback(refId, null);
		}
		
		// Unlike the other methods, this reads the media player list directly on the calling
		// binder thread instead of messaging the worker; with no thread it returns an empty list.
		public synchronized List getPlayerTypes(int refId, int curRefId, boolean kill){
			List activeListeners = new ArrayList();
			Log.v(LOGTAG, "Received getPlayerTypes");
			android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
			if(mMultiPlayerThread != null)
				activeListeners = mMultiPlayerThread.mMediaPlayerList.getPlayerTypes(refId, kill);
			Log.d(LOGTAG, "Size of playerTypes list: " + activeListeners.size()); 
			// A curRefId of 0 or less skips unregistering; for example, kill true with curRefId 4
			// queues an unregister for 4 after the list is read.
			if (kill && curRefId > 0)
				unregisterMediaController(curRefId);
			return activeListeners;
		
		}

		// Event ids go into the message Bundle under the subscribedEvents key, refId into arg1 and
		// the callback into obj; the worker must read the same key.
		public synchronized void subscribe(List systemEvents, int refId, ISystemEventCallback systemCallback){
			Bundle b = new Bundle();
			Log.d(LOGTAG, "Received subscribe call");
			android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
			Message msg = new Message();
			msg.what = SystemEventsHandler.MSG_SUBSCRIBE_SYSTEM_EVENTS;
			msg.arg1 = refId;
			msg.obj = systemCallback;
			// A copy, as a call from another process would bring: the caller keeps and reuses its list.
			b.putIntegerArrayList("subscribedEvents", new ArrayList<Integer>(systemEvents) );
			android.util.Log.v(LOGTAG, "System Event thread: " + mSystemEventThread);
			android.util.Log.v(LOGTAG, "System Event handler: " + mSystemEventHandler);
			msg.setData(b);
			android.util.Log.v(LOGTAG, "System Event handler: " + mSystemEventHandler);
			// mSystemEventHandler is set only in onBind, so a call made before any bind is
			// dropped.
			if(mSystemEventHandler != null)
				mSystemEventHandler.sendMessage(msg);
		}
		
		public synchronized void unsubscribe(List systemEvents, int refId, ISystemEventCallback systemCallback)throws RemoteException{
			Bundle b = new Bundle();
			Log.d(LOGTAG, "Received unsubscribe call");
			android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
			Message msg = new Message();
			msg.what = SystemEventsHandler.MSG_UNSUBSCRIBE_SYSTEM_EVENTS;
			msg.arg1 = refId;
			msg.obj = systemCallback;
			// Same layout as subscribe, but under the unsubscribedEvents key.
			b.putIntegerArrayList("unsubscribedEvents", new ArrayList<Integer>(systemEvents) );
			msg.setData(b);
			if(mSystemEventHandler != null)
				mSystemEventHandler.sendMessage(msg);
		}
		
		// Not synchronized, unlike register and activatePlayer, yet it reads and writes the same
		// cached handler field.
		public void deactivatePlayerDone(int refId)throws RemoteException{
			Log.d(LOGTAG, "Received deactivatePlayerDone for: " + refId);
			android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
			Message msg = new Message();
			msg.what = MultiPlayerListManagerHandler.MSG_ACTIVATE_CURRENT_MEDIAPLAYER_CLIENT;
			msg.arg1 = refId;
			android.util.Log.d(LOGTAG, "mMultiPlayerThreadHandler: " + mMultiPlayerThreadHandler);
			if(mMultiPlayerThreadHandler == null)
				mMultiPlayerThreadHandler = (MultiPlayerListManagerHandler) mMultiPlayerThread.getHandler();
			if(mMultiPlayerThreadHandler != null)
				mMultiPlayerThreadHandler.sendMessage(msg);
		}
		
		public void updatePlayerBWStatus(int refId)throws RemoteException{	
			Log.d(LOGTAG, "Received updatePlayerBWStatus call");
			android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
			Message msg = new Message();
			msg.what = MultiPlayerListManagerHandler.MSG_UPDATE_MEDIAPLAYER_CLIENT_BW;
			msg.arg1 = refId;
			android.util.Log.v(LOGTAG, "mMultiPlayerThreadHandler: " + mMultiPlayerThreadHandler);
			// Unlike register, this also checks the thread for null before fetching its handler.
			if(mMultiPlayerThreadHandler == null && mMultiPlayerThread != null)
				mMultiPlayerThreadHandler = (MultiPlayerListManagerHandler) mMultiPlayerThread.getHandler();
			if(mMultiPlayerThreadHandler != null)
				mMultiPlayerThreadHandler.sendMessage(msg);		
		}
	};
    
	@Override
	public IBinder onBind(Intent intent) {
		// Counted before the action check, so binds that return null are counted too.
		mRefCount=mRefCount+1;
		Log.d(LOGTAG, "Service binding...: " + mRefCount);
		android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
		IBinder result = null;
		if (INTENT_MEDIAPLAYER_MANAGER.equals(intent.getAction()))
			result = myRemoteServiceStub;
		//Start the media player thread
		mMultiPlayerThread = MultiPlayerListManagerThread.getInstance();
		// getInstance returns the thread an earlier bind created; otherwise the singleton is
		// initialised with mMyHandler and started on a new named thread.
		if (mMultiPlayerThread == null) {
			android.util.Log.v(LOGTAG, "Thread creation");
			MultiPlayerListManagerThread.initInstance(mMyHandler);
			mMultiPlayerThread = MultiPlayerListManagerThread.getInstance();
			new Thread(mMultiPlayerThread, "MediaPlayer Thread").start();
		}
		// Fetched right after the thread starts; if this yields null, the stub methods fetch it
		// again on their next call.
		mMultiPlayerThreadHandler = (MultiPlayerListManagerHandler) mMultiPlayerThread.getHandler();
		android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
		
		//Start the systemEvent thread
		mSystemEventThread = SystemEventsProxyThread.getInstance();
		// Same create-once pattern for the system events thread.
		if (mSystemEventThread == null) {
			android.util.Log.v(LOGTAG, "System Event tThread creation");
			SystemEventsProxyThread.initInstance(mMyHandler);
			mSystemEventThread = SystemEventsProxyThread.getInstance();
			new Thread(mSystemEventThread, "System Event Thread").start();
		}
		// A new SystemEventsHandler is built on every bind and replaces the previous one, while
		// the thread itself is reused.
		mSystemEventHandler = new SystemEventsHandler(mSystemEventThread);
		android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
		
		// The callback list survives rebinds, so callbacks registered earlier stay tracked.
		if (null == mCallbackList)
			mCallbackList = new MediaControllerCallbackList();
		return result;
	}

	@Override
	public void onCreate() {
		Log.d(LOGTAG, "Service created");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(LOGTAG, "Service destroy");
		android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
		super.onDestroy();
		mMultiPlayerThread.stopLooper();
		mSystemEventThread.stopLooper();
		MultiPlayerListManagerThread.deleteInstance();
		SystemEventsProxyThread.deleteInstance();
		mMultiPlayerThread = null;
		mSystemEventThread = null;
		mCallbackList.kill();
		android.util.Log.v(LOGTAG, "Thread count: " + Thread.activeCount());
	}
	
	/**
	 * Shared by unregisterPlayer, getPlayerTypes with kill, and onCallbackDied; it only queues the
	 * unregister message and leaves the callback list to the caller.
	 */
	private void unregisterMediaController(int refId) {
		Message msg = new Message();
		msg.what = MultiPlayerListManagerHandler.MSG_UNREGISTER_MEDIAPLAYER_CLIENT;
		msg.arg1 = refId;
		android.util.Log.v(LOGTAG, "mMultiPlayerThreadHandler: " + mMultiPlayerThreadHandler);
		if(mMultiPlayerThreadHandler == null && mMultiPlayerThread != null)
			mMultiPlayerThreadHandler = (MultiPlayerListManagerHandler) mMultiPlayerThread.getHandler();
		if(mMultiPlayerThreadHandler != null)
			mMultiPlayerThreadHandler.sendMessage(msg);
	}
	
	/**
	 * Each callback is registered with its refId as cookie, so onCallbackDied knows which player
	 * to unregister; the map adds lookup and replacement by refId.
	 */
	final class MediaControllerCallbackList extends RemoteCallbackList<IMediaPlayerCallback> {

        private final HashMap<Integer, IMediaPlayerCallback> mMediaControllerCallbacks =
			new HashMap<Integer, IMediaPlayerCallback>();

        /**
         * Registers cb and records it under refId. If refId already held a different callback, the
         * old one is unregistered, so refId 3 going from A to B leaves only B registered. A null
         * cb removes refId's entry and unregisters it.
         */
        public void setCallback(int refId, IMediaPlayerCallback cb) {
            synchronized (mMediaControllerCallbacks) {
                IMediaPlayerCallback oldCb = null;
                if (cb != null) {
                	register(cb, Integer.valueOf(refId));
                    oldCb = mMediaControllerCallbacks.put(refId, cb);
                } else {
                    oldCb = mMediaControllerCallbacks.remove(Integer.valueOf(refId));        
                }
                // The identity check keeps a callback registered when the same one is set again
                // for its refId.
                if (oldCb != null && oldCb != cb) {
                	unregister(oldCb);
                }
            }
        }

        @Override
        public void onCallbackDied(IMediaPlayerCallback cb, Object refId) {
            Integer id = (Integer)refId;
            synchronized (mMediaControllerCallbacks) {
            	mMediaControllerCallbacks.remove(id);
            }
            unregister(cb);
			Log.v(LOGTAG, "UNREGISTERING MEDIA CONTROLLER !!!! AS PROCESS DIED" + id);
			// Queues the same unregister a client would trigger through unregisterPlayer.
			unregisterMediaController(id);
        }
      
        @Override
        public void kill() {
            synchronized (mMediaControllerCallbacks) {
                mMediaControllerCallbacks.clear();
                super.kill();
            }
        }
    }
	
}
