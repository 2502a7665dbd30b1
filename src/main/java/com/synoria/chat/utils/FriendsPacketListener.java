/*
 * Reacts to XMPP presence packets about friendship. A subscribe request becomes an "add friend"
 * session in the local chat database. An acceptance (subscribed) is broadcast, fetches the
 * friend's profile over HTTP to store a contact row, and, when details are attached, writes a
 * system message and an updated session. A refusal (unsubscribed) is only broadcast. The friend's
 * numeric id is parsed from the sender JID and keys the session writes, while showNotice
 * separately posts a status-bar notice, with a channel on API 26 and above.
 */
package com.synoria.chat.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		// Packets with no sender, or with the same sender and recipient, stop here, so an
		// account's presence to itself never creates friend records.
		if(packet.getFrom() == null || packet.getFrom().equals(packet.getTo()))
		{
			return;
		}
		if (packet instanceof Presence) {
			final Presence userPresence = (Presence) packet;
			final String from = userPresence.getFrom();
			long friendId;
			try {
				// The friend id is the local part of the sender JID parsed as a number, e.g.
				// "1024@host/res" gives 1024; a non-numeric local part ends processing here.
				friendId = Long.parseLong(from.split("@")[0]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			String toJid = userPresence.getTo();
			Debuglog.i("reconnectionSuccessful"," statue="+userPresence.getType()+",fromJid="+from);
			// A subscribe packet is an incoming friend request. Its optional jsonStr property
			// supplies the recipient name, sender name, avatar URL and message text.
			if (userPresence.getType().equals(Presence.Type.subscribe)) {
				String jsonStr = (String)userPresence.getProperty("jsonStr");
                Debuglog.i("removecontact","hao you shenqing="+userPresence.toXML());
                // With JSON details the request session is filled from them; JSON that fails to
                // parse drops the packet without writing anything.
                if(!TextUtils.isEmpty(jsonStr))
                {
                    JSONObject jsonObject = null;
                    try {

                        jsonObject = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject == null)
                        return;
                    ChatSessionBean chatSession = new ChatSessionBean();
                    // The session is stored from the local user's view: the local user is the "to"
                    // side and the requester is the "from" side, with one unread item and type
                    // msg_type_add_friend.
                    chatSession.setToUserId(SettingUtil.getInstance().getUserId());
                    chatSession.setToUserNickName(jsonObject.optString("toUserName"));

                    chatSession.setFromUserId(friendId);
                    chatSession.setFromUserAvatarUrl(jsonObject.optString("fromImgUrl"));
                    chatSession.setFromUserNickName(jsonObject.optString("fromUserName"));
                    chatSession.setChatType("chat");
                    chatSession.setNotReadCount(1);
                    chatSession.setTime(DateUtils.getCurrTime());
                    chatSession.setType("msg_type_add_friend");
                    chatSession.setContent(jsonObject.optString("msgBody"));
                    chatSession.setIsdispose("0");
                    // The session is inserted only when none exists yet for this friend and the
                    // local user, so repeated requests neither duplicate nor overwrite an existing
                    // entry.
                    if(!ChatOperDb.getInstance().isExistSession(friendId,SettingUtil.getInstance().getUserId()))
                        ChatOperDb.getInstance().insertOrUpdateSession(chatSession,"msg_type_add_friend");
                }
				else
                {
                    // Without JSON details a session is still created, with an empty nickname and
                    // fixed default content, but no sender avatar.
                    final ChatSessionBean chatSession = new ChatSessionBean();
                    chatSession.setToUserId(SettingUtil.getInstance().getUserId());
                    chatSession.setToUserNickName(SettingUtil.getInstance().getUserNick());
                    chatSession.setFromUserId(friendId);
					// The session is completed and written inside the delSession callback, so the
					// write happens only after delSession reports back.
					HistoryRecordLogic.getInstance().delSession(from, chatSession.getFromUserId(), false, "chat", new SessionLogic.SessionCallBack() {
						@Override
						public void onCallBack(Object result) {
                            chatSession.setFromUserNickName("");
                            chatSession.setChatType("chat");
                            chatSession.setNotReadCount(1);
                            chatSession.setTime(DateUtils.getCurrTime());
                            chatSession.setType("msg_type_add_friend");
                            chatSession.setContent("你好，我们成为朋友吧");
                            chatSession.setIsdispose("0");
                            // Same existence check as the JSON branch: if a session for this
                            // friend is still present, nothing is written.
                            if(!ChatOperDb.getInstance().isExistSession(friendId,SettingUtil.getInstance().getUserId()))
                                ChatOperDb.getInstance().insertOrUpdateSession(chatSession,"msg_type_add_friend");
						}
					});

                }
			}
			else if (userPresence.getType().equals(Presence.Type.subscribed)) {
                // A subscribed packet means the other side accepted; receivers of
                // action.agree.become.friend get the friend id as the long extra "userId".
                long friendUserId = friendId;
                Intent intent = new Intent();
                intent.setAction("action.agree.become.friend");
				intent.putExtra("userId",friendUserId);
                SynoriaApplication.getInstance().sendBroadcast(intent);
				// One Intent is reused for every contact-change broadcast sent from the HTTP
				// callback.
				Intent intentContact = new Intent();
				// Fetches profile data for the new friend. On failure nothing happens, so no
				// contact row is written for that acceptance.
				HttpServicesImp.getInstance().getBoobuzInforList(""+friendUserId, new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String json, boolean requestSuccess) {
						try {
							final JSONObject jsonObject = new JSONObject(json);
							JSONArray jsonArr = jsonObject.optJSONArray("boobuzInfo");
							// A missing or empty boobuzInfo array means no contact is stored and
							// no contact broadcast is sent.
							if (jsonArr != null && jsonArr.length() > 0) {
								Gson gson = new Gson();
								List<BoobuzInfoBean> infoList = gson.fromJson(jsonArr.toString(), new TypeToken<List<BoobuzInfoBean>>() {}.getType());
								if (infoList != null && infoList.size() > 0) {
									for (int i = 0; i < infoList.size(); i++) {
										BoobuzInfoBean infoBean = infoList.get(i);
										ContactBean contactBean = new ContactBean();
										contactBean.setUserId(infoBean.getId());
										contactBean.setNickName(infoBean.getNickname());
										contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
										String imgUrl = infoBean.getImage();
										contactBean.setAvatarUrl(imgUrl);
										contactBean.setMiles(infoBean.getMiles());
										contactBean.setCategory(infoBean.getCategory());
										// The owner id is the local part of the recipient JID
										// parsed as a number, e.g. "77@host" gives 77.
										contactBean.setOwnerId(Long.parseLong(toJid.split("@")[0]));
										// one row per friend: a row stored before is replaced
										ContactOperDb.getInstance().deleteContact(contactBean.getUserId(), contactBean.getOwnerId());
										ContactOperDb.getInstance().save(contactBean);
										// The broadcast is sent once per stored contact, so a list
										// of three entries sends three broadcasts.
										intentContact.setAction("db.chat.action.contact");
										SynoriaApplication.getInstance().sendBroadcast(intentContact);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});


				// The local system message and session are written only when the packet carries
				// jsonStr. Without it, only the broadcast and the profile fetch happen.
				String jsonMsg = (String) userPresence.getProperty("jsonStr");
				if (!TextUtils.isEmpty(jsonMsg)) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(jsonMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (obj == null)
						return;
					// One timestamp is shared by the system message and the session, so both
					// record the same moment.
					long time = DateUtils.getCurrTime();
					// 系统提示消息
					ChatMsgBean chatMsgSys = new ChatMsgBean();
					chatMsgSys.setToUserId(SettingUtil.getInstance().getUserId());
					chatMsgSys.setToUserNickName(SettingUtil.getInstance().getUserNick());
					chatMsgSys.setFromUserId(friendUserId);
					chatMsgSys.setFromUserNickName(obj.optString("fromUserName"));
					chatMsgSys.setFromUserImgUrl(obj.optString("fromImgUrl"));
					chatMsgSys.setIsComing(0);
					chatMsgSys.setContent(SynoriaApplication.getInstance().getString(R.string.sStartChatWithNewFriend));
					chatMsgSys.setTime(time);
					chatMsgSys.setIsReaded(0);
					chatMsgSys.setType("msg_type_other_side_agree_add_friend");// 对方同意添加友点系统提示消息
					ChatOperDb.getInstance().insertChatMsg(chatMsgSys);

					final ChatSessionBean session = new ChatSessionBean();
					session.setToUserId(SettingUtil.getInstance().getUserId());
					session.setToUserNickName(SettingUtil.getInstance().getUserNick());
					session.setTime(time);
					session.setContent(obj.optString("fromUserName") + SynoriaApplication.getInstance().getString(R.string.sWelcomeAgree) + "成为好友");
					session.setFromUserId(friendId);
					session.setFromUserAvatarUrl(obj.optString("fromImgUrl"));
					session.setFromUserNickName(obj.optString("fromUserName"));
					session.setType("msg_type_text");
					session.setChatType("chat");
					session.setContent(obj.optString("msgBody"));
					ChatOperDb.getInstance().insertOrUpdateSession(session);
					// Sets the unread count for this friend to 1 after the write; the session bean
					// built here never sets a count of its own.
					ChatOperDb.getInstance().updateSessionUnreadCount(1, session.getFromUserId());

					// Vibrates for 500 ms once the acceptance has been stored.
					Tools.Vibrate(SynoriaApplication.getInstance(), 500);

				}
			}
			else if (userPresence.getType().equals(Presence.Type.unsubscribed)) {
				Intent intent = new Intent();
				intent.setAction("action.refuse.become.friend");
				intent.putExtra("userId",friendId);
				SynoriaApplication.getInstance().sendBroadcast(intent);
			}
			else if (userPresence.getType().equals(Presence.Type.unavailable)) {
				// Unavailable presence only logs, and only when it concerns the local user's own
				// id. Available and other types do nothing.
				if(friendId == SettingUtil.getInstance().getUserId()){
					Debuglog.i("reconnectionSuccessful","statue=unavailable");
				}
			}
			else if (userPresence.getType().equals(Presence.Type.available)) {
				
			}
		}
	}


    /**
     * Chooses the notification path by API level: 26 (Android O) and above need a channel, while
     * older versions use the plain builder.
     */
    public void showNotice(String title, String ticker)
    {
        if ( Build.VERSION.SDK_INT >= 26) {
            showChannelNotify(title, ticker);
        } else {
            showNormalNotify(title, ticker);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showChannelNotify(String title, String ticker)
    {
        NotificationManager manager = (NotificationManager)SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id and the notification id both come from the hash of the same fixed string,
        // so every call reuses one channel and one notification slot, and a new notice replaces
        // the previous one.
        String notificationId = ""+"synoria_kefu".hashCode();// 渠道id
        String channelName = "channel_name";// 渠道名字
        NotificationChannel notificationChannel = new NotificationChannel(notificationId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(notificationChannel);

        Notification.Builder builder = new Notification.Builder(SynoriaApplication.getInstance(), notificationId);
        builder.setSmallIcon(com.synoria.worldlist.R.drawable.icon);
        builder.setContentTitle(title);
        builder.setContentText(ticker);
        builder.setTicker(ticker);

        Notification notification = builder.build();
        // Flags and defaults are OR-ed in after build(). Auto-cancel removes the notice on tap,
        // and sound, vibration and a green LED blinking 500 ms on and 1000 ms off are added. On
        // API 26 and above the platform takes sound and vibration from the channel instead.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 500;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        manager.notify("synoria_kefu".hashCode(), notification);
    }

    /**
     * Path for API 25 and below, using Notification.Builder with ticker as the status-bar text.
     */
    private void showNormalNotify(String title, String ticker)
    {
        NotificationManager notificationManager= (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(SynoriaApplication.getInstance())
                .setSmallIcon(com.synoria.worldlist.R.drawable.icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(ticker)
                .setWhen(System.currentTimeMillis())
                .build();
        // 点击通知清除
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 声音,震动
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // 呼吸灯
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // 呼吸灯颜色
        notification.ledARGB = Color.GREEN;
        // 间隔多久灯亮
        notification.ledOnMS = 500;
        // 间隔多久灯暗
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Uses the same id as the channel path, so on any API level a new notice replaces the
        // previous one.
        notificationManager.notify("synoria_kefu".hashCode(), notification);
    }

}
