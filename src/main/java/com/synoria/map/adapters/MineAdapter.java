/*
 * Backs a RecyclerView with a mixed list of Object entries and picks each row's layout from the
 * entry's runtime class: Group entries get a group row, MyItem entries a settings-style row, and
 * MyLocationItem entries a row with a switch image. getItemViewType maps the entry to a type code,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back and
 * fills it from the same list position. Data rows and location rows share one OnItemClickListener.
 * It receives the row view, the position and the tag the holder put on its text view, so callers
 * can tell rows apart by that tag. setData swaps the whole list and redraws it.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.beans.Group;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class MineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    /**
     * Entries may be of any type, but only Group, MyItem and MyLocationItem map to a row type. The
     * list is held by reference, so changes the caller makes show up only after a notify call such
     * as the one in setData.
     */
    private List<Object> data;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Type codes returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder; the three values must stay distinct.
     */
    private final int TYPE_GROUP = 0;
    private final int TYPE_DATA = 1;
    private final int TYPE_LOCATION = 2;

    /**
     * May be null: both click handlers check it before calling, so rows still bind and clicks are
     * ignored when no listener is set.
     */
    private OnItemClickListener onItemclickListener;

    public MineAdapter(Context mContext, OnItemClickListener onItemclickListener, List<Object> data) {
        this.onItemclickListener = onItemclickListener;
        this.mContext = mContext;
        this.data = data;

        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Chooses the type with instanceof on the entry at this position, so a subclass of one of the
     * three classes gets that class's row. Any other class yields -1, which matches none of the
     * three codes.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = data.get(position);
        if (object instanceof Group) {
            return TYPE_GROUP;
        } else if (object instanceof MyItem) {
            return TYPE_DATA;
        } else if (object instanceof MyLocationItem) {
            return TYPE_LOCATION;
        } else
            return -1;
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound. A
     * null list gives zero rows through getItemCount.
     */
    public void setData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemclickListener(OnItemClickListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_GROUP:
                // Inflated with attachToRoot false, so RecyclerView attaches the row itself while
                // the parent's layout params still apply.
                View groupView = mInflater.inflate(R.layout.group_nothing_item, parent, false);
                GroupViewHolder groupViewHolder = new GroupViewHolder(groupView);
                holder = groupViewHolder;
                break;
            case TYPE_DATA:
                View dataView = mInflater.inflate(R.layout.mine_recycleview_item, parent, false);
                DataViewHolder dataViewHolder = new DataViewHolder(dataView);
                holder = dataViewHolder;
                break;
            case TYPE_LOCATION:
                View locationView = mInflater.inflate(R.layout.mine_location_item, parent, false);
                LocationHolder locationHolder = new LocationHolder(locationView);
                holder=locationHolder;
                break;
            default:

                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //判断viewHolder类型
        switch (getItemViewType(position)) {
            // Group rows keep their inflated content; nothing is filled in for them here.
            case TYPE_GROUP:
                break;
            case TYPE_DATA:
                final DataViewHolder viewHolder = (DataViewHolder) holder;
                // The listener is set again on every bind because holders are recycled across
                // positions. It sends the tag that fillView puts on nameTv, which is the item's
                // name, so a MyItem named Settings reports the tag Settings.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemclickListener != null) {
                            onItemclickListener.onItemClick(viewHolder.itemView, position, viewHolder.nameTv.getTag());
                        }
                    }
                });
                // The tag is read when the click happens, not when the listener is set, so filling
                // after attaching the listener still reports this item's name.
                viewHolder.fillView((MyItem) data.get(position));
                break;
            case TYPE_LOCATION:
                final LocationHolder locationHolder= (LocationHolder) holder;
                // Location rows report the tag on tv_location, which LocationHolder.fillView sets
                // to the item's value, not its name.
                locationHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemclickListener != null) {
                            onItemclickListener.onItemClick(locationHolder.itemView, position, locationHolder.tv_location.getTag());
                        }
                    }
                });
                locationHolder.fillView((MyLocationItem) data.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The null check lets the adapter be built and attached before any data arrives.
        return data == null ? 0 : data.size();
    }

    /**
     * Keeps its own reference to the row view next to the one ViewHolder already stores, plus the
     * group title text view.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements Serializable {

        private TextView groupName;
        public View itemView;
        public GroupViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            groupName =  itemView.findViewById(R.id.groupName);

        }

        public void fillView(Group group, int mPosition) {
            groupName.setText(group.getGroupName());
        }
    }

    /**
     * Looks up the row's subviews once per inflated view, so later binds reuse them instead of
     * searching the hierarchy again.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder{

        private ImageView imgIcon,iv_right;
        private TextView nameTv;
        private TextView valueTv;
        private View itemView,bottomLine;

        public DataViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imgIcon = itemView.findViewById(R.id.img);
            nameTv = itemView.findViewById(R.id.name_tv);
            valueTv=itemView.findViewById(R.id.value_tv);
            iv_right=itemView.findViewById(R.id.iv_right);
            bottomLine=itemView.findViewById(R.id.bottom_line);
        }


        /**
         * Each flag is applied in both branches so a recycled row never keeps the visibility left
         * by a previous item. The value and right icon use INVISIBLE and keep their space, so the
         * row layout stays stable. The left icon and bottom line use GONE and drop out of the
         * layout. The name is also the click tag.
         */
        public void fillView(MyItem myItem) {
            nameTv.setTag(myItem.name);
            nameTv.setText(myItem.name);
            if(myItem.showValue){
                valueTv.setVisibility(View.VISIBLE);
                valueTv.setText(myItem.value);
            }else{
                valueTv.setVisibility(View.INVISIBLE);
            }
            if(myItem.showRightIcon){
                iv_right.setVisibility(View.VISIBLE);
            }else{
                iv_right.setVisibility(View.INVISIBLE);
            }
            if(myItem.showLeftIcon){
                imgIcon.setVisibility(View.VISIBLE);
                imgIcon.setImageResource(myItem.iv_id);
            }else{
                imgIcon.setVisibility(View.GONE);
            }
            bottomLine.setVisibility(myItem.isShowBottomLine()?View.VISIBLE:View.GONE);

        }
    }

    /**
     * Row model for a data row. The two-argument constructor hides the value text and the
     * three-argument one shows it. Both leave the right icon and bottom line shown and the left
     * icon hidden until the setters change them.
     */
    public static class MyItem {
        private String name;
        private int iv_id;
        private String value;
        private boolean showValue;
        private boolean showRightIcon = true;
        private boolean showLeftIcon = false;
        private boolean showBottomLine = true;

        public MyItem(String name, int iv_id) {
            this.name = name;
            this.value = "";
            this.iv_id = iv_id;
            this.showValue=false;
        }

        public MyItem(String name, String value, int iv_id) {
            this.name = name;
            this.value = value;
            this.iv_id = iv_id;
            this.showValue=true;
            this.showBottomLine = true;
        }

        public boolean isShowLeftIcon() {
            return showLeftIcon;
        }

        public void setShowLeftIcon(boolean showLeftIcon) {
            this.showLeftIcon = showLeftIcon;
        }

        public boolean isShowRightIcon() {
            return showRightIcon;
        }

        public void setShowRightIcon(boolean showRightIcon) {
            this.showRightIcon = showRightIcon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIv_id() {
            return iv_id;
        }

        public void setIv_id(int iv_id) {
            this.iv_id = iv_id;
        }

        public boolean isShowBottomLine() {
            return showBottomLine;
        }

        public void setShowBottomLine(boolean showBottomLine) {
            this.showBottomLine = showBottomLine;
        }
    }


    /**
     * tag is whatever the holder stored on its text view: the name for data rows and the value for
     * location rows.
     */
    public interface  OnItemClickListener {
        void onItemClick(View view, int position, Object tag);
    }

    /**
     * Row model for a location row. flag selects the on or off switch image in
     * LocationHolder.fillView, and value is both the displayed text and the click tag.
     */
    public static class MyLocationItem {
        private String name;
        private boolean flag;
        private String value;
        private int iv_left;
        private boolean showValue;
        private boolean showRightIcon = true;
        private boolean showLeftIcon = false;
        private boolean showBottomLine = true;

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public MyLocationItem(String value, int iv_left) {
            this.value = value;
            this.iv_left = iv_left;
            this.showValue=false;
        }

        public boolean isShowLeftIcon() {
            return showLeftIcon;
        }

        public void setShowLeftIcon(boolean showLeftIcon) {
            this.showLeftIcon = showLeftIcon;
        }

        public boolean isShowRightIcon() {
            return showRightIcon;
        }

        public void setShowRightIcon(boolean showRightIcon) {
            this.showRightIcon = showRightIcon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isShowBottomLine() {
            return showBottomLine;
        }

        public void setShowBottomLine(boolean showBottomLine) {
            this.showBottomLine = showBottomLine;
        }
    }
    /**
     * Caches the subviews of a location row: the left image, the location text, the switch image
     * and the bottom line.
     */
    public static class LocationHolder extends RecyclerView.ViewHolder{

        private ImageView iv_left,iv_switch;
        private TextView tv_location;
        private View itemView,bottomLine;
        public LocationHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            iv_left=itemView.findViewById(R.id.iv_left);
            tv_location=itemView.findViewById(R.id.tv_location);
            iv_switch=itemView.findViewById(R.id.iv_switch);
            bottomLine=itemView.findViewById(R.id.bottom_line);
        }
        /**
         * The switch image is set in both branches so a recycled row shows the state of its
         * current item. The left image is always set from iv_left and has no visibility toggle,
         * unlike the optional left icon of a data row.
         */
        public void fillView(MyLocationItem myLocationItem) {
            tv_location.setText(myLocationItem.value);
            tv_location.setTag(myLocationItem.value);
            if(myLocationItem.isFlag()){
                // These switch drawables come from the com.login resource class, not from this
                // module's R.
                iv_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
            }else{
                iv_switch.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
            }
            iv_left.setImageResource(myLocationItem.iv_left);
            bottomLine.setVisibility(myLocationItem.isShowBottomLine()?View.VISIBLE:View.GONE);

        }
    }
}
