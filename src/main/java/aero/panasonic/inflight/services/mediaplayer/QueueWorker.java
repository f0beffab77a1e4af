package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

/**
 * Sends the queued media manager requests one at a time, each with HTTPConnection, and hands
 * every answer (null when the request failed) to MediaManagerClient, which processes it on the
 * main thread. The thread ends after it has been idle for IDLE_TIME; MediaManagerClient starts
 * a new one when mIsThreadAlive is false.
 */
class QueueWorker extends Thread {

    private static final String TAG = QueueWorker.class.getSimpleName();

    private static final long IDLE_TIME = 30000;

    private final RequestQueue mQueue;

    /**
     * False until run() starts and again once it ends, so a worker never started reads false.
     */
    volatile boolean mIsThreadAlive = false;

    QueueWorker(RequestQueue queue) {
        super("MediaManager Queue Thread");
        mQueue = queue;
    }

    @Override
    public void run() {
        mIsThreadAlive = true;
        while (true) {
            RequestQueue.Request request;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    try {
                        mQueue.wait(IDLE_TIME);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Interrupted while waiting for requests");
                    }
                }
                // Decided under the queue lock, so a request added after this is seen by the
                // caller as a dead worker and gets a new one.
                if (mQueue.isEmpty()) {
                    mIsThreadAlive = false;
                    Log.v(TAG, "No more requests. Worker ends");
                    return;
                }
                request = mQueue.poll();
            }
            send(request);
        }
    }

    private void send(RequestQueue.Request request) {
        MediaManagerRequestData data = request.mData;
        if (data == null) {
            Log.e(TAG, "No data for request type " + request.mReqType);
            return;
        }
        try {
            String url = data.getMMReqURL();
            Log.v(TAG, "Sending job " + data.mJobID + ": " + url);
            String response = HTTPConnection.sendMediaManagerRequest(url, "");
            MediaManagerClient client = MediaManagerClient.getInstance();
            if (client != null) {
                client.sendResponse(response, request.mRef, request.mReqType, data.mJobID);
            } else {
                Log.d(TAG, "Media manager client removed. Dropping answer to job " + data.mJobID);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }
}
