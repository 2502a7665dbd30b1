package com.synoria.chat.activitys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that declares no methods of its own. A peer can only bind to it and ask for its
 * descriptor.
 */
public interface ProcessConnection extends IInterface {
 
    static abstract class Stub extends Binder implements ProcessConnection {

        private static final String DESCRIPTOR = "com.synoria.chat.activitys.ProcessConnection";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
 
        /**
         * Cast an IBinder object into an com.synoria.chat.activitys.ProcessConnection interface,
         * generating a proxy if needed.
         */
        public static ProcessConnection asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ProcessConnection))) {
                return ((ProcessConnection) iin);
            }
            return new ProcessConnection.Stub.Proxy(obj);
        }
        
        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
            // Only the descriptor query is answered here. Every other code goes to Binder's
            // default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
		}

        @Override
        public IBinder asBinder() {
        	return this;
        }
        
        /**
         * Proxy class for accessing remote interface functionality.
         */
        private static class Proxy implements ProcessConnection {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                // The proxy hands back the remote binder it wraps, not itself.
                return mRemote;
            }

            /**
             * Gets the interface descriptor for stub and proxy instances.
             *
             * @return a {@link String} containing the interface descriptor as
             *         used in {@link android.os.IBinder#transact}.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
