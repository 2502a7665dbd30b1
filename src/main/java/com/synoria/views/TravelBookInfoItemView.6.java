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

public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener
{
    private ImageView detailIconBtn;
    private ImageView detailIconBtnSocial;
    private ImageView taxiImage;

    private Runnable loadBootomDataRunnable = new Runnable() {
        @Override
        public void run() {
            fillPartnerNearby();
        }
    };
    Handler mHanler;
    boolean isHavaOnLinePicture;
    private InfoBarItem infoItem;
    private Context mContext;

    public void showDetailIconImage(int uiType,TypedArray array){
        switch (uiType) {
            case 0:
                detailIconBtn.setImageDrawable(array.getDrawable(4));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(4));
                // taxiImage may be null, unlike the other two icons, so it is only updated when
                // present.
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(4));
                }
                break;
            case 1:
                detailIconBtn.setImageDrawable(array.getDrawable(9));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(9));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(9));
                }
                break;
            case 2:
                detailIconBtn.setImageDrawable(array.getDrawable(2));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(2));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(2));
                }
                break;
            case 4:
                detailIconBtn.setImageDrawable(array.getDrawable(11));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(11));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(11));
                }
                break;
            case 6:
                detailIconBtn.setImageDrawable(array.getDrawable(14));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(14));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(14));
                }
                break;
            case 9:
                detailIconBtn.setImageDrawable(array.getDrawable(15));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(15));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(15));
                }
                break;
        }
        // The array is recycled on every call, even when uiType matches no case, so the caller
        // must not read it afterwards. Any uiType other than 0, 1, 2, 4, 6 or 9 leaves all icons
        // unchanged.
        array.recycle();
    }

    private void setPoiIcon(ImageView imgView, boolean isDefaultIcon, boolean isOpen){
        // When an online picture is flagged, the POI icon is not set, leaving the current image in
        // place.
        if (isHavaOnLinePicture) {
            return;
        }
        PoiLogic.getInstance().setDetailPagePoiIcon2(mContext, null, imgView, infoItem, isDefaultIcon, false);
    }


    /**
     * Pair with removeFlushDataListener; both pass the same lineDataListener instance, so removal
     * undoes this registration.
     */
    public void addFlushDataListener(){
        POIOnlineDataLogic.getInstance().addRecListener(lineDataListener);
    }

    public void removeFlushDataListener(){
        POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
    }

    public void lazyData(long delayMillis){
        mHanler.postDelayed(lazyLoadRunn,400);
    }

    /**
     * Cancels every callback this view may have queued on mHanler, so none of them runs after this
     * call.
     */
    public void removeLazyRunn(){
        if (lazyLoadRunn != null) {
            mHanler.removeCallbacks(lazyLoadRunn);
        }
        if (loadBootomDataRunnable != null) {
            mHanler.removeCallbacks(loadBootomDataRunnable);
        }
        if (loadOnlineNearbyRun != null) {
            mHanler.removeCallbacks(loadOnlineNearbyRun);
        }
    }

}
