package com.synoria.views;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import java.util.LinkedList;
import java.util.List;

public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
	private LinearLayout picShowHotelStarContainer;
	private PoiBaseInfoView poiBaseInfoView;
	private POIDetailInfoBean poiDetailInfoBean;
	private RelativeLayout rlLoudSpeak;
	private View topView;
	private CircleImageView userAvatarImg;
	private TextView userNameTv;
	private TextView userTimeTv;
	private View view;
	private List<RecommendPOIBean> partnerList =new LinkedList<RecommendPOIBean>();
	Handler mHandler;
	private LatLngPoint latLngPoint;
	private Context mContext;
	/**
	 * Runs the recommended-around search first. Whether it succeeds or fails, it then starts the
	 * sponsor search, so both searches always run one after the other.
	 */
	public void fillOnlinePlaceNearby(){
		int lan=Tools.getRequestLanguage();
		OnlineMapLogic.getInstance().asyncSearchByRecommAround("", latLngPoint.dlat, latLngPoint.dlng,
				100000, 0, 5, lan, new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object data, boolean bLocalData) {
						// The sponsor search starts before this result is handled. When its result
						// arrives, it clears partnerList, so the sponsor rows replace these
						// recommended rows.
						fillOnLinePartnerNeaby();
						// Only results flagged as local data are used. Any other result leaves
						// partnerList untouched.
						if(bLocalData&&data!=null&&data instanceof BasePoiSearcBean){
							BasePoiSearcBean basePoiSearcBean=(BasePoiSearcBean)data;
							if(basePoiSearcBean.getObj()!=null&&basePoiSearcBean.getObj() instanceof OnlineObjBean){
								OnlineObjBean onlineObjBean=(OnlineObjBean)basePoiSearcBean.getObj();
								List listPois=onlineObjBean.getPoilist();
								List listGuide=onlineObjBean.getGuidelist();
								List<RecommendPOIBean> recomendlist=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),listPois, listGuide,true);
								PoiLogic.getInstance().setRecommendPOiViewType(recomendlist, 1);
								// partnerList is filled here on the callback and read later by
								// loadOnlineNearbyRun through mHandler, so it is fully rebuilt
								// before the post.
								partnerList.clear();
								partnerList.addAll(recomendlist);
								// title row shown above the list
								RecommendPOIBean title=new RecommendPOIBean();
								title.viewType=3;
								// The title row goes at index 0, so the list holds one more row
								// than the results, for example 5 rows for 4 results. viewType 3
								// here and 4 in the sponsor search mark which search filled the
								// list.
								partnerList.add(0,title);
								mHandler.post(loadOnlineNearbyRun);
							}
						}
					}
					
					@Override
					public void onFailure(Exception error,String msg) {
						fillOnLinePartnerNeaby();
					}
				});
	}
	public void fillOnLinePartnerNeaby(){
		int lan=Tools.getRequestLanguage();
		OnlineMapLogic.getInstance().asyncSearchAroundSponsor("", latLngPoint.dlat, latLngPoint.dlng,
				100000, 0, 5,lan, new OnlineMapLogic.OnlineMapCallback() {
					@Override
					public void onSuccess(Object data,boolean bLocalData) {
						if(bLocalData&&data!=null&&data instanceof BasePoiSearcBean){
							BasePoiSearcBean basePoiSearcBean=(BasePoiSearcBean)data;
							if(basePoiSearcBean.getObj()!=null&&basePoiSearcBean.getObj() instanceof OnlineObjBean){
								OnlineObjBean onlineObjBean=(OnlineObjBean)basePoiSearcBean.getObj();
								List listPois=onlineObjBean.getPoilist();
								List listGuide=onlineObjBean.getGuidelist();
								List<RecommendPOIBean> recomendlist=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),listPois, listGuide,true);
								PoiLogic.getInstance().setRecommendPOiViewType(recomendlist, 2);
								partnerList.clear();
								partnerList.addAll(recomendlist);
								// title row shown above the list
								RecommendPOIBean title=new RecommendPOIBean();
								title.viewType=4;
								partnerList.add(0,title);
								mHandler.post(loadOnlineNearbyRun);
							}
						}
					}
					
					// A failed sponsor search leaves whatever partnerList already holds.
					@Override
					public void onFailure(Exception error,String msg) {
						
					}
				});
	}
	private InfoBarItem infoItem;

	private CustomUrlTextView userDescTv;
	private TextView addressTextView;
	private void fillPhotoInfoView(boolean bWithImg) {

		// With no detail bean, nothing is filled and the avatar keeps no click listener.
		if (null == poiDetailInfoBean) {
			return;
		}

		// The summary speaker row is changed only for recommended types outside helicopter mode.
		// Otherwise its visibility is left as it was.
		if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType) && !isHelicopterMode()){
			if (!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary)) {
				rlLoudSpeak.setVisibility(VISIBLE);
			} else {
				
				rlLoudSpeak.setVisibility(GONE);
			}
		}

		// The read count is shown only when the type is not 902 and the POI is not an online
		// photo-text POI.
		if (902 != infoItem.m_OrigPoitype
				&& (!Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId))) {
			if(topView != null){
				topView.findViewById(com.synoria.worldlist.R.id.show_read_layout).setVisibility(VISIBLE);
				TextView readValue = (TextView)topView.findViewById(com.synoria.worldlist.R.id.read_value);
				readValue.setText(""+poiDetailInfoBean.m_nReadNum);
			}
		}


		if (902 != infoItem.m_OrigPoitype) {
			if (!TextUtils.isEmpty(infoItem.m_sContent)) {
                userDescTv.setText(infoItem.m_sContent);
			}
			// This runs after m_sContent is set, so a non-empty description wins over the content
			// text.
			if (!TextUtils.isEmpty(poiDetailInfoBean.m_strDescription)) {
				userDescTv.setText(poiDetailInfoBean.m_strDescription);
                userDescTv.setTextLongClick(poiDetailInfoBean.m_strDescription);
			}
			if (!TextUtils.isEmpty(poiDetailInfoBean.m_strAddress)) {
				addressTextView.setText(" "+poiDetailInfoBean.m_strAddress);
			}
		} else {
			View addressView = view.findViewById(com.synoria.worldlist.R.id.user_address_view);
			if (addressView != null) {
				addressView.setVisibility(View.GONE);
			}
			View userDescriptionView = view.findViewById(com.synoria.worldlist.R.id.user_desc);
			if (userDescriptionView != null) {
				userDescriptionView.setVisibility(View.GONE);
			}
		}

		userNameTv.setText(poiDetailInfoBean.m_strUser);
		// A time of zero or less shows an empty string instead of a formatted time.
		userTimeTv.setText(poiDetailInfoBean.m_lDateTime>0?Tools.getChatShowTimeStr(mContext, poiDetailInfoBean.m_lDateTime):"");

		if (bWithImg) {
            long userId = poiDetailInfoBean.m_nUserId;
            Tools.fillUserInfo(mContext, userId, userNameTv, userAvatarImg, null);
		} else {
			if (infoItem.m_lBoobuzUserId != 0) {
				// This overwrites m_nUserId in the bean. The avatar click listener reads that
				// field later, so it opens this user.
				poiDetailInfoBean.m_nUserId = infoItem.m_lBoobuzUserId;
                Tools.fillUserInfo(mContext, poiDetailInfoBean.m_nUserId,  userNameTv, userAvatarImg, null);
			} else {
                String zipPicNameNew = Tools.getTourUserPicName(poiDetailInfoBean.m_nUserPhotoPicId);
                // Density is truncated to an int, so 2.75 is passed as 2.
                Tools.getPoiZipPicByPathInTask(userAvatarImg, zipPicNameNew, poiDetailInfoBean.m_sUserPhotoZipFullPath, (int)mContext.getResources().getDisplayMetrics().density, R.drawable.poiphoto_loading_s);
			}
		}
		userAvatarImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long userId = poiDetailInfoBean.m_nUserId;
				// Only an online POI with a positive user id opens the contact page. Every other
				// case shows a toast.
				if (poiDetailInfoBean.m_bOnlinePOI) {
					if (userId>0) {
						ContactLogic.getInstance().jump2contactInfoPage(mContext, userId, null, null,0);
					} else {
						Tools.showToast(R.string.sNoPersoanlPage);
					}
				} else {
					Tools.showToast(R.string.sNoPersoanlPage);
				}
			}
		});
	}
	private void fillGeneraTopInfo() {
		if (poiDetailInfoBean != null) {
			// phone number
			if (TextUtils.isEmpty(poiDetailInfoBean.m_telephone)) {
				poiBaseInfoView.setPhoneNumberLayoutVisibility(View.GONE);
			}else {
				if (poiDetailInfoBean.m_bShowTelOnTop) {
					poiBaseInfoView.setPhoneNumberLayoutVisibility(View.VISIBLE);
				}
			}
			// address
			if (TextUtils.isEmpty(poiDetailInfoBean.m_fx+"")) {
				poiBaseInfoView.setAddressLayoutVisibility(View.GONE);
			} else {
				poiBaseInfoView.setAddressValueTv(poiDetailInfoBean.m_strAddress);
			}

			if (Constant.IsRecom_RESTAURANT(infoItem.m_poiRecommendedType)) {
				if (poiDetailInfoBean.m_nStarCusine != 0) {
					// cuisine names are string resources named "s" + (10000 + cuisine id)
					int resid = 10000 + poiDetailInfoBean.m_nStarCusine;
					try {
						String temp ="" + mContext.getString(mContext.getResources().getIdentifier("s" + resid, "string", mContext.getPackageName()));
						poiBaseInfoView.setCategoryTypeTv(temp);
					} catch (Exception e) {
						if (infoItem.m_poiRecommendedType != 0) {
							setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
						} else {
							setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
						}
					}

				} else {
					if (infoItem.m_poiRecommendedType != 0) {
						setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
					} else {
						setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
					}
				}
			} else if (Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)) {
				if (poiDetailInfoBean.m_nStarCusine != 0) {
					picShowHotelStarContainer.setVisibility(View.VISIBLE);
					showHotelStar(picShowHotelStarContainer,poiDetailInfoBean.m_nStarCusine);
					poiBaseInfoView.setHotelStarRatingbar(poiDetailInfoBean.m_nStarCusine);
					poiBaseInfoView.setCategoryTypeTvVisibility(GONE);
				} else{
						setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
				}

			} else if (Constant.isSponsorType(infoItem.m_poiSponsorType)) {
				setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), poiDetailInfoBean.m_nOrigPoiType);
			} else if (infoItem.m_poiRecommendedType != 0) {
					setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
			} else {
				setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_OrigPoitype);
			}
			// A trip id replaces any category text set above, so this must stay after the type
			// branches.
			if (infoItem.m_lTripId!=0) {
                poiBaseInfoView.setCategoryTypeTv(mContext.getString(R.string.sTrip));
			}
			// The phone value is written only when the number is flagged for the top.
			if (poiDetailInfoBean.m_bShowTelOnTop) {
				poiBaseInfoView.setPhoneNumberValueTv(poiDetailInfoBean.m_telephone);
			}
		}
	}
}
