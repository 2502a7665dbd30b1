/*
 * Binds a list of RecommendPOIBean entries to ListView rows. Each row shows counts, rank,
 * discount, price, summary, an image and the distance to a stored center point. Data comes in
 * through the constructor, setData or addDatas (append or replace), and setCenter or addDatas move
 * the center used for distances. Tapping a row's image or info area turns the whole current list
 * into InfoBarItems, each with its own distance, and hands them to SearchLogic with the tapped
 * position; a long press offers sharing. getView also fires the scroll callback near the list end,
 * but only once both setListView and setCallback have been called.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class RestaurantAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Backing list. addDatas clears and appends to this same object, so the list handed to the
	 * constructor or setData is itself changed; it must be modifiable and non-null there.
	 */
	private List<RecommendPOIBean> mList;
	private FilterConditionBean filterBean;

	private int type;
	private Context context;
	private BitmapUtils bitmapUtils;
	private String typeName;
	/**
	 * Reference point for distances, zero until setCenter or addDatas runs; rows read it when
	 * filled, and click handlers read it again at tap time for the whole list.
	 */
	private float centerx, centery;
	private ListView mListView;

	public void setListView(ListView listView) {
		this.mListView = listView;
	}

	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}

	private ScrollToLastCallback callback;// 滚动到接近末尾时回调

	public RestaurantAdapter(Context context, List<RecommendPOIBean> list,
			FilterConditionBean filterBean, int type, String typeName) {
		this.type = type;

		mList = list;
		this.typeName = typeName;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.filterBean = filterBean;
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true,
				Tools.getPhotoPath(context));
	}

	/**
	 * Replaces the list reference without copying; later addDatas calls then modify the caller's
	 * list.
	 */
	public void setData(List<RecommendPOIBean> list,
			FilterConditionBean filterBean) {
		mList = list;
		notifyDataSetChanged();
		this.filterBean = filterBean;
	}

	public void setCenter(float x, float y) {
		centerx = x;
		centery = y;
	}

	/**
	 * With isLoadMore a null or empty list leaves the rows unchanged; without it the list is
	 * cleared first, so null or empty leaves no rows. centerInfo must be non-null.
	 */
	public void addDatas(List<RecommendPOIBean> list, boolean isLoadMore,
			FilterConditionBean filterCondition, MPoint centerInfo) {
		filterBean = filterCondition;
		centerx = centerInfo.x;
		centery = centerInfo.y;
		if (isLoadMore) {
			if (list != null && list.size() > 0) {
				mList.addAll(list);
			}

		} else {
			mList.clear();
			if (list != null && list.size() > 0) {
				mList.addAll(list);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder implements java.io.Serializable {
		ImageView imgView, netImageView;
		TextView nameView, contentDescView, distanceView;

		RatingBar resRating;

		TextView resCouTextView;// 折扣
		TextView avisTextView, cuisineTv, readNumber, likeNumber;
		TextView priceView;
		SimpleDraweeView onLineImg;
		View  ll_restaurant_info;


		/**
		 * Resets every view and listener for this bean, because recycled rows would otherwise keep
		 * the previous entry's state.
		 */
		public void fillView(final RecommendPOIBean bean, final int position) {
			avisTextView.setText(bean.m_nReviewNumber+context.getString(com.login.R.string.sAvis));
			readNumber.setText(bean.m_nReadNumber+"");
			likeNumber.setText(bean.m_nLikeNumber+"");

			if (bean.m_bHasStarCuisine) {
				String starName = "";
				try {
					StringBuffer cuisineBuff = new StringBuffer();
					cuisineBuff.append("s");
					cuisineBuff.append(bean.m_nStarCuisine);
					// Looks up a string resource named "s" plus the number, e.g. 3 gives "s3"; if
					// none exists getIdentifier returns 0, getString throws, and starName stays
					// empty with only a log line.
					starName = context.getString(context.getResources().getIdentifier(cuisineBuff.toString(), "string", context.getPackageName()));
				} catch (Exception e) {
					Debuglog.d("zorro1", "s" + bean.m_nStarCuisine);
				}

				cuisineTv.setVisibility(View.VISIBLE);
				cuisineTv.setText(starName);
				contentDescView.setMaxLines(2);
			} else {
				cuisineTv.setVisibility(View.GONE);
				contentDescView.setMaxLines(2);
			}
			// Whichever branch ran above, the tag ends up visible and showing the 1-based
			// position, e.g. position 0 shows "#1".
			cuisineTv.setVisibility(View.VISIBLE);
			cuisineTv.setText("#"+(position+1));

			// 100 is shown as no discount; any other value shows the difference, e.g. 85 gives
			// "-15%".
			if (bean.m_nCoupon == 100) {
				resCouTextView.setVisibility(View.GONE);
			} else {
				resCouTextView.setVisibility(View.VISIBLE);
				resCouTextView.setText("-"+(100-bean.m_nCoupon)+"%");
			}
			resRating.setRating(bean.m_fRank);

			nameView.setText(bean.m_strTitle);

			Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit,
					true, true, true);
			contentDescView.setText(bean.getM_strSummary().replace("\r\n", " "));
			// Computed once per bind and captured, so the tapped item keeps this distance even if
			// the center moves before the tap.
			final String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX,bean.m_fPtY, centerx, centery);
			distanceView.setText(disStr);

			netImageView.setVisibility(View.GONE);
			if (bean.isOnlineInfo) {

				// The online picture is used only when both a relative path and a nonzero picture
				// id exist; otherwise the local image is shown and its taps are forwarded to
				// onLineImg's handler.
				if (!TextUtils.isEmpty(bean.m_sOnlineRelativePath) && bean.m_lPicId != 0) {

					imgView.setVisibility(View.GONE);
					onLineImg.setVisibility(View.VISIBLE);
					String url = Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath, bean.m_lPicId + "", true);
					ImageLoader.loadImage(onLineImg, url);
				} else {
					imgView.setVisibility(View.VISIBLE);
					onLineImg.setVisibility(View.GONE);
					PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);
					imgView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onLineImg.performClick();
						}
					});
				}


				onLineImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//   在线点评 响应
						InfoBarItem tmpInfoItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, filterBean, typeName, false);
						tmpInfoItem.poiDistance = disStr;
						//搜索历史记录
						SearchLogic.getInstance().saveHistoryItem(tmpInfoItem);

						tmpInfoItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;

						// The whole list is converted, and every entry gets its own distance.
						List<InfoBarItem> infoList = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName, false);
						// Indexes mList by the same i, so this needs the converted list in the
						// same order and no longer than mList.
						for (int i = 0; i < infoList.size(); i++) {
							InfoBarItem infoBarItem = infoList.get(i);
							infoBarItem.poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
						}
						// context is cast to Activity, so the adapter must be created with an
						// Activity context.
						SearchLogic.getInstance().clickHightItemIntentLogic((Activity) context, infoList, tmpInfoItem, 2, position, 0, type);

					}
				});
			} else {
				// Offline entries take the same steps as online ones, but the handler sits on
				// imgView.
				imgView.setVisibility(View.VISIBLE);
				onLineImg.setVisibility(View.GONE);

				PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);

				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//   离线响应
						InfoBarItem tmpInfoItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, filterBean, typeName, false);
						tmpInfoItem.poiDistance = disStr;


						//搜索历史记录
						SearchLogic.getInstance().saveHistoryItem(tmpInfoItem);

						tmpInfoItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;

						List<InfoBarItem> infoList = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean,typeName,false);
						for (int i = 0; i < infoList.size(); i++) {
							InfoBarItem infoBarItem = infoList.get(i);
							infoBarItem.poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
						}

						SearchLogic.getInstance().clickHightItemIntentLogic((Activity) context, infoList, tmpInfoItem, 2, position, 0, type);
					}
				});
			}


			// The info area calls clickItemHightShowFullPoiInfo instead of the image handlers'
			// clickHightItemIntentLogic, with the same list, item and position.
			ll_restaurant_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//   通用区域
					InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, filterBean, typeName, false);


					//搜索历史记录
					SearchLogic.getInstance().saveHistoryItem(infoBarItem);

					infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
					infoBarItem.poiDistance = disStr;


					List<InfoBarItem> infoList = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean,typeName,false);
					for (int i = 0; i < infoList.size(); i++) {
						InfoBarItem item = infoList.get(i);
						item.poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
					}
					SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) context, infoList, infoBarItem, 2, position, 0, type);


				}
			});

			// Forwards to imgView, so taps on this view run whichever handler imgView currently
			// has.
			netImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imgView.performClick();
				}
			});


		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still index mList directly.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has these one-time visibility settings applied;
		// recycled rows reuse the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_list_general, null);
			holder.imgView = (ImageView)convertView.findViewById(R.id.img);
			holder.onLineImg= (SimpleDraweeView)convertView.findViewById(R.id.online_hotel_img);
			holder.ll_restaurant_info= convertView.findViewById(R.id.layout_fooptprint_info);

			holder.nameView = (TextView) convertView.findViewById(com.login.R.id.textview_title);
			holder.priceView = (TextView) convertView.findViewById(com.login.R.id.price);
			holder.priceView.setVisibility(View.VISIBLE);
			holder.contentDescView = (TextView)convertView.findViewById(com.login.R.id.textview_content);
			holder.distanceView = (TextView) convertView.findViewById(com.login.R.id.textview_distance);
			holder.resRating = (RatingBar) convertView.findViewById(com.login.R.id.footprint_rating);
			holder.resCouTextView = (TextView) convertView.findViewById(com.login.R.id.percentage);
			holder.resCouTextView.setVisibility(View.VISIBLE);

			holder.resRating = (RatingBar) convertView.findViewById(com.login.R.id.footprint_rating);
			holder.avisTextView = (TextView) convertView.findViewById(com.login.R.id.textview_avis);
			holder.cuisineTv = (TextView) convertView.findViewById(com.login.R.id.textview_owner);
			convertView.findViewById(com.login.R.id.textview_time).setVisibility(View.GONE);
			holder.readNumber = (TextView) convertView.findViewById(com.login.R.id.textview_read);
			holder.likeNumber = (TextView) convertView.findViewById(com.login.R.id.textview_like);
			holder.netImageView = (ImageView)convertView.findViewById(com.login.R.id.img_net);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags the image with the position this row now shows, replacing the tag from its previous
		// use.
		holder.imgView.setTag(position);
		holder.fillView(mList.get(position), position);

		if (mListView!=null && callback!=null) {
			int lastVisiblePosition = mListView.getLastVisiblePosition();
			// Fires once the last visible row is within 20 of the end; with 50 items, 50 - 20 =
			// 30, so any last visible index from 30 to 50 triggers it. It runs on every getView
			// while this holds, so the callback may be called many times.
			if (getCount() - 20 <= lastVisiblePosition
					&& lastVisiblePosition <= getCount())
				callback.onScrollToLast(position);
		}

		//长按菜单，没有删除，评论的功能，只有一个分享的功能
		holder.ll_restaurant_info.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final GeneralDialog dialog = new GeneralDialog(context);
				dialog.setCancelStr(com.login.R.string.sCancel);
				// The dialog has a single item, so index 0 is share.
				int[] array = new int[]{com.login.R.string.sShare};
				dialog.setItems(array, new GeneralDialog.OnDilagItemClickLister() {
					@Override
					public void onClick(int index) {
						switch (index) {

						case 0://分享
							// Reads the entry from mList when the share item is tapped, not the
							// bean bound earlier, so it follows any list change since binding.
							RecommendPOIBean regionBean = mList.get(position);
							InfoBarItem infobean = new InfoBarItem();
							infobean.m_OrigPoitype = regionBean.m_OrigPoitype;
							infobean.m_nStaticLat = regionBean.m_nStaticLat;
							infobean.m_nStaticLng = regionBean.m_nStaticLng;
							infobean.m_sStaticName = regionBean.m_sStaticName;
							infobean.m_strSimpleName = regionBean.m_strTitle;
							infobean.m_fx = regionBean.m_fPtX;
							infobean.m_fy = regionBean.m_fPtY;
							infobean.poiAddress = regionBean.m_strAddress;
							Tools.sharePoi(context, infobean);
							dialog.dismiss();
							break;
						// Index -1 also closes the dialog; any other index leaves it open.
						case -1:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the row's click listener does not
				// also run on release.
				return true;
			}
		});

		return convertView;
	}
}
