/*
 * A bound Android service that hosts a ProxyService (built with the false flag) and serves it
 * through a RemoteProxy binder. start, stop, getAddress, setViaProxy and the listener calls catch
 * every Throwable, log it and fall back (-6 from start, null from getAddress, false from
 * setViaProxy). The diagnosis and reportAbnormal calls forward without a guard. Both the remote
 * stop and onDestroy end the whole process with System.exit, so a client must bind again to get a
 * fresh service.
 */
package com.albetor.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.albetor.sdk.ipc.ProxyOptionsParcel;
import com.albetor.sdk.ipc.RemoteProxy;
import com.albetor.sdk.ipc.ServiceListener;
import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.reflect.DeviceInfo;

public class RemoteMaaService extends Service {
    private static final String TAG = DeviceInfo.resolveLogTag("");

    private ProxyService serviceImpl;
    private Handler handler;
    private final Binder binder = new RemoteProxy.Stub() {
        @Override
        public final int start(ProxyOptionsParcel config) throws RemoteException {
            try {
                // Returns the service's own code on success; -6 is reached only when start throws.
                return serviceImpl.start(config);
            } catch (Throwable throwable) {
                DeviceInfo.errorWithThrowable(TAG, "MaaServiceImpl.start", throwable);
            }
            return -6;
        }

        @Override
        public final void stop() throws RemoteException {
            try {
                // Stop and the exit notification run in this order; if either throws, the error is
                // logged and the exit below is still scheduled.
                serviceImpl.stop(0);
                serviceImpl.notifyProcessExit();
            } catch (Throwable throwable) {
                DeviceInfo.errorWithThrowable(TAG, "MaaServiceImpl.stop", throwable);
            }
            // Terminate the remote process shortly after stopping.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {

                    DeviceInfo.info(TAG, "kill maa_remote process");
                    System.exit(0);
                }
            }, 10);

        }

        @Override
        public final Address getAddress() throws RemoteException {
            try {
                return serviceImpl.getProxyAddress();
            } catch (Throwable throwable) {
                DeviceInfo.errorWithThrowable(TAG, "getAddress", throwable);
            }
            return null;
        }

        @Override
        public final boolean setViaProxy(boolean direct) throws RemoteException {
            try {
                return serviceImpl.setDirectMode(direct);
            } catch (Throwable throwable) {
                DeviceInfo.errorWithThrowable(TAG, "setViaProxy", throwable);
            }
            return false;
        }

        @Override
        public final void startNetDiagnosis(boolean manual, boolean auto) throws RemoteException {
            // No catch here: a failure goes back to the binder caller instead of being logged.
            serviceImpl.startNetDiagnosis2(manual, auto);
        }

        @Override
        public final void stopNetDiagnosis(boolean manual) throws RemoteException {
            serviceImpl.stopNetDiagnosis(manual);
        }

        @Override
        public final void reportAbnormal(int reason) throws RemoteException {
            serviceImpl.reportAbnormal(reason);
        }

        @Override
        public final void registerListener(ServiceListener listener) throws RemoteException {
            try {
                // Failures are only logged, so the caller cannot tell whether the listener was
                // registered.
                serviceImpl.registerCallback(listener);
            } catch (Throwable throwable) {
                DeviceInfo.errorWithThrowable(TAG, "registerListener", throwable);
            }
        }

        @Override
        public final void unRegisterListener(ServiceListener listener) throws RemoteException {
            try {
                serviceImpl.unregisterCallback(listener);
            } catch (Throwable throwable) {
                DeviceInfo.errorWithThrowable(TAG, "unRegisterListener", throwable);
            }
        }
    };

    public RemoteMaaService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, before onBind can hand out the binder, so the stub never sees a null
        // service in normal binding order.
        serviceImpl = new ProxyService(this, false);
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceInfo.infoSecure(TAG, "All process which use maa_remote has been exit, maa_remote process exit");
        // Android destroys a service that is only bound once every client has unbound, and at that
        // point the process is ended.
        System.exit(0);
    }
}
