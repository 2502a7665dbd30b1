/*
 * Lists alternative public-transport routes in a BaseAdapter, one row per PublicRouteBean. getView
 * takes or builds a HolderView, whose fillView writes four formatted lines from the bean. setLine
 * writes the chain of line names as coloured HTML separated by arrows. setData swaps the list and
 * refreshes the view.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.jnibean.PublicRouteBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.util.List;

public class PublicTransportAdapter extends BaseAdapter {

    private List<PublicRouteBean> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    public PublicTransportAdapter(Context context, List<PublicRouteBean> list) {
        this.mList = list;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }
    public void setData(List<PublicRouteBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list gives an empty adapter; getItem assumes a non-null list, since it is only
        // asked for positions below this count.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id is not tied to a particular route after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // A new holder is built only when there is no view to reuse or the view carries no holder
        // tag.
        if(convertView == null || convertView.getTag() == null){
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.public_transport_list_item_view, null);
            holderView.lineNameTv = (TextView) convertView.findViewById(R.id.line_name_tv);
            holderView.timeInfoTv = (TextView) convertView.findViewById(R.id.use_time_info_tv);
            holderView.infoTv = (TextView) convertView.findViewById(R.id.info_tv);
            holderView.getOnInfoTv = (TextView) convertView.findViewById(R.id.geton_info_tv);
            holderView.getOffInfoTv = (TextView) convertView.findViewById(R.id.getoff_info_tv);
        }else{
            holderView = (HolderView) convertView.getTag();
        }
        holderView.fillView(mList.get(position), position);
        return convertView;
    }

    class HolderView{
        TextView timeInfoTv;
        TextView infoTv;
        TextView getOnInfoTv;
        TextView getOffInfoTv;
        TextView lineNameTv;
        public void fillView(PublicRouteBean bean, int position) {
            setLine(lineNameTv, bean.vLineNames);
            // nTime is in seconds: multiplied by 1000 and added to the current time, it gives the
            // arrival time; e.g. 1800 gives a time 30 minutes from now.
            String time = Tools.formateString(com.login.R.string.sPublicPathLine1, UnitConvert.CalRemainTime(bean.nTime), DateUtils.getTimeStr(System.currentTimeMillis() + bean.nTime * 1000,DateUtils.TIME_FORMAT_TREE));
            timeInfoTv.setText(time);
            // The station counts are appended to "" so they are passed as strings.
            String info = Tools.formateString(com.login.R.string.sPublicPathLine2, UnitConvert.ChangeUnit(bean.nDistance), bean.nRailStationNum + "", bean.nBusStationNum + "", UnitConvert.ChangeUnit(bean.nFootDistance));
            infoTv.setText(info);
            String getonInfo = Tools.formateString(com.login.R.string.sPublicPathLine3, bean.sFirstStation, bean.sFirstLine);
            getOnInfoTv.setText(getonInfo);
            String getoffInfo = Tools.formateString(com.login.R.string.sPublicPathLine5, bean.sLastStation, bean.sLastLine);
            getOffInfoTv.setText(getoffInfo);
        }
    }
    /**
     * Each name is wrapped in a font tag and followed by an arrow, except the last, e.g. {"A",
     * "B"} gives A→B. DateUtils.isDayNight() picks between two colour pairs, and Html.fromHtml
     * turns the tags into coloured spans.
     */
    public void setLine(TextView main_line,String[] vLine){
        int len=vLine.length;
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<len;i++){
            if(i==len-1){
                if (DateUtils.isDayNight()){
                    sb.append("<font color=\"#0069d2\">"+vLine[i]+"</font>");
                }else{
                    sb.append("<font color=\"#00c3ff\">"+vLine[i]+"</font>");
                }
            }else{
                if (DateUtils.isDayNight()){
                    sb.append("<font color=\"#0069d2\">"+vLine[i]+"</font>"+"<font color=\"#000000\">"+"→"+"</font>");
                }else{
                    sb.append("<font color=\"#00c3ff\">"+vLine[i]+"</font>"+"<font color=\"#ffffff\">"+"→"+"</font>");
                }
            }
            main_line.setText(Html.fromHtml(sb.toString()));
        }
    }
}
