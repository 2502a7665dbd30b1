package com.synoria.chat.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hold-to-talk button of the chat screens: the button form of the recorder, ImgRecordView,
 * under the name the screens and their layouts use.
 */
public class RecordButton extends ImgRecordView {

	/** Told when a recording ends: the file, and its length in milliseconds. */
	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, long time);
	}

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
