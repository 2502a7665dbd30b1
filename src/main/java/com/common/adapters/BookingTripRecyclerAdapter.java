/*
 * Builds the rows of a home-page RecyclerView from a list of MainPageCommonBean items, choosing
 * the layout and holder by each bean's type code. The rows are a header that hosts a top view
 * supplied from outside, section titles, trip and hotel cards, a bottom "more" row, a placeholder
 * row, and a transparent map row with compass, recenter and map-download controls. Clicks go to
 * one MainPageClickBack as a view id plus a position. The adapter keeps the last transparent
 * holder it created or bound. Its height, download-progress and download-state methods, and the
 * compass and recenter getters, act on that holder. They do nothing or return null until that
 * holder exists, so the init callback and the top view must be set before the rows that use them
 * are created or bound.
 */
package com.common.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.beans.MainPageCommonBean;
import com.common.callback.IInitTopViewSuccess;
import com.common.callback.MainPageClickBack;
import com.common.download.DownloadMapUtils;
import com.common.utils.CommonUtils;
import com.common.utils.R;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonUnitConvert;
import com.common.utils.tools.Tools;
import com.common.utils.views.TransparentView;
import com.common.views.BookingTripTopView;
import com.common.views.VirtualCityView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.List;

public class BookingTripRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Positions and the item count are read straight from this caller-owned list, so changes to it
     * appear only after the usual RecyclerView notify calls.
     */
    private List<MainPageCommonBean> mList;
    private MainPageClickBack clickBack;
    /**
     * A single view instance that the header row moves into its container; a view can have only
     * one parent, which is why fillView checks it first.
     */
    private BookingTripTopView topView;
    private LayoutInflater mInflater;
    /**
     * Null until a type 7 row is created; it is assigned again on every bind of that row, so the
     * adapter-level map methods reach the holder currently in use.
     */
    private TransparentViewHolder transparentViewHolder;
    private Context mContext;
    private VirtualCityView virtualCityView;
    /**
     * Called from each TransparentViewHolder constructor with the overlay view and the recenter
     * button.
     */
    private IInitTopViewSuccess initTopViewSuccess;

    public void setInitTopViewSuccess(IInitTopViewSuccess initTopViewSuccess) {
        this.initTopViewSuccess = initTopViewSuccess;
    }

    public void setBookingTopView(BookingTripTopView bookingTripTopView) {
        this.topView = bookingTripTopView;
    }

    public void setVirtualCityView(VirtualCityView virtualCityView) {
        this.virtualCityView = virtualCityView;
    }

    public BookingTripRecyclerAdapter(List<MainPageCommonBean> mList, Context context) {
        this.mList = mList;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setClickBack(MainPageClickBack clickBack) {
        this.clickBack = clickBack;
    }

    /**
     * A height passed before the transparent row exists is not stored anywhere, so it has no
     * effect.
     */
    public void setTopHeight(int topHeight) {
        if (transparentViewHolder != null) {
            transparentViewHolder.setTopHeight(topHeight);
        }
    }

    /**
     * Like setTopHeight, this is dropped silently while no transparent row has been created.
     */
    public void updateDownloadProgress(int dowanloadId, long totaSize, long downSize, String remainTime) {
        if (transparentViewHolder != null) {
            transparentViewHolder.updateDownloadProgress(dowanloadId, totaSize, downSize, remainTime);
        }
    }

    public void flushDownloadState() {
        if (transparentViewHolder != null) {
            transparentViewHolder.flushDownloadState();
        }
    }

    /**
     * Both getters return null until the transparent row has been created, so callers must check
     * the result.
     */
    public ImageView getCompassImage() {
        if (transparentViewHolder != null) {
            return transparentViewHolder.compassImg;
        }
        return null;
    }
    public ImageView getRecenterImage() {
        if (transparentViewHolder != null) {
            return transparentViewHolder.recenter;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type code selects the holder class in onCreateViewHolder and the fill
        // method in onBindViewHolder.
        MainPageCommonBean bean = mList.get(position);
        return bean.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes 1 to 7 are handled. Codes 3 and 4 share the card layout and holder and differ only
        // in the fill method used when binding. Code 6 reuses the header layout but gets its own
        // holder.
        switch (viewType) {
            case 1:
                View topView = mInflater.inflate(R.layout.item_common_top, parent, false);
                return new TopViewHolder(topView);

            case 2:
                View titleView = mInflater.inflate(R.layout.item_common_title, parent, false);
                return new TitleViewHolder(titleView);

            case 3:
            case 4:
                View travelBookView = mInflater.inflate(R.layout.item_list_general_common, parent, false);
                return new TravelBookViewHolder(travelBookView);

            case 5:
                View bottomView = mInflater.inflate(R.layout.item_common_bottom, parent, false);
                return new BottomViewHolder(bottomView);

            case 6:
                View virtualCityView = mInflater.inflate(R.layout.item_common_top, parent, false);
                return new VirtualCityViewHolder(virtualCityView);

            case 7:
                View transparentView = mInflater.inflate(R.layout.item_common_transparent_layout, parent, false);
                // Kept so that the adapter-level methods can reach the map controls without
                // looking the row up.
                transparentViewHolder = new TransparentViewHolder(transparentView);
                return transparentViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the same type code that chose the holder at creation, so each cast below
        // matches the holder made for that code.
        switch (getItemViewType(position)) {
            case 1:
                TopViewHolder topViewHolder = (TopViewHolder) holder;
                topViewHolder.fillView();
                break;
            case 2:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.fillTitleView(mList.get(position));
                break;
            case 3:
                TravelBookViewHolder travelViewHolder = (TravelBookViewHolder) holder;
                travelViewHolder.fillTravelBook(mList.get(position), position);
                break;
            case 4:
                TravelBookViewHolder hotelViewHolder = (TravelBookViewHolder) holder;
                hotelViewHolder.fillHotel(mList.get(position), position);
                break;
            case 5:
                BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
                bottomViewHolder.initView(position);
                break;
            case 6:
                VirtualCityViewHolder virtualCityViewHolder = (VirtualCityViewHolder) holder;
                virtualCityViewHolder.initView(position);
                break;
            case 7:
                // No content is bound here; the reference is refreshed in case RecyclerView hands
                // back a different instance than the one last created.
                transparentViewHolder = (TransparentViewHolder) holder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class TopViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;

        public TopViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }

        /**
         * Adds the shared topView only while it has no parent, because addView throws for a child
         * that is already attached. If the view already sits in another container, it stays there.
         */
        public void fillView() {
            if (topView != null) {
                if (topView.getParent() == null) {
                    container.addView(topView);
                }
            }
        }
    }

    /**
     * The row shows the inflated header layout as it is; binding does nothing.
     */
    public class VirtualCityViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;

        public VirtualCityViewHolder(View itemView) {
            super(itemView);
        }

        public void initView(int position) {
        }
    }

    /**
     * Holds the map overlay controls and the download banner. currentDownloadId is the download
     * whose name and icon the banner shows, and 0 means none.
     */
    public class TransparentViewHolder extends RecyclerView.ViewHolder {

        private ImageView compassImg, recenter;
        private TextView cityName;
        private ImageView cityIcon;
        private RelativeLayout fl_top_map;
        TextView downloadSize, downloadTime;
        private ProgressBar downloadProgressBar;
        private LinearLayout mapDownloadView;
        private int currentDownloadId;
        /**
         * Each click handler sends its own view id with position 0, and clickBack is read at click
         * time, so it may be set after the row exists.
         */
        public TransparentViewHolder(View itemView) {
            super(itemView);
            mapDownloadView = (LinearLayout) itemView.findViewById(R.id.map_download_view);
            compassImg = (ImageView) itemView.findViewById(R.id.compass);
            compassImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.compass, 0);
                    }
                }
            });
            recenter = (ImageView) itemView.findViewById(R.id.recenter);
            recenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.recenter, 0);
                    }
                }
            });
            TransparentView topTransparentView = (TransparentView) itemView.findViewById(R.id.top_transparent_view);
            topTransparentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.top_transparent_view, 0);
                    }
                }
            });
            // Runs after the overlay and recenter button have their listeners, so the receiver
            // gets views that are already wired.
            if (initTopViewSuccess != null) {
                initTopViewSuccess.initTopViewSuccess(topTransparentView, recenter);
            }
            cityIcon = (ImageView) itemView.findViewById(R.id.city_icon);
            cityName = (TextView) itemView.findViewById(R.id.city_name);
            downloadSize = (TextView) itemView.findViewById(R.id.downloading_size_text);
            downloadSize = (TextView) itemView.findViewById(R.id.downloading_size_text);
            downloadTime = (TextView) itemView.findViewById(R.id.downloading_remain_time_text);
            downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.downloading_progressbar);
            fl_top_map = (RelativeLayout) itemView.findViewById(R.id.fl_top_map);
            mapDownloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.map_download_view, 0);
                    }
                }
            });
            fl_top_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.fl_top_map, 0);
                    }
                }
            });
        }

        /**
         * Only the map frame's height changes. If the frame has no layout params, the call does
         * nothing.
         */
        public void setTopHeight(int topHeight) {
            ViewGroup.LayoutParams params = fl_top_map.getLayoutParams();
            if (params != null) {
                params.height = topHeight;
                fl_top_map.setLayoutParams(params);
            }
        }

        public void updateDownloadProgress(int dowanloadId, long totaSize, long downSize, String remainTime) {
            // The banner's name and icon are refreshed only when the banner is hidden or the id
            // changes. For example, a first call with id 42 shows the banner and fills it. A later
            // call with id 42 skips the refresh, and a call with id 43 refreshes it again. For id
            // 0 the banner is made visible but showDownloadView leaves the name and icon as they
            // were.
            if (mapDownloadView.getVisibility() == View.GONE || (dowanloadId != currentDownloadId)) {
                currentDownloadId = dowanloadId;
                mapDownloadView.setVisibility(View.VISIBLE);
                showDownloadView(dowanloadId);
            }
            // Byte counts are taken in kilobytes for the progress bar, so max and progress stay on the
            // same scale.
            downloadProgressBar.setMax((int) (totaSize/1024));
            downloadProgressBar.setProgress((int) (downSize/1024));
            downloadTime.setText(remainTime);
            // The byte count is divided by 1024 with truncation before the cast. For example, 1536
            // bytes gives 1 and 2048000 gives 2000.
            String total = DownloadMapUtils.getDownloadMapSize((int) (totaSize/1024), true);
            String down = DownloadMapUtils.getDownloadMapSize((int) (downSize/1024), true);
            // Shown as "downloaded / total", both formatted from the kilobyte values above.
            downloadSize.setText(down + " / " + total);
        }
        /**
         * Returns early for id 0 or for an id with no DownloadInfo. For 9999 the base-package
         * label is set first, but city info, when present, overwrites it with the city title and
         * also sets the country icon.
         */
        public void showDownloadView(int downloadId){
            if (downloadId == 0){
                return;
            }
            DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(downloadId);
            if (downloadInfo == null){
                return;
            }
            // 9999 is the id of the base map package
            if (downloadId == 9999){
                cityName.setText(mContext.getString(R.string.sBasePackage));
            }
            if (downloadInfo.getCityItemInfo() == null) {
                return;
            }
            String countryIcon = DownloadMapUtils.getCountryIcon(downloadInfo);
            DownloadMapUtils.addCountryIcon(mContext, cityIcon, countryIcon);
            cityName.setText(downloadInfo.getCityItemInfo().getTitle());
        }
        public void flushDownloadState() {
            // The banner is hidden only when the shared downloading queue is empty. Resetting the
            // id to 0 together with GONE makes the next progress call redraw the name and icon.
            if (CommonApplication.downloadingQueue.size() == 0) {
                mapDownloadView.setVisibility(View.GONE);
                currentDownloadId = 0;
            }
        }
    }
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_title);
            title = (TextView) itemView.findViewById(R.id.common_title);
        }

        /**
         * The trip icon is used only for IS_TRIP; every other subtype gets the hotel icon.
         */
        public void fillTitleView(MainPageCommonBean commonBean) {
            if (commonBean.getSubType() == MainPageCommonBean.IS_TRIP) {
                image.setImageResource(R.drawable.icon_main_travel_book);
            } else {
                image.setImageResource(R.drawable.icon_main_hotel);
            }
            title.setText(commonBean.getTitleName());
        }
    }

    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public TextView getMoreTv;

        public BottomViewHolder(View itemView) {
            super(itemView);
            getMoreTv = (TextView) itemView.findViewById(R.id.tv_bottom_more);
            // Placeholder listener; initView replaces it on every bind with one that knows the row
            // position.
            getMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        /**
         * The title is read from mList at click time using the position captured at bind. A row
         * whose title equals the no-data string swallows the click instead of reporting
         * tv_bottom_more.
         */
        public void initView(final int position) {
            getMoreTv.setText(mList.get(position).getTitleName());
            getMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mList.get(position).getTitleName().equals(mContext.getString(R.string.sNoData))){
                        return;
                    }
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.tv_bottom_more, position);
                    }
                }
            });
        }
    }

    /**
     * One holder serves both trip (type 3) and hotel (type 4) cards. Because the view types
     * differ, RecyclerView reuses a holder only among cards of the same kind.
     */
    public class TravelBookViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView onLineHotelImg;
        TextView contentDescView;
        ImageView netImageView;
        TextView coupTextView;
        TextView titleView;
        TextView priceView;
        TextView likeNumber;
        TextView avisTextView;
        TextView readNumber;
        TextView timeView;
        TextView distanceView;
        TextView giftTv;
        RatingBar scoreRating;
        View starLayout;
        ImageView starView;
        View infoView;
        View ll_ticket_info;
        TextView couText;
        View readLayout;
        View likeLayout;
        View giftLL;

        TextView roomRemainTv;
        View hotelCouponLayout;
        TextView hotelCouponTv;
        TextView hotelBasePriceTv;
        TextView openTv, closeTv;

        /**
         * Price and distance are made visible and the time view hidden once here. Distance and
         * time are not changed again when binding, and only fillHotel changes the price view's
         * visibility later.
         */
        public TravelBookViewHolder(View itemView) {
            super(itemView);
            onLineHotelImg = (SimpleDraweeView) itemView.findViewById(R.id.book_trip_image);
            infoView = itemView.findViewById(R.id.book_trip_info);
            ll_ticket_info = itemView.findViewById(R.id.book_trip_info);
            titleView = (TextView) itemView.findViewById(R.id.textview_title);
            priceView = (TextView) itemView.findViewById(R.id.price);
            priceView.setVisibility(View.VISIBLE);
            contentDescView = (TextView) itemView.findViewById(R.id.textview_content);
            distanceView = (TextView) itemView.findViewById(R.id.textview_distance);
            scoreRating = (RatingBar) itemView.findViewById(R.id.footprint_rating);
            timeView = (TextView) itemView.findViewById(R.id.textview_time);
            timeView.setVisibility(View.GONE);
            avisTextView = (TextView) itemView.findViewById(R.id.textview_avis);
            readNumber = (TextView) itemView.findViewById(R.id.textview_read);
            likeNumber = (TextView) itemView.findViewById(R.id.textview_like);
            coupTextView = (TextView) itemView.findViewById(R.id.percentage);
            distanceView.setVisibility(View.VISIBLE);
            giftTv = (TextView)itemView.findViewById(R.id.textview_boobuz_gift);
            netImageView = (ImageView) itemView.findViewById(R.id.img_net);

            starLayout = itemView.findViewById(R.id.layout_star);
            starView = (ImageView) itemView.findViewById(R.id.imageview_star);
            couText = (TextView) itemView.findViewById(R.id.percentage);
            readLayout = itemView.findViewById(R.id.layout_read);
            likeLayout = itemView.findViewById(R.id.layout_like);
            roomRemainTv = (TextView) itemView.findViewById(R.id.textview_room_remain);
            hotelCouponLayout = itemView.findViewById(R.id.layout_hotel_coupon);
            hotelCouponTv = (TextView) itemView.findViewById(R.id.coupon_text);
            hotelBasePriceTv = (TextView) itemView.findViewById(R.id.textview_original_price);

            openTv = (TextView) itemView.findViewById(R.id.textview_open);
            closeTv = (TextView)itemView.findViewById(R.id.textview_close);

            giftTv = (TextView)itemView.findViewById(R.id.textview_boobuz_gift);
            giftLL = itemView.findViewById(R.id.ll_boobuz_gift);
        }

        /**
         * Fills a hotel card. A rank of 0 shows as a full 5.0 rating, and the read and like rows
         * are hidden when their counts are 0. With a hotel summary present, the price, room count
         * and discount come from it. Without one, the price shows "no vacancy" when bNoVacancy is
         * set and is hidden otherwise.
         */
        private void fillHotel(final MainPageCommonBean bean, final int position){
            titleView.setText(bean.m_strTitle);
            likeNumber.setText("" +bean.m_nLikeNumber);
            readNumber.setText("" + bean.m_nReadNumber);
            avisTextView.setText(bean.m_nReviewNumber +
                    mContext.getString(R.string.sAvis));
            if (bean.m_fRank != 0) {
                scoreRating.setRating(bean.m_fRank);
            } else {
                scoreRating.setRating(5.0f);
            }
            if (bean.m_nReadNumber != 0) {
                readLayout.setVisibility(View.VISIBLE);
            } else {
                readLayout.setVisibility(View.GONE);
            }
            if (bean.m_nLikeNumber != 0) {
                likeLayout.setVisibility(View.VISIBLE);
            } else {
                likeLayout.setVisibility(View.GONE);
            }
            // Hidden first on every bind so that a recycled card only shows the room count when
            // the code below sets it again.
            roomRemainTv.setVisibility(View.GONE);
            if (bean.hotelSummary != null) {
                    contentDescView.setText(bean.m_strSummary);
                    onLineHotelImg.setVisibility(View.VISIBLE);
                    distanceView.setText(bean.distanceStr);
                    // The thumbnail URL is built by CommonUtils from the summary's thumbnail URL
                    // with its flag set to true.
                    ImageLoader.loadImage(onLineHotelImg, CommonUtils.getExpediaPicUrl(bean.hotelSummary.getThumbNailUrl(), true));
                    priceView.setVisibility(View.VISIBLE);
                    if (bean.hotelSummary.getLowRate() != null) {
                        // Any exception from the summary getters ends this block at that point.
                        // Views already updated keep their new values, and the bean is not marked
                        // as priced.
                        try {
                            bean.hotelSummary.getGrossProfitOnline();
                            float price = bean.hotelSummary.getDisplayPrice();
                            Tools.setPrice(mContext, priceView, price, CommonUnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), true, false, true);
                            int allomentRemain = bean.hotelSummary.getCurrentAlloment();
                            // Shown only for 1 to 4 rooms left. 1 uses the singular string, 2 to 4
                            // fill the plural format (3 gives that string with 3), and 0 or 5 and
                            // above stay hidden.
                            if (allomentRemain != 0 && allomentRemain < 5) {
                                roomRemainTv.setVisibility(View.VISIBLE);
                                if (allomentRemain != 1) {
                                    roomRemainTv.setText(String.format(mContext.getString(R.string.sRoomRemain), allomentRemain));
                                } else {
                                    roomRemainTv.setText(R.string.s1RoomRemain);
                                }
                            }
                            float basePrice = bean.hotelSummary.getBasePrice();
                            int coupon = bean.hotelSummary.getCoupon();
                            // A coupon of 100 means no reduction and hides the discount block.
                            // Otherwise the label is 100 minus the coupon, so 80 shows "-20%", and
                            // the base price appears struck through by adding the strike-through
                            // flag to the text paint.
                            if (coupon == 100) {
                                hotelCouponLayout.setVisibility(View.GONE);
                            } else {
                                hotelBasePriceTv.getPaint().setFlags(hotelBasePriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                hotelCouponLayout.setVisibility(View.VISIBLE);
                                hotelCouponTv.setText("-" + (100 - coupon) + "%");
                                Tools.setPrice(mContext, hotelBasePriceTv, basePrice,
                                        CommonUnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), false, false, true);
                            }
                            giftLL.setVisibility(View.GONE);
                            // The computed display price is written back onto the bean with its
                            // flag, so other code reading the bean can see what this card showed.
                            bean.m_fExpediaPrice = price;
                            bean.m_bHasExpediaPrice = true;

                        }catch (Exception e){}
                    }
            }
            else
            {
                if (bean.bNoVacancy) {
                    giftLL.setVisibility(View.GONE);
                    priceView.setVisibility(View.VISIBLE);
                    priceView.setText(R.string.sNoVacancy);
                } else {
                    giftLL.setVisibility(View.GONE);
                    priceView.setVisibility(View.GONE);
                }
            }

            // The image is shown in every case, whether or not a summary exists.
            onLineHotelImg.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(bean.m_sOnlineRelativePath))
            {
                // The last character of the relative path is dropped and "s/" appended. For
                // example, "a/b/" becomes "a/b" and then "a/bs/", which CommonTools combines with
                // the picture id.
                String upppath = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() - 1);
                String downpath = upppath + "s/";
                String url = CommonTools.getOnlinePicUrl(downpath, ""+bean.m_lPicId, false);
                ImageLoader.loadImage(onLineHotelImg, url);
            }

            // Overwrites the summary text set in the summary branch, with each CRLF pair turned
            // into a space.
            String desc = bean.m_strSummary.replace("\r\n", " ");
            contentDescView.setText(desc);
            distanceView.setText(bean.distanceStr);

            if (bean.m_bHasStarCuisine) {
                starLayout.setVisibility(View.VISIBLE);
                // A star level outside 1 to 5 is shown as 5. The drawable is found by name, so
                // level 3 looks up "icon_star3_night" in this app's package.
                int starCusine = bean.m_nStarCuisine < 1 || bean.m_nStarCuisine > 5 ? 5 : bean.m_nStarCuisine;
                int drawable = mContext.getResources().getIdentifier("icon_star" + starCusine + "_night", "drawable", mContext.getPackageName());
                starView.setImageResource(drawable);
            } else {
                starLayout.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind so that each click reports the position this
            // card is bound to now. The gift click always reports position 0.
            onLineHotelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.book_trip_image, position);
                    }
                }
            });
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.book_trip_info, position);
                    }
                }
            });
            giftLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.ll_boobuz_gift, 0);
                    }
                }
            });
        }


        /**
         * Fills a trip card. Unlike fillHotel, the rating is set directly even when it is 0, the
         * star row is always hidden, and the image loads from the bean's own URL with a
         * placeholder.
         */
        private void fillTravelBook(final MainPageCommonBean bean, final int position) {
            ImageLoader.loadImage(onLineHotelImg, bean.getImgUrl(), R.drawable.poiphoto_100);
            starLayout.setVisibility(View.GONE);
            titleView.setText(bean.m_strTitle);
            avisTextView.setText(bean.m_nReviewNumber +
                    mContext.getString(R.string.sAvis));
            readNumber.setText("" + bean.m_nReadNumber);
            likeNumber.setText("" + bean.m_nLikeNumber);
            scoreRating.setRating(bean.m_fRank);
            contentDescView.setText(bean.m_strSummary);
            distanceView.setText(bean.getDistanceStr());
            coupTextView.setVisibility(View.VISIBLE);
            // Same discount rule as hotels: 100 hides the label, and 75 shows "-25%".
            if (bean.m_nCoupon == 100) {
                coupTextView.setVisibility(View.GONE);
            } else {
                coupTextView.setVisibility(View.VISIBLE);
                coupTextView.setText("-" + (100 - bean.m_nCoupon) + "%");
            }
            onLineHotelImg.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            // The network icon is hidden, but a click on it is passed on to the image's listener,
            // so both report book_trip_image with this position.
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        onLineHotelImg.performClick();
                }
            });
            onLineHotelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        if (clickBack != null) {
                            clickBack.clickBack(R.id.book_trip_image, position);
                        }
                }
            });
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickBack != null) {
                        clickBack.clickBack(R.id.book_trip_info, position);
                    }
                }
            });

        }

    }
}
