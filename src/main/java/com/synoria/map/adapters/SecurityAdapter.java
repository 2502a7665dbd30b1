/*
 * Builds one list row per nearby-place category, each with a themed icon, the category name and up
 * to three sub-type links. The constructor loads the callcenter rooms of type "FRA" once. The
 * police row uses the first of those rooms to open a callcenter chat, while other rows open a POI
 * list for a type code. Police phone lookups run on CommonApplication.zorroHandler and come back
 * through mHandler, which either dials or shows a toast. The list shows nothing until setData
 * supplies data.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.UserLoginActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.ChatActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.List;

public class SecurityAdapter extends BaseAdapter {
	private List<SearchPlaceNearbyBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Callcenter rooms read once at construction; may be null or empty, in which case isHavePolice
	 * stays false and no listener here reaches jump2Police.
	 */
	private final List<CallCenterRoomBean> fraList;
	/**
	 * True only when fraList holds at least one room; every jump2Police call in getView and
	 * setTextView is guarded by it, since jump2Police reads index 0.
	 */
	boolean isHavePolice = false;
	/**
	 * Message code carried from the worker runnable to mHandler with the looked-up number as obj.
	 */
	private final int GET_PHONE_NUMBER = 1;
	public SecurityAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		
		fraList = CallCenterLogic.getInstance().getDataBaseCallcenter("FRA");
		if(fraList != null && fraList.size() > 0){
			isHavePolice = true;
		}
	}

	/**
	 * Keeps the caller's list reference and redraws; passing null makes getCount return 0.
	 */
	public void setData(List<SearchPlaceNearbyBean> newList){
		this.mList = newList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Rows read mList directly by position, so no item or id is exposed through the adapter.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row gets
		// fresh listeners and no stale sub-link state.
		final View view = mInflater.inflate(
				com.synoria.worldlist.R.layout.item_security_fragment, null);
		
		ImageView imgView = (ImageView) view.findViewById(com.synoria.worldlist.R.id.place_type_img);
		TextView textView =(TextView) view.findViewById(com.synoria.worldlist.R.id.place_type_name);
		
		setImage(mList.get(position) .getPlaceNearbyName(), imgView);
		textView.setText(mList.get(position) .getPlaceNearbyName());
		// The police row is recognised by comparing the displayed name with the localized sPolice
		// string, so the data must carry that exact localized text.
		if(mList.get(position).getPlaceNearbyName().equals(mContext.getString(R.string.sPolice))) {
			setTextView(view, mList.get(position), true);
		} else {
			setTextView(view, mList.get(position), false);
		}
		View layoutPlaceType = view.findViewById(com.synoria.worldlist.R.id.place_type_layout);
		layoutPlaceType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mList.get(position).getPlaceNearbyName().equals(mContext.getString(R.string.sPolice))) {
					if(isHavePolice) {
						jump2Police();
					}
				
				} else {
					// Only a position still inside the current list opens the POI list, using the
					// category's first type code.
					if(position < mList.size()){
						PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext,mList.get(position).getTypeArrays()[0], 0,0);
					}
				}
			}
		});

		return view;
	}

	/**
	 * Fills the three sub-link views. Non-police rows show resolved sub-type names that open POI
	 * lists. Police rows show type names directly: the first and third links look up and dial a
	 * police number, and the second opens the police chat only when a room exists. Indices past 2
	 * fall through the switch and are ignored.
	 */
	@SuppressWarnings("deprecation")
	private void setTextView(View view, final SearchPlaceNearbyBean bean, boolean isPolice){
		TextView view1 =(TextView) view.findViewById(com.synoria.worldlist.R.id.view1);
		TextView view2 =(TextView) view.findViewById(com.synoria.worldlist.R.id.view2);
		TextView view3 =(TextView) view.findViewById(com.synoria.worldlist.R.id.view3);;
		if(bean == null){
			return;
		}
		// The cast requires mContext to be an Activity; the typed array is recycled on every exit
		// after this point, including both early returns.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		if(!isPolice){
			String[] name = bean.getSubTypeName();
			if(name == null){
				typedArray.recycle();
				return;
			}
			for(int i=0;i<name.length;i++){
				switch(i){
				case 0:
					// The sub-type name is turned into a string resource id; an id of 0 means no
					// text was found, so view1 stays blank and unclickable.
					int textID = Tools.getPoiTypeTextId(mContext.getResources(), name[0], mContext.getPackageName());
					if(textID != 0){
						view1.setText(textID);
						view1.setClickable(true);
						view1.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_grid_item_bg));
						view1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 // Link i opens the type code at the same index of getTypeArrays,
								 // so sub-type names and type arrays must line up and be at least
								 // as long.
								 PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, bean.getTypeArrays()[0], 0, 0);
							}
						});
					}
					break;
				case 1:
					int textID1 = Tools.getPoiTypeTextId(mContext.getResources(), name[1], mContext.getPackageName());
					if(textID1 != 0){
						view2.setText(textID1);
						view2.setClickable(true);
						view2.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_grid_item_bg));
						view2.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, bean.getTypeArrays()[1], 0, 0);
							}
						});
					}
					break;
				case 2:
					int textID2 = Tools.getPoiTypeTextId(mContext.getResources(), name[2], mContext.getPackageName());
					if(textID2 != 0){
						view3.setText(textID2);
						view3.setClickable(true);
						view3.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_grid_item_bg));
						view3.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, bean.getTypeArrays()[2], 0, 0);
							}
						});
					}
					break;
				}
			}
		}else{
			List<String> stringArrays = bean.getTypeNames();
			if(stringArrays == null){
				typedArray.recycle();
				return;
			}
			for(int i=0;i<stringArrays.size();i++){
				switch(i){
				case 0:
					view1.setText(stringArrays.get(0));
					view1.setClickable(true);
					view1.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_grid_item_bg));
					view1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The number lookup is posted to zorroHandler, and its result is sent
							// to mHandler, which runs on the looper of the thread that created the
							// adapter, so dialing and toasts happen there.
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									String photoNumber = CTopWnd.GetPoliceNumByCarPosition();
									mHandler.sendMessage(mHandler.obtainMessage(GET_PHONE_NUMBER,photoNumber));	
								}
							});
						}
					});
					break;
				case 1:
					view2.setText(stringArrays.get(1));
					view2.setClickable(true);
					view2.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_grid_item_bg));
					// Without a police room the second link is still shown and styled but does
					// nothing when tapped.
					if(isHavePolice) {
						view2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								jump2Police();
							}
						});
					}
					break;
				case 2:
					view3.setText(stringArrays.get(2));
					view3.setClickable(true);
					view3.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_grid_item_bg));
					view3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									String photoNumber = CTopWnd.GetPoliceNumByCarPosition();
									mHandler.sendMessage(mHandler.obtainMessage(GET_PHONE_NUMBER,photoNumber));	
								}
							});
						}
					});
					break;
				}
			}
		}
		// Recycles on the normal path after all sub-links are styled.
		typedArray.recycle();
	}

	/**
	 * Opens CallcenterChatActivity for the first FRA room. It builds a session with that room's
	 * JID, name and ID, the current user as recipient, empty text content, zero unread and the
	 * current time, and passes it with the room bean as extras. fraList must be non-empty.
	 */
	public void jump2Police() {
        CallCenterRoomBean roomBean = fraList.get(0);
        Intent intent = new Intent(mContext, CallcenterChatActivity.class);
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setRoomJid(roomBean.getCallcenterJID());
        sessionBean.setRoomName(roomBean.getCallcenterName());
        sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
        sessionBean.setRoomID(roomBean.getCallcenterID());
        sessionBean.setContent("");
        sessionBean.setType("msg_type_text");
        sessionBean.setIsdispose("0");
        sessionBean.setChatType("callcenterChat");
        sessionBean.setNotReadCount(0);
        sessionBean.setTime(DateUtils.getCurrTime());

        intent.putExtra("ChatSessionBean", sessionBean);
        intent.putExtra("isFromNavi", false);

        intent.putExtra("CallCenterRoomBean", roomBean);
        mContext.startActivity(intent);
    }

	// Dials the police number looked up on the worker thread, or tells the user none was found
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PHONE_NUMBER: {
				String photoNumber= (String) msg.obj;
				// A null or empty number shows sNoPoliceNumTip instead of placing a call.
				if (TextUtils.isEmpty(photoNumber)) {
					Tools.showToast(R.string.sNoPoliceNumTip);
				}else {
					PhoneUtils.callPhoneNumber(mContext, photoNumber);
				}
				break;
			}
			}
		}
	};
	/**
	 * Picks the themed icon by matching the name against seven localized category strings. A name
	 * matching none leaves the ImageView's layout default, and the typed array is recycled either
	 * way.
	 */
	private void setImage(String name,ImageView view){
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		if(name.equals(mContext.getString(R.string.sPolice))){
			view.setImageDrawable(typedArray.getDrawable(R.styleable.myView_security_police));
		}else if(name.equals(mContext.getString(R.string.sSecurity))){
			view.setImageDrawable(typedArray.getDrawable(R.styleable.myView_security_security));
		}else if(name.equals(mContext.getString(R.string.sHealth))){
			view.setImageDrawable(typedArray.getDrawable(R.styleable.myView_security_health));
		}else if(name.equals(mContext.getString(R.string.sTransport))){
			view.setImageDrawable(typedArray.getDrawable(R.styleable.myView_security_transport));
		}else if(name.equals(mContext.getString(R.string.sAirport))){
			view.setImageDrawable(typedArray.getDrawable(R.styleable.myView_security_airport));
		}else if(name.equals(mContext.getString(R.string.sPleasure))){
			view.setImageDrawable(typedArray.getDrawable(R.styleable.myView_security_pleasure));
		}else if(name.equals(mContext.getString(R.string.sConvenient))){
			view.setImageDrawable(typedArray.getDrawable(R.styleable.myView_security_convenient));
		}
		typedArray.recycle();
	}

	/**
	 * Opens ChatActivity for a logged-in user. If the contacts are not ready, it shows a loading
	 * dialog. When ContactLogic.status is not 1 it also requests all contacts. Either way it
	 * returns without navigating right away.
	 */
	public void jump2ChatePage() {
		if (UserLoginActivity.isLoginSuccess(mContext,null)) {
			if (!ContactLogic.getInstance().isCanJumpToChatPage()) {
				DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sLoading), true);
				if (ContactLogic.status != 1){
					ContactLogic.getInstance().getAllContacts(new ContactLogic.Callback() {
						@Override
						public void callback(List<ContactBean> list, List<ContactBean> group) {
							// The dialog dismissal and navigation are posted to the Activity's UI
							// thread. Status 2 shows sGetFailed. Status 3 opens the chat only
							// while loginSuccess is above 0. Any exception, including a failed
							// Activity cast, is swallowed.
							try {
								Activity activityContext = (Activity) mContext;
								activityContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogShowLogic.dimissDialog();
										if (ContactLogic.status == 2) {
											Tools.showToast(R.string.sGetFailed);
											return;
										}
										if (ContactLogic.status == 3 && SettingUtil.getInstance().loginSuccess() > 0) {
											Intent intent = new Intent(mContext, ChatActivity.class);
											mContext.startActivity(intent);
										}
									}
								});
							} catch (Exception e) {}
						}
					});
				}
				return;
			} 
			// Contacts are already usable, so the chat opens immediately.
			Intent intent = new Intent(mContext, ChatActivity.class);
			mContext.startActivity(intent);
		}
	}
}
