/*
 * Feeds a RecyclerView from a mixed list of plain objects, where the runtime class of each entry
 * picks its row kind. RecommendPOIBean entries become full place rows, and the small marker
 * classes at the bottom become container rows, each hosting a custom section view. getItemViewType
 * maps a class to a type constant, onCreateViewHolder inflates a layout for that type, and
 * onBindViewHolder casts the entry back and calls the matching holder's fillView. Several section
 * views are built once and then kept, guarded by adapter-level flags such as isAllLoaded and
 * isBestAdded, so rebinding a recycled row does not rebuild them. Distances are measured from a
 * map center taken from CTopWnd.GetPosition() and movable through setMapCenter, and best and push
 * rows are reported as pinned headers.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.map.Utils;
import com.synoria.map.fragments.BaseStickyMapNearbyFragment;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.BigHotRecommendView;
import com.synoria.views.FoodRecommendView;
import com.synoria.views.HotRecommendView;
import com.synoria.views.NearAllView;
import com.synoria.views.NearBrandView;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.tuacy.pinnedheader.PinnedHeaderAdapter;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class NearRecommendAdapter extends PinnedHeaderAdapter<RecyclerView.ViewHolder>
{
	/**
	 * The backing list is held by reference. The constructor and setDatas keep the caller's list,
	 * addDatas appends into it, and getAllData returns that same list, so changes made outside
	 * show up on the next bind.
	 */
	private List<Object> mList;
	private LayoutInflater mInflater;
	private Context context;
	private BitmapUtils bitmapUtils;

	/**
	 * View type ids returned by getItemViewType. The value -1 is used for an entry of any other
	 * class or a null entry, and onCreateViewHolder returns null for it.
	 */
	private  final int TYPE_GROUP = 0, TYPE_RESULT = 1, TYPE_BRAND = 2, TYPE_FOOD = 3, TYPE_ALL = 4, TYPE_HOT = 5, TYPE_BEST = 6, TYPE_PUSH = 7;
	private OnItemClickListener onItemclickListener;

	private BaseStickyMapNearbyFragment.OnListItemClickCallback onListItemClickCallback;
	/**
	 * Map center in the same coordinate space as the beans' m_fPtX and m_fPtY. It is handed to
	 * SearchLogic.getDis whenever a place row is bound, so setMapCenter affects only rows bound
	 * afterwards.
	 */
	private float centerx, centery;
	/**
	 * Read only when a result holder is created. Holders already built for TYPE_RESULT keep the
	 * layout they were inflated with after this flag changes.
	 */
	private boolean showTwoClum = true;
	/**
	 * Read by place rows through Constant.IsRecom_HOTEL(type) to decide whether the hotel star
	 * strip replaces the rank number.
	 */
	private int type;
	private String typeName;
	/**
	 * A null list is accepted, because getItemCount reports it as empty and addDatas adopts the
	 * first list it is given.
	 */
	public NearRecommendAdapter( Context context, List<Object> mList) {
		this.mList = mList;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		MPoint p = CTopWnd.GetPosition();
		centerx = p.x;
		centery = p.y;
		// bitmapUtils is still null when it is passed in here. The configured instance is taken
		// from the return value.
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
	}

	@Override
	public int getItemViewType(int position) {
		// Dispatch is on the runtime class, so section markers and places can be interleaved in
		// any order. The classes are distinct, so each entry matches at most one branch.
		if(mList.get(position) instanceof RecommendPOIBean)
			return TYPE_RESULT;
		if(mList.get(position) instanceof Group)
			return TYPE_GROUP;
		if(mList.get(position) instanceof NearBrand)
			return TYPE_BRAND;
		if(mList.get(position) instanceof FoodCommend)
			return TYPE_FOOD;
		if(mList.get(position) instanceof NearAll)
			return TYPE_ALL;
		if(mList.get(position) instanceof HotCommend)
			return TYPE_HOT;
		if(mList.get(position) instanceof BestCommend)
			return TYPE_BEST;
		if(mList.get(position) instanceof BestPush)
			return TYPE_PUSH;
		return -1;
	}

	@Override
	public boolean isPinnedPosition(int position) {
		// Only best-recommend and push rows stick to the top while scrolling. The
		// PinnedHeaderAdapter base asks this once per position.
		boolean isPinned = getItemViewType(position) == TYPE_PUSH || getItemViewType(position) == TYPE_BEST;
		Log.i("ghgh", isPinned + "position"+position);
		return isPinned ;
	}

	public void setMapCenter(MPoint point) {
		centerx = point.x;
		centery = point.y;
	}

	public void setTypeAndName( int nType, String name) {
		typeName = name;
		this.type = nType;
	}

	/**
	 * Replaces the list reference and redraws everything. The section guard flags are not reset,
	 * so section views that were already built are kept.
	 */
	public void setDatas(List<Object> data) {
		mList = data;
		notifyDataSetChanged();
	}

	/**
	 * With no list yet, the incoming list itself is adopted, and it may be null. Otherwise only a
	 * non-empty list is appended. Either way the whole adapter is notified, not just the inserted
	 * range.
	 */
	public void addDatas(List<Object> data) {
		if (mList == null)
			mList = data;
		else if (data!= null && data.size()>0)
			mList.addAll(data);
		notifyDataSetChanged();
	}

	public void setShowTwoClum(boolean showTwoClum){
		this.showTwoClum = showTwoClum;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// All section types share the brand_in_search_layout shell and differ only in the holder
		// that wraps it. Each holder fills R.id.brand_container with its own view, while group
		// rows use map_near_group.
		switch (viewType) {
			case TYPE_GROUP:
				View view = mInflater.inflate(R.layout.map_near_group, parent, false);
				return new GroupHolderView(view);
			case TYPE_RESULT:
				// For example, after setShowTwoClum(false) a newly created place holder uses
				// item_list_general. Both layouts must supply every id that ResultHolderView looks
				// up.
				if(showTwoClum)
					view = mInflater.inflate(R.layout.item_list_near_recommend, parent, false);
				else
					view = mInflater.inflate(R.layout.item_list_general, parent, false);

				return new ResultHolderView(view);

			case TYPE_BRAND:
				view = mInflater.inflate(R.layout.brand_in_search_layout, parent, false);
				return new BrandHolderView(view);
			case TYPE_FOOD:
				view = mInflater.inflate(R.layout.brand_in_search_layout, parent, false);
				return new FoodHolderView(view);
			case TYPE_ALL:
				view = mInflater.inflate(R.layout.brand_in_search_layout, parent, false);
				return new NearAllHolderView(view);
			case TYPE_HOT:
				view = mInflater.inflate(R.layout.brand_in_search_layout, parent, false);
				return new HotHolderView(view);
			case TYPE_BEST:
				view = mInflater.inflate(R.layout.brand_in_search_layout, parent, false);
				return new BestHolderView(view);
			case TYPE_PUSH:
				view = mInflater.inflate(R.layout.brand_in_search_layout, parent, false);
				return new PushHolderView(view);
			default:
				return null;

		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		// The type is recomputed from the entry, not read from the holder, so each cast below
		// assumes the entry at this position has not changed class since its holder was made.
		// Group rows fall to default and bind nothing.
		switch (getItemViewType(position))
		{
			case TYPE_RESULT:
				final ResultHolderView holderView = (ResultHolderView)holder;
				// Tags the image with the bound position. fillView passes the same position on to
				// PoiUtils.setPoiListImage.
				holderView.imgView.setTag(Integer.valueOf(position));

				// A new listener is set on every bind, capturing this bind's position and holder,
				// so a click reports the entry at the position most recently bound to this row.
				holderView.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onItemclickListener != null)
							onItemclickListener.onItemClick(holderView.itemView, position, mList.get(position));
					}
				});
				holderView.fillView((RecommendPOIBean)mList.get(position), position);
				break;
			case TYPE_BRAND:
				((BrandHolderView)holder).fillView(((NearBrand)mList.get(position)).myType);
				break;
			case TYPE_FOOD:
				((FoodHolderView)holder).fillView(((FoodCommend)mList.get(position)).myType);
				break;
			case TYPE_ALL:
				((NearAllHolderView)holder).fillView((NearAll) mList.get(position));
				break;
			case TYPE_HOT:
				((HotHolderView)holder).fillView(((HotCommend)mList.get(position)).myType);
				break;
			case TYPE_BEST:
				((BestHolderView)holder).fillView(((BestCommend)mList.get(position)).myType, ((BestCommend)mList.get(position)).poiType);
				break;
			case TYPE_PUSH:
				((PushHolderView)holder).fillView(((BestPush)mList.get(position)), position);
				break;
			default:
				break;
		}
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Builds a new list holding only the place beans, in list order, and skips section markers.
	 * For example, [NearBrand, beanA, HotCommend, beanB] yields [beanA, beanB], and a null list
	 * yields an empty list.
	 */
	public List<RecommendPOIBean> getDatas() {
		List<RecommendPOIBean> beans = new LinkedList<>();
		if (mList == null)
			return beans;
		for(Object object: mList) {
			if(object instanceof RecommendPOIBean)
				beans.add((RecommendPOIBean) object);
		}
		return beans;
	}

	public List<Object> getAllData() {
		return mList;
	}

	/**
	 * Lets the owner set the guard that BestHolderView checks. Passing false makes the next bind
	 * of a best row build a new BigHotRecommendView.
	 */
	public void setBestAdded(boolean isBestAdded) {
		this.isBestAdded = isBestAdded;
	}

	public void setOnItemclickListener(OnItemClickListener onItemclickListener) {
		this.onItemclickListener = onItemclickListener;
	}

	public void setOnListItemClickListener(BaseStickyMapNearbyFragment.OnListItemClickCallback listener) {
		this.onListItemClickCallback = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position, Object data);
	}

	/**
	 * Shared by all BrandHolderViews. After any brand row has built its view, later binds rebuild
	 * only when the POI type differs from the type stored in that holder.
	 */
	boolean isReviewLoadB = false;
	class BrandHolderView extends  RecyclerView.ViewHolder implements Serializable{
		public View itemView;
		private LinearLayout brand_container;
		private int nPoiType;

		public BrandHolderView(View view) {
			super(view);
			itemView = view;
			brand_container = (LinearLayout)itemView.findViewById(R.id.brand_container);
		}

		/**
		 * For example, the first bind with type 3 builds a NearBrandView and stores 3. A rebind
		 * with 3 keeps that view, while a rebind with 5 replaces it.
		 */
		public void fillView(int nPoiType) {
			if (isReviewLoadB==false || nPoiType!=this.nPoiType)
			{
				isReviewLoadB = true;
				this.nPoiType = nPoiType;
				nearBrandView = new NearBrandView(context, nPoiType, true);
				brand_container.removeAllViews();
				brand_container.addView(nearBrandView);
			}
		}
	}
	/**
	 * Holds the most recently built brand view and is overwritten by every rebuild.
	 */
	NearBrandView nearBrandView;
	class FoodHolderView extends  RecyclerView.ViewHolder implements Serializable{
		public View itemView;
		private LinearLayout brand_container;
		private int nPoiType;

		public FoodHolderView(View view) {
			super(view);
			itemView = view;
			brand_container = (LinearLayout)itemView.findViewById(R.id.brand_container);
		}

		/**
		 * Food rows have no guard, so every bind builds a new FoodRecommendView and replaces the
		 * container contents.
		 */
		public void fillView(int nPoiType) {
			this.nPoiType = nPoiType;
			FoodRecommendView foodRecommendView = new FoodRecommendView(context, nPoiType);
			brand_container.removeAllViews();
			brand_container.addView(foodRecommendView);
		}
	}
	/**
	 * One-shot guard for the near-all section, shared by every holder. After the first build,
	 * later binds of any NearAllHolderView leave that holder's container as it is.
	 */
	boolean isAllLoaded = false;
	class NearAllHolderView extends  RecyclerView.ViewHolder implements Serializable{
		public View itemView;
		private LinearLayout all_container;

		public NearAllHolderView(View view) {
			super(view);
			itemView = view;
			all_container = (LinearLayout)itemView.findViewById(R.id.brand_container);
		}

		/**
		 * Only myType from the NearAll entry is passed on to NearAllView.
		 */
		public void fillView(NearAll nearAll) {
			if(!isAllLoaded){
				isAllLoaded = true;
				nearAllView = new NearAllView(context, nearAll.myType);
				all_container.removeAllViews();
				all_container.addView(nearAllView);
			}
		}
	}
	View nearAllView;
	/**
	 * Holder for group rows. It only wraps the inflated view, and onBindViewHolder binds nothing
	 * for this type.
	 */
	class GroupHolderView extends  RecyclerView.ViewHolder implements Serializable{
		public View itemView;
		private LinearLayout reviews_container;
		private int nCategoryType;

		public GroupHolderView(View view) {
			super(view);
		}
	}

	/**
	 * Guard for the best section, also settable through setBestAdded. BestHolderView builds its
	 * view only while the guard is false, then sets it to true.
	 */
	boolean isBestAdded= false;
	private class BestHolderView extends RecyclerView.ViewHolder {
		public View itemView;
		private LinearLayout hot_container;
		private int nPoiType;

		public BestHolderView(View view) {
			super(view);
			itemView = view;
			hot_container = (LinearLayout)itemView.findViewById(R.id.brand_container);
		}

		/**
		 * The click callback is copied into the view when the view is built.
		 * setOnListItemClickListener must therefore be called before the first best row binds, or
		 * that view does not get the callback.
		 */
		public void fillView(int nPoiType, int poiType) {
			if(!isBestAdded) {
				isBestAdded = true;
				bestView = new BigHotRecommendView(context, nPoiType, poiType);
				bestView.setOnListItemClickListener(onListItemClickCallback);
				hot_container.removeAllViews();
				hot_container.addView(bestView);
			}
		}
	}
	BigHotRecommendView bestView;

	private class HotHolderView extends  RecyclerView.ViewHolder implements Serializable{
		public View itemView;
		private LinearLayout hot_container;
		private int nPoiType;

		public HotHolderView(View view) {
			super(view);
			itemView = view;
			hot_container = (LinearLayout)itemView.findViewById(R.id.brand_container);
		}

		/**
		 * The comparison uses this holder's own nPoiType, so rebinding the same holder with the
		 * same type keeps the existing HotRecommendView.
		 */
		public void fillView(int nPoiType) {
			if (nPoiType!=this.nPoiType)
			{
				this.nPoiType = nPoiType;
				hotRecommendView = new HotRecommendView(context, nPoiType);
				hot_container.removeAllViews();
				hot_container.addView(hotRecommendView);
			}
		}
	}
	HotRecommendView hotRecommendView;

	/**
	 * Looks up every child view of a place row once. numberTextView and numberText both point at
	 * textview_owner, and ll_shopp_info and ll_ticket_info both point at layout_fooptprint_info.
	 */
	class ResultHolderView extends  RecyclerView.ViewHolder implements Serializable{
		ImageView starView;
		public View itemView;
		ImageView imgView,netImageView;
		View ll_shopp_info;
		TextView nameView, contentDescView, avisTextView, percentageView, numberTextView, priceView, readNumber, likeNumber;

		View starLayout;
		RatingBar hotelStar;
		TextView coupTextView;

		RatingBar scoreRating;
		View ll_ticket_info;
		TextView numberText, openTv, closeTv;
		TextView orginalPriceText;
		SimpleDraweeView onLineImg;
		TextView distanceView; // show distance
		View originalCouponView;
		View giftLL;
		TextView giftTv;
		View likeView, readView;

		public ResultHolderView(View view){
			super(view);
			itemView = view;
			imgView = (ImageView)itemView.findViewById(R.id.img);
			onLineImg = (SimpleDraweeView)itemView.findViewById(R.id.online_hotel_img);
			netImageView = (ImageView)itemView.findViewById(R.id.img_net);
			ll_shopp_info = itemView.findViewById(R.id.layout_fooptprint_info);
			nameView = (TextView)itemView.findViewById(R.id.textview_title);
			itemView.findViewById(R.id.textview_time).setVisibility(View.GONE);
			percentageView = (TextView)itemView.findViewById(R.id.percentage);
			contentDescView = (TextView)itemView.findViewById(R.id.textview_content);
			distanceView = (TextView)itemView.findViewById(R.id.textview_distance);
			avisTextView = (TextView)itemView.findViewById(R.id.textview_avis);
			readNumber = (TextView)itemView.findViewById(R.id.textview_read);
			likeNumber = (TextView)itemView.findViewById(R.id.textview_like);
			priceView = (TextView)itemView.findViewById(R.id.price);
			priceView.setVisibility(View.VISIBLE);
			numberTextView = (TextView)itemView.findViewById(R.id.textview_owner);

			starLayout = itemView.findViewById(R.id.layout_star);
			hotelStar = (RatingBar) itemView.findViewById(R.id.star_rating);
			coupTextView = (TextView) itemView.findViewById(R.id.coupon_text);

			scoreRating = (RatingBar)itemView.findViewById(R.id.footprint_rating);
			ll_ticket_info = itemView.findViewById(R.id.layout_fooptprint_info);
			numberText = (TextView)itemView.findViewById(R.id.textview_owner);
			openTv= (TextView)itemView.findViewById(R.id.textview_open);
			closeTv= (TextView)itemView.findViewById(R.id.textview_close);
			orginalPriceText = (TextView)itemView.findViewById(R.id.textview_original_price);
			// ORs the strike-through flag into the paint's existing flags, so the other text flags
			// are kept.
			orginalPriceText.getPaint().setFlags(orginalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			originalCouponView = itemView.findViewById(R.id.layout_hotel_coupon);
			giftLL = itemView.findViewById(R.id.ll_boobuz_gift);
			giftTv = (TextView)itemView.findViewById(R.id.textview_boobuz_gift);
			likeView = itemView.findViewById(R.id.layout_like);
			readView = itemView.findViewById(R.id.layout_read);
		}

		public void fillView(RecommendPOIBean recommendPOIBean, int position) {
			// Each branch below sets visibility explicitly because holders are recycled, and a
			// state left over from the previous place would otherwise remain.
			percentageView.setVisibility(View.GONE);

			//no data return
			if(TextUtils.isEmpty(recommendPOIBean.m_sOpeningTime))
			{
				openTv.setVisibility(View.GONE);
				closeTv.setVisibility(View.GONE);
			}else {
				// With an opening-time string present, isOpenToday decides which one of the open
				// and closed labels shows.
				if (recommendPOIBean.isOpenToday())
				{
					openTv.setVisibility(View.VISIBLE);
					closeTv.setVisibility(View.GONE);
				}
				else
				{
					openTv.setVisibility(View.GONE);
					closeTv.setVisibility(View.VISIBLE);
				}
			}

			// The rank label is 1-based and counts section rows, because it uses the adapter
			// position. A place at position 2, after two section rows, shows "#3".
			numberText.setText("#" + (position + 1));
			String strName = recommendPOIBean.m_strTitle;
			nameView.setText(strName);
			// Counts of zero or less hide their labels. Like and read counts are shortened by
			// UnitConvert.ChangeNumK before they are shown.
			if(recommendPOIBean.m_nReviewNumber > 0){
				avisTextView.setVisibility(View.VISIBLE);
				avisTextView.setText(recommendPOIBean.m_nReviewNumber +context.getString(R.string.sAvis));
			}else{
				avisTextView.setVisibility(View.GONE);
			}
			if(recommendPOIBean.m_nLikeNumber > 0){
				likeView.setVisibility(View.VISIBLE);
				String like = UnitConvert.ChangeNumK(recommendPOIBean.m_nLikeNumber);
				likeNumber.setText(like);
			}else{
				likeView.setVisibility(View.GONE);
			}
			if(recommendPOIBean.m_nReadNumber > 0){
				readView.setVisibility(View.VISIBLE);
				String read = UnitConvert.ChangeNumK(recommendPOIBean.m_nReadNumber);
				readNumber.setText(read);
			}else{
				readView.setVisibility(View.GONE);
			}

			// Writes to the shared bean on every bind, not only to the view.
			recommendPOIBean.bGetAttractionPrice = false;

			// Tags the coupon label with the item id of the place it currently shows.
			coupTextView.setTag(recommendPOIBean.m_lItemId);

			// A price of zero blanks the price text and hides the discount block. A positive price
			// goes through the Tools.getViator helpers for the shown price, the struck-through
			// original and the coupon. A negative price goes straight to Tools.setPrice, and the
			// discount block is hidden.
			if (recommendPOIBean.getM_nPrice() != 0)
			{
				priceView.setVisibility(View.VISIBLE);
				originalCouponView.setVisibility(View.VISIBLE);
				if(recommendPOIBean.m_nPrice > 0){
					String curPrice = "";
					int price =Tools.getViatorShowPrice(recommendPOIBean.m_nPrice);
					curPrice = UnitConvert.getShowPriceWithUnit(price, recommendPOIBean.m_nUnit, false, true);
					priceView.setText(curPrice);

					float originalPrice = Tools.getViatorOriPrice(recommendPOIBean.m_nPrice, recommendPOIBean.m_nCoupon);
					if(originalPrice > 0)
						Tools.setPrice(context, orginalPriceText, originalPrice, recommendPOIBean.m_nUnit, true, false, true);

					Debuglog.i("返现的价格", "==========" + position + "viatorGiftPrice" + Tools.getViatorGiftPrice(recommendPOIBean.m_nPrice) + "======" + recommendPOIBean.m_strTitle);

					contentDescView.setMaxLines(2);
					giftLL.setVisibility(View.GONE);
					// The label shows the discount from the list price: a share of 90 paid reads
					// "-10%". The bean's own coupon is left as it came.
					int coupon = Tools.getViatorCoupon(recommendPOIBean.m_nPrice, recommendPOIBean.m_nCoupon);
					coupTextView.setText("-"+(100-coupon)+"%");
					// The label stays hidden when the paid share is 100 or 0. A share of 75 shows
					// "-25%".
					if (coupon != 100 && coupon != 0)
						coupTextView.setVisibility(View.VISIBLE);
					else
						coupTextView.setVisibility(View.GONE);
				}
				else{
					Tools.setPrice(context, priceView, recommendPOIBean.m_nPrice, recommendPOIBean.m_nUnit, true, false, true);
					originalCouponView.setVisibility(View.GONE);
					contentDescView.setMaxLines(2);
					giftLL.setVisibility(View.GONE);
				}

			}
			else
			{
				priceView.setText("");
				giftLL.setVisibility(View.GONE);
				contentDescView.setMaxLines(2);
				originalCouponView.setVisibility(View.GONE);
			}

			// The star strip appears only for hotel-type lists with star data, and it then
			// replaces the rank number. A star count below 1 hides the strip as well, and a count
			// above 5 is capped, so 7 shows five stars.
			if(recommendPOIBean.m_bHasStarCuisine && Constant.IsRecom_HOTEL(type)) {
				numberTextView.setVisibility(View.GONE);
				starLayout.setVisibility(View.VISIBLE);
				if (recommendPOIBean.m_nStarCuisine < 1)
				{
					starLayout.setVisibility(View.GONE);
				}
				else
				{
					int nSart = recommendPOIBean.m_nStarCuisine<=5?recommendPOIBean.m_nStarCuisine:5 ;
					hotelStar.setRating(nSart);
					contentDescView.setMaxLines(2);
				}
			}
			else
			{
				starLayout.setVisibility(View.GONE);
				numberTextView.setVisibility(View.VISIBLE);
			}

			// Line-break pairs in the summary become spaces before display, and a null summary
			// clears the text.
			if (recommendPOIBean.getM_strSummary() != null)
				contentDescView.setText(recommendPOIBean.getM_strSummary().replace("\r\n", " "));
			else
				contentDescView.setText("");

			// Stores the formatted distance back on the bean as distanceStr, so other code that
			// reads the beans sees the value computed from the center at bind time.
			String dis = SearchLogic.getInstance().getDis(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY, centerx, centery);
			distanceView.setText(dis);
			recommendPOIBean.distanceStr = dis;
			// The network badge is hidden first. For local places the badge is then passed on to
			// PoiUtils together with the image view.
			netImageView.setVisibility(View.GONE);
			// Online places load through Fresco into the SimpleDraweeView from a URL built by
			// Tools.getOnlinePicUrl, and an empty URL falls back to the poiphoto_100 drawable.
			// Local places use the ImageView with BitmapUtils.
			if(recommendPOIBean.isOnlineInfo) {
				imgView.setVisibility(View.GONE);
				onLineImg.setVisibility(View.VISIBLE);


				String photoUrl = Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath, recommendPOIBean.m_lPicId + "", true);

				if (photoUrl.isEmpty()) {
					ImageLoader.loadDrawable(onLineImg, R.drawable.poiphoto_100);
				}else {
					ImageLoader.loadImage(onLineImg, photoUrl);
				}
			}else {
				imgView.setVisibility(View.VISIBLE);
				onLineImg.setVisibility(View.GONE);
				PoiUtils.setPoiListImage(context, bitmapUtils, position, recommendPOIBean, imgView, netImageView);
			}


			// A rank of zero is shown as a full rating of 5.
			if(recommendPOIBean.m_fRank != 0) {
				scoreRating.setRating(recommendPOIBean.m_fRank);

			}else {
				scoreRating.setRating(5);
			}
		}
	}

	/**
	 * isPushAdded1 makes the position-2 push row build only once. The position-1 branch sets
	 * isPushAdded2 but rebuilds on every bind.
	 */
	boolean isPushAdded1 = false;
	boolean isPushAdded2 = false;
	private class PushHolderView extends RecyclerView.ViewHolder{
		public View itemView;
		TextView textView;
		private LinearLayout hot_container;
		public PushHolderView(View view) {
			super(view);
			itemView = view;
			hot_container = (LinearLayout)itemView.findViewById(R.id.brand_container);
		}

		/**
		 * A View can have only one parent, so each prepared view is detached by clearing its old
		 * parent, which also removes that parent's other children. With nType 2 only the first
		 * view is moved, and only once. With nType 1 every view is moved on every bind, and any
		 * other value changes nothing.
		 */
		public void fillView(BestPush bestPush, int nType){
			if (nType == 2) {
				if(!isPushAdded1) {
					isPushAdded1=true;
					ViewParent parent = bestPush.views.get(0).getParent();
					if(parent != null){
						ViewGroup viewGroup = (ViewGroup) parent;
						viewGroup.removeAllViews();
					}
					hot_container.removeAllViews();
					hot_container.addView(bestPush.views.get(0));
				}
			}else if(nType == 1){
				isPushAdded2=true;
				hot_container.removeAllViews();
				for(int i=0; i<bestPush.views.size(); ++i) {
					ViewParent parent = bestPush.views.get(i).getParent();
					if(parent != null){
						ViewGroup viewGroup = (ViewGroup) parent;
						viewGroup.removeAllViews();
					}
					hot_container.addView(bestPush.views.get(i));
				}
			}
		}
	}

	/**
	 * Marker entries for the list. Each class carries only what its holder needs, and its class
	 * alone decides the row type.
	 */
	public static class Group{

	}

	public static class NearBrand{
		int myType;
		public NearBrand(int type){this.myType=type;}
	}

	public static class FoodCommend{
		int myType;
		boolean showBrand;
		public FoodCommend(int type, boolean show){this.myType=type; this.showBrand=show;}
	}

	public static class NearAll{
		int myType;
		String name;
		public NearAll(int type){this.myType=type;}
	}

	public static class HotCommend{
		int myType;
		public HotCommend(int type){this.myType=type;}
	}

	public static class BestCommend{
		int myType;
		int poiType;
		public BestCommend(int type, int poiType){this.poiType=poiType; this.myType=type;}
	}

	/**
	 * Wraps views prepared by the caller. The adapter moves these exact instances into its
	 * container instead of inflating new ones, and a position-2 bind reads views.get(0).
	 */
	public static class BestPush{
		List<View> views;
		public BestPush(List<View> views){this.views=views;}
	}
}
