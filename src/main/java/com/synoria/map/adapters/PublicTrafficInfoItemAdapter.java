/*
 * Displays one public-transport route as a RecyclerView list. Start and end points use a compact
 * holder; every other segment uses a detailed holder that shows the line, direction, duration and
 * a collapsible list of its stations, or a walking line for walking segments. setData supplies the
 * segment list, getItemViewType picks the holder from each bean's mode type, and onBindViewHolder
 * fills the holder and wires row clicks to the optional OnItemClickListener. changeHightLightItem
 * records which segment, and which station within it, is current. It repaints the holders passed
 * to it directly, and fillView reads the same fields so that rows bound later draw the same
 * marker.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.util.List;

public class PublicTrafficInfoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PublicRoadbookBean> publicRoadList;
    private Context mContext;
    /**
     * Route type given to the constructor; fillView adds the departure and destination labels to
     * the first and last segment only when it equals 6.
     */
    private int trafficType;
    /**
     * View type codes returned by getItemViewType; the start and end codes share one layout and
     * holder, and the mid code uses the segment layout.
     */
    private final int TYPE_START_POINT = 0;
    private final int TYPE_END_POINT = 1;
    private final int TYPE_MID_POINT = 2;
    private LayoutInflater mInflater;
    /**
     * Index of the highlighted segment and of the highlighted station inside it, both set by
     * changeHightLightItem; -1 means none, and fillView compares them with each row's position
     * when binding.
     */
    private int hightItem = -1;
    private int hightItemItem = -1;
    /**
     * Segment whose markers changeHightLightItem last drew; when a different segment becomes
     * current, the markers on firstOneHolder are cleared first.
     */
    private int oldhingItem = -1;

    public PublicTrafficInfoItemAdapter(Context context, int routeType) {
        this.mContext = context;
        this.trafficType = routeType;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * The list is kept by reference, not copied; null is allowed and gives an empty list through
     * getItemCount.
     */
    public void setData(List<PublicRoadbookBean> list) {
        this.publicRoadList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // RecyclerView only asks for positions below getItemCount, so the list is non-null here.
        PublicRoadbookBean roadBean = publicRoadList.get(position);
        // mode type 1 is the start point, 2 the end point, everything else a route segment
        switch (roadBean.nModeType) {
            case 1:
                type = TYPE_START_POINT;
                break;

            case 2:
                type = TYPE_END_POINT;
                break;
            default:
                type = TYPE_MID_POINT;
                break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MID_POINT) {
            View view = mInflater.inflate(R.layout.item_public_traffic_info, parent, false);
            return new PublicTrafficItemHolder(view);
        } else if (viewType == TYPE_START_POINT || viewType == TYPE_END_POINT) {
            View view = mInflater.inflate(R.layout.public_traffic_start_end_point_view, parent, false);
            return new StartEndPointHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_MID_POINT) {
            final PublicTrafficItemHolder publicTrafficHolder = (PublicTrafficItemHolder) holder;
            // A new listener is set on every bind and replaces the one from the holder's previous
            // row, so the captured position is the one being bound now.
            publicTrafficHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(publicTrafficHolder, position, publicRoadList.get(position));
                    }
                }
            });
            publicTrafficHolder.fillView(publicRoadList.get(position), position);

        } else if (type == TYPE_START_POINT || type == TYPE_END_POINT) {
            final StartEndPointHolder startEndPointHolder = (StartEndPointHolder) holder;
            startEndPointHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(startEndPointHolder, position, publicRoadList.get(position));
                    }
                }
            });
            startEndPointHolder.fillView(publicRoadList.get(position), position);
        }

    }

    @Override
    public int getItemCount() {
        return publicRoadList == null ? 0 : publicRoadList.size();
    }

    /**
     * Takes the segment index and the station index inside it, plus the holder to highlight
     * (lastOneHolder) and the one to clear (firstOneHolder). If lastOneHolder is null or a
     * start/end holder, only the stored indices change. Storing hightItem and hightItemItem first
     * means rows bound later by fillView show the same highlight.
     */
    public synchronized void changeHightLightItem(int parentPosition, int childPostion, RecyclerView.ViewHolder lastOneHolder, RecyclerView.ViewHolder firstOneHolder) {
        PublicRoadbookBean roadbook = publicRoadList.get(parentPosition);
        hightItem = parentPosition;
        hightItemItem = childPostion;
        if (lastOneHolder != null && lastOneHolder instanceof PublicTrafficItemHolder) {
            PublicTrafficItemHolder lastOne = (PublicTrafficItemHolder) lastOneHolder;
            // The previous segment's markers are cleared only when the current segment changes, so
            // moving between stations of the same segment just repaints the station icons below;
            // oldhingItem is only updated here.
            if (parentPosition != oldhingItem) {
                resetHightLightItem(firstOneHolder);
                oldhingItem = parentPosition;
            }
            switch (roadbook.nModeType) {
                // walking segment
                case 3:
                    // The walking marker is only turned on from INVISIBLE; if it is GONE it stays
                    // hidden.
                    if (View.INVISIBLE == lastOne.walkHighPosition.getVisibility()) {
                        lastOne.walkHighPosition.setVisibility(View.VISIBLE);
                        lastOne.walkHighPosition.setImageResource(com.login.R.drawable.icon_bus_nav);
                    }
                    break;
                // segments that pass through stations
                case 4:
                case 5:
                case 6:
                case 7:
                    lastOne.stationHighPosition.setVisibility(View.VISIBLE);
                    // fillView added the station rows in station order, so child index i is
                    // station i; e.g. childPostion 2 gets the current icon and every other row
                    // gets the plain stop icon. Mode types outside 3 to 7 leave the holder
                    // untouched.
                    int childCount = lastOne.allStationsContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = lastOne.allStationsContainer.getChildAt(i);
                        if (childView != null) {
                            ImageView hightPoint = (ImageView) childView.findViewById(R.id.hight_potion);
                            if (i == childPostion) {
                                hightPoint.setImageResource(com.login.R.drawable.icon_bus_nav);
                            } else {
                                hightPoint.setImageResource(com.login.R.drawable.icon_bus_nav_site);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Hides both markers and resets every station row to the plain stop icon; a null or start/end
     * holder is ignored.
     */
    private void resetHightLightItem(RecyclerView.ViewHolder firstItem) {
        if (firstItem != null && firstItem instanceof PublicTrafficItemHolder) {
            PublicTrafficItemHolder lastOne = (PublicTrafficItemHolder) firstItem;
            lastOne.walkHighPosition.setVisibility(View.INVISIBLE);
            lastOne.stationHighPosition.setVisibility(View.INVISIBLE);
            int childCount = lastOne.allStationsContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = lastOne.allStationsContainer.getChildAt(i);
                if (childView != null) {
                    ImageView hightPoint = (ImageView) childView.findViewById(R.id.hight_potion);
                    hightPoint.setImageResource(com.login.R.drawable.icon_bus_nav_site);
                }
            }
        }
    }

    /**
     * Holder for walking and transit segments; it also listens for clicks on the summary row and
     * on the station list to switch between the collapsed and expanded views.
     */
    public class PublicTrafficItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView firstStationTv;
        public TextView lineNameTv;
        public TextView orientationNameTv;
        public TextView stationCountTv;
        public TextView timeTv;
        public TextView lastStationTv;
        public ImageView trafficTypeImg;
        public ImageView trafficTypeColor;
        public ImageView openUpImg;
        public TextView walkTv;
        public ImageView walkHighPosition;
        public ImageView stationHighPosition;
        public LinearLayout walkLayout;
        public View stationTimeLayout;
        public LinearLayout allStationsContainer;
        public LinearLayout stationTimePositionLayout;
        public View trafficLayout;
        public View twoPointLayout;
        public View itemView;

        public PublicTrafficItemHolder(View view) {
            super(view);
            itemView = view;
            trafficLayout = view.findViewById(R.id.traffic_layout);
            firstStationTv = (TextView) view.findViewById(R.id.first_station_tv);
            lineNameTv = (TextView) view.findViewById(R.id.line_name_tv);
            orientationNameTv = (TextView) view.findViewById(R.id.orientation_name_tv);
            stationCountTv = (TextView) view.findViewById(R.id.stationcount_tv);
            timeTv = (TextView) view.findViewById(R.id.time_tv);
            trafficTypeImg = (ImageView) view.findViewById(R.id.traffic_type_img);
            openUpImg = (ImageView) view.findViewById(R.id.open_up_img);
            lastStationTv = (TextView) view.findViewById(R.id.last_station_tv);
            walkTv = (TextView) view.findViewById(R.id.walk_tv);
            walkHighPosition = (ImageView) view.findViewById(R.id.walk_hight_position);
            stationHighPosition = (ImageView) view.findViewById(R.id.station_hight_position);
            walkLayout = (LinearLayout) view.findViewById(R.id.walk_layout);
            twoPointLayout = view.findViewById(R.id.two_point_layout);
            trafficTypeColor = (ImageView) view.findViewById(R.id.traffic_type_color);
            stationTimeLayout = view.findViewById(R.id.station_time_info_layout);
            allStationsContainer = (LinearLayout) view.findViewById(R.id.all_stations_container);
            stationTimePositionLayout = (LinearLayout) view.findViewById(R.id.station_time_info_layout_position);
            stationTimeLayout.setOnClickListener(this);
            allStationsContainer.setOnClickListener(this);
        }

        /**
         * Binds one segment. Every child view is rewritten because the holder may still show a
         * previous row: walking segments show walkLayout and hide trafficLayout, other modes do
         * the reverse, and the station rows are rebuilt from scratch.
         */
        public void fillView(PublicRoadbookBean bean, int position) {
            // Stays empty when the segment has no stations, so timeTv then shows " ()".
            String time = "";
            if (bean.stations != null && bean.stations.length > 0) {
                time = UnitConvert.GetTimeValue(mContext, bean.nDuration).m_strNumberWithUnit;
            }
            Tools.setIconColor(trafficTypeColor, Tools.toRGb(bean.nLineColor));
            timeTv.setText(" (" + time + ")");
            // mode type 3 is a walking segment
            if (bean.nModeType == 3) {
                walkLayout.setVisibility(View.VISIBLE);
                // Only the segment index is compared here, not the station index, since the
                // walking marker is a single icon with no station rows.
                if (position == hightItem) {
                    walkHighPosition.setVisibility(View.VISIBLE);
                    walkHighPosition.setImageResource(com.login.R.drawable.icon_bus_nav);
                } else {
                    walkHighPosition.setVisibility(View.INVISIBLE);
                }
                trafficLayout.setVisibility(View.GONE);
                walkTv.setText(mContext.getString(com.login.R.string.sPublicWalk) + " " +
                        UnitConvert.GetDistanceValue(mContext, bean.nDistance).m_strNumberWithUnit + " (" + time + ")");
            } else {
                walkLayout.setVisibility(View.GONE);
                trafficLayout.setVisibility(View.VISIBLE);
            }

            orientationNameTv.setText(Tools.formateString(com.login.R.string.sPublicDirection, bean.strDirection));
            // mutate() gives this view its own drawable state, so recolouring this line badge does
            // not change the shared background of other rows built from the same drawable.
            GradientDrawable drawable = (GradientDrawable) lineNameTv.getBackground().mutate();
            drawable.setColor(Tools.toRGb(bean.nLineColor));
            lineNameTv.setText(bean.strlinename);
            // 设置TrafficTypeColor的高度
            if (trafficLayout.getVisibility() == View.VISIBLE) {
                // measure(0, 0) passes an UNSPECIFIED spec and gives the layout's natural height;
                // the colour bar beside it is stretched to that height, or to a fixed 60dp when
                // the transit layout is hidden.
                trafficLayout.measure(0, 0);
                int paramsHeight = trafficLayout.getMeasuredHeight();
                ViewGroup.LayoutParams params = trafficTypeColor.getLayoutParams();
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                relativeLayoutParams.height = paramsHeight;
                trafficTypeColor.setLayoutParams(relativeLayoutParams);
            } else {
                ViewGroup.LayoutParams params = trafficTypeColor.getLayoutParams();
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                relativeLayoutParams.height = Tools.dp2Px(mContext, 60);
                trafficTypeColor.setLayoutParams(relativeLayoutParams);
            }
            // stations may be null for some segments, so each read below checks it first.
            if (bean.stations != null && bean.stations.length > 0) {
                // Only for route type 6 do the first and last segments of the list get the
                // coloured departure and destination labels.
                if (trafficType == 6) {
                    if (position == 0) {
                        String text = mContext.getResources().getString(com.login.R.string.sPublicDeparture);
                        text += (" (" + bean.stations[0].stationName + ")");
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
                        // The span runs from 0 to the label's length, so only the label is
                        // coloured and the station name in parentheses keeps the default colour;
                        // e.g. a 9-character label colours characters 0 to 8.
                        spanBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, com.login.R.color.blue_day)),
                                0, mContext.getResources().getString(com.login.R.string.sPublicDeparture).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        firstStationTv.setText(spanBuilder);
                    } else {
                        firstStationTv.setText(bean.stations[0].stationName);
                    }

                    if (position == publicRoadList.size() - 1) {
                        String text = mContext.getResources().getString(com.login.R.string.sPublicDestination);
                        text += " (" + bean.stations[bean.stations.length - 1].stationName + ")";
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
                        spanBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, com.login.R.color.blue_day)),
                                0, mContext.getResources().getString(com.login.R.string.sPublicDestination).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        lastStationTv.setText(spanBuilder);
                        // The last segment ends the route, so the connector between its two
                        // stations is hidden.
                        twoPointLayout.setVisibility(View.GONE);
                    } else {
                        twoPointLayout.setVisibility(View.VISIBLE);
                        lastStationTv.setText(bean.stations[bean.stations.length - 1].stationName);
                    }

                } else {
                    firstStationTv.setText(bean.stations[0].stationName);
                    twoPointLayout.setVisibility(View.VISIBLE);
                    lastStationTv.setText(bean.stations[bean.stations.length - 1].stationName);
                }
            }

            setTrafficTypeImgIcon(trafficTypeImg, bean);
            // Counts the stops between stations: one less than the station count, or 0 when
            // stations is null or empty. For example, 5 stations give "4" with the plural string,
            // while 2 give "1" and 1 gives "0", both with the singular string.
            int num = bean.stations != null && bean.stations.length - 1 >= 0 ? bean.stations.length - 1 : 0;
            stationCountTv.setText(num + " " + (num > 1 ? mContext.getString(com.login.R.string.sStations) : mContext.getString(com.login.R.string.sStation)));
            // Clearing first keeps rows from a previously bound segment from piling up on a
            // recycled holder.
            allStationsContainer.removeAllViews();
            if (bean.stations != null && bean.stations.length > 0) {
                for (int i = 0; i < bean.stations.length; i++) {
                    View childView = mInflater.inflate(R.layout.station_item_view, null);
                    TextView name = (TextView) childView.findViewById(R.id.station_name_tv);
                    ImageView hightPoint = (ImageView) childView.findViewById(R.id.hight_potion);
                    name.setText(bean.stations[i].stationName);
                    // Both indices must match, so only one station row of the highlighted segment
                    // gets the current icon.
                    if (position == hightItem && i == hightItemItem) {
                        hightPoint.setImageResource(com.login.R.drawable.icon_bus_nav);
                    } else {
                        hightPoint.setImageResource(com.login.R.drawable.icon_bus_nav_site);
                    }
                    allStationsContainer.addView(childView);
                }
            }
            // The station marker is only updated while the station list is collapsed; while
            // expanded it keeps its visibility and the row icons show the highlight instead.
            // hightItemItem must be below this segment's station count.
            if (View.GONE == allStationsContainer.getVisibility()) {
                if (position == hightItem && bean.stations != null && hightItemItem < bean.stations.length) {
                    stationHighPosition.setVisibility(View.VISIBLE);
                } else {
                    stationHighPosition.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Modes 3, 4 and 5 get an icon tinted with the line colour; for any other mode the image
         * is left as it was.
         */
        private void setTrafficTypeImgIcon(ImageView typeImg, PublicRoadbookBean bean) {
            switch (bean.nModeType) {
                case 3:
                    typeImg.setImageResource(com.login.R.drawable.icon_publictransportation_walk_green);
                    Tools.setIconColor(typeImg, Tools.toRGb(bean.nLineColor));
                    break;
                case 4:
                    typeImg.setImageResource(com.login.R.drawable.icon_publictransportation_metro);
                    Tools.setIconColor(typeImg, Tools.toRGb(bean.nLineColor));
                    break;
                case 5:
                    typeImg.setImageResource(com.login.R.drawable.icon_publictransportation_bus);
                    Tools.setIconColor(typeImg, Tools.toRGb(bean.nLineColor));
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            // Whether the list is expanded or collapsed is held only in these visibilities;
            // fillView does not change it.
            switch (v.getId()) {
                // Tapping the summary shows the full station list and hides the summary; the
                // colour bar is re-measured so it matches the taller layout.
                case R.id.station_time_info_layout://展开
                    allStationsContainer.setVisibility(View.VISIBLE);
                    stationTimePositionLayout.setVisibility(View.GONE);

                    trafficLayout.measure(0, 0);
                    int paramsHeight = trafficLayout.getMeasuredHeight();
                    ViewGroup.LayoutParams params = trafficTypeColor.getLayoutParams();
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                    relativeLayoutParams.height = paramsHeight;
                    trafficTypeColor.setLayoutParams(relativeLayoutParams);
                    break;
                // Tapping the expanded list collapses it back to the summary and shrinks the
                // colour bar to match.
                case R.id.all_stations_container://合并
                    allStationsContainer.setVisibility(View.GONE);
                    stationTimePositionLayout.setVisibility(View.VISIBLE);

                    trafficLayout.measure(0, 0);
                    int height = trafficLayout.getMeasuredHeight();
                    ViewGroup.LayoutParams param = trafficTypeColor.getLayoutParams();
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) param;
                    params1.height = height;
                    trafficTypeColor.setLayoutParams(params1);
                    break;
            }
        }
    }

    /**
     * Holder for the start and end rows; it shows the bean's line name field as the place name
     * after the label.
     */
    public class StartEndPointHolder extends RecyclerView.ViewHolder {
        private TextView startEndPointTv;
        ImageView imageView;
        View twoCircleLayout;

        public StartEndPointHolder(View view) {
            super(view);
            startEndPointTv = (TextView) view.findViewById(R.id.point_name_tv);
            imageView = (ImageView) view.findViewById(R.id.img_view);
            twoCircleLayout = view.findViewById(R.id.two_circle_layout);
        }

        public void fillView(PublicRoadbookBean bean, int position) {
            // Mode 1 keeps twoCircleLayout visible and mode 2 hides it; getItemViewType sends only
            // these two modes here.
            if (bean.nModeType == 1) {
                twoCircleLayout.setVisibility(View.VISIBLE);
                startEndPointTv.setText(mContext.getResources().getString(com.login.R.string.sPublicDeparture) + " (" + bean.strlinename + ")");
                imageView.setImageResource(com.login.R.drawable.icon_publictransportation_start);
            } else if (bean.nModeType == 2) {
                startEndPointTv.setText(mContext.getResources().getString(com.login.R.string.sPublicDestination) + " (" + bean.strlinename + ")");
                imageView.setImageResource(com.login.R.drawable.icon_publictransportation_end);
                twoCircleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the bound holder, its adapter position and the PublicRoadbookBean at that position,
     * typed as Object.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position, Object object);
    }

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private PublicTrafficInfoItemAdapter.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(PublicTrafficInfoItemAdapter.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
