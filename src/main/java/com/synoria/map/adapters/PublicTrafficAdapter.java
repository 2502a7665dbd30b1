/*
 * Lists public transport routes in a RecyclerView, one PublicRouteBean per row. setData replaces
 * the list and refreshes the view. onBindViewHolder installs a click handler that hands the row
 * view, position and bean to the optional OnItemClickListener. PublicTrafficHolder.fillView then
 * writes the line info, travel time, walking distance, station counts and first and last station
 * into the row's TextViews. Nothing is shown until setData supplies a list, since the constructor
 * leaves mList null.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.jnibean.PublicRouteBean;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.util.List;

public class PublicTrafficAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private List<PublicRouteBean> mList;
    private LayoutInflater mInflater;

    public void setData(List<PublicRouteBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }
    public PublicTrafficAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_public_traffic_view, parent, false);
        return new PublicTrafficHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PublicTrafficHolder publicTrafficHolder = (PublicTrafficHolder) holder;
        publicTrafficHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null) {
                    // The bean is read from mList at click time, not at bind time, so it comes
                    // from the list held at that moment.
                    itemClickListener.onItemClick(publicTrafficHolder.itemView, position,  mList.get(position));
                }
            }
        });
        publicTrafficHolder.fillView(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList==null?0:mList.size();
    }
    public class PublicTrafficHolder extends RecyclerView.ViewHolder{
        private View itemView;
        TextView lineNameTv, timeInfoTv, distanceTv,stationCountTv, getOnOffTv;

        public PublicTrafficHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            lineNameTv = itemView.findViewById(R.id.line_info_tv);
            timeInfoTv = itemView.findViewById(R.id.use_time_tv);
            distanceTv = itemView.findViewById(R.id.distance_tv);
            stationCountTv = itemView.findViewById(R.id.station_count_tv);
            getOnOffTv = itemView.findViewById(R.id.geton_getoff_tv);
        }

        public void fillView(PublicRouteBean bean, int position) {
            Tools.setLine(mContext, lineNameTv, bean.vLineinfo);
            // UnitConvert turns the raw time and foot distance into strings that already carry
            // their unit.
            String m_strNumberWithUnit = UnitConvert.GetTimeValue(mContext,  bean.nTime).m_strNumberWithUnit;
            timeInfoTv.setText(m_strNumberWithUnit);

            String distanceText = UnitConvert.GetDistanceValue(mContext,  bean.nFootDistance).m_strNumberWithUnit;
            distanceTv.setText(distanceText);

            // Builds the bus count, an optional separator, then the rail count. For example, 3 bus
            // stops and 1 rail stop give the plural bus text, then " - ", then the singular subway
            // text; zero for both leaves the field empty.
            String stationText = "";
            // The singular string is formatted first and is replaced by the plural one when the
            // count is above 1.
            if (bean.nBusStationNum>0) {
                stationText = Tools.formateString(com.login.R.string.sPublicBusStationNum, bean.nBusStationNum);
                if (bean.nBusStationNum>1) {
                    stationText = Tools.formateString(com.login.R.string.sPublicBusStationNums, bean.nBusStationNum);
                }
                // The separator is added only when a rail part will follow.
                if (bean.nRailStationNum>0) {
                    stationText = stationText + " - ";
                }
            }
            // With no bus stops, the rail text stands alone without a separator.
            if (bean.nRailStationNum > 0) {
                String subwayText = Tools.formateString(com.login.R.string.sPublicSubwayStationNum, bean.nRailStationNum);
                if (bean.nRailStationNum>1) {
                    subwayText = Tools.formateString(com.login.R.string.sPublicSubwayStationNums, bean.nRailStationNum);
                }
                stationText = stationText + subwayText;
            }


            stationCountTv.setText(stationText);

            // The first and last station texts are joined with a bullet.
            String routeText =Tools.formateString(com.login.R.string.sPublicStartStation, bean.sFirstStation) + " • " +Tools.formateString(com.login.R.string.sPublicEndStation,bean.sLastStation);
            getOnOffTv.setText(routeText);
        }

    }

    private OnItemClickListener itemClickListener;
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object data);
    }
}
