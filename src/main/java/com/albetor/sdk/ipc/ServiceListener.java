/*
 * Defines a Binder interface of nine calls and the two classes that carry those calls between
 * processes. ServiceListenerStub is extended on the receiving side. Its onTransact checks the
 * interface token, reads the arguments from the incoming Parcel in a fixed order, calls the
 * matching abstract method, and writes a no-exception marker plus any result to the reply.
 * ServiceListenerProxy is the calling side: each method writes the token and the arguments in that
 * same order, sends them with the transaction code, rethrows any exception the remote side
 * reported, and reads the result. asInterface picks between the local object and a proxy, and both
 * classes must agree on the descriptor, the codes and the argument order.
 */
package com.albetor.sdk.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Through a proxy, every method can throw RemoteException, for example when the remote process has
 * died.
 */
public interface ServiceListener extends IInterface
{
    /**
     * The int result is whatever the implementation returns, carried back unchanged in the reply.
     */
    public int checkAccess(final String host, final String certPath, final int certCount) throws RemoteException;
    
    public boolean isSupported(final int feature) throws RemoteException;
    
    public void onConfigReady(final boolean enableLog, final String uploadPath, final String uploadUrl) throws RemoteException;
    
    public void onMessage(final String summary) throws RemoteException;
    
    public void onNotify(final String regex, final int type, final boolean blocked) throws RemoteException;
    
    public void onProxyResult(final boolean auto, final int progress, final String json) throws RemoteException;
    
    public void onReady() throws RemoteException;
    
    public void onStateChange(final int code) throws RemoteException;
    
    public void setEnabled(final boolean enabled) throws RemoteException;
    
    /**
     * Base class for the receiving object. Subclasses implement the nine methods, and this class
     * turns incoming transactions into calls to them.
     */
    public abstract static class ServiceListenerStub extends Binder implements ServiceListener
    {
        /**
         * This string identifies the interface in every request token and in the local lookup.
         * Both sides must use the identical string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.albetor.sdk.aidl.ServiceListener";
        private static int TRANSACTION_checkAccess;
        private static int TRANSACTION_isSupported;
        private static int TRANSACTION_onConfigReady;
        private static int TRANSACTION_onMessage;
        private static int TRANSACTION_onNotify;
        private static int TRANSACTION_onProxyResult;
        private static int TRANSACTION_onReady;
        private static int TRANSACTION_onStateChange;
        private static int TRANSACTION_setEnabled;
        
        static {
            ServiceListenerStub.TRANSACTION_onMessage = 1;
            ServiceListenerStub.TRANSACTION_setEnabled = 2;
            ServiceListenerStub.TRANSACTION_onStateChange = 3;
            ServiceListenerStub.TRANSACTION_isSupported = 4;
            ServiceListenerStub.TRANSACTION_onReady = 5;
            ServiceListenerStub.TRANSACTION_onProxyResult = 6;
            ServiceListenerStub.TRANSACTION_checkAccess = 7;
            ServiceListenerStub.TRANSACTION_onConfigReady = 8;
            ServiceListenerStub.TRANSACTION_onNotify = 9;
        }
        
        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it to callers
         * in the same process.
         */
        public ServiceListenerStub() {
            this.attachInterface((IInterface)this, DESCRIPTOR);
        }
        
        /**
         * Example: a binder from this process returns the stub itself, so calls run directly
         * without parcels; a binder from another process returns a new ServiceListenerProxy; null
         * returns null.
         */
        public static ServiceListener asInterface(final IBinder binder) {
            Object o = null;
            if (binder == null) {
                return (ServiceListener)o;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps the cast valid; any other object registered under this
            // descriptor falls back to a proxy.
            if (queryLocalInterface != null && queryLocalInterface instanceof ServiceListener) {
                o = (ServiceListener)queryLocalInterface;
            }
            else {
                o = new ServiceListenerProxy(binder);
            }
            return (ServiceListener)o;
        }
        
        public IBinder asBinder() {
            return (IBinder)this;
        }
        
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor
            // alone, without an interface check.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Codes outside 1 to 9 go to Binder.onTransact, which handles the framework's own
                // codes or reports the code as unknown.
                switch (code) {
                    default:
                        return super.onTransact(code, data, reply, flags);
                    case 1: {
                        // enforceInterface throws SecurityException when the token does not match
                        // DESCRIPTOR, before any argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        this.onMessage(data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case 2: {
                        data.enforceInterface(DESCRIPTOR);
                        // Booleans arrive as ints; any non-zero value is true.
                        final boolean enabled = data.readInt() != 0;
                        this.setEnabled(enabled);
                        reply.writeNoException();
                        return true;
                    }
                    case 3: {
                        data.enforceInterface(DESCRIPTOR);
                        this.onStateChange(data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                    case 4: {
                        data.enforceInterface(DESCRIPTOR);
                        final boolean supported = this.isSupported(data.readInt());
                        // The no-exception marker must come before the result, because the proxy
                        // calls readException before readInt.
                        reply.writeNoException();
                        int n3;
                        if (supported) {
                            n3 = 1;
                        }
                        else {
                            n3 = 0;
                        }
                        reply.writeInt(n3);
                        return true;
                    }
                    case 5: {
                        data.enforceInterface(DESCRIPTOR);
                        this.onReady();
                        reply.writeNoException();
                        return true;
                    }
                    case 6: {
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read in the order the proxy writes them: the flag, the
                        // progress int, then the JSON string.
                        final boolean auto = data.readInt() != 0;
                        this.onProxyResult(auto, data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case 7: {
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so host, certPath and certCount
                        // are read in the order the proxy writes them.
                        int checkAccess = this.checkAccess(data.readString(), data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(checkAccess);
                        return true;
                    }
                    case 8: {
                        data.enforceInterface(DESCRIPTOR);
                        final boolean enableLog = data.readInt() != 0;
                        this.onConfigReady(enableLog, data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case 9: {
                        data.enforceInterface(DESCRIPTOR);
                        // Reading into locals first fixes the order as regex, type, blocked, which
                        // matches the writes in the proxy's onNotify.
                        final String regex = data.readString();
                        int type = data.readInt();
                        final boolean blocked = data.readInt() != 0;
                        this.onNotify(regex, type, blocked);
                        reply.writeNoException();
                        return true;
                    }
                }
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }
        
        /**
         * Calling side: each method becomes a Binder transaction on mRemote, and the calling
         * thread waits for the reply.
         */
        static final class ServiceListenerProxy implements ServiceListener
        {
            private IBinder mRemote;
            
            ServiceListenerProxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }
            
            @Override
            public final IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy object.
                return this.mRemote;
            }
            
            @Override
            public final int checkAccess(final String host, final String certPath, final int certCount) throws RemoteException {
                // Both parcels are taken from the shared pool and recycled in finally, whether the
                // call succeeds or throws; neither may be used after recycle.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeString(host);
                    data.writeString(certPath);
                    data.writeInt(certCount);
                    // Flag 0 makes this a two-way call: transact returns only after the remote
                    // onTransact has filled reply.
                    this.mRemote.transact(ServiceListenerStub.TRANSACTION_checkAccess, data, reply, 0);
                    // readException rethrows an exception reported by the remote side, so readInt
                    // is reached only on success.
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            private static String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            @Override
            public final boolean isSupported(final int feature) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean b = false;
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeInt(feature);
                    this.mRemote.transact(ServiceListenerStub.TRANSACTION_isSupported, data, reply, 0);
                    reply.readException();
                    // Any non-zero int in the reply counts as true, matching the 1 or 0 the stub
                    // writes.
                    if (reply.readInt() != 0) {
                        b = true;
                    }
                    return b;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public final void onConfigReady(final boolean enableLog, final String uploadPath, final String uploadUrl) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // enableLog is sent as 1 or 0, followed by the two strings in order; a null
                    // string arrives as null.
                    data.writeInt(enableLog ? 1 : 0);
                    data.writeString(uploadPath);
                    data.writeString(uploadUrl);
                    this.mRemote.transact(ServiceListenerStub.TRANSACTION_onConfigReady, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public final void onMessage(final String summary) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // Although there is no result, the call still waits for the reply, so an
                    // exception thrown remotely surfaces here.
                    data.writeString(summary);
                    this.mRemote.transact(ServiceListenerStub.TRANSACTION_onMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public final void onNotify(final String regex, final int type, final boolean blocked) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeString(regex);
                    // type is written before blocked, which is the order the stub reads them in.
                    data.writeInt(type);
                    data.writeInt(blocked ? 1 : 0);
                    this.mRemote.transact(ServiceListenerStub.TRANSACTION_onNotify, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public final void onProxyResult(final boolean auto, final int progress, final String json) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // The flag goes first as 1 or 0, then progress, then the JSON string, matching
                    // the stub's reads.
                    data.writeInt(auto ? 1 : 0);
                    data.writeInt(progress);
                    data.writeString(json);
                    this.mRemote.transact(ServiceListenerStub.TRANSACTION_onProxyResult, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public final void onReady() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // Only the token is sent; the stub reads no arguments for this code.
                    this.mRemote.transact(ServiceListenerStub.TRANSACTION_onReady, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public final void onStateChange(final int code) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // The state code is passed through unchanged as a single int.
                    data.writeInt(code);
                    this.mRemote.transact(ServiceListenerStub.TRANSACTION_onStateChange, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public final void setEnabled(final boolean enabled) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // The flag is sent as 1 or 0; the stub treats any non-zero value as true.
                    data.writeInt(enabled ? 1 : 0);
                    this.mRemote.transact(ServiceListenerStub.TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
