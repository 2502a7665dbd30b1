package com.albetor.sdk.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.albetor.sdk.proxy.Address;

/**
 * The proxy service's binder interface. Clients in the service's own process get the Stub object
 * itself; clients in other processes get a Proxy that marshals every call.
 */
public interface RemoteProxy extends IInterface {

    int start(ProxyOptionsParcel config) throws RemoteException;

    void stop() throws RemoteException;

    Address getAddress() throws RemoteException;

    boolean setViaProxy(boolean direct) throws RemoteException;

    void startNetDiagnosis(boolean manual, boolean auto) throws RemoteException;

    void stopNetDiagnosis(boolean manual) throws RemoteException;

    void reportAbnormal(int reason) throws RemoteException;

    void registerListener(ServiceListener listener) throws RemoteException;

    void unRegisterListener(ServiceListener listener) throws RemoteException;

    abstract class Stub extends Binder implements RemoteProxy {
        private static final String DESCRIPTOR = "com.albetor.sdk.aidl.RemoteProxy";

        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getAddress = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setViaProxy = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_startNetDiagnosis = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_stopNetDiagnosis = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_reportAbnormal = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_unRegisterListener = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteProxy) {
                return (RemoteProxy) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    ProxyOptionsParcel config = data.readInt() != 0
                            ? ProxyOptionsParcel.CREATOR.createFromParcel(data) : null;
                    int result = start(config);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    Address address = getAddress();
                    reply.writeNoException();
                    if (address != null) {
                        reply.writeInt(1);
                        address.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setViaProxy: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setViaProxy(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startNetDiagnosis: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean manual = data.readInt() != 0;
                    boolean auto = data.readInt() != 0;
                    startNetDiagnosis(manual, auto);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopNetDiagnosis:
                    data.enforceInterface(DESCRIPTOR);
                    stopNetDiagnosis(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reportAbnormal:
                    data.enforceInterface(DESCRIPTOR);
                    reportAbnormal(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    registerListener(ServiceListener.ServiceListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    unRegisterListener(ServiceListener.ServiceListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements RemoteProxy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int start(ProxyOptionsParcel config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, null);
            }

            @Override
            public Address getAddress() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAddress, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Address.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setViaProxy(boolean direct) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(direct ? 1 : 0);
                    remote.transact(TRANSACTION_setViaProxy, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startNetDiagnosis(boolean manual, boolean auto) throws RemoteException {
                call(TRANSACTION_startNetDiagnosis, new int[]{manual ? 1 : 0, auto ? 1 : 0});
            }

            @Override
            public void stopNetDiagnosis(boolean manual) throws RemoteException {
                call(TRANSACTION_stopNetDiagnosis, new int[]{manual ? 1 : 0});
            }

            @Override
            public void reportAbnormal(int reason) throws RemoteException {
                call(TRANSACTION_reportAbnormal, new int[]{reason});
            }

            @Override
            public void registerListener(ServiceListener listener) throws RemoteException {
                callWithBinder(TRANSACTION_registerListener, listener);
            }

            @Override
            public void unRegisterListener(ServiceListener listener) throws RemoteException {
                callWithBinder(TRANSACTION_unRegisterListener, listener);
            }

            private void call(int code, int[] args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (args != null) {
                        for (int arg : args) {
                            data.writeInt(arg);
                        }
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void callWithBinder(int code, ServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
