/*
 * Lists the map items of one country as rows showing a title, a city list and a size, and starts a
 * download when a row is tapped. Each tap runs DownloadMapUtils.preDownloadJudge. If it allows the
 * download, the item is removed from the WordCity tree at the stored state and country positions,
 * its city id is passed to ListViewClickCallback, and the list refreshes. The row count reads the
 * Country passed in, while the removal goes through wordCity at statePos and countryPos.
 */
package com.common.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.State;
import com.common.beans.WordCity;
import com.common.callback.IsDownloadMapCallBack;
import com.common.callback.ListViewClickCallback;
import com.common.download.DownloadMapUtils;
import com.common.utils.R;

public class MySecondListViewAdapter extends BaseAdapter {
    private Context context;
    private Country country;
    private WordCity wordCity;
    /**
     * statePos and countryPos locate this adapter's country inside wordCity when a tapped item is
     * removed.
     */
    private int statePos;
    private int countryPos;
    private ListViewClickCallback callback;
    private LayoutInflater mInflater;


    /**
     * The country's city list must not be null; ExpandListViewAdapter does not expand a non-TTS
     * country whose list is null or empty.
     */
    @Override
    public int getCount() {
        return country.getCityItemInfoList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public MySecondListViewAdapter(
            Context context,
            WordCity wordCity,
            Country country,
            int statePos,
            int countryPos,
            ListViewClickCallback callback) {
        this.context = context;
        this.wordCity = wordCity;
        this.country = country;
        this.statePos = statePos;
        this.countryPos = countryPos;
        this.callback = callback;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // New rows inflate the layout and cache their four views in a ViewHolder stored as the
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(
                    R.layout.item_download_normal_layout, null);
            holder.cityIcon = (ImageView) view.findViewById(R.id.city_icon);
            holder.cityName = (TextView) view.findViewById(R.id.city_name);
            holder.cityListInfo = (TextView) view.findViewById(R.id.city_list_info);
            holder.mapSize = (TextView) view.findViewById(R.id.map_size_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.fillItem(country.getCityItemInfoList()
                .get(position));
        // position is fixed when the row is bound, so a tap acts on the item at that index at bind
        // time; after a removal, notifyDataSetChanged rebinds the rows with their new positions.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no callback a tap does nothing, and preDownloadJudge is not called at all.
                if (callback != null) {
                    DownloadMapUtils.preDownloadJudge(context, new IsDownloadMapCallBack() {
                        @Override
                        public void isDownload(boolean isDownload) {
                            if (isDownload) {
                                // The item is read before it is removed from its list; for
                                // example, tapping index 2 of five items reports that item's city
                                // id and leaves four rows.
                                CityItemInfo cityItemInfo =
                                        wordCity.getStateList().get(statePos).getCountryList().get(countryPos)
                                                .getCityItemInfoList().get(position);
                                wordCity.getStateList().get(statePos).getCountryList().get(countryPos)
                                        .getCityItemInfoList().remove(position);
                                callback.getClickInfo(cityItemInfo.getCityId());
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
        return view;
    }

    public class ViewHolder {
        private ImageView cityIcon;
        private TextView cityName;
        private TextView cityListInfo;
        private TextView mapSize;

        /**
         * Writes every cached view on each call, so a recycled row carries nothing over from the
         * item it showed before.
         */
        public void fillItem(CityItemInfo cityItemInfo) {
            cityName.setText(cityItemInfo.getTitle());
            cityListInfo.setText(cityItemInfo.getCityList());
            // The online size string wins. Otherwise mapSize is multiplied by 1024, e.g. "2048"
            // gives 2,097,152. A non-numeric value clears the text.
            if (!TextUtils.isEmpty(cityItemInfo.getOnlineMapSize())) {
                mapSize.setText(cityItemInfo.getOnlineMapSize());
            } else {
                try {
                    String formatSize = DownloadMapUtils.getDownloadMapSize(Long.parseLong(cityItemInfo.getMapSize()) * 1024, false);
                    mapSize.setText(formatSize);
                } catch (Exception e) {
                    mapSize.setText("");
                }
            }
        }

    }

}
