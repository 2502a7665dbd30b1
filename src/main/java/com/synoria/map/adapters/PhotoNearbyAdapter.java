/*
 * Shows nearby recommended places as list rows, each with a title, rating, review, read and like
 * counts, time, summary, distance from the map position and a photo. `getView` recycles rows
 * through `HolderView`, and `fillView` binds one `RecommendPOIBean`. The photo can come from two
 * loads: a network picture into `netImageView`, and a picture read on a worker pool from
 * `m_sZipFullPath`, which goes back through `mHandler` into `photoImg`. Each `photoImg` is tagged
 * with its position, and the handler drops any result whose tag no longer matches. While rows near
 * the end are bound, `getView` calls `ScrollToLastCallback` so more items can be appended with
 * `addDatas`.
 */
package com.synoria.map.adapters;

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
import com.synoria.utils.DateUtils;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.util.List;

/**
 * List adapter over a caller-supplied list of recommended places, with a long-press share dialog
 * and click handlers that open the place.
 */
public class PhotoNearbyAdapter extends BaseAdapter {
    
    private LayoutInflater mInflater;
    private String typeName;
    private Context mContext;
    private List<RecommendPOIBean> mList;
    private BitmapUtils bitmapUtils;
    /**
     * Map position taken once in the constructor; every row's distance is measured from it, so
     * moving the map later does not change the distances shown.
     */
    private float centerx;
    private float centery;
    /**
     * Both `mListView` and `callback` must be set before the load-more check in `getView` runs; if
     * either is null, it is skipped.
     */
    private ListView mListView;
    private ScrollToLastCallback callback;


    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public PhotoNearbyAdapter(Context context, final List<RecommendPOIBean> list, String typeName) {
        mContext = context;  
        // Keeps the caller's list reference, so `addDatas` appends to that same list object.
        mList = list;
        this.typeName = typeName; 
        mInflater = LayoutInflater.from(context);   
        MPoint mPoint = CTopWnd.GetPosition();
        centerx = mPoint.x;
        centery = mPoint.y;
        // Images from the network are cached under `Tools.getPhotoPath`.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
    }

    
    public void setData(List<RecommendPOIBean> list){
        mList = list;
        this.notifyDataSetChanged();
    }
    
    public List<RecommendPOIBean> getList() {
        return mList;
    }

    public void addDatas(List<RecommendPOIBean> list) {
        // Throws if the adapter was built or last set with a null list.
        this.mList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        HolderView holderView = null;
        View view;
        if (convertView == null) {            
            holderView = new HolderView();                 
            
            // New rows are made only when there is no recycled view; recycled views bring back
            // their holder through the tag.
            view = mInflater.inflate(R.layout.photo_nearby_list_item, null);
            holderView.photoImg = (ImageView) view.findViewById(R.id.photo_img);
            holderView.ll_photo_nearby_info = view.findViewById(R.id.ll_photo_nearby_info);
            holderView.titleView = (TextView) view.findViewById(com.login.R.id.title_tv );
            holderView.photoRating = (RatingBar) view.findViewById(R.id.rating_bar);
            holderView.avisTextView = (TextView) view.findViewById(R.id.avis_tv);
            holderView.timeView = (TextView) view.findViewById(R.id.time_tv);
            holderView.descInfoView = (TextView) view.findViewById(R.id.desc_info_tv);
            holderView.distanceView = (TextView) view.findViewById(R.id.distance_tv);
            holderView.readNumber = (TextView) view.findViewById(R.id.watch_num_tv); 
            holderView.likeNumber = (TextView) view.findViewById(R.id.like_tv);
            holderView.netImageView = (ImageView) view.findViewById(com.login.R.id.img_net);
            // The divider is made visible once, when the row is first created, and recycled rows
            // keep it.
            view.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
            view.setTag(holderView); 
        }else{

            holderView = (HolderView) convertView.getTag();
            view = convertView;   
        }
        
        // The position tag lets `mHandler` reject a picture that finishes after this row has been
        // reused for another position.
        holderView.photoImg.setTag(position);
        holderView.fillView(mList.get(position),position);


        // ask for more data once the list is scrolled near its end
        if(mListView != null && callback != null){
            int lastIndex = mListView.getLastVisiblePosition();

            // This fires when the last visible index is within 20 of the end. With 50 items and a
            // last visible index of 35, 30 <= 35 <= 50, so it fires. It repeats on every bind
            // inside that window and passes the bound position, not `lastIndex`. With fewer than
            // 20 items, the lower bound is negative, so it fires on every bind.
            if(getCount() - 20 <= lastIndex && lastIndex <= getCount()){
                callback.onScrollToLast(position);
            }
        }


        // The listener is set again on each bind, so the captured `position` matches the row's
        // current item.
        holderView.ll_photo_nearby_info.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final GeneralDialog dialog = new GeneralDialog(mContext);


                dialog.setCancelStr(com.login.R.string.sCancel);
                dialog.setItems(new int[]{com.login.R.string.sShare}, new GeneralDialog.OnDilagItemClickLister() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            // `which` is -1 when the dialog's cancel is chosen, and 0 for the only
                            // item, Share.
                            case -1:
                                dialog.dismiss();
                                break;
                            case 0:
                                RecommendPOIBean recommendPOIBean = mList.get(position);
                                InfoBarItem infoBar = PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null, "", false);
                                Tools.sharePoi(mContext, infoBar);
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                dialog.show();

                // Returning true reports the long click as consumed.
                return true;
            }
        });
        
        return view;
    }
    
    /**
     * Holds one row's views and binds data to them; it is `Serializable` only so it can be placed
     * in the `Bundle` sent to `mHandler`.
     */
    class HolderView implements Serializable{
        public ImageView photoImg;
        public View ll_photo_nearby_info;
        public TextView titleView;
        public RatingBar photoRating;
        TextView avisTextView;
        public TextView timeView;
        public TextView descInfoView;
        public TextView distanceView;
        TextView readNumber;
        TextView likeNumber;
        public ImageView netImageView;

        /**
         * The placeholder and the hidden `netImageView` are reset first, so a recycled row does
         * not show the previous item's picture until a new one arrives.
         */
        public void fillView(final RecommendPOIBean recommendPOIBean,final int position) {

            photoImg.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            netImageView.setTag(position);

            photoImg.setTag(position);
            avisTextView.setText(recommendPOIBean.m_nReviewNumber+mContext.getString(com.login.R.string.sAvis));
            titleView.setText(recommendPOIBean.m_strTitle);
            timeView.setText(Tools.getChatShowTimeStr(mContext,recommendPOIBean.m_lDateTime));
            descInfoView.setText(recommendPOIBean.getM_strSummary());
            String  dis = SearchLogic.getInstance().getDis(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY, centerx, centery);
            distanceView.setText(dis);
            photoRating.setRating(recommendPOIBean.m_fRank);
            readNumber.setText(""+recommendPOIBean.m_nReadNumber);
            likeNumber.setText(""+recommendPOIBean.m_nLikeNumber);

            // When `isDayNight()` returns true, the plain placeholder is shown; otherwise the
            // `_night` one is shown.
            if(DateUtils.isDayNight()){
                photoImg.setImageResource(com.login.R.drawable.poiphoto_loading_s);
            }else{
                photoImg.setImageResource(com.login.R.drawable.poiphoto_loading_s_night);
            }

            // `m_sOnlineRelativePath` must not be empty here, or `substring(0, -1)` throws. The
            // last character is dropped and "s/" is added, so "a/b/" becomes "a/bs/".
            if(recommendPOIBean.m_lPicId!=0) {
                String onlinePath = recommendPOIBean.m_sOnlineRelativePath.substring(0, recommendPOIBean.m_sOnlineRelativePath.length() - 1) + "s/";
                String url = Tools.getOnlinePicUrl(onlinePath, "" + recommendPOIBean.m_lPicId, false);
                bitmapUtils.display(netImageView, url, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // Only a non-null bitmap swaps `netImageView` in place of `photoImg`; a
                        // failed load leaves the placeholder.
                        if(bitmap != null){
                            photoImg.setVisibility(View.GONE);
                            netImageView.setVisibility(View.VISIBLE);
                            netImageView.setImageBitmap(bitmap);
                        }

                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    }
                });
            }

            // This runs for every bind, even when `m_lPicId` is 0, and the picture may be null.
            ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Screen density is truncated to an int, so 2.75 becomes 2.
                    int themeImgSize = (int) mContext.getResources().getDisplayMetrics().density;
                    Bitmap bitmap = Tools.getZipPicByZipPath(recommendPOIBean.m_lPicId, recommendPOIBean.m_sZipFullPath, themeImgSize);
                    Message msg = new Message();
                    msg.obj = bitmap;
                    Bundle bundle = new Bundle();
                    msg.what = GET_IMGE;
                    bundle.putInt("position", position);
                    // The holder and the position travel with the bitmap so the handler can check
                    // that the row still shows this position.
                    bundle.putSerializable("holderview", HolderView.this);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });

            // A tap on the network picture behaves the same as a tap on `photoImg`.
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photoImg.performClick();
                }
            });

            
            photoImg.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    // The whole list is converted, together with the tapped item and its position,
                    // so the target screen can open at that entry. `mContext` must be an
                    // `Activity`.
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null,typeName,false), PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null,typeName,false), 
                            1, position); 
                }
            });
            
            ll_photo_nearby_info.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null,typeName,false), PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null,typeName,false), 
                            1, position);
                }
            });
        }
    }

    /**
     * Message code that marks zip-picture results for `mHandler`.
     */
    private final int GET_IMGE = 1;

    // shows a zip-loaded picture only if the holder still displays the same position
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages run on the looper of the thread that created the adapter, so the view
            // update happens there.
            switch (msg.what)
            {
                case GET_IMGE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle bundle = msg.getData();
                    HolderView viewHolder = (HolderView) bundle.getSerializable("holderview");
                    // The tag is the boxed `position` set in `getView` and `fillView`; `equals`
                    // against the boxed int from the bundle matches only the same index.
                    if (viewHolder.photoImg.getTag() != null){
                        if(viewHolder.photoImg.getTag().equals(bundle.getInt("position"))){
                            viewHolder.photoImg.setImageBitmap(bitmap);
                        }
                    }
                    break;
            }
        }
    };

}
