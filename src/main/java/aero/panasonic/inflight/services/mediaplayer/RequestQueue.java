package aero.panasonic.inflight.services.mediaplayer;

import java.util.LinkedList;

/**
 * The media manager requests waiting to be sent, oldest first. The queue is also the monitor:
 * callers add under its lock and notify it, and the QueueWorker waits on it.
 */
class RequestQueue {

    /**
     * One request: who asked, the request type and its data.
     */
    static class Request {
        final MediaManagerController mRef;
        final int mReqType;
        final MediaManagerRequestData mData;

        Request(MediaManagerController ref, int reqType, MediaManagerRequestData data) {
            mRef = ref;
            mReqType = reqType;
            mData = data;
        }
    }

    private final LinkedList<Request> mRequests = new LinkedList<Request>();

    synchronized void add(MediaManagerController ref, int reqType, MediaManagerRequestData data) {
        mRequests.addLast(new Request(ref, reqType, data));
    }

    synchronized boolean isEmpty() {
        return mRequests.isEmpty();
    }

    /**
     * @return the oldest request, or null when there is none
     */
    synchronized Request poll() {
        return mRequests.pollFirst();
    }
}
