/*
 * Shows a user's saved trips in a ListView, one row per trip bean, each with a delete button that
 * can be shown or hidden. Each row shows the trip's name and creation date. It then reads the
 * trip's points through OnlineRecordTools to list their names, measure the first point's distance
 * from the map position captured in the constructor, and choose a thumbnail. Day or night colours
 * are fixed by the time-of-day check made at construction. setData, setShowDel and remove change
 * the adapter's state and refresh the list right away.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.Utils;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.OnlineRecordTools;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTripListAdapter extends BaseAdapter {
    private List<OnlineBatchFavoriteBean> mList;
    private Context context;
    private LayoutInflater mInflater;
    private float centerx;
    private float centery;
    final private int GET_IMGE = 1;
    /**
     * Chosen once at construction; picks day or night colours and placeholders for every row until
     * a new adapter is built.
     */
    private boolean isDayNight;
    private boolean isShowDel;
    private BitmapUtils bitmapUtils;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            if(msg.what == GET_IMGE) {
                ViewHolder holder = (ViewHolder) msg.getData().getSerializable("holderview");
            }
        };
    };

    public MyTripListAdapter(Context context, List<OnlineBatchFavoriteBean> list) {
        this.mList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        MPoint pointPos = CTopWnd.GetPosition();
        centerx = pointPos.x;
        centery = pointPos.y;
        isDayNight = DateUtils.isDayNight();
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils,true, Tools.getPhotoPath(context));
    }

    /**
     * Replaces the list reference rather than copying it; remove later edits whichever list is
     * held here.
     */
    public void setData(List<OnlineBatchFavoriteBean> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    /**
     * Applies to all rows at once, because each bind reads the flag in fillView.
     */
    public void setShowDel(boolean isShowDel) {
        this.isShowDel = isShowDel;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in its tag; later binds of a
        // recycled row only refill them.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_mytrip, parent, false);
            holder.firstChildImg = (ImageView) convertView.findViewById(R.id.trip_first_img);
            holder.textTripName = (TextView) convertView.findViewById(R.id.trip_name);
            holder.textDate = (TextView) convertView.findViewById(R.id.record_time);
            holder.childListName = (TextView) convertView.findViewById(R.id.child_name_list);
            holder.delView = convertView.findViewById(R.id.del_view);
            holder.firstChildPoiImg = (ImageView)convertView.findViewById(R.id.trip_img_poi);
            holder.imgLayout = (LinearLayout)convertView.findViewById(R.id.trip_img_layout);
            holder.childListDistance = (TextView) convertView.findViewById(R.id.child_distance_list);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The images are tagged with the row's position on every bind, so a recycled view always
        // carries its current position.
        holder.firstChildImg.setTag(Integer.valueOf(position));
        holder.firstChildPoiImg.setTag(Integer.valueOf(position));
        holder.fillView(mList.get(position), position);
        return convertView;
    }

    /**
     * Fills the point-derived parts of a row. The loading placeholder is set first so a recycled
     * row does not show the previous trip's picture while the new one loads. A null or empty point
     * list falls back to the bg_trip image with no names and no distance.
     */
    public void getTripInfo(final OnlineBatchFavoriteBean item,final ViewHolder holderview,final int position) {
        List<TripDetailBean> list = OnlineRecordTools.getTripDetailBean(item);
        if(isDayNight) {
            holderview.firstChildImg.setImageResource(com.login.R.drawable.poiphoto_loading_s);
        } else {
            holderview.firstChildImg.setImageResource(com.login.R.drawable.poiphoto_loading_s_night);
        }
        if(list != null && list.size() > 0) {
            holderview.childListDistance.setVisibility(View.VISIBLE);
            StringBuffer childName = new StringBuffer();
            // Names are joined with a comma and a space, so points A, B and C give A, B, C.
            childName.append(list.get(0).getName());

            for (int i = 1; i < list.size(); i++) {
                childName.append(", " + list.get(i).getName());
            }
            holderview.childListName.setText(childName.toString());

            // Only the first point's distance is shown, measured from the map position stored at
            // construction.
            String distance = SearchLogic.getInstance().getDis((float)list.get(0).getPointx(), (float) list.get(0).getPointy(),centerx,centery);
            holderview.childListDistance.setText(distance);
            //child pic
            long childPicId = 0;
            String zipFillPath = "";
            String relativePath = "";
            // The picture comes from the first point whose id is positive. Ids [0, 0, 57] use
            // the third point's photo.
            List<Map<String, String>> beanList = new ArrayList<>();
            List<Map<String, String>> favoritesBeans = new ArrayList<>();
            for(int i=0; i<list.size(); i++) {
                // Each point's picture id, zip path and online path are kept together, so the
                // chosen id stays matched to its own paths.
                Map<String, String> item1 = new HashMap<String, String>();
                item1.put("poiId", list.get(i).getM_nPicId() + "");
                item1.put("zipFullPath", list.get(i).getM_sZipFullPath());
                item1.put("sOnlineRelativePath", list.get(i).getM_sOnlineRelativePath());
                beanList.add(item1);
            }

            for (int i =0; i < beanList.size(); i++) {
                if (Long.parseLong(beanList.get(i).get("poiId")) > 0) {
                    favoritesBeans.add(beanList.get(i));
                }
            }

            if(favoritesBeans.size() > 0) {
                childPicId = Long.parseLong(favoritesBeans.get(0).get("poiId"));
                zipFillPath = favoritesBeans.get(0).get("zipFullPath");
                relativePath = favoritesBeans.get(0).get("sOnlineRelativePath");
            }

            // Only positive ids pass the filter above, so ids [-1, 57] use the second point's
            // photo.
            if (childPicId > 0) {
                holderview.firstChildImg.setVisibility(View.VISIBLE);
                holderview.firstChildPoiImg.setVisibility(View.GONE);
                // The local zip picture is tried first, scaled by the display density truncated to
                // an int; when it is null, the online URL is loaded instead.
                Bitmap bitmap = Tools.getZipPicByZipPath(childPicId, zipFillPath,(int) context.getResources().getDisplayMetrics().density);
                if (bitmap != null)
                    holderview.firstChildImg.setImageBitmap(bitmap);
                else {
                    String url = Tools.getOnlinePicUrl(relativePath, "" + childPicId, true);
                    bitmapUtils.display(holderview.firstChildImg, url);
                }
            }else {
                holderview.firstChildImg.setVisibility(View.GONE);
                holderview.firstChildPoiImg.setVisibility(View.VISIBLE);
                // With no positive id, the first point's POI type icon is shown in the separate
                // POI image view.
                String oriPoiType = Tools.getPoiTypeImgId3(list.get(0).getM_OrigPoitype(),
                        list.get(0).getM_poiSponsorType(),1);
                PoiLogic.getInstance().displayPoiBrandPic(context, oriPoiType, bitmapUtils, holderview.firstChildPoiImg, true);
            }

        }else {
            holderview.childListDistance.setVisibility(View.GONE);
            holderview.firstChildImg.setVisibility(View.VISIBLE);
            holderview.firstChildPoiImg.setVisibility(View.GONE);
            holderview.childListName.setText("");
            holderview.firstChildImg.setImageResource(com.login.R.drawable.bg_trip);
        }
    }
     /**
      * Removes the item by equality from the held list, which must allow removal, and then
      * refreshes every row.
      */
     public void remove(OnlineBatchFavoriteBean item){
         mList.remove(item);
         this.notifyDataSetChanged();
    }

    public class ViewHolder implements Serializable {
        View delView;
        ImageView firstChildImg;
        ImageView firstChildPoiImg;//头像为null时候 poi type为头像
        TextView textTripName;
        TextView childListName;
        TextView textDate;
        TextView cityName;
        TextView childListDistance;
        LinearLayout imgLayout;


        /**
         * Binds one trip: the delete button's visibility, then the name, creation date and
         * colours, then the point-based content.
         */
        public void fillView(final OnlineBatchFavoriteBean item, int position){
            delView.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
            boolean isFutureTrip = DateUtils.compareCurrTimeSize(item.getCreateTime());
            textTripName.setText(item.getName());
            textDate.setText(DateUtils.longToStr(item.getCreateTime(), DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
            if(isDayNight) {
                imgLayout.setBackgroundColor(Color.parseColor("#d9d7d7"));
                // Trips for which compareCurrTimeSize returns true get the blue title colour of
                // the current day or night theme.
                textTripName.setTextColor(isFutureTrip ? context.getResources().getColor(com.login.R.color.blue_day) :
                        context.getResources().getColor(com.login.R.color.title_text_day));
            } else {
                imgLayout.setBackgroundColor(Color.parseColor("#464646"));
                textTripName.setTextColor(isFutureTrip? context.getResources().getColor(com.login.R.color.blue) :
                        context.getResources().getColor(com.login.R.color.title_text_night));
            }


            getTripInfo(item, this, position);//子表

            // The click removes the bound trip object rather than a position, so the same trip is
            // removed even after earlier rows are gone.
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     remove(item);
                }
            });
        }
    }
}
