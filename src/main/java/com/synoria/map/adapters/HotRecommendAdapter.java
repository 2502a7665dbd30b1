/*
 * Shows a ranked list of recommended points, each row with its title, a "#n" rank and an image
 * loaded with Glide when the bean carries online picture info. Rows are recycled through a
 * ViewHolder kept in the view tag, so fillData resets the image views and cancels the previous
 * load on every bind. Tapping the image turns the row into info-bar items and acts on the
 * application's current state: it opens the item, adds it to the route, or posts its coordinates
 * on the EventBus. The context must be a HotRecommendActivity, because the open path casts it.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.map.HotRecommendActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class HotRecommendAdapter extends BaseAdapter{
    private int type;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<RecommendPOIBean> data;
    private boolean isVirtualCity=false;
    private int screenDensity;

    public HotRecommendAdapter(Context mContext, List<RecommendPOIBean> data, int type){
        this.mContext=mContext;
        mInflater = LayoutInflater.from(mContext);
        this.data=data;
        this.type=type;
        // Density is cut to an int, so a 2.75 display stores 2.
        screenDensity = (int) mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * on the next redraw.
     */
    public void setData(List<RecommendPOIBean> data) {
        this.data=data;
        notifyDataSetChanged();
    }

    public int getCount(){
        // A null list is treated as empty, so the adapter can exist before data arrives.
        return data==null?0:data.size();
    }

    /**
     * No item object is exposed; rows and click handlers read from data by position instead.
     */
    public Object getItem(int position){
        return null;
    }

    public long getItemId(int position){
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; otherwise the holder is taken
        // back from the tag.
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_travel_book_list, null);
            viewHolder.offLineImageView = (RoundedImageView) convertView.findViewById(R.id.att_img);
            viewHolder.onLineImageView = (RoundedImageView) convertView.findViewById(R.id.online_att_img);
            viewHolder.attractionName = (TextView) convertView.findViewById(R.id.att_name);
            viewHolder.attractionNo = (TextView) convertView.findViewById(R.id.attr_no);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position comes from the list view and stays below getCount, so data.get is in range.
        viewHolder.fillData(data.get(position),position);
        return convertView;
    }

    public class ViewHolder implements Serializable{
        private TextView attractionName,attractionNo;

        private RoundedImageView offLineImageView;
        private RoundedImageView onLineImageView;

        public void fillData(RecommendPOIBean item,final int position) {
            attractionName.setText(item.getM_strTitle());
            // Rank is 1-based: position 0 shows "#1".
            attractionNo.setText("#"+(position+1));
            // Cancels any load still running for a previous row, so a late image cannot land in
            // this recycled view.
            Glide.with(mContext).clear(onLineImageView);
            // The online view starts visible; the offline view appears only if the Glide load
            // fails. Items without online info keep the cleared, empty online view.
            offLineImageView.setVisibility(View.GONE);
            onLineImageView.setVisibility(View.VISIBLE);
            if (item.isOnlineInfo) {
                // The URL is built from the relative path and the picture id turned into a string.
                // An empty result skips loading.
                String url = Tools.getOnlinePicUrl(item.m_sOnlineRelativePath, item.m_lPicId + "", true);
                if (!url.isEmpty()) {
                    try {
                        Glide.with(mContext)
                                .load(url)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // On failure the offline image replaces the online one.
                                        // Returning false lets Glide go on with its normal failure
                                        // handling on the target.
                                        offLineImageView.setVisibility(View.VISIBLE);
                                        onLineImageView.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // On success the online image is shown again, undoing any
                                        // swap left over from an earlier failed bind of this view.
                                        offLineImageView.setVisibility(View.GONE);
                                        onLineImageView.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                })
                                .into(onLineImageView);
                    }catch (Exception ex){
                    }
                }
            }
            // The listener is set again on each bind so it captures this row's position.
            onLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read again at click time from the current list, so a setData
                    // call after binding changes which bean is used.
                    RecommendPOIBean item = data.get(position);
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(item);
                    List<InfoBarItem> infoBarItemList = PoiLogic.getInstance().recommendPOI2InfoBarList(data);
                    // The application's current state decides what a tap does.
                    switch (SynoriaApplication.currState) {
                        case Constant.STATE_DEFAULT:
                            SearchLogic.getInstance().clickHightItemIntentLogic((HotRecommendActivity) mContext, infoBarItemList, infoBarItem, 2, position, 0, type);
                            // falls through: this state also adds the point to the route
                        case 1:
                            // The route point copies coordinates and static name and location. The
                            // POI id is fixed at 0.
                            RouteBean routeBean = new RouteBean();
                            routeBean.setX(item.getM_fPtX());
                            routeBean.setY(item.getM_fPtY());
                            routeBean.setName(item.getM_sStaticName());
                            routeBean.setPoiId(0);
                            routeBean.setStaticName(item.getM_sStaticName());
                            routeBean.setStaticLng(item.getM_nStaticLng());
                            routeBean.setStaticLat(item.getM_nStaticLat());
                            RouteLogic.getInstance().add(routeBean);
                            break;
                        case 10:
                            // In state 10 only the map point is posted, for any EventBus
                            // subscriber; nothing is opened.
                            MPoint point = new MPoint(item.getM_fPtX(), item.getM_fPtY());
                            EventBus.getDefault().post(point);
                            break;
                        default:
                            // Any other state opens the item the same way as the default state but
                            // does not add it to the route.
                            SearchLogic.getInstance().clickHightItemIntentLogic((HotRecommendActivity) mContext, infoBarItemList, infoBarItem, 2, position, 0, type);
                            break;
                    }
                }
            });
        }
    }
}
