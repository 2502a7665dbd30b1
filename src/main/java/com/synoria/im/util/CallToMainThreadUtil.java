package com.synoria.im.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.tablebean.ImChatBackgroundBean;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the IM database off the main thread and hands the answer back on it: the rows of the
 * conversation and chat screens call these instead of querying while they draw. A view that a
 * list has meanwhile given to another conversation is left alone (each view is tagged with the
 * conversation it was filled for).
 */
public class CallToMainThreadUtil {

	/** Told on the main thread; data is the answer (null when there is none). */
	public interface TaskCallback {
		void onCallback(Object data, long rid, int ctype);
	}

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shows a user's name and picture (stored first, then as the user service answers); the
	 * callback gets the answer.
	 */
	public static void fillUserInfo(final Context context, final long userId, final TextView nameView,
			final ImageView avatarView, final SetUserInfoCallBack callBack) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Tools.fillUserInfo(context, userId, nameView, avatarView, callBack);
			}
		});
	}

	/** Whether the user rid is a friend; data is a Boolean, ctype the single chat. */
	public static void isFriend(final long rid, final TaskCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final boolean friend = ImDb.isFriend(rid);
				deliver(callback, friend, rid, Constant.SINGLE_CHAT);
			}
		});
	}

	/**
	 * Marks the received messages of the conversation read (ImDb broadcasts the change).
	 */
	public static void updateToReaded(final long rid, final int ctype) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				BaseChatMsgBean bean = new BaseChatMsgBean();
				bean.ctype = ctype;
				if (ctype == Constant.SINGLE_CHAT) {
					bean.fromId = rid;
				} else {
					bean.toId = rid;
				}
				bean.isReaded = true;
				ImDb.updateUnreadToRead(bean);
			}
		});
	}

	/**
	 * The path of the background picture of the conversation: its own one when set, else the one
	 * of all chats; data is null when neither is set.
	 */
	public static void getChatBackground(final long rid, final int ctype, final TaskCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String path = null;
				if (ImDb.isExistPersonalBg(rid, ctype)) {
					ImChatBackgroundBean personal = ImDb.getPersonalChatBackground(rid, ctype);
					if (personal != null && !TextUtils.isEmpty(personal.getPath())) {
						path = personal.getPath();
					}
				}
				if (path == null) {
					ImChatBackgroundBean all = ImDb.getAllChatBackground();
					if (all != null && !TextUtils.isEmpty(all.getPath())) {
						path = all.getPath();
					}
				}
				deliver(callback, path, rid, ctype);
			}
		});
	}

	/**
	 * Shows the unread count of the conversation in textView (hidden at 0, "99+" above 99); the
	 * callback, when given, gets the count as a Long.
	 */
	public static void fillUnreadMsgCount(final TextView textView, final long rid, final int ctype,
			final TaskCallback callback) {
		final String key = rid + "_" + ctype;
		textView.setTag(R.id.unread_msg_number, key);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final long count = ImDb.getUnreadCountByRid(rid, ctype);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(textView.getTag(R.id.unread_msg_number))) {
							if (count > 0) {
								textView.setVisibility(View.VISIBLE);
								textView.setText(count > 99 ? "99+" : String.valueOf(count));
							} else {
								textView.setVisibility(View.GONE);
							}
						}
						if (callback != null) {
							callback.onCallback(count, rid, ctype);
						}
					}
				});
			}
		});
	}

	/**
	 * Shows the last message of the conversation in msgTv (a label for pictures, voices and the
	 * like, the sender's name before it in groups) and, for a message of this user, whether it is
	 * still sending or failed in stateImg.
	 */
	public static void fillConversatioContentTv(final TextView msgTv, final ImageView stateImg,
			final ConversationBean bean) {
		final String key = bean.rid + "_" + bean.ctype;
		msgTv.setTag(R.id.msg_state, key);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final BaseChatMsgBean last = ImDb.getLastMsgBean(bean.rid, bean.ctype);
				// read here, off the main thread; the bean keeps it for the recall text
				final String senderName = last != null ? last.getNickName() : null;
				final String nick = last != null && !last.isSend && bean.ctype != Constant.SINGLE_CHAT
						? senderName : null;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(msgTv.getTag(R.id.msg_state))) {
							return;
						}
						if (last == null) {
							msgTv.setText(bean.content == null ? "" : bean.content);
							stateImg.setVisibility(View.GONE);
							return;
						}
						if (last.isSend && last.sendStatus == 0) {
							stateImg.setVisibility(View.VISIBLE);
							stateImg.setImageResource(R.drawable.icon_sending);
						} else if (last.isSend && last.sendStatus != 1) {
							stateImg.setVisibility(View.VISIBLE);
							stateImg.setImageResource(R.drawable.icon_exclamation);
						} else {
							stateImg.setVisibility(View.GONE);
						}
						CharSequence text = getContentText(msgTv.getContext(), last);
						if (!TextUtils.isEmpty(nick) && text.length() > 0) {
							msgTv.setText(TextUtils.concat(nick, ": ", text));
						} else {
							msgTv.setText(text);
						}
					}
				});
			}
		});
	}

	private static CharSequence getContentText(Context context, BaseChatMsgBean msg) {
		switch (msg.type) {
			case Constant.CHAT_TYPE_TEXT:
				if (TextUtils.isEmpty(msg.content)) {
					return "";
				}
				if (msg.content.contains("[/g")) {
					return context.getString(R.string.sChatSticker);
				}
				return NewExpressionUtil.getText(context, msg.content, 0.5f);
			case Constant.CHAT_TYPE_IMG:
				return context.getString(R.string.sChatPicture);
			case Constant.CHAT_TYPE_VIDEO:
				return context.getString(R.string.sChatVideo);
			case Constant.CHAT_TYPE_VOICE:
				return context.getString(R.string.sChatVoice);
			case Constant.CHAT_TYPE_FILE:
				return context.getString(R.string.Files);
			case Constant.CHAT_TYPE_VOIP_VOICE:
				return context.getString(R.string.sChatVoiceCallDisplay);
			case Constant.CHAT_TYPE_VOIP_VOIDE:
				return context.getString(R.string.sChatVideoCallDisplay);
			case Constant.CHAT_TYPE_SHARE:
			case Constant.CHAT_TYPE_LIST:
			case Constant.CHAT_TYPE_SHARE_APP:
				return context.getString(R.string.sShare);
			case Constant.CHAT_TYPE_RECALL:
				return msg.isSend ? context.getString(R.string.sChatYouRecall)
						: context.getString(R.string.sChatOtherRecall, msg.getNickName());
			case Constant.CHAT_TYPE_LOCATION:
				return context.getString(R.string.sChatLocationSharing);
			default:
				return "";
		}
	}

	private static void deliver(final TaskCallback callback, final Object data, final long rid, final int ctype) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onCallback(data, rid, ctype);
			}
		});
	}

	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}
}
