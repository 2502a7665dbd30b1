/*
 * Sends customer-service chat messages, records incoming and historical ones in the local
 * database, and posts notifications for incoming ones. A public send method builds a
 * CustomerChatBean row and a wire Message that share one request id and one client time, inserts
 * the row, and then sends. Media is uploaded first, on the LooperExecutor or on a transfer thread,
 * and the resulting links become the JSON body. sendMessage waits up to 30 seconds for a receipt
 * with the same request id, and the caller's callback writes success or failed status back into
 * the same row. Resend methods reuse the stored id and client time. dealChatMsg and parsemesg turn
 * incoming or fetched messages into rows, de-duplicated by request id.
 */
package com.dravifen.logic;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.utils.LooperExecutor;
import com.common.utils.tools.BitmapTools;
import com.common.utils.tools.CommonAmazonS3Util;
import com.common.utils.tools.CommonSettingUtil;
import com.synoria.shopplatform.utils.Debuglog;
import com.common.utils.tools.FileUtils;
import com.common.utils.tools.Tools;
import com.dravifen.CustomerClient;
import com.dravifen.R;
import com.dravifen.db.CustomerServiceOperDb;
import com.dravifen.manager.MessageCollector;
import com.dravifen.manager.MessageIDFilter;
import com.dravifen.socketoperatebean.BaseMsg;
import com.dravifen.socketoperatebean.HistoryMsg;
import com.dravifen.socketoperatebean.HistoryMsgPage;
import com.dravifen.socketoperatebean.HistoryMsgResponse;
import com.dravifen.socketoperatebean.Message;
import com.dravifen.socketoperatebean.MessageResponse;
import com.dravifen.tablebean.CustomerChatBean;
import com.dravifen.utils.CustomerServiceConstant;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance. Its executor is shared by every image,
 * voice and video send, so those uploads are queued on one LooperExecutor rather than each getting
 * its own.
 */
public class MessageLogic {

	/**
	 * Set lazily by getInstance. Because it is public, code that reads it directly before the
	 * first getInstance call sees null.
	 */
	public static MessageLogic instance;
	/**
	 * Holds the notification built by the last showChannelNotify or showNormalNotify call. Each
	 * call builds a new one before posting, so no state carries over between notices.
	 */
	private Notification mNotification;
	/**
	 * Runs the upload stage of image, voice and video sends, off the caller's thread.
	 */
	private final LooperExecutor executor = new LooperExecutor();

	private MessageLogic(){
		// The executor is started here, once per instance, so that the Runnables later passed to
		// execute have a running loop to go to.
		executor.requestStart();
	}

	public static MessageLogic getInstance(){
		// Double-checked creation: the outer test skips locking once the instance exists, and the
		// inner test stops two threads that both saw null from each building an instance.
		if(instance == null){
			synchronized (MessageLogic.class){
				if(instance == null){
					instance = new MessageLogic();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds the local row for an outgoing message. isComing 1 marks it as sent by this side;
	 * dealChatMsg stores incoming messages with 0, and parsemesg sets 1 only when the sender
	 * equals myId.
	 */
	public CustomerChatBean getChatInfoTo(String toId, String fromId, String msgBody,String type) {
		CustomerChatBean chatInfo = new CustomerChatBean();
		chatInfo.setFromId(fromId);
		chatInfo.setToId(toId);
		chatInfo.setType(type);
		chatInfo.setIsComing(1);
		chatInfo.setMsgBody(msgBody);
		return chatInfo;
	}


	/**
	 * Builds the wire message. msgType is carried as a property because dealChatMsg and parsemesg
	 * read the type back from that property, not from the body. The request id is read afterwards
	 * with getReqid, and the resend paths overwrite it with the stored message id.
	 */
	private Message getMessageBean(String from, String to, String msg, String msgType){
		Message message = new Message();
		message.setFrom(from);
		message.setTo(to);
		message.setMsg(msg);
		message.setProperty("msgType", msgType);
		return message;
	}

	/**
	 * onSuccess receives the request id, the message body and the server's receipt time. Every
	 * onFailed call in this class passes null. Callbacks run on the background thread that waited
	 * for the receipt, or on an upload thread, never on the caller's thread.
	 */
	public interface SendMsgCallback{
		void onSuccess(Object obj,Object body,long serviceTime);
		void onFailed(Object obj);
	}

	/**
	 * 实际发送消息的地方，等待回执
	 *
	 * @param message
	 *            要发送的消息
	 */
	private void sendMessage(Message message, SendMsgCallback callback) {
		// Declared outside the try so that the finally block can still cancel the collector if
		// serialization or sending throws.
		MessageCollector mc = null;
		try {
			String messageJsonStr = new Gson().toJson(message);
			// The collector is registered before the JSON is sent, so the reply filtered by this
			// request id already has a listener when it arrives.
			mc = CustomerClient.getInstance().createMessageCollector(
					new MessageIDFilter(message.getReqid()));
			CustomerClient.getInstance().sendMsg(messageJsonStr);
			// Blocks this thread for at most 30 000 ms. Anything other than a MessageResponse,
			// including no result at all, goes to the failure branch below.
			BaseMsg result = mc.nextResult(30 * 1000);
			// Cancel the collector.
			mc.cancel();

			if (result != null && result instanceof MessageResponse) {
				Debuglog.i("customerServer", "acc recipt success------=" + result.toString());
				// The receipt time is forwarded to onSuccess. The callbacks defined in this class
				// ignore it and keep the row's own client and sort times.
				long serviceTime = ((MessageResponse) result).getReceiptTime();
				if(null != callback){
					callback.onSuccess(message.getReqid(),message.getMsg(),serviceTime);
				}
			} else {
				Debuglog.i("customerServer", "acc recipt failed------=" + result);
				if(null != callback){
					callback.onFailed(null);
				}
			}
			// Clearing mc after cancelling keeps the finally block from cancelling the same
			// collector a second time.
			if (mc != null) {
				mc.cancel();
				mc = null;
			}
		} catch (Exception e) {
			// On an exception neither callback is invoked, so the row keeps whatever status it had
			// before this send.
			e.printStackTrace();
		} finally {
			// Reached with a live collector only when an exception was thrown after the collector
			// was created and before it was cleared above.
			if (mc != null)
				mc.cancel();
		}
	}

	/**
	 * 在新线程中发送消息
	 * 
	 * @param msgBean
	 *            要发送的消息
	 */
	private void sendMsg(final Message msgBean, final SendMsgCallback callback) {
		// Each send gets its own thread because sendMessage can block for up to 30 seconds waiting
		// for the receipt, and the callback then runs on that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMessage(msgBean, callback);
			}
		}).start();
	}

	/**
	 * Sends a plain text message. Its row is inserted first, and the receipt callback later sets
	 * that row to success or failed.
	 */
	public void sendMsgText(final Context context, final String toId,final String fromId,
			final String msgBody){
		// One timestamp serves as the row's client time and sort time and as the message's create
		// time and clientTime property. This lets the receiver's sort rule compare the two clocks,
		// and lets a resend reuse the same value.
		final long time = System.currentTimeMillis();
		final CustomerChatBean chatMsgBean = getChatInfoTo(toId, fromId, msgBody,
				CustomerServiceConstant.MSG_TYPE_TEXT);
		chatMsgBean.setClientTime(time);
		chatMsgBean.setSortTime(time);

		Debuglog.i("sendVideoTime", "sendMsgText time="+time);

		final Message message = getMessageBean(toId,fromId,msgBody,CustomerServiceConstant.MSG_TYPE_TEXT);
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		// Copying the request id into the row is what lets reSendTextMsg rebuild a message with
		// the same id, and lets dealChatMsg and parsemesg recognise it as already stored.
		chatMsgBean.setMessageId(message.getReqid());
		// The row is inserted before the send starts, so the status update from the callback has
		// an existing row to update.
		CustomerServiceOperDb.getInstance().insertCustomerChatMsg(context,chatMsgBean);
		sendMsg(message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text,long serviceTime) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}
		});
	}

	/**
	 * Re-sends a stored text row. The row is first written back with sending status, then the
	 * message is rebuilt from the stored ids, body and client time. Restoring the stored message
	 * id means the server sees the same request id as on the first attempt.
	 */
	public void reSendTextMsg(final Context context, final CustomerChatBean msg) {

		msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SENDING);
		CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);

		final Message message = getMessageBean(msg.getToId(),
				msg.getFromId(), msg.getMsgBody(), CustomerServiceConstant.MSG_TYPE_TEXT);
		
		long time = msg.getClientTime();
		message.setCreateTime(time);
		message.setProperty("clientTime", time);		
		message.setReqid(msg.getMessageId());

		sendMsg(message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj, Object text,long serviceTime) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}

			@Override
			public void onFailed(Object obj) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}
		});

	}

	/**
	 * Sends an image. The row starts with an empty body and records the compressed path as the
	 * file, the source path as the original, and the image size. The body that is actually sent is
	 * built after the upload, in the private sendImageMsg.
	 */
	public void sendImageMsg(final Context context, final String toId,final String fromId,
			final MediaInfo mediaInfo){

		final long time = System.currentTimeMillis();
		final CustomerChatBean chatMsgBean = getChatInfoTo(toId, fromId, "",
				CustomerServiceConstant.MSG_TYPE_IMG);
		chatMsgBean.setClientTime(time);
		chatMsgBean.setSortTime(time);
		// The compressed file is always uploaded. The original is uploaded only when this path is
		// non-empty, as checked in the private sendImageMsg.
		chatMsgBean.setFileNativePath(mediaInfo.getZipPath());
		chatMsgBean.setOriginalFileNativePath(mediaInfo.getSourcePath());
		chatMsgBean.setWidth(mediaInfo.getWidth());
		chatMsgBean.setHeight(mediaInfo.getHeight());

		Debuglog.i("sendVideoTime", "sendMsgText time="+time);

		final Message message = getMessageBean(toId,fromId,"",CustomerServiceConstant.MSG_TYPE_IMG);
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		chatMsgBean.setMessageId(message.getReqid());
		CustomerServiceOperDb.getInstance().insertCustomerChatMsg(context,chatMsgBean);
		// Hands the row, the message and a status callback to the upload stage. This method
		// returns as soon as the upload task is queued.
		sendImageMsg(context, chatMsgBean,message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text,long serviceTime) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}
		});
	}

	/**
	 * Re-sends a stored image row by repeating the full upload from the stored local paths. The
	 * stored body only seeds the message; it is replaced by fresh JSON once the upload succeeds.
	 */
	public void reSendImageMsg(final Context context, final CustomerChatBean msg){

		msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SENDING);
		CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);

		final Message message = getMessageBean(msg.getToId(),
				msg.getFromId(), msg.getMsgBody(), CustomerServiceConstant.MSG_TYPE_IMG);

		long time = msg.getClientTime();
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		message.setReqid(msg.getMessageId());

		sendImageMsg(context, msg,message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text,long serviceTime) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}

			@Override
			public void onFailed(Object obj) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}
		});

	}

	/**
	 * synchronized only covers queuing the task. The upload, thumbnail generation and send all run
	 * later on the executor.
	 */
	private synchronized void sendImageMsg(final Context context, final CustomerChatBean msg,
										  final Message message, final SendMsgCallback callback){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Files are keyed by file name, and the upload result is looked up by the same
					// names. If two paths share a name, the later entry replaces the earlier one,
					// and the size check below compares against the reduced count.
					Map<String, File> map = new HashMap<>();
					File zipFile = new File(msg.getFileNativePath());
					map.put(zipFile.getName(), zipFile);

					// The original image is added only when a path for it was stored, so an empty
					// or null path means just the compressed image and its thumbnail are uploaded.
					if (!TextUtils.isEmpty(msg.getOriginalFileNativePath())){
						File originalImg = new File(msg.getOriginalFileNativePath());
						map.put(originalImg.getName(), originalImg);
					}

					// A fresh name per call, built from the current milliseconds (for example
					// "thumb_123.jpeg" under the cache picture directory), so a resend writes a
					// new thumbnail instead of reusing an old file.
					String thumbPath = Tools.getCachePicPath(context) + File.separator + "thumb_" + System.currentTimeMillis() + ".jpeg";
					// Writes a smaller copy of the compressed image to thumbPath. The thumbnail is
					// always uploaded along with the other files.
					BitmapTools.generateMiddleBmp(msg.getFileNativePath(), thumbPath, 50, 1024);
					File thumbFile = new File(thumbPath);

					map.put(thumbFile.getName(),thumbFile);

					// Uploads every file in the map at once. The returned map is expected to hold
					// one link per file name.
					Map<String, String> resMap = CommonAmazonS3Util.uploadFiles(context, map, CustomerServiceConstant.s3_customer_service_file_save_path_chat, 0);

					// Success requires a link for every file that was put in the map. For example,
					// if three files were queued and only two links came back, the message is
					// marked failed rather than sent with a missing URL.
					if (resMap != null && resMap.size() == map.size()){
						Debuglog.i("sendImg","uploadFile success");
						// The receiving parsers map imgUrl to fileUrl and thumbUrl to
						// fileThumbUrl, and they read width and height directly.
						JSONObject json = new JSONObject();
						json.put("width", msg.getWidth());
						json.put("height",msg.getHeight());
						json.put("type", CustomerServiceConstant.MSG_TYPE_IMG);
						json.put("imgUrl",resMap.get(zipFile.getName()));
						// fileSize is the length of the compressed file on disk at upload time,
						// not of the original.
						json.put("fileSize", zipFile.length());
						json.put("thumbUrl", resMap.get(thumbFile.getName()));

						if (!TextUtils.isEmpty(msg.getOriginalFileNativePath())){
							File originalImg = new File(msg.getOriginalFileNativePath());
							// originimgUrl and originimgSize are sent for the original image, but
							// neither parser in this class reads these two keys.
							json.put("originimgUrl", resMap.get(originalImg.getName()));
							json.put("originimgSize",originalImg.length());
						}
						// The uploaded links replace the message body, and only then is the
						// message sent and its receipt awaited on a new thread.
						message.setMsg(json.toString());
						sendMsg(message, callback);
					}else {
						Debuglog.i("sendImg","uploadFile failed");
						// On failure the row is marked failed through the callback; a resend
						// starts a new upload.
						callback.onFailed(null);
					}
				} catch (Exception e) {
					// An exception here, for example from thumbnail generation or file access, is
					// only printed. Neither callback runs, so the row keeps its sending or initial
					// status.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends a voice recording from localPath together with its duration. The row is stored with an
	 * empty body, and the JSON body is filled in after the upload.
	 */
	public void sendVoiceMsg(final Context context, final String toId,final String fromId,final String localPath,
			final long fileDuration){

		final long time = System.currentTimeMillis();
		final CustomerChatBean chatMsgBean = getChatInfoTo(toId, fromId, "",
				CustomerServiceConstant.MSG_TYPE_VOICE);
		chatMsgBean.setClientTime(time);
		chatMsgBean.setSortTime(time);
		chatMsgBean.setFileNativePath(localPath);
		chatMsgBean.setFileDuration(fileDuration);

		Debuglog.i("sendVideoTime", "sendMsgText time="+time);
		final Message message = getMessageBean(toId,fromId,"",CustomerServiceConstant.MSG_TYPE_VOICE);
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		chatMsgBean.setMessageId(message.getReqid());
		CustomerServiceOperDb.getInstance().insertCustomerChatMsg(context,chatMsgBean);
		sendVoiceMsg(context, chatMsgBean,message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text,long serviceTime) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}
		});
	}

	/**
	 * Re-sends a stored voice row by uploading the stored local file again with the stored
	 * duration, under the original message id.
	 */
	public void reSendVoiceMsg(final Context context, final CustomerChatBean msg){

		msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SENDING);
		CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);

		final Message message = getMessageBean(msg.getToId(),
				msg.getFromId(), msg.getMsgBody(), CustomerServiceConstant.MSG_TYPE_VOICE);

		long time = msg.getClientTime();
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		message.setReqid(msg.getMessageId());

		sendVoiceMsg(context, msg,message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text,long serviceTime) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}

			@Override
			public void onFailed(Object obj) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}
		});
	}

	/**
	 * Uploads the voice file on the executor. An empty link marks the row failed. A non-empty
	 * one is sent as JSON with voiceUrl and duration, which the parsers map to fileUrl and
	 * fileDuration.
	 */
	private void sendVoiceMsg(final Context context, final CustomerChatBean msg,
							 final Message message, final SendMsgCallback callback){
		// This outer catch only guards queuing the task; failures inside the task are handled by
		// the inner catch.
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						File voiceFile = new File(msg.getFileNativePath());
						// Uploads synchronously on the executor thread and returns a link. A null
						// or empty link is treated as an upload failure.
						String link = CommonAmazonS3Util.uploadFile(context, voiceFile, CustomerServiceConstant.s3_customer_service_file_save_path_chat, 0);
						if (!TextUtils.isEmpty(link)){
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", CustomerServiceConstant.MSG_TYPE_VOICE);
							jsonObject.put("voiceUrl", link);
							jsonObject.put("duration",msg.getFileDuration());
							message.setMsg(jsonObject.toString());
							sendMsg(message, callback);
						}else {
							callback.onFailed(null);
						}
					} catch (Exception e) {
						// Exceptions inside the task are printed, and neither callback runs.
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * Sends a video. The row stores the compressed video, the thumbnail and source paths, the
	 * duration, the length as file size, and the frame size. The message body is built only after
	 * both uploads finish.
	 */
	public void sendVideoMsg(final Context context, final String toId,final String fromId,
			final MediaInfo info){


		final long time = System.currentTimeMillis();
		final CustomerChatBean chatMsgBean = getChatInfoTo(toId, fromId, "",
				CustomerServiceConstant.MSG_TYPE_VIDEO);
		chatMsgBean.setClientTime(time);
		chatMsgBean.setSortTime(time);
		chatMsgBean.setFileNativePath(info.getZipPath());
		chatMsgBean.setFileThumbNativePath(info.getVideoThumbPath());
		chatMsgBean.setOriginalFileNativePath(info.getSourcePath());
		chatMsgBean.setFileDuration(info.getVideoDuration());
		chatMsgBean.setFileSize(info.getLength());
		chatMsgBean.setWidth(info.getWidth());
		chatMsgBean.setHeight(info.getHeight());

		Debuglog.i("sendVideoTime", "sendMsgText time="+time);
		final Message message = getMessageBean(toId,fromId,"",CustomerServiceConstant.MSG_TYPE_VIDEO);

		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		chatMsgBean.setMessageId(message.getReqid());
		CustomerServiceOperDb.getInstance().insertCustomerChatMsg(context,chatMsgBean);
		sendVideoMsg(context, chatMsgBean,message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text,long serviceTime) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}
		});
	}

	/**
	 * Re-sends a stored video row by re-uploading its stored video and thumbnail paths under the
	 * original message id.
	 */
	public void reSendVideoMsg(final Context context, final CustomerChatBean msg) {

		msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SENDING);
		CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);

		final Message message = getMessageBean(msg.getToId(),
				msg.getFromId(), msg.getMsgBody(), CustomerServiceConstant.MSG_TYPE_VIDEO);

		long time = msg.getClientTime();
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		message.setReqid(msg.getMessageId());

		sendVideoMsg(context, msg,message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text ,long serviceTime) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}

			@Override
			public void onFailed(Object obj) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}
		});
	}


	/**
	 * The executor task only creates the two File objects and starts a separate thread. The video
	 * upload therefore runs outside the executor and does not hold up queued image or voice
	 * uploads.
	 */
	private void sendVideoMsg(final Context context, final CustomerChatBean msg,
							 final Message message, final SendMsgCallback msgCallback){
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						final File videoFile = new File(msg.getFileNativePath());
						final File videoThumbFile = new File(msg.getFileThumbNativePath());

						new Thread(new Runnable() {
							@Override
							public void run() {
								// The thumbnail is uploaded synchronously first, so its link is
								// already known when the transfer listener for the video fires.
								String thumbUrl = CommonAmazonS3Util.uploadFile(context, videoThumbFile, CustomerServiceConstant.s3_customer_service_file_save_path_chat, 0);
								// The video goes through the transfer utility, and everything
								// after this point happens in listener callbacks as the transfer
								// changes state.
								CommonAmazonS3Util.transferUtiluploadFile(context, videoFile.getName(), videoFile, CustomerServiceConstant.s3_customer_service_file_save_path_chat, 0, new CommonAmazonS3Util.MyTransferListener() {
									@Override
									public void onStateChanged(int id, TransferState state, boolean isCN, String resourcePath) {
										// Only COMPLETED produces a message. The public URL is
										// formed from a host chosen by the isCN region flag plus
										// the returned resource path.
										if (state.equals(TransferState.COMPLETED)){
											String videoUrl = "";
											if (isCN){
												videoUrl = "http://files.chatapp.example/" + resourcePath;
											}else {
												videoUrl = "http://files-eu.chatapp.example/" + resourcePath;
											}
											// A missing thumbnail link fails the whole message,
											// even when the video itself uploaded.
											if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(thumbUrl)){
												try {
													JSONObject videoUrlJson = new JSONObject();
													// These keys match the parsers: videoDuration
													// becomes fileDuration, videoSize becomes fileSize,
													// thumbWidth and thumbHeight become width and
													// height, videoUrl becomes fileUrl, and
													// firstFrameThumbUrl becomes fileThumbUrl.
													videoUrlJson.put("type", CustomerServiceConstant.MSG_TYPE_VIDEO);
													videoUrlJson.put("videoDuration", msg.getFileDuration());
													videoUrlJson.put("videoSize", msg.getFileSize());
													videoUrlJson.put("thumbWidth",msg.getWidth());
													videoUrlJson.put("thumbHeight", msg.getHeight());
													videoUrlJson.put("videoUrl",videoUrl);
													videoUrlJson.put("firstFrameThumbUrl", thumbUrl);
													message.setMsg(videoUrlJson.toString());
													sendMsg(message, msgCallback);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}else {
												msgCallback.onFailed(null);
											}
										}
										// FAILED and CANCELED mark the row failed.
										// WAITING_FOR_NETWORK does nothing, so the row stays in
										// sending status until a later state arrives.
										if (state.equals(TransferState.FAILED)){
											msgCallback.onFailed(null);
										}
										if (state.equals(TransferState.CANCELED)){
											msgCallback.onFailed(null);
										}
										if (state.equals(TransferState.WAITING_FOR_NETWORK)) {

										}
									}

									// The map-based state callback is part of the listener
									// interface but is not used for a single-file transfer here.
									@Override
									public void onStateChanged(int id, TransferState state, boolean isCN, Map<String, String> maps, String resourceName) {

									}

									@Override
									public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
										// Each progress event writes the current and total bytes
										// into the row, so the database reflects upload progress
										// as it happens.
										msg.setLoadprogress(bytesCurrent);
										msg.setLoadmax(bytesTotal);
										CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
									}

									// Errors reported here are ignored. The row is marked failed
									// only through the FAILED or CANCELED states.
									@Override
									public void onError(int id, Exception ex) {
									}
								});
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a file. The size is taken from the local file's length at call time, and the display
	 * name comes from getFileFormatName.
	 */
	public void sendFileMsg(final Context context, final String toId,final String fromId,
			final String localPath){

		final long time = System.currentTimeMillis();
		final CustomerChatBean chatMsgBean = getChatInfoTo(toId, fromId, "",
				CustomerServiceConstant.MSG_TYPE_FILE);
		chatMsgBean.setClientTime(time);
		chatMsgBean.setSortTime(time);
		chatMsgBean.setFileNativePath(localPath);
		chatMsgBean.setFileSize(new File(localPath).length());
		chatMsgBean.setFileName(FileUtils.getFileFormatName(localPath));

		final Message message = getMessageBean(toId,fromId,"",CustomerServiceConstant.MSG_TYPE_FILE);
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		chatMsgBean.setMessageId(message.getReqid());
		CustomerServiceOperDb.getInstance().insertCustomerChatMsg(context,chatMsgBean);
		sendVideoMsg(context, chatMsgBean,message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text,long serviceTime) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}
		});
		// Uploads the file through the transfer utility and, once the transfer completes, sends
		// the fileUrl message. Its own callback then writes success or failed into the row.
		sendFileMsg(context, chatMsgBean,message);

	}

	/**
	 * Unlike the other resends, this passes no callback. Status changes come from the callbacks
	 * built inside sendFileMsg(context, msg, message).
	 */
	public void reSendFileMsg(final Context context, final CustomerChatBean msg) {

		msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SENDING);
		CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);

		final Message message = getMessageBean(msg.getToId(),
				msg.getFromId(), msg.getMsgBody(), CustomerServiceConstant.MSG_TYPE_FILE);

		long time = msg.getClientTime();
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		message.setReqid(msg.getMessageId());

		sendFileMsg(context, msg,message);
	}

	/**
	 * Runs the transfer on a new thread. COMPLETED sends the message via the JSON overload, and
	 * FAILED marks the row failed. Any other state, such as canceled or waiting for network,
	 * leaves the status unchanged.
	 */
	public void sendFileMsg(final Context context, final CustomerChatBean msg,
							final Message message){
		final File file = new File(msg.getFileNativePath());
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommonAmazonS3Util.transferUtiluploadFile(context, file.getName(), file, CustomerServiceConstant.s3_customer_service_file_save_path_chat, 0, new CommonAmazonS3Util.MyTransferListener() {
					@Override
					public void onStateChanged(int id, TransferState state, boolean isCN, String resourcePath) {
						if (state.equals(TransferState.COMPLETED)) {
							// The link is built the same way as for video: a host chosen by the
							// isCN region flag followed by the returned resource path.
							String link = "";
							if (isCN) {
								link = "http://files.chatapp.example/" + resourcePath;
							} else {
								link = "http://files-eu.chatapp.example/" + resourcePath;
							}
							sendFileMsg(msg, message, link, new SendMsgCallback() {
								@Override
								public void onSuccess(Object obj,Object text,long serviceTime) {
									msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
									CustomerServiceOperDb.getInstance().updateChatMsg(context, msg);
								}

								@Override
								public void onFailed(Object obj) {
									msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
									CustomerServiceOperDb.getInstance().updateChatMsg(context, msg);
								}
							});
						}
						if (state.equals(TransferState.FAILED)) {
							msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
							CustomerServiceOperDb.getInstance().updateChatMsg(context, msg);
						}
					}

					@Override
					public void onStateChanged(int id, TransferState state, boolean isCN, Map<String, String> maps, String resourceName) {

					}

					@Override
					public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
						// Each progress event persists the byte counts to the row, as in the video
						// path.
						msg.setLoadprogress(bytesCurrent);
						msg.setLoadmax(bytesTotal);
						CustomerServiceOperDb.getInstance().updateChatMsg(context, msg);
					}

					@Override
					public void onError(int id, Exception ex) {
					}
				});
			}
		}).start();
	}

	/**
	 * Builds the file message body and sends it. fileSize comes from the row, while fileName is
	 * recomputed from the native path, so it matches the name stored at send time only if that
	 * path is unchanged.
	 */
	public void sendFileMsg(final CustomerChatBean msg,final Message message,
							final String url,final SendMsgCallback callback){
		try {
			JSONObject json = new JSONObject();
			json.put("fileSize", msg.getFileSize());
			json.put("fileName", FileUtils.getFileFormatName(msg.getFileNativePath()));
			json.put("type", CustomerServiceConstant.MSG_TYPE_FILE);
			// fileUrl, fileName and fileSize are read back under the same keys by dealChatMsg and
			// parsemesg.
			json.put("fileUrl", url);
			message.setMsg(json.toString());
			sendMsg(message, callback);
		} catch (Exception e) {
			// A JSON error is only printed; no callback runs, so the row keeps its status.
			e.printStackTrace();
		}
	}


	/**
	 * Sends a share message. The body is passed through unchanged, with no upload, in the same way
	 * as text.
	 */
	public void sendSharePoiMsg(final Context context, final String toId,final String fromId,
			final String msgBody){

		final long time = System.currentTimeMillis();
		final CustomerChatBean chatMsgBean = getChatInfoTo(toId, fromId, msgBody,
				CustomerServiceConstant.MSG_TYPE_SHARE);
		chatMsgBean.setClientTime(time);
		chatMsgBean.setSortTime(time);

		Debuglog.i("sendVideoTime", "sendMsgText time="+time);

		final Message message = getMessageBean(toId,fromId,msgBody,CustomerServiceConstant.MSG_TYPE_SHARE);
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		chatMsgBean.setMessageId(message.getReqid());
		CustomerServiceOperDb.getInstance().insertCustomerChatMsg(context,chatMsgBean);
		sendMsg(message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text,long serviceTime) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,chatMsgBean);
			}
		});
	}

	/**
	 * Re-sends a stored share row with its stored body and id. reSendMsgs has no case for the
	 * share type, so this runs only when called directly.
	 */
	public void reSendSharePoiMsg(final Context context, final CustomerChatBean msg) {

		msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SENDING);
		CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);

		final Message message = getMessageBean(msg.getToId(),
				msg.getFromId(), msg.getMsgBody(), CustomerServiceConstant.MSG_TYPE_SHARE);

		long time = msg.getClientTime();
		message.setCreateTime(time);
		message.setProperty("clientTime", time);
		message.setReqid(msg.getMessageId());

		sendMsg(message, new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,Object text,long serviceTime) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}

			@Override
			public void onFailed(Object obj) {
				msg.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_FAILED);
				CustomerServiceOperDb.getInstance().updateChatMsg(context,msg);
			}
		});
	}

	/**
	 * Handles one incoming message. synchronized makes the existence check and the insert happen
	 * together for calls on this instance, so the same request id arriving twice is stored once.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	public synchronized void dealChatMsg(final Context context, final Message message, boolean isForward,boolean isReceipt,boolean isPlaySound) {

		// The receipt is sent before the duplicate check, so a message that is already stored is
		// still acknowledged.
		if (isReceipt){
			MessageResponse messageResponse = new MessageResponse();
			messageResponse.setReqid(message.getReqid());
			String response = new Gson().toJson(messageResponse);
			CustomerClient.getInstance().sendMsg(response);
		}

		// De-duplication is by request id. A message already in the database is neither
		// re-inserted nor notified.
		if (CustomerServiceOperDb.getInstance().isExistChatMsgByMessageId(context, message.getReqid()))
			return;

		String messageType = null;
		messageType = (String) message.getProperty("msgType");
		String to = message.getTo();
		String from = message.getFrom();
		String body = message.getMsg();
		long time = message.getCreateTime();
		// clientTime arrives from JSON as a Double and is narrowed through double to long, for
		// example 1.5E12 becomes 1500000000000. When it is absent, the time of arrival is used
		// instead.
		Object timeBeChatId = message.getProperty("clientTime");
		long timeBeChat = 0L;
		if(timeBeChatId != null){
			timeBeChat = (long)((double)((Double)timeBeChatId));

		}else{
			timeBeChat = System.currentTimeMillis();
		}

		CustomerChatBean chat = new CustomerChatBean();
		chat.setMessageId(message.getReqid());
		chat.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
		chat.setToId(to);
		chat.setFromId(from);
		// 0 marks the row as incoming. Outgoing rows built by getChatInfoTo use 1.
		chat.setIsComing(0);
		chat.setMsgBody(body);
		chat.setClientTime(timeBeChat);
		chat.setServiceTime(time);

		// The sort key uses the server time when the two clocks differ by more than 300 000 ms (5
		// minutes). For example, a sender whose clock is 10 minutes fast sorts by server time,
		// while a 2-minute skew keeps the sender's client time.
		if(Math.abs(time-timeBeChat) > 5*60*1000){
			chat.setSortTime(time);
		}else{
			chat.setSortTime(timeBeChat);
		}

		chat.setIsReaded(CustomerServiceConstant.MESSAGE_UNREAD);
		// A missing or empty type is stored as text, and the local messageType is updated too, so
		// the notification text below treats the message as text.
		if (TextUtils.isEmpty(messageType)) {
			messageType = CustomerServiceConstant.MSG_TYPE_TEXT;
			chat.setType(CustomerServiceConstant.MSG_TYPE_TEXT);
		} else {
			chat.setType(messageType);
		}
		/*
		{
            "type": "msg_type_file",
            "fileUrl": "type_file消息对应的url和",
            "fileName":"type_file消息对应的文件名称，带后缀名哦",
            "fileSize":type_file消息对应的文件size
        }三个属性
		 */
		try {

            // Only JSON bodies fill the file fields. A plain text body throws JSONException, which
            // is printed, and the row is still inserted with just its body.
            JSONObject jsonObject = new JSONObject(chat.getMsgBody());
            if (jsonObject.has("fileName")){
                chat.setFileName(jsonObject.getString("fileName"));
            }
            if (jsonObject.has("fileUrl")){
                chat.setFileUrl(jsonObject.getString("fileUrl"));
            }
            if (jsonObject.has("fileSize")){
                chat.setFileSize(jsonObject.getLong("fileSize"));
            }
            if (jsonObject.has("fileDuration")){
                chat.setFileDuration(jsonObject.getLong("fileDuration"));
            }
            if (jsonObject.has("originalFileUrl")){
                chat.setOriginalFileUrl(jsonObject.getString("originalFileUrl"));
            }
            if (jsonObject.has("originalFileSize")){
                chat.setOriginalFileSize(jsonObject.getLong("originalFileSize"));
            }

            if (jsonObject.has("originalFileDuration")){
                chat.setOriginalFileDuration(jsonObject.getLong("originalFileDuration"));
            }

            if (jsonObject.has("fileThumbUrl")){
                chat.setFileThumbUrl(jsonObject.getString("fileThumbUrl"));
            }
			if (jsonObject.has("width")){
				chat.setWidth(jsonObject.getInt("width"));
			}
			if (jsonObject.has("height")){
				chat.setHeight(jsonObject.getInt("height"));
			}
			// The keys are applied in order, so later keys overwrite earlier ones. thumbWidth and
			// thumbHeight replace width and height, and firstFrameThumbUrl wins over thumbUrl and
			// fileThumbUrl.
			if (jsonObject.has("thumbWidth")){
				chat.setWidth(jsonObject.getInt("thumbWidth"));
			}
			if (jsonObject.has("thumbHeight")){
				chat.setHeight(jsonObject.getInt("thumbHeight"));
			}
			if (jsonObject.has("thumbUrl")){
				chat.setFileThumbUrl(jsonObject.getString("thumbUrl"));
			}
			// imgUrl, videoUrl and voiceUrl all land in fileUrl. If a body held more than one of
			// them, the last one applied here would be kept.
			if (jsonObject.has("imgUrl")){
				chat.setFileUrl(jsonObject.getString("imgUrl"));
			}
			if (jsonObject.has("videoSize")){
				chat.setFileSize(jsonObject.getLong("videoSize"));
			}
			if (jsonObject.has("videoDuration")){
				chat.setFileDuration(jsonObject.getLong("videoDuration"));
			}
			if (jsonObject.has("firstFrameThumbUrl")){
				chat.setFileThumbUrl(jsonObject.getString("firstFrameThumbUrl"));
			}
			if (jsonObject.has("videoUrl")){
				chat.setFileUrl(jsonObject.getString("videoUrl"));
			}
			if (jsonObject.has("voiceUrl")){
				chat.setFileUrl(jsonObject.getString("voiceUrl"));
			}
			// duration is applied last, so it overrides both fileDuration and videoDuration for
			// the stored duration.
			if (jsonObject.has("duration")){
				chat.setFileDuration(jsonObject.getLong("duration"));
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

		// The notification text: text bodies containing "[/g" show the sticker label instead of
		// their content, media types show a localized label, and any other type, such as share,
		// leaves the text empty.
		String content="";
		if(messageType.equals(CustomerServiceConstant.MSG_TYPE_TEXT)){
			if (body.contains("[/g")){
				content = context.getString(R.string.sChatSticker);
			}else {
				content = body;
			}
		}else if(messageType.equals(CustomerServiceConstant.MSG_TYPE_IMG)){
			content = context.getString(R.string.sChatPicture);
		}else if(messageType.equals(CustomerServiceConstant.MSG_TYPE_VIDEO)){
			content = context.getString(R.string.sChatVideo);
		}else if(messageType.equals(CustomerServiceConstant.MSG_TYPE_VOICE)){
			content = context.getString(R.string.sChatVoice);
		}else if(messageType.equals(CustomerServiceConstant.MSG_TYPE_FILE)){
			content = context.getString(R.string.Files);
		}

		// The row is inserted before the notification is raised, so a chat screen opened from the
		// notice can already load this message.
		CustomerServiceOperDb.getInstance().insertCustomerChatMsg(context,chat);

		dealChatNotification(context,isForward,content,isPlaySound);

	}

	/**
	 * Acts only when isForward is set. A notice is shown when the app is not running or when the
	 * chat activity is not on top; otherwise the phone vibrates for 500 ms, and only in normal
	 * ringer mode.
	 */
	private synchronized void dealChatNotification(Context context,boolean isForward,String content,boolean isPlaySound){

		if(isForward){
			if(!Tools.isAppRunning(context)){
				showNotice(context,content,isPlaySound);
			}else{
				//~有聊天界面还是打开显示通知栏消息
				if(!Tools.isInStackTop(context,"com.synoria.chat.activitys.CustomerServiceChatActivity")){
					showNotice(context,content,isPlaySound);
				}else{
					///~震动,没有声音
					AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					if(am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
						Tools.Vibrate(context, 500);
					}
				}
			}
		}

	}

	/**
	 * Android 8.0 (API 26) and later require a channel for notifications, so those versions go
	 * through showChannelNotify and earlier ones use the older Notification fields.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public synchronized void showNotice(Context context,String content,boolean isPlaySound) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			showChannelNotify(context,content,isPlaySound);
		}else{
			showNormalNotify(context,content,isPlaySound);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void showChannelNotify(Context context,String content,boolean isPlaySound){
		// Creating a channel that already exists with the same id does not create a second one, so
		// calling this on every notice is allowed.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		BitmapUtils bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.scallcentergroup1);
		bitmapUtils.configDefaultLoadingImage(R.drawable.scallcentergroup1);
		String id = "MessageLogic";
		String name="MessageLogic";
		NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		mNotificationManager.createNotificationChannel(mChannel);

		Notification.Builder builder = new Notification.Builder(context,"MessageLogic");
		builder.setSmallIcon(R.drawable.icon);
		RemoteViews views = new RemoteViews(context
				.getPackageName(), R.layout.customerservice_notification_chat_msg_view);
		// The large icon is a fixed drawable cropped to a circle, not the sender's picture.
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.scallcentergroup1);
		icon = BitmapTools.toRoundBitmap(icon);
		views.setImageViewBitmap(R.id.noti_app_icon,icon);
		String title = "";
		try {
			// If the title string cannot be loaded, the notice shows an empty title rather than
			// failing.
			title = context.getString(R.string.sBoobuz);
		} catch (Exception e) {
		}
		views.setTextViewText(R.id.noti_title_tv, title);
		views.setTextViewText(R.id.noti_content_tv, content);
		builder.setCustomContentView(views);

		mNotification =  builder.build();
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击一次就取消
		// ~定义通知的标签：自定义声音，震动，闪烁灯
		if(isPlaySound) {
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.ledARGB = Color.GREEN;
		mNotification.ledOnMS = 500;
		mNotification.ledOffMS = 1000;
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		String action = CustomerServiceConstant.PUSH_ACTION_NOTI_CUSTOMERSERVICE;
		Intent realIntent = new Intent();
		realIntent.setClassName(context.getPackageName(),"com.synoria.chat.activitys.CustomerServiceChatActivity");
		realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), "com.synoria.receivers.ClickPushNotiReceiver");
		intent.putExtra("realIntent", realIntent);
		intent.setAction(action);
		// The low 28 bits of the current time give a positive request code. Notices created at
		// different milliseconds therefore get separate PendingIntents instead of
		// FLAG_UPDATE_CURRENT rewriting one shared intent.
		int id2 = (int) (System.currentTimeMillis() & 0xfffffff);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, id2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		// The notification id is the hash of a fixed string, so each new notice replaces the
		// previous one instead of stacking.
		mNotificationManager.notify("synoria_kefu".hashCode(), mNotification);
	}

	/**
	 * Pre-Android-8.0 path. It builds the same custom layout through the Notification constructor
	 * and contentView, and uses content as the status bar ticker text.
	 */
	private void showNormalNotify(Context context,String content,boolean isPlaySound){
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		BitmapUtils bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.scallcentergroup1);
		bitmapUtils.configDefaultLoadingImage(R.drawable.scallcentergroup1);
		// ~初始化一个通知，包括显示在状态栏上的文本，和显示时间
		mNotification = new Notification(R.drawable.scallcentergroup1,content, System.currentTimeMillis());
		RemoteViews views = new RemoteViews(context
				.getPackageName(), R.layout.customerservice_notification_chat_msg_view);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.scallcentergroup1);
		icon = BitmapTools.toRoundBitmap(icon);
		views.setImageViewBitmap(R.id.noti_app_icon,icon);
		String title = "";
		try {
			title = context.getString(R.string.sBoobuz);
		} catch (Exception e) {
		}
		views.setTextViewText(R.id.noti_title_tv, title);
		views.setTextViewText(R.id.noti_content_tv, content);

		mNotification.contentView = views;

		mNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击一次就取消
		// ~定义通知的标签：自定义声音，震动，闪烁灯
		if(isPlaySound) {
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.ledARGB = Color.GREEN;
		mNotification.ledOnMS = 500;
		mNotification.ledOffMS = 1000;
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		String action = CustomerServiceConstant.PUSH_ACTION_NOTI_CUSTOMERSERVICE;
		Intent realIntent = new Intent();
		realIntent.setClassName(context.getPackageName(),"com.synoria.chat.activitys.CustomerServiceChatActivity");
		realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), "com.synoria.receivers.ClickPushNotiReceiver");
		intent.putExtra("realIntent", realIntent);
		intent.setAction(action);
		// Same request-code scheme as the channel path: the low 28 bits of the current time.
		int id2 = (int) (System.currentTimeMillis() & 0xfffffff);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, id2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify("synoria_kefu".hashCode(), mNotification);
	}

	/**
	 * Reading the list has side effects. It passes a template with read status and isComing 0 to
	 * updateUnreadToRead, broadcasts DB_CUSTOMER_MSG_CHANGE so listeners refresh, and then returns
	 * the full record list.
	 */
	private List<CustomerChatBean> getChatMsgList(Context context) {

		CustomerChatBean msg = new CustomerChatBean();
		msg.setIsReaded(CustomerServiceConstant.MESSAGE_READ);
		msg.setIsComing(0);
		CustomerServiceOperDb.getInstance().updateUnreadToRead(context,msg);

		Intent intent = new Intent();
		intent.setAction(CustomerServiceConstant.DB_CUSTOMER_MSG_CHANGE);
		context.sendBroadcast(intent);
		return CustomerServiceOperDb.getInstance().getChatRecordList(context);
	}

	/**
	 * Re-sends every row returned by findSendingMsg, dispatching on type to the matching resend
	 * method. Share rows and any other type fall through the switch and are not resent.
	 */
	public synchronized void reSendMsgs(Context context){
		Log.i("customerServer","reSendMsgs---");
		List<CustomerChatBean> lists = CustomerServiceOperDb.getInstance().findSendingMsg(context);
		if(lists != null && lists.size()>0){
			for (CustomerChatBean mCustomerChatBean : lists){
				switch (mCustomerChatBean.getType()){
					case CustomerServiceConstant.MSG_TYPE_TEXT:
						reSendTextMsg(context,mCustomerChatBean);
						break;
					case CustomerServiceConstant.MSG_TYPE_IMG:
						reSendImageMsg(context,mCustomerChatBean);
						break;
					case CustomerServiceConstant.MSG_TYPE_VIDEO:
						reSendVideoMsg(context,mCustomerChatBean);
						break;
					case CustomerServiceConstant.MSG_TYPE_VOICE:
						reSendVoiceMsg(context,mCustomerChatBean);
						break;
					case CustomerServiceConstant.MSG_TYPE_FILE:
						reSendFileMsg(context,mCustomerChatBean);
						break;
				}
			}
		}
	}

	/**
	 * Requests history for a peer from the given time, with isPullDown as the page direction, and
	 * blocks the calling thread for up to 30 seconds. It returns null on timeout or on any other
	 * response type.
	 */
	public List<Message> getHistoryRecordByTime(Context context, String to, long time, boolean isPullDown) {
		HistoryMsg historyMsg = new HistoryMsg();
		historyMsg.setReqid(historyMsg.getReqid());
		historyMsg.setCreateTime(time);
		historyMsg.setUpPage(isPullDown);
		historyMsg.setTo(to);
		String messageJsonStr = new Gson().toJson(historyMsg);
		MessageCollector mc = CustomerClient.getInstance().createMessageCollector(
				new MessageIDFilter(historyMsg.getReqid()));
		CustomerClient.getInstance().sendMsg(messageJsonStr);
		BaseMsg response = mc.nextResult(30 * 1000);
		// Cancel the collector.
		mc.cancel();

		if (response != null && response instanceof HistoryMsgResponse) {
			// The flag is set only after a successful history reply. From then on
			// getChatRecordList reads from the database alone.
			CommonSettingUtil.getInstance(context).setIsGetCustomerHistoryRecord(true);
			List<Message> messages = ((HistoryMsgResponse) response).getMessages();
			Debuglog.i("d","dsd");
			return messages;
		}else {
			return null;
		}

	}

	/**
	 * Paged variant of the history query. It waits in the same way, but it does not set the
	 * history flag.
	 */
	public List<Message> getHistoryRecordByPage(String to,long time,int page,int pageSize) {
		HistoryMsgPage historyMsgPage = new HistoryMsgPage();
		historyMsgPage.setReqid(historyMsgPage.getReqid());
		historyMsgPage.setCreateTime(time);
		historyMsgPage.setTo(to);
		historyMsgPage.setPage(page);
		historyMsgPage.setSize(pageSize);

		String messageJsonStr = new Gson().toJson(historyMsgPage);
		MessageCollector mc = CustomerClient.getInstance().createMessageCollector(
				new MessageIDFilter(historyMsgPage.getReqid()));
		CustomerClient.getInstance().sendMsg(messageJsonStr);
		BaseMsg response = mc.nextResult(30 * 1000);
		// Cancel the collector.
		mc.cancel();

		if (response != null && response instanceof HistoryMsgResponse) {
			List<Message> messages = ((HistoryMsgResponse) response).getMessages();
			Debuglog.i("d","dsd");
			return messages;
		}else {
			return null;
		}

	}

	/**
	 * Fetches history, inserts each message not yet stored, and then returns the whole local list.
	 * If the fetch fails, the existing list is still returned, and in both cases incoming rows are
	 * marked read.
	 */
	public List<CustomerChatBean> getHistoryRecordByTime(Context context,String myId,String to, long time, boolean isPullDown) {
	    List<Message> messageList = getHistoryRecordByTime(context,to,time,isPullDown);
	    if(null != messageList && messageList.size()>0){
	         for (Message msg : messageList){
	             parsemesg(context,myId,msg);
			 }
		}
		return getChatMsgList(context);
	}

	/**
	 * Stores one history message unless its request id already exists. Unlike dealChatMsg, it
	 * marks the row read, sends no receipt, raises no notification, inserts without a refresh, and
	 * leaves the type null when msgType is missing.
	 */
	private void parsemesg(Context context, String myId, Message message){
		if (!CustomerServiceOperDb.getInstance().isExistChatMsgByMessageId(context, message.getReqid())){
			CustomerChatBean chat = new CustomerChatBean();
			chat.setFromId(message.getFrom());
			chat.setToId(message.getTo());
			chat.setMsgBody(message.getMsg());
			chat.setIsReaded(CustomerServiceConstant.MESSAGE_READ);
			chat.setMessageId(message.getReqid());
			chat.setType((String) message.getProperty("msgType"));
			chat.setSendStatus(CustomerServiceConstant.MSG_SEND_STATUS_SUCCESS);
			// isComing is 1 when the sender equals myId, which matches the value used for rows
			// this client creates when it sends.
			int isComing = message.getFrom().equals(myId) == true ? 1:0;
			chat.setIsComing(isComing);
			long time = message.getCreateTime();
			chat.setServiceTime(time);
			Object timeBeChatId = message.getProperty("clientTime");
			long timeBeChat = 0L;
			if(timeBeChatId != null){
				timeBeChat = (long)((double)((Double)timeBeChatId));

			}else{
				timeBeChat = System.currentTimeMillis();
			}
			// The user's own messages sort by the client time they were created with, matching the
			// sort time set when they were sent. Other messages use the same 5-minute skew rule as
			// dealChatMsg.
			if (isComing != 0){
				chat.setClientTime(timeBeChat);
				chat.setSortTime(timeBeChat);
			}else {
				if(Math.abs(time-timeBeChat) > 5*60*1000){
					chat.setSortTime(time);
				}else{
					chat.setSortTime(timeBeChat);
				}
			}

			try {
				// An empty body skips JSON parsing. Other non-JSON bodies throw, which is printed,
				// and the row is still inserted.
				if (!TextUtils.isEmpty(chat.getMsgBody())){
					JSONObject jsonObject = new JSONObject(chat.getMsgBody());
					if (jsonObject.has("fileName")){
						chat.setFileName(jsonObject.getString("fileName"));
					}
					if (jsonObject.has("fileUrl")){
						chat.setFileUrl(jsonObject.getString("fileUrl"));
					}
					if (jsonObject.has("fileSize")){
						chat.setFileSize(jsonObject.getLong("fileSize"));
					}
					if (jsonObject.has("fileDuration")){
						chat.setFileDuration(jsonObject.getLong("fileDuration"));
					}
					if (jsonObject.has("originalFileUrl")){
						chat.setOriginalFileUrl(jsonObject.getString("originalFileUrl"));
					}
					if (jsonObject.has("originalFileSize")){
						chat.setOriginalFileSize(jsonObject.getLong("originalFileSize"));
					}

					if (jsonObject.has("originalFileDuration")){
						chat.setOriginalFileDuration(jsonObject.getLong("originalFileDuration"));
					}

					if (jsonObject.has("fileThumbUrl")){
						chat.setFileThumbUrl(jsonObject.getString("fileThumbUrl"));
					}
					if (jsonObject.has("width")){
						chat.setWidth(jsonObject.getInt("width"));
					}
					if (jsonObject.has("height")){
						chat.setHeight(jsonObject.getInt("height"));
					}
					if (jsonObject.has("thumbWidth")){
						chat.setWidth(jsonObject.getInt("thumbWidth"));
					}
					if (jsonObject.has("thumbHeight")){
						chat.setHeight(jsonObject.getInt("thumbHeight"));
					}
					if (jsonObject.has("thumbUrl")){
						chat.setFileThumbUrl(jsonObject.getString("thumbUrl"));
					}
					if (jsonObject.has("imgUrl")){
						chat.setFileUrl(jsonObject.getString("imgUrl"));
					}
					if (jsonObject.has("videoSize")){
						chat.setFileSize(jsonObject.getLong("videoSize"));
					}
					if (jsonObject.has("videoDuration")){
						chat.setFileDuration(jsonObject.getLong("videoDuration"));
					}
					if (jsonObject.has("firstFrameThumbUrl")){
						chat.setFileThumbUrl(jsonObject.getString("firstFrameThumbUrl"));
					}
					if (jsonObject.has("videoUrl")){
						chat.setFileUrl(jsonObject.getString("videoUrl"));
					}
					if (jsonObject.has("voiceUrl")){
						chat.setFileUrl(jsonObject.getString("voiceUrl"));
					}
					if (jsonObject.has("duration")){
						chat.setFileDuration(jsonObject.getLong("duration"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Inserted without triggering a refresh. Callers such as getHistoryRecordByTime
			// broadcast one change after the whole batch.
			CustomerServiceOperDb.getInstance().insertCustomerChatMsgNoRefresh(context, chat);
		}
	}

	/**
	 * Until one history fetch has succeeded, this queries the server from the last stored time;
	 * afterwards it reads only the database.
	 */
	public List<CustomerChatBean> getChatRecordList(Context context,String myId,String to, boolean isPullDown) {
		List<CustomerChatBean> chatList;
		boolean isGet = CommonSettingUtil.getInstance(context).isGetCustomerHistoryRecord();
		if (!isGet){
			long time = CustomerServiceOperDb.getInstance().getLastTime(context);
			// A last time of 0 means nothing is stored yet, so the direction flag is forced off
			// before the first fetch.
			if (time == 0L){
				isPullDown = false;
			}
			chatList = getHistoryRecordByTime(context,myId,to,time,isPullDown);
		}else {
			chatList = getChatMsgList(context);
		}
		return chatList;
	}

	/**
	 * Serves a page from the database first. Only when that page is null or empty does it fetch
	 * history around the given time (isFresh as the direction), insert what is missing, and read
	 * the same page again, which can still come back empty.
	 */
	public List<CustomerChatBean> getRecordByPage(Context context,String myId,String to,long time,int startPage,int pageSize,boolean isFresh) {
		List<CustomerChatBean> chatList = null;
		chatList = CustomerServiceOperDb.getInstance().getChatRecordListByPage(context, startPage, pageSize);
		if (chatList == null || chatList.size() <= 0){
			List<Message> messages = getHistoryRecordByTime(context, to, time, isFresh);
			if (messages != null && messages.size() > 0){
				for (Message message : messages){
					parsemesg(context,myId,message);
				}
			}
			chatList = CustomerServiceOperDb.getInstance().getChatRecordListByPage(context, startPage, pageSize);
		}
		return chatList;
	}

}
