/*
 * Shows a ranked RecyclerView list of travel book attractions, each row with a picture, a name and
 * a rank number. Binding first decodes the local picture from its zip archive. It then asks Glide
 * to load the online picture, using the local one as placeholder and error image. Tapping the
 * picture posts work to CommonApplication.zorroHandler that opens MapActivity with a one-item
 * search result for that attraction. That item is built from the bean when it is online, or from a
 * tour POI lookup otherwise.
 */
package com.synoria.map.adapters.travelbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.CommonApplication;
import com.common.jnibean.TravelBookLinkBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttractionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<TravelBookLinkBean> mList;
    private LayoutInflater mInflater;
    /**
     * Screen density truncated to an int (3.5 becomes 3), passed to the zip decoder for every row.
     */
    private int mScreenDensity;

    public AttractionAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mScreenDensity = (int) mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Takes the list as given and redraws all rows; a null list shows no rows.
     */
    public void setData(List<TravelBookLinkBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.travelbook_item_view, parent, false);
        AttractionHolderView holder = new AttractionHolderView(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        AttractionHolderView holderView = (AttractionHolderView) viewHolder;
        // An empty listener makes the row clickable but does nothing; only the picture navigates.
        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final TravelBookLinkBean travelBookLinkBean = mList.get(position);
        holderView.fillView(travelBookLinkBean, position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class AttractionHolderView extends RecyclerView.ViewHolder implements Serializable {
        RoundedImageView roundedImageView;
        TextView nameTv;
        TextView popTopRankTv;

        public AttractionHolderView(View itemView) {
            super(itemView);
            roundedImageView = (RoundedImageView) itemView.findViewById(R.id.round_img_view);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            popTopRankTv = (TextView) itemView.findViewById(R.id.pop_top_rank_tv);
        }

        public void fillView(final TravelBookLinkBean travelBookLinkBean, int position) {
            Bitmap bitmap = null;
            // The local picture is decoded synchronously on the binding thread each time a row is
            // bound, and may be null.
            bitmap = Tools.getZipPicByZipPath(travelBookLinkBean.m_photoId, travelBookLinkBean.m_sZipFullPath, mScreenDensity);
            roundedImageView.setImageBitmap(bitmap);
            nameTv.setText(travelBookLinkBean.m_strName);
            // The rank is one-based, so position 0 shows 1.
            popTopRankTv.setText(position + 1 + "");
            setImageView(travelBookLinkBean.m_sOnlineRelativePath, travelBookLinkBean.m_photoId, roundedImageView, bitmap);
            roundedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToMap(travelBookLinkBean);
                }
            });
        }
    }

    /**
     * With no online relative path, or with photoId 0, the local bitmap set in fillView stays as
     * the only image. Otherwise Glide loads the URL built from both. When a local bitmap exists,
     * it serves as the placeholder while loading and as the image on error. Exceptions thrown
     * while starting the load are ignored.
     */
    public void setImageView(String picId, long photoId, RoundedImageView roundedImageView, Bitmap localBitmap) {
        if (TextUtils.isEmpty(picId) || photoId == 0)
            return;
        String onlinePath = Tools.getOnlinePicUrl(picId, photoId + "", false);
        try {
            if (localBitmap != null) {
                BitmapDrawable bd = new BitmapDrawable(localBitmap);
                RequestOptions requestOptions = new RequestOptions();
                Glide.with(mContext).load(onlinePath).apply(requestOptions.placeholder(bd).error(bd)).into(roundedImageView);
            } else {
                Glide.with(mContext).load(onlinePath).into(roundedImageView);
            }


        } catch (Exception e) {
            //do nothing
        }
    }

    private void jumpToMap(final TravelBookLinkBean travelBookLinkBean) {
        // The navigation runs later on the handler's thread, not inside the click callback.
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                // An existing map screen is cleared before a new MapActivity is started.
                if (ActivityUtils.isExist2Map()) {
                    ActivityUtils.clearMap2Map();
                }
                List<InfoBarItem> infoBarItemList = new ArrayList<>();
                Intent intent = new Intent(mContext, MapActivity.class);
                InfoBarItem infoBarItem;
                // Online beans convert directly; offline ones are looked up by m_nItemId and
                // converted with an empty second argument.
                if (travelBookLinkBean.isOnline) {
                    infoBarItem = PoiLogic.getInstance().travelBookLinkBean2InfoBarItem(travelBookLinkBean);
                    infoBarItemList.add(infoBarItem);
                    intent.putExtra("InfoBarItem", infoBarItem);
                } else {
                    TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(travelBookLinkBean.m_nItemId);
                    infoBarItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, "");
                    infoBarItemList.add(infoBarItem);
                    intent.putExtra("InfoBarItem", infoBarItem);
                }
                // The result list holds only this one item, which is passed both alone and as the
                // list, with mode and highlight extras set to 1.
                intent.setAction("search_result");
                intent.putExtra("InfoBarList", (Serializable) infoBarItemList);
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", 1);
                mContext.startActivity(intent);
            }
        });
    }

}
