/*
 * Keeps an MQTT subscription open inside an Android service and passes each arriving payload to
 * PushLogic. The static actionStart and actionStop send intents, and onStartCommand routes their
 * actions to start, stop, keepAlive or reconnectIfNecessary. The connect, stop and keepAlive work
 * runs on one single-thread executor, so connection changes happen in the order they were queued.
 * AlarmManager pending intents drive a repeating keep-alive publish and one-shot reconnects, and
 * both come back through onStartCommand. The started flag is kept both in the static mStarted and
 * in shared preferences, so onCreate can reconnect after the process ended without stop.
 */
package com.synoria.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.synoria.taxi.logic.PushLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttSimpleCallback;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("InlinedApi")
public class PushService extends Service  
{
	private String TAG = PushService.class.getSimpleName();
	public static  final String IP = "ip";
	private String MQTT_HOST = VersionDef.MQTT_TEST_HOST;
	private String host = VersionDef.MQTT_DOMAIN;
	private  String strDefaultIP = VersionDef.MQTT_DOMAIN_DEFAULT_IP;

	/**
	 * Default broker port. onStartCommand overwrites it from the user id before each ACTION_START,
	 * and MQTTConnection reads it when building the connect spec.
	 */
	private int MQTT_BROKER_PORT_NUM = 1883; 
	private int n = 0;

	private static short MQTT_KEEP_ALIVE = 60;

	/**
	 * Holds one QoS level per subscribed topic, so its length has to match the thirteen topics
	 * passed to subscribe in MQTTConnection.
	 */
	private static int[] MQTT_QUALITIES_OF_SERVICE = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	private static int MQTT_QUALITY_OF_SERVICE = 2;	
	private static boolean MQTT_RETAINED_PUBLISH = false;
	public static String MQTT_CLIENT_ID = "nav"+"";
	public static String MQTT_CLIENT_ID_EU ="EU/nav";
	public static String MQTT_CLIENT_ID_CN = "CN/nav";
	private static boolean MQTT_CLEAN_START = false; 

	/**
	 * The action strings are built once, when the class loads, from the initial MQTT_CLIENT_ID, so
	 * later assignments to that public field do not change them.
	 */
	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";

	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";

	private static final String ACTION_KEEPALIVE = MQTT_CLIENT_ID + ".KEEP_ALIVE";

	private static final String ACTION_RECONNECT = MQTT_CLIENT_ID + ".RECONNECT";
	/**
	 * 50 seconds between keep-alive publishes, a little under the 60-second MQTT keep-alive passed
	 * to connect.
	 */
	private static final long KEEP_ALIVE_INTERVAL = 1000 * 50	;




	public static final String PREF_STARTED = "navIsStarted";

	public static final String PREF_DEVICE_ID = "deviceID";

	public static final String PREF_RETRY = "retryInterval";

	private static final long INITIAL_RETRY_INTERVAL = 10000 ;

	/**
	 * 30 minutes, the upper bound scheduleReconnect applies to the stored retry interval.
	 */
	private static final long MAXIMUM_RETRY_INTERVAL = 30 * 60 * 1000;

	private SharedPreferences mPrefs;

	private static String tag = "pushMSG";
	/**
	 * Static so the static isConnected can read it; setStarted keeps it in step with PREF_STARTED.
	 */
	private static boolean mStarted;

	private long mStartTime;

	private ConnectivityManager mConnMan;

	private NotificationManager mNotifMan;

	private static IMqttClient mqttClient = null;

	private MQTTConnection mConnection;

	/**
	 * Because connect, stop and keepAlive only enqueue Runnables here, mConnection is replaced or
	 * cleared on this one worker thread, in submission order.
	 */
	private ExecutorService executor;
	/**
	 * On Android O and later, startForegroundService obliges the service to call startForeground
	 * soon after starting; showNotice does that at the end of onStartCommand.
	 */
	public static void actionStart()
	{  
		Log.i("PushService", "actionStart");
		Tools.addPushlog( "actionStart");
		Intent intent = new Intent(SynoriaApplication.getInstance(), PushService.class);
		intent.setAction(PushService.ACTION_START);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			SynoriaApplication.getInstance().startForegroundService(intent);
		}
		else
		{
			SynoriaApplication.getInstance().startService(intent);
		}
	}
	public static void actionStop()
	{
		Log.i("PushService", "actionStop");
		Tools.addPushlog("actionStop");
		Intent intent = new Intent(SynoriaApplication.getInstance(), PushService.class);
		intent.setAction(PushService.ACTION_STOP);
		SynoriaApplication.getInstance().stopService(intent);
	}

	/**
	 * Returns true only when the service is marked started and the shared client reports
	 * connected; a null client gives false.
	 */
	public static boolean isConnected() {
		if(mStarted && mqttClient != null && !mqttClient.isConnected()) {
			Log.i("PushService", "判断推送服务已经断开");
			Tools.addPushlog("判断推送服务已经断开");
		}
		
		return (mqttClient != null) ? (mStarted && mqttClient.isConnected()) : false;
	}
	@Override
	public void onCreate() 
	{
		super.onCreate();

		Log.i(TAG, "Creating service");
		Tools.addPushlog("Creating service");
		mStartTime = System.currentTimeMillis();
		executor = Executors.newSingleThreadScheduledExecutor();
		mPrefs = getSharedPreferences(tag, MODE_PRIVATE);


		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Resets the in-memory flag only; the persisted flag, which handleCrashedService reads
		// next, may still be true.
		mStarted = false;

		



		handleCrashedService();
	}

	/**
	 * If preferences still say started, the previous process ended without stop. Any leftover
	 * keep-alive alarm is cancelled, and because mStarted was just reset, start goes on to queue
	 * connect.
	 */
	private void handleCrashedService() {
		if (wasStarted() == true) {
			Log.i(TAG, "Handling crashed service...");
			Tools.addPushlog("Handling crashed service...");
			stopKeepAlives();

			start();
		}  
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		Tools.addPushlog("onDestroy");
		if (mStarted == true) {
			stop();
		}
		stopForeground(true);
		System.exit(0);
	}

	/**
	 * A null intent arrives when the system restarts this sticky service, and it is handled like a
	 * reconnect request.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.i(TAG, "onStartCommand");
		Tools.addPushlog("onStartCommand");

		if(intent != null) 
		{
			if (intent.getAction().equals(ACTION_STOP) == true) 
			{
				stop();
				stopSelf();			} 
			else if (intent.getAction().equals(ACTION_START) == true) 
			{
				long iUserId = SettingUtil.getInstance().getUserId();
				Debuglog.i(tag,"userId "+iUserId);
				{
					if (iUserId <= 0)
					{
						MQTT_BROKER_PORT_NUM = 1883;
					}else
					{
						// Computes the last decimal digit without %: for user id 1237 it is 1237 -
						// 123*10 = 7, which selects port 1887. Each pair of digits shares a port,
						// 0–1 giving 1884 up to 8–9 giving 1888.
						long lastDigit = iUserId - iUserId/10*10;
						if (lastDigit == 0 || lastDigit == 1)
						{
							MQTT_BROKER_PORT_NUM = 1884;
						}else if (lastDigit == 2 || lastDigit == 3)
						{
							MQTT_BROKER_PORT_NUM = 1885;
						}else if (lastDigit == 4 || lastDigit == 5)
						{
							MQTT_BROKER_PORT_NUM = 1886;
						}else if (lastDigit == 6 || lastDigit == 7)
						{
							MQTT_BROKER_PORT_NUM = 1887;
						}else if (lastDigit == 8 || lastDigit == 9)
						{
							MQTT_BROKER_PORT_NUM = 1888;
						}
						
					}
				}
				Log.i(TAG,"MQTT_BROKER_PORT_NUM " +MQTT_BROKER_PORT_NUM);
				start();
			}
			else if (intent.getAction().equals(ACTION_KEEPALIVE) == true) {
				keepAlive();
			} 
			else if (intent.getAction().equals(ACTION_RECONNECT) == true) {
				if (isNetworkAvailable()) {
					reconnectIfNecessary();
				}
			}
		}
		else 
		{
			if (isNetworkAvailable()) {
				reconnectIfNecessary();
			}
		}
		// Runs after every command, including ACTION_STOP.
		showNotice();
		return START_STICKY;
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private void showNotice()
	{
		// Builds the notification only once per service instance. Below Android O no foreground
		// notification is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && stepNotification == null)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel("1000", "pushService", NotificationManager.IMPORTANCE_MIN);
			
			notificationManager.createNotificationChannel(channel);
			Notification.Builder builder = new Notification.Builder(SynoriaApplication.getInstance(),"1000");
			builder.setSmallIcon(R.drawable.icon);
			stepNotification = builder.build();
			RemoteViews contentView =new RemoteViews(SynoriaApplication.getInstance().getPackageName(), R.layout.notification_pushservice_view);
			stepNotification.contentView = contentView;
			notificationManager.notify(1000,stepNotification);
	        startForeground(1000, stepNotification);
		}
	}
	private Notification stepNotification;
	private boolean wasStarted() {
		return mPrefs.getBoolean(PREF_STARTED, false);
	}

	private void setStarted(boolean started) {
		Log.i(TAG,"started "+started);
		Tools.addPushlog("started "+started);
		// commit writes synchronously, so the flag is already on disk if the process is killed
		// right after.
		mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		mStarted = started;
	}

	/**
	 * Returns early only when the started flag is already true. That flag is set later, on the
	 * executor thread, so the mConnection check inside connect's Runnable is what stops a second
	 * queued connect from opening another connection.
	 */
	private synchronized void start() {
		Log.i(TAG, "Starting service...");
		Tools.addPushlog("Starting service...");
		if (mStarted)
		{
			Log.i(TAG, "Attempt to start connection that is already active");
			Tools.addPushlog("Attempt to start connection that is already active");
			return;
		}

		connect();
	}

	/**
	 * The work is queued, so it runs after any connect queued before it. It clears the started
	 * flag, cancels a pending reconnect alarm and disconnects the current connection.
	 */
	private synchronized void stop() {
		
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (!mStarted)
				{
					Log.i(TAG, "Attempt to stop connection not active.");
					return;
				}
				
				setStarted(false);
				cancelReconnect();

				if (mConnection != null) {
					mConnection.disconnect();
					mConnection = null;
				}
				
			}
		});
	}

	@android.annotation.SuppressLint("NewApi")
	private synchronized void connect() {

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// An existing connection means there is nothing to do. connectionLost and a failed
				// keep-alive set this field to null so a new attempt can proceed.
				if (mConnection != null) {
					return;
				}
				Log.i(TAG, "Connecting...");
				Tools.addPushlog("Connecting...");
				
				// The same device id becomes the topic suffix passed to MQTTConnection and part of
				// the client id.
				String deviceID = Tools.getIemi();
				if (deviceID == null) {
					Log.i(TAG, "Device ID not found.");
					Tools.addPushlog("Device ID not found.");
				} else {
					try {
 						// The DNS lookup and MQTT connect below run on this executor thread, and
 						// permitAll lifts StrictMode restrictions for it.
 						if (android.os.Build.VERSION.SDK_INT>9) {
							StrictMode.ThreadPolicy policy = new   
						        StrictMode.ThreadPolicy.Builder().permitAll().build();   
						        StrictMode.setThreadPolicy(policy);
							} 
					  
					 // Normally the broker host is resolved through DNS. In company-test mode it
					 // is taken from settings instead.
					 if (!SettingUtil.getInstance().isCompanyTest())
					 {
						 parseIp();
					 }else
					 {
						 MQTT_HOST = SettingUtil.getInstance().getMqttHost();
					 }
						mConnection = new MQTTConnection(MQTT_HOST, deviceID);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						e.printStackTrace();
						// On failure, the shared client is terminated and cleared, and a reconnect
						// alarm is scheduled only if a network is up.
						if (mqttClient != null) {
							mqttClient.terminate();
							mqttClient = null;
						}
						if (isNetworkAvailable()) {
							scheduleReconnect(mStartTime);
						}
					}
					// Set even when the attempt threw, because reconnectIfNecessary only
					// reconnects while mStarted is true.
					setStarted(true);
				}
			}
		});
	}

	
	/**
	 * Runs on the executor. A publish failure drops the current connection and cancels any pending
	 * reconnect alarm.
	 */
	private synchronized void keepAlive() {
		Log.i(TAG, "keepAlive");
		Tools.addPushlog("keepAlive");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (mStarted == true && mConnection != null) {
						mConnection.sendKeepAlive();
						Log.i(TAG, "keep alive success");
						Tools.addPushlog("keep alive success");
					}
				} catch (Exception e) {
					Log.i(TAG, "keep alive failed");
					Tools.addPushlog("keep alive failed");
					mConnection.disconnect();
					mConnection = null;
					cancelReconnect();
				}
				Log.i(TAG, "*************************************");
				Tools.addPushlog("*************************************");
			}
		});
	}

	private void startKeepAlives() {
		Intent alarmIntent = new Intent();
		alarmIntent.setClass( this, PushService.class);
		alarmIntent.setAction(ACTION_KEEPALIVE);
		// Request code 0 with the same class and action makes this PendingIntent equal to the one
		// stopKeepAlives builds, so its cancel matches this alarm.
		PendingIntent pendingIntent = PendingIntent.getService( this, 0, alarmIntent, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// RTC_WAKEUP wakes the device. The first firing comes one interval from now and then every
		// 50 s, each arriving as ACTION_KEEPALIVE.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
				KEEP_ALIVE_INTERVAL, pendingIntent);
		
		Log.i(TAG, "keep alive start keep 时间间隔=" + KEEP_ALIVE_INTERVAL);
		Tools.addPushlog(" startKeepAlives keep alive start keep 时间间隔=" + KEEP_ALIVE_INTERVAL);
	}

	private  void stopKeepAlives() {
		Log.i(TAG, "stopKeepAlives");
		Tools.addPushlog("stopKeepAlives");
		Intent i = new Intent();
		i.setClass( this, PushService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService( this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/**
	 * A failure soon after startTime grows the stored interval fourfold: 10000, 40000, 160000,
	 * 640000, then 2560000, which is capped to 1800000. A failure after the interval has passed
	 * resets it to 10 s. The alarm itself is set one second from now; the interval is only logged
	 * and stored for the next call.
	 */
	public  void scheduleReconnect(long startTime) {

		long interval = mPrefs.getLong(PREF_RETRY, INITIAL_RETRY_INTERVAL);
		long now = System.currentTimeMillis();
		if (now  - startTime < interval) {
			interval = interval * 4;
			
			
		}else
		{
			interval = 10 * 1000;
		}
		
		interval = Math.min(interval, MAXIMUM_RETRY_INTERVAL);

		Log.i(TAG, "Rescheduling connection in " + interval + "ms.");
		Tools.addPushlog("Rescheduling connection in " + interval + "ms.");
		mPrefs.edit().putLong(PREF_RETRY, interval).commit();

		Intent i = new Intent();
		i.setClass( this, PushService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService( this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, now + 1000, pi);
	}

	/**
	 * Builds a PendingIntent equal to the one from scheduleReconnect, so AlarmManager removes that
	 * pending alarm.
	 */
	public void cancelReconnect() {
		Intent i = new Intent();
		i.setClass( this, PushService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService( this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/**
	 * Connects again only when the service is meant to run and no connection object exists.
	 */
	private synchronized void reconnectIfNecessary() {
		Log.i(TAG, "Reconnecting...mStarted" + mStarted + "mConnection==null"
				+ (mConnection == null));
		Tools.addPushlog("Reconnecting...");
		if (mStarted == true && mConnection == null) {
			connect();
		}
	}

	/**
	 * Returns false when there is no active network.
	 */
	private boolean isNetworkAvailable() {
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		if (info == null ) {
			return false;
		}
		return info.isConnected();
	}

	/**
	 * Its constructor creates and connects the shared static client, subscribes and starts
	 * keep-alives. It also registers as the client's callback for lost connections and incoming
	 * messages.
	 */
	private class MQTTConnection implements MqttSimpleCallback {

		@android.annotation.SuppressLint("NewApi") 
		public MQTTConnection(String brokerHostName, String initTopic)
						throws MqttException {
			String mqttConnSpec = "tcp://" + brokerHostName + "@"
					+ MQTT_BROKER_PORT_NUM ;
			 mqttClient = MqttClient.createMqttClient(mqttConnSpec, null);
		
			String clientID ;
			{
				String iemi = Tools.getIemi();
				clientID=  MQTT_CLIENT_ID+"/"+   iemi;
			}
			Log.i(PushService.this.TAG, "mqttConnSpec" + mqttConnSpec);
			Tools.addPushlog("mqttConnSpec" + mqttConnSpec);
			try {
				// clean start false asks the broker to keep this client id's session between
				// connects. The keep-alive is 60 seconds.
				mqttClient.connect(clientID, MQTT_CLEAN_START, MQTT_KEEP_ALIVE);
				mqttClient.registerSimpleHandler(this);

				// Subscribes to the device topic under the plain "nav/" prefix and under CN and EU
				// prefixes for each port from 1883 to 1888. That makes thirteen topics, each
				// paired with an entry of MQTT_QUALITIES_OF_SERVICE.
				subscribeToTopic(new String[]{
						"nav/" + initTopic, 
						"CN1883/nav/" + initTopic, 
						"EU1883/nav/" + initTopic, 
						"CN1884/nav/" + initTopic, 
						"EU1884/nav/" + initTopic, 
						"CN1885/nav/" + initTopic, 
						"EU1885/nav/" + initTopic, 
						"CN1886/nav/" + initTopic,
						"EU1886/nav/" + initTopic,
						"CN1887/nav/" + initTopic,
						"EU1887/nav/" + initTopic,
						"CN1888/nav/" + initTopic,
						"EU1888/nav/" + initTopic
				});
				Log.i(PushService.this.TAG,"Connection established to " + brokerHostName + " on topic " + initTopic + " port"+MQTT_BROKER_PORT_NUM);
				Tools.addPushlog("Connection established to " + brokerHostName + " on topic " + initTopic + " port"+MQTT_BROKER_PORT_NUM);
				// Resetting the start time here makes scheduleReconnect measure from the last
				// successful connection.
				mStartTime = System.currentTimeMillis();
				startKeepAlives();


			} 
			catch (Exception ex) {
				// Errors are only printed, not rethrown, so connect's Runnable still stores this
				// object as mConnection.
				ex.printStackTrace();
			}
		}

		public void disconnect() 
	    {
			// The keep-alive alarm is stopped first so that no keep-alive command reaches a client
			// that has been cleared.
			try {
				stopKeepAlives();
				mqttClient.disconnect();
				mqttClient = null;
			} 
			catch (Exception ex) 
			{
			}
		}

		private void subscribeToTopic(String[] topicNames) throws MqttException {
			// Without a connected client, this only logs and returns.
			if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
				Log.i(TAG,"Connection error" + "No connection");	
				Tools.addPushlog("Connection errorNo connection");
			} 
			else
			{
				try {
					mqttClient.subscribe(topicNames,MQTT_QUALITIES_OF_SERVICE);
				}
				catch (Exception e) {
				}
			}
		}

		private void publishToTopic(String topicName, String message)
						throws MqttException {
			if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
				Log.i(TAG,"No connection to public to");	
			} 
			else {
				mqttClient.publish(topicName, message.getBytes(),
				MQTT_QUALITY_OF_SERVICE, MQTT_RETAINED_PUBLISH);
			}
		}

		/**
		 * Called by the client library. It clears mConnection so that reconnectIfNecessary can
		 * connect again, but only when a network is available.
		 */
		@Override
		public void connectionLost() throws Exception {
			
			Log.i(TAG,"Loss of connection  downed");
			Tools.addPushlog("Loss of connection  downed");
			stopKeepAlives();
			mConnection = null;
			if (isNetworkAvailable() == true) {
				reconnectIfNecessary();
			}
		}

		@android.annotation.SuppressLint("NewApi") @Override
		public void publishArrived(String topicName, byte[] payload, int qos,
						boolean retained) {

			// Decodes the payload with the platform default charset.
			String matchMsg = new String(payload);
			Log.i(TAG, "matchMsg"+matchMsg);
			
			PushLogic.startPushMsgServiec(matchMsg);
			return;
		}

		@SuppressWarnings("deprecation")
		public void sendKeepAlive() throws MqttException {
			Log.i(TAG, "Sending keep alive");
			Tools.addPushlog("Sending keep alive");
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// The keep-alive is an application message to "nav/keepalive" carrying the device
				// id, published at QoS 2 and not retained.
				publishToTopic(MQTT_CLIENT_ID +"/keepalive", Tools.getIemi());
			
		}
	}
	
	/**
	 * Resolves host and uses its first address. On success the address is cached in preferences
	 * under IP. On any failure it falls back to that cached value, or to strDefaultIP if nothing
	 * is cached.
	 */
	public void parseIp()
	{
		try {
			    MQTT_HOST  = InetAddress.getAllByName(host)[0].getHostAddress();
			    Log.i(TAG, "ip" +MQTT_HOST );
			    Tools.addPushlog("ip" +MQTT_HOST );
			    mPrefs.edit().putString(IP, MQTT_HOST).commit();	
    		}
            catch (Exception e) {
        	e.printStackTrace();
        	MQTT_HOST = mPrefs.getString(IP, strDefaultIP);
        	}
        	
	}


}
