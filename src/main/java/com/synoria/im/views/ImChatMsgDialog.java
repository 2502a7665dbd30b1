/*
 * Shows a bottom-anchored, full-width action sheet for a chat message. Every action row in the
 * inflated layout sends its click to one callback, which receives the tapped view's id. Callers
 * set which rows are visible and then call showDelDialog, which stores the callback and shows the
 * dialog. The copy row appears only when the constructor's chatType is 1.
 */
package com.synoria.im.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.im.tablebean.BaseChatMsgBean;
import com.login.R;

public class ImChatMsgDialog extends Dialog implements View.OnClickListener {

	/**
	 * Set by showDelDialog. Until it is set, onClick ignores every tap.
	 */
	private ChatDialogCallback delCallback;
	private View saveView;
	private View forwardView;
	private LinearLayout reply;
	private View translate_view;
	private TextView translate;
	private View recall_view;
	private View shareView;
	
	
	public ImChatMsgDialog(Context context,int chatType) {
		super(context,R.style.customDialog);
		init(context,chatType);
	}

	/**
	 * Works at any time after construction, because the constructor already ran init and assigned
	 * forwardView.
	 */
	public void isShowForwardView(boolean isShowForwardView){
		if(isShowForwardView){
			forwardView.setVisibility(View.VISIBLE);
		}else {
			forwardView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each id is looked up in the dialog's whole content view, so this can hide any row in the
	 * layout, including rows that have no field here.
	 */
	public void setGoneView(int... goneViewIds){
		for(int goneViewId: goneViewIds){
			findViewById(goneViewId).setVisibility(View.GONE);
		}
	}
	
	public void isShowSaveView(boolean isShowSaveView){
		if(isShowSaveView){
			saveView.setVisibility(View.VISIBLE);
		}else {
			saveView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The label follows the message's current state. If bean.isShowTranslatedText is true, the row
	 * offers untranslate; otherwise it offers translate.
	 */
	public void showTranslateView(BaseChatMsgBean bean){
		if (translate_view!=null) {
			translate_view.setVisibility(View.VISIBLE);
			if(bean.isShowTranslatedText)
				translate.setText(R.string.sUntranslate);
			else
				translate.setText(R.string.sTranslate);
		}
	}
	
	public void showRecallView(boolean isShowRecallView){
		if (recall_view!=null) {
			recall_view.setVisibility(isShowRecallView?View.VISIBLE:View.GONE);
		}
	}
	
	
	
	public void setVisibleReply(boolean visible){
		if(reply!=null){
			if(visible)
				reply.setVisibility(View.VISIBLE);
			else
				reply.setVisibility(View.GONE);
		}
	} 
	
	/**
	 * Sets up the window before the content is attached: bottom gravity, no decor padding, the
	 * dialog animation and a width equal to the display width. After that it wires every action
	 * row to this dialog's onClick.
	 */
	public  void init(Context ctx,int chatType){
		LayoutInflater mInflater = LayoutInflater.from(ctx);
		View view = mInflater.inflate(com.synoria.worldlist.R.layout.chat_msg_dialog_view, null);
		Window window = this.getWindow();  
	    window.setGravity(Gravity.BOTTOM);  
	    window.getDecorView().setPadding(0, 0, 0, 0);
	    window.setWindowAnimations(R.style.dialogAnim);
	    // The cast requires an Activity context. Any other Context throws ClassCastException here.
	    Activity activity = (Activity)ctx;  
	    Display d = activity.getWindowManager().getDefaultDisplay();
	    
	    WindowManager.LayoutParams lp = this.getWindow().getAttributes();  
	    lp.width = d.getWidth();
	    this.getWindow().setAttributes(lp);
		setContentView(view);
		
		reply = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.reply);
		reply.setOnClickListener(this);
		View copy_view = view.findViewById(com.synoria.worldlist.R.id.copy_view);
		copy_view.setOnClickListener(this);
		// Copy is offered only for chatType 1. Every other value hides the row.
		boolean isShowCopyView = 1 == chatType;
		copy_view.setVisibility(isShowCopyView? View.VISIBLE: View.GONE);
		
		
		translate_view = view.findViewById(com.synoria.worldlist.R.id.translate_view);
		translate = (TextView) view.findViewById(com.synoria.worldlist.R.id.translate);
		
		forwardView = view.findViewById(com.synoria.worldlist.R.id.forward_view);
		forwardView.setOnClickListener(this);
		translate_view.setOnClickListener(this);
		
		saveView = view.findViewById(com.synoria.worldlist.R.id.save_view);
		saveView.setOnClickListener(this);
		
		// The delete, cancel and delete-all rows keep no field, but their ids still reach the
		// callback through onClick.
		view.findViewById(com.synoria.worldlist.R.id.del_view).setOnClickListener(this);
		
		view.findViewById(R.id.cancel_view).setOnClickListener(this);
		view.findViewById(com.synoria.worldlist.R.id.delete_all_view).setOnClickListener(this);
		recall_view = view.findViewById(com.synoria.worldlist.R.id.recall_view);
		recall_view.setOnClickListener(this);
		
		shareView = view.findViewById(com.synoria.worldlist.R.id.share_view);
		shareView.setOnClickListener(this);
		
		
	}
	
	public void showShareView(boolean isShowShareView){
		shareView.setVisibility(isShowShareView? View.VISIBLE: View.GONE);
	}
	
	/**
	 * Replaces any earlier callback before showing, so only the latest caller receives clicks.
	 */
	public void showDelDialog(ChatDialogCallback delCallback){
		this.delCallback = delCallback;
		this.show();
	}

	@Override
	public void onClick(View v) {
		if(delCallback!=null){
		   delCallback.onClickBack(v.getId());
		}
	}
	
	public interface ChatDialogCallback{
		public void onClickBack(int rid);
	}
}
