/*
 * Android service that starts and stops the shared CustomerClient in response to two intent
 * actions. On the start action it registers new CheckConnectionListener and AcceptMessageListener
 * objects, reads the connection settings from the extras, and runs the blocking connect on its own
 * thread. The stop action and onDestroy both call close(), which also drops the listeners. The
 * service is started only, never bound.
 */
package com.dravifen;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dravifen.utils.AcceptMessageListener;
import com.dravifen.utils.CheckConnectionListener;

public class CustomerService extends Service
{
    private CheckConnectionListener checkConnectionListener;
    private AcceptMessageListener acceptMessageListener;
    @Override
    public IBinder onBind(Intent intent)
    {
        // A null binder means clients can only start the service, not bind to it.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i("customerServer","onCreate customerService");
    }

    @Override
    public int onStartCommand( Intent intent,  int flags,  int startId)
    {
        if(intent!=null)
        {
            String action = intent.getAction();
            if ("action.start.customerservice.service".equals(action))
            {
                // New listener objects are registered on each start action; any earlier ones stay
                // registered until close() clears the queues.
                checkConnectionListener = new CheckConnectionListener(getApplicationContext());
                acceptMessageListener = new AcceptMessageListener(getApplicationContext());
                CustomerClient.getInstance().addConnectionListener(checkConnectionListener);
                CustomerClient.getInstance().addMessageListener(acceptMessageListener);
                
                Log.i("customerServer","start customerService");
                
                // These extras use the same keys that CustomerClient.startCustomerService writes.
                Bundle bundle= intent.getExtras();
                int port = bundle.getInt("port");
                String host = bundle.getString("host");
                String deviceId = bundle.getString("deviceId");
                String token = bundle.getString("token");
                String resource = bundle.getString("resource");
                String version = bundle.getString("version");
                
                startCustomerClient(port, host, token, deviceId, resource, version);
            }
            else if("action.stop.customerservice.service".equals(action))
            {
                CustomerClient.getInstance().close();
            }
        }
        // The base Service returns START_STICKY for current targets, so the system may restart the
        // service with a null intent, which the check above ignores.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * connect blocks for the connection's whole life, so it runs on a new thread; any exception it
     * throws is only printed.
     */
    private void startCustomerClient(final int port, final String host, final String token, final String deviceId, final String resource, final String version)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    CustomerClient.getInstance().connect(port, host, token, deviceId, resource, version);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i("customerServer","onDestroy customerService");
        // Destroying the service also tears down the socket and empties the listener queues.
        CustomerClient.getInstance().close();
    }
}
