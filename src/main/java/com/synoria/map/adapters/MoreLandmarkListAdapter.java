/*
 * Lists landmarks and section titles from one list of HeliVisitBean, where each bean's getViewID
 * selects a title row or a landmark row. Landmark images start as a loading placeholder. When
 * offline helicopter data exists for the city, the bitmap is decoded on a shared thread pool and
 * handed to mHandler, which sets it only if the image view's tag still holds the same POI id,
 * because the holder may have been rebound in the meantime. Without offline data,
 * Tools.displayOnlineHelicopterPhoto loads the image into the view. Tapping an image opens the
 * virtual city at the bean's original position and finishes the hosting Activity.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class MoreLandmarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public static final int TITLEVIEW = 0;
    public static final int LANDMARK = 1;
    /**
     * Message code shared by the decoding task and mHandler.
     */
    private static final int GET_VIRTUAL_CITY_DATA = 2;
    private LayoutInflater mInflater;
    private Context mContext;
    private int cityId;
    /**
     * The density is cut to an int, so 2.75 becomes 2; the value is passed to getLandMarkBitmap
     * when decoding.
     */
    private int screenDensity;
    private HeliVisitBean currentBean;
    private List<HeliVisitBean> heliVisitBeanList;
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that creates it,
     * so when the adapter is created on the main thread, bitmaps are set on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_VIRTUAL_CITY_DATA:
                {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle data = msg.getData();
                    Long id = data.getLong("poiId");
                    ViewHolder holderview = (ViewHolder) data.getSerializable("holderview");
                    if (null != holderview) {
                        // Compares with the tag set in fillView. If the holder now shows another
                        // POI, the late bitmap is dropped so it is not drawn into the wrong row.
                        if (id.equals((Long)holderview.offLineImageView.getTag())) {
                            holderview.offLineImageView.setImageBitmap(bitmap);
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };
    private List<HeliVisitBean> selectList;

    public MoreLandmarkListAdapter(Context mContext, List<HeliVisitBean> heliVisitBeanList, int cityId) {
        this.mContext = mContext;
        screenDensity = (int) mContext.getResources().getDisplayMetrics().density;
        this.cityId = cityId;
        this.heliVisitBeanList = heliVisitBeanList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Any view id other than LANDMARK is treated as a title row by onCreateViewHolder and
        // onBindViewHolder.
        currentBean = heliVisitBeanList.get(position);
        return currentBean.getViewID();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == LANDMARK) {
            View view = mInflater.inflate(R.layout.item_travel_book_list, null);
            holder = new ViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.common_sub_title, null);
            holder = new TitleViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Calls getItemViewType again to pick the same branch that onCreateViewHolder used for
        // this position.
        if (getItemViewType(position) == LANDMARK) {
            ViewHolder viewHolder = (ViewHolder)holder;
            viewHolder.fillView(heliVisitBeanList.get(position));
        } else {
            TitleViewHolder titleViewHolder= (TitleViewHolder)holder;
            titleViewHolder.fillView(heliVisitBeanList.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return heliVisitBeanList.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public TitleViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(com.login.R.id.top_bar_title);
        }

        public void fillView(HeliVisitBean heliVisitBean) {
            mTextView.setText(heliVisitBean.getPicName());
        }
    }

    /**
     * Serializable so the holder can travel in the Bundle sent to mHandler, which casts it back to
     * reach its image view.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements Serializable{
        private RoundedImageView offLineImageView;
        private TextView attractionName;
        private TextView attractionNo;
        private RoundedImageView onLineImageView;

        public ViewHolder(View view) {
            super(view);
            offLineImageView = view.findViewById(R.id.att_img);
            onLineImageView = view.findViewById(R.id.online_att_img);
            attractionName = view.findViewById(R.id.att_name);
            attractionNo = view.findViewById(R.id.attr_no);
            // Only offLineImageView is used; the online view stays hidden, and
            // displayOnlineHelicopterPhoto also draws into offLineImageView.
            offLineImageView.setVisibility(View.VISIBLE);
            onLineImageView.setVisibility(View.GONE);
        }

        public void fillView( final HeliVisitBean heliVisitBean) {
            // Attached again on every bind so a click uses this bean's original position. For a
            // bean with original position 7, the whole list and 7 are passed to
            // jump2VirtualCityFromMore.
            offLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.jump2VirtualCityFromMore(mContext, heliVisitBeanList, heliVisitBean.getOriginalPosition(), true);
                    ((Activity)mContext).finish();
                }
            });
            if (!TextUtils.isEmpty(heliVisitBean.getLandMarkName())) {
                attractionName.setVisibility(View.VISIBLE);
                attractionName.setText(heliVisitBean.getLandMarkName());
            } else {
                attractionName.setVisibility(View.GONE);
            }
            attractionNo.setVisibility(View.GONE);
            // The placeholder is set before any loading starts, so a recycled row does not keep
            // the previous landmark's image while the new one loads.
            offLineImageView.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading));
            if (Tools.hasOfflineHelicopterData(cityId)) {
                // The tag is set before the task is queued, so the handler's id check always has
                // the POI this row now shows.
                offLineImageView.setTag(Long.valueOf(heliVisitBean.getPoiID()));
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        Bitmap bitmap = Tools.getLandMarkBitmap(heliVisitBean.getPicName(), cityId, screenDensity);
                        Message message = new Message();
                        message.obj = bitmap;
                        Bundle bundle = new Bundle();
                        message.what = GET_VIRTUAL_CITY_DATA;
                        bundle.putLong("poiId", heliVisitBean.getPoiID());
                        // The holder goes into the Bundle with the POI id so the handler can find
                        // the view and check its tag.
                        bundle.putSerializable("holderview", ViewHolder.this);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            }else {
                Tools.displayOnlineHelicopterPhoto(mContext, heliVisitBean.getPicName(), cityId, offLineImageView);
            }
        }
    }
}
