/*
 * Hosts two expression panels inflated from one layout: a NormalExpressionView for expressions and
 * GIFs, and an EmojiExpressionView for emojis. Clicks from both panels are relayed to three outer
 * listeners set through the setters. The emoji panel is shown when the normal panel reports its
 * emoji button and hidden again when the emoji panel reports back. Orientation changes are passed
 * down to both panels.
 */
package com.synoria.chat.views.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.worldlist.R;

public class ChatExpressionView extends LinearLayout {
	private ExpItemClickListener expItemClickListener;
	private GifItemClickListener gifItemClickListener;
	private EmojiItemClickListener emojiItemClickListener;
	public EmojiExpressionView emoji_exp;
	private NormalExpressionView gif_exp;


	@SuppressLint("NewApi")
	public ChatExpressionView(Context context, AttributeSet attrs,
                              int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ChatExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatExpressionView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflating with this as root attaches the layout's children directly, so initView can find
	 * both panels. initView must run before clickListener because the listeners are installed on
	 * the fields it sets.
	 */
	private void init(Context context){
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.chat_expression_view, this);
		
		initView(view);
		clickListener();
	}

	/**
	 * Called by the host on rotation so each panel resizes its grids for the new orientation.
	 */
	public void onConfigurationChangedView(boolean isLandscape){
		gif_exp.onConfigurationChangedView(isLandscape);
		emoji_exp.onConfigurationChangedView(isLandscape);
	}
	

	private void initView(View view){
		gif_exp = (NormalExpressionView) view.findViewById(R.id.normal_exp);
		emoji_exp = (EmojiExpressionView) view.findViewById(R.id.emoji_exp);
	}
	
	private void clickListener(){
		gif_exp.setExpItemClickListener(new NormalExpressionView.ExpItemClickListener() {
			@Override
			public void expItemClick(int exp_pos, String exp) {
				// Forwards unchanged to the outer listener, so setExpItemClickListener has to be
				// called before a user can tap an item.
				expItemClickListener.expItemClick(exp_pos,exp);
			}
		});
		gif_exp.setGifItemClickListener(new NormalExpressionView.GifItemClickListener() {
			@Override
			public void gifItemClick(String gif) {
				gifItemClickListener.gifItemClick(gif);
			}
		});
		emoji_exp.setEmojiExpressionItemClickListener(new EmojiExpressionView.EmojiExpressionItemClickListener() {
			@Override
			public void emojiExpressionItemClick(String emoji) {
				emojiItemClickListener.emojiItemClick(emoji);
			}
		});
		gif_exp.setEmojiClickListener(new NormalExpressionView.EmojiClickListener() {
			@Override
			public void emojiItemClick() {
				// Showing the emoji panel is the only effect here; it stays visible until its back
				// button fires backClick below.
				emoji_exp.setVisibility(VISIBLE);
			}
		});
		emoji_exp.setOnBackClickListener(new EmojiExpressionView.OnBackClickListener() {
			@Override
			public void backClick() {
				emoji_exp.setVisibility(GONE);
			}
		});
	}

	public void setExpItemClickListener(ExpItemClickListener expItemClickListener) {
		this.expItemClickListener = expItemClickListener;
	}

	public void setGifItemClickListener(GifItemClickListener gifItemClickListener) {
		this.gifItemClickListener = gifItemClickListener;
	}

	public void setEmojiItemClickListener(EmojiItemClickListener emojiItemClickListener) {
		this.emojiItemClickListener = emojiItemClickListener;
	}

	public interface ExpItemClickListener{
		void expItemClick(int exp_pos,String exp);
	}

	public interface GifItemClickListener{
		void gifItemClick(String gif);
	}

	public interface EmojiItemClickListener{
		void emojiItemClick(String emoji);
	}
	
}
