/*
 * Keeps a WebSocket connection open for instant messaging while the app runs. On creation,
 * startChat logs in over HTTP, stores the returned token, opens the socket with that token, and
 * syncs contacts and sessions into the local database. A timer that fires every ten seconds then
 * either retries the login when there is no client or reconnects when the socket has closed.
 * Incoming frames are parsed on a shared thread pool and dispatched by their "type" field. Bound
 * components reach the service through its binder to send messages, and a partial wake lock is
 * held from onCreate until onDestroy.
 */
package com.synoria.im.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.common.CommonApplication;
import com.synoria.db.DbUtilDao;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.baseutil.BaseSessionUtil;
import com.synoria.im.baseutil.VoipUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.im.util.ParseImMessageLogic;
import com.synoria.im.util.WSClientWrapper;
import com.synoria.lvtusport.PedometerService;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.DbException;
import com.lzy.okgo.model.Response;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WSClientService extends Service {
    /**
     * Null until a login succeeds, then set by initSocketClient and cleared by closeConnect; the
     * timer treats null as the signal to log in again.
     */
    public WSClientWrapper client;
    private JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
    /**
     * Notification id passed to startForeground in GrayInnerService.
     */
    private final static int GRAY_SERVICE_ID = 1001;
    private Timer mTimer;
    /**
     * True from the moment a login request is sent until either of its callbacks runs. It is
     * volatile because it is written on the HTTP callback thread and read on the timer thread.
     */
    private volatile boolean loggingIn;

    /**
     * Ten seconds, used as both the first delay and the period of the timer.
     */
    private static final long HEART_BEAT_RATE = 10 * 1000;
    /**
     * Shared by message handling, connect, reconnect and resend. With an unbounded
     * LinkedBlockingQueue, a ThreadPoolExecutor never grows past its 5 core threads, so extra
     * tasks wait in the queue rather than getting new threads.
     */
    public static ThreadPoolExecutor fixedThreadExecutor = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 60,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());


    /**
     * Returns this service instance, so a component bound in the same process can call sendMsg
     * directly.
     */
    public class JWebSocketClientBinder extends Binder {
        public WSClientService getService() {
            return WSClientService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("JWebSocketClientService", "onStartCommand");
        Debuglog.i("loginwebs","onCreate");
        // The login starts once per service instance from here; onStartCommand does no work, so
        // repeated actionStart calls do not start another login, and later attempts come only from
        // the timer.
        startChat();
        acquireWakeLock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it, which runs onCreate
        // and so startChat again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels the timer and closes the socket before the wake lock is released.
        closeConnect();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        Debuglog.i("websocket","ondestroy");
        super.onDestroy();
    }

    /**
     * 开始会话
     *
     */
    public void startChat() {
        // A login is attempted only when there is a network, no client yet, and no login in
        // flight; otherwise the else branch just makes sure the timer is running so a later tick
        // retries. When the stored user id is not positive, this call starts neither a login nor
        // the timer.
        if (Tools.isNetworkConnected() && client == null && !loggingIn) {
            if (SettingUtil.getInstance().getUserId() > 0) {
                // If the database has no positive user id, userInfo stays a fresh UserInfo and its
                // password is sent as found there.
                UserInfo userInfo = new UserInfo();
                long userId = UserInfoOperDb.getInstance().getUserId();
                if (userId > 0) {
                    userInfo = UserInfoOperDb.getInstance().findUserInfo(userId);
                }
                final String password = userInfo.getPassword();
                Map<String, String> userinfoMap = new HashMap<>();
                userinfoMap.put("userid", userId + "");
                userinfoMap.put("password", password);
                userinfoMap.put("source", "2");

                // Set before the asynchronous request, so timer ticks during the request do not
                // start a second login; both callbacks clear it.
                loggingIn = true;
                ChatHttpImp.login(userId, password, new ChatHttpImp.ChatCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isSuccess) {
                        loggingIn = false;
                        //启动计步服务
                        Intent serivce = new Intent(CommonApplication.mContext, PedometerService.class);
                        // The step counter service is started whenever the login request succeeds
                        // at the transport level, whether or not isSuccess is true.
                        CommonApplication.mContext.startService(serivce);

                        if (isSuccess) {
                            // The token comes from the "xAuthToken" response header; it is saved
                            // to settings and also placed in the socket URL.
                            String xAuthToken = ((Response) obj).headers().get("xAuthToken");
                            SettingUtil.getInstance().setxAuthoToken(xAuthToken);
                            initSocketClient(xAuthToken);

                            // The first sync fetches contacts and then the session list.
                            // BaseContactUtil.status is 1 while the sync runs, 2 on failure and 3
                            // on success. The success flag is set only after the sessions are
                            // stored, so a failure at either step leaves it unset and the next
                            // successful login repeats the whole sync.
                            if (!SettingUtil.getInstance().isGetContactSuccess()) {
                                // 1: 获取中
                                BaseContactUtil.status = 1;
                                BaseContactUtil.getInstance().getContact(new ChatHttpImp.ChatCallback() {
                                    @Override
                                    public void onSuccess(Object obj, boolean isSuccess) {
                                        if (isSuccess) {
                                            ChatHttpImp.getSessionList("getsession", new ChatHttpImp.ChatCallback() {
                                                @Override
                                                public void onSuccess(Object obj, boolean isSuccess) {
                                                    if (isSuccess) {
                                                        BaseSessionUtil baseSessionUtil = (BaseSessionUtil) obj;

                                                        ImDb.insertConversationList(baseSessionUtil.getObj());
                                                        SettingUtil.getInstance().setGetContactSuccess();
                                                        // 3: 获取成功
                                                        BaseContactUtil.status = 3;
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Exception e, String data) {
                                                    // 2: 获取失败
                                                    BaseContactUtil.status = 2;
                                                }
                                            });

                                        } else {
                                            BaseContactUtil.status = 2;
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e, String data) {
                                        BaseContactUtil.status = 2;
                                    }
                                });
                            } else {

                                // After the first sync, each login refreshes only the contact
                                // list, and the database work runs on the application's own pool
                                // rather than this service's pool.
                                ChatHttpImp.getContactList("getcontact", new ChatHttpImp.ChatCallback() {
                                    @Override
                                    public void onSuccess(Object obj, boolean isSuccess) {
                                        if (isSuccess) {
                                            final BaseContactUtil object = (BaseContactUtil) obj;
                                            if(object.getObj() != null) {
                                                SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Only the counts of the two lists are compared. For
                                                        // example, 12 stored and 15 received clears the
                                                        // table and saves all 15, while 12 and 12 go through
                                                        // insertContactListNoRefresh even if the members
                                                        // differ.
                                                        int oldSize = 0;
                                                        List<BaseContactBean> oldDatas = ImDb.getAllContactGroupAndCallcenter();
                                                        if(oldDatas != null)
                                                            oldSize = oldDatas.size();
                                                        int newSize = 0;
                                                        List<BaseContactBean>newDatas = object.getObj();
                                                        if(newDatas != null)
                                                            newSize = newDatas.size();
                                                        if(oldSize != newSize){
                                                            ImDb.delAllContact();
                                                            Debuglog.i("websocket","del contact.......size=" + oldSize);
                                                            if(newDatas != null) {
                                                                try {
                                                                    DbUtilDao.getDb().saveAll(newDatas);
                                                                    Debuglog.i("websocket","save contact.......size=" + newSize);
                                                                } catch (DbException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        } else {
                                                            ImDb.insertContactListNoRefresh(newDatas);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e, String data) {

                                    }
                                });

                            }

                        }

                        // The timer is started after any login outcome, and the null check keeps a
                        // single timer alive even though startChat is called again from the timer
                        // itself.
                        if (mTimer == null) {
                            mTimer = new Timer();
                            mTimer.schedule(mTmerTask, HEART_BEAT_RATE, HEART_BEAT_RATE);
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String data) {
                        loggingIn = false;
                        if (mTimer == null) {
                            mTimer = new Timer();
                            mTimer.schedule(mTmerTask, HEART_BEAT_RATE, HEART_BEAT_RATE);
                        }
                    }
                });
            }


        } else {
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(mTmerTask, HEART_BEAT_RATE, HEART_BEAT_RATE);
            }
        }
    }

    /**
     * Runs on the Timer thread every HEART_BEAT_RATE. If a client exists and is closed, the socket
     * is reconnected; if there is no client, startChat runs again, and it does nothing while a
     * login is still in flight.
     */
    TimerTask mTmerTask = new TimerTask() {
        @Override
        public void run() {
            if (client != null) {
                if (client.isClosed()) {
                    reconnectWs();
                }
            } else {
                client = null;
                Debuglog.i("loginwebs","mTimer");
                startChat();
            }
        }
    };


    private void initSocketClient(String xAuthToken) {
        // The socket URL is ChatHttpImp.websocketUrl followed by "socket?xAuthToken=" and the
        // token from the login header.
        URI uri = URI.create(ChatHttpImp.websocketUrl + "socket?xAuthToken=" + xAuthToken);
        client = new WSClientWrapper(uri) {

            // Called on the socket's reading thread; the work is handed to the pool so that
            // parsing and database writes do not hold up later frames, which also means frames can
            // be handled concurrently and out of order.
            @Override
            public void onMessage(final String message) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Debuglog.i("websocket","接收到消息：" + message);
                        if (!TextUtils.isEmpty(message)) {
                            JSONObject mjsonObject = null;
                            try {
                                mjsonObject = new JSONObject(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // optInt returns 0 when "type" is missing, and 0 matches no branch.
                            // Types 1 and 2 go to the chat parser, 6 is a VoIP command, 7 is VoIP
                            // signalling, and 4 forces a logout; any other type is dropped.
                            int type = mjsonObject.optInt("type");
                            if (type == 1 || type == 2) {
                                String msginfo = mjsonObject.optString("message");
                                ParseImMessageLogic.dealChatMeg(msginfo, "");
                            } else if(type == 6){
                                VoipUtil.getInstance().dealCommandMsg(mjsonObject.optString("message"));
                            }else if (type == 7){
                                VoipUtil.getInstance().dealSignalingJsonStr(mjsonObject.optString("message"));
                            } else if (type == 4) {//强制登出
                                Intent intent = new Intent(SynoriaApplication.getInstance(), ForceLogoutActivity.class);
                                // NEW_TASK is required because the activity is started from the
                                // application context rather than from an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SynoriaApplication.getInstance().startActivity(intent);
                                return;
                            }

                        }
                    }
                };
                fixedThreadExecutor.submit(runnable);
            }

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                // Each time the socket opens, including after a reconnect, resending of pending
                // messages is queued on the pool.
                super.onOpen(handshakedata);
                Log.e("JWebSocketClientService", "websocket连接成功");
                fixedThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        BaseChatMsgBeanUtil.getInstance().reSendMsgs();
                    }
                });
            }
        };
        connect();
    }

    /**
     * 连接websocket
     */
    private void connect() {
        // connectBlocking waits until the connection is open, so it runs on the pool instead of
        // the HTTP callback thread; the client is copied into a local first so that closeConnect
        // clearing the field mid-run cannot lead to a null dereference.
        fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final WSClientWrapper current = client;
                if (current == null) {
                    return;
                }
                try {
                    //connectBlocking多出一个等待操作，会先连接再发送，否则未连接发送会报错
                    current.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendMsg(String msg) {
        // When there is no client the message is dropped without notice; otherwise it is sent on
        // the caller's thread.
        if (null != client) {
            Log.e("JWebSocketClientService", "发送的消息：" + msg);
            client.send(msg);
        }
    }

    /**
     * 断开连接
     */
    private void closeConnect() {
        // Clearing client in finally means the service drops its reference even when close or the
        // timer cancel throws.
        try {
            if (null != client) {
                client.close();
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

//    -------------------------------------消息通知--------------------------------------------------------
    /**
     * 灰色保活
     */
    public static class GrayInnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground with GRAY_SERVICE_ID, then immediately leaves it, removing the
            // notification, and stops itself, so this service lives only for the length of this
            // call.
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * 获取唤醒锁，保持CPU运行
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // Created only once per service instance; the partial wake lock keeps the CPU running with
        // the screen off, and because it is acquired without a timeout it is held until onDestroy
        // releases it.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Created by acquireWakeLock, and released and set to null in onDestroy.
     */
    PowerManager.WakeLock wakeLock;//锁屏唤醒

    //锁屏时点亮屏幕并通知
    private void checkLockAndShowNotification(String msg) {
        //管理锁屏的一个服务
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // While the keyguard is showing and the screen is off, a screen wake lock with
        // ACQUIRE_CAUSES_WAKEUP is acquired and released straight away to turn the screen on;
        // sendNotification runs whether or not the device is locked.
        if (km.inKeyguardRestrictedInputMode()) {
            //锁屏
            //获取电源管理器对象
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                @SuppressLint("InvalidWakeLockTag")
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                wl.acquire();  //点亮屏幕
                wl.release();  //任务结束后释放
            }
            sendNotification(msg);
        } else {
            sendNotification(msg);
        }
    }
    
    //发送通知notification
    private void sendNotification(String msg){

    }
    
//--------------------检测连接、重连------------------------------------------------------------------

    /**
     * 开启重连
     */
    private void reconnectWs() {
        // Follows the same pattern as connect; reconnectBlocking holds a pool thread until the
        // reconnect attempt finishes.
        fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final WSClientWrapper current = client;
                if (current == null) {
                    return;
                }
                try {
                    Log.e("JWebSocketClientService", "开启重连");
                    current.reconnectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 启动服务（websocket客户端服务） 
     */
    public static void actionStart() {
        // Uses the application context; if the service is already running, only onStartCommand
        // runs, so the call does not start a new login.
        Log.i("jwebsocketclientservice", "actionStart");
        Intent webSocketService = new Intent(SynoriaApplication.getInstance(), WSClientService.class);
        SynoriaApplication.getInstance().startService(webSocketService);
    }

    /**
     * 停止服务（websocket客户端服务） 
     */
    public static void actionStop() {
        // stopService leads to onDestroy only once no component is still bound to the service.
        Log.i("jwebsocketclientservice", "actionStop");
        Intent webSocketService = new Intent(SynoriaApplication.getInstance(), WSClientService.class);
        SynoriaApplication.getInstance().stopService(webSocketService);
    }


}
