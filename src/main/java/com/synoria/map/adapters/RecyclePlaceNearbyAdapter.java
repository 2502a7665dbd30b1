/*
 * Binds nearby recommended places, one RecommendPOIBean per row, into rows showing title, counts,
 * price, summary, coupon, distance, reviews and rating. Row images come from three sources. Items
 * with a picture id load a small online image into netImageView. Offline items also decode a
 * zip-stored picture on a thread pool and post it to mHandler. Items without a picture id get a
 * type-based image from PoiLogic. Each holder's tag carries its bound position, and the handler
 * checks it so a late decode lands only on a row that still shows that position.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class RecyclePlaceNearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private   LayoutInflater mInflater;
    private   Context   mContext;
    private   List<RecommendPOIBean> mList;
    /**
     * Map position read once in the constructor; every row's distance is measured from it, so a
     * later move is not reflected until a new adapter is built.
     */
    private float centerx;
    private float centery;
    private BitmapUtils bitmapUtils;

    /**
     * The only message code the handler acts on; the zip loader sets it on every message it posts.
     */
    private final int GET_IMGE=1;


    /**
     * Only swaps the list reference; observers are not notified here, so the caller must trigger a
     * refresh for rows to change.
     */
    public void setData(List<RecommendPOIBean> list) {
        mList = list;
    }
    public RecyclePlaceNearbyAdapter(Context context,List<RecommendPOIBean> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        MPoint position=CTopWnd.GetPosition();
        centerx=position.x;
        centery=position.y;

        // Pictures are cached under the app photo path. Loading and failure share one placeholder,
        // and RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap
        // memory.
        bitmapUtils = Utils.configBitmapUtil(context,this.bitmapUtils,true,Tools.getPhotoPath(mContext));
        bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving attachment to RecyclerView.
        View view = mInflater.inflate(com.synoria.worldlist.R.layout.item_list_general, parent, false);
        DataViewHolder dataViewHolder = new DataViewHolder(view);
        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DataViewHolder)holder).fillView(mList.get(position),position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return mList==null?0:mList.size();
    }


    /**
     * Serializable so the zip loader can put this holder into a message Bundle and the handler can
     * read it back to update its photoImg.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder implements Serializable {
        private ImageView photoImg;
        private TextView titleView;
        private TextView priceView;
        private TextView descInfoView;
        private TextView distanceView;
        private TextView couponText;
        private View placeLayout;
        private RatingBar scoreRating;
        private TextView avisTextView;

        private TextView likeNumber;
        private TextView readNumber;
        private View likeView;
        private View readView;
        private ImageView netImageView;

        public DataViewHolder(View view) {
            super(view);
            photoImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img);
            titleView = (TextView) view.findViewById(R.id.textview_title);
            priceView = (TextView) view.findViewById(R.id.price);
            descInfoView = (TextView) view.findViewById(R.id.textview_content);
            distanceView = (TextView) view.findViewById(R.id.textview_distance);
            couponText = (TextView) view.findViewById(R.id.percentage);
            placeLayout = view.findViewById(com.synoria.worldlist.R.id.layout_fooptprint_info);
            view.setVisibility(View.VISIBLE);
            scoreRating = (RatingBar) view.findViewById(R.id.footprint_rating);
            avisTextView = (TextView) view.findViewById(R.id.textview_avis);
            likeNumber=(TextView)view.findViewById(R.id.textview_like);
            readNumber=(TextView)view.findViewById(R.id.textview_read);
            likeView=view.findViewById(R.id.layout_like);
            readView=view.findViewById(R.id.layout_read);
            // The time field in the shared row layout is never used by this list, so it is hidden
            // once at creation.
            view.findViewById(R.id.textview_time).setVisibility(View.GONE);
            netImageView= (ImageView) view.findViewById(R.id.img_net);
        }
        public void fillView(final RecommendPOIBean recommendItem, final int position){
            // Every bind resets both image views and stores the position as tag; the handler
            // compares this tag to drop bitmaps meant for an earlier binding of a recycled row.
            photoImg.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            netImageView.setTag(Integer.valueOf(position));
            photoImg.setTag(Integer.valueOf(position));

            titleView.setText(recommendItem.m_strTitle);
            // Zero or negative counts hide the whole like or read block instead of showing 0.
            if(recommendItem.m_nLikeNumber>0){
                likeView.setVisibility(View.VISIBLE);
                likeNumber.setText(""+recommendItem.m_nLikeNumber);
            }else{
                likeView.setVisibility(View.GONE);
            }
            if(recommendItem.m_nReadNumber>0){
                readView.setVisibility(View.VISIBLE);
                readNumber.setText(""+recommendItem.m_nReadNumber);
            }else{
                readView.setVisibility(View.GONE);
            }

            Tools.setPrice(mContext,priceView,recommendItem.m_nPrice, recommendItem.m_nUnit, true, false,true);

            // CRLF pairs become spaces so the summary renders as one line.
            descInfoView.setText(recommendItem.getM_strSummary().replace("\r\n"," "));
            // m_nCoupon is the percentage paid: 100 hides the badge, 80 shows "-20%".
            if(recommendItem.m_nCoupon == 100){
                couponText.setVisibility(View.GONE);
            }else{
                couponText.setVisibility(View.VISIBLE);
                couponText.setText("-"+(100-recommendItem.m_nCoupon)+"%");
            }
            String dis = SearchLogic.getInstance().getDis(recommendItem.m_fPtX, recommendItem.m_fPtY,centerx,centery);
            distanceView.setText(dis);
            if(recommendItem.m_nReviewNumber>0){
                avisTextView.setVisibility(View.VISIBLE);
                avisTextView.setText(recommendItem.m_nReviewNumber+mContext.getString(R.string.sAvis));
            }else
                avisTextView.setVisibility(View.GONE);
            // An unrated place (rank 0) is drawn with full 5 stars.
            if(recommendItem.m_fRank!=0)
                scoreRating.setRating(recommendItem.m_fRank);
            else
                scoreRating.setRating(5);

            photoImg.setTag(Integer.valueOf(position));
            // The placeholder is set before any load starts so a recycled row never shows the
            // previous item's picture.
            photoImg.setImageResource(R.drawable.poiphoto_loading_s);
            if(recommendItem.m_lPicId!=0)
            {
                // Swaps the path's last character for "s/", pointing at the small-image folder;
                // "img/" becomes "imgs/".
                String relativePath=recommendItem.m_sOnlineRelativePath.substring(0, recommendItem.m_sOnlineRelativePath.length()-1)+"s/";
                bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(relativePath,""+recommendItem.m_lPicId,false) ,new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // On success the network view replaces the placeholder view.
                        if(bitmap!=null) {
                            photoImg.setVisibility(View.GONE);
                            netImageView.setVisibility(View.VISIBLE);
                            netImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        // Only online items fall back to a type photo URL; offline items keep the
                        // placeholder while the zip decode below runs.
                        if(!recommendItem.isOnlineInfo)
                            return;
                        photoImg.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        String strUrl = PoiLogic.getInstance().getOnlinePoiPhotoURL(recommendItem.m_poiType);
                        bitmapUtils.display(netImageView, strUrl);
                    }
                });
                // Offline items start the zip decode as well as the network request; whichever
                // delivers first shows, since they set different views.
                if(!recommendItem.isOnlineInfo)
                {
                    ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Display density is truncated to int, so 2.75 passes 2 and 1.5 passes
                            // 1.
                            Bitmap bitmap= Tools.getZipPicByZipPath(recommendItem.m_lPicId,recommendItem.m_sZipFullPath,(int)mContext.getResources().getDisplayMetrics().density);
                            android.os.Message msg=new android.os.Message();
                            msg.obj = bitmap;
                            Bundle msgData = new Bundle();
                            msg.what = GET_IMGE;
                            msgData.putInt("position",position);
                            msgData.putSerializable("holderview", DataViewHolder.this);
                            msgData.putInt("poiType",recommendItem.m_poiSponsorType);
                            msg.setData(msgData);
                            // Nothing is posted when decoding yields no bitmap.
                            if(bitmap!=null)
                                mHandler.sendMessage(msg);
                        }
                    });
                }

            }else
            {
                // Without a picture id, only the three type fields are copied, and PoiLogic picks
                // the image for photoImg from them.
                InfoBarItem item=new InfoBarItem();
                item.m_poiSponsorType=recommendItem.m_poiSponsorType;
                item.m_poiRecommendedType=recommendItem.m_poiRecommendedType;
                item.m_OrigPoitype=recommendItem.m_OrigPoitype;
                PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, photoImg, item);
            }
            photoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext must be an Activity; the whole list and the tapped item are
                    // converted to info-bar form and opened at this position.
                    SearchLogic.getInstance().clickItemShowMidPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList,null,"",false), PoiLogic.getInstance().recommendPOI2InfoBar(recommendItem,null,"",false),1, position);
                }
            });
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the network image behave exactly like taps on the placeholder image.
                    photoImg.performClick();
                }
            });
            placeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchLogic.getInstance().clickItemShowMidPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList,null,"",false), PoiLogic.getInstance().recommendPOI2InfoBar(recommendItem,null,"",false),1, position);
                }
            });
        }


    }
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so
     * bitmaps from pool threads are applied there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if(msg.what==GET_IMGE)
            {
                Bitmap bitmap= (Bitmap)msg.obj;
                Bundle data = msg.getData();
                DataViewHolder holder =(DataViewHolder) data.getSerializable("holderview");
                // Compares the holder's current tag with the posted position. If the row was
                // rebound to position 7 while position 3 decoded, 7 ≠ 3 and the bitmap is dropped.
                if (holder.photoImg.getTag() != null&&
                        holder.photoImg.getTag().equals(data.getInt("position") )){
                    if( bitmap== null ) {
                        int nPoiType= data.getInt("poiType");
                        int id= Tools.getPoiTypeImgId(mContext.getResources(),nPoiType,mContext.getPackageName(),1);
                        if(id!=0)
                        {
                            holder.photoImg.setImageDrawable(mContext.getResources().getDrawable(id));
                        }else
                        {
                            holder.photoImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.z_poi_image));
                        }

                    } else {
                        holder.photoImg.setImageBitmap(bitmap);
                    }
                }
            }


        };
    };
}
