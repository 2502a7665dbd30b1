/*
 * Binds a RecyclerView list of nearby recommendations in which each RecommendPOIBean's viewType
 * picks one of two row layouts: a section header (common_title) or a place card
 * (poi_nearby_place_item_layout). onCreateViewHolder and onBindItemHolder switch on the same two
 * sets of type numbers and send headers to fillTitle and cards to fillPlaceNearby. Each header
 * counts the cards of its paired type across the whole list to decide whether its "view more"
 * label shows, and opens a fuller list screen on tap. Cards show text, price, rating, discount,
 * distance from the position read at construction, and a local picture that an online thumbnail
 * may replace. The first two headers' taps read the bean given through setRecommendPOIBean, so it
 * must be set before those headers are tapped.
 */
package com.synoria.map.adapters.travelbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.MapActivity;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.MapNewNearRecommendFragment;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.shopplatform.ui.views.RecyclerView.SuperViewHolder;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.LinkedList;
import java.util.List;

public class TravelbookNearbyAdapter extends ListBaseAdapter<RecommendPOIBean> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Created lazily on the first card bind, then shared by every later card for both the online
     * thumbnail and the fallback picture.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Position captured once in the constructor; every card distance is measured from it, so later
     * moves show up only in a newly built adapter.
     */
    private MPoint mPoint;

    public TravelbookNearbyAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPoint = CTopWnd.GetPosition();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Anchor POI for the "place nearby" and "partner nearby" headers; it is read only when those
     * headers are clicked, not when they are bound.
     */
    private RecommendPOIBean mRecommendPOIBean;
    public void setRecommendPOIBean(RecommendPOIBean recommendPOIBean) {
        mRecommendPOIBean = recommendPOIBean;
    }
    private POIDetailInfoBean poiDetailInfoBean;

    private TravelBookDetailBean travelBookDetailBean;
    private POIDetailInfoBean profileDetailBean;

    public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean) {
        this.poiDetailInfoBean = poiDetailInfoBean;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own viewType is the RecyclerView view type, so the data decides each row's
        // layout; position must be inside mDataList.
        RecommendPOIBean bean = mDataList.get(position);
        return bean.viewType;
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        SuperViewHolder mHolder;
        // Types 1, 2, 6, 7, 8, 9, 14 and 15 are cards and 3, 4, 10 to 13, 16 and 17 are headers;
        // these sets must match the ones in onBindItemHolder or a row gets a layout its fill
        // method does not expect.
        switch (viewType) {
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
                view = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
                mHolder = new SuperViewHolder(view);
                break;
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
                view = mInflater.inflate(R.layout.common_title, null);
                mHolder = new SuperViewHolder(view);
                break;
            // Any unlisted type also gets the card layout.
            default:
                view = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
                mHolder = new SuperViewHolder(view);
        }
        return mHolder;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Only the listed types are filled; a type outside both sets gets the card layout from
        // onCreateViewHolder but nothing is bound into it here.
        switch (type) {
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
                fillPlaceNearby(holder, position);
                break;
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
                fillTitle(holder, position);
                break;
        }
    }

    /**
     * Each header type is paired with one card type it counts: 3 with 1, 4 with 2, 10 with 7, 11
     * with 8, 12 with 9, 13 with 6, 16 with 15 and 17 with 14.
     */
    public void fillTitle(SuperViewHolder holder, int position) {
        final RecommendPOIBean bean = mDataList.get(position);
        View titleLayout = holder.getView(R.id.title_layout);
        TextView titleTitleTv = (TextView) holder.getView(R.id.title_text);
        ImageView iconImg = (ImageView) holder.getView(R.id.iv_icon);
        // Icon and "view more" are hidden on every bind because holders are reused; only the
        // matching case below turns "view more" back on.
        iconImg.setVisibility(View.GONE);
        TextView viewMoreTv = (TextView) holder.getView(R.id.view_more);
        viewMoreTv.setVisibility(View.GONE);
        switch (bean.viewType) {
            case 3:
                titleTitleTv.setText(mContext.getString(R.string.sPlaceNearby));
                int count = 0;
                // Scans the whole list on every bind, so the cost grows with list size; four
                // type-1 rows keep the label hidden, a fifth shows it.
                for (int i = 0; i < getDataList().size(); i++) {
                    RecommendPOIBean item = getDataList().get(i);
                    if (item.viewType == 1)
                        count++;
                }
                if (count >= 5) {
                    viewMoreTv.setVisibility(View.VISIBLE);
                }
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
                        // Converts the anchor set through setRecommendPOIBean, not this header's
                        // own bean.
                        InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(mRecommendPOIBean);
                        intent.putExtra("infoItem", infoBarItem);
                        // The flag tells PlaceNearbyActivity which list to show: true here for
                        // places, false in the partner header below.
                        intent.putExtra("isPlaceNearby", true);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 4:
                titleTitleTv.setText(mContext.getString(R.string.sPartnerNearby));
                int countSencond = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    RecommendPOIBean item = getDataList().get(i);
                    if (item.viewType == 2)
                        countSencond++;
                }
                if (countSencond >= 5) {
                    viewMoreTv.setVisibility(View.VISIBLE);
                }
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
                        InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(mRecommendPOIBean);
                        intent.putExtra("infoItem", infoBarItem);
                        intent.putExtra("isPlaceNearby", false);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 10: // 最近的景点
                titleTitleTv.setText(mContext.getString(R.string.sAttraction));
                int num0 = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    RecommendPOIBean item = getDataList().get(i);
                    if (item.viewType == 7)
                        num0++;
                }
                // Category sections need only three cards to show "view more", against five for
                // the first two sections.
                if (num0 >= 3) {
                    viewMoreTv.setVisibility(View.VISIBLE);
                }
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The bundle names the fragment to host and passes one string resource id
                        // as both category and display name; sortType is 0 here and 6 for
                        // restaurants, hotels and shopping.
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        bundle.putInt("category", R.string.s3001);
                        bundle.putInt("nameResId", R.string.s3001);
                        bundle.putInt("sortType", 0);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    }
                });
                break;

            case 11: // 最近的餐馆
                titleTitleTv.setText(mContext.getString(R.string.sRestaurant));
                int num1 = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    RecommendPOIBean item = getDataList().get(i);
                    if (item.viewType == 8)
                        num1++;
                }
                if (num1 >= 3) {
                    viewMoreTv.setVisibility(View.VISIBLE);
                }
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        bundle.putInt("category", R.string.s3003);
                        bundle.putInt("nameResId", R.string.s3003);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    }
                });
                break;
            case 12: // 最近的饭店
                titleTitleTv.setText(mContext.getString(R.string.sHotel));
                int num2 = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    RecommendPOIBean item = getDataList().get(i);
                    if (item.viewType == 9)
                        num2++;
                }
                if (num2 >= 3) {
                    viewMoreTv.setVisibility(View.VISIBLE);
                }
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        bundle.putInt("category", R.string.s3002);
                        bundle.putInt("nameResId", R.string.s3002);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    }
                });
                break;
            case 13: // 最近的购物
                titleTitleTv.setText(mContext.getString(R.string.sShopping));
                int num3 = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    RecommendPOIBean item = getDataList().get(i);
                    if (item.viewType == 6)
                        num3++;
                }
                if (num3 >= 3) {
                    viewMoreTv.setVisibility(View.VISIBLE);
                }
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        bundle.putInt("category", R.string.s3005);
                        bundle.putInt("nameResId", R.string.s3005);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    }
                });
                break;
            case 16:
                titleTitleTv.setText(mContext.getString(R.string.sTravelBook));
                // For travel books and trips a single matching card is enough, so the loop stops
                // at the first one found.
                boolean isExit = false;
                for (int i = 0; i < getDataList().size(); i++) {
                    RecommendPOIBean item = getDataList().get(i);
                    if (item.viewType == 15) {
                        isExit = true;
                        break;
                    }
                }
                if (isExit) {
                    viewMoreTv.setVisibility(View.VISIBLE);
                }
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, TravelBookFragmentActivity.class));
                    }
                });
                break;
            case 17:
                titleTitleTv.setText(mContext.getString(R.string.sTrip));
                // Reuses the flag declared in case 16, since all cases of the switch share one
                // scope.
                isExit = false;
                for (int i = 0; i < getDataList().size(); i++) {
                    RecommendPOIBean item = getDataList().get(i);
                    if (item.viewType == 14) {
                        isExit = true;
                        break;
                    }
                }
                if (isExit) {
                    viewMoreTv.setVisibility(View.VISIBLE);
                }
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TripFragmentActivity.class);
                        intent.putExtra("currentItem", 1);
                        mContext.startActivity(intent);
                    }
                });
                break;

        }
    }

    /**
     * Fills a card, then attaches tap handlers that differ for type 15, type 14 and all other card
     * types.
     */
    public void fillPlaceNearby(SuperViewHolder holder, int position) {
        final RecommendPOIBean bean = mDataList.get(position);
        TextView tv_time = (TextView) holder.getView(R.id.textview_time);
        TextView tv_content = (TextView) holder.getView(R.id.textview_content);
        // The time line is shown only for type 15 cards and hidden otherwise, so a reused holder
        // never keeps a stale time.
        if (bean.viewType == 15) {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(Tools.getShowTimeString(mContext, bean.m_lDateTime));
        } else {
            tv_time.setVisibility(View.GONE);
        }

        TextView textview_like = (TextView) holder.getView(R.id.textview_like);
        TextView textview_read = (TextView) holder.getView(R.id.textview_read);
        if (bean.m_nLikeNumber > 0) {
            holder.getView(R.id.layout_like).setVisibility(View.VISIBLE);
            // Concatenating with "" turns the count into text; setText with a raw int would be
            // taken as a string resource id.
            textview_like.setText("" + bean.m_nLikeNumber);
        } else {
            holder.getView(R.id.layout_like).setVisibility(View.GONE);
        }
        if (bean.m_nReadNumber > 0) {
            holder.getView(R.id.layout_read).setVisibility(View.VISIBLE);
            textview_read.setText("" + bean.m_nReadNumber);
        } else {
            holder.getView(R.id.layout_read).setVisibility(View.GONE);
        }

        TextView tv_title = (TextView) holder.getView(R.id.textview_title);
        tv_title.setText(bean.m_strTitle);

        TextView likePriceTv = (TextView) holder.getView(R.id.price);
        likePriceTv.setVisibility(View.VISIBLE);
        Tools.setPrice(mContext, likePriceTv, bean.m_nPrice, bean.m_nUnit, true, false, true);

        RatingBar resultRatingBar = (RatingBar) holder.getView(R.id.footprint_rating);
        resultRatingBar.setRating(bean.m_fRank);
        TextView likePercentageTv = (TextView) holder.getView(R.id.percentage);
        likePercentageTv.setVisibility(View.VISIBLE);
        // A coupon of 100 hides the label; otherwise it shows 100 minus the coupon, so 80 becomes
        // "-20%".
        if (bean.m_nCoupon == 100) {
            likePercentageTv.setVisibility(View.GONE);
        } else {
            likePercentageTv.setVisibility(View.VISIBLE);
            likePercentageTv.setText("-" + (100 - bean.m_nCoupon) + "%");
        }
        if (!TextUtils.isEmpty(bean.getM_strSummary())) {
            // CRLF line breaks in the summary become spaces so it reads as one line in the card.
            tv_content.setText(bean.getM_strSummary().replace("\r\n", " "));
        } else {
            tv_content.setText("");
        }

        TextView tv_distance = (TextView) holder.getView(R.id.textview_distance);
        // Distance between the bean's point and the construction-time position, formatted by
        // SearchLogic.
        tv_distance.setText(SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y));
        TextView textview_avis = (TextView) holder.getView(R.id.textview_avis);
        if (bean.m_nReviewNumber > 0) {
            textview_avis.setVisibility(View.VISIBLE);
            textview_avis.setText(bean.m_nReviewNumber + "" + mContext.getString(R.string.sAvis));
        } else {
            holder.getView(R.id.textview_avis).setVisibility(View.GONE);
        }

        final ImageView netImageView = (ImageView) holder.getView(R.id.img_net);
        if (bitmapUtils == null) {
            // The first card bind builds the shared loader with a photo cache path, one
            // placeholder for loading and failure, and RGB_565 bitmaps at two bytes per pixel
            // instead of four.
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true,Tools.getPhotoPath(mContext));
            bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }
        final ImageView photoImg = (ImageView) holder.getView(R.id.img);
        // Every bind starts with the local image shown and the network image hidden, so a reused
        // row does not keep an earlier thumbnail on screen.
        photoImg.setVisibility(View.VISIBLE);
        netImageView.setVisibility(View.GONE);
        // A nonzero picture id loads the picture from the local zip and also requests an online
        // small version; id 0 falls back to a type-based picture from PoiLogic.
        if (bean.m_lPicId != 0) {
            Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath, (int) (mContext.getResources().getDisplayMetrics().density), R.drawable.poiphoto_loading_s);
            // Drops the relative path's last character and appends "s/", so "a/b/" becomes
            // "a/bs/"; the path must be non-empty or substring throws.
            String onlinePath = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() - 1) + "s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(onlinePath, bean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
                }

                @Override
                public void onLoadCompleted(ImageView arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                    // Only a delivered bitmap swaps the two views; a failed load leaves the local
                    // picture showing.
                    if (arg2 != null) {
                        photoImg.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        netImageView.setImageBitmap(arg2);
                    }
                }
            });
        } else {
            // A bare InfoBarItem carries just the three type fields into setPoiListImgPicture2 for
            // the fallback picture.
            InfoBarItem item = new InfoBarItem();
            item.m_OrigPoitype = bean.m_OrigPoitype;
            item.m_poiRecommendedType = bean.m_poiRecommendedType;
            item.m_poiSponsorType = bean.m_poiSponsorType;
            PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, photoImg, item);
        }

        // Type 15 cards react to taps anywhere on the root view; other cards only on the image
        // block and the info block.
        if (bean.viewType == 15) {
            holder.getView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets a one-item list holding only this card.
                    List<RecommendPOIBean> beanList = new LinkedList<>();
                    beanList.add(bean);
                    // mContext is cast to Activity at click time, so the adapter must be built
                    // with an Activity context.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext
                            , PoiLogic.getInstance().recommendPOI2InfoBarList(beanList)
                            , PoiLogic.getInstance().recommendPOI2InfoBar(bean)
                            , 1, 0);
                }
            });
        } else {
            final View layoutImg = holder.getView(R.id.layout_img);
            layoutImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trip cards (type 14) jump straight to the trip through ChatUtils with the
                    // converted bean.
                    if (bean.viewType == 14) {
                        InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean);
                        ChatUtils.jump2Trip(mContext, infoBarItem);
                    } else {
                        List<RecommendPOIBean> beanList = new LinkedList<>();
                        // Collects every row of the tapped card's type in list order and passes it
                        // alongside the tapped bean.
                        for (int i = 0; i < mDataList.size(); i++) {
                            if (mDataList.get(i).viewType == bean.viewType) {
                                beanList.add(mDataList.get(i));
                            }
                        }
                        SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext
                                , PoiLogic.getInstance().recommendPOI2InfoBarList(beanList)
                                , PoiLogic.getInstance().recommendPOI2InfoBar(bean)
                                , 1, -1);
                        // The network image forwards its taps to the image block, but this
                        // listener is attached only once the image block has been tapped.
                        netImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layoutImg.performClick();
                            }
                        });
                    }
                }
            });
            // Same routing as the image block, except that non-trip cards go to
            // clickItemShowFullPoiInfo instead of clickItemIntentLogic.
            holder.getView(R.id.layout_fooptprint_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.viewType == 14) {
                        InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean);
                        ChatUtils.jump2Trip(mContext, infoBarItem);
                    } else {
                        List<RecommendPOIBean> beanList = new LinkedList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            if (mDataList.get(i).viewType == bean.viewType) {
                                beanList.add(mDataList.get(i));
                            }
                        }
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext
                                , PoiLogic.getInstance().recommendPOI2InfoBarList(beanList)
                                , PoiLogic.getInstance().recommendPOI2InfoBar(bean)
                                , 1, -1);
                        netImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layoutImg.performClick();
                            }
                        });
                    }
                }
            });
        }
    }

}
