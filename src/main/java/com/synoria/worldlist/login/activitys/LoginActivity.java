/*
 * Hosts a three-page swipeable flow of login, then either registration or personal info, then
 * avatar upload, with a custom tab strip above the ViewPager. The fragments report outcomes
 * through callbacks that clickListener registers. Each callback only posts a message to the
 * handler, which broadcasts user-change intents, swaps page 1 between the register and
 * personal-info fragments, and rebuilds the tabs through setFragmentList. Intent extras decide
 * whether a successful step closes the screen ("finish") and which page opens first ("showPos").
 * Tab widths are computed from the screen width and recomputed on configuration changes.
 */
package com.synoria.worldlist.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.synoria.bean.FollowerBean;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.FollowerOperDb;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.services.PushService;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;
import com.synoria.buz.login.fragments.LoginFragment;
import com.synoria.worldlist.login.fragments.PersonalInfoFragment;
import com.synoria.buz.login.fragments.RegisterFragment;
import com.synoria.buz.login.fragments.UploadHeaderFragment;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Holds this activity so the handler and anonymous listeners can send broadcasts and query
	 * screen size through it.
	 */
	private Context context=this;
	public LinearLayout tabLayout;
	private List<Fragment> mFragmentList;
	private LayoutInflater mInflater;
	public PagerSlidingTabAdapter slidTabAdapter;
	private PagerSlidingTabView pagerTabStrip;
	private PersonalInfoFragment personalInfoFragment;
	private RegisterFragment registerFragment;
	private LoginFragment loginFragment;
	private UploadHeaderFragment uploadHeaderFragment;
	private TextView submit;
	private TextView titleTv;
	public ViewPager viewPager;
	private Intent intent;
	/**
	 * When true, a successful login, a successful registration or an avatar upload closes the
	 * activity instead of advancing the flow.
	 */
	private boolean finish;
	/**
	 * Page to show: read from the intent, replaced by Tools.getGuidePosition2 after login or
	 * registration succeeds, and updated by onPageSelected as the user swipes.
	 */
	private int showPos;
	/**
	 * Shared by every callback in clickListener and overwritten on each post.
	 */
	private Message message;
	/**
	 * Tab-count thresholds: once the tab count reaches 8 in landscape or 5 in portrait, each tab
	 * is screen width divided by that number rather than by the tab count.
	 */
	public int landspaceNumber = 8;
	public int portraitNumber = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_login);
		getData();
		initView();
	}
	
	/**
	 * Must run before initView, because showPos feeds the first setFragmentList call.
	 */
	private void getData(){
		intent = getIntent();
		finish = intent.getBooleanExtra("finish",false);
		showPos = intent.getIntExtra("showPos",0);
	}
	private void initView(){
		submit = (TextView)findViewById(R.id.text_submit);
		titleTv = (TextView)findViewById(R.id.title);
		titleTv.setText(R.string.sPersonalInfo);
		pagerTabStrip = (PagerSlidingTabView)findViewById(R.id.slidingTabStrip);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		//子页面太多，防止消失
		viewPager.setOffscreenPageLimit(5);
		// Used by setFragmentTabs to inflate one title view per tab.
		mInflater = LayoutInflater.from(context);
		tabLayout = (LinearLayout)findViewById(R.id.tab_layout);
		personalInfoFragment = new PersonalInfoFragment();
		registerFragment = new RegisterFragment();
		loginFragment = new LoginFragment();
		uploadHeaderFragment = new UploadHeaderFragment();
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(loginFragment);
		// A stored user id above zero means someone is logged in, so page 1 shows personal info;
		// otherwise it shows registration. The list is always login, that page, upload, and the
		// handler relies on index 1 being the swappable page.
		if(SettingUtil.getInstance().getUserId()>0)
		mFragmentList.add(personalInfoFragment);
		else
			mFragmentList.add(registerFragment);
		mFragmentList.add(uploadHeaderFragment);
		// setFragmentList needs the fragment list, and clickListener needs the fragments created
		// above, so both run last.
		setFragmentList();
		clickListener();
	}

	/**
	 * Picks day or night icon selectors and logged-in or guest labels, then rebuilds the tabs and
	 * pager at showPos. setFragmentTabs reads one entry per fragment, so only the first three of
	 * the five entries appear with the current list.
	 */
	private void setFragmentList(){
		int[] imgIds = null;
		if(DateUtils.isDayNight()){
			imgIds = new int[]{
					R.drawable.selector_personal_login,R.drawable.selector_personal_register,R.drawable.selector_personal_photo
					,R.drawable.selector_personal_page,R.drawable.selector_personal_view
			};
		}else{
			imgIds = new int[]{
					R.drawable.selector_personal_login_night,R.drawable.selector_personal_register_night,R.drawable.selector_personal_photo_night
					,R.drawable.selector_personal_page_night,R.drawable.selector_personal_view_night
			};
		}

		int[] nameIds;
		// The login check runs on every call, so calling this after a login or logout switches the
		// labels to match.
		if(SettingUtil.getInstance().getUserId()>0)
		nameIds = new int[]{
				R.string.sLogout,R.string.sInfo,R.string.sPersonalPhoto
		        ,R.string.sUpdate,R.string.sPersonalView
		};
		else
			nameIds = new int[]{
				R.string.sPersonalLogin,R.string.sPersonalRegister,R.string.sPersonalPhoto
		        ,R.string.sPersonalPage,R.string.sPersonalView
		};

		// brandNames is null, so every label comes from nameIds.
		setFragmentTabs(mFragmentList,
				imgIds,
				nameIds, null, showPos);
	}


	/**
	 * Created on the UI thread with the default looper, so fragment callbacks are handled there
	 * and may touch views. msg.what selects login, registration or header; arg1 selects SUCCESS,
	 * FAILURE or LOGINOUT; obj carries the failure payload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_LOGIN: {
					switch (msg.arg1) {
						case SUCCESS:
							// "user_id_change" tells receivers that the current user changed.
							intent = new Intent("user_id_change");
							context.sendBroadcast(intent);
							// Followers arrive asynchronously and are stored only when the
							// callback returns a non-null list, which is cast unchecked to
							// List<FollowerBean>.
							BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
								@Override
								public void onCallback(Object object) {
									if (object != null) {
										List<FollowerBean> mList = (List<FollowerBean>) object;
										FollowerOperDb.getInstance().saveOrUpdateAll(mList);
									}
								}
							});
							// register push after login success and fetch the shopping cart list
                            CartUtils.getCartList();
							// The stop-then-start order restarts the push service after login.
							PushService.actionStop();
							PushService.actionStart();
                            //register push finish
							Tools.showToast(R.string.sAlertLoginSuccess);
							if (finish) {
								finish();
							} else {
								// Page 1 becomes personal info. A getGuidePosition2 result of 0
								// closes the screen; any other value rebuilds the tabs at that
								// page and loads the fragment's data.
								mFragmentList.set(1, personalInfoFragment);
								showPos = Tools.getGuidePosition2();
								if(showPos == 0){
									finish();
								}else{
									setFragmentList();
									personalInfoFragment.initData();
								}
							}
							break;
						case FAILURE:
							// obj is the code string from loginFailure, and a null code would
							// throw here. Only the code "02" moves the pager to page 1.
							String code = (String) msg.obj;
							if (code.equals("02")) {
								viewPager.setCurrentItem(1);
							}
							break;
						case LOGINOUT: {
							// Logout puts registration back as page 1. The rebuilt labels follow
							// whatever getUserId returns at that moment.
							mFragmentList.set(1, registerFragment);
							setFragmentList();
							intent = new Intent("user_id_change");
							context.sendBroadcast(intent);
						}
						break;


						default:
							break;
					}
				}
				break;
				case HANDLER_REGIST:{
					switch (msg.arg1){
						case SUCCESS:
							Intent userIdIntent = new Intent("user_id_change");
							context.sendBroadcast(userIdIntent);
							if (finish) {
								finish();
							} else {
								mFragmentList.set(1, personalInfoFragment);
								// Registration also changes user info, so a second broadcast
								// follows the user-id one.
								Intent intent = new Intent("user_info_change");
								context.sendBroadcast(intent);
								showPos = Tools.getGuidePosition2();
								if(showPos == 0){
									finish();
								}else{
									setFragmentList();
									personalInfoFragment.initData();

                                    // Opens a call-center chat after registration. The session
                                    // takes its room id, JID and name from the room bean and uses
                                    // the current user id as its recipient. Both beans and a
                                    // "softinput" flag travel as extras to CallcenterChatActivity.
                                    CallCenterRoomBean callCenterRoomBean = new CallCenterRoomBean();
                                    callCenterRoomBean.setCallcenterID(1L);
                                    callCenterRoomBean.setCallcenterJID("supportteam@callcenter.chat.example");
                                    callCenterRoomBean.setCallcenterName("sCallCenterGroup1");
                                    callCenterRoomBean.setCallcenterRole(50);
                                    callCenterRoomBean.setCallcenterType(1);
                                    callCenterRoomBean.setToUserId(3378404L);
                                    Intent intent1 = new Intent(context, CallcenterChatActivity.class);
                                    ChatSessionBean sessionBean = new ChatSessionBean();
                                    sessionBean.setRoomJid(callCenterRoomBean.getCallcenterJID());
                                    sessionBean.setRoomName(callCenterRoomBean.getCallcenterName());
                                    sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                                    sessionBean.setRoomID(callCenterRoomBean.getCallcenterID());
                                    sessionBean.setContent("");
                                    sessionBean.setType("msg_type_text");
                                    sessionBean.setIsdispose("0");
                                    sessionBean.setChatType("callcenterChat");
                                    sessionBean.setNotReadCount(0);
                                    sessionBean.setTime(DateUtils.getCurrTime());

                                    intent1.putExtra("ChatSessionBean",sessionBean);
                                    intent1.putExtra("CallCenterRoomBean",callCenterRoomBean);
                                    intent1.putExtra("softinput",true);
                                    startActivity(intent1);
								}
							}
							break;
						case FAILURE:
							// obj is the Boolean given to registFailure; true moves the pager back
							// to the login page.
							boolean registSuccess = (Boolean) msg.obj;
							if(registSuccess){
								viewPager.setCurrentItem(0);
							}
							break;
                        default:
                            break;
					}
				}
				break;
				case HANDLER_HEADER:{
					// An avatar upload always broadcasts "user_info_change", then either closes
					// the screen or refreshes the header shown by the login fragment.
					Intent intent = new Intent("user_info_change");
					context.sendBroadcast(intent);
					if(finish){
						finish();
					}else{
						loginFragment.setHeader();
					}
				}
				break;

				default:
					break;
			}
		}
	};

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int position, float positionOffset,
		                           int positionOffsetPixels) {
		}
		// Keeps showPos in step with swipes and hides the soft keyboard on every page change.
		public void onPageSelected(int position) {
			showPos = position;
			Tools.hideKeyBoard(context);
		}
	};

	/**
	 * 设置tab有多少内容
	 *
	 * @param listFragments
	 */
	public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds,
	                             int[] strIds,
	                             String[] brandNames, int showPos) {
		// Rebuilds every tab view from scratch. For example, 3 tabs in portrait on a
		// 1080-pixel-wide screen is below portraitNumber (5), so the last branch applies and each
		// tab is 1080 / 3 = 360 pixels. addView(view, params) applies params, so the width in
		// params is the one that takes effect.
		tabLayout.removeAllViews();
		int size = listFragments.size();
		for (int i = 0; i < size; i++) {
			View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
			LayoutParams params;
			if (size >= portraitNumber && !Tools.isLandscape(context)) {
				params = new LayoutParams(
						Tools.getScreenWidth(context) / portraitNumber,
						LayoutParams.MATCH_PARENT);
				view.setLayoutParams(new LayoutParams(Tools.getScreenWidth(context) / portraitNumber,
						LayoutParams.MATCH_PARENT));
			} else if (size >= landspaceNumber && Tools.isLandscape(context)) {
				params = new LayoutParams(
						Tools.getScreenWidth(context) / landspaceNumber,
						LayoutParams.MATCH_PARENT);
				view.setLayoutParams(new LayoutParams(
						Tools.getScreenWidth(context) / landspaceNumber,
						LayoutParams.MATCH_PARENT));
			} else {
				params = new LayoutParams(
						Tools.getScreenWidth(context) / size,
						LayoutParams.MATCH_PARENT);
				view.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT
						)
				);
			}

			TextView tabName = (TextView) view.findViewById(R.id.tab_name);
			ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
			// A brand name overrides the label for its index. A zero string id leaves the inflated
			// text unchanged. imgIds and strIds need at least as many entries as there are
			// fragments.
			if (brandNames != null && i < brandNames.length) {
				tabName.setText(brandNames[i]);
			} else {
				if (strIds[i] != 0) {
					tabName.setText(strIds[i]);
				}
			}

			tabImg.setImageResource(imgIds[i]);
			tabLayout.addView(view, params);
		}
		// A fresh adapter on every call makes the pager show the current contents of the list.
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);

		// The submit button is shown only when the requested page index is 3.
		if (showPos == 3) {
			submit.setVisibility(View.VISIBLE);
		} else {
			submit.setVisibility(View.GONE);
		}
		viewPager.setCurrentItem(showPos, true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Widths are recomputed before the superclass handles the change. Android calls this only
		// for changes the activity declares it handles itself; for any other change the activity
		// is recreated.
		changeWidth();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the window width to the display width, then gives each existing tab the same width rule
	 * as setFragmentTabs, using the current child count.
	 */
	private void changeWidth() {
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = d.getWidth();
		getWindow().setAttributes(lp);
		int size = tabLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			if (size >= portraitNumber
					&& !Tools.isLandscape(context)) {
				tabLayout.getChildAt(i).setLayoutParams(
						new LayoutParams(
								Tools.getScreenWidth(context)
										/ portraitNumber, LayoutParams.MATCH_PARENT));
			} else if (size >= landspaceNumber
					&& Tools.isLandscape(context)) {
				tabLayout.getChildAt(i).setLayoutParams(
						new LayoutParams(
								Tools.getScreenWidth(context)
										/ landspaceNumber,
								LayoutParams.MATCH_PARENT));
			} else {
				tabLayout.getChildAt(i).setLayoutParams(
						new LayoutParams(
								Tools.getScreenWidth(context) / size,
								LayoutParams.MATCH_PARENT));
			}
		}
	}


	/**
	 * Values for msg.what; the next three are values for msg.arg1.
	 */
	private static final int HANDLER_LOGIN = 101;
	private static final int HANDLER_REGIST = 102;
	private static final int HANDLER_HEADER = 103;
	private static final int HANDLER_BOOBUZ = 104;
	private static final int HANDLER_WX_LOGIN = 105;
	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;
	private static final int LOGINOUT = 2;

	/**
	 * Each fragment callback only posts a message, so all outcomes are handled in order on the
	 * handler. The fragments must already exist when this runs.
	 */
	private void clickListener(){
		this.findViewById(R.id.btnBack).setOnClickListener(this);
		pagerTabStrip.setOnPageChangeListener(onPageChangeListener);

		registerFragment.setGuideRegistCallback(new RegisterFragment.GuideRegistCallback() {
			@Override
			public void registSuccess() {
				message = handler.obtainMessage(HANDLER_REGIST,
						SUCCESS, 0);
				handler.sendMessage(message);
			}

			@Override
			public void registFailure(boolean registSuccess) {
				message = handler.obtainMessage(HANDLER_REGIST,
						FAILURE, 0, registSuccess);
				handler.sendMessage(message);
			}
		});

		loginFragment.setGuideLoginSuccessCallback(new LoginFragment.LoginListener() {
			@Override
			public void loginSuccess() {
				message = handler.obtainMessage(HANDLER_LOGIN,
						SUCCESS, 0);
				handler.sendMessage(message);
			}

			@Override
			public void loginFailure(String code) {
				message = handler.obtainMessage(HANDLER_LOGIN,
						FAILURE, 0, code);
				handler.sendMessage(message);
			}

			@Override
			public void loginOut() {
				message = handler.obtainMessage(HANDLER_LOGIN,
						LOGINOUT, 0);
				handler.sendMessage(message);
			}
		});
		uploadHeaderFragment.setUploadHeaderSuccessCallBack(new UploadHeaderFragment.UploadHeaderSuccessCallBack() {
			@Override
			public void uploadHeaderSuccess() {
				message = handler.obtainMessage(HANDLER_HEADER);
				handler.sendMessage(message);
			}
		});
	}

	/** Shows the registration page (page 1), as the login page's register button asks. */
	public void jumpRegisterTab() {
		viewPager.setCurrentItem(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
