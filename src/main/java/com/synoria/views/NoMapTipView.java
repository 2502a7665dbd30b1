/*
 * Shows a tip card for one downloadable map. The constructor inflates the card layout once and
 * keeps its flag, name, city list and size views. setData looks up the DownloadInfo for a map id
 * and fills those views from it. lastId makes a repeated call with the same id return early, so
 * the card is refilled only when the id changes.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

public class NoMapTipView extends LinearLayout {
    private Context mContext;
    private View downloadView;
    private ImageView countryFlag;
    private TextView countryName;
    private TextView cityName;
    private TextView cityList;
    private TextView mapSize;
    /**
     * Holds the id last passed to setData. It starts at -1, which setData never stores, so the
     * first real id always reaches the lookup.
     */
    private int lastId=-1;
    public NoMapTipView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public NoMapTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    private void initView(){
        // The layout is inflated with no parent and attached later by addView, so its root gets
        // default LinearLayout parameters rather than any layout_ values set in its XML.
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_no_map_tip_dialog, null,false);
        countryFlag = (ImageView)view.findViewById(com.login.R.id.country_flag);
        countryName = (TextView)view.findViewById(com.login.R.id.country_name);
        cityName = (TextView)view.findViewById(com.login.R.id.city_name);
        cityList = (TextView)view.findViewById(R.id.city_list);
        mapSize = (TextView)view.findViewById(R.id.map_size);
        downloadView = view.findViewById(com.login.R.id.download_btn);
        addView(view);
    }


    /**
     * Fills the card for mapId. An id of -1 is ignored and the card keeps its contents, and an id
     * equal to lastId returns at once. lastId is stored before the lookup, so an id whose info is
     * null or has no city info is also skipped on later calls.
     */
    public void setData(int mapId){
        if(mapId!=-1){
            if(lastId==mapId)
                return ;
            lastId = mapId;
            DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(mapId);
            if(downloadInfo!=null){
                // The flag is set whenever the info exists, even when the missing city info below
                // leaves the texts as they were.
                DownloadMapUtils.addCountryIcon(mContext, countryFlag, DownloadMapUtils.getCountryIcon(downloadInfo.getMapId()));
            }
            if((downloadInfo!=null) && (downloadInfo.getCityItemInfo()!=null)){
                try{
                    // getMapSize() is parsed as a long and multiplied by 1024 before formatting,
                    // so "2048" becomes 2097152 bytes. A value that does not parse clears the
                    // size text.
                    String mapSizeStr = UnitConvert.getFileSizeStr(Long.parseLong(downloadInfo.getCityItemInfo().getMapSize())*1024,false);
                    mapSize.setText(mapSizeStr);
                }catch (Exception e){
                    mapSize.setText("");
                }

                // When the city title equals the country name, the country line is hidden and the
                // name is shown once, in the city slot. Otherwise the country line is made visible
                // again, because an earlier call may have hidden it.
                if(downloadInfo.getCountryName().equals(downloadInfo.getCityItemInfo().getTitle())){
                    countryName.setVisibility(View.GONE);
                    cityName.setText(downloadInfo.getCountryName());
                    cityList.setText(downloadInfo.getCityItemInfo().getCityList());
                }else{
                    countryName.setVisibility(View.VISIBLE);
                    countryName.setText(downloadInfo.getCountryName());
                    cityName.setText(downloadInfo.getCityItemInfo().getTitle());
                    cityList.setText(downloadInfo.getCityItemInfo().getCityList());
                }
            }
        }
    }
}
