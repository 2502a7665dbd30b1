/*
 * A process-wide singleton that owns a ProxyService built with the true flag and exposes it
 * through a RemoteProxy binder stub. Every stub method forwards straight to the service with no
 * try/catch, so exceptions reach the caller. getRemote wraps that binder in the AIDL interface.
 * The first context passed to getInstance is the one used; later contexts are ignored.
 */
package com.albetor.sdk.service;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;

import com.albetor.sdk.ipc.RemoteProxy;
import com.albetor.sdk.ipc.ProxyOptionsParcel;
import com.albetor.sdk.ipc.ServiceListener;
import com.albetor.sdk.proxy.Address;

public final class MaaServiceManager {
    private static MaaServiceManager instance;
    private final ProxyService maaService;
    /**
     * Created with the manager, so the stub and the service it forwards to share one lifetime.
     */
    private final Binder binder = new RemoteProxy.Stub() {
        @Override
        public final int start(ProxyOptionsParcel config) throws RemoteException {
            return maaService.start(config);
        }

        @Override
        public final void stop() throws RemoteException {
            // The remote stop has no argument; 0 is always passed as the service's stop value.
            maaService.stop(0);
        }

        @Override
        public final Address getAddress() throws RemoteException {
            return maaService.getProxyAddress();
        }

        @Override
        public final boolean setViaProxy(boolean direct) throws RemoteException {
            // The boolean is handed to setDirectMode unchanged, and its result is returned.
            return maaService.setDirectMode(direct);
        }

        @Override
        public final void startNetDiagnosis(boolean manual, boolean auto) throws RemoteException {
            // Both flags go to startNetDiagnosis2, not to a plain startNetDiagnosis.
            maaService.startNetDiagnosis2(manual, auto);
        }

        @Override
        public final void stopNetDiagnosis(boolean manual) throws RemoteException {
            maaService.stopNetDiagnosis(manual);
        }

        @Override
        public final void reportAbnormal(int reason) throws RemoteException {
            maaService.reportAbnormal(reason);
        }

        @Override
        public final void registerListener(ServiceListener listener) throws RemoteException {
            maaService.registerCallback(listener);
        }

        @Override
        public final void unRegisterListener(ServiceListener listener) throws RemoteException {
            maaService.unregisterCallback(listener);
        }
    };

    private MaaServiceManager(Context context) {
        this.maaService = new ProxyService(context, true);
    }

    public static MaaServiceManager getInstance (Context context) {
        // Lazy creation on first call; after that the context argument has no effect.
        if (instance == null) {
            instance = new MaaServiceManager(context);
        }

        return instance;
    }

    public final RemoteProxy getRemote() {
        // For a binder in the same process, AIDL's asInterface returns the local stub, so calls
        // through this interface run directly rather than over IPC.
        return RemoteProxy.Stub.asInterface(binder);
    }
}
