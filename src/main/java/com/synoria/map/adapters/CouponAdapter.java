/*
 * Backs a ListView of recommended points of interest, showing each one's title, summary, distance
 * from a center point, rating, review, read and like counts, a 1-based rank and a discount badge.
 * getView inflates or reuses a row and fills it through ViewHolder.fillView. When both a list view
 * and a callback are set, getView also calls onScrollToLast for rows bound near the end. The
 * center starts at CTopWnd.GetPosition, can be moved with setCenter, and is the reference for
 * every distance shown or passed on. Tapping the image or the info area converts the whole list to
 * InfoBarItem entries and hands them to SearchLogic with the tapped position; a long press offers
 * a share dialog.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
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
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class CouponAdapter extends BaseAdapter{

	/**
	 * Held by reference rather than copied, so addDatas changes the caller's list in place.
	 */
	private List<RecommendPOIBean> mList;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Reference point for all distance strings. setCenter does not notify the adapter, so rows on
	 * screen keep their old distance until they are bound again.
	 */
	private float centerx,centery;
	private BitmapUtils bitmapUtils;
	private String typeName;
	private ListView mListView;
	private ScrollToLastCallback callback;
	/**
	 * Passed unchanged as the last argument to both SearchLogic click handlers.
	 */
	private int type;
	/**
	 * Scroll-to-end reporting needs both this and setCallback; if either is null, getView skips
	 * the check.
	 */
	public void setListView(ListView listView){
		mListView=listView;
	}
	public void setCallback(ScrollToLastCallback callback){
		this.callback=callback;
	}
	/**
	 * typeNamen is stored as typeName and passed to every PoiLogic conversion.
	 */
	public CouponAdapter(Context context, List<RecommendPOIBean> mList,int type,String typeNamen) {
		super();
		this.mList = mList;
		this.context = context;
		this.typeName = typeNamen;
		this.type=type;
		mInflater = LayoutInflater.from(context);
		MPoint point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		// The field is still null here, and the value returned by configBitmapUtil becomes the
		// instance used for local images.
		bitmapUtils=Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
	}
	/**
	 * Replaces the list reference, so later addDatas calls change this new list.
	 */
	public void setData(List<RecommendPOIBean> mList){
		this.mList = mList;
		notifyDataSetChanged();
	}
	public void setCenter(float x,float y){
		centerx=x;
		centery=y;
	}
	/**
	 * With isAdd true, non-empty data is appended. With isAdd false, the list is cleared first, so
	 * null or empty data empties it. For example, with 10 items, adding 5 with isAdd true gives
	 * 15, and with false gives 5. Both paths redraw.
	 */
	public void addDatas(List<RecommendPOIBean> datas,boolean isAdd){
		if(isAdd){
			if(datas!=null&&datas.size()>0){
				mList.addAll(datas);
			}
		}else{
			mList.clear();
			if(datas!=null&&datas.size()>0){
				mList.addAll(datas);
			}
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Only getCount treats a null list as empty; getItem and getView index it directly.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holderView;
		if (convertView == null){
			holderView = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_general, null);
			holderView.imgView = (ImageView) convertView.findViewById(R.id.img);
			holderView.onLineImg = (SimpleDraweeView) convertView.findViewById(R.id.online_hotel_img);
			holderView.ll_shopp_info=  convertView.findViewById(R.id.layout_fooptprint_info);
			holderView.nameView = (TextView) convertView.findViewById(R.id.textview_title);
			// These visibilities are set only when a row is inflated. Reused rows keep them, and
			// fillView later resets the percentage badge for each row.
			convertView.findViewById(R.id.textview_time).setVisibility(View.GONE);
			holderView.percentageView = (TextView) convertView.findViewById(R.id.percentage);
			holderView.percentageView.setVisibility(View.VISIBLE);
			holderView.contentDescView = (TextView) convertView.findViewById(R.id.textview_content);
			holderView.distanceView = (TextView) convertView.findViewById(R.id.textview_distance);
			holderView.couponRating = (RatingBar) convertView.findViewById(R.id.footprint_rating);
			holderView.avisTextView = (TextView) convertView.findViewById(R.id.textview_avis);
			holderView.readNumber = (TextView) convertView.findViewById(R.id.textview_read);
			holderView.likeNumber = (TextView) convertView.findViewById(R.id.textview_like);
			holderView.priceView = (TextView) convertView.findViewById(R.id.price);
			holderView.priceView.setVisibility(View.VISIBLE);
			holderView.numberTextView = (TextView) convertView.findViewById(R.id.textview_owner);
			holderView.numberTextView.setVisibility(View.VISIBLE);
			holderView.netImageView=(ImageView)convertView.findViewById(R.id.img_net);
			
			convertView.setTag(holderView);
		}else{
			holderView=(ViewHolder) convertView.getTag();
		}
		holderView.imgView.setTag(position);
		holderView.fillView(mList.get(position),position);
		// notify the callback when the list is scrolled close to its end
		if(mListView!=null&&callback!=null){
			int last=mListView.getLastVisiblePosition();
			// With 100 items, this fires once the last visible position is 80 or more. With fewer
			// than 20 items the lower bound is negative, so it fires on every bind. It fires once
			// per bound row while the condition holds and passes that row's position, not the last
			// visible one.
			if(getCount()-20<=last&&last<=getCount()){
				callback.onScrollToLast(position);
			}
		}
		
		// Replaced on every bind so the listener captures this row's current position.
		holderView.ll_shopp_info.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final GeneralDialog dialog = new GeneralDialog(context);
                dialog.setCancelStr(R.string.sCancel);
				dialog.setItems(new int[]{R.string.sShare},new GeneralDialog.OnDilagItemClickLister() {
					
					@Override
					public void onClick(int which) {
						switch(which){
						// -1 only dismisses the dialog; 0 is the single Share item.
						case -1:
							dialog.dismiss();
							break;
						case 0:
							// Reads mList at tap time, so the position must still be valid if the
							// list changed after binding.
							RecommendPOIBean bean = mList.get(position);
							InfoBarItem infoBarItem = new InfoBarItem();
							infoBarItem.m_OrigPoitype = bean.m_OrigPoitype;
							infoBarItem.m_poiRecommendedType = bean.m_poiRecommendedType;
							infoBarItem.m_poiSponsorType = bean.m_poiSponsorType;
							infoBarItem.m_nStaticLat = bean.m_nStaticLat;
							infoBarItem.m_nStaticLng = bean.m_nStaticLng;
							infoBarItem.m_sStaticName = bean.m_sStaticName;
							infoBarItem.m_strSimpleName = bean.m_strTitle;
							infoBarItem.m_fx = bean.m_fPtX;
							infoBarItem.m_fy = bean.m_fPtY;
							infoBarItem.poiAddress = bean.m_strAddress;
							Tools.sharePoi(context, infoBarItem);			
							dialog.dismiss();
							break;
						}
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the click listener on
				// ll_shopp_info does not also run on release.
				return true;
			}
		});
		
		return convertView;
	}

	
	
		
	/**
	 * An inner class, so fillView and its listeners read the adapter's context, center, mList,
	 * typeName and bitmapUtils directly.
	 */
	public class ViewHolder implements Serializable{
		
		ImageView imgView;
	    TextView nameView;
	    TextView contentDescView;
	    TextView distanceView;
	    TextView percentageView;
	    RatingBar couponRating;
	    TextView avisTextView;
	    TextView readNumber;
	    TextView likeNumber;
	    TextView priceView;
	    TextView numberTextView;
	    ImageView netImageView;
	    SimpleDraweeView onLineImg;
        View ll_shopp_info;

	    public void fillView(final RecommendPOIBean  bean,final int position){
	    	// Ranks are 1-based, so position 0 shows "#1".
	    	numberTextView.setText("#"+(position+1));
	        nameView.setText(bean.m_strTitle);
	        // Only CRLF pairs become spaces; a lone newline stays.
	        contentDescView.setText(bean.getM_strSummary().replace("\r\n"," "));
			@SuppressWarnings("static-access")
			final String distanceStr=SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
	        distanceView.setText(distanceStr);
			couponRating.setRating(bean.m_fRank);
			avisTextView.setText(bean.m_nReviewNumber+context.getString(R.string.sAvis));
			readNumber.setText(""+bean.m_nReadNumber);
			likeNumber.setText(""+bean.m_nLikeNumber);
	        // 100 hides the badge; any other value shows 100 minus it, so 75 shows "-25%".
	        if (bean.m_nCoupon == 100) {
		    	percentageView.setVisibility(View.GONE);	
			}else{
				percentageView.setVisibility(View.VISIBLE);	
		    	percentageView.setText("-"+(100-bean.m_nCoupon)+"%");					    	
		    }
	        // Hidden on every bind so a reused row does not keep it; only the local-image branch
	        // passes it on to PoiUtils.
	        netImageView.setVisibility(View.GONE);
	        // Exactly one of the two image views is visible. Online items load through Fresco from
	        // a URL built from the relative path and the picture id.
	        if(bean.isOnlineInfo){
	        	imgView.setVisibility(View.GONE);
	        	onLineImg.setVisibility(View.VISIBLE);
	            String url = Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath, bean.m_lPicId + "", true);
	            ImageLoader.loadImage(onLineImg, url);
	        }else{
	        	imgView.setVisibility(View.VISIBLE);
	        	onLineImg.setVisibility(View.GONE);
		        PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);
	        }
	        
	        // Clears SynoriaApplication.jumpInfoBean, builds an item for this bean with "title,
	        // address" as result text, and saves it to history. It then sends the whole converted
	        // list to SearchLogic. The context must be an Activity, or the cast throws.
	        imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SynoriaApplication.jumpInfoBean = null;
                    InfoBarItem infoBarItem1 = PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, false);

                    infoBarItem1.m_strResultText = bean.m_strTitle+", "+bean.m_strAddress;
					infoBarItem1.poiDistance=distanceStr;
					SearchLogic.getInstance().saveHistoryItem(infoBarItem1);
					// The whole list is converted, and every entry gets its own distance string.
					List<InfoBarItem> dataList = PoiLogic.getInstance().recommendPOI2InfoBarList(mList,null,typeName,false);
					for (int i = 0; i < dataList.size(); i++) {
						// Indexes mList with the same i, so this relies on the converted list
						// matching mList in length and order.
						dataList.get(i).poiDistance=SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
					}
					SearchLogic.getInstance().clickHightItemIntentLogic((Activity)context, dataList, infoBarItem1, 
							2, position, 0,type);
				}
			});	
	        // Forwards to the image's click handler, so both taps follow the same path.
	        netImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgView.performClick();
				}
			});
	        
	        // Same steps as the image tap, but it ends in clickItemHightShowFullPoiInfo instead.
	        ll_shopp_info.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SynoriaApplication.jumpInfoBean = null;
                    final InfoBarItem infoBarItem1 = PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, false);
                    infoBarItem1.m_strResultText = bean.m_strTitle+", "+bean.m_strAddress;
                    infoBarItem1.poiDistance=distanceStr;
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem1);
                    List<InfoBarItem> dataList = PoiLogic.getInstance().recommendPOI2InfoBarList(mList,null,typeName,false);
                    for (int i = 0; i < dataList.size(); i++)
                    {
                        dataList.get(i).poiDistance=SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
                    }
                    SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity)context, dataList, infoBarItem1, 2, position, 0, type);
                }
            });
	    }
	    
	}

}
