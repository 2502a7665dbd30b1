/*
 * Keeps one process-wide socket client that connects with Netty, binds a session by sending a JSON
 * BindSession, and waits up to ten seconds for the reply that carries the same request id. Its
 * connect loop retries every five seconds until close() sets isClose. Three concurrent queues are
 * shared with callers: collectors receive replies, connection listeners are told when a bind
 * succeeds, and message listeners are held for other code to read. startCustomerService and
 * closeCustomerService drive CustomerService with start and stop intents. connect runs on a worker
 * thread while close is called from others, which is why isClose and isConnection are volatile.
 */
package com.dravifen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.common.utils.tools.CommonTools;
import com.common.utils.tools.Tools;
import com.dravifen.manager.ConnectionListener;
import com.dravifen.manager.MessageCollector;
import com.dravifen.manager.MessageIDFilter;
import com.dravifen.manager.MessageListener;
import com.dravifen.socketoperatebean.BindSession;
import com.dravifen.socketoperatebean.BindSessionResponse;
import com.dravifen.utils.ChatClientInitializer;
import com.google.gson.Gson;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.util.HashedWheelTimer;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class CustomerClient
{
    /**
     * Lazily created shared instance; getInstance is the only place that assigns it.
     */
    private static CustomerClient _self;
    /**
     * ConcurrentLinkedQueue iterators never throw ConcurrentModificationException, so other
     * threads can add or remove collectors while these queues are being walked.
     */
    protected final Collection<MessageCollector> collectors =
            new ConcurrentLinkedQueue<MessageCollector>();
    protected final Collection<MessageListener> messageListeners =
            new ConcurrentLinkedQueue<MessageListener>();
    protected final Collection<ConnectionListener> connectionListeners =
            new ConcurrentLinkedQueue<ConnectionListener>();
    protected final HashedWheelTimer timer = new HashedWheelTimer();
    /**
     * Set by close() and cleared by startCustomerService; connect's finally block reads it to
     * choose between retrying and leaving the loop.
     */
    private volatile boolean isClose;
    private String deviceId;
    private String host;
    /**
     * Becomes true only after a bind reply arrives, and is reset after every attempt; sendMsg and
     * the early returns in connect depend on it.
     */
    private volatile boolean isConnection;
    private int port;
    private Bootstrap bootStrap;
    private Channel channel;
    private String sessionId;

    public boolean isConnection()
    {
        return isConnection;
    }

    public void setConnection(boolean isConnection)
    {
        this.isConnection = isConnection;
    }

    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two racing threads from each creating an instance.
     */
    public static CustomerClient getInstance()
    {
        if (_self == null)
        {
            synchronized (CustomerClient.class)
            {
                if (_self == null)
                {
                    _self = new CustomerClient();
                }
            }
        }
        return _self;
    }

    /**
     * Blocks the calling thread for the whole life of the connection and its reconnects, so never
     * call it on the main thread. It returns at once when a connection is already live, and
     * otherwise only once isClose is set and the current attempt has ended, or the finally block
     * itself fails.
     */
    public void connect(int port, String host, String token, String deviceId, String resource, String version) throws Exception
    {
        // Each pass of the loop creates its own event loop group.
        NioEventLoopGroup group = null;
        Log.i("customerServer","isConnection="+isConnection);
        if(isConnection)
            return;
        while (true)
        {
        try
        {
            // A return here still runs the finally block, whose continue discards the pending
            // return unless isClose is set. An offline device is therefore checked again about
            // every five seconds instead of leaving the loop.
            if(isConnection||!Tools.isNetworkConnected())
                return;
            group = new NioEventLoopGroup();
            // Shuts down the previous attempt's group before the bootstrap is replaced, so its
            // threads do not pile up across retries.
            if (bootStrap != null)
            {
                EventLoopGroup group1 = bootStrap.group();
                if (null != group1)
                {
                    group1.shutdownGracefully();
                }
            }
            bootStrap = new Bootstrap();

            // Bootstrap.handler keeps only the last value given, so the ChatClientInitializer set
            // below replaces this LoggingHandler.
            this.bootStrap.group(group).channel(NioSocketChannel.class).handler(new LoggingHandler(LogLevel.INFO));
            synchronized (bootStrap)
            {
                bootStrap.handler(new ChatClientInitializer());
                // sync() blocks until the TCP connect finishes; a failed connect throws and is
                // caught below.
                channel = bootStrap.connect(host, port).sync()
                        .channel();
                
                BindSession bindSession=new BindSession();
                bindSession.setDeviceid(deviceId);
                bindSession.setPlatform((byte) 1);
                bindSession.setResource(resource);
                bindSession.setToken(token);
                bindSession.setVersion(version);
                bindSession.setReqid(bindSession.getReqid());
                bindSession.setLang(CommonTools.getLanguageStr());
                channel.writeAndFlush(new Gson().toJson(bindSession));
                // The collector is registered before the reply is awaited. It is filtered on this
                // request's id, so only the matching reply is returned, after at most 10,000 ms
                // (1000*10); a null result counts as no reply.
                MessageCollector collector=createMessageCollector(new MessageIDFilter(bindSession.getReqid()));
                BindSessionResponse response= (BindSessionResponse) collector.nextResult(1000*10);
                collector.cancel();
                
                if(response!=null)
                {
                    // The flag is set before listeners run, so a listener that calls sendMsg is
                    // not dropped.
                    isConnection=true;
                    for (ConnectionListener connectionListener : getInstance().getConnectionListeners())
                    {
                        connectionListener.connectionSuccessful();
                    }
                    setSessionId(response.getSessionid());
                    Log.i("customerServer","recivmsg"+response.toString());
                }
                else
                {
                    // No reply: the channel is dropped and the finally block starts a new attempt,
                    // unless close() was called.
                    isConnection=false;
                    if(!isClose)
                    {
                        if (channel!=null)
                        {
                            channel.close();
                            channel.disconnect();
                        }
                    }
                    
                }
                
            }
        }
        catch (Throwable cause)
        {
            // Any failure ends up here, including a refused connect and a reply of another type
            // failing the cast. The retry itself comes from the finally block.
            isConnection=false;
            Log.i("customerServer", "connects to  fails=" + cause.getMessage());
        }
        finally{
            Log.i("customerServer", "finally");
            try {
                // There is a fixed five-second pause before every retry, also after a successful
                // bind.
                TimeUnit.SECONDS.sleep(5);
                if(channel!=null){
                    // After a successful bind this wait holds the thread for the whole life of the
                    // connection and ends only when the channel closes.
                    channel.closeFuture().sync();
                }
                isConnection=false;
                Log.i("customerServer", "closeFuture=="+isClose);
                if(!isClose)
                {
                    // A continue inside finally restarts the loop and overrides any return or
                    // exception from the try block.
                    continue;
                }
            } catch (Exception e) {
                // An exception here, for example an interrupted sleep, falls through to the break
                // and ends connect.
                Log.i("customerServer","finallly e=="+e.getMessage());
            }
        }
        break;
        }
    }

    public Channel getChannel()
    {
        return channel;
    }

    /**
     * A message is sent only while a channel exists and a bind has succeeded; otherwise it is
     * dropped without being queued.
     */
    public void sendMsg(String msg)
    {
        if (channel != null &&isConnection)
        {
            Log.i("customerServer","send mesage="+msg);
            channel.writeAndFlush(msg);
        }
    }

    /**
     * isClose is set first, so connect's finally block, woken when the channel closes, breaks
     * instead of reconnecting. Listeners are cleared too, so they must be added again;
     * CustomerService does this on every start action.
     */
    public void close()
    {
        isClose=true;
        if (channel != null)
        {
            channel.close();
        }
        if (bootStrap != null)
        {
            EventLoopGroup group1 = bootStrap.group();
            if (null != group1)
            {
                group1.shutdownGracefully();
            }
        }
        if (collectors != null)
        {
            collectors.clear();
        }
        if (messageListeners != null)
        {
            messageListeners.clear();
        }
        if(connectionListeners!=null)
        {
            connectionListeners.clear();
        }
    }
    
    public void setSessionId(String sessionid)
    {
        synchronized (sessionid)
        {
            this.sessionId=sessionid;
        }
    }

    /**
     * The caller owns the returned collector; connect calls cancel() on its own collector once its
     * wait ends.
     */
    public MessageCollector createMessageCollector(MessageIDFilter filter)
    {
        MessageCollector messageCollector = new MessageCollector(filter);
        collectors.add(messageCollector);
        return messageCollector;
    }

    public void removeMessageCollector(MessageCollector messageCollector)
    {
        collectors.remove(messageCollector);
    }

    /**
     * Returns the live queue, not a copy.
     */
    public Collection<MessageCollector> getMessageCollectors() {
        return collectors;
    }

    public void addMessageListener(MessageListener messageListener) {
        messageListeners.add(messageListener);
    }

    public void removeMessageListener(MessageListener messageListener)
    {
        messageListeners.remove(messageListener);
    }

    public Collection<MessageListener> getMessageListeners()
    {
        return messageListeners;
    }
    
    public void addConnectionListener(ConnectionListener connectionListener)
    {
        connectionListeners.add(connectionListener);
    }
    
    public void removeConnectionListener(ConnectionListener connectionListener)
    {
        connectionListeners.remove(connectionListener);
    }

    public Collection<ConnectionListener> getConnectionListeners()
    {
        return connectionListeners;
    }
    
    /**
     * isClose is cleared before the service starts, so a later connect loop retries again. The
     * Bundle keys match the ones CustomerService reads back.
     */
    public void startCustomerService(Context context,int port, String host, String token, String deviceId, String resource,String version)
    {
        isClose=false;
        Intent intent=new Intent(context, CustomerService.class);
        Bundle bundle=new Bundle();
        bundle.putInt("port", port);
        bundle.putString("host", host);
        bundle.putString("deviceId", deviceId);
        bundle.putString("token", token);
        bundle.putString("resource", resource);
        bundle.putString("version", version);
        intent.putExtras(bundle);
        intent.setAction("action.start.customerservice.service");
        context.startService(intent);
    }
    
    /**
     * The stop action is delivered through startService, and close() is also called directly here,
     * so the client closes even before the service handles the intent.
     */
    public void closeCustomerService(Context context)
    {
        Intent intent=new Intent(context, CustomerService.class);
        intent.setAction("action.stop.customerservice.service");
        context.startService(intent);
        close();
    }
}
