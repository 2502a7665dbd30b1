/*
 * Builds the expression panel used for moments: a ViewPager of ten expression pages with a tab
 * strip that switches between them. Page 0 holds recently used emoji loaded from ExpressionOperDb,
 * newest first, page 1 is a Normal_ExpView and pages 2 to 9 hold the eight full emoji sets. Taps
 * on any page reach the outer listeners through two shared inner listeners, and emoji taps also
 * rewrite the stored history, which is capped at MAX_HISTORY_SIZE entries. Configuration changes
 * are passed down to each of the ten pages.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.chat.adapters.ExpressionTabAdapter;
import com.synoria.chat.adapters.ExpressionViewPagerAdapter;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.db.ExpressionOperDb;
import com.synoria.utils.DateUtils;
import com.synoria.im.views.ImRecyclerTabLayout;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MomentExpressionView extends LinearLayout{

	private Context context;
	private ImRecyclerTabLayout tab;
	private ViewPager viewPager;
	private List<View> views;
	private List<View> viewList;
	private ExpressionItemClickListener expressionItemClickListener;
	private EmojiItemClickListener emojiItemClickListener;
	
	private ExpressionTabAdapter expressionTabAdapter;
	
	private Normal_ExpView normal;
	public Emoji_ExpView emoji_hitory;
	private Emoji_ExpView emoji_1; 
	private Emoji_ExpView emoji_2; 
	private Emoji_ExpView emoji_3;
	private Emoji_ExpView emoji_4; 
	private Emoji_ExpView emoji_5; 
	private Emoji_ExpView emoji_6; 
	private Emoji_ExpView emoji_7;
	private Emoji_ExpView emoji_8;
	/**
	 * Encodings of the history emoji in newest-first order; stays null when the database returns
	 * no list.
	 */
	private String[] historyExpsArray;
	
	/**
	 * Field initializers, including both inner listeners and MAX_HISTORY_SIZE, run after super()
	 * and before this body, so they are already set when init() wires them to the pages.
	 */
	public MomentExpressionView(Context context) {
		super(context);
		viewList = new ArrayList<View>();
		init(context);
	}

	public MomentExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewList = new ArrayList<View>();
		init(context);
	}

	public MomentExpressionView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		viewList = new ArrayList<View>();
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.moment_expression_view, this);
		initView(view);
		// clickListener() must follow initView(), which creates the pages and the tab adapter it
		// attaches listeners to.
		clickListener();
	}
	
	private void initView(View view) {
		viewPager = (ViewPager) view
				.findViewById(R.id.viewpager);
		tab = (ImRecyclerTabLayout) findViewById(R.id.tab);
		
		views = new ArrayList<View>();
		List<ExpressionBean> historyExp = ExpressionOperDb.getInstance().getHistoryExp();
		if(historyExp!=null){
			// newest first
			Collections.sort(historyExp, new Comparator<ExpressionBean>() {

				@Override
				public int compare(ExpressionBean lhs, ExpressionBean rhs) {
					int b = 0;
					// Returns 1 when lhs is older, so larger timestamps sort first;
					// Collections.sort is stable, so equal times keep their database order.
					if(lhs.getTime()<rhs.getTime()){
						b = 1;
					}else if(lhs.getTime()==rhs.getTime()){
						b = 0;
					}else{
						b = -1;
					}
					return b;
				}
			});
			
			historyExpsArray = new String[historyExp.size()];
			for(int i = 0;i<historyExp.size();i++){
				historyExpsArray[i] = historyExp.get(i).getEncoding();
			}
		}
		
		emoji_hitory = new Emoji_ExpView(context, historyExpsArray);
		normal = new Normal_ExpView(context);
		
		emoji_1 = new Emoji_ExpView(context, Expressions.full_emoji_1);
		emoji_2 = new Emoji_ExpView(context, Expressions.full_emoji_2);
		emoji_3 = new Emoji_ExpView(context, Expressions.full_emoji_3);
		emoji_4 = new Emoji_ExpView(context, Expressions.full_emoji_4);
		emoji_5 = new Emoji_ExpView(context, Expressions.full_emoji_5);
		emoji_6 = new Emoji_ExpView(context, Expressions.full_emoji_6);
		emoji_7 = new Emoji_ExpView(context, Expressions.full_emoji_7);
		emoji_8 = new Emoji_ExpView(context, Expressions.full_emoji_8);
		
		// The add order fixes the page indexes: 0 history, 1 normal, 2 to 9 the emoji sets. A tab
		// click index is used directly as the page index, so the tab icon order must follow this
		// order.
		views.add(emoji_hitory);
		views.add(normal);
		views.add(emoji_1);
		views.add(emoji_2);
		views.add(emoji_3);
		views.add(emoji_4);
		views.add(emoji_5);
		views.add(emoji_6);
		views.add(emoji_7);
		views.add(emoji_8);
		
		ExpressionViewPagerAdapter adapter = new ExpressionViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		
		// When DateUtils.isDayNight() returns true the day icon set is used, otherwise the night
		// set; the choice is made only here, when the view is built.
		if(DateUtils.isDayNight()){
			expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_moment_exp_imgs);
		}else{
			expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_moment_exp_imgs_night);
		}
		tab.setUpWithAdapterAndViewPager(expressionTabAdapter, viewPager);
		tab.setAutoSelectionMode(false);
		
		// With no history the panel opens on the normal page, index 1, rather than on an empty
		// history page.
		if(historyExp==null || historyExp.size()==0){
			tab.setCurrentItem(1, false);
		}else {
			tab.setCurrentItem(0, false);
		}
		
	}
	
	private void clickListener() {
		emoji_hitory.setEmojiItemClickListener(itemClickListener);
		normal.setExpItemClickListener(expItemClickListener);
		emoji_1.setEmojiItemClickListener(itemClickListener);
		emoji_2.setEmojiItemClickListener(itemClickListener);
		emoji_3.setEmojiItemClickListener(itemClickListener);
		emoji_4.setEmojiItemClickListener(itemClickListener);
		emoji_5.setEmojiItemClickListener(itemClickListener);
		emoji_6.setEmojiItemClickListener(itemClickListener);
		emoji_7.setEmojiItemClickListener(itemClickListener);
		emoji_8.setEmojiItemClickListener(itemClickListener);
		
		expressionTabAdapter.setOnItemClickListener(new ExpressionTabAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int idx) {
				viewPager.setCurrentItem(idx);
			}
		});
	}
	
	/**
	 * Forwards normal-page taps unchanged; setExpressionItemClickListener() must have been called
	 * before any tap, since there is no null check.
	 */
	Normal_ExpView.ExpItemClickListener expItemClickListener = new Normal_ExpView.ExpItemClickListener() {
		
		@Override
		public void expItemClick(int index,String name) {
			expressionItemClickListener.expressionItemClick(index,name);
		}
	};
	
	Emoji_ExpView.EmojiItemClickListener itemClickListener = new Emoji_ExpView.EmojiItemClickListener() {
		
		@Override
		public void emojiItemClick(final String encoding) {
			// The outer listener is told first, including for the delete key, which then returns
			// without entering the history.
			emojiItemClickListener.emojiItemClick(encoding);
			
			if(encoding.equals("delete")){
				return;
			}
			
			// move the clicked emoji to the top of the history
			if(ExpressionOperDb.getInstance().isExist(encoding)){
				ExpressionOperDb.getInstance().delete(encoding);
			}
			// The new row carries the current time, so an emoji last used yesterday and tapped now
			// sorts ahead of every other entry.
			ExpressionBean bean = new ExpressionBean();
			bean.setEncoding(encoding);
			bean.setTime(System.currentTimeMillis());
			ExpressionOperDb.getInstance().insert(bean);
			List<ExpressionBean> historyExp = ExpressionOperDb.getInstance().getHistoryExp();
			
			// The list is sorted again here because the trim below relies on index order matching
			// age.
			Collections.sort(historyExp, new Comparator<ExpressionBean>() {
				
				@Override
				public int compare(ExpressionBean lhs, ExpressionBean rhs) {
					int b = 0;
					if(lhs.getTime()<rhs.getTime()){
						b = 1;
					}else if(lhs.getTime()==rhs.getTime()){
						b = 0;
					}else{
						b = -1;
					}
					return b;
				}
			});
			// drop the oldest entries beyond the history limit
			for(int i = 0;i<historyExp.size();i++){
				// After sorting, indexes 0 to 137 are kept and every row from 138 on is deleted by
				// encoding; with 140 rows, the two oldest go.
				if(i>=MAX_HISTORY_SIZE){
					ExpressionOperDb.getInstance().delete(historyExp.get(i).getEncoding());
				}
			}
		}
	};
	
	/**
	 * 27*5+3 gives a limit of 138 history entries.
	 */
	private int MAX_HISTORY_SIZE = 27*5+3;;
	
	public void setExpressionItemClickListener(
			ExpressionItemClickListener expressionItemClickListener) {
		this.expressionItemClickListener = expressionItemClickListener;
	}
	
	public void setEmojiItemClickListener(
			EmojiItemClickListener emojiItemClickListener) {
		this.emojiItemClickListener = emojiItemClickListener;
	}
	
	public interface ExpressionItemClickListener {
		void expressionItemClick(int index,String name);
	}
	
	public interface EmojiItemClickListener {
		void emojiItemClick(String encoding);
	}
	
	/**
	 * Each of the ten pages adjusts its own layout; a page added in initView() also has to be
	 * passed the change here.
	 */
	public void onConfigurationChangedView(boolean isLandscape) {
		emoji_hitory.onConfigurationChangedView(isLandscape);
		normal.onConfigurationChangedView(isLandscape);
		emoji_1.onConfigurationChangedView(isLandscape);
		emoji_2.onConfigurationChangedView(isLandscape);
		emoji_3.onConfigurationChangedView(isLandscape);
		emoji_4.onConfigurationChangedView(isLandscape);
		emoji_5.onConfigurationChangedView(isLandscape);
		emoji_6.onConfigurationChangedView(isLandscape);
		emoji_7.onConfigurationChangedView(isLandscape);
		emoji_8.onConfigurationChangedView(isLandscape);
		
	}
	
}
