/*
 * Defines the binder protocol between media player clients and the IFE service. A caller gets an
 * implementation through Stub.asInterface: the stub itself when the binder lives in the same
 * process, otherwise a Proxy. The Proxy writes the interface token and the arguments into a Parcel
 * and transacts with one of eight codes. On the service side, Stub.onTransact checks the token,
 * reads the arguments back in the same order, calls the matching abstract method, and writes an
 * exception header plus any result. The write order in each Proxy method and the read order in its
 * matching case must stay identical.
 */
package aero.panasonic.inflight.services.utils;

import java.util.List;

/**
 * Every method declares RemoteException because, through a Proxy, each call crosses processes and
 * can fail in transport.
 */
public interface IIFEServiceAPI extends android.os.IInterface
{

        /**
         * Service-side base class; IFEService supplies the method bodies in an anonymous subclass.
         */
        public static abstract class Stub extends android.os.Binder implements IIFEServiceAPI
        {
                /**
                 * Written as the first item of every request and checked by enforceInterface; it
                 * is also the key for queryLocalInterface, so clients and service must agree on
                 * it.
                 */
                private static final String DESCRIPTOR = "aero.panasonic.inflight.services.utils.IIFEServiceAPI";
                /** Construct the stub at attach it to the interface. */
                public Stub()
                {
                        // Registering this stub under the descriptor lets queryLocalInterface on
                        // the same binder return it directly.
                        this.attachInterface(this, DESCRIPTOR);
                }

                /**
                 * Cast an IBinder object into an IIFEServiceAPI interface,
                 * generating a proxy if needed.
                 */
                public static IIFEServiceAPI asInterface(android.os.IBinder obj)
                {
                        // A null binder yields null rather than a proxy.
                        if((obj==null)){
                                return null;
                        }
                        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                        // In-process binder: calls go straight to the stub without parceling, so
                        // arguments such as lists arrive as the caller's own objects.
                        if(((iin!=null)&&(iin instanceof IIFEServiceAPI))){
                                return ((IIFEServiceAPI)iin);
                        }
                        // Binder from another process: it is wrapped so that each call becomes a
                        // transact.
                        return new Proxy(obj);
                }

                @Override public android.os.IBinder asBinder()
                {
                        return this;
                }

                /**
                 * Dispatches by code. Every handled case returns true after writing the
                 * no-exception header, and any code not listed falls through to Binder's own
                 * handling.
                 */
                @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
                {
                        switch (code)
                        {
                                // Answers Binder's built-in descriptor query without checking an
                                // interface token.
                                case INTERFACE_TRANSACTION:
                                {
                                        reply.writeString(DESCRIPTOR);
                                        return true;
                                }
                                case TRANSACTION_register:
                                {
                                        // Rejects a request whose token does not match DESCRIPTOR
                                        // before any argument is read.
                                        data.enforceInterface(DESCRIPTOR);
                                        // The callback arrives as a binder; asInterface turns a
                                        // null binder into null and a remote one into a callback
                                        // proxy.
                                        IMediaPlayerCallback _arg0 = IMediaPlayerCallback.Stub.asInterface(data.readStrongBinder());
                                        int _arg1 = data.readInt();
                                        int _arg2 = data.readInt();
                                        this.register(_arg0, _arg1, _arg2);
                                        reply.writeNoException();
                                        return true;
                                }
                                // activatePlayer, unregisterPlayer, updatePlayerBWStatus and
                                // deactivatePlayerDone each carry only the refId int, so their
                                // cases differ only in the method called.
                                case TRANSACTION_activatePlayer:
                                {
                                        data.enforceInterface(DESCRIPTOR);
                                        int _arg0 = data.readInt();
                                        this.activatePlayer(_arg0);
                                        reply.writeNoException();
                                        return true;
                                }
                                case TRANSACTION_unregisterPlayer:
                                {
                                        data.enforceInterface(DESCRIPTOR);
                                        int _arg0 = data.readInt();
                                        this.unregisterPlayer(_arg0);
                                        reply.writeNoException();
                                        return true;
                                }
                                case TRANSACTION_updatePlayerBWStatus:
                                {
                                        data.enforceInterface(DESCRIPTOR);
                                        int _arg0 = data.readInt();
                                        this.updatePlayerBWStatus(_arg0);
                                        reply.writeNoException();
                                        return true;
                                }
                                // Reads refId, then curRefId, then the kill flag, in the Proxy's
                                // write order.
                                case TRANSACTION_getPlayerTypes:
                                {
                                        data.enforceInterface(DESCRIPTOR);
                                        int _arg0 = data.readInt();
                                        int _arg1 = data.readInt();
                                        // Booleans travel as ints: the Proxy writes 1 or 0, and
                                        // any non-zero value reads as true.
                                        boolean _arg2 = (0!=data.readInt());
                                        List _result = this.getPlayerTypes(_arg0, _arg1, _arg2);
                                        reply.writeNoException();
                                        // The result list follows the exception header, matching
                                        // the Proxy's readException and then readArrayList.
                                        reply.writeList(_result);
                                        return true;
                                }
                                case TRANSACTION_subscribe:
                                {
                                        data.enforceInterface(DESCRIPTOR);
                                        // The class loader resolves any Parcelable or Serializable
                                        // list elements; plain Integer values need no lookup.
                                        ClassLoader cl = this.getClass().getClassLoader();
                                        // readArrayList builds a new ArrayList, so the
                                        // implementation receives a list separate from the
                                        // caller's.
                                        List _arg0 = data.readArrayList(cl);
                                        int _arg1 = data.readInt();
                                        ISystemEventCallback _arg2 = ISystemEventCallback.Stub.asInterface(data.readStrongBinder());
                                        this.subscribe(_arg0, _arg1, _arg2);
                                        reply.writeNoException();
                                        return true;
                                }
                                // Same argument layout as subscribe: event list, refId, callback
                                // binder.
                                case TRANSACTION_unsubscribe:
                                {
                                        data.enforceInterface(DESCRIPTOR);
                                        ClassLoader cl = this.getClass().getClassLoader();
                                        List _arg0 = data.readArrayList(cl);
                                        int _arg1 = data.readInt();
                                        ISystemEventCallback _arg2 = ISystemEventCallback.Stub.asInterface(data.readStrongBinder());
                                        this.unsubscribe(_arg0, _arg1, _arg2);
                                        reply.writeNoException();
                                        return true;
                                }
                                case TRANSACTION_deactivatePlayerDone:
                                {
                                        data.enforceInterface(DESCRIPTOR);
                                        int _arg0 = data.readInt();
                                        this.deactivatePlayerDone(_arg0);
                                        reply.writeNoException();
                                        return true;
                                }
                        }
                        // Binder's default handles the remaining system codes and returns false
                        // for unknown ones.
                        return super.onTransact(code, data, reply, flags);
                }

                /**
                 * Client-side implementation; it holds no state besides the remote binder, and
                 * each call blocks until the service replies.
                 */
                private static class Proxy implements IIFEServiceAPI
                {
                        private android.os.IBinder mRemote;
                        Proxy(android.os.IBinder remote)
                        {
                                mRemote = remote;
                        }
                        @Override public android.os.IBinder asBinder()
                        {
                                // Returns the wrapped remote binder, not this object, so the
                                // caller can pass it on or compare it.
                                return mRemote;
                        }

                        /**
                         * Lets callers check which interface this proxy speaks; it is not declared
                         * in IIFEServiceAPI itself.
                         */
                        public String getInterfaceDescriptor()
                        {
                                return DESCRIPTOR;
                        }
                        
                        
                        /**
                         * Every Proxy method follows one pattern. It obtains request and reply
                         * parcels, writes the token and arguments, and transacts with flags 0 so
                         * the call waits for the reply. readException rethrows any exception the
                         * service reported, and finally recycles both parcels even when the call
                         * throws.
                         */
                        public void register(IMediaPlayerCallback callback, int refId, int playerType) throws android.os.RemoteException {
                        	android.os.Parcel _data = android.os.Parcel.obtain();
                        	android.os.Parcel _reply = android.os.Parcel.obtain();
                        	try {
                        		_data.writeInterfaceToken(DESCRIPTOR);
                        		// A null callback is sent as a null binder, which the stub decodes
                        		// back to null.
                        		_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                        		// refId goes first and playerType second, the order in which the
                        		// register case reads them.
                        		_data.writeInt(refId);
                        		_data.writeInt(playerType);
                        		mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                        		_reply.readException();
                        	}
                        	finally {
                        		_reply.recycle();
                        		_data.recycle();
                        	}
                        	
                        }
                        
                        /**
                         * Carries only refId; the reply holds just the exception header.
                         */
                        public void activatePlayer(int refId) throws android.os.RemoteException{
                        	android.os.Parcel _data = android.os.Parcel.obtain();
                        	android.os.Parcel _reply = android.os.Parcel.obtain();
                        	try {
                        		_data.writeInterfaceToken(DESCRIPTOR);
                        		_data.writeInt(refId);
                        		mRemote.transact(Stub.TRANSACTION_activatePlayer, _data, _reply, 0);
                        		_reply.readException();
                        	}
                        	finally {
                        		_reply.recycle();
                        		_data.recycle();
                        	}
                        }
                        
                        
                        /**
                         * Same single-int layout as activatePlayer, under its own transaction
                         * code.
                         */
                        public void unregisterPlayer(int refId)throws android.os.RemoteException{
                        	android.os.Parcel _data = android.os.Parcel.obtain();
                        	android.os.Parcel _reply = android.os.Parcel.obtain();
                        	try {
                        		_data.writeInterfaceToken(DESCRIPTOR);
                        		_data.writeInt(refId);
                        		mRemote.transact(Stub.TRANSACTION_unregisterPlayer, _data, _reply, 0);
                        		_reply.readException();
                        	}
                        	finally {
                        		_reply.recycle();
                        		_data.recycle();
                        	}
                        }
                        
                        /**
                         * Sends a single refId with the updatePlayerBWStatus code.
                         */
                        public void updatePlayerBWStatus(int refId)throws android.os.RemoteException{
                        	android.os.Parcel _data = android.os.Parcel.obtain();
                        	android.os.Parcel _reply = android.os.Parcel.obtain();
                        	try {
                        		_data.writeInterfaceToken(DESCRIPTOR);
                        		_data.writeInt(refId);
                        		mRemote.transact(Stub.TRANSACTION_updatePlayerBWStatus, _data, _reply, 0);
                        		_reply.readException();
                        	}
                        	finally {
                        		_reply.recycle();
                        		_data.recycle();
                        	}
                        
                        }
                        
                        /**
                         * The only method whose reply carries data: the list written by writeList
                         * follows the exception header.
                         */
                        public  List getPlayerTypes(int refId, int curRefId, boolean kill)throws android.os.RemoteException{
                        	List result;
                        	android.os.Parcel _data = android.os.Parcel.obtain();
                        	android.os.Parcel _reply = android.os.Parcel.obtain();
                        	try {
                        	   _data.writeInterfaceToken(DESCRIPTOR);
                        	   _data.writeInt(refId);
                        	   _data.writeInt(curRefId);
                        	   // kill is encoded as 1 or 0 for the stub's non-zero test.
                        	   _data.writeInt(((kill)?(1):(0)));
                        	   mRemote.transact(Stub.TRANSACTION_getPlayerTypes, _data, _reply, 0);
                        	   _reply.readException();
                        	   // The Proxy uses its own class loader for the same element lookup
                        	   // the stub performs.
                        	   ClassLoader cl = this.getClass().getClassLoader();
                        	   // The list is built before the parcels are recycled, so it stays
                        	   // valid after the finally block.
                        	   result = _reply.readArrayList(cl);
                        	}
                        	finally {
                        		_reply.recycle();
                        		_data.recycle();
                        	}
                        	// Reached only when transact and readException succeeded; otherwise
                        	// the exception propagates and result is never read.
                        	return result;
                        }
                        
                        /**
                         * The event list goes first, then refId, then the callback binder,
                         * mirroring the subscribe case.
                         */
                        public void subscribe(List systemEvents, int refId, ISystemEventCallback systemCallback)throws android.os.RemoteException{
                        	android.os.Parcel _data = android.os.Parcel.obtain();
                        	android.os.Parcel _reply = android.os.Parcel.obtain();
                        	try {
                        		_data.writeInterfaceToken(DESCRIPTOR);
                        		// writeList writes each element by its type, so the elements must
                        		// be types Parcel can write, such as Integer.
                        		_data.writeList(systemEvents);
                        		_data.writeInt(refId);
                        		_data.writeStrongBinder((((systemCallback !=null))?(systemCallback.asBinder()):(null)));
                        		mRemote.transact(Stub.TRANSACTION_subscribe, _data, _reply, 0);
                        		_reply.readException();
                        	}
                        	finally {
                        		_reply.recycle();
                        		_data.recycle();
                        	}
                        }
                        
                        /**
                         * Same layout as subscribe, sent with the unsubscribe code.
                         */
                        public void unsubscribe(List systemEvents, int refId, ISystemEventCallback systemCallback)throws android.os.RemoteException{
                        	android.os.Parcel _data = android.os.Parcel.obtain();
                        	android.os.Parcel _reply = android.os.Parcel.obtain();
                        	try {
                        		_data.writeInterfaceToken(DESCRIPTOR);
                        		_data.writeList(systemEvents);
                        		_data.writeInt(refId);
                        		_data.writeStrongBinder((((systemCallback !=null))?(systemCallback.asBinder()):(null)));
                        		mRemote.transact(Stub.TRANSACTION_unsubscribe, _data, _reply, 0);
                        		_reply.readException();
                        	}
                        	finally {
                        		_reply.recycle();
                        		_data.recycle();
                        	}
                        }
                        
                        /**
                         * Sends a single refId under the deactivatePlayerDone code.
                         */
                        public void deactivatePlayerDone(int refId) throws android.os.RemoteException{
                        	android.os.Parcel _data = android.os.Parcel.obtain();
                        	android.os.Parcel _reply = android.os.Parcel.obtain();
                        	try {
                        		_data.writeInterfaceToken(DESCRIPTOR);
                        		_data.writeInt(refId);
                        		mRemote.transact(Stub.TRANSACTION_deactivatePlayerDone, _data, _reply, 0);
                        		_reply.readException();
                        	}
                        	finally {
                        		_reply.recycle();
                        		_data.recycle();
                        	}
                        }
                }
                

                /**
                 * Codes count up by one from FIRST_CALL_TRANSACTION. Both the Proxy and onTransact
                 * use these constants, so clients and service must be built with the same
                 * numbering for each method.
                 */
                static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
                static final int TRANSACTION_activatePlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
                static final int TRANSACTION_unregisterPlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
                static final int TRANSACTION_updatePlayerBWStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
                static final int TRANSACTION_getPlayerTypes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
                static final int TRANSACTION_subscribe = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
                static final int TRANSACTION_unsubscribe = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
                static final int TRANSACTION_deactivatePlayerDone = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        }

        /**
         * Register a playe with media player manager.
         */
        public void register(IMediaPlayerCallback callback, int refId, int playerType) throws android.os.RemoteException;   
             
        
        /**
         * Notify media player manager to activate a player.
         */
        public void activatePlayer(int refId) throws android.os.RemoteException;
        
        /**
         * Unregister a player with media player manager.
         */
        public void unregisterPlayer(int refId) throws android.os.RemoteException;   

        /**
         * Notifies the media player manager of the bandwidth status of a
         * particular player
         */
        public void updatePlayerBWStatus(int refId) throws android.os.RemoteException;
        
        /**
         * Get active player list
         */
        public List getPlayerTypes(int refId, int curRefId, boolean kill) throws android.os.RemoteException;
                
        /**
         * Subscribe to System events
         */
        public void subscribe(List systemEvents, int refId, ISystemEventCallback systemCallback) throws android.os.RemoteException;
        
        /**
         * Unsubscribe to System events
         */
        public void unsubscribe(List systemEvents, int refId, ISystemEventCallback systemCallback) throws android.os.RemoteException;
        
        /**
         * Call back when the player is deactivated 
         */
        public void deactivatePlayerDone(int refId) throws android.os.RemoteException;
}
