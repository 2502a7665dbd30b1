/*
 * Runs the XMPP session for the chat client as a singleton. startChat queues loginXMPP on a
 * one-thread executor. loginXMPP closes any shared connection, logs in with the stored user's id
 * and password, and publishes the result in SynoriaApplication.xmppConnection. It then loads
 * contacts, registers packet, connection and ping listeners, announces presence, and pulls offline
 * and unsent messages. closeXmpp queues the teardown on the same executor, so it runs only after
 * any login already queued. The listener objects live in fields shared by loginXMPP, closeXmpp,
 * reAddListener and removeListener.
 */
package com.synoria.chat.utils;

import android.util.Log;

import com.synoria.chat.synoriaIQ.MediaJingleIQ;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;

import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingManager;

public class ChatLoginUtil {
	public static DatagramSocket ds;
	public static ChatLoginUtil instance;
	private XMPPConnection mXMPPConnection;
	private XmppConnectionManager mXmppConnectionManager; 
	private String  mUserName,mPassword;
	
	private FriendsPacketListener friendsPacketListener;
	private ChatPingFailedListener mPingfailedListener;
	private ChatPingSuccessListener mPingSuccessListener;
	private MultiUserChatMsgListener multiUserChatListener;
	private CallcenterChatListener mCallcenterChatListener;
	private CheckConnectionListener checkConnectionListener;
	private SingleChatMsgListener singleChatListener;
	private ContactRemoveListener removeContactListener;
	private MediaTypeMsgListener mediaTypeMsgListener;
	private MediaIQListener mediaIQListener;
	private OffilneMsgListener offilneMsgListener;
	private String TAG=ChatLoginUtil.class.getSimpleName();
	private ChatLoginUtil(){};
	/**
	 * One worker thread runs the startChat and closeXmpp tasks in the order they were submitted,
	 * so a queued login and a queued close never overlap.
	 */
	private final ExecutorService executor = Executors
			.newSingleThreadScheduledExecutor();

	/**
	 * Builds the single instance on the first call. The second null check inside the lock stops
	 * two threads that race past the first check from both constructing one.
	 */
	public static ChatLoginUtil getInstance() {
		if (instance == null) {
			synchronized (ChatLoginUtil.class) {
				if (instance == null) {
					instance = new ChatLoginUtil();
				}
			}
		}
		return instance;
	}


	

	/**
	 * Synchronized on the instance, so two direct calls cannot log in at once. A failing connect
	 * or login throws to the caller; startChat catches and logs it.
	 */
	synchronized void loginXMPP() throws Exception {
		// The old session is disconnected and cleared before the new connection is built.
		if (SynoriaApplication.xmppConnection!=null) {
			Debuglog.i(TAG, "loginXMPP connection.disconnect()");
			SynoriaApplication.xmppConnection.disconnect();
			SynoriaApplication.xmppConnection=null;
		}
		
		mXMPPConnection = mXmppConnectionManager.init();
		mXMPPConnection.connect();
		// Detaches the field-held listeners from the new connection and nulls every field. The ==
		// null checks further down therefore build fresh listener instances for this session.
		removeListener();
		/** Login */
		UserInfo info = new UserInfo();
		long userid = UserInfoOperDb.getInstance().getUserId();
		if (userid > 0) {
			info = UserInfoOperDb.getInstance().findUserInfo(userid);
		}
		// When no stored user id is above zero, the blank UserInfo created above supplies both the
		// name and the password.
		mUserName = "" + info.getUserId();
		mPassword = info.getPassword();
		try {
			mXMPPConnection.login(mUserName, mPassword, "",
					"boobuzV1.1");
		} catch (Exception e) {
			// Closes the connection opened above before rethrowing, so a failed login leaves no
			// open socket behind.
			mXMPPConnection.disconnect();
			throw e;
		}
		if (mXMPPConnection.isAuthenticated()) {
			// Only an authenticated connection is published. Every listener registered below
			// attaches to this shared reference.
			SynoriaApplication.xmppConnection=mXMPPConnection;
			getContact();
			ChatLogic.getRecllMsg();
			checkConnectionListener =new CheckConnectionListener();
			SynoriaApplication.xmppConnection.addConnectionListener(checkConnectionListener);
			
			
			
				PacketTypeFilter removeContactFilter = new PacketTypeFilter(RosterPacket.class);
				SynoriaApplication.xmppConnection.addPacketListener(new ContactRemoveListener(), removeContactFilter);
			
			
			// 添加删除和添加listerner begin
			friendsPacketListener = new FriendsPacketListener();
			// 添加好友的状态监听
			AndFilter mAndFilter = new AndFilter(new PacketTypeFilter(
					Presence.class));
			// Every Presence packet reaches friendsPacketListener. The AndFilter wraps a single
			// filter, so it passes exactly what the type filter passes.
			SynoriaApplication.xmppConnection.addPacketListener(friendsPacketListener,
					mAndFilter);

			// 添加好友的状态监听end
			if (singleChatListener == null) {
				singleChatListener = new SingleChatMsgListener();
			}

			// Chat, groupchat, callcenterchat and media messages each get their own listener and
			// filter. A message carries one type, so it reaches only the listener for that type.
			MessageTypeFilter filter = new MessageTypeFilter(Message.Type.chat);
			SynoriaApplication.xmppConnection.addPacketListener(singleChatListener, filter);
			if (multiUserChatListener == null) {
				multiUserChatListener = new MultiUserChatMsgListener();
			}
			MessageTypeFilter groupfilter = new MessageTypeFilter(Message.Type.groupchat);
			SynoriaApplication.xmppConnection.addPacketListener(multiUserChatListener, groupfilter);
			
			
			
			if (mCallcenterChatListener == null) {
				mCallcenterChatListener = new CallcenterChatListener();
			}
			MessageTypeFilter callcenterfilter = new MessageTypeFilter(Message.Type.callcenterchat);
			SynoriaApplication.xmppConnection.addPacketListener(mCallcenterChatListener, callcenterfilter);
			
			
			if (mediaTypeMsgListener == null) {
				mediaTypeMsgListener = new MediaTypeMsgListener();
			}
			MessageTypeFilter mediaTypefilter = new MessageTypeFilter(Message.Type.media);
			SynoriaApplication.xmppConnection.addPacketListener(mediaTypeMsgListener, mediaTypefilter);
			
			if (mediaIQListener == null) {
				mediaIQListener = new MediaIQListener();
			}
			// Matches by class, so any incoming MediaJingleIQ goes to mediaIQListener, whatever
			// its IQ type.
			PacketFilter packetFilter = new PacketFilter() {
				@Override
				public boolean accept(Packet packet) {
					return packet instanceof MediaJingleIQ;
				}
			};
			SynoriaApplication.xmppConnection.addPacketListener(mediaIQListener, packetFilter);
			if (offilneMsgListener == null) {
				offilneMsgListener = new OffilneMsgListener();
			}
			// Catches packets that carry the offline-message extension, including the ones the
			// OfflineMessageManager request below brings in.
			PacketExtensionFilter offilneMsgFilter = new PacketExtensionFilter(
			          "offline", "http://jabber.org/protocol/offline");
			SynoriaApplication.xmppConnection.addPacketListener(offilneMsgListener, offilneMsgFilter);
			// Sent once every listener is in place: the server hands over the messages it kept
			// while the user was away as soon as it sees this presence.
			Presence presence = new Presence(Presence.Type.available);
			SynoriaApplication.xmppConnection.sendPacket(presence);
			
			//心跳检测
			PingManager.getInstanceFor(SynoriaApplication.xmppConnection).setPingIntervall(30);
			mPingfailedListener = new ChatPingFailedListener();
			PingManager.getInstanceFor(SynoriaApplication.xmppConnection).registerPingFailedListener(mPingfailedListener);
			mPingSuccessListener = new ChatPingSuccessListener();
			PingManager.getInstanceFor(SynoriaApplication.xmppConnection).registerPingSuccessListener(mPingSuccessListener);
			try{				
				// A failure while fetching offline messages is logged and swallowed, so the login
				// still completes and the resends below still run.
				if(SynoriaApplication.xmppConnection.isConnected()){					
					OfflineMessageManager offlineMessageManager = new OfflineMessageManager(SynoriaApplication.xmppConnection);	
					offlineMessageManager.getMessages();				
				}			
			}catch(Exception e){
				e.printStackTrace();
				Debuglog.i("asmackException", "getoffline message failed="+e.getMessage());
			}
			try {
				// Resends run in order: single chat, then group, then call center. An exception in
				// one skips the later ones but does not fail the login.
				ChatLogic.getInstance().reSendMsgs();
				MultiChatLogic.getInstance().reSendMultiMsgs();
				CallCenterLogic.getInstance().reSendCallcenterMsgs();
			} catch (Exception e) {
				Debuglog.i("asmackException", "resendchat message failed="+e.getMessage());
			}
		} else {
			// The login returned without authenticating. The connection is closed and
			// SynoriaApplication.xmppConnection stays null, as left at the top.
			mXMPPConnection.disconnect();
		}
			
	}

	/**
	 * Queued rather than run inline, so it waits for any pending startChat task and does not block
	 * the caller. Each listener is detached only while a shared connection exists, but its field
	 * is nulled either way.
	 */
	public void closeXmpp(){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (checkConnectionListener!=null) {
					if (SynoriaApplication.xmppConnection!=null) {
						SynoriaApplication.xmppConnection.removeConnectionListener(checkConnectionListener);
					}					
					checkConnectionListener=null;
				}
				if (mPingfailedListener!=null && SynoriaApplication.xmppConnection!=null) {
					PingManager.getInstanceFor(SynoriaApplication.xmppConnection).unregisterPingFailedListener(mPingfailedListener);
				}
				mPingfailedListener=null;
				if (mPingSuccessListener!=null && SynoriaApplication.xmppConnection!=null) {
					PingManager.getInstanceFor(SynoriaApplication.xmppConnection).unregisterPingSuccessListener(mPingSuccessListener);
				}
				mPingSuccessListener=null;
				if (friendsPacketListener!=null) {
					if (SynoriaApplication.xmppConnection!=null) {
						SynoriaApplication.xmppConnection.removePacketListener(friendsPacketListener);
					}
					friendsPacketListener=null;					
				}
				if (multiUserChatListener!=null) {
					if (SynoriaApplication.xmppConnection!=null) {
						SynoriaApplication.xmppConnection.removePacketListener(multiUserChatListener);
					}
					multiUserChatListener=null;					
				}
				if (mCallcenterChatListener!=null) {
					if (SynoriaApplication.xmppConnection!=null) {
						SynoriaApplication.xmppConnection.removePacketListener(mCallcenterChatListener);
					}
					mCallcenterChatListener=null;					
				}
				if (mediaTypeMsgListener!=null) {
					if (SynoriaApplication.xmppConnection!=null) {
						SynoriaApplication.xmppConnection.removePacketListener(mediaTypeMsgListener);
					}					
					mediaTypeMsgListener=null;
				}
				if (mediaIQListener!=null) {
					if (SynoriaApplication.xmppConnection!=null) {
						SynoriaApplication.xmppConnection.removePacketListener(mediaIQListener);
					}
					mediaIQListener=null;					
				}
				if (singleChatListener!=null) {
					if (SynoriaApplication.xmppConnection!=null) {
						SynoriaApplication.xmppConnection.removePacketListener(singleChatListener);
					}
					singleChatListener=null;					
				}
				if (offilneMsgListener!=null) {
					if (SynoriaApplication.xmppConnection!=null) {
						SynoriaApplication.xmppConnection.removePacketListener(offilneMsgListener);
					}
					offilneMsgListener=null;					
				}
				
				try {

					if (SynoriaApplication.xmppConnection!=null) {
						Debuglog.i("asmackException", "closeXmpp connection.disconnect()");
						SynoriaApplication.xmppConnection.disconnect();
					}
					// If disconnect throws, the catch skips this line and the shared reference
					// stays set.
					SynoriaApplication.xmppConnection=null;
					if (mXmppConnectionManager!=null) {
						mXmppConnectionManager=null;
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
	}
	
	
	/**
	 * Reattaches the existing listener objects to the live shared connection without creating new
	 * ones, using the same filters as loginXMPP. It does nothing when there is no shared
	 * connection.
	 */
	public void reAddListener() {
		if (SynoriaApplication.xmppConnection!=null) {
			if (friendsPacketListener!=null) {
				SynoriaApplication.xmppConnection.removePacketListener(friendsPacketListener);
				SynoriaApplication.xmppConnection.addPacketListener(friendsPacketListener,
						new AndFilter(new PacketTypeFilter(Presence.class)));
			}
			if (multiUserChatListener!=null) {
				SynoriaApplication.xmppConnection.removePacketListener(multiUserChatListener);
			}
			if (mCallcenterChatListener!=null) {
				SynoriaApplication.xmppConnection.removePacketListener(mCallcenterChatListener);
			}
			
			if (singleChatListener!=null) {
				SynoriaApplication.xmppConnection.removePacketListener(singleChatListener);
			}
			// removeContactListener is only detached here; it is not added back below.
			if (removeContactListener!=null) {
				SynoriaApplication.xmppConnection.removePacketListener(removeContactListener);
			}
			if (mediaTypeMsgListener!=null) {
				SynoriaApplication.xmppConnection.removePacketListener(mediaTypeMsgListener);
			}
			if (mediaIQListener!=null) {
				SynoriaApplication.xmppConnection.removePacketListener(mediaIQListener);
			}
			if (offilneMsgListener!=null) {
				SynoriaApplication.xmppConnection.removePacketListener(offilneMsgListener);
			}
			
			MessageTypeFilter filter = new MessageTypeFilter(Message.Type.chat);
			SynoriaApplication.xmppConnection.addPacketListener(singleChatListener, filter);
			MessageTypeFilter groupfilter = new MessageTypeFilter(Message.Type.groupchat);
			SynoriaApplication.xmppConnection.addPacketListener(multiUserChatListener, groupfilter);
			MessageTypeFilter callcenterfilter = new MessageTypeFilter(Message.Type.callcenterchat);
			SynoriaApplication.xmppConnection.addPacketListener(mCallcenterChatListener, callcenterfilter);
			
			MessageTypeFilter mediaTypefilter = new MessageTypeFilter(Message.Type.media);
			SynoriaApplication.xmppConnection.addPacketListener(mediaTypeMsgListener, mediaTypefilter);
			
			PacketFilter packetFilter = new PacketFilter() {
				@Override
				public boolean accept(Packet packet) {
					return packet instanceof MediaJingleIQ;
				}
			};
			SynoriaApplication.xmppConnection.addPacketListener(mediaIQListener, packetFilter);
			PacketExtensionFilter offilneMsgFilter = new PacketExtensionFilter(
			          "offline", "http://jabber.org/protocol/offline");
			SynoriaApplication.xmppConnection.addPacketListener(offilneMsgListener, offilneMsgFilter);
		}
	}
	
	/**
	 * Works on mXMPPConnection, the connection loginXMPP just built, not on the shared one.
	 * Nulling each field afterwards lets loginXMPP create fresh listeners.
	 */
	private void removeListener() {

		if (checkConnectionListener!=null) {
			mXMPPConnection.removeConnectionListener(checkConnectionListener);
			checkConnectionListener=null;
		}
		if (friendsPacketListener!=null) {
			mXMPPConnection.removePacketListener(friendsPacketListener);
			friendsPacketListener=null;
		}
		if (multiUserChatListener!=null) {
			mXMPPConnection.removePacketListener(multiUserChatListener);
			multiUserChatListener=null;
		}
		if (mCallcenterChatListener!=null) {
			mXMPPConnection.removePacketListener(mCallcenterChatListener);
			mCallcenterChatListener=null;
		}
		if (singleChatListener!=null) {
			mXMPPConnection.removePacketListener(singleChatListener);
			singleChatListener=null;
		}
		if (removeContactListener!=null) {
			mXMPPConnection.removePacketListener(removeContactListener);
			removeContactListener=null;
		}
		if (mediaTypeMsgListener!=null) {
			mXMPPConnection.removePacketListener(mediaTypeMsgListener);
			mediaTypeMsgListener=null;
		}
		if (mediaIQListener!=null) {
			mXMPPConnection.removePacketListener(mediaIQListener);
			mediaIQListener=null;
		}
		if (offilneMsgListener!=null) {
			mXMPPConnection.removePacketListener(offilneMsgListener);
			offilneMsgListener=null;
		}
		
	}

	/**
	 * Asks ContactLogic for all contacts. The result arrives through the callback, where only
	 * ContactLogic.status is read; both lists are ignored.
	 */
	private void getContact() {
		ContactLogic.getInstance().getAllContacts(
				new ContactLogic.Callback() {
					@Override
					public void callback(List<ContactBean> mListB,
							List<ContactBean> mListA) {
						try {
							// Status 2 is logged as a failure. Status 3 is logged as success and
							// loads session history plus getAllDistrubInfo(null). Any other value
							// does nothing, and exceptions here are dropped.
							if (ContactLogic.status == 2) {
								Log.i("getContact", "failed");
							} else if (ContactLogic.status == 3) {
								Log.i("getContact", "sucess");
								HistoryRecordLogic.getInstance()
										.getSessionHistoryByStatus();
								
								MultiChatLogic.getInstance().getAllDistrubInfo(null);
									
								}
						} catch (Exception e) {
						
						}
					}
				});
	}

	/**
	 * Runs loginXMPP on the executor. Failures are logged inside the task, so the returned Future
	 * completes normally: get() returns null even when the login failed.
	 */
	public Future<?> startChat() {
		return executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					loginXMPP();
				} catch (Exception e) {
					Debuglog.i("asmackException", "startChat loginXMPP failed=" + e.getMessage());
				}
			}
		});
	}

}
