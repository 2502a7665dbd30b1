/*
 * Feeds a RecyclerView with a mixed search result list: map package download rows, single result
 * rows, "view more" rows, a brand strip, a car rental ad, contact or group chat hits, named group
 * rows and an all-cities view. getItemViewType picks the row kind from each element's class and,
 * for SearchResultItem, from its category number. onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder casts the element and passes it to that holder's fillView. Images decoded
 * on a thread pool come back through mHandler, where a position tag on the target view drops
 * results for rows that have since been reused. Several views are shared across holders through
 * adapter fields (the ad, the brand view, the download state icons), and notifyMapDown redraws the
 * download icons through those fields.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.common.beans.NewMapDownBean;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.jnibean.SearchResultItem;
import com.common.utils.POITYPE;
import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.views.CircularImageView;
import com.synoria.map.MyView.CompletedView;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ShowDownloadPopWindowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.KeywordUtil;
import com.synoria.utils.Tools;
import com.synoria.views.AdView;
import com.synoria.views.CircleImageView;
import com.synoria.views.NearBrandView;
import com.synoria.views.ShowCityView;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every holder is an inner class, so it reads the shared list, item listener, keyword, highlight
 * settings, bitmapUtils and mHandler of this adapter directly.
 */
public class SearchComplexResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private LayoutInflater mInflater;
	private Context context; 
	private AdView adView;
	/**
	 * The element's class, and for SearchResultItem its category, decides the row type. The field
	 * is null until setDatas runs, and getItemCount reports zero rows in that state.
	 */
	private List<Object> mList;
	private ScrollToLastCallback callback;
	private Handler myHandler=new Handler();
	NearBrandView nearBrandView;
	private final int TYPE_COUNT=3;
	/**
	 * These are the ints returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder, so each value must stay distinct.
	 */
	private final int TYPE_NEED_DOWNLOAD_MAP=0;  //需要下载地图时的item
	private final int TYPE_NORMAL_SEARCH_RESULT=1;   //普通item
	private final int TYPE_MORE_SEARCH_RESULT=2;   //需要查看更多的item
	private final int TYPE_BRAND=3;   //推荐品牌
	private final int TYPE_CAR_RENT=4;   //租车广告item
	private final int TYPE_SEARCH_BOOBUZ = 5;   //检索boobuz
	private final int TYPE_SEARCH_GROUP = 6;   //检索群聊
	private final int TYPE_SHOW_CITY = 7;   //全部城市
	
	/**
	 * Each NoMapRecyclerViewHolder constructor reassigns these fields, so they point at the
	 * navigation and trip icons of the most recently built download holder, which setDownState
	 * redraws.
	 */
	private ImageView ivNavi,ivTrip;
	/**
	 * Shared the same way as ivNavi: it holds the state icon of the newest download holder and is
	 * used by setDownState.
	 */
	private CompletedView completedView;
	/**
	 * The constructor configures it with one drawable for both loading and failure, and with
	 * RGB_565 bitmaps, which take two bytes per pixel instead of four.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Passed to KeywordUtil to colour matches in the titles of online results.
	 */
	private String keyword;
	private String highKey;// Boobuz 
	private int highColor;// Boobuz 
	/**
	 * Written by the divider logic of result rows that come directly before a brand or ad row.
	 */
	private View viewDivider;//last divider
	View showCityView;
	private boolean recommentIsUp = true;
	/**
	 * Set once a NearBrandView has been built. Together with a holder's nPoiType, it decides
	 * whether BrandHolderView reuses the shared nearBrandView.
	 */
	boolean isReviewLoadB =false;
	boolean isCarAdLoad=false;
	
	/**
	 * Message codes for mHandler: GET_IMGE carries a POI thumbnail for a result holder, and
	 * GET_IMGE_GROUP carries a list of member avatars for a group image.
	 */
	private final int GET_IMGE = 1;
	private final int GET_IMGE_GROUP = 2;
	/**
	 * The Handler is created without a Looper argument, so it binds to the thread that constructs
	 * the adapter. Worker threads post decoded bitmaps here, so the views are only touched on that
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_IMGE:
				List<Bitmap> list = (List<Bitmap>) msg.obj;
				Bundle dataPem = msg.getData();
				// Bundle.putSerializable accepts only Serializable values, which is why the holder
				// classes implement Serializable.
				NormalResultRecyclerViewHolder holder = (NormalResultRecyclerViewHolder) dataPem.getSerializable("holderview");
				if(list!=null&&(list.size()>0)){
					int position = dataPem.getInt("position");
					// fillView sets the tag to the bound position. If the holder was loaded for
					// position 3 but has since been rebound to 10, the tag is 10 and the check
					// fails, so the bitmap is dropped instead of appearing on the wrong row.
					if(holder != null && holder.left_image.getTag() != null && holder.left_image.getTag().equals(position)){
						// Clears any background first, then shows only the first bitmap in the
						// list.
						holder.left_image.setBackgroundDrawable(null);
						holder.left_image.setImageBitmap(list.get(0));
					}
				}
				break;
			case GET_IMGE_GROUP:
				List<Bitmap> listGroupAvatar = (List<Bitmap>) msg.obj;
				Bundle dataPem2 = msg.getData();
				CircularImageView view = (CircularImageView) dataPem2.getSerializable("groupView");
				if(listGroupAvatar!=null&&(listGroupAvatar.size()>0)){
					int position = dataPem2.getInt("position");
					// Same stale-row guard as above, using the tag that
					// BoobuzSearchHolder.fillView sets on the group image.
					if(view.getTag() != null && view.getTag().equals(position)){
						view.setBackgroundDrawable(null);
						view.setImageBitmaps(listGroupAvatar);
					}
				}
				break;

			default:
				break;
			}
		}

	};

	 //点击事件Listener
    private  OnItemClickListener mOnItemClickListener;
    /**
     * 点击事件对应的接口
     */
    public interface OnItemClickListener
    {
        /**
         * Receives the row view, its adapter position and the raw element from the list; the
         * listener casts the element by its own type.
         */
        void onItemClick(View view, int position, Object item);
    }
	
	/**
	 * The context must be an Activity, because NormalResultRecyclerViewHolder casts it to Activity
	 * for its theme lookup.
	 */
	public SearchComplexResultsAdapter(Context context){
		this.context=context;
		this.mInflater= LayoutInflater.from(context);
		
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	/**
	 * Keeps the passed list by reference and redraws all rows. Later addDatas calls append into
	 * this same list, so the caller's list changes too.
	 */
	public void setDatas(List<Object> list){
		this.mList=list;
		SearchComplexResultsAdapter.this.notifyDataSetChanged();
	}

	/**
	 * keyword, highKey and highColor are read only at bind time and none of these setters
	 * notifies, so new values show on rows bound afterwards.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setHighKey(String key) {
		this.highKey = key;
	}
	public void setHighColor(int color) {
		this.highColor = color;
	}
	
	/**
	 * Does nothing for null or empty input, and also does nothing before setDatas has supplied a
	 * list.
	 */
	public void addDatas(List<Object> list){
		if(list!=null&&(list.size()>0)&&(mList!=null)){
			mList.addAll(list);
			SearchComplexResultsAdapter.this.notifyDataSetChanged();
		}
	}

	public void setOnItemclickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch(viewType){
		case TYPE_NEED_DOWNLOAD_MAP:
			// Every type inflates with attachToRoot false, because RecyclerView attaches the item
			// view itself.
			View inflater_need_download = mInflater.inflate(com.synoria.worldlist.R.layout.new_item_download_normal, parent, false);
			inflater_need_download.setBackgroundColor(Color.WHITE);
			holder = new NoMapRecyclerViewHolder(inflater_need_download);
			break;
		case TYPE_NORMAL_SEARCH_RESULT:
			View normal_inflater= mInflater.inflate(com.synoria.worldlist.R.layout.searchfragment_result_item, parent, false);
			holder = new NormalResultRecyclerViewHolder(normal_inflater);
			break;
		case TYPE_MORE_SEARCH_RESULT:
			View more_inflater=mInflater.inflate(com.synoria.worldlist.R.layout.searchfragment_result_more, parent, false);
			holder = new MoreSearchRecyclerViewHolder(more_inflater);
			break;
		// Brand, car ad and city rows share one layout and differ only in what their holder puts
		// into its brand_container.
		case TYPE_BRAND:
			View brand_inflater=mInflater.inflate(com.synoria.worldlist.R.layout.brand_in_search_layout, parent, false);
			brand_inflater.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder = new BrandHolderView(brand_inflater);
			break;
		case TYPE_CAR_RENT:
			View car_inflater=mInflater.inflate(com.synoria.worldlist.R.layout.brand_in_search_layout, parent, false);
			holder = new CarHolderView(car_inflater);
			break;
		case TYPE_SEARCH_BOOBUZ:
			View boobuz_inflater = mInflater.inflate(com.synoria.worldlist.R.layout.item_in_search_result, parent, false);
			holder = new BoobuzSearchHolder(boobuz_inflater);
			break;
		case TYPE_SEARCH_GROUP:
			View group_inflater = mInflater.inflate(com.synoria.worldlist.R.layout.item_search_result_more, parent, false);
			group_inflater.setBackgroundColor(Color.WHITE);
			holder = new GroupHolder(group_inflater);
			break;
		case TYPE_SHOW_CITY:
			View showCity = mInflater.inflate(com.synoria.worldlist.R.layout.brand_in_search_layout, parent, false);
			holder = new ShowCityHolder(showCity);
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Recomputes the type from the element rather than from the holder, then casts the element
		// to the class that type implies.
		int type = getItemViewType(position);
		switch (type){
		case TYPE_NEED_DOWNLOAD_MAP:
			NoMapRecyclerViewHolder noMapRecyclerViewHolder = (NoMapRecyclerViewHolder)holder;
			noMapRecyclerViewHolder.fillView((SearchResultItem)mList.get(position),position);
			break;
		case TYPE_NORMAL_SEARCH_RESULT:
			final NormalResultRecyclerViewHolder normalResultRecyclerViewHolder = (NormalResultRecyclerViewHolder)holder;
			// The listener is set again on every bind because holders are reused. The element is
			// read from mList at click time, at the position captured here.
			normalResultRecyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(normalResultRecyclerViewHolder.itemView, position, mList.get(position));
            		}
				}
			});
			normalResultRecyclerViewHolder.fillView((SearchResultItem)mList.get(position), position);
			break;
		case TYPE_MORE_SEARCH_RESULT:
			final MoreSearchRecyclerViewHolder moreSearchRecyclerViewHolder = (MoreSearchRecyclerViewHolder)holder;
			moreSearchRecyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(moreSearchRecyclerViewHolder.itemView, position, mList.get(position));
					}
				}
			});
			moreSearchRecyclerViewHolder.fillView((SearchResultItem)mList.get(position), position);
			break;
		case TYPE_BRAND:
			((BrandHolderView)holder).fillView(((MapNearAdapter.NearBrand)mList.get(position)).myType);
			break;
		case TYPE_CAR_RENT:
			((CarHolderView)holder).fillView((CarRentAd)mList.get(position));
			break;
		case TYPE_SEARCH_BOOBUZ:
			final BoobuzSearchHolder boobuzSearchHolder = (BoobuzSearchHolder)holder;
			boobuzSearchHolder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(boobuzSearchHolder.itemView, position, mList.get(position));
					}
				}
			});
			boobuzSearchHolder.fillView((ContactSearchResultBean)mList.get(position), position);
			break;
		case TYPE_SEARCH_GROUP:
			final GroupHolder groupHolder = (GroupHolder)holder;
			groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(groupHolder.itemView, position, mList.get(position));
					}
				}
			});
			groupHolder.fillView((Group)mList.get(position));
			break;
		case TYPE_SHOW_CITY:
			((ShowCityHolder)holder).fillView();
			break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Category 101 maps to the download row, categories in the set below map to the "more"
		// row, and any other category maps to the normal row. Other classes map by instanceof, and
		// an element that matches none of them gives -1.
		Object object = mList.get(position);
		if(object instanceof SearchResultItem) {
			SearchResultItem item = (SearchResultItem) object;
			if (item.m_eItemCategory == 101){
				return TYPE_NEED_DOWNLOAD_MAP;
			}else{
				// For example, category 556 is in this set and yields TYPE_MORE_SEARCH_RESULT,
				// while 503 and 553 are not in it and yield TYPE_NORMAL_SEARCH_RESULT.
				boolean  bMore = (item.m_eItemCategory == 501)
						|| (item.m_eItemCategory == 502)
						|| (item.m_eItemCategory == 504)
						|| (item.m_eItemCategory == 505)
						|| (item.m_eItemCategory == 506)
						|| (item.m_eItemCategory == 507)
						|| (item.m_eItemCategory == 508)
						|| (item.m_eItemCategory == 509)
						|| (item.m_eItemCategory == 510)
						|| (item.m_eItemCategory == 551)
						|| (item.m_eItemCategory == 552)
						|| (item.m_eItemCategory == 554)
						|| (item.m_eItemCategory == 555)
						|| (item.m_eItemCategory == 556)
						|| (item.m_eItemCategory == 557)
						|| (item.m_eItemCategory == 558)
						|| (item.m_eItemCategory == 559)
						|| (item.m_eItemCategory == 560)
						|| (item.m_eItemCategory == 561)
                        || (item.m_eItemCategory == 511)
                        || (item.m_eItemCategory == 512)
                        || (item.m_eItemCategory == 563)
                        || (item.m_eItemCategory == 562)
                        ||(item.m_eItemCategory == 513)
                        ||(item.m_eItemCategory == 514)
                        ||(item.m_eItemCategory == 515)
                        ||(item.m_eItemCategory == 516)
                        ||(item.m_eItemCategory == 564)
                        ||(item.m_eItemCategory == 565)
                        ||(item.m_eItemCategory == 566);
                if (!bMore){
					return TYPE_NORMAL_SEARCH_RESULT;
				}else{
					return TYPE_MORE_SEARCH_RESULT;
				}
			}
		} else if (object instanceof MapNearAdapter.NearBrand) {
			return TYPE_BRAND;
		} else if (object instanceof CarRentAd) {
			return TYPE_CAR_RENT;
		} else if (object instanceof ContactSearchResultBean) {
			return TYPE_SEARCH_BOOBUZ;
		} else if (object instanceof Group) {
			return TYPE_SEARCH_GROUP;
		} else if (object instanceof ShowCity) {
			return TYPE_SHOW_CITY;
		}
		return -1;
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Row for a map package download. Its constructor also overwrites the adapter-wide
	 * completedView, ivNavi and ivTrip, so after several of these are built, those fields point at
	 * the newest one.
	 */
	class NoMapRecyclerViewHolder extends
            RecyclerView.ViewHolder implements Serializable{
		private ImageView downloadingImg;
		private TextView downloadingMapSize,textviewProgress;
		private TextView downloadingText,downloadingState;
		private TextView cityListInfo;
		private ImageView img_next_button;
		private ImageView downloadBtn;
		private ImageView imageViewNvigation;
		private ImageView imageViewTrip;
		private TextView textviewNavigationSize;
		private TextView textviewTripSize;
		private View updateBtn;
		private TextView cityName;
		private ImageView cityIcon;
        private LinearLayout linearLayoutOne;
        private LinearLayout linearLayoutTwo;
		private TextView stateName;
		private CompletedView iv_state;
		private FrameLayout fl_state;
		private View view_divider;
		private TextView checkBox;
		private LinearLayout ll_checkbox;
		public View itemView;
		public NoMapRecyclerViewHolder(View convertView) {
			super(convertView);
			itemView = convertView;
			stateName = (TextView) convertView.findViewById(R.id.textview_state);
			iv_state = (CompletedView) convertView.findViewById(com.synoria.worldlist.R.id.iv_state);
            // Hands this holder's state icon to setDownState through the adapter field.
            completedView = iv_state;
			linearLayoutTwo = (LinearLayout)convertView.findViewById(R.id.linearlayout_two);
            linearLayoutOne = (LinearLayout)convertView.findViewById(R.id.linearlayout_one);
			cityIcon = (ImageView) convertView.findViewById(R.id.city_icon);
			cityName=(TextView)convertView.findViewById(R.id.city_name);
			cityListInfo=(TextView)convertView.findViewById(R.id.city_list_info);
			downloadingMapSize = (TextView) convertView.findViewById(R.id.map_size_text);
			textviewProgress = (TextView) convertView.findViewById(R.id.textview_progress);
			img_next_button = (ImageView) convertView.findViewById(R.id.img_next_button);
			downloadBtn=(ImageView)convertView.findViewById(R.id.download_map_btn);
			imageViewNvigation = (ImageView) convertView.findViewById(R.id.imageview_navigation);
			imageViewTrip = (ImageView) convertView.findViewById(R.id.imageview_trip);
			ivNavi = imageViewNvigation;
			ivTrip = imageViewTrip;
			textviewNavigationSize = (TextView) convertView.findViewById(R.id.textview_navigation_size);
			textviewTripSize = (TextView) convertView.findViewById(R.id.textview_trip_size);
			fl_state = (FrameLayout) convertView.findViewById(com.synoria.worldlist.R.id.fl_state);
			view_divider = convertView.findViewById(com.synoria.worldlist.R.id.view_divider);
			checkBox=(TextView) convertView.findViewById(com.synoria.worldlist.R.id.cb_showAllCity);
			ll_checkbox=(LinearLayout)convertView.findViewById(com.synoria.worldlist.R.id.ll_checkbox);
		}
		
		@SuppressWarnings("ResourceType")
		public void fillView(SearchResultItem item, final int position){
            final DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(item.getM_nPackageId());
            final NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(item.getM_nPackageId());
            // Tapping the state icon opens the bottom download popup with the bean and info
            // captured at this bind.
            iv_state.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowDownloadPopWindowLogic.getInstance(context).showPopwindowBottom(newMapDownBean,downloadInfo,null);
				}
			});
            // Only the second layout is shown, and its taps go to the adapter's item listener with
            // this row's element.
            linearLayoutOne.setVisibility(View.GONE);
            linearLayoutTwo.setVisibility(View.VISIBLE);
			linearLayoutTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(itemView, position, mList.get(position));
					}
				}
			});
			fl_state.setVisibility(View.VISIBLE);
			DownloadMapUtils.addCountryIcon(context, cityIcon, DownloadMapUtils.getCountryIcon(item.getM_nPackageId()));
			if(downloadInfo!=null&&downloadInfo.getCityItemInfo()!=null){
				String cityList=downloadInfo.getCityItemInfo().getCityList();
				cityListInfo.setText(cityList);
				String title=downloadInfo.getCityItemInfo().getTitle();
				String country=downloadInfo.getCountryName();
				if(!TextUtils.isEmpty(title)){
					// Appends the country only when it is present and differs from the title, so
					// title A with country B gives "A (B)". An empty title leaves whatever text
					// the reused view already had.
					if(!TextUtils.isEmpty(country)&&!country.equals(title))
						cityName.setText(title+" ("+country+")");
					else
						cityName.setText(title);
				}
				// Sizes come from CityItemInfo and are shown in MB after the localized map-kind
				// label.
				textviewNavigationSize.setText(context.getString(R.string.sNavMap)+" "+downloadInfo.getCityItemInfo().getMapSize()+"MB");
				textviewTripSize.setText(context.getString(R.string.sTourMap)+" "+downloadInfo.getCityItemInfo().getTotalSize()+"MB");
			}
			
			// These visibilities are reset on every bind, because a reused holder may carry the
			// settings of another row.
			textviewProgress.setText(R.string.sDownload);
			textviewProgress.setVisibility(View.GONE);
			textviewNavigationSize.setVisibility(View.VISIBLE);
			textviewTripSize.setVisibility(View.VISIBLE);
			cityListInfo.setVisibility(View.VISIBLE);
			imageViewNvigation.setVisibility(View.VISIBLE);
			imageViewTrip.setVisibility(View.VISIBLE);
			img_next_button.setVisibility(View.GONE);
            NewMapDownLoadUtils.getShowImage(imageViewNvigation, imageViewTrip, item.getM_nPackageId(), 0);
            // The result is only consulted for downType "4", where a value above -1 moves the icon
            // from state 2 to state 1.
            int updateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo);
            String downType =null;
            if(newMapDownBean!=null)
                downType = newMapDownBean.getDownType();
            // Maps the bean's downType to the icon as follows. "4" gives state 2 or 1. "1" gives
            // progress with a rectangle. "7", "8", "2", "17" and "5" give progress with a
            // triangle. "3" and "19" give state 0, and "16" gives state 1. Any other non-empty
            // value leaves the icon as it was. No bean or an empty type gives state 3.
            // setDownState repeats this mapping and must stay in step with it.
            if(!TextUtils.isEmpty(downType)){
                if(downType.equals("4")){
                    iv_state.setState(2);
                    if(updateMap>-1){
                        iv_state.setState(1);
                    }
                }else if(downType.equals("1")){
                    // The progress value is passed to the icon unchanged from the bean.
                    int progress = newMapDownBean.getProgress();
                    iv_state.setProgress(progress);
                    iv_state.setDrawRect(true);
                }else if(downType.equals("7")||downType.equals("8")||downType.equals("2")||downType.equals("17")||downType.equals("5")){
                    int progress = newMapDownBean.getProgress();
                    Log.i("search",""+progress);
                    iv_state.setProgress(progress);
                    iv_state.setDrawTriangle(true);
                }else if(downType.equals("3")||downType.equals("19")){
                    iv_state.setState(0);
                }else if(downType.equals("16")){
                    iv_state.setState(1);
                }
            }else{
                iv_state.setState(3);
            }
		}

	}

	/**
	 * Row for a single search result, local or online, with a thumbnail, a highlighted title,
	 * distance, address and a route button.
	 */
	class NormalResultRecyclerViewHolder extends
            RecyclerView.ViewHolder implements Serializable {

		public TextView result_text=null;
		public ImageView left_image=null;
		public TextView result_address;
		public View resultItem;
        public TextView distanceValue;// 距你
		private LinearLayout linearlayoutRoute;// Route
		private View view_divider;
		public View itemView;
		private SimpleDraweeView onlineImg;
		public NormalResultRecyclerViewHolder(View view){
			super(view);
			itemView = view;
			resultItem = view.findViewById(com.synoria.worldlist.R.id.result_item);
			result_text = (TextView) view.findViewById(com.synoria.worldlist.R.id.result_text);
			result_address = (TextView) view.findViewById(com.synoria.worldlist.R.id.result_address);
			result_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			left_image = (ImageView) view.findViewById(R.id.left_image);
			onlineImg = (SimpleDraweeView) view.findViewById(com.synoria.worldlist.R.id.online_img);
			distanceValue = (TextView) view.findViewById(com.synoria.worldlist.R.id.distance_value);
			linearlayoutRoute = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.linearlayout_route);
			view_divider = view.findViewById(com.synoria.worldlist.R.id.view_divider);
		}
		@SuppressWarnings("ResourceType")
		public void fillView(SearchResultItem item, int position){
			// Tags both image views with the position, so late asynchronous image results can be
			// checked against the row now shown.
			left_image.setTag(position);
			onlineImg.setTag(position);
			// First pass on visibility by category. 1 shows address, distance and route; 103 and
			// 104 show a fixed label in place of the distance; any other category hides address
			// and route. The online and local branches below may override this.
			if (1 == item.m_eItemCategory) {
				result_address.setVisibility(View.VISIBLE);
				distanceValue.setVisibility(View.VISIBLE);
				distanceValue.setText(item.m_strDistance);
				linearlayoutRoute.setVisibility(View.VISIBLE);
			} else if( 103==item.m_eItemCategory) {
				result_address.setVisibility(View.GONE);
				distanceValue.setVisibility(View.VISIBLE);
				distanceValue.setText(R.string.sTravelBook);
				linearlayoutRoute.setVisibility(View.GONE);
			} else if(104==item.m_eItemCategory) {
				result_address.setVisibility(View.GONE);
				linearlayoutRoute.setVisibility(View.GONE);
				distanceValue.setVisibility(View.VISIBLE);
				distanceValue.setText(R.string.sMenuTours);
			} else {
				result_address.setVisibility(View.GONE);
				linearlayoutRoute.setVisibility(View.GONE);
			}
			// Built on each bind so that the route button opens path calculation for this exact
			// item.
			final InfoBarItem barItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0L, "");
			linearlayoutRoute.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MapLogic.getInstance().jumpToMapPathCalculation(context,barItem);
				}
			});
			// The highlight colour comes from a theme attribute, with 0xff0000ff as the fallback.
			// The TypedArray is recycled straight after reading, as TypedArray requires.
			TypedArray typedValue = ThemeChangeLogic.getViewTyped((Activity)context);
			// Highlights using the item's own highlight positions; online items replace this title
			// below.
			result_text.setText(SearchLogic.getInstance().highLight(item.m_strSimpleName, item.m_arrHighLightPos, typedValue.getColor(R.styleable.myView_search_highlight_color,0xff0000ff)));
			typedValue.recycle();
			// Picks the placeholder thumbnail by day or night mode before any real image loads.
			if(DateUtils.isDayNight())
				left_image.setImageResource(R.drawable.poiphoto_loading_s);
			else
				left_image.setImageResource(R.drawable.poiphoto_loading_s_night);
			if(TextUtils.isEmpty(item.getM_strAddress())){
				result_address.setVisibility(View.GONE);
			}
			// Both image views are reset on each bind, since a reused holder may have shown the
			// online image last.
			left_image.setVisibility(View.VISIBLE);
			onlineImg.setVisibility(View.GONE);
			if (item.isOnline) {//online item
				if (!TextUtils.isEmpty(item.getM_strSimpleName())) {
					// Colours keyword matches in the simple name, falling back to the full result
					// text when the name is empty.
					SpannableString titleSpannable = KeywordUtil.matcherSearchTitleWithLow(Color.parseColor("#0069d2"), item.getM_strSimpleName(), keyword);
					result_text.setText(titleSpannable);
				} else {
					SpannableString titleSpannable = KeywordUtil.matcherSearchTitle(Color.parseColor("#0069d2"), item.getM_strResultText(), keyword);
					result_text.setText(titleSpannable);
				}
				if (TextUtils.isEmpty(item.getM_strAddress())) {
					result_address.setVisibility(View.GONE);
				} else {
					result_address.setText(item.getM_strAddress());
				}
				// Online types 513 and 512 hide address and distance, show a fixed drawable, then
				// ask setPoiListImgPicture2 for a type image. Only 513 copies the sponsor type
				// across.
				if (item.getOnlineType()==513){
					result_address.setVisibility(View.GONE);
					distanceValue.setVisibility(View.GONE);
					left_image.setVisibility(View.VISIBLE);
					onlineImg.setVisibility(View.GONE);
					left_image.setImageResource(R.drawable.z_801);
					InfoBarItem item2 = new InfoBarItem();
					item2.m_poiSponsorType = item.m_poiSponsorType;
					item2.m_OrigPoitype = item.m_OrigPoitype;
					item2.nAdminId = item.getnAdminId();
					item2.provinceId = item.getProvinceId();
					PoiLogic.getInstance().setPoiListImgPicture2(context, bitmapUtils, left_image, item2);
				}

				if (item.getOnlineType()==512){
					distanceValue.setVisibility(View.GONE);
					result_address.setVisibility(View.GONE);
					left_image.setVisibility(View.VISIBLE);
					onlineImg.setVisibility(View.GONE);
					left_image.setImageResource(R.drawable.z_801);
					InfoBarItem item2 = new InfoBarItem();
					item2.m_OrigPoitype = item.m_OrigPoitype;
					item2.nAdminId = item.getnAdminId();
					item2.provinceId = item.getProvinceId();
					PoiLogic.getInstance().setPoiListImgPicture2(context, bitmapUtils, left_image, item2);
				}
				// Types 502 and 501 only swap the fixed drawable and keep the address logic above.
				if (item.getOnlineType()==502) {
					left_image.setVisibility(View.VISIBLE);
					onlineImg.setVisibility(View.GONE);
					left_image.setImageResource(R.drawable.z_801);
				}
				if (item.getOnlineType()==501) {
					left_image.setVisibility(View.VISIBLE);
					onlineImg.setVisibility(View.GONE);
					left_image.setImageResource(R.drawable.z_141);
				}
				// Types 506, 509 and 507 use the Fresco view when a photo path exists and the
				// small picture id is nonzero. Otherwise they fall back to the local image view
				// with a type image.
				if (item.getOnlineType()==506
						|| item.getOnlineType()==509
						|| item.getOnlineType()==507) {
					left_image.setVisibility(View.GONE);
					onlineImg.setVisibility(View.VISIBLE);
					if (item.getOnlinePhotoPath()!=null
							&&!item.getOnlinePhotoPath().equals("")
							&&item.getM_lSmallPicId()!=0
							) {
						// The URL is built from the photo path and the small picture id converted
						// to a string.
						String url = Tools.getOnlinePicUrl(item.getOnlinePhotoPath(), item.getM_lSmallPicId()+"", true);
						ImageLoader.loadImage(onlineImg, url, new ControllerListener<ImageInfo>() {
							@Override
							public void onSubmit(String id, Object callerContext) {

							}

							@Override
							public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                Debuglog.i("加载图片","成功"+position);
							}

							@Override
							public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

							}

							@Override
							public void onIntermediateImageFailed(String id, Throwable throwable) {

							}

							@Override
							public void onFailure(String id, Throwable throwable) {
								if(item.getOnlineType()==507){
                                    String url = PoiLogic.getInstance().getOnlinePoiPhotoURL(item.getM_OrigPoitype());
                                    Debuglog.i("加载图片","失败"+position+url);
                                    ImageLoader.loadImage(onlineImg, url);
                                }
							}

							@Override
							public void onRelease(String id) {

							}
						});
					} else {
						onlineImg.setVisibility(View.GONE);// else hide online image frame
						left_image.setVisibility(View.VISIBLE);// use local image instead
						InfoBarItem item2 = new InfoBarItem();
						item2.m_poiRecommendedType = item.m_poiRecommendedType;
						// The sponsor type is converted with ConverOnlineResultSponsorType here,
						// while the 513 branch copies it unchanged.
						item2.m_poiSponsorType = POITYPE.ConverOnlineResultSponsorType(item.m_poiSponsorType);
						item2.m_OrigPoitype = item.m_OrigPoitype;
						item2.nAdminId = item.getnAdminId();
						item2.provinceId = item.getProvinceId();
						PoiLogic.getInstance().setPoiListImgPicture2(context, bitmapUtils, left_image, item2);						
					}
				}
			} else {//local poi
				if (103 == item.m_eItemCategory) {
					result_address.setVisibility(View.GONE);
					distanceValue.setVisibility(View.VISIBLE);
					distanceValue.setText(R.string.sTravelBook);
					linearlayoutRoute.setVisibility(View.GONE);
				} else if( 104 == item.m_eItemCategory) {
					result_address.setVisibility(View.GONE);
					linearlayoutRoute.setVisibility(View.GONE);
					distanceValue.setVisibility(View.VISIBLE);
					distanceValue.setText(R.string.sMenuTours);
				} else if(item.getM_eItemCategory()==4 || item.getM_eItemCategory()== 10){
					result_address.setVisibility(View.GONE);
					distanceValue.setVisibility(View.GONE);
				} else {
					distanceValue.setVisibility(View.VISIBLE);
					distanceValue.setText(item.m_strDistance);
					if(item.getM_eItemCategory()==104){
						result_address.setVisibility(View.VISIBLE);
						result_address.setText(R.string.sMenuTours);
					} else{
						result_address.setVisibility(View.VISIBLE);
						result_address.setText(item.getM_strAddress());
					}
				}
				// A non-empty begin image name loads a type image. A nonzero small picture id also
				// schedules a zip thumbnail, which replaces that image when it arrives for the
				// same row.
				if (item.m_strBeginImageName != null && item.m_strBeginImageName.length() > 0) {
					InfoBarItem item2 = new InfoBarItem();
					item2.m_poiRecommendedType = item.m_poiRecommendedType;
					item2.m_poiSponsorType = item.m_poiSponsorType;
					item2.m_OrigPoitype = item.m_OrigPoitype;
					item2.nAdminId = item.getnAdminId();
					item2.provinceId = item.getProvinceId();
					PoiLogic.getInstance().setPoiListImgPicture2(context, bitmapUtils, left_image, item2);
				}
				if (item.m_lSmallPicId != 0) {
					ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							// Decodes on a pool thread. The screen density is truncated to an int,
							// so 2.75 becomes 2.
							Bitmap bitmap = Tools.getZipPicByZipPath(item.m_lSmallPicId, item.m_sZipFullPath, (int)context.getResources().getDisplayMetrics().density );
							if(bitmap != null){
								Message msg = new Message();
								List<Bitmap> list = new LinkedList<Bitmap>();
								list.add(bitmap);
								msg.obj = list;
								Bundle data = new Bundle();
								msg.what = GET_IMGE;
								data.putInt("position", position);
								// Sends the holder and the position so mHandler can check the tag
								// before showing the bitmap. A null decode posts nothing, and the
								// placeholder stays.
								data.putSerializable("holderview", NormalResultRecyclerViewHolder.this);
								msg.setData(data);
								mHandler.sendMessage(msg);
							}
						}
					});
				}
			}
			// The route button is hidden whenever the app state is not STATE_DEFAULT, overriding
			// every branch above.
			if(SynoriaApplication.currState != Constant.STATE_DEFAULT)
				linearlayoutRoute.setVisibility(View.GONE);
			// The divider is reset on every bind and hidden only for rows 0 and 1. For example,
			// position 1 in a list of 4 with a CarRentAd at index 2 hides it, but the same setup
			// at position 2 keeps it.
			view_divider.setVisibility(View.VISIBLE);
			
			//hide the divider when the next item is a brand or an ad
			if (position<2 && (position+1)<mList.size() && mList.get(position+1) instanceof MapNearAdapter.NearBrand) {
				viewDivider = view_divider;
				view_divider.setVisibility(View.GONE);
			}
			if (position<2 && (position+1)<mList.size() && mList.get(position+1) instanceof CarRentAd) {
				viewDivider = view_divider;
				view_divider.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Header-style row for category groups, with a tip text looked up by name and an optional
	 * count or "view more" label.
	 */
	class MoreSearchRecyclerViewHolder extends
			RecyclerView.ViewHolder implements Serializable {
		public View itemView;
		private View view_divider;
		public TextView tipTv;
		public TextView viewMoreView;
		public ImageView iconImg;
		public MoreSearchRecyclerViewHolder(View view){
			super(view);
			itemView = view;
			tipTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_search);
			viewMoreView = (TextView)view.findViewById(com.synoria.worldlist.R.id.textview_view_more);
			iconImg = (ImageView)view.findViewById(com.synoria.worldlist.R.id.imageview_icon);
			view_divider = view.findViewById(com.synoria.worldlist.R.id.view_divider);
		}
		/**
		 * For the categories in the first list below, the tip id is "sMore" plus the category and
		 * the label reads "view more". Any other category shows a result count and uses the
		 * category minus 50, so 556 looks up sMore506.
		 */
		public void fillView(SearchResultItem item, int position){
			int itemTip = item.m_eItemCategory;
			if (item.m_eItemCategory == 501 || item.m_eItemCategory == 502 || item.m_eItemCategory == 504
					|| item.m_eItemCategory == 505
					|| item.m_eItemCategory == 506
					|| item.m_eItemCategory == 507
					|| item.m_eItemCategory == 508
					|| item.m_eItemCategory == 509
					|| item.m_eItemCategory == 510
					|| item.m_eItemCategory == 511
					|| item.m_eItemCategory == 512
					|| item.m_eItemCategory == 513
					|| item.m_eItemCategory == 514
					|| item.m_eItemCategory == 515
					|| item.m_eItemCategory == 516) {
				viewMoreView.setVisibility(View.VISIBLE);
				viewMoreView.setText(R.string.sViewMore);
			} else {
				// A count of 0 hides the label and 1 uses the singular string; larger counts fill
				// the format, so 7 gives sMoreResults filled with 7.
				if(item.m_nViewMoreCount == 0) {
					viewMoreView.setVisibility(View.GONE);
				} else if(item.m_nViewMoreCount == 1){
					viewMoreView.setVisibility(View.VISIBLE);
					viewMoreView.setText(R.string.s1Result);
				} else {
					viewMoreView.setVisibility(View.VISIBLE);
					viewMoreView.setText(String.format(context.getString(R.string.sMoreResults), item.m_nViewMoreCount));
				}
				itemTip -= 50;
			}
			// getIdentifier returns 0 when no string has that name, and setText(0) then throws
			// Resources.NotFoundException. The catch swallows it, so the tip keeps its earlier
			// text.
			try {
				int resId = context.getResources().getIdentifier("sMore"+itemTip, "string", context.getPackageName());
				tipTv.setText(resId);
			} catch (Exception e) {
			}
			view_divider.setVisibility(View.VISIBLE);
			
			//hide the divider when the next item is a brand or an ad
			if (position<2 && (position+1)<mList.size() && mList.get(position+1) instanceof MapNearAdapter.NearBrand) {
				viewDivider = view_divider;
				view_divider.setVisibility(View.GONE);
			}
			if (position<2 && (position+1)<mList.size() && mList.get(position+1) instanceof CarRentAd) {
				viewDivider = view_divider;
				view_divider.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * All car ad rows share one AdView held in the adapter field. It is built from the first
	 * CarRentAd bound, and later binds reuse it whatever URL they carry.
	 */
	class CarHolderView extends
    RecyclerView.ViewHolder implements Serializable {
		private LinearLayout brand_container;
		public View itemView;
		public CarHolderView(View itemView) {
			super(itemView);
			this.itemView = itemView;
			brand_container = (LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.brand_container);
		}
		public void fillView(CarRentAd carRentAd) {
			if (adView==null) {
				adView = new AdView(context, carRentAd.imgUrl, carRentAd.imgLink, 0);
				brand_container.removeAllViews();
				brand_container.addView(adView);
			} else {
				brand_container.removeAllViews();
				// A view can have only one parent, so the shared AdView is detached from its
				// current container before being added here.
				if (adView.getParent() != null)
					((ViewGroup) adView.getParent()).removeView(adView);
				brand_container.addView(adView);
			}
		}
	}

	class ShowCityHolder extends
    RecyclerView.ViewHolder implements Serializable {
		private LinearLayout all_container;
		public View itemView;
		public ShowCityHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			all_container = (LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.brand_container);
		}
		/**
		 * The city view is created on the first bind of each holder. Later binds of that holder
		 * leave the container as it is.
		 */
		public void fillView() {
			if(all_container.getChildCount() == 0) {
				// The adapter field keeps the most recently created city view.
				showCityView = new ShowCityView(context);
				all_container.addView(showCityView);
			}
		}
	}
	class BrandHolderView extends
    RecyclerView.ViewHolder implements Serializable {
		private LinearLayout brand_container;
		private int nPoiType;
		public View itemView;
		public BrandHolderView(View itemView) {
			super(itemView);
			this.itemView = itemView;
			brand_container = (LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.brand_container);
		}

		/**
		 * Reuses the shared nearBrandView when a brand view was built before and this holder last
		 * showed the same type. Otherwise it builds a new one, stores it in the adapter field and
		 * records the type here. nPoiType starts at 0 in a new holder.
		 */
		public void fillView(int type) {
			if (isReviewLoadB && nPoiType==type) {
				// removeAllViews runs first so the container holds only the brand view.
				brand_container.removeAllViews();
				brand_container.addView(nearBrandView);
			} else {
				isReviewLoadB = true;
				nPoiType = type;
				nearBrandView = new NearBrandView(context, type,true);
				brand_container.removeAllViews();
				brand_container.addView(nearBrandView);
			}
		}
	}

	/**
	 * Returns a new list with only the SearchResultItem elements, in list order, dropping brand,
	 * ad, contact, group and city entries.
	 */
	public List<SearchResultItem> getDatas() {
		List<SearchResultItem> searchResultList = new LinkedList<SearchResultItem>();
		for(Object object : mList){
			if(object instanceof SearchResultItem){
				searchResultList.add((SearchResultItem)object);
			}
		}
		return searchResultList;
	}

	/**
	 * Returns the adapter's own list, so changes made by the caller alter the rows without any
	 * notify.
	 */
	public List<Object> getAllData() {
		return mList;
	}
	
	class BoobuzSearchHolder extends RecyclerView.ViewHolder implements Serializable {
		public View itemView;
		public TextView userNameTv;
		public CircleImageView contactImg;
		public CircularImageView groupImg;
		public BoobuzSearchHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			contactImg = (CircleImageView)itemView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
			groupImg = (CircularImageView)itemView.findViewById(com.synoria.worldlist.R.id.imageview_group);
			userNameTv = (TextView)itemView.findViewById(R.id.textview_title);
			itemView.findViewById(R.id.textview_content).setVisibility(View.GONE);
		}
		
		/**
		 * Beans of type 2 render as group chats, with a placeholder avatar and member avatars
		 * loaded in the background. Any other type renders as a contact with one avatar.
		 */
		public void fillView(final ContactSearchResultBean bean, final int position) {
			if(bean.getType() == 2) {
				groupImg.setVisibility(View.VISIBLE);
				groupImg.setTag(position);
				contactImg.setVisibility(View.GONE);
				if (bean.getName()!=null) {
    				userNameTv.setText(Tools.highLightStr(bean.getName(), highKey, highColor));
				} else {
					userNameTv.setText("");
				}
				// A one-bitmap list of the default group icon is shown until the member avatars
				// arrive.
				List<Bitmap> list = new ArrayList<Bitmap>();
				list.add(BitmapFactory.decodeResource(context.getResources(), com.synoria.worldlist.R.drawable.em_groups_icon));
				groupImg.setImageBitmaps(list);
				ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
					
					@Override
					public void run() {
						// Fetches the member avatars on a pool thread. A null or empty result
						// posts nothing, leaving the placeholder.
						List<Bitmap> map = GroupChatAvatarLogic.getGroupMemberAvatar(bean.getId());
						if(map!=null&&map.size()>0){
							Message msg = new Message();
							msg.obj = map;
							Bundle data = new Bundle();
							msg.what = GET_IMGE_GROUP;
							data.putInt("position",position);
							// Sends the image view itself; its position tag, set above, lets
							// mHandler skip it if the holder was rebound to another row.
							data.putSerializable("groupView", BoobuzSearchHolder.this.groupImg);
							msg.setData(data);
							mHandler.sendMessage(msg);
						}
					}
				});
			} else {
				if (bean.getName()!=null) {
    				userNameTv.setText(Tools.highLightStr(bean.getName(), highKey, highColor));
				} else {
					userNameTv.setText("");
				}
				groupImg.setVisibility(View.GONE);
				contactImg.setVisibility(View.VISIBLE);
				// An empty avatar URL falls back to the default no-photo drawable; otherwise
				// BitmapUtils loads it with the configured placeholder.
				if(!TextUtils.isEmpty(bean.getAvatarUrl())){
					bitmapUtils.display(contactImg, bean.getAvatarUrl());
				} else {
                    contactImg.setImageDrawable(context.getDrawable(R.drawable.login_nophoto));
				}
			}
		}
	}
	
	/**
	 * Plain named element; placing one in mList yields a TYPE_SEARCH_GROUP row that shows only the
	 * name.
	 */
	public static class Group {
		private String name;
		
		public String getName() {
			return name;
		}
		
		public Group(String name) {
			this.name = name;
		}
	}
	
	class GroupHolder extends
    RecyclerView.ViewHolder implements Serializable {
		public View itemView;
		public TextView tvName;
		
		public GroupHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			// The icon is hidden and the divider shown once in the constructor, since every group
			// row looks the same apart from its name.
			itemView.findViewById(com.synoria.worldlist.R.id.imageview_icon).setVisibility(View.GONE);
			itemView.findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
			tvName = (TextView)itemView.findViewById(com.synoria.worldlist.R.id.textview_search);
		}
		
		public void fillView(Group group) {
			tvName.setText(group.getName());
		}
	}
	
	/**
	 * Carries the ad image URL and link; only the first instance that gets bound builds the shared
	 * AdView.
	 */
	public static class CarRentAd {
		String imgUrl;
		String imgLink;
		public CarRentAd (String url, String link) {
			this.imgUrl = url;
			this.imgLink = link;
		}
	}
    /**
     * Marker element with no data; its class alone selects the all-cities row.
     */
    public static class ShowCity {
    }
	/**
	 * Redraws the download state for the first category 101 element only, then stops. Does nothing
	 * when no list has been set.
	 */
	public void notifyMapDown() {
		if(mList != null){
			for(Object object : mList){
				if(object instanceof SearchResultItem){
					SearchResultItem item = (SearchResultItem) object;
					if(item.m_eItemCategory == 101){
						setDownState(item);
						break;
					}
				}
			}
		}
	}

	/**
	 * Applies the same downType-to-state mapping as NoMapRecyclerViewHolder.fillView. It draws on
	 * the adapter-wide completedView, ivNavi and ivTrip, which belong to the newest download
	 * holder built, not to a holder chosen by position.
	 */
	private void setDownState(SearchResultItem item){
		DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(item.getM_nPackageId());
        NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(item.getM_nPackageId());
        // As in fillView, this only matters for downType "4", where a value above -1 gives state 1
        // instead of 2.
        int updateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo);
        NewMapDownLoadUtils.getShowImage(ivNavi, ivTrip, item.getM_nPackageId(), 0);
        String downType =null;
        if(newMapDownBean!=null)
            downType = newMapDownBean.getDownType();
        if(!TextUtils.isEmpty(downType)){
            if(downType.equals("4")){
                completedView.setState(2);
                if(updateMap>-1){
                    completedView.setState(1);
                }
            }else if(downType.equals("1")){
                int progress = newMapDownBean.getProgress();
                completedView.setProgress(progress);
                completedView.setDrawRect(true);
            }else if(downType.equals("7")||downType.equals("8")||downType.equals("2")||downType.equals("17")||downType.equals("5")){
                int progress = newMapDownBean.getProgress();
                Log.i("search",""+progress);
                completedView.setProgress(progress);
                completedView.setDrawTriangle(true);
            }else if(downType.equals("3")||downType.equals("19")){
                completedView.setState(0);
            }else if(downType.equals("16")){
                completedView.setState(1);
            }
        }else{
            if(completedView!=null)
                completedView.setState(3);
        }
	}

}
