package com.synoria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;

public class DetailInfoItemView extends LinearLayout  implements View.OnClickListener{

	private Context mContext;
	private InfoBarItem infoItem;

	private View detail_iconbutton_container;
	private View detail_iconbutton_social_container;
	private ImageView detailIconBtn,detailIconBtnSocial;
	private ImageView taxiImage;


	Handler mHanler;

	boolean isHavaOnLinePicture=false;

	private Runnable loadBootomDataRunnable = new Runnable() {
		
		@Override
		public void run() {
			fillPartnerNearby();
		}
	};

	public void setDetailIconIsShow(boolean isShow){
		if (isShow) {
			// Traffic-sign and photo-text POIs hide both containers even when isShow is true.
			// infoItem must be set before any call with isShow true.
			if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)||
					Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)){
				if(detail_iconbutton_container.getVisibility() == VISIBLE){
					detail_iconbutton_container.setVisibility(GONE);
				}
				if(detail_iconbutton_social_container.getVisibility() == VISIBLE){
					detail_iconbutton_social_container.setVisibility(GONE);
				}
				
				
			}else{
				if(detail_iconbutton_container.getVisibility() == GONE){
					detail_iconbutton_container.setVisibility(VISIBLE);
				}
				// The social container is only ever revealed from GONE; an INVISIBLE one is left
				// as it is.
				if(detail_iconbutton_social_container.getVisibility() == GONE){
					if(Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||infoItem.m_OrigPoitype==902){
						detail_iconbutton_social_container.setVisibility(VISIBLE);
					}
					
				}
			}
		}else {
			if(detail_iconbutton_container.getVisibility() == VISIBLE){
				detail_iconbutton_container.setVisibility(GONE);
			}
			if(detail_iconbutton_social_container.getVisibility() == VISIBLE){
				detail_iconbutton_social_container.setVisibility(GONE);
			}
		}
	}
	
	// Picks the icon for the given transport type from the typed array, then recycles the array.
	public void showDetailIconImage( int transToolTyp, TypedArray ta){
		// Types without a case leave all icons as they were. Each case applies the same drawable
		// index to every icon view.
		switch (transToolTyp) {
		case 0:
		
			detailIconBtn.setImageDrawable(ta.getDrawable(4));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(4));
			// taxiImage may be null, so it is checked, while the two detail icon views are assumed
			// present.
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(4));
			}
			break;
		case 1:
		
			detailIconBtn.setImageDrawable(ta.getDrawable(9));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(9));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(9));
			}
			break;
		case 2:
		
			detailIconBtn.setImageDrawable(ta.getDrawable(2));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(2));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(2));
			}
			break;
		case 4:

			detailIconBtn.setImageDrawable(ta.getDrawable(11));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(11));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(11));
			}
			break;
		case 6:

			detailIconBtn.setImageDrawable(ta.getDrawable(14));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(14));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(14));
			}
			break;
		case 9:
			detailIconBtn.setImageDrawable(ta.getDrawable(15));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(15));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(15));
			}
			break;
		default:
			break;
		}
		// Recycling here means the caller must not use the TypedArray after this call. It is
		// recycled for every type, including unlisted ones.
		ta.recycle();
	}

	private void setPoiIcon(ImageView imgView, boolean isDayNight, boolean isLoadColor){
		// When an online picture exists, the local icon is not set, so the online image is not
		// overwritten.
		if(!isHavaOnLinePicture){
			PoiLogic.getInstance().setDetailPagePoiIcon2(mContext ,null, imgView, infoItem, isDayNight, false);
		}
	}

	/**
	 * Registers the same listener instance that removeFlushDataListener removes, so calls should
	 * be paired.
	 */
	public void addFlushDataListener(){
		POIOnlineDataLogic.getInstance().addRecListener(lineDataListener);
	}
	public void removeFlushDataListener(){
		POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
	}
	public void lazyData(long delayTime){
		mHanler.postDelayed(lazyLoadRunn, 400);
	}
	/**
	 * Cancels all three pending runnables on mHanler so none run after this call.
	 */
	public void removeLazyRunn(){
		if (lazyLoadRunn!=null) {
			mHanler.removeCallbacks(lazyLoadRunn);
		}
		if (loadBootomDataRunnable!=null) {
			mHanler.removeCallbacks(loadBootomDataRunnable);
		}
		if (loadOnlineNearbyRun!=null) {
			mHanler.removeCallbacks(loadOnlineNearbyRun);
		}
		
	}
}
