package com.synoria.chat.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.utils.SynoriaApplication;

/**
 * Base of the chat message lists whose rows upload and download files: intTransferUtility builds
 * the S3 transfer utility (for the bucket region of the user's place) off the main thread and
 * hands it to initTransferUtilityComplete on the main thread; the rows use it to pause and cancel
 * transfers. When no S3 client can be made, the utility is never handed over.
 */
public abstract class BaseAdapterWithTransferUtility extends BaseAdapter {

	/** Receives the transfer utility once it is ready. */
	public abstract void initTransferUtilityComplete(TransferUtility transferUtility);

	protected void intTransferUtility() {
		final Context context = SynoriaApplication.getInstance();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final TransferUtility transferUtility;
				try {
					AmazonS3Client client = CommonAmazonS3Util.isChinaIp(context)
							? CommonAmazonS3Util.getChinaS3Client()
							: CommonAmazonS3Util.getFrankfurtS3Client();
					transferUtility = new TransferUtility(client, context);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						initTransferUtilityComplete(transferUtility);
					}
				});
			}
		}, "chat-transfer-utility").start();
	}
}
