/*
 * Binds user profile rows, each with an avatar, name, hat level, category, counts, summary, update
 * time, rating and a horizontal photo strip. getView reuses row holders and calls a
 * ScrollToLastCallback when the last visible row nears the end of the list. It also sets a tap
 * that opens the contact page for the tapped id among the listed ids, and a long press that offers
 * sharing. Photos stored only as JSON are parsed once and written back to the bean. A Handler
 * shows a city on an address view only if that view still carries the matching row index.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.adapters.MomentRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.GeneralDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoobuzAdapter extends BaseAdapter {
	private Context mContext;
	private List<BoobuzInfoBean> mList;
	private BitmapUtils bitmapUtils;
	private LayoutInflater mInflater;
	private String booubzTypeName;
	private ScrollToLastCallback callback;
	private ListView listView;
	/**
	 * The message code the handler acts on. Any other code is ignored.
	 */
	private final int GET_ADDRESS = 1;

	// Shows the city on the address view if it still belongs to the same row
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_ADDRESS) {
				TextView addressView = (TextView) msg.obj;
				int rowPosition = msg.arg1;
				String city = (String) msg.getData().getSerializable("city");
				// The view's tag must hold an Integer row index. A mismatch means the view was
				// recycled for another row, so the city is dropped.
				if (addressView != null && rowPosition == ((Integer) addressView.getTag()).intValue()) {
					addressView.setVisibility(View.VISIBLE);
					addressView.setText(city);
				}
			}
		}
	};
	
	
	/**
	 * Sets the day or night placeholder images once for the shared avatar loader.
	 */
	public BoobuzAdapter(Context mContext, List<BoobuzInfoBean> mList,
			String booubzTypeName) {
		this.mContext = mContext;
		this.mList = mList;
		this.booubzTypeName = booubzTypeName;
		mInflater = LayoutInflater.from(this.mContext);
		bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
		if(DateUtils.isDayNight()){
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}
	
	public List<BoobuzInfoBean> getList(){
		return mList;
	}
	
	/**
	 * The list view and the callback must both be set for the load-more check in getView to run.
	 * If either is null, the check is skipped.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * With addBack true the rows are appended. With false the list is emptied and refilled, so a
	 * null or empty input clears all rows. The held list must be non-null and mutable.
	 */
	public void addDatas(List<BoobuzInfoBean> addDatas, boolean addBack) {
		if (addBack) {
			if (addDatas != null && addDatas.size() > 0) {
				mList.addAll(addDatas);
			}
		} else {
			mList.clear();
			if (addDatas != null && addDatas.size() > 0) {
				mList.addAll(addDatas);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the given reference, so later addDatas calls change the caller's list.
	 */
	public void setDatas(List<BoobuzInfoBean> addDatas){
		mList = addDatas;
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(com.synoria.worldlist.R.layout.boobuz_list_item, null);
			holderView.userAvatarImg = (CircleImageView) convertView
					.findViewById(com.synoria.worldlist.R.id.user_avatar);
			holderView.userNameTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.user_name_tv);
			holderView.levelImg = (ImageView) convertView
					.findViewById(com.synoria.worldlist.R.id.level_img);
			holderView.userTypeTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.user_type_tv);
			holderView.likeCountTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.like_tv);
			holderView.llLikeNumView = convertView
					.findViewById(com.synoria.worldlist.R.id.ll_like_num_view);
			holderView.llWatchNumView = convertView
					.findViewById(com.synoria.worldlist.R.id.ll_watch_num_view);
			holderView.watchNumTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.watch_num_tv);
			holderView.desTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.des_tv);
			holderView.disTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.distance_tv);
			holderView.avisTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.avis_tv);
			holderView.rankBar=(RatingBar)convertView.findViewById(com.synoria.worldlist.R.id.rating_bar);
			holderView.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerview);
			holderView.addressTv=(TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_address);
			holderView.bottomView=convertView.findViewById(com.synoria.worldlist.R.id.bottom_view);
			holderView.timeTv=(TextView) convertView.findViewById(R.id.textview_time);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.fillView(mList.get(position),position);
		// Fires when the last visible position is within 20 of the count. For example, with 50
		// rows and last visible 31, 50 - 20 = 30 <= 31, so the callback runs. It runs on every
		// bind in that range and receives the row being drawn, not the last visible index.
		if (listView != null && callback != null) {
			int pos = listView.getLastVisiblePosition();
			if (getCount() - 20 <= pos && pos <= getCount()) {
				callback.onScrollToLast(position);
			}
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mList.size() == 0) {
					return;
				}
				// An empty list returns early. Here every row's id goes into the list, including
				// -1, unlike the avatar tap.
				List<Long> userIds = new ArrayList<Long>();
				for (int i = 0; i < mList.size(); i++) {
					userIds.add(mList.get(i).getId());
				}
				// The position is read from the list at tap time, so it points to whatever row
				// holds that index when tapped.
				ContactLogic.getInstance().jump2ContactInfopage(mContext, userIds, mList.get(position).getId(),null);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				final GeneralDialog dialog = new GeneralDialog(mContext);
				dialog.setCancelStr(R.string.sCancel);
				dialog.setTitleStr(R.string.sBoobuz);
				dialog.setItems(new int[] { R.string.sShare },
						new GeneralDialog.OnDilagItemClickLister() {

							@Override
							public void onClick(int pos) {
								// -1 is the cancel action. 0 is the only item, share.
								switch (pos) {
								case -1:
									dialog.dismiss();
									break;
								case 0:// share
									// The shared item carries the user's id, nickname and avatar,
									// with the summary placed in poiAddress, plus a fixed type
									// value of 171.
									InfoBarItem infoItem = new InfoBarItem();
									infoItem.m_OrigPoitype = 171;
									infoItem.m_lBoobuzUserId = mList.get(position).getId();
									infoItem.nickName = mList.get(position).getNickname();
									infoItem.userAvatar = mList.get(position).getImage();
									infoItem.poiAddress = mList.get(position).getSummary();
									Tools.sharePoi(mContext, infoItem);
									dialog.dismiss();
									break;
								}
							}
						});
				dialog.show();
				// Consuming the long press keeps the row tap from firing as well.
				return true;
			}
		});
		
		return convertView;
	}

	public List<BoobuzInfoBean> getDatas() {
		return mList;
	}
	
	class HolderView {
		CircleImageView userAvatarImg;
		TextView userNameTv;
		TextView disTv;
		TextView addressTv;
		ImageView levelImg;
		TextView userTypeTv;
		TextView likeCountTv;
		TextView desTv;
		TextView avisTv;
		RatingBar rankBar;
		RecyclerView recyclerView;
		View llLikeNumView;
		View llWatchNumView;
		TextView watchNumTv;
		View bottomView;
		TextView timeTv;
		
		public void fillView(final BoobuzInfoBean bean, final int position) {
			boolean isMam=true;
			// The placeholder is set before loading so a recycled row never keeps the previous
			// user's avatar, even when this bean has no image URL.
			if(DateUtils.isDayNight()){
				userAvatarImg.setImageResource(R.drawable.login_nophoto);
			}else{
				userAvatarImg.setImageResource(R.drawable.login_nophoto_night);
			}
			if(!TextUtils.isEmpty(bean.getImage()))
			bitmapUtils.display(userAvatarImg, bean.getImage());
			desTv.setVisibility(View.VISIBLE);
			// When both counts equal -1, the row has no stats: the bottom area and both counters
			// are hidden, and the empty-summary text uses sNoInfoTip2 instead of sNoInfoTip.
			if (bean.getReadNum() == -1&&bean.getLikeNum()==-1) {
				bottomView.setVisibility(View.GONE);
				llWatchNumView.setVisibility(View.GONE);
				llLikeNumView.setVisibility(View.GONE);
				watchNumTv.setText("0");
				// A summary holding the text "null" is treated as empty, and the nickname is
				// formatted into the fallback text.
				if(TextUtils.isEmpty(bean.getSummary())||"null".equals(bean.getSummary())){
					desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip2),bean.getNickname()));
				}else{
					desTv.setText(bean.getSummary());
				}
			}else {
				bottomView.setVisibility(View.VISIBLE);
				llWatchNumView.setVisibility(View.VISIBLE);
				llLikeNumView.setVisibility(View.VISIBLE);
			watchNumTv.setText(""+bean.getReadNum());
			if(TextUtils.isEmpty(bean.getSummary())||"null".equals(bean.getSummary())){
				desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip),bean.getNickname()));
			}else{
				desTv.setText(bean.getSummary());
			}
			}
			if (bean.getUpdateTime() != 0) {
				// updateTime is divided by 1000 before formatting; for example, 5000 becomes 5. A
				// value of zero shows an empty time.
				timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getUpdateTime()/1000));
			}else{
				timeTv.setText("");
			}
			String nickName = bean.getNickname();
			if (nickName == null) {
				nickName = "";
			}
			userNameTv.setText(nickName);
			int category = 0;
			// A null or non-numeric category falls back to 0, because any exception is swallowed.
			try {
				category = Integer.parseInt(bean.getCategory());
			} catch (Exception e) {
			}
			userTypeTv.setText(BoobuzLogic.getInstance().getCategoryStr(mContext, category));
			likeCountTv.setText(bean.getLikeNum()+"  ");
			addressTv.setVisibility(View.GONE);
			disTv.setVisibility(View.INVISIBLE);
			// Gender 1 selects the isMam hat set, and any other value selects the other set.
			if (bean.getGender()==1) {
				isMam=true;
			}else {
				isMam=false;
			}
			// The hat image depends on gender and on the level that Constant derives from the
			// bean's miles.
			int resId=Tools.getBoobuzHatPicRes(mContext.getResources(), isMam, Constant.GetBoobuzHatByMile(bean.getMiles()));
			levelImg.setImageResource(resId);
			userAvatarImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a signed-in user opens the contact page, and ids of -1 are left out of
					// the list passed along.
					if(UserLogic.isLoginSuccess(mContext, null)){
						List<Long> userIds = new ArrayList<Long>();
						for (int i = 0; i < mList.size(); i++) {
							if (mList.get(i).getId()!=-1) {
								userIds.add(mList.get(i).getId());
							}
						}
						ContactLogic.getInstance().jump2ContactInfopage(mContext, userIds, bean.getId(),null);
					}
				}
			});
			// When no photo list is set but JSON is present, Gson parses the JSON and stores the
			// result on the bean, so later binds of the same bean skip parsing.
			if ((bean.getPhoto() == null || bean.getPhoto().size() == 0) &&bean.getPhotoJson()!=null) {
				Gson gson=new Gson();
		    	bean.setPhoto(gson.fromJson(bean.getPhotoJson().toString(), new TypeToken<List<PhotoInfo>>(){}.getType()));  	
		    }
			if (bean.getPhoto() != null && bean.getPhoto().size() != 0) {
				final List<PhotoInfo>photos=bean.getPhoto();
				
		        // A new layout manager and adapter are made on every bind because the recycler
		        // view is reused across rows with different photos.
		        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		        MomentRecyclerAdapter adapter=new MomentRecyclerAdapter(photos,mContext);
		        recyclerView.setLayoutManager(mLayoutManager);
		        recyclerView.setAdapter(adapter);
				adapter.setOnItemClickListener(new MomentRecyclerAdapter.ExpOnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Intent intent=new Intent(mContext,ImgPreviewActivity.class);
			            intent.putExtra("clickPos",position);
			            intent.putExtra("linePictures", (Serializable) photos);
			            intent.putExtra("title",mContext.getString(R.string.sExperienceDetail));
			            mContext.startActivity(intent);
					}
				});
				recyclerView.setVisibility(View.VISIBLE);
		    }else {
		    	recyclerView.setVisibility(View.GONE);
			}
			// With talkNum 0 or a zero rank, the bar shows five stars. Otherwise rank is divided
			// by talkNum; for example, a rank of 12 over 3 reviews gives 4.
			if(bean.getTalkNum()==0||bean.getRank()==0f){
				rankBar.setRating(5);
				
			}else{
				rankBar.setRating(bean.getRank()/bean.getTalkNum());
			}
			// Shows the review count followed by the sAvis string.
			avisTv.setText(bean.getTalkNum()+mContext.getString(R.string.sAvis));
		}
	}
}
