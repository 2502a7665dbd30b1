/*
 * Drives a RecyclerView of nearby-search content from one mixed list, where each element's runtime
 * class picks the row type: search results, group separators, and several panel rows such as
 * recommend, brand, hot, food, ad and all-category. getItemViewType maps the class to a type code,
 * onCreateViewHolder inflates a layout and builds the matching holder, and onBindViewHolder casts
 * the element and calls that holder's fillView. Panel holders rebuild their custom view only when
 * needed, using load flags and view references kept on the adapter and so shared by all holders of
 * a type. Result rows load thumbnails through BitmapUtils when online, or decode them on a thread
 * pool and pass them to the main-thread handler when offline.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.jnibean.SearchResultItem;
import com.common.utils.POITYPE;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.BaseStickyMapNearbyFragment;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.AdView;
import com.synoria.views.FoodRecommendView;
import com.synoria.views.HotRecommendView;
import com.synoria.views.NearAllView;
import com.synoria.views.NearBrandView;
import com.synoria.views.NearPlayView;
import com.synoria.views.NearRecommendView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class MapNearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private Context mContext;
	private RecyclerView recyclerView;
	/**
	 * Mixed-type rows, kept by reference from setDatas. An element of a class not tested in
	 * getItemViewType yields type -1, for which onCreateViewHolder has no case.
	 */
	private List<Object> mList;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	private OnItemClickListener onItemclickListener;
	private ResultHolderView resultHolderView;
	/**
	 * Type codes returned by getItemViewType and switched on in both onCreateViewHolder and
	 * onBindViewHolder, so each must stay distinct.
	 */
	private final int TYPE_GROUP = 0;
	private final int TYPE_RESULT = 1;
	private final int TYPE_NEAR = 2;
	private final int TYPE_BRAND = 3;
	private final int TYPE_POI_AD = 4;
	private final int TYPE_HOT = 6;
	private final int TYPE_FOOD = 7;
	private final int TYPE_ALL = 8;
	/**
	 * Last panel view built by the matching holder. There is one reference per adapter, replaced
	 * whenever any holder of that type rebuilds.
	 */
	NearRecommendView nearRecommendView;
	NearBrandView nearBrandView;
	HotRecommendView hotRecommendView;
	AdView adView;
	View nearAllView;
	NearPlayView nearPlayView;
	/**
	 * Set on the first build of the matching panel and never cleared in this adapter. After that,
	 * a bind rebuilds only when the holder's stored type differs or, for ad and all rows, the
	 * shared view sits in another container.
	 */
	boolean isReviewLoad = false;
	boolean isReviewLoadB = false;
    boolean isADLoaded = false;
    boolean isAllLoaded = false;
    /**
     * Handed to each HotRecommendView when it is built, so it must be set before hot panels are
     * built to reach them.
     */
    private BaseStickyMapNearbyFragment.OnListItemClickCallback onListItemClickCallback;

	/**
	 * Message code used by the offline thumbnail worker and checked by mHandler.
	 */
	private final int GET_IMGE = 1;
	/**
	 * Handler created without an explicit Looper, so it runs on the thread that builds the
	 * adapter. It receives decoded offline thumbnails from the thread pool and applies them to
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.what == GET_IMGE)
			{
				Bitmap bitmap = (Bitmap)msg.obj;
				Bundle bundle = msg.getData();
				ResultHolderView holderView = (ResultHolderView) bundle.getSerializable("holderview");
				// The image tag holds the position the holder was last bound to. If the holder was
				// rebound meanwhile, the stale bitmap is dropped. Example: the worker starts for
				// position 3, the holder is recycled to position 12, the tag is 12, and nothing is
				// set.
				if (holderView.itemImg.getTag() != null && holderView.itemImg.getTag().equals(bundle.getInt("position")))
				{
					if (bitmap != null)
					{
						holderView.itemImg.setImageBitmap(bitmap);
					}
					else//用默认图片
					{
						// The m_poitype key carries the item's sponsor type, as put by the worker.
						// When that type counts as recommended and an original type above 0 was
						// recorded, the icon is chosen from the original type instead.
						int poiType = bundle.getInt("m_poitype");
						int m_OrigPoitype = bundle.getInt("m_OrigPoitype");
						if (Constant.IsRecommendedPoiType(poiType) && m_OrigPoitype > 0)
						{
							poiType = m_OrigPoitype;
						}
						
						// The returned id is used directly as a drawable resource for the fallback
						// icon.
						int ImgId = Tools.getPoiTypeImgId(mContext.getResources(), poiType, mContext.getPackageName(), "");
						holderView.itemImg.setImageResource(ImgId);
						
					}
				}
			}
		}  
	};
	/**
	 * Configures the shared BitmapUtils with one placeholder for both loading and failure, and
	 * with RGB_565 decoding, which uses two bytes per pixel instead of four.
	 */
	public MapNearAdapter(Context context, RecyclerView recyclerView)
	{
		mContext = context;
		this.recyclerView = recyclerView;
		mInflater = LayoutInflater.from(mContext);
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);// 设置加载的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);// 设置加载失败的图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

	}
	
	/**
	 * The caller's list is kept, not copied, so the caller's later changes and appends from
	 * addDatas act on the same list. Every row is refreshed.
	 */
	public void setDatas(List<Object> list){
		mList = list;
		notifyDataSetChanged();
    }

	/**
	 * Null or empty input is ignored without a refresh. Otherwise the rows are appended to the
	 * list from setDatas, so setDatas must first have received a non-null, mutable list.
	 */
	public void addDatas(List<Object> list)
	{
		if(list != null && list.size() > 0)
		{
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}
	public void setOnItemclickListener(OnItemClickListener clickListener){
		onItemclickListener=clickListener;
	}
	/**
	 * Fired only by result rows, with the row view, the position captured at bind time and the raw
	 * list element.
	 */
	public interface OnItemClickListener {
        void onItemClick(View view, int position,Object item);
    }
	
	@Override
	public int getItemViewType(int position) {
        // Tests the element's runtime class in turn. Any other class returns -1.
        if(mList.get(position) instanceof SearchResultItem)
        	return TYPE_RESULT;
        else if(mList.get(position) instanceof NearCommend)
        	return TYPE_NEAR;
        else if(mList.get(position) instanceof NearBrand)
        	return TYPE_BRAND;
        else if(mList.get(position) instanceof PoiAd)
        	return TYPE_POI_AD;
        else if(mList.get(position) instanceof HotCommend)
        	return TYPE_HOT;
        else if(mList.get(position) instanceof Group)
        	return TYPE_GROUP;
        else if(mList.get(position) instanceof FoodCommend)
        	return TYPE_FOOD;
        else if(mList.get(position) instanceof NearAll)
        	return TYPE_ALL;
        return -1;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
         // Five panel types share brand_in_search_layout, whose brand_container is filled at bind
         // time. Only their holder classes differ.
         switch (viewType) {
             case TYPE_GROUP:
                 view = mInflater.inflate(com.synoria.worldlist.R.layout.map_near_group, parent, false);
                 return new GroupHolderView(view);
             case TYPE_RESULT:
                 view = mInflater.inflate(com.synoria.worldlist.R.layout.near_list_item, parent, false);
                 return new ResultHolderView(view);
             case TYPE_NEAR:
                 view = mInflater.inflate(com.synoria.worldlist.R.layout.near_in_search_layout, parent, false);
                 return new NearHolderView(view);
             case TYPE_BRAND:
                 view = mInflater.inflate(com.synoria.worldlist.R.layout.brand_in_search_layout, parent, false);
                 return new BrandHolderView(view);
             case TYPE_POI_AD:
                 view = mInflater.inflate(com.synoria.worldlist.R.layout.brand_in_search_layout, parent, false);
                 return new PoiAdHolderView(view);
             case TYPE_HOT:
                 view = mInflater.inflate(com.synoria.worldlist.R.layout.brand_in_search_layout, parent, false);
                 return new HotHolderView(view);
             case TYPE_FOOD:
                 view = mInflater.inflate(com.synoria.worldlist.R.layout.brand_in_search_layout, parent, false);
                 return new FoodHolderView(view);
             case TYPE_ALL:
                 view = mInflater.inflate(com.synoria.worldlist.R.layout.brand_in_search_layout, parent, false);
                 return new NearAllHolderView(view);
         }
		// Reached only for a type code with no case, such as -1.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The type is recomputed from the element, so each cast below matches the holder created
		// for that type.
		final int current=getItemViewType(position);
		switch (current){
         case TYPE_GROUP:
             // Separator rows have nothing to bind.
             break;
         case TYPE_RESULT:
             final ResultHolderView resultHolderView=((ResultHolderView) holder);
             // The tag lets a late offline thumbnail check that this holder still shows the same
             // row.
             resultHolderView.itemImg.setTag(position);
             // The listener is replaced on every bind and reports the position captured at this
             // bind.
             resultHolderView.itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if(onItemclickListener!=null){
                         onItemclickListener.onItemClick(resultHolderView.itemView,position,mList.get(position));
                     }
                 }
             });
             ((ResultHolderView) holder).fillView(((SearchResultItem) mList.get(position)), position);
             break;
         case TYPE_NEAR:
             ((NearHolderView) holder).fillView(((NearCommend) mList.get(position)).myType,((NearCommend) mList.get(position)).showBrand);
             break;
         case TYPE_BRAND:
        	 ((BrandHolderView) holder).fillView(((NearBrand) mList.get(position)).myType,((NearBrand) mList.get(position)).show);
             break;
         case TYPE_POI_AD:
        	 ((PoiAdHolderView) holder).fillView(((PoiAd) mList.get(position)));
             break;
         case TYPE_HOT:
        	 ((HotHolderView) holder).fillView(((HotCommend) mList.get(position)).myType,((HotCommend) mList.get(position)).poiType);
             break;
         case TYPE_FOOD:
        	 ((FoodHolderView) holder).fillView(((FoodCommend) mList.get(position)).myType);
             break;
         case TYPE_ALL:
        	 ((NearAllHolderView) holder).fillView(((NearAll) mList.get(position)));
             break;
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows, so the adapter can be attached before setDatas.
		return mList==null?0:mList.size();
	}

	/**
	 * Separator row with no bound content.
	 */
	class GroupHolderView extends RecyclerView.ViewHolder implements Serializable {
		public View itemView;
    	private int nCategoryType;
    	private LinearLayout reviews_container;
		public GroupHolderView(View itemView) {
			super(itemView);
      }
	}
	
	/**
	 * Wraps a container for a NearRecommendView. nCategoryType remembers the category last built
	 * into it and starts at 0.
	 */
	class NearHolderView extends RecyclerView.ViewHolder implements Serializable {
		public View itemView;
    	private int nCategoryType;
    	private LinearLayout reviews_container;
		public NearHolderView(View itemView) {
			super(itemView);
     		this.itemView = itemView;
     		reviews_container = (LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.reviews_container);

        }

        public void fillView( int mCategory,boolean showBrand) {
        	// The loaded flag belongs to the adapter, not to the holder. A new view is built only
        	// on the first bind or when the category changes, and the container is cleared before
        	// it is added, so it holds at most one view.
        	if (!isReviewLoad || this.nCategoryType != mCategory)
        	{
        		isReviewLoad = true;
        		this.nCategoryType = mCategory;
        	    nearRecommendView = new NearRecommendView(mContext,mCategory,showBrand);
	        	reviews_container.removeAllViews();
	        	reviews_container.addView(nearRecommendView);
        	}
       }
     }
	
	/**
	 * Uses the same build-once scheme as the recommend row, keyed on the poi type and the
	 * isReviewLoadB flag.
	 */
	class BrandHolderView extends RecyclerView.ViewHolder implements Serializable {
		public View itemView;
 	    private int nPoiType;
 	    private LinearLayout brand_container;


		public BrandHolderView(View itemView) {
			super(itemView);
      		this.itemView = itemView;
      		brand_container = (LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.brand_container);

       }

       public void fillView(int poiType,boolean show) {
       	// Example: a first bind with type 5 builds. A rebind with type 5 keeps the view even if
       	// show changed, and type 7 rebuilds.
       	if (!isReviewLoadB || poiType != this.nPoiType)
       	{
       		isReviewLoadB = true;
       		this.nPoiType = poiType;
            nearBrandView = new NearBrandView(mContext,poiType,show);
     		brand_container.removeAllViews();
     		brand_container.addView(nearBrandView);
       	}
      }
	}
	
	private class HotHolderView extends RecyclerView.ViewHolder implements Serializable {
		public View itemView;
 	    private int nPoiType;
 	    private LinearLayout hot_container;


		public HotHolderView(View itemView) {
			super(itemView);
      		this.itemView = itemView;
      		hot_container = (LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.brand_container);

       }

       /**
        * onBindViewHolder passes HotCommend.myType as the first argument and its poiType as the
        * second. No load flag is used: a rebuild happens only when the first argument differs from
        * the stored value, which starts at 0.
        */
       public void fillView(int poiType,int myType) {
       	if (poiType != this.nPoiType)
       	{
       		this.nPoiType = poiType;
       		hotRecommendView = new HotRecommendView(mContext,poiType,myType);
       		// The callback is read only here, so changing it later does not reach a view already
       		// built.
       		hotRecommendView.setOnListItemClickListener(onListItemClickCallback);
     		hot_container.removeAllViews();
     		hot_container.addView(hotRecommendView);
       	}

       }
	}
	/**
	 * Works like the hot row, but the built view is held only by its container, with no adapter
	 * reference.
	 */
	private class FoodHolderView extends RecyclerView.ViewHolder implements Serializable {
		public View itemView;
		private int nPoiType;
		private LinearLayout hot_container;


		public FoodHolderView(View itemView) {
			super(itemView);
			this.itemView = itemView;
			hot_container = (LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.brand_container);

		}

		public void fillView(int poiType) {
			if (poiType != this.nPoiType)
			{
				this.nPoiType = poiType;
				FoodRecommendView foodRecommendView = new FoodRecommendView(mContext,poiType);
				hot_container.removeAllViews();
				hot_container.addView(foodRecommendView);
			}

		}
	}
	
	/**
	 * Ad row, which reuses one AdView held by the adapter where possible.
	 */
	class PoiAdHolderView extends RecyclerView.ViewHolder implements Serializable {
		public View itemView;
		private LinearLayout brand_container;


		public PoiAdHolderView(View itemView) {
			super(itemView);
      		this.itemView = itemView;
      		brand_container = (LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.brand_container);

       }

       public void fillView(PoiAd poiAd) {
        	// The adapter keeps one AdView reference. A bind creates it when this holder's container
        	// does not hold it, and otherwise only changes its URL, link and type.
        	if (!isADLoaded || adView.getParent() != brand_container)
        	{
        		isADLoaded = true;
        		adView = new AdView(mContext, poiAd.imgUrl, poiAd.imgLink,1);
        		adView.setPoiType(poiAd.poiType);
          		brand_container.removeAllViews();
        	    brand_container.addView(adView);
        	}
        	else
        	{
        		adView.setUrl(poiAd.imgUrl, poiAd.imgLink);
        		adView.setPoiType(poiAd.poiType);
        	}
       }
	}
	class NearAllHolderView extends RecyclerView.ViewHolder implements Serializable {
		public View itemView;
		private LinearLayout all_container;


		public NearAllHolderView(View itemView) {
			super(itemView);
      		this.itemView = itemView;
      		all_container = (LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.brand_container);

       }

       public void fillView(NearAll near) {
    	   // Built when this holder's container does not hold it yet. The NearAll fields are not read here.
    	   if(!isAllLoaded || nearAllView.getParent() != all_container)
    	   {
    		   isAllLoaded = true;
       		nearAllView = new NearAllView(mContext,1);
       		all_container.removeAllViews();
     		all_container.addView(nearAllView);
    	   }
       }
	}
	/**
	 * Implements Serializable so the offline worker can put it in the Bundle sent to mHandler,
	 * which casts it back to this holder.
	 */
	class ResultHolderView extends RecyclerView.ViewHolder implements Serializable {
		public View itemView;
		public ImageView itemImg;
		public TextView nameTv;
		public TextView disTv;
		private TextView itemAddress;
		private View view_bottom;
		private LinearLayout linearlayout_route;
		public ResultHolderView(View itemView){
        	super(itemView);
        	this.itemView=itemView;
            itemImg=(ImageView) itemView.findViewById(com.synoria.worldlist.R.id.item_icon);
            nameTv  = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.item_name);
            disTv =  (TextView) itemView.findViewById(com.synoria.worldlist.R.id.item_dis);
            itemAddress  = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.item_address);
            view_bottom=itemView.findViewById(com.synoria.worldlist.R.id.view_bottom);
            linearlayout_route=(LinearLayout)itemView.findViewById(com.synoria.worldlist.R.id.linearlayout_route);

        }
        /**
         * Online items load images over the network. Offline items decode theirs from a zip path
         * on the thread pool. Both branches then wire the route button and set divider and route
         * visibility from the neighbouring row and app state.
         */
        public void fillView(final SearchResultItem item,final int position){
            // Visibility is reset first because a recycled holder may have hidden the address for
            // an earlier row.
            itemAddress.setVisibility(View.VISIBLE);
            if (item.isOnline)
            {
                nameTv.setText(item.getM_strSimpleName());
                disTv.setText(item.m_strDistance);
                if(TextUtils.isEmpty(item.getM_strAddress())){
                    itemAddress.setVisibility(View.GONE);

                } else {
                    itemAddress.setText(item.getM_strAddress());
                }

                // Without a photo path, or with a picture id of 0, there is no online picture, so
                // PoiLogic sets a type-based image from the item's type fields.
                if(item.getOnlinePhotoPath() == null || item.getOnlinePhotoPath().equals("") || item.getM_lSmallPicId() == 0)
                {
                    InfoBarItem infoBarItem=new InfoBarItem();
                    infoBarItem.m_poiRecommendedType=item.m_poiRecommendedType;
                    // The online sponsor type is converted through POITYPE first. The offline
                    // branch copies it unchanged.
                    infoBarItem.m_poiSponsorType=POITYPE.ConverOnlineResultSponsorType(item.m_poiSponsorType);
                    infoBarItem.m_OrigPoitype=item.m_OrigPoitype;
                    infoBarItem.nAdminId=item.getnAdminId();
                    infoBarItem.provinceId=item.getProvinceId();

                    PoiLogic.getInstance().setPoiListImgPicture2(mContext,bitmapUtils,itemImg,infoBarItem);
                } else {
                    // The URL is built from the photo path and the small picture id, turned into a
                    // string.
                    final String url = Tools.getOnlinePicUrl(item.getOnlinePhotoPath(), item.getM_lSmallPicId()+"", true);
                    // On success the same URL is displayed again. On failure, a fallback URL
                    // chosen by the original POI type is displayed instead.
                    bitmapUtils.display(itemImg, url,new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            bitmapUtils.display(itemImg, url);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            String url2  = PoiLogic.getInstance().getOnlinePoiPhotoURL(item.getM_OrigPoitype());
                            Debuglog.i("加载图片", "失败" +position + url2);
                            bitmapUtils.display(itemImg, url2);
                        }
                    });
                }
            } else
            {
                nameTv.setText(item.getM_strSimpleName());
                disTv.setText(item.m_strDistance);
                itemAddress.setText(item.getM_strAddress());
                // An offline picture id of 0 means there is no zip image, so a type-based image is
                // set instead.
                if(item.m_lSmallPicId == 0)//取不到图片
                {
                    InfoBarItem infoBarItem=new InfoBarItem();
                    infoBarItem.m_poiRecommendedType=item.m_poiRecommendedType;
                    infoBarItem.m_poiSponsorType=item.m_poiSponsorType;
                    infoBarItem.m_OrigPoitype=item.m_OrigPoitype;
                    infoBarItem.nAdminId=item.getnAdminId();
                    infoBarItem.provinceId=item.getProvinceId();
                    PoiLogic.getInstance().setPoiListImgPicture2(mContext,bitmapUtils,itemImg,infoBarItem);
                }
                else//取图标
                {
                    // Decoding runs off the main thread. The result is posted to mHandler with the
                    // position, this holder and the type fields needed for a fallback icon.
                    // Display density is truncated to an int, so 2.75 becomes 2.
                    ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Bitmap bitmap = Tools.getZipPicByZipPath(item.m_lSmallPicId,item.m_sZipFullPath,(int)mContext.getResources().getDisplayMetrics().density);
                            Message msg = new Message();
                            msg.obj = bitmap;
                            Bundle bundle = new Bundle();
                            msg.what = GET_IMGE;
                            bundle.putInt("position", position);
                            bundle.putSerializable("holderview", ResultHolderView.this);
                            bundle.putInt("m_poitype", item.m_poiSponsorType);
                            bundle.putInt("m_OrigPoitype", item.m_OrigPoitype);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            }
            // The route target is converted once per bind and captured by the route listener.
            final InfoBarItem barItem= PoiLogic.getInstance().searchResult2Inforbar(item,0L, "");
            linearlayout_route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapLogic.getInstance().jumpToMapPathCalculation(mContext, barItem);
                }
            });
            // The divider shows by default and is hidden when the next row is a Group or a PoiAd.
            // The bound check keeps the last row from reading past the list: with 10 rows,
            // position 9 skips both tests and keeps its divider.
            view_bottom.setVisibility(View.VISIBLE);
            if(position+1 <mList.size() && mList.get(position+1) instanceof Group)
            {
                view_bottom.setVisibility(View.GONE);
            }

            // The route button shows only while the application's current state equals
            // STATE_DEFAULT.
            linearlayout_route.setVisibility(View.VISIBLE);
            if(SynoriaApplication.currState != Constant.STATE_DEFAULT)
            {
                linearlayout_route.setVisibility(View.GONE);
            }
            if(position+1 <mList.size() && mList.get(position+1) instanceof PoiAd)
            {
                view_bottom.setVisibility(View.GONE);
            }
        }
	}


	/**
	 * Marker element that yields a separator row and hides the divider of the result row above it.
	 */
	public static class Group {
		public Group() {

		}
	}

	/**
	 * Element for a recommend row. onBindViewHolder reads its fields directly.
	 */
	public static class NearCommend {
		int myType;
		boolean showBrand;

		public NearCommend(int myType,boolean showBrand) {
			this.myType = myType;
			this.showBrand = showBrand;
		}
	}

	/**
	 * Element for a hot row. See HotHolderView.fillView for which field is compared.
	 */
	public static class HotCommend {
		int myType;
		int poiType;

		public HotCommend(int myType,int poiType) {
			this.myType = myType;
			this.poiType = poiType;
		}
	}
	/**
	 * Element for a food row. myType decides whether the row rebuilds.
	 */
	public static class FoodCommend {
		int myType;

		public FoodCommend(int myType) {
			this.myType = myType;
		}
	}

	/**
	 * Element for a brand row. Only myType decides a rebuild.
	 */
	public static class NearBrand {
		int myType;
		boolean show;

		public NearBrand(int myType,boolean show) {
			this.myType = myType;
			this.show = show;
		}
	}
	/**
	 * Ad data. On every bind, the URL and link go to AdView and poiType goes to setPoiType.
	 */
	public static class PoiAd {
		String imgUrl;
		String imgLink;
		int poiType;

		public PoiAd(String imgUrl,String imgLink,int poiType) {
			this.imgUrl = imgUrl;
			this.imgLink = imgLink;
			this.poiType = poiType;
		}
	}
	/**
	 * Element whose class alone selects the all-category row.
	 */
	public static class NearAll {
		int myType;
		String name;


		public NearAll(int myType,String name) {
			this.myType = myType;
			this.name = name;
		}
	}
    /**
     * Must be called before hot rows are built for the callback to reach their views.
     */
    public void setOnListItemClickListener(BaseStickyMapNearbyFragment.OnListItemClickCallback onListItemClickCallback){
        this.onListItemClickCallback=onListItemClickCallback;
    }
}
