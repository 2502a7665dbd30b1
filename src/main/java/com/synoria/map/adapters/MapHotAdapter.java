/*
 * Binds a mixed list of plain Objects to a RecyclerView, where the class of each item decides its
 * row type. onCreateViewHolder inflates the matching layout and onBindViewHolder casts the item
 * and fills the holder. RecommendPOIBean rows show a title, a rank and an online picture loaded
 * with Glide, and a click acts according to SynoriaApplication.currState. The NearCommend,
 * NearBrand and NearAll markers carry parameters for embedded custom views, and adapter-level
 * flags keep those views from being rebuilt on every bind. setDatas must come before addDatas, and
 * setRecommList supplies the full list used when a row is clicked.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.NearAllView;
import com.synoria.views.NearBrandView;
import com.synoria.views.NearRecommendView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class MapHotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These type codes come from getItemViewType, which returns -1 for any other class, and
     * onCreateViewHolder returns null for that code.
     */
    private final int TYPE_GROUP = 0;
    private final int TYPE_RESULT = 1;
    private final int TYPE_NEAR = 2;
    private final int TYPE_BRAND = 3;
    private final int TYPE_ALL = 4;

    private Context mContext;
    private List<Object> mList;
    /**
     * Passed as the last argument to clickHightItemIntentLogic when a result row is clicked.
     */
    private int type;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemclickListener;
    private ResultHolderView resultHolderView;
    private BitmapUtils bitmapUtils;

    /**
     * These flags live on the adapter, not on a holder, so each one covers every holder of its
     * kind.
     */
    boolean isReviewLoad = false;
    boolean isReviewLoadB = false;
    boolean isAllLoaded = false;

    /**
     * These hold the embedded view built most recently by each kind of holder.
     */
    View nearAllView;
    NearRecommendView nearRecommendView;
    NearBrandView nearBrandView;

    private RecyclerView recyclerView;
    /**
     * When a result row is clicked, the whole list is converted to InfoBarItems.
     */
    List<RecommendPOIBean> recommendList;


    private final int GET_IMGE = 1;

    /**
     * Replaces the list and rebinds every row.
     */
    public void setDatas(List<Object> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRecommList(List<RecommendPOIBean> recommList) {
        this.recommendList = recommList;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getData() {
        return mList;
    }

    /**
     * Appends to the list set earlier, so that list must exist and accept addAll. A null or empty
     * argument changes nothing.
     */
    public void addDatas(List<Object> list) {
        if (list != null && list.size() > 0) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public MapHotAdapter(Context context, RecyclerView recyclerView) {
        this.mContext = context;
        this.recyclerView = recyclerView;
        mInflater = LayoutInflater.from(mContext);

        // RGB_565 uses 2 bytes per pixel instead of 4, and the same drawable serves while loading
        // and on failure.
        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadingImage(com.login.R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultLoadFailedImage(com.login.R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

    }


    @SuppressLint("HandlerLeak")
    public interface OnItemClickListener {
        /**
         * The arguments are the clicked view, its position and the list item.
         */
        void onItemClick(View v, int postion, Object obj);
    }

    public void setOnItemclickListener(OnItemClickListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }

    /**
     * The checks run in a fixed order. A PoiAd or any other unlisted class yields -1.
     */
    @Override
    public int getItemViewType(int position) {
        Object data = mList.get(position);
        if (data instanceof RecommendPOIBean) {
            return TYPE_RESULT;
        } else if (data instanceof NearCommend) {
            return TYPE_NEAR;
        } else if (data instanceof NearBrand) {
            return TYPE_BRAND;
        } else if (data instanceof Group) {
            return TYPE_GROUP;
        } else if (data instanceof NearAll) {
            return TYPE_ALL;
        }
        return -1;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GROUP: {
                View view = mInflater.inflate(R.layout.map_near_group, parent, false);
                return new GroupHolderView(view);
            }
            case TYPE_RESULT: {
                View view = mInflater.inflate(R.layout.item_hot_list, parent, false);
                return new ResultHolderView(view);
            }
            case TYPE_NEAR: {
                View view = mInflater.inflate(R.layout.near_in_search_layout, parent, false);
                return new NearHolderView(view);
            }
            case TYPE_BRAND: {
                View view = mInflater.inflate(R.layout.brand_in_search_layout, parent, false);
                return new BrandHolderView(view);
            }
            // This type reuses the brand layout, which is why NearAllHolderView looks up
            // brand_container.
            case TYPE_ALL: {
                View view = mInflater.inflate(R.layout.brand_in_search_layout, parent, false);
                return new NearAllHolderView(view);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is worked out again from the item, and TYPE_GROUP has no case because its row
        // is just the static group layout.
        switch (getItemViewType(position)) {
            case TYPE_RESULT:
                ResultHolderView holderView = (ResultHolderView) holder;
                holderView.fillData((RecommendPOIBean) mList.get(position), position);
                break;
            case TYPE_NEAR:
                NearHolderView reviewsHolderView = (NearHolderView) holder;
                reviewsHolderView.fillView(((NearCommend) mList.get(position)).myType, ((NearCommend) mList.get(position)).showBrand);
                break;
            case TYPE_BRAND:
                BrandHolderView brandHolderView = (BrandHolderView) holder;
                brandHolderView.fillView(((NearBrand) mList.get(position)).myType, ((NearBrand) mList.get(position)).show);
                break;
            case TYPE_ALL:
                NearAllHolderView allHolderView = (NearAllHolderView) holder;
                allHolderView.fillView((NearAll) mList.get(position));
                break;
            default:
                break;
        }

    }


    /**
     * A ranked recommended-POI row, with two image views that swap visibility depending on whether
     * the online picture loads.
     */
    class ResultHolderView extends RecyclerView.ViewHolder implements Serializable {
        private View itemView;
        private RoundedImageView offLineImageView;
        private RoundedImageView onLineImageView;
        private TextView attractionName;
        private TextView attractionNo;

        public ResultHolderView(View itemView) {
            super(itemView);
            this.itemView = itemView;
            offLineImageView = (RoundedImageView) itemView.findViewById(R.id.att_img);
            onLineImageView = (RoundedImageView) itemView.findViewById(R.id.online_att_img);
            attractionName = (TextView) itemView.findViewById(R.id.att_name);
            attractionNo = (TextView) itemView.findViewById(R.id.attr_no);
        }

        /**
         * The rank is the position plus one, so position 0 shows "#1". Glide's clear cancels any
         * load still pending for a recycled view, so an older picture cannot land on this row. If
         * the bean has no online info, the online view stays visible and empty.
         */
        public void fillData(RecommendPOIBean poiBean, final int pos) {
            attractionName.setText(poiBean.getM_strTitle());
            attractionNo.setText("#" + (pos + 1));
            offLineImageView.setVisibility(View.GONE);
            onLineImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).clear(onLineImageView);
            if (poiBean.isOnlineInfo) {
                long poiId = 0;
                String sOnlineRelativePath = poiBean.m_sOnlineRelativePath;
                poiId = poiBean.m_lPicId;

                // The URL is built from the relative path and the picture id as a string, and an
                // empty result skips the load.
                String picPath = Tools.getOnlinePicUrl(sOnlineRelativePath, poiId + "", true);
                if (!TextUtils.isEmpty(picPath)) {
                    try {
                        // Returning false from both callbacks lets Glide go on with its usual
                        // handling of the target. These callbacks only switch which image view is
                        // visible.
                        Glide.with(mContext).load(picPath).listener( new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                offLineImageView.setVisibility(View.VISIBLE);
                                onLineImageView.setVisibility(View.GONE);
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                offLineImageView.setVisibility(View.GONE);
                                onLineImageView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(onLineImageView);
                    } catch (Exception e) {
                    }
                }
            }
            // The click handler reads mList again at the position captured when the row was bound.
            onLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendPOIBean recommendPOIBean = (RecommendPOIBean) mList.get(pos);
                    InfoBarItem item = PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean);
                    List<InfoBarItem> list = PoiLogic.getInstance().recommendPOI2InfoBarList(recommendList);
                    // State 0 and any state without its own case both open the search intent
                    // logic, which casts the context to MapActivity. State 1 adds the POI to the
                    // route, and state 10 posts its map point on the default EventBus.
                    int tag = SynoriaApplication.currState;
                    switch (tag) {
                        case 0: {
                            SearchLogic.getInstance().clickHightItemIntentLogic((MapActivity) mContext, list, item, 2, pos, 0, type);
                            break;
                        }
                        case 1: {
                            RouteBean routeBean = new RouteBean();
                            routeBean.setX(recommendPOIBean.getM_fPtX());
                            routeBean.setY(recommendPOIBean.getM_fPtY());
                            routeBean.setName(recommendPOIBean.getM_sStaticName());
                            routeBean.setPoiId(0);
                            routeBean.setStaticName(recommendPOIBean.getM_sStaticName());
                            routeBean.setStaticLng(recommendPOIBean.getM_nStaticLng());
                            routeBean.setStaticLat(recommendPOIBean.getM_nStaticLat());
                            RouteLogic.getInstance().add(routeBean);
                            break;
                        }

                        case 10: {
                            MPoint xy = new MPoint(recommendPOIBean.getM_fPtX(), recommendPOIBean.getM_fPtY());
                            EventBus.getDefault().post(xy);
                            break;
                        }
                        default:
                            SearchLogic.getInstance().clickHightItemIntentLogic((MapActivity) mContext, list, item, 2, pos, 0, type);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Holds one embedded NearRecommendView inside reviews_container.
     */
    class NearHolderView extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        private LinearLayout reviews_container;
        private int nCategoryType;

        public NearHolderView(View itemView) {
            super(itemView);
            this.itemView = itemView;

            reviews_container = (LinearLayout) itemView.findViewById(R.id.reviews_container);
        }

        /**
         * The view is rebuilt the first time any NearHolderView binds, or when this holder's
         * category type changes. A change in show alone, with the same type, keeps the old view.
         * nCategoryType belongs to the holder, but isReviewLoad is shared across the whole
         * adapter.
         */
        public void fillView(final int poiType, final boolean show) {
            if (!isReviewLoad || nCategoryType != poiType) {
                isReviewLoad = true;
                nCategoryType = poiType;
                nearRecommendView = new NearRecommendView(mContext, poiType, show);
                // The container is emptied first so it holds only the new view.
                reviews_container.removeAllViews();
                reviews_container.addView(nearRecommendView);
            }
        }
    }

    /**
     * Holds an image URL, a link and a POI type. It has no row type, so getItemViewType gives -1
     * for it.
     */
    public static class PoiAd {
        String imgUrl;
        String imgLink;
        int poiType;

        public PoiAd(String imgUrl, String imgLink, int poiType) {
            this.imgUrl = imgUrl;
            this.imgLink = imgLink;
            this.poiType = poiType;
        }
    }

    class BrandHolderView extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        private LinearLayout brand_container;
        private int nPoiType;

        public BrandHolderView(View itemView) {
            super(itemView);
            this.itemView = itemView;
            brand_container = (LinearLayout) itemView.findViewById(R.id.brand_container);
        }

        /**
         * Like NearHolderView.fillView, except that an empty container also forces a rebuild,
         * whatever the flag and type say.
         */
        public void fillView(final int poiType, final boolean show) {
            if (!isReviewLoadB || poiType != nPoiType || brand_container.getChildCount() == 0) {
                isReviewLoadB = true;
                this.nPoiType = poiType;
                nearBrandView = new NearBrandView(mContext, poiType, show);
                brand_container.removeAllViews();
                brand_container.addView(nearBrandView);
            }
        }
    }

    /**
     * These list markers choose the embedded near or brand row, and their fields are passed to the
     * matching view's constructor.
     */
    public static class NearCommend {
        int myType;
        boolean showBrand = false;

        public NearCommend(int myType, boolean showBrand) {
            this.myType = myType;
            this.showBrand = showBrand;
        }
    }

    public static class NearBrand {
        int myType;
        boolean show = false;

        public NearBrand(int myType, boolean showBrand) {
            this.myType = myType;
            this.show = showBrand;
        }
    }

    /**
     * Only myType is read during binding, and name is never set by the constructor.
     */
    public static class NearAll {
        int myType;
        String name;

        public NearAll(int myType) {
            this.myType = myType;
        }
    }

    /**
     * An empty marker that places a group header row in the list.
     */
    public static class Group {
    }

    /**
     * A null list counts as empty.
     */
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Wraps the static group header, and binding never touches it.
     */
    class GroupHolderView extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        private LinearLayout reviews_container;
        private int nCategoryType;

        public GroupHolderView(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class NearAllHolderView extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        private LinearLayout all_container;

        public NearAllHolderView(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // The all-row inflates the brand layout, so its container has the brand id.
            all_container = (LinearLayout) itemView.findViewById(R.id.brand_container);
        }

        /**
         * Built only once per holder. Later binds ignore all.myType, even when it differs. The
         * container is emptied so it holds a single NearAllView.
         */
        public void fillView(NearAll all) {
            if (!isAllLoaded || all_container.getChildCount() == 0) {
                isAllLoaded = true;
                nearAllView = (View) new NearAllView(mContext, all.myType);
                all_container.removeAllViews();
                all_container.addView(nearAllView);
            }
        }
    }
}
