/*
 * Binder plumbing for a callback whose four calls take no arguments and return nothing. A caller
 * gets an IMediaPlayerCallback from asInterface: within the same process that is the Stub object
 * itself, and across processes it is a Proxy around the IBinder. Each Proxy method writes the
 * interface token into a fresh Parcel, sends its transaction code, blocks until the reply comes
 * back and then rethrows any exception the other side reported. On the receiving side
 * Stub.onTransact checks the token, maps the code back to the matching abstract method of the
 * subclass and writes an empty success reply.
 */
package aero.panasonic.inflight.services.utils;

/**
 * Calls from the IFE service to one registered media player: the service deactivates a player
 * before activating another one, and confirms an activation with activatePlayerDone. All calls
 * are two-way (flags 0), like ISystemEventCallback.
 */
public interface IMediaPlayerCallback extends android.os.IInterface {
    public void deactivatePlayer() throws android.os.RemoteException;

    public void activatePlayer() throws android.os.RemoteException;

    public void unregisterPlayerDone() throws android.os.RemoteException;

    public void activatePlayerDone() throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements aero.panasonic.inflight.services.utils.IMediaPlayerCallback {
        /**
         * Both sides must use this exact string as the interface token.
         */
        private static final java.lang.String DESCRIPTOR = "aero.panasonic.inflight.services.utils.IMediaPlayerCallback";
        /**
         * Part of the wire contract with a remote service; both sides must number them alike.
         */
        static final int TRANSACTION_deactivatePlayer = 1;
        /**
         * The codes count up from 1, the value of IBinder.FIRST_CALL_TRANSACTION. The Proxy sends
         * these constants and onTransact switches on them, so renumbering one side alone makes the
         * other side run the wrong method.
         */
        static final int TRANSACTION_activatePlayer = 2;
        static final int TRANSACTION_unregisterPlayerDone = 3;
        static final int TRANSACTION_activatePlayerDone = 4;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering the stub under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find this object when caller and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an aero.panasonic.inflight.services.utils.IMediaPlayerCallback interface,
         * generating a proxy if needed.
         */
        public static aero.panasonic.inflight.services.utils.IMediaPlayerCallback asInterface(android.os.IBinder obj) {
            // A null binder, such as one from a service that is not bound, gives a null interface,
            // not a Proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the stub itself, so calls go straight to the object.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof aero.panasonic.inflight.services.utils.IMediaPlayerCallback))) {
                return ((aero.panasonic.inflight.services.utils.IMediaPlayerCallback) iin);
            }
            // Only a binder from another process gets here, and each call wraps it in a new Proxy.
            return new aero.panasonic.inflight.services.utils.IMediaPlayerCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is itself the Binder, so it is its own transport.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // This is the built-in query for the interface name: it has no token check and
                // answers with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_deactivatePlayer: {
                    // This checks the token that the Proxy wrote with writeInterfaceToken, so a
                    // parcel meant for another interface is rejected before any method runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.deactivatePlayer();
                    // The Proxy's readException reads this marker. Without it the caller would
                    // read the reply wrongly.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_activatePlayer: {
                    data.enforceInterface(DESCRIPTOR);
                    this.activatePlayer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPlayerDone: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterPlayerDone();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_activatePlayerDone: {
                    data.enforceInterface(DESCRIPTOR);
                    this.activatePlayerDone();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes that are not listed above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements aero.panasonic.inflight.services.utils.IMediaPlayerCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void deactivatePlayer() throws android.os.RemoteException {
                // Parcels come from a shared pool, so both are given back in the finally block
                // even when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call: the thread waits until the
                    // callee's method has returned.
                    mRemote.transact(Stub.TRANSACTION_deactivatePlayer, _data, _reply, 0);
                    // This rethrows on the caller's side an exception that the other side wrote
                    // into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void activatePlayer() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_activatePlayer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterPlayerDone() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unregisterPlayerDone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void activatePlayerDone() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_activatePlayerDone, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
