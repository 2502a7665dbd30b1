/*
 * Provides the driver's side drawer menu as a RelativeLayout. Construction inflates
 * driver_menu_view, caches its labels, icons, dividers and rows, and registers the view itself as
 * the click listener for the header and four rows. Callers then fill it with setLanguage,
 * setUseAvatar, setUserInfo and setMenuViewBg, which only change the cached children. onClick
 * routes clicks to the login, payment, order list, share or settings screens, started from the
 * stored context. The header also closes the drawer when that context is a DriverMapMainActivity.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.NewSetActivity;
import com.synoria.map.ShareActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.activitys.DriverMainListActivity;
import com.synoria.taxi.activitys.DriverMapMainActivity;
import com.synoria.taxi.activitys.MyPaymentActivity;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.synoria.worldlist.login.activitys.LoginActivity;

public class DriverMenuView extends RelativeLayout  implements View.OnClickListener{
	private View menuLayoutView ;
	private View menuScrollView ;
	private CircleImageView userPhotoImg;
	private TextView userNameTv;
	private TextView scoreTv;
	private RatingBar ratingBar;
	private View llCusOrderView ;
	private TextView cusOrderTv;
	
	private View llPaymentView;
	private TextView paymentTv;
	
	private View llInaviteDriverView ;
	private TextView inviteDriverTv;
	
	private View llSetView ;
	private TextView setTv ;
	
	private View dividerView1;
	private View dividerView2;
	private View dividerView3;
	private View dividerView4 ;
	private View dividerView5 ;
	
	private ImageView cusOrderImg ;
	private ImageView paymentImg ;
	private ImageView inviteDriverImg ;
	private ImageView setImg ;
	private RelativeLayout top_view;
	/**
	 * Context from the constructor; it starts each target activity and is checked in
	 * HideDrawerMenu for the map activity.
	 */
	private Context mContext;
	
	/**
	 * Both constructors store the context and run initView, so the menu is complete whether it is
	 * inflated from XML or created in code.
	 */
	public DriverMenuView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		initView();
	}
	public DriverMenuView(Context mContext){
		super(mContext);
		this.mContext = mContext;
		initView();
	}
	
	private void initView(){
		// Inflating with a null root leaves the XML root's layout attributes unapplied; the
		// lookups below search this detached tree, which the final addView attaches to this
		// layout.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.driver_menu_view, null);
		
		menuLayoutView = view.findViewById(R.id.driver_menu_layout);
		menuScrollView = view.findViewById(R.id.driver_menu_scroll_view);
		
		userPhotoImg = (CircleImageView)view.findViewById(R.id.user_photo);
		userNameTv = (TextView)view.findViewById(R.id.user_name);
		scoreTv = (TextView)view.findViewById(R.id.score_tv);
		ratingBar = (RatingBar)view.findViewById(R.id.show_star);
		
		llCusOrderView = view.findViewById(R.id.ll_cus_order_view);
		cusOrderTv = (TextView)view.findViewById(R.id.cus_order_tv);
		
		llPaymentView = view.findViewById(R.id.ll_payment);
		paymentTv = (TextView)view.findViewById(R.id.payment_tv);
		
		llInaviteDriverView = view.findViewById(R.id.ll_invite_driver);
		inviteDriverTv = (TextView)view.findViewById(R.id.invite_dirver_tv);
		
		llSetView = view.findViewById(R.id.ll_setting_view);
		setTv = (TextView)view.findViewById(R.id.set_tv);
		
		
		cusOrderImg = (ImageView)view.findViewById(R.id.cus_order_img);
		paymentImg = (ImageView)view.findViewById(R.id.payment_img);
		inviteDriverImg = (ImageView)view.findViewById(R.id.invite_dirver_img);
		setImg = (ImageView)view.findViewById(R.id.set_img);
		
		top_view  =(RelativeLayout) view.findViewById(R.id.top_view);
		// The header is wired here and the four rows in initListener, so these five views all
		// reach onClick.
		top_view.setOnClickListener(this);
		
		dividerView1 = view.findViewById(R.id.divider1);
		dividerView2 = view.findViewById(R.id.divider2);
		dividerView3 = view.findViewById(R.id.divider3);
		dividerView4 = view.findViewById(R.id.divider4);
		dividerView5 = view.findViewById(R.id.divider5);
		
		// Must follow the lookups above, since it sets listeners on the fields they fill.
		initListener();
		
		addView(view);
	}
	
	public void setLanguage(){
		// Reloads the four row labels from the common library's strings. The name label becomes
		// the login prompt only when loginSuccess() is below 1; otherwise it keeps what
		// setUserInfo wrote.
		cusOrderTv.setText(com.common.utils.R.string.sCustomerAndOrder);
		paymentTv.setText(com.common.utils.R.string.sPayment);
		inviteDriverTv.setText(com.common.utils.R.string.sInviteDriver);
		setTv.setText(com.common.utils.R.string.sPreference);
		if (SettingUtil.getInstance().loginSuccess() < 1) {
			userNameTv.setText(com.common.utils.R.string.sLogin);
		}
	}
	
	private void initListener(){
		llCusOrderView.setOnClickListener(this);
		llPaymentView.setOnClickListener(this);
		llInaviteDriverView.setOnClickListener(this);
		llSetView.setOnClickListener(this);
	}
	
	/**
	 * 设置用户头像
	 * @param bmp
	 */
	public void setUseAvatar(Bitmap bmp){
		// A null bitmap leaves the current avatar in place.
		if(bmp != null)
		userPhotoImg.setImageBitmap(bmp);
	}
	
	/**
	 * 设置用户名和评分
	 * @param userName
	 * @param score
	 */
	public void setUserInfo(String userName, float score){
		userNameTv.setText(userName);
		// The score goes through Tools.format2Decimal first, so the text and the star bar show the
		// same value; the text is the float's string form, e.g. 4.5 becomes "4.5".
		score = Tools.format2Decimal(score);
		scoreTv.setText(score+"");
		ratingBar.setRating(score);
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setMenuViewBg(Context context){
		// The context must be an Activity or the cast throws. From the themed array,
		// menu_text_color gives every label the same color (black if unset), menu_divider every
		// divider, and menu_item_bg the header and every row background.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
		// The menu background has its own attribute, separate from the row background applied at
		// the end.
		menuLayoutView.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_driver_menu_bg));
		cusOrderTv.setTextColor(typedArray.getColor(R.styleable.myView_menu_text_color, Color.BLACK));
		paymentTv.setTextColor(typedArray.getColor(R.styleable.myView_menu_text_color, Color.BLACK));
		inviteDriverTv.setTextColor(typedArray.getColor(R.styleable.myView_menu_text_color, Color.BLACK));
		setTv.setTextColor(typedArray.getColor(R.styleable.myView_menu_text_color, Color.BLACK));
		userNameTv.setTextColor(typedArray.getColor(R.styleable.myView_menu_text_color, Color.BLACK));
		scoreTv.setTextColor(typedArray.getColor(R.styleable.myView_menu_text_color, Color.BLACK));
		
		// Each row icon comes from its own attribute.
		cusOrderImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_menu_orders_icon));
		paymentImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_menu_payment_icon));
		inviteDriverImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_menu_invite_driver_icon));
		setImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_menu_settings_icon));
		
		dividerView1.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_divider));
		dividerView2.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_divider));
		dividerView3.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_divider));
		dividerView4.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_divider));
		dividerView5.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_divider));
		
		top_view.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_item_bg));
		llCusOrderView.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_item_bg));
		llPaymentView.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_item_bg));
		llInaviteDriverView.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_item_bg));
		llSetView.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_menu_item_bg));
		// Recycle must come last, because the array cannot be read once it is returned.
		typedArray.recycle();
	}
	
	private void HideDrawerMenu(){
		// Only a DriverMapMainActivity host can close the drawer; with any other context the call
		// does nothing.
		if (mContext instanceof DriverMapMainActivity) {
			((DriverMapMainActivity)mContext).hideDrawerMenu();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An id from the common library; this case only closes the drawer.
		case com.common.utils.R.id.btnBack:
			HideDrawerMenu();
			break;
			
		case R.id.top_view:
			// Both branches open LoginActivity and differ only in the showPos extra: 1 when
			// loginSuccess() is above 0, otherwise 0, e.g. a result of 0 sends 0. The drawer is
			// closed after the activity starts.
			if (SettingUtil.getInstance().loginSuccess() > 0) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("showPos", 1);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("showPos", 0);
				mContext.startActivity(intent);
			}
			HideDrawerMenu();
			break;
			
		case R.id.ll_payment:
			// This row and the ones below only start their screen and, unlike the header, leave
			// the drawer open.
			Intent intentPad = new Intent(mContext, MyPaymentActivity.class);
			mContext.startActivity(intentPad);
			break;
		case R.id.ll_cus_order_view:
			Intent intentOler = new Intent(mContext, DriverMainListActivity.class);
			mContext.startActivity(intentOler);
			
			break;
		case R.id.ll_invite_driver:
			//inVite driver
			Intent intent = new Intent(mContext, ShareActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.ll_setting_view:
			Intent intentSet = new Intent(mContext, NewSetActivity.class);
			mContext.startActivity(intentSet);
			break;
		// Clicks from any other id are ignored.
		default:
			break;
		}
		
	}
}
