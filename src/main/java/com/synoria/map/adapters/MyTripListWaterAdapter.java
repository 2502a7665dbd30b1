/*
 * Shows a list of OnlineBatchFavoriteBean trips in a RecyclerView using one of two layouts chosen
 * by showColumn: value 1 builds item_mytrip rows in OneViewHolder, and value 2 builds
 * item_mytrip_water rows in WaterViewHolder. getItemViewType returns showColumn for every row, so
 * onCreateViewHolder and onBindViewHolder branch on the same value. Each holder's fillView sets
 * the title, date and click listeners, then calls the matching getOne/getTwoColumTripInfo helper.
 * That helper expands the trip into TripDetailBean children to build a comma-joined name list and
 * pick a cover image. Clicks are forwarded by position to the listeners registered through the
 * setters, and the delete view removes the bean from the shared list.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTripListWaterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private List<OnlineBatchFavoriteBean> mList;
    private Context context;
    /**
     * Read once at construction; true selects the day drawables and colours, false the night ones.
     */
    private boolean isDayNight;
    /**
     * Map position taken once in the constructor from CTopWnd.GetPosition(); one-column rows
     * measure distance from it, so it does not follow later movement.
     */
    private float centerx;
    private float centery;
    private BitmapUtils bitmapUtils;
    /**
     * 1 or 2; it also serves as the view type of every row.
     */
    private int showColumn = 1;
    /**
     * When true, one-column rows show their delete view.
     */
    private boolean isShowDel;

    /**
     * Keeps the caller's list reference rather than a copy, so remove() changes that same list;
     * null is allowed and gives zero rows.
     */
    public void setData(List<OnlineBatchFavoriteBean> mData) {
        this.mList = mData;
        notifyDataSetChanged();
    }

    public void setShowDel(boolean b){
        this.isShowDel = b;
        notifyDataSetChanged();
    }

    /**
     * Only stores the value and does not refresh; because every row's view type comes from this
     * field, the new layout is used only for holders created after the adapter is notified.
     */
    public void setItmeLayout(int mIndex) {
        this.showColumn = mIndex;
    }

    public int getItmeLayout(){
        return this.showColumn;
    }

    public MyTripListWaterAdapter(Context context, List<OnlineBatchFavoriteBean> mData) {
        this.mList = mData;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        MPoint point = CTopWnd.GetPosition();
        this.centerx = point.x;
        this.centery = point.y;
        isDayNight = DateUtils.isDayNight();
        // bitmapUtils is still null when passed here; the configured instance comes back as the
        // return value and is shared by both holder types for online photos and brand icons.
        bitmapUtils = Utils.configBitmapUtil(this.context, bitmapUtils, true, Tools.getPhotoPath(context));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (showColumn == 2) {
            // Inflated without a parent, so the root's XML layout params are not applied.
            View view = mInflater.inflate(R.layout.item_mytrip_water, null);
            return new WaterViewHolder(view);
        }else if (showColumn == 1){
            View view = mInflater.inflate(R.layout.item_mytrip, null);
            return new OneViewHolder(view);
        }
        return null;
    }


    @Override
    public int getItemViewType(int position) {
        // Same value for every position, so all rows share one layout at a time.
        return showColumn;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The cast in each branch relies on onCreateViewHolder having branched on the same
        // showColumn value.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 2:
                OnlineBatchFavoriteBean mTrip = mList.get(position);
                ((WaterViewHolder) viewHolder).fillView(mTrip, position);
                break;
            case 1:
                ((OneViewHolder) viewHolder).fillView(mList.get(position), position);
                break;
        }


    }

    /**
     * Fills a one-column row's child names, its distance from the stored map position and its
     * cover image. The loading placeholder is set first, so a recycled row does not keep the
     * previous trip's picture while the new one is decoded or downloaded.
     */
    public void getOneColumTripInfo(OnlineBatchFavoriteBean mTrip, OneViewHolder holder) {
        List<TripDetailBean> list = OnlineRecordTools.getTripDetailBean(mTrip);

        if (isDayNight)
            holder.firstChildImg.setImageResource(com.login.R.drawable.poiphoto_loading_s);
        else
            holder.firstChildImg.setImageResource(com.login.R.drawable.poiphoto_loading_s_night);

        if (list != null && list.size() > 0) {
            holder.childListDistance.setVisibility(View.VISIBLE);
            // Joins names as "A, B, C"; the first name is appended alone so there is no leading
            // comma.
            final StringBuffer mStringBuffer = new StringBuffer();
            mStringBuffer.append(list.get(0).getName());
            for (int i = 1; i < list.size(); i++) {
                String mStr = ", " + list.get(i).getName();
                mStringBuffer.append(mStr);
            }
            holder.childListName.setText(mStringBuffer.toString());
            // Distance runs from the first child's point to centerx/centery, with the point
            // coordinates cast to float.
            String distance = SearchLogic.getInstance().getDis((float)list.get(0).getPointx(), (float) list.get(0).getPointy(),centerx, centery);
            holder.childListDistance.setText(distance);

            String zipFullPath = "";
            String relativePath = "";
            long poiId = 0;

            // Each child becomes a map of its picture id as text, its zip path and its online
            // relative path. Entries whose id is "0" are then dropped, and the first remaining
            // entry supplies the cover; for example, ids 0, 57, 93 give cover 57.
            List<Map<String, String>> idsList = new ArrayList<>();
            List<Map<String, String>> temp = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("poiId", list.get(i).getM_nPicId() + "");
                map.put("zipFullPath", list.get(i).getM_sZipFullPath());
                map.put("sOnlineRelativePath", list.get(i).getM_sOnlineRelativePath());
                idsList.add(map);
            }

            for (int i = 0; i < idsList.size(); i++) {
                String mPoiId =  idsList.get(i).get("poiId");
                if (!mPoiId.equals("0")) {
                    temp.add(idsList.get(i));
                }
            }
            if (temp.size() > 0) {
                poiId = Long.parseLong(temp.get(0).get("poiId"));
                zipFullPath = temp.get(0).get("zipFullPath");
                relativePath = temp.get(0).get("sOnlineRelativePath");
            }

            // poiId stays 0 when no child has a nonzero id; in that case the brand icon for the
            // first child's POI type goes into the separate firstChildPoiImg view.
            if (poiId > 0) {
                holder.firstChildImg.setVisibility(View.VISIBLE);
                holder.firstChildPoiImg.setVisibility(View.GONE);
                // The picture is first read from the local zip at the screen density truncated to
                // int (2.75 gives 2). Only when that returns null is the online URL built and
                // loaded through bitmapUtils.
                Bitmap bitmapTemp =  Tools.getZipPicByZipPath(poiId, zipFullPath, (int)context.getResources().getDisplayMetrics().density);
                if (bitmapTemp != null) {
                    holder.firstChildImg.setImageBitmap(bitmapTemp);
                } else {
                    String url = Tools.getOnlinePicUrl(relativePath, poiId + "",true);
                    bitmapUtils.display(holder.firstChildImg, url);
                }
            }else{
                holder.firstChildImg.setVisibility(View.GONE);
                holder.firstChildPoiImg.setVisibility(View.VISIBLE);
                String iconName = Tools.getPoiTypeImgId3(list.get(0).getM_OrigPoitype(), list.get(0).getM_poiSponsorType(), 1);
                PoiLogic.getInstance().displayPoiBrandPic(context,iconName, bitmapUtils,holder.firstChildPoiImg,true);
            }
        } else {
            // With no children, the distance is hidden, the names are cleared and the generic trip
            // background is shown, which resets anything left over from a recycled row.
            holder.childListDistance.setVisibility(View.GONE);
            holder.firstChildImg.setVisibility(View.VISIBLE);
            holder.firstChildPoiImg.setVisibility(View.GONE);
            holder.childListName.setText("");
            holder.firstChildImg.setImageResource(com.login.R.drawable.bg_trip);
        }
    }
    /**
     * Uses the same cover selection as the one-column helper, but without a distance. When no
     * picture id is found, the brand icon is drawn into firstChildImg itself, because this layout
     * has no separate POI image view.
     */
    private void getTwoColumTripInfo(OnlineBatchFavoriteBean mTrip, WaterViewHolder holder) {
        List<TripDetailBean> list = OnlineRecordTools.getTripDetailBean(mTrip);
        if (isDayNight)
            holder.firstChildImg.setImageResource(com.login.R.drawable.poiphoto_loading_s);
        else
            holder.firstChildImg.setImageResource(com.login.R.drawable.poiphoto_loading_s_night);

        if (list != null && list.size() > 0) {
            final StringBuffer mStringBuffer = new StringBuffer();
            mStringBuffer.append(list.get(0).getName());
            for (int i = 1; i < list.size(); i++) {
                String mStr = ", " + list.get(i).getName();
                mStringBuffer.append(mStr);
            }
            holder.childListName.setText(mStringBuffer.toString());
            String zipFullPath = "";
            String relativePath = "";
            long poiId = 0;

            List<Map<String, String>> idsList = new ArrayList<>();
            List<Map<String, String>> temp = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("poiId", list.get(i).getM_nPicId() + "");
                map.put("zipFullPath", list.get(i).getM_sZipFullPath());
                map.put("sOnlineRelativePath", list.get(i).getM_sOnlineRelativePath());
                idsList.add(map);
            }

            for (int i = 0; i < idsList.size(); i++) {
                String mPoiId =  idsList.get(i).get("poiId");
                if (!mPoiId.equals("0")) {
                    temp.add(idsList.get(i));
                }
            }
            if (temp.size() > 0) {
                poiId = Long.parseLong(temp.get(0).get("poiId"));
                zipFullPath = temp.get(0).get("zipFullPath");
                relativePath = temp.get(0).get("sOnlineRelativePath");
            }
            if (poiId > 0) {
                holder.firstChildImg.setVisibility(View.VISIBLE);
                Bitmap bitmapTemp =  Tools.getZipPicByZipPath(poiId, zipFullPath, (int)context.getResources().getDisplayMetrics().density);
                if (bitmapTemp != null) {
                    holder.firstChildImg.setImageBitmap(bitmapTemp);
                } else {
                    String url = Tools.getOnlinePicUrl(relativePath, poiId + "",true);
                    bitmapUtils.display(holder.firstChildImg, url);
                }
            }else{
                String iconName = Tools.getPoiTypeImgId3(list.get(0).getM_OrigPoitype(), list.get(0).getM_poiSponsorType(), 1);
                PoiLogic.getInstance().displayPoiBrandPic(context,iconName, bitmapUtils,holder.firstChildImg,true);
            }
        } else {
            holder.firstChildImg.setVisibility(View.VISIBLE);
            holder.childListName.setText("");
            holder.firstChildImg.setImageResource(com.login.R.drawable.bg_trip);
        }
    }

    /**
     * Removes the first element equal to bean from the list passed to setData or the constructor.
     * It then refreshes every row, so the positions captured by the click listeners are bound
     * again.
     */
    public void remove(OnlineBatchFavoriteBean bean){
        mList.remove(bean);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


    /**
     * Views of a one-column row; only this layout has delView, the distance text and the separate
     * POI icon view.
     */
    public class OneViewHolder extends RecyclerView.ViewHolder {
        ImageView firstChildImg;
        TextView textTripName;
        TextView textDate;
        TextView childListName, childListDistance;
        LinearLayout imgLayout;
        ImageView firstChildPoiImg;
        View delView;

        public OneViewHolder(@NonNull View itemView) {
            super(itemView);
            firstChildImg = itemView.findViewById(R.id.trip_first_img);
            textTripName = itemView.findViewById(R.id.trip_name);
            textDate = itemView.findViewById(R.id.record_time);
            childListName = itemView.findViewById(R.id.child_name_list);
            delView = itemView.findViewById(R.id.del_view);
            firstChildPoiImg = itemView.findViewById(R.id.trip_img_poi);
            imgLayout = itemView.findViewById(R.id.trip_img_layout);
            childListDistance = itemView.findViewById(R.id.child_distance_list);
        }

        /**
         * The listeners capture mPosition at bind time and report that index, not the bean.
         */
        public void fillView(OnlineBatchFavoriteBean mTrip, int mPosition) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemclick(mPosition);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(mPosition);
                    }
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });
            firstChildImg.setTag(mPosition);

            firstChildPoiImg.setTag(mPosition);
            delView.setVisibility(isShowDel ? View.VISIBLE : View.GONE);

            // When DateUtils.compareCurrTimeSize is true for the creation time, the title uses the
            // blue colour resource instead of the plain title colour.
            boolean isDie = DateUtils.compareCurrTimeSize(mTrip.getCreateTime());
            textTripName.setText(mTrip.getName());
            textDate.setText(DateUtils.longToStr(mTrip.getCreateTime(), DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
            if (isDayNight) {
                imgLayout.setBackgroundColor(Color.parseColor("#d9d7d7"));
                textTripName.setTextColor(isDie ? context.getResources().getColor(com.login.R.color.blue_day)
                        : context.getResources().getColor(com.login.R.color.title_text_day));
            } else {
                imgLayout.setBackgroundColor(Color.parseColor("#464646"));
                textTripName.setTextColor(isDie ? context.getResources().getColor(com.login.R.color.blue)
                        : context.getResources().getColor(com.login.R.color.title_text_night));
            }
            getOneColumTripInfo(mTrip, this);
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes this row's bean directly; the click listeners are not told.
                    remove(mTrip);
                }
            });

        }
    }

    /**
     * Views of a two-column row: there is no delete view, distance text or separate POI icon view,
     * and the title colour is left as the layout sets it.
     */
    public class WaterViewHolder extends RecyclerView.ViewHolder {
        ImageView firstChildImg;
        TextView textTripName;
        TextView textDate;
        TextView childListName;

        public WaterViewHolder(@NonNull View itemView) {
            super(itemView);
            firstChildImg = itemView.findViewById(R.id.trip_first_img);
            textTripName = itemView.findViewById(R.id.trip_name);
            childListName = itemView.findViewById(R.id.child_name_list);
            textDate = itemView.findViewById(R.id.record_time);
        }

        public void fillView(OnlineBatchFavoriteBean mTrip, int mPosition) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemclick(mPosition);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(mPosition);
                    }
                    return true;
                }
            });
            textDate.setText(DateUtils.longToStr(mTrip.getCreateTime(), DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
            getTwoColumTripInfo(mTrip, this);
            DateUtils.compareCurrTimeSize(mTrip.getCreateTime());
            textTripName.setText(mTrip.getName());

        }
    }

    /**
     * Receives the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemclick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener clickListener) {
        mOnItemLongClickListener = clickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes when an earlier item is removed.
        return position;
    }
}
