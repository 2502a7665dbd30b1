/*
 * Feeds a RecyclerView from one mixed list that holds Group headers, Country rows and CityItemInfo
 * rows. getItemViewType picks a type with instanceof, onCreateViewHolder inflates the layout for
 * that type, and onBindViewHolder casts the item to match its holder. The country and city holders
 * look up a DownloadInfo and the first NewMapDownBean by city id, then set the CompletedView from
 * the bean's download type string and progress. A country whose first city id is 9999 takes a
 * separate path that shows fixed strings and an icon. Tapping a row starts MapDetailActivity or
 * NewMapCityDownActivity, and tapping the status view opens the bottom popup from
 * ShowDownloadPopWindowLogic.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.Group;
import com.common.beans.NewMapDownBean;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.synoria.map.MapDetailActivity;
import com.synoria.map.MyView.CompletedView;
import com.synoria.map.NewMapCityDownActivity;
import com.synoria.map.Utils;
import com.synoria.map.logics.ShowDownloadPopWindowLogic;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter over a list of plain Objects; every element must be a Group, Country or CityItemInfo for
 * binding to work, because each row's type comes only from the runtime class of its element.
 */
public class MapDownloadNewAdapter extends RecyclerView.Adapter {

    /**
     * Row type constants; TYPE_CITY is returned for Country elements and paired with
     * CountryViewHolder, while TYPE_COUNTRY_CITY is returned for CityItemInfo elements and paired
     * with CityViewHolder.
     */
    private final int TYPE_GROUP = 0;
    private final int TYPE_CITY = 1;
    private final int TYPE_COUNTRY_CITY = 2;
    /**
     * Kept for inflating, for reading string resources, for the popup logic and for starting
     * activities from click handlers.
     */
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The caller's list is stored by reference, so changes made to it outside the adapter only
     * show after the usual RecyclerView notify calls.
     */
    private List<Object> allData;


    public MapDownloadNewAdapter(Context context, List<Object> allData) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.allData = allData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_GROUP:
                view = mInflater.inflate(R.layout.group_item, parent, false);
                return new GroupViewHolder(view);
            case TYPE_CITY:
                view = mInflater.inflate(R.layout.new_item_download_normal, parent, false);
                return new CountryViewHolder(view);
            case TYPE_COUNTRY_CITY:
                view = mInflater.inflate(R.layout.new_item_download_normal, parent, false);
                return new CityViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below depend on getItemViewType and the holder chosen in onCreateViewHolder
        // agreeing for the same position.
        switch (getItemViewType(position)) {
            case TYPE_GROUP:
                ((GroupViewHolder) holder).fillView((Group) allData.get(position), position);
                break;
            case TYPE_CITY:
                ((CountryViewHolder) holder).fillView((Country) allData.get(position), position);
                break;
            case TYPE_COUNTRY_CITY:
                ((CityViewHolder) holder).fillView((CityItemInfo) allData.get(position), position);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the view shows no rows instead of failing on size().
        return allData == null ? 0 : allData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins; an element of any other class yields
        // -1.
        Object o = allData.get(position);
        if (o instanceof Group) {
            return TYPE_GROUP;
        } else if (o instanceof Country) {
            return TYPE_CITY;
        } else if (o instanceof CityItemInfo) {
            return TYPE_COUNTRY_CITY;
        }
        return -1;
    }

    /**
     * Header row that only sets the group name text.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        private TextView groupName;

        public GroupViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            groupName = (TextView) itemView.findViewById(R.id.groupName);
        }

        public void fillView(Group group, final int position) {
            groupName.setText(group.getGroupName());
        }
    }


    /**
     * Holder for a Country row; it binds either the base package entry, a multi-city country that
     * opens a city list, or a single-city country with its sizes and download state.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        private TextView stateName;
        private ImageView cityIcon;
        private TextView cityName;
        private TextView cityListInfo;
        private CompletedView iv_state;
        private LinearLayout ll_city;
        private LinearLayout ll_size;

        private TextView textviewNavigationSize;
        private TextView textviewTripSize;
        private TextView textviewProgress;
        private ImageView imageViewNvigation;
        private ImageView imageViewTrip;
        private ImageView downloadBtn;
        private TextView checkBox;
        private ImageView img_next_button;

        private LinearLayout ll_checkbox;

        private LinearLayout linearLayoutTwo;
        private ImageView downloadingImg;
        private TextView downloadingMapSize;
        private TextView downloadingText;
        private TextView downloadingState;
        private View updateBtn;

        /**
         * Ids come from two resource classes, com.login.R and this module's R, so
         * new_item_download_normal must contain views with all of them; findViewById returns null
         * for an id the inflated layout lacks.
         */
        public CountryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            stateName = (TextView) itemView.findViewById(com.login.R.id.textview_state);
            linearLayoutTwo = (LinearLayout) itemView.findViewById(com.login.R.id.linearlayout_two);
            ll_city = (LinearLayout) itemView.findViewById(R.id.ll_city);
            ll_size = (LinearLayout) itemView.findViewById(R.id.ll_size);
            cityIcon = (ImageView) itemView.findViewById(com.login.R.id.city_icon);
            cityName = (TextView) itemView.findViewById(com.login.R.id.city_name);
            cityListInfo = (TextView) itemView.findViewById(com.login.R.id.city_list_info);
            downloadingMapSize = (TextView) itemView.findViewById(com.login.R.id.map_size_text);
            textviewProgress = (TextView) itemView.findViewById(com.login.R.id.textview_progress);
            img_next_button = (ImageView) itemView.findViewById(com.login.R.id.img_next_button);

            downloadBtn = (ImageView) itemView.findViewById(com.login.R.id.download_map_btn);
            imageViewNvigation = (ImageView) itemView.findViewById(com.login.R.id.imageview_navigation);
            iv_state = (CompletedView) itemView.findViewById(R.id.iv_state);
            imageViewTrip = (ImageView) itemView.findViewById(com.login.R.id.imageview_trip);
            textviewTripSize = (TextView) itemView.findViewById(com.login.R.id.textview_trip_size);
            textviewNavigationSize = (TextView) itemView.findViewById(com.login.R.id.textview_navigation_size);

            checkBox = (TextView) itemView.findViewById(R.id.cb_showAllCity);
            ll_checkbox = (LinearLayout) itemView.findViewById(R.id.ll_checkbox);
        }

        /**
         * Holders are reused across rows, so every visibility set here overrides whatever the
         * previous bind left.
         */
        public void fillView(final Country country, final int position) {
            linearLayoutTwo.setVisibility(View.VISIBLE);
            // The progress text is hidden for a country that groups more than one city and shown
            // otherwise.
            if (country.getCityItemInfoList().size() > 1) {
                textviewProgress.setVisibility(View.GONE);
            } else {
                textviewProgress.setVisibility(View.VISIBLE);
            }
            List<CityItemInfo> cityItemInfoList = country.getCityItemInfoList();
            int cityId;
            // With a null or empty city list nothing past this point is bound, and the other views
            // keep the values of the row last bound to this holder.
            if (cityItemInfoList != null && cityItemInfoList.size() > 0) {
                cityId = cityItemInfoList.get(0).getCityId();
                final DownloadInfo downCityInfo;
                // 9999 is the base package entry
                if (cityId == 9999) {
                    // The lookups use the fixed id 9999 rather than the list's city id; both are
                    // the same here because of the check above.
                    downCityInfo = NewMapDownLoadUtils.getDownloadInfoById(9999);
                    final NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(9999);
                    // The map id is set on the returned DownloadInfo before it is captured by the
                    // click handlers and the popup call.
                    downCityInfo.setMapId(9999);
                    cityName.setText(context.getString(com.login.R.string.sBasePackage));
                    cityListInfo.setText(context.getString(com.login.R.string.sBasePackageTip));
                    cityIcon.setImageResource(com.login.R.drawable.download_earth);
                    iv_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDownloadPopWindowLogic.getInstance(context).showPopwindowBottom(newMapDownBean, downCityInfo);
                        }
                    });
                    // The size is read from the first entry of getMapVersionInfos() when version
                    // info is loaded, with 402 used otherwise; the view is hidden on the next
                    // line.
                    if (CommonApplication.apkVersionInfo != null) {
                        textviewNavigationSize.setText(CommonApplication.apkVersionInfo.getMapVersionInfos().get(0).getBasepackagesize() + "M");
                    } else {
                        textviewNavigationSize.setText(402 + "M");
                    }
                    textviewNavigationSize.setVisibility(View.GONE);
                    imageViewNvigation.setVisibility(View.GONE);
                    imageViewTrip.setVisibility(View.GONE);
                    textviewTripSize.setVisibility(View.GONE);
                    iv_state.setVisibility(View.VISIBLE);
                    img_next_button.setVisibility(View.GONE);
                    // Computed once before the status branch and passed to getShowImage further
                    // down.
                    int isUpdateMap = NewMapDownLoadUtils.isUpdateMap(downCityInfo);
                    String downType = null;
                    if (newMapDownBean != null) {
                        downType = newMapDownBean.getDownType();
                    }
                    // A null bean leaves downType null, so the whole status branch is skipped;
                    // unlike the other two paths, no fallback state is set for the base package.
                    if (!TextUtils.isEmpty(downType)) {
                        Log.i("progress", "" + newMapDownBean.getProgress() + newMapDownBean.getMapDownId());
                        // The finished state is set first and replaced when isUpdateMap returns 0
                        // or more; for example a result of 0 ends in state 1 and a result of -1
                        // leaves state 2.
                        if (downType.equals("4")) {//完成
                            iv_state.setState(2);
                            if (NewMapDownLoadUtils.isUpdateMap(downCityInfo) > -1) {
                                iv_state.setState(1);
                            }

                        } else if (downType.equals("1")) {//下载
                            // The in-progress and unzipping codes both set the progress and ask
                            // for the rectangle, while the stopped group asks for the triangle.
                            int progress = newMapDownBean.getProgress();
                            iv_state.setProgress(progress);
                            iv_state.setDrawRect(true);

                        } else if (downType.equals("7")
                                || downType.equals("8")
                                || downType.equals("2")
                                || downType.equals("17")
                                || downType.equals("5")) {//停止
                            int progress = newMapDownBean.getProgress();
                            iv_state.setProgress(progress);
                            iv_state.setDrawTriangle(true);

                        } else if (downType.equals("3") || downType.equals("19")) {//队列中
                            iv_state.setState(0);
                        } else if (downType.equals("16")) {//解压缩中
                            int progress = newMapDownBean.getProgress();
                            iv_state.setProgress(progress);
                            iv_state.setDrawRect(true);

                        }
                    }
                    // The first city id equals 9999 on this path, so the images are chosen for the
                    // base package.
                    NewMapDownLoadUtils.getShowImage(imageViewNvigation, imageViewTrip, country.getCityItemInfoList().get(0).getCityId(), isUpdateMap);
                    // Click and long click run the same action; the long click returns true so the
                    // event is consumed and no click follows it.
                    linearLayoutTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickAction2(downCityInfo);
                        }
                    });
                    linearLayoutTwo.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            clickAction2(downCityInfo);
                            return true;
                        }
                    });
                    // Ends the bind so the general country path below does not overwrite the base
                    // package views.
                    return;

                }
                final CityItemInfo cityItemInfo;
                // Only the first city drives the row's icon, name and state, even when the country
                // holds several cities.
                cityItemInfo = country.getCityItemInfoList().get(0);
                // A city id of 0 binds nothing beyond the shared visibility settings at the top.
                if (cityItemInfo.getCityId() != 0) {
                    final DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(cityId);
                    final NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(cityId);
                    // When DownloadInfo carries no CityItemInfo, the city list text is left
                    // unchanged.
                    if (downloadInfo.getCityItemInfo() != null) {
                        cityListInfo.setText(downloadInfo.getCityItemInfo().getCityList());
                    }

                    DownloadMapUtils.addCountryIcon(context, cityIcon, DownloadMapUtils.getCountryIcon(cityId));

                    // A country with several cities shows only its name and the next arrow, hiding
                    // the size block and the status view; a single-city country shows the full
                    // row.
                    if (cityItemInfoList.size() > 1) {
                        cityName.setText(downloadInfo.getCountryName());
                        ll_city.setVisibility(View.GONE);
                        ll_size.setVisibility(View.GONE);
                        img_next_button.setVisibility(View.VISIBLE);
                        iv_state.setVisibility(View.GONE);

                    } else {
                        String title = "";
                        if (downloadInfo.getCityItemInfo() != null) {
                            title = downloadInfo.getCityItemInfo().getTitle();
                        }
                        String countryName = downloadInfo.getCountryName();
                        // The name joins title and country when they differ, for example a title
                        // of Lyon with country France shows "Lyon (France)"; an equal or empty
                        // country shows the title alone, and an empty title leaves the text as it
                        // was.
                        if (!TextUtils.isEmpty(title)) {
                            if (!TextUtils.isEmpty(countryName) && !countryName.equals(title)) {
                                cityName.setText(title + " (" + countryName + ")");
                            } else {
                                cityName.setText(title);
                            }
                        }
                        ll_city.setVisibility(View.VISIBLE);
                        ll_size.setVisibility(View.VISIBLE);
                        iv_state.setVisibility(View.VISIBLE);

                        textviewNavigationSize.setVisibility(View.VISIBLE);
                        textviewTripSize.setVisibility(View.VISIBLE);
                        cityListInfo.setVisibility(View.VISIBLE);
                        imageViewNvigation.setVisibility(View.VISIBLE);
                        imageViewTrip.setVisibility(View.VISIBLE);
                        img_next_button.setVisibility(View.GONE);
                        // Sizes from DownloadInfo are used when present; otherwise
                        // Utils.getSizeOfId is asked with 1 for the navigation size and 2 for the
                        // trip size, and the result is shown with an "MB" suffix, e.g. an empty
                        // naviMapSize and a result of 120 give the navigation label followed by "
                        // 120MB".
                        String naviMapSize = downloadInfo.getNaviMapSize();
                        String tripSize = downloadInfo.getTripSize();
                        if (TextUtils.isEmpty(naviMapSize)) {
                            naviMapSize = "" + Utils.getSizeOfId(context, cityId, 1);
                        }
                        if (TextUtils.isEmpty(tripSize)) {
                            tripSize = "" + Utils.getSizeOfId(context, cityId, 2);
                        }
                        String navigation_map_size = context.getString(com.login.R.string.sNavMap) + " " + naviMapSize + "MB";
                        String trip_map_size = context.getString(com.login.R.string.sTourMap) + " " + tripSize + "MB";
                        textviewNavigationSize.setText(navigation_map_size);
                        textviewTripSize.setText(trip_map_size);
                    }

                    // isUpdateMap and the images are set for both the single-city and multi-city
                    // layouts, even though the multi-city layout hides the status view.
                    final int isUpdateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo);
                    NewMapDownLoadUtils.getShowImage(imageViewNvigation, imageViewTrip, cityId, isUpdateMap);
                    String downType = null;
                    if (newMapDownBean != null) {
                        downType = newMapDownBean.getDownType();
                    }
                    // The same download type mapping as the base package path; the only difference
                    // is the else branch below.
                    if (!TextUtils.isEmpty(downType)) {
                        Log.i("progress", "" + newMapDownBean.getProgress() + newMapDownBean.getMapDownId());
                        if (downType.equals("4")) {//完成
                            iv_state.setState(2);
                            if (NewMapDownLoadUtils.isUpdateMap(downloadInfo) > -1) {
                                iv_state.setState(1);
                            }

                        } else if (downType.equals("1")) {//下载
                            int progress = newMapDownBean.getProgress();
                            iv_state.setProgress(progress);
                            iv_state.setDrawRect(true);

                        } else if (downType.equals("7")
                                || downType.equals("8")
                                || downType.equals("2")
                                || downType.equals("17")
                                || downType.equals("5")) {//停止
                            int progress = newMapDownBean.getProgress();
                            iv_state.setProgress(progress);
                            iv_state.setDrawTriangle(true);

                        } else if (downType.equals("3") || downType.equals("19")) {//队列中
                            iv_state.setState(0);
                        } else if (downType.equals("16")) {//解压缩中
                            int progress = newMapDownBean.getProgress();
                            iv_state.setProgress(progress);
                            iv_state.setDrawRect(true);
                        }
                    } else {
                        // With no bean or an empty download type the view is put in state 3.
                        iv_state.setState(3);

                    }
                    // Row taps go to clickAction3, which picks the city list or the detail page
                    // from the size of the country's city list.
                    linearLayoutTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickAction3(country, downloadInfo);
                        }
                    });
                    linearLayoutTwo.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            clickAction3(country, downloadInfo);
                            return true;
                        }
                    });
                    // The bean captured here is the one found at bind time and may be null;
                    // clickAction2 instead looks the bean up again when tapped.
                    iv_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDownloadPopWindowLogic.getInstance(context).showPopwindowBottom(newMapDownBean, downloadInfo);
                        }
                    });
                }
            }

        }

    }

    /**
     * Holder for a single CityItemInfo row; it binds name, sizes, icon and download state the same
     * way as a single-city country.
     */
    class CityViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        private TextView stateName;
        private ImageView cityIcon;
        private TextView cityName;
        private TextView cityListInfo;
        private CompletedView iv_state;

        private TextView textviewNavigationSize;
        private TextView textviewTripSize;
        private TextView textviewProgress;
        private ImageView imageViewNvigation;
        private ImageView imageViewTrip;
        private ImageView downloadBtn;

        private TextView checkBox;
        private ImageView img_next_button;

        private LinearLayout ll_checkbox;

        private LinearLayout linearLayoutTwo;
        private ImageView downloadingImg;
        private TextView downloadingMapSize;
        private TextView downloadingText;
        private TextView downloadingState;
        private View updateBtn;

        /**
         * Uses the same layout and ids as CountryViewHolder, except that ll_city and ll_size are
         * not looked up, so their visibility keeps the layout's own setting.
         */
        public CityViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            stateName = (TextView) itemView.findViewById(com.login.R.id.textview_state);
            linearLayoutTwo = (LinearLayout) itemView.findViewById(com.login.R.id.linearlayout_two);
            cityIcon = (ImageView) itemView.findViewById(com.login.R.id.city_icon);
            cityName = (TextView) itemView.findViewById(com.login.R.id.city_name);
            cityListInfo = (TextView) itemView.findViewById(com.login.R.id.city_list_info);
            downloadingMapSize = (TextView) itemView.findViewById(com.login.R.id.map_size_text);
            textviewProgress = (TextView) itemView.findViewById(com.login.R.id.textview_progress);
            img_next_button = (ImageView) itemView.findViewById(com.login.R.id.img_next_button);

            downloadBtn = (ImageView) itemView.findViewById(com.login.R.id.download_map_btn);
            imageViewNvigation = (ImageView) itemView.findViewById(com.login.R.id.imageview_navigation);
            iv_state = (CompletedView) itemView.findViewById(R.id.iv_state);
            imageViewTrip = (ImageView) itemView.findViewById(com.login.R.id.imageview_trip);
            textviewTripSize = (TextView) itemView.findViewById(com.login.R.id.textview_trip_size);
            textviewNavigationSize = (TextView) itemView.findViewById(com.login.R.id.textview_navigation_size);

            checkBox = (TextView) itemView.findViewById(R.id.cb_showAllCity);
            ll_checkbox = (LinearLayout) itemView.findViewById(R.id.ll_checkbox);
        }

        public void fillView(final CityItemInfo cityItemInfo, final int position) {
            int cityId;
            cityId = cityItemInfo.getCityId();
            // The DownloadInfo is fetched twice for the same id; downCityInfo feeds the sizes, the
            // update check for finished downloads and the popup, while downloadInfo feeds the
            // texts, the images and the row tap.
            final DownloadInfo downCityInfo = NewMapDownLoadUtils.getDownloadInfoById(cityId);
            final NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(cityId);
            linearLayoutTwo.setVisibility(View.VISIBLE);

            final DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(cityId);
            // getCityItemInfo() is dereferenced without a null check here, so each CityItemInfo
            // row needs a DownloadInfo that carries one.
            cityListInfo.setText(downloadInfo.getCityItemInfo().getCityList());
            String title = downloadInfo.getCityItemInfo().getTitle();
            String countryName = downloadInfo.getCountryName();
            // Same naming rule as the country path: title plus country in parentheses when they
            // differ, the title alone otherwise, and no change when the title is empty.
            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(countryName) && !countryName.equals(title)) {
                    cityName.setText(title + " (" + countryName + ")");
                } else {
                    cityName.setText(title);
                }
            }
            String naviMapSize = downCityInfo.getNaviMapSize();
            String tripSize = downCityInfo.getTripSize();
            // Empty sizes fall back to Utils.getSizeOfId with 1 for navigation and 2 for trip, as
            // in the country path.
            if (TextUtils.isEmpty(naviMapSize)) {
                naviMapSize = "" + Utils.getSizeOfId(context, cityId, 1);
            }
            if (TextUtils.isEmpty(tripSize)) {
                tripSize = "" + Utils.getSizeOfId(context, cityId, 2);
            }
            String navigation_map_size = context.getString(com.login.R.string.sNavMap) + " " + naviMapSize + "MB";
            String trip_map_size = context.getString(com.login.R.string.sTourMap) + " " + tripSize + "MB";
            textviewNavigationSize.setText(navigation_map_size);
            textviewTripSize.setText(trip_map_size);

            final int isUpdateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo);

            DownloadMapUtils.addCountryIcon(context, cityIcon, DownloadMapUtils.getCountryIcon(cityId));

            NewMapDownLoadUtils.getShowImage(imageViewNvigation, imageViewTrip, cityId, isUpdateMap);

            String downType = null;
            if (newMapDownBean != null) {
                downType = newMapDownBean.getDownType();
            }
            // Same download type mapping as the country path, without the progress log line.
            if (!TextUtils.isEmpty(downType)) {
                if (downType.equals("4")) {//完成
                    iv_state.setState(2);
                    if (NewMapDownLoadUtils.isUpdateMap(downCityInfo) > -1) {
                        iv_state.setState(1);
                    }

                } else if (downType.equals("1")) {//下载
                    int progress = newMapDownBean.getProgress();
                    iv_state.setProgress(progress);
                    iv_state.setDrawRect(true);

                } else if (downType.equals("7")
                        || downType.equals("8")
                        || downType.equals("2")
                        || downType.equals("17")
                        || downType.equals("5")) {//停止
                    int progress = newMapDownBean.getProgress();
                    iv_state.setProgress(progress);
                    iv_state.setDrawTriangle(true);

                } else if (downType.equals("3") || downType.equals("19")) {//队列中
                    iv_state.setState(0);
                } else if (downType.equals("16")) {//解压缩中
                    int progress = newMapDownBean.getProgress();
                    iv_state.setProgress(progress);
                    iv_state.setDrawRect(true);

                }
            } else {
                // A missing bean or empty download type sets state 3, matching the single-city
                // country path.
                iv_state.setState(3);
            }

            // Click and long click both open the detail page; returning true from the long click
            // stops a click from firing after it.
            linearLayoutTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAction4(downloadInfo);
                }
            });
            linearLayoutTwo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickAction4(downloadInfo);
                    return true;
                }
            });
            iv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDownloadPopWindowLogic.getInstance(context).showPopwindowBottom(newMapDownBean, downCityInfo);
                }
            });
        }
    }


    /**
     * Fetches the base package bean when tapped rather than at bind time, so the popup gets the
     * download state current at that moment.
     */
    private void clickAction2(DownloadInfo downloadInfo) {
        NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(9999);
        ShowDownloadPopWindowLogic.getInstance(context).showPopwindowBottom(newMapDownBean, downloadInfo);
    }

    private void clickAction3(Country country, DownloadInfo downloadInfo) {
        // With several cities, the whole list is passed on as a Serializable extra. The cast means
        // the List implementation must itself be Serializable, or it throws ClassCastException. A
        // single-city country opens the detail page for the map id of its DownloadInfo instead,
        // or of its first city when that DownloadInfo carries no CityItemInfo.
        if (country.getCityItemInfoList().size() > 1) {
            Intent intent = new Intent(context, NewMapCityDownActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("cityItemList", (Serializable) country.getCityItemInfoList());
            bundle.putString("countryName", country.getCountryName());
            intent.putExtras(bundle);
            context.startActivity(intent);

        } else {
            Intent intent = new Intent(context, MapDetailActivity.class);
            Bundle bundle = new Bundle();
            CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
            bundle.putInt("mapId", cityItemInfo != null ? cityItemInfo.getCityId() : country.getCityItemInfoList().get(0).getCityId());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Always opens the detail page, with the map id taken from the CityItemInfo of the
     * DownloadInfo; that CityItemInfo must not be null.
     */
    private void clickAction4(DownloadInfo downloadInfo) {
        // Started from the adapter's context, so that context must be able to start activities,
        // which an Activity context can do without FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, MapDetailActivity.class);
        Bundle bundle = new Bundle();
        CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
        bundle.putInt("mapId", cityItemInfo.getCityId());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Converts density-independent pixels to pixels and rounds to the nearest integer for positive
     * values by adding 0.5 before the cast truncates.
     */
    public static int dip2px(Context context, float dpValue) {
        // The scale is the display density, for example 2.0 on an xhdpi screen.
        final float scale = context.getResources().getDisplayMetrics().density;
        // With density 2.0, 16dp gives 32.5, which truncates to 32; with density 1.5, 15dp gives
        // 23.0, which stays 23.
        return (int) (dpValue * scale + 0.5f);
    }

}
