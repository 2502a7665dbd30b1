/*
 * Binds a list of recommended POI beans to reusable rows showing title, like and read counts,
 * price, summary, discount, distance, review count, rating and a thumbnail. Thumbnails come from
 * one of three sources: an online URL loaded by BitmapUtils into a second image view, a bitmap
 * read from a zip on a worker pool and posted back through a Handler, or a type-based placeholder.
 * Both image views are tagged with the row position so that late results can be matched to their
 * row. A tap opens POI details and a long press offers sharing. The scroll-to-last callback fires
 * only after both setListView and setCallback have been called.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.login.R;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter for the list of recommended POIs nearby.
 *
 */
public class PlaceNearbyAdapter extends BaseAdapter{
	private List<RecommendPOIBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Captured once in the constructor from CTopWnd.GetPosition(). Every row's distance is
	 * measured to this point, and it is not refreshed later.
	 */
	private float centerx;
	private float centery;
	private com.lidroid.xutils.BitmapUtils bitmapUtils;
	private ScrollToLastCallback callback;
	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}

	private ListView mListView;
	public void setCallback(ScrollToLastCallback callback)
	{
		this.callback=callback;
	}
	/**
	 * Stores the list reference as given. getCount treats a null list as empty, but getItem and
	 * getView still index into it.
	 */
	public PlaceNearbyAdapter(Context context,List<RecommendPOIBean> mList){
		mContext=context;
		this.mList=mList;
		mInflater=LayoutInflater.from(context);
		MPoint pt = CTopWnd.GetPosition();
		centerx = pt.x;
		centery = pt.y;
		// The loading image and the failed image use the same drawable. RGB_565 stores 2 bytes per
		// pixel instead of ARGB_8888's 4, which halves thumbnail memory.
		bitmapUtils = Utils.configBitmapUtil(context,bitmapUtils,true, Tools.getPhotoPath(context));
		bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
	}
	public void setData(List<RecommendPOIBean> mList){
		this.mList=mList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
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
	 * Message code for zip-decoded thumbnails sent from the worker pool to mHandler.
	 */
	private final int GET_IMGE=1;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
	 * handleMessage runs there and can touch views.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
        	switch (msg.what) {
			case GET_IMGE:
				Bitmap data=(Bitmap)msg.obj;
				Bundle b=msg.getData();
				HolderView holderView=(HolderView)b.getSerializable("holderview");
				// only apply if the holder still shows the same position
				if (holderView.photoImg.getTag()!=null && holderView.photoImg.getTag().equals(b.getInt("position"))) {
					// A null bitmap falls back to the icon for the sponsor type stored under
					// "poiType". If no icon resource exists for that type (id 0), the generic POI
					// image is used.
					if (data==null) {
						int poiType=b.getInt("poiType");
						int id=Tools.getPoiTypeImgId(mContext.getResources(), poiType, mContext.getPackageName(), 1);
						if (id!=0) {
							holderView.photoImg.setImageDrawable(mContext.getResources().getDrawable(id));
						}else {
							holderView.photoImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.z_poi_image));
						}
					}else {
						holderView.photoImg.setImageBitmap(data);
					}
				}
				break;
			}
        }
    };
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		HolderView holderView=null;
		// View-holder pattern: the row is inflated and its views looked up only once, and the
		// holder is cached in the row's tag for reuse.
		if(convertView==null)
		{
			holderView=new HolderView();
			view=mInflater.inflate(com.synoria.worldlist.R.layout.item_list_general, null);
			holderView.photoImg = (ImageView)view.findViewById(com.synoria.worldlist.R.id.img);
			holderView.titleView = (TextView)view.findViewById(R.id.textview_title);
			holderView.priceView=(TextView)view.findViewById(R.id.price);
			holderView.descInfoView = (TextView)view.findViewById(R.id.textview_content);
			holderView.distanceView=(TextView)view.findViewById(R.id.textview_distance);
			holderView.couponText = (TextView)view.findViewById(R.id.percentage);
			holderView.placeLayout = view.findViewById(com.synoria.worldlist.R.id.layout_fooptprint_info);
			view.setVisibility(View.VISIBLE);
			holderView.scoreRating = (RatingBar)view.findViewById(R.id.footprint_rating);
			holderView.avisTextView = (TextView)view.findViewById(R.id.textview_avis);
			holderView.likeNumber=(TextView)view.findViewById(R.id.textview_like);
			holderView.readNumber=(TextView)view.findViewById(R.id.textview_read);
			holderView.likeView=view.findViewById(R.id.layout_like);
			holderView.readView=view.findViewById(R.id.layout_read);
			View visitTime=view.findViewById(R.id.textview_time);
			visitTime.setVisibility(View.GONE);
			holderView.netImageView=(ImageView)view.findViewById(R.id.img_net);
			view.setTag(holderView);
		}else {
			view=convertView;
			holderView=(HolderView) convertView.getTag();
		}
		// Prevents indexing into an empty list. A null list still throws here.
		if (mList.size()>0) {
			holderView.fillView(mList.get(position), position);
		}
		if(mListView!=null&&callback!=null)
        {
	        int end=mListView.getLastVisiblePosition();
	        // Fires when the last visible row is within 20 of the end. For example, with 50 items,
	        // end 35 passes because 30 <= 35, while end 29 does not. The callback is called on
	        // every bind while this holds, each time with the position being bound.
	        if(getCount()-20<=end&&end<=getCount())
	        {
                callback.onScrollToLast(position);
	        }
        }
		
		// The listener is replaced on every bind so that the captured position matches the row's
		// current item.
		holderView.placeLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final GeneralDialog dialog = new GeneralDialog(mContext);
				dialog.setCancelStr(R.string.sCancel);
				int[] menu = new int[]{
						R.string.sShare,
				};
				dialog.setItems(menu, new GeneralDialog.OnDilagItemClickLister() {

					@Override
					public void onClick(int which) {
						switch (which) {
						// Index -1 only closes the dialog. Index 0, the single Share entry,
						// converts the POI to an InfoBarItem and shares it.
						case -1:
							dialog.dismiss();
							break;
						case 0:
							RecommendPOIBean poi = mList.get(position);
							InfoBarItem item = PoiLogic.getInstance().recommendPOI2InfoBar(poi, null, "", false);
							Tools.sharePoi(mContext, item);
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
				dialog.show();
				return true;
			}
		});
		return view;
	}
	/**
	 * Serializable so the holder can travel inside the Bundle that the zip loader posts to
	 * mHandler.
	 */
	class HolderView implements Serializable{
		public ImageView photoImg;
		public TextView titleView;
		public TextView priceView;
		public TextView descInfoView;
		public TextView distanceView;
		TextView likeNumber;
		TextView readNumber;
		private TextView avisTextView;
		private RatingBar scoreRating;
		private TextView couponText;
		private View placeLayout;
		public ImageView netImageView;
		private View likeView;
		private View readView;
		
		
		
		
		/**
		 * Tags both image views with the position first, so results from earlier loads aimed at
		 * this recycled row fail the position check. The net image starts hidden and is shown only
		 * when a bitmap arrives.
		 */
		public void fillView(final RecommendPOIBean poiInfoBarItem,final int position){
			photoImg.setVisibility(View.VISIBLE);
			netImageView.setVisibility(View.GONE);
			netImageView.setTag(Integer.valueOf(position));
			photoImg.setTag(Integer.valueOf(position));
			titleView.setText(poiInfoBarItem.m_strTitle);
			if (poiInfoBarItem.m_nLikeNumber>0) {
				likeView.setVisibility(View.VISIBLE);
				likeNumber.setText("" + poiInfoBarItem.m_nLikeNumber);
			}else {
				likeView.setVisibility(View.GONE);
			}
			if (poiInfoBarItem.m_nReadNumber>0) {
				readView.setVisibility(View.VISIBLE);
				readNumber.setText("" + poiInfoBarItem.m_nReadNumber);
			}else {
				readView.setVisibility(View.GONE);

			}
			Tools.setPrice(mContext, priceView, poiInfoBarItem.m_nPrice, poiInfoBarItem.m_nUnit, true, false, true);
			descInfoView.setText(poiInfoBarItem.getM_strSummary().replace("\r\n", " "));
			// A coupon of 100 means no discount. Any other value shows the percentage off: 80
			// gives "-20%".
			if (poiInfoBarItem.m_nCoupon==100) {
				couponText.setVisibility(View.GONE);
			}else {
				couponText.setVisibility(View.VISIBLE);
				couponText.setText("-"+ (100-poiInfoBarItem.m_nCoupon) + "%");
			}
			String distance=SearchLogic.getInstance().getDis(poiInfoBarItem.m_fPtX, poiInfoBarItem.m_fPtY, centerx, centery);
			distanceView.setText(distance);
			if (poiInfoBarItem.m_nReviewNumber > 0) {
				avisTextView.setVisibility(View.VISIBLE);
				avisTextView.setText(poiInfoBarItem.m_nReviewNumber + mContext.getString(R.string.sAvis));
			}else {
				avisTextView.setVisibility(View.GONE);
			}
			// A rank of 0 is displayed as a full five stars.
			if (poiInfoBarItem.m_fRank != 0){
				scoreRating.setRating(poiInfoBarItem.m_fRank);
			}else {
				scoreRating.setRating(5.0f);
			}
			setPicture(position, poiInfoBarItem);
			// The photo and the row body both open details with the whole list converted and this
			// position as the index. The net image forwards its clicks to the photo.
			photoImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchLogic.getInstance()
							.clickItemShowMidPoiInfo(
									(Activity) mContext,
									PoiLogic.getInstance()
											.recommendPOI2InfoBarList(
													mList, null, "", false),
									PoiLogic.getInstance().recommendPOI2InfoBar(
											poiInfoBarItem, null, "", false),
									1, position);
				}
			});
			netImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoImg.performClick();
				}
			});
			placeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchLogic.getInstance()
							.clickItemShowMidPoiInfo(
									(Activity) mContext,
									PoiLogic.getInstance()
											.recommendPOI2InfoBarList(
													mList, null, "", false),
									PoiLogic.getInstance().recommendPOI2InfoBar(
											poiInfoBarItem, null, "", false),
									1, position);
				}
			});
		}
		
		private void setPicture(final int position,final RecommendPOIBean poiInfoBarItem){
			
			photoImg.setTag(Integer.valueOf(position));
			photoImg.setImageResource(R.drawable.poiphoto_loading_s);
			if (poiInfoBarItem.m_lPicId!=0) {
				// Replaces the last character of the relative path with "s/", so "img/" becomes
				// "imgs/". An empty path would make substring throw.
				String path=poiInfoBarItem.m_sOnlineRelativePath.substring(0, poiInfoBarItem.m_sOnlineRelativePath.length()-1)+"s/";
				bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(path, poiInfoBarItem.m_lPicId+"", false), new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						// Only a non-null bitmap swaps the placeholder for the net image.
						// Otherwise the loading drawable stays.
						if (bitmap!=null) {
							photoImg.setVisibility(View.GONE);
							netImageView.setVisibility(View.VISIBLE);
							netImageView.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						// Offline POIs keep their placeholder on failure. Online ones fall back to
						// a generic photo URL for their POI type.
						if (!poiInfoBarItem.isOnlineInfo)
							return;
						photoImg.setVisibility(View.GONE);
						netImageView.setVisibility(View.VISIBLE);
						String adUrl=PoiLogic.getInstance().getOnlinePoiPhotoURL(poiInfoBarItem.m_poiType);
						bitmapUtils.display(netImageView, adUrl);
					}
				});
                // Offline POIs also try their zip archive on the pool while the network load runs.
                // The result is posted only if decoding produced a bitmap. The density is cast to
                // int, so 1.5 becomes 1.
                if (!poiInfoBarItem.isOnlineInfo)
                {
                	ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                		@Override
                		public void run() {
                			Bitmap data = Tools.getZipPicByZipPath(poiInfoBarItem.m_lPicId,
                					poiInfoBarItem.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                			Message msg = new Message();
                			msg.obj = data;
                			Bundle bundle = new Bundle();
                			msg.what  = GET_IMGE;
                			bundle.putInt("position", position);
                			bundle.putSerializable("holderview", HolderView.this);
                			bundle.putInt("poiType", poiInfoBarItem.m_poiSponsorType);
                			msg.setData(bundle);
                			if (data!=null) {
                				mHandler.sendMessage(msg);
                			}
                		}
                	});
                }
			}else {
				// With no picture id, only the three type fields are copied into a temporary
				// InfoBarItem, enough for PoiLogic to choose a placeholder.
				InfoBarItem tmp = new InfoBarItem();
				tmp.m_poiSponsorType = poiInfoBarItem.m_poiSponsorType;
				tmp.m_poiRecommendedType = poiInfoBarItem.m_poiRecommendedType;
				tmp.m_OrigPoitype = poiInfoBarItem.m_OrigPoitype;
				PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, photoImg, tmp);
			}
		}
	}
}
