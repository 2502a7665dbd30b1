/*
 * Adapts a list of search results into ListView rows of three kinds, chosen by each item's
 * category number: a map-package download row, a normal result row and a "more results" row.
 * getView picks the kind through getItemViewType and hands off to a create method that inflates
 * the layout or reuses a recycled one, then calls its holder's fillView to bind one
 * SearchResultItem. Normal rows load thumbnails asynchronously: either through Fresco from an
 * online URL, or by decoding a zip-stored picture on a thread pool and posting the bitmap to
 * mHandler. The list, keyword, ListView and scroll callback are shared adapter state set by the
 * caller before or between binds. When the last visible row is within five of the end, getView
 * notifies the scroll callback so the caller can append more results with addData.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.jnibean.SearchResultItem;
import com.common.utils.POITYPE;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.KeywordUtil;
import com.synoria.utils.Tools;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.List;

/**
 * Returns view types 0 to 2 only, matching TYPE_COUNT, so ListView recycling keeps one scrap pool
 * per row kind.
 */
public class SearchResultsAdapter extends BaseAdapter {

    /**
     * Must equal the number of distinct values getItemViewType can return; a type outside 0 to
     * TYPE_COUNT-1 makes ListView's recycler index out of range.
     */
    private final int TYPE_COUNT = 3;

    private Context context;
    private LayoutInflater mInflate;
    private List<SearchResultItem> mList;
    /**
     * View-type ids; they double as ListView recycler bucket indexes, so they must stay dense from
     * 0.
     */
    private final int TYPE_NEED_DOWNLOAD_MAP = 0;
    private final int TYPE_NORMAL_SEARCH_RESULT = 1;
    private final int TYPE_MORE_SEARCH_RESULT = 2;
    /**
     * Receives a position from getView whenever the last visible row is near the end of the list;
     * may be null, in which case no paging signal is sent.
     */
    private ScrollToLastCallback callback;
    private boolean isDayNight;
    /**
     * Shared by all normal-row holders for loading POI list pictures through PoiLogic.
     */
    private BitmapUtils bitmapUtils;
    private ListView mListView;
    /**
     * Message code used by the zip-picture worker and matched in mHandler.handleMessage.
     */
    private final int GET_IMGE = 1;
    /**
     * Term used to highlight online result titles; set through setKeyword before the list is
     * bound.
     */
    private String keyword;

    /**
     * Stores the given list reference directly, so later addData calls grow the caller's list too.
     */
    public SearchResultsAdapter(Context context, List<SearchResultItem> temp, boolean isDayNight) {
        this.mList = temp;
        this.context = context;
        this.mInflate = LayoutInflater.from(context);
        this.isDayNight = isDayNight;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory at
        // the cost of alpha.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Needed for the paging trigger in getView; without it the scroll callback never fires.
     */
    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    /**
     * Replaces the list reference and redraws; a null list makes getCount report 0.
     */
    public void setData(List<SearchResultItem> temp) {
        this.mList = temp;
        notifyDataSetChanged();
    }

    public void setScrollBottomCallBack(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    /**
     * Appends a page of results to the current list and redraws; a null batch is ignored without a
     * refresh.
     */
    public void addData(List<SearchResultItem> temp) {
        if (temp != null) {
            mList.addAll(temp);
            notifyDataSetChanged();
        }
    }

    /**
     * Category 101 gives the download row; any category in the listed 501 to 516 and 551 to 566
     * sets (without 503 and 553) gives the more-results row; every other value is a normal row.
     * Example: 1 or 103 gives TYPE_NORMAL_SEARCH_RESULT, 556 gives TYPE_MORE_SEARCH_RESULT.
     */
    @Override
    public int getItemViewType(int position) {
        SearchResultItem data = (SearchResultItem) getItem(position);
        if (data.m_eItemCategory == 101) {
            return TYPE_NEED_DOWNLOAD_MAP;
        } else if (data.m_eItemCategory != 501
                && data.m_eItemCategory != 502
                && data.m_eItemCategory != 504
                && data.m_eItemCategory != 505
                && data.m_eItemCategory != 506
                && data.m_eItemCategory != 507
                && data.m_eItemCategory != 508
                && data.m_eItemCategory != 509
                && data.m_eItemCategory != 510
                && data.m_eItemCategory != 551
                && data.m_eItemCategory != 552
                && data.m_eItemCategory != 554
                && data.m_eItemCategory != 555
                && data.m_eItemCategory != 556
                && data.m_eItemCategory != 557
                && data.m_eItemCategory != 558
                && data.m_eItemCategory != 559
                && data.m_eItemCategory != 560
                && data.m_eItemCategory != 561
                && data.m_eItemCategory != 511
                && data.m_eItemCategory != 512
                && data.m_eItemCategory != 563
                && data.m_eItemCategory != 562
                && data.m_eItemCategory != 513
                && data.m_eItemCategory != 514
                && data.m_eItemCategory != 515
                && data.m_eItemCategory != 516
                && data.m_eItemCategory != 564
                && data.m_eItemCategory != 565
                && data.m_eItemCategory != 566) {
            return TYPE_NORMAL_SEARCH_RESULT;
        } else {
            return TYPE_MORE_SEARCH_RESULT;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty so ListView can be attached before data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Runs the paging check before building the row, then dispatches by view type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Debuglog.i("searchResult", "getView" + position);
        if (mListView != null) {
            if (callback != null) {
                int last = mListView.getLastVisiblePosition();
                // Fires while the last visible row is within five of the end. Example: with 20
                // items and last visible position 16, 15 <= 16 <= 20 holds and the callback gets
                // the current position; since every bind near the end passes, the callback can be
                // called several times for one page.
                if ((getCount() - 5 <= last) && (last <= getCount())) {
                    callback.onScrollToLast(position);
                    Debuglog.i("searchResult", "getView" + position);
                }
            }
        }

        switch (getItemViewType(position)) {
            case TYPE_NEED_DOWNLOAD_MAP:
                return createNoMapItemView(convertView, position);
            case TYPE_NORMAL_SEARCH_RESULT:
                return createNormalResultItemView(convertView, position);
            case TYPE_MORE_SEARCH_RESULT:
                return createMoreSearchItemView(convertView, position);
            default:
                // Unreachable while getItemViewType returns only the three cases above.
                return convertView;
        }
    }

    /**
     * A recycled view without a tag is treated as new and reinflated; ListView only passes scrap
     * views of the same type, so the cast on a tagged view holds.
     */
    private View createNormalResultItemView(View convertView, int position) {
        NormalResultViewHolder holder;
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            holder = new NormalResultViewHolder();
            convertView = mInflate.inflate(com.synoria.worldlist.R.layout.search_result_item,
                    null);
            holder.resultItem = convertView.findViewById(com.synoria.worldlist.R.id.result_item);
            holder.result_text = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.result_text);
            holder.result_address = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.result_address);
            holder.result_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            holder.left_image = (ImageView) convertView.findViewById(R.id.left_image);
            holder.onlineImg = (SimpleDraweeView) convertView.findViewById(com.synoria.worldlist.R.id.online_img);
            holder.distanceValue = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.distance_value);
            // The tag is set before the route layout lookup; order does not matter since both run
            // before the holder is used.
            convertView.setTag(holder);
            holder.linearlayoutRoute =  (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.linearlayout_route);
        } else {
            holder = (NormalResultViewHolder) convertView.getTag();
        }
        //加上这个目的是设置tag进行后面根据tag和position进行比较，确定是不是同一
        holder.left_image.setTag(position);
        // Same position tag on the online image so every image in the row carries the row it was
        // last bound for.
        holder.onlineImg.setTag(position);

        if (!TextUtils.isEmpty(mList.get(position).getM_eItemCategory() + "")) {
            // Rebinds every field on each call because recycled rows still hold the previous
            // item's text, visibility and images.
            holder.fillView(mList.get(position), position);
        }
        return convertView;
    }


    /**
     * Builds or reuses the download row; recycling follows the same tag rule as the normal row.
     */
    private View createNoMapItemView(View convertView, int position) {
        NoMapViewHolder holder;
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            holder = new NoMapViewHolder();
            convertView = mInflate.inflate(com.synoria.worldlist.R.layout.new_item_download_normal, null);
            holder.stateName = (TextView) convertView.findViewById(R.id.textview_state);
            holder.linearLayoutTwo = (LinearLayout) convertView.findViewById(R.id.linearlayout_two);
            holder.linearLayoutOne = (LinearLayout) convertView.findViewById(R.id.linearlayout_one);
            holder.cityIcon = (ImageView) convertView.findViewById(R.id.city_icon);
            holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
            holder.cityListInfo = (TextView) convertView.findViewById(R.id.city_list_info);
            holder.downloadingMapSize = (TextView) convertView.findViewById(R.id.map_size_text);
            holder.textviewProgress= (TextView) convertView.findViewById(R.id.textview_progress);
            holder.img_next_button = (ImageView) convertView.findViewById(R.id.img_next_button);
            holder.downloadBtn = (ImageView) convertView.findViewById(R.id.download_map_btn);
            holder.imageViewNvigation = (ImageView) convertView.findViewById(R.id.imageview_navigation);
            holder.imageViewTrip = (ImageView) convertView.findViewById(R.id.imageview_trip);
            holder.textviewTripSize = (TextView) convertView.findViewById(R.id.textview_trip_size);
            holder.textviewNavigationSize= (TextView) convertView.findViewById(R.id.textview_navigation_size);
            convertView.setTag(holder);
        } else {
            holder = (NoMapViewHolder) convertView.getTag();
        }
        // Bound on every call, including for recycled rows.
        holder.fillView(mList.get(position), position);
        return convertView;
    }

    /**
     * Holds the download-row views; fillView always shows the second layout and hides the first,
     * progress text and next button.
     */
    public class NoMapViewHolder {
        private ImageView cityIcon;
        private TextView stateName;
        private LinearLayout linearLayoutTwo;
        private LinearLayout linearLayoutOne;
        private TextView downloadingText;
        private TextView downloadingState;
        private ImageView downloadingImg;
        private View updateBtn;
        private ImageView downloadBtn;
        private TextView cityName;
        private TextView cityListInfo;
        private TextView downloadingMapSize;
        private TextView textviewProgress;
        private ImageView img_next_button;
        private ImageView imageViewNvigation;
        private ImageView imageViewTrip;

        private TextView textviewTripSize;
        private TextView textviewNavigationSize;


        /**
         * Looks up the package's DownloadInfo by the item's package id and shows its title, city
         * list and two sizes. getDownloadInfoById must return a non-null entry with city info for
         * that id, or the text setters fail.
         */
        public void fillView(SearchResultItem data, final int position) {
            linearLayoutOne.setVisibility(View.GONE);
            linearLayoutTwo.setVisibility(View.VISIBLE);
            // Resolves the icon name for the package id and then loads it into the city icon.
            String countryIcon = DownloadMapUtils.getCountryIcon(data.getM_nPackageId());
            DownloadMapUtils.addCountryIcon(context, cityIcon, countryIcon);

            DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(data.getM_nPackageId());
            cityListInfo.setText(downloadInfo.getCityItemInfo().getCityList());
            cityName.setText(downloadInfo.getCityItemInfo().getTitle());
            textviewProgress.setText(R.string.sDownload);
            textviewProgress.setVisibility(View.GONE);
            boolean isOnline = data.isOnline;
            textviewNavigationSize.setVisibility(View.VISIBLE);
            textviewTripSize.setVisibility(View.VISIBLE);
            cityListInfo.setVisibility(View.VISIBLE);
            imageViewNvigation.setVisibility(View.VISIBLE);
            imageViewTrip.setVisibility(View.VISIBLE);
            img_next_button.setVisibility(View.GONE);
            // Sizes are shown in MB after a localized label. Example: map size 120 and total size
            // 350 give "<nav label> 120MB" and "<tour label> 350MB".
            textviewNavigationSize.setText(context.getString(R.string.sNavMap) + " " + downloadInfo.getCityItemInfo().getMapSize() + "MB");
            textviewTripSize.setText(context.getString(R.string.sTourMap) + " " +downloadInfo.getCityItemInfo().getTotalSize() + "MB");
            // Sets the navigation and trip icons for this package id; the trailing 0 is passed as
            // is.
            NewMapDownLoadUtils.getShowImage(imageViewNvigation, imageViewTrip, data.getM_nPackageId(), 0);
        }
    }


    /**
     * Builds or reuses the more-results row, then binds its icon, tip and count text.
     */
    private View createMoreSearchItemView(View convertView, int position) {
        MoreSearchHolder holder;
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            holder = new MoreSearchHolder();
            convertView = mInflate.inflate(com.synoria.worldlist.R.layout.item_search_result_more, null);
            holder.tipTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_search);
            holder.viewMoreView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_view_more);
            holder.iconImg = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.imageview_icon);
            convertView.setTag(holder);
        } else {
            holder = (MoreSearchHolder) convertView.getTag();
        }
        holder.fillView(mList.get(position));
        return convertView;
    }

    /**
     * Serializable so the holder itself can be put in the Bundle sent to mHandler, which uses it
     * to find the row's image view again.
     */
    public class NormalResultViewHolder implements Serializable {

        public TextView result_text = null;
        public TextView result_address = null;
        public ImageView left_image = null;
        public View resultItem = null;
        public TextView distanceValue = null;
        private SimpleDraweeView onlineImg;
        private LinearLayout linearlayoutRoute;

        /**
         * Binds one normal row in stages: category-driven visibility of address, distance and
         * route button; the route click target; the highlighted title; then a thumbnail chosen by
         * online type, or for offline items by category and zip picture; and finally hides the
         * route button outside the default app state.
         */
        public void fillView(SearchResultItem data, final int position) {
            // Category 1 shows the address, distance text and route button; 103 and 104 replace
            // the distance with a fixed label and hide address and route; any other category hides
            // address and route.
            if (1 == data.m_eItemCategory) {
                result_address.setVisibility(View.VISIBLE);
                distanceValue.setText(data.m_strDistance);
                linearlayoutRoute.setVisibility(View.VISIBLE);
            } else if (103 == data.m_eItemCategory) {
                result_address.setVisibility(View.GONE);
                distanceValue.setVisibility(View.VISIBLE);
                distanceValue.setText(R.string.sTravelBook);
                linearlayoutRoute.setVisibility(View.GONE);
            } else if (104 == data.m_eItemCategory) {
                result_address.setVisibility(View.GONE);
                linearlayoutRoute.setVisibility(View.GONE);
                distanceValue.setVisibility(View.VISIBLE);
                distanceValue.setText(R.string.sMenuTours);
            } else {
                result_address.setVisibility(View.GONE);
                linearlayoutRoute.setVisibility(View.GONE);
            }
            // Built once per bind and captured by the click listener below, so the route screen
            // gets the item bound last, not one from an earlier recycle.
            final InfoBarItem barItem = PoiLogic.getInstance().searchResult2Inforbar(data, 0, "");

            linearlayoutRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapLogic.getInstance().jumpToMapPathCalculation(context, barItem);
                }
            });
            // Casts the context to Activity, so the adapter must be built with an Activity
            // context.
            TypedArray theTArray = ThemeChangeLogic.getViewTyped((Activity)context);
            // The theme's highlight color, falling back to blue when the attribute is missing.
            int color = theTArray.getColor(R.styleable.myView_search_highlight_color, Color.BLUE);
            CharSequence strTttle = SearchLogic.getInstance().highLight(data.m_strSimpleName, data.m_arrHighLightPos,color);
            // Recycled right after the color is read, since the TypedArray is not used again.
            theTArray.recycle();
            result_text.setText(strTttle);
            // Resets both image views to the placeholder state, because a recycled row may still
            // show the previous item's picture.
            left_image.setVisibility(View.VISIBLE);
            onlineImg.setVisibility(View.GONE);
            // Picks the day or night placeholder from the current time rather than from isDayNight
            // passed to the constructor.
            if (DateUtils.isDayNight()) {
                left_image.setImageResource(R.drawable.poiphoto_loading_s);
            } else {
                left_image.setImageResource(R.drawable.poiphoto_loading_s_night);
            }
            if (TextUtils.isEmpty(data.getM_strAddress())) {
                result_address.setVisibility(View.GONE);
            }
            // Online results override the title highlight with a fixed color keyed on the search
            // keyword, replacing the theme-based highlight set above.
            if (data.isOnline) {
                if (!TextUtils.isEmpty(data.getM_strSimpleName())) {
                    SpannableString str = KeywordUtil.matcherSearchTitle(Color.parseColor("#0069d2"), data.getM_strSimpleName(), keyword);
                    result_text.setText(str);
                } else {
                    SpannableString str = KeywordUtil.matcherSearchTitle(Color.parseColor("#0069d2"), data.getM_strSimpleName(), keyword);
                    result_text.setText(str);
                }
                if (TextUtils.isEmpty(data.getM_strAddress())) {
                    result_address.setVisibility(View.GONE);
                } else {
                    result_address.setText(data.getM_strAddress());
                }
                // Online types 513 and 512 hide address and distance, show the z_801 placeholder,
                // then let PoiLogic load a type-based picture from the sponsor/POI type and admin
                // ids; only 513 passes the sponsor type.
                if (data.getOnlineType() == 513) {
                    result_address.setVisibility(View.GONE);
                    distanceValue.setVisibility(View.GONE);
                    left_image.setVisibility(View.VISIBLE);
                    onlineImg.setVisibility(View.GONE);
                    left_image.setImageResource(R.drawable.z_801);
                    InfoBarItem item = new InfoBarItem();
                    item.m_poiSponsorType = data.m_poiSponsorType;
                    item.m_OrigPoitype = data.m_OrigPoitype;
                    item.nAdminId = data.getnAdminId();
                    item.provinceId = data.getProvinceId();
                    PoiLogic.getInstance().setPoiListImgPicture2(context, bitmapUtils, left_image, item);
                }
                if (data.getOnlineType() == 512) {
                    distanceValue.setVisibility(View.GONE);
                    result_address.setVisibility(View.GONE);
                    left_image.setVisibility(View.VISIBLE);
                    onlineImg.setVisibility(View.GONE);
                    left_image.setImageResource(R.drawable.z_801);
                    InfoBarItem item = new InfoBarItem();
                    item.m_OrigPoitype = data.m_OrigPoitype;
                    item.nAdminId = data.getnAdminId();
                    item.provinceId = data.getProvinceId();
                    PoiLogic.getInstance().setPoiListImgPicture2(context, bitmapUtils, left_image, item);
                }
                // Types 502 and 501 only set a fixed icon, z_801 or z_141, with no further
                // loading.
                if (data.getOnlineType() == 502) {
                    left_image.setVisibility(View.VISIBLE);
                    onlineImg.setVisibility(View.GONE);
                    left_image.setImageResource(R.drawable.z_801);
                }
                if (data.getOnlineType() == 501) {
                    left_image.setVisibility(View.VISIBLE);
                    onlineImg.setVisibility(View.GONE);
                    left_image.setImageResource(R.drawable.z_141);
                }
                // Types 506, 507 and 509 prefer an online photo in the Fresco view; it needs a
                // non-empty photo path and a non-zero small picture id.
                if (data.getOnlineType() == 506 || data.getOnlineType() == 509 || data.getOnlineType() == 507) {
                    left_image.setVisibility(View.GONE);
                    onlineImg.setVisibility(View.VISIBLE);
                    // Without a usable path or id the row falls back to the local image view, with
                    // a PoiLogic picture built from the converted sponsor type.
                    if (data.getOnlinePhotoPath() == null || data.getOnlinePhotoPath().equals("")||data.getM_lSmallPicId()==0) {
                        onlineImg.setVisibility(View.GONE);
                        left_image.setVisibility(View.VISIBLE);
                        InfoBarItem item = new InfoBarItem();
                        item.m_poiRecommendedType = data.m_poiRecommendedType;
                        item.m_poiSponsorType = POITYPE.ConverOnlineResultSponsorType(data.m_poiSponsorType);
                        item.m_OrigPoitype = data.m_OrigPoitype;
                        item.nAdminId = data.getnAdminId();
                        item.provinceId = data.getProvinceId();
                        PoiLogic.getInstance().setPoiListImgPicture2(context, bitmapUtils, left_image, item);
                    } else {
                        // Builds the URL from the photo path and small picture id; the id is
                        // passed as a string.
                        String urLstr = Tools.getOnlinePicUrl(data.getOnlinePhotoPath(), data.getM_lSmallPicId() + "", true);
                        // Loads asynchronously; only the final-set and failure callbacks act, the
                        // rest are left empty.
                        ImageLoader.loadImage(onlineImg, urLstr, new ControllerListener<ImageInfo>() {
                            @Override
                            public void onSubmit(String id, Object callerContext) {

                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                Debuglog.i("加载图片", "成功" + position);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {

                            }

                            // On failure, retries with a type-based URL from PoiLogic, but only
                            // for 509 here, since 506 and 507 are excluded.
                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                if (data.getOnlineType() != 506 && data.getOnlineType() != 507) {
                                    String onlinePoiPhotoURL = PoiLogic.getInstance().getOnlinePoiPhotoURL(data.getM_OrigPoitype());
                                    Debuglog.i("加载图片", "失败" + position + onlinePoiPhotoURL);
                                    ImageLoader.loadImage(onlineImg, onlinePoiPhotoURL);
                                }

                            }

                            @Override
                            public void onRelease(String id) {

                            }
                        });
                    }
                }
            } else {
                // Offline items: 103 and 104 show a label in place of the distance, 4 and 10 hide
                // both address and distance, and any other category shows distance and address.
                if (103 == data.m_eItemCategory) {
                    result_address.setVisibility(View.GONE);
                    distanceValue.setVisibility(View.VISIBLE);
                    distanceValue.setText(R.string.sTravelBook);
                    linearlayoutRoute.setVisibility(View.GONE);
                } else if (104 == data.m_eItemCategory) {
                    result_address.setVisibility(View.GONE);
                    linearlayoutRoute.setVisibility(View.GONE);
                    distanceValue.setVisibility(View.VISIBLE);
                    distanceValue.setText(R.string.sMenuTours);
                } else if (data.getM_eItemCategory() == 4
                        || data.getM_eItemCategory() == 10) {
                    result_address.setVisibility(View.GONE);
                    distanceValue.setVisibility(View.GONE);
                } else {
                    distanceValue.setVisibility(View.VISIBLE);
                    distanceValue.setText(data.m_strDistance);
                    if(data.getM_eItemCategory()==104){
                        result_address.setVisibility(View.VISIBLE);
                        result_address.setText(R.string.sMenuTours);
                    }else {
                        result_address.setVisibility(View.VISIBLE);
                        result_address.setText(data.getM_strAddress());
                    }
                }
                // A non-empty begin-image name triggers a PoiLogic picture load with the item's
                // recommended and sponsor types.
                if (data.m_strBeginImageName != null
                        && data.m_strBeginImageName.length() > 0) {
                    InfoBarItem item = new InfoBarItem();
                    item.m_poiRecommendedType = data.m_poiRecommendedType;
                    item.m_poiSponsorType = data.m_poiSponsorType;
                    item.m_OrigPoitype = data.m_OrigPoitype;
                    item.nAdminId = data.getnAdminId();
                    item.provinceId = data.getProvinceId();
                    PoiLogic.getInstance().setPoiListImgPicture2(context, bitmapUtils, left_image, item);
                }
                // A non-zero small picture id also decodes a picture from the item's zip, which
                // lands after any PoiLogic load since it comes back through mHandler.
                if (data.m_lSmallPicId != 0) {
                    // decode the picture off the UI thread and hand it back through mHandler
                    ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Density is truncated to int. Example: a 2.75 density passes 2, and
                            // 0.75 passes 0.
                            int d = (int) context.getResources().getDisplayMetrics().density;
                            Bitmap pic = Tools.getZipPicByZipPath(data.m_lSmallPicId,
                                    data.m_sZipFullPath, d);
                            // A null decode sends nothing, so the row keeps its placeholder.
                            if (pic != null) {
                                Message message = new Message();
                                message.obj = pic;
                                Bundle bundle = new Bundle();
                                message.what = GET_IMGE;
                                // The bound position travels with the bitmap so handleMessage can
                                // tell whether this row has since been rebound to another
                                // position.
                                bundle.putInt("position", position);
                                bundle.putSerializable("holderview", NormalResultViewHolder.this);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    });

                }

            }
            // Runs last so it overrides every earlier route visibility choice whenever the app is
            // not in its default state.
            if(SynoriaApplication.currState!=Constant.STATE_DEFAULT){
                linearlayoutRoute.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the adapter; building the adapter on the UI thread lets handleMessage touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_IMGE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle data = msg.getData();
                    NormalResultViewHolder viewholder = (NormalResultViewHolder) data.getSerializable("holderview");
                    // Sets the bitmap only if the image's tag still equals the position sent by
                    // the worker. Example: a row bound for position 3 and then recycled for 17
                    // before the decode finishes has tag 17, so the position-3 bitmap is dropped.
                    if (viewholder.left_image.getTag()!=null&&viewholder.left_image.getTag().equals(data.getInt("position"))) {
                        viewholder.left_image.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    };

    /**
     * Holds the more-results row views; fillView sets the count text and looks up a tip string by
     * category number.
     */
    public class
    MoreSearchHolder {

        public ImageView iconImg;
        public TextView tipTv;
        public TextView viewMoreView;

        public void fillView(SearchResultItem data) {
            // Category 501 to 516 (not 503) always shows the view-more label and keeps its number;
            // any other category shows a result count and has 50 subtracted before the tip lookup.
            int type = data.m_eItemCategory;
            if(data.m_eItemCategory == 501
                    || data.m_eItemCategory == 502
                    || data.m_eItemCategory == 504
                    || data.m_eItemCategory == 505
                    || data.m_eItemCategory == 506
                    || data.m_eItemCategory == 507
                    || data.m_eItemCategory == 508
                    || data.m_eItemCategory == 509
                    || data.m_eItemCategory == 510
                    || data.m_eItemCategory == 511
                    || data.m_eItemCategory == 512
                    || data.m_eItemCategory == 513
                    || data.m_eItemCategory == 514
                    || data.m_eItemCategory == 515
                    || data.m_eItemCategory == 516){
                viewMoreView.setVisibility(View.VISIBLE);
                viewMoreView.setText(R.string.sViewMore);
            }else{
                // Count 0 hides the text, 1 uses the single-result string, and larger counts are
                // formatted into the plural string.
                if(data.m_nViewMoreCount==0){
                    viewMoreView.setVisibility(View.GONE);
                }else if (data.m_nViewMoreCount==1){
                    viewMoreView.setVisibility(View.VISIBLE);
                    viewMoreView.setText(R.string.s1Result);
                }else{
                    viewMoreView.setVisibility(View.VISIBLE);
                    // Example: a count of 7 is passed as the format argument to the sMoreResults
                    // string.
                    viewMoreView.setText(String.format(context.getString(R.string.sMoreResults),data.m_nViewMoreCount));
                }
                // Maps the 551 to 566 categories onto the same tip names as 501 to 516. Example:
                // 556 becomes 506 and looks up "sMore506".
                type-=50;
            }

            // getIdentifier returns 0 when no string of that name exists; setText(0) then throws,
            // the catch swallows it, and the tip keeps whatever text it had.
            try {
                tipTv.setText(context.getResources().getIdentifier(
                        "sMore" + type, "string", context.getPackageName()));
            } catch (Exception e) {
            }

        }

    }
}
