/*
 * Defines a Binder callback through which a service pushes lists of EventDetail to a client and
 * reports that an unsubscribe has finished. Stub is the receiving side: a subclass implements the
 * two methods, and onTransact unpacks each incoming Parcel and calls them. Proxy is the sending
 * side: it packs the arguments into a Parcel after the interface token, sends it under its
 * transaction code and waits for the reply. asInterface chooses between the two, returning the
 * local object when caller and callee share a process and a Proxy otherwise.
 */
package aero.panasonic.inflight.services.utils;

import java.util.List;

public interface ISystemEventCallback extends android.os.IInterface {
    public void onSystemEvent(List<EventDetail> eventDetail) throws android.os.RemoteException;

    public void unSubscribeDone() throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements aero.panasonic.inflight.services.utils.ISystemEventCallback {
        /**
         * Interface token: Proxy writes it first in every request and onTransact checks it with
         * enforceInterface, so a Parcel meant for another interface is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "aero.panasonic.inflight.services.utils.ISystemEventCallback";
        /**
         * Transaction codes shared by Proxy and onTransact; both sides must use the same number
         * for each method.
         */
        static final int TRANSACTION_onSystemEvent = 1;
        static final int TRANSACTION_unSubscribeDone = 2;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an aero.panasonic.inflight.services.utils.ISystemEventCallback interface,
         * generating a proxy if needed.
         */
        public static aero.panasonic.inflight.services.utils.ISystemEventCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the object without any parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof aero.panasonic.inflight.services.utils.ISystemEventCallback))) {
                return ((aero.panasonic.inflight.services.utils.ISystemEventCallback) iin);
            }
            return new aero.panasonic.inflight.services.utils.ISystemEventCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSystemEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list back in the same element order that Proxy wrote it with
                    // writeTypedList.
                    java.util.List<EventDetail> eventDetail = data.createTypedArrayList(EventDetail.CREATOR);
                    this.onSystemEvent(eventDetail);
                    // Marks success so that the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unSubscribeDone: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unSubscribeDone();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here, including unknown ones, fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements aero.panasonic.inflight.services.utils.ISystemEventCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSystemEvent(List<EventDetail> eventDetail) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(eventDetail);
                    // Flags 0 makes this a two-way call that blocks until the remote onTransact
                    // has written its reply.
                    mRemote.transact(Stub.TRANSACTION_onSystemEvent, _data, _reply, 0);
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unSubscribeDone() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unSubscribeDone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
