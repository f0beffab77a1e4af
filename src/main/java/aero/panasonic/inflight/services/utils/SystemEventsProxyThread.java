/*
 * Keeps one non-blocking TCP connection to the in-flight events server and passes server events to
 * registered client callbacks. Clients call subscribe and unsubscribe, which count references per
 * event number and queue JSON commands. The run loop, on its own thread, drains that queue one
 * command at a time and reads server messages. Each message is a 4-byte header followed by a UTF-8
 * JSON body. Server events and local network up/down changes are stored as sticky details and sent
 * to listeners looked up in SystemEventsManager. A NO_OP heartbeat timer closes the connection
 * when the server goes quiet, and the loop then reconnects and subscribes again to everything
 * cached.
 */
package aero.panasonic.inflight.services.utils;

import aero.panasonic.inflight.services.mediaplayer.InFlight;

import android.os.Handler;
import android.os.RemoteException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Singleton Runnable whose run method owns the selector and socket. Client-facing methods are
 * synchronized and reach the network thread only through the concurrent queues and selector
 * wakeups.
 */
class SystemEventsProxyThread implements Runnable {
    private static final String LOGTAG = SystemEventsProxyThread.class.getName();
    private static final String SUBSCRIBE = "subscribe";
    private static final String UNSUBSCRIBE = "unsubscribe";
    /**
     * Server host and port come from system properties and fall back to the defaults given here;
     * openChannel resolves the address again on every connection attempt.
     */
    private final String IFE_HOST_NAME = System.getProperty("ife.events.host", "api.ife-service.example");
    private final int IFE_PORT = Integer.getInteger("ife.events.port", 50710);
    private static final String PARAM1 = "param1";
    private static final String PARAM2 = "param2";
    private static final String PARAM3 = "param3";
    private static final String PARAM4 = "param4";
    private static final String PARAM5 = "param5";
    private static final String PARAM6 = "param6";
    private static final String PARAM7 = "param7";
    private static SystemEventsProxyThread instance = null;

    private Handler mServiceMainHandler = null;
    /**
     * Volatile because stopLooper clears it from another thread while run polls it after every
     * select.
     */
    private volatile Boolean mThreadAlive = true;
    // Selector
    private Selector mSelector;
    private SocketChannel mChannel;
    /**
     * Receive and send buffers hold the framing state across selector wakeups, since non-blocking
     * reads and writes may move only part of a header or body at a time.
     */
    private ByteBuffer mInputHeader;
    private ByteBuffer mInputBuffer;
    private ByteBuffer mOutputHeader;
    private ByteBuffer mOutputBuffer;
    /**
     * Maps server event names to event numbers; filled in the constructor as the reverse of
     * mEventNumToName.
     */
    private HashMap<String, Integer> eventNameToNum = new HashMap<>();

    //To keep track of networka availability
    private boolean mSendNetworkAvailable = false;
    /**
     * mSendNetworkUnAvailable is true from the first failure until a later write succeeds, so each
     * outage sends only one unavailable event and one available event.
     */
    private boolean mSendNetworkUnAvailable = false;
    private boolean mIsFirstTimeNetworkAvailability = false;
    
    // Command Queue
    private ConcurrentLinkedQueue<ByteBuffer> mCommandQueue = new ConcurrentLinkedQueue<>();
    /**
     * Every server event subscribed at least once, kept so onConnect can subscribe to all of them
     * again after a reconnect.
     */
    private ConcurrentLinkedQueue<Integer> mSubscriptionCache = new ConcurrentLinkedQueue<>();
    
    // Status
    private boolean mIsReadingHeader = true;
    private boolean mIsWritingHeader = true;
    /**
     * True while a command taken from mCommandQueue is still being written; the run loop starts no
     * second command until it turns false.
     */
    private boolean mCommandInProgress = false;
    private SocketAddress mAddress = null;
 
    protected SystemEventsManager mSystemEventManager = null;
    private String mLastJsonReceived = null;
    /**
     * Latest detail per event id, replaced on each update, so a new subscriber is sent the current
     * state at once.
     */
    private ConcurrentLinkedQueue<EventDetail> mLastEventDetailReceived = null;

    //To keep track of how many time a particular event is subscribed 
    private HashMap<Integer,Integer> mSubscribedEvents = null;

    //Heartbeat timer
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    // Default Periodic Time Interval
    private int mTaskIntervalInMillis = 9000;

    /**
     * Indexed by event number, which is the SystemV1Events ordinal, so the order of the events
     * array in the constructor must match the enum order.
     */
    private String []mEventNumToName;

    /**
     * Builds the name/number tables, opens the selector and creates the heartbeat timer. If
     * Selector.open fails, only a log line is written and mSelector stays null.
     */
    private SystemEventsProxyThread(Handler serviceMainHandler) {

            mServiceMainHandler = serviceMainHandler;

            mSystemEventManager = new SystemEventsManager();

            mSubscribedEvents = new HashMap<Integer,Integer>();
            
            mLastEventDetailReceived = new ConcurrentLinkedQueue<EventDetail>();            

            String []events = { "core.flightdata.td_id_x2_pa_state",                                   
                "core.flightdata.td_id_decompression","local.network.available",
                "core.event_server.nop","local.network.unavailable" };

            mEventNumToName = new String[SystemV1Events.values().length];
            //Initialize the map with events and event number
            Log.v(LOGTAG, "SystemV1Events.values().length: " + SystemV1Events.values().length);
            // Runs once per SystemV1Events constant, so the events array needs at least that many
            // entries; entry i becomes the name of event number i in both directions.
            for (int i = 0; i < SystemV1Events.values().length; i++) {
                     mEventNumToName[i] = events[i];
                    eventNameToNum.put(mEventNumToName[i], i);
            }

            try {
                mSelector = Selector.open();
            } catch (IOException e) {
                Log.d(LOGTAG, "selector:" + e);
            }

            Log.v(LOGTAG, "selector: " + mSelector);    
            mTimer = new Timer();
    }

    /* Subscribe to list of events */
    protected synchronized void subscribe(int refId, List<Integer> events, ISystemEventCallback callback) throws Exception {
        if (null != events) {
            final ArrayList<Integer> listToSubscribe = new ArrayList<Integer>();
            mSystemEventManager.addSystemEventListener(refId, events, callback);
            for (Integer eventToBeSubscribed : events) {
               // An event that is already counted is on the server already, so only its count goes
               // up and no command is sent.
               if(mSubscribedEvents.containsKey(eventToBeSubscribed)){
                Log.v(LOGTAG, "Event already subscribed");
                int refCount = mSubscribedEvents.get(eventToBeSubscribed);
                mSubscribedEvents.put(eventToBeSubscribed, refCount+1);
               }else{
                   // Local network availability is produced by this class and not by the server,
                   // so it gets a listener registration only and is never sent in a subscribe
                   // command.
                   if(eventToBeSubscribed != SystemV1Events.LOCAL_NETWORK_AVAILABILITY.ordinal()) {
                    Log.v(LOGTAG, "Event not subscribed");
                    mSubscribedEvents.put(eventToBeSubscribed, 1);
                    listToSubscribe.add(eventToBeSubscribed);
                    // For resand retry the subscription
                    mSubscriptionCache.add(eventToBeSubscribed);
                   }
                   else{
                    final ArrayList<Integer> localEvent = new ArrayList<Integer>();
                    localEvent.add(SystemV1Events.LOCAL_NETWORK_AVAILABILITY.ordinal());
                    mSystemEventManager.addSystemEventListener(refId, localEvent, callback);
                    
                   }    
               }    
            }
            if (listToSubscribe.size() > 0) {
                // NO_OP rides along with every new server subscription so the server keeps sending
                // heartbeats, which scheduleTimerTask needs. Its count is set to 1 here, not
                // increased.
                listToSubscribe.add(SystemV1Events.NO_OP.ordinal());
                mSubscriptionCache.add(SystemV1Events.NO_OP.ordinal());
                mSubscribedEvents.put(SystemV1Events.NO_OP.ordinal(), 1);
                Log.v(LOGTAG, "Subscribing to server:" + listToSubscribe );
                queueSubscription(SUBSCRIBE,listToSubscribe);
            }

            // Do we have any sticky events to send now?
            final ArrayList<EventDetail> stickyEventList = new ArrayList<EventDetail>();
            // Delivered straight to this callback on the caller's thread and not through
            // sendSystemEvent; a PA detail here carries whatever state sendSystemEvent last wrote
            // into it.
            for (EventDetail stickyEvent : mLastEventDetailReceived) {
                if(events.contains(stickyEvent.myEventId.ordinal())) {
                    stickyEventList.add(stickyEvent);
                }                    
            }
            if(stickyEventList.size() > 0) {
                Log.d(LOGTAG, "Sending sticky events");    
                callback.onSystemEvent(stickyEventList);
            }                
        }
    }

    /* Unsubscribe events that have no references by clients */
    protected synchronized void unsubscribe(int refId, List<Integer> events) throws Exception {
            ArrayList<Integer> listToUnsubscribe = new ArrayList<Integer>();
            if (!mSystemEventManager.isListenerRegistered(refId)) {
                Log.v(LOGTAG, "Listener is not registered. ");
            } else {

                mSystemEventManager.removeSystemEventListener(refId,(ArrayList<Integer>)events);
                for (Integer eventToBeUnsubscribed : events) {
                    if(mSubscribedEvents.containsKey(eventToBeUnsubscribed)){
                        int refCount = mSubscribedEvents.get(eventToBeUnsubscribed);
                        Log.v(LOGTAG, "Event  subscribed.Decrease the refCount");
                        mSubscribedEvents.put(eventToBeUnsubscribed, refCount-1);
                        Log.d(LOGTAG, "Ref Count for: " + eventToBeUnsubscribed + "is: " +
                                String.valueOf(mSubscribedEvents.get(eventToBeUnsubscribed)));
                        // Zero means no client still wants this event. Events with no count at all
                        // are skipped without error.
                        if(mSubscribedEvents.get(eventToBeUnsubscribed) == 0){
                            listToUnsubscribe.add(eventToBeUnsubscribed);                    
                        }
                    }
                }
                if (listToUnsubscribe.size() > 0) {
                    // Remove from resubscription cache
                    mSubscriptionCache.removeAll(listToUnsubscribe);
                    listToUnsubscribe.add(SystemV1Events.NO_OP.ordinal());
                    // Drops the zeroed events and the NO_OP count from the counting map, so the
                    // next subscribe to them counts from 1 and goes to the server again.
                    mSubscribedEvents.keySet().removeAll(listToUnsubscribe);
                    Log.v(LOGTAG, "Unsubscribing to server");
                    queueSubscription(UNSUBSCRIBE,listToUnsubscribe);
                    // NO_OP is now unsubscribed, so a pending heartbeat deadline is dropped;
                    // otherwise the missing heartbeats would close the connection.
                    cancelTimerTask();
                }
            }
    }
    
    /**
     * Synchronized on the class so that concurrent first calls create only one instance; later
     * calls keep the existing one and ignore their handler.
     */
    protected synchronized static void initInstance(Handler serviceMainHandler) {
        if (instance == null) {
            instance = new SystemEventsProxyThread(serviceMainHandler);
        }
    }    
    
    public static SystemEventsProxyThread getInstance() {
            return instance;
    }
    
    /**
     * Builds {"command_name": action, "events": [names...]} with names from mEventNumToName,
     * encodes it as UTF-8 and queues it. JSON or encoding errors are logged and rethrown to the
     * caller.
     */
    private void queueSubscription(String action, List<Integer> events ) throws Exception {
        // Build json subscribe/unsubscribe in JSON format
        JSONObject command = new JSONObject();
        JSONArray eventArray = new JSONArray();
        try {
            command.put("command_name", action);
            for (final Integer eventNum : events) {
                if (eventNum < SystemV1Events.values().length ) {
                    Log.v(LOGTAG, "Adding: " + mEventNumToName[eventNum]);
                }
                eventArray.put(mEventNumToName[eventNum]);
            }
            command.put("events", eventArray);
            // Queue message
            mCommandQueue.add(ByteBuffer.wrap(command.toString().getBytes("utf-8")));
        } catch (Exception e) {
            Log.exception(e);
            throw e;
        }

        // Attention Next in Queue
        mSelector.wakeup();
    }

	@Override
	public void run() {
                Log.v(LOGTAG, "System event thread started");

                mAddress = new InetSocketAddress(IFE_HOST_NAME, IFE_PORT);
                mInputHeader = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
                mOutputHeader = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
                mInputBuffer = ByteBuffer.allocate(2048);
                mOutputBuffer = null;
                mChannel = null;

				openChannel();

				while (mThreadAlive) {

				try {
					 // Returns on I/O readiness, on wakeup from queueSubscription or stopLooper,
					 // or after 10 s. The timeout makes a dropped channel get reopened even when
					 // nothing else happens.
					 mSelector.select(10*1000);
					 } catch (IOException ex) {
					mThreadAlive = false;
					continue;
					}

                                    // Only one branch runs per pass, so a queued command starts
                                    // only after the channel is connected.
                                    if ((mChannel == null) ) {
                                        Log.v(LOGTAG, "Open channel");
                                        openChannel();
                                        } else if ((mChannel != null) && !mChannel.isConnected()) {
                                            // Leaves an in-progress non-blocking connect alone;
                                            // handleIO completes it once OP_CONNECT fires.
                                            if(!mChannel.isConnectionPending()) {
                                                openChannel();  
                                            }    
                                        } else if (!mCommandQueue.isEmpty()) {

                                        if (!mCommandInProgress) {
                                        mOutputBuffer = mCommandQueue.poll();

                                            mOutputHeader.clear();
                                            // Header is the body length and then the constant 1,
                                            // two big-endian shorts each. A 120-byte command gives
                                            // the bytes 00 78 00 01.
                                            mOutputHeader.putShort((short) mOutputBuffer.limit()).putShort((short) 1);
                                            mOutputHeader.flip();

                                        if (mChannel != null) {
                                        SelectionKey key = mChannel.keyFor(mSelector);
                                        // Adds OP_WRITE so the selector reports the socket as
                                        // writable; handleIO then writes the header and body in
                                        // order.
                                        key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                                        }

                                        mIsWritingHeader = true;
                                            mCommandInProgress = true;
                                        }
                                    }

				Set<SelectionKey> selectedKeys = mSelector.selectedKeys();

                for (SelectionKey k: selectedKeys) {
                try {
                Log.v(LOGTAG, "handleIO");
                handleIO(k);
                } catch (Exception e) {
                // Reached when handleIO rethrows, as on a failed connect. The unavailable event is
                // sent once per outage and skipped when InFlight.IS_EMULATOR_VERSION is set.
                if(!mSendNetworkUnAvailable && !InFlight.IS_EMULATOR_VERSION){
                mSendNetworkAvailable = false;
                mSendNetworkUnAvailable = true;
                final NetworkConnectivityEventDetail nc = new NetworkConnectivityEventDetail();
                nc.state = false;
                nc.myEventId = SystemV1Events.LOCAL_NETWORK_AVAILABILITY;
                Log.d(LOGTAG, "Send network unavailable event");
                final Iterator<EventDetail> iter = mLastEventDetailReceived.iterator();
                while (iter.hasNext()) {
                    final EventDetail currentEventDetail = iter.next();
                    if((currentEventDetail.myEventId == nc.myEventId)){
                        Log.d(LOGTAG, "PA exists already replace with new: " + nc.state );
                        iter.remove();
                    }
                }                            
                mLastEventDetailReceived.add(nc);
                sendSystemEvent(SystemV1Events.getSystemV1EventNum(SystemV1Events.LOCAL_NETWORK_AVAILABILITY), nc);
                    }    
                    onDisconnect(k);
                    }
                    }
                    // Selected keys must be cleared by hand; otherwise the same keys would be
                    // handled again after the next select.
                    selectedKeys.clear();
                }

                Log.d(LOGTAG, "SystemV1Events client stopped.");

                cancelTimer();
                closeChannel();
                closeSelector();    
        }

        /**
         * Cancels the Timer for good; after this, Timer.schedule throws IllegalStateException, so
         * scheduleTimerTask cannot be used again.
         */
        private void cancelTimer() {
            if( mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
        }

        /**
         * Clearing the field lets scheduleTimerTask build a new task, because a cancelled
         * TimerTask cannot be scheduled again.
         */
        private void cancelTimerTask() {
            if( mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;    
            }    
        }

	/**
	 * Called from another thread; the wakeup makes run return from select at once and see the
	 * cleared flag instead of waiting up to 10 s.
	 */
	protected void stopLooper() {
                Log.v(LOGTAG, "Stop the system event proxy thread");
                mThreadAlive = false;

        if (mSelector != null) {
                mSelector.wakeup();
        }
        mSubscribedEvents.clear();
        mSubscribedEvents = null;
        
	}

	/**
	 * Only clears the static reference; the thread and its socket stop only through stopLooper.
	 */
	public static void deleteInstance() {
		instance = null;
	}
	/**
	 * Handles one ready key. It finishes a connect, reads a header or body, or writes a header or
	 * body, based on the reading and writing flags, which last across calls.
	 */
	private void handleIO(SelectionKey k) {
                if (k.isConnectable()) {
                try {
                // finishConnect returns false while the handshake is still running; the key stays
                // interested in OP_CONNECT and comes back later.
                if (mChannel != null && mChannel.finishConnect())  {
                onConnect(k);

					// Stop watching for connection completion
                k.interestOps(k.interestOps() & ~(SelectionKey.OP_CONNECT));
                Log.d(LOGTAG, "connected.");
			} else {
				Log.d(LOGTAG, "Not yet connected.");
			}
        } catch (IOException e) {
            // An IOException here means the connect was refused or failed; the channel is closed
            // first, so the run loop opens a new one on its next pass.
            onDisconnect(k);
            // A refused or failed connect goes on to run()'s handler, which reports unavailable.
            throw new IllegalStateException(e);
        } catch (Exception e) {
            onDisconnect(k);
        }
        } else if (k.isReadable()) {
                Log.v(LOGTAG, " Read Event received");
                int bytesRead = 0;

                // Reads are two-phase: first the 4-byte header, then exactly the body length it
                // announces, so messages that share one TCP read stay separate.
                if (mIsReadingHeader) {
                    try {
                        if (mChannel != null) {
                            bytesRead = mChannel.read(mInputHeader);
                        }
                    } catch (IOException e) {
                        // Header read failure is treated as loss of network; later failures before
                        // recovery only close the channel.
                        if(!mSendNetworkUnAvailable) {
                            mSendNetworkAvailable = false;
                            mSendNetworkUnAvailable = true;
                            final NetworkConnectivityEventDetail nc = new NetworkConnectivityEventDetail();
                            nc.state = false;
                            nc.myEventId = SystemV1Events.LOCAL_NETWORK_AVAILABILITY;
                            Log.d(LOGTAG, "Send network unavailable event");
                            final Iterator<EventDetail> iter = mLastEventDetailReceived.iterator();
                            while (iter.hasNext()) {
                                final EventDetail currentEventDetail = iter.next();
                                if((currentEventDetail.myEventId == nc.myEventId)){
                                    Log.d(LOGTAG, "LOCAL_NETWORK_AVAILABILITY exists already replace with new: " + nc.state );
                                    iter.remove();
                                }
                            }
                            mLastEventDetailReceived.add(nc);
                            sendSystemEvent(SystemV1Events.getSystemV1EventNum(SystemV1Events.LOCAL_NETWORK_AVAILABILITY), nc);
                        }
                        onDisconnect(k);
                    }

                    // -1 means the server closed the stream.
                    if (bytesRead == -1) {
                        onDisconnect(k);
                    } else if (!mInputHeader.hasRemaining()) {
                        mInputHeader.flip();
                        // Only the first short is used, as an unsigned length from 0 to 65535; the
                        // second short is skipped. The bytes 01 2C 00 01 give 300.
                        int len = 0xFFFF & (int) mInputHeader.getShort();
                        mInputHeader.clear().limit(4);

                        // The 2048-byte buffer grows to exactly len for a larger message and keeps
                        // that size for later messages.
                        if (mInputBuffer.capacity() < len)
                        mInputBuffer = ByteBuffer.allocate(len);

                            // The limit stops the body read at the message end, so the next bytes
                            // are read as the next header.
                            mInputBuffer.clear().limit(len);
                            mIsReadingHeader = false;
                        }
            } else {
                Log.v(LOGTAG, " Reached here 3");
                try {
                Log.v(LOGTAG, " Reached here 4");
                    if (mChannel != null) {
                    bytesRead = mChannel.read(mInputBuffer);
                    }
                } catch (IOException e) {
                Log.v(LOGTAG, "Disconnect 6: " + mSendNetworkUnAvailable);
                onDisconnect(k);
                }

                if (bytesRead == -1) {
                Log.v(LOGTAG, "Disconnect 7: " + mSendNetworkUnAvailable);
                onDisconnect(k);
                } else if (!mInputBuffer.hasRemaining()) {
                mIsReadingHeader = true;
                mInputBuffer.flip();
                final String json = byteBufferToString(mInputBuffer);
                if(null != json) {
                callOnNewInFlightEvent(json);
                }
                }
                }
                } else if (k.isWritable()) {
                Log.v(LOGTAG, "Write event received");

	    // A writable key with no command in progress drops OP_WRITE; otherwise the selector would
	    // report it as ready on every pass.
	    if (!mCommandInProgress) {

		// Disable writing till queued command is available
	    k.interestOps(k.interestOps() & ~(SelectionKey.OP_WRITE));

	    } else {
	    if (mIsWritingHeader) {
                try {
                if (mChannel != null) {
                mChannel.write(mOutputHeader);
                }
                } catch (IOException e) {
                    onDisconnect(k);
                }
                    // A short write leaves the rest of the header in the buffer; the next writable
                    // event goes on from its position.
                    if (!mOutputHeader.hasRemaining()) {
                        mIsWritingHeader = false;
                    }
                } else { 
                int bytesWritten = 0;
                try {
                    new String(mOutputBuffer.array(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    if (mChannel != null) {
                    bytesWritten = mChannel.write(mOutputBuffer);
                    }    // returns the number of bytes written
                } catch (IOException e) {
                    onDisconnect(k);
				}
                Log.v(LOGTAG,"Bytes written: " + bytesWritten );
                if(mChannel != null) {
				   Log.v(LOGTAG, "channel desc: " + mChannel.socket().getInetAddress());
				   Log.v(LOGTAG, "channel desc: " + mChannel.socket().getPort());
				   Log.v(LOGTAG, "channel desc: " + mChannel.socket().getLocalAddress());
                   Log.v(LOGTAG, "channel desc: " + mChannel.socket().getLocalPort());
                } 
	            // The whole body has been sent; OP_WRITE is dropped so the run loop can start the
	            // next queued command.
	            if (!mOutputBuffer.hasRemaining()) {
                    mIsWritingHeader = true;
                    mCommandInProgress = false;
                    k.interestOps(k.interestOps() & ~(SelectionKey.OP_WRITE));
                Log.v(LOGTAG,"bytesWritten: " + bytesWritten + "mSendNetworkAvailable: " + mSendNetworkAvailable + " mSendNetworkUnAvailable: " + mSendNetworkUnAvailable );
                    // A successful write after a reported outage counts as recovery. Since
                    // onConnect queues the cached subscriptions, the first command after a
                    // reconnect usually sends the available event.
                    if((bytesWritten > 0) && !mSendNetworkAvailable && (mSendNetworkUnAvailable)) {
                       mSendNetworkAvailable = true;
                       mSendNetworkUnAvailable = false;
                       Log.d(LOGTAG, "Network available event received");
                       final NetworkConnectivityEventDetail nc = new NetworkConnectivityEventDetail();
                       nc.state = true;
                       final Iterator<EventDetail> iter = mLastEventDetailReceived.iterator();
                      while (iter.hasNext()) {
                           final EventDetail currentEventDetail = iter.next();
                           if((currentEventDetail.myEventId == nc.myEventId)){
                           Log.d(LOGTAG, "LOCAL_NETWORK_AVAILABILITY exists already replace with new: " + nc.state );
                           iter.remove();
                           }
                       }
                       mLastEventDetailReceived.add(nc);              
                       sendSystemEvent(SystemV1Events.getSystemV1EventNum(SystemV1Events.LOCAL_NETWORK_AVAILABILITY), nc);
                    }
                }
            }
    }
}
}

        /**
         * Opens a new non-blocking channel, registers it for connect and read, and starts
         * connecting. Any failure sends the unavailable event once and closes the channel, so run
         * tries again after its next select.
         */
        private void openChannel() {
                try {

                Log.v(LOGTAG, "Open  socket channel");
                mAddress = new InetSocketAddress(IFE_HOST_NAME, IFE_PORT);
                mChannel = mSelector.provider().openSocketChannel();
                mChannel.configureBlocking(false);
                mChannel.socket().setKeepAlive(true);
                mChannel.socket().setSoLinger(false, 0);

                // Registering before connect means a connect that finishes later is reported to
                // the selector as OP_CONNECT.
                mChannel.register(mSelector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ); 

                Log.v(LOGTAG, "Channel connecting");
                // connect returns true only if the connection completes at once, as it can for a
                // local address; then onConnect runs here, because no OP_CONNECT will come.
                if (mChannel.connect(mAddress)) { 
                onConnect(mChannel.keyFor(mSelector));
				 }
                 Log.v(LOGTAG, "Channel opened");

    } catch (Exception e) {
        Log.d(LOGTAG, "Channel open exception: " + mSendNetworkUnAvailable);
        if(!mSendNetworkUnAvailable) {
            mSendNetworkAvailable = false;
            mSendNetworkUnAvailable = true;
            final NetworkConnectivityEventDetail nc = new NetworkConnectivityEventDetail();
            nc.state = false;
            nc.myEventId = SystemV1Events.LOCAL_NETWORK_AVAILABILITY;
            Log.d(LOGTAG, "Send network unavailable event");
            // Listeners are notified before the sticky list is updated here, unlike the other
            // unavailable paths.
            sendSystemEvent(SystemV1Events.getSystemV1EventNum(SystemV1Events.LOCAL_NETWORK_AVAILABILITY), nc);
            final Iterator<EventDetail> iter = mLastEventDetailReceived.iterator();
            while (iter.hasNext()) {
                final EventDetail currentEventDetail = iter.next();
                if((currentEventDetail.myEventId == nc.myEventId)){
                    Log.d(LOGTAG, "LOCAL_NETWORK_AVAILABILITY exists already replace with new: " + nc.state );
                    iter.remove();
                }
            }
            mLastEventDetailReceived.add(nc);                
        }    
        closeChannel();
    }
  }

    /**
     * Closing the channel also cancels its selection key, and the null channel makes the run
     * loop's first branch open a new one.
     */
    private void closeChannel() {
            Log.v(LOGTAG, "closeChannel ");
            if (mChannel != null) {
                try {
                    mChannel.close();
                } catch (Exception e) {
                }

                mChannel = null;
                mAddress = null;
            }
    }

        /**
         * Resets the framing state for the new stream and sets interest to read only, which also
         * drops any write interest. Any pending or partly sent commands are discarded in favor of
         * one subscribe command built from the full cache.
         */
        private void onConnect(SelectionKey key) throws Exception {
            // Reset Status for Reading Header
            mIsReadingHeader = true;
            mCommandInProgress = false;

            // Re-enable reading on socket
            key.interestOps(SelectionKey.OP_READ);
            mInputHeader.clear().limit(4);
            Log.v(LOGTAG, "on Connect");
            if (!mSubscriptionCache.isEmpty()) {
                mCommandQueue.clear();
                final ArrayList<Integer> events = new ArrayList<Integer>();
                events.addAll(mSubscriptionCache);
                queueSubscription(SUBSCRIBE,events);
            }
    }

    /**
     * All disconnect paths come through here; reconnecting is left to the run loop's null-channel
     * branch.
     */
    private void onDisconnect(SelectionKey key) {
            // Drop the channel; the run loop opens a new one
            closeChannel();
    }
    private void closeSelector() {
            try{
                mSelector.close();
            } catch (IOException e) {
            }
    }

   /**
    * A strict UTF-8 decoder rejects malformed bytes; the result is then null and the message is
    * dropped.
    */
   private String byteBufferToString(ByteBuffer bb) {
        Charset charset = Charset.forName("utf-8");
        CharsetDecoder decoder = charset.newDecoder();

        CharBuffer chars;
        String s;
        try {
                chars = decoder.decode(bb);
                s = chars.toString();
        } catch (CharacterCodingException e) {
        Log.exception(e);
            s = null;
        }
    return s;
   }

/**
 * Restarts the heartbeat deadline: each NO_OP from the server pushes it mTaskIntervalInMillis (9
 * s) further out, and only a gap longer than that lets doHeartBeatCheck run.
 */
private void scheduleTimerTask() {

    cancelTimerTask();

    if (mTimerTask == null) {
        mTimerTask = new TimerTask() {
        public void run() {
        doHeartBeatCheck();
        }
        };
    }

    if (mTimer != null) {
        mTimer.schedule(mTimerTask, mTaskIntervalInMillis);
    }
    }

    /** Send the event to registered listener */
    private void callOnNewInFlightEvent(String json) {
        EventDetail eventDetail = null;
        mLastJsonReceived = json;
        try {
        Log.v(LOGTAG, "json : " + json);
        final JSONObject message = (JSONObject) new JSONTokener(json).nextValue();
        final int eventNum = eventNameToNum.get(message.getString("event_name"));
        final JSONObject data = message.getJSONObject("data");

        if (eventNum == SystemV1Events.getSystemV1EventNum(SystemV1Events.PA)) {
                Log.d(LOGTAG, "PA event received");
                final FlightDataPAEventDetail pa = new FlightDataPAEventDetail();
                // A missing param1 defaults the PA state to 8.
                pa.state = data.optInt(PARAM1, 8);
                Log.d(LOGTAG, "PA state received: " + pa.state );
                eventDetail = pa;
                final Iterator<EventDetail> iter = mLastEventDetailReceived.iterator();
                while (iter.hasNext()) {
                    final EventDetail currentEventDetail = iter.next();
                    if((currentEventDetail.myEventId == pa.myEventId)){
                        Log.d(LOGTAG, "PA exists already replace with new: " + pa.state );
                        iter.remove();
                    }
                }
                mLastEventDetailReceived.add(eventDetail);                
        } else if (eventNum == SystemV1Events.getSystemV1EventNum(SystemV1Events.DECOMPRESSION)) {
                Log.d(LOGTAG, "DECOMPRESSION event received");
                final FlightDataDecompressionEventDetail fdd = new FlightDataDecompressionEventDetail();
                // Decompression is on only when param1 is exactly 1; a missing param1 counts as
                // off.
                fdd.state = (data.optInt(PARAM1, 0) == 1) ? true : false;
                eventDetail = fdd;                      
                final Iterator<EventDetail> iter = mLastEventDetailReceived.iterator();
                while (iter.hasNext()) {
                    final EventDetail currentEventDetail = iter.next();
                    if((currentEventDetail.myEventId == fdd.myEventId)){
                        Log.d(LOGTAG, "decompression exists already replace with new: " + fdd.state );
                        iter.remove();
                    }
                }
                mLastEventDetailReceived.add(eventDetail);
            } else if (eventNum == SystemV1Events.getSystemV1EventNum(SystemV1Events.NO_OP)) {
                Log.d(LOGTAG, "NO_OP event received");
                // Heartbeats only move the deadline forward and are never passed to listeners.
                scheduleTimerTask(); 
                return;
            }
            sendSystemEvent(eventNum, eventDetail);
            
        } catch (Exception e) {
            Log.exception(e);
            }
    }

    /**
     * Runs on the Timer thread after 9 s without a NO_OP. Closing the channel makes the run loop
     * reconnect and subscribe again. Nothing is done while an outage is already flagged.
     */
    protected void doHeartBeatCheck() {
            Log.v(LOGTAG, "HeartBeat check ");
            if(!mSendNetworkUnAvailable) {
                closeChannel();
                cancelTimerTask();
            }
    }

    /**
     * Sends one detail, wrapped in a one-element list, to every listener registered for eventNum.
     * A RemoteException from one callback is logged and the rest still get the event.
     */
    private void sendSystemEvent(final int eventNum, final EventDetail eventDetail) {
        ArrayList<SystemEventListenerDetails> listenerDetails;
        if (eventNum == SystemV1Events.getSystemV1EventNum(SystemV1Events.PA) ) {
            Log.d(LOGTAG, "Received PA state");
            listenerDetails = mSystemEventManager.getListenerDetails(eventNum);
            final ArrayList<EventDetail> eventDetailList = new ArrayList<EventDetail>();
            FlightDataPAEventDetail paEventDetail = (FlightDataPAEventDetail)eventDetail;
            Log.d(LOGTAG, "Received PA state:" + paEventDetail.getState() );
            // Keeps only the four named PA bits. The stored state is then replaced in place by 1
            // if any of them is set and 0 if none is, so the sticky PA detail holds this reduced
            // value from then on.
            final int exWirelessPaState = paEventDetail.getState() & FlightDataPAEventDetail.STATE_AUDIO | paEventDetail.getState() & FlightDataPAEventDetail.STATE_VIDEO | paEventDetail.getState() & FlightDataPAEventDetail.STATE_VIDEO_ANNOUNCEMENT | paEventDetail.getState() & FlightDataPAEventDetail.STATE_OTHER;
            boolean exWirelessPaIsOn;   
            if (exWirelessPaState == 0){
                   exWirelessPaIsOn = false;
            } else {
                   exWirelessPaIsOn = true;
            }

            if (exWirelessPaIsOn) {
                   paEventDetail.state = 1;
            }
            else {
                   paEventDetail.state = 0;
            }
            Log.d(LOGTAG, "Audio PA state:" + paEventDetail.getState() );
            eventDetailList.add(paEventDetail);
            for (final SystemEventListenerDetails listener : listenerDetails) {
                try {
                    Log.d(LOGTAG, "Send PA event to listener");
                    listener.getCallback().onSystemEvent(eventDetailList);
                } catch (RemoteException e) {
                    Log.exception(e);
                }
            }
        } else if (eventNum == SystemV1Events.getSystemV1EventNum(SystemV1Events.DECOMPRESSION)) {
            listenerDetails = mSystemEventManager.getListenerDetails(eventNum);
            final ArrayList<EventDetail> eventDetailList = new ArrayList<EventDetail>();
            eventDetailList.add(eventDetail);
            for (final SystemEventListenerDetails listener : listenerDetails) {
                try {
                    listener.getCallback().onSystemEvent(eventDetailList);
                } catch (RemoteException e) {
                    Log.exception(e);
                }
            }    
        }else if (eventNum == SystemV1Events.getSystemV1EventNum(SystemV1Events.LOCAL_NETWORK_AVAILABILITY)) {
            Log.d(LOGTAG, "Received Network connectivity state");
            listenerDetails = mSystemEventManager.getListenerDetails(eventNum);
            final ArrayList<EventDetail> eventDetailList = new ArrayList<EventDetail>();
            eventDetailList.add(eventDetail);
            Log.d(LOGTAG, "Received Network connectivity state: " + listenerDetails.size());
            for (final SystemEventListenerDetails listener : listenerDetails) {
                try {
                    Log.v(LOGTAG, "Calling callback");
                    listener.getCallback().onSystemEvent(eventDetailList);
                } catch (RemoteException e) {
                    Log.exception(e);
                }
            }    
        }
    }
}
