/*
 * Backs a list of banned users, each row showing an avatar and a nickname. A tap builds map info
 * items for the tapped user and for every user in the list, using CTopWnd lookups inside a
 * Runnable posted to zorroHandler, then opens MapActivity with them. A long press opens a dialog
 * that asks the server to lift the ban and, on success, broadcasts a blacklist change. The adapter
 * keeps the list it is given rather than a copy, and its add and set methods end with
 * notifyDataSetChanged.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.BannedBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BringBackUserDialog;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class BannedAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference. A null list reports zero rows in getCount, but addDatas, getItem and
	 * getView need it non-null.
	 */
	private List<BannedBean> mBannedList;

	/**
	 * One loader serves every row's avatar and caches under Tools.getPhotoPath. Its placeholder
	 * and failure images are set once in the constructor.
	 */
	private BitmapUtils bitmapUtils;

	public BannedAdapter(Context mContext, List<BannedBean> mBannedList) {
		this.mContext = mContext;
		this.mBannedList = mBannedList;
		bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
		// The day or night placeholder is chosen only here, so a theme switch after construction
		// keeps the old placeholder until a new adapter is made.
		if (DateUtils.isDayNight()){
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}

	/**
	 * Stores the reference instead of copying it, so later addDatas calls change the list passed
	 * in here.
	 */
	public void setDatas(List<BannedBean> bannedDatas) {
		mBannedList = bannedDatas;
		notifyDataSetChanged();
	}

	/**
	 * With addBack true the new rows are appended. With false the list is emptied and refilled, so
	 * a null or empty addDatas clears every row. In both cases the held list must be mutable.
	 */
	public void addDatas(List<BannedBean> addDatas, boolean addBack) {
		if (addBack) {
			if (addDatas != null && addDatas.size() > 0) {
				mBannedList.addAll(addDatas);
			}
		} else {
			mBannedList.clear();
			if (addDatas != null && addDatas.size() > 0) {
				mBannedList.addAll(addDatas);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// Views are looked up once for each inflated row and kept in its tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					com.synoria.worldlist.R.layout.list_branned_item, null);
			holderView = new HolderView();
			holderView.itemView = convertView.findViewById(com.synoria.worldlist.R.id.item_view);
			holderView.avatarImg = (CircleImageView) convertView
					.findViewById(com.synoria.worldlist.R.id.avatar_img);
			holderView.nameTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.name_tv);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Listeners are set again on each bind so a recycled row acts on the bean it now shows,
		// not the one it was first inflated for.
		holderView.fillView(mBannedList.get(position), position);
		return convertView;
	}

	@Override
	public int getCount() {
		return mBannedList == null ? 0 : mBannedList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBannedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<BannedBean> getDatas() {
		return mBannedList;
	}

	class HolderView {

		View itemView;
		CircleImageView avatarImg;
		TextView nameTv;

		public void fillView(final BannedBean bannedBean, int position) {
			bitmapUtils.display(avatarImg, bannedBean.getImageUrl());
			nameTv.setText(bannedBean.getNickName());
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the whole current list, so the map opens with every banned user and
					// not only the tapped one.
					jump2BoobuzPage(mContext, bannedBean.getUserId(), getDatas());
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final BringBackUserDialog delDialog = new BringBackUserDialog(
							mContext);
					delDialog
							.showDelDialog(new BringBackUserDialog.NotificationDialogCallback() {

								@Override
								public void onClickBack(int vId) {
									// Only the bring-back button sends the request. The cancel
									// view just closes the dialog, and any other id is ignored.
									if (vId == com.synoria.worldlist.R.id.bring_back_user_view) {
										HttpServicesImp.getInstance()
												.cancelBanUser(
														SettingUtil
																.getInstance()
																.getUserId(),
														bannedBean.getUserId(),
														new HttpServicesImp.HttpRequestCallBack() {
															
															@Override
															public void onSuccess(
																	String jsonData,
																	boolean isSuccess) {
																// A reply with isSuccess false shows the same
																// failure toast as a network error. The row is not
																// removed here; the blacklist_change broadcast is
																// the only signal sent.
																if (isSuccess) {
																	Tools.showToast(R.string.sSetSuccess);
																	Intent intent = new Intent();
																	intent.setAction("com.action.blacklist_change");
																	SynoriaApplication.getInstance().sendBroadcast(intent);
																}else{
																	Tools.showToast(R.string.sFailed);
																}
															}
															
															@Override
															public void onFailure(HttpException e,
																	String msg) {
																Tools.showToast(R.string.sFailed);
															}
														});
										// The dialog closes as soon as the request is sent,
										// without waiting for the reply, whose toast shows later.
										delDialog.dismiss();
									} else if (vId == R.id.cancel_view) {
										delDialog.dismiss();
									}
								}
							});
					// Returning true consumes the long press so the click listener does not also
					// open the map.
					return true;
				}
			});

		}

	}

	/**
	 * Needs a signed-in user. A stored user id of -1 stops here with a login toast.
	 */
	private void jump2BoobuzPage(final Context context,final long boobuzUserId,
			final List<BannedBean> poiList) {
		if (SettingUtil.getInstance().getUserId() == -1) {
			Tools.showToast(R.string.sFriendLogin);
			return;
		}
		// The lookups, the item building and the activity start all run inside this posted
		// Runnable.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// The tapped user's item is built on its own, although the same user also gets an
				// item in the list loop below.
				SearchResultItem boobuzSearchItem = CTopWnd
						.GetBoobuzInfoByUserId(boobuzUserId);
				InfoBarItem poiInfoItem = new InfoBarItem();
				poiInfoItem.m_fx = boobuzSearchItem.m_fx;
				poiInfoItem.m_fy = boobuzSearchItem.m_fy;
				poiInfoItem.m_strResultText = boobuzSearchItem.m_strResultText;
				poiInfoItem.m_nPoiId = boobuzSearchItem.m_poiId;
				poiInfoItem.m_OrigPoitype = boobuzSearchItem.m_OrigPoitype;
				poiInfoItem.m_poiRecommendedType = boobuzSearchItem.m_poiRecommendedType;
				poiInfoItem.m_poiSponsorType = boobuzSearchItem.m_poiSponsorType;
				poiInfoItem.m_iconName = boobuzSearchItem.m_iconName;
				poiInfoItem.m_strSimpleName = boobuzSearchItem.m_strSimpleName;
				poiInfoItem.m_nSmallPicId = boobuzSearchItem.m_lSmallPicId;
				poiInfoItem.m_nPackageId = boobuzSearchItem.m_nPackageId;
				poiInfoItem.m_sZipFullPath = boobuzSearchItem.m_sZipFullPath;
				poiInfoItem.m_nDisLikeNum = boobuzSearchItem.m_nDisLikeNum;
				poiInfoItem.m_nLikeNum = boobuzSearchItem.m_nLikeNum;
				poiInfoItem.m_lBoobuzUserId = boobuzUserId;

				poiInfoItem.typeNameRemark = context
						.getString(R.string.sBoobuzBanned);

				long currentUserId = SettingUtil.getInstance().loginSuccess();
				poiInfoItem.isBoobuz = true;
				// isMineBoobuz is set only when a positive id from loginSuccess equals this user's
				// id. For example, current 42 and user 42 marks the item, while a current id of 0
				// never does.
				if (currentUserId > 0 && currentUserId == boobuzUserId) {
					poiInfoItem.isMineBoobuz = true;
				}
				List<InfoBarItem> infoList = new LinkedList<InfoBarItem>();
				// Runs one CTopWnd lookup per banned user, so the cost grows with the list.
				// poiList is the adapter's own list, read when the Runnable runs, so it holds
				// whatever rows exist at that moment.
				for (BannedBean bannedBean : poiList) {
					SearchResultItem boobuzSearchItem2 = CTopWnd
							.GetBoobuzInfoByUserId(bannedBean.getUserId());
					InfoBarItem infoBarItem = new InfoBarItem();
					infoBarItem.m_fx = boobuzSearchItem2.m_fx;
					infoBarItem.m_fy = boobuzSearchItem2.m_fy;
					infoBarItem.m_strResultText = boobuzSearchItem2.m_strResultText;
					infoBarItem.m_nPoiId = boobuzSearchItem2.m_poiId;
					infoBarItem.m_OrigPoitype = boobuzSearchItem2.m_OrigPoitype;
					infoBarItem.m_poiRecommendedType = boobuzSearchItem2.m_poiRecommendedType;
					infoBarItem.m_poiSponsorType = boobuzSearchItem2.m_poiSponsorType;
					infoBarItem.m_iconName = boobuzSearchItem2.m_iconName;
					infoBarItem.m_strSimpleName = boobuzSearchItem2.m_strSimpleName;
					infoBarItem.m_nSmallPicId = boobuzSearchItem2.m_lSmallPicId;
					infoBarItem.m_nPackageId = boobuzSearchItem2.m_nPackageId;
					infoBarItem.m_sZipFullPath = boobuzSearchItem2.m_sZipFullPath;
					infoBarItem.m_nDisLikeNum = boobuzSearchItem2.m_nDisLikeNum;
					infoBarItem.m_nLikeNum = boobuzSearchItem2.m_nLikeNum;
					infoBarItem.m_lBoobuzUserId = bannedBean.getUserId();
					infoBarItem.typeNameRemark = context
							.getString(R.string.sBoobuzBanned);
					currentUserId = SettingUtil.getInstance().loginSuccess();
					infoBarItem.isBoobuz = true;
					if (currentUserId > 0
							&& currentUserId == bannedBean.getUserId()) {
						infoBarItem.isMineBoobuz = true;
					}
					infoList.add(infoBarItem);
				}
				jumpToMap(context, poiInfoItem, infoList);
			}
		});
	}

	private void jumpToMap(Context poi2MapContext, InfoBarItem poiInfoItem,
			List<InfoBarItem> poiList) {
		// If ActivityUtils reports an existing map, clearMap2Map runs first. Highlights and flags
		// are then reset so the new launch starts without leftovers.
		if (ActivityUtils.isExist2Map()) {
			ActivityUtils.clearMap2Map();

		}
		MapLogic.cancelHighLight();
		MapLogic.removeAllFlags();
		Intent intent = new Intent(poi2MapContext, MapActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such
		// as an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isShowFullPoi", true);
		intent.setAction("search_result");
		intent.putExtra("InfoBarItem", poiInfoItem);
		// The list is cast to Serializable for the extra. The LinkedList built in jump2BoobuzPage
		// meets this requirement.
		intent.putExtra("InfoBarList", (Serializable) poiList);
		intent.putExtra("mode", 1);
		intent.putExtra("poiHighLight", 1);
		poi2MapContext.startActivity(intent);
	}
}
